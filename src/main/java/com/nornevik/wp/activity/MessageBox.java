/*
 * Lists the stored messages from the content provider, newest-first within each level, and lets
 * the user act on each one with a confirm button and a cancel button. updateUI starts a single
 * LoadListTask whose cursor feeds MessageListCursorAdapter, which parses each row once into a
 * cached Message. Button clicks pass through mOnclick into confirmItem or cancelItem, which branch
 * on the message type, delete or flag the row through deleteMessage, and reload the list.
 * Shared-folder replies go to the controller asynchronously; MyNornevikListener turns the outcome
 * into MyHandler messages that dismiss the progress dialog and show a toast.
 */
package com.nornevik.wp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nornevik.cloud.log.Log;
import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.android.library.legacy.message.MessageController;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.util.AndroidUtils;
import com.nornevik.wp.BaseHandler;
import com.nornevik.wp.Nornevik;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.controller.NornevikUpgradeController;
import com.nornevik.wp.activity.fragment.dialog.ConfirmDialog;
import com.nornevik.wp.activity.uiutilities.UIFormatDate;
import com.nornevik.wp.activity.uiutilities.UiUtilities;

import java.util.HashMap;

/**
 * Acts as its own item-click listener and as the ConfirmDialog callback, so the alert shown for
 * type 4 messages reports back to onConfirmDialogOk here.
 */
public class MessageBox extends ActivityFragmentLoginBase implements
        AdapterView.OnItemClickListener, ConfirmDialog.Callback {

    private static final String TAG = MessageBox.class.getSimpleName();

    /**
     * The list scroll state lives under this key: it is captured in onPause, written out in
     * onSaveInstanceState, read back in onRestoreInstanceState, and applied once after the next
     * load finishes.
     */
    private static final String BUNDLE_LIST_STATE = "com.nornevik.wp.activity.MessageBox.listState";

    private ProgressBar mProgressContainer;
    /**
     * True while the list, rather than the progress bar, is visible; setListShown skips the swap
     * when the state is unchanged, and onResume reloads only while this is false.
     */
    private boolean mListShown;

    private TextView mActionTitle;
    private View mEmpty_view;
    private ListView mListView;
    private MessageListCursorAdapter mAdapter;

    private Parcelable mSavedListState;

    /**
     * Non-null while a load is in flight, so updateUI never starts a second one; onPostExecute and
     * onCancelled clear it.
     */
    private LoadListTask mLoadListTask;

    private ImageView mEmpty_icon;

    /**
     * Request codes passed to acceptShareGroup and handed back as the callback's type argument,
     * which is how the listener tells an accept result from a refuse result.
     */
    private static final int ACCEPT_SHAREDFOLDER = 201;
    private static final int REFUSE_SHAREDFOLDER = 202;

    private MyNornevikListener mMyNornevikListener;
    private MyHandler mMyHandler;

    public static final int TYPE_SHAREDFOLDER = 0;
    public static final int TYPE_SHAREDFILE = 1;

    /**
     * Row model built from one provider row by getMessageItem; mType picks the confirm icon and
     * the action: 1 shows the upgrade dialog, 2 opens a web link, 3 is a shared-folder invitation,
     * 4 shows an alert, and 5 navigates to another screen.
     */
    static class Message {
        long mId;
        String mTitle;
        String mTwoTitle;
        long mDateTime;
        int mType;
        String mDetail;
    };
    /**
     * The message being acted on; deleteMessage works only on this field, so confirmItem and
     * cancelItem set it before anything else.
     */
    private Message mCurrMessage;

    /**
     * NEW_TASK allows a start from a non-activity context, and CLEAR_TOP reuses a running instance
     * by clearing the activities above it.
     */
    public static Intent actionMessageBox(Context context) {
        Intent intent = new Intent(context, MessageBox.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }

    protected boolean checkWrappingSliding() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kb_messagelist);
        // show custom view and home
        getSupportActionBar().setDisplayOptions(18);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setCustomView(R.layout.kb_custom_actionbar_title);
        mActionTitle = (TextView) UiUtilities.getView(this, R.id.tv_actionbar_title);
        mActionTitle.setText(getResources().getString(R.string.kb_messagebox_title));


        mListView = (ListView) UiUtilities.getView(this, R.id.file_msg_list);
        mEmpty_view = (View) UiUtilities.getView(this, R.id.empty_view_msgbox);
        mProgressContainer = (ProgressBar) UiUtilities.getView(this, R.id.kb_progress);
        mMyNornevikListener = new MyNornevikListener();
        mMyHandler = new MyHandler(this);

        // Starts with no cursor; LoadListTask supplies one when its query finishes.
        mAdapter = new MessageListCursorAdapter(this, null);
        mListView.setEmptyView(mEmpty_view);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // Restores the saved scroll state before the first load starts, so onPostExecute can apply
        // it once rows exist.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }

        // Hides the list and shows progress while the first query runs; this also sets
        // mLoadListTask, so the updateUI call in onResume does nothing until that load ends.
        updateUI();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mSavedListState = savedInstanceState.getParcelable(BUNDLE_LIST_STATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NornevikController.getInstance().addListener(mMyNornevikListener);
        // A task cancelled in onStop may still be referenced here, and that would block updateUI,
        // so the stale reference is dropped.
        if (mLoadListTask != null && mLoadListTask.isCancelled()) {
            mLoadListTask = null;
        }
        // The list is still hidden after a load was cancelled in onStop, so returning to the
        // screen starts a fresh query.
        if (!mListShown) {
            updateUI();
        }

        Drawable mdDrawable = getResources().getDrawable(
                R.drawable.kb_bg_actionbar);
        // Alpha 255 makes the action bar background fully opaque.
        mdDrawable.setAlpha(255);
        getSupportActionBar().setBackgroundDrawable(mdDrawable);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Captured here so that both onSaveInstanceState and the next load completion can restore
        // the scroll position.
        mSavedListState = mListView.onSaveInstanceState();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A cancelled task runs onCancelled instead of delivering its cursor, so a stopped screen
        // never binds stale data.
        if (mLoadListTask != null) {
            AndroidUtils.cancelTaskInterrupt(mLoadListTask);
        }

        // Notifies the upgrade controller that the activity has stopped.
        NornevikUpgradeController.getInstance(this).onDestory();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(BUNDLE_LIST_STATE, mSavedListState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the addListener call made in onResume.
        NornevikController.getInstance().removeListener(mMyNornevikListener);
    }

    /**
     * Starts a load only when none is pending, hiding the empty view and list behind the progress
     * bar until onPostExecute shows them again; repeated calls during a load do nothing.
     */
    private void updateUI() {
        if (mLoadListTask == null) {
            mEmpty_view.setVisibility(View.GONE);
            setListShown(false);
            mLoadListTask = new LoadListTask();
            mLoadListTask.execute();
        }
    }

    public void setListShown(boolean shown) {
        setListShown(shown, true);
    }

    public void setListShownNoAnimation(boolean shown) {
        setListShown(shown, false);
    }

    /**
     * Swaps the progress bar and the list, fading both when animate is true, or clearing any
     * running animation otherwise; it returns early when the requested state is already shown, so
     * animations are not replayed.
     */
    private void setListShown(boolean shown, boolean animate) {
        if (mProgressContainer == null) {
            throw new IllegalStateException(
                    "Can't be used with a custom content view");
        }
        if (mListShown == shown) {
            return;
        }
        mListShown = shown;
        if (shown) {
            if (animate) {
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
                        this, android.R.anim.fade_out));
                mListView.startAnimation(AnimationUtils.loadAnimation(this,
                        android.R.anim.fade_in));
            } else {
                mProgressContainer.clearAnimation();
                mListView.clearAnimation();
            }
            mProgressContainer.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            if (animate) {
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
                        this, android.R.anim.fade_in));
                mListView.startAnimation(AnimationUtils.loadAnimation(this,
                        android.R.anim.fade_out));
            } else {
                mProgressContainer.clearAnimation();
                mListView.clearAnimation();
            }
            mProgressContainer.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // 30001 to 30004 are dialog ids owned by NornevikUpgradeController. Type 1 messages open
            // 30001 through showDialog.
            case NornevikUpgradeController.DIALOG_HAVE_NEW_VERSION:
            case NornevikUpgradeController.DIALOG_UPGRADE:
            case NornevikUpgradeController.DIALOG_DOWNLOAD_PACKAGE_OK:
            case NornevikUpgradeController.DIALOG_UPGRADE_FAIL:
                dialog = NornevikUpgradeController.getInstance(this).onCreateDialog(id);
                break;
            // Any other id yields null, so showDialog with it produces no dialog.
            default:
                dialog = null;
        }

        return dialog;
    }

    /**
     * Runs the confirm action for a message: every known type first removes the message, then does
     * its own follow-up.
     */
    public void confirmItem(Message msg) {

        mCurrMessage = msg;
        switch (msg.mType) {
            case 1:
                // The message is removed before the upgrade dialog opens, so it is gone from the
                // list whatever the user picks in the dialog.
                deleteMessage();
                showDialog(NornevikUpgradeController.DIALOG_HAVE_NEW_VERSION);
                break;
            case 2:
                // Type 2 is only flagged deleted=1, not removed, so the row stays in the provider
                // while LoadListTask's deleted=0 filter hides it; a URL is opened with ACTION_VIEW
                // only when the parsed detail holds a non-empty webUrl.
                MessageController.PushMessage spushmsg = MessageController.PushMessage.parserContent(msg.mDetail);
                deleteMessage(false);
                if (spushmsg != null && spushmsg.webUrl != null && spushmsg.webUrl.length() > 0) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(spushmsg.webUrl);
                    intent.setData(content_url);
                    startActivity(intent);
                }
                break;
            case 3:
                deleteMessage();
                // The share id for the request is parsed from msg.mDetail, the same object just
                // stored in mCurrMessage.
                acceptSharedFolder(msg);
                break;
            case 4:
                deleteMessage();
                ConfirmDialog.newInstanceByAlert(mCurrMessage.mTwoTitle, mCurrMessage.mTitle)
                        .show(getSupportFragmentManager(), "alertdialog");

                break;
            case 5:
                deleteMessage();
                // The detail string selects where to go; any other value just closes this screen
                // without navigating.
                if ("messagebox_favorites".equals(msg.mDetail)) {
                    MainActivity.actionMainActivityByTab(this, "kanboxfavortes");
                } else if ("messagebox_uploadtask".equals(msg.mDetail)) {
                    UploadTask.actionUploadTask(this);
                }
                finish(false);
                break;
            default:
                break;
        }
    }

    /**
     * Each known type removes the message; type 2 is flagged rather than deleted, and type 3 also
     * sends a refusal to the server.
     */
    public void cancelItem(Message msg) {
        mCurrMessage = msg;
        switch (msg.mType) {
            case 1:
                deleteMessage();
                break;
            case 2:
                deleteMessage(false);
                break;
            case 3:
                deleteMessage();
                refuseSharedFolder(msg);
                break;
            case 4:
                deleteMessage();
                break;
            case 5:
                deleteMessage();
                break;
            default:
                break;
        }
    }

    private void deleteMessage() {
        deleteMessage(true);
    }

    /**
     * With del true the row is removed by its id URI; with false only its deleted column is set to
     * 1. Either way the list reloads, and a null mCurrMessage makes this a no-op.
     */
    private void deleteMessage(boolean del) {
        if (mCurrMessage != null) {
            if (del) {
                getContentResolver().delete(
                        ContentUris.withAppendedId(NornevikContent.Message.CONTENT_URI,
                                mCurrMessage.mId), null, null);
            } else {
                ContentValues svalue = new ContentValues();
                svalue.put("deleted", 1);
                getContentResolver().update(
                        ContentUris.withAppendedId(NornevikContent.Message.CONTENT_URI,
                                mCurrMessage.mId), svalue, null, null);
            }
            updateUI();
        }
    }

    /**
     * Needs the user's login-name status to be true, otherwise only a toast appears; it shows a
     * progress dialog, then sends uid, sid and the share id parsed from the message detail, and
     * the outcome arrives later in MyNornevikListener under ACCEPT_SHAREDFOLDER.
     */
    public void acceptSharedFolder(Message sharedInfo) {
        if (mUserInfoPre.getUserInfo().getloginNameStatus()) {
            mMyHandler
                    .sendShowProgressDialog(R.string.accept_sharedfolder_progress);
            NornevikController.getInstance().acceptShareGroup(
                    mUserInfoPre.getUserInfo().getUid(), mUserInfoPre
                            .getUserInfo().getSid(),
                    MessageController.FileShare.parserContent(sharedInfo.mDetail).mnSId, null,
                    ACCEPT_SHAREDFOLDER, 0);
        } else {
            Toast.makeText(this, R.string.sharedfolder_account_status,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Makes the same acceptShareGroup call as acceptSharedFolder; only the REFUSE_SHAREDFOLDER
     * type differs, and that type is what routes the result to the refuse handling.
     */
    public void refuseSharedFolder(Message sharedInfo) {
        if (mUserInfoPre.getUserInfo().getloginNameStatus()) {
            mMyHandler
                    .sendShowProgressDialog(R.string.refuse_sharedfolder_progress);
            NornevikController.getInstance().acceptShareGroup(
                    mUserInfoPre.getUserInfo().getUid(), mUserInfoPre
                            .getUserInfo().getSid(),
                    MessageController.FileShare.parserContent(sharedInfo.mDetail).mnSId, null,
                    REFUSE_SHAREDFOLDER, 0);
        } else {
            Toast.makeText(this, R.string.sharedfolder_account_status,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns controller callbacks into handler messages; its registration runs from onResume to
     * onDestroy.
     */
    class MyNornevikListener extends NornevikListener {
        @Override
        public void acceptShareGroupCallback(MessagingException result,
                                             int progress, int type) {

            // A null result with progress 0 carries no outcome and is ignored.
            if (result != null || progress != 0) {
                // Success is no error at 100 progress, failure is an error at progress 0, and
                // intermediate progress values are ignored.
                if (result == null && progress == 100) {
                    switch (type) {
                        case ACCEPT_SHAREDFOLDER:
                            mMyHandler.sendAcceptSharedGroup(0);
                            break;
                        case REFUSE_SHAREDFOLDER:
                            mMyHandler.sendRefuseSharedGroup(0);
                            break;
                        default:
                            break;
                    }
                } else if (result != null && progress == 0) {

                    // The handler treats any non-zero value as failure, so an exception that
                    // carries no state number still reports -1.
                    int errorNo = -1;
                    if (result.getExceptionType() == MessagingException.ErrorNo) {
                        errorNo = result.getStateNo();
                    }
                    switch (type) {
                        case ACCEPT_SHAREDFOLDER:
                            mMyHandler.sendAcceptSharedGroup(errorNo);
                            break;
                        case REFUSE_SHAREDFOLDER:
                            mMyHandler.sendRefuseSharedGroup(errorNo);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Binds message rows and caches each parsed Message by cursor position, so scrolling does not
     * re-read rows.
     */
    class MessageListCursorAdapter extends CursorAdapter {

        /**
         * The cache is keyed by cursor position, so it is only valid for the current cursor.
         */
        private HashMap<Integer, Message> mMessageList;

        private final LayoutInflater mFactory;

        public MessageListCursorAdapter(Context context, Cursor c) {
            super(context, c, false);
            mFactory = LayoutInflater.from(context);
            mMessageList = new HashMap<Integer, Message>();
        }

        @Override
        public void changeCursor(Cursor cursor) {
            // Cleared before the swap because cached positions refer to the old cursor's rows.
            mMessageList.clear();
            super.changeCursor(cursor);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return mFactory.inflate(R.layout.kb_messagelist_item, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // CursorAdapter has already moved the cursor to the row being bound.
            int spos = cursor.getPosition();
            Message sMsg = getMessageItem(spos);

            // When a row cannot be parsed, the view keeps whatever a previous binding left in it.
            if (sMsg != null) {
                UiUtilities.setText(view, R.id.title, sMsg.mTitle);
                UiUtilities.setText(view, R.id.twotitle, sMsg.mTwoTitle);

                UiUtilities
                        .setText(
                                view,
                                R.id.message_time,
                                UIFormatDate.getRelativeTimeSpanString(
                                        sMsg.mDateTime, System
                                                .currentTimeMillis()));
                ImageView sconfirm = (ImageView) UiUtilities.getView(view,
                        R.id.confirm);
                sconfirm.setOnClickListener(mOnclick);
                // The tag carries the Message, so the one shared click listener knows which row
                // and type was tapped.
                sconfirm.setTag(sMsg);
                switch (sMsg.mType) {
                    case 1:
                        sconfirm.setImageResource(R.drawable.kb_ic_messagebox_confirm_upgrade);
                        break;
                    case 2:
                    case 3:
                        sconfirm.setImageResource(R.drawable.kb_ic_messagelist_confirm);
                        break;
                    case 4:
                    case 5:
                        sconfirm.setImageResource(R.drawable.kb_ic_messagelist_see);
                        break;
                    default:
                        sconfirm.setImageResource(R.drawable.kb_ic_messagelist_confirm);
                        break;
                }

                View scancel = UiUtilities.getView(view, R.id.cancel);
                scancel.setOnClickListener(mOnclick);
                scancel.setTag(sMsg);
            }
        }

        /**
         * Returns the cached Message or builds one from the row at pos; returns null on an empty
         * cursor or a row that does not parse, and caches only rows that parse.
         */
        Message getMessageItem(int pos) {
            Message msg = null;
            Integer position = pos;

            if (mMessageList.containsKey(position)) {
                msg = mMessageList.get(position);
            } else {
                Cursor cursor = (Cursor) getItem(pos);
                if (cursor != null && cursor.getCount() != 0) {
                    NornevikContent.Message kbMessage = NornevikContent.getContent(
                            cursor, NornevikContent.Message.class);

                    if (kbMessage != null) {
                        msg = new Message();
                        msg.mId = kbMessage.mId;
                        msg.mDateTime = kbMessage.dateTime;
                        msg.mDetail = kbMessage.detail;
                        msg.mTitle = kbMessage.title;
                        msg.mTwoTitle = kbMessage.twotitle;
                        msg.mType = kbMessage.msgType;
                        // shared folder messages carry their time in seconds
                        if (msg.mType == 3) {
                            // For example, a stored value of 1400000000 becomes 1400000000000, in
                            // line with System.currentTimeMillis in bindView.
                            msg.mDateTime *= 1000;
                        }
                        mMessageList.put(position, msg);
                    }
                }
            }
            return msg;
        }

    }

    /**
     * Chooses confirm or cancel by the clicked view's id and reads the Message from the tag set in
     * bindView.
     */
    private View.OnClickListener mOnclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.info(TAG, "===id=" + v.getId() + "==");

            switch (v.getId()) {
                case R.id.confirm:
                    confirmItem((Message) v.getTag());
                    break;
                case R.id.cancel:
                    cancelItem((Message) v.getTag());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Queries the rows whose deleted column is 0, sorted by level descending, then datetime
     * descending, off the UI thread.
     */
    class LoadListTask extends AsyncTask<String, Void, Cursor> {

        /**
         * Set by onCancelled; onPostExecute then closes the cursor instead of binding it.
         */
        boolean sCancel;

        @Override
        protected Cursor doInBackground(String... params) {
            sCancel = false;
            Cursor c = getContentResolver().query(NornevikContent.Message.CONTENT_URI,
                    NornevikContent.Message.CONTENT_PROJECTION, "deleted=0", null,
                    "level desc,datetime desc");
            return c;
        }

        @Override
        protected void onCancelled() {
            sCancel = true;
            // Clears the field only if it still points at this task, so a newer load is not
            // forgotten.
            if (mLoadListTask == this) {
                mLoadListTask = null;
            }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Cursor result) {
            // Cleared first so later updateUI calls can start a new load.
            mLoadListTask = null;
            if (sCancel) {
                if (result != null)
                    result.close();
                return;
            }
            // CursorAdapter.changeCursor also closes the previous cursor.
            mAdapter.changeCursor(result);
            // Animates the list in only when the screen is resumed; otherwise it switches without
            // animation.
            if (checkResumed()) {
                setListShown(true);
            } else {
                setListShownNoAnimation(true);
            }
            mAdapter.notifyDataSetChanged();

            int sCount = result.getCount();
            // With no rows the plain title is used; otherwise the count fills the format, so 3
            // rows gives the hint title with 3 in it.
            if (sCount == 0) {
                setTitle(R.string.kb_messagebox_title);
            } else {
                setTitle(String.format(getString(R.string.kb_title_message_hint),
                        sCount));
            }
            // Applies the saved scroll position once, then clears it so later reloads do not jump
            // back.
            if (mSavedListState != null) {
                mListView.onRestoreInstanceState(mSavedListState);
            }
            mSavedListState = null;
        }
    }

    @Override
    public void onConfirmDialogOk(String action) {
        if ("messagebox_favorites".equals(action)) {
            MainActivity.actionMainActivity(this);
            finish(false);
        }
    }

    @Override
    public void onConfirmDialogCancel(String action) {

    }

    /**
     * Carries shared-folder results from the listener into handleMessage, which dismisses the
     * progress dialog and shows the result.
     */
    class MyHandler extends BaseHandler {
        public static final int MSG_ACCEPTSHAREDGROUP = 7;
        public static final int MSG_REFUSESHAREDGROUP = 8;

        public MyHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // Calls the base class first so it can handle its own message codes before these two.
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_ACCEPTSHAREDGROUP:
                    acceptSharedGroup(msg.arg1);
                    break;
                case MSG_REFUSESHAREDGROUP:
                    refuseSharedGroup(msg.arg1);
                    break;
                default:
                    break;
            }
        }

        /**
         * Error 0 shows a success toast and reloads the list; any other value shows a failure
         * toast.
         */
        private void acceptSharedGroup(int error) {
            dismissProgressDialog();
            if (error == 0) {
                Toast.makeText(Nornevik.getInstance().getApplicationContext(),
                        R.string.accept_shared_success, Toast.LENGTH_LONG).show();
                updateUI();
            } else {
                Toast.makeText(Nornevik.getInstance().getApplicationContext(),
                        R.string.accept_sharedfolder_failure, Toast.LENGTH_LONG)
                        .show();
            }
        }

        /**
         * A successful refusal only reloads the list; a failure shows a toast.
         */
        private void refuseSharedGroup(int error) {
            dismissProgressDialog();
            if (error == 0) {
                updateUI();
            } else {
                Toast.makeText(Nornevik.getInstance().getApplicationContext(),
                        R.string.refuse_sharedfolder_failure, Toast.LENGTH_LONG)
                        .show();
            }
        }

        @Override
        public void cancelProgressDialog(int dialogAction) {

        }

        public void sendAcceptSharedGroup(int error) {
            // Drops any queued result of the same kind, so only the latest one is delivered.
            removeMessages(MSG_ACCEPTSHAREDGROUP);
            android.os.Message msg = obtainMessage(MSG_ACCEPTSHAREDGROUP);
            msg.arg1 = error;
            sendMessage(msg);
        }

        public void sendRefuseSharedGroup(int error) {
            removeMessages(MSG_REFUSESHAREDGROUP);
            android.os.Message msg = obtainMessage(MSG_REFUSESHAREDGROUP);
            msg.arg1 = error;
            sendMessage(msg);
        }

    }

}
