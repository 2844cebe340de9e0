/*
 * Shows a feed of posts that is fetched page by page from a server. The user can pull to refresh,
 * load more, and open a post in a screen chosen by its from_type, and edits, new posts and
 * deletions returned by other screens are written back into the list. onViewCreated sets up the
 * action bar and a shared BitmapUtils, and when haveDynamicData is true it also builds the list,
 * the adapter and the first page request. getDynamic parses the JSON reply into dataList, which
 * was handed to dynamic, and MyAdapter reads dynamic.getData() on every call. onActivityResult
 * edits that same list using request codes 1000, 2000 and 100, then tells the adapter to redraw.
 */
package com.dorvivan.doctor.cloud.clinic.ui.dynamic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.MainActivity;
import com.dorvivan.doctor.cloud.clinic.base.BaseFragment;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.model.DynamicModel;
import com.dorvivan.doctor.cloud.clinic.model.DynamicModel.Data;
import com.dorvivan.doctor.cloud.clinic.ui.alliance.AllianceDetailFragment;
import com.dorvivan.doctor.cloud.clinic.ui.alliance.DynamicWebView;
import com.dorvivan.doctor.cloud.clinic.ui.mine.MyFriendFragment;
import com.dorvivan.doctor.cloud.clinic.ui.patient.PaientDeatilActivity;
import com.dorvivan.doctor.cloud.clinic.utils.FragmentController;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.RoundedImageView.RoundedImageView;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.doctor.cloud.clinic.utils.xlistview.XListView;
import com.dorvivan.doctor.cloud.clinic.utils.xlistview.XListView.IXListViewListener;
import com.dorvivan.yiyuntong.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

// 动态界面
public class HomeFragment extends BaseFragment implements OnClickListener {
	/**
	 * Root returned by super.onCreateView; initView looks up its child views here.
	 */
	private View view;
	private XListView xListView;
	private DynamicModel dynamic; // 动态实体类
	/**
	 * Handed to dynamic.setData in onViewCreated; getDynamic clears and fills this list while the
	 * adapter reads dynamic.getData().
	 */
	private List<Data> dataList; // 动态list
	/* 是否有动态数据，决定加载的布局 */
	private boolean haveDynamicData = true; 
	private MainActivity mainAct;
	/**
	 * Tappable rows that open the friend list, the patient tab or the alliance tab; they are wired
	 * in initView.
	 */
	private RelativeLayout focusFriend, focusPatient, focusAlliance;
	// 无数据时的界面
	private View nothingView;
	private FragmentController fController;
	/**
	 * Page number sent to the server; 0 is the first page and makes getDynamic clear the list,
	 * while onLoadMore raises it by one before each request.
	 */
	private int page = 0;
	private MyAdapter listAdapter;
	private BitmapUtils bUtils;
	/**
	 * Data index of the last clicked row; onActivityResult removes the row at this index when
	 * request 100 reports a deletion.
	 */
	private int itemOption;
	/**
	 * Created in onViewCreated on the main thread; it delays the refresh and load-more work by
	 * 3000 ms.
	 */
	private Handler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fController = new FragmentController(getActivity());
		// Both branches use the same action bar layout and differ only in the body layout
		// registered before super.onCreateView.
		if (haveDynamicData) {
			createContentView(R.layout.actionbar,
					R.layout.dynamic_main);
		} else {
			createContentView(R.layout.actionbar,
					R.layout.dynamic_main_nodata);
		}
		view = super.onCreateView(inflater, container, savedInstanceState);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.i("homeActivity", "");

		// tvTitle, tvActionBarLeft and tvActionBarRight come from BaseFragment; the left button is
		// hidden and disabled, and the right one becomes the publish button.
		tvTitle.setText(R.string.dynamic);
		tvActionBarLeft.setVisibility(View.INVISIBLE);
		Utils.textViewLeftDrawable(tvActionBarRight, null);
		tvActionBarLeft.setEnabled(false);
		tvActionBarRight.setText(R.string.fabu);
		tvActionBarRight.setVisibility(View.VISIBLE);
		// initView reads the field view set in onCreateView and expects the three focus rows to
		// exist in whichever layout was inflated.
		initView();
		// The host must be MainActivity, because onClick switches its mTabHost; any other host
		// makes this cast throw.
		mainAct = (MainActivity) getActivity();
		handler = new Handler();
		// Images are cached on disk under a folder of external storage; this loader is shared by
		// the adapter, addImg and the scroll listener.
		bUtils = new BitmapUtils(getActivity(), Environment.getExternalStorageDirectory()+"/yiyuntong/image");
		// 默认开启硬盘缓存
		bUtils.configDiskCacheEnabled(true);
		// Up to five image loads run at the same time.
		bUtils.configThreadPoolSize(5);
		bUtils.configDefaultLoadingImage(R.drawable.default_face); // 默认背景图片
		bUtils.configDefaultLoadFailedImage(R.drawable.default_face); // 加载失败图片
		if (haveDynamicData) {
			xListView = (XListView) view.findViewById(R.id.lv_dynamic);
			// dynamic must hold a list before the adapter is attached, because getCount calls
			// dynamic.getData().size().
			dynamic = new DynamicModel();
			dataList = new ArrayList<DynamicModel.Data>();
			dynamic.setData(dataList);
			listAdapter = new MyAdapter(getActivity());
			xListView.setAdapter(listAdapter);
			// Requests page 0 first and then installs the pull and click listeners.
			getDynamic(page);
			setPullListener();
		}
	}

	private void initView() {
		nothingView = view.findViewById(R.id.homeFragment_nothing);
		focusFriend = (RelativeLayout) view
				.findViewById(R.id.homeFragment_focusFriend);
		focusPatient = (RelativeLayout) view
				.findViewById(R.id.homeFragment_focusPatient);
		focusAlliance = (RelativeLayout) view
				.findViewById(R.id.homeFragment_focusAlliance);
		focusFriend.setOnClickListener(this);
		focusPatient.setOnClickListener(this);
		focusAlliance.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The action bar button has no case in the switch, so it is matched by reference after it.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.homeFragment_focusFriend: // 进入好友界面
			fController.replaceFragment(MyFriendFragment.newInstance(PrefController.getAccount().id));
			break;
		case R.id.homeFragment_focusPatient: // 进入病人界面
			// Tabs 1 and 2 of MainActivity are selected directly instead of opening a new screen.
			mainAct.mTabHost.setCurrentTab(1);
			break;
		case R.id.homeFragment_focusAlliance: // 进入圈子界面
			mainAct.mTabHost.setCurrentTab(2);
			break;
		default:
			break;
		}
		if (v == tvActionBarRight) {
			// Opened with request code 2000; a 2001 result carries new posts that onActivityResult
			// prepends.
			Intent intent = new Intent(getActivity(), PublishDynamic.class);
			intent.putExtra("union_id", ""); // union_id为空
			startActivityForResult(intent, 2000);
		}
	}

	private void setPullListener() {
		xListView.setPullLoadEnable(true); // 设置可上拉加载
		xListView.setFooterDividersEnabled(false);
		// With pauseOnScroll false and pauseOnFling true, images keep loading during a slow scroll
		// and pause while the list is flung.
		xListView.setOnScrollListener(new PauseOnScrollListener(bUtils,
				false, true));
		xListView.setXListViewListener(new IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// Load-more is disabled while a refresh is pending and is enabled again in the
				// delayed task.
				xListView.setPullLoadEnable(false);
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// After the 3000 ms delay the page resets to 0, so getDynamic clears
						// dataList before it adds the reply; stopRefresh is called right after
						// getDynamic returns.
						page = 0;
						getDynamic(page);
						xListView.stopRefresh();
                        xListView.stopLoadMore();
                        xListView.setPullLoadEnable(true);
						
					}
				}, 3000);
				
			}
			
			@Override
			public void onLoadMore() {
				// Refresh is disabled until the delayed task runs.
				xListView.setPullRefreshEnable(false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Pre-increment sends the next page, e.g. page 0 becomes 1 and page 1 is
                        // requested, and the reply is appended without clearing.
                        getDynamic(++page);
                        xListView.stopRefresh();
                        xListView.stopLoadMore();
                        xListView.setPullRefreshEnable(true);
                    }
                    
                },3000);
				
			}
		});
		
		xListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The list position is one ahead of the data index, so one is subtracted before
				// indexing dynamic.getData(); the index is kept for a later deletion result.
				itemOption = position - 1;
				Log.i("info", "itemOption==>"+itemOption);
				String from_type = dynamic.getData().get(position-1).from_type;
				Log.i("info", "from_type==>"+from_type);
				// Routes by from_type: "0"/"1" open DynamicDetail0 (request 1000), "2" opens
				// DynamicWebView (request 100), "3"/"4" swap in AllianceDetailFragment, "5" opens
				// patient details, and any other value does nothing.
				if (from_type.equals("0") || from_type.equals("1")) {
					Intent intent = new Intent(getActivity(), DynamicDetail0.class);
					// 传递整条动态的数据到详情页
					intent.putExtra("data",
							dynamic.getData().get(position - 1));
					intent.putExtra("position", position - 1);
					// Only "0" or "1" reach this line, so parseInt gets a digit.
					intent.putExtra("from_type", Integer.parseInt(from_type));
					startActivityForResult(intent, 1000);
				} 
				if (from_type.equals("2")) { // WebView加载活动H5页面
					Intent intent = new Intent(getActivity(), DynamicWebView.class);
					intent.putExtra("id", dynamic.getData().get(position-1).msg_id);
					intent.putExtra("is_admin", dynamic.getData().get(position-1).is_admin);
					intent.putExtra("union_id", dynamic.getData().get(position-1).union_id);
					intent.putExtra("type", DynamicWebView.TYPE_ACTIVITY); // type:1，由动态进入
					// Request code 100 lets onActivityResult drop the row when the web screen
					// returns RESULT_DELETED.
					startActivityForResult(intent, 100);
				}
				if (from_type.equals("3") || from_type.equals("4")) { // 进入查看圈子界面
					fController.replaceFragment(AllianceDetailFragment
							.newInstance(dynamic.getData().get(position-1).union_id));
				}
				if (from_type.equals("5")) { // 进入病历详情 
					Intent intent=new Intent(getActivity(),PaientDeatilActivity.class);
					intent.putExtra("uid", dynamic.getData().get(position-1).user_id);
					// Started without a request code, so no result comes back here.
					getActivity().startActivity(intent);
				}
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The detail screen returns the edited Data and its index; the row at that index is
		// swapped in place, and a missing index (-1) leaves the list unchanged.
		if (requestCode == 1000 && resultCode == 1001) {
			Data dynmicData = (Data) data.getSerializableExtra("data");
			int position = data.getIntExtra("position", -1);
			if (position != -1) {
				List<Data> list = dynamic.getData();
				list.remove(position);
				list.add(position, dynmicData);
				dynamic.setData(list);
				listAdapter.notifyDataSetChanged();
			}
		}
		if (requestCode == 2000 && resultCode == 2001) {
			DynamicModel dynamicModel = (DynamicModel) data.getSerializableExtra("dynamicModel");
			List<Data> list = dynamic.getData();
			// 添加到ListView第一行
			list.addAll(0, dynamicModel.getData());
			dynamic.setData(list);
			listAdapter.notifyDataSetChanged();
			nothingView.setVisibility(View.GONE);
		}
		// Removes the row clicked before the web screen opened, using the index stored in
		// itemOption, and shows the empty view when no rows remain.
		if (requestCode == 100 && resultCode == DynamicWebView.RESULT_DELETED) {
			List<Data> list = dynamic.getData();
			list.remove(itemOption);
			dynamic.setData(list);
			listAdapter.notifyDataSetChanged();
			if (list.size() <= 0) {
				nothingView.setVisibility(View.VISIBLE);
			}
		}
	}

	// 获取动态
	public void getDynamic(final int page){
		final RequestParams params = new RequestParams();
		// Fixed request fields plus the doctor id from the stored account and the page number as a
		// string.
		params.put("cmd", "0224");
		params.put("doctor_id", PrefController.getAccount().id);
		params.put("page", page + "");
		params.put("trends_id", "0");
		params.put("union_id", "0");
		HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Failure only calls the base handler; dataList and the adapter are left as they
				// were.
				super.onFailure(statusCode, headers, responseString, throwable);
				
				
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
			
				try {
					Log.i("info", "response==>"+response);
					// optJSONArray gives null when "data" is missing or is not an array; that case
					// shows the failure toast instead of changing the list.
					JSONArray responseArray = response.optJSONArray("data");
					if (responseArray != null) {
						// 若是下拉刷新，先清空之前的数据，避免重复
						if (page == 0) {
							dataList.clear();
						}

						for (int i = 0; i < responseArray.length(); i++) {
							Data data = new Data();
							List<Data.Favour> favourList = new ArrayList<DynamicModel.Data.Favour>();
							List<Data.Reply> replyList = new ArrayList<DynamicModel.Data.Reply>();
							// A non-object element makes this cast throw; the catch below keeps
							// the rows added before it.
							JSONObject jsObj = (JSONObject) responseArray.get(i);
							String id = jsObj.optString("id");
							String msg_id = jsObj.optString("msg_id");
							String title = jsObj.optString("title");
							String content = jsObj.optString("content");
							String create_time = jsObj.optString("create_time");
							String pass_time = jsObj.optString("pass_time");
							String user_id = jsObj.optString("user_id");
							String user_name = jsObj.optString("user_name");
							String user_type = jsObj.optString("user_type");
							String user_img = jsObj.optString("user_img");
							String dep_name = jsObj.optString("dep_name");
							String hos_name = jsObj.optString("hos_name");
							String level_name = jsObj.optString("level_name");
							String clinic_name = jsObj.optString("clinic_name");
							String union_id = jsObj.optString("union_id");
							String union_name = jsObj.optString("union_name");
							String union_img = jsObj.optString("union_img");
							String union_info = jsObj.optString("union_info");
							String is_admin = jsObj.optString("is_admin");
							String from_type = jsObj.optString("from_type");
							String img = jsObj.optString("img");
							
							// The null check sits in the loop condition, so a missing "favour"
							// array gives an empty favourList rather than an error.
							JSONArray favourArray = jsObj.optJSONArray("favour");
							for (int j = 0; favourArray != null && j < favourArray.length(); j++) {
								Data.Favour favour = new Data.Favour();
								JSONObject JSONfavour = favourArray.getJSONObject(j);
								String favourID = JSONfavour.optString("id");
								String favourUser_id = JSONfavour.optString("user_id");
								String favourName = JSONfavour.optString("name");
								String favourType = JSONfavour.optString("type");
								String favourImg = JSONfavour.optString("img");
								String favourDep = JSONfavour.optString("dep_name");
								String favourHos = JSONfavour.optString("hos_name");
								
								favour.id = favourID;
								favour.user_id = favourUser_id;
								favour.name = favourName;
								favour.type = favourType;
								favour.img = favourImg;
								favour.dep_name = favourDep;
								favour.hos_name = favourHos;
								
								favourList.add(favour);
							}
							// 评论数据
							JSONArray replyArray = jsObj.optJSONArray("reply");
							// Same pattern for "reply": a missing array leaves replyList empty.
							for (int j = 0; replyArray != null && j < replyArray.length(); j++) {
								Data.Reply reply = new Data.Reply();
								JSONObject JSONreply = replyArray.getJSONObject(j);
								String replyID = JSONreply.optString("id");
								String replyUser_id = JSONreply.optString("user_id");
								String replyName = JSONreply.optString("name");
								String replyType = JSONreply.optString("type");
								String replyImg = JSONreply.optString("img");
								String replyDep_name = JSONreply.optString("dep_name");
								String replyHos_name = JSONreply.optString("hos_name");
								String replyContent = JSONreply.optString("content");
								String replyUserid = JSONreply.optString("reply_userid");
								String replyUser = JSONreply.optString("reply_user");
								String replyUsertype = JSONreply.optString("reply_usertype");
								
								reply.id = replyID;
								reply.user_id = replyUser_id;
								reply.name = replyName;
								reply.type = replyType;
								reply.img = replyImg;
								reply.dep_name = replyDep_name;
								reply.hos_name = replyHos_name;
								reply.content = replyContent;
								reply.reply_userid = replyUserid;
								reply.reply_user = replyUser;
								reply.reply_usertype = replyUsertype;
								
								replyList.add(reply);
							}
							
							data.id = id;
							data.msg_id = msg_id;
							data.title = title;
							data.content = content;
							data.create_time = create_time;
							data.pass_time = pass_time;
							data.user_id = user_id;
							data.user_name = user_name;
							data.user_type = user_type;
							data.user_img = user_img;
							data.dep_name = dep_name;
							data.hos_name = hos_name;
							data.level_name = level_name;
							data.clinic_name = clinic_name;
							data.union_id = union_id;
							data.union_name = union_name;
							data.union_img = union_img;
							data.union_info = union_info;
							data.is_admin = is_admin;
							data.from_type = from_type;
							data.img = img;
							data.favour = favourList;
							data.reply = replyList;

							// Each parsed post is appended in server order after any rows from
							// earlier pages.
							dataList.add(data);
						}
						// The empty view is only shown when the list stays empty, e.g. when page 0
						// returns an empty array.
						if (dataList.size() <= 0) {
							nothingView.setVisibility(View.VISIBLE);
						}
						dynamic.setData(dataList);
					} else {
						Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
					}
					// Runs after both a parsed reply and the toast branch, so the list always
					// redraws from dataList.
					listAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
					listAdapter.notifyDataSetChanged();
				}

			}
		});
	}

	// 自定义适配器
	class MyAdapter extends BaseAdapter {
		/**
		 * Context from the fragment's activity; it is used to inflate rows, create avatar targets
		 * and start the image viewer.
		 */
		Context mContext;
		LayoutInflater inflater;
		/**
		 * Type values match the from_type digits that getItemViewType maps, and all of them must
		 * stay below getViewTypeCount.
		 */
		final int TYPE_0 = 0, TYPE_1 = 1, TYPE_2 = 2, TYPE_3 = 3, TYPE_4 = 4,
				TYPE_5 = 5, TYPE_6 = 6;

		public MyAdapter(Context context) {
			this.mContext = context;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// Reads dynamic.getData() on every call, so a list edit followed by
			// notifyDataSetChanged changes the row count.
			return dynamic.getData().size();
		}

		@Override
		public Object getItem(int position) {
			return dynamic.getData().get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just its position, so ids shift when rows are inserted or removed.
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Unknown from_type values fall back to TYPE_0, e.g. "7" maps to 0 and is drawn with
			// the personal post layout.
			String from_type = dynamic.getData().get(position).from_type;
			return from_type.equals("0") ? TYPE_0 : from_type.equals("1") ? TYPE_1
					: from_type.equals("2") ? TYPE_2 : from_type.equals("3") ? TYPE_3
							: from_type.equals("4") ? TYPE_4 : from_type
									.equals("5") ? TYPE_5 : TYPE_0;
		}

		@Override
		public int getViewTypeCount() {
			// Seven types let ListView keep recycled rows separate per type, so a reused
			// convertView always carries the holder class that matches its type.
			return 7;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderPersonDynamic holder0 = null; // 个人动态holder
			ViewHolderJoinDynamic holder1 = null; // 加入圈子动态holder
			ViewHolderJoinActive holder2 = null; // 参加活动动态Holder
			ViewHolderCreate holder3 = null; // 创建圈子Holder
			ViewHolderFriendJoin holder4 = null; // 朋友加入holder
			ViewHolderPatientCreate holder5 = null; // 病历更新holder
			ViewHolderPatientChange holder6 = null; // 病历变更Holder

			// The type is computed once and chooses both the layout to inflate and the holder
			// class used to read the tag.
			int type = getItemViewType(position);
			// 复用
			if (convertView == null) {
				switch (type) {
				case TYPE_0:
					holder0 = new ViewHolderPersonDynamic();
					// Rows are inflated without a parent; the holder caches child views so that
					// later binds skip findViewById.
					convertView = inflater.inflate(
							R.layout.item_dynamic_friends_status, null);
					holder0.iv_alliance = (RoundedImageView) convertView
							.findViewById(R.id.iv_alliance);
					holder0.personName = (TextView) convertView
							.findViewById(R.id.tv_name_person);
					holder0.content = (TextView) convertView
							.findViewById(R.id.tv_content);
					holder0.quanwen = (TextView) convertView
							.findViewById(R.id.tv_tip_quanwen);
					holder0.time_status = (TextView) convertView
							.findViewById(R.id.time_status);
					holder0.img_dynamic1 = (LinearLayout) convertView
							.findViewById(R.id.img_dynamic1);
					holder0.img_dynamic2 = (LinearLayout) convertView
							.findViewById(R.id.img_dynamic2);
					holder0.img_dynamic3 = (LinearLayout) convertView
							.findViewById(R.id.img_dynamic3);
					convertView.setTag(holder0);
					break;
				case TYPE_1:
					holder1 = new ViewHolderJoinDynamic();
					convertView = inflater.inflate(
							R.layout.item_dynamic_alliance_status, null);
					holder1.iv_alliance = (RoundedImageView) convertView
							.findViewById(R.id.iv_alliance);
					holder1.name = (TextView) convertView
							.findViewById(R.id.tv_name_alliance);
					holder1.tv_author = (TextView) convertView
							.findViewById(R.id.tv_author);
					holder1.hosName = (TextView) convertView
							.findViewById(R.id.tv_hospictal_name);
					holder1.content = (TextView) convertView
							.findViewById(R.id.tv_content);
					holder1.titleName = (TextView) convertView
							.findViewById(R.id.tv_sick_name);
					holder1.time_status = (TextView) convertView
							.findViewById(R.id.time_status);
					holder1.img_dynamic1 = (LinearLayout) convertView
							.findViewById(R.id.img_dynamic1);
					holder1.img_dynamic2 = (LinearLayout) convertView
							.findViewById(R.id.img_dynamic2);
					holder1.img_dynamic3 = (LinearLayout) convertView
							.findViewById(R.id.img_dynamic3);
					convertView.setTag(holder1);
					break;
				case TYPE_2:
					holder2 = new ViewHolderJoinActive();
					// TYPE_2 reuses the TYPE_1 layout with its own holder class, which leaves out
					// titleName.
					convertView = inflater.inflate(
							R.layout.item_dynamic_alliance_status, null);
					holder2.iv_alliance = (RoundedImageView) convertView
							.findViewById(R.id.iv_alliance);
					holder2.name = (TextView) convertView
							.findViewById(R.id.tv_name_alliance);
					holder2.tv_author = (TextView) convertView
							.findViewById(R.id.tv_author);
					holder2.hosName = (TextView) convertView
							.findViewById(R.id.tv_hospictal_name);
					holder2.content = (TextView) convertView
							.findViewById(R.id.tv_content);
					holder2.time_status = (TextView) convertView
							.findViewById(R.id.time_status);
					holder2.img_dynamic1 = (LinearLayout) convertView
							.findViewById(R.id.img_dynamic1);
					holder2.img_dynamic2 = (LinearLayout) convertView
							.findViewById(R.id.img_dynamic2);
					holder2.img_dynamic3 = (LinearLayout) convertView
							.findViewById(R.id.img_dynamic3);
					convertView.setTag(holder2);
					break;
				case TYPE_3:
					holder3 = new ViewHolderCreate();
					// TYPE_3 and TYPE_4 share one layout and differ only in the verb written into
					// the name line.
					convertView = inflater.inflate(
							R.layout.item_dynamic_add_alliance, null);
					holder3.name = (TextView) convertView
							.findViewById(R.id.name);
					holder3.time_status = (TextView) convertView
							.findViewById(R.id.time_status);
					holder3.created_alliance_name = (TextView) convertView
							.findViewById(R.id.created_alliance_name);
					holder3.iv_doctor = (ImageView) convertView
							.findViewById(R.id.iv_doctor);
					holder3.iv_alliance = (ImageView) convertView
							.findViewById(R.id.iv_alliance);
					convertView.setTag(holder3);
					break;
				case TYPE_4:
					holder4 = new ViewHolderFriendJoin();
					convertView = inflater.inflate(
							R.layout.item_dynamic_add_alliance, null);
					holder4.name = (TextView) convertView
							.findViewById(R.id.name);
					holder4.time_status = (TextView) convertView
							.findViewById(R.id.time_status);
					holder4.created_alliance_name = (TextView) convertView
							.findViewById(R.id.created_alliance_name);
					holder4.iv_doctor = (ImageView) convertView
							.findViewById(R.id.iv_doctor);
					holder4.iv_alliance = (ImageView) convertView
							.findViewById(R.id.iv_alliance);
					convertView.setTag(holder4);
					break;
				case TYPE_5:
					holder5 = new ViewHolderPatientCreate();
					convertView = inflater.inflate(R.layout.item_dynamic_patient,
							null);
					holder5.iv_alliance = (RoundedImageView) convertView
							.findViewById(R.id.iv_alliance);
					holder5.name = (TextView) convertView
							.findViewById(R.id.tv_name_patient);
					holder5.sick_name = (TextView) convertView
							.findViewById(R.id.tv_sick_name);
					holder5.content = (TextView) convertView
							.findViewById(R.id.tv_content_sick);
					holder5.time_status = (TextView) convertView
							.findViewById(R.id.time_status);
					holder5.img_dynamic1 = (LinearLayout) convertView
							.findViewById(R.id.img_dynamic1);
					holder5.img_dynamic2 = (LinearLayout) convertView
							.findViewById(R.id.img_dynamic2);
					holder5.img_dynamic3 = (LinearLayout) convertView
							.findViewById(R.id.img_dynamic3);
					convertView.setTag(holder5);
					break;
				case TYPE_6:
					convertView.setTag(holder6);
					break;
				}
			} else { // 非第一次出现时
				switch (type) {
				case TYPE_0:
					// A recycled row's tag was set when it was inflated for the same type, so the
					// cast matches.
					holder0 = (ViewHolderPersonDynamic) convertView.getTag();
					break;
				case TYPE_1:
					holder1 = (ViewHolderJoinDynamic) convertView.getTag();
					break;
				case TYPE_2:
					holder2 = (ViewHolderJoinActive) convertView.getTag();
					break;
				case TYPE_3:
					holder3 = (ViewHolderCreate) convertView.getTag();
					break;
				case TYPE_4:
					holder4 = (ViewHolderFriendJoin) convertView.getTag();
					break;
				case TYPE_5:
					holder5 = (ViewHolderPatientCreate) convertView.getTag();
					break;
				case TYPE_6:
					holder6 = (ViewHolderPatientChange) convertView.getTag();
					break;
				}
			}

			// 数据填充
			Data data = dynamic.getData().get(position);
			// Null fields become empty strings so the later equals checks and setText calls get
			// non-null text.
			String user_name = data.user_name == null ? "" : data.user_name;
			String user_img = data.user_img == null ? "" : data.user_img;
			String level_name = data.level_name == null ? "" : data.level_name;
			String clinic_name = data.clinic_name == null ? ""
					: data.clinic_name;
			String hos_name = data.hos_name == null ? "" : data.hos_name;
			String dep_name = data.dep_name == null ? "" : data.dep_name;
			String union_name = data.union_name == null ? "" : data.union_name;
			String union_img = data.union_img == null ? "" : data.union_img;
			String title = data.title == null ? "" : data.title;
			String content = data.content == null ? "" : data.content;
			String img = data.img == null ? "" : data.img;
			String pass_time = data.pass_time == null ? "" : data.pass_time;
			String create_time = data.create_time == null ? ""
					: data.create_time;
			String hosName = "", depName = "";

			// Separators are added only for non-empty parts, e.g. hos_name "H" and an empty
			// dep_name give " | H".
			if (!hos_name.equals("")) {
				hosName = " | " + hos_name;
			}
			if (!dep_name.equals("")) {
				depName = " | " + dep_name;
			}
			
			ImageView iv;
			switch (type) {
			case TYPE_0:
				// Html.fromHtml draws the user name in one color and the hospital and department
				// suffix in another.
				holder0.personName.setText(Html.fromHtml("<font color=#5477a7>"
						+ user_name + "</font>" + "<font color=#798b9a>"
						+ hosName + depName + "</font>"));
				holder0.content.setText(content);
				holder0.time_status.setText(pass_time);
				final ViewHolderPersonDynamic vh0 = holder0;
				
				// Each bind loads into a fresh ImageView, which the holder's avatar keeps as its tag,
				// and only that latest load writes its bitmap, or the load-failed image, into it.
				iv = new ImageView(mContext);
				vh0.iv_alliance.setTag(iv);
				// The avatar path is a fixed base plus user_img, loaded into the detached target
				// set as the tag above.
				bUtils.display(iv, "http://img.clinic-media.example/v1/tfs/" + user_img, new BitmapLoadCallBack<View>() {
					@Override
					public void onLoadCompleted(View container, String arg1,
							Bitmap bitmap, BitmapDisplayConfig arg3,
							BitmapLoadFrom arg4) {
						if (vh0.iv_alliance.getTag() == container) {
							vh0.iv_alliance.setImageBitmap(bitmap);
						}
					}
					@Override
					public void onLoadFailed(View container, String arg1, Drawable drawable) {
						if (vh0.iv_alliance.getTag() == container) {
							vh0.iv_alliance.setImageDrawable(drawable);
						}
					}
				});
				addImg(img, holder0.img_dynamic1, holder0.img_dynamic2,
						holder0.img_dynamic3);
				break;

			case TYPE_1:
				holder1.name.setText(union_name);
				holder1.tv_author.setText(user_name);
				holder1.hosName.setText(hos_name);
				holder1.content.setText(content);
				holder1.titleName.setText(title);
				// titleName is made visible on every bind of this type.
				holder1.titleName.setVisibility(View.VISIBLE);
				holder1.time_status.setText(pass_time);
				final ViewHolderJoinDynamic vh1 = holder1;
				// Same detached-target pattern as TYPE_0, here loading the alliance image.
				iv = new ImageView(mContext);
				vh1.iv_alliance.setTag(iv);
				bUtils.display(iv, "http://img.clinic-media.example/v1/tfs/" + union_img, new BitmapLoadCallBack<View>() {
					@Override
					public void onLoadCompleted(View container, String arg1,
							Bitmap bitmap, BitmapDisplayConfig arg3,
							BitmapLoadFrom arg4) {
						if (vh1.iv_alliance.getTag() == container) {
							vh1.iv_alliance.setImageBitmap(bitmap);
						}
					}
					@Override
					public void onLoadFailed(View container, String arg1, Drawable drawable) {
						if (vh1.iv_alliance.getTag() == container) {
							vh1.iv_alliance.setImageDrawable(drawable);
						}
					}
				});
				addImg(img, holder1.img_dynamic1, holder1.img_dynamic2,
						holder1.img_dynamic3);
				break;
			case TYPE_2:
				holder2.name.setText(union_name);
				holder2.tv_author.setText(user_name);
				holder2.hosName.setText(hos_name);
				holder2.content.setText(content);
				holder2.time_status.setText(pass_time);

				// TYPE_2 also loads the alliance image into a fresh target tagged on its avatar.
				iv = new ImageView(mContext);
				final ViewHolderJoinActive vh2 = holder2;
				vh2.iv_alliance.setTag(iv);
				bUtils.display(iv, "http://img.clinic-media.example/v1/tfs/" + union_img, new BitmapLoadCallBack<View>() {
					@Override
					public void onLoadCompleted(View container, String arg1,
							Bitmap bitmap, BitmapDisplayConfig arg3,
							BitmapLoadFrom arg4) {
						if (vh2.iv_alliance.getTag() == container) {
							vh2.iv_alliance.setImageBitmap(bitmap);
						}
					}
					@Override
					public void onLoadFailed(View container, String arg1, Drawable drawable) {
						if (vh2.iv_alliance.getTag() == container) {
							vh2.iv_alliance.setImageDrawable(drawable);
						}
					}
				});
				addImg(img, holder2.img_dynamic1, holder2.img_dynamic2,
						holder2.img_dynamic3);
				break;
			case TYPE_3:
				// Builds one line from the user name, the affiliation, the verb for "created" and
				// the alliance name.
				holder3.name
						.setText(Html.fromHtml("<font color=#5477a7>"
								+ user_name + "</font>" + "<font color=#798b9a>"
								+ hosName + depName + "</font>"
								+ "<font color=#000000> 创建了 </font><font color=#5477a7>" + union_name + "</font>"));
				holder3.created_alliance_name.setText(union_name);
				holder3.time_status.setText(pass_time);
				// 异步加载图片
				bUtils.display(holder3.iv_doctor, "http://img.clinic-media.example/v1/tfs/" + user_img);
				bUtils.display(holder3.iv_alliance, "http://img.clinic-media.example/v1/tfs/" + union_img);

				break;
			case TYPE_4:
				// Same line as TYPE_3, with the verb for "joined".
				holder4.name
				.setText(Html.fromHtml("<font color=#5477a7>"
						+ user_name + "</font>" + "<font color=#798b9a>"
						+ hosName + depName + "</font>"
						+ "<font color=#000000> 加入了 </font><font color=#5477a7>" + union_name + "</font>"));
				holder4.created_alliance_name.setText(union_name);
				holder4.time_status.setText(pass_time);
				// 异步加载图片
				bUtils.display(holder4.iv_doctor, "http://img.clinic-media.example/v1/tfs/" + user_img);
				bUtils.display(holder4.iv_alliance, "http://img.clinic-media.example/v1/tfs/" + union_img);

				break;
			case TYPE_5:
				holder5.name.setText(user_name);
				holder5.sick_name.setText(title);
				holder5.content.setText(content);
				holder5.time_status.setText(pass_time);
				final ViewHolderPatientCreate vh5 = holder5;
				// Patient rows load the user's image through a tagged target, like TYPE_0.
				iv = new ImageView(mContext);
				vh5.iv_alliance.setTag(iv);
				bUtils.display(iv, "http://img.clinic-media.example/v1/tfs/" + user_img, new BitmapLoadCallBack<View>() {
					@Override
					public void onLoadCompleted(View container, String arg1,
							Bitmap bitmap, BitmapDisplayConfig arg3,
							BitmapLoadFrom arg4) {
						if (vh5.iv_alliance.getTag() == container) {
							vh5.iv_alliance.setImageBitmap(bitmap);
						}
					}
					@Override
					public void onLoadFailed(View container, String arg1, Drawable drawable) {
						if (vh5.iv_alliance.getTag() == container) {
							vh5.iv_alliance.setImageDrawable(drawable);
						}
					}
				});
				addImg(img, holder5.img_dynamic1, holder5.img_dynamic2,
						holder5.img_dynamic3);
				break;
			case TYPE_6:
				break;
			}
			// TYPE_6 rows are returned without any binding.
			return convertView;
		}

		/**
		 * Caches the child views of a personal post row.
		 */
		class ViewHolderPersonDynamic {
			TextView personName; //Title
			TextView content; // content
			TextView quanwen; //全文
			TextView time_status; // 时间状态
			LinearLayout img_dynamic1, img_dynamic2, img_dynamic3; //三张图片
			RoundedImageView iv_alliance; 

		}

		/**
		 * Caches the child views of an alliance post row, including the title line.
		 */
		class ViewHolderJoinDynamic {

			TextView name; // name 圈子名
			TextView hosName; // hospital医院
			TextView tv_author; // author 创始人
			TextView titleName; // Title
			TextView content; // content
			TextView time_status; // 时间状态
			LinearLayout img_dynamic1, img_dynamic2, img_dynamic3; //三张图片
			RoundedImageView iv_alliance;

		}

		/**
		 * Caches the views of an activity row; it has no title field.
		 */
		class ViewHolderJoinActive {
			TextView name; // name 圈子名
			TextView hosName; // hospital医院
			TextView tv_author; // author 创始人
			TextView content; // content
			TextView time_status; // 时间状态
			LinearLayout img_dynamic1, img_dynamic2, img_dynamic3; 
			RoundedImageView iv_alliance;

		}

		/**
		 * Caches a "created alliance" row: a text line, the alliance name, the time and two
		 * images.
		 */
		class ViewHolderCreate {
			TextView name; // name
			TextView created_alliance_name; // 创建的圈子名字
			TextView time_status; // 时间状态
			ImageView iv_doctor, iv_alliance; // 头像

		}
		
		/**
		 * Same fields as ViewHolderCreate, used for "joined alliance" rows.
		 */
		class ViewHolderFriendJoin {
			TextView name; // name
			TextView created_alliance_name; // 创建的圈子名字
			TextView time_status; // 时间状态
			ImageView iv_doctor, iv_alliance; // 头像

		}

		/**
		 * Caches a patient record row.
		 */
		class ViewHolderPatientCreate {
			TextView name, sick_name, content, time_status;
			LinearLayout img_dynamic1, img_dynamic2, img_dynamic3;
			RoundedImageView iv_alliance;
		}

		class ViewHolderPatientChange {

		}

		// 动态加载图片
		private void addImg(final String img, LinearLayout layout1,
				LinearLayout layout2, LinearLayout layout3) {
			
			// Recycled rows still hold thumbnails from their previous item, so all three rows are
			// emptied first.
			layout1.removeAllViews();
			layout2.removeAllViews();
			layout3.removeAllViews();
			// 有多张图片
			if (img.contains(",")) {
				// Images 0 to 2 go in the first row, 3 to 5 in the second and 6 to 8 in the third;
				// e.g. five images give 3 + 2, and a tenth image is loaded but not added. Trailing
				// empties are dropped by split, so "a," gives one thumbnail.
				String[] imgs = img.split(",");
				for (int i = 0; i < imgs.length; i++) {
					final int index = i;
					ImageView childView = (ImageView) LayoutInflater.from(
							getActivity()).inflate(
							R.layout.childview_dynamic_simg, null);
					// LinearLayout.LayoutParams sizes are in pixels, so each thumbnail is 250 by
					// 250 px.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							250, 250);
					childView.setLayoutParams(params);
					
					bUtils.display(childView, "http://img.clinic-media.example/v1/tfs/"
							+ imgs[i]);
					if (i < 3) {
						layout1.addView(childView);
					} else if (i < 6) {
						layout2.addView(childView);
					} else if (i < 9) {
						layout3.addView(childView);
					}
					// 为每张图片添加点击事件
					childView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The viewer gets the full comma-separated string plus the index of
							// the tapped image.
							Intent intent = new Intent(mContext, ScaleImgActivity.class);
							intent.putExtra("img", img);
							intent.putExtra("index", index);
							startActivity(intent);
						}
					});
				}
			}
			// 只有一张图片
			else if(!img.equals("")){
				ImageView childView = (ImageView) LayoutInflater.from(
						getActivity()).inflate(
						R.layout.childview_dynamic_simg, null);
				// 一张图片的大小
				bUtils.display(childView, "http://img.clinic-media.example/v1/tfs/" + img);
				// A single image is drawn larger, 338 by 338 px, in the first row.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						338, 338);
				childView.setLayoutParams(params);
				layout1.addView(childView);
				// 为图片添加点击事件
				childView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// A single image always opens the viewer at index 0.
						Intent intent = new Intent(mContext, ScaleImgActivity.class);
						intent.putExtra("img", img);
						intent.putExtra("index", 0);
						startActivity(intent);
					}
				});
			}
		}

	}

}
