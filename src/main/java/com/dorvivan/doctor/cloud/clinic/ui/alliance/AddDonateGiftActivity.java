/*
 * Screen for publishing a gift item: the user enters a title, a quantity and a description, and
 * attaches photos. Each photo picked through CameraManager2 arrives in onHeadImgFinish and is
 * uploaded on a worker thread. On the main thread, the returned image name is then appended to the
 * comma-separated img string and a thumbnail is inserted into a three-row grid. Tapping the right
 * action-bar button sends the fields and img through HttpReqClient.post. On success, the new id
 * and title go back to the caller with result code 8001 and the screen closes.
 */
package com.dorvivan.doctor.cloud.clinic.ui.alliance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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

/**
 * @ClassName: AddDonateGiftActivity 
 * @Description: 发布心意
 *
 */
public class AddDonateGiftActivity extends Activity implements View.OnClickListener,CameraManager2.OnHeadImageManagerFinish{
	@ViewInject(R.id.tvActionBarLeft)
	private TextView tvActionBarLeft ;
	@ViewInject(R.id.tvActionBarRight)
	private TextView tvActionBarRight;
	@ViewInject(R.id.tvTitle)
	private TextView tvTitle ;
	/**
	 * Three rows of the photo grid. The add tile childView sits at the end of the current row and
	 * moves down as rows fill.
	 */
	@ViewInject(R.id.img_dynamic1)
	private LinearLayout img_dynamic1 ;
	@ViewInject(R.id.img_dynamic2)
	private LinearLayout img_dynamic2 ;
	@ViewInject(R.id.img_dynamic3)
	private LinearLayout img_dynamic3 ;
	
	@ViewInject(R.id.publishDynamic_editTitle)
	private EditText editTitle ;
	@ViewInject(R.id.publishDynamic_editGifCount)
	private EditText editGifCount ;
	@ViewInject(R.id.publishDynamic_editContent)
	private EditText editContent ;
	/**
	 * Shows the live character count of editContent, updated on every edit.
	 */
	@ViewInject(R.id.publishDynamic_editCountChange)
	private TextView editCountChange ;
	@ViewInject(R.id.publishDynamic_photoTV)
	private TextView photoTV ;

	/**
	 * Constructed with this activity as its OnHeadImageManagerFinish listener; every
	 * onActivityResult is forwarded to it.
	 */
	private CameraManager2 mCameraManager;
	/**
	 * Comma-separated uploaded image names, sent as the img parameter. It stays null until the
	 * first upload succeeds.
	 */
	private String img;
	/**
	 * The latest picked picture, read by the upload thread and then by addImg for the thumbnail.
	 */
	private Bitmap bitMap ;
	/**
	 * The add-photo tile; while shown, it stays the last child of its row so that thumbnails are
	 * inserted before it.
	 */
	private ImageView childView ;
	/**
	 * Image name parsed from the latest upload response; the main-thread runnable appends it to
	 * img.
	 */
	private String imgName ;
	private String picurl ;
	/**
	 * Created on the main thread in onCreate, so runnables posted from the upload thread run on
	 * the UI thread.
	 */
	private Handler handler;
	
	/**
	 * Builds the upload's JSON data part and parses the upload response into a Map.
	 */
	private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();//json解析
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adddonategif);
		// Must follow setContentView, because it fills the @ViewInject fields from the inflated
		// layout and initData and initListener dereference them.
		ViewUtils.inject(this);
		
		handler = new Handler();
		mCameraManager = new CameraManager2(AddDonateGiftActivity.this);
		// initData must come before initListener, because initListener attaches the click listener
		// to the childView that initData creates.
		initData();//初始化数据
		initListener();//添加监听器
	}
	/**
	 * 方法名: initData
	 * <p>功能： 初始化数据</p>
	 */
	private void initData() {
		tvActionBarRight.setText("确定");
		tvTitle.setText("新增产品");
		tvActionBarRight.setVisibility(View.VISIBLE);
		
		// Inflated without a parent so it can be added to row one. The 160x160 size below is in
		// pixels, not dp.
		childView = (ImageView) LayoutInflater.from(this).inflate(R.layout.childview_publishdynamic_img, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(160, 160);
		childView.setLayoutParams(params);
		img_dynamic1.addView(childView);
	}
	/**
	 * 方法名: initListener
	 * <p>功能： 添加监听器</p>
	 */
	private void initListener() {
		tvActionBarLeft.setOnClickListener(this);
		tvActionBarRight.setOnClickListener(this);
		photoTV.setOnClickListener(this);
		if (childView != null) {
			childView.setOnClickListener(this);
		}
		// Counts every character, including the spaces that submission later trims; for example, "
		// ab " shows 5.
		editContent.addTextChangedListener(new TextWatcher() {// 实时获取输入的内容
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int len = s.toString().length();
				editCountChange.setText(len+"");
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// The action bar and photo link are matched by id. The add tile falls through to default
		// and is matched by identity after the switch.
		switch (v.getId()) {
		case R.id.tvActionBarLeft:						//返回
			finish();
			break;
		// Title and content may be empty; only a blank quantity blocks submission. For example, "
		// " trims to "" and shows the toast.
		case R.id.tvActionBarRight:
			String title = editTitle.getText().toString().trim();
			String number = editGifCount.getText().toString().trim();
			String content = editContent.getText().toString().trim();
			if (!"".equals(number)) {//发布心意
				addDonate(title,content,number);
			} else {
				Toast.makeText(this, "发布的数量不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.publishDynamic_photoTV://图片上传
			mCameraManager.showAvatarDialog();
			break;
		default:
			break;
		}
		if(v.equals(childView)){
			mCameraManager.showAvatarDialog();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the camera manager with its requestCode; resultCode is not
		// forwarded.
		mCameraManager.onActivityResult(requestCode, data);
	}
	@Override
	public void onHeadImgFinish(Bitmap bitmap) {
		//获得选取的图片并处理
		if(bitmap != null){
			// A null bitmap is ignored: bitMap keeps its previous picture and no upload starts.
			bitMap = bitmap;
			loadServiceImg();
		}
	}
	
	/**
	 * The row (1 to 3) that holds the add tile and takes the next thumbnail. It only advances, 1
	 * to 2 to 3, and never goes back.
	 */
	private int line = 1;
	/**
	 * 把新图片加到当前行的添加按钮前，一行满四个后把添加按钮移到下一行
	 */
	private void addImg(LinearLayout line1,LinearLayout line2,LinearLayout line3){
		ImageView image = (ImageView) LayoutInflater.from(this).inflate(R.layout.childview_publishdynamic_img, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(160, 160);
		image.setLayoutParams(params);
		image.setImageBitmap(bitMap);
		// Inserting at childCount-1 keeps the tile last. If a row holds only the tile, three
		// photos take its count from 1 to 4; the tile then moves on, leaving three thumbnails. In
		// row 3 the tile is removed rather than moved, so only photoTV can still open the picker.
		switch (line) {
		case 1:
			if(line1.getChildCount()<4){
				line1.addView(image,line1.getChildCount()-1);
				if(line1.getChildCount()==4){
					line1.removeView(childView);
					line2.addView(childView);
					line = 2;
				}
			}
			break;
		case 2:
			if(line2.getChildCount()<4){
				line2.addView(image,line2.getChildCount()-1);
				if(line2.getChildCount()==4){
					line2.removeView(childView);
					line3.addView(childView);
					line = 3;
				}
			}
			break;
		case 3:
			if(line3.getChildCount()<4){
				line3.addView(image,line3.getChildCount()-1);
				if(line3.getChildCount()==4){
					line3.removeView(childView);
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 
	 * @Description 把照片转为流并上传到服务器，然后服务端返回图片地址在界面展示。最后，把图片地址上传到后台
	 */
	private void loadServiceImg() {
		// Network I/O runs on a new thread because Android rejects it on the main thread. img and
		// the views are touched only inside handler.post.
		new Thread() {
			@Override
			public void run() {
				// This upload endpoint is separate from the command endpoint used by
				// HttpReqClient.
				String httpUrl = "http://upload.example/rest/upload/androidGeneralUpload.do";
				HttpPost post = new HttpPost(httpUrl);
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				
				// Encoded as JPEG at full quality into memory, then wrapped as a stream for the
				// multipart file part.
				bitMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					
				InputStream sbs = new ByteArrayInputStream(baos.toByteArray());
				
				// Two parts are sent. "data" is the JSON of dataMap, such as
				// {"btype":"0","type":".jpg"} (HashMap order may differ), and "file" is the image
				// stream named MultipartFile.
				MultipartEntity Mentity = new MultipartEntity();
				try {
					Map<String, String> dataMap = new HashMap<String, String>();
					dataMap.put("btype", "0");
					dataMap.put("type", ".jpg");
					StringBody data = new StringBody(gson.toJson(dataMap));
					InputStreamBody inFile = new InputStreamBody(sbs,"MultipartFile");
					Mentity.addPart("data", data);
					Mentity.addPart("file", inFile);
					post.setEntity(Mentity);
					HttpClient httpclient = new DefaultHttpClient();
					HttpResponse httpResponse = httpclient.execute(post);
					Log.i("info", "StatusCode1==>"+httpResponse.getStatusLine().getStatusCode());
					// A non-200 status, a status other than "success", an empty data field or a
					// blank imgName all end silently: no thumbnail is added and img is unchanged.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(httpResponse.getEntity());
						// Parsed as a raw Map, so a nested JSON object becomes a Map and can be
						// cast. A non-object data value throws and is caught below.
						Map resMap = gson.fromJson(result, Map.class);
						if ("success".equals(resMap.get("status"))) {
							if (resMap.get("data") != null && !"".equals(resMap.get("data"))) {
								Map photoUrlMap = (Map) resMap.get("data");
								
								// Missing keys become empty strings, which the check below treats
								// as a failed upload.
								imgName = photoUrlMap.get("imgName") == null ? "" : photoUrlMap.get("imgName").toString();
								picurl = photoUrlMap.get("picurl") == null ? "" : photoUrlMap.get("picurl").toString();
								System.out.println("data=================="+gson.toJson(photoUrlMap));
								
								if (!"".equals(imgName)) {
									// Runnables execute one at a time on the main thread, so names
									// are appended in the order the uploads finish, not the order
									// they were picked.
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											// The first name starts the list and later ones are
											// joined with a comma, so img goes from null to "a" to
											// "a,b".
											if (img == null) {
												img = imgName;
											} else { //以逗号隔开
												img = img + "," + imgName;
											}
											addImg(img_dynamic1,img_dynamic2,img_dynamic3);
										}
									});
								}
							}
						}
					}
				} catch (Exception e) {
					// Failures are only logged; the user sees no message and the picture is simply
					// not added.
					e.printStackTrace();
					e.getMessage();
				}
			}
		}.start();
	}
	
	/**
	 * 方法名: addDonate
	 * <p>功能： 添加心意</p>
	 * <p>参数 ：参数名 参数说明 参数[String]</p>
	 * <p>返回类型：void</p>
	 */
	public void addDonate(final String title,String content,String number){
		// Form parameters for the command endpoint: cmd selects the operation and doctor_id comes
		// from PrefController's stored account.
		RequestParams params = new RequestParams();
		params.put("cmd", "0118");
		params.put("doctor_id", PrefController.getAccount().id);
		params.put("title", title);//标题
		params.put("content", content);//内容
		params.put("number", number);//数量
		// The comma-joined name list built by loadServiceImg; it is null if no photo was uploaded.
		params.put("img", img);//上传的图片
		
		// Asynchronous. Both callbacks call super first, so BaseJsonHttpResponse's own handling
		// runs before the code here.
		HttpReqClient.post(params, new BaseJsonHttpResponse(getApplicationContext()) {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					Log.i("info", "response==>"+response);
					if (response != null) {
						// Expects data to be a JSON array whose first element is an object with an
						// id. If data is missing, empty or not an array, the exception is caught
						// and the screen stays open.
						String donate_id = ((JSONObject) response.optJSONArray("data").get(0)).optString("id");
						if (donate_id != null) {
							// This intent only carries data back through setResult; its target
							// class is never started here.
							Intent intent = new Intent(AddDonateGiftActivity.this.getApplicationContext(), PublishActivityFragment.class);
							intent.putExtra("donate_id", donate_id);
							intent.putExtra("title", title);
							// The caller receives result code 8001 with donate_id and title as
							// extras, and this screen then closes.
							AddDonateGiftActivity.this.setResult(8001, intent);
							AddDonateGiftActivity.this.finish();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
