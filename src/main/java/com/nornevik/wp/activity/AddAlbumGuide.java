/*
 * Shows a guide layout that closes itself three seconds after creation or on the first touch,
 * whichever comes first. The layout is pushed down by the action bar height that the caller passes
 * in, so the guide sits below the bar.
 */
package com.nornevik.wp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.uiutilities.UiUtilities;

public class AddAlbumGuide extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kb_add_album_guide);
		Intent intent = getIntent();
		// The launching intent must carry extras, or getExtras() returns null and this line
		// throws; a missing actionBarHeight reads as 0.
		int actionBarHeight = intent.getExtras().getInt("actionBarHeight");
		LinearLayout layout_guide = (LinearLayout)UiUtilities.getView(this, R.id.kb_layout_guide_add_album);
		// Top padding is 2dp plus the bar height and right padding is 90dp; e.g. if dip2px gives
		// 4px for 2dp and the bar is 96px, the top padding is 100px.
		layout_guide.setPadding(0, Common.dip2px(this, 2) + actionBarHeight, Common.dip2px(this, 90), 0);
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 3000);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return super.onTouchEvent(event);
	}

}
