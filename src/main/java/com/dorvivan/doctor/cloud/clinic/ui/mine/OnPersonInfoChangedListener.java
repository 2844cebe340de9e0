package com.dorvivan.doctor.cloud.clinic.ui.mine;

import android.graphics.Bitmap;

/**
 * 个人信息被修改后的回调接口，回调信息更新本地资料
 */
public interface OnPersonInfoChangedListener {
    /**
     * 更新姓名
     */
    public void onNameChanged(String newName);

    /**
     * 更新头像
     */
    public void onAvatarChanged(Bitmap bitmap, String path);
}
