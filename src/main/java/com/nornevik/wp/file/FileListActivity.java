/*
 * Hosts a FileListFragment in the fragment container and passes back presses and the search key to
 * it. The fragment is created on first launch and found again by container id after recreation.
 */
package com.nornevik.wp.file;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.actionbarsherlock.view.MenuItem;
import com.nornevik.android.library.log.KbLog;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.ActivityFragmentLoginBase;

public class FileListActivity extends ActivityFragmentLoginBase {
	private static final KbLog.LogId sLogId = KbLog.getKbLogId("FileListActivity");
	FileListFragment newFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kb_file_filelist_activity);
		// A new fragment is added on first creation; after recreation the restored one is reused,
		// and the commit may be lost if state was already saved.
		if (savedInstanceState != null) {
			newFragment = (FileListFragment) getSupportFragmentManager()
					.findFragmentById(R.id.fragment_container);
		}
		if (newFragment == null) {
			newFragment = new FileListFragment();
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.attach(newFragment);
			transaction.add(R.id.fragment_container, newFragment);
			transaction.commitAllowingStateLoss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// The default back handling, which can leave the activity, runs only when the fragment
		// returns false. newFragment is always set by onCreate before this can be called.
		if (!newFragment.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected boolean checkWrappingSliding() {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Returning false for the home item skips the base class handling and reports the event as
		// unhandled.
		case android.R.id.home:
			return false;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The search key starts the fragment's search, and the event is still passed to super, so
		// the default key handling also runs.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			newFragment.startSearch();
		}
		return super.onKeyDown(keyCode, event);
	}
}
