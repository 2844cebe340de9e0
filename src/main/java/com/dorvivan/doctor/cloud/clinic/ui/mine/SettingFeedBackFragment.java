/*
 * Shows a feedback screen with a text field and a submit button in the action bar. Tapping submit
 * posts the typed text and the account's doctor id under command 0134, then shows the server's msg
 * as a toast. onCreateView builds the layout through the base fragment, onViewCreated sets the
 * title and button, and init wires the button to upData.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.base.BaseFragment;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.yiyuntong.R;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingFeedBackFragment extends BaseFragment {
    @ViewInject(R.id.et_feedback)
    private EditText mEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        createContentView(R.layout.actionbar, R.layout.setting_feedback);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTitle.setText("意见反馈");
        tvActionBarRight.setVisibility(View.VISIBLE);
        tvActionBarRight.setText("提交");

        // Runs once, as the view is created: a field that already holds more than 10 characters
        // triggers a toast and is disabled from further edits.
        if (mEditText.getText().toString().length() > 10) {
            ToastUtil.showToast("你输入的字数已经超过了限制！");
            mEditText.setEnabled(false);
        }

        init();
    }

    private void init() {
        tvActionBarRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upData();
            }
        });
    }

    /**
     * Reads the field only when submit is tapped, so the text sent is whatever is typed at that
     * moment, and an empty field is still sent.
     */
    public void upData() {
        RequestParams params = new RequestParams();
        params.put("cmd", "0134");
        params.put("doctor_id", PrefController.getAccount().id);
        params.put("content", mEditText.getText().toString());

        Log.i("-------->", "" + mEditText.getText().toString());
        HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The msg field is toasted only for a non-null reply; a reply without msg makes
                // getString throw, and that exception is only printed.
                if (response != null && !response.toString().isEmpty()) {
                    try {
                        ToastUtil.showToast("" + response.getString("msg"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }
}
