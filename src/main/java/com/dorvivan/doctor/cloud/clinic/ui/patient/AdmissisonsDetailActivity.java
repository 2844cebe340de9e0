/*
 * Shows the details of one consultation booking for a doctor: the patient's profile, the
 * appointment, the disease description and photos, earlier health records, the doctor's remark,
 * and the booked duration and fee. Patient fields and the order id arrive as intent extras.
 * setDataSource posts one request, and its handler fills the health list, the remark, the order
 * views and the fee text from separate arrays in the JSON reply. The same handler enables the
 * video button only when the appointment is 1 to 20 minutes away. A popup of fixed reasons sends a
 * cancel request, and on success the screen closes with result code 3.
 */
package com.dorvivan.doctor.cloud.clinic.ui.patient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvivan.doctor.cloud.clinic.base.BaseActivity;
import com.dorvivan.doctor.cloud.clinic.chat.activity.ChatActivity;
import com.dorvivan.doctor.cloud.clinic.chat.activity.VideoCallActivity;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.model.PatientHealthModel;
import com.dorvivan.doctor.cloud.clinic.ui.patient.adapter.PatientDetailsHealthAdapter;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.yiyuntong.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接诊详情
 */
@ContentView(R.layout.admissions_detail)
public class AdmissisonsDetailActivity extends BaseActivity {

	@ViewInject(R.id.admissions_user_img)
	private ImageView ivUserImg; // 头像
	@ViewInject(R.id.admissions_user_name)
	private TextView tvUserName; // 昵称
	@ViewInject(R.id.admissions_user_sex)
	private TextView tvUserSex; // 性别
	@ViewInject(R.id.admissions_user_age)
	private TextView tvUserAge; // 年龄
	@ViewInject(R.id.admissions_startTime)
	private TextView tvStartTime; // 预定时间
	@ViewInject(R.id.admissions_subscribeTime)
	private TextView tvSubscribeTime; // 时长
	@ViewInject(R.id.admissions_endTime)
	private TextView tvEndTime; // 截止时间
	@ViewInject(R.id.admissions_disease)
	private TextView tvDisease; // 疾病标签
	@ViewInject(R.id.admissions_content)
	private TextView tvContent; // 疾病描述
	@ViewInject(R.id.admissions_my_remark)
	private TextView tvMyRemark; // 备注信息
	@ViewInject(R.id.admissions_patient_message)
	private Button btnMessage; // 私信
	@ViewInject(R.id.admissions__patient_video)
	private Button btnVideo; // 视频
	@ViewInject(R.id.admissions_health_listview)
	private ListView lvHealthListView; // 诊断
	@ViewInject(R.id.admissions_img1)
	private LinearLayout llImg01; // 第一行图片
	@ViewInject(R.id.admissions_img2)
	private LinearLayout llImg02; // 第二行图片
	@ViewInject(R.id.admissions_img3)
	private LinearLayout llImg03; // 第三行图片
	@ViewInject(R.id.admissions_edit_remark)
	private Button btnEditRemark; // 编辑按钮

	/**
	 * Parses each health record into PatientHealthModel; the pattern applies to any Date fields of
	 * the model that arrive as strings in that form.
	 */
	private Gson gson = new GsonBuilder()
			.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
	private PatientDetailsHealthAdapter mHealthAdapter;

	private String uid; // id
	private String username; // 用户名
	private String age; // 年龄
	private String sex; // 性别
	private String img; // 用户头像
	private String status;// 接诊状态
	/**
	 * Order id taken from the launching intent; it is sent as do_id when loading the details and
	 * as orderid when cancelling.
	 */
	private String do_idString;

	/**
	 * list gets one map per entry of the reply's order array, and initOrder reads it back.
	 */
	private List<Map<String, Object>> list, listRemark;
	/**
	 * Shared cursor: replaced by a fresh map for each parsed order, then reassigned to each list
	 * entry in turn by initOrder.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	/**
	 * Receives every descs value in turn, so it ends up holding the last one.
	 */
	private Map<String, Object> mapRemark = new HashMap<String, Object>();
	private List<PatientHealthModel> healthList = new ArrayList<PatientHealthModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tvActionBarLeft.setText("接诊记录");
		tvTitle.setText("接诊详情");
		tvActionBarRight.setVisibility(View.VISIBLE);
		tvActionBarRight.setText("取消接诊");
		Utils.textViewNullDrawable(tvActionBarRight);
		// This listener is replaced further down by the popup listener, because a view keeps only
		// the last click listener set on it.
		tvActionBarRight.setOnClickListener(this);

		// 诊疗信息
		mHealthAdapter = new PatientDetailsHealthAdapter(this);
		lvHealthListView.setAdapter(mHealthAdapter);
		// Opens the selected health record's title, content and image in HealthDetailsActivity.
		lvHealthListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext,
						HealthDetailsActivity.class);
				// The position comes from the health list, which is backed by the same records as
				// healthList.
				intent.putExtra("title", healthList.get(position).title);
				intent.putExtra("content", healthList.get(position).content);
				intent.putExtra("img", healthList.get(position).img);
				startActivity(intent);
			}
		});
		// The adapter is still empty at this point; the height is recomputed after each record is
		// added in setDataSource.
		setListViewHeightBasedOnChildren(lvHealthListView);

		// 获取患者及订单信息
		uid = getIntent().getStringExtra("uid");
		username = getIntent().getStringExtra("username");
		age = getIntent().getStringExtra("age");
		sex = getIntent().getStringExtra("sex");
		img = getIntent().getStringExtra("img");
		status = getIntent().getStringExtra("status");
		 do_idString = getIntent().getStringExtra("do_id");

		// status comes from the launching intent. A completed visit hides the cancel action and
		// relabels the video button.
		if (status.equals("已完成")) {
			tvActionBarRight.setVisibility(View.GONE);
			btnVideo.setText("已完成");
			btnVideo
					.setBackgroundResource(R.drawable.btn_red_press_shap);
		}
		tvActionBarRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup offers four fixed cancel reasons; each one calls cancelAdmission with
				// its reason text, and the cancel button only dismisses the popup.
				final View popView = LayoutInflater.from(mContext).inflate(
						R.layout.cancel_admissions, null);
				final View rootView = findViewById(R.id.admissions_gen);
				final PopupWindow popupWindow = new PopupWindow(popView,
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				Button button = (Button) popView.findViewById(R.id.btn_cancle);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
				TextView timeover = (TextView) popView
						.findViewById(R.id.timeover);
				TextView nomate = (TextView) popView
						.findViewById(R.id.nomate);
				TextView agree_cancel = (TextView) popView
						.findViewById(R.id.agree_cancel);
				TextView orther_reason = (TextView) popView
						.findViewById(R.id.orther_reason);
				timeover.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						cancelAdmission("时间无法安排");
					}
				});
				
				nomate.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						cancelAdmission("患者的病症领域与我的专科不吻合");
					}
				});
				agree_cancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						cancelAdmission("已与患者达成一致，同意取消接诊");
					}
				});
				orther_reason.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						cancelAdmission("其他原因");
					}
				});
				
				// Dims the whole activity window while the popup is open; the dismiss listener
				// restores full opacity.
				setBackgroundAlpha(0.5f);
				popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						setBackgroundAlpha(1);

					}
				});
				// Setting a background drawable and making the popup focusable lets a touch
				// outside it or the Back key dismiss it, which in turn runs the restore step.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setFocusable(true);
				// Anchored to the layout's root view at the bottom-left corner, so the full-width
				// popup slides in along the bottom edge.
				popupWindow.showAtLocation(rootView, Gravity.LEFT | Gravity.BOTTOM, 0, 0);
			}

			// Changes the alpha of the activity's window attributes; mContext must be the Activity
			// itself for this cast to hold.
			public void setBackgroundAlpha(float bgAlpha) {
				WindowManager.LayoutParams lp = ((Activity) mContext)
						.getWindow().getAttributes();
				lp.alpha = bgAlpha;
				((Activity) mContext).getWindow().setAttributes(lp);
			}
		});
		
		// 编辑备注
		btnEditRemark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Sends the current remark text and uid; request code 1 is the one
				// onActivityResult checks before it applies the returned remark.
				Intent intent = new Intent(mContext, PatientRemarkActivity.class);
				intent.putExtra("patient", tvMyRemark.getText());
				intent.putExtra("uid", uid);
				startActivityForResult(intent, 1);
			}
		});

		// initUser relies on the extras read above. Both lists are created before setDataSource
		// because its response handler appends to list.
		initUser();

		list = new ArrayList<Map<String, Object>>();
		listRemark = new ArrayList<Map<String, Object>>();

		setDataSource();
	}

	// 接诊分配信息
	private void initUser() {

		tvUserName.setText(username);
		tvUserSex.setText(sex);

		// 年龄为空时不显示
		if (age != null && !age.equals("")) {
			// With age "35" the view shows "35岁"; a missing or empty age leaves the view
			// unchanged.
			tvUserAge.setText(age + "岁");
		}
		
		ImageLoader.getInstance().displayImage("http://img.clinic.example/v1/tfs/" + img, ivUserImg);
	}

	// 接诊信息
	private void initOrder() {
		// Each order overwrites the same views, so with several orders the last one decides what
		// is shown.
		for (int j = 0; j < list.size(); j++) {
			map = list.get(j);

			tvStartTime.setText(map.get("appointment_time") == null ? ""
					: map.get("appointment_time").toString());
			if (!map.get("disease_name").equals("") && map.get("disease_name")!=null ) {
				tvDisease.setText(map.get("disease_name").toString());
			}

			tvContent.setText(map.get("disease_description") == null ? ""
					: map.get("disease_description").toString());

			// A missing disease_img becomes an empty string before it is passed to addImg.
			addImg(map.get("disease_img") == null ? "" : map.get("disease_img")
					.toString(), llImg01, llImg02, llImg03);

			Log.e("daymain", map.get("appointment_time").toString());
			// This parse is only logged; the displayed time and the video window both use the raw
			// appointment_time string.
			DateFormat df = new SimpleDateFormat("yyyy/MM/dd kk/mm/ss");

			try {
				Date today = df.parse(map.get("appointment_time").toString());
				df.format(today);
				Log.e("today", today.toString());
				Log.e("df.format(today);", df.format(today));
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}

	}

	/**
	 * 获取接诊详情数据
	 */
	private void setDataSource() {
		// Command 0244 fetches the detail for this doctor, patient and order. The reply carries
		// separate arrays: case, descs, order and user.
		RequestParams params = new RequestParams();
		params.put("cmd", "0244");
		params.put("doctor_id", PrefController.getAccount().id);
		params.put("uid", uid);
		params.put("do_id", do_idString);

		HttpReqClient.post(params, new BaseJsonHttpResponse(this) {

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Log.e("asdada", response.toString());
				super.onSuccess(statusCode, headers, response);

				// Ignores a null or empty reply; the errcode check below separates success from a
				// server message.
				if (AdmissisonsDetailActivity.this != null && response != null
						&& !(response.toString().isEmpty())) {

					if (response.optString("errcode").equals("0")) {
						// 诊疗记录
						JSONArray data = response.optJSONArray("case");
						Log.e("aaaadasdasdadasdasdasdasdasasdasdasd", String.valueOf(data));
						if (data != null && data.length() > 0) {
							// A record that fails to parse or deserializes to null is skipped, and
							// the loop moves on to the next one.
							for (int i = 0; i < data.length(); i++) {
								try {
									JSONObject item = data.getJSONObject(i);
									PatientHealthModel healthModel = gson
											.fromJson(item.toString(),
													PatientHealthModel.class);
									if (healthModel != null) {
										mHealthAdapter.dataSource.add(healthModel);
										// healthList is filled in step with the adapter's dataSource,
										// so a clicked position indexes the same record.
										healthList.add(healthModel);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

								// Runs on every iteration, so the list height follows the records
								// as they are added.
								mHealthAdapter.notifyDataSetChanged();
								setListViewHeightBasedOnChildren(lvHealthListView);
							}
						}

						// 备注
						JSONArray descs = response.optJSONArray("descs");
						if (descs != null && descs.length() > 0) {
							// Each descs entry overwrites the remark text, so the last entry is
							// the one shown.
							for (int i = 0; i < descs.length(); i++) {
								try {
									JSONObject item = descs.getJSONObject(i);
									Log.e("ree", item.get("descs").toString());
									mapRemark.put("descs", item.get("descs"));
									tvMyRemark.setText("" + item.get("descs"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						// With no remark, the button reads "新增备注"; onActivityResult switches it
						// back to "编辑备注" after a remark is saved.
						if (tvMyRemark.getText() == null
								|| "".equals(tvMyRemark.getText())) {
							btnEditRemark.setText("新增备注");
						}

						// 订单信息
						JSONArray order = response.optJSONArray("order");
						if (order != null && order.length() > 0) {
							for (int i = 0; i < order.length(); i++) {
								try {
									JSONObject item = order.getJSONObject(i);
									Log.e("re", item.toString());
									// A fresh map for each order keeps the entries in list from
									// sharing one object.
									map = new HashMap<String, Object>();
									map.put("appointment_time",
											item.get("appointment_time"));
									map.put("disease_name", item.get("disease_name"));
									map.put("disease_description",
											item.get("disease_description"));
									map.put("disease_img", item.get("disease_img"));
									list.add(map);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// Runs only after every order is in list, then the start time it sets
							// is used for the video check.
							initOrder();

							// 距预约时间 20 分钟以内时可开启视频
							SimpleDateFormat sDateFormat = new SimpleDateFormat(
									"yyyy-MM-dd kk:mm:ss");
							// The current time is formatted in the same pattern used to parse the
							// start time, so dateDiff can parse both strings with one format.
							String date = sDateFormat.format(new Date());
							List<Long> cutmin = dateDiff(date, tvStartTime
									.getText().toString(), "yyyy-MM-dd kk:mm:ss");
							if (cutmin != null) {
								Log.e("data", cutmin.get(0).toString());
								Log.e("data", cutmin.get(1).toString());
								Log.e("data", cutmin.get(2).toString());
							}
							// The result list holds days, hours and minutes until the start. At
							// 10:00:00 with a 10:15:30 start, the list is [0, 0, 15] and video is
							// enabled. A start already 5 minutes past gives minutes of -5 and
							// fails the > 0 test. If the time does not parse, cutmin is null and
							// the button is left unchanged.
							if (cutmin != null && cutmin.get(0) == 0L
									&& cutmin.get(1) == 0L
									&& cutmin.get(2) <= 20L
									&& cutmin.get(2) > 0L) {
								btnVideo.setBackgroundResource(R.drawable.create_talk_group);
								btnVideo.setText("开启视频");
								btnVideo.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(
												AdmissisonsDetailActivity.this,
												VideoCallActivity.class);
										// The call target is "user" + uid, the same id the
										// private-message chat uses.
										intent.putExtra("username", "user" + uid);
										startActivity(intent);
									}
								});
							}
						}

						// 预约时长及费用
						JSONArray user = response.optJSONArray("user");
						if (user != null && user.length() > 0) {
							for (int i = 0; i < user.length(); i++) {
								try {
									JSONObject item = user.getJSONObject(i);
									// With min "30" and money "50", the view shows "30分钟/50元";
									// when there are several entries, the last one is shown.
									String min = (String) item.get("min");
									String money = item.getString("money");
									String timeString = min + "分钟/" + money + "元";
									tvSubscribeTime.setText(timeString);
									Log.e("money", money);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

					} else {
						// A non-zero errcode shows the server's msg text as a toast.
						ToastUtil.showToast(response.optString("msg"));
					}
				}
			}
		});
	}

	/**
	 * 添加图片显示
	 * 
	 * @param img
	 * @param layout1
	 * @param layout2
	 * @param layout3
	 */
	private void addImg(String img, LinearLayout layout1,
			LinearLayout layout2, LinearLayout layout3) {
		Log.i("info", "img==>" + img);
		// Clears all three rows first, so repeated calls do not stack images.
		layout1.removeAllViews();
		layout2.removeAllViews();
		layout3.removeAllViews();
		if (img.contains(",")) {
			String[] imgs = img.split(",");
			ImageView childView;

			for (int i = 0; i < imgs.length; i++) {
				childView = (ImageView) LayoutInflater.from(this).inflate(
						R.layout.admission_img, null);
				ImageLoader.getInstance().displayImage(
						"http://img.clinic.example/v1/tfs/" + imgs[i], childView);

				// The comma-separated names fill three rows of three. For "a,b,c,d", a to c go in
				// the first row and d in the second; a tenth name or later is inflated but never
				// added to a row.
				if (i < 3) {
					layout1.addView(childView);
				} else if (i < 6) {
					layout2.addView(childView);
				} else if (i < 9) {
					layout3.addView(childView);
				}

			}
		} else {
			// Without a comma, the whole string is treated as one image name and shown in the
			// first row.
			ImageView childView = (ImageView) LayoutInflater.from(this).inflate(
					R.layout.admission_img, null);
			ImageLoader.getInstance().displayImage(
					"http://img.clinic.example/v1/tfs/" + img, childView);
			layout1.addView(childView);
		}
	}

	/* 动态计算listview的高度 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		// Each row is built and measured with an unspecified size spec, so it reports its natural
		// height.
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		// The total is the row heights plus dividers between rows: three rows of 100px with a 2px
		// divider give 300 + 2 × 2 = 304. The cast below needs the list's parent to supply
		// MarginLayoutParams.
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
		// Setting the params again makes the view apply the new height and margins.
		listView.setLayoutParams(params);
	}

	/**
	 * Dispatches on the clicked view's id; only the private-message button is handled, and any
	 * other id is ignored.
	 */
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.admissions_patient_message: // 私信
			Intent intent = new Intent(mContext, ChatActivity.class);
			intent.putExtra("chatType", 1);
			// The patient's chat user is "user" + uid, as for the video call; the username is the name shown.
			intent.putExtra("userId", "user" + uid);
			intent.putExtra("userImg", img);
			intent.putExtra("username", username);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * 取消接诊网络
	 */
	private void cancelAdmission(final String reason) {
		RequestParams params = new RequestParams();
		params.put("cmd", "0130");
		// Command 0130 with status 3 cancels the order; the chosen reason text is sent under the
		// key season.
		params.put("status", 3);
		params.put("orderid", do_idString);
		params.put("doctor_id", PrefController.getAccount().id);
		params.put("season", reason);
		
		HttpReqClient.post(params, new BaseJsonHttpResponse(this) {

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.e("dingdan", response.toString());
				
				if (AdmissisonsDetailActivity.this != null && response != null
						&& !(response.toString().isEmpty())) {

					// On success the server's msg is shown, then the activity closes with result
					// code 3 and an empty intent for its caller.
					if (response.optString("errcode").equals("0")) {
						// 获取数组数据

							response.optJSONArray("case");
							try {
								String dataString = response.getString("msg");
								
								ToastUtil.showToast(dataString);
								
								Intent intent=new Intent();
								setResult(3, intent);
								finish();
							} catch (JSONException e) {
								e.printStackTrace();
							}

					} else {
						ToastUtil.showToast(response.optString("msg"));
					}
				}
			}
		});
	}

	
	/**
	 * 页面返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1, from the edit-remark button, combined with
		// PatientRemarkActivity.RESULT_REMARK updates the remark and relabels the button.
		super.onActivityResult(requestCode, resultCode, data);
		// 如果是从备注传递过来的数据
		if (requestCode == 1 && resultCode == PatientRemarkActivity.RESULT_REMARK) {
			// 设置备注
			String remark = data.getStringExtra("remark");
			tvMyRemark.setText(remark);
			
			btnEditRemark.setText("编辑备注");
		} 
	}
	
	@SuppressLint("SimpleDateFormat")
	public List<Long> dateDiff(String startTime, String endTime, String format) {

		// Parses both strings with the given pattern and returns the time from startTime to
		// endTime split into days, hours and minutes.
		SimpleDateFormat sd = new SimpleDateFormat(format);
		long day = 0;
		long hour = 0;
		long min = 0;
		long sec = 0;
		List<Long> listtimeList = new ArrayList<Long>();

		try {
			long time1 = sd.parse(endTime).getTime();
			long time2 = sd.parse(startTime).getTime();
			long diff;
			// The result is positive when endTime is later; a negative diff gives negative parts,
			// because integer division truncates toward zero.
			diff = time1 - time2;

			// For a diff of 1 day 2 h 5 min 30 s (93,930,000 ms): day = 1, hour = 26 − 24 = 2, min
			// = 1565 − 1440 − 120 = 5.
			day = diff / (24 * 60 * 60 * 1000);
			hour = (diff / (60 * 60 * 1000) - day * 24);
			min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
			sec = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
			// Seconds are computed but not added, so the list always holds exactly three values:
			// day, hour, minute.
			listtimeList.add(day);
			listtimeList.add(hour);
			listtimeList.add(min);
		} catch (ParseException e) {

			e.printStackTrace();
			// If either string does not match the pattern, the method returns null instead of a
			// list.
			listtimeList = null;

		}
		return listtimeList;

	}

}
