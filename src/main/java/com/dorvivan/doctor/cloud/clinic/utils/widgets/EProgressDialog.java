/*
 * Modal dialog built in code: a spinner and a "loading" label in a padded horizontal row, with no
 * title bar, which stays open when the area outside it is touched.
 */
package com.dorvivan.doctor.cloud.clinic.utils.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：转圈加“加载中...”
 */
public class EProgressDialog extends Dialog {

	public EProgressDialog(Context context) {
		super(context);
		// Window features have to be requested before setContentView, which comes at the end of
		// this constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = context.getResources().getDisplayMetrics().density;
		// Turns 20 dp into rounded pixels; e.g. density 2.75 gives 55 + 0.5, cut to 55 px.
		int padding = (int) (20 * density + 0.5f);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);

		ProgressBar progressBar = new ProgressBar(context);
		layout.addView(progressBar);

		TextView textView = new TextView(context);
		textView.setText("加载中...");
		textView.setTextSize(16);
		textView.setPadding(padding, 0, 0, 0);
		layout.addView(textView);

		setContentView(layout);
		// Touches outside do not close it; back-key cancelling is left at the Dialog default.
		setCanceledOnTouchOutside(false);
	}
}
