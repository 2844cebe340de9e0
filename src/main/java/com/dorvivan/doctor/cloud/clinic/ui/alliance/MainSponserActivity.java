/*
 * Lets the user pick one entry from a server-fetched list, or type a name, and returns that name
 * to the caller. onCreate reads type to choose the title, sets the adapter over sourceList, then
 * getMyAlliance fills sourceList. The selection is held in master, the chosen name, and oldImage,
 * the mark view showing it; the item click listener and the adapter's getView both update these.
 * The right action bar button falls back to the typed text when nothing is selected and finishes
 * with result code 1001.
 */
package com.dorvivan.doctor.cloud.clinic.ui.alliance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.RoundedImageView.RoundedImageView;
import com.dorvivan.doctor.cloud.clinic.utils.xlistview.XListView;
import com.dorvivan.yiyuntong.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainSponserActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.xListView)
	private XListView mListView;
	private List<Map<String, String>> sourceList;
	@ViewInject(R.id.et_sponser_name)
	private EditText etSponserName;
	@ViewInject(R.id.tvActionBarLeft)
	private TextView tvActionBarLeft;
	@ViewInject(R.id.tvTitle)
	private TextView tvTitle;
	@ViewInject(R.id.tv_no_content)
	private TextView noContent;
	@ViewInject(R.id.tvActionBarRight)
	private TextView tvActionBarRight;
	private ImageView oldImage;
	private Adapter adapter;
	/**
	 * An empty string means no entry is selected.
	 */
	private String master = "";
	/**
	 * -1 when the extra is missing, which leaves the title unchanged.
	 */
	private int type;
	private BitmapUtils bUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_main_sponser);
		ViewUtils.inject(this);
		type = getIntent().getIntExtra("type", -1);
		// Loaded images are cached on disk under external storage.
		bUtils = new BitmapUtils(this, Environment.getExternalStorageDirectory() + "/yiyuntong/image");
		bUtils.configDiskCacheEnabled(true);
		initView();
		getMyAlliance();
	}

	private void initView() {
		tvActionBarRight.setText("确认");
		switch (type) {
		case 0:
			tvTitle.setText("主办单位");
			break;
		case 1:
			tvTitle.setText("爱心企业");

			break;

		default:
			break;
		}
		tvActionBarRight.setVisibility(View.VISIBLE);
		sourceList = new ArrayList<Map<String, String>>();
		adapter = new Adapter();
		mListView.setAdapter(adapter);
		tvActionBarLeft.setOnClickListener(this);
		tvActionBarRight.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImageView image = (ImageView) view
						.findViewById(R.id.mainsponse_selectImg);
				image.setImageResource(R.drawable.rb_selected);
				// List positions run one ahead of sourceList indexes, so tapping position 1
				// selects entry 0.
				master = sourceList.get(position - 1).get("name");
				// The old mark is cleared before the toggle; if the tapped view already held it,
				// the tap deselects and master returns to empty.
				if (oldImage != null) {
					oldImage.setImageResource(0);
				}
				// tapping the selected item again clears the selection
				if (oldImage != null && oldImage.equals(image)) {
					master = "";
					oldImage = null;
					return;
				}
				oldImage = image;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvActionBarLeft:
			finish();
			break;
		case R.id.tvActionBarRight:
			// A selected entry wins over typed text; if both are empty, an empty name is returned.
			if (master.equals("")) {
				master = etSponserName.getText().toString().trim();
			}
			// The target class only labels the intent; setResult hands the extra to whichever
			// activity started this one for a result.
			Intent intent = new Intent(this, PublishActivityFragment.class);
			intent.putExtra("master", master);
			setResult(1001, intent);
			finish();
			break;
		}
	}

	private void getMyAlliance() {
		RequestParams params = new RequestParams();
		params.put("cmd", "0235");
		params.put("doctor_id", PrefController.getAccount().id);
		HttpReqClient.post(params, new BaseJsonHttpResponse(this) {
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (this != null && response != null
						&& !response.toString().isEmpty()) {
					try {
						// Only errcode "0" fills the list; any other code shows the no-content
						// view. Missing fields become empty strings through optString.
						if (response.getString("errcode").equals("0")) {
							Log.i("info", "response=医萌列表=>" + response);
							JSONArray jArray = response.optJSONArray("data");
							// A missing data array adds no rows, but the adapter is still
							// notified.
							for (int i = 0; jArray != null && i < jArray.length(); i++) {
								Map<String, String> map = new HashMap<String, String>();
								JSONObject jobj = jArray.optJSONObject(i);
								map.put("id", jobj.optString("id"));
								map.put("name", jobj.optString("name"));
								map.put("img", jobj.optString("img"));
								sourceList.add(map);
							}
							adapter.notifyDataSetChanged();
						} else {
							noContent.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			return sourceList.size();
		}

		@Override
		public Object getItem(int position) {
			return sourceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.activity_mainsponse, null);
				vh.titleImg = (RoundedImageView) convertView
						.findViewById(R.id.mainsponse_titleImg);
				vh.name = (TextView) convertView
						.findViewById(R.id.mainsponse_name);
				vh.selectImg = (ImageView) convertView
						.findViewById(R.id.mainsponse_selectImg);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			Map<String, String> map = sourceList.get(position);
			vh.name.setText(map.get("name"));
			// The mark follows the selected entry, and oldImage the view that now shows it.
			boolean selected = map.get("name").equals(master);
			vh.selectImg.setImageResource(selected ? R.drawable.rb_selected : 0);
			// Recycled views move the mark between views while scrolling, so oldImage follows the
			// selected entry, and is cleared when its view now shows another entry, so a later tap
			// won't blank an unrelated row.
			if (selected) {
				oldImage = vh.selectImg;
			} else if (vh.selectImg == oldImage) {
				oldImage = null;
			}
			String img = map.get("img");
			final ViewHolder holder = vh;
			// load into a detached view, then hand the bitmap to the rounded image
			ImageView image = new ImageView(getApplicationContext());
			bUtils.display(image,"http://img.clinic.example/v1/tfs/" + img,
					new BitmapLoadCallBack<View>() {
						@Override
						public void onLoadCompleted(View container,
								String uri, Bitmap bitmap,
								BitmapDisplayConfig config, BitmapLoadFrom from) {
							holder.titleImg.setImageBitmap(bitmap);
						}
						@Override
						public void onLoadFailed(View container, String uri,
								Drawable drawable) {

						}
					});
			return convertView;
		}

		class ViewHolder {
			RoundedImageView titleImg;
			TextView name;
			ImageView selectImg;
		}
	}
}
