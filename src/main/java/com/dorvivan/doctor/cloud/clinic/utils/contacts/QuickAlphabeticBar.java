/*
 * Shows the letters A to Z in equal-height rows down the view and turns presses and drags into
 * letter choices. The row under the finger is highlighted and shown in the optional popup
 * TextView. The list is then moved to the position that the optional SectionIndexer gives, shifted
 * past the ListView's header rows. Lifting or cancelling the touch hides the popup. The three
 * setters may be called in any order, and any collaborator left null is skipped.
 */
package com.dorvivan.doctor.cloud.clinic.utils.contacts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * 字母索引条 A~Z：按住某个字母时在提示框中显示该字母，并把列表滚动到该字母的第一项
 */
public class QuickAlphabeticBar extends View {

	private static final char[] LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
	private static final int TEXT_COLOR = 0xFF666666;
	private static final int SELECT_TEXT_COLOR = 0xFF4DD3C2;
	private static final float MAX_TEXT_SIZE = 12;// sp

	private SectionIndexer sectionIndexer;
	private ListView quickAlphabeticLv;
	private TextView selectCharTv;
	/**
	 * Starts as char 0, which matches no letter, so no row is highlighted until one is chosen.
	 */
	private char currentSelectChar;
	private Paint paint;

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setSectionIndexer(SectionIndexer sectionIndexer) {
		this.sectionIndexer = sectionIndexer;
	}

	public void setQuickAlphabeticLv(ListView quickAlphabeticLv) {
		this.quickAlphabeticLv = quickAlphabeticLv;
	}

	public void setSelectCharTv(TextView selectCharTv) {
		this.selectCharTv = selectCharTv;
	}

	/**
	 * 高亮显示的字母（列表当前位置所在的字母）
	 */
	public void setCurrentSelectChar(char currentSelectChar) {
		// Redraws only on a real change, so a stream of MOVE events over the same row causes no
		// extra redraws.
		if (this.currentSelectChar != currentSelectChar) {
			this.currentSelectChar = currentSelectChar;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float letterHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / LETTERS.length;
		float maxSize = MAX_TEXT_SIZE * getResources().getDisplayMetrics().scaledDensity;
		// Text takes 80% of a row but never more than 12 sp; e.g. 20 px rows with scaledDensity 3
		// give min(16, 36) = 16 px.
		paint.setTextSize(Math.min(letterHeight * 0.8f, maxSize));
		float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		for (int i = 0; i < LETTERS.length; i++) {
			boolean selected = LETTERS[i] == currentSelectChar;
			paint.setColor(selected ? SELECT_TEXT_COLOR : TEXT_COLOR);
			paint.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			// ascent is negative, so subtracting ascent and descent from the row height centres
			// the glyph's baseline in its row.
			float y = getPaddingTop() + letterHeight * i + (letterHeight - paint.ascent() - paint.descent()) / 2;
			canvas.drawText(String.valueOf(LETTERS[i]), x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			float letterHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / LETTERS.length;
			// E.g. 520 px of content height gives 20 px rows, and a touch at y 45 gives index 2,
			// 'C'.
			int index = (int) ((event.getY() - getPaddingTop()) / letterHeight);
			// Drags above or below the bar clamp to A or Z instead of indexing outside the array.
			index = Math.max(0, Math.min(LETTERS.length - 1, index));
			selectLetter(LETTERS[index]);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (selectCharTv != null) {
				selectCharTv.setVisibility(View.GONE);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void selectLetter(char letter) {
		setCurrentSelectChar(letter);
		if (selectCharTv != null) {
			selectCharTv.setText(String.valueOf(letter));
			selectCharTv.setVisibility(View.VISIBLE);
		}
		if (sectionIndexer != null && quickAlphabeticLv != null) {
			// The char widens to its code, so 'C' asks for section 67; a negative result leaves
			// the list where it is.
			int position = sectionIndexer.getPositionForSection(letter);
			if (position >= 0) {
				// Header views take the first list positions, so the indexer's position is moved
				// past them.
				quickAlphabeticLv.setSelection(position + quickAlphabeticLv.getHeaderViewsCount());
			}
		}
	}
}
