/*
 * Runs the contact jobs (computing local changes, sync, recovery from the server and backup
 * upload) as a single-instance state machine driven by stateBackup. Each job is a chain of private
 * steps. The local diff comes from ContactLocalDiffData, downloads and uploads go through
 * NornevikController and continue in the registered SyncContactListener, and local writes go
 * through ContactNetData and ContactManager. Every step shares the running, opType and mCancel
 * fields, checks mCancel on entry and again after its slow work, and turns to cancelBackup when it
 * is set. The inner listeners map stage callbacks onto 0–100 progress and forward them to each
 * registered IBackupContactListener.
 */
package com.nornevik.wp.upload.contact;

import com.nornevik.android.library.legacy.contact.IBackupContactListener;
import com.nornevik.android.library.legacy.contact.IComputeChangeListener;
import com.nornevik.android.library.legacy.contact.IDownloadContactListener;
import com.nornevik.android.library.legacy.contact.IUpdateDataListener;
import com.nornevik.android.library.legacy.contact.IUploadContactListener;
import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.entity.contact.Contact;
import com.nornevik.android.library.legacy.entity.contact.ContactGroup;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.cloud.log.Log;

import java.util.ArrayList;

public class ContactSync {

	private static final String TAG = "ContactSync";

	public static final int TYPE_COMPUTE_CHANGE = 0;

	public static final int TYPE_SYNC_CONTACT = 1;

	public static final int TYPE_RECOVER_CONTACT = 2;

	public static final int TYPE_BACKUP_CONTACT = 3;

	public static final int TYPE_CANCEL = 4;

	/**
	 * Null until the first getInstance call, and set back to null by onDestory.
	 */
	private static ContactSync mContactSync;

	private ComputeChangeListener mComputeChangeListener;

	private UploadContactListener mUploadContactListener;

	private DownloadContactListener mDownloadContactListener;

	/**
	 * Built by the field initializer, so it already exists when the constructor registers it with
	 * NornevikController.
	 */
	private SyncContactListener mSyncContactListener = new SyncContactListener();

	private UpdateDataListener mUpdateDataListener;

	private ContactLocalDiffData mLocalDiffData;

	private ContactNetData mNetData;

	/**
	 * True from the start of a job until finish or cancelBackup, or until a compute-only job ends;
	 * while it is set, stateBackup ignores new job requests.
	 */
	private boolean running = false;

	/**
	 * The job in progress; the steps branch on it to pick their next step, and every progress
	 * callback passes it to the listeners.
	 */
	private int opType = TYPE_COMPUTE_CHANGE;

	private int serverVersion = 0;

	/**
	 * Set only by a cancel request; each step reads it and hands off to cancelBackup, which clears
	 * it again.
	 */
	private boolean mCancel = false;

	private UserInfoPreference mUserInfoPre;

	private ArrayList<IBackupContactListener> listeners;

	private ContactSync() {
		NornevikController.getInstance().addListener(mSyncContactListener);
		mUserInfoPre = NornevikAppRuntime.getInstance().getUserInfoPreference();
		mComputeChangeListener = new ComputeChangeListener();
		mUploadContactListener = new UploadContactListener();
		mDownloadContactListener = new DownloadContactListener();
		mUpdateDataListener = new UpdateDataListener();
		// mUpdateDataListener must exist before this line, because ContactNetData receives it here
		// for its progress reports.
		mNetData = new ContactNetData(mUpdateDataListener);
		mLocalDiffData = new ContactLocalDiffData();
		// Ties the diff computation's progress to ComputeChangeListener, which forwards it as
		// compute progress.
		mLocalDiffData.addListener(mComputeChangeListener);
		listeners = new ArrayList<IBackupContactListener>();
	}

	public static ContactSync getInstance() {
		if (mContactSync == null) {
			mContactSync = new ContactSync();
		}
		return mContactSync;
	}

	public void addListener(IBackupContactListener listener) {
		listeners.add(listener);
	}

	public void removeListener(IBackupContactListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Dropping the instance lets the next getInstance build a fresh one. The listener added to
	 * NornevikController in the constructor is removed here.
	 */
	public void onDestory() {
		NornevikController.getInstance().removeListener(mSyncContactListener);
		mLocalDiffData.clearData();
		mNetData.clearData();
		mContactSync = null;
	}

	/**
	 * A TYPE_CANCEL request only flags a running job and tells the components to stop; the job
	 * ends later, when its next step sees mCancel. Any other type starts a job only when none is
	 * running, and unknown types fall through to computing local changes.
	 */
	public void stateBackup(int type) {
		if (type == TYPE_CANCEL) {
			if (running) {
				mCancel = true;
				mNetData.cancel(true);// 取消网络数据访问
				mLocalDiffData.cancel(true);// 取消本地数据访问

				ContactManager.getInstance().cancel(true);// 取消本地数据操作

				for (IBackupContactListener listener : listeners) {
					// Listeners get cancel progress 0 here and progress 100 from cancelBackup once
					// the job has actually stopped.
					listener.cancel(opType, 0);
				}
			}
		} else {
			if (running) {
				return;
			}
			running = true;
			mCancel = false;
			// Clears any cancel state left on the components by an earlier cancel, so the new job
			// does not stop at once.
			mNetData.cancel(false);
			mLocalDiffData.cancel(false);

			ContactManager.getInstance().cancel(false);

			for (IBackupContactListener listener : listeners) {
				listener.start(type);
			}
			// Must be set before dispatching, since every step after this branches on opType.
			opType = type;
			switch (type) {
			case TYPE_SYNC_CONTACT:
				syncContact();
				break;
			case TYPE_RECOVER_CONTACT:
				recoverContact();
				break;
			case TYPE_BACKUP_CONTACT:
				backupContact();
				break;
			case ContactSync.TYPE_COMPUTE_CHANGE:
			default:
				computeLocalChange();
				break;
			}
		}
	}

	private void syncContact() {
		computeLocalChange();
	}

	private void recoverContact() {
		downloadContact();

	}

	private void backupContact() {
		uploadContact(true);
	}

	/**
	 * Reached after a recovery download. With TYPE_SYNC_CONTACT it wipes the device contacts and
	 * the diff data, so the downloaded set replaces them instead of merging with them.
	 */
	private void clearLocalData(int type) {
		if (mCancel) {
			cancelBackup();
		} else {
			if (type == TYPE_SYNC_CONTACT) {
				ContactManager.getInstance().clearLocalContact();
				mLocalDiffData.clearData();
			}
			// Checked again because clearing contacts can take a while and a cancel may arrive
			// meanwhile.
			if (mCancel) {
				cancelBackup();
			} else if (opType == TYPE_RECOVER_CONTACT) {
				// 更新本地，同步网络联系人
				updateLocalData();
			} else {
				// 覆盖上传网络联系人
				uploadContact(true);
			}
		}
	}

	private void computeLocalChange() {
		if (mCancel) {
			cancelBackup();
		} else {
			for (IBackupContactListener listener : listeners) {
				listener.computeLocalChange(opType, 0, 0);
			}
			// Runs the diff synchronously; its progress comes back through ComputeChangeListener.
			mLocalDiffData.computerDiff();
			if (mCancel) {
				cancelBackup();
			} else {
				// A compute-only job ends here, without finish, so listeners get no finish
				// callback for it.
				if (opType == TYPE_COMPUTE_CHANGE) {
					mLocalDiffData.clearData();
					running = false;
				}
				// Sync goes on by downloading the server contacts; the rest of the chain continues
				// in updateContactCallBack.
				if (opType == TYPE_SYNC_CONTACT) {
					downloadContact();
				} else if (opType == TYPE_BACKUP_CONTACT) {
					uploadContact(true);
				}
			}
		}
	}

	/**
	 * 更新本地数据库，并且更新网络数据库记录
	 */
	private void updateLocalData() {
		if (mCancel) {
			cancelBackup();
		} else {
			for (IBackupContactListener listener : listeners) {
				listener.updateLocalDataUpdate(opType, 0);
			}
			// Listeners see 0 and 100 around this call, and UpdateDataListener reports the steps
			// in between.
			mNetData.updateLocalData();

			for (IBackupContactListener listener : listeners) {
				listener.updateLocalDataUpdate(opType, 100);
			}
			if (mCancel) {
				cancelBackup();
			} else if (opType == TYPE_RECOVER_CONTACT) {
				// Recovery ends after the local update. Sync goes on to upload without cover
				// (false), while a backup uploads with cover (true).
				finish(true);
			} else {
				uploadContact(false);
			}
		}
	}

	private void downloadContact() {
		if (mCancel) {
			cancelBackup();
		} else {
			NornevikController.getInstance().updateContact(0, mDownloadContactListener);
		}
	}

	/**
	 * Loading all contacts reports through mComputeChangeListener, so the load appears as compute
	 * progress before upload progress begins.
	 */
	private void uploadContact(boolean cover) {
		if (mCancel) {
			cancelBackup();
		} else {
			// 读取全部联系人信息
			ArrayList<Contact> uploadContacts = ContactManager.getInstance().loadAllContacts(
					mComputeChangeListener);

			// With nothing to send, the network commit is skipped and the job moves straight to
			// commitBack, so it still finishes normally.
			if (uploadContacts == null || uploadContacts.size() == 0) {
				commitBack();
			} else {
				// The commit result arrives in commitContactCallBack, which calls commitBack on
				// success.
				NornevikController.getInstance().commitContact(uploadContacts, 0, cover,
						mUploadContactListener);
			}
		}
	}

	/**
	 * Marks the uploaded contacts' status from the diff data's upload list, then finishes the job.
	 */
	private void commitBack() {
		if (mCancel) {
			cancelBackup();
		} else {
			for (IBackupContactListener listener : listeners) {
				listener.updateLocalDataCommit(opType, 0);
			}
			mNetData.updateContactStatusAfterCommit(mLocalDiffData.getUploadContacts());
			for (IBackupContactListener listener : listeners) {
				listener.updateLocalDataCommit(opType, 100);
			}
			if (mCancel) {
				cancelBackup();
			} else {
				finish(true);
			}
		}
	}

	/**
	 * Even a finish defers to cancelBackup when a cancel is pending, so a job that was asked to
	 * stop reports cancel instead of finish.
	 */
	private void finish(boolean success) {
		Log.debug(TAG, "finish.." + String.valueOf(success));
		if (mCancel) {
			cancelBackup();
		} else {
			mLocalDiffData.clearData();
			mNetData.clearData();
			ContactManager.getInstance().clearData();
			for (IBackupContactListener listener : listeners) {
				listener.finish(opType, success);
			}
			running = false;
			Log.info(TAG, "finish......");
		}
	}

	/**
	 * Final step of every cancelled job. It drops all cached data, reports cancel at 100, and
	 * resets mCancel and running so that a new job can start.
	 */
	private void cancelBackup() {
		mLocalDiffData.clearData();
		mNetData.clearData();
		ContactManager.getInstance().clearData();
		for (IBackupContactListener listener : listeners) {
			listener.cancel(opType, 100);
		}
		mCancel = false;
		running = false;
		Log.info(TAG, "cancelBackup success......");
	}

	class ComputeChangeListener implements IComputeChangeListener {

		int progress;

		public void start() {
			for (IBackupContactListener listener : listeners) {
				listener.computeLocalChange(opType, 0, 0);
			}
		}

		public void loadContact(int index, int count) {
			// Loading fills the 0–80 range; for example, index 50 of 200 gives 50*80/200 = 20.
			progress = index * 80 / formatCount(count);
			for (IBackupContactListener listener : listeners) {
				listener.computeLocalChange(opType, progress, 0);
			}
		}

		@Override
		public void computeChange(int index, int count) {
			// Diffing fills 80–99; for example, index 100 of 200 gives 80 + 1900/200 = 80 + 9 =
			// 89, and end() reports the final 100.
			progress = 80 + index * 19 / formatCount(count);
			for (IBackupContactListener listener : listeners) {
				listener.computeLocalChange(opType, progress, 0);
			}
		}

		@Override
		public void end() {
			for (IBackupContactListener listener : listeners) {
				listener.computeLocalChange(opType, 100, mLocalDiffData.getChangeCount());
			}
		}

	}

	class UploadContactListener extends IUploadContactListener {

		int progress;

		@Override
		public void start() {
			progress = 0;
			for (IBackupContactListener listener : listeners) {
				listener.uploadContact(opType, progress, 0);
			}
		}

		@Override
		public void toJson(int current, int count) {
			// Building the JSON fills 0–20, sending fills 20–60, and parsing the reply fills
			// 60–99.
			progress = current * 20 / formatCount(count);
			for (IBackupContactListener listener : listeners) {
				listener.uploadContact(opType, progress, 0);
			}
		}

		@Override
		public void upload(int current, int total) {
			// For example, chunk 3 of 10 gives 20 + 3*40/10 = 32.
			progress = 20 + current * 40 / formatCount(total);
			for (IBackupContactListener listener : listeners) {
				listener.uploadContact(opType, progress, 0);
			}
		}

		@Override
		public void parseContact(long current, int count) {
			// current is a long, so the arithmetic runs in long and is cast back to int.
			progress = (int) (60 + current * 39 / formatCount(count));
			for (IBackupContactListener listener : listeners) {
				listener.uploadContact(opType, progress, 0);
			}
		}

		@Override
		public void end() {
			progress = 100;
			for (IBackupContactListener listener : listeners) {
				listener.uploadContact(opType, progress, 0);
			}
		}

	}

	class DownloadContactListener extends IDownloadContactListener {

		int progress = 0;

		int sCount = 0;

		public void start() {
			for (IBackupContactListener listener : listeners) {
				listener.downloadContact(opType, progress, 0);
			}
		}

		@Override
		public void parseContact(long current, int count) {
			// Parsing the download fills 0–80, and sCount keeps the latest count so end() can
			// report it with 100.
			progress = (int) (current * 80 / formatCount(count));
			sCount = count;
			for (IBackupContactListener listener : listeners) {
				listener.downloadContact(opType, progress, sCount);
			}
		}

		@Override
		public void end() {
			progress = 100;
			for (IBackupContactListener listener : listeners) {
				listener.downloadContact(opType, progress, sCount);
			}
		}

	}

	class UpdateDataListener implements IUpdateDataListener {
		int progress = 0;

		@Override
		public void start() {
			progress = 0;
			for (IBackupContactListener listener : listeners) {
				listener.updateLocalDataUpdate(opType, progress);
			}
		}

		@Override
		public void updateContact(int curr, int count) {
			// The local update fills 0–50 and the status update fills 50–99; for example, status
			// item 10 of 20 gives 50 + 490/20 = 74.
			progress = (int) (curr * 50 / formatCount(count));
			for (IBackupContactListener listener : listeners) {
				listener.updateLocalDataUpdate(opType, progress);
			}
		}

		@Override
		public void updateContactStatue(int curr, int count) {
			progress = (int) (50 + curr * 49 / formatCount(count));
			for (IBackupContactListener listener : listeners) {
				listener.updateLocalDataUpdate(opType, progress);
			}
		}

		@Override
		public void end() {
			progress = 100;
			for (IBackupContactListener listener : listeners) {
				listener.updateLocalDataUpdate(opType, progress);
			}
		}

	}

	class SyncContactListener extends NornevikListener {

		@Override
		public void updateContactCallBack(MessagingException result, int progress,
				ContactGroup sContactGroup) {
			if (result == null) {
				// Progress 0 means the download has started; any other value on success carries
				// the downloaded group.
				if (progress == 0) {
					for (IBackupContactListener listener : listeners) {
						listener.downloadContact(opType, 0, 0);
					}
				} else {
					Log.debug(TAG, "updateContactCallBack-->" + sContactGroup.size());
					for (IBackupContactListener listener : listeners) {
						listener.downloadContact(opType, 100, sContactGroup.getContactCount());
					}
					// 更新网络联系人
					serverVersion = sContactGroup.getServerVersion();
					// The downloaded group is stored on mNetData before the next step, which
					// updates from mNetData.
					mNetData.updateContacts = sContactGroup;
					// Recovery first wipes the local contacts, while sync merges them directly.
					if (opType == TYPE_RECOVER_CONTACT) {
						// 清空本地联系人，同网络联系人同步
						clearLocalData(TYPE_SYNC_CONTACT);
					} else {
						// 同步联系人
						updateLocalData();
					}
				}
			} else {
				for (IBackupContactListener listener : listeners) {
					listener.downloadContact(opType, 100, 0);
				}
				// A failed download ends the job with finish(false), or with cancel if one is
				// pending.
				finish(false);
			}
		}

		@Override
		public void commitContactCallBack(MessagingException result, int progress,
				ContactGroup rContactGroup) {
			if (result == null) {
				if (progress == 0) {
					for (IBackupContactListener listener : listeners) {
						listener.uploadContact(opType, 0, 0);
					}
				} else {
					for (IBackupContactListener listener : listeners) {
						listener.uploadContact(opType, 100, rContactGroup.getContactCount());
					}
					commitBack();
				}
			} else {
				for (IBackupContactListener listener : listeners) {
					// A count of -1 marks a failed upload in the listener callback.
					listener.uploadContact(opType, 100, -1);
				}
				finish(false);
			}
		}

	}

	/**
	 * Turns a zero count into 1 so the progress divisions never divide by zero, which would throw
	 * ArithmeticException for int division.
	 */
	private int formatCount(int count) {
		return count == 0 ? 1 : count;
	}

}
