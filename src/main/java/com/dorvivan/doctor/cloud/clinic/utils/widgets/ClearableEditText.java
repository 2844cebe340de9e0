/*
 * Edit field that shows a clear icon in its right compound-drawable slot only while it has focus
 * and holds text, and empties itself when a release lands on that icon. Text and focus changes
 * both re-evaluate the icon. Touch handling reads the icon's bounds fixed in the constructor.
 */
package com.dorvivan.doctor.cloud.clinic.utils.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：获得焦点且有内容时右侧显示清除图标，点击图标清空内容
 */
public class ClearableEditText extends EditText {

	private Drawable clearDrawable;

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Slot 2 is the right drawable, so a right drawable given in XML becomes the clear icon;
		// otherwise the platform's ic_delete is used.
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(android.R.drawable.ic_delete);
		}
		// setCompoundDrawables draws with the bounds it is given, so the icon needs its intrinsic
		// size set before it is ever shown.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		// Starts hidden; the icon appears only once focus and text are both present.
		setClearIconVisible(false);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// 父类构造时也会调用，此时清除图标尚未准备好
		if (clearDrawable != null) {
			setClearIconVisible(hasFocus() && text.length() > 0);
		}
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setClearIconVisible(focused && length() > 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The check on slot 2 means a tap where a hidden icon would be falls through to normal
		// EditText handling.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// 点在清除图标上
			int iconLeft = getWidth() - getPaddingRight() - clearDrawable.getBounds().width();
			if (event.getX() >= iconLeft) {
				setText("");
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		// Left, top and bottom drawables are passed back unchanged; only the right slot is
		// switched.
		setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
	}
}
