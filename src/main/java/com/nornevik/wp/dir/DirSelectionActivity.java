/*
 * Asks the user to choose a destination directory for moving or copying named entries, and returns
 * the chosen path to the calling fragment. The static helpers put the operation type, source path
 * and names into the launch intent. onCreate hands these to a DirSelectionFragment and registers a
 * listener on it. When the fragment reports a path, finishForResult sends it back with RESULT_OK.
 */
package com.nornevik.wp.dir;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.nornevik.android.library.log.KbLog;
import com.nornevik.wp.R;

public class DirSelectionActivity extends SherlockFragmentActivity {
    private static final KbLog.LogId sLogId = KbLog.getKbLogId("DirSelectionActivity");
    private static final String KEY_TYPE = "type";
    private static final String KEY_PATH = "path";
    private static final String KEY_NAMES = "names";

    public static final String RESULT_PATH = "resultPath";

    DirSelectionFragment mFragment;

    // type 1: move
	public static void chooseMoveTo(Context pContext, Fragment pFragment, String pSelectedPath, String... pSelectedNames) {
        chooseTo(pContext, pFragment, 1, pSelectedPath, pSelectedNames);
    }

    // type 2: copy
    public static void chooseCopyTo(Context pContext, Fragment pFragment, String pSelectedPath, String... pSelectedNames) {
        chooseTo(pContext, pFragment, 2, pSelectedPath, pSelectedNames);
    }

    protected static void chooseTo(Context pContext, Fragment pFragment, int pType, String pSelectedPath, String... pSelectedNames) {
        Intent intent = new Intent(pContext, DirSelectionActivity.class);
        intent.putExtra(KEY_TYPE, pType);
        intent.putExtra(KEY_PATH, pSelectedPath);
        intent.putExtra(KEY_NAMES, pSelectedNames);
        // The request code is the type, so the caller's onActivityResult can tell a move (1) from
        // a copy (2).
        pFragment.startActivityForResult(intent, pType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kb_file_filelist_activity);
        Intent intent = getIntent();

        // If the type extra is missing, it defaults to 0, which matches neither helper.
        int mType = intent.getIntExtra(KEY_TYPE, 0);
        String mSelectedPath = intent.getStringExtra(KEY_PATH);
        String[] mSelectedNames = intent.getStringArrayExtra(KEY_NAMES);

        // After a recreation, the fragment manager may already hold the fragment, so it is reused
        // and no second copy is added. The data and listener are still set again each time,
        // because the listener must call back into this activity instance.
        mFragment = (DirSelectionFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        boolean isNewFragment = mFragment == null;
        if (isNewFragment) {
            mFragment = new DirSelectionFragment();
        }
        mFragment.setData(mType, mSelectedPath, mSelectedNames);

        mFragment.setOnFinishForResultListener(new DirSelectionFragment.OnFinishForReslutListener() {
            @Override
            public void onFinishForResult(String path) {
                finishForResult(path);
            }
        });

        // Only a fragment created above needs adding. A reused fragment is already attached to the
        // container.
        if (isNewFragment) {
            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            tx.attach(mFragment);
            tx.add(R.id.fragment_container, mFragment);
            tx.commitAllowingStateLoss();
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
        // The fragment gets the back press first. Only when it returns false does the activity
        // handle it and close.
        if (!mFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    public void finishForResult(String path) {
        // Reusing the launch intent means the result also carries the original type, path and
        // names next to RESULT_PATH.
        Intent intent = getIntent();
        intent.putExtra(RESULT_PATH, path);
        setResult(RESULT_OK, intent);
        finish();
    }
}
