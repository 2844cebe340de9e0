/*
 * Shows one doctor's profile from a DoctorFriendModel passed in through the fragment arguments,
 * and builds an action menu whose choices depend on a type string and on how the viewed doctor
 * relates to the logged-in account. newInstance stores the model and type in a Bundle.
 * onViewCreated reads them back, fills the text fields and avatar, and attaches the action-bar
 * listener. Only when that button is tapped does the code show rlDialog and attach the handlers
 * for send message (opens ChatActivity), add friend (swaps in ApplyFriendFragment) and set or
 * cancel admin (setData). setData posts cmd "0408", and a successful reply shows a dialog,
 * navigates back and flips the admin label.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvivan.doctor.cloud.clinic.base.BaseFragment;
import com.dorvivan.doctor.cloud.clinic.chat.activity.ChatActivity;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.model.DoctorFriendModel;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.RoundedImageView.RoundedImageView;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.yiyuntong.R;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友信息
 */
public class MyFriendInfoFragment extends BaseFragment {
	/**
	 * Views bound by id through the ViewInject annotation; this class never assigns them itself
	 * and first reads them in onViewCreated.
	 */
	@ViewInject(R.id.avatar)
	RoundedImageView ivAvatar;
	@ViewInject(R.id.tvId)
	TextView tvId;
	@ViewInject(R.id.tvName)
	TextView tvName;
	@ViewInject(R.id.tvDepart)
	TextView tvDepart;
	@ViewInject(R.id.tvDisease)
	TextView tvDisease;
	@ViewInject(R.id.tvHospital)
	TextView tvHospital;
	@ViewInject(R.id.tvEmail)
	TextView tvEmail;
	@ViewInject(R.id.tvPhone)
	TextView tvPhone;
	@ViewInject(R.id.tvExpertPos)
	TextView tvExpertPos;
	@ViewInject(R.id.tvExpertDesc)
	TextView tvExpertDesc;
	/**
	 * tvAddAdmin and tvAddFriend are only ever made visible here, never hidden, and only by the
	 * branches that offer those actions.
	 */
	@ViewInject(R.id.addAdmin)
	TextView tvAddAdmin;
	@ViewInject(R.id.addFriend)
	TextView tvAddFriend;
	@ViewInject(R.id.sendMessage)
	TextView tvSendMessage;
	/**
	 * The action panel. The action-bar tap shows it; send-message handlers hide it, and so do the
	 * branches where the viewed doctor is the account itself or the master.
	 */
	@ViewInject(R.id.dialog)
	RelativeLayout rlDialog;

	private String uid;
	/**
	 * Menu mode read from the arguments: "0", "1" and "2" each pick a branch in the action-bar
	 * listener. Being static, it is one value shared by every instance and holds whatever the
	 * latest onViewCreated read.
	 */
	private static String type;

	private DoctorFriendModel model;
	/**
	 * Copy of model.is_friend taken in onViewCreated; the type "2" send handlers compare it with
	 * "1" to choose messageRelation "5", else "4".
	 */
	private String isFriend;

	/**
	 * onViewCreated reads the same "model" and "type" keys, so a fragment built any other way has
	 * no model to show. putSerializable requires DoctorFriendModel to be Serializable.
	 */
	public static MyFriendInfoFragment newInstance(DoctorFriendModel model, String type) {
		MyFriendInfoFragment fragment = new MyFriendInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("model", model);
		bundle.putString("type", type);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Both layouts are handed over before super.onCreateView runs, and its result is returned
		// as this fragment's view.
		createContentView(R.layout.actionbar, R.layout.fragment_my_friend_info);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View contentView, Bundle savedInstanceState) {
		super.onViewCreated(contentView, savedInstanceState);

		// The right action-bar button becomes the menu trigger, showing "... " with its left
		// drawable cleared.
		tvTitle.setText(R.string.friend_info);
		tvActionBarRight.setVisibility(View.VISIBLE);
		tvActionBarRight.setText("... ");
		Bundle bundle = getArguments();
		// If the arguments or the "model" entry are missing, a NullPointerException follows here
		// or at the model.is_friend read below.
		model = (DoctorFriendModel) bundle.getSerializable("model");

		type = bundle.getString("type");
		Utils.textViewLeftDrawable(tvActionBarRight, null);

		isFriend = model.is_friend;

		// Each tap re-runs the branch logic and replaces the button listeners, because
		// setOnClickListener keeps only the last listener. With a type other than "0", "1" or "2",
		// the panel opens but no handler is attached.
		tvActionBarRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				rlDialog.setVisibility(View.VISIBLE);


				// Type "0" offers only send message: a single-type chat with messageRelation "5".
				// It is the only branch that sets chatType.
				if ("0".equals(type)) {
					tvSendMessage.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							rlDialog.setVisibility(View.GONE);
							Intent intent = new Intent(getActivity(), ChatActivity.class);
							intent.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
							// The chat user id is "doctor" prefixed to the id, so doctor_id "123"
							// becomes "doctor123". Every send handler below builds it the same
							// way.
							intent.putExtra("userId", "doctor"+model.doctor_id);
							intent.putExtra("receiverHeadImg", model.img);
							intent.putExtra("img", model.img);
							intent.putExtra("receiverName", model.doctor_name);
							intent.putExtra("messageRelation", "5");
							Log.i("info","model.doctor_id==>"+model.doctor_id);
							startActivity(intent);

						}
					});
				} else if ("1".equals(type)) {

					// Type "1" offers add friend and send message, and its messages always use
					// messageRelation "4".
					tvAddFriend.setVisibility(View.VISIBLE);
					tvAddFriend.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Replaces this screen through fController with the friend
									// application screen for the same model.
									fController.replaceFragment(ApplyFriendFragment.newInstance(model,1));
								}
							});
					tvSendMessage.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							rlDialog.setVisibility(View.GONE);
							Intent intent = new Intent(getActivity(), ChatActivity.class);
							intent.putExtra("userId", "doctor" + model.doctor_id);
							intent.putExtra("receiverHeadImg", model.img);
							intent.putExtra("img", model.img);
							intent.putExtra("receiverName", model.doctor_name);
							intent.putExtra("messageRelation", "4");
							Log.i("info","model.doctor_id==>"+model.doctor_id);
							startActivity(intent);

						}
					});
				} else if ("2".equals(type)) {

					// Type "2" checks whether the logged-in account is the master. For example,
					// account id "7" and master_id "9" take this branch, while equal ids take the
					// master branch further down.
					if (!model.master_id.equals(PrefController.getAccount().id)) {//非盟主登陆

						if ("0".equals(model.is_master)) {//被查看人不是盟主


							// Viewing one's own profile offers nothing. The panel is hidden and
							// the trigger disabled, so later taps do not reach this listener.
							if (model.doctor_id.equals(PrefController.getAccount().id)) {//d_id 是本人
								Log.i("本人不是盟主", "");
								rlDialog.setVisibility(View.GONE);
								tvActionBarRight.setEnabled(false);
							} else {
								// Not a friend: add friend plus send message. Because isFriend
								// equals model.is_friend, which is "0" here, the send handler in
								// this branch always sends messageRelation "4".
								if ("0".equals(model.is_friend)) {//不是好友，可以申请加好友

									Log.i("本人不是盟主,并且不是好友", "");
									tvAddFriend.setVisibility(View.VISIBLE);
									tvAddFriend.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													fController.replaceFragment(ApplyFriendFragment.newInstance(model,1));//加好友
												}
											});

									tvSendMessage.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											rlDialog.setVisibility(View.GONE);
											Intent intent = new Intent(getActivity(), ChatActivity.class);
											intent.putExtra("userId", "doctor" + model.doctor_id);
											intent.putExtra("receiverHeadImg", model.img);
											intent.putExtra("img", model.img);
											intent.putExtra("receiverName", model.doctor_name);
											if (isFriend.equals("1")) {
												intent.putExtra("messageRelation", "5");
											} else {
												intent.putExtra("messageRelation", "4");
											}
											startActivity(intent);

										}
									});

								} else {//是好友，则发送信息

									// Any is_friend other than "0" lands here, so "1" gives
									// messageRelation "5" and any other unexpected value gives
									// "4".
									tvSendMessage.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											rlDialog.setVisibility(View.GONE);
											Intent intent = new Intent(getActivity(), ChatActivity.class);
											intent.putExtra("userId", "doctor" + model.doctor_id);
											intent.putExtra("receiverHeadImg", model.img);
											intent.putExtra("receiverName", model.doctor_name);
											intent.putExtra("img", model.img);
											if (isFriend.equals("1")) {
												intent.putExtra("messageRelation", "5");
											} else {
												intent.putExtra("messageRelation", "4");
											}
											startActivity(intent);

										}
									});
								}

							}

						}
						//当前登录用户不是盟主，被查看人is_master不为0：只能加好友或发送信息
						else {
							// The viewed doctor's is_master is not "0", and the same friend or
							// not-friend choice is made, with no check for the account's own id.
							if ("0".equals(model.is_friend)) {//不是好友，可以申请加好友

								Log.i("本人不是盟主,并且不是好友", "");
								tvAddFriend.setVisibility(View.VISIBLE);
								tvAddFriend.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												fController.replaceFragment(ApplyFriendFragment.newInstance(model,1));//加好友
											}
										});

								tvSendMessage.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										rlDialog.setVisibility(View.GONE);
										Intent intent = new Intent(getActivity(), ChatActivity.class);
										intent.putExtra("userId", "doctor" + model.doctor_id);
										intent.putExtra("receiverHeadImg", model.img);
										intent.putExtra("img", model.img);
										intent.putExtra("receiverName", model.doctor_name);
										if (isFriend.equals("1")) {
											intent.putExtra("messageRelation", "5");
										} else {
											intent.putExtra("messageRelation", "4");
										}
										startActivity(intent);

									}
								});

							} else {//是好友，则发送信息

								tvSendMessage.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										rlDialog.setVisibility(View.GONE);
										Intent intent = new Intent(getActivity(), ChatActivity.class);
										intent.putExtra("userId", "doctor" + model.doctor_id);
										intent.putExtra("receiverHeadImg", model.img);
										intent.putExtra("img", model.img);
										intent.putExtra("receiverName", model.doctor_name);
										if (isFriend.equals("1")) {
											intent.putExtra("messageRelation", "5");
										} else {
											intent.putExtra("messageRelation", "4");
										}
										startActivity(intent);

									}
								});
							}
						}
					} else {//当前登录用户是盟主

						// The logged-in master viewing a doctor whose is_master is "1" gets no
						// menu: the panel is hidden and the trigger disabled.
						if ("1".equals(model.is_master)) {//是盟主
							rlDialog.setVisibility(View.GONE);
							tvActionBarRight.setEnabled(false);
						} else {
							// The four branches below cover is_friend and is_admin values of "0"
							// or "1". Any other pair attaches no handlers, leaving an open panel
							// with no actions.
							if ("1".equals(model.is_friend) && "0".equals(model.is_admin)) {//是好友，且不是管理员，可以设置管理员
								tvAddAdmin.setVisibility(View.VISIBLE);

								// The label shows the set-admin text, and its handler sends option
								// "1". setData flips the label once the server confirms.
								tvAddAdmin.setText("设置管理员");
								tvAddAdmin.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										Log.i("----->", "------");
										// setData only starts the request. The dialog, the back
										// navigation and the label change follow its reply.
										setData("1");

									}
								});

								tvSendMessage.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										rlDialog.setVisibility(View.GONE);
										Intent intent = new Intent(getActivity(), ChatActivity.class);
										intent.putExtra("userId", "doctor" + model.doctor_id);
										intent.putExtra("receiverHeadImg", model.img);
										intent.putExtra("img", model.img);
										intent.putExtra("receiverName", model.doctor_name);
										if (isFriend.equals("1")) {
											intent.putExtra("messageRelation", "5");
										} else {
											intent.putExtra("messageRelation", "4");
										}
										startActivity(intent);

									}
								});
							} else if ("1".equals(model.is_friend) && "1".equals(model.is_admin)) {//是好友，是管理员，可以取消管理员
								tvAddAdmin.setVisibility(View.VISIBLE);

								// Already an admin, so the label shows the cancel text and the
								// handler sends option "0".
								tvAddAdmin.setText("取消管理员");
								tvAddAdmin.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										setData("0");

									}
								});
								tvSendMessage.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										rlDialog.setVisibility(View.GONE);
										Intent intent = new Intent(getActivity(), ChatActivity.class);
										intent.putExtra("userId", "doctor" + model.doctor_id);
										intent.putExtra("receiverHeadImg", model.img);
										intent.putExtra("img", model.img);
										intent.putExtra("receiverName", model.doctor_name);
										if (isFriend.equals("1")) {
											intent.putExtra("messageRelation", "5");
										} else {
											intent.putExtra("messageRelation", "4");
										}
										startActivity(intent);

									}
								});
							} else if ("0".equals(model.is_friend) && "0".equals(model.is_admin)) {//不是好友，不是管理员，可以申请加好友，设置管理员
								// Not a friend and not an admin: all three actions are shown. The
								// send handler resolves to messageRelation "4", since isFriend is
								// "0".
								Log.i("d_id 不是本人,并且不是好友", "");
								tvAddFriend.setVisibility(View.VISIBLE);
								tvAddFriend.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										fController.replaceFragment(ApplyFriendFragment.newInstance(model,1));
									}
								});
								tvAddAdmin.setVisibility(View.VISIBLE);

								tvAddAdmin.setText("设置管理员");
								tvAddAdmin.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										Log.i("----->", "------");
										setData("1");

									}
								});

								tvSendMessage.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										rlDialog.setVisibility(View.GONE);
										Intent intent = new Intent(getActivity(), ChatActivity.class);
										intent.putExtra("userId", "doctor" + model.doctor_id);
										intent.putExtra("receiverHeadImg", model.img);
										intent.putExtra("img", model.img);
										intent.putExtra("receiverName", model.doctor_name);
										if (isFriend.equals("1")) {
											intent.putExtra("messageRelation", "5");
										} else {
											intent.putExtra("messageRelation", "4");
										}
										startActivity(intent);

									}
								});
							} else if ("0".equals(model.is_friend) && "1".equals(model.is_admin)) {//不是好友，是管理员，可以申请加好友，取消管理员
								// Not a friend but an admin: add friend, cancel admin (option "0")
								// and send message with messageRelation "4".
								tvAddFriend.setVisibility(View.VISIBLE);
								tvAddFriend.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										fController.replaceFragment(ApplyFriendFragment.newInstance(model,1));
									}
								});
								tvAddAdmin.setVisibility(View.VISIBLE);

								tvAddAdmin.setText("取消管理员");
								tvAddAdmin.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										Log.i("----->", "------");
										setData("0");

									}
								});

								tvSendMessage.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										rlDialog.setVisibility(View.GONE);
										Intent intent = new Intent(getActivity(), ChatActivity.class);
										intent.putExtra("userId", "doctor" + model.doctor_id);
										intent.putExtra("receiverHeadImg", model.img);
										intent.putExtra("img", model.img);
										intent.putExtra("receiverName", model.doctor_name);
										if (isFriend.equals("1")) {
											intent.putExtra("messageRelation", "5");
										} else {
											intent.putExtra("messageRelation", "4");
										}
										startActivity(intent);

									}
								});
							}
						}

					}


				}
			}
		});


		// The profile fields are filled on every view creation, independent of the menu logic.
		// tvId shows the raw doctor_id.
		tvEmail.setText(model.email);
		tvName.setText(model.doctor_name);
		tvHospital.setText(model.hos_name);
		tvPhone.setText(model.dep_tel);
		tvDepart.setText(model.dep_name);
		tvDisease.setText(model.expertin);
		tvId.setText(model.doctor_id);
		// The position shows clinic_name followed by two spaces and level_name, with level_name
		// left off when it is null or empty. For example, "Cardiology" and "Chief" give
		// "Cardiology  Chief", and a null clinic_name prints as "null" through string
		// concatenation.
		if (model.level_name == null || "".equals(model.level_name)) {
			tvExpertPos.setText(model.clinic_name + "  ");
		} else {
			tvExpertPos.setText(model.clinic_name + "  " + model.level_name);
		}
		tvExpertDesc.setText(model.info);
		// The avatar address is a fixed base path with model.img appended, and ImageLoader loads
		// it into the rounded view.
		ImageLoader.getInstance().displayImage("http://img.clinic.example/v1/tfs/" + model.img, ivAvatar);

	}


	/**
	 * option is the value sent with cmd "0408". The set-admin handlers pass "1" and the cancel
	 * handlers pass "0". doctor_id is the logged-in account and option_id is the doctor being
	 * viewed.
	 */
	public void setData(final String option) {
		// The request sends the account id as doctor_id, the viewed doctor as option_id, and the
		// model's union_id.
		RequestParams params = new RequestParams();
		params.put("cmd", "0408");
		params.put("doctor_id", PrefController.getAccount().id);
		params.put("union_id", model.union_id);
		params.put("option_id", model.doctor_id);
		params.put("option", option);
		// The post is asynchronous and the callbacks arrive later, so the fragment may already be
		// detached by then. That is why onSuccess checks getActivity.
		HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
			                      Throwable throwable) {
				// A failure only goes to the base handler. The label and the panel stay as they
				// were, so the user can tap again.
				super.onFailure(statusCode, headers, responseString, throwable);

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Base handling runs first, before the reply is inspected.
				super.onSuccess(statusCode, headers, response);
				// errcode "0" confirms the change and flips the label; any other code shows the
				// server's msg. A missing key throws JSONException, which is printed.
				if (getActivity() != null && response != null && !response.toString().isEmpty()) {
					try {
						String errorcode = response.getString("errcode");
						Log.i("===========<<", errorcode);
						if (errorcode.equals("0")) {
							Utils.createOneBtnDiolog(getActivity(), "操作成功").show();
							// Navigates back right after showing the dialog, then updates the
							// label. The label goes from the set text to the cancel text for
							// option "1", and the other way for "0".
							getActivity().onBackPressed();
							tvAddAdmin.setText("1".equals(option) ? "取消管理员" : "设置管理员");
						} else {
							// optString returns an empty string when msg is absent, so an
							// unexplained error shows an empty toast rather than throwing.
							ToastUtil.showToast(response.optString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});
	}
}
