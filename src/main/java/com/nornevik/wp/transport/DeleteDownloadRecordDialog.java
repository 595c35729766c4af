/*
 * Asks the user to confirm deleting a download record, with a checkbox deciding whether the local
 * file is deleted as well. The caller hands a Callback to newInstance. onCreateDialog inflates the
 * layout and makes the label toggle the checkbox. The Cancel button reports onCancel and the OK
 * button reports onConfirm with the checkbox state, and each then dismisses the fragment.
 */
package com.nornevik.wp.transport;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nornevik.android.library.log.KbLog;
import com.nornevik.android.library.util.UiUtil;
import com.nornevik.wp.R;
import com.nornevik.wp.view.dialog.NornevikAlertDialogBuilder;

public class DeleteDownloadRecordDialog extends DialogFragment {

	@SuppressWarnings("unused")
	private static final String TAG = "DeleteDownloadRecordDialog";
	
	@SuppressWarnings("unused")
	private static final KbLog.LogId LOG_ID = KbLog.getKbLogId(TAG);	
	
	/**
	 * Read at click time by both button handlers, which skip it when null, so a press never fails
	 * for lack of a listener.
	 */
	private Callback mCallback;
	
	private CheckBox mCbDeleteLocal;
	
	private TextView mTvDeleteLocal;
	
	/**
	 * A button press fires at most one of these two methods. onConfirm receives the checkbox state
	 * read at the moment OK is pressed.
	 */
	public static interface Callback {		
		public void onConfirm(boolean pDeleteLocalFile);
		public void onCancel();
	}
	
	/**
	 * The callback is a plain field, not saved in arguments, so a fragment recreated by the system
	 * has a null callback and closes at once.
	 */
	public void setCallback(Callback pCallnack) {
		this.mCallback = pCallnack;
	}
	
	public static DeleteDownloadRecordDialog newInstance(Callback pCallnack) {
		DeleteDownloadRecordDialog dialog = new DeleteDownloadRecordDialog();
		dialog.setCallback(pCallnack);	
		return dialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Recreated without its callback (the list's selection is gone too), nothing could be
		// deleted, so the dialog closes rather than offer buttons that only dismiss.
		if (mCallback == null) {
			dismiss();
		}
				
		// The fragment is not cancelable, so the back key and taps outside do not close it. The
		// user has to press a button, and the caller gets a verdict through onConfirm or onCancel.
		setCancelable(false);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		NornevikAlertDialogBuilder builder = new NornevikAlertDialogBuilder(getActivity());
		
		ViewGroup content = (ViewGroup) inflater.inflate(R.layout.kb_transport_delete_record_dialog, null);
		
		mCbDeleteLocal = (CheckBox) UiUtil.getView(content, R.id.cb_file_select);
		mTvDeleteLocal = (TextView) UiUtil.getView(content, R.id.tv_file_select);
		// tapping the label toggles the checkbox
		mTvDeleteLocal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// performClick toggles the checkbox just as a tap on the box would, so the text
				// works as a larger touch target.
				mCbDeleteLocal.performClick();
			}
		});		
		
		builder.setTitle(R.string.delete_dled_title)
				.setMessage(R.string.delete_dled_msg)
				.setView(content)
				.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						if (mCallback != null) {
							mCallback.onCancel();
						}
						
						// Dismissing through the fragment also removes it from the
						// FragmentManager, not just the dialog window.
						DeleteDownloadRecordDialog.this.dismiss();
					}
				})
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mCallback != null) {
							// The state is read at the press, so ticking and then unticking the
							// box before OK passes false.
							mCallback.onConfirm(mCbDeleteLocal.isChecked());
						}						
						
						DeleteDownloadRecordDialog.this.dismiss();
					}
				});		
		
		Dialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);		
		
		return builder.create();
	}
}
