/*
 * Lists the transfer tasks of one tab (downloads, uploads or completed) read from a content
 * provider, shows live progress for the running task, and lets the user start, pause or delete
 * tasks one at a time or in a multi-select panel. Two inner listeners are registered on the
 * DownloadTask and UploadTask singletons between onStart and onStop; they post list, progress and
 * title updates to mHandler, which applies them to the views. Every update is filtered by tabType,
 * so only the visible tab changes. Start, pause and delete for running tabs go to the shared
 * service from NornevikServiceManager, while completed tasks are deleted by a batch on the content
 * provider.
 */
package com.nornevik.wp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nornevik.android.library.legacy.downloadtask.DownloadTask;
import com.nornevik.android.library.legacy.downloadtask.DownloadTasklistener;
import com.nornevik.android.library.legacy.exception.DownloadException;
import com.nornevik.android.library.legacy.exception.UploadException;
import com.nornevik.cloud.log.Log;
import com.nornevik.android.library.legacy.provider.NornevikContent.Task;
import com.nornevik.android.library.legacy.uploadtask.UploadTask;
import com.nornevik.android.library.legacy.uploadtask.UploadTasklistener;
import com.nornevik.wp.adapter.TaskListAdapter;
import com.nornevik.android.library.legacy.service.NornevikServiceManager;
import com.nornevik.wp.service.NornevikService;
import com.nornevik.wp.util.Common;

import java.util.ArrayList;

public class TaskManager extends Activity implements View.OnClickListener, View.OnCreateContextMenuListener,
        AdapterView.OnItemClickListener, DialogInterface.OnClickListener {
    /**
     * Receives download callbacks and turns them into progress text and list refreshes for the
     * download tab; the text and percent it builds are kept in its own fields between calls.
     */
    class DownFileListener implements DownloadTasklistener {
        /**
         * Last status text sent to the list row, either a string resource or a "percent
         * done/total" line.
         */
        String speed = "";
        /**
         * Last percent sent, from 0 to 100.
         */
        long progress;
        long currSize;
        /**
         * Time in milliseconds of the last progress row update; downloadProgress uses it to
         * throttle updates to about one per second.
         */
        long lastTime;

        @Override
        public void downloadStarted(Task task, int TotalSize, int ProgressPostion, long size) {
        }
        
        @Override
        public void startConnecting(Task task, int TotalSize, int ProgressPostion) {
            if (task != null) {
                // Resetting the throttle clock here means the first percent row appears only after
                // at least one second of transfer.
                lastTime = System.currentTimeMillis();
                progress = 0;
                speed = getString(R.string.progress_download_prepare);
                // The title shows which task in the queue is starting out of the total.
                refreshTitle(TAB_DOWNLOAD, ProgressPostion, TotalSize);
                updateProgress(task.mId, TAB_DOWNLOAD, 0, speed, false);
            }
        }

        @Override
        public void downloadProgress(Task task, int TotalSize, int ProgressPostion, long size) {
            if (task != null) {
                currSize = task.fileLength;
                // Throttles row updates: only when more than 1000 ms have passed since the last
                // one is a new percent computed and posted.
                if (System.currentTimeMillis() - lastTime > 1000) {
                    lastTime = System.currentTimeMillis();
                    // Long arithmetic keeps 100 * size from overflowing for large files, and a
                    // zero length shows 0% instead of dividing by zero. Example: size 500 of
                    // fileLength 2000 gives 25, then text "25%  " plus the formatted sizes.
                    progress = task.fileLength == 0 ? 0 : 100 * size / task.fileLength;
                    speed = progress + "%";
                    speed += "  " + Common.parseFileSizeWithDecimal(size);
                    speed += "/" + Common.parseFileSizeWithDecimal(task.fileLength);
                    updateProgress(task.mId, TAB_DOWNLOAD, progress, speed, false);
                }
            }
        }

        @Override
        public void downloadEnded(Task task, int TotalSize, int ProgressPostion) {
            if (task != null) {
                progress = 100;
                speed = getString(R.string.progress_download_end);
                updateProgress(task.mId, TAB_DOWNLOAD, progress, speed, false);
            }
        }

        @Override
        public void endConnecting(Task task, int TotalSize, int ProgressPostion, DownloadException result) {
            if (task != null) {
                progress = 0;
                speed = getString(R.string.progress_wait);
                // The final true is passed on as the adapter's wait flag for this row, and the
                // title and list are refreshed because the task left the connecting phase.
                updateProgress(task.mId, TAB_DOWNLOAD, progress, speed, true);
                refreshTitle(TAB_DOWNLOAD, ProgressPostion, TotalSize);
            }
            // Runs even for a null task so the list still reloads from the provider.
            refreshList(TAB_DOWNLOAD);
        }
        
        @Override
        public void downloadTaskDone( int TotalSize, int ProgressPostion,
                boolean isAllSuccess) {
            refreshList(TAB_DOWNLOAD);
        }

        @Override
        public void refreshUI() {
            // Only acts while the download tab is shown; the list reload runs later on the
            // handler, and the title is rebuilt from the singleton's task position and total.
            if (tabType == TAB_DOWNLOAD) {
                mHandler.sendEmptyMessage(HANDLER_REFRESH_LIST);
                DownloadTask sDownloadTask = DownloadTask.getInstance();
                if (sDownloadTask != null)
                    refreshTitle(TAB_DOWNLOAD, sDownloadTask.getProgressTask(), sDownloadTask.getTotalSize());
            }
        }
    }

    /**
     * Receives upload callbacks and mirrors the download listener for the upload tab, adding a
     * commit stage after the transfer ends.
     */
    class UploadFileListener implements UploadTasklistener {
        /**
         * Last status text sent to the list row.
         */
        String speed = "";
        long progress;
        long currSize;
        /**
         * Time in milliseconds of the last progress row update, used to throttle uploadProgress to
         * about one update per second.
         */
        long lastTime;

        @Override
        public void uploadStarted(Task task, int TotalSize, int ProgressPostion, long size) {
        }
        
        @Override
        public void startConnecting(Task task, int TotalSize, int ProgressPostion) {
            if (task != null) {
                lastTime = System.currentTimeMillis();
                progress = 0;
                speed = getString(R.string.progress_upload_prepare);
                updateProgress(task.mId, TAB_UPLOAD, 0, speed, false);
                refreshTitle(TAB_UPLOAD, ProgressPostion, TotalSize);
            }
        }

        @Override
        public void uploadProgress(Task task, int TotalSize, int ProgressPostion, long size) {
            if (task != null) {
                currSize = size;
                // Same one-second throttle as downloads: 100 * size / fileLength in long
                // arithmetic, 0 when fileLength is 0. Example: 300 of 1200 bytes gives 25.
                if (System.currentTimeMillis() - lastTime > 1000) {
                    lastTime = System.currentTimeMillis();
                    progress = task.fileLength == 0 ? 0 : 100 * size / task.fileLength;
                    speed = progress + "%";
                    speed += "  " + Common.parseFileSizeWithDecimal(size);
                    speed += "/" + Common.parseFileSizeWithDecimal(task.fileLength);
                    updateProgress(task.mId, TAB_UPLOAD, progress, speed, false);
                }
            }
        }

        @Override
        public void uploadEnded(Task task, int TotalSize, int ProgressPostion) {
            if (task != null) {
                progress = 100;
                speed = getString(R.string.progress_upload_end);
                updateProgress(task.mId, TAB_UPLOAD, progress, speed, false);
            }
        }

        @Override
        public void endConnecting(Task task, int TotalSize, int ProgressPostion, UploadException result) {
            // Unlike the other callbacks this does not check task, so the row update uses id 0
            // when task is null.
            progress = 0;
            speed = getString(R.string.progress_wait);
            refreshTitle(TAB_UPLOAD, ProgressPostion, TotalSize);
            updateProgress(task != null ? task.mId : 0, TAB_UPLOAD, progress, speed, true);
            refreshList(TAB_UPLOAD);
        }

        @Override
        public void uploadCommit(Task task, int TotalSize, int ProgressPostion) {
            if (task != null) {
                progress = 100;
                // Commit is shown at 100 percent, after uploadEnded has already reported the end
                // of the transfer.
                speed = getString(R.string.progress_commit);
                updateProgress(task.mId, TAB_UPLOAD, progress, speed, false);
            }
        }

        @Override
        public void uploadTaskDone( int TotalSize, int ProgressPostion,
                boolean isAllSuccess) {
            refreshList(TAB_UPLOAD);
        }

        @Override
        public void refreshUI() {
            // Only acts while the upload tab is shown: queues a list reload and rebuilds the title
            // from the upload singleton's counters.
            if (tabType == TAB_UPLOAD) {
                mHandler.sendEmptyMessage(HANDLER_REFRESH_LIST);
                UploadTask sUploadTask = UploadTask.getInstance();
                if (sUploadTask != null)
                    refreshTitle(TAB_UPLOAD, sUploadTask.getProgressTask(), sUploadTask.getTotalSize());

            }
        }
    }

    /**
     * Created with the no-argument constructor, so messages are handled on the thread that created
     * the activity; listener callbacks send messages here instead of touching views.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case HANDLER_REFRESH_LIST:
                bindData();
                break;
            case HANDLER_UPDATA_PROGRESS:
                // The bundle keys must match those written by updateProgress; the progress is sent
                // as a long and narrowed to int here.
                long taskId = msg.getData().getLong("taskId");
                int progress = (int) msg.getData().getLong("progress");
                String info = msg.getData().getString("info");
                boolean wait = msg.getData().getBoolean("wait");
                update(taskId, progress, info, wait);
                break;
            case HANDLER_REFRESH_TITLE:
                // The text comes ready-made from refreshTitle.
                String data = msg.getData().getString("data");
                tvTaskCount.setText(data);
                break;
            }
        }
    };

    private static final String TAG = "TaskManager";
    /**
     * Tab numbers come from the "tab" intent extra. loadAllTasks matches the download and upload
     * values against the ttype column, and anything below TAB_COMPLETED counts as a running tab
     * there.
     */
    public static final int TAB_DOWNLOAD = 0;
    public static final int TAB_UPLOAD = 1;
    public static final int TAB_COMPLETED = 2;

    /**
     * The dialog id and the handler codes share the value 1 but are used in separate places, so
     * they do not clash.
     */
    private static final int DIALOG_CLEAR_TASK = 1;
    private static final int HANDLER_UPDATA_PROGRESS = 1;
    private static final int HANDLER_REFRESH_LIST = 2;
    private static final int HANDLER_REFRESH_TITLE = 3;
    /**
     * Operation codes read by taskOperation; the value -1 there means no operation because the
     * service is missing.
     */
    private static final int OPERATION_START = 0;
    private static final int OPERATION_PAUSE = 1;
    private static final int OPERATION_DELETE = 2;

    /**
     * The tab currently shown. Every listener callback and refresh compares against it, so only
     * that tab's views change.
     */
    private int tabType = TAB_DOWNLOAD;

    private TaskListAdapter mTaskListAdapter;
    private ListView mTaskListView;

    /**
     * Cached by onCreateOptionsMenu so refreshMenu can enable or disable them; they stay null
     * until the options menu is first created.
     */
    private MenuItem miClearTask;
    private MenuItem miMultiple;
    private Button btnChoiceMode;
    private Button btnSelectAll;
    private Button btnAntiSelect;
    private Button btnCloseSelect;
    private Button btnDelete;
    private Button btnStart;
    private Button btnPause;

    private LinearLayout operationlayout;

    /**
     * Kept so the shared dialog click handler can tell that the clear confirmation fired.
     */
    private AlertDialog dialog_clear_task;
    private TextView tvTaskCount;

    private DownFileListener mDownFileListener;
    private UploadFileListener mUploadFileListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_list);
        // The listeners are created once here and reused for each onStart/onStop registration
        // cycle.
        mDownFileListener = new DownFileListener();
        mUploadFileListener = new UploadFileListener();
        controlInit();
    }

    /**
     * Binds the views and listeners, starts with all three operation buttons disabled until
     * something is selected, and reads the starting tab.
     */
    protected void controlInit() {
        mTaskListView = (ListView) findViewById(R.id.task_listview);
        mTaskListAdapter = new TaskListAdapter(this);
        mTaskListView.setAdapter(mTaskListAdapter);

        tvTaskCount = (TextView) findViewById(R.id.tv_task_count);
        btnChoiceMode = (Button) findViewById(R.id.btn_task_multichoice);
        btnChoiceMode.setOnClickListener(this);
        operationlayout = (LinearLayout) findViewById(R.id.linear_task_operation);
        btnSelectAll = (Button) findViewById(R.id.btn_task_select_all);
        btnAntiSelect = (Button) findViewById(R.id.btn_task_anti_select);
        btnCloseSelect = (Button) findViewById(R.id.btn_task_close_select);
        btnDelete = (Button) findViewById(R.id.btn_task_delete);
        btnStart = (Button) findViewById(R.id.btn_task_start);
        btnPause = (Button) findViewById(R.id.btn_task_pause);
        btnSelectAll.setOnClickListener(this);
        btnAntiSelect.setOnClickListener(this);
        btnCloseSelect.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnStart.setOnClickListener(this);
        btnPause.setOnClickListener(this);

        btnDelete.setEnabled(false);
        btnStart.setEnabled(false);
        btnPause.setEnabled(false);

        mTaskListView.setOnItemClickListener(this);
        mTaskListView.setOnCreateContextMenuListener(this);

        Bundle mExtra = getIntent().getExtras();
        // The launching intent must carry an extras bundle; a missing "tab" key reads as 0, the
        // download tab.
        tabType = mExtra.getInt("tab");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // This step is for update intent when get new intent whie this activity running.
        setIntent(intent);
        // Android calls onResume after onNewIntent, so the refresh there reloads the list for the
        // new tab.
        tabType = intent.getIntExtra("tab", TAB_DOWNLOAD);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listeners are attached only while the activity is started and are removed again in
        // onStop, so callbacks never reach a stopped screen.
        DownloadTask.getInstance().addListener(mDownFileListener);
        UploadTask.getInstance().addListener(mUploadFileListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Progress is read straight from the singletons first, because callbacks were not received
        // while the activity was stopped.
        refreshProgress();
        bindData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.info(TAG, "onStop");
        DownloadTask.getInstance().removeListener(mDownFileListener);
        UploadTask.getInstance().removeListener(mUploadFileListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back closes an open selection panel and consumes the key. Otherwise control
            // continues into the menu case: the key is consumed while the operation panel is
            // visible, or else handled by the superclass.
            if (mTaskListAdapter.getChoiceMode() == 1) {
                closeOperationPanel();
                break;
            }
        case KeyEvent.KEYCODE_MENU:
            if (operationlayout.getVisibility() == View.VISIBLE) {
                result = true;
            } else {
                result = super.onKeyDown(keyCode, event);
            }
            break;
        default:
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false while selection mode (1) is on means no options menu is shown.
        if (mTaskListAdapter.getChoiceMode() == 1) {
            return false;
        } else {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.task_catagory_menu, menu);
            miClearTask = menu.findItem(R.id.menu_task_clear_all);
            miMultiple = menu.findItem(R.id.menu_task_multiple);
            // Enables or disables the cached items to match whether the list has tasks.
            refreshMenu();
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        case R.id.menu_task_back:
            finish();
            break;
        case R.id.menu_task_multiple:
            // With an empty list the multiple item reports that it was not handled.
            if (mTaskListAdapter.getCount() == 0) {
                result = false;
                break;
            }
            if (mTaskListAdapter.getChoiceMode() == ListView.CHOICE_MODE_NONE) {
                openOperationPanel();
            }
            break;
        case R.id.menu_task_clear_all:
            // After showing the confirmation, control continues into default, so the return value
            // comes from the superclass.
            showDialog(DIALOG_CLEAR_TASK);
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result;
        switch (id) {
        case DIALOG_CLEAR_TASK:
            // The same dialog is stored in the field and returned, so onClick(DialogInterface) can
            // identify it; Android caches managed dialogs, so this normally runs once per id.
            result = dialog_clear_task = new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.message_clear_task_list)
                    .setPositiveButton(R.string.btn_ok, this)
                    .setNegativeButton(R.string.btn_cancel, this)
                    .create();
            break;
        default:
            result = super.onCreateDialog(id);
            break;
        }
        return result;
    }

    private void refreshMenu() {
        // Only miClearTask is checked because both items are assigned together. bindData calls
        // this before any options menu exists, when the items are still null.
        if (mTaskListAdapter.getCount() == 0 && miClearTask != null) {
            miClearTask.setEnabled(false);
            miMultiple.setEnabled(false);
        } else if (miClearTask != null) {
            miClearTask.setEnabled(true);
            miMultiple.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        // The toggle button does nothing on an empty list; otherwise it opens or closes the
        // selection panel depending on the current choice mode.
        if (v == btnChoiceMode) {
            if (mTaskListAdapter.getCount() == 0)
                return;
            if (mTaskListAdapter.getChoiceMode() == 1) {
                closeOperationPanel();
            } else {
                openOperationPanel();
            }
        } else if (v == btnSelectAll) {
            // Select all only changes anything when some items are unselected; the button states
            // are synced in either case.
            if (mTaskListAdapter.getSelectedCount() != mTaskListAdapter.getCount()) {
                mTaskListAdapter.selectAllItems();
            }
            changeOperationEnable();
        } else if (v == btnAntiSelect) {
            // Inverts the selection when anything is selected, and selects everything when nothing
            // is.
            if (mTaskListAdapter.getSelectedCount() > 0) {
                mTaskListAdapter.antiSelectedItems();
            } else {
                mTaskListAdapter.selectAllItems();
            }
            changeOperationEnable();
        } else if (v == btnCloseSelect) {
            closeOperationPanel();
        } else if (v == btnDelete || v == btnStart || v == btnPause) {
            // The chosen operation runs on the adapter's selected items and the panel then closes;
            // with nothing selected only a toast is shown.
            if (mTaskListAdapter.getSelectedCount() > 0) {
                if (v == btnStart) {
                    taskOperation(OPERATION_START, mTaskListAdapter.getSelectedItems());
                } else if (v == btnPause) {
                    taskOperation(OPERATION_PAUSE, mTaskListAdapter.getSelectedItems());
                } else if (v == btnDelete) {
                    taskOperation(OPERATION_DELETE, mTaskListAdapter.getSelectedItems());
                }
                closeOperationPanel();
            } else {
                showToast(R.string.message_no_file_selected);
            }
        }
    }

    private void showToast(int id) {
        Toast.makeText(TaskManager.this, id, Toast.LENGTH_SHORT).show();
    }

    private void updateProgress(long taskId, int tabType, long progress, String info, boolean isStop) {
        // Updates for a tab not on screen are dropped. Removing pending progress messages before
        // sending means only the newest waiting update is handled.
        if (tabType == this.tabType) {
            Message msg = mHandler.obtainMessage();
            msg.what = HANDLER_UPDATA_PROGRESS;
            msg.getData().putLong("taskId", taskId);
            msg.getData().putLong("progress", progress);
            msg.getData().putString("info", info);
            msg.getData().putBoolean("wait", isStop);
            mHandler.removeMessages(HANDLER_UPDATA_PROGRESS);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Runs on the handler thread and passes the values to the adapter row identified by taskId.
     */
    private void update(long taskId, int progress, String info, boolean isStop) {
        if (mTaskListAdapter != null) {
            mTaskListAdapter.setProgressBar(taskId, info, progress, isStop);
        }
    }

    private void refreshList(int tabType) {
        if (tabType == this.tabType) {
            mHandler.sendEmptyMessage(HANDLER_REFRESH_LIST);
        }
    }

    /**
     * Download and upload titles are formatted with the task position and the total, and the
     * completed title with the total only; a tab outside these three leaves the title empty.
     */
    private void refreshTitle(int tabType, int progress, int total) {
        String sTitle = "";
        if (tabType == this.tabType) {
            switch (tabType) {
            case TAB_DOWNLOAD:
                sTitle = String.format(getString(R.string.title_tab_download), progress, total);
                break;
            case TAB_UPLOAD:
                sTitle = String.format(getString(R.string.title_tab_upload), progress, total);
                break;
            case TAB_COMPLETED:
                sTitle = String.format(getString(R.string.title_tab_completed), total);
                break;
            }
            Message msg = mHandler.obtainMessage();
            msg.what = HANDLER_REFRESH_TITLE;
            msg.getData().putString("data", sTitle);
            // Pending title messages are dropped so only the latest text is applied.
            mHandler.removeMessages(HANDLER_REFRESH_TITLE);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Choice mode 1 is the value every other method tests for to detect the open panel; the
     * buttons are re-synced because the selection may have changed since the panel was last shown.
     */
    private void openOperationPanel() {
        mTaskListAdapter.setChoiceMode(1);
        operationlayout.setVisibility(View.VISIBLE);
        changeOperationEnable();
    }

    /**
     * Hides the panel without resetting the button states; openOperationPanel syncs them again on
     * the next open.
     */
    private void closeOperationPanel() {
        mTaskListAdapter.setChoiceMode(ListView.CHOICE_MODE_NONE);
        operationlayout.setVisibility(View.GONE);
    }

    /**
     * Reads the state of the current transfer directly from the matching singleton and paints it
     * once. This covers the gap between onStop and onResume, when no callbacks arrived.
     */
    private void refreshProgress() {
        String info = "";
        int progress = 0;
        long sProgress;
        Task task;
        int state;
        switch (tabType) {
        case TAB_DOWNLOAD:
            DownloadTask sDownloadTask = DownloadTask.getInstance();
            task = sDownloadTask.getCurrentTask();
            if (task != null) {
                state = sDownloadTask.getDownloadStart();
                // States 1 and 2 both show the prepare text at 0; a state outside the cases listed
                // leaves progress 0 and empty text.
                switch (state) {
                case 1:
                    progress = 0;
                    info = getString(R.string.progress_download_prepare);
                    break;
                case 2:
                    progress = 0;
                    info = getString(R.string.progress_download_prepare);
                    break;
                case 3:
                    sProgress = sDownloadTask.getProgress();
                    // A zero file length shows 0% instead of dividing by zero.
                    progress = (int) (task.fileLength == 0 ? 0 : (100 * sProgress / task.fileLength));
                    info = progress + "%";
                    info += "  " + Common.parseFileSizeWithDecimal(sProgress);
                    info += "/" + Common.parseFileSizeWithDecimal(task.fileLength);
                    break;
                case 4:
                    progress = 100;
                    info = getString(R.string.progress_download_end);
                    break;
                case 5:
                    progress = 100;
                    info = getString(R.string.progress_download_ok);
                    break;
                }
                update(task.mId, progress, info, false);
            }
            // The title is refreshed even when no task is current, so the counters stay correct.
            refreshTitle(TAB_DOWNLOAD, sDownloadTask.getProgressTask(), sDownloadTask.getTotalSize());

            break;
        case TAB_UPLOAD:
            UploadTask sUploadTask = UploadTask.getInstance();
            task = sUploadTask.getCurrentTask();
            if (task != null) {
                state = sUploadTask.getUploadStart();
                // The upload states add a commit stage (5) before the finished text (6), while the
                // download states end at 5.
                switch (state) {
                case 1:
                    progress = 0;
                    info = getString(R.string.progress_upload_prepare);
                    break;
                case 2:
                    progress = 0;
                    info = getString(R.string.progress_upload_prepare);
                    break;
                case 3:
                    sProgress = sUploadTask.getProgress();
                    // A zero file length shows 0% instead of dividing by zero.
                    progress = (int) (task.fileLength == 0 ? 0 : (100 * sProgress / task.fileLength));
                    info = progress + "%";
                    info += "  " + Common.parseFileSizeWithDecimal(sProgress);
                    info += "/" + Common.parseFileSizeWithDecimal(task.fileLength);
                    break;
                case 4:
                    progress = 100;
                    info = getString(R.string.progress_upload_end);
                    break;
                case 5:
                    progress = 100;
                    info = getString(R.string.progress_commit);
                    break;
                case 6:
                    progress = 100;
                    info = getString(R.string.progress_upload_ok);
                    break;
                }
                update(task.mId, progress, info, false);
            }
            // The completed tab is not handled in this method; bindData sets its title from the
            // row count.
            refreshTitle(TAB_UPLOAD, sUploadTask.getProgressTask(), sUploadTask.getTotalSize());
            break;
        }
    }

    protected void bindData() {
        refreshMenu();
        // A null array from loadAllTasks means no rows and is counted as 0.
        Task[] mTaskArray = loadAllTasks(tabType);
        int length = mTaskArray == null ? 0 : mTaskArray.length;

        switch (tabType) {
        case TAB_COMPLETED:
            // Only the completed tab's title comes from the list size; the running tabs get their
            // titles from the transfer singletons.
            refreshTitle(TAB_COMPLETED, 0, length);
            break;
        }
        // A selection panel left open over an empty list is closed so the screen is not stuck in
        // selection mode.
        if (length == 0 && mTaskListAdapter.getChoiceMode() == 1) {
            closeOperationPanel();
        }
        // The adapter is emptied and refilled in query order on every reload.
        mTaskListAdapter.clear();
        if (mTaskArray != null) {
            for (int i = 0; i < length; i++) {
                mTaskListAdapter.addItem(mTaskArray[i]);
            }
        }
    }

    private Task[] loadAllTasks(int tabType) {
        Task[] mTaskArray = null;
        Cursor mCursor = null;
        String selection = null;
        String[] selectionArgs = null;
        String orderBy = null;
        // Running tabs select rows whose ttype equals the tab number and whose tstate is not 5;
        // the completed tab selects tstate 5 of any type. Example: the upload tab gives arguments
        // {"1", "5"}.
        if (tabType < TAB_COMPLETED) {
            selection = "ttype = ? AND tstate != ?";
            selectionArgs = new String[] { String.valueOf(tabType) , String.valueOf(5) };
        } else {
            selection = "tstate == ?" ;
            selectionArgs = new String[] { String.valueOf(5) };
        }
        // Completed tasks are listed newest first by tdate, and running tasks by ascending tstate.
        if (tabType == TAB_COMPLETED) {
            orderBy = "tdate desc ";
        } else {
            orderBy = "tstate asc";
        }

        mCursor = getContentResolver().query(Task.CONTENT_URI, Task.CONTENT_PROJECTION,
                selection, selectionArgs, orderBy);
        int count = mCursor.getCount();
        // With zero rows the method returns null rather than an empty array.
        if (count > 0) {
            mTaskArray = new Task[count];
            int index = 0;
            // Each row is restored into a new Task in cursor order; index stays within count
            // because the cursor yields exactly count rows.
            while (mCursor.moveToNext()) {
                Task mTask = new Task().restore(mCursor);
                mTaskArray[index++] = mTask;
            }
        }
        // The cursor is closed once all rows have been copied into Task objects.
        if (mCursor != null)
            mCursor.close();
        return mTaskArray;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // No per-item menu is built while the selection panel is open.
        if (mTaskListAdapter.getChoiceMode() == 1)
            return;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Task mTask = mTaskListAdapter.getItem(info.position);
        if (mTask == null)
            return;
        menu.setHeaderTitle(mTask.fileName);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.task_list_menu, menu);
        // Enables the inflated items by position according to the task state: states 0 to 2
        // disable the first item, 3 and 4 the second, and 5 both; any other state leaves both
        // enabled.
        switch (mTask.state) {
        case 0:
        case 1:
        case 2:
            menu.getItem(0).setEnabled(false);
            break;
        case 5:
            menu.getItem(1).setEnabled(false);
            menu.getItem(0).setEnabled(false);
            break;
        case 3:
        case 4:
            menu.getItem(1).setEnabled(false);
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores clicks while the adapter is empty.
        if (mTaskListAdapter.getCount() <= 0)
            return;
        Task mTask = mTaskListAdapter.getItem(position);
        ArrayList<Task> tempItem = new ArrayList<Task>();
        tempItem.add(mTask);
        if (mTask != null) {
            if (mTaskListAdapter.getChoiceMode() == 1) {
                // In selection mode a tap toggles the task id in the adapter's selected set. The
                // cast to Object makes remove treat the id as an element rather than a position.
                if (mTaskListAdapter.getSelectedIds().contains(mTask.mId)) {
                    mTaskListAdapter.getSelectedIds().remove((Object) mTask.mId);
                } else {
                    mTaskListAdapter.getSelectedIds().add(mTask.mId);
                }
                // Redraws the rows and syncs the operation buttons to the new selection count.
                mTaskListAdapter.notifyDataSetChanged();
                changeOperationEnable();
            } else {
                // Outside selection mode a tap on a state 5 task opens its file. Otherwise it acts
                // as a toggle: states below 3 pause the task and higher states start it.
                if (mTask.state == 5) {
                    Common.openFile(Common.getFileFullPath(mTask.filePath, mTask.fileName), this);
                } else {
                    if (mTask.state < 3) {
                        taskOperation(OPERATION_PAUSE, tempItem);
                    } else {
                        taskOperation(OPERATION_START, tempItem);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button of the clear dialog acts; the list is rebound after the tasks
        // are removed.
        if (dialog == dialog_clear_task && which == AlertDialog.BUTTON_POSITIVE) {
            clearTasks();
            bindData();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The single tapped task is wrapped in a list because taskOperation takes a list of tasks.
        Task mTask = mTaskListAdapter.getItem(info.position);
        ArrayList<Task> tempItem = new ArrayList<Task>();
        tempItem.add(mTask);
        if (mTask != null) {
            switch (item.getItemId()) {
            case R.id.menu_task_ongoing:
                taskOperation(OPERATION_START, tempItem);
                break;
            case R.id.menu_task_pause:
                taskOperation(OPERATION_PAUSE, tempItem);
                break;
            case R.id.menu_task_delete:
                taskOperation(OPERATION_DELETE, tempItem);
                break;
            }
        }
        // The superclass result is returned whether or not an item matched.
        return super.onContextItemSelected(item);
    }

    private void changeOperationEnable() {
        if (mTaskListAdapter.getSelectedCount() > 0) {
            // On the completed tab only delete follows the selection; start and pause keep the
            // disabled state set in controlInit.
            if (tabType != TAB_COMPLETED) {
                btnStart.setEnabled(true);
                btnPause.setEnabled(true);
            }
            btnDelete.setEnabled(true);
        } else {
            if (tabType != TAB_COMPLETED) {
                btnStart.setEnabled(false);
                btnPause.setEnabled(false);
            }
            btnDelete.setEnabled(false);
        }
    }

    /**
     * Routes an operation for the given tasks according to the current tab, and does nothing for
     * an empty list.
     */
    protected void taskOperation(int operation, ArrayList<Task> sItems) {
        com.nornevik.android.library.legacy.service.NornevikService sService =
                NornevikServiceManager.getInstance().getNornevikService();
        if (sItems.size() > 0) {
            switch (tabType) {
            case TAB_DOWNLOAD:
                // A null service turns the operation into -1, which matches no case, so nothing
                // happens for that tab. Start also requires the network check, which shows its own
                // toast when it fails.
                switch (sService == null ? -1 : operation) {
                case OPERATION_START:
                    if (Common.checkNetWorkStateWithToast(this)) {
                        sService.resumeDownloadTask(sItems);
                    }
                    break;
                case OPERATION_PAUSE:
                    sService.pauseDownloadTask(sItems);
                    break;
                case OPERATION_DELETE:
                    sService.removeDwnloadTask(sItems);
                    break;
                }
                break;
            case TAB_UPLOAD:
                switch (sService == null ? -1 : operation) {
                case OPERATION_START:
                    if (Common.checkNetWorkStateWithToast(this)) {
                        sService.resumeUploadTask(sItems);
                    }
                    break;
                case OPERATION_PAUSE:
                    sService.pauseUploadTask(sItems);
                    break;
                case OPERATION_DELETE:
                    sService.removeUploadTask(sItems);
                    break;
                }
                break;
            case TAB_COMPLETED:
                // Only delete applies to completed tasks; start and pause fall through with no
                // effect.
                switch (operation) {
                case OPERATION_DELETE:
                    int size = sItems.size();
                    ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                    // Builds one delete per task on the task's row URI (CONTENT_URI with its id
                    // appended) and applies them together as one batch on the provider authority.
                    for (int i = 0; i < size; i++) {
                        Task mTask = sItems.get(i);
                        ops.add(ContentProviderOperation
                                .newDelete(
                                        ContentUris.withAppendedId(Task.CONTENT_URI, mTask.mId))
                                .build());
                    }
                    try {
                        getContentResolver().applyBatch("com.nornevik.wp.provider", ops);
                    } catch (RemoteException e) {
                        Log.error(TAG, "remove TAB_COMPLETED Task", e);
                    } catch (OperationApplicationException e) {
                        Log.error(TAG, "remove TAB_COMPLETED Task", e);
                    }
                    // The list is rebound whether or not the batch failed; failures are only
                    // logged.
                    bindData();
                    break;
                }
                break;
            }
        }
    }

    /**
     * Deletes every task currently shown, through the same routing as a manual delete: the service
     * for running tabs and a provider batch for the completed tab.
     */
    private void clearTasks() {
        ArrayList<Task> temp = mTaskListAdapter.getAllItems();
        if (temp == null || temp.size() == 0)
            return;
        taskOperation(OPERATION_DELETE, temp);
    }
}
