/*
 * Lets a doctor write a new health-record entry for the patient whose user_id arrives in the
 * launching Intent. Each picture returned through onHeadImgFinish is uploaded as JPEG on a
 * background thread by loadServiceImg. On success, its server image name is appended to the
 * comma-separated img field and addImg places a thumbnail on the UI thread. Saving sends title,
 * content and img with command 0125 through HttpReqClient and returns the parsed DynamicModel with
 * result code 2001. The line counter and the movable add tile childView are the state that addImg
 * carries between uploads.
 */
package com.dorvivan.doctor.cloud.clinic.ui.patient;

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
import com.dorvivan.doctor.cloud.clinic.Contants;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.model.DynamicModel;
import com.dorvivan.doctor.cloud.clinic.ui.dynamic.HomeFragment;
import com.dorvivan.doctor.cloud.clinic.utils.CameraManager2;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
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
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/** 新增患者健康档案 */

public class AddHealthFileActivity extends Activity implements View.OnClickListener,CameraManager2.OnHeadImageManagerFinish{
	@ViewInject(R.id.publishDynamic_editTitle)
	private EditText editTitle;
	@ViewInject(R.id.publishDynamic_editContent)
	private EditText editContent;
	@ViewInject(R.id.publishDynamic_editCountChange)
	private TextView editCountChange;
	@ViewInject(R.id.publishDynamic_photoTV)
	private TextView photoTV;
	@ViewInject(R.id.img_dynamic1)
	private LinearLayout img_dynamic1;
	@ViewInject(R.id.img_dynamic2)
	private LinearLayout img_dynamic2;
	@ViewInject(R.id.img_dynamic3)
	private LinearLayout img_dynamic3;
	@ViewInject(R.id.tvActionBarLeft)
	private TextView tvActionBarLeft;
	@ViewInject(R.id.tvActionBarRightSec)
	private TextView tvActionBarRightSec;
	@ViewInject(R.id.tvTitle)
	private TextView tvTitle;
	private CameraManager2 mCameraManager;
	/**
	 * Most recent picture delivered by onHeadImgFinish; loadServiceImg compresses this field
	 * rather than a parameter.
	 */
	private Bitmap bitMap;
	private String imgName;
	/**
	 * Add-photo tile that opens the picture dialog; it sits at the end of the row named by line
	 * until the third row fills.
	 */
	private ImageView childView;
	/**
	 * Comma-separated image names from successful uploads, null until the first one; sent as
	 * imgstr when saving.
	 */
	private String img;
	/**
	 * Row, from 1 to 3, that currently holds the add tile and receives the next thumbnail.
	 */
	private int line=1;
	/**
	 * Created in onCreate on the main thread, so runnables posted from the upload thread run on
	 * the UI thread.
	 */
	private Handler handler;
	private DynamicModel dynamicModel;
	private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
			.create();
	private String picurl;
	private String user_id;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addhealthfile);
		ViewUtils.inject(this);
		handler = new Handler();
		mCameraManager = new CameraManager2(this);
		initData();
		initListener();
		// Read after the views are set up; it is only needed when saveHealthFile builds its
		// request.
		user_id= getIntent().getStringExtra("user_id");

	}
	private void initData(){
		tvActionBarRightSec.setText("保存");
		tvActionBarRightSec.setVisibility(View.VISIBLE);
		tvActionBarRightSec.setGravity(Gravity.CENTER);
		tvActionBarRightSec.setTextSize(17);
		tvActionBarRightSec.setTextColor(Color.parseColor("#ffffff"));
		tvTitle.setText("新增健康档案");
		tvActionBarLeft.setText("接诊详情");
		// The add tile starts alone in the first row at 160 by 160 pixels, smaller than the 300 by
		// 300 thumbnails that addImg inserts.
		childView = (ImageView) LayoutInflater.from(this).inflate(
				R.layout.childview_publishdynamic_img, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(160, 160);
		childView.setLayoutParams(params);
		img_dynamic1.addView(childView);
	}
	private void initListener(){
		tvActionBarLeft.setOnClickListener(this);
		tvActionBarRightSec.setOnClickListener(this);
		photoTV.setOnClickListener(this);
		if (childView != null) {
			childView.setOnClickListener(this); 
		}
		//实时显示字数，超过300个字符时显示为红色
		editContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Length is taken over the whole text on each change: exactly 300 characters keeps
				// the normal colour and 301 switches to the warning colour.
				if (s.toString().length()>300) {
					editCountChange.setTextColor(Color.parseColor("#e03412"));
				}else {
					editCountChange.setTextColor(Color.parseColor("#d1d1d2"));
				}
				editCountChange.setText(s.toString().length()+"");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {	
		case R.id.tvActionBarLeft:
			 AddHealthFileActivity.this.finish();
			break;
		case R.id.tvActionBarRightSec:
			String str_title = editTitle.getText().toString().trim();
			String str_content = editContent.getText().toString().trim();
			// Only the trimmed content is required; an empty title is still sent.
			if (!"".equals(str_content)) {
				saveHealthFile(str_title,str_content);
			} else {
				Toast.makeText(AddHealthFileActivity.this, "新增档案的内容不能为空", Toast.LENGTH_SHORT).show();
			}
			break;	
		case R.id.publishDynamic_photoTV:
			mCameraManager.showAvatarDialog();
			break;
		default:
			break;
		}
		// The add tile is matched by identity after the switch, so a tap on it opens the same
		// dialog as the photo text.
		if (v.equals(childView)) {
			mCameraManager.showAvatarDialog();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes every result on to the camera manager without looking at resultCode, leaving it
		// to decide whether a picture came back.
		mCameraManager.onActivityResult(requestCode, data);
	}
	@Override
	public void onHeadImgFinish(Bitmap bitmap) {
		// A null bitmap starts no upload; otherwise the picture is kept in bitMap for
		// loadServiceImg.
		if (bitmap != null) {
			bitMap = bitmap;
				loadServiceImg();
		}
		
	}
	private void addImg(LinearLayout linearLayout1,LinearLayout linearLayout2,LinearLayout linearLayout3){
		ImageView image = (ImageView) LayoutInflater.from(this).inflate(
				R.layout.childview_publishdynamic_img, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(300,300);
		image.setLayoutParams(params);
		image.setImageBitmap(bitMap);
		// Each row holds at most four children, the add tile included; inserting at
		// getChildCount()-1 keeps the tile last. Row 1 starts as just the tile; after three
		// thumbnails it has four children, so the tile moves to row 2 and line becomes 2.
		switch (line) {
		case 1:
			if (linearLayout1.getChildCount()<4) {
				linearLayout1.addView(image,linearLayout1.getChildCount()-1);
				if (linearLayout1.getChildCount()==4) {
					linearLayout1.removeView(childView);
					linearLayout2.addView(childView);
					line=2;
				}
			}
			break;
		case 2:
			if (linearLayout2.getChildCount()<4) {
				linearLayout2.addView(image,linearLayout2.getChildCount()-1);
				if (linearLayout2.getChildCount()==4) {
					linearLayout2.removeView(childView);
					linearLayout3.addView(childView);
					line=3;
				}
			}
			break;
		case 3:
			if (linearLayout3.getChildCount()<4) {
				linearLayout3.addView(image,linearLayout3.getChildCount()-1);
				// On the third row the tile is removed instead of moved once three thumbnails fill
				// it.
				if (linearLayout3.getChildCount()==4) {
					linearLayout3.removeView(childView);
				}
			}
			break;
		}
		
	}
	private void loadServiceImg() {
		new Thread() {
			public void run() {
				String httpUrl = Contants.OPENAPI_IMG_UPLOAD;
				HttpPost httpPost = new HttpPost(httpUrl);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Compresses at quality 100 into memory and streams those bytes as the file part.
				bitMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				InputStream isBm = new ByteArrayInputStream(baos.toByteArray());
				MultipartEntity entity = new MultipartEntity();
				try {
					Map<String,String> map=new HashMap<String,String>();
					map.put("btype", "0");
					map.put("type", ".jpg");
					// The data part is a Gson-written JSON object with btype "0" and type ".jpg";
					// the file part carries the file name MultipartFile.
					StringBody sb = new StringBody(gson.toJson(map));
					InputStreamBody isb = new InputStreamBody(isBm,"MultipartFile");
					entity.addPart("data", sb);
					entity.addPart("file", isb);
					httpPost.setEntity(entity);
					HttpClient mHttpClient  = new DefaultHttpClient();
					HttpResponse httpResponse = mHttpClient.execute(httpPost);
					Log.i("info","StatusCode1==>" + httpResponse.getStatusLine().getStatusCode());
					 
					// A name is taken only for HTTP 200, a status of "success" and a non-empty
					// data value; any other reply, or an exception, adds no thumbnail and shows
					// nothing to the user.
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String result = EntityUtils.toString(httpResponse.getEntity());
						Map<String,Object> dataMap = gson.fromJson(result, Map.class);
						if ("success".equals(dataMap.get("status")) && dataMap.get("data")!=null && !"".equals(dataMap.get("data"))) {
							Map<String,Object> data =(Map<String, Object>) dataMap.get("data");
							imgName = data.get("imgName")==null?"":data.get("imgName").toString();
							Log.e("11111111111111111111", imgName);
							 
							System.out.println("data==================" + gson.toJson(data));
							if (!"".equals(imgName)) {
								// img and the layouts are changed inside the posted runnable, so
								// both are touched only on the UI thread; the first name sets img
								// and later ones are appended after a comma.
								handler.post(new Runnable() {
									@Override
									public void run() {
										if(img==null){
											img=imgName;
										}else{
											img=img+","+imgName;
										}
										addImg(img_dynamic1,img_dynamic2,img_dynamic3);
									}
								});
							}	 
							
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					
				}
			}
		}.start();
		
	}
	
	
	public void saveHealthFile(String title,String content) {
		RequestParams params = new RequestParams();
		// The request carries an empty union_id, the signed-in doctor's id from PrefController and
		// the patient's user_id; imgstr is img, which is null when no picture was uploaded.
		params.put("cmd", "0125");
		params.put("union_id", "");
		params.put("doctor_id", PrefController.getAccount().id);
		params.put("user_id", user_id);
		 
		params.put("title", title);
		params.put("content", content);
		params.put("imgstr", img);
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
					Log.i("info","response==>"+response);
					if (response!=null){
						dynamicModel = gson.fromJson(response.toString(),DynamicModel.class);
						if (dynamicModel!=null) {
							
							// The first entry's display time is set to the "just now" label; an
							// empty or null data list throws here, the exception is caught below,
							// and the activity then stays open without a result.
							dynamicModel.getData().get(0).pass_time="刚刚";
							Intent intent = new Intent(getApplicationContext(),HomeFragment.class);
							intent.putExtra("dynamicModel", dynamicModel);
							// Result code 2001 carries the parsed model back as the dynamicModel
							// extra before the activity finishes.
							setResult(2001, intent );
							finish();
							ToastUtil.showToast("保存成功");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		});
	}
}
