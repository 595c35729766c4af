/*
 * Opens local files in an external viewer through ACTION_VIEW intents, with the MIME type derived
 * from the path. It also handles a local copy that is missing or has the wrong size. Some entry
 * points compare the file length with an expected size and show a toast on mismatch. Others offer
 * a download-again dialog, whose callback either downloads again with a progress dialog or opens
 * the existing copy. canOpenFile asks the PackageManager whether any activity handles the intent.
 * The openFile variants start it from the application context of the Nornevik singleton, which
 * also shows the toasts.
 */
package com.nornevik.wp.file;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.FragmentManager;

import com.nornevik.android.library.file.model.FileModel;
import com.nornevik.android.library.transfer.download.DownloadManager;
import com.nornevik.android.library.util.CommonUtil;
import com.nornevik.wp.Nornevik;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.fragment.dialog.ConfirmDialog;
import com.nornevik.wp.file.dialog.FileDownloadProgressDialog;
import com.nornevik.wp.util.FileType;

import java.io.File;
import java.util.List;

public class FileOpener {

    /**
     * Keeps the fragment manager, file model and local path from the moment the dialog is built,
     * so both buttons act on that file.
     */
    public static class DownloadAgainDialogCallback implements ConfirmDialog.Callback {

        private FileModel toDownload;
        private FragmentManager mFm;
        private String mPath;

        public DownloadAgainDialogCallback(FragmentManager fm, FileModel fileModel, String path) {
            toDownload = fileModel;
            mFm = fm;
            mPath = path;
        }

        @Override
        public void onConfirmDialogOk(String action) {
            // A new download runs only through the action passed to
            // FileDownloadAlert.showAlertIfNecessary: a toast, a progress dialog for the model,
            // then a queued download task.
            FileDownloadAlert.showAlertIfNecessary(mFm, new FileDownloadAlert.Actions(){

                @Override
                public void action() {
                    Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.download_again_then_open);
                    FileDownloadProgressDialog.showDialog(mFm, toDownload, true);
                    DownloadManager.getInstance().addDownloadTask(toDownload, 10);
                }
            });
        }

        @Override
        public void onConfirmDialogCancel(String action) {
            // Just open the file!
            FileOpener.openDownloadedFile(mPath, toDownload.fileLength);
        }
    }

    public static void openLocalFile(FragmentManager fm, FileModel fileModel, String localFullPath) {
        // CommonUtil.isFileDownloaded, given the path and expected length, decides between opening
        // directly and offering a new download.
        if(CommonUtil.isFileDownloaded(localFullPath, fileModel.fileLength)) {
            openFile(localFullPath);
        } else {
            showDownloadAgainDialog(fm, fileModel, localFullPath);
        }
    }

    public static boolean openFileImmediate(String filePath) {
        File f = new File(filePath);
        // Short-circuits to false with no toast when the file is missing, empty or has no handler;
        // only then can openFile show its own error toast.
        return f.exists() && f.length() > 0 && canOpenFile(filePath) ? openFile(filePath) : false;
    }

    public static void openDownloadedFile(String pFilePath, long pSize) {
        File f = new File(pFilePath);
        // The size must match exactly; for example, 1048576 expected with 524288 on disk shows the
        // toast and returns without opening.
        if (!f.exists() || f.length() != pSize) {
            Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.local_file_not_exist);
            return;
        }

        if (canOpenFile(pFilePath)) {
            openFile(pFilePath);
            return;
        } else {
            Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.local_file_cannot_open);
            return;
        }

    }

    /**
     * Performs the same existence, size and handler checks as openDownloadedFile.
     */
    public static void openUploadedFile(String pFilePath, long pSize) {
        File f = new File(pFilePath);
        if (!f.exists() || f.length() != pSize) {
            Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.local_file_not_exist);
            return;
        }

        if (canOpenFile(pFilePath)) {
            openFile(pFilePath);
        } else {
            Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.local_file_cannot_open);
        }
    }

    public static void openFile(String filePath, long pSize) {
        File f = new File(filePath);
        if (!f.exists() || f.length() != pSize) {
            Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.local_file_not_exist);
            return;
        }

        if (canOpenFile(filePath)) {
            openFile(filePath);
            return;
        } else {
            Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.local_file_cannot_open);
            return;
        }
    }

    public static boolean canOpenFile(String filePath) {
        boolean canOpen = false;
        Intent checkIntent = new Intent();
        checkIntent.setAction(Intent.ACTION_VIEW);
        File file = new File(filePath);
        checkIntent.setDataAndType(Uri.fromFile(file), FileType.getMIMEType(filePath));
        try {
            PackageManager pm = Nornevik.getInstance().getApplicationContext().getPackageManager();
            // With flags 0, any matching activity counts; an exception during the query leaves
            // canOpen false.
            List<ResolveInfo> resInfo = pm.queryIntentActivities(checkIntent, 0);
            if (resInfo.size() > 0) {
                canOpen = true;
            }
        } catch (Exception e) {
        }
        return canOpen;
    }

    /**
     * Unlike openFile(String), a missing file opens the download-again dialog instead of a toast.
     * An empty or null path returns false with no UI.
     */
    public static boolean openFile(String filePath, FileModel pModel, FragmentManager fm) {
        if (filePath == null || filePath.length() <= 0) {
            return false;
        }
        try {
            File f = new File(filePath);
            if (f.exists() == false) {
                showDownloadAgainDialog(fm, pModel, filePath);

                return false;
            }
            Intent i = new Intent();
            // NEW_TASK is required because the activity is started from the application context,
            // not from an activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setAction(Intent.ACTION_VIEW);
            File file = new File(filePath);
            i.setDataAndType(Uri.fromFile(file), FileType.getMIMEType(filePath));
            Nornevik.getInstance().getApplicationContext().startActivity(i);
        } catch (Exception e) {
            Nornevik.getInstance().getNornevikHandler()
                    .sendToastMsg(R.string.open_file_err_to_online_preview);
            return false;
        }
        return true;
    }

    public static boolean openFile(String filePath) {
        if (filePath == null || filePath.length() <= 0) {
            return false;
        }
        try {
            File f = new File(filePath);
            if (f.exists() == false) {
                Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.local_file_inexistence);
                return false;
            }
            Intent i = new Intent();
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setAction(Intent.ACTION_VIEW);
            File file = new File(filePath);
            i.setDataAndType(Uri.fromFile(file), FileType.getMIMEType(filePath));
            Nornevik.getInstance().getApplicationContext().startActivity(i);
        } catch (Exception e) {
            Nornevik.getInstance().getNornevikHandler()
                    .sendToastMsg(R.string.open_file_err_to_online_preview);
            return false;
        }
        return true;
    }

    public static void showDownloadAgainDialog(FragmentManager fm, FileModel pModel, String pFullPath) {
        // The dialog gets an empty action string and fragment tag; both buttons report to a
        // DownloadAgainDialogCallback for this file.
        ConfirmDialog.newInstanceByConfirmWithCallback(R.string.file_download_again_message,
            R.string.file_download_again_title, R.string.file_download_again_ok,
            R.string.file_download_again_cancel, "",
            new DownloadAgainDialogCallback(fm, pModel, pFullPath)).show(fm, "");
    }

}
