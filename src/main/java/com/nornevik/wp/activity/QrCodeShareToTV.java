/*
 * Adds a TV by its serial under a note the user types, then makes sure an album exists for it and
 * shares that album to the TV. Control runs through asynchronous callbacks on an inner listener.
 * Adding the device yields a user id, and a background task then reads the stored albums, asking
 * the controller for the list once if none are stored. After that, either an album named after the
 * note is created and shared, or the album-picking screen opens. The field step records which
 * stage failed so the OK button retries it, and isGetAlbumsCallBack marks that an album list load
 * was started here.
 */
package com.nornevik.wp.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.entity.albums.Devc;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.provider.NornevikContent.AlbumsPic;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.fragment.AlbumsGrid;
import com.nornevik.wp.activity.fragment.dialog.AddtoAlbumDialogFragment;
import com.nornevik.wp.activity.fragment.dialog.AddtoAlbumDialogFragment.AlbumInfo;
import com.nornevik.wp.activity.uiutilities.UiUtilities;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class QrCodeShareToTV extends ActivityFragmentLoginBase implements
		View.OnClickListener, View.OnFocusChangeListener {

	private String uid;
	private String sid;

	private EditText mEtsharedTvName;

	private TextView actionbar_ok;
	private RelativeLayout rela_ok;

	/**
	 * Intent extra key: actionQrCodeShareToTV stores the serial under it and onCreate reads it
	 * back.
	 */
	private static final String DEVC_SERIAL = "devc_serial";

	private String devc_serial;

	private String tv_note;
	/**
	 * Set by bindAlbumsData and cleared when its list result is handled, so only list results
	 * after this screen asked for albums trigger the rebind or the failure toast.
	 */
	private boolean isGetAlbumsCallBack = false;
	/**
	 * Values for step; the starting value 0 falls to the default branch in onClick, which adds the
	 * TV.
	 */
	private static final int ADD_NEW_TV_FAIL = 1;
	private static final int NEW_ALBUM_FAIL = 2;
	private static final int SHARE_ALBUM_TO_DEVC_FAIL = 3;

	private String userid;
	private long mAlbumId;
	private int step;
	private NornevikAddNewTVListener addNewTVListener;
	private String mAlbumName;

	private ArrayList<AlbumInfo> mAlbums = new ArrayList<AlbumInfo>();

	/**
	 * NEW_TASK lets a non-activity context start this screen, and CLEAR_TOP clears any activities
	 * above an existing instance.
	 */
	public static void actionQrCodeShareToTV(Context context, String devc_serial) {

		Intent sIntent = new Intent(context, QrCodeShareToTV.class);

		sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		sIntent.putExtra(DEVC_SERIAL, devc_serial);
		context.startActivity(sIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kb_qrcode_share_to_tv);

		getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		getSupportActionBar().setCustomView(R.layout.kb_custom_actionbar_button);

		actionbar_ok = (TextView) UiUtilities.getView(this,
				R.id.tv_ok);

		rela_ok = (RelativeLayout) UiUtilities.getView(this,
				R.id.rela_ok);

		rela_ok.setOnClickListener(this);

		mEtsharedTvName = (EditText) UiUtilities.getView(this,
				R.id.et_shared_tv_name);

		mEtsharedTvName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Tints the OK label white once the trimmed name is non-blank and back to the normal
			// colour otherwise; OK stays clickable either way, and addNewTV rejects a blank name
			// with a toast.
			@Override
			public void afterTextChanged(Editable s) {
				String tvName = mEtsharedTvName.getText().toString().trim();
				if (!TextUtils.isEmpty(tvName)) {
					actionbar_ok.setTextColor(getResources().getColor(
							R.color.white));
				} else {
					actionbar_ok.setTextColor(getResources().getColor(
							R.color.kb_color_pic_normal));
				}
			}
		});

		if (getIntent() != null) {
			devc_serial = getIntent().getStringExtra(DEVC_SERIAL);
		}

		// Session ids sent with every controller request on this screen.
		uid = mUserInfoPre.getUserInfo().getUid();
		sid = mUserInfoPre.getUserInfo().getSid();
		addNewTVListener = new NornevikAddNewTVListener();

	}

	/**
	 * SHOW_FORCED is used here, while showIme passes 0.
	 */
	private void showKeyBoard(EditText editText) {

		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		m.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
	}

	private void hideKeyBoard() {

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// With no focused view there is no window token to hide against, so the call is skipped.
		if (imm != null && getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {

			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

		}
	}

	@Override
	protected void onResume() {
		// The listener is registered only while resumed and removed in onPause, so controller
		// callbacks that arrive while paused do not reach this screen.
		NornevikController.getInstance().addListener(addNewTVListener);

		// The keyboard request runs on the Timer's own thread, 500 ms after each resume.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				showKeyBoard(mEtsharedTvName);
			}
		}, 500);
		super.onResume();
	}

	@Override
	protected void onPause() {
		NornevikController.getInstance().removeListener(addNewTVListener);
		hideKeyBoard();
		super.onPause();
	}

	@Override
	public void onClick(View v) {

		// Retry whichever step failed last
		switch (step) {
		case ADD_NEW_TV_FAIL:
			addNewTV();
			break;
		// Retries only album creation, using the name kept in mAlbumName; the TV is already added,
		// and the duplicate-name check in actionAlbumOrShare is not run again.
		case NEW_ALBUM_FAIL:
			NornevikController.getInstance().addAlbumAndAddPhoto(uid, sid,
					mAlbumName, new ArrayList<>());
			break;
		case SHARE_ALBUM_TO_DEVC_FAIL:
			shareAlbumListToDevc();

			break;
		default:
			addNewTV();
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.et_shared_tv_name:
			if (hasFocus) {
				showIme(v);
			}
			break;

		}
	}

	private void showIme(View view) {
		InputMethodManager sInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		sInputMethodManager.showSoftInput(view, 0);
	}

	private void hideIme() {
		InputMethodManager sInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		sInputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
				.getWindowToken(), 0);
	}

	/**
	 * Receives the controller's results for adding the device, loading the album list, creating
	 * the album and sharing it, and either advances the flow or records the failed step.
	 */
	class NornevikAddNewTVListener extends NornevikListener {

		@Override
		public void getAlbumListCallBack(MessagingException result, int flags,
				boolean update, boolean needUpdateDatebase) {
			super.getAlbumListCallBack(result, flags, update,
					needUpdateDatebase);
			// flags 100 marks a finished list load; when update is set and this screen asked for
			// it, the albums are reread from the local store without fetching again (BindDataTask
			// with false).
			if (result == null) {
				if (flags == 100) {
					if (update && isGetAlbumsCallBack) {
						BindDataTask bindDataTask = new BindDataTask(false);
						bindDataTask.execute();
						isGetAlbumsCallBack = false;
					}
					isGetAlbumsCallBack = false;
				}

			} else {
				// The error path moves to the UI thread before touching the dialog and toast, and
				// reports only if this screen started the load.
				runOnUiThread(new Runnable() {
					public void run() {
						if (isGetAlbumsCallBack) {
							dismissProgressDialog();
							showToast(R.string.kb_share_new_album_to_devc_fail);
						}
						isGetAlbumsCallBack = false;
					}
				});
			}
		}

		@Override
		public void addNewDevcCallBack(final MessagingException result,
				int flags, Devc devc) {

			if (result == null) {
				// A non-zero flags value means the device was added; its user id is kept for the
				// share call and for the album screens opened later.
				if (0 != flags) {
					userid = devc.getUserid();
					bindAlbumsData();

				}
			} else {
				dismissProgressDialog();
				step = ADD_NEW_TV_FAIL;

				// Exception type 18002 selects the repeat-add message; any other error shows the
				// generic failure text.
				if (result.getExceptionType() == 18002) {

					showToast(getString(R.string.add_new_tv_fail_Repeat_add));

				} else {
					showToast(getString(R.string.kb_share_new_album_to_devc_fail));
				}

			}
		}

		@Override
		public void addAlbumAndAddPhotoCallBack(MessagingException result,
				int progress, long album_id) {
			if (result == null) {
				// Non-zero progress carries the new album's id; the albums grid is told to refresh
				// before the album is shared to the device.
				if (0 != progress) {
					mAlbumId = album_id;
					sendBroadcast(new Intent(AlbumsGrid.ACTION_REFRESH));
					shareAlbumListToDevc();

				}
			} else {
				dismissProgressDialog();
				step = NEW_ALBUM_FAIL;
				sendBroadcast(new Intent(AlbumsGrid.ACTION_REFRESH));

				// Type 11703 shows the album-exists message, the same one the local duplicate
				// check in actionAlbumOrShare uses.
				if (result.getExceptionType() == 11703) {

					showToast(getString(R.string.kb_this_album_is_exist));

				} else {
					showToast(getString(R.string.kb_share_new_album_to_devc_fail));
				}

			}
		}

		@Override
		public void shareAlbumListToDevcCallBack(MessagingException result,
				int progress) {
			if (result == null) {
				// On success the new album's photo screen opens with the device's user id and
				// note.
				if (0 != progress) {
					dismissProgressDialog();
					showToast(getString(R.string.share_photo_to_tv_success));

					PhotosOfAlbum.actionPhotosOfAlbum(QrCodeShareToTV.this,
							mAlbumName, mAlbumId, 0, userid, tv_note, true);
				}
			} else {
				// mAlbumId is kept, so OK resends the same album id.
				step = SHARE_ALBUM_TO_DEVC_FAIL;
				dismissProgressDialog();

				showToast(getString(R.string.kb_share_new_album_to_devc_fail));

			}
		}

	}

	private void bindAlbumsData() {
		// Set before the task runs so that a server list load it starts is recognised in
		// getAlbumListCallBack.
		isGetAlbumsCallBack = true;
		BindDataTask bindDataTask = new BindDataTask(true);
		bindDataTask.execute();
	}

	/**
	 * Reads the albums off the UI thread and hands them to actionAlbumOrShare; download true
	 * allows one server fetch when the local store is empty.
	 */
	class BindDataTask extends AsyncTask<Boolean, String, ArrayList<AlbumInfo>> {
		private boolean download;

		public BindDataTask(boolean download) {
			this.download = download;
		}

		@Override
		protected ArrayList<AlbumInfo> doInBackground(Boolean... params) {
			Cursor sCursor = NornevikContent.AlbumsPic.loadAlbums("0");
			return converCursorToList(sCursor);
		}

		@Override
		protected void onPostExecute(ArrayList<AlbumInfo> result) {
			// A null list, which comes from a null cursor, makes this method do nothing.
			if (result != null) {
				mAlbums.clear();
				mAlbums.addAll(result);
				if (download) {
					// Empty local store: ask the controller for the list and wait for
					// getAlbumListCallBack instead of deciding now.
					if (result.size() == 0) {
						NornevikController.getInstance().getAlbumList(uid, sid);
					} else {
						isGetAlbumsCallBack = false;
						actionAlbumOrShare();
					}
				} else {
					isGetAlbumsCallBack = false;
					actionAlbumOrShare();
				}
			}
		}
	}

	private void actionAlbumOrShare() {
		// A new album is made when there are no albums or none has userid "0"; otherwise the user
		// picks albums to share on another screen.
		if (mAlbums.size() == 0 || !isShareToDevc()) {

			// The album name is built from the TV note, so naming two TVs the same gives the same
			// album name and is stopped below; the TV is added by then, so OK retries the album.
			mAlbumName = getString(R.string.kb_share_to_devc, tv_note);

			// Example: if the note formats to a name that an existing album already has exactly,
			// step becomes NEW_ALBUM_FAIL and nothing is sent.
			for (int position = 0; position < mAlbums.size(); position++) {
				if (mAlbumName.equals(mAlbums.get(position).albumsName)) {
					step = NEW_ALBUM_FAIL;
					showToast(R.string.kb_this_album_is_exist);
					dismissProgressDialog();
					return;
				} else {
					continue;
				}
			}
			// Creates the album with no photos; addAlbumAndAddPhotoCallBack continues the flow.
			NornevikController.getInstance().addAlbumAndAddPhoto(uid, sid,
					mAlbumName, new ArrayList<>());
		} else {
			dismissProgressDialog();
			ShareAlbumsToDevcActivity.actionShareAlbumsToDevc(this, userid,
					tv_note);
		}
	}

	/**
	 * Returns true at the first album whose userid is "0"; an empty list gives false.
	 */
	private boolean isShareToDevc() {
		boolean isShareTo = false;
		for (int position = 0; position < mAlbums.size(); position++) {

			if ("0".equals(mAlbums.get(position).userid)) {
				isShareTo = true;
				break;
			} else {
				continue;
			}
		}
		return isShareTo;
	}

	@Override
	protected boolean checkWrappingSliding() {
		return false;
	}

	/**
	 * Returns null for a null cursor, otherwise one AlbumInfo per row in cursor order; every path
	 * that has a cursor closes it.
	 */
	private ArrayList<AlbumInfo> converCursorToList(Cursor cursor) {
		ArrayList<AlbumInfo> slist = null;
		if (null == cursor) {
			return slist;
		}
		slist = new ArrayList<AlbumInfo>();
		if (this == null) {
			cursor.close();
			return null;
		}
		if (cursor.moveToFirst()) {
			AddtoAlbumDialogFragment.AlbumInfo info = null;
			AlbumsPic album = null;
			do {
				album = (new AlbumsPic()).restore(cursor);
				info = AddtoAlbumDialogFragment.AlbumInfo.getAlbumInfo(album);
				slist.add(info);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return slist;
	}

	/**
	 * Reads the note afresh on each call, so a retry after an add failure uses the edited name;
	 * the serial must have come from the launching intent.
	 */
	private void addNewTV() {
		tv_note = mEtsharedTvName.getText().toString().trim();
		if (TextUtils.isEmpty(tv_note)) {
			showToast(R.string.kb_empty_qrcode_share_to_tv);
		} else {
			if (!TextUtils.isEmpty(devc_serial)) {
				hideKeyBoard();
				showProgressDialog(R.string.message_progress_add_new_tv);
				NornevikController.getInstance().addNewDevc(uid, sid, devc_serial,
						tv_note);
			} else {
				showToast(R.string.add_new_tv_fail);
			}
		}
	}

	/**
	 * Shares only the album in mAlbumId, set by the create callback, to the device user id from
	 * the add-device step.
	 */
	private void shareAlbumListToDevc() {
		ArrayList<String> albumIdList = new ArrayList<String>();
		albumIdList.add(String.valueOf(mAlbumId));
		NornevikController.getInstance().shareAlbumListToDevc(uid, sid,
				albumIdList, userid);
	}

}
