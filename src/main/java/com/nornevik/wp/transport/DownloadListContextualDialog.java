/*
 * Shows an action menu for one download task and forwards the chosen action to the DownloadManager
 * singleton. showDialog or newInstance supplies the DownloadTaskModel. onCreateDialog builds a
 * themed Dialog whose resume, pause and cancel rows are shown or hidden from the task's status,
 * and each row's click calls the manager and dismisses. Between onResume and onPause the fragment
 * is registered on the shared EventBus, so a state-change event for the same task carrying status
 * 5 closes the menu.
 */
package com.nornevik.wp.transport;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornevik.android.library.EventBus;
import com.nornevik.android.library.log.KbLog;
import com.nornevik.android.library.transfer.download.DownloadManager;
import com.nornevik.android.library.transfer.download.DownloadTaskModel;
import com.nornevik.android.library.transfer.download.event.DownloadStateChangeEvent;
import com.nornevik.android.library.util.UiUtil;
import com.nornevik.wp.Nornevik;
import com.nornevik.wp.R;
import com.squareup.otto.Subscribe;

public class DownloadListContextualDialog extends DialogFragment {

	@SuppressWarnings("unused")
	private static final String TAG = "DownloadListContextualDialog";
	@SuppressWarnings("unused")
	private static final KbLog.LogId LOG_ID = KbLog.getKbLogId(TAG);

	/**
	 * Row visibility is set from this model's status once, when the dialog is built. Later status
	 * changes do not redraw the rows; only status 5 closes the menu.
	 */
	private DownloadTaskModel mTaskModel;

	private View mResume;
	private View mCancel;
	private View mPause;

	public static void showDialog(FragmentManager fragmentManager,
	        DownloadTaskModel model) {

		DownloadListContextualDialog dialog = newInstance(model);
		// TAG doubles as the fragment tag in the FragmentManager.
		dialog.show(fragmentManager, TAG);
	}

	public static DownloadListContextualDialog newInstance(
	        DownloadTaskModel model) {
		DownloadListContextualDialog dialog = new DownloadListContextualDialog();
		dialog.setModel(model);

		return dialog;
	}

	/**
	 * The model lives only in this field, so it is null after recreation; onCreate then closes
	 * the menu.
	 */
	public void setModel(DownloadTaskModel fileModel) {
		this.mTaskModel = fileModel;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mTaskModel == null) {
			// With showsDialog off, the fragment never calls onCreateDialog, whose initComponents
			// would dereference the null model.
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ViewGroup content = (ViewGroup) getActivity().getLayoutInflater()
		        .inflate(R.layout.kb_file_download_list_dialog, null);

		initComponents(content);

		// MATCH_PARENT makes the inflated content fill the dialog window.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
		        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		Dialog dialog = new Dialog(getActivity(),
		        R.style.Theme_Nornevik_Light_Dialog);
		dialog.setContentView(content, layoutParams);

		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void onPause() {
		// Unregistering here pairs with the register in onResume, so a paused fragment receives no
		// events and each register has a matching unregister.
		EventBus.getInstance().unregister(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		EventBus.getInstance().register(this);
	}

	private void initComponents(View root) {
		TextView tvName = (TextView) UiUtil.getView(root, R.id.tv_title);

		// mTaskModel is non-null here because onCreate stops a dialog from being built without it.
		tvName.setText(mTaskModel.mFileModel.fileName);

		mResume = UiUtil.getView(root, R.id.ll_resume);
		mCancel = UiUtil.getView(root, R.id.ll_cancel);
		mPause = UiUtil.getView(root, R.id.ll_pause);
		
		mResume.setOnClickListener(mOnclickListener);
		mCancel.setOnClickListener(mOnclickListener);
		mPause.setOnClickListener(mOnclickListener);

		initButton();
	}

	// shows resume / pause / cancel according to the task status
	private void initButton() {
		// Cancel is visible in every branch, and at most one of resume or pause is shown. For
		// example, status 0 with isBlocking true shows resume and cancel, status 3 shows pause and
		// cancel, and an unlisted status such as 5 shows cancel alone.
		switch (mTaskModel.mStatus) {
		case 0:
			if (!mTaskModel.isBlocking) {
				mResume.setVisibility(View.GONE);
				mPause.setVisibility(View.VISIBLE);
				mCancel.setVisibility(View.VISIBLE);
			} else {
				mResume.setVisibility(View.VISIBLE);
				mPause.setVisibility(View.GONE);
				mCancel.setVisibility(View.VISIBLE);
			}
			break;
		case 3:
			mResume.setVisibility(View.GONE);
			mPause.setVisibility(View.VISIBLE);
			mCancel.setVisibility(View.VISIBLE);
			break;
		case 4:
		case 7:
			mResume.setVisibility(View.VISIBLE);
			mPause.setVisibility(View.GONE);
			mCancel.setVisibility(View.VISIBLE);
			break;
		default:
			mResume.setVisibility(View.GONE);
			mPause.setVisibility(View.GONE);
			mCancel.setVisibility(View.VISIBLE);
			break;
		}
	}

	private View.OnClickListener mOnclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_resume:
				// status 7: retry instead of resume
				if (7 == mTaskModel.mStatus) {
					DownloadManager.getInstance().retryTask(mTaskModel);
				} else {
					DownloadManager.getInstance().resumeTask(mTaskModel);
				}
				// Each action dismisses at once, without waiting for the manager to report a
				// result.
				dismiss();
				break;
			case R.id.ll_pause:
				DownloadManager.getInstance().pauseTask(mTaskModel);
				dismiss();
				break;
			case R.id.ll_cancel:
				DownloadManager.getInstance().cancelTask(mTaskModel);
				// The toast is posted through the app-wide handler as soon as cancelTask returns.
				Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.cancel_dling_finish_hint);
				dismiss();
				break;
			}
		}
	};

	@Subscribe
	public void onDownlaodStateChange(DownloadStateChangeEvent event) {
		final DownloadTaskModel task = event.task;
		// Events for other downloads also reach this subscriber, so isSameTask filters them. Only
		// status 5 for this task closes the menu.
		if (task.isSameTask(mTaskModel)) {
			switch (task.mStatus) {
			case 5:
				dismiss();
				break;
			default:
				break;
			}

		}
	}
}
