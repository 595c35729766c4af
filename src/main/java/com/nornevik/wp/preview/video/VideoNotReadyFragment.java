/*
 * Shows the screen for a video that cannot be played yet. It takes a database id from its
 * arguments and loads the matching FileModel off the main thread through a loader. It then puts
 * the file name in the action bar's custom title and lets the download icon start a download of
 * that model. The loader returns no cursor: its background work only stores the model in mModel,
 * which onLoadFinished and the click handler then read. The instance is retained across activity
 * recreation, and the loader is destroyed in onDestroy.
 */
package com.nornevik.wp.preview.video;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.nornevik.android.library.file.model.FileModel;
import com.nornevik.android.library.transfer.download.DownloadManager;
import com.nornevik.android.library.util.UiUtil;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.fragment.FragmentBase;
import com.nornevik.wp.file.FileDownloadAlert;
import com.nornevik.wp.file.dialog.FileDownloadProgressDialog;

public class VideoNotReadyFragment extends FragmentBase {
	/**
	 * The same id creates the loader and is matched in onLoadFinished to pick the work to run.
	 */
	private static final int ID_LOAD_MODEL = 0x01;

	/**
	 * Written on the loader's background thread and null until the load finishes, so readers must
	 * check it or run after onLoadFinished.
	 */
	private FileModel mModel;
	private int mDbId;
	private LoaderManager mLoaderManager;
	private FileModelLoaderCallback modelLoaderCallback;
	private ImageView btnDownload;
	/**
	 * Handles only the download icon, and ignores taps that come before the model has loaded.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_online_preview_actionbar_download:
				if (mModel != null) {
					downloadFile();
				}
				break;
			}
		}
	};
	private TextView mIvTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps fields such as mModel and mDbId alive when the activity is recreated, while
		// onCreateView runs again for the new views.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.kb_preview_videonotready_fragment, container, false);
		initParams();
		initViews(root);
		// The loader is started after initViews because onLoadFinished writes into mIvTitle.
		initLoader();
		return root;
	}

	@Override
	public void onDestroy() {
		mLoaderManager.destroyLoader(ID_LOAD_MODEL);
		super.onDestroy();
	}

	private void initLoader() {
		mLoaderManager = getLoaderManager();
		modelLoaderCallback = new FileModelLoaderCallback();
		// restartLoader drops any earlier loader with this id and starts a fresh load, so
		// onLoadFinished runs again for each newly created view.
		mLoaderManager.restartLoader(ID_LOAD_MODEL, null, modelLoaderCallback);
	}

	private void initParams() {
		// VideoPreviewActivity.enter stores the model's _id under this key; if the key is missing,
		// Bundle.getInt gives 0.
		mDbId = getArguments().getInt(VideoPreviewActivity.KEY_DB_ID);
	}

	private void initViews(View root) {
		ActionBar actionBar = getSherlockActivity().getSupportActionBar();
		// DISPLAY_SHOW_CUSTOM is required for the custom view set below to be displayed.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setCustomView(R.layout.kb_preview_videopreview_actionbar);
		mIvTitle = (TextView) UiUtil.getView(actionBar.getCustomView(), R.id.tv_online_preview_actionbar_title_text);
		btnDownload = (ImageView) UiUtil.getView(actionBar.getCustomView(), R.id.iv_online_preview_actionbar_download);
		btnDownload.setOnClickListener(mOnClickListener);
	}

	private void setViewContent() {
		// Needs a non-null mModel, so it is called only from onLoadFinished.
		mIvTitle.setText(mModel.fileName);
	}
	
	private void downloadFile() {
		// The progress dialog and the download task both start inside the callback passed to
		// FileDownloadAlert, not directly here.
		FileDownloadAlert.showAlertIfNecessary(getFragmentManager(),
				new FileDownloadAlert.Actions() {

					@Override
					public void action() {
						// Uses mModel; the download button does nothing until the loader has
						// set it.
						FileDownloadProgressDialog.showDialog(getFragmentManager(), mModel, true);
						DownloadManager.getInstance().addDownloadTask(mModel, 10);
					}

				});
	}

	/**
	 * Uses the loader only to run the model lookup in the background; no cursor is ever delivered.
	 */
	private class FileModelLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			Loader<Cursor> loader = null;

			switch (id) {
			case ID_LOAD_MODEL:
				loader = new CursorLoader(getActivity()) {

					@Override
					public Cursor loadInBackground() {
						// Returning null means onLoadFinished gets a null cursor, and the result
						// is read from mModel instead.
						mModel = FileModel.getModel(mDbId);
						return null;
					}
				};
				break;
			}

			// Any id other than ID_LOAD_MODEL yields a null loader.
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			switch (loader.getId()) {
			case ID_LOAD_MODEL:
				// Runs on the main thread once loadInBackground has assigned mModel.
				setViewContent();
				break;
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
	}
}
