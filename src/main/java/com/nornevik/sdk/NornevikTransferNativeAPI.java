/*
 * Binds a Java object to a native transfer engine in the same way as the main API. The handle from
 * nativeInitializeTransferAPI goes to every native call and is released in finalize. Download,
 * upload and thumbnail tasks each carry a NornevikTransferAPIDelegate, and native code reports
 * task events through onTransferCallback, which maps an integer code to one delegate method.
 */
package com.nornevik.sdk;

import android.content.Context;

import org.chromium.base.CalledByNative;
import org.chromium.base.JNINamespace;

@JNINamespace("nornevik")
public class NornevikTransferNativeAPI {

	public enum ThumbnailType {
		Thumb270x270, Thumb540x540, Thumb1200x1200, Thumb1600x1600
	}

	public enum TransferType {
		DOWNLOAD, UPLOAD, ALL
	}

	protected long m_nativeNornevikTransferAPIJni = 0;

	protected NornevikTransferNativeAPI(Context context) {
		m_nativeNornevikTransferAPIJni = nativeInitializeTransferAPI(context, this);
	}

	@Override
	protected void finalize() {
		nativeFinalizeTransferAPI(m_nativeNornevikTransferAPIJni);
	}

	// Callback c++ calls into java.
	@CalledByNative
	private void onTransferCallback(Object delegate, int taskType, int errCode, Object data) {
		NornevikTransferAPIDelegate _delegate = (NornevikTransferAPIDelegate) delegate;
		// Codes 0 to 6 map in turn to start, conflict, cancel, pause, complete, error and
		// progress, and any other code is ignored. Only the error case uses errCode.
		if (taskType == 0) {
			_delegate.onStart();
		} else if (taskType == 1) {
			_delegate.onConflict();
		} else if (taskType == 2) {
			_delegate.onCancel();
		} else if (taskType == 3) {
			_delegate.onPause();
		} else if (taskType == 4) {
			_delegate.onComplete();
		} else if (taskType == 5) {
			_delegate.onError(errCode);
		} else if (taskType == 6) {
			// For progress, data must be an Object array of at least four elements, with the speed
			// as an Integer at index 2 and the progress as a Double at index 3. Both values are
			// unboxed into the delegate call.
			final Object[] arr = (Object[]) data;
			Integer speed = (Integer) arr[2];
			Double progress = (Double) arr[3];
			_delegate.onProgress(speed, progress);
		}
	}

	// Calls into native
	protected native long nativeInitializeTransferAPI(Context context, Object aThis);

	protected native void nativeFinalizeTransferAPI(long context);

	/**
	 * Returns a task id, which the per-task pause, resume and cancel methods take.
	 */
	protected native long nativeAddDownloadTask(long context, String fileId, String savePath, String fileName, long macTime, long fileSize, NornevikTransferAPIDelegate delegate);

	protected native long nativeAddUploadTask(long context, String fileName, String filePath, NornevikTransferAPIDelegate delegate);

	protected native void nativeAddThumbnailTask(long context, String filePath, String fileId, String fileName, NornevikTransferAPIDelegate delegate);

	protected native void nativePauseTask(long context, long taskId);

	protected native void nativeResumeTask(long context, long taskId);

	protected native void nativeCancelTask(long context, long taskId);

	protected native void nativePauseAll(long context, int type);

	protected native void nativeResumeAll(long context, int type);

	protected native void nativeCancelAll(long context, int type);

	protected native Object[] nativeReadDownloadTaskFromDB(long context);

	protected native String nativeGetFilePath(long context, String fileId);

	protected native String nativeGetThumbnailPath(long context, String fileId, String thumbnailType);
}
