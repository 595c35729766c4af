/*
 * Shows a print-and-share guide with two images, and either records that the guide was accepted or
 * simply closes. Each image is looked up in LruBitmapCache first, then decoded at half the screen
 * width and stored back. Try Now sets the multi_select_guide flag and returns RESULT_OK with the
 * launching intent. Later closes with the default result, which is RESULT_CANCELED.
 */
package com.nornevik.wp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornevik.android.library.legacy.sharepreference.NornevikConfiguration;
import com.nornevik.wp.Nornevik;
import com.nornevik.wp.R;
import com.nornevik.wp.cache.LruBitmapCache;
import com.nornevik.wp.util.Common;

public class PrintAndShareGuide extends Activity implements View.OnClickListener {
	
	private ImageView mGuidePrint;
	
	private ImageView mGuideShare;
	
	private Button mTryNowBtn;
	
	private TextView mLaterTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kb_print_and_share_guide);
        overridePendingTransition(0, 0);
		mGuidePrint = (ImageView)findViewById(R.id.kb_guide_iv_print);
		mGuideShare = (ImageView)findViewById(R.id.kb_guide_iv_share);
		mTryNowBtn = (Button)findViewById(R.id.kb_guide_btn_try_now);
		mTryNowBtn.setOnClickListener(this);
		mLaterTv = (TextView)findViewById(R.id.kb_guide_tv_later);
		mLaterTv.setOnClickListener(this);
		// A cache hit skips decoding; the two zero arguments are passed to the cache as they
		// stand.
		Bitmap guidePrintImage = LruBitmapCache.getInstance().get("kb_guide_print", 0, 0);
		if (guidePrintImage == null) {
			guidePrintImage = Common.decodeResources(getResources(), R.drawable.kb_guide_print, Nornevik.getInstance().getScreentWidth()/2);
			// A null decode leads to clearing the whole cache and decoding once more, on the
			// assumption that freeing cached bitmaps lets the second attempt succeed.
			if (guidePrintImage == null) {
				LruBitmapCache.getInstance().clean();
				guidePrintImage = Common.decodeResources(getResources(), R.drawable.kb_guide_print, Nornevik.getInstance().getScreentWidth()/2);
			}
		}
		// If both attempts fail, the view keeps its layout image and nothing is cached.
		if (guidePrintImage != null) {

			// The bitmap is put back on every path, including a cache hit.
			LruBitmapCache.getInstance().put("kb_guide_print", guidePrintImage);
			mGuidePrint.setImageBitmap(guidePrintImage);

		}
		// The share image follows the same lookup, decode, clear-and-retry and store steps as the
		// print image.
		Bitmap guideShareImage = LruBitmapCache.getInstance().get("kb_guide_share", 0, 0);
		if (guideShareImage == null) {
			guideShareImage = Common.decodeResources(getResources(), R.drawable.kb_guide_share, Nornevik.getInstance().getScreentWidth()/2);
			if (guideShareImage == null) {
				LruBitmapCache.getInstance().clean();
				guideShareImage = Common.decodeResources(getResources(), R.drawable.kb_guide_share, Nornevik.getInstance().getScreentWidth()/2);
			}
		}
		if (guideShareImage != null) {
			
			LruBitmapCache.getInstance().put("kb_guide_share", guideShareImage);
			mGuideShare.setImageBitmap(guideShareImage);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kb_guide_btn_try_now:
			NornevikConfiguration kc = NornevikConfiguration.getInstance(this);
			boolean isShow = kc.loadBooleanKey("multi_select_guide", false);
			// The flag is written only on its first acceptance, which avoids a commit when it is
			// already true.
			if (!isShow) {
				kc.saveBooleanKey("multi_select_guide", true);
				kc.commit();
			}
			setForResult();
			break;
		case R.id.kb_guide_tv_later:
			finish();
			break;

		default:
			break;
		}
	}
	
	private void setForResult() {
		Intent sIntent = getIntent();
		// The launching intent is returned unchanged as the result data.
		setResult(Activity.RESULT_OK, sIntent);
		finish();
	}

}
