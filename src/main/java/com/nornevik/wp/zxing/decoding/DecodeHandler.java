/*
 * Runs on DecodeThread's looper. A decode message carries one frame from CameraManager, and
 * exactly one success or failure reply goes back to the activity's handler, which keeps the
 * one-frame-at-a-time loop going. A quit message stops the looper.
 */
package com.nornevik.wp.zxing.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.CaptureActivity;
import com.nornevik.wp.zxing.camera.CameraManager;

import java.util.Map;

/**
 * Decodes one preview frame (the framing rect part of it) on the decode thread and tells the
 * activity's handler whether a code was found.
 */
final class DecodeHandler extends Handler {

    private final CaptureActivity mActivity;
    /**
     * A single reader is reused for every frame. Its hints are set once in the constructor.
     */
    private final MultiFormatReader mMultiFormatReader = new MultiFormatReader();

    DecodeHandler(CaptureActivity activity, Map<DecodeHintType, Object> hints) {
        mActivity = activity;
        mMultiFormatReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.decode) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == R.id.quit) {
            // Ends Looper.loop in DecodeThread.run, so the thread finishes and later messages are
            // not handled.
            Looper.myLooper().quit();
        }
    }

    private void decode(byte[] data, int width, int height) {
        Result rawResult = null;
        try {
            // Only the framing rect part of the frame, in preview coordinates, is read.
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                    CameraManager.get().buildLuminanceSource(data, width, height)));
            rawResult = mMultiFormatReader.decodeWithState(bitmap);
        } catch (ReaderException re) {
            // no code in this frame
        } catch (IllegalArgumentException e) {
            // frame smaller than the framing rect
        } finally {
            // Reset in finally, so reader state is cleared after failed frames too.
            mMultiFormatReader.reset();
        }
        Handler handler = mActivity.getHandler();
        // With no activity handler, no reply is sent and the frame loop stops.
        if (handler == null)
            return;
        if (rawResult != null)
            Message.obtain(handler, R.id.decode_succeeded, rawResult).sendToTarget();
        else
            Message.obtain(handler, R.id.decode_failed).sendToTarget();
    }
}
