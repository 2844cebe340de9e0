/*
 * Searches hospitals by keyword and lets the user pick one from a single-choice list. Every
 * non-empty edit of the search field posts command "0227" with a phone number and the key. A
 * successful reply replaces the shared list that HospitalAdapter draws. Tapping a row toggles it
 * in the adapter's selection, and drawing the selected row records its hos_id and hos_name. On
 * Save, type "1" sends the name to the server with command "0107" and reports it through
 * MyInfoFragment.hosListener; any other type returns the id and name to the caller.
 */
package com.dorvivan.doctor.cloud.clinic.ui.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.base.BaseActivity;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.model.HospitalInfoModel;
import com.dorvivan.doctor.cloud.clinic.ui.mine.MyInfoFragment;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.doctor.cloud.clinic.utils.widgets.ClearableEditText;
import com.dorvivan.yiyuntong.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class SelectHospitalActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private ListView lv_hos;
	private ClearableEditText clt_key;
	/**
	 * Shared with HospitalAdapter, which reads it for the row count and contents. getHospitalList
	 * refills it in place, so the adapter keeps the same reference.
	 */
	private List<HospitalInfoModel.Data> list;
	private HospitalAdapter adapter;
	private TextView tv_select_script;
	private Button btn_get;
	/**
	 * Set only by HospitalAdapter.getView while it draws a selected row, and never cleared here.
	 * They keep the last selected row's values; before any selection the name is null and the id
	 * 0.
	 */
	public String selected_hos_name;
	public int selected_hos_id;
	public String mobile;
	/**
	 * Intent extra "type". The value "1" means saving to the server for the logged-in doctor; any
	 * other value, including null, means returning the choice as an activity result.
	 */
	private String type ;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_hospital);
		SharedPreferences sharedPreferences = getSharedPreferences("log_mobile",Context.MODE_PRIVATE);
		// Phone saved under the "log_mobile" preference, or an empty string if none. It is used
		// for the search when type is not "1".
		mobile = sharedPreferences.getString("log_mobile","");

		System.out.println("sp-selectHos-"+mobile);
		type = getIntent().getStringExtra("type");
		tvTitle.setText("所在医院");
		tvActionBarRight.setVisibility(View.VISIBLE);
		tvActionBarRight.setText("保存");
		tvActionBarLeft.setOnClickListener(this);
		tvActionBarRight.setOnClickListener(this);
		tv_select_script = (TextView) findViewById(R.id.tv_select_script);
		clt_key = (ClearableEditText) findViewById(R.id.clt_hos);
		clt_key.setBackgroundResource(0);
		clt_key.addTextChangedListener(new MyTextWatcher(clt_key.getId()));
		initListView();
	}
	
	public void initListView(){
		lv_hos = (ListView) findViewById(R.id.lv_hospital);
		list = new ArrayList<HospitalInfoModel.Data>();
		adapter = new HospitalAdapter();
		lv_hos.setAdapter(adapter);
		lv_hos.setOnItemClickListener(this);
	}
	
	//通过关键字搜索相关医院列表
	public void getHospitalList(){
		RequestParams params = new RequestParams();
		params.put("cmd", "0227");
		// For type "1" the search phone comes from the stored account instead of the log_mobile
		// preference.
		if ("1".equals(type)){
			params.put("phone", PrefController.getAccount().mobile);

		}else {
			params.put("phone", mobile);
		}
		// The key is the field's current text. This runs on each non-empty edit, so typing several
		// characters sends several requests.
		params.put("key", clt_key.getText());
		showLoadingDialog();
		HttpReqClient.post(params, new BaseJsonHttpResponse(this) {
			@Override
			public void onFinish() {
				super.onFinish();
				// The dialog is closed here and again in onSuccess; onFinish also runs after a
				// failed request, so failures close it too.
				closeLoadingDialog();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				closeLoadingDialog();
				if (SelectHospitalActivity.this.mContext != null) {
					if (response != null) {
						if (!response.toString().isEmpty()) {
							System.out.println("获取医院列表---"+response.toString());
							if (response.optString("errcode").equals("0")) {
								// The list and its selected row are cleared only on errcode "0". On
								// an error reply the previous results stay on screen.
								list.clear();
								adapter.selectedList.clear();
								HospitalInfoModel hosModel = new Gson().fromJson(response.toString(), HospitalInfoModel.class);
								// An empty data array leaves the list empty, and the check below
								// then shows a toast.
								list.addAll(hosModel.getData());
								adapter.notifyDataSetChanged();
								if (list.size()<1){
									ToastUtil.showToast("没有该医院信息");

								}
								
							}else{
								ToastUtil.showToast(response.optString("msg"));
							}
						}
					}
				}
			}
		});
	}

	//更新医生所在医院
	public void setHospitalList(){
		RequestParams params = new RequestParams();
		params.put("cmd", "0107");
		// Only the hospital name is sent, taken from selected_hos_name; the id is not part of this
		// request.
		params.put("doctor_id", PrefController.getAccount().id);
		params.put("hos_name", selected_hos_name);
		showLoadingDialog();
		HttpReqClient.post(params, new BaseJsonHttpResponse(this) {
			@Override
			public void onFinish() {
				super.onFinish();
				closeLoadingDialog();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				closeLoadingDialog();
				if (SelectHospitalActivity.this.mContext != null && response != null && !response.toString().isEmpty()) {
					if (response.optString("errcode").equals("0")) {
						// Passes the saved name to the listener held in MyInfoFragment's static
						// hosListener before this screen closes.
						MyInfoFragment.hosListener.updatehos(selected_hos_name);
						ToastUtil.showToast("更新成功");
						finish();
					}else{
						ToastUtil.showToast(response.optString("msg"));
					}
				}
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only updates the adapter's selection. The selected hospital's fields are filled when the
		// refreshed row is redrawn in getView.
		adapter.updateList(position);
		adapter.notifyDataSetChanged();
	}

	public class HospitalAdapter extends BaseAdapter {
		/**
		 * Holds at most one position, because updateList either removes the tapped position or
		 * replaces the contents with it. A successful search clears it.
		 */
		private List<Integer> selectedList;
		public HospitalAdapter(){
			selectedList = new ArrayList<Integer>();
		}
		
		/**
		 * The parameter is an Integer, so remove(position) removes that value, not the element at
		 * that index. Tapping the selected row deselects it; tapping another row selects only that
		 * one.
		 */
		public void updateList(Integer position){
			if (selectedList.contains(position)) {
				selectedList.remove(position);
			}else{
				selectedList.clear();
				selectedList.add(position);
			}
		}
		
		@Override
		public int getCount() {
			return list.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			HospitalHolder holder = null;
			if (convertView == null) {
				holder = new HospitalHolder();
				convertView = LayoutInflater.from(SelectHospitalActivity.this).inflate(R.layout.item_select_hospital, null);
				holder.tv_all_content = (TextView) convertView.findViewById(R.id.tv_hospital_detail);
				holder.rb_selected = (ImageView) convertView.findViewById(R.id.rb_hospital);
				convertView.setTag(holder);
			}else{
				holder = (HospitalHolder) convertView.getTag();
			}
			// The hint text becomes visible once any row is drawn and is not hidden again in this
			// class.
			if(list.size() > 0){
				tv_select_script.setVisibility(View.VISIBLE);
			}
			HospitalInfoModel.Data info = list.get(position);
			String content = info.province_name+"-"+info.city_name+"-"+info.hos_name;
			holder.tv_all_content.setText(content);
			
			if (selectedList.contains(position)) {
				holder.rb_selected.setBackgroundResource(R.drawable.radio_button_select);
				// hos_id is parsed as an int here, so a non-numeric id throws
				// NumberFormatException while the row is drawn.
				selected_hos_id = Integer.parseInt(info.hos_id);
				selected_hos_name = info.hos_name;
			}else{
				holder.rb_selected.setBackgroundResource(R.color.white);
			}
			return convertView;
		}
		
		class HospitalHolder {
			private TextView tv_all_content;
			private ImageView rb_selected;
		}
	}

	@Override
	public void onClick(View v) {

		if(v == tvActionBarRight){
			if ("1".equals(type)){
				// For type "1" the click also replaces this button's listener. Later taps then
				// call setHospitalList directly and no longer pass through this method.
				tvActionBarRight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						setHospitalList();
					}
				});
				setHospitalList();

			}else {
				// Returns whatever the selection fields hold. With no row ever selected, that is
				// id 0 and name null.
				Intent intent = new Intent();
				intent.putExtra("SELECT_HOS_ID", selected_hos_id);
				intent.putExtra("SELECTED_HOS_NAME", selected_hos_name);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
		if(v == tvActionBarLeft){
			finish();
		}
	}
	
	public class MyTextWatcher implements TextWatcher {

		private int resId;
		
		public MyTextWatcher(int resId) {
			super();
			this.resId = resId;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String content = s.toString();
			// Clearing the field sends no request, so the last results stay listed.
			if (content.length() > 0) {
				getHospitalList();
			}
		}
	}
	
	/**
	 * Callback that receives the newly saved hospital name; setHospitalList calls it through
	 * MyInfoFragment.hosListener.
	 */
	public interface UpdatehosListener{
		public void updatehos(String content);
	}
}
