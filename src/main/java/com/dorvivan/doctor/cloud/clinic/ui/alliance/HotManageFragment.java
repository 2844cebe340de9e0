/*
 * Shows a paged list of pending items for one union under two tabs, each fetched with its own
 * request command, and lets the doctor pass or refuse each item. onViewCreated selects the consult
 * tab, wires the list's pull callbacks and starts the first load. queryArticles and queryYizhen
 * post a request and append the parsed HotDotModel entries to the adapter, clearing it first when
 * the page id is "0". The shared flag isRefreshing is set before pull-driven loads and cleared by
 * onLoad; it decides whether the loading overlay shows and whether rows get pass/refuse listeners.
 * dealArticle sends a decision, then reloads the first page of the active tab.
 */
package com.dorvivan.doctor.cloud.clinic.ui.alliance;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvivan.doctor.cloud.clinic.adapters.CommonListAdapter;
import com.dorvivan.doctor.cloud.clinic.base.BaseFragment;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.model.HotDotModel;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.StringUtils;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.doctor.cloud.clinic.utils.xlistview.XListView;
import com.dorvivan.yiyuntong.R;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotManageFragment extends BaseFragment {

	/**
	 * Chooses which query refresh, load more and the reload after a decision use; only the two tab
	 * handlers and onViewCreated change it.
	 */
	private boolean isConsultTab;
	@ViewInject(R.id.tvConsultTab)
	private TextView tvConsultTab;
	@ViewInject(R.id.ivConsult)
	private ImageView ivConsult;
	@ViewInject(R.id.tvFreeClinicTab)
	private TextView tvFreeClinicTab;
	@ViewInject(R.id.ivFreeClinic)
	private ImageView ivFreeClinic;
	@ViewInject(R.id.xListView)
	private XListView mListView;
	private MyAdapter mAdapter;
	@ViewInject(R.id.loading)
	private LinearLayout llLoading;
	/**
	 * True while a pull-started request is running; onLoad resets it when any request ends.
	 */
	private boolean isRefreshing;
	/**
	 * Read back from the fragment arguments in onCreateView and sent as union_id with both list
	 * queries.
	 */
	private String unionid;
	/**
	 * Created on the first refuse tap and reused for every later one.
	 */
	private Dialog mDialog;

	/**
	 * The arguments carry only the union id, which onCreateView reads back into unionid.
	 */
	public static HotManageFragment newInstance(String unionid,String doctorid) {
		HotManageFragment hf = new HotManageFragment();
		Bundle args = new Bundle();
		args.putString("unionid", unionid);
		hf.setArguments(args);
		return hf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		createContentView(R.layout.actionbar, R.layout.hot_dot_manage);
		unionid = getArguments().getString("unionid");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tvTitle.setText(R.string.hot_manage);

		// The initial tab state must match the first load at the end of this method, which queries
		// the consult tab.
		isConsultTab = true;
		ivConsult.setVisibility(View.VISIBLE);
		ivFreeClinic.setVisibility(View.INVISIBLE);
		tvConsultTab.setSelected(true);
		tvFreeClinicTab.setSelected(false);

		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				isRefreshing = true;
				if (isConsultTab) {
					queryArticles("0");
				} else {
					queryYizhen("0");
				}
			}

			@Override
			public void onLoadMore() {
				isRefreshing = true;
				// Load more stops on an empty list or a partial last page: with 35 items, 35 % 20
				// = 15, so it stops; with 40 items, 40 % 20 = 0, so the next page is requested.
				int count = mAdapter.dataSource.size();
				// pages hold 20 items; a partial page means everything is loaded
				int shouldLoadCount = count % 20;
				if (count == 0 || shouldLoadCount != 0) {
					isRefreshing = false;
					mListView.stopLoadMore();
					mListView.showFooterView(false);
					ToastUtil.showToast(R.string.data_loaded);
				} else {
					mListView.setPullLoadEnable(true);
					if (isConsultTab) {
						// The id of the last loaded item serves as the page_id cursor for the next
						// page.
						queryArticles(mAdapter.dataSource.get(count - 1).id);
					} else {
						queryYizhen(mAdapter.dataSource.get(count - 1).id);
					}
				}
			}
		});

		// Set so the first load keeps the overlay hidden; onLoad clears it again.
		isRefreshing = true;
		queryArticles("0");
	}

	/**
	 * Runs from both onSuccess and onFinish; every step is safe to repeat, so the second call only
	 * re-notifies the adapter.
	 */
	private void onLoad() {
		mListView.stopLoadMore();
		mListView.stopRefresh();
		mListView.showFooterView(false);
		isRefreshing = false;
		llLoading.setVisibility(View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	public void queryArticles(final String pageid) {

		RequestParams params = new RequestParams();
		params.put("cmd", "0208");
		params.put("union_id", unionid); // 从联盟详情传递过来
		params.put("doctor_id", PrefController.getAccount().id);
		params.put("status", "0"); // 0,待审核
		params.put("page_id", pageid);

		// The overlay only shows for loads not started by a pull, such as tab switches and the
		// reload after a decision, because onLoad has already cleared isRefreshing by then.
		if (isRefreshing) {
			llLoading.setVisibility(View.GONE);
		} else {
			llLoading.setVisibility(View.VISIBLE);
		}

		HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {

			@Override
			public void onFinish() {
				super.onFinish();
				onLoad();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// onLoad runs before items are added, so isRefreshing is already false when the
				// rows are rebound and they receive their pass/refuse listeners.
				onLoad();

				// Page "0" replaces the list; any other page id appends to it.
				if (StringUtils.isEquals(pageid, "0")) {
					mAdapter.dataSource.clear();
					mAdapter.notifyDataSetChanged();
				}

				if (response != null && !response.toString().isEmpty()) {
					try {
						// A non-"0" errcode shows the server message and leaves the list as it is
						// after the clear above; a missing key throws JSONException, which is only
						// logged.
						if (response.getString("errcode").equals("0")) {
							JSONArray data = response.getJSONArray("data");
							if (data != null && data.length() > 0) {
								for (int i = 0; i < data.length(); i++) {
									JSONObject item = data.getJSONObject(i);
									HotDotModel model = new Gson().fromJson(
											item.toString(), HotDotModel.class);
									if (model != null) {
										mAdapter.dataSource.add(model);
									}
								}
								mAdapter.notifyDataSetChanged();
							}
						} else {
							ToastUtil.showToast(response.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Same flow as queryArticles, with only the command differing, filling the same adapter.
	 */
	public void queryYizhen(final String pageid) {

		RequestParams params = new RequestParams();
		params.put("cmd", "0209");
		params.put("union_id", unionid); // 从联盟详情传递过来
		params.put("doctor_id", PrefController.getAccount().id);
		params.put("status", "0"); // 0,待审核
		params.put("page_id", pageid);

		if (isRefreshing) {
			llLoading.setVisibility(View.GONE);
		} else {
			llLoading.setVisibility(View.VISIBLE);
		}

		HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {

			@Override
			public void onFinish() {
				super.onFinish();
				onLoad();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				onLoad();
				if (StringUtils.isEquals(pageid, "0")) {
					mAdapter.dataSource.clear();
					mAdapter.notifyDataSetChanged();
				}

				if (response != null && !response.toString().isEmpty()) {
					try {
						if (response.getString("errcode").equals("0")) {
							JSONArray data = response.getJSONArray("data");
							if (data != null && data.length() > 0) {
								for (int i = 0; i < data.length(); i++) {
									JSONObject item = data.getJSONObject(i);
									HotDotModel model = new Gson().fromJson(
											item.toString(), HotDotModel.class);
									if (model != null) {
										mAdapter.dataSource.add(model);
									}
								}
								mAdapter.notifyDataSetChanged();
							}
						} else {
							ToastUtil.showToast(response.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Switching tabs reloads page "0" of the new tab; isRefreshing is not set here, so the overlay
	 * shows unless a pull load is still running.
	 */
	@OnClick(R.id.llConsultTab)
	public void consultTab(View v) {
		isConsultTab = true;
		ivConsult.setVisibility(View.VISIBLE);
		ivFreeClinic.setVisibility(View.INVISIBLE);
		tvConsultTab.setSelected(true);
		tvFreeClinicTab.setSelected(false);
		queryArticles("0");
	}

	@OnClick(R.id.llFreeClinicTab)
	public void freeClinicTab(View v) {
		isConsultTab = false;
		ivConsult.setVisibility(View.INVISIBLE);
		ivFreeClinic.setVisibility(View.VISIBLE);
		tvConsultTab.setSelected(false);
		tvFreeClinicTab.setSelected(true);
		queryYizhen("0");
	}

	@OnItemClick(R.id.xListView)
	public void onClickItem(AdapterView<?> parent, View view, int position,
			long id) {
		if (isRefreshing) {
			return;
		}
	}

	/**
	 * Renders dataSource rows; pass and refuse call dealArticle for the row's model.
	 */
	private class MyAdapter extends CommonListAdapter<HotDotModel> {

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.hot_dot_manage_item, null);
				initView(vh, convertView);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// Rows alternate backgrounds: positions 0 and 2 are white, 1 and 3 gray_fa.
			if (position % 2 == 0) {
				vh.llHotDotItem.setBackgroundColor(getResources().getColor(
						R.color.white));
			} else {
				vh.llHotDotItem.setBackgroundColor(getResources().getColor(
						R.color.gray_fa));
			}

			final HotDotModel model = dataSource.get(position);
			// An empty image path shows the error drawable at once; otherwise the path is appended
			// to a fixed base address.
			if (!StringUtils.isEmpty(model.img)) {
				ImageLoader.getInstance().displayImage(
						"http://img.clinic.example/v1/tfs/" + model.img,
						vh.ivImage,
						Utils.getImageOptions(R.drawable.img_loading,
								R.drawable.img_loading_error));
			} else {
				vh.ivImage.setImageResource(R.drawable.img_loading_error);
			}

			vh.tvTitle.setText(model.title);
			vh.tvContent.setText(model.content);

			// Listeners are only bound while no load is running; a row bound during a load drops
			// those of the item its view showed before, and onLoad binds the rows again.
			if (!isRefreshing) {
				vh.tvPass.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dealArticle(model, "1", "");
					}
				});
				vh.tvRefuse.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dialog is built once; showing it is skipped if it is already
						// visible.
						if (mDialog == null) {
							mDialog = Utils.createInputDialog(mContext);
						}
						if (!mDialog.isShowing()) {
							mDialog.show();
						}

						final EditText editText = (EditText) mDialog
								.findViewById(R.id.tvContent);
						final Button btn_confirm = (Button) mDialog
								.findViewById(R.id.btn_confirm);
						// The confirm listener is replaced on every refuse tap, so it always acts
						// on the model of the row last tapped.
						btn_confirm.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								mDialog.dismiss();
								Utils.showOrHideSoftKey();
								hideSoftKey();

								String refuse_cause = editText.getText()
										.toString();
								// The typed text is sent as the refusal reason and may be empty.
								dealArticle(model, "2", refuse_cause);
							}
						});
					}
				});
			} else {
				vh.tvPass.setOnClickListener(null);
				vh.tvRefuse.setOnClickListener(null);
			}
			return convertView;
		}

		public void initView(ViewHolder vh, View convertView) {
			vh.llHotDotItem = (LinearLayout) convertView
					.findViewById(R.id.hot_dot_item);
			vh.ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
			vh.tvTitle = (TextView) convertView.findViewById(R.id.title);
			vh.tvContent = (TextView) convertView.findViewById(R.id.content);
			vh.tvPass = (TextView) convertView.findViewById(R.id.pass);
			vh.tvRefuse = (TextView) convertView.findViewById(R.id.refuse);
		}

		class ViewHolder {
			ImageView ivImage;
			TextView tvTitle;
			TextView tvContent;
			TextView tvPass;
			TextView tvRefuse;
			LinearLayout llHotDotItem;

		}
	}

	/**
	 * The option value picks the decision as noted below; refuse_cause is added to the request
	 * only for option "2".
	 */
	private void dealArticle(HotDotModel model, String option,
			String refuse_cause) {
		RequestParams params = new RequestParams();
		params.put("cmd", "0406");
		params.put("option_id", model.id);
		params.put("doctor_id", PrefController.getAccount().id);
		params.put("option", option); // 1通过, 2不通过
		if (StringUtils.isEquals(option, "2")) {
			params.put("refuse_cause", refuse_cause);
		}

		// The dialog is closed in both onSuccess and onFinish, so it closes on failure too.
		showLoadingDialog();
		HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {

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

				if (response != null && !response.toString().isEmpty()) {
					try {
						if (response.getString("errcode").equals("0")) {
							ToastUtil.showToast(response.getString("msg"));
							// On success the active tab's first page is reloaded, replacing the
							// whole list with the server's current state.
							if (isConsultTab) {
								queryArticles("0");
							} else {
								queryYizhen("0");
							}
						} else {
							ToastUtil.showToast(response.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

}
