/*
 * Shows the alliance passed in through newInstance: a list header with its picture, name and
 * description, the signed-in doctor's own card, and a row of avatars for its master and admins,
 * with the other members in the list below. onViewCreated builds the header and the adapter, then
 * calls getMembers. The reply to getMembers fills the shared members list and the adapter, and
 * fills the header through addMembers and addMyself. addMyself sets myType from the doctor's own
 * entry, and onClick reads myType to decide whether the member-management screen may open. That
 * screen gets this fragment as its listener, so its updateMembers call reloads everything.
 */
package com.dorvivan.doctor.cloud.clinic.ui.alliance;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvivan.doctor.cloud.clinic.base.BaseFragment;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.model.AllianceMembetModel;
import com.dorvivan.doctor.cloud.clinic.model.AllianceModel;
import com.dorvivan.doctor.cloud.clinic.model.LoginUser;
import com.dorvivan.doctor.cloud.clinic.ui.alliance.adapter.MyAllianceAdpter;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.StringUtils;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.doctor.cloud.clinic.utils.xlistview.XListView;
import com.dorvivan.yiyuntong.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams") public class MyAllianceFragment extends BaseFragment implements OnUpdateMemberListener {
	@ViewInject(R.id.xListView) private XListView mListView;
	private MyAllianceAdpter mAdapter;
	private AllianceModel allianceModel;
	private ImageView ivAlliance;
	private TextView tvAllianceName;
	private TextView tvAllianceDesc;
	private TextView tvArticle;
	private TextView tvYizhen;
	private TextView tvMember;
	private TextView tvHot;
	private CircleImageView ivAllicer;
	private TextView tvAllicerName;
	private TextView tvAllicerInfo;
	private TextView tvAllicerStatus;
	/**
	 * Every parsed member of the last reply, the signed-in doctor included; the adapter holds the
	 * same entries minus that doctor.
	 */
	List<AllianceMembetModel> members = new ArrayList<AllianceMembetModel>();
	private LinearLayout llAvatarContainer;
	/**
	 * The signed-in doctor's role from the last reply: 1 for master, 2 for admin, 0 for a plain
	 * member. It stays 0 until a reply lists that doctor.
	 */
	private int myType;

	/**
	 * Passes the alliance as a serialized argument under "allianceModel". onCreateView reads it
	 * back under the same key, so the two keys must match.
	 */
	public static MyAllianceFragment newInstance(AllianceModel allianceModel) {
		MyAllianceFragment fragment = new MyAllianceFragment();
		Bundle args = new Bundle();
		args.putSerializable("allianceModel", allianceModel);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		createContentView(R.layout.actionbar, R.layout.manage_member);
		// Read here, before onViewCreated runs, because addHeader and every request use
		// allianceModel's fields.
		allianceModel = (AllianceModel) getArguments().getSerializable("allianceModel");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private void addHeader() {
		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.manage_member_header, null);
		ivAlliance = (ImageView) headerView.findViewById(R.id.ivImage);
		tvAllianceName = (TextView) headerView.findViewById(R.id.tvTitle);
		tvAllianceDesc = (TextView) headerView.findViewById(R.id.tvDesc);
		ivAllicer = (CircleImageView) headerView.findViewById(R.id.alliancer_avtar);
		tvAllicerName = (TextView) headerView.findViewById(R.id.doctor_name);
		tvAllicerStatus = (TextView) headerView.findViewById(R.id.doctor_certi);
		tvAllicerInfo = (TextView) headerView.findViewById(R.id.doctor_info);
		tvArticle = (TextView) headerView.findViewById(R.id.tvArticle);
		tvYizhen = (TextView) headerView.findViewById(R.id.tvYizhen);
		tvMember = (TextView) headerView.findViewById(R.id.tvMember);
		tvHot = (TextView) headerView.findViewById(R.id.tvHotDot);
		llAvatarContainer = (LinearLayout) headerView.findViewById(R.id.llAvatarContainer);
		
		tvArticle.setOnClickListener(this);
		tvYizhen.setOnClickListener(this);
		tvMember.setOnClickListener(this);
		tvHot.setOnClickListener(this);
		mListView.addHeaderView(headerView);
		// The picture is only requested when the model names one; otherwise the view keeps what
		// its layout sets.
		if (!StringUtils.isEmpty(allianceModel.img)) {
			ImageLoader.getInstance().displayImage("http://img.clinic.example/v1/tfs/" + allianceModel.img, ivAlliance, Utils.getImageOptions(R.drawable.img_loading, R.drawable.img_loading_error));
		}
		tvAllianceName.setText(allianceModel.name);
		tvAllianceDesc.setText(allianceModel.info);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tvTitle.setText(R.string.my_alliance);
		// Both pull gestures are off: the member list comes in one request and is reloaded only
		// through updateMembers.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		// The header is built and added before setAdapter. getMembers runs last, because its reply
		// writes into the header views and into the adapter created here.
		addHeader();
		mAdapter = new MyAllianceAdpter();
		mListView.setAdapter(mAdapter);
		getMembers();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == tvArticle) {
			// Type 0 opens the publish-dynamic form, bound to this alliance's id so the post goes
			// to it.
			fController.addFragment(new PubDynamicAddProductFragment(0, allianceModel.id));
		} else if (v == tvYizhen) {
			// no screen is opened for this entry
		} else if (v == tvMember) {
			// Plain members cannot open member management. Neither can anyone before a reply has
			// set myType.
			if (myType == 0) {
				return;
			}
			MemberManageFragment fragment = MemberManageFragment.newInstance(allianceModel.id, myType);
			// Hands this fragment to the management screen as its listener, so updateMembers can
			// reload this screen after members change.
			fragment.setListener(this);
			fController.addFragment(fragment);
		} else if (v == tvHot) {
			// Hot management gets the alliance id and the signed-in doctor's id.
			fController.addFragment(HotManageFragment.newInstance(allianceModel.id, PrefController.getAccount().id));
		}
	}

	/**
	 * Requests the member list with command 0206, the doctor id and the alliance id. members is
	 * emptied when the request is sent and the adapter when the reply arrives, so a reload starts
	 * from empty lists.
	 */
	private void getMembers() {
		RequestParams params = new RequestParams();
		params.put("cmd", "0206");
		params.put("doctor_id", PrefController.getAccount().id);
		params.put("union_id", allianceModel.id);
		members.clear();
		HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// A reply that comes after the screen has been left changes nothing.
				if (getActivity() == null) {
					return;
				}
				mAdapter.dataSource.clear();
				mAdapter.notifyDataSetChanged();
				if (response != null && !response.toString().isEmpty()) {
					try {
						// Only errcode "0" counts as success. Any other code shows the server's
						// msg as a toast and leaves the list empty.
						if (response.getString("errcode").equals("0")) {
							JSONArray array = response.getJSONArray("data");
							// An empty data array returns here. The list stays empty while the
							// avatar row and own card keep whatever an earlier reply put there.
							if (array != null && array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject member = array.getJSONObject(i);
									// Each array element is turned back into text and parsed by
									// Gson into a member model.
									AllianceMembetModel membetModel = new Gson().fromJson(member.toString(), AllianceMembetModel.class);
									if (allianceModel != null && membetModel != null) {
										members.add(membetModel);
										// The signed-in doctor goes into members, which feeds the
										// header, but not into the adapter, so the list shows only
										// the others. Example: three entries, one of them the
										// doctor, give members 3 and the list 2 rows.
										if (!isMyself(membetModel)) {
											mAdapter.dataSource.add(membetModel);
										}
									}
								}
								mAdapter.notifyDataSetChanged();
								if (members.size() > 0) {
									addMembers(members);
								}
							} else {
								return;
							}
						} else {
							ToastUtil.showToast(response.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}
		});
	}

	/**
	 * Rebuilds the avatar row. removeAllViews comes first so that a reload doesn't stack a second
	 * set of avatars. Only masters and admins get an avatar. The signed-in doctor's own entry,
	 * whatever its role, also fills the header card through addMyself.
	 */
	private void addMembers(List<AllianceMembetModel> membets) {
		llAvatarContainer.removeAllViews();
		for (int i = 0; i < membets.size(); i++) {
			AllianceMembetModel membetModel = membets.get(i);
			if (isAlliancer(membetModel)) {
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.avatar_img, null);
				llAvatarContainer.addView(view);
				CircleImageView avatar = (CircleImageView) view.findViewById(R.id.avatar);
				TextView certi = (TextView) view.findViewById(R.id.certi);
				TextView name = (TextView) view.findViewById(R.id.name);
				certi.setVisibility(View.VISIBLE);
				if (!StringUtils.isEmpty(membetModel.img)) {
					ImageLoader.getInstance().displayImage("http://img.clinic.example/v1/tfs/" + membetModel.img, avatar, Utils.getImageOptions(R.drawable.default_avatar));
				}
				name.setText(membetModel.doctor_name);
				// The master test comes first, so an entry flagged both master and admin is
				// labelled as master.
				if (StringUtils.isEquals(membetModel.is_master, "1")) {
					certi.setText(R.string.alliancer);
					certi.setTextColor(getResources().getColor(R.color.red_ea));
				} else if (StringUtils.isEquals(membetModel.is_admin, "1")) {
					certi.setText(R.string.manager);
					certi.setTextColor(getResources().getColor(R.color.action_bar));
				} else {
					certi.setText(R.string.union_member);
				}
			}
			if (isMyself(membetModel)) {
				addMyself(membetModel);
			}
		}

	}

	/**
	 * Fills the own card and sets myType. Masters and admins also get the yizhen, member and hot
	 * entries made visible; for a plain member those keep their layout visibility. Example:
	 * is_master "1" with is_admin "0" gives myType 1 and the alliancer label.
	 */
	private void addMyself(AllianceMembetModel membetModel) {
		if (!StringUtils.isEmpty(membetModel.img)) {
			ImageLoader.getInstance().displayImage("http://img.clinic.example/v1/tfs/" + membetModel.img, ivAllicer, Utils.getImageOptions(R.drawable.default_avatar));
		}
		tvAllicerName.setText(membetModel.doctor_name);
		tvAllicerInfo.setText(membetModel.info);
		if (StringUtils.isEquals(membetModel.is_master, "1")) {
			myType = 1;
			tvAllicerStatus.setText(R.string.alliancer);
			tvYizhen.setVisibility(View.VISIBLE);
			tvMember.setVisibility(View.VISIBLE);
			tvHot.setVisibility(View.VISIBLE);
		} else if (StringUtils.isEquals(membetModel.is_admin, "1")) {
			myType = 2;
			tvAllicerStatus.setText(R.string.manager);
			tvYizhen.setVisibility(View.VISIBLE);
			tvMember.setVisibility(View.VISIBLE);
			tvHot.setVisibility(View.VISIBLE);
		} else {
			myType = 0;
			tvAllicerStatus.setText(R.string.alliance_member);
		}
	}

	/**
	 * True when the entry's master or admin flag equals "1". False for a null entry or while
	 * allianceModel is unset.
	 */
	private boolean isAlliancer(AllianceMembetModel membetModel) {
		if (allianceModel == null) {
			return false;
		}
		if (membetModel == null) {
			return false;
		}
		return StringUtils.isEquals(membetModel.is_master, "1") || StringUtils.isEquals(membetModel.is_admin, "1");
	}

	/**
	 * Matches the entry's doctor_id against the signed-in account's id.
	 */
	private boolean isMyself(AllianceMembetModel membetModel) {
		if (allianceModel != null && membetModel == null) {
			return false;
		}
		LoginUser loginUser = PrefController.getAccount();
		return StringUtils.isEquals(membetModel.doctor_id, loginUser.id);
	}

	@Override
	public void updateMembers() {
		getMembers();
	}

}
