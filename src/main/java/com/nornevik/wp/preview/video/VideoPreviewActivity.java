/*
 * Hosts one of two fragments, chosen by the entry type in the intent extras. VideoNotReadyFragment
 * is used for a video still being transcoded, and VideoPlayerFragment for every other type. The
 * static enter helpers pack the model id, the type and the URL array into extras, and the same
 * bundle becomes the fragment's arguments. Touch and back events go to the player fragment first
 * when it is the one hosted.
 */
package com.nornevik.wp.preview.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.nornevik.android.library.file.model.FileModel;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.ActivityFragmentLoginBase;

public class VideoPreviewActivity extends ActivityFragmentLoginBase {
	public static final String KEY_DB_ID = "db_id";
	public static final String KEY_ENTER_TYPE = "enter_type";
	public static final String KEY_PREVIEW_URLS = "video_urls";
	public static final int TYPE_VIDEO_PREVIEW = 0x01;
	public static final int TYPE_VIDEO_NOT_READY = 0x02;

	public static void enterVideoIsTransCoding(Context pContext, FileModel pModel) {
		enter(pContext, pModel, TYPE_VIDEO_NOT_READY, null);
	}

	public static void enterVideoPreview(Context pContext, FileModel pModel, String[] preVideoUrl) {
		enter(pContext, pModel, TYPE_VIDEO_PREVIEW, preVideoUrl);
	}
	
	public static void enter(Context pContext, FileModel pModel, int pType, String[] preVideoUrl) {
		Intent intent = new Intent(pContext, VideoPreviewActivity.class);
		Bundle bundle = new Bundle();
		// Only the database id travels in the intent; the fragment loads the model again from it.
		bundle.putInt(KEY_DB_ID, pModel._id);
		bundle.putInt(KEY_ENTER_TYPE, pType);
		// The not-ready path passes null here.
		bundle.putStringArray(KEY_PREVIEW_URLS, preVideoUrl);
		intent.putExtras(bundle);
		// NEW_TASK lets a non-activity context start this screen; CLEAR_TOP removes activities
		// above an existing instance.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		pContext.startActivity(intent);
	}

	private Fragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// A missing type reads as 0 and falls through to the player branch.
		int type = bundle.getInt(KEY_ENTER_TYPE);
		switch (type) {
		case TYPE_VIDEO_NOT_READY:
			mFragment = new VideoNotReadyFragment();
			break;
		case TYPE_VIDEO_PREVIEW:
		default:
			// Window features must be requested before setContentView below, or Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mFragment = new VideoPlayerFragment();
			break;
		}

		setContentView(R.layout.kb_preview_videopreview_activity);
		// After recreation the FragmentManager has already restored the fragment in the container,
		// so that one is kept and no second copy is added; the fragment just created is then
		// discarded.
		Fragment restored = savedInstanceState == null ? null
				: getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		if (restored != null) {
			mFragment = restored;
			return;
		}
		mFragment.setArguments(bundle);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.attach(mFragment);
		fragmentTransaction.add(R.id.fragment_container, mFragment);
		// Unlike commit, this does not throw if the activity state has already been saved.
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	protected boolean checkWrappingSliding() {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mFragment != null && mFragment instanceof VideoPlayerFragment) {
			// The player fragment sees the event first; the activity's own handling runs only if
			// it returns false.
			return ((VideoPlayerFragment) mFragment).onTouchEvent(event) || super.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	};

	@Override
	public void onBackPressed() {
		// For the player, back is left wholly to the fragment, so the activity does not finish
		// here on its own.
		if (mFragment != null && mFragment instanceof VideoPlayerFragment) {
			((VideoPlayerFragment) mFragment).onBackPressed();
		} else {
			super.onBackPressed();
		}
	};
}
