/*
 * Shows an audit-status screen after login while the account's details are under review or were
 * rejected. A "2" value in the launching intent's "flag" extra swaps in the rejection text, and
 * the button opens FillDoctorActivity with the stored account's mobile so the details can be
 * filled in again.
 */
package com.dorvivan.doctor.cloud.clinic.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvivan.doctor.cloud.clinic.base.BaseActivity;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.yiyuntong.R;

/**
 * 资料审核
 */
public class DataAuditActivity extends BaseActivity {
    private Button btnInfo;
    TextView tvContent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_audit);
        btnInfo = (Button) findViewById(R.id.add_info);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvTitle.setText("资料审核");
        // LoginActivity passes "flag" only when check_flag is "2"; without it, the layout's
        // default text stays.
        if ("2".equals(getIntent().getStringExtra("flag"))) {
            tvContent.setText("您的资料审核实失败,请重新填写");
        }

        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult( new Intent(DataAuditActivity.this, FillDoctorActivity.class).putExtra("mobile", PrefController.getAccount().mobile), 101);
            }
        });
    }
}
