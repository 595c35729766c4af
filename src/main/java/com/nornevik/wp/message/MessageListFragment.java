package com.nornevik.wp.message;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.nornevik.android.library.EventBus;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.log.KbLog;
import com.nornevik.android.library.message.event.DealedWithMessageEvent;
import com.nornevik.android.library.message.event.GotMessagesEvent;
import com.nornevik.android.library.message.event.RefreshListEvent;
import com.nornevik.android.library.message.model.MessageModel;
import com.nornevik.android.library.util.UiUtil;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.fragment.FragmentBase;
import com.nornevik.wp.activity.fragment.dialog.ConfirmDialog;
import com.nornevik.wp.notification.NornevikNotificationManager;
import com.nornevik.wp.view.menu.MenuPopupHelper;
import com.squareup.otto.Subscribe;

/**
 * Message list screen. Rows come from the local database through three loaders, and an action mode
 * handles multi-select delete. Event-bus events and resumes cause the local list to be re-queried.
 */
public class MessageListFragment extends FragmentBase {

    private static final KbLog.LogId LOG_ID = KbLog.getKbLogId("MessageListFragment");

    private static final int ID_MSG_LIST_FROM_DB = 1;

    private static final int ID_DEL_MULTI_MSG = 2;

    private static final  int ID_REFREASH_UNREAD = 3;

    private static final String ACTION_DEL_MSG = "dialog_delMsg";

    private static final int REQ_CONTENT_CODE = 1;

    private Context mAppContext;

    private Context mContext;

    private View mEmptyView;

    private MessageListAdapter mAdapter;

    private ListView mListView;

    private MessageModel mModel;

    private LoaderManager mLoaderManager;

    private MsgListLoaderCallback mMsgListLoaderCallback;

    private boolean mFirstLoad = true;

    private boolean mRemoteAfterLocal;

    private long mNotificationMaxServerId;

    private ImageView mIvActionBarEdit;

    private View mEditActionBar;

    private ActionMode mActionMode;

    private TextView mTvEditActionBarTips;

    private TextView mTvEditActionBarTitle;

    private EditModeCallback mEditModeCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mAppContext = getActivity().getApplicationContext();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with unregister in onPause, so bus events only reach this
        // fragment while it is resumed.
        EventBus.getInstance().register(this);

        // The first resume follows onCreateView, which has already started the local load with a
        // remote fetch. Reloading here would start a second query, so only later resumes reload,
        // and those skip the remote fetch.
        if (!mFirstLoad) {
            // Reload the local list on every resume after the first one
            getLocalMessage(false);
        } else {
            mFirstLoad = false;
        }

        refreshUnread();

        clearNotifications();
    }

    @Override
    public void onPause() {
        EventBus.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The adapter's cursor is cleared before the loaders are destroyed. The cursors a loader
        // delivered are then no longer in use when that loader releases them.
        mAdapter.changeCursor(null);
        mLoaderManager.destroyLoader(ID_MSG_LIST_FROM_DB);
        mLoaderManager.destroyLoader(ID_DEL_MULTI_MSG);
        mLoaderManager.destroyLoader(ID_REFREASH_UNREAD);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.kb_layout_fragment_msg_list, container, false);
        initData();
        initViews(root);
        initLoader();
        // Passing true makes the first local load also fetch from the server once the local rows
        // are shown.
        getLocalMessage(true);
        return root;
    }

    private void initData() {
        mAdapter = new MessageListAdapter(mContext, mAppContext);
        mEditModeCallback = new EditModeCallback();
    }

    private void initViews(View pRoot) {
        ActionBar bar = getSherlockActivity().getSupportActionBar();
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setCustomView(R.layout.kb_msg_list_actionbar_custom);
        bar.setDisplayHomeAsUpEnabled(true);

        mListView = (ListView) UiUtil.getView(pRoot, R.id.lv_msg_list_listView);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mItemClickListener);
        mListView.setOnItemLongClickListener(mItemLongClickListener);
        mEmptyView = UiUtil.getView(pRoot, R.id.tv_msg_list_empty);
        mEmptyView.setVisibility(View.GONE);
        // The edit icon is looked up inside the action bar's custom view, not the fragment root,
        // so setCustomView must run before this line.
        mIvActionBarEdit = (ImageView) UiUtil.getView(bar.getCustomView(), R.id.iv_msg_list_actionbar_edit);
        mIvActionBarEdit.setOnClickListener(mEditBtnClickListener);
    }

    private void initLoader() {
        mLoaderManager = getLoaderManager();
        mMsgListLoaderCallback = new MsgListLoaderCallback();
    }

    private void refreshEditActionBarTitle() {
        // With no selection, the delete item is disabled and the tips text replaces the count
        // title. A count of 3 shows the title formatted with 3.
        int selectedCnt = mAdapter.getSelectedCnts();
        if (selectedCnt > 0) {
            // setDelMenuItemEnabled relies on mDelMenuItem, which is only assigned in
            // onCreateActionMode. This method is therefore only reached after the action mode has
            // been created.
            mEditModeCallback.setDelMenuItemEnabled(true);
            mTvEditActionBarTitle.setText(getString(
                    R.string.kb_msg_list_actionbar_edit_selected_title, selectedCnt));
            mTvEditActionBarTips.setVisibility(View.GONE);
            mTvEditActionBarTitle.setVisibility(View.VISIBLE);
        } else {
            mEditModeCallback.setDelMenuItemEnabled(false);
            mTvEditActionBarTitle.setText(null);
            mTvEditActionBarTitle.setVisibility(View.GONE);
            mTvEditActionBarTips.setVisibility(View.VISIBLE);
            mTvEditActionBarTips.setText(R.string.kb_msg_list_actionbar_edit_tips);
        }
    }

    /**
     * Confirming the dialog routes through DeleteDialogCallback with ACTION_DEL_MSG, and that runs
     * deleteMessages. The same string serves as the fragment tag.
     */
    private void showDeleteDialog() {
        String dialogMsg = getString(R.string.kb_msg_list_delete_content,
                mAdapter.getSelectedCnts());
        ConfirmDialog deleteDialog = ConfirmDialog.newInstanceByConfirmWithCallback(dialogMsg,
                R.string.kb_msg_list_delete_title, R.string.btn_ok, R.string.btn_cancel,
                ACTION_DEL_MSG, new DeleteDialogCallback());
        deleteDialog.show(getFragmentManager(), ACTION_DEL_MSG);
    }

    private void refreshEditView() {
        if (mActionMode != null) {
            mActionMode.invalidate();
        }
        refreshEditActionBarTitle();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Unlike refreshEditView, this does not invalidate the action mode. Only the title and the row
     * checkmarks are redrawn.
     */
    private void updateActionMode() {
        refreshEditActionBarTitle();
        mAdapter.notifyDataSetChanged();
    }

    private void showSelectedOptionPopupMenu(View anchorView) {
        MenuBuilder sMenu = new MenuBuilder(mContext);
        getSherlockActivity().getSupportMenuInflater().inflate(
                R.menu.kanboxlist_menu_selected_file, sMenu);

        MenuPopupHelper sNewHelper = new MenuPopupHelper(mContext, sMenu, anchorView);
        sNewHelper.setCallBack(mMenuCallback);
        sNewHelper.show();
    }

    private MenuPopupHelper.CallBack mMenuCallback = new MenuPopupHelper.CallBack() {
        @Override
        public boolean onMenuItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_kanboxlist_select_all: {
                    // Select-all and unselect-all on an empty list skip the adapter call and the
                    // title refresh.
                    if (mAdapter.getCount() > 0) {
                        mAdapter.selectAll();
                        updateActionMode();
                    }
                    break;
                }
                case R.id.menu_kanboxlist_unselect_all: {
                    if (mAdapter.getCount() > 0) {
                        mAdapter.unselectAll();
                        updateActionMode();
                    }
                    break;
                }
            }
            return true;
        }
    };

    private void clearNotifications() {
        NornevikNotificationManager.getInstance().cancelSharedMsgNotification();
        NornevikNotificationManager.getInstance().cancelCommonMsgNotification();
    }

    @Subscribe
    public void onGotNotification(GotMessagesEvent pEvent) {
        logD("onGotNotification");
        getLocalMessage(false);
    }

    @Subscribe
    public void onMsgRejected(DealedWithMessageEvent pEvent) {
        getLocalMessage(false);
    }

    /**
     * Unlike the other events, this one also clears notifications and triggers a remote fetch
     * after the local load.
     */
    @Subscribe
    public void onRefreshNeeded(RefreshListEvent pEvent) {
        clearNotifications();
        getLocalMessage(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /* Start of Callbacks */

    public class DeleteDialogCallback implements ConfirmDialog.Callback {

        @Override
        public void onConfirmDialogOk(String action) {
            // Only ACTION_DEL_MSG is acted on. Any other action string is ignored.
            switch (action) {
                case ACTION_DEL_MSG:
                    deleteMessages();
                    break;
            }
        }

        @Override
        public void onConfirmDialogCancel(String action) {
        }
    }

    private class EditModeCallback implements ActionMode.Callback {
        private MenuItem mDelMenuItem;

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = new MenuInflater(mContext);
            inflater.inflate(R.menu.kb_menu_msg_list_edit, menu);
            mDelMenuItem = menu.findItem(R.id.menu_msg_list_edit_delete);
            mDelMenuItem.setEnabled(false);

            mode.setCustomView(getActionBarEditModeView());

            // The adapter switches to selection mode before mActionMode is published. From then
            // on, inEditMode() reports true.
            mAdapter.startActionMode();
            mActionMode = mode;
            return true;
        }

        /**
         * The custom view and its two text views are inflated once and then reused by later action
         * modes. The title click opens the select-all popup.
         */
        private View getActionBarEditModeView() {
            if (mEditActionBar == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                mEditActionBar = inflater.inflate(R.layout.kb_msg_list_actionbar_custom_edit, null);
            }
            if (mTvEditActionBarTips == null) {
                mTvEditActionBarTips = (TextView) mEditActionBar
                        .findViewById(R.id.tv_msg_list_actionbar_edit_tips);
                mTvEditActionBarTips.setText(R.string.kb_msg_list_actionbar_edit_tips);
            }
            if (mTvEditActionBarTitle == null) {
                mTvEditActionBarTitle = (TextView) mEditActionBar
                        .findViewById(R.id.tv_msg_list_actionbar_edit_title);
                mTvEditActionBarTitle.setOnClickListener(mEditBtnClickListener);
            }
            refreshEditActionBarTitle();
            return mEditActionBar;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_msg_list_edit_delete: {
                    showDeleteDialog();
                    break;
                }
            }
            // Returning false leaves the action mode open while the delete dialog shows. The mode
            // is finished only after the deletion load completes.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Leaving edit mode drops every selection, so a later edit session starts with none
            // selected.
            mAdapter.exitActionMode();
            mAdapter.unselectAll();
            refreshEditView();
            mActionMode = null;
        }

        public void setDelMenuItemEnabled(boolean enable) {
            mDelMenuItem.setEnabled(enable);
        }
    }

    /* End of Callbacks */

    /* Start of Async Tasks */

    private class MsgListLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(final int id, Bundle args) {
            return new CursorLoader(mContext) {

                @Override
                public Cursor loadInBackground() {
                    Cursor cursor = null;
                    switch (id) {
                        case ID_MSG_LIST_FROM_DB:
                            // This runs on the loader's background thread. The max server id is
                            // read here so getRemoteMessages can use it after this load finishes.
                            mNotificationMaxServerId = MessageModel.getMaxCommonMsgServId();
                            cursor = MessageModel.getMessageCursor();
                            break;
                        case ID_DEL_MULTI_MSG:
                            // The selected messages are read from the adapter off the UI thread.
                            // The deletion and the re-query happen in the same background pass, so
                            // the returned cursor already lacks the deleted rows.
                            MessageModel model = mAdapter.getSelectedMsgs();
                            model.delete();
                            cursor = MessageModel.getMessageCursor();
                            break;
                        case ID_REFREASH_UNREAD:
                            // This load only resets counters and returns null. Its finish handler
                            // just sends the refresh broadcast.
                            resetUnreadStatus();
                            break;
                    }
                    return cursor;
                }
            };
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            switch (loader.getId()) {
                case ID_MSG_LIST_FROM_DB:
                    dismissProgressDialog();
                    refreshListView(data);

                    // A remote fetch happens only when the last getLocalMessage call asked for it.
                    // The flag is read when the load finishes, so a later call overwrites it.
                    if (mRemoteAfterLocal) {
                        getRemoteMessages(false);
                    }
                    break;
                case ID_DEL_MULTI_MSG:
                    dismissProgressDialog();
                    // The action mode is finished before the new cursor is applied.
                    // onDestroyActionMode then clears the selection that pointed at the old rows.
                    if (inEditMode()) {
                        if (mActionMode != null) {
                            mActionMode.finish();
                        }
                    }

                    refreshListView(data);
                    break;
                case ID_REFREASH_UNREAD:
                    getActivity().sendBroadcast(new Intent("com.nornevik.broadcast.refreshpoint"));
                    break;
            }
        }

        private void refreshListView(Cursor pCursor) {
            // A null cursor keeps the current one. The empty state is then decided from the
            // adapter's existing count.
            if (pCursor != null) {
                logD("onLoadFinished, " + pCursor.getCount());
                mAdapter.changeCursor(pCursor);
            }

            int totalCnt = mAdapter.getCount();
            // An empty list hides the list and the edit icon and shows the empty view, so edit
            // mode cannot be entered with no rows.
            if (totalCnt > 0) {
                mEmptyView.setVisibility(View.GONE);
                mIvActionBarEdit.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
                mIvActionBarEdit.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

    }

    /* End of Async Tasks */

    private void getLocalMessage(boolean pRemoteAfterLocal) {
        mRemoteAfterLocal = pRemoteAfterLocal;
        mLoaderManager.restartLoader(ID_MSG_LIST_FROM_DB, null, mMsgListLoaderCallback);
    }

    private void getRemoteMessages(boolean pShowProgress) {
        if (pShowProgress) {
            showProgressDialog();
        }

        // The fetch asks only for messages after the highest stored server id. Results come back
        // as bus events such as GotMessagesEvent, which reload the local list.
        MessageModel.getMessages(mNotificationMaxServerId);
        MessageModel.getSharedMsgs(false);
    }

    private void deleteMessages() {
        showProgressDialog();
        mLoaderManager.restartLoader(ID_DEL_MULTI_MSG, null, mMsgListLoaderCallback);
    }

    private void refreshUnread() {
        mLoaderManager.restartLoader(ID_REFREASH_UNREAD, null, mMsgListLoaderCallback);
    }

    private void resetUnreadStatus() {
        SharedPreferences sp = NorneVikApp.getInstance().getSharedPreferences("message",
                Context.MODE_PRIVATE);
        int cmnsReceiverCount = sp.getInt("cmnsReceiverCount", 0);
        int messageCount = sp.getInt("messageCount", 0);
        // Writing only when a counter is nonzero avoids a disk commit on every resume. commit is
        // synchronous, which is fine because this runs on the loader thread.
        if (cmnsReceiverCount != 0 || messageCount != 0) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("cmnsReceiverCount", 0);
            editor.putInt("messageCount", 0);
            editor.commit();
        }
    }

    private boolean inEditMode() {
        return mAdapter != null && mAdapter.isInEditMode();
    }

    /* Start of Listeners */

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // In edit mode a tap toggles selection instead of opening the message. Types other
            // than "activity" and "shared" do nothing.
            if (inEditMode()) {
                mAdapter.changeSelectedStatus(view, position);
                updateActionMode();
            } else {
                mModel = (MessageModel) mAdapter.getItem(position);
                switch (mModel.type) {
                    case "activity":
                        MessageContentActivity.enterActivityMsgContent(mContext,
                                MessageListFragment.this, mModel, REQ_CONTENT_CODE);
                        break;
                    case "shared":
                        MessageContentActivity.enterMessageContent(mContext,
                                MessageListFragment.this, mModel, REQ_CONTENT_CODE);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // A long press first enters edit mode. The click handler then selects the pressed row,
            // so the pressed row starts out selected. Returning true stops a normal click from
            // also firing.
            if (!inEditMode()) {
                getSherlockActivity().startActionMode(mEditModeCallback);
                refreshEditView();
            }
            mItemClickListener.onItemClick(parent, view, position, id);
            return true;
        }
    };

    private View.OnClickListener mEditBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_msg_list_actionbar_edit: {
                    getSherlockActivity().startActionMode(mEditModeCallback);
                    refreshEditView();
                    break;
                }
                case R.id.tv_msg_list_actionbar_edit_title: {
                    showSelectedOptionPopupMenu(v);
                    break;
                }
            }
        }
    };

    /* End of Listeners */

    private static void logD(String msg) {
        KbLog.debug(LOG_ID, msg);
    }

}
