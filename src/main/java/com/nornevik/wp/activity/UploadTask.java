/*
 * Shows the upload queue: pending upload tasks first, then a history header row and up to 20
 * finished tasks. A background load reads these from the task content provider into one merged
 * cursor, and a cursor adapter displays it. The library's upload-task singleton reports progress
 * to an inner listener, which stores it in a shared progress holder and posts handler messages.
 * The main thread then either rebinds the list in place or reloads it. Per-row popups and a "more"
 * popup pause, resume or cancel tasks through the service manager, and can clear finished rows.
 * When started with shared streams in its extras, the activity resolves them to local paths and
 * hands them to an upload controller that queues them for the server folder given by the "path"
 * extra.
 */
package com.nornevik.wp.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nornevik.android.library.legacy.exception.UploadException;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.service.NornevikServiceManager;
import com.nornevik.android.library.legacy.uploadtask.UploadTasklistener;
import com.nornevik.android.library.legacy.util.AndroidUtils;
import com.nornevik.cloud.log.Log;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.controller.UploadController;
import com.nornevik.wp.activity.fragment.dialog.ConfirmDialog;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.localfile.FileIconHelper;
import com.nornevik.wp.localfile.LoadIconFileInfo;
import com.nornevik.wp.util.Common;
import com.nornevik.wp.util.OpenFileUtil;
import com.nornevik.wp.view.NornevikListMenu;
import com.nornevik.wp.view.menu.MenuPopupHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as the listener for its own list menus, popup menus, item clicks, dialogs and button
 * clicks, so every menu it opens reports back to one of the methods below.
 */
public class UploadTask extends ActivityFragmentLoginBase implements NornevikListMenu.OnContextMenuClickListener,
        AdapterView.OnItemClickListener, ConfirmDialog.Callback, NornevikListMenu.OnDismissListener, MenuPopupHelper.CallBack, View.OnClickListener {
    private static final String TAG = UploadTask.class.getSimpleName();

    /**
     * Bundle key for the ListView scroll state; the state is captured in onPause and reapplied
     * only after the next load has put rows into the list.
     */
    private static final String BUNDLE_LIST_STATE = "com.nornevik.wp.activity.UploadTask.listState";
    /**
     * True from the start of a load until its onPostExecute; while true, sendDataChange drops
     * in-place refreshes, and onStart uses it with a null load task to restart a load that onStop
     * cancelled.
     */
    private boolean mLoading = true;
    /**
     * Display statuses for the one task the upload singleton is currently handling; they are
     * separate from the task state numbers stored in the provider rows, and onResume and the
     * listener map onto them.
     */
    private static final int STATUS_READYUPLOAD = 1;
    private static final int STATUS_ENDUPLOAD = 2;
    private static final int STATUS_UPLOADING = 3;

    /**
     * Handler message codes, all handled in handleMessage on the handler's thread.
     */
    private static final int MSG_DATACHANGE = 20001;
    private static final int MSG_UPDATEUI = 20002;
    private static final int MSG_DISMISS_POPUPMENU = 20003;

    /**
     * Operation kinds for taskOperate, taskAllOperate and BatchOperateTask; each selects the
     * pause, remove or resume service call.
     */
    private static final int TYPE_PAUSE = 1;
    private static final int TYPE_CANCEL = 2;
    private static final int TYPE_ONGOING = 3;

    /**
     * The load currently in flight, or null; onPostExecute and onStop reset it, and onStart checks
     * it to avoid starting a second load.
     */
    private LoadListTask mLoadListTask;
    private UploadTaskCallback mUploadTaskCallback;
    private UploadTaskListCursorAdapter mAdapter;
    private ProgressBar mProgressContainer;
    private View mEmpty_view;
    private TextView mEmpty_hint;
    private ImageView mBtnMenu;
    /**
     * Set by updateUI; mAnimationEnd is the animate flag passed to setListShown when a load
     * finishes while the activity is resumed.
     */
    private boolean mAnimationStart = true;
    private boolean mAnimationEnd = true;
    /**
     * Whether the list (true) or the spinner (false) is currently visible; setListShown uses it to
     * skip repeated switches.
     */
    private boolean mListShown;

    /**
     * Server folder from the "path" extra; onUploadControllerLoadData falls back to "/" when it is
     * null.
     */
    private String mPath;
    /**
     * Local paths from the latest share, kept so the controller callback can read them when it
     * asks for data and again when it reports completion.
     */
    private String[] mUploadpaths;
    private ListView mListView;
    /**
     * The pending-tasks cursor, which is also slot 0 of the merged cursor; because it comes first,
     * its row indexes equal adapter positions, which collectPendingTaskIds and showMorePopupMenu
     * rely on.
     */
    private Cursor unUploadTaskCursor;
    private NornevikListMenu mNornevikListMenu;
    /**
     * Live progress of the singleton's current task, written by onResume and the listener
     * callbacks and read by bindView when a row's task id matches.
     */
    private UploadProgress mUploadProgress = new UploadProgress();
    private UploadController mUploadController;
    private UploadControllerCallback mUploadControllerCallback;
    /**
     * Scroll state waiting to be reapplied; it is set by onPause or a restored bundle and consumed
     * once by onPostExecute.
     */
    private Parcelable mSavedListState;

    /**
     * NEW_TASK allows starting from a non-activity context; CLEAR_TOP brings an existing instance
     * forward by finishing the activities above it.
     */
    public static void actionUploadTask(Context context) {
        Intent intent = new Intent(context, UploadTask.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected boolean checkWrappingSliding() {
        return true;
    }

    /**
     * NO_HISTORY keeps this launch off the back stack once the user leaves; the extras carry
     * "path" and any shared streams for checkShareFile.
     */
    public static void actionUploadTaskBySelectedDir(Context context, Bundle sBundle) {
        Intent intent = new Intent(context, UploadTask.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtras(sBundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kb_uploadtask);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setCustomView(R.layout.kb_uploadtask_more_menu);

        // Only the server folder is read here; checkShareFile reads the shared streams from the
        // same intent later.
        Bundle sBundle = getIntent().getExtras();
        if (sBundle != null) {
            mPath = sBundle.getString("path");
        }

        mBtnMenu = UiUtilities.getView(this, R.id.btn_menu);
        mBtnMenu.setOnClickListener(this);

        mListView = UiUtilities.getView(this, R.id.uploadtask_listview);
        mListView.setOnItemClickListener(this);
        mUploadControllerCallback = new UploadControllerCallback();

        mProgressContainer = UiUtilities.getView(this, R.id.kb_progress);

        // Hint shown when the list is empty
        mEmpty_view = UiUtilities.getView(this, R.id.empty_view);
        mEmpty_hint = UiUtilities.getView(this, R.id.empty_tips);
        UiUtilities.setVisibilitySafe(this, R.id.empty_tips, View.VISIBLE);
        mEmpty_hint.setText(R.string.kb_upload_task_empty_tips);

        mUploadTaskCallback = new UploadTaskCallback();

        // The adapter starts without a cursor; the first LoadListTask supplies it through
        // changeCursor.
        mAdapter = new UploadTaskListCursorAdapter(this, null);
        mListView.setEmptyView(mEmpty_view);
        mListView.setAdapter(mAdapter);
        // Restores the saved scroll state before the first load starts, so that load's
        // onPostExecute can reapply it.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }

        // Hides the list behind the spinner and starts the first load; because mLoadListTask is
        // now set, onStart does not start another.
        updateUI(true);
        // Only posts a runnable, so share handling runs after onCreate has returned.
        checkShareFile();

        // Registers for upload events until onDestroy; from here on the callbacks may write
        // mUploadProgress and post messages.
        com.nornevik.android.library.legacy.uploadtask.UploadTask.getInstance().addListener(
                mUploadTaskCallback);
    }

    /**
     * Reloads only when an earlier load was cancelled by onStop before it finished, which leaves
     * mLoading true and mLoadListTask null.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.info(TAG, "onStart");
        if (mLoading && mLoadListTask == null) {
            updateUI(true);
        }
    }

    /**
     * Closes the merged cursor still held by the adapter and unregisters the listener, so the
     * singleton no longer posts into this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdapter != null && mAdapter.getCursor() != null && !mAdapter.getCursor().isClosed()) {
            mAdapter.getCursor().close();
        }
        OpenFileUtil.getInstance().onDestory();
        com.nornevik.android.library.legacy.uploadtask.UploadTask.getInstance().removeListener(
                mUploadTaskCallback);
    }

    /**
     * Call this function whenever you want User Interface update
     */
    private void updateUI(boolean animationStart) {
        // Stops the previous load, if any, before mLoadListTask is replaced, so an older result
        // does not arrive after a newer one.
        AndroidUtils.cancelTaskInterrupt(mLoadListTask);

        mAnimationStart = animationStart;
        // With animationStart the spinner replaces the list at once; otherwise the current rows
        // stay visible during the reload and mAnimationEnd records false for the final swap.
        if (mAnimationStart) {
            mAnimationEnd = true;
            setListShown(false, mAnimationStart);
        } else {
            mAnimationEnd = false;
        }

        // Setting mLoading here makes sendDataChange skip in-place refreshes until the fresh
        // cursor is bound.
        mLoading = true;
        mLoadListTask = new LoadListTask();
        mLoadListTask.execute();
    }

    /**
     * Reloads while keeping the current rows on screen; used after task actions and for
     * MSG_UPDATEUI.
     */
    private void updateUI() {
        updateUI(false);
    }

    /**
     * Swaps visibility between the progress spinner and the list.
     */
    private void setListShown(boolean shown, boolean animate) {
        // Throws if the layout has no progress view.
        if (mProgressContainer == null) {
            throw new IllegalStateException("Can't be used with a custom content view");
        }
        // Returns without changes when the requested state is already shown.
        if (mListShown == shown) {
            return;
        }
        mListShown = shown;
        if (shown) {
            mProgressContainer.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            mProgressContainer.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

    /**
     * Only keeps the list state here; the rows do not exist until a load finishes, so
     * onPostExecute applies it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mAdapter.loadState(savedInstanceState);
        mSavedListState = savedInstanceState.getParcelable(BUNDLE_LIST_STATE);
    }

    /**
     * Writes the list state captured by onPause, so a recreated activity can restore the scroll
     * position after its first load.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mAdapter.onSaveInstanceState(outState);
        outState.putParcelable(BUNDLE_LIST_STATE, mSavedListState);
    }

    /**
     * Seeds mUploadProgress from the singleton's current task, so rows rebound after resuming show
     * that task's progress even before the next callback arrives.
     */
    @Override
    protected void onResume() {
        super.onResume();

        mUploadProgress.task = com.nornevik.android.library.legacy.uploadtask.UploadTask.getInstance()
                .getCurrentTask();
        if (mUploadProgress.task != null) {
            mUploadProgress.progress = com.nornevik.android.library.legacy.uploadtask.UploadTask
                    .getInstance().getProgress();
            mUploadProgress.progressTask = com.nornevik.android.library.legacy.uploadtask.UploadTask
                    .getInstance().getProgressTask();
            mUploadProgress.totalSize = mUploadProgress.task.fileLength;
            mUploadProgress.totalTask = com.nornevik.android.library.legacy.uploadtask.UploadTask
                    .getInstance().getTotalSize();

            int status = com.nornevik.android.library.legacy.uploadtask.UploadTask.getInstance()
                    .getUploadStart();
            // Maps the singleton's start state: 1 gives STATUS_READYUPLOAD, 4 gives
            // STATUS_ENDUPLOAD, and any other value, for example 2, gives STATUS_UPLOADING; with
            // no current task the holder is left as it was.
            if (status == 1) {
                mUploadProgress.status = STATUS_READYUPLOAD;
            } else if (status == 4) {
                mUploadProgress.status = STATUS_ENDUPLOAD;
            } else {
                mUploadProgress.status = STATUS_UPLOADING;
            }
        }
    }

    /**
     * Captures the scroll position now, so both onSaveInstanceState and the next load's
     * onPostExecute can restore it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mSavedListState = mListView.onSaveInstanceState();
    }

    /**
     * Cancels an unfinished load; mLoading stays true, which makes onStart start a fresh one.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.info(TAG, "onStop");
        if (mLoadListTask != null) {
            AndroidUtils.cancelTaskInterrupt(mLoadListTask);
            mLoadListTask = null;
        }
    }

    // Callback when View is clicked ;
    private void onViewClick(View v, int position) {

        final UploadTaskInfo sInfo;

        // The position comes from the tag that bindView set on the option icon.
        sInfo = mAdapter.getUploadTaskInfoItem(position);

        // finished tasks have no operations
        if (sInfo.mstatus == 5) {
            return;
        }

        Menu sMenu;
        // paused (3) or failed (4) tasks can be resumed
        if ((sInfo.mstatus == 3)
                || (sInfo.mstatus == 4)) {
            // Paused or failed rows get the menu with the resume entry; other pending rows get the
            // pause menu.
            sMenu = getMenu(R.menu.uploadtask_context_ongoing_menu);
        } else {
            sMenu = getMenu(R.menu.uploadtask_context_menu);
        }

        // Tags the anchor with the row position so onContextMenuItemClick can find the row again
        // from the anchor alone.
        v.setTag(position);
        ((ImageView) v).setImageResource(R.drawable.kb_ic_operation_selected);
        // Closes any earlier popup first so only one row menu is open.
        dismissPopupMenu();
        mNornevikListMenu = new NornevikListMenu(this, 2);
        mNornevikListMenu.setMenuItems(sMenu);
        mNornevikListMenu.setOnMenuItemClickListener(this);
        mNornevikListMenu.setOnDismissListener(this);
        mNornevikListMenu.show(v);

    }

    /**
     * Also reached through MSG_DISMISS_POPUPMENU before each reload, so an open menu does not keep
     * a position that the new cursor may assign to another row.
     */
    private void dismissPopupMenu() {
        if (mNornevikListMenu != null) {
            mNornevikListMenu.dismiss();
        }
    }

    /**
     * Inflates into a standalone MenuBuilder that is not attached to the action bar;
     * showMorePopupMenu casts the result back to MenuBuilder and relies on this.
     */
    private Menu getMenu(int menuRes) {
        MenuBuilder sMenuBuilder = new MenuBuilder(this);
        getSupportMenuInflater().inflate(menuRes, sMenuBuilder);
        return sMenuBuilder;
    }

    /**
     * Row clicks do nothing; row actions come only from touches in the option strip handled by the
     * adapter's onTouch.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Handles row menu picks; the row is found through the position that onViewClick tagged on the
     * anchor.
     */
    @Override
    public void onContextMenuItemClick(MenuItem menuItem, View anchor) {

        int position = (Integer) anchor.getTag();

        final UploadTaskInfo sInfo;
        switch (menuItem.getItemId()) {
            case R.id.contextmenu_uploadtask_pause_or_ongoing:
                sInfo = mAdapter.getUploadTaskInfoItem(position);

                // Uses the same state test that chose the menu: paused or failed rows resume, but
                // only after the network check passes, and that check shows its own toast
                // otherwise.
                if ((sInfo.mstatus == 3)
                        || (sInfo.mstatus == 4)) {
                    // ONGOING
                    if (Common.checkNetWorkStateWithToast(this)) {
                        taskOperate(position, TYPE_ONGOING);
                    }
                } else {
                    // PAUSE
                    taskOperate(position, TYPE_PAUSE);
                }
                break;
            // Deletes every finished row on the calling thread, then reloads while keeping the
            // list visible.
            case R.id.context_upload_all_task_clear_history_record:
                getContentResolver().delete(NornevikContent.Task.CONTENT_URI, "tstate == ?",
                        new String[]{String.valueOf(5)});
                updateUI();
                break;
            case R.id.contextmenu_uploadtask_cancel:
                taskOperate(position, TYPE_CANCEL);
                break;
            default:
                break;
        }
    }

    /**
     * Restores the normal option icon that onViewClick replaced when the menu opened.
     */
    @Override
    public void onNornevikListMenuDismiss(View anchor) {
        ((ImageView) anchor).setImageResource(R.drawable.kb_ic_operation);
    }

    /**
     * Applies one operation to a single row's task: it re-reads the full task from the provider by
     * the cached id and sends it to the service as a one-element list. It returns without effect
     * if the row or task no longer exists, and it skips the call when no service is available.
     */
    private void taskOperate(final int position, final int type) {
        final UploadTaskInfo sInfo = mAdapter.getUploadTaskInfoItem(position);
        if (sInfo == null) {
            return;
        }

        final NornevikContent.Task sTask = NornevikContent.Task.restoreTaskWithId(this, sInfo.taskId);
        if (sTask == null) {
            return;
        }

        ArrayList<NornevikContent.Task> list = new ArrayList<NornevikContent.Task>();
        list.add(sTask);
        switch (type) {
            case TYPE_PAUSE:
                if (NornevikServiceManager.getInstance().getNornevikService() != null) {
                    NornevikServiceManager.getInstance().getNornevikService().pauseUploadTask(list);
                }
                break;
            case TYPE_CANCEL:
                if (NornevikServiceManager.getInstance().getNornevikService() != null) {
                    NornevikServiceManager.getInstance().getNornevikService().removeUploadTask(list);
                }
                break;
            case TYPE_ONGOING:
                if (NornevikServiceManager.getInstance().getNornevikService() != null) {
                    NornevikServiceManager.getInstance().getNornevikService().resumeUploadTask(list);
                }
                break;
            default:
                break;
        }
    }

    // Reads the pending rows; must run on the UI thread, which owns the adapter and its cursor.
    private ArrayList<Long> collectPendingTaskIds() {
        if (unUploadTaskCursor == null) {
            return null;
        }
        ArrayList<Long> taskIds = new ArrayList<Long>();
        for (int i = 0; i < unUploadTaskCursor.getCount(); i++) {
            UploadTaskInfo sInfo = mAdapter.getUploadTaskInfoItem(i);
            if (sInfo != null) {
                taskIds.add(sInfo.taskId);
            }
        }
        return taskIds;
    }

    /**
     * Re-reads each id from the provider and skips tasks that have disappeared, then sends all the
     * rest to the service in one call; with a null id list nothing happens at all.
     */
    private void taskAllOperate(final int type, final ArrayList<Long> taskIds) {
        ArrayList<NornevikContent.Task> list = new ArrayList<NornevikContent.Task>();
        if (taskIds != null) {
            for (int i = 0; i < taskIds.size(); i++) {
                NornevikContent.Task sTask = NornevikContent.Task.restoreTaskWithId(this, taskIds.get(i));
                if (sTask != null) {
                    list.add(sTask);
                }
            }
            switch (type) {
                case TYPE_PAUSE:
                    if (NornevikServiceManager.getInstance().getNornevikService() != null) {
                        NornevikServiceManager.getInstance().getNornevikService().pauseUploadTask(list);
                    }
                    break;
                case TYPE_CANCEL:
                    if (NornevikServiceManager.getInstance().getNornevikService() != null) {
                        NornevikServiceManager.getInstance().getNornevikService().removeUploadTask(list);
                    }
                    break;
                case TYPE_ONGOING:
                    if (NornevikServiceManager.getInstance().getNornevikService() != null) {
                        NornevikServiceManager.getInstance().getNornevikService().resumeUploadTask(list);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Builds the list cursor off the main thread and binds it on the main thread.
     */
    class LoadListTask extends AsyncTask<String, Void, Cursor> {
        @Override
        protected Cursor doInBackground(String... params) {
            // pending tasks, a header row and the task history
            Cursor[] scursor = new Cursor[3];

            // Pending uploads: type 1 rows that are not in state 5, ordered by ascending state.
            Cursor sUplaodTask = getContentResolver().query(NornevikContent.Task.CONTENT_URI,
                    NornevikContent.Task.CONTENT_PROJECTION,
                    /* ttype == 1 */"ttype = ? AND tstate != ?",
                    new String[]{
                            String.valueOf(1),
                            String.valueOf(5)},
                    "tstate asc");

            // Finished rows, newest id first; "limit 20" is appended to the sort order, so at most
            // 20 history rows are shown.
            Cursor sUplaodTaskCompleted = getContentResolver().query(NornevikContent.Task.CONTENT_URI,
                    NornevikContent.Task.CONTENT_PROJECTION, "tstate == ?",
                    new String[]{String.valueOf(5)},
                    "_id desc limit 20");

            scursor[0] = sUplaodTask;
            // Kept separately so the batch actions and the more menu see only the pending part.
            unUploadTaskCursor = sUplaodTask;

            // The header row is added only when history exists; its single row has every column
            // null, so its task id reads as 0, and bindView draws a 0 id as the "history" group
            // label. For example, with 3 pending and 5 finished tasks the merged count is 9 and
            // the header sits at position 3.
            if (sUplaodTaskCompleted != null && sUplaodTaskCompleted.getCount() > 0) {
                MatrixCursor sMatrixCursor = new MatrixCursor(NornevikContent.Task.CONTENT_PROJECTION);
                sMatrixCursor.newRow();
                scursor[1] = sMatrixCursor;
                scursor[2] = sUplaodTaskCompleted;
            } else if (sUplaodTaskCompleted != null) {
                // An empty history cursor is closed here because it is not placed into the merged
                // cursor.
                sUplaodTaskCompleted.close();
            }

            // MergeCursor skips null slots, so with no history the result holds only the pending
            // rows.
            return new MergeCursor(scursor);
        }

        @Override
        protected void onPostExecute(Cursor result) {
            // Cleared first so onStart and updateUI see that no load is running.
            mLoadListTask = null;

            Cursor c = result;
            // With no rows at all the more button is hidden, since it would have nothing to act
            // on.
            if (c.getCount() == 0) {
                UiUtilities.setVisibilitySafe(mBtnMenu, View.GONE);
                UiUtilities.setVisibilitySafe(mEmpty_view, View.GONE);
            } else {
                UiUtilities.setVisibilitySafe(mBtnMenu, View.VISIBLE);
                UiUtilities.setVisibilitySafe(mEmpty_view, View.GONE);
            }
            // changeCursor closes the previous cursor and, through the override below, empties the
            // per-position info cache.
            mAdapter.changeCursor(c);

            // The end swap is animated only when checkResumed reports true; otherwise the list is
            // shown without animation.
            if (checkResumed()) {
                setListShown(true, mAnimationEnd);
            } else {
                setListShown(true, false);
            }

            // Data is ready for use. Need to set the listView's state
            if (mSavedListState != null) {
                mListView.onRestoreInstanceState(mSavedListState);
            }

            // The state is applied once, so later reloads keep the position the user scrolled to.
            mSavedListState = null;
            mLoading = false;
        }
    }

    /**
     * Row data copied from one cursor row and cached by position so that bind, menus and batch
     * actions avoid re-reading the cursor.
     */
    static class UploadTaskInfo extends LoadIconFileInfo {

        // 0 for the history header row
        long taskId;

        /**
         * Raw task state from the provider row as it was when cached; it is not updated by
         * progress events.
         */
        int mstatus;
    }

    /**
     * Binds task rows and caches a UploadTaskInfo per cursor position; it also catches touches on
     * each row's option strip and opens that row's menu from there.
     */
    class UploadTaskListCursorAdapter extends CursorAdapter implements View.OnTouchListener {

        private final LayoutInflater mFactory;
        private HashMap<Integer, UploadTaskInfo> mUploadTaskInfoList = new HashMap<Integer, UploadTaskInfo>();
        private FileIconHelper mFileIconHelper;

        public UploadTaskListCursorAdapter(Context context, Cursor c) {
            super(context, c, false);
            mFactory = LayoutInflater.from(context);
            mFileIconHelper = FileIconHelper.getInstance();
        }

        public void loadState(Bundle savedInstanceState) {

        }

        public void onSaveInstanceState(Bundle outState) {

        }

        /**
         * Clears the cache before swapping, because positions in the new cursor may hold different
         * tasks; notifyDataSetChanged does not clear it, so in-place refreshes reuse the cached
         * states and take live values from mUploadProgress.
         */
        @Override
        public void changeCursor(Cursor cursor) {
            mUploadTaskInfoList.clear();
            super.changeCursor(cursor);
        }

        /**
         * Each row view gets a ViewHolder tag and this adapter as touch listener, which onTouch
         * needs to find the option icon and its position.
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = mFactory.inflate(R.layout.kb_uploadtask_item, parent, false);
            ViewHolder sholder = new ViewHolder();

            sholder.ll = UiUtilities.getView(view, R.id.upload_ll);
            sholder.siv_file_option = UiUtilities.getView(view, R.id.iv_file_option);
            sholder.slist_group = UiUtilities.getView(view, R.id.list_group);
            sholder.supload_progress = UiUtilities.getView(view, R.id.upload_progress);
            sholder.sfile_size = UiUtilities.getView(view, R.id.file_size);
            sholder.smodified_time = UiUtilities.getView(view, R.id.modified_time);
            sholder.sfile_name = UiUtilities.getView(view, R.id.file_name);
            sholder.sprogress_status = UiUtilities.getView(view, R.id.progress_status);
            sholder.sfile_progress = UiUtilities.getView(view, R.id.file_progress);
            sholder.supload_content = UiUtilities.getView(view, R.id.upload_content);
            sholder.sfile_detail = UiUtilities.getView(view, R.id.file_detail);
            sholder.sfile_image = UiUtilities.getView(view, R.id.file_image);
            sholder.sfile_image_frame = UiUtilities.getView(view, R.id.file_image_frame);

            view.setTag(sholder);
            view.setOnTouchListener(this);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            int spos = cursor.getPosition();
            UploadTaskInfo sTaskInfo = getUploadTaskInfoItem(spos);
            ViewHolder sholder;
            sholder = (ViewHolder) view.getTag();

            if (sTaskInfo == null || sholder == null) {
                return;
            }

            // set tag for view clicking check
            sholder.siv_file_option.setTag(spos);

            // Id 0 marks the header row: only the group label is shown, and the row content and
            // option strip are hidden.
            if (sTaskInfo.taskId == 0) {
                UiUtilities.setVisibilitySafe(sholder.supload_content, View.GONE);
                UiUtilities.setVisibilitySafe(sholder.slist_group, View.VISIBLE);
                sholder.ll.setVisibility(View.GONE);
                sholder.slist_group.setText(R.string.kb_upload_group_history);
                sholder.slist_group.setEnabled(false);
                sholder.slist_group.setFocusable(true);
                sholder.slist_group.setClickable(true);
                return;
            } else {
                sholder.ll.setVisibility(View.VISIBLE);
                UiUtilities.setVisibilitySafe(sholder.supload_content, View.VISIBLE);
                UiUtilities.setVisibilitySafe(sholder.slist_group, View.GONE);
                sholder.sfile_name.setText(sTaskInfo.fileName);
                mFileIconHelper.setIcon(sTaskInfo, sholder.sfile_image, sholder.sfile_image_frame);

                // Finished rows show date and size with no option icon and no progress area.
                if (sTaskInfo.mstatus == 5) {
                    UiUtilities.setVisibilitySafe(sholder.sfile_detail, View.VISIBLE);
                    UiUtilities.setVisibilitySafe(sholder.siv_file_option, View.GONE);
                    UiUtilities.setVisibilitySafe(sholder.sfile_progress, View.GONE);
                    sholder.smodified_time.setText(AndroidUtils.formatDateString(mContext,
                            sTaskInfo.modifiedDate));
                    sholder.sfile_size.setText(AndroidUtils.convertStorage(sTaskInfo.fileSize));
                } else {
                    UiUtilities.setVisibilitySafe(sholder.sfile_detail, View.GONE);
                    UiUtilities.setVisibilitySafe(sholder.siv_file_option, View.VISIBLE);
                    UiUtilities.setVisibilitySafe(sholder.sfile_progress, View.VISIBLE);

                    // progress data
                    if (mUploadProgress != null && mUploadProgress.task != null
                            && sTaskInfo.taskId == mUploadProgress.task.mId) {
                        long progress = mUploadProgress.progress;
                        long totalSize = mUploadProgress.totalSize;
                        int status = mUploadProgress.status;
                        if (status == STATUS_UPLOADING) {
                            sholder.supload_progress
                                    .setProgress((int) (totalSize == 0 ? 0 : progress * 100 / totalSize));
                            UiUtilities.setVisibilitySafe(sholder.sprogress_status, View.GONE);
                            UiUtilities.setVisibilitySafe(sholder.supload_progress, View.VISIBLE);
                        } else {
                            UiUtilities.setVisibilitySafe(sholder.sprogress_status, View.VISIBLE);
                            UiUtilities.setVisibilitySafe(sholder.supload_progress, View.GONE);
                            switch (status) {
                                case STATUS_READYUPLOAD:
                                    sholder.sprogress_status.setText(R.string.progress_upload_prepare);
                                    break;
                                case STATUS_ENDUPLOAD:
                                    sholder.sprogress_status.setText(R.string.progress_upload_end);
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        // Rows not being uploaded show a label for their stored state: 3 pause, 1
                        // wait, 2 retry and 4 fail.
                        UiUtilities.setVisibilitySafe(sholder.sprogress_status, View.VISIBLE);
                        UiUtilities.setVisibilitySafe(sholder.supload_progress, View.GONE);
                        switch (sTaskInfo.mstatus) {
                            case 3:
                                sholder.sprogress_status.setText(R.string.task_pause);
                                break;
                            case 1:
                                sholder.sprogress_status.setText(R.string.progress_wait);
                                break;
                            case 2:
                                sholder.sprogress_status.setText(R.string.progress_retry);
                                break;
                            case 4:
                                sholder.sprogress_status.setText(R.string.progress_upload_fail);
                                break;
                            default:
                                break;
                        }
                    }

                }

            }
        }

        /**
         * Returns the cached info for a position or builds it: getItem moves the cursor to pos,
         * the row is converted to a task, and its fields are copied, with the display name
         * preferred over the file name when it is non-empty. Only successful builds are cached, so
         * a null result is retried on the next call.
         */
        UploadTaskInfo getUploadTaskInfoItem(int pos) {
            UploadTaskInfo msg = null;
            Integer position = Integer.valueOf(pos);
            if (mUploadTaskInfoList.containsKey(position)) {
                msg = mUploadTaskInfoList.get(position);
            } else {
                Cursor cursor = (Cursor) getItem(pos);
                if (cursor != null && cursor.getCount() != 0) {
                    NornevikContent.Task kbTask = NornevikContent.getContent(cursor,
                            NornevikContent.Task.class);
                    if (kbTask != null) {
                        msg = new UploadTaskInfo();
                        msg.taskId = kbTask.mId;
                        msg.modifiedDate = kbTask.dateTime;
                        msg.mstatus = kbTask.state;
                        msg.fileSize = kbTask.fileLength;
                        msg.filePath = com.nornevik.android.library.legacy.util.Common.getFileFullPath(kbTask.filePath,
                                kbTask.fileName);
                        if (kbTask.displayName != null && kbTask.displayName.length() > 0) {
                            msg.fileName = kbTask.displayName;
                        } else {
                            msg.fileName = kbTask.fileName;
                        }
                        mUploadTaskInfoList.put(position, msg);
                    }
                }
            }

            return msg;
        }

        /**
         * Set by a down event inside the option strip and reset only by ACTION_CANCEL; ACTION_UP
         * needs it before it opens a menu.
         */
        private boolean mDownEvent;

        /**
         * Splits each row at starLeft, the row width minus 40dp as converted by dip2px. If that
         * conversion gives 60px on a 480px row, starLeft is 420, and a touch at x 430 counts as an
         * option tap. Consuming the down event there keeps the ListView from handling it; touches
         * left of the strip return false and pass through.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean handled = false;
            int touchX = (int) event.getX();
            int starLeft = v.getWidth() - com.nornevik.android.library.legacy.util.Common.dip2px(mContext, 40f);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (touchX > starLeft) {
                        mDownEvent = true;
                    }
                    if (touchX > starLeft) {
                        handled = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mDownEvent) {
                        if (touchX > starLeft) {
                            ViewHolder sViewHolder = (ViewHolder) v.getTag();
                            // Reads the position that bindView tagged on the option icon, so the
                            // menu opens for the row being touched.
                            int position = (Integer) sViewHolder.siv_file_option.getTag();
                            onViewClick(sViewHolder.siv_file_option, position);
                            handled = true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mDownEvent = false;
                    break;
                default:
                    break;
            }

            if (handled) {
                v.invalidate();
            }

            return handled;
        }
    }

    /**
     * Holds a row's subviews so bindView does not look them up on every bind.
     */
    static class ViewHolder {
        TextView slist_group;
        ProgressBar supload_progress;
        TextView sfile_size, smodified_time, sfile_name, sprogress_status;
        View sfile_progress, supload_content, sfile_detail;
        ImageView sfile_image;
        ImageView sfile_image_frame;
        ImageView siv_file_option;
        LinearLayout ll;
    }

    /**
     * Receives events from the upload singleton, records them in mUploadProgress, and turns them
     * into handler messages, so list work runs in handleMessage rather than in the callback.
     */
    class UploadTaskCallback implements UploadTasklistener {

        /**
         * Time of the last progress refresh, used to throttle uploadProgress.
         */
        private long lastRefreshTime;

        @Override
        public void startConnecting(NornevikContent.Task task, int totalTask, int proTask) {
            Log.info("statistic_time",
                    "upload task startConnecting time= " + System.currentTimeMillis());
            mUploadProgress.task = task;
            mUploadProgress.totalTask = totalTask;
            mUploadProgress.progressTask = proTask;
            mUploadProgress.status = STATUS_READYUPLOAD;
            sendUpdateUI();
        }

        @Override
        public void uploadStarted(NornevikContent.Task task, int totalTask, int proTask,
                                  long totalSize) {
            Log.info("statistic_time",
                    "upload task uploadStarted time= " + System.currentTimeMillis());
            lastRefreshTime = System.currentTimeMillis();
            mUploadProgress.task = task;
            mUploadProgress.totalTask = totalTask;
            mUploadProgress.progressTask = proTask;
            mUploadProgress.totalSize = totalSize;
            mUploadProgress.progress = 0;
            mUploadProgress.status = STATUS_UPLOADING;
            sendDataChange();
        }

        @Override
        public void uploadProgress(NornevikContent.Task task, int totalTask, int proTask,
                                   long progress) {
            long currTime = System.currentTimeMillis();
            // At most one refresh per second; with a start at t=0 and events at 400ms and 1100ms,
            // only the 1100ms event updates the row.
            if ((currTime - lastRefreshTime) > 1000) {
                lastRefreshTime = currTime;
                mUploadProgress.task = task;
                mUploadProgress.totalTask = totalTask;
                mUploadProgress.progressTask = proTask;
                mUploadProgress.progress = progress;
                mUploadProgress.status = STATUS_UPLOADING;
                // Fills in the size from the task when uploadStarted reported 0, so the percent in
                // bindView is not stuck at 0.
                if (mUploadProgress.totalSize == 0 && progress != 0) {
                    mUploadProgress.totalSize = task.fileLength;
                }
                sendDataChange();
            }
        }

        @Override
        public void uploadEnded(NornevikContent.Task task, int totalTask, int proTask) {
            Log.info("statistic_time",
                    "upload task uploadEnded time= " + System.currentTimeMillis());
            // Marks the task as ending; the row shows the end text until a reload replaces it.
            mUploadProgress.task = task;
            mUploadProgress.totalTask = totalTask;
            mUploadProgress.progressTask = proTask;
            mUploadProgress.status = STATUS_ENDUPLOAD;
            sendDataChange();
        }

        @Override
        public void uploadCommit(NornevikContent.Task task, int totalTask, int proTask) {

        }

        @Override
        public void endConnecting(NornevikContent.Task task, int totalTask, int proTask, UploadException result) {
            Log.info("statistic_time", "upload task endConnecting time= " + System.currentTimeMillis());
        }

        /**
         * Clearing the task means no row matches live progress any more; the reload then shows
         * every row by its stored state.
         */
        @Override
        public void uploadTaskDone(int successCount, int taskCount, boolean isfirstInAuto) {
            Log.info("statistic_time", "upload Alltask uploadTaskDone time= " + System.currentTimeMillis());
            mUploadProgress.task = null;
            sendUpdateUI();
        }

        @Override
        public void refreshUI() {
            sendUpdateUI();
        }
    }

    /**
     * Snapshot of the singleton's current upload, shared between the listener callbacks, onResume
     * and bindView.
     */
    class UploadProgress {
        NornevikContent.Task task;
        int totalTask, progressTask;
        long progress, totalSize;
        /**
         * 1:Prepare 2:End 3:Uploading
         */
        int status;
    }

    /**
     * Closes any open row menu before reloading; removing a pending MSG_UPDATEUI first collapses a
     * burst of requests into one reload.
     */
    public void sendUpdateUI() {
        mMainHandler.sendEmptyMessage(MSG_DISMISS_POPUPMENU);
        mMainHandler.removeMessages(MSG_UPDATEUI);
        mMainHandler.sendEmptyMessage(MSG_UPDATEUI);
    }

    /**
     * Collapses bursts into one rebind, and drops it while a load runs, because that load's
     * onPostExecute binds fresh data anyway.
     */
    public void sendDataChange() {
        mMainHandler.removeMessages(MSG_DATACHANGE);
        if (!mLoading) {
            mMainHandler.sendEmptyMessage(MSG_DATACHANGE);
        }
    }

    /**
     * The base class gets the message first; only unhandled codes reach the cases below.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = super.handleMessage(msg);
        if (handled) {
            return true;
        }

        switch (msg.what) {
            case MSG_DATACHANGE:
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                return true;
            case MSG_UPDATEUI:
                updateUI();
                return true;
            case MSG_DISMISS_POPUPMENU:
                dismissPopupMenu();
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Reads shared files from EXTRA_STREAM and queues the usable ones for upload; it is posted so
     * it runs after onCreate.
     */
    public void checkShareFile() {
        mMainHandler.post(new Runnable() {// Run In Main Thread
            public void run() {
                Intent intent = getIntent();
                final Bundle bundle;

                if (intent != null && ((bundle = intent.getExtras()) != null)) {
                    if (bundle.get(Intent.EXTRA_STREAM) != null) {
                        String allPath = Uri
                                .parse(bundle.get(Intent.EXTRA_STREAM).toString()).toString();
                        if (allPath.startsWith("[")) {
                            allPath = allPath.substring(1);
                        }
                        if (allPath.endsWith("]")) {
                            allPath = allPath.substring(0, allPath.length() - 1);
                        }
                        String[] path = allPath.split(", ");
                        ArrayList<String> accepted = new ArrayList<String>();
                        for (int i = 0; i < path.length; i++) {
                            Log.debug(TAG, "<<Path" + path[i]);
                            // The URI is resolved as given, keeping its case.
                            path[i] = getPath(path[i]);
                            Log.debug(TAG, "Path<<" + path[i]);
                            Log.debug(TAG, "---path[]=" + path[i] + " path=" + path);
                            // Paths inside this app's own data directory are dropped from the
                            // share, as are paths that could not be resolved.
                            if (path[i] == null || isInsideAppDataDir(path[i])) {
                                continue;
                            }
                            accepted.add(path[i]);
                        }
                        // An empty array makes addUpload do nothing.
                        addUpload(accepted.toArray(new String[accepted.size()]));
                    }
                }
            }
        });

    }

    /**
     * Canonical paths resolve ".." segments and links before comparing. Appending the separator
     * keeps a sibling such as "/x/app2" from matching the base "/x/app". When canonicalizing
     * fails, the path is treated as inside the directory and is therefore dropped.
     */
    private boolean isInsideAppDataDir(String path) {
        try {
            String base = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    private String getPath(String path) {
        if (path.contains("/sdcard") || path.contains("/sdcard0")) {
            path = Uri.parse(path).getPath();
            int pos = path.indexOf("/sdcard");
            if (pos < 0) {
                return null;
            }
            path = path.substring(pos).replaceFirst("sdcard0", "sdcard");
        } else if (path.contains("/emulated/0")) {
            path = Uri.parse(path).getPath();
            int pos = path.indexOf("/emulated/0");
            if (pos < 0) {
                return null;
            }
            path = path.substring(pos).replaceFirst("emulated/0", "sdcard");
        } else {
            // Other URIs are resolved through the provider's media DATA column; if the query fails
            // or returns no row, the exception is caught and the original string is returned.
            try {
                Uri uri = Uri.parse(path);
                Cursor cur = getContentResolver().query(uri, null, null, null, null);
                if (cur.getCount() > 0 && cur.moveToFirst()) {
                    path = cur.getString(cur.getColumnIndex(MediaStore.Video.Media.DATA));
                }
                cur.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    // -----------------------------------------------------------------------------
    // add upload file
    // -----------------------------------------------------------------------------
    protected void addUpload(String[] path) {
        // Null or empty input is ignored; the paths are kept for the controller callback, which
        // pulls them through onUploadControllerLoadData once loadData runs.
        if (path != null && path.length > 0) {
            mUploadpaths = path;
            // A progress dialog is shown only for several files, and onUploadControllerDone
            // dismisses it.
            if (path.length > 1) {
                showProgressDialog(R.string.progress_upload_prepare);
            }
            mUploadController = new UploadController(mUploadControllerCallback);
            // Disables the upload button while the controller prepares the tasks.
            UiUtilities.setEnable(this, R.id.but_upload, false);
            mUploadController.loadData();
        }

    }

    /**
     * Supplies the shared paths and server folder to the controller and handles its completion.
     */
    class UploadControllerCallback implements UploadController.UploadCallback {
        @Override
        public UploadController.UploadInfo onUploadControllerLoadData() {
            UploadController.UploadInfo sUploadInfo = new UploadController.UploadInfo();
            if (mUploadpaths != null) {
                sUploadInfo.mUploadFilePath = mUploadpaths;
            }
            sUploadInfo.mServerPath = mPath == null ? "/" : mPath;
            return sUploadInfo;
        }

        @Override
        public void onUploadControllerDone(UploadController.UploadResultInfo result) {
            dismissProgressDialog();
            mUploadController = null;

            int count = mUploadpaths.length;
            // if any of the files is 0 bytes, display toast tips
            for (int i = 0; i < count; i++) {
                File file = new File(mUploadpaths[i]);
                if (file.exists() && file.length() == 0) {
                    showToast(R.string.kb_unupload_0byte_file_tips);
                    return;
                }
            }

        }

        @Override
        public void onUploadControllerEndLoadData(UploadController.UploadResultInfo result) {
        }
    }

    public void onConfirmDialogOk(String action) {

    }

    public void onConfirmDialogCancel(String action) {

    }

    /**
     * Only the action-bar more button is handled here; its popup selections return through
     * onMenuItemSelected.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_menu:
                showMorePopupMenu(this, v);
                break;
            default:
                break;
        }
    }

    /**
     * Chooses the more popup by the first pending row, which has the lowest state because of the
     * ascending sort. With no load yet nothing is shown, and with no pending rows only the
     * clear-history menu appears. States 3 or 4 give resume-all, and 0 or 1 give pause-all. For
     * states {1, 3} the first row is 1, so pause-all is shown; if the first state is 2, no menu
     * appears.
     */
    private void showMorePopupMenu(final Context context, final View anchorView) {
        if (unUploadTaskCursor == null) {
            return;
        }

        if (unUploadTaskCursor.getCount() <= 0) {
            MenuPopupHelper sNewHelper = new MenuPopupHelper(context, (MenuBuilder) getMenu(R.menu.uploadtask_menu_clear_operation), anchorView);
            sNewHelper.setCallBack(this);
            sNewHelper.show();
            return;
        }

        final UploadTaskInfo sInfo;

        sInfo = mAdapter.getUploadTaskInfoItem(0);
        if (sInfo == null) {
            return;
        }
        MenuPopupHelper sNewHelper;
        if ((sInfo.mstatus == 3)
                || (sInfo.mstatus == 4)) {
            sNewHelper = new MenuPopupHelper(context, (MenuBuilder) getMenu(R.menu.uploadtask_menu_operation_all_ongoing), anchorView);
            sNewHelper.setCallBack(this);
            sNewHelper.show();
        } else if (sInfo.mstatus == 0
                || sInfo.mstatus == 1) {
            sNewHelper = new MenuPopupHelper(context, (MenuBuilder) getMenu(R.menu.uploadtask_menu_operation_all_pause), anchorView);
            sNewHelper.setCallBack(this);
            sNewHelper.show();
        }
    }

    /**
     * Routes popup picks through onOptionsItemSelected so the more popup and the action bar share
     * one handler.
     */
    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return onOptionsItemSelected(item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays false for the cases handled here; only unhandled items take the superclass's
        // result.
        boolean sValues = false;
        switch (item.getItemId()) {
            case R.id.context_upload_all_task_ongoing:
                // Resume-all runs only after the network check passes; the check shows its own
                // toast when it fails.
                if (Common.checkNetWorkStateWithToast(this)) {
                    new BatchOperateTask().execute(TYPE_ONGOING);
                }
                break;
            case R.id.context_upload_all_task_pause:
                new BatchOperateTask().execute(TYPE_PAUSE);
                break;
            case R.id.context_upload_all_task_cacel:
                new BatchOperateTask().execute(TYPE_CANCEL);
                break;
            case R.id.context_upload_all_task_clear_history_record:
                ClearHistoryRecordTask clearTask = new ClearHistoryRecordTask();
                clearTask.execute();
                updateUI();
                break;
            default:
                sValues = super.onOptionsItemSelected(item);
        }
        return sValues;
    }

    /**
     * Applies one operation to all pending tasks: ids are read on the UI thread before the work
     * starts, and each task is re-read and sent to the service on a worker thread.
     */
    class BatchOperateTask extends AsyncTask<Integer, Void, Void> {
        private ArrayList<Long> mTaskIds;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread, where the adapter and its cursor may be read.
            mTaskIds = collectPendingTaskIds();
        }

        @Override
        protected Void doInBackground(Integer... params) {
            showProgressDialog(R.string.message_progress_all_operate);
            // Runs on a worker thread with the task ids read on the UI thread beforehand.
            taskAllOperate(params[0], mTaskIds);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Closes the dialog on the main thread once the service calls return.
            dismissProgressDialog();
            super.onPostExecute(result);
        }
    }

    /**
     * Deletes every finished task row off the main thread and closes the progress dialog in
     * onPostExecute.
     */
    class ClearHistoryRecordTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            showProgressDialog(R.string.message_progress_clear);
            getContentResolver().delete(NornevikContent.Task.CONTENT_URI, "tstate == ?",
                    new String[]{String.valueOf(5)});
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            dismissProgressDialog();
            super.onPostExecute(result);
        }
    }
}
