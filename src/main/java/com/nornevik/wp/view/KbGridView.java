/*
 * A GridView that, unless setHasScrollBar(true) is called, measures its height with an AT_MOST
 * bound so large that all rows get their full height instead of scrolling.
 */
package com.nornevik.wp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 固定计算其高度的KbGridView
 */
public class KbGridView extends GridView {
	/**是否提供滑动条**/
	private boolean hasScrollBar; 

	public KbGridView(Context context) {
		super(context);
	}

	public KbGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KbGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setHasScrollBar(boolean has) {
		this.hasScrollBar = has;
	}
	 
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (hasScrollBar) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			// Shifted right by two because a MeasureSpec keeps the mode in its top two bits,
			// leaving 30 for the size.
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
					MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		}

	}
}
