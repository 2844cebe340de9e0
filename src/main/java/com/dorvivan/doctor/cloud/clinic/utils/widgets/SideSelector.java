/*
 * Draws a vertical strip of index characters beside a ListView and, on touch, jumps the list to
 * the touched character's section. setListView takes the characters from the list's adapter, which
 * must be a SectionIndexer, and must run before the view is drawn or touched, because sections
 * stays null until then. onDraw and onTouchEvent split the same padded height into equal slots,
 * one per character, so each drawn character lines up with the touch area that selects it. The
 * optional overlay from createDialogText shows the character under the finger while a press or
 * drag lasts.
 */
package com.dorvivan.doctor.cloud.clinic.utils.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dorvivan.doctor.cloud.clinic.DoctorApplication;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.yiyuntong.R;

public class SideSelector extends View {

    /**
     * onDraw highlights slot i when ALPHABET[i] equals mCurrentSelectChar.
     */
    public static char[] ALPHABET = new char[]{'#', 'A', 'B', 'C', 'D', 'E',
            'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S',
            'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};

    /**
     * 底部padding
     */
    public static final int BOTTOM_PADDING = 10;
    // 当前手指所滑动到的索引的画笔
    private Paint mCurrentIndexPaint;
    private Paint mOtherIndexPaint;
    private Paint mCurrentIndexPaintCircle;

    /**
     * Changed only through setCurrentSelectChar, since touching the strip does not update it, so
     * the highlight follows whatever the caller last set.
     */
    private char mCurrentSelectChar;

    private ListView list;
    private TextView dialogText;

    /**
     * Filled by setListView, and onTouchEvent re-reads it from the list's adapter if it is null.
     */
    private SectionIndexer selectionIndexer = null;

    /**
     * Holds the first character of each adapter section, in section order, and its length is the
     * number of slots the height is divided into.
     */
    private char[] sections;

    /**
     * All three constructors build the same three paints, with colors taken from the
     * application-wide context's resources and a 15dp text size.
     */
    public SideSelector(Context context) {
        super(context);
        mCurrentIndexPaint = new Paint();
        mCurrentIndexPaint.setColor(Color.WHITE);
        mCurrentIndexPaint.setTextSize(Utils.dip2px(15));
        mCurrentIndexPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mCurrentIndexPaint.setTextAlign(Align.CENTER);

        mOtherIndexPaint = new Paint();
        mOtherIndexPaint.setColor(DoctorApplication.getDoctorContext()
                .getResources().getColor(R.color.gray_99));
        mOtherIndexPaint.setTextSize(Utils.dip2px(15));
        mOtherIndexPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mOtherIndexPaint.setTextAlign(Align.CENTER);

        mCurrentIndexPaintCircle = new Paint();
        mCurrentIndexPaintCircle.setColor(DoctorApplication.getDoctorContext()
                .getResources().getColor(R.color.green_text));
    }

    public SideSelector(Context context, AttributeSet attrs) {
        super(context, attrs);


        mCurrentIndexPaint = new Paint();
        mCurrentIndexPaint.setColor(Color.WHITE);
        mCurrentIndexPaint.setTextSize(Utils.dip2px(15));
        mCurrentIndexPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mCurrentIndexPaint.setTextAlign(Align.CENTER);

        mOtherIndexPaint = new Paint();
        mOtherIndexPaint.setColor(DoctorApplication.getDoctorContext()
                .getResources().getColor(R.color.gray_99));
        mOtherIndexPaint.setTextSize(Utils.dip2px(15));
        mOtherIndexPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mOtherIndexPaint.setTextAlign(Align.CENTER);

        mCurrentIndexPaintCircle = new Paint();
        mCurrentIndexPaintCircle.setColor(DoctorApplication.getDoctorContext()
                .getResources().getColor(R.color.green_text));
    }

    public SideSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCurrentIndexPaint = new Paint();
        mCurrentIndexPaint.setColor(Color.WHITE);
        mCurrentIndexPaint.setTextSize(Utils.dip2px(15));
        mCurrentIndexPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mCurrentIndexPaint.setTextAlign(Align.CENTER);

        mOtherIndexPaint = new Paint();
        mOtherIndexPaint.setColor(DoctorApplication.getDoctorContext()
                .getResources().getColor(R.color.gray_99));
        mOtherIndexPaint.setTextSize(Utils.dip2px(15));
        mOtherIndexPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mOtherIndexPaint.setTextAlign(Align.CENTER);

        mCurrentIndexPaintCircle = new Paint();
        mCurrentIndexPaintCircle.setColor(DoctorApplication.getDoctorContext()
                .getResources().getColor(R.color.green_text));
    }

    /**
     * A plain adapter throws ClassCastException at the cast, and a null or empty-string section
     * throws when its first character is read. The characters are copied once, so call this again
     * after the sections change.
     */
    public void setListView(ListView _list) {
        list = _list;
        selectionIndexer = (SectionIndexer) _list.getAdapter();
        Object[] sectionsArr = selectionIndexer.getSections();
        sections = new char[sectionsArr.length];

        for (int i = 0; i < sectionsArr.length; i++) {
            sections[i] = sectionsArr[i].toString().charAt(0);
        }
    }

    public View getDialogText() {
        return dialogText;
    }

    public char getCurrentSelectChar() {
        return mCurrentSelectChar;
    }

    public void setCurrentSelectChar(char currentSelectChar) {
        mCurrentSelectChar = currentSelectChar;
    }

    /**
     * The null check means the overlay window is added at most once.
     */
    public void createDialogText() {
        if (dialogText == null) {
            float density = getResources().getDisplayMetrics().density;
            dialogText = new TextView(getContext());
            dialogText.setTextColor(getResources().getColor(
                    android.R.color.black));
            dialogText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            int w = (int) (70 * density);
            dialogText.setMinWidth(w);
            dialogText.setMinHeight(w);
            int padding = (int) (10 * density);
            dialogText.setPadding(padding, padding, padding, padding);
            dialogText.setGravity(Gravity.CENTER);
            dialogText.setVisibility(View.INVISIBLE);

            WindowManager windowManager = (WindowManager) getContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            // The overlay is its own window, not focusable and not touchable, so it never takes
            // focus or touches from the strip, and it stays invisible until a touch shows it.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);

            windowManager.addView(dialogText, lp);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // The super result is ignored and true is always returned, so the view keeps getting the
        // rest of each gesture.
        super.onTouchEvent(event);
        final int y = (int) event.getY();
        // Each y is mapped to a slot by proportion. With a height of 280px the padded height is
        // 270, and with 27 sections, y=125 gives 125/270*27 = 12.5, which truncates to 12. The
        // cast truncates toward zero, so a slightly negative y also gives 0, while a y at or past
        // the padded height gives an index that is ignored below.
        final int idx = (int) ((float) y / getPaddedHeight() * sections.length);

        if ((event.getAction() == MotionEvent.ACTION_DOWN)
                || (event.getAction() == MotionEvent.ACTION_MOVE)) {
            if ((idx >= 0) && (idx < sections.length)) {
                char c = sections[idx];
                if (dialogText != null) {
                    dialogText.setVisibility(View.VISIBLE);
                    dialogText.setText(c + "");
                }

                if (selectionIndexer == null)
                    selectionIndexer = (SectionIndexer) list.getAdapter();

                int position = selectionIndexer.getPositionForSection(c);
                if (position != -1) {
                    list.setSelection(position);
                }
            }
        } else {
            // Any other action, such as UP or CANCEL, hides the overlay.
            if (dialogText != null)
                dialogText.setVisibility(View.INVISIBLE);
        }
        return true;
    }

    /**
     * draw 每一个字母
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int viewHeight = getPaddedHeight();
        final float charHeight = ((float) viewHeight) / sections.length;
        float widthCenter = getMeasuredWidth() / 2;

        for (int i = 0; i < sections.length; i++) {
            if (ALPHABET[i] == mCurrentSelectChar) {
                // The circle has a 10dp radius and is centered 5dp above the character's baseline.
                canvas.drawCircle(widthCenter, charHeight * (i + 1)
                                - Utils.dip2px(5), Utils.dip2px(10),
                        mCurrentIndexPaintCircle);
            }
            // Each baseline sits at the bottom edge of its slot.
            canvas.drawText(String.valueOf(sections[i]), widthCenter,
                    charHeight * (i + 1),
                    ALPHABET[i] == mCurrentSelectChar ? mCurrentIndexPaint
                            : mOtherIndexPaint);
        }
        // Requesting a redraw from inside onDraw keeps the view redrawing continuously.
        invalidate();
        super.onDraw(canvas);
    }

    /**
     * @return the padded (without padding) height of the drawable
     */
    private int getPaddedHeight() {
        // This subtracts a fixed 10 pixels, not dp, and ignores the view's own padding.
        return getHeight() - BOTTOM_PADDING;
    }
}
