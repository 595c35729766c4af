/*
 * Keeps a two-group list of downloads in step with the download manager. Every resume and every
 * download event restarts one loader, which collects the running tasks and queries the finished
 * records in the background, then hands both to the adapter. The event bus subscription lasts from
 * onResume to onPause, so events missed while paused are caught up by the load on resume. An
 * action mode drives the adapter's edit state, and the last expanded group decides which list
 * delete works on. Host listeners hear about action mode changes and every finished load.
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
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.nornevik.android.library.EventBus;
import com.nornevik.android.library.transfer.download.DownloadManager;
import com.nornevik.android.library.transfer.download.DownloadTaskModel;
import com.nornevik.android.library.transfer.download.event.DownloadAllTaskFinishEvent;
import com.nornevik.android.library.transfer.download.event.DownloadRefreshEvent;
import com.nornevik.android.library.transfer.download.event.DownloadStateChangeEvent;
import com.nornevik.android.library.util.UiUtil;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.fragment.FragmentBase;
import com.nornevik.wp.activity.fragment.dialog.ConfirmDialog;
import com.nornevik.wp.file.FileOpener;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * The download tab of the transfer screen: group 0 lists the running downloads of the
 * DownloadManager, group 1 the finished download records. Tapping a running task opens its
 * resume/pause/cancel menu, tapping a finished one opens the file; a long press starts the edit
 * mode that deletes the selected tasks or records.
 */
public class DownloadListFragment extends FragmentBase {

    /**
     * Single loader id: restartLoader with it drops any load in flight, so only the newest result
     * reaches onLoadFinished.
     */
    private static final int ID_LOAD_ALL = 0;

    private Context mContext;
    /**
     * Written on the loader's background thread and read in onLoadFinished on the main thread, as
     * the running-task snapshot taken with the same load's cursor.
     */
    private List<DownloadTaskModel> mDownloadingTasks;
    private ActionMode mActionMode;
    private ExpandableListView mExpandableListView;
    private DownloadListExpandableAdapter mAdapter;
    private TextView mEmptyTips;
    private LoaderManager mLoaderManager;
    private final DownloadListLoaderCallback mLoaderCallback = new DownloadListLoaderCallback();
    private final EditModeCallBack mEditModeCallback = new EditModeCallBack();
    /**
     * Group 0 or 1; it survives reloads and is reset to 0 when the adapter has fewer groups.
     */
    private int mLastExpandGroup = 0;
    /**
     * Set by a refresh event so that the next load finding no running download shows the
     * all-completed toast once.
     */
    private boolean mNeedToastWhenAllFinish = false;

    private OnActionModeChangeListener mModeChangeListener;
    private OnListChangeListener mListChangeListener;

    /**
     * The listeners are kept on the instance, not in the arguments, so a fragment the system
     * recreates has none until the setters below are called again.
     */
    public static DownloadListFragment newInstance(Bundle pBundle,
            OnActionModeChangeListener pModeListener, OnListChangeListener pListListener) {
        DownloadListFragment sFragment = new DownloadListFragment();
        sFragment.setArguments(pBundle);
        sFragment.mModeChangeListener = pModeListener;
        sFragment.mListChangeListener = pListListener;
        return sFragment;
    }

    public void setOnActionModeStateChangeListener(OnActionModeChangeListener pListener) {
        mModeChangeListener = pListener;
    }

    public void setOnListChangeListener(OnListChangeListener pListener) {
        mListChangeListener = pListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View sRootView = inflater.inflate(R.layout.kb_transport_list_download_fragment, container, false);
        mContext = sRootView.getContext();
        // The application context keeps the adapter from holding on to the activity.
        mAdapter = new DownloadListExpandableAdapter(getActivity().getApplicationContext());
        mAdapter.setOnMoreItemClickListener(mMoreItemClickListener);
        mLoaderManager = getLoaderManager();

        mEmptyTips = (TextView) UiUtil.getView(sRootView, R.id.tv_empty_tips);
        mExpandableListView = (ExpandableListView) UiUtil.getView(sRootView, R.id.lv_download_lsit);
        mExpandableListView.setGroupIndicator(null);
        mExpandableListView.setAdapter(mAdapter);
        mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int pGroupPosition) {
                // Only one group is open at a time; the open one is what select-all and delete act on.
                mLastExpandGroup = pGroupPosition;
                // Example: expanding group 1 collapses group 0 and records 1 as the group that
                // delete works on.
                mExpandableListView.collapseGroup(pGroupPosition == 0 ? 1 : 0);
            }
        });
        mExpandableListView.setOnItemLongClickListener(mItemLongClickListener);
        mExpandableListView.setOnChildClickListener(mOnChildClickListener);
        return sRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered before loadAll, so an event arriving during the load triggers another restart
        // instead of being lost.
        EventBus.getInstance().register(this);
        loadAll();
    }

    @Override
    public void onPause() {
        EventBus.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Destroying the loader along with the view releases the cursor the list was showing.
        mLoaderManager.destroyLoader(ID_LOAD_ALL);
        super.onDestroyView();
    }

    private void loadAll() {
        mLoaderManager.restartLoader(ID_LOAD_ALL, null, mLoaderCallback);
    }

    @Subscribe
    public void onDownloadRefresh(DownloadRefreshEvent event) {
        // Only a refresh event arms the toast; state-change and all-finish events reload without
        // it.
        mNeedToastWhenAllFinish = true;
        loadAll();
    }

    @Subscribe
    public void onDownloadStateChange(DownloadStateChangeEvent event) {
        loadAll();
    }

    @Subscribe
    public void onDownloadAllFinish(DownloadAllTaskFinishEvent event) {
        loadAll();
    }

    private final AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> vParent, View pView, int vPosition, long vId) {
            // Long presses on group headers are ignored, and returning false lets the list treat
            // them as an ordinary press.
            if (ExpandableListView.getPackedPositionType(vId) != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                return false;
            }
            if (!mAdapter.inEditMode()) {
                // onCreateActionMode turns edit mode on, so the forwarded click below selects the
                // pressed row instead of opening it.
                getSherlockActivity().startActionMode(mEditModeCallback);
            }
            mOnChildClickListener.onChildClick(mExpandableListView, pView,
                    ExpandableListView.getPackedPositionGroup(vId), ExpandableListView.getPackedPositionChild(vId), vId);
            return true;
        }
    };

    private final ExpandableListView.OnChildClickListener mOnChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView pParent, View pView, int pGroupPosition,
                int pChildPosition, long pId) {
            // In edit mode a tap only toggles the selection and updates the title count and delete
            // button; it never opens a file or a menu.
            if (mAdapter.inEditMode()) {
                mAdapter.changeSelectedStatus(pGroupPosition, pChildPosition);
                mEditModeCallback.refresh();
                return true;
            }
            DownloadTaskModel sTaskModel = mAdapter.getItem(pGroupPosition, pChildPosition);
            if (sTaskModel != null) {
                // A finished record opens its file with the recorded length; any other task gets
                // the contextual dialog.
                if (sTaskModel.mRecordStatus == DownloadTaskModel.RECORD_STATUS_COMPLETE) {
                    FileOpener.openDownloadedFile(sTaskModel.getTargetFullPath(), sTaskModel.mFileModel.fileLength);
                } else {
                    DownloadListContextualDialog.showDialog(getFragmentManager(), sTaskModel);
                }
            }
            return true;
        }
    };

    private final OnMoreItemClickListener mMoreItemClickListener = new OnMoreItemClickListener() {
        @Override
        public void onMoreItemClick(View pView, int pChildPosition) {
            // The position is always read as a child of group 0, the running downloads.
            DownloadTaskModel sTaskModel = mAdapter.getItem(0, pChildPosition);
            if (sTaskModel != null) {
                DownloadListContextualDialog.showDialog(getFragmentManager(), sTaskModel);
            }
        }
    };

    private void deleteSelected() {
        // Only the selection in the last expanded group is taken for deletion.
        final List<DownloadTaskModel> sToDelete = mAdapter.getSelectedTasksInList(mLastExpandGroup);
        if (sToDelete == null || sToDelete.isEmpty()) {
            return;
        }
        // Running downloads are cancelled after a confirmation; records, or group 0 once it holds
        // no running task, go to the dialog that can also remove local files.
        if (mLastExpandGroup == 0 && !mAdapter.isDownloadingEmpty()) {
            ConfirmDialog.newInstanceByConfirmWithCallback(R.string.delete_dling_msg, R.string.delete_dling_title,
                    R.string.btn_ok, R.string.btn_cancel, "downloading", new ConfirmDialog.Callback() {
                        @Override
                        public void onConfirmDialogOk(String info) {
                            // The list reloads at once instead of waiting for a state event; on
                            // cancel nothing happens and the action mode stays open with its
                            // selection.
                            DownloadManager.getInstance().cancelTask(sToDelete);
                            finishActionMode();
                            loadAll();
                            showToast(R.string.cancel_dling_finish_hint);
                        }

                        @Override
                        public void onConfirmDialogCancel(String info) {
                        }
                    }).show(getFragmentManager(), "downloading");
        } else {
            DeleteDownloadRecordDialog.newInstance(new DeleteDownloadRecordDialog.Callback() {
                @Override
                public void onConfirm(boolean pDeleteLocalFile) {
                    // pDeleteLocalFile carries the dialog's choice through, deciding whether the
                    // downloaded files are removed along with the records.
                    DownloadTaskModel.deleteFromDownloadList(sToDelete, pDeleteLocalFile);
                    finishActionMode();
                    loadAll();
                }

                @Override
                public void onCancel() {
                }
            }).show(getFragmentManager(), "downloaded");
        }
    }

    public void finishActionMode() {
        // mActionMode is null while no action mode is open, so the call then does nothing and the
        // host may call it at any time.
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    private class EditModeCallBack implements ActionMode.Callback {
        private MenuItem mMenuDelete;

        @Override
        public boolean onCreateActionMode(ActionMode pMode, Menu menu) {
            // The delete item is kept so that refresh can disable it while nothing is selected.
            new MenuInflater(mContext).inflate(R.menu.kb_upload_list_edit_actionbar, menu);
            mMenuDelete = menu.findItem(R.id.menu_kanboxlist_delete);
            mActionMode = pMode;
            mAdapter.startEditMode();
            refresh();
            if (mModeChangeListener != null) {
                // The listener gets false while edit mode is on and true once it ends.
                mModeChangeListener.onActionModeStateChange(false);
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode pMode, Menu pMenu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode pMode, MenuItem pItem) {
            if (pItem.getItemId() == R.id.menu_kanboxlist_delete) {
                deleteSelected();
                return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode pMode) {
            // However the mode ends (after a delete, by back, or from the host), the adapter's
            // edit state is cleared and the rows are redrawn.
            mAdapter.finishEditMode();
            mActionMode = null;
            if (mModeChangeListener != null) {
                mModeChangeListener.onActionModeStateChange(true);
            }
            mAdapter.notifyDataSetChanged();
        }

        void refresh() {
            if (mActionMode != null) {
                // Example: three selected rows fill the title string with 3 and enable the delete
                // item, while zero disables it.
                mActionMode.setTitle(getString(R.string.title_selectedcount, mAdapter.getSelectedCnts()));
            }
            if (mMenuDelete != null) {
                mMenuDelete.setEnabled(mAdapter.getSelectedCnts() != 0);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    private class DownloadListLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int pId, Bundle pArg) {
            return new CursorLoader(getActivity()) {
                @Override
                public Cursor loadInBackground() {
                    // Both parts are read on the loader thread, so the running list and the
                    // records come from the same load.
                    mDownloadingTasks = DownloadManager.getInstance().getDownlaodTasks();
                    return DownloadTaskModel.queryRecords();
                }
            };
        }

        @Override
        public void onLoadFinished(Loader<Cursor> pLoader, Cursor pData) {
            mAdapter.setDownloadingTasks(mDownloadingTasks, false);
            mAdapter.changeRecordCursor(pData, true);
            // The empty tip shows only when both the running list and the record cursor are empty,
            // with null counted as empty.
            boolean sEmpty = (mDownloadingTasks == null || mDownloadingTasks.isEmpty())
                    && (pData == null || pData.getCount() <= 0);
            mEmptyTips.setVisibility(sEmpty ? View.VISIBLE : View.GONE);
            mExpandableListView.setVisibility(sEmpty ? View.GONE : View.VISIBLE);
            // Example: with group 1 last open and a load that yields a single group, the index
            // falls back to 0, so expandGroup gets a valid position.
            if (mLastExpandGroup >= mAdapter.getGroupCount()) {
                mLastExpandGroup = 0;
            }
            if (mAdapter.getGroupCount() > 0) {
                mExpandableListView.expandGroup(mLastExpandGroup);
            }
            // The armed toast waits for a load with no running task, then disarms, so later loads
            // need a new refresh event to show it again.
            if (mNeedToastWhenAllFinish && mAdapter.isDownloadingEmpty()) {
                mNeedToastWhenAllFinish = false;
                showToast(R.string.download_all_completed);
            }
            // Called after every load, whether or not the data changed.
            if (mListChangeListener != null) {
                mListChangeListener.onListChange();
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> pLoader) {
        }
    }
}
