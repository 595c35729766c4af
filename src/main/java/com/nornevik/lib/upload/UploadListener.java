/*
 * Callbacks for an upload's start with total length, its progress offsets, and its end.
 */
package com.nornevik.lib.upload;

public interface UploadListener
{
    public void uploadStarted(int totalLength);

    public void uploadProgress(int offset);

    public void uploadEnded();
}
