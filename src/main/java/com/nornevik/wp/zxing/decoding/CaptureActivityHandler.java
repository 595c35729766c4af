/*
 * Runs on the main thread and drives a loop with DecodeThread. It asks for one preview frame for
 * the decode thread. A decode_failed reply asks for the next frame, and decode_succeeded stops the
 * loop in SUCCESS until restart_preview arrives. The auto-focus loop keeps going only while the
 * state is PREVIEW. quitSynchronously ends both loops and waits briefly for the decode thread.
 */
package com.nornevik.wp.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.CaptureActivity;
import com.nornevik.wp.zxing.camera.CameraManager;

import java.util.Vector;

/**
 * Main-thread side of the scanner: starts the preview and the decode thread, asks for a frame to
 * decode until one holds a code, keeps the focus going, and hands a decoded Result to
 * CaptureActivity.handleDecode.
 */
public final class CaptureActivityHandler extends Handler {

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final CaptureActivity mActivity;
    private final DecodeThread mDecodeThread;
    private State mState;

    public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        mActivity = activity;
        mDecodeThread = new DecodeThread(activity, decodeFormats, characterSet);
        mDecodeThread.start();
        // Starting in SUCCESS lets the guard in restartPreviewAndDecode pass on this first call.
        mState = State.SUCCESS;
        // The preview must be running before frames or focus are requested, because CameraManager
        // drops both requests otherwise.
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.auto_focus) {
            // Outside PREVIEW the focus chain ends here, because no new request is made.
            if (mState == State.PREVIEW)
                CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
        } else if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            mState = State.SUCCESS;
            // barcode is null when the message carries no bitmap under BARCODE_BITMAP.
            // DecodeHandler's success message carries none.
            Bitmap barcode = message.getData() == null ? null
                    : (Bitmap) message.getData().getParcelable(DecodeThread.BARCODE_BITMAP);
            mActivity.handleDecode((Result) message.obj, barcode);
        } else if (message.what == R.id.decode_failed) {
            mState = State.PREVIEW;
            // This sets PREVIEW even after quitSynchronously set DONE, so the stale replies are
            // removed at the end of quitSynchronously.
            CameraManager.get().requestPreviewFrame(mDecodeThread.getHandler(), R.id.decode);
        }
    }

    public void quitSynchronously() {
        mState = State.DONE;
        CameraManager.get().stopPreview();
        // Asks the decode thread's looper to quit after any frames already queued.
        Message.obtain(mDecodeThread.getHandler(), R.id.quit).sendToTarget();
        try {
            // Waits at most 500 ms, so the thread may still be running afterward.
            mDecodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Replies posted before the decode thread stopped would otherwise reach handleMessage and
        // restart frame requests or call handleDecode.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    private void restartPreviewAndDecode() {
        // Acts only from SUCCESS, so a restart during scanning does not start a second frame
        // request alongside the first.
        if (mState == State.SUCCESS) {
            mState = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(mDecodeThread.getHandler(), R.id.decode);
            CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
            mActivity.drawViewfinder();
        }
    }
}
