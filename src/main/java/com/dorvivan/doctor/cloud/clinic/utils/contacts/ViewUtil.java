/*
 * Puts contact texts into a TextView, either unchanged or with the first case-insensitive match of
 * a keyword drawn in green through a foreground-colour span.
 */
package com.dorvivan.doctor.cloud.clinic.utils.contacts;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Shows contact texts, plain or with the searched keyword coloured.
 */
public class ViewUtil {

	public static void showTextNormal(TextView view, String text) {
		view.setText(text);
	}

	/** Colours the first occurrence of keyword (ignoring case) in text. */
	public static void showTextHighlight(TextView view, String text, String keyword) {
		// Both sides are lowercased only for the search, so "zh" finds "Zhang", while the original
		// text is what gets shown.
		int start = text.toLowerCase().indexOf(keyword.toLowerCase());
		if (start < 0) {
			view.setText(text);
			return;
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		// The span covers keyword.length() characters from the match; e.g. "li" found at 3 colours
		// characters 3 and 4, and EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
		// uncoloured.
		builder.setSpan(new ForegroundColorSpan(Color.parseColor("#1AAD19")), start,
				start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(builder);
	}
}
