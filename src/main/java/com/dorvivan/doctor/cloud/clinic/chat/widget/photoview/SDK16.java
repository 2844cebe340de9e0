/*
 * Wraps View.postOnAnimation, an API level 16 call, so the runnable runs on the next animation
 * frame.
 */
package com.dorvivan.doctor.cloud.clinic.chat.widget.photoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {

    public static void postOnAnimation(View view, Runnable r) {
        view.postOnAnimation(r);
    }

}
