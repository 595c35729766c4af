/*
 * Callbacks through which a registered listener follows scanning and upload; every call except
 * mediaScanningStart receives the shared counts entity.
 */
package com.nornevik.android.library.legacy.uploadtask.auto;

public interface AutoUploadManagerListener {
    void mediaScanningStart();

    void mediaScanningEnd(AutoUploadEntity Entity);

    void autoUploadTaskStarted(AutoUploadEntity Entity);

    void autoUploadStarted(AutoUploadEntity Entity);

    void autoUploadProgress(AutoUploadEntity Entity);

    void autoUploadEnd(AutoUploadEntity Entity);

    void aotuUploadTaskDone(AutoUploadEntity Entity);
}
