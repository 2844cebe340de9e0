/*
 * Lets the user choose a clinical title and a teaching title from two grids, then submit them or
 * return them to the caller. setPositionData posts cmd "0226" and fills both grids from one parsed
 * reply. GridAdapter keeps each grid's selection, and the chosen titles arrive through getAllPos.
 * Save requires both titles. With type "1" it posts them (cmd "0107") and passes the joined text
 * to MyInfoFragment.posListener. Otherwise it returns the joined text as "ALLPOS".
 */
package com.dorvivan.doctor.cloud.clinic.ui.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ContentView;
import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.adapters.GridAdapter;
import com.dorvivan.doctor.cloud.clinic.base.BaseActivity;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.model.PositionModel;
import com.dorvivan.doctor.cloud.clinic.ui.mine.MyInfoFragment;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.StringHelper;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.yiyuntong.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 选择职位——展示gridView
 */
@ContentView(R.layout.select_position)
public class SelectPositionActivity extends BaseActivity{

	public static String pos_clinical;
	public static String pos_teach;
	PositionModel info;
	/**
	 * clinicalPos and teachPos are set only through getAllPos in this file and stay null until it
	 * runs. allPos is the joined text placed in the result.
	 */
	private String clinicalPos,teachPos,allPos;
	private List<PositionModel.Clinic_data> listClinical;
	private List<PositionModel.Level_data> listTeach;
	/**
	 * gv_linchuang shows clinical titles and gv_teach shows teaching titles.
	 */
	private GridView gv_linchuang,gv_teach;
	/**
	 * Both use GridAdapter, with type 0 for clinical entries and 1 for teaching entries.
	 */
	private GridAdapter adapter_clinical,adapter_teach;

	/**
	 * "1" takes the phone from the signed-in account and submits to the server. Any other value
	 * uses the stored login phone and returns the titles as a result.
	 */
	private String type;
	private String mobile = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences sharedPreferences = getSharedPreferences("log_mobile", Context.MODE_PRIVATE);
		mobile = sharedPreferences.getString("log_mobile", "");
		System.out.println("sp-selectPosition-"+mobile);
		type = getIntent().getStringExtra("type");

		tvTitle.setText("所在科室");
		tvActionBarRight.setVisibility(View.VISIBLE);
		tvActionBarRight.setText("保存");
		
		// Both grids and their lists must exist before the request, because the reply appends into
		// them.
		initClinicalGridView();
		initTeachGridView();
		setPositionData();
	}
	
	public void initClinicalGridView(){
		gv_linchuang = (GridView) findViewById(R.id.gv_linchuang);
		listClinical = new ArrayList<PositionModel.Clinic_data>();
		adapter_clinical = new GridAdapter(this, listClinical, 0);
		gv_linchuang.setAdapter(adapter_clinical);
		
		gv_linchuang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// GridAdapter keeps the selection state; this listener only passes the tapped
				// position and redraws.
				adapter_clinical.updataSetStatus(position);
				adapter_clinical.notifyDataSetChanged();
			}
		});
	}
	
	public void initTeachGridView(){
		gv_teach = (GridView) findViewById(R.id.gv_teach);
		listTeach = new ArrayList<PositionModel.Level_data>();
		adapter_teach = new GridAdapter(this, listTeach, 1);
		gv_teach.setAdapter(adapter_teach);
		
		gv_teach.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter_teach.updataSetStatus(position);
				adapter_teach.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 选择职位-接口
	 */
	public interface UpdatePosListener {
		public void updatePos(String pos);
	}

	@Override
	public void onClick(View v) {

		if (v==tvActionBarRight){
			// Both titles must be set before any save, and each missing one stops with its own
			// toast.
			if (StringHelper.getInstance().isEmpty(clinicalPos)){
				ToastUtil.showToast("请选择临床职称");
				return;
			}
			if (StringHelper.getInstance().isEmpty(teachPos)){
				ToastUtil.showToast("请选择教学职称");
				return;
			}
			if ("1".equals(type)){
				tvActionBarRight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The screen takes the button back, so the checks above run before every save.
						tvActionBarRight.setOnClickListener(SelectPositionActivity.this);
						submitPositions();
						// submitPositions only sends the request. The fragment is updated and the screen
						// closed when the reply accepts it.
					}
				});
				// performClick dispatches to the listener set just above, so the submit happens on
				// this same tap.
				tvActionBarRight.performClick();
			}else{
				// With clinicalPos "A" and teachPos "B" the result is "A\t\tB". With teachPos "无"
				// it is "A\t\t", so the teaching part is left out.
				if (teachPos.toString().equals("无")){
					allPos=clinicalPos+"\t\t";
				}else{
					allPos=clinicalPos+"\t\t"+teachPos;
				}
				Intent intent=new Intent();
				intent.putExtra("ALLPOS",allPos);
				setResult(RESULT_OK,intent);
				finish();
			}
		}
		if (v==tvActionBarLeft){
			finish();
		}
	}

	/**
	 * Stores the two chosen titles that save checks and sends.
	 */
	public void getAllPos(String clinical_pos,String teach_pos){
		clinicalPos=clinical_pos;
		teachPos=teach_pos;
	}
	
	/************************************ http operation ****************************************/
	
	/**
	 * 获取职位列表
	 */
	public void setPositionData() {
		RequestParams params = new RequestParams();
		params.put("cmd", "0226");
		if("1".equals(type)){
			params.put("phone", PrefController.getAccount().mobile);
		}else{
			params.put("phone", mobile);
		}

		showLoadingDialog();
		HttpReqClient.post(params, new BaseJsonHttpResponse(SelectPositionActivity.this) {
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
				System.out.println("获取职位列表---"+response.toString());
				// Only errcode "0" fills the grids, and both lists are appended from the same
				// parsed reply.
				if(response.optString("errcode").equals("0")){
					Gson gson = new Gson();
					PositionModel posModel = gson.fromJson(response.toString(), PositionModel.class);
					listClinical.addAll(posModel.getClinic_data());
					adapter_clinical.notifyDataSetChanged();
					
					listTeach.addAll(posModel.getLevel_data());
					adapter_teach.notifyDataSetChanged();
				}else{
					ToastUtil.showToast(response.optString("msg"));
				}
			}
		});
	}

	/**
	 * 提交所选职称
	 */
	public void submitPositions() {
		RequestParams params = new RequestParams();
		params.put("cmd", "0107");
		params.put("doctor_id", PrefController.getAccount().id);
		// level_name carries the teaching title and clinic_name the clinical title.
		params.put("level_name", teachPos);
		params.put("clinic_name", clinicalPos);

		showLoadingDialog();
		HttpReqClient.post(params, new BaseJsonHttpResponse(mContext) {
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
				System.out.println("获取职位列表---"+response.toString());
				if(response.optString("errcode").equals("0")){
					// The profile screen gets the titles joined by two spaces rather than the two
					// tabs used in the returned result. A teaching title of "无" sends only the
					// clinical title followed by two spaces.
					if (teachPos.toString().equals("无")){
						MyInfoFragment.posListener.updatePos(clinicalPos + "  ");
						ToastUtil.showToast("更新成功");
						finish();
					}else{
						MyInfoFragment.posListener.updatePos(clinicalPos + "  " + teachPos);
						ToastUtil.showToast("更新成功");
						finish();
					}
				}else{
					ToastUtil.showToast(response.optString("msg"));
				}
			}
		});
	}
}
