/*
 * Choosing a type in the spinner makes a fresh adapter and scans external storage on an AsyncTask.
 * The scan marks each matching file as uploaded when a record for that name already exists under
 * BACKUP_DIR. Taps on grid items toggle them in the adapter's selection. The upload button calls
 * UploadController.loadData, onUploadControllerLoadData supplies the selected paths with
 * BACKUP_DIR as the target, and onUploadControllerDone clears the selection.
 */
package com.nornevik.wp.backup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.Toast;

import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.controller.UploadController;
import com.nornevik.wp.util.Common;

import java.io.File;
import java.util.ArrayList;

/**
 * The "files" tab of Backup: lists the local files of one type (image, doc, audio, video) found
 * on the sdcard, marks those already backed up, and uploads the selected ones to BACKUP_DIR.
 */
public class BackupFile extends Activity implements AdapterView.OnItemSelectedListener,
        AdapterView.OnItemClickListener, View.OnClickListener, UploadController.UploadCallback {
    /**
     * This is the server folder the uploads go to, and also the folder whose records decide which
     * local files count as uploaded.
     */
    public static final String BACKUP_DIR = "/backup";
    /**
     * Spinner positions index this array, so position 0 is images, which is why onItemSelected
     * uses three columns for it.
     */
    private static final String[] TYPES = { BackupFileType.MIMETYPE_IMAGE, BackupFileType.MIMETYPE_DOC,
            BackupFileType.MIMETYPE_AUDIO, BackupFileType.MIMETYPE_VIDEO };

    private GridView mGrid;
    private BackupFileListAdapter mAdapter;
    private UploadController mUploadController;

    public static Intent actionBackupFile(Context ctx, int flag) {
        Intent intent = new Intent(ctx, BackupFile.class);
        intent.putExtra("flag", flag);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_file);
        mGrid = (GridView) findViewById(R.id.backup_file_list);
        mGrid.setOnItemClickListener(this);
        Spinner type = (Spinner) findViewById(R.id.backup_file_type);
        type.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, TYPES));
        type.setOnItemSelectedListener(this);
        findViewById(R.id.backup_file_upload).setOnClickListener(this);
        mUploadController = new UploadController(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
        // A new adapter for each choice, so any selection made under the previous type is gone.
        mAdapter = new BackupFileListAdapter(this, position);
        mGrid.setNumColumns(position == 0 ? 3 : 1);
        mGrid.setAdapter(mAdapter);
        new AsyncTask<Void, Void, ArrayList<BackUpFileInfo>>() {
            @Override
            protected ArrayList<BackUpFileInfo> doInBackground(Void... params) {
                ArrayList<BackUpFileInfo> list = new ArrayList<BackUpFileInfo>();
                // The whole external storage tree is walked off the UI thread.
                scan(Environment.getExternalStorageDirectory(), TYPES[position], list);
                return list;
            }

            @Override
            protected void onPostExecute(ArrayList<BackUpFileInfo> result) {
                // The scan result goes into the adapter first, and then the adapter's filter runs
                // with no constraint over the new items.
                mAdapter.setAllItems(result);
                mAdapter.getFilter().filter(null);
            }
        }.execute();
    }

    private void scan(File dir, String type, ArrayList<BackUpFileInfo> out) {
        // listFiles gives null for a directory that cannot be read, which simply ends this branch.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Hidden directories are not entered, but hidden files inside visible ones are
                // still checked.
                if (!f.isHidden()) {
                    scan(f, type, out);
                }
            } else if (type.equals(BackupFileType.getFileType(f.getName()))) {
                // Only the file name counts: the id is the fingerprint of the path built from
                // BACKUP_DIR and the name, so files with the same name in different local folders
                // get the same answer.
                String nodeId = Common.computeFingerprint(Common.getFileFullPath(BACKUP_DIR, f.getName()));
                // One database lookup per matching file, still on the background thread.
                out.add(new BackUpFileInfo(f, NornevikContent.File.fileExist(this, nodeId)));
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BackUpFileInfo info = mAdapter.getItem(position);
        // Toggle: remove succeeds for a selected item, otherwise the item is added. BackUpFileInfo
        // does not override equals, so this relies on the adapter handing out the same instances.
        if (!mAdapter.getSelectedItems().remove(info)) {
            mAdapter.getSelectedItems().add(info);
        }
        // Redraws the grid so the changed checked state shows.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Does nothing before any type was chosen, or while nothing is selected.
        if (mAdapter != null && !mAdapter.getSelectedItems().isEmpty()) {
            mUploadController.loadData();
        }
    }

    @Override
    public UploadController.UploadInfo onUploadControllerLoadData() {
        UploadController.UploadInfo info = new UploadController.UploadInfo();
        ArrayList<BackUpFileInfo> selected = mAdapter.getSelectedItems();
        // One path per selected item, in selection order; e.g. two picked files give a two-element
        // array, both sent to BACKUP_DIR.
        info.mUploadFilePath = new String[selected.size()];
        for (int i = 0; i < selected.size(); i++) {
            info.mUploadFilePath[i] = selected.get(i).getFilePath();
        }
        info.mServerPath = BACKUP_DIR;
        return info;
    }

    @Override
    public void onUploadControllerEndLoadData(UploadController.UploadResultInfo resultInfo) {
    }

    @Override
    public void onUploadControllerDone(UploadController.UploadResultInfo resultInfo) {
        // The selection is cleared once the upload is done, so the next round starts empty.
        mAdapter.clearSelect();
        Toast.makeText(this, R.string.backup_notify_info, Toast.LENGTH_SHORT).show();
    }
}
