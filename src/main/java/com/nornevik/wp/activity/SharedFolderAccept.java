/*
 * Lists pending shares, either folders or files depending on the type extra, and lets the user
 * accept or refuse each one. onCreate builds the list and, if the account's login name is
 * activated, posts a load message; otherwise it shows a dialog that closes the screen. Controller
 * callbacks reach MyNornevikListener, which forwards results as messages to MyHandler, so list,
 * dialog and toast updates run on the handler's thread. Accept and refuse calls store the chosen
 * share in mPendingSharedInfo, because the controller's accept callback returns only an action
 * code.
 */
package com.nornevik.wp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.entity.SharedInfo;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.handler.BaseHandler;
import com.nornevik.wp.adapter.SharedFolderAcceptAdapter;

import java.util.ArrayList;

public class SharedFolderAccept extends BaseActivity implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener{
	
	public static final int TYPE_SHAREDFOLDER = 0;
	public static final int TYPE_SHAREDFILE = 1;
	private static final String EXTRA_TYPE = "action_type";
	/**
	 * Action codes passed to acceptShareGroup and handed back in acceptShareGroupCallback to tell
	 * accept from refuse.
	 */
	private static final int ACCEPT_SHAREDFOLDER = 201;
    private static final int REFUSE_SHAREDFOLDER = 202;
	
    private SharedFolderAcceptAdapter mSharedFolderAcceptAdapter;
    
	private ListView mListView;
	private TextView mTextViewEmpty;
	private MyNornevikListener mMyNornevikListener;
	private MyHandler mMyHandler;
	private static final int DIALOG_ACCOUNT_ACTIVATION_MESSAGE = 10001;
	private AlertDialog dialog_account_not_activate;
	/**
	 * Either TYPE_SHAREDFOLDER or TYPE_SHAREDFILE; it selects which list the request, the adapter
	 * and the callback use.
	 */
	private int mType;
	
	public static Intent actionSharedFolderAccept(Context context){
		Intent intent = new Intent(context, SharedFolderAccept.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(EXTRA_TYPE, TYPE_SHAREDFOLDER);
		return intent;
	}
	
	public static Intent actionSharedFileAccept(Context context) {
		Intent intent = new Intent(context, SharedFolderAccept.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(EXTRA_TYPE, TYPE_SHAREDFILE);
		intent.setType("flag");
		return intent;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title shows a count of 0 until refreshTitle supplies the loaded or remaining count.
		setTitle(String.format(getString(R.string.title_share), 0));
		setContentView(R.layout.sharedfolder_accept_list);
		mListView = (ListView) findViewById(R.id.sharedfolderlist);
		mTextViewEmpty = (TextView) findViewById(R.id.folder_is_null_text);
		// With no extra, the screen falls back to the shared-folder list.
		mType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_SHAREDFOLDER);
		mMyNornevikListener = new MyNornevikListener();
		mMyHandler = new MyHandler(this);
		mSharedFolderAcceptAdapter = new SharedFolderAcceptAdapter(this, mType);
		mListView.setAdapter(mSharedFolderAcceptAdapter);
		// Loading starts only for an activated login name; otherwise the dialog's OK button or a
		// cancel finishes the activity.
		if(mUserInfoPreference.getUserInfo().getloginNameStatus()){
			mMyHandler.sendLoadSharedFolder();
		}else{
			showDialog(DIALOG_ACCOUNT_ACTIVATION_MESSAGE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is added on every resume but removed only in onDestroy.
		NornevikController.getInstance().addListener(mMyNornevikListener);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ACCOUNT_ACTIVATION_MESSAGE:
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.push_message_title)
			.setMessage(R.string.sharedfolder_account_status)
			.setPositiveButton(R.string.btn_ok, this)
			.setOnCancelListener(this)
			.create();
			// Kept so onCancel can tell this dialog apart from any other dialog; the missing break
			// only falls through to the default break.
			dialog_account_not_activate = (AlertDialog) dialog;
		default:
			break;
		}
		return dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any button on any dialog using this listener finishes the activity.
		finish();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if(dialog == dialog_account_not_activate){
			finish();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		NornevikController.getInstance().removeListener(mMyNornevikListener);
	}
	
	/** The share being accepted or refused; the controller's callback does not hand it back. */
	private SharedInfo mPendingSharedInfo;

	/**
	 * The pending share is recorded before the request, since the callback reads it back. A second
	 * accept or refuse before the first callback overwrites it, so only one request can be tracked
	 * at a time.
	 */
	public void acceptSharedFolder(SharedInfo sharedInfo){
		mPendingSharedInfo = sharedInfo;
		mMyHandler.sendShowProgressDialog(R.string.accept_sharedfolder_progress);
		NornevikController.getInstance().acceptShareGroup(mUserInfoPreference.getUserInfo().getUid(), mUserInfoPreference.getUserInfo().getSid(), sharedInfo.getnsid(), sharedInfo.getReceiver(), ACCEPT_SHAREDFOLDER,mType);
	}
	
	/**
	 * Uses the same controller call as accepting; only the REFUSE_SHAREDFOLDER action code
	 * differs.
	 */
	public void refuseSharedFolder(SharedInfo sharedInfo){
		mPendingSharedInfo = sharedInfo;
		mMyHandler.sendShowProgressDialog(R.string.refuse_sharedfolder_progress);
		NornevikController.getInstance().acceptShareGroup(mUserInfoPreference.getUserInfo().getUid(), mUserInfoPreference.getUserInfo().getSid(), sharedInfo.getnsid(), sharedInfo.getReceiver(), REFUSE_SHAREDFOLDER,mType);
	}
	
	/**
	 * Posted to the handler so setTitle runs on the handler's thread, even when called from a
	 * controller callback.
	 */
	private void refreshTitle(final int shareCount){
        mMyHandler.post(new Runnable() {		
        	@Override
        	public void run() {
        		setTitle(String.format(getString(R.string.title_share), shareCount));
        	}
        });
	}

	class MyHandler extends BaseHandler {
		
		public static final int MSG_SHAREDFOLDER_EMPTY = 3;
		public static final int MSG_HINT = 4;
		public static final int MSG_LOADSHAREDFOLDER = 5;
		public static final int MSG_BINDSHAREDFOLDERLIST = 6;
        public static final int MSG_ACCEPTSHAREDGROUP = 7;
        public static final int MSG_REFUSESHAREDGROUP = 8;
        
		public MyHandler(Activity activity) {
			super(activity);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHAREDFOLDER_EMPTY:
				dismissProgressDialog();
				// arg1 holds a string resource id that becomes the empty-list text.
				sharedFolderEmpty(msg.arg1);
				break;
			case MSG_HINT:
				dismissProgressDialog();
				// arg1 is either the server errno or -1, as set by getSharedInfoListCallback.
				showMessage(msg.arg1);
				break;
			case MSG_LOADSHAREDFOLDER:
				// The progress dialog opened here is closed by whichever of the empty, hint or
				// bind messages the callback later sends.
				showProgressDialog(R.string.load_sharedfolder_progress, 0);
				NornevikController.getInstance().getSharedInfoList(mUserInfoPreference.getUserInfo().getUid(), mUserInfoPreference.getUserInfo().getSid(), String.valueOf(mType));
				break;
			case MSG_BINDSHAREDFOLDERLIST:
				dismissProgressDialog();
				mSharedFolderAcceptAdapter.setSharedInfoList((ArrayList<SharedInfo>) msg.obj);
				break;
            case MSG_ACCEPTSHAREDGROUP:
               	// A nonzero arg1 comes only from the listener's error path, which sets it to 1;
               	// the success path leaves arg1 at 0.
               	if(msg.arg1 != 0){
               		dismissProgressDialog();
               		showToast(R.string.accept_sharedfolder_failure);
               		break;
               	}
               	acceptSharedGroup((SharedInfo) msg.obj); 
               	break;
            case MSG_REFUSESHAREDGROUP:
               	if(msg.arg1 != 0){
               		dismissProgressDialog();
               		showToast(R.string.refuse_sharedfolder_failure);
               		break;
               	}
               	refuseSharedGroup((SharedInfo)msg.obj);
               	break;
			}
		}
		
		private void sharedFolderEmpty(int msg) {
			mListView.setVisibility(View.GONE);
			mTextViewEmpty.setText(msg);
			mTextViewEmpty.setVisibility(View.VISIBLE);
		}
		
		private void showMessage(final int errorcode){
			switch(errorcode){
			// Code 1 leaves the screen as it is, with only the progress dialog dismissed; any
			// other code, including -1, replaces the list with the load-error text.
			case 1:
				break;
			default:
				sharedFolderEmpty(R.string.load_sharedfolder_error);
				break;
			}
		}
		  
		private void acceptSharedGroup(SharedInfo sharedInfo){
		       dismissProgressDialog();
		       // A completed request still counts as failed unless the share's errno is 0, and in
		       // that case the item stays in the list.
		       if(sharedInfo.getErrno() == 0){
		    	   showToast(R.string.accept_shared_success);
		    	   mSharedFolderAcceptAdapter.removeSharedInfo(sharedInfo);
		    	   mSharedFolderAcceptAdapter.notifyDataSetChanged();
		    	   // Example: with 3 pending shares, accepting one leaves 2 and sets the title
		    	   // count to 2; accepting the last one shows the empty text and a count of 0.
		    	   if(mSharedFolderAcceptAdapter.isEmpty()){
		    		   sharedFolderEmpty(R.string.sharedfolder_empty);
		    	   }
		    	   refreshTitle(mSharedFolderAcceptAdapter.getCount());
		       }else{
		    	   showToast(R.string.accept_sharedfolder_failure);
		       }
		}

		private void refuseSharedGroup(SharedInfo sharedInfo){
	        dismissProgressDialog();
	 	    // Same flow as accepting, but success shows no toast.
	 	    if(sharedInfo.getErrno() == 0){
		        mSharedFolderAcceptAdapter.removeSharedInfo(sharedInfo);
		        mSharedFolderAcceptAdapter.notifyDataSetChanged();
		        if(mSharedFolderAcceptAdapter.isEmpty()){
		    	   sharedFolderEmpty(R.string.sharedfolder_empty);
		        }
		        refreshTitle(mSharedFolderAcceptAdapter.getCount());
		    }else{
		       showToast(R.string.refuse_sharedfolder_failure);
		    }
		}
		
		public void sendAcceptSharedGroup(SharedInfo sharedInfo) {
			// Drops any earlier message of this kind that has not yet been handled, so only the
			// latest result is processed; the other send methods follow the same pattern.
			removeMessages(MSG_ACCEPTSHAREDGROUP);
			Message msg = obtainMessage(MSG_ACCEPTSHAREDGROUP);
			msg.obj = sharedInfo;
			sendMessage(msg);
		}
		
		public void sendRefuseSharedGroup(SharedInfo sharedInfo) {
			removeMessages(MSG_REFUSESHAREDGROUP);
			Message msg = obtainMessage(MSG_REFUSESHAREDGROUP);
			msg.obj = sharedInfo;
			sendMessage(msg);
		}
		
		public void sendShowMessage(int param) {
			removeMessages(MSG_HINT);
			Message msg = obtainMessage(MSG_HINT);
			msg.arg1 = param;
			sendMessage(msg);
		}
		
		public void sendSharedFolderEmpty(int msgId) {
			removeMessages(MSG_SHAREDFOLDER_EMPTY);
			Message msg = obtainMessage(MSG_SHAREDFOLDER_EMPTY);
			msg.arg1 = msgId;
			sendMessage(msg);
		}
		
		public void sendLoadSharedFolder(){
			removeMessages(MSG_LOADSHAREDFOLDER);
			Message msg = obtainMessage(MSG_LOADSHAREDFOLDER);
			sendMessage(msg);
		}
		
		public void sendBindSharedFolder(ArrayList<SharedInfo> sharedInfo){
			removeMessages(MSG_BINDSHAREDFOLDERLIST);
			Message msg = obtainMessage(MSG_BINDSHAREDFOLDERLIST);
			msg.obj = sharedInfo;
			sendMessage(msg);
		}
		
		@Override
		public void cancelProgressDialog(int arg1) {
		}
	}

	class MyNornevikListener extends NornevikListener {

		@Override
		public void getSharedInfoListCallback(MessagingException result, int progress, SharedInfo sharedInfo) {
			// Only two cases are handled: finished with no error and a result, or failed at
			// progress 0. Calls with any other progress are ignored.
			if(result == null && progress == 100 && sharedInfo != null){
				// A null or empty list for the current type shows the empty text instead of
				// binding, so the adapter never receives null.
				if((mType == TYPE_SHAREDFOLDER && (sharedInfo.getSharedInfo() == null || sharedInfo.getSharedInfo().size() == 0 )) || (mType == TYPE_SHAREDFILE && (sharedInfo.getSharedFileInfo() == null || sharedInfo.getSharedFileInfo().size() == 0))){
						mMyHandler.sendSharedFolderEmpty(R.string.sharedfolder_empty);
				}else{
					mMyHandler.sendBindSharedFolder(mType == TYPE_SHAREDFOLDER ? sharedInfo.getSharedInfo() : sharedInfo.getSharedFileInfo());
					// The title count is taken from the same list that was bound, e.g. 4 shared
					// files give a count of 4.
					refreshTitle(mType == TYPE_SHAREDFOLDER ? sharedInfo.getSharedInfo().size() : sharedInfo.getSharedFileInfo().size() );
				}
			 }else if(result != null && progress == 0){
				 // For exception type 7 the errno from the result is passed on; any other failure
				 // sends -1, which shows the load-error text.
				 if(result.getExceptionType() == 7){
					 mMyHandler.sendShowMessage(sharedInfo.getErrno());
				 }else{
					 mMyHandler.sendShowMessage(-1);
				 }
			 }
		}
		
		@Override
		public void acceptShareGroupCallback(MessagingException result, int progress, int action) {
			// The share recorded by acceptSharedFolder or refuseSharedFolder, used for both the
			// success and the failure messages.
			SharedInfo sharedInfo = mPendingSharedInfo;
			if(result == null && progress == 100){
				switch(action){
				case ACCEPT_SHAREDFOLDER:
					mMyHandler.sendAcceptSharedGroup(sharedInfo);
					break;
				case REFUSE_SHAREDFOLDER:
					mMyHandler.sendRefuseSharedGroup(sharedInfo);
					break;
				default:
					break;
				}
			 }else if(result != null && progress == 0){
				 switch(action){
				 case ACCEPT_SHAREDFOLDER:
					 // arg1 is set to 1 to mark failure, so handleMessage shows the failure toast
					 // and skips checking errno.
					 mMyHandler.sendMessage(mMyHandler.obtainMessage(MyHandler.MSG_ACCEPTSHAREDGROUP, 1, 0, sharedInfo));
					 break;
				 case REFUSE_SHAREDFOLDER:
					 mMyHandler.sendMessage(mMyHandler.obtainMessage(MyHandler.MSG_REFUSESHAREDGROUP, 1, 0, sharedInfo));
					 break;
				 default:
					 break;
				 }
			 }
		}
	}
}
