/*
 * Subclass of DownloadListContextualDialog whose only addition is a static factory. The factory
 * sets the task model and shows the dialog in the given fragment manager under its own tag,
 * UploadListContextualDialog.
 */
package com.nornevik.wp.transport;

import android.support.v4.app.FragmentManager;

import com.nornevik.android.library.transfer.download.DownloadTaskModel;

/**
 * Resume / pause / cancel menu for one task of the upload list; the list hands it the same task
 * model as the download list, so it acts the same way.
 */
public class UploadListContextualDialog extends DownloadListContextualDialog {

    private static final String TAG = "UploadListContextualDialog";

    public static void showDialog(FragmentManager fragmentManager, DownloadTaskModel model) {
        UploadListContextualDialog sDialog = new UploadListContextualDialog();
        sDialog.setModel(model);
        sDialog.show(fragmentManager, TAG);
    }
}
