/*
 * Runs a camera barcode scanner and routes each decoded text by its content. TV binding links are
 * broadcast locally and end the activity. Links with a device serial start a device-list lookup
 * that can lead to sharing an album with that TV. Other URLs and plain text open the scan-result
 * screen. The camera opens once onResume has run and the preview surface exists, and closes in
 * onPause. The controller listener is also added and removed there, so controller callbacks reach
 * this screen only while it is resumed. Sharing runs as a chain of asynchronous controller
 * callbacks, and a failed stage records itself in step so a later "share" choice retries from that
 * stage.
 */
package com.nornevik.wp.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.legacy.entity.albums.Devc;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.android.library.legacy.provider.NornevikContent.AlbumsPic;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.fragment.AlbumsGrid;
import com.nornevik.wp.activity.fragment.dialog.AddtoAlbumDialogFragment;
import com.nornevik.wp.activity.fragment.dialog.AddtoAlbumDialogFragment.AlbumInfo;
import com.nornevik.wp.activity.fragment.dialog.NornevikCustomListDialog;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.view.dialog.NornevikAlertDialogBuilder;
import com.nornevik.wp.zxing.camera.CameraManager;
import com.nornevik.wp.zxing.decoding.CaptureActivityHandler;
import com.nornevik.wp.zxing.decoding.InactivityTimer;
import com.nornevik.wp.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives preview surface events to know when the camera can open, and receives row choices from
 * the bound-TV list dialog.
 */
public class CaptureActivity extends ActivityFragmentLoginBase implements
		SurfaceHolder.Callback, NornevikCustomListDialog.Callback {

	/** Broadcast with a scanned TV code ("tv_key", "dev_id"); MainActivity shows the TV dialog. */
	public static final String ACTION_SHOW_TV_DIALOG = "action.show.tv.dialog";
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_READ_FAIL = 1001;
	private static final int DIALOG_NET_UNUSED = 1002;
	private static final float BEEP_VOLUME = 0.1f;
	private static final long VIBRATE_DURATION = 200L;
	/**
	 * Values stored in step naming the share stage that failed; actionToDo switches on them, and 0
	 * means start from the album lookup.
	 */
	private static final int GET_ALBUM_LIST_FAIL = 1;
	private static final int NEW_ALBUM_FAIL = 2;
	private static final int SHARE_ALBUM_TO_DEVC_FAIL = 3;

	/**
	 * NEW_TASK lets a non-activity context start the scanner; CLEAR_TOP reuses an instance already
	 * in the task by closing the activities above it.
	 */
	public static void actionCaptureActivity(Context context) {
		Intent sIntent = new Intent(context, CaptureActivity.class);
		sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(sIntent);
	}

	/**
	 * Added to the controller in onResume and removed in onPause.
	 */
	private MyNornevikListener mMyNornevikListener = new MyNornevikListener();

	/**
	 * Created by initCamera only after the camera opens, and nulled in onPause, so every use
	 * checks for null.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * Set by the surface callbacks; lets onResume open the camera at once when the surface
	 * outlived the pause.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;
	/**
	 * A non-null value means decoding is held on a result; onResumeScanning and the back key
	 * restart the preview only in that case.
	 */
	private Result lastResult;

	private enum Source {
		NATIVE_APP_INTENT,
		PRODUCT_SEARCH_LINK,
		ZXING_LINK,
		/** The source is unknown. This is the default */
		NONE
	}

	/**
	 * Set to NONE in every onResume and assigned nowhere else here.
	 */
	private Source source;

	private View abs__up;

	private String uid;
	private String sid;
	private String mUserId;
	private String mTVNote;
	/**
	 * Serial from the last device link; scanning a different serial resets step so an old retry
	 * stage is not reused for another TV.
	 */
	private String devc_serial;
	private int step;

	private MyHandler mHandler;

	/**
	 * Album created by addAlbumAndAddPhoto, later shared by shareAlbumListToDevc and opened after
	 * a successful share.
	 */
	private long mAlbumId;

	private String mAlbumName;

	/**
	 * Replaced on each successful device list callback and searched in MyHandler.
	 */
	private ArrayList<Devc> mDevcList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().hide();
		setContentView(R.layout.kb_camera);

		// Must run before CameraManager.get() is used, both here and in initCamera.
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		viewfinderView.setCameraManager(CameraManager.get());
		// uid and sid are read once here and used for all album and share requests.
		uid = mUserInfoPre.getUserInfo().getUid();
		sid = mUserInfoPre.getUserInfo().getSid();

		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		lastResult = null;

		mHandler = new MyHandler();

		abs__up = UiUtilities.getView(this, R.id.kb_up);
		abs__up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// With a live surface the camera opens now; otherwise surfaceCreated opens it when the
		// surface is ready.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The beep plays only in normal ringer mode; silent and vibrate modes mute it, while
		// vibration stays on.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		source = Source.NONE;
		// Builds the player only if playBeep is true and no player exists yet.
		initBeepSound();
		vibrate = true;

		NornevikController.getInstance().addListener(mMyNornevikListener);

	}

	/**
	 * Restarts decoding 1.5 seconds after a failed or cancelled share step, and only while a
	 * result holds the scan. mHandler was created on the main thread, so the delayed runnable
	 * already runs there.
	 */
	private void onResumeScanning() {

		if (source == Source.NONE || source == Source.ZXING_LINK) {
			if (lastResult != null) {
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								resetStatusView();
								if (handler != null) {
									// If the activity was paused meanwhile, handler is null and
									// nothing is sent.
									handler.sendEmptyMessage(R.id.restart_preview);
								}
							}
						});
					}

				}, 1500);
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The decode handler is dropped so that initCamera builds a new one on the next resume.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
		NornevikController.getInstance().removeListener(mMyNornevikListener);

	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	/**
	 * Stores the result, which holds decoding until a restart, then marks the viewfinder, beeps or
	 * vibrates, and routes the text.
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		inactivityTimer.onActivity();
		lastResult = result;
		viewfinderView.drawGreenRect();
		playBeepSoundAndVibrate();
		String resultString = result.getText();
		actionExchange(resultString);
	}

	/**
	 * The tests run in order, so a link carrying TvKey and DeviceId counts as a TV code even if it
	 * also carries devc_serial. Empty or null text shows the read-fail dialog instead.
	 */
	private void actionExchange(String result) {
		if (result == null || "".equals(result)) {
			showDialog(DIALOG_READ_FAIL);
		} else {
			if (checkTv(result)) {
				if (!Common.checkNetWorkState()) {
					showDialog(DIALOG_NET_UNUSED);
				} else {
					String[] sMap = getValueByKey(result);
					// With fewer than two values nothing happens and the scan stays held.
					if (sMap != null && sMap.length >= 2) {
						Intent it = new Intent(ACTION_SHOW_TV_DIALOG);
						it.putExtra("tv_key", sMap[0]);
						it.putExtra("dev_id", sMap[1]);
						LocalBroadcastManager.getInstance(this).sendBroadcast(it);
						finish();
					}
				}

			} else if (checktvCloudPhoto(result)) {
				// Everything after the first '=' is the serial; for example "x?devc_serial=AB12"
				// gives "AB12".
				String serial = result.substring(result.indexOf("=") + 1);
				if (!serial.equals(devc_serial)) {
					step = 0;
				}
				devc_serial = serial;
				getDevcList();
			} else if (checkUrl(result) && checkSingleUrl(result)) {
				ScanningResult.actionScanningResult(this, true, result);
			} else {
				ScanningResult.actionScanningResult(this, false, result);
			}
		}
	}

	/**
	 * Shares only mAlbumId with the TV owner mUserId; the reply arrives in
	 * shareAlbumListToDevcCallBack.
	 */
	private void shareAlbumListToDevc() {
		ArrayList<String> albumIdList = new ArrayList<String>();
		albumIdList.add(String.valueOf(mAlbumId));
		NornevikController.getInstance().shareAlbumListToDevc(uid, sid,
				albumIdList, mUserId);
	}

	private void getDevcList() {
		// The progress dialog stays up until the device list callback dismisses it.
		showProgressDialog();
		UserInfo mUserInfo;
		mUserInfo = NornevikAppRuntime.getInstance().getUserInfoPreference()
				.getUserInfo();
		NornevikController.getInstance().getDevcList(mUserInfo.getUid(),
				mUserInfo.getSid());
	}

	/**
	 * Splits on every '=' and needs at least three pieces, otherwise it returns null. For
	 * "a?TvKey=K1&DeviceId=D9" the pieces are "a?TvKey", "K1&DeviceId" and "D9", giving the key
	 * "K1" (second piece up to '&') and the id "D9". The method therefore expects the key
	 * parameter before the id.
	 */
	private String[] getValueByKey(String url) {
		String[] arrUrl = url.split("=");
		String[] sMap = new String[2];
		if (arrUrl.length > 2) {
			String tvKey = arrUrl[1].substring(0, arrUrl[1].indexOf("&"));
			sMap[0] = tvKey;
			sMap[1] = arrUrl[2];
		} else {
			sMap = null;
		}
		return sMap;

	}

	// TV binding codes carry TvKey and DeviceId parameters
	private boolean checkTv(String result) {

		// Checks substrings anywhere in the text, not in URL positions.
		return result != null && result.contains("http://www.nornevik.com")
				&& result.contains("TvKey") && result.contains("DeviceId");

	}

	private boolean checktvCloudPhoto(String result) {

		return result != null && result.contains("http://www.nornevik.com")
				&& result.contains("devc_serial");

	}

	private boolean checkUrl(String result) {

		Pattern pattern = Pattern
				.compile(
						"^(http|ftp|https)(://)[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?",
						Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(result);
		return matcher.find();

	}

	private boolean checkSingleUrl(String result) {

		return !result.contains(" ") && !result.contains("\n")
				&& !result.contains("\t");
	}

	/**
	 * In both dialogs the positive button leaves the screen and the negative one only dismisses
	 * the dialog; neither restarts the preview.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_READ_FAIL:
			dialog = new NornevikAlertDialogBuilder(this)
					.setTitle(R.string.kb_scanning_read_fail_title)
					.setMessage(R.string.kb_scanning_read_fail_msg)
					.setPositiveButton(R.string.kb_scanning_out,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							})
					.setNegativeButton(R.string.kb_scanning_again,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			break;
		case DIALOG_NET_UNUSED:
			dialog = new NornevikAlertDialogBuilder(this)
					.setTitle(R.string.kb_scanning_net_unused_title)
					.setMessage(R.string.kb_scanning_net_unused_msg)
					.setPositiveButton(R.string.kb_scanning_out,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							})
					.setNegativeButton(R.string.kb_scanning_again,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			break;
		}
		return dialog;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard stops a second callback from opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so the next onResume waits for surfaceCreated before opening the camera.
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	/**
	 * If opening fails it returns without a handler, so nothing is decoded until a later resume
	 * opens the camera.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	/**
	 * Prepares the raw beep on the music stream at volume 0.1; setVolumeControlStream makes the
	 * volume keys adjust that stream while this screen is shown. On an IOException the player is
	 * dropped and later beeps are skipped.
	 */
	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		// vibrate is set true in every onResume, so each decode vibrates for 200 ms.
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds so the next start plays from the beginning.
			mediaPlayer.seekTo(0);
		}

	};

	private void resetStatusView() {
		viewfinderView.setVisibility(View.VISIBLE);
		// Clearing the result marks decoding as active again.
		lastResult = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Because source is always NONE here, back with a held result restarts the preview instead
		// of leaving; with no result it falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (source == Source.NATIVE_APP_INTENT) {
				setResult(RESULT_CANCELED);
				finish();
				return true;
			} else if ((source == Source.NONE || source == Source.ZXING_LINK)
					&& lastResult != null) {
				resetStatusView();
				if (handler != null) {
					handler.sendEmptyMessage(R.id.restart_preview);
				}
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS
				|| keyCode == KeyEvent.KEYCODE_CAMERA) {
			// Consume the focus and camera keys
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Progress-0 reports are ignored; other successes move the share chain to its next stage.
	 */
	class MyNornevikListener extends NornevikListener {
		@Override
		public void getDevcListCallBack(MessagingException result,
				int progress, Devc devc) {
			if (result == null) {
				if (progress != 0) {
					dismissProgressDialog();
					// The list is handed to MyHandler, which builds and shows the dialog from the
					// main thread.
					mDevcList = devc.getDevcList();
					mHandler.getDevcListTodo();
				}

			} else {
				dismissProgressDialog();
				onResumeScanning();
				showToast(R.string.get_devc_list_fail);
			}
		}

		@Override
		public void getAlbumListCallBack(MessagingException result,
				int progress, boolean update, boolean notice) {
			super.getAlbumListCallBack(result, progress, update, notice);

			// Acts only when bindAlbumsData started this lookup. On a successful update at
			// progress 100, the local albums are reloaded with download=false so
			// actionAlbumOrShare runs without another fetch.
			if (result == null) {
				if (progress == 100) {
					if (update && isGetAlbumsCallBack) {
						BindDataTask bindDataTask = new BindDataTask(false);
						bindDataTask.execute();
						isGetAlbumsCallBack = false;
					}
					isGetAlbumsCallBack = false;
				}
			} else {
				// Failures are handled on the UI thread and recorded in step for a retry.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (isGetAlbumsCallBack) {
							dismissProgressDialog();
							onResumeScanning();
							step = GET_ALBUM_LIST_FAIL;
							showToast(R.string.kb_share_new_album_to_devc_fail);
						}
						isGetAlbumsCallBack = false;
					}
				});

			}
		}

		@Override
		public void addAlbumAndAddPhotoCallBack(MessagingException result,
				int progress, long albumId) {
			// The new album has no photos; after the album list is refreshed it is shared with the
			// TV.
			if (result == null) {
				if (progress != 0) {
					mAlbumId = albumId;
					sendBroadcast(new Intent(AlbumsGrid.ACTION_REFRESH));
					shareAlbumListToDevc();
				}

			} else {
				dismissProgressDialog();
				onResumeScanning();
				step = NEW_ALBUM_FAIL;
				sendBroadcast(new Intent(AlbumsGrid.ACTION_REFRESH));
				// When the exception type equals 11703, the album-exists message is shown instead
				// of the generic share failure.
				if (result.getExceptionType() == 11703) {
					showToast(getString(R.string.kb_this_album_is_exist));
				} else {
					showToast(R.string.kb_share_new_album_to_devc_fail);
				}
			}
		}

		@Override
		public void shareAlbumListToDevcCallBack(MessagingException result,
				int progress) {

			// Success resets step and opens the shared album for this TV.
			if (result == null) {
				if (progress != 0) {
					step = 0;
					dismissProgressDialog();
					showToast(getString(R.string.share_photo_to_tv_success));
					PhotosOfAlbum.actionPhotosOfAlbum(CaptureActivity.this,
							mAlbumName, mAlbumId, 0, mUserId, mTVNote, true);
				}

			} else {
				step = SHARE_ALBUM_TO_DEVC_FAIL;
				dismissProgressDialog();
				onResumeScanning();
				showToast(getString(R.string.kb_share_new_album_to_devc_fail));
			}
		}

	}

	@Override
	protected boolean checkWrappingSliding() {
		return true;
	}

	/**
	 * Set by bindAlbumsData and cleared once the album chain moves on, so only that lookup drives
	 * getAlbumListCallBack.
	 */
	private boolean isGetAlbumsCallBack = false;
	private ArrayList<AddtoAlbumDialogFragment.AlbumInfo> mAlbums = new ArrayList<AddtoAlbumDialogFragment.AlbumInfo>();

	/**
	 * True when the dialog has a "view shared" row at index 1; it makes index 1 mean view rather
	 * than cancel.
	 */
	private boolean isViewCheckShareAlbums = false;

	/**
	 * Loads local albums in the background, then replaces mAlbums on the main thread. With
	 * download=true an empty local list triggers a server fetch, whose callback reruns this task
	 * with download=false; otherwise it goes straight to actionAlbumOrShare.
	 */
	class BindDataTask
			extends
			AsyncTask<Boolean, String, ArrayList<AddtoAlbumDialogFragment.AlbumInfo>> {

		private boolean download;

		public BindDataTask(boolean download) {
			super();
			this.download = download;
		}

		@Override
		protected ArrayList<AddtoAlbumDialogFragment.AlbumInfo> doInBackground(
				Boolean... params) {
			Cursor sCursor = AlbumsPic.loadAlbums("0");

			return converCursorToList(sCursor);
		}

		@Override
		protected void onPostExecute(
				ArrayList<AddtoAlbumDialogFragment.AlbumInfo> result) {
			if (result != null) {
				mAlbums.clear();
				mAlbums.addAll(result);
				if (download) {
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

	/**
	 * Linear scan that stops at the first album whose userid is "0".
	 */
	private boolean isShareToDevc() {
		boolean found = false;
		for (int i = 0; i < mAlbums.size(); i++) {
			if ("0".equals(mAlbums.get(i).userid)) {
				found = true;
				break;
			}
		}
		return found;

	}

	private void bindAlbumsData() {
		isGetAlbumsCallBack = true;
		BindDataTask bindDataTask = new BindDataTask(true);
		bindDataTask.execute();

	}

	/**
	 * With no albums, creates an empty album named from the TV note and handles the reply in
	 * addAlbumAndAddPhotoCallBack. Otherwise it opens the album-picker screen for this TV.
	 */
	private void actionAlbumOrShare() {
		if (mAlbums.size() == 0) {
			mAlbumName = getString(R.string.kb_share_to_devc, mTVNote);
			NornevikController.getInstance().addAlbumAndAddPhoto(uid, sid,
					mAlbumName, new ArrayList<String>());

		} else {
			dismissProgressDialog();
			ShareAlbumsToDevcActivity.actionShareAlbumsToDevc(
					CaptureActivity.this, mUserId, mTVNote);

		}

	}

	/**
	 * Converts every row into an AlbumInfo and closes the cursor; a null cursor gives null and an
	 * empty cursor gives an empty list.
	 */
	private ArrayList<AlbumInfo> converCursorToList(Cursor cursor) {

		if (cursor == null) {
			return null;
		}
		ArrayList<AlbumInfo> slist = new ArrayList<AlbumInfo>();
		if (this == null) {
			cursor.close();
			return null;
		}
		if (cursor.moveToFirst()) {
			do {
				AlbumsPic album = new AlbumsPic().restore(cursor);
				AlbumInfo info = AlbumInfo.getAlbumInfo(album);
				slist.add(info);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return slist;
	}

	private class MyHandler extends Handler {
		public static final int GET_DEVCLIST_TO_DO = 1;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DEVCLIST_TO_DO:
				boolean isbindedTV = false;
				int i = 0;
				// The first device whose serial matches shows the dialog. For a TV with 3 shared
				// albums the rows are share, view (3) and cancel; with none they are share and
				// cancel, so index 1 is then cancel.
				while (i < mDevcList.size()) {
					if (mDevcList.get(i).getDevc_serial().equals(devc_serial)) {
						isbindedTV = true;
						mUserId = mDevcList.get(i).getUserid();
						mTVNote = mDevcList.get(i).getTv_note();
						ArrayList<String> dialogContentList = new ArrayList<String>();
						dialogContentList
								.add(getString(R.string.share_album_to_this_tv));
						if (mDevcList.get(i).getAlbumList().size() != 0) {
							isViewCheckShareAlbums = true;
							dialogContentList.add(getString(
									R.string.view_shared_album,
									mDevcList.get(i).getAlbumList().size()));
						}

						dialogContentList
								.add(getString(R.string.operation_cancel));
						NornevikCustomListDialog sFragment = NornevikCustomListDialog
								.newInstance(getString(
										R.string.you_binded_this_tv,
										mDevcList.get(i).getTv_note()),
										dialogContentList);
						sFragment.show(getSupportFragmentManager(),
								"scanBindedTVDialog");
						break;
					}
					i++;
				}

				// An unbound TV goes to the QR share screen with the scanned serial.
				if (!isbindedTV) {
					QrCodeShareToTV
							.actionQrCodeShareToTV(CaptureActivity.this,
									devc_serial);
				}
				break;

			default:
				break;
			}
		}

		public void getDevcListTodo() {
			// Drops any pending message so that repeated callbacks show the dialog only once.
			removeMessages(GET_DEVCLIST_TO_DO);
			Message msg = obtainMessage(GET_DEVCLIST_TO_DO);

			sendMessage(msg);
		}
	}

	@Override
	public void onCustomListDialogClick(DialogInterface dialog, int which,
			String title) {
		// Index 0 shares, index 1 views the shared albums or cancels (see isViewCheckShareAlbums),
		// and any other index restarts scanning.
		switch (which) {
		case 0:
			actionToDo();
			break;
		case 1:
			if (isViewCheckShareAlbums) {
				CheckSharedAlbumActivity.actionCheckSharedAlbum(
						CaptureActivity.this, mUserId, mTVNote);
				isViewCheckShareAlbums = false;
			} else {
				onResumeScanning();
			}
			break;
		default:
			onResumeScanning();
			break;
		}

	}

	private void actionToDo() {
		// Resumes the chain at the failed stage. For example, after a share failure step is 3, so
		// only mAlbumId is shared again and no second album is created.
		switch (step) {
		case GET_ALBUM_LIST_FAIL:
			bindAlbumsData();

			break;
		case NEW_ALBUM_FAIL:
			NornevikController.getInstance().addAlbumAndAddPhoto(uid, sid,
					mAlbumName, new ArrayList<String>());
			break;
		case SHARE_ALBUM_TO_DEVC_FAIL:
			shareAlbumListToDevc();
			break;
		default:
			bindAlbumsData();
			break;
		}

	}

	@Override
	public void onCustomListDialogCancel(DialogInterface dialog) {
		// Cancelling the dialog restarts scanning after the same 1.5 second delay.
		onResumeScanning();
	}

}
