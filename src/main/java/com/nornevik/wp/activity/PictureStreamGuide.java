/*
 * Shows a tip overlay below the action bar, inset from the right by the caller's offset in dp. A
 * touch anywhere closes it with RESULT_OK.
 */
package com.nornevik.wp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.uiutilities.UiUtilities;

public class PictureStreamGuide extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kb_picture_stream_guide);
		Intent intent = getIntent();
		boolean slidingMenuOpen = intent.getBooleanExtra("sliding_menu_open", false);
		// finish() does not end onCreate, so the setup below still runs, and the activity then
		// closes without showing the tip.
		if(slidingMenuOpen)finish();
		int actionBarHeight = intent.getExtras().getInt("actionBarHeight");
		String tips = intent.getStringExtra("guide_tips");
		int rightOffset =intent.getExtras().getInt("right_offset");
		LinearLayout layout_guide = (LinearLayout)UiUtilities.getView(this, R.id.ll_guide_container);
		TextView tv_guide = (TextView)UiUtilities.getView(this, R.id.tv_guide_content);
		tv_guide.setText(tips);
		// right_offset is in dp and is converted here, while actionBarHeight is already in pixels
		// and is added as it is.
		layout_guide.setPadding(0, Common.dip2px(this, 2) + actionBarHeight, Common.dip2px(this, rightOffset), 0);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		setResult(Activity.RESULT_OK, null);
		finish();
		return super.onTouchEvent(event);
	}

}
