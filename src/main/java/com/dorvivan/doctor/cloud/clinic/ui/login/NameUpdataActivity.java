/*
 * Lets the user type a new name and returns it to the caller as the "name" extra with RESULT_OK
 * when the action-bar save text is tapped. The left action-bar item just closes the screen.
 */
package com.dorvivan.doctor.cloud.clinic.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dorvivan.doctor.cloud.clinic.base.BaseActivity;
import com.dorvivan.doctor.cloud.clinic.utils.StringHelper;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.yiyuntong.R;

/**
 * 修改名字界面
 */
public class NameUpdataActivity extends BaseActivity{
    private EditText etName;
    private String name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name_updata);
        etName = (EditText) findViewById(R.id.et_name);
        tvTitle.setText("姓名");
        tvActionBarRight.setVisibility(View.VISIBLE);
        tvActionBarRight.setText("保存");
    }
    @Override
    public void onClick(View v) {
        if (v == tvActionBarRight) {
            // The trimmed text replaces name only when it is not empty. Otherwise name keeps its
            // earlier value, which is null unless a previous save set it, and that value is
            // returned.
            if(! StringHelper.getInstance().isEmpty(etName.getText().toString().trim())) {
                name=etName.getText().toString().trim();
            }
            Intent intent= new Intent();
            intent.putExtra("name",name);
            setResult(RESULT_OK, intent);
            ToastUtil.showToast("更新成功");
            finish();
        }
        if(v == tvActionBarLeft){
            finish();
        }
    }
}
