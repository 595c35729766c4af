/*
 * Lets the user pick a server folder and hands it back to the caller as the "path" extra of an OK
 * result, with an option to create a new folder in place. Each path change cancels pending list
 * commands, runs BindDataTask to query locally stored folder rows under the current parent id,
 * shows them behind an optional back row, and then asks the controller for a fresh server listing.
 * FileListListener receives the controller callbacks and then rebinds from local data, adds
 * streamed folders in batches, or routes error numbers to MyHandler, which runs the UI follow-ups.
 * Two flags, mcancelbindData and cancelloadfilelist, are shared across these paths so that results
 * for a folder the user has already left are dropped.
 */
package com.nornevik.wp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.entity.FileInfo;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.legacy.entity.UserSpaceInfo;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.util.AndroidUtils;
import com.nornevik.android.library.legacy.util.Const;
import com.nornevik.wp.Login;
import com.nornevik.wp.R;
import com.nornevik.wp.Register;
import com.nornevik.wp.activity.handler.BaseHandler;
import com.nornevik.wp.adapter.SelectUpDirListAdapter;
import com.nornevik.android.library.legacy.service.NornevikServiceManager;
import com.nornevik.wp.service.NornevikService;
import com.nornevik.wp.util.Common;

import java.util.ArrayList;

public class SelectUpDirList extends BaseActivity implements 
		View.OnClickListener, DialogInterface.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "FileList";

	/**
	 * Batch size for addItem: with total 0, streamed folders reach the adapter at items 50, 100
	 * and so on, so 120 items are flushed twice and the last 20 stay buffered in fileInfos.
	 */
	public static final int STEP_COUNT = 50;

	private static final int DIALOG_MAKE_DIR = 1;
	private static final int DIALOG_SERVER_NO_MORE_SPACE = 2;
	private static final int DIALOG_LOCAL_NO_MORE_SPACE = 3;


	private MyHandler mHandler;
	private BindDataTask mBindDataTask;
	private FileListListener mFileListListener;

	private TextView currPath;
	private ListView fileListView;
	private ImageButton btnMakeDir;
	private Button btnSelect;
	private Button btnCancel;



	/**
	 * True when the last local query found no folder rows. It decides whether startGetData shows a
	 * progress dialog and whether streamed newFileInfoCallback items are accepted.
	 */
	private boolean dirIsNull;

	private String sortColumnName = "fname";
	private boolean sortIsAsc = true;

	private SelectUpDirListAdapter mdapter;

	private String serverPath = "/";
	/**
	 * Derived from serverPath by Common.computeFingerprint and used as the fpid filter of the
	 * local query, so it must be recomputed whenever serverPath changes.
	 */
	private String parentNodeID = DIR_ROOT_NID;
	private FileInfo parentNode;

	/**
	 * Time of the last accepted or ignored list click, used for the 500 ms debounce in
	 * onItemClick.
	 */
	private long lastTime;

	private AlertDialog dialog_make_dir;

	private String fileOperationInfo = "";


	/**
	 * Compared with parentNodeID to decide whether Back closes the screen and whether a back row
	 * is shown.
	 */
	public static final String DIR_ROOT_NID = Common.computeFingerprint(Const.PHONE_ROOT_DIR);


	/**
	 * Set true to make an in-flight BindDataTask drop its result or stop parsing; cleared at the
	 * start of each doInBackground.
	 */
	private boolean mcancelbindData;

	private String dirName;

	private View makeDirView;

	/**
	 * Taken from parentNode in addParentNode and passed to loadFileList; it keeps its previous
	 * value when parentNode is null.
	 */
	private long parentNodeModifyTime = 0;



	/**
	 * Uses request code 40001; on RESULT_OK the caller reads the chosen folder from the "path"
	 * extra.
	 */
	public static void actionSelectUpdirList(Activity context) {
		Intent sIntent = new Intent(context, SelectUpDirList.class);
		context.startActivityForResult(sIntent, 40001);
	}


    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setTitle(R.string.select_updir_title);
        // Must exist before changeServerPath at the end of onCreate, which writes its
        // cancelloadfilelist flag.
        mFileListListener = new FileListListener();
		setContentView(R.layout.select_up_dir_list);

		mHandler = new MyHandler(this);

		// control
		controlInit();

		// display list
		changeServerPath(false, false, serverPath, null);
	}



	private void controlInit() {
		mdapter = new SelectUpDirListAdapter(this);

		fileListView = (ListView) findViewById(R.id.select_up_dir_listview);
		fileListView.setAdapter(mdapter);
		fileListView.setOnItemClickListener(this);

		btnMakeDir = (ImageButton) findViewById(R.id.select_up_dir_btn_makedir);

		btnSelect = (Button) findViewById(R.id.select_up_dir_btn_ok);
		btnCancel = (Button) findViewById(R.id.select_up_dir_btn_cancel);

		btnMakeDir.setOnClickListener(this);
		btnSelect.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		currPath = (TextView) findViewById(R.id.select_up_dir_text_path);


		// make dir view. used to set name of new folder.
		makeDirView = LayoutInflater.from(this).inflate(R.layout.make_dir, null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The listener is registered only between onResume and onPause, so controller callbacks
		// arriving while paused are not handled here.
		NornevikController.getInstance().removeListener(mFileListListener);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();

		NornevikController.getInstance().addListener(mFileListListener);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Setting the cancel flag first makes onPostExecute ignore a query that finishes after
		// destruction.
		cancelbindData();
		AndroidUtils.cancelTaskInterrupt(mBindDataTask);
		mBindDataTask = null;
	}


	/* (non-Javadoc)
	 * @see com.nornevik.wp.activity.BaseActivity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	private void resetSort() {
		sortColumnName = "fname";
		sortIsAsc = true;
	}

	/**
	 * Back strips the last segment: "/a/b" has its last slash at 2 and becomes "/a", while "/a"
	 * has it at 0 and becomes "/". Home resets to "/", otherwise path is used as given.
	 */
	protected void changeServerPath(boolean back, boolean home, String path, FileInfo parentNode) {
		// set file path

		dirIsNull = false;
		// Marks any running listing as stale and drops queued controller commands 10002 and 10001.
		// cancelloadfilelist is cleared again only when a new load reports progress 0.
		mFileListListener.cancelloadfilelist = true;
		NornevikController.getInstance().removeCommand(10002);
		NornevikController.getInstance().removeCommand(10001);
		cancelbindData();
		if (home) {
			serverPath = "/";
		} else if (back) {
			int pos = serverPath.lastIndexOf("/");
			if (pos == 0) {
				serverPath = "/";
			} else {
				serverPath = serverPath.substring(0, pos);
			}
		} else {
			serverPath = path;
		}

		// The sort order also resets to name ascending on every folder change.
		parentNodeID = Common.computeFingerprint(serverPath);
		resetSort();

        // 加载本地或者从网络加载

        if (parentNode == null) {
            // A folder with no stored row yields null, so no back row is shown and
            // parentNodeModifyTime keeps its old value.
            this.parentNode = toFileInfo(NornevikContent.File.loadFile(this, parentNodeID));
        } else {
            this.parentNode = parentNode;
        }

		mBindDataTask = new BindDataTask();
		// true makes the task request a server listing after binding local rows.
		mBindDataTask.execute(true);
	}



	/** The stored folder row as the list's FileInfo; null when the folder is not stored. */
	private static FileInfo toFileInfo(NornevikContent.File file) {
		if (file == null) {
			return null;
		}
		FileInfo sInfo = new FileInfo();
		sInfo.setNodeID(file.nodeID);
		sInfo.setParentNodeID(file.parentNodeID);
		sInfo.setFileType(file.fileType);
		sInfo.setFileName(file.fileName);
		sInfo.setFilePath(file.filePath);
		sInfo.setGcid(file.gcid);
		sInfo.setFileLength(file.fileLength);
		sInfo.setLastModifyDate(file.lastModifyDate);
		sInfo.setShareId(file.shareId);
		sInfo.setLanShareId(file.lanShareId);
		sInfo.setHostId(file.hostId);
		sInfo.setFileLastModifyDate(file.fileLastModifyDate);
		sInfo.setDjangoId(file.djangoId);
		return sInfo;
	}

	private void cancelbindData() {
		mcancelbindData = true;
	}


	/**
	 * Applies the same cancellation as changeServerPath but keeps the path and runs the task with
	 * false. This rebinds only stored rows, without another server request.
	 */
	private void bindLocalPath() {
		dirIsNull = false;
		mFileListListener.cancelloadfilelist = true;
		NornevikController.getInstance().removeCommand(10002);
		NornevikController.getInstance().removeCommand(10001);
		cancelbindData();
		mBindDataTask = new BindDataTask();
		mBindDataTask.execute(false);
	}

    /**
     * When mIsConnection is set, optionally shows the list progress dialog and asks the controller
     * for serverPath from offset 0 with the parent's modify time; otherwise it only dismisses any
     * dialog.
     */
    public void startGetData(boolean showProgress) {
        if (mIsConnection) {
            if (showProgress)
                mHandler.sendShowProgressDialog(R.string.progress_get_file_list, MyHandler.PROGRESS_GET_FILE_LIST);

            NornevikController.getInstance().loadFileList(serverPath, 0, parentNodeModifyTime);
        } else {
            mHandler.sendDismissProgressDialog();
        }
    }


	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {

		// Every click updates lastTime, so taps at 0, 300 and 600 ms handle only the first: 300 is
		// within 500 of 0, and 600 is within 500 of 300.
		long currentTime = System.currentTimeMillis();
		if ((currentTime - lastTime) < 500) {
			// do not process event.
			lastTime = currentTime;
		} else {
			lastTime = currentTime;
			if (mdapter.getCount() == 0) {
				return;
			}

			FileInfo item = mdapter.getItem(position);
			if (item != null) {
				// The back row goes up one level. Other rows open their folder and pass the row
				// itself as parent node, so no local lookup is needed.
				if (item.getIsBack()) {
					changeServerPath(true, false, null, null);
				} else {
					changeServerPath(false, false, item.getFullPath(), item);
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_up_dir_btn_makedir:
			showDialog(DIALOG_MAKE_DIR);
			break;
		case R.id.select_up_dir_btn_ok:
			// UI action 9 is logged only when an auto-upload folder is set and differs from the
			// chosen path. The launching intent is reused to carry the result.
			String sautoDir = mUserInfoPreference.getAutoBackupSettingInfo().getAutoUploadDir();
			if ((sautoDir != null) && !sautoDir.equals(serverPath))
				NornevikContent.StatisticesLog.insertUIAction(9);
			
			Intent sIntent = getIntent();
			sIntent.putExtra("path", serverPath);
			setResult(Activity.RESULT_OK, sIntent);
			finish();
			break;
		case R.id.select_up_dir_btn_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the make-dir dialog is handled; the no-space dialogs share this listener without
		// effect. The field is cleared on either button so the reused dialog opens empty.
		if (dialog == dialog_make_dir) {
			EditText etDirName = (EditText) makeDirView.findViewById(R.id.edit_dirname);
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:

				dirName = etDirName.getText().toString().trim();
				// The name is trimmed before the 32-character limit is checked.
				if (dirName.length() > 32) {
					showToast(R.string.file_name_length_overflow);
				} else {
					makeDir(dirName);
				}
				etDirName.setText("");
				break;
			case DialogInterface.BUTTON_NEGATIVE:
			    etDirName.setText("");
				break;
			}
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_MAKE_DIR:
			dialog_make_dir = new AlertDialog.Builder(this)
					.setTitle(R.string.makedir)
					.setView(makeDirView)
					.setPositiveButton(R.string.dialog_btn_ok, this)
					.setNegativeButton(R.string.dialog_btn_cancel, this)
					.create();

			// Shows the soft keyboard when the dialog opens and resizes the window around it.
			requestInputMethod(dialog_make_dir);

			return dialog_make_dir;
		case DIALOG_SERVER_NO_MORE_SPACE:
			return new AlertDialog.Builder(this)
			.setTitle(R.string.app_name)
			.setMessage(R.string.message_server_no_more_space)
			.setPositiveButton(R.string.dialog_btn_ok, this)
			.create();
		case DIALOG_LOCAL_NO_MORE_SPACE:
			return new AlertDialog.Builder(this)
			.setTitle(R.string.app_name)
			.setMessage(R.string.message_sdcard_no_more_space)
			.setPositiveButton(R.string.dialog_btn_ok, this)
			.create();
		default:
			return null;
		}
	}

	private void requestInputMethod(Dialog dialog) {
		Window window = dialog.getWindow();
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}


	@Override
	public boolean onKeyDown(int kCode, KeyEvent kEvent){
		boolean retValue = false;
		switch (kCode) {
		case KeyEvent.KEYCODE_BACK:
			// At the root, Back closes the screen; elsewhere it goes up one level and consumes the
			// key.
			if (parentNodeID.equals(DIR_ROOT_NID)) {
				finish();
			} else {
				changeServerPath(true, false, null, null);
				retValue = true;
			}
			break;
		default:
			retValue = super.onKeyDown(kCode, kEvent);
			break;
		}
		return retValue;
	}

	/**
	 * Checks run in order: empty name, invalid name, special name, no connection, then a
	 * case-insensitive duplicate among listed rows ("Photos" matches "photos"). Each failure shows
	 * a toast and sends nothing.
	 */
	private void makeDir(String dirName) {
		if (dirName == null || dirName.length() == 0) {
			showToast(R.string.message_make_dir_empty);
			return;
		}

		if (!Common.isValidFileName(dirName)) {
			showToast(R.string.message_invalid_folder_name);
			return;
		}

		if (Common.isSpecialFolderName(dirName)) {
			showToast(R.string.message_keep_name_error);
			return;
		}

		if (!mIsConnection) {
			showToast(R.string.net_error);
			return;
		}

		String lowerCasePath = dirName.toLowerCase();
		for (FileInfo finfo : mdapter.getAllItem()) {
			if (finfo.getFileName().toLowerCase().equals(lowerCasePath)) {
				showToast(String.format(getString(R.string.makedir_exists, finfo.getFileName())));
				return;
			}
		}
		String info = String.format(getString(R.string.progressdialog_make_dir), dirName);
		mHandler.sendShowProgressDialog(info, MyHandler.PROGRESS_MAKE_DIR);
		NornevikController.getInstance().removeCommand(10002);
		NornevikController.getInstance().removeCommand(10001);
		// Kept for the toasts in makeDirCallBack.
		fileOperationInfo = dirName;
		// Joins without a doubled slash: "/" with "new" gives "/new", and "/a" with "new" gives
		// "/a/new".
		NornevikController.getInstance().makeDirFile(serverPath + (serverPath.length() == 1 ? "" : "/") + dirName);
	}


	private void procErrorCode(int errorNo) {

		// Maps server error numbers to actions: 10301 to 10304 start auto-login, 10203 and 10204
		// open registration, 14501 shows a toast, and 10801 shows the no-space dialog. Any other
		// number is ignored.
		if (errorNo >= 10301 && errorNo <= 10304) {
			mHandler.sendAutoLogin();
		} else if (errorNo == 10203 ||
				errorNo == 10204) {
			mHandler.sendActionRegister();
		} else if (errorNo == 14501) {
			showToast(R.string.message_move_share_dir_err);
		} else if (errorNo == 10801) {
			mHandler.sendServerNoMoreSpace();
		}
	}


	/**
	 * Buffer for streamed folders, shared by addItem and loadFileListCallback.
	 */
	ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
	/**
	 * Runs on the UI thread from onPostExecute and stops early once the cancel flag is set. Rows
	 * that cannot be read are skipped.
	 */
	private void parseFileInfos(Cursor cursor) {

		for (; (cursor.moveToNext()) && (!mcancelbindData);) {
			FileInfo info = new FileInfo();
			NornevikContent.File sFile= NornevikContent.File.getContent(cursor,
					NornevikContent.File.class);
			if (sFile == null) continue;
			mdapter.addItem(info.conversionsToFileInfo(sFile));
		}
	}


	private void addItem(int index, int total, FileInfo fileInfo) {
		fileInfos.add(fileInfo);

		// Flushes when index is a multiple of STEP_COUNT or equals total, dismissing the progress
		// dialog on each flush.
		if (((index % STEP_COUNT) == 0) || (index == total)) {
			mdapter.addItem(fileInfos);
			mHandler.sendDismissProgressDialog();
			fileInfos.clear();
		}
	}


	/**
	 * Receives controller callbacks for listing, streamed folders, token login and folder
	 * creation, and defers UI actions to mHandler.
	 */
	class FileListListener extends NornevikListener {
		int fileIndex;

		boolean cancelloadfilelist;
		boolean containDir = false;

		@Override
		public void loadFileListCallback(MessagingException result, UserSpaceInfo userSpaceInfo, int progress) {
			fileIndex = 0;
			// A null result at progress 0 marks the start of a new load. It re-enables result
			// handling and, for an empty folder, drops folders buffered from a previous load.
			if ((result == null) && (progress == 0)) {
				cancelloadfilelist = false;
				if (dirIsNull) {
					fileInfos.clear();
				}
				return;
			}

			// Final results are ignored if the path changed meanwhile. With errno 0, status 0
			// leaves the list as is, an empty listing shows only the back row, and a non-empty one
			// rebinds from local data.
			if (progress == 100) {
				if (cancelloadfilelist) {
					return;
				} else {
					mHandler.sendDismissProgressDialog();
					if (userSpaceInfo.getErrno() == 0) {
						if (userSpaceInfo.getStatus() == 0) {
							return;
						}
			            if (userSpaceInfo.getFileInfo() == null || userSpaceInfo.getFileInfo().size() == 0) {
			            	setAdapterSource(new ArrayList<FileInfo>());
			            	dirIsNull = true;
			            } else {
			                // reload the list from local data
			                mHandler.sendRefreshLocalData();
			            }
		            } else {
		            	procErrorCode(userSpaceInfo.getErrno());
		            }
				}

			} else {
			    if (result != null) {
			    	if (cancelloadfilelist){
			    		return;
			    	} else {
				    	mHandler.sendDismissProgressDialog();
						// Intermediate errors take their number from the UserInfo singleton, not
						// from the exception.
						if (result.getNornevikType() != null) {
							procErrorCode(UserInfo.getInstances().getErrno());
						} else {
							showToast(R.string.get_file_list_error_others);
						}
			    	}
				}
			}
		}


		@Override
		public void newFileInfoCallback(FileInfo numNewFile) {
			super.newFileInfoCallback(numNewFile);
			// Streamed items are accepted only while the local query found nothing and the load is
			// current, and only for fileType 1, the type the local query selects. Their path and
			// ids are rebuilt from serverPath.
			if (dirIsNull) {
				if (!cancelloadfilelist) {
					if ((numNewFile != null &&
							numNewFile.getFileType() == 1)) {
						numNewFile.setFilePath(serverPath);
						numNewFile.setParentNodeID(Common.computeFingerprint(serverPath));
						numNewFile.setNodeID(Common.computeFingerprint(numNewFile.getFullPath()));
						fileIndex++;
						addItem(fileIndex, 0, numNewFile);
					}
				}
			}
		}


		@Override
		public void loginByTokenCallback(MessagingException result, int progress) {
			// Error 10221 opens the upgrade URL and closes the screen, and 10203 or 10204 open
			// registration. 10211 or 10212 log out through the service, while other typed or
			// untyped errors start auto-login; progress 100 needs no action.
			if ((result == null) && (progress == 0)) {
				return;
			}

			if (progress == 100) {
			} else if (result != null) {
				if (result.getNornevikType() != null) {
    			    UserInfo sUserInfo = UserInfo.getInstances();
	    			    if (sUserInfo.getErrno() == 10221) {
	    			    	// update
						    Common.openUrl(SelectUpDirList.this, sUserInfo.getUpgradeUrl());
						    finish();
	    			    } else if (sUserInfo.getErrno() == 10203 ||
	    	    				sUserInfo.getErrno() == 10204) {
	    	                mHandler.sendActionRegister();
		    		} else {
	                    if (sUserInfo.getErrno() != 10211 &&
	                            sUserInfo.getErrno() != 10212)
		    		        mHandler.sendAutoLogin();
	                    else {
	                        ((NornevikService) NornevikServiceManager.getInstance().getNornevikService()).logout(true, false);
	                    }
		    		}
    			} else {
    				mHandler.sendAutoLogin();
    			}
			}
		}


		@Override
		public void makeDirCallBack(MessagingException result, int progress) {
			if ((result == null) && (progress == 0)) {
				return;
			}

			// On success the new folder's name is taken from dirName, set when the dialog was
			// confirmed.
			if (progress == 100) {
				mHandler.sendDismissProgressDialog();
				showToast(String.format(getString(R.string.makedir_ok), fileOperationInfo));
				// Opens the new folder. The handler passes a placeholder parent node, so loadFile
				// is skipped for a node that may not be stored locally yet.
				mHandler.changeServerPath(Common.getFileFullPath(serverPath, dirName));
			} else {
				if (result != null) {
					mHandler.sendDismissProgressDialog();
					// Failures pass the exception type to procErrorCode after the error toast.
					int errNo = result.getExceptionType();
					showToast(String.format(getString(R.string.makedir_err), fileOperationInfo));
					procErrorCode(errNo);
				}
			}
		}
	}

	/**
	 * Queries folder rows (ftype 1) whose fpid is parentNodeID. With the default sort the order is
	 * "ftype desc, fname asc".
	 */
	class BindDataTask extends AsyncTask<Boolean, String, Cursor> {
		boolean update;
		@Override
		protected Cursor doInBackground(Boolean... params) {
			update = params[0];
			// Cleared here on the background thread, so a cancel requested after this point is
			// still seen in onPostExecute.
			mcancelbindData = false;
			String selection = "fpid = ? and ftype = ?";
			String[] selectionArgs = new String[2];
			selectionArgs[0] = parentNodeID;
			selectionArgs[1] = String.valueOf(1);
			String sortOrder = "ftype desc, "
					+ sortColumnName + (sortIsAsc ? " asc" : " desc");
			Cursor cursor = getContentResolver().query(NornevikContent.File.CONTENT_URI, NornevikContent.File.CONTENT_PROJECTION,
					selection, selectionArgs, sortOrder);
			return cursor;
		}

		@Override
		protected void onPostExecute(Cursor result) {
			// The root shows the server_root string, and other paths show their last segment:
			// "/a/b" shows "b".
			if (!mcancelbindData) {

				String path;
				if (serverPath.equals("/")) {
					path = getString(R.string.server_root);
				} else {
					path = serverPath.substring(serverPath.lastIndexOf("/") + 1);
				}
				currPath.setText(path);
				mdapter.clear();

				ArrayList<FileInfo> sFileInfoList = new ArrayList<FileInfo>();
				// The back row, when present, is added before any folder rows.
				if (addParentNode(sFileInfoList)) {
					mdapter.addItem(sFileInfoList.get(0));
				} else {
					mdapter.notifyDataSetChanged();
				}

				if (result != null) {
					Cursor cursor = result;

					// A zero count or a null cursor marks the folder empty, which later accepts
					// streamed items and shows the progress dialog.
					int count =  cursor.getCount();
					if (count > 0) {
						parseFileInfos(cursor);
					}

					if (cursor != null) {
						cursor.close();
					}

					if (count > 0) {
						dirIsNull = false;
					} else {
						dirIsNull = true;
					}
				} else {
					dirIsNull = true;
				}

				// Only the true run requests a server listing, showing progress only when nothing
				// local was found.
				if (update) {
					startGetData(dirIsNull);
				}
			}

		}
	}

	/**
	 * Records the parent's modify time whenever a parent node exists, but adds it as a back row at
	 * index 0 only below the root. Returns whether it was added.
	 */
	private boolean addParentNode(ArrayList<FileInfo> fileInfo) {
		if (parentNode != null) {
			parentNodeModifyTime = parentNode.getLastModifyDate();
			if ((parentNode != null) && !(parentNodeID.equals(DIR_ROOT_NID))) {
				parentNode.setIsBack(true);
				fileInfo.add(0, parentNode);
				return true;
			}
		}

		return false;
	}

	/**
	 * The list is cleared after the adapter receives it.
	 */
	private void setAdapterSource(ArrayList<FileInfo> infos) {
		addParentNode(infos);
		mdapter.addAllItems(infos, sortIsAsc, sortColumnName);
		infos.clear();
	}


	/**
	 * Runs UI follow-ups from listener callbacks; each send method first removes a pending message
	 * of the same kind, so at most one of each is queued.
	 */
	class MyHandler extends BaseHandler {
	    public static final int HANDLER_CHANGE_SERVERPATH = 2001;
		public static final int HANDLER_REFRESH_LIST = 2005;
		public static final int HANDLER_UPDATE_LIST = 2006;
		public static final int HANDLER_REFRESH_LOCAL_DATA = 2007;
		public static final int HANDLER_ERROR = 2023;
		public static final int HANDLER_SERVER_NO_MORE_SPACE = 2022;

	    public static final int HANDLER_AUTO_LOGIN = 2021;
	    public static final int HANDLER_RE_LOGIN = 2020;
	    public static final int HANDLER_RE_REGISTER = 2019;

		// handler dialog
		public static final int PROGRESS_MAKE_DIR = 10001;
		public static final int PROGRESS_GET_FILE_LIST = 10005;

		public MyHandler(Activity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_REFRESH_LIST:
				mdapter.notifyDataSetChanged();
				break;
			case HANDLER_CHANGE_SERVERPATH:
                // A placeholder type-1 node marked as back row, so changeServerPath skips the
                // local lookup.
                FileInfo parentNode = new FileInfo();
				parentNode.setFileType(1);
				parentNode.setIsBack(true);
				SelectUpDirList.this.changeServerPath(false, false, msg.getData().getString("path"), parentNode);
				break;
			case HANDLER_UPDATE_LIST:
			    startGetData(false);
				break;
			case HANDLER_SERVER_NO_MORE_SPACE:
				showDialog(DIALOG_SERVER_NO_MORE_SPACE);
				break;
			case HANDLER_REFRESH_LOCAL_DATA:
				bindLocalPath();
				break;
            case HANDLER_RE_LOGIN:
                showToast(R.string.session_invalid);
                Login.actionLogin(SelectUpDirList.this);
                finish();
                break;
            case HANDLER_RE_REGISTER:
                showToast(R.string.user_not_exists);
                Register.actionRegister(SelectUpDirList.this);
                finish();
                break;
            case HANDLER_AUTO_LOGIN:
                Common.autoLogin();
                break;
			}
		}


		public void sendRefreshLocalData() {
			removeMessages(HANDLER_REFRESH_LOCAL_DATA);
			Message msg = obtainMessage(HANDLER_REFRESH_LOCAL_DATA);
			sendMessage(msg);
		}

		public void sendUpdateList() {
			removeMessages(HANDLER_UPDATE_LIST);
			Message msg = obtainMessage(HANDLER_UPDATE_LIST);
			sendMessage(msg);
		}

		public void sendServerNoMoreSpace() {
			removeMessages(HANDLER_SERVER_NO_MORE_SPACE);
			Message msg = obtainMessage(HANDLER_SERVER_NO_MORE_SPACE);
			sendMessage(msg);
		}

        public void sendAutoLogin() {
            removeMessages(HANDLER_AUTO_LOGIN);
            Message msg = obtainMessage(HANDLER_AUTO_LOGIN);
            sendMessage(msg);
        }

	    public void sendReLogin() {
            removeMessages(HANDLER_RE_LOGIN);
            Message msg = obtainMessage(HANDLER_RE_LOGIN);
            sendMessage(msg);
	    }

		public void sendRefreshList() {
			removeMessages(HANDLER_REFRESH_LIST);
			Message msg = obtainMessage(HANDLER_REFRESH_LIST);
			sendMessage(msg);
		}

        public void sendActionRegister() {
            removeMessages(HANDLER_RE_REGISTER);
            Message msg = obtainMessage(HANDLER_RE_REGISTER);
            sendMessage(msg);
        }


		public void changeServerPath(String serverPath) {
			removeMessages(HANDLER_CHANGE_SERVERPATH);
			Message msg = obtainMessage(HANDLER_CHANGE_SERVERPATH);
			msg.getData().putString("path", serverPath);
			sendMessage(msg);
		}

		/**
		 * Cancelling the list progress dialog drops queued controller commands 10002 and 10001;
		 * other dialogs need no cleanup.
		 */
		@Override
		public void cancelProgressDialog(int dialogAction) {
			if (dialogAction == PROGRESS_GET_FILE_LIST) {
				NornevikController.getInstance().removeCommand(10002);
				NornevikController.getInstance().removeCommand(10001);
			}
		}
	}
}
