/*
 * Lists upload tasks in a two-group expandable list. A loader collects the active task list and a
 * cursor of stored records, and hands both to the adapter. Long-pressing a row starts an action
 * mode whose selection, select-all and delete work on the group in mLastExpandGroup. Only one of
 * groups 0 and 1 stays expanded at a time, and group clicks are consumed while the action mode is
 * active. The loader is restarted in onResume and destroyed in onDestroyView, and event-bus
 * registration follows onResume/onPause.
 */
package com.nornevik.wp.transport;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.nornevik.android.library.EventBus;
import com.nornevik.android.library.log.KbLog;
import com.nornevik.android.library.transfer.download.DownloadManager;
import com.nornevik.android.library.transfer.download.DownloadTaskModel;
import com.nornevik.android.library.util.UiUtil;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.fragment.FragmentBase;
import com.nornevik.wp.activity.fragment.dialog.ConfirmDialog;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.file.FileOpener;
import com.nornevik.wp.view.menu.MenuPopupHelper;

import java.util.List;

public class UploadListFragment extends FragmentBase {
    /**
     * logger.
     * ------------------
     */
    private static final KbLog.LogId LOG_ID = KbLog.getKbLogId("UploadListFragment");
    /**
     * The only loader id. It is used alike by restartLoader, destroyLoader and the
     * onCreateLoader/onLoadFinished switches, so it must stay the same in all of them.
     */
    private static final int ID_LOAD_ALL = 0;

    private Context mContext;

    /**
     * Written by the loader's background thread in loadInBackground and read on the main thread in
     * onLoadFinished, so it always holds the list fetched by the most recent load.
     */
    private List<DownloadTaskModel> mDownloadingTasks;

    private ActionMode mActionMode;
    private ExpandableListView mExpandableListView;
    private UploadListExpandableAdapter mAdapter;

    private TextView mEmptyTips;

    private LoaderManager mLoaderManager;
    private UpwnloadListLoaderCallback mLoaderCallback;
    private EditModeCallBack mEditModeCallback;
    /**
     * Index of the group expanded most recently. It also decides which group select-all,
     * unselect-all and delete act on, and is reset to 0 when a reload leaves fewer groups than
     * this index.
     */
    private int  mLastExpandGroup = 0;
    /**
     * When true, onLoadFinished shows a one-time toast once the adapter reports no uploading
     * tasks, then clears the flag. onResume sets it back to false.
     */
    private boolean mNeedToastWhenAllFinish = false;

    private OnActionModeChangeListener mModeChangeListener;
    private OnListChangeListener mListChangeListener;

    /**
     * Chooses the branch in onLoadFinished: when false the last expanded group is re-expanded, and
     * when true group 1 is expanded only if the group count grew by one. onDestroyView resets it.
     */
    private boolean mThroughRefresh = false;
    /**
     * Group count recorded at the end of each onLoadFinished, so the next load can compare against
     * it.
     */
    private int mLastGroupCnt = 0;

    public void setOnActionModeStateChangeListener(OnActionModeChangeListener pListener) {
        mModeChangeListener = pListener;
    }

    public void setOnListChangeListener(OnListChangeListener pListener) {
        mListChangeListener = pListener;
    }

    /**
     * Sets the arguments bundle and both listeners on the new instance before returning it. Either
     * listener may be null, because every call site checks for null first.
     */
    public static UploadListFragment newInstance(Bundle pBundle,
            OnActionModeChangeListener pModeListener, OnListChangeListener pListListener) {
        UploadListFragment sFragment = new UploadListFragment();
        sFragment.setArguments(pBundle);
        sFragment.setOnActionModeStateChangeListener(pModeListener);
        sFragment.setOnListChangeListener(pListListener);
        return sFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits bus delivery to the time the
        // fragment is resumed. The reload that follows rebuilds the list each time the fragment
        // returns to the foreground.
        EventBus.getInstance().register(this);
        mNeedToastWhenAllFinish = false;
        loadAll();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The order matters: initData creates mAdapter and initLoader creates mLoaderManager
        // before initViews binds the adapter to the list. onResume later relies on mLoaderManager
        // being set.
        View sRootView = inflater.inflate(R.layout.kb_transport_list_download_fragment, container, false);
        initData();
        initLoader();
        initViews(sRootView);
        return sRootView;
    }

    @Override
    public void onPause() {
        EventBus.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        // The adapter gets the application context rather than the activity.
        mAdapter = new UploadListExpandableAdapter(getActivity().getApplicationContext());
        mAdapter.setOnMoreItemClickListener(mMoreItemClickListener);
    }

    private void initLoader() {
        mLoaderManager = getLoaderManager();
        mLoaderCallback = new UpwnloadListLoaderCallback();
    }

    private void initViews(View pRootView) {
        mContext = pRootView.getContext();

        mEmptyTips = (TextView) UiUtil.getView(pRootView, R.id.tv_empty_tips);

        //list view.
        mExpandableListView = (ExpandableListView) UiUtil.getView(pRootView, R.id.lv_download_lsit);
        mExpandableListView.setGroupIndicator(null);
        mExpandableListView.setAdapter(mAdapter);
        mExpandableListView.setOnGroupExpandListener(mGroupExpandListener);
        mExpandableListView.setOnGroupCollapseListener(mGroupCollapseListner);
        mExpandableListView.setOnItemLongClickListener(mItemLongClickListener);
        mExpandableListView.setOnChildClickListener(mOnChildClickListener);

        mEditModeCallback = new EditModeCallBack();
    }

    @Override
    public void onDestroyView() {
        // Tears down the loader along with the view, so that onLoadFinished cannot touch
        // mEmptyTips or mExpandableListView after they are gone.
        mLoaderManager.destroyLoader(ID_LOAD_ALL);
        mThroughRefresh = false;
        super.onDestroyView();
    }

    private void loadAll() {
        // restartLoader drops any earlier load with this id and runs loadInBackground again, so
        // each call fetches both data sources anew.
        mLoaderManager.restartLoader(ID_LOAD_ALL, null, mLoaderCallback);
    }

    /**
     * process when list item long click.
     */
    private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> vParent, View pView, int vPosition,
                long vId) {
            boolean sResult = false;
            // The id argument carries the packed position. Only child rows react; a long press on
            // a group header returns false and is left to the default handling.
            int sItemType = ExpandableListView.getPackedPositionType(vId);
            switch(sItemType){
                case ExpandableListView.PACKED_POSITION_TYPE_CHILD:
                    int sChildPos = ExpandableListView.getPackedPositionChild(vId);
                    int sGroupPos = ExpandableListView.getPackedPositionGroup(vId);
                    if (!inEditMode()) {
                        getSherlockActivity().startActionMode(mEditModeCallback);
                    }
                    // Forwards the press as a child click so the pressed row is toggled as a
                    // selection once edit mode has started.
                    mOnChildClickListener.onChildClick(mExpandableListView, pView, sGroupPos, sChildPos, vId);
                    sResult = true;
                    break;
                default:
                    break;
            }
            return sResult;
        }

    };

    /**
     * process when child item click.
     */
    private ExpandableListView.OnChildClickListener mOnChildClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView pParent, View pView, int pGroupPosition,
                int pChildPosition, long pId) {
            // In edit mode a tap only toggles selection and refreshes the title, menu and list.
            // Outside edit mode it acts on the task itself.
            if (inEditMode()) {
                //processing entity's click listener when in edit mode.
                mAdapter.changeSelectedStatus(pGroupPosition, pChildPosition);
                refreshActionMode();
            } else {
                //show dialog that can do something to file.
                DownloadTaskModel sTaskModel = mAdapter.getItem(pGroupPosition, pChildPosition);
                if (sTaskModel != null) {
                    // A task with record status 2 opens its file directly from the target path and
                    // file length. Any other status brings up the contextual dialog for that task.
                    if (sTaskModel.mRecordStatus == 2){
                        FileOpener.openUploadedFile(
                                    sTaskModel.getTargetFullPath(),
                                    sTaskModel.mFileModel.fileLength);
                    } else {
                        UploadListContextualDialog.showDialog(getFragmentManager(), sTaskModel);
                    }
                }
            }
            // The click is always reported as consumed, in both modes and even when no task is
            // found at the position.
            return true;
        }

    };

    /**
     * process when group expand/colapse.
     */
    ExpandableListView.OnGroupExpandListener mGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {

        @Override
        public void onGroupExpand(int pGroupPosition) {
            // Stores the group first, because edit-mode actions later read it as the group in
            // focus.
            mLastExpandGroup = pGroupPosition;

            // Read before collapsing, because the collapse below would otherwise change the
            // answer.
            boolean sIsUlingExpanded = mExpandableListView.isGroupExpanded(0);

            //collapse another position when expand first position.
            if (pGroupPosition == 0) {
                mExpandableListView.collapseGroup(1);
            } else if (pGroupPosition == 1) {
                mExpandableListView.collapseGroup(0);
            }

            // Expanding group 1 while group 0 was open moves group 1 up as group 0 closes. After
            // 200 ms the list scrolls back to the first row, so the view starts at the top.
            if ((1 == pGroupPosition) && sIsUlingExpanded) {
                //scroll to top, because, group 0 may close, it will change group 1 pos.
                mExpandableListView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mExpandableListView.setSelectionFromTop(0, 0);
                    }
                }, 200);

            }


        }

    };

    /**
     * process when group collapse/colapse.
     */
    ExpandableListView.OnGroupCollapseListener mGroupCollapseListner = new ExpandableListView.OnGroupCollapseListener() {

        @Override
        public void onGroupCollapse(int pGroupPosition) {
        }

    };

    /**
     * check if the list is in edit mode.
     *
     * @return true entity capture the tap action.
     */
    private boolean inEditMode() {
        return mAdapter.inEditMode();
    }

    /**
     * refresh the action bar's title, menu.
     * and the list.
     */
    private void refreshActionMode() {
        // Needs onCreateActionMode to have run first, since refreshMenu dereferences menu_delete.
        // Callers reach it only while the adapter is in edit mode.
        mEditModeCallback.refreshTitle();
        mEditModeCallback.refreshMenu();
        mAdapter.notifyDataSetChanged();
    }

    private void refreshActionBar() {
        // Outside edit mode only the list needs redrawing, since no action bar title or menu is
        // present.
        mAdapter.notifyDataSetChanged();
    }

    private void showDeleteUlingDialog(List<DownloadTaskModel> pToDelete) {
        // The string "uploading" is passed both as the dialog's info value and as its fragment
        // tag. The callback gets the selected tasks.
        ConfirmDialog.newInstanceByConfirmWithCallback(R.string.delete_uling_msg, R.string.delete_uling_title,
                R.string.btn_ok, R.string.btn_cancel, "uploading",
                new DeleteUlingCallback(pToDelete)).show(getFragmentManager(), "uploading");
    }

    private void showDeleteCompletedDialog(final List<DownloadTaskModel> pToDelete) {

    }

    /**
     * Confirm callback that, on OK, ends the action mode, reloads the list and shows the finished
     * hint. Cancel does nothing.
     */
    public class DeleteUledCallback implements ConfirmDialog.Callback {

        private List<DownloadTaskModel> mToDelete;

        public DeleteUledCallback(List<DownloadTaskModel> pToDelete) {
            mToDelete = pToDelete;
        }

        public void onConfirmDialogOk(String info) {
            finishActionMode();
            loadAll();
            showToast(R.string.delete_uled_finish_hint);
        }

        @Override
        public void onConfirmDialogCancel(String pInfo) {
        }

    }

    /**
     * Confirm callback for the uploading-group delete. On OK it ends the action mode and shows the
     * finished hint, without a reload.
     */
    public class DeleteUlingCallback implements ConfirmDialog.Callback {

        private List<DownloadTaskModel> mToDelete;

        public DeleteUlingCallback(List<DownloadTaskModel> pToDelete) {
            mToDelete = pToDelete;
        }

        @Override
        public void onConfirmDialogOk(String info) {
            finishActionMode();
            showToast(R.string.delete_uling_finish_hint);
        }

        @Override
        public void onConfirmDialogCancel(String pInfo) {
        }

    }

    /**
     * Builds the loader and applies its results to the adapter and views. The fragment's fields
     * are the shared state between the background load and the main-thread callback.
     */
    public class UpwnloadListLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {
        private DownloadManager mDownloadManagerInstance;

        public UpwnloadListLoaderCallback() {
            // The manager is looked up once per callback instance; the same instance is reused on
            // every restart.
            mDownloadManagerInstance = DownloadManager.getInstance();
        }

        @Override
        public Loader<Cursor> onCreateLoader(int pId, Bundle pArg) {
            CursorLoader sResult = null;
            switch (pId) {
            case ID_LOAD_ALL:
                sResult = new CursorLoader(getActivity()) {
                    @Override
                    public Cursor loadInBackground() {
                        // Runs off the main thread. The task list goes into a field and the record
                        // cursor becomes the loader result, so one load yields both sources.
                        mDownloadingTasks = mDownloadManagerInstance.getDownlaodTasks();
                        return DownloadTaskModel.queryRecords();
                    }
                };
                break;
            default:
                break;
            }
            // Returns null for any id other than ID_LOAD_ALL.
            return sResult;
        }

        /* (non-Javadoc)
         * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.support.v4.content.Loader, java.lang.Object)
         */
        public void onLoadFinished(Loader<Cursor> pLoader, Cursor pData) {
            switch (pLoader.getId()) {
            case ID_LOAD_ALL:
                // The task list is passed in before the cursor, so by the time the cursor change
                // is applied the adapter already has both sources from the same load.
                mAdapter.setUploadingTasks(mDownloadingTasks, false);
                mAdapter.changeRecordCursor(pData, true);

                // The empty tip shows only when both sources are empty: the task list is null or
                // empty and the cursor is null or has no rows. If either has data, the list is
                // shown instead.
                if (!((mDownloadingTasks == null || mDownloadingTasks.isEmpty())
                        && (pData == null || pData.getCount() <= 0))) {
                    mEmptyTips.setVisibility(View.GONE);
                    mExpandableListView.setVisibility(View.VISIBLE);
                } else {
                    mEmptyTips.setVisibility(View.VISIBLE);
                    mExpandableListView.setVisibility(View.GONE);
                }
                // Example: with 1 group left and mLastExpandGroup at 1, it drops to 0 and the
                // refresh branch is turned off, so group 0 is expanded below.
                if (mLastExpandGroup >= mAdapter.getGroupCount()) {
                    //reset extend pos.
                    mLastExpandGroup = 0;
                    mThroughRefresh = false;
                }
                // In the refresh case, with mLastGroupCnt 1 and a new count of 2 and no group
                // open, group 1 is expanded. Any other change leaves expansion alone.
                if (!mThroughRefresh) {
                    mExpandableListView.expandGroup(mLastExpandGroup);
                } else {
                    //when through "delete", the count will decrease 1, and there is no expand group. we expand next one.
                    if ((mLastGroupCnt == mAdapter.getGroupCount() - 1) && !hasGroupExpanded()) {
                        //if last group's (group with children items, NOT a display group) count decrease 1.
                        //and no group ist expanded. after delete, we always expand next group.
                        mLastExpandGroup = 1;
                        mExpandableListView.expandGroup(mLastExpandGroup);
                    }
                }
                // Recorded last, so the comparison above always sees the count from the previous
                // load.
                mLastGroupCnt = mAdapter.getGroupCount();
                if (mListChangeListener != null) {
                    mListChangeListener.onListChange();
                }
                // Checked after the adapter has the new data, so the toast reflects this load's
                // uploading list.
                if (mNeedToastWhenAllFinish && mAdapter.isUploadingEmpty()) {
                    mNeedToastWhenAllFinish = false;
                    showToast(R.string.download_all_completed);
                }
                if (mListChangeListener != null) {
                    mListChangeListener.onListChange();
                }
                break;
            default:
                break;
            }
        }

        public void onLoaderReset(Loader<Cursor> pLoader) {
        }

    }

    /**
     * Ties the action mode to the adapter's edit mode. Creating it enters edit mode and locks
     * group clicks; destroying it reverses both and tells the mode listener.
     */
    private class EditModeCallBack implements ActionMode.Callback {
        /**
         * the menu that show delete.
         */
        MenuItem menu_delete;
        /**
         * show select count.
         */
        TextView mTvSelectCount;
        /**
         * edit mode title click listener.
         */
        private View.OnClickListener mEditModeTitleClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View pView) {
                switch (pView.getId()) {
                case R.id.tv_title_selectedcount:
                    showSelectedOptionPopupMenu(pView);
                    break;
                default:
                    break;
                }
            }

        };
        /**
         * selected options popup callback.
         */
        private MenuPopupHelper.CallBack mCallback = new MenuPopupHelper.CallBack() {

            @Override
            public boolean onMenuItemSelected(MenuItem pItem) {
                switch (pItem.getItemId()) {
                case R.id.menu_kanboxlist_select_all:
                    // Select-all and unselect-all cover only the last expanded group, not both
                    // groups.
                    mAdapter.selectAll(mLastExpandGroup);
                    refreshActionMode();
                    break;
                case R.id.menu_kanboxlist_unselect_all:
                    mAdapter.unselectAll(mLastExpandGroup);
                    refreshActionMode();
                    break;
                default:
                    break;
                }
                return true;
            }

        };

        @Override
        public boolean onCreateActionMode(ActionMode pMode, Menu menu) {
            new MenuInflater(mContext).inflate(R.menu.kb_upload_list_edit_actionbar, menu);

            // Kept so refreshMenu can enable or hide delete as the selection changes.
            menu_delete = menu.findItem(R.id.menu_kanboxlist_delete);

            pMode.setCustomView(getActionBarCustomView(mContext));//bind view layout.

            // Edit mode must be on before refreshActionMode, so the title and menu show the
            // adapter's current selection count.
            mAdapter.startEditMode();
            refreshActionMode();

            if (mModeChangeListener != null) {
                // false tells the listener the action mode has started; onDestroyActionMode passes
                // true when it ends.
                mModeChangeListener.onActionModeStateChange(false);
            }
            // Installs the listener that consumes group clicks, so groups can't be expanded or
            // collapsed while rows are being selected.
            setGroupExpandable(false);
            mActionMode = pMode;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode pMode, Menu pMenu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode pMode, MenuItem pItem) {
            switch (pItem.getItemId()) {
            case R.id.menu_kanboxlist_delete:
                // For group 0, the uploading dialog is used only when the adapter's uploading list
                // is non-empty; otherwise control falls through to the group 1 case. Other group
                // indices return false.
                switch(mLastExpandGroup) {
                case 0:
                    if (!mAdapter.isUploadingEmpty()) {
                        showDeleteUlingDialog(mAdapter.getSelectedTasksInList(mLastExpandGroup));
                        return true;
                    }
                case 1:
                    showDeleteCompletedDialog(mAdapter.getSelectedTasksInList(mLastExpandGroup));
                    return true;
                default:
                    return false;
                }
            default:
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode pMode) {
            // Leaves edit mode before the group click lock is removed and the list redrawn, so
            // rows redraw without selection state.
            mAdapter.finishEditMode();
            if (mModeChangeListener != null) {
                mModeChangeListener.onActionModeStateChange(true);
            }
            setGroupExpandable(true);
            mActionMode = null;
            refreshActionBar();
        }

        private View getActionBarCustomView(Context pContext) {
            RelativeLayout sRelativeLayout = (RelativeLayout) LayoutInflater.from(pContext).inflate(R.layout.kb_upload_actionbar_edit, null);
            mTvSelectCount = (TextView) UiUtilities.getView(sRelativeLayout, R.id.tv_title_selectedcount);
            // Initial title shown before anything is selected, the same text refreshTitle uses for
            // a zero count.
            UiUtilities.setText(mTvSelectCount, "请选择");
            mTvSelectCount.setOnClickListener(mEditModeTitleClickListener);
            return sRelativeLayout;
        }

        /** show select option popup menu. */
        private void showSelectedOptionPopupMenu(View pAnchorView) {
            // The popup menu is built fresh each time the title is tapped and routes choices to
            // mCallback.
            MenuPopupHelper sNewHelper = new MenuPopupHelper(mContext, getMenu(R.menu.kanboxlist_menu_selected_file), pAnchorView);
            sNewHelper.setCallBack(mCallback);
            sNewHelper.show();
        }

        private MenuBuilder getMenu(int pResId) {
            Context sPopupContext = mContext;
            // A standalone MenuBuilder, filled through the activity's support inflater, supplies
            // the popup's items without touching the action bar menu.
            MenuBuilder sMenu = new MenuBuilder(sPopupContext);
            getSherlockActivity().getSupportMenuInflater().inflate(pResId, sMenu);
            return sMenu;
        }

        public void refreshTitle() {
            if (mTvSelectCount != null) {
                // Zero selections show the placeholder prompt. Otherwise the count fills the
                // format resource; for example, 3 selected rows give that string formatted with 3.
                if (mAdapter.getSelectedCnts() == 0) {
                    mTvSelectCount.setText(String.format("请选择"));
                } else {
                    String sTitleFormat = getResources().getString(R.string.title_selectedcount);
                    mTvSelectCount.setText(String.format(sTitleFormat, mAdapter.getSelectedCnts()));
                }
            }
        }

        public void refreshMenu() {
            // Delete is enabled only with at least one selection and visible only while the
            // adapter has any group.
            menu_delete.setEnabled((mAdapter.getSelectedCnts() != 0));
            menu_delete.setVisible((mAdapter.getGroupCount() != 0));
        }

    }

    public void finishActionMode() {
        // Does nothing when no action mode is active; finishing one ends in onDestroyActionMode.
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    private OnMoreItemClickListener mMoreItemClickListener = new OnMoreItemClickListener() {

        @Override
        public void onMoreItemClick(View pView, int pChildPosition) {
            // The more-button position is looked up in group 0 only.
            DownloadTaskModel sTaskModel = mAdapter.getItem(0, pChildPosition);
            if (sTaskModel != null) {
                switch(sTaskModel.mStatus) {
                default:
                    break;
                }
            }
        }

    };

    private ExpandableListView.OnGroupClickListener mUnableExpandListener = new ExpandableListView.OnGroupClickListener() {

        @Override
        public boolean onGroupClick(ExpandableListView pParent, View pView,
                int pGroupPosition, long pId) {
            // Returning true marks the group click as handled, so the list neither expands nor
            // collapses the group.
            return true;
        }
    };

    public boolean hasGroupExpanded() {
        // Only groups 0 and 1 are checked, matching the two groups the expand listener keeps
        // apart.
        return (mExpandableListView.isGroupExpanded(0) || mExpandableListView.isGroupExpanded(1));
    }

    public void setGroupExpandable(boolean pCanExpand) {
        // A null listener brings back the default expand and collapse on group click; otherwise
        // clicks are swallowed.
        mExpandableListView.setOnGroupClickListener(pCanExpand ? null : mUnableExpandListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem pItem) {
        return super.onOptionsItemSelected(pItem);
    }

    @Override
    public void onPrepareOptionsMenu(Menu pMenu) {
        super.onPrepareOptionsMenu(pMenu);
    }
}
