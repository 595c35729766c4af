/*
 * Draws a white card with a picture stretched inside it, after rotating the whole canvas about the
 * view's top-left corner. setIndex picks one of two fixed card layouts, setValue sets the angle
 * and setBitmap sets the picture, and onDraw reads all three on each pass.
 */
package com.nornevik.wp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.wp.R;

import java.io.InputStream;

public class PicImageView extends View{
	
	private Context mContext;
     
	/**
	 * Angle in degrees for Canvas.rotate; positive values turn clockwise.
	 */
	private int mAngleValue = 0;
    
	/**
	 * 0 selects the mRect0 layout, and any other value selects mRect1.
	 */
	private int mIndex = 0;
    
    private Rect mRect1;
    
    private Rect mPicRect1;
    
    private Rect mRect0;
    
    private Rect mPicRect0;
    
    private Bitmap mBmp;
    
    private Paint mBgP;
    
    private Paint mContentP;
    
	public PicImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		mBgP = new Paint();
		mBgP.setAntiAlias(true);
		mBgP.setColor(Color.WHITE);
		
		mContentP = new Paint();
		mContentP.setAntiAlias(true);
		
		// Any Throwable from decoding, including OutOfMemoryError, leaves mBmp null, so onDraw
		// draws only the card until setBitmap supplies one.
		InputStream is = context.getResources().openRawResource(R.drawable.album_image);
		try {
			mBmp = BitmapFactory.decodeStream(is);
		} catch (Throwable e) {
			System.gc();
		}
				
		// Each picture rect is inset 5 on every side of its card: card 0 spans 20..180 by 0..100
		// with its picture at 25..175 by 5..95, while card 1 sits 5 left and 10 lower.
		mRect1 = new Rect(Common.dip2px(mContext, 15), Common.dip2px(mContext, 10), 
				Common.dip2px(mContext, 175), Common.dip2px(mContext, 110));
        mPicRect1 = new Rect(Common.dip2px(mContext, 20), Common.dip2px(mContext, 15),
        		Common.dip2px(mContext, 170), Common.dip2px(mContext, 105));
        
        mRect0 = new Rect(Common.dip2px(mContext, 20), 0, 
				Common.dip2px(mContext, 180), Common.dip2px(mContext, 100));
        mPicRect0 = new Rect(Common.dip2px(mContext, 25), Common.dip2px(mContext, 5),
        		Common.dip2px(mContext, 175), Common.dip2px(mContext, 95));

	}
	
	/**
	 * None of the setters invalidates the view, so a change appears only at the next redraw the
	 * caller triggers.
	 */
	public void setIndex(int index) {
		mIndex = index;
	}
	
	public void setValue(int value) {
		mAngleValue = value;
	}
	
	public void setBitmap(Bitmap bmp) {
		mBmp = bmp;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.rotate(mAngleValue);
		
		if (mIndex == 0) {
			canvas.drawRect(mRect0, mBgP);
			if (mBmp != null) {
				// A null source rect scales the whole bitmap to fill the picture rect, without
				// keeping its aspect ratio.
				canvas.drawBitmap(mBmp, null, mPicRect0, mContentP);
			}
		} else {
			canvas.drawRect(mRect1, mBgP);
			if (mBmp != null) {
				canvas.drawBitmap(mBmp, null, mPicRect1, mContentP);
			}
		}

	}

}
