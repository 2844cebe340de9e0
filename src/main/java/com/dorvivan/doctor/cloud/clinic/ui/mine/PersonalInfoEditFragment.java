/*
 * Edits one text field of the doctor's profile and saves it to the server. newInstance stores an
 * edit code and the starting text in the arguments. onCreateView reads them back into type and
 * content, and onViewCreated picks the title from the code. The right action-bar button sends the
 * typed text. Specialty and description use their own requests, while the other fields share
 * updateOtherInfo, which maps the code to one parameter name. On success every path calls
 * mListener with the original code and the text. The description and other-field paths then also
 * hold back navigation for two seconds and pop the page. setListener must be called before a save
 * can succeed, because the listener is called directly.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.Contants;
import com.dorvivan.doctor.cloud.clinic.MainActivity;
import com.dorvivan.doctor.cloud.clinic.base.BaseFragment;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.StringUtils;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.yiyuntong.R;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑个人信息
 * 
 */
public class PersonalInfoEditFragment extends BaseFragment {

	private String title;// 标题
	private String content;// 内容
	/**
	 * Holds the Contants.PERSONAL_EDIT_* code from the arguments, or 0 when it is absent.
	 */
	private int type;// 哪一条
	/**
	 * Internal codes, chosen in onClick and turned into request parameter names in
	 * updateOtherInfo; they are never passed to the listener.
	 */
	private final int UPDATE_HOSPITAL = 1;
	private final int UPDATE_DEPARTMENT = 2;
	private final int UPDATE_POSITION = 3;
	private final int UPDATE_IMG = 4;
	private final int UPDATE_EMAIL = 5;
	private final int UPDATE_PHONE = 6;

	@ViewInject(R.id.max_text_length)
	private TextView tvMaxLength;
	@ViewInject(R.id.etContent)
	private EditText etContent;
	/**
	 * Receives the edit code and saved text once the server answers errcode "0".
	 */
	private UpdateInfoListener mListener;

	public void setListener(UpdateInfoListener listener) {
		this.mListener = listener;
	}

	/**
	 * requestCode should be one of the Contants.PERSONAL_EDIT_* codes; any other value gives an
	 * empty title and sends no request on save.
	 */
	public static PersonalInfoEditFragment newInstance(int requestCode,
			String content) {

		PersonalInfoEditFragment fragment = new PersonalInfoEditFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("personal_edit_key", requestCode);
		bundle.putString("content", content);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		createContentView(R.layout.actionbar, R.layout.person_info_edit);
		// The arguments are read here so that type is set before the switch in onViewCreated runs.
		type = getArguments().getInt("personal_edit_key", 0);
		content = getArguments().getString("content", "");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The code only chooses the title; every field shares the same layout and edit box.
		switch (type) {
		case Contants.PERSONAL_EDIT_HOS_NAME:
			// 修改医院
			title = getString(R.string.info_hospital);

			break;
		case Contants.PERSONAL_EDIT_DEP_NAME:
			// 修改科室
			title = getString(R.string.info_depart);

			break;
		case Contants.PERSONAL_EDIT_POS_NAME:
			// 修改职位
			title = getString(R.string.expert_pos);
			break;
		case Contants.PERSONAL_EDIT_DISEASE_NAME:
			// 修改专家特长
			title = getString(R.string.info_disease);

			break;
		case Contants.PERSONAL_EDIT_INFO_NAME:
			// 修改个人描述
			title = getString(R.string.expert_desc);

			break;
		case Contants.PERSONAL_EDIT_EMA_NAME:
			// 修改邮箱
			title = getString(R.string.info_email);

			break;
		case Contants.PERSONAL_EDIT_SECTION_PHONE_NUM:
			// 修改电话
			title = getString(R.string.info_phone);

			break;

		default:
			title = "";
			break;

		}

		tvTitle.setText(title);
		tvActionBarRight.setVisibility(View.VISIBLE);
		Utils.textViewLeftDrawable(tvActionBarRight, null);
		tvActionBarRight.setText(R.string.save);
		// 设置默认内容
		etContent.setText(StringUtils.isEmpty(content) ? "" : content);
		etContent.addTextChangedListener(new MyTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				super.onTextChanged(s, start, before, count);
				// The counter updates only while the label has text, and that text must parse as
				// an integer or parseInt throws. It shows 40 minus the current length, so 12
				// characters give "28", and more than 40 give a negative number.
				String countStr = tvMaxLength.getText().toString();
				if (!StringUtils.isEmpty(countStr)) {
					int max = Integer.parseInt(countStr);
					int len = 40 - s.toString().length();
					tvMaxLength.setText(len + "");
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v == tvActionBarRight) {
			// 保存修改内容
			String content = etContent.getText().toString();
			// Empty input only shows a toast: no dialog opens and no request is sent.
			if (StringUtils.isEmpty(content)) {
				ToastUtil.showToast(R.string.input_content);

				return;
			}
			// Shown before the branch; each request closes it in both its failure and success
			// callbacks.
			showLoadingDialog();
			if (type == Contants.PERSONAL_EDIT_DISEASE_NAME) {
				// 更新专家特长
				updateExpertIn(content);
			} else if (type == Contants.PERSONAL_EDIT_INFO_NAME) {
				// 更新专家描述
				updateExpertInfo(content);
			} else if (type == Contants.PERSONAL_EDIT_HOS_NAME) {
				// 更新医院
				updateOtherInfo(UPDATE_HOSPITAL, content);
			} else if (type == Contants.PERSONAL_EDIT_DEP_NAME) {
				// 更新科室
				updateOtherInfo(UPDATE_DEPARTMENT, content);
			} else if (type == Contants.PERSONAL_EDIT_POS_NAME) {
				// 更新职位
				updateOtherInfo(UPDATE_POSITION, content);
			} else if (type == Contants.PERSONAL_EDIT_EMA_NAME) {
				// 更新邮箱
				updateOtherInfo(UPDATE_EMAIL, content);
			} else if (type == Contants.PERSONAL_EDIT_SECTION_PHONE_NUM) {
				// 更新电话
				updateOtherInfo(UPDATE_PHONE, content);
			}

		}

	}

	/**
	 * Sends the text as "expertin"; on success it notifies the listener and shows the message, but
	 * stays on this page.
	 */
	private void updateExpertIn(final String content) {
		// 更新专家特长信息
		RequestParams params = new RequestParams();
		params.put("cmd", "0106");
		params.put("doctor_id", PrefController.getAccount().id);
		params.put("expertin", content);
		HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				closeLoadingDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				closeLoadingDialog();
				if (response == null || response.toString().isEmpty()) {
					return;
				}
				try {
					if (response.getString("errcode").equals("0")) {
						// type is the Contants code from the arguments, so the listener never sees
						// an UPDATE_* value.
						mListener.updateInfo(type, content);
						ToastUtil.showToast(response.getString("msg"));

					} else {
						ToastUtil.showToast(response.getString("msg"));

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Sends the text as "info" under the same command that updateOtherInfo uses.
	 */
	private void updateExpertInfo(final String content) {
		// 更新专家描述信息
		RequestParams params = new RequestParams();
		params.put("cmd", "0107");
		params.put("doctor_id", PrefController.getAccount().id);
		params.put("info", content);
		HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				closeLoadingDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				closeLoadingDialog();
				if (response == null || response.toString().isEmpty()) {
					return;
				}
				try {
					if (response.getString("errcode").equals("0")) {
						mListener.updateInfo(type, content);
						ToastUtil.showToast(response.getString("msg"));
						// 延时返回上一级
						((MainActivity) getActivity()).canBack = false;// 暂不允许返回
						tvActionBarLeft.setEnabled(false);
						// The ticks do nothing; after 2000 ms onFinish sets canBack back to true
						// and presses back, so the page closes about two seconds after success.
						new CountDownTimer(2000,1000){
							@Override
							public void onTick(long millisUntilFinished) {
								
							}

							@Override
							public void onFinish() {
								((MainActivity) getActivity()).canBack = true;// 允许返回
								getActivity().onBackPressed();
								
							}
							
							
						}.start();
						

					} else {
						ToastUtil.showToast(response.getString("msg"));

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Every update sends cmd and doctor_id plus one field chosen by updatetype, for example
	 * UPDATE_POSITION as clinic_name and UPDATE_PHONE as dep_tel; an unknown updatetype adds no
	 * field.
	 */
	private void updateOtherInfo(final int updatetype, final String content) {
		// 更新其他信息
		RequestParams params = new RequestParams();
		params.put("cmd", "0107");
		params.put("doctor_id", PrefController.getAccount().id);
		// updatetype picks only the parameter name; the listener and toast later use the field
		// type and this content.
		switch (updatetype) {
		case UPDATE_HOSPITAL:
			params.put("hos_name", content);
			break;
		case UPDATE_DEPARTMENT:
			params.put("dep_name", content);
			break;
		case UPDATE_POSITION:
			params.put("clinic_name", content);
			break;
		case UPDATE_IMG:
			params.put("img", content);
			break;
		case UPDATE_EMAIL:
			params.put("email", content);
			break;
		case UPDATE_PHONE:
			params.put("dep_tel", content);
			break;

		default:
			break;
		}
		HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				closeLoadingDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				closeLoadingDialog();
				if (response == null || response.toString().isEmpty()) {
					return;
				}
				try {
					if (response.getString("errcode").equals("0")) {
						mListener.updateInfo(type, content);
						ToastUtil.showToast(response.getString("msg"));

						// 延时返回上一级
						((MainActivity) getActivity()).canBack = false;// 暂不允许返回
						tvActionBarLeft.setEnabled(false);
						new CountDownTimer(2000,1000){
							@Override
							public void onTick(long millisUntilFinished) {
								
							}

							@Override
							public void onFinish() {
								((MainActivity) getActivity()).canBack = true;// 允许返回
								getActivity().onBackPressed();
								
							}
							
							
						}.start();
						

					} else {
						ToastUtil.showToast(response.getString("msg"));

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	public void onStop() {
		super.onStop();
		// Hides the soft keyboard on stop, using the action bar button's window token, since the
		// edit box may still hold focus when the page leaves.
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(tvActionBarRight.getWindowToken(), 0);
	}

	/**
	 * Implemented by the page that opens this editor, and set through setListener.
	 */
	interface UpdateInfoListener {
		public void updateInfo(int type, String content);
	}

}
