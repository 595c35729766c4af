/*
 * Shows a bitmap through a matrix made of two parts: a base matrix that fits and centers the
 * bitmap in the view, and a supplementary matrix that holds the user's zoom and pan. The base
 * matrix is rebuilt when a bitmap is set and when layout changes the view size. Touch events go
 * first to the scale detector, and go to the gesture detector only while no pinch is in progress.
 * Both detectors' callbacks edit the supplementary matrix and then call applyMatrix. applyMatrix
 * keeps the pan within bounds, drops everything at or below 1x, and installs
 * base-then-supplementary as the image matrix.
 */
package com.nornevik.wp.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view of the old picture viewer: the bitmap is fitted to the view, pinch or double tap
 * zooms it (1x to 4x), a drag pans it when zoomed, a horizontal fling at 1x asks the MovePic for
 * the next or previous picture and a single tap goes to the ImageViewClickListener.
 */
public class ImageViewTouchBase extends ImageView {

    /**
     * Upper bound for pinch zoom in onScale. A double tap goes from 1x straight to 2x, so it stays
     * below this bound.
     */
    private static final float MAX_ZOOM = 4f;

    private final Matrix mBaseMatrix = new Matrix();
    /**
     * The user's zoom and pan on top of the base fit. Its X scale is what getScale reads, so 1
     * means not zoomed.
     */
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDisplayMatrix = new Matrix();
    private Bitmap mBitmap;
    private MovePic mMovePic;
    private ImageViewClickListener mClickListener;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;

    public ImageViewTouchBase(Context context) {
        super(context);
        init(context);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The MATRIX scale type makes the view draw through setImageMatrix; the other scale types
        // do not use the image matrix.
        setScaleType(ScaleType.MATRIX);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mClickListener != null)
                    mClickListener.imageViewClick();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap toggles. When zoomed it goes back to the fit; otherwise it zooms to
                // 2x around the tap point. For example, a tap at (100, 50) keeps that point fixed
                // while the picture doubles.
                if (getScale() > 1f)
                    mSuppMatrix.reset();
                else
                    mSuppMatrix.postScale(2f, 2f, e.getX(), e.getY());
                applyMatrix();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScale() > 1f) {
                    // Scroll distances are the old position minus the new one, so negating them
                    // moves the picture with the finger. Panning is only applied when zoomed,
                    // because applyMatrix would reset any pan at 1x.
                    mSuppMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Fires only at 1x and only for a mostly horizontal fling. A leftward fling
                // (negative velocity) asks for the next picture (+1); a rightward one asks for the
                // previous picture (-1).
                if (getScale() <= 1f && mMovePic != null && e1 != null
                        && Math.abs(velocityX) > Math.abs(velocityY)) {
                    mMovePic.moveNextOrPrevious(velocityX < 0 ? 1 : -1);
                }
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the new zoom to the range 1 to 4 and turns it back into a relative
                // factor. For example, at 3.5x with a detector factor of 1.5 the target is 4, so
                // the factor posted is 4 / 3.5, about 1.14.
                float target = Math.max(1f, Math.min(MAX_ZOOM, getScale() * detector.getScaleFactor()));
                float factor = target / getScale();
                mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    public void setMovePic(MovePic movePic) {
        mMovePic = movePic;
    }

    public void setViewClickListener(ImageViewClickListener listener) {
        mClickListener = listener;
    }

    /** Shows the bitmap fitted to the view; resetSupp also drops the current zoom and pan. */
    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
        // Kept so that setBaseMatrix and the pan bounds in applyMatrix can read the bitmap size.
        mBitmap = bitmap;
        setImageBitmap(bitmap);
        if (resetSupp)
            mSuppMatrix.reset();
        setBaseMatrix();
        applyMatrix();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The base fit depends on the view size, so it is rebuilt whenever layout changes the
        // bounds. Before the first layout the size is 0 and setBaseMatrix leaves the matrix as
        // identity.
        if (changed && mBitmap != null) {
            setBaseMatrix();
            applyMatrix();
        }
    }

    private void setBaseMatrix() {
        mBaseMatrix.reset();
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0)
            return;
        float w = mBitmap.getWidth();
        float h = mBitmap.getHeight();
        // Fits the whole bitmap inside the view but never enlarges it more than 3x. For example, a
        // 100x50 bitmap in a 600x400 view gets min(6, 8, 3) = 3 and is centered at offsets (150,
        // 125).
        float scale = Math.min(Math.min(getWidth() / w, getHeight() / h), 3f);
        mBaseMatrix.postScale(scale, scale);
        mBaseMatrix.postTranslate((getWidth() - w * scale) / 2f, (getHeight() - h * scale) / 2f);
    }

    private float getScale() {
        // MSCALE_X of the supplementary matrix is its zoom, because only uniform scales and
        // translations are ever posted to it.
        float[] values = new float[9];
        mSuppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void applyMatrix() {
        if (mBitmap != null && getScale() > 1f) {
            // keep the zoomed picture covering the view: no empty border while panning
            RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            mDisplayMatrix.set(mBaseMatrix);
            mDisplayMatrix.postConcat(mSuppMatrix);
            mDisplayMatrix.mapRect(rect);
            float dx = 0, dy = 0;
            // Each axis is handled the same way. A mapped picture no wider than the view is
            // centered. A wider one is shifted only as far as needed to close a gap at an edge;
            // for example, in a view 600 wide, a picture spanning 50 to 900 gets dx = -50.
            if (rect.width() <= getWidth())
                dx = (getWidth() - rect.width()) / 2f - rect.left;
            else if (rect.left > 0)
                dx = -rect.left;
            else if (rect.right < getWidth())
                dx = getWidth() - rect.right;
            if (rect.height() <= getHeight())
                dy = (getHeight() - rect.height()) / 2f - rect.top;
            else if (rect.top > 0)
                dy = -rect.top;
            else if (rect.bottom < getHeight())
                dy = getHeight() - rect.bottom;
            mSuppMatrix.postTranslate(dx, dy);
        } else if (getScale() <= 1f) {
            mSuppMatrix.reset();
        }
        // Base comes first, then the user's changes, so the supplementary matrix works in view
        // coordinates. That is why focus points and scroll distances can be posted to it directly.
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDisplayMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event feeds the scale detector, but a two-finger pinch does not also scroll, fling
        // or tap. Returning true keeps the rest of each gesture coming to this view.
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress())
            mGestureDetector.onTouchEvent(event);
        return true;
    }
}
