/*
 * On the first getInstance call, creates one shared loader and a static BitmapUtils bound to the
 * application context. The instance also holds a public load callback that callers can set.
 */
package com.dorvivan.doctor.cloud.clinic.utils;

import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.dorvivan.doctor.cloud.clinic.DoctorApplication;

public class XutilsImageLoader {

    private static XutilsImageLoader imageLoader;

    private static BitmapUtils bitmapUtils;

    public BitmapLoadCallBack<ImageView> bitmapLoadCallBack;

    public static XutilsImageLoader getInstance(){
        if(imageLoader == null)
            imageLoader = new XutilsImageLoader();

        if(bitmapUtils == null) {
            // Uses the application context, so no activity is held by this static field.
            bitmapUtils = new BitmapUtils(DoctorApplication.getDoctorContext());

        }
        return imageLoader;
    }

}
