/*
 * Collects bank card details, lets the user choose the bank and card type on two wheels, and
 * submits them. chooseType writes the choice into tvCardType as the bank name and the card type
 * separated by a space. The next button splits that text back into bankName and cardType, then
 * setData posts everything with the stored account id. Only after errcode "0" are the fields
 * returned through setResult(RESULT_OK) and the activity finished. Any other reply just shows the
 * server message.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.base.BaseActivity;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.doctor.cloud.clinic.utils.widgets.wheel.WheelView;
import com.dorvivan.doctor.cloud.clinic.utils.widgets.wheel.adapters.ArrayWheelAdapter;
import com.dorvivan.yiyuntong.R;

import org.apache.http.Header;
import org.json.JSONObject;

@ContentView(R.layout.activity_set_bank_card)
public class SetBankCardActivity extends BaseActivity {

	/**
	 * Wheel positions index straight into cards and cardTypes, so their order decides what each
	 * row selects; no name contains a space, which the split on the next button relies on.
	 */
	private static String[] cards = new String[] { "交通银行", "北京银行", "中国光大银行",
			"中信银行", "中国银行", "华夏银行", "招商银行", "中国工商银行", "中国建设银行", "广发银行" }; // 银行卡
	private WheelView wheelCard, wheelCardType;
	private String[] cardTypes = new String[] { "储蓄卡", "借记卡" };
	private static String bankBin[] = new String[] {};
	private String bankName, cardType;
	@ViewInject(R.id.et_mobile)
	private EditText etMobile;
	@ViewInject(R.id.et_name)
	private EditText etName;
	@ViewInject(R.id.btnNext)
	private TextView btnNext;
	@ViewInject(R.id.et_input_bank_card)
	private EditText etCard;
	@ViewInject(R.id.tv_choose_type)
	private TextView tvCardType;
	@ViewInject(R.id.check)
	private CheckBox checkBox;
	@ViewInject(R.id.tv_agree)
	private TextView tvAgree;

	private String curCard;
	private String curCardType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvTitle.setText(R.string.set_card);
		// The agreement text opens the bank user agreement screen.
		tvAgree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetBankCardActivity.this,
						BankUserAgree.class);
				startActivity(intent);
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String pho = etMobile.getText().toString();
				String card = etCard.getText().toString();
				String type = tvCardType.getText().toString();
				// For example, "招商银行 储蓄卡" splits into ["招商银行", "储蓄卡"]; a label without a space
				// gives one element and falls to the incomplete-input toast.
				String[] split = type.split(" ");
				// Only the phone, the card number and the type label are required here; the name
				// may be empty.
				if (pho != null && !"".equals(pho) && !"".equals(card)
						&& card != null && type != null && !"".equals(type)) {

					if (split != null && !(split.length == 0)
							&& !(split.length == 1)) {
						bankName = split[0];
						cardType = split[1];
						Log.i("--------------->", bankName + cardType);
						// The card goes back to the caller only once the server has accepted it.
						setData();
					} else {
						ToastUtil.showToast("请把信息填写完整");
					}
				} else {
					ToastUtil.showToast("请把信息填写完整");
				}
			}
		});

	}

	@OnClick(R.id.tv_choose_type)
	public void chooseType(View view) {
		// Each tap builds a fresh dialog and wheels, replacing the previous wheel fields.
		final Dialog dialog = Utils.createWheelDialog(this);
		wheelCard = (WheelView) dialog.findViewById(R.id.wheel_bank);
		wheelCardType = (WheelView) dialog.findViewById(R.id.wheel_bank_type);
		// Four bank rows and two type rows are visible, and both wheels wrap around at the ends.
		wheelCard.setVisibleItems(4);
		wheelCardType.setVisibleItems(2);
		wheelCard.setViewAdapter(new ArrayWheelAdapter<String>(this, cards));
		wheelCardType.setViewAdapter(new ArrayWheelAdapter<String>(this,
				cardTypes));
		wheelCard.setCyclic(true);
		wheelCardType.setCyclic(true);
		Button sureBtn = (Button) dialog.findViewById(R.id.btnConfirm);
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The single space between bank and type is the separator the next button splits
				// on.
				tvCardType.setText(cards[wheelCard.getCurrentItem()] + " "
						+ cardTypes[wheelCardType.getCurrentItem()]);

			}
		});
	}

	/**
	 * Reads the edit boxes when called; bankName and cardType must already be set by the next
	 * button's split.
	 */
	public void setData() {
		RequestParams params = new RequestParams();
		params.put("cmd", "0120");
		params.put("doctor_id", PrefController.getAccount().id);
		params.put("person_name", etName.getText().toString());
		params.put("bank_card", etCard.getText().toString());
		params.put("bank_name", bankName);

		params.put("card_type", cardType);
		params.put("phone", etMobile.getText().toString());
		HttpReqClient.post(params, new BaseJsonHttpResponse(this) {
			@Override
			public void onFinish() {
				super.onFinish();

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {

				super.onSuccess(statusCode, headers, response);

				Log.i("qqqqqqqqqqqqq>>", "-----" + response);
				// A null or empty reply is treated as a network failure and shown as such.
				if (SetBankCardActivity.this == null || response == null
						|| response.toString().isEmpty()) {

					ToastUtil.showToast("网络连接失败，请检查网络后重试");
					return;
				}
				// optString gives "" for a missing key, so a reply without errcode takes the else
				// branch and shows an empty message.
				if (response.optString("errcode").equals("0")) {

					ToastUtil.showToast(response.optString("msg"));
					Intent intent = new Intent();
					// The caller receives the extras card, name, bank_name, card_type and phone,
					// taken from the same values that were sent.
					intent.putExtra("card", etCard.getText().toString());
					intent.putExtra("name", etName.getText().toString());
					intent.putExtra("bank_name", bankName);
					intent.putExtra("card_type", cardType);
					intent.putExtra("phone", etMobile.getText().toString());
					setResult(RESULT_OK, intent);
					finish();
				} else {


					ToastUtil.showToast(response.optString("msg"));

				}

			}
		});
	}

}
