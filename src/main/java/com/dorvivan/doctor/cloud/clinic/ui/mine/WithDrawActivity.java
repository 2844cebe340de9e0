/*
 * Lets the doctor request a withdrawal. The available amount arrives as the "money" extra, a bank
 * card is picked in SetBankCardActivity, and submitting posts the amount and card details under
 * command 0114. The card fields are filled only by onActivityResult, so a submit made before a
 * card comes back sends them as null. The tv_agree label toggles the checkbox that submit
 * requires, and the server's msg is shown as a toast on reply.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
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
import com.dorvivan.yiyuntong.R;

import org.apache.http.Header;
import org.json.JSONObject;

@ContentView(R.layout.activity_withdraw)
public class WithDrawActivity extends BaseActivity {

    @ViewInject(R.id.tv_can_use_money)
    private TextView tvMoney;
    @ViewInject(R.id.et_withdraw)
    private TextView etWithDraw;
    @ViewInject(R.id.tv_agree)
    private TextView tvAgree;
    @ViewInject(R.id.tv_add_card)
    private TextView tvAddCard;
    @ViewInject(R.id.cb_check)
    private CheckBox cb_Check;

    /**
     * These five card fields stay null until SetBankCardActivity returns RESULT_OK to request 200;
     * after that each holds the returned extra, or an empty string when that extra is missing.
     */
    private String personName; //姓名
    private String bankCard;//银行卡号
    private String bankName;//开户行
    private String bankType;//卡类型
    private String phone;//phone
    /**
     * Holds the text of the amount field as read at the moment of the last submit; it is sent as
     * typed, with no numeric check here.
     */
    private String money;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText(R.string.with_draw);
        // A missing "money" extra shows as "null 元", since string concatenation turns null into
        // the word null.
        tvMoney.setText(getIntent().getStringExtra("money") + " 元");
    }

    @OnClick(R.id.tv_add_card)
    public void addCard(View v){
        // Request code 200 ties this result to the check in onActivityResult; a result under any
        // other code is ignored there.
        startActivityForResult(new Intent(this,SetBankCardActivity.class),200);
    }

    @OnClick(R.id.tv_submit_apply)
    public void submit(View v){
        // Sends only when the box is checked; the reply's message is shown when it arrives.
        if (cb_Check.isChecked()){
            setData();
        }else {
            ToastUtil.showToast("提现说明未勾选");
        }
    }


    @OnClick(R.id.tv_agree)
    public void check(View v){
        // Each tap flips the checkbox's checked state, the one submit tests.
        if (cb_Check.isChecked()){
            cb_Check.setChecked(false);
        }else {
            cb_Check.setChecked(true);
        }
    }


    private void setData(){
        money=etWithDraw.getText().toString();
        RequestParams params = new RequestParams();
        params.put("cmd", "0114");
        params.put("doctor_id", PrefController.getAccount().id);
        params.put("money", money);
        params.put("person_name", personName);
        params.put("bank_card", bankCard);
        params.put("bank_name", bankName);
        params.put("card_type", bankType);
        params.put("phone", phone);

        Log.i("eeeeeeeeeeeeee", money+bankName+bankType);
        HttpReqClient.post(params, new BaseJsonHttpResponse(WithDrawActivity.this) {
            @Override
            public void onFinish() {
                super.onFinish();
                Log.i("qqqqqqqqqqqqqq", "");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("wwwwwwwwww", "" + response);
                if (WithDrawActivity.this == null || response==null||response.toString().isEmpty())
                    return;
                ToastUtil.showToast(response.optString("msg"));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result for request 200 is used; a cancelled picker leaves any earlier
        // card details untouched.
        if (requestCode==200&&resultCode==RESULT_OK){

            // The card label changes only when the returned card number is not the empty string,
            // so an empty result keeps the previous label text.
            if (!"".equals(data.getStringExtra("card"))){
                tvAddCard.setText(data.getStringExtra("card"));
            }
            personName=data.getStringExtra("name")==null ? "":data.getStringExtra("name");
            bankCard=data.getStringExtra("card")==null? "":data.getStringExtra("card");
            bankName=data.getStringExtra("bank_name")==null ? "":data.getStringExtra("bank_name");
            bankType=data.getStringExtra("card_type")==null ? "":data.getStringExtra("card_type");
            phone=data.getStringExtra("phone")==null ? "":data.getStringExtra("phone");
            Log.i("-----------", bankName+bankType);
        }
    }
}
