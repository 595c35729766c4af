/*
 * Starts a thread with its own looper that hosts the DecodeHandler. Decode hints are fixed in the
 * constructor. The handler is created inside run, and getHandler blocks on a latch until it
 * exists, so callers must start the thread before asking for it.
 */
package com.nornevik.wp.zxing.decoding;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.nornevik.wp.activity.CaptureActivity;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * Thread with its own looper where preview frames are decoded (by DecodeHandler).
 */
final class DecodeThread extends Thread {

    static final String BARCODE_BITMAP = "barcode_bitmap";

    private final CaptureActivity mActivity;
    private final Map<DecodeHintType, Object> mHints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
    /**
     * Released once, right after mHandler is set in run.
     */
    private final CountDownLatch mHandlerInitLatch = new CountDownLatch(1);
    private Handler mHandler;

    DecodeThread(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        mActivity = activity;
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            // A null or empty format list falls back to this fixed set.
            mHints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX,
                    BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.CODE_128));
        } else {
            // EnumSet.copyOf needs a non-empty collection, which this branch guarantees.
            mHints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.copyOf(decodeFormats));
        }
        if (characterSet != null)
            mHints.put(DecodeHintType.CHARACTER_SET, characterSet);
    }

    Handler getHandler() {
        try {
            mHandlerInitLatch.await();
        } catch (InterruptedException e) {
            // When interrupted, the flag is restored and the handler returned may still be null.
            Thread.currentThread().interrupt();
        }
        return mHandler;
    }

    @Override
    public void run() {
        // prepare must come first, so the new handler binds to this thread's looper.
        Looper.prepare();
        mHandler = new DecodeHandler(mActivity, mHints);
        mHandlerInitLatch.countDown();
        // Blocks here handling messages until DecodeHandler quits the looper.
        Looper.loop();
    }
}
