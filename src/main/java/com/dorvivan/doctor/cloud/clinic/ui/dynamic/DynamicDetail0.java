/*
 * Shows one feed post's detail screen: the author line, text, up to nine images, and a list that
 * switches between the post's likes and its replies. onCreate reads the post from the launching
 * Intent and fills the views. It then wires clicks that post like or reply requests through
 * HttpReqClient. Success callbacks change favourList and replyList in place, and every change
 * rebuilds the list adapter and re-measures the ListView height. Leaving by the action-bar button
 * or the Back key returns the updated post and its list position with result code 1001.
 */
package com.dorvivan.doctor.cloud.clinic.ui.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.adapters.DynamicLikeAdapter;
import com.dorvivan.doctor.cloud.clinic.adapters.DynamicReplyAdapter;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.model.DoctorModel;
import com.dorvivan.doctor.cloud.clinic.model.DynamicModel;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.RoundedImageView.RoundedImageView;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.yiyuntong.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that also acts as the click listener for the back button, the like and reply tabs, and
 * the send button; onClick routes events by view id.
 */
public class DynamicDetail0 extends Activity implements View.OnClickListener{

	@ViewInject(R.id.tvActionBarLeft)private TextView tvActionBarLeft;
	@ViewInject(R.id.tvTitle)private TextView tvTitle;
	@ViewInject(R.id.dynamicDetail0_userName)private TextView userName;
	@ViewInject(R.id.dynamicDetail0_userImg)private RoundedImageView userImg;
	@ViewInject(R.id.dynamicDetail0_content)private TextView content;
	
	@ViewInject(R.id.img_dynamic1)private LinearLayout img_dynamic1;
	@ViewInject(R.id.img_dynamic2)private LinearLayout img_dynamic2;
	@ViewInject(R.id.img_dynamic3)private LinearLayout img_dynamic3;
	
	@ViewInject(R.id.time_status)private TextView time_status;
	@ViewInject(R.id.tv_author)private TextView tv_author;
	@ViewInject(R.id.tv_sick_name)private TextView sickName;
	@ViewInject(R.id.dynamicDetail0_likeCount)private TextView likeCount;
	@ViewInject(R.id.dynamicDetail0_replyCount)private TextView replyCount;
	@ViewInject(R.id.dynamicDetail0_listView)private ListView listView;
	@ViewInject(R.id.dynamicDetail0_reply)private RelativeLayout replyLayout;
	@ViewInject(R.id.dynamicDetail0_like)private RelativeLayout likeLayout;
	@ViewInject(R.id.dynamicDetail0_editLayout)private RelativeLayout editLayout;
	@ViewInject(R.id.dynamicDetail0_edit)private EditText edit;
	@ViewInject(R.id.dynamicDetail0_sendEdit)private TextView sendEdit;
	@ViewInject(R.id.tv_hospictal_name)private TextView hosName;//医院名称
	
	/**
	 * Shared image loader used for the avatar, the post images and both list adapters; setBUtils
	 * must run before initData uses it.
	 */
	private BitmapUtils bUtils;
	private DynamicReplyAdapter replyAdapter;//评论适配器
	private DynamicLikeAdapter likeAdapter;//点赞适配器
	/**
	 * Selector values for setListView; they choose which adapter the single ListView shows.
	 */
	public static final int LIKE = 0;
	public static final int REPLY = 1;
	private boolean isFavour;//是否点赞
	/**
	 * Index of the post in the caller's list, sent back unchanged in the result so the caller
	 * knows which row to update; it is -1 when the extra is missing.
	 */
	private int position;//位置
	/**
	 * Entry-point flag read in onCreate; initData's switch handles only 0 and 1, so any other
	 * value, including the default -1, leaves the author line empty.
	 */
	private int from_type;
	private DynamicModel.Data dynmicData=new DynamicModel.Data();//动态详情Data
	/**
	 * After onCreate this holds the same list object as dynmicData.favour; network callbacks add
	 * to it and remove from it, and it is written back into dynmicData before the result is
	 * returned.
	 */
	private List<DynamicModel.Data.Favour> favourList = new ArrayList<DynamicModel.Data.Favour>();//点赞集合
	private List<DynamicModel.Data.Reply> replyList = new ArrayList<DynamicModel.Data.Reply>();//评论集合
	private InputMethodManager imm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamicdetail0);
		ViewUtils.inject(this);
		// The launcher must pass a serialized DynamicModel.Data under "data"; position and
		// from_type fall back to -1 when absent.
		position = getIntent().getIntExtra("position", -1);
		from_type=getIntent().getIntExtra("from_type", -1);
		dynmicData = (DynamicModel.Data) getIntent().getSerializableExtra("data");
		favourList = dynmicData.favour;
		replyList = dynmicData.reply;
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Order matters: the image loader must exist before initData displays images, and the
		// views must be injected before any of these calls.
		setBUtils();
		initData();
		setClick();
	}
	//图片缓存配置
	private void setBUtils(){
		// Disk cache lives in a folder on external storage, with five loader threads; the default
		// face drawable is shown while loading and on failure.
		bUtils = new BitmapUtils(this, Environment.getExternalStorageDirectory() + "/yiyuntong/image");
		bUtils.configDiskCacheEnabled(true);
		bUtils.configThreadPoolSize(5);
		bUtils.configDefaultLoadingImage(R.drawable.default_face);
		bUtils.configDefaultLoadFailedImage(R.drawable.default_face);
	}
	//数据的初始化
	private void initData() {
		//如果获取到的数据为null，将其设置为空字符串
		String title = (dynmicData.title == null) ? "" : dynmicData.title;
		String nameStr = (dynmicData.user_name == null) ? "" : dynmicData.user_name;
		String user_img = (dynmicData.user_img == null) ? "" : dynmicData.user_img;
		String dep_name = (dynmicData.dep_name == null) ? "" : dynmicData.dep_name;
		String hos_name = (dynmicData.hos_name == null) ? "" : dynmicData.hos_name;
		String level_name = (dynmicData.level_name == null) ? "" : dynmicData.level_name;
		String contentStr = (dynmicData.content == null) ? "" : dynmicData.content;
		String passTime = (dynmicData.pass_time == null) ? "" : dynmicData.pass_time;
		String img =  (dynmicData.img == null) ? "" : dynmicData.img;
		String union_name =  (dynmicData.union_name == null) ? "" : dynmicData.union_name; //派的合作单位文字字段
		String union_img =  (dynmicData.union_img == null) ? "" : dynmicData.union_img; //派合作单位的圆形图片字段
		String hosName="";//医院名称
		String depName="";//科室名称
		String levName="";//级别名称
		//如果获取的名称不等于空字符串，那么我们把这些字符串拼接起来
		if(!hos_name .equals("")){
			hosName=" | "+hos_name;
		}
		if(!dep_name.equals("")){
			depName=" | "+dep_name;
		}
		if(!level_name.equals("")){
			levName=" | "+level_name;
		}
		
		switch(from_type){//0 :医圈列表点进来的   1：别人转发病例讨论的讨论列表进来的
		case 0:
			// The name and the joined hospital, department and level suffix are drawn in two
			// colors through an HTML font string.
			userName.setText(Html.fromHtml(new StringBuilder("<font color=#5477a7>").append(nameStr).append("</font>").append("<font color=#798b9a>").append(hosName).append(depName).append(levName).append("</font>").toString()));
			break;
		case 1:
			//从讨论列表进来的，显示合作单位的圆形图片
			user_img=union_img;
			userName.setText(union_name);
			tv_author.setVisibility(View.VISIBLE);
			this.hosName.setVisibility(View.VISIBLE);
			//把作者名称展示到tv_author控件上
			tv_author.setText("作者："+nameStr);
			this.hosName.setText(hos_name);
			sickName.setText(title);
			sickName.setVisibility(View.VISIBLE);
			break;
		}
		tvTitle.setText("动态详情");
		content.setText(contentStr);
		time_status.setText(passTime);
		//如果点赞集合不为空，展示点赞数量
		if(favourList != null){
			// The counts stay blank when the intent's post carries a null list.
			likeCount.setText(favourList.size() + "");
		}
		//如果评论集合不为空，展示评论数量
		if(replyList != null){
			replyCount.setText(replyList.size() + "");
		}
		
		//加载头像，完成后展示到圆形头像控件上
		ImageView image = new ImageView(this);
		// The bitmap is loaded into a throwaway ImageView and copied into the rounded avatar in
		// the callback. On failure nothing is copied, so the avatar keeps whatever it had before.
		bUtils.display(image, "http://img.cdn-host.example/v1/tfs/" + user_img, new BitmapLoadCallBack<View>() {

			@Override
			public void onLoadCompleted(View arg0, String arg1, Bitmap bitmap, BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
				//将加载到的Bitmap展示到userImg控件上
				userImg.setImageBitmap(bitmap);
			}

			@Override
			public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
			}
		});
		addImg(img,img_dynamic1,img_dynamic2,img_dynamic3);
		// The like list is the default view on entry.
		setListView(LIKE);
	}
	
	private void setClick(){
		tvActionBarLeft.setOnClickListener(this);
		likeLayout.setOnClickListener(this);
		replyLayout.setOnClickListener(this);
		sendEdit.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvActionBarLeft:
			// Packs the possibly changed like and reply lists back into the post so the caller
			// receives the updated counts; the same steps appear in onKeyDown.
			Intent intent =new Intent(DynamicDetail0.this,HomeFragment.class);
			dynmicData.favour = favourList;
			dynmicData.reply = replyList;
			intent.putExtra("data",dynmicData);
			intent.putExtra("position", position);
			setResult(1001,intent);
			finish();
			break;
		case R.id.dynamicDetail0_reply:
			setListView(REPLY);
			// Switches the list to replies and opens an empty, focused input bar for a new reply.
			setEditLayout();
			break;
		case R.id.dynamicDetail0_like:
			// Sends the like request, which the server toggles. The like list is redrawn right
			// away from current data and again in the callback once the result arrives.
			addFavour(isFavour);
			setListView(LIKE);
			imm.hideSoftInputFromWindow(edit.getWindowToken(), 0); //强制隐藏键盘
			break;
		case R.id.dynamicDetail0_sendEdit:
			// Input is trimmed, so whitespace-only text counts as empty and only triggers the
			// toast; the box is cleared in both cases.
			String content = edit.getText().toString().trim();
			if(content.equals("")){
				Toast.makeText(getApplicationContext(), "回复内容不能为空", Toast.LENGTH_SHORT).show();
			}else{
				addReply(content);
			}
			setEditLayout();
			break;
		}
	}

	//setListView
		private void setListView(int adapter){
				// A new adapter is built from the current list object each time, so additions and
				// removals made by callbacks show up without calling notifyDataSetChanged.
				switch(adapter){
				case LIKE:
					likeAdapter = null;
					likeAdapter = new DynamicLikeAdapter(this, favourList,bUtils);
					listView.setAdapter(likeAdapter);
					break;
				case REPLY:
					replyAdapter = null;
					replyAdapter = new DynamicReplyAdapter(this, replyList,bUtils);
					listView.setAdapter(replyAdapter);
					break;
				}
				// The height must be recomputed after every adapter change because the ListView
				// sits inside a scroll container and does not size itself to its rows.
				DynamicDetail0.setListViewHeight(listView);
			}
	/**
	 * 解决listView嵌套在scrollview冲突问题
	 * 配合setListView方法一起使用
	 * @param listView
	 */
	public static void setListViewHeight(ListView listView){
		// Returns early when the list or its adapter is missing, leaving the height unchanged.
		if(listView == null)return;
		ListAdapter listAdapter = listView.getAdapter();
		if(listAdapter == null)return;
		int totalHeight = 0;
		for(int i=0; i<listAdapter.getCount(); i++){
			// Every row is inflated and measured with an unspecified spec, since measure(0, 0)
			// passes UNSPECIFIED mode; this costs one getView per item on each call.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Total is the sum of the rows plus one divider between each pair. Example: three rows of
		// 100 px with a 2 px divider give 300 + 2*2 = 304.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
	
	//动态回复编辑界面
	private void setEditLayout(){
		// 清空回复框，等下一条回复
		editLayout.setVisibility(View.VISIBLE);
		edit.setText("");
		edit.requestFocus();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys other than Back take the default path; Back returns the same result as the
		// action-bar button before finishing.
		if(keyCode != KeyEvent.KEYCODE_BACK){
			return super.onKeyDown(keyCode, event);
		}
		Intent intent =new Intent(DynamicDetail0.this,HomeFragment.class);
		dynmicData.favour = favourList;
		dynmicData.reply = replyList;
		intent.putExtra("data",dynmicData);
		intent.putExtra("position", position);
		setResult(1001,intent);
		finish();
		return super.onKeyDown(keyCode, event);
	}
	
	private void addImg(final String img,LinearLayout layout1,LinearLayout layout2,LinearLayout layout3){
		//如果取到照片的字段中包含逗号,说明一定是多张照片
		if(img.contains(",")){
			//通过逗号切割，将切割的集合存储到string数组中
			String[] imgs = img.split(",");
			//图片数量，目前显示只有九张
			for(int i=0;i<imgs.length;i++){
				//将获取到的参数进行inflate操作创建一个view
				ImageView childView = (ImageView) LayoutInflater.from(this).inflate(R.layout.childview_dynamic_simg, null);
				// Each name is appended to the fixed image host prefix to form the download URL.
				bUtils.display(childView, "http://img.cdn-host.example/v1/tfs/"+imgs[i]);
				//设置imageview展示的长宽
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(250, 250);
				childView.setLayoutParams(params);
				// Thumbnails are 250 px squares placed three per row. Example: five images go 0–2
				// in row one and 3–4 in row two. Images from the tenth onward are loaded but never
				// added to a layout.
				if(i<3){
					layout1.addView(childView);
				}else if(i<6){
					layout2.addView(childView);
				}else if(i<9){
					layout3.addView(childView);
				}
				// The index is copied into a final local so each click opens the viewer at its own
				// image. The viewer also gets the full comma-separated string, so it can page
				// through every image.
				final int index = i;
				childView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DynamicDetail0.this,ScaleImgActivity.class);
						intent.putExtra("img", img);
						intent.putExtra("index", index);
						startActivity(intent);
					}
				});
			}
		}else{
			// An empty image field adds no view; one image is shown larger, at 338 px, in the
			// first row.
			if(!img.equals("")){
				ImageView childView = (ImageView) LayoutInflater.from(this).inflate(R.layout.childview_dynamic_limg, null);
				bUtils.display(childView, "http://img.cdn-host.example/v1/tfs/"+img);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(338, 338);
				childView.setLayoutParams(params);
				layout1.addView(childView);
				childView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DynamicDetail0.this,ScaleImgActivity.class);
						intent.putExtra("img", img);
						intent.putExtra("index", 0);
						startActivity(intent);
					}
				});
			}
		}
	}
	
	/**
	 * 添加评论
	 * @param content
	 */
	public void addReply(String content){
		RequestParams params = new RequestParams();
		params.put("cmd", "0116");
		// Sends the doctor id from PrefController's account, the post id, the text, and the post's
		// author as parent_id.
		params.put("doctor_id", PrefController.getAccount().id);
		params.put("trends_id", dynmicData.id);
		params.put("content", content);
		params.put("parent_id", dynmicData.user_id);
		HttpReqClient.post(params,new BaseJsonHttpResponse(getApplicationContext()) {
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
					Gson gson = new GsonBuilder().create();
					JSONArray jsonArray = response.getJSONArray("data");
					if(jsonArray != null){
						for(int i=0;i<jsonArray.length();i++){
							JSONObject jsObj = (JSONObject) jsonArray.get(i);
							DynamicModel.Data.Reply reply = gson.fromJson(jsObj.toString(), DynamicModel.Data.Reply.class);
							// Each returned reply is inserted at the front, so a response holding
							// [a, b] ends up with b above a at the top of the list.
							replyList.add(0,reply);
						}
					}
					replyCount.setText(replyList.size()+"");
					// Showing the reply list here means a successful send always leaves the reply
					// tab visible. A parsing exception is only printed, which leaves the list and
					// count as they were.
					setListView(REPLY);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 动态点赞
	 * @param isFavour
	 */
	public void addFavour(boolean isFavour){
		RequestParams params = new RequestParams();
		params.put("cmd", "0115");
		params.put("doctor_id", PrefController.getAccount().id);
		params.put("trends_id", dynmicData.id);
		HttpReqClient.post(params,new BaseJsonHttpResponse(getApplicationContext()) {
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
					String errcode = response.getString("errcode");
					String msg = response.getString("msg");
					// The toggle outcome is read from the exact message text, so a change to
					// either server message string would make neither branch run.
					if("0".equals(errcode)){
						if(msg.equals("点赞成功")){
							// A new like adds the current user only after their profile is
							// fetched, so the count below still shows the old size until
							// loadDoctorInfo completes.
							loadDoctorInfo();
						}
						else if(msg.equals("取消点赞")){
							for(int i=0;i<favourList.size();i++){
								// Removes only the first entry whose user_id matches the logged-in
								// account; the loop stops at the first match.
								if(favourList.get(i).user_id.equals(PrefController.getAccount().id)){
									favourList.remove(i);
									break;
								}
							}
						}
						likeCount.setText(favourList.size()+"");
						setListView(LIKE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Fetches the logged-in doctor's profile and turns it into a Favour entry placed at the top of
	 * the like list; only addFavour calls it, after the server reports a new like.
	 */
	public void loadDoctorInfo() {
		// 加载获取医生信息
		RequestParams params = new RequestParams();
		params.put("cmd", "0225");// 获取登录用户信息
		params.put("doctor_id", PrefController.getAccount().id);
		HttpReqClient.post(params, new BaseJsonHttpResponse(this) {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// An empty response object, whose string form is "{}", is not empty, so only a
				// null response returns here.
				if(response==null || response.toString().isEmpty()){
					return;
				}
				try {
					if (response.getString("errcode").equals("0")) {
						JSONArray data = response.getJSONArray("data");
						if (data != null && data.length() > 0) {
							// Only the first record of the data array is used.
							JSONObject item = data.getJSONObject(0);
							DoctorModel mDoctorModel = new Gson().fromJson(item.toString(), DoctorModel.class);
							if (mDoctorModel != null) {
								//在点赞列表的第0行插入当前用户的信息
								DynamicModel.Data.Favour favour=new DynamicModel.Data.Favour();
								favour.user_id=mDoctorModel.doctor_id;
								favour.name=mDoctorModel.doctor_name;
								favour.img=mDoctorModel.img;
								favour.dep_name=mDoctorModel.dep_name;
								favour.hos_name=mDoctorModel.hos_name;
								favourList.add(0,favour);
								likeCount.setText(favourList.size()+"");
								setListView(LIKE);
							}
						}
					} else {
						// Shows the server's message when errcode is not "0"; the like list stays
						// as it was.
						ToastUtil.showToast(response.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});	
	}
	
}
