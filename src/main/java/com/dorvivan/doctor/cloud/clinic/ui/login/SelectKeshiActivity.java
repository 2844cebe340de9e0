/*
 * Lets the user pick a department from a two-level list and then either save it to the server or
 * hand it back to the caller. onCreate sets up the empty top list and calls getKeshiData, which
 * posts cmd "0228" and appends the parsed top-level entries to lv_ke. Tapping a top row marks it,
 * and initSecondList fills lv_shi with that entry's sub rows. Tapping a sub row stores its name in
 * keshi_shi_name. The save button either posts that name (cmd "0107") and passes it to
 * MyInfoFragment.ksListener, or returns it in the result intent, depending on the "type" extra.
 */
package com.dorvivan.doctor.cloud.clinic.ui.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.base.BaseActivity;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.model.KeshiModel;
import com.dorvivan.doctor.cloud.clinic.ui.mine.MyInfoFragment;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.yiyuntong.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 选择所在科室
 */
public class SelectKeshiActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener{

	private ListView lv_ke;
	private ListView lv_shi;
	/**
	 * Top-level rows shown in lv_ke. The reply appends them once, so their positions match
	 * keshiModel.getData(), which initSecondList indexes.
	 */
	private List<KeshiModel.Data> list;
	/**
	 * Sub rows of the tapped top-level entry. Each top-level tap replaces this with a new list.
	 */
	private List<KeshiModel.Data.Sub> list_sub;
	/**
	 * One adapter class serves both lists: adapter uses type 0 over list, and adapter_sub uses
	 * type 1 over list_sub.
	 */
	private KeshiAdapter adapter,adapter_sub;
	/**
	 * Parsed list reply. It is null until the reply arrives, and while it is null initSecondList
	 * leaves the second list empty.
	 */
	private KeshiModel keshiModel;
	private KeshiModel.Data data;
	/**
	 * Name of the chosen second-level row, set when it is tapped, and read on save. It is null
	 * until a row is chosen.
	 */
	public String keshi_shi_name;


	/**
	 * Intent extra "type". "1" takes the phone from the signed-in account and makes save post to
	 * the server. Any other value, null included, uses the stored login phone and returns the name
	 * as a result.
	 */
	private String type;
	/**
	 * Phone stored under "log_mobile" in the preferences file of the same name, or an empty string
	 * when none is stored.
	 */
	private String mobile = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_keshi);
		SharedPreferences sharedPreferences = getSharedPreferences("log_mobile", Context.MODE_PRIVATE);
		mobile = sharedPreferences.getString("log_mobile", "");
		System.out.println("sp-selectKeshi-"+mobile);

		type = getIntent().getStringExtra("type");

		tvTitle.setText("所在科室");
		tvActionBarRight.setVisibility(View.VISIBLE);
		tvActionBarRight.setText("保存");
		// The list and adapter must exist before getKeshiData, because the reply appends into list
		// and notifies adapter.
		initFirstListView();
		getKeshiData();
	}
	
	public void initFirstListView(){
		lv_ke = (ListView) findViewById(R.id.lv_ke);
		list = new ArrayList<KeshiModel.Data>();
		adapter = new KeshiAdapter(list,0);
		lv_ke.setAdapter(adapter);
		lv_ke.setOnItemClickListener(this);
	}
	
	/************************************ http operation ****************************************/
	
	/**
	 * 获取科室列表
	 */
	public void getKeshiData() {
		RequestParams params = new RequestParams();
		params.put("cmd", "0228");
		if("1".equals(type)){
			params.put("phone", PrefController.getAccount().mobile);
		}else{
			params.put("phone", mobile);
		}

		showLoadingDialog();
		HttpReqClient.post(params, new BaseJsonHttpResponse(SelectKeshiActivity.this) {
			@Override
			public void onFinish() {
				super.onFinish();
				closeLoadingDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				closeLoadingDialog();
				if(null == mContext){
					return ;
				}
				if(null == response || response.toString().isEmpty()){
					return;
				}
				// Only errcode "0" is parsed. Its entries are appended to list rather than
				// replacing it; any other code shows the server's msg.
				if(response.optString("errcode").equals("0")){
					Gson gson = new Gson();
					keshiModel = gson.fromJson(response.toString(), KeshiModel.class);
					list.addAll(keshiModel.getData());
					adapter.notifyDataSetChanged();
					System.out.println("解析科室=2="+keshiModel.getData().get(0).sub.get(0).name);
				}else{
					ToastUtil.showToast(response.optString("msg"));
				}
			}
		});
	}
	
	public void setKeshiData() {
		RequestParams params = new RequestParams();
		params.put("cmd", "0107");
		params.put("doctor_id", PrefController.getAccount().id);
		params.put("dep_name", keshi_shi_name);

		showLoadingDialog();
		HttpReqClient.post(params, new BaseJsonHttpResponse(SelectKeshiActivity.this) {
			@Override
			public void onFinish() {
				super.onFinish();
				closeLoadingDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				closeLoadingDialog();
				if(null == mContext){
					return ;
				}
				if(null == response || response.toString().isEmpty()){
					return;
				}
				if(response.optString("errcode").equals("0")){
					// The saved name reaches the profile screen through the static
					// MyInfoFragment.ksListener before this screen closes.
					MyInfoFragment.ksListener.updatekeshi(keshi_shi_name);
					ToastUtil.showToast("更新成功");
					finish();
				}else{
					ToastUtil.showToast(response.optString("msg"));
				}
			}
		});
	}

	/*****
	 * 创建科室列表--adapter
	 */	
	public class KeshiAdapter extends BaseAdapter {
		private List<?> list_distinct;
		private Integer type;
		private List<Integer> selectlist;
		/**
		 * Keeps the given list by reference, so rows added to it later appear after
		 * notifyDataSetChanged.
		 */
		public KeshiAdapter(List<?> list,Integer type) {
			this.list_distinct = list;
			this.type = type;
			selectlist = new ArrayList<Integer>();
		}
		
		/*
		 * 更新数据用
		 */
		public void updataSetStatus(Integer position){
			// Toggles single selection: with selectlist holding [2], tapping 2 empties it and
			// tapping 5 makes it [5]. Because position is an Integer, remove resolves to
			// remove(Object) and drops the value, not the element at that index.
			if(selectlist.contains(position)){
				selectlist.remove(position);
			}else{
				selectlist.clear();
				selectlist.add(position);
			}
		}

		@Override
		public int getCount() {
			return list_distinct.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row reuses the views kept in its tag. A new row is inflated only when
			// none is passed in.
			HospitalHolder holder;
			if (convertView == null) {
				holder = new HospitalHolder();
				convertView = LayoutInflater.from(SelectKeshiActivity.this).inflate(R.layout.item_select_keshi, null);
				holder.tv_keshi = (TextView) convertView.findViewById(R.id.tv_select_keshi);
				holder.rb_selected = (ImageView) convertView.findViewById(R.id.rb_hospital);
				convertView.setTag(holder);
			} else {
				holder = (HospitalHolder) convertView.getTag();
			}
	
			// Type 0 rows are KeshiModel.Data and show the selection as a grey background. Type 1
			// rows are Data.Sub and show it by making the radio image visible.
			if(type==0){
				KeshiModel.Data info = (KeshiModel.Data)list_distinct.get(position);
				holder.tv_keshi.setText(info.name);
				if(selectlist.contains(position)){
					convertView.setBackgroundResource(R.color.gray_small);
					System.out.println("选中的室名---"+keshi_shi_name);
				}else{
					convertView.setBackgroundResource(R.color.white);
				}
			}else{
				KeshiModel.Data.Sub info = (KeshiModel.Data.Sub) list_distinct.get(position);
				holder.tv_keshi.setText(info.name);
				if(selectlist.contains(position)){
					holder.rb_selected.setVisibility(View.VISIBLE);
					holder.rb_selected.setBackgroundResource(R.drawable.radio_button_select);
				}else{
					holder.rb_selected.setVisibility(View.GONE);
					holder.rb_selected.setBackgroundResource(R.color.gray_small);
				}
			}
			return convertView;
		}	
		
		class HospitalHolder {
			private TextView tv_keshi;
			private ImageView rb_selected;
		}
	}


	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Marks the tapped top-level row, then rebuilds the second list from that entry.
		adapter.updataSetStatus(position);
		adapter.notifyDataSetChanged();
		
		initSecondList(position);
	}
	
	public void initSecondList(int position){
		// Each call builds a new list and adapter, so any second-level mark is cleared.
		// keshi_shi_name still keeps the last tapped name until another sub row is tapped.
		lv_shi = (ListView) findViewById(R.id.lv_shi);
		list_sub = new ArrayList<KeshiModel.Data.Sub>();
		adapter_sub = new KeshiAdapter(list_sub,1);
		lv_shi.setAdapter(adapter_sub);
		
		if(keshiModel!=null){
			// The top-level position indexes keshiModel.getData() directly, which relies on list
			// holding the same entries in the same order.
			list_sub.addAll(keshiModel.getData().get(position).sub);
			adapter_sub.notifyDataSetChanged();
		}
		
		lv_shi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The name is stored before the mark toggles, so tapping the marked row again
				// clears the mark but keeps the name.
				keshi_shi_name = list_sub.get(position).name;
				adapter_sub.updataSetStatus(position);
				adapter_sub.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 设置所在科室
	 */
	public interface UpdateKSListener {
		/**
		 * The profile screen's MyInfoFragment.ksListener receives the saved department name
		 * through this after a successful save.
		 */
		public void updatekeshi(String keshi);
	}

	@Override
	public void onClick(View v) {
		// With type "1" the name is posted, and the screen closes only once the reply has errcode
		// "0".
		if (v==tvActionBarRight){
			if ("1".equals(type)){
				tvActionBarRight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setKeshiData();
					}
				});
				setKeshiData();
			}else{
				// For any type other than "1", the name goes back to the caller as "KESHIDATA". It
				// is null if no second-level row was chosen.
				Intent intent=new Intent();
				intent.putExtra("KESHIDATA",keshi_shi_name);
				setResult(RESULT_OK,intent);
				finish();
			}
		}
		// The left action-bar button closes the screen without setting a result.
		if (v==tvActionBarLeft){
			finish();
		}
	}
}
