/*
 * Collects the fields of a new alliance charity activity, mostly one child screen per field, and
 * posts them to the server in one request. Each field screen is started with
 * startActivityForResult under a fixed request code. onActivityResult matches the request and
 * result codes, stores the returned value in a string field and shows it in the view, and publish
 * later reads those same fields. Photos go from the camera or gallery to the crop screen, then to
 * a temporary JPEG, then to a background multipart upload. Each returned image name is appended to
 * the comma-joined img string, and a thumbnail is placed in one of three rows. The publish button
 * checks the start and end times before calling publish.
 */
package com.dorvivan.doctor.cloud.clinic.ui.alliance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.DoctorApplication;
import com.dorvivan.doctor.cloud.clinic.adapters.CommonListAdapter;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.model.AllianceModel;
import com.dorvivan.doctor.cloud.clinic.utils.CameraManager2;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.yiyuntong.R;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishActivityFragment extends Activity implements View.OnClickListener {

	private PicAdapter picAdapter;// 照片适配器

	@ViewInject(R.id.picIncludeLayout)
	private RelativeLayout picIncludeLayout;// 照片选择部分的布局

	/**
	 * The launchers below use these three codes, but onActivityResult matches photo results
	 * against CameraManager2's flags. A photo result is only handled when both sets carry the same
	 * values.
	 */
	public static int Intent_Flag_From_Gallery = 110;

	public static int Intent_Flag_From_Camera = 111;

	public static int Intent_Flag_From_Crop = 112;
	private Intent activityIntent;
	/**
	 * Path of the temporary crop file, created lazily by getImageFilePath and then reused for
	 * every crop.
	 */
	private String mImageFilePath;
	private List<String> imgs = new ArrayList<String>();
	private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
	private String imgName, picurl;
	private Bitmap bitMap;
	/**
	 * Comma-joined names returned by the image upload, sent as the img parameter; it stays empty
	 * until the first upload succeeds.
	 */
	private String img = "";
	@ViewInject(R.id.img_dynamic1)
	private LinearLayout img_dynamic1;
	@ViewInject(R.id.img_dynamic2)
	private LinearLayout img_dynamic2;
	@ViewInject(R.id.img_dynamic3)
	private LinearLayout img_dynamic3;
	private ImageView childView;
	/**
	 * Row (1 to 3) that currently holds the add tile and receives the next photo in addImg.
	 */
	private int line = 1;
	/**
	 * Created in onCreate on the UI thread, so runnables posted from the upload thread update
	 * views on that thread.
	 */
	private Handler handler;
	private String allianceId = "";
	private String master = "";
	private String site;
	private String jd = "";
	private String wd;
	private String start_time = "";
	private String end_time = "";
	@ViewInject(R.id.activity_title)
	private TextView etTitle;
	@ViewInject(R.id.et_activity_info)
	private EditText etInfo;
	@ViewInject(R.id.tv_sponser)
	private TextView tvSponser;
	@ViewInject(R.id.tv_activity_addr)
	private TextView tvActAddr;
	@ViewInject(R.id.tv_begin_time)
	private TextView etBegin;
	@ViewInject(R.id.tv_end_time)
	private TextView etEnd;
	private String max_num = "";
	@ViewInject(R.id.et_part_num)
	private TextView etPartNum;
	@ViewInject(R.id.tv_num)
	private TextView tvNum;
	private String company = "";
	@ViewInject(R.id.et_love_enterprise)
	private TextView etLoveENterprise;
	private String donate = "";
	@ViewInject(R.id.et_donate)
	private TextView etDonate;
	private String donate_id = "";
	@ViewInject(R.id.tv_donate_gift)
	private TextView tvGift;
	private String phone1 = "";
	private String phone2 = "";
	private String hot_line = "";
	@ViewInject(R.id.tv_contact_way)
	private TextView tvContact;
	@ViewInject(R.id.upload_activity_pic)
	private TextView etUploadPic;
	private String title = "";
	private AllianceModel allianceModel;
	private String master_id = "";
	private String is_admin = "";
	private int limitNum;
	private String admin;

	@ViewInject(R.id.tvTitle)
	private TextView tvTitle;
	@ViewInject(R.id.tvActionBarLeft)
	private TextView tvActionBarLeft;
	@ViewInject(R.id.tvActionBarRight)
	private TextView tvActionBarRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_alliance_activity);
		ViewUtils.inject(this);
		// These extras are read once; master_id and is_admin later choose the text of the success
		// dialog in publish.
		allianceId = getIntent().getStringExtra("union_id");
		is_admin = getIntent().getStringExtra("is_admin");
		master_id = getIntent().getStringExtra("master_id");
		handler = new Handler();

		// 标题
		tvTitle.setText("发布公益活动");

		tvActionBarRight.setVisibility(View.VISIBLE);
		Utils.textViewLeftDrawable(tvActionBarRight, null);
		tvActionBarRight.setText(R.string.apply_publish);

		tvActionBarRight.setOnClickListener(this);
		tvActionBarLeft.setOnClickListener(this);

		picAdapter = new PicAdapter();
		// The trailing "add" tile that addImg keeps after the photos of the current row.
		childView = (ImageView) LayoutInflater.from(this).inflate(R.layout.childview_publishdynamic_img, null);
		// Same 200 by 200 size as the thumbnails addImg inserts, so the tile lines up with the
		// photos.
		childView.setLayoutParams(new LinearLayout.LayoutParams(200, 200));
		// Row one starts with the tile as its only child, which addImg's insert index of
		// childCount minus one relies on.
		img_dynamic1.addView(childView);
		childView.setOnClickListener(this);
	}

	public void publish() {
		String content = etInfo.getText().toString();
		RequestParams params = new RequestParams();
		// The command value selects the server operation; every field is sent as a string, empty
		// ones included.
		params.put("cmd", "0117");
		params.put("doctor_id", PrefController.getAccount().id);
		params.put("union_id", allianceId);
		params.put("doctor_name", PrefController.getAccount().doctor_name);
		params.put("title", title);
		params.put("content", content);
		params.put("master", master);
		params.put("site", site);
		params.put("jd", jd);
		params.put("wd", wd);
		params.put("start_time", start_time);
		params.put("end_time", end_time);
		params.put("max_num", max_num);
		params.put("company", company);
		params.put("donate", donate);
		params.put("donate_id", donate_id);
		params.put("phone1", phone1);
		params.put("phone2", phone2);
		params.put("hot_line", hot_line);
		// Holds every uploaded name joined by commas, or an empty string if no photo was uploaded.
		params.put("img", img);
		HttpReqClient.post(params, new BaseJsonHttpResponse(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i("info", "response=success=>" + response);
				if (PublishActivityFragment.this != null && response != null && !response.toString().isEmpty())
					try {
						// An errcode of "0" means success; any other value shows the server's msg
						// text as a toast and keeps the screen open.
						if ((response.getString("errcode")).equals("0")) {
							// The current account owning the alliance or being flagged admin ("1")
							// chooses the admin message; everyone else gets the other tip.
							if (master_id.equals(PrefController.getAccount().id) || "1".equals(is_admin)) {
								admin = getString(R.string.yizhen_publish_admin);
							} else {
								admin = getString(R.string.yizhen_publish_tip);
							}
							final Dialog mDialog = Utils.createOneBtnDiolog(PublishActivityFragment.this, admin);
							mDialog.show();
							mDialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									mDialog.dismiss();
									Intent intent = new Intent(getApplicationContext(), AllianceDetailFragment.class);
									// Returns result code 3001 to the caller; the intent carries
									// no extras.
									setResult(3001, intent);
									finish();
								}
							});
						} else {
							ToastUtil.showToast(response.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// A failed request is only logged here, beyond whatever the superclass does.
				Log.i("info", "response=onFailure=>" + responseString);
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//标题
		if (requestCode == 500 && resultCode == 5001) {
			title = data.getStringExtra("editText");
			etTitle.setText(title);
		}
		//主办方
		if (requestCode == 1000 && resultCode == 1001) {
			master = data.getStringExtra("master");
			tvSponser.setText(master);
		}
		//地址
		if (requestCode == 2000 && resultCode == SelectAddressActivity.RESULT_PUBLISH) {
			site = data.getStringExtra("site");
			jd = data.getStringExtra("jd");
			wd = data.getStringExtra("wd");
			tvActAddr.setText(site);
		}
		//开始时间
		if (requestCode == 3000 && resultCode == TimeSelectActivity.RESULT_TIME_SELECT) {
			start_time = data.getStringExtra("time");
			etBegin.setText(start_time);
		}
		//结束时间
		if (requestCode == 4000 && resultCode == TimeSelectActivity.RESULT_TIME_SELECT) {
			end_time = data.getStringExtra("time");
			etEnd.setText(end_time);
		}
		//最大人数
		if (requestCode == 5000 && resultCode == 5001) {
			max_num = data.getStringExtra("editText");
			etPartNum.setText(max_num);
		}
		//爱心企业
		if (requestCode == 6000 && resultCode == 1001) {
			company = data.getStringExtra("master");
			etLoveENterprise.setText(company);
		}
		//爱心钱款
		if (requestCode == 7000 && resultCode == 5001) {
			donate = data.getStringExtra("editText");
			// The " 元" unit is only added to the label; the donate field itself keeps the raw
			// number that publish sends.
			if (donate != null && !donate.equals("")) {
				etDonate.setText(donate + " 元");
			}
		}
		//爱心物品
		if (requestCode == 8000 && resultCode == 8001) {
			donate_id = data.getStringExtra("donate_id");
			tvGift.setText(data.getStringExtra("title"));
		}
		//联系方式
		if (requestCode == 9000 && resultCode == FillContactWayActivity.RESULT_CONTACT) {
			phone1 = data.getStringExtra("phone1");
			phone2 = data.getStringExtra("phone2");
			hot_line = data.getStringExtra("hot_line");
			// The label changes only when at least one of the three contact values is non-empty.
			if (!phone1.equals("") || !phone2.equals("") || !hot_line.equals("")) {
				tvContact.setText("已填写");
			}
		}
		// 从相册选取图片
		if (requestCode == CameraManager2.Intent_Flag_From_Gallery) {
			if (data != null) {
				Uri uri = data.getData();
				// 启动截图程序
				startCropPicture(uri);
			}
		}
		// 拍照
		else if (requestCode == CameraManager2.Intent_Flag_From_Camera) {
			if (data != null) {
				// The capture intent is started without an output file, so the camera returns its
				// picture as a small bitmap in the "data" extra.
				Bitmap mBitmap = (Bitmap) data.getExtras().get("data");
				Uri uri = data.getData();
				// 没有返回 Uri 时把照片存入媒体库以取得 Uri
				if (uri == null) {
					// insertImage stores the bitmap in the media store and returns its content URI
					// as a string, giving the crop screen a Uri to open.
					uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(),
						mBitmap, null, null));
				}
				// 启动截图程序
				startCropPicture(uri);
			}
		}
		// 图片截取
		else if (requestCode == CameraManager2.Intent_Flag_From_Crop) {
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap thePic = extras.getParcelable("data");
					try {
						// getImageFilePath returns the same file on every call, so each crop
						// overwrites the previous JPEG before it is decoded back.
						FileOutputStream out = new FileOutputStream(getImageFilePath());
						if (thePic != null) {
							thePic.compress(Bitmap.CompressFormat.JPEG, 100, out);
							out.close();
							String path = mImageFilePath;
							Log.e("==>>path", path);
							// bitMap must be set before loadServiceImg, because the upload thread
							// compresses it and addImg later displays it.
							bitMap = BitmapFactory.decodeFile(path);
							loadServiceImg();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * mImageFilePath 为保存截图的临时文件
	 * 
	 * @return 临时文件的路径
	 */
	private String getImageFilePath() {
		// The file is created once per activity instance in the app's external cache directory.
		// createTempFile inserts a unique number between the prefix and ".jpg". If creation fails,
		// the path stays null.
		if (mImageFilePath == null) {
			String imageFileName = "IMG_aufen";
			try {
				File mImageFile = File.createTempFile(imageFileName, ".jpg", DoctorApplication
					.getDoctorContext().getExternalCacheDir());
				mImageFilePath = mImageFile.getAbsolutePath();
				System.out.println("266row===getImageFilePath====" + mImageFilePath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return mImageFilePath;
	}
	
	@Override
	public void onClick(View v) {
		if (v == tvActionBarRight) {
			// Publishing starts only after both times have been chosen; otherwise the tap does
			// nothing.
			if(start_time!=null && !"".equals(start_time)&&end_time!=null&&!"".equals(end_time)){
				// Dots and colons are stripped and the remaining digits are compared as numbers,
				// for example "08:30" becomes 830 and "10:15" becomes 1015. The order is only
				// right when both texts share one layout, and any other character left in makes
				// Long.valueOf throw.
				Long end=Long.valueOf(etEnd.getText().toString().replace(".", "").replace(":", "").trim());
				Long start=Long.valueOf(etBegin.getText().toString().replace(".", "").replace(":", "").trim());
				Log.e("timendouble", ""+start+end);
				if(end<start){
					ToastUtil.showToast("结束时间不能早于开始时间");
				}else if(end.equals(start)) {
					ToastUtil.showToast("开始时间不能等于结束时间");
				} else {
					publish();
				}	
			}
		}
		if (v == tvActionBarLeft) {
			finish();
		}
		// The add tile opens the same photo source panel as the upload label.
		if (v == childView) {
			setUpPic(v);
		}
	}

	@OnClick(R.id.activity_title)
	public void setTitle(View v) {
		activityIntent = new Intent(this, ParticipateNumActivity.class);
		// ParticipateNumActivity serves the title, participant count and donation amount, told
		// apart by type 0, 1 or 2. Each returns result 5001 with the value under "editText".
		activityIntent.putExtra("type", 0);
		startActivityForResult(activityIntent, 500);
	}

	@OnClick(R.id.tv_sponser)
	public void setSponser(View v) {
		// MainSponserActivity is shared by the sponsor (type 0, code 1000) and the enterprise
		// (type 1, code 6000). Both answer with result 1001 and a "master" extra.
		activityIntent = new Intent(this, MainSponserActivity.class);
		activityIntent.putExtra("type", 0);
		startActivityForResult(activityIntent, 1000);
	}

	@OnClick(R.id.tv_activity_addr)
	public void setAddr(View v) {
		activityIntent = new Intent(this, SelectAddressActivity.class);
		startActivityForResult(activityIntent, 2000);
	}

	@OnClick(R.id.tv_begin_time)
	public void setBeginTime(View v) {
		activityIntent = new Intent(this, TimeSelectActivity.class);
		// The request codes 3000 and 4000 decide which time field receives the result; isStart is
		// passed to the selector as well.
		activityIntent.putExtra("isStart", true);
		startActivityForResult(activityIntent, 3000);
	}

	@OnClick(R.id.tv_end_time)
	public void setEndTime(View v) {
		activityIntent = new Intent(this, TimeSelectActivity.class);
		activityIntent.putExtra("isStart", false);
		startActivityForResult(activityIntent, 4000);
	}

	@OnClick(R.id.tv_num)
	public void setNum(View v) {
		activityIntent = new Intent(this, ParticipateNumActivity.class);
		activityIntent.putExtra("type", 1);
		startActivityForResult(activityIntent, 5000);
	}

	@OnClick(R.id.et_love_enterprise)
	public void setLoveEnterprise(View v) {
		activityIntent = new Intent(this, MainSponserActivity.class);
		activityIntent.putExtra("type", 1);
		startActivityForResult(activityIntent, 6000);
	}

	@OnClick(R.id.et_donate)
	public void setDonate(View v) {
		activityIntent = new Intent(this, ParticipateNumActivity.class);
		activityIntent.putExtra("type", 2);
		startActivityForResult(activityIntent, 7000);
	}

	@OnClick(R.id.tv_donate_gift)
	public void setGift(View v) {
		activityIntent = new Intent(this, AddDonateGiftActivity.class);
		startActivityForResult(activityIntent, 8000);
	}

	@OnClick(R.id.tv_contact_way)
	public void setContact(View v) {
		activityIntent = new Intent(this, FillContactWayActivity.class);
		startActivityForResult(activityIntent, 9000);
	}

	@OnClick(R.id.upload_activity_pic)
	public void setUpPic(View v) {
		// Shows the overlay offering camera, gallery and cancel; each of those choices, or a tap
		// on its background, hides it again.
		picIncludeLayout.setVisibility(View.VISIBLE);
	}

	@OnClick(R.id.take_pic)
	public void takePic(View v) {
		startCameraCapture();
		// The panel is hidden at once; the photo arrives later in onActivityResult.
		picIncludeLayout.setVisibility(View.GONE);
	}

	@OnClick(R.id.choose_pic)
	public void choosePic(View v) {
		startGalleryIntent();
		picIncludeLayout.setVisibility(View.GONE);
	}

	@OnClick(R.id.cancel)
	public void cancel(View v) {
		picIncludeLayout.setVisibility(View.GONE);
	}

	@OnClick(R.id.picIncludebg)
	public void picIncludebg(View v) {
		picIncludeLayout.setVisibility(View.GONE);
	}

	/** 启动摄像头拍照 */
	private void startCameraCapture() {
		// Both photo sources require mounted external storage; otherwise a toast is shown and
		// nothing is launched.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			ToastUtil.showToast("存储卡不可用，请检查您是否插好外部存储卡");
			return;
		}
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(takePictureIntent, Intent_Flag_From_Camera);
	}

	/** 启动图片选择 */
	private void startGalleryIntent() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			ToastUtil.showToast("存储卡不可用，请检查您是否插好外部存储卡");
			return;
		}
		Intent galleryIntent = new Intent();
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
		galleryIntent.setType("image/*");
		startActivityForResult(galleryIntent, Intent_Flag_From_Gallery);
	}

	/** 拍照或者相册图片启动截图程序 */
	private void startCropPicture(Uri uri) {
		// Asks for a square 1:1 crop scaled to 300 by 300. With return-data set to true, the
		// cropped bitmap comes back in the "data" extra that the crop branch of onActivityResult
		// reads.
		Intent cropIntent = new Intent("com.android.camera.action.CROP");
		cropIntent.setDataAndType(uri, "image/*");
		cropIntent.putExtra("crop", "true");
		cropIntent.putExtra("aspectX", 1); // aspect ratio
		cropIntent.putExtra("aspectY", 1);
		cropIntent.putExtra("outputX", 300); // outputX Y is the output image size
		cropIntent.putExtra("outputY", 300);
		cropIntent.putExtra("scale", true);// 去黑边
		cropIntent.putExtra("return-data", true);// return-data 是true,返回bitmap ,
		cropIntent.putExtra("noFaceDetection", true);
		startActivityForResult(cropIntent, Intent_Flag_From_Crop);
	}

	/** 上传图片 */
	private void loadServiceImg() {
		// The blocking HTTP call runs on its own thread; results reach the UI only through
		// handler.
		new Thread() {
			@Override
			public void run() {
				String httpUrl = "http://openapi.example/rest/upload/androidGeneralUpload.do";
				HttpPost httppost = new HttpPost(httpUrl);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Recompresses the decoded bitmap at full quality into memory to form the file
				// part.
				bitMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				InputStream sbs = new ByteArrayInputStream(baos.toByteArray());
				MultipartEntity Mentity = new MultipartEntity();
				try {
					// The "data" part is this map as JSON, {"btype":"0","type":".jpg"}, sent next
					// to the "file" part.
					Map<String, String> dataMap = new HashMap<String, String>();
					dataMap.put("btype", "0");
					dataMap.put("type", ".jpg");
					StringBody data = new StringBody(gson.toJson(dataMap));
					InputStreamBody inFile = new InputStreamBody(sbs, "MultipartFile");
					Mentity.addPart("data", data);
					Mentity.addPart("file", inFile);
					httppost.setEntity(Mentity);
					HttpClient httpclient = new DefaultHttpClient();
					HttpResponse httpResponse = httpclient.execute(httppost);
					Log.i("info", "StatusCode1==>" + httpResponse.getStatusLine().getStatusCode());
					// Only a 200 response is parsed; any other status is just logged.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(httpResponse.getEntity());
						// Gson turns the whole body into a Map, and the nested "data" object also
						// comes back as a Map, which the cast below relies on.
						Map resMap = gson.fromJson(result, Map.class);
						if ("success".equals(resMap.get("status")) && resMap.get("data") != null
							&& !"".equals(resMap.get("data"))) {
							Map picMap = (Map) resMap.get("data");
							imgName = picMap.get("imgName") == null ? "" : picMap.get("imgName").toString();
							picurl = picMap.get("picurl") == null ? "" : picMap.get("picurl").toString();
							System.out.println("data==================" + gson.toJson(picMap));
							// An upload with no image name adds nothing to img or to the rows.
							if (!"".equals(imgName)) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										// Appends with a comma separator, for example "a" followed
										// by "b" becomes "a,b".
										if (img.equals("")) {
											img = imgName;
										} else {
											img += "," + imgName;
										}
										// The runnable reads bitMap when it runs on the UI thread,
										// not when the upload started.
										addImg(img_dynamic1, img_dynamic2, img_dynamic3);
									}
								});
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					e.getMessage();
				}
			}
		}.start();
	}

	/** 将图片添加到界面上 */
	private void addImg(LinearLayout layout1, LinearLayout layout2, LinearLayout layout3) {
		ImageView imageView = (ImageView) LayoutInflater.from(PublishActivityFragment.this).inflate(
			R.layout.childview_publishdynamic_img, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(200, 200);
		imageView.setLayoutParams(lp);
		imageView.setImageBitmap(bitMap);
		// Each photo is inserted just before the last child, keeping the tile at the row's end.
		// Row one starts with one child, so after its third photo the count reaches 4, the tile
		// moves to row two and line becomes 2. When row three reaches 4 children, the tile is
		// removed instead of moved.
		switch (line) {
		case 1:
			if (layout1.getChildCount() < 4) {
				layout1.addView(imageView, layout1.getChildCount() - 1);
				if (layout1.getChildCount() == 4) {
					layout1.removeView(childView);
					layout2.addView(childView);
					line = 2;
				}
			}
			break;
		case 2:
			if (layout2.getChildCount() < 4) {
				layout2.addView(imageView, layout2.getChildCount() - 1);
				if (layout2.getChildCount() == 4) {
					layout2.removeView(childView);
					layout3.addView(childView);
					line = 3;
				}
			}
			break;
		case 3:
			if (layout3.getChildCount() < 4) {
				layout3.addView(imageView, layout3.getChildCount() - 1);
				if (layout3.getChildCount() == 4) {
					layout3.removeView(childView);
				}
			}
			break;
		}
	}

	private void notifyPicAdapter() {
		picAdapter.notifyDataSetChanged();
	}

	/**照片适配器*/
	class PicAdapter extends CommonListAdapter<Bitmap> {
		/**
		 * Caches the child lookups of a recycled item view so findViewById runs only on first
		 * inflation.
		 */
		class ViewHolder {
			FrameLayout picFrame;// 每个图片框(图片+删除按钮)

			ImageView picImage;// 图片

			TextView delView;// 删除按钮

			FrameLayout addFrame;// 添加按钮
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(PublishActivityFragment.this)
					.inflate(R.layout.pic_grid_item, null);
				vh.picFrame = (FrameLayout) convertView.findViewById(R.id.img_view);
				vh.picImage = (ImageView) convertView.findViewById(R.id.pic);
				vh.delView = (TextView) convertView.findViewById(R.id.del_btn);
				vh.addFrame = (FrameLayout) convertView.findViewById(R.id.add_pic);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// With no bitmaps, only the add frame is shown; otherwise the bitmap at this position
			// is shown with its delete button.
			if (dataSource.size() <= 0) {
				vh.picFrame.setVisibility(View.GONE);
				vh.addFrame.setVisibility(View.VISIBLE);
				vh.addFrame.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dataSource.size();
					}
				});
			} else {
				vh.picFrame.setVisibility(View.VISIBLE);
				vh.addFrame.setVisibility(View.GONE);
				Bitmap bitmap = picAdapter.dataSource.get(position);
				vh.picImage.setImageBitmap(bitmap);

				vh.delView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes the bitmap at this position, then redraws the list through
						// notifyPicAdapter.
						dataSource.remove(position);
						notifyPicAdapter();
					}
				});
			}

			return convertView;
		}

		@Override
		public int getCount() {
			// Fixes the list at a single cell, so only position 0 is ever drawn.
			return 1;
		}
	}

}
