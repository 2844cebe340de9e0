/*
 * Lists a patient's health records fetched from the server and opens one in the details screen
 * when it is tapped. onCreate attaches an empty adapter, shows the patient number from the intent,
 * then requests page "0" for the given uid. The response callback turns each element of the "data"
 * array into a HealthRecardModel with Gson. It appends each model both to the activity's own list
 * and to the adapter's data source, then refreshes the list view. The click handler reads from the
 * activity list by row position and forwards the title, content and image string as extras.
 */
package com.dorvivan.doctor.cloud.clinic.ui.patient;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvivan.doctor.cloud.clinic.adapters.CommonListAdapter;
import com.dorvivan.doctor.cloud.clinic.base.BaseActivity;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.model.HealthRecardModel;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.yiyuntong.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 健康档案列表
 */
@ContentView(value = R.layout.health_record)
public class HealthRecordActivity extends BaseActivity {

	@ViewInject(value = R.id.health_image)
	private ImageView ivHealthImg;
	@ViewInject(value = R.id.mlistview)
	private ListView mListView;
	@ViewInject(value = R.id.patient_number)
	private TextView patient_number;
	@ViewInject(value = R.id.health_content)
	private TextView tvHealthContent;
	@ViewInject(value = R.id.health_title)
	private TextView tvHealthTiltle;
	@ViewInject(value = R.id.health_time)
	private TextView tvHealthTime;
	private MyAdapter mAdapter;
	/**
	 * Holds the parsed records in arrival order. The click handler indexes it by the tapped row
	 * position, so it must get the same appends, in the same order, as the adapter's data source.
	 */
	private List<HealthRecardModel> list = new ArrayList<>();
	/**
	 * Date fields in the server JSON are parsed with the year-month-day hour:minute:second pattern
	 * given here.
	 */
	private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
			.create();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvActionBarLeft.setText("返回");
		tvTitle.setText("健康档案");
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		String uid = getIntent().getStringExtra("uid");
		String number = getIntent().getStringExtra("numb");
		patient_number.setText(number);

		// Loads the first page. The adapter is attached beforehand so that the asynchronous
		// callback can fill its data source.
		init(uid, "0");
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(HealthRecordActivity.this,
						HealthDetailsActivity.class);
				// These three extras match the keys HealthDetailsActivity reads. "img" carries the
				// record's comma-separated image names unsplit.
				intent.putExtra("title", (list.get(position)).title);
				intent.putExtra("content", (list.get(position)).content);
				intent.putExtra("img", (list.get(position)).imgstr);
				startActivity(intent);
			}
		});

	}

	/**
	 * Posts command code "0240" with the patient id, the logged-in doctor's account id and the
	 * page number. Results arrive asynchronously in onSuccess.
	 */
	private void init(final String uid, String page) {
		RequestParams params = new RequestParams();
		params.put("cmd", "0240");
		params.put("user_id", uid);
		params.put("doctor_id", PrefController.getAccount().id);
		params.put("page", page);
		HttpReqClient.post(params, new BaseJsonHttpResponse(HealthRecordActivity.this) {

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// A null response, or one that prints as an empty string, is ignored without any
				// message.
				if (HealthRecordActivity.this != null && null != response
						&& !response.toString().isEmpty()) {
					Log.e("data", response.toString());
					// An errcode of "0" marks success. Any other value, including a missing field
					// (optString then returns ""), shows the server's msg text as a toast.
					if (response.optString("errcode").equals("0")) {
						JSONArray array = response.optJSONArray("data");
						// A missing or empty data array leaves the list unchanged and skips the
						// refresh.
						if (array != null && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.optJSONObject(i);
								// Each element is turned back into a JSON string, which Gson then
								// parses into the model class.
								HealthRecardModel model = gson.fromJson(
										object.toString(), HealthRecardModel.class);
								list.add(model);
								mAdapter.dataSource.add(model);
							}
							// The list is refreshed once after the whole batch rather than once
							// per row.
							mAdapter.notifyDataSetChanged();
						}
					} else {
						ToastUtil.showToast(response.optString("msg"));
					}
				}
			}

		});
	}

	public class MyAdapter extends CommonListAdapter<HealthRecardModel> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A holder is created on every call but is kept only when a new row is inflated.
			// Recycled rows replace it with the holder stored in their tag.
			Viewholder vh = new Viewholder();
			HealthRecardModel model = getItem(position);
			if (null == convertView) {
				convertView = LayoutInflater.from(HealthRecordActivity.this)
						.inflate(R.layout.patient_health_item, null);
				vh.tvHealthTitle = (TextView) convertView
						.findViewById(R.id.health_title);
				vh.tvHealthTime = (TextView) convertView
						.findViewById(R.id.health_time);
				vh.tvHealthContent = (TextView) convertView
						.findViewById(R.id.health_content);
				vh.ivHealthImg = (ImageView) convertView
						.findViewById(R.id.health_image);
				convertView.setTag(vh);
			} else {
				vh = (Viewholder) convertView.getTag();
			}
			vh.tvHealthTitle.setText(model.title);
			vh.tvHealthTime.setText(model.create_time);
			vh.tvHealthContent.setText(model.content);
			// Only the first image name becomes the row thumbnail, so "x.jpg,y.jpg" shows x.jpg.
			// The healthfile drawable is passed to Utils.getImageOptions for that display call.
			String[] imgs = model.imgstr.split(",");
			if (imgs.length > 0) {
				ImageLoader.getInstance().displayImage("http://img.clinic.example/v1/tfs/" + imgs[0],
						vh.ivHealthImg, Utils.getImageOptions(R.drawable.healthfile));
			}
			return convertView;
		}

	}

	/**
	 * Caches a row's views in the row's tag, so recycled rows skip findViewById.
	 */
	class Viewholder {
		TextView tvHealthTitle;
		TextView tvHealthTime;
		TextView tvHealthContent;
		ImageView ivHealthImg;
	}

}
