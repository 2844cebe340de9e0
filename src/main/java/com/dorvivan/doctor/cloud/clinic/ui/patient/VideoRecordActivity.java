/*
 * Lists one patient's video records as pairs of create time and status. onCreate sets up the
 * action bar, creates datalist, calls init and binds MyAdapter to the list. init posts a request
 * with the intent's "uid" extra and the account's doctor id. On success, each entry of the "video"
 * array becomes a map of its create_time and status strings that is appended to datalist, and the
 * adapter is set again so the list redraws. MyAdapter renders each map into a patient_video_item
 * row, reusing rows through Viewholder tags.
 */
package com.dorvivan.doctor.cloud.clinic.ui.patient;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.base.BaseActivity;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.yiyuntong.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.video_record)
public class VideoRecordActivity extends BaseActivity {
	@ViewInject(R.id.mlistview)
	private ListView mListView;
	@ViewInject(R.id.view_status)
	private TextView tvVideoState;
	@ViewInject(R.id.video_time)
	private TextView tvVideoTime;

	/** 数据的List **/
	private List<Map<String, Object>> datalist;
	/** Adapter对象 **/
	private MyAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvActionBarLeft.setText("返回");
		tvTitle.setText("视频记录");

		// Created before init because the reply callback appends to it, and MyAdapter reads its
		// size and items.
		datalist = new ArrayList<Map<String, Object>>();
		init();
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 网络请求获取视频记录列表
	 */
	private void init() {
		RequestParams params = new RequestParams();
		params.put("cmd", "0245");
		params.put("uid",getIntent().getStringExtra("uid"));
		params.put("doctor_id", PrefController.getAccount().id);
		HttpReqClient.post(params, new BaseJsonHttpResponse(this) {

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (VideoRecordActivity.this == null)
					return;
				if (response == null || response.toString().isEmpty())
					return;
				// Only the text "0" counts as success; any other errcode toasts the server's msg.
				if (response.optString("errcode").equals("0")) {
					JSONArray data = response.optJSONArray("video");

					if (data != null && data.length() > 0) {
						for (int i = 0; i < data.length(); i++) {

							JSONObject item = data.optJSONObject(i);
                            Map<String, Object> map = new HashMap<String, Object>();
                            // getString throws JSONException when a key is missing, and the map is
                            // added only after both keys are read, so such an entry is skipped and
                            // the rest are kept; for example, three entries with the second
                            // lacking status leave two rows.
                            try {

                                map.put("create_time", item.getString("create_time"));
                                map.put("status", item.getString("status"));
                                datalist.add(map);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
						}
                        // Setting the adapter again makes the list reread datalist after the
                        // appends; an empty or missing video array leaves the list as it was.
                        mListView.setAdapter(mAdapter);
					}

				} else {
					ToastUtil.showToast(response.optString("msg"));

				}
			}

		});
	}

	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datalist.size();
		}

		@Override
		public Object getItem(int position) {
			return datalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are simply positions, since the rows carry no other key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh holder is filled for a newly inflated row; on reuse it is replaced by the
			// one stored in the row's tag.
			Viewholder vh = new Viewholder();
			if (convertView == null) {
				convertView = LayoutInflater.from(VideoRecordActivity.this)
						.inflate(R.layout.patient_video_item, null);

				vh.tvVideoTime = (TextView) convertView
						.findViewById(R.id.video_time);
				vh.tvVideoStatus = (TextView) convertView
						.findViewById(R.id.video_status);

				convertView.setTag(vh);
			} else {
				vh = (Viewholder) convertView.getTag();
			}
			Map<String, Object> map = datalist.get(position);
            if ("".equals(map)) {
                vh.tvNotData.setVisibility(View.VISIBLE);
            }

			// Both values were stored by getString in init, so toString returns the text as it was
			// received.
			vh.tvVideoTime.setText(map.get("create_time").toString());
            vh.tvVideoStatus.setText(map.get("status").toString());
            Log.i("111111", ""+map);

			return convertView;
		}
	}

	/**
	 * Caches a row's text views once per inflated row, so a reused row needs no further
	 * findViewById lookups.
	 */
	class Viewholder {
		TextView tvVideoTime;
		TextView tvVideoStatus;
		TextView tvNotData;

	}
}
