/*
 * Guide overlay that paints a translucent dark layer over its whole area and erases a transparent
 * circle from it. Each setter stores one value of the circle and invalidates the view, so the next
 * onDraw uses the new value.
 */
package com.nornevik.wp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dims the whole view and leaves a clear circle at (pointX, pointY) with the given radius, so
 * the guide shows what lies under it.
 */
public class ClearCircleView extends View {
	private float mPointX;
	private float mPointY;
	private float mRadius;
	private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ClearCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The software layer gives the view its own bitmap, so the CLEAR paint erases the dimming
		// there instead of painting over what lies beneath.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	public void setPointX(float x) {
		mPointX = x;
		invalidate();
	}

	public void setPointY(float y) {
		mPointY = y;
		invalidate();
	}

	public void setRadius(float radius) {
		mRadius = radius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.argb(0xb0, 0, 0, 0));
		// With radius 0, the default, there is no hole, so the view dims everything until
		// setRadius is called.
		canvas.drawCircle(mPointX, mPointY, mRadius, mClearPaint);
	}
}
