/*
 * Lets a doctor write a text post, attach up to nine pictures and submit it, either as an ordinary
 * post or as one for an alliance. A picked picture arrives in onHeadImgFinish and is uploaded on a
 * background thread by loadServiceImg. The server's file name is then added, on the main thread,
 * to the comma-joined img field, and addImg shows a thumbnail in a three-row grid. Publishing in
 * addDynamic sends the title, the content and img, returns result code 2001 to the calling screen
 * and closes. union_id, read once in onCreate, decides the screen's labels, the result extras and
 * the success message.
 */
package com.dorvivan.doctor.cloud.clinic.ui.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.model.DynamicModel;
import com.dorvivan.doctor.cloud.clinic.ui.alliance.AllianceDetailFragment;
import com.dorvivan.doctor.cloud.clinic.utils.CameraManager2;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.yiyuntong.R;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PublishDynamic extends Activity implements View.OnClickListener,CameraManager2.OnHeadImageManagerFinish{
	/**
	 * The date pattern matters only when parsing responses into DynamicModel; the same instance
	 * also builds the upload's JSON data part.
	 */
	private Gson gson = new GsonBuilder().setDateFormat(
			"yyyy-MM-dd HH:mm:ss").create();
	// 标题
	@ViewInject(R.id.tvActionBarLeft)
	private TextView tvActionBarLeft;
	@ViewInject(R.id.tvActionBarRightSec)
	private TextView tvActionBarRightSec;
	@ViewInject(R.id.tvTitle)
	private TextView tvTitle;
	@ViewInject(R.id.publishDynamic_editCountChange)
	private TextView editCountChange;
	@ViewInject(R.id.publishDynamic_editTitle)
	private EditText editTitle;
	@ViewInject(R.id.publishDynamic_editContent)
	private EditText editContent;
	@ViewInject(R.id.publishDynamic_photoTV)
	private TextView photoTV;
	@ViewInject(R.id.img_dynamic1)
	private LinearLayout img_dynamic1;
	@ViewInject(R.id.img_dynamic2)
	private LinearLayout img_dynamic2;
	@ViewInject(R.id.img_dynamic3)
	private LinearLayout img_dynamic3;
	
	private CameraManager2 mCameraManager;
	/**
	 * File name from the most recent upload reply, copied into img on the main thread.
	 */
	private String imgName;
	private String picurl;
	/**
	 * Names of all uploaded pictures joined by commas, for example "a,b"; stays null until the
	 * first upload succeeds and is sent to the server as is.
	 */
	private String img;
	private Handler handler;
	private Bitmap bitMap;
	/**
	 * Add-picture placeholder, kept as the last child of the row that is filling.
	 */
	private ImageView childView;
	/**
	 * Row now receiving thumbnails: 1 to 3, moved forward by addImg.
	 */
	private int line = 1;
	private DynamicModel dynamicModel;
	private String union_id = "";
	private String master_id = "";
	private String is_admin = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publishdynamic);
		ViewUtils.inject(this);
		// These extras may be absent and come back null.
		union_id = getIntent().getStringExtra("union_id");
		is_admin = getIntent().getStringExtra("is_admin");
		master_id = getIntent().getStringExtra("master_id");
		handler = new Handler();
		mCameraManager = new CameraManager2(this);
		initData();
		initListener();
		
	}
	
	//添加上传默认图片框
	private void initData() {
		//判断是否为医联体动态
		if(union_id != null && union_id.equals("")){
			tvActionBarRightSec.setText("发布");
			tvTitle.setText("发动态");
			tvActionBarLeft.setText("动态");
		}else{
			editTitle.setVisibility(View.VISIBLE);
			tvActionBarRightSec.setText("申请发布");
			tvTitle.setText("发布医盟动态");
		}
		
		tvActionBarRightSec.setVisibility(View.VISIBLE);
		tvActionBarRightSec.setGravity(Gravity.CENTER);
		tvActionBarRightSec.setTextSize(17);
		tvActionBarRightSec.setTextColor(Color.parseColor("#ffffff"));
		
		// The placeholder is 160x160, while thumbnails added later are 200x200.
		childView = (ImageView) LayoutInflater.from(this).inflate(R.layout.childview_publishdynamic_img, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(160,160);
		childView.setLayoutParams(params);
		img_dynamic1.addView(childView);
	}
	
	private void initListener() {
		tvActionBarLeft.setOnClickListener(this);
		tvActionBarRightSec.setOnClickListener(this);
		photoTV.setOnClickListener(this);
		if(childView != null){
			childView.setOnClickListener(this);
		}
		editContent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The counter shows the current length and switches to the warning color past 300,
				// so 301 characters turns it red, but longer text is still accepted.
				if(s.toString().length() > 300){
					editCountChange.setTextColor(Color.parseColor("#e03412"));
				}else{
					editCountChange.setTextColor(Color.parseColor("#d1d1d2"));
				}
				editCountChange.setText(new StringBuilder().append(s.toString().length()).toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvActionBarLeft:
			finish();
			break;
		case R.id.tvActionBarRightSec:
			String title = editTitle.getText().toString().trim();
			String content = editContent.getText().toString().trim();
			// Only the trimmed content is required; the title may be empty, as it always is when
			// its field stays hidden.
			if(!"".equals(content)){
				addDynamic(title,content);
			}else{
				Toast.makeText(this, "发布的内容不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.publishDynamic_photoTV:
			mCameraManager.showAvatarDialog();
			break;
		}
		
		// The placeholder is matched by identity outside the switch, so tapping it opens the
		// picker whatever id it carries.
		if(v.equals(childView)){
			mCameraManager.showAvatarDialog();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera or gallery result is passed on to CameraManager2, which turns it into the
		// bitmap given to onHeadImgFinish.
		mCameraManager.onActivityResult(requestCode, data);
	}

	@Override
	public void onHeadImgFinish(Bitmap bitmap) {
		// A null bitmap is ignored; otherwise it is kept in bitMap for both the upload and the
		// thumbnail.
		if(bitmap != null){
			bitMap = bitmap;
			loadServiceImg();
		}
	}
	
	/**
	 * Each row holds three thumbnails plus the placeholder; once a row reaches four children, the
	 * placeholder moves down and line advances.
	 */
	private void addImg(LinearLayout img_dynamic1, LinearLayout img_dynamic2, LinearLayout img_dynamic3) {
		ImageView img = (ImageView) LayoutInflater.from(this).inflate(R.layout.childview_publishdynamic_img, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(200,200);
		img.setLayoutParams(params);
		img.setImageBitmap(bitMap);
		switch (line) {
		case 1:
			if(img_dynamic1.getChildCount() < 4){
				// Inserting at count-1 keeps the placeholder last: a row with one thumbnail and
				// the placeholder gets the new one at index 1.
				img_dynamic1.addView(img, img_dynamic1.getChildCount()-1);
				// For example, the third thumbnail in row 1 brings its children from 3 to 4, so
				// the placeholder moves to row 2.
				if(img_dynamic1.getChildCount() == 4){
					img_dynamic1.removeView(childView);
					img_dynamic2.addView(childView);
					line=2;
				}
			}
			break;
			
		case 2:
			if(img_dynamic2.getChildCount() < 4){
				img_dynamic2.addView(img, img_dynamic2.getChildCount()-1);
				if(img_dynamic2.getChildCount() == 4){
					img_dynamic2.removeView(childView);
					img_dynamic3.addView(childView);
					line=3;
				}
			}
			break;
		case 3:
			if(img_dynamic3.getChildCount() < 4){
				img_dynamic3.addView(img, img_dynamic3.getChildCount()-1);
				// With row 3 full, the placeholder is removed rather than moved, so no tile
				// remains for adding a tenth picture.
				if(img_dynamic3.getChildCount() == 4){
					img_dynamic3.removeView(childView);
				}
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 上传图片到服务器
	 */
	private void loadServiceImg() {
		// The blocking HTTP call runs off the main thread; results reach the views only through
		// handler.
		new Thread() {
			public void run() {
				String httpUrl = "http://openapi.clinic-host.example/rest/upload/androidGeneralUpload.do";
				
				HttpPost httpPost = new HttpPost(httpUrl);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The bitmap is compressed to JPEG at quality 100 in memory, and the bytes are
				// streamed as the file part.
				bitMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				InputStream isBm = new ByteArrayInputStream(
						baos.toByteArray());
				MultipartEntity Mentity = new MultipartEntity();
				try {
					Map<String, String> dataMap = new HashMap<String, String>();
					// The data part is the JSON {"btype":"0","type":".jpg"} sent next to the file.
					dataMap.put("btype", "0");
					dataMap.put("type", ".jpg");
					StringBody data = new StringBody(
							gson.toJson(dataMap));
					InputStreamBody inFile = new InputStreamBody(isBm,
							"MultipartFile");
					Mentity.addPart("data", data);
					Mentity.addPart("file", inFile);
					
					httpPost.setEntity(Mentity);
					HttpClient httpclient = new DefaultHttpClient();

					HttpResponse httpResponse = httpclient.execute(httpPost);
					
					Log.i("info", "StatusCode1==>" + httpResponse.getStatusLine().getStatusCode());
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(httpResponse.getEntity());
						Map resMap = gson.fromJson(result,
								Map.class);
						// Only a 200 reply whose status is "success" and whose data is present and
						// non-empty is used; anything else drops the picture silently.
						if ("success".equals(resMap.get("status")) && resMap.get("data") != null && !"".equals(resMap.get("data"))) {
							Map photoUrlMap = (Map) resMap.get("data");
							imgName = photoUrlMap.get("imgName") == null ? "" : photoUrlMap.get("imgName").toString();
							picurl = photoUrlMap.get("picurl") == null ? "" : photoUrlMap.get("picurl").toString();
							System.out.println("data==================" + gson.toJson(photoUrlMap));
							if(!"".equals(imgName)){
								// handler was created in onCreate on the main thread, so img and
								// the grid are changed only there.
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										// The first name sets img; later names are appended, so
										// "a" followed by "b" gives "a,b".
										if(img == null){
											img = imgName;
										}else{
											img +=","+imgName;
										}
										
										addImg(img_dynamic1, img_dynamic2, img_dynamic3);
									}
								});
								
							}
						}
					}
				} catch (Exception e) {
					// A network or parse failure is only logged: no thumbnail is added and the
					// user sees no message.
					e.printStackTrace();
					e.getMessage();
				}
			};
		}.start();
	}
	
	//添加动态
	public void addDynamic(String title, String content){
		RequestParams params = new RequestParams();
		// The server tells actions apart by the cmd value; doctor_id comes from the stored
		// account.
		params.put("cmd", "0601");
		params.put("union_id", union_id);
		params.put("doctor_id", PrefController.getAccount().id);
		params.put("title", title);
		params.put("content", content);
		params.put("img", img);
		
		HttpReqClient.post(params, new BaseJsonHttpResponse(getApplicationContext()) {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					Log.i("info", "response==>" + response);
					if(response != null){
						dynamicModel = gson.fromJson(response.toString(), DynamicModel.class);
						if(dynamicModel != null){
							// The newly created item is labelled as posted just now, which assumes
							// the response holds at least one item.
							dynamicModel.getData().get(0).pass_time = "刚刚";
							//上一页销毁时获取Intent
							if(union_id.equals("")){
								Intent intent = new Intent(getApplicationContext(), HomeFragment.class);
								intent.putExtra("dynamicModel", dynamicModel);
								setResult(2001, intent);
								Toast.makeText(PublishDynamic.this, "发布动态成功", Toast.LENGTH_SHORT).show();
							}else{
								Intent intent = new Intent(getApplicationContext(), AllianceDetailFragment.class);
								setResult(2001, intent);
								// Alliance posts by the alliance master or an admin are announced
								// as published; anyone else is told the post awaits review.
								if(master_id.equals(PrefController.getAccount().id) || "1".equals(is_admin)){
									Toast.makeText(PublishDynamic.this, "发布动态成功", Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(PublishDynamic.this, "动态审核中", Toast.LENGTH_SHORT).show();
								}
							}
							// The screen closes only after a model is parsed; a null response or a
							// failed parse leaves it open so the user can retry.
							finish();
						}
						
					}
				} catch (Exception e) {
					// Exceptions here, such as an empty data list, are only logged.
					e.printStackTrace();
				}
			}
		});
	}
}
