/*
 * Draws the overlay from CameraManager's framing rect: four darkened bands around it, then its
 * outline. While scanning it draws a bar that steps down the rect, and it schedules a redraw of
 * only the rect every 50 ms, which keeps the animation going. drawGreenRect stops that chain at
 * the next draw, and drawViewfinder starts it again.
 */
package com.nornevik.wp.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.nornevik.wp.zxing.camera.CameraManager;

/**
 * Drawn over the camera preview: darkens all but the framing rect, outlines it, and moves a scan
 * line through it while scanning; after a decode the outline turns green.
 */
public final class ViewfinderView extends View {

    private static final long ANIMATION_DELAY = 50L;
    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = 0xFFFFFFFF;
    private static final int LASER_COLOR = 0xFF1E90FF;
    private static final int RESULT_COLOR = 0xFF00C853;
    private static final int LINE_STEP = 6;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraManager mCameraManager;
    private boolean mGreenRect;
    private int mLaserOffset;

    public ViewfinderView(Context context) {
        super(context);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraManager(CameraManager cameraManager) {
        mCameraManager = cameraManager;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setCameraManager has been called.
        if (mCameraManager == null)
            return;
        Rect frame = mCameraManager.getFramingRect();
        int width = getWidth();
        int height = getHeight();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(MASK_COLOR);
        // Top and bottom bands span the full width. The side bands cover only the rect's height,
        // so no area is darkened twice.
        canvas.drawRect(0, 0, width, frame.top, mPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, mPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, mPaint);
        canvas.drawRect(0, frame.bottom, width, height, mPaint);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mGreenRect ? 6 : 3);
        mPaint.setColor(mGreenRect ? RESULT_COLOR : FRAME_COLOR);
        canvas.drawRect(frame, mPaint);
        if (!mGreenRect) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(LASER_COLOR);
            // The bar moves 6 px per draw and wraps. For a 675 px rect the offsets go 6, 12, ...,
            // 672, then 678 % 675 = 3. max(1, ...) avoids a modulo by zero for an empty rect.
            mLaserOffset = (mLaserOffset + LINE_STEP) % Math.max(1, frame.height());
            int y = frame.top + mLaserOffset;
            // A 4 px tall bar, inset 4 px from each side of the outline.
            canvas.drawRect(frame.left + 4, y - 2, frame.right - 4, y + 2, mPaint);
            // Invalidates only the rect, since nothing else changes between frames.
            postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
        }
    }

    /** Back to scanning: plain outline and moving line. */
    public void drawViewfinder() {
        mGreenRect = false;
        invalidate();
    }

    /** A code was read: green outline, line stops. */
    public void drawGreenRect() {
        mGreenRect = true;
        invalidate();
    }
}
