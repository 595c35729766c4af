/*
 * An ImageView that pans its scaled picture by scrolling its own content. After a start call, a
 * Handler posts message 10011 every 30 ms, and each step scrolls 1 px, which raises getScrollX.
 * The allowed width is half of how much wider the scaled image is than the screen. When the scroll
 * passes that width the callback is invoked once, and when it passes that width plus one screen
 * width the view stops and removes itself from the parent it was given. Image size, recorded
 * measure specs, the measure flag and the attach count are static, so every instance shares them.
 */
package com.nornevik.wp.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nornevik.cloud.log.Log;

/**
 * 窗口后面的背景图片，有滑动的效果
 * <p>
 * <b>特别注意:</b><br>
 * 1.wrap_content需要利用系统的onMeasure，但是sliding的时候又不能够让系统重复onMeasure.<br>
 * 2.利用系统onMeasure重写相对于的onMeasure。
 */
/**
 * @ClassName: KBWindowBgSlidingImageVeiw
 * @Description: 窗口后面的背景图片，有滑动的效果
 */
public class KBWindowBgSlidingImageVeiw extends ImageView {

	/**
	 * @Title: KBWindowBgSlidingImageVeiwCallBack
	 * @Description: 回调函数
	 */
	public interface KBWindowBgSlidingImageVeiwCallBack {
		void generateSlidingImageView();
	}

	private static final String TAG = "KBWindowBgSlidingImageVeiw";

	private static final int mIntervalSlidingTime = 30;// 单位毫秒,移动的时间
	private static final int mIntervalSlidingDistance = 1;// 单位像素,每次移动的距离

	/**
	 * Static, so startSlidingParentRight, which does not read the matrix itself, uses whatever
	 * size any instance last read.
	 */
	private static int mImageScaledWidth = 0; // 缩放后的barbgImage的宽度
	private static int mImageScaledHeight = 0; // 缩放后的barbgImage的高度
	private KBWindowBgSlidingImageVeiwCallBack mCallBack = null;
	private ViewGroup mParentView = null;
	private int mScreenWidth = 0; // 屏幕宽度
	private int mScreenHeight = 0; // 屏幕高度

	/**
	 * Half the amount by which the scaled image is wider than the screen: a 1480 px image on a
	 * 1080 px screen gives 200. Zero or less means no sliding.
	 */
	private int mAllowSlidingWidth = 0; // 允许滑动的宽度

	private int count = 0;
	// 是否正在滑动
	private boolean mIsSliding = false;
	/**
	 * Set by delete; after that no further step is scheduled and the callback is never invoked.
	 */
	private boolean mCancel = false;
	private boolean isChangeSlidingWidth = false;
	private Handler objHandler;

	// 记录系统onMeasure的输入参数
	private static int mWidthMeasureSpec = 0;
	private static int mHeightMeasureSpec = 0;
	/**
	 * Cleared after the first onLayout; from then on onMeasure replays the recorded specs instead
	 * of the ones passed in, so sliding does not remeasure with new parent constraints. Shared by
	 * the views that follow each other on one screen, and set again when the last of them leaves
	 * the window, so the next screen measures afresh.
	 */
	private static boolean mIsUseSystemMeasure = true;
	/**
	 * Number of attached instances; when it falls to zero the recorded measure specs stop being
	 * replayed.
	 */
	private static int mAttachedCount = 0;

	public KBWindowBgSlidingImageVeiw(Context context) {
		super(context);
		this.setBackgroundColor(Color.TRANSPARENT);
	}

	public KBWindowBgSlidingImageVeiw(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setBackgroundColor(Color.TRANSPARENT);
	}

	public KBWindowBgSlidingImageVeiw(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.setBackgroundColor(Color.TRANSPARENT);

	}

	public void setCallBack(KBWindowBgSlidingImageVeiwCallBack callBack) {
		mCallBack = callBack;
	}

	public void setScreenMeasure(int width, int height) {
		this.mScreenWidth = width;
		this.mScreenHeight = height;
	}

	public void setParentView(ViewGroup parentView) {
		this.mParentView = parentView;
	}

	/**
	 * Matrix values 0 and 4 are the x and y scale factors, so the scaled size is the intrinsic
	 * size times them; with no drawable the previous static values stay.
	 */
	public void obtainPicMeasure() {
		// 获取缩放后的图片尺寸
		float[] values = new float[9];
		this.getImageMatrix().getValues(values);
		if (this.getDrawable() != null) {
			mImageScaledWidth = Math.round(this.getDrawable()
					.getIntrinsicWidth() * values[0]);
			mImageScaledHeight = Math.round(this.getDrawable()
					.getIntrinsicHeight() * values[4]);
		}
	}

	/**
	 * 开始滑动
	 * 
	 * @param mScreenWidth
	 * @param mScreenHeight
	 * @param parentView
	 */
	public void startSliding(int mScreenWidth, int mScreenHeight,
			ViewGroup parentView, KBWindowBgSlidingImageVeiwCallBack callBack) {
		// A second start while sliding is ignored, so callback, parent and screen size stay from
		// the first call.
		if (!mIsSliding) {
			mIsSliding = true;
			this.obtainPicMeasure();
			this.setScreenMeasure(mScreenWidth, mScreenHeight);
			this.setParentView(parentView);
			this.setCallBack(callBack);
			mAllowSlidingWidth = (mImageScaledWidth - mScreenWidth) / 2;
			// Sliding starts only when there is something to scroll; otherwise the flag stays set
			// and the view never moves.
			if (mImageScaledWidth > 0 && mScreenWidth > 0
					&& mAllowSlidingWidth > 0) {
				objHandler = new MyHandler();
				// 10011 is the single step message id; delete removes pending steps by it.
				objHandler.sendEmptyMessageDelayed(10011,
						mIntervalSlidingTime);
			}
		}
	}

	/**
	 * 开始滑动，先将背景像素移动到成不可见状态
	 * 
	 * @param mScreenWidth
	 * @param mScreenHeight
	 * @param parentView
	 */
	public void startSlidingParentRight(int mScreenWidth, int mScreenHeight,
			ViewGroup parentView, KBWindowBgSlidingImageVeiwCallBack callBack) {
		// Unlike startSliding this keeps the last static scaled size rather than reading the
		// matrix, so the picture must already have been measured by some instance.
		if (!mIsSliding) {
			mIsSliding = true;
			this.setScreenMeasure(mScreenWidth, mScreenHeight);
			this.setParentView(parentView);
			this.setCallBack(callBack);
			mAllowSlidingWidth = (mImageScaledWidth - mScreenWidth) / 2;
			if (mImageScaledWidth > 0 && mScreenWidth > 0
					&& mAllowSlidingWidth > 0) {
				// Shifts the content right by the allowed width plus a screen, so it starts off
				// screen: allowed 200 and screen 1080 give -1280, and the callback fires about
				// 1480 steps later.
				int moveWidth = -(mAllowSlidingWidth + mScreenWidth);
				this.scrollBy(moveWidth, 0);
				objHandler = new MyHandler();
				objHandler.sendEmptyMessageDelayed(10011,
						mIntervalSlidingTime);
			}
		}
	}

	/**
	 * Dropping the handler reference ends the loop: a step already queued still runs but finds
	 * objHandler null and posts no next one.
	 */
	public void stopSliding() {
		if (mIsSliding) {
			mIsSliding = false;
			objHandler = null;
		}
	}

	/**
	 * 从父视图中移除自身
	 */
	public void delete() {
		if (objHandler != null) {
			mCancel = true;
			objHandler
					.removeMessages(10011);
		}
		if (mParentView != null) {
			stopSliding();
			mParentView.removeView(KBWindowBgSlidingImageVeiw.this);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mAttachedCount++;
	}

	@Override
	protected void onDetachedFromWindow() {
		objHandler = null;
		if (--mAttachedCount == 0) {
			mIsUseSystemMeasure = true;
		}
		super.onDetachedFromWindow();
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// 设置图片大小
			float[] values = new float[9];
			KBWindowBgSlidingImageVeiw.this.getImageMatrix().getValues(values);
			// The scale is read again on each step since the matrix can change after layout;
			// getDrawable is used without a check, so a drawable must be set while sliding.
			mImageScaledWidth = Math.round(KBWindowBgSlidingImageVeiw.this
					.getDrawable().getIntrinsicWidth() * values[0]);
			mImageScaledHeight = Math.round(KBWindowBgSlidingImageVeiw.this
					.getDrawable().getIntrinsicHeight() * values[4]);
			mAllowSlidingWidth = (mImageScaledWidth - mScreenWidth) / 2;
			isChangeSlidingWidth = true;
			if (mAllowSlidingWidth > 0) {
				KBWindowBgSlidingImageVeiw.this.scrollBy(
						mIntervalSlidingDistance, 0);
				// With 1 px steps this is the first scroll above the allowed width minus one;
				// clearing mCallBack keeps it to a single call.
				if (KBWindowBgSlidingImageVeiw.this.getScrollX() > mAllowSlidingWidth
						- mIntervalSlidingDistance
						&& mCallBack != null
						&& !mCancel) {
					mCallBack.generateSlidingImageView();
					mCallBack = null;
				}
				// With allowed 200 and screen 1080 this happens at scroll 1281, a full screen
				// after the callback fired.
				if (KBWindowBgSlidingImageVeiw.this.getScrollX() > mAllowSlidingWidth
						+ mScreenWidth) {
					delete();
				}
				// After delete objHandler is null, so no next step is posted.
				if (objHandler != null && !mCancel) {
					objHandler
							.sendEmptyMessageDelayed(10011,
									mIntervalSlidingTime);
				}
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		Log.debug(TAG, "onSizeChanged " + count
				+ "=>onResize called! w=" + w + ",h=" + h + ",oldw=" + oldw
				+ ",oldh=" + oldh);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Log.debug(TAG, "onLayout changeed=" + changed + count
				+ "=>OnLayout called! l=" + left + ", t=" + top + ",r=" + right
				+ ",b=" + bottom);
		// Static, so the first layout of any instance freezes measuring for all until the attach
		// count returns to zero.
		mIsUseSystemMeasure = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// While the flag is set the system measures normally, e.g. for wrap_content, and the specs
		// are stored; afterwards the stored specs are passed instead, so the size stays fixed
		// while scrolling.
		if (mIsUseSystemMeasure) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			mWidthMeasureSpec = widthMeasureSpec;
			mHeightMeasureSpec = heightMeasureSpec;
		} else {
			super.onMeasure(mWidthMeasureSpec, mHeightMeasureSpec);
		}
		Log.debug(TAG, "onMeasure " + count
				+ "=>onMeasure called! widthMeasureSpec=" + widthMeasureSpec
				+ ", heightMeasureSpec=" + heightMeasureSpec);
	}

}
