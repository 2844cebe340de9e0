/*
 * Clips the drawing to a rounded rectangle that fills the area inside the padding, then lets
 * ImageView draw the picture inside that clip. The corner radius is fixed in dp and converted to
 * pixels once.
 */
package com.dorvivan.doctor.cloud.clinic.utils.RoundedImageView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：图片按圆角矩形裁剪后绘制
 */
public class RoundedImageView extends ImageView {

	private static final float CORNER_RADIUS = 6;// dp

	private float cornerRadius;
	private Path clipPath = new Path();
	private RectF rect = new RectF();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Converts dp to pixels for this screen, so at density 2.0 the radius is 6 × 2 = 12 px.
		cornerRadius = CORNER_RADIUS * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With no drawable there is nothing to round, so the view draws as usual.
		if (getDrawable() == null) {
			super.onDraw(canvas);
			return;
		}
		rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		clipPath.reset();
		clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
		// save and restore keep the clip from applying to later drawing on the same canvas.
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
