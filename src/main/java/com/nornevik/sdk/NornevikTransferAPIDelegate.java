package com.nornevik.sdk;

/**
 * Receives the life-cycle events of one transfer task: start, progress, pause, cancel, conflict,
 * completion or error.
 */
public interface NornevikTransferAPIDelegate {
	public void onComplete();

	public void onError(int err_code);

	public void onStart();

	public void onCancel();

	public void onPause();

	public void onConflict();

	public void onProgress(int speed, double progress);
}
