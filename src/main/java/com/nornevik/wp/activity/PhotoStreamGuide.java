/*
 * Shows a full-screen guide overlay with a transparent circle placed over the first photo-stream
 * item, and closes on any touch. The circle's size and position come from the screen width, the
 * caller's action bar height and a fixed offset. That offset is larger when the isUploadSetting
 * extra is true.
 */
package com.nornevik.wp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.wp.R;
import com.nornevik.wp.view.ClearCircleView;

public class PhotoStreamGuide extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kb_photo_stream_guide);
		overridePendingTransition(0, 0);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// For example, with a 1080 px screen where 12 dp converts to 36 px, the result is (1080 −
		// 36) / 6 = 174, so the circle is 348 px across; integer division drops any remainder.
		int radius = (screenW - Common.dip2px(this, 12)) / 6;
		float r = radius;
		Intent intent = getIntent();
		// getInt returns 0 when the caller omits the extra, which puts the circle directly under
		// the top edge.
		int actionBarHeight = intent.getExtras().getInt("actionBarHeight");
		LinearLayout photoStreamLeft = (LinearLayout)findViewById(R.id.photo_stream_left);
        ClearCircleView clearCircleView = (ClearCircleView)findViewById(R.id.clear_circle_left);
        // The two branches differ only in the vertical offset, 82 dp or 30 dp, which places the
        // circle lower for the upload-setting layout.
        if(intent.getExtras().getBoolean("isUploadSetting")){
        	clearCircleView.setPointX(r+Common.dip2px(this, 2));
        	clearCircleView.setPointY(actionBarHeight+r + Common.dip2px(this, 82));
        	clearCircleView.setRadius(r);
        	// The top padding equals the circle's bottom edge, with the action bar height plus the
        	// diameter plus the offset, so the guide content starts just under the circle.
        	photoStreamLeft.setPadding(radius, actionBarHeight+radius*2 + Common.dip2px(this, 82), 0, 0);
        }else{
        	clearCircleView.setPointX(r+Common.dip2px(this, 2));
        	clearCircleView.setPointY(actionBarHeight+r + Common.dip2px(this, 30));
        	clearCircleView.setRadius(r);
        	photoStreamLeft.setPadding(radius, actionBarHeight+radius*2 + Common.dip2px(this, 30), 0, 0);
        }
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return super.onTouchEvent(event);
	}

}
