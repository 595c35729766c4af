/*
 * Keeps one camera for the scan screen as a process-wide singleton: init creates it, and get
 * returns null until then. openDriver opens the camera, picks the preview size and sets portrait
 * display. startPreview must run before requestPreviewFrame and requestAutoFocus, because both do
 * nothing while not previewing. The framing rect is computed from the screen only. Its
 * preview-coordinate copy depends on the chosen preview size and is dropped on closeDriver.
 * buildLuminanceSource uses that copy to crop each frame before decoding.
 */
package com.nornevik.wp.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Owns the camera of the QR scan screen: opens it on the preview surface (portrait), hands single
 * preview frames and auto-focus results to a Handler, and knows the square on screen where a
 * code is looked for (framing rect) and the same square in preview-frame coordinates.
 */
public final class CameraManager {

    /**
     * Null until init runs, so get returns null before that.
     */
    private static CameraManager sCameraManager;

    private final Context mContext;
    private Camera mCamera;
    private boolean mPreviewing;
    private Point mCameraResolution;
    private Rect mFramingRect;
    private Rect mFramingRectInPreview;

    public static void init(Context context) {
        // Only the first call creates the instance. Contexts given to later calls are ignored.
        if (sCameraManager == null)
            sCameraManager = new CameraManager(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
    }

    public static CameraManager get() {
        return sCameraManager;
    }

    private CameraManager(Context context) {
        mContext = context;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        // A second open while one is held returns at once and does not attach the new holder.
        if (mCamera != null)
            return;
        mCamera = Camera.open();
        // Camera.open returns null when the device has no back-facing camera.
        if (mCamera == null)
            throw new IOException("no camera");
        mCamera.setPreviewDisplay(holder);
        Camera.Parameters parameters = mCamera.getParameters();
        Point screen = getScreenResolution();
        Camera.Size best = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            // the camera frame is landscape: compare its width with the screen height
            for (Camera.Size size : sizes) {
                // The score sums the two size differences with the axes swapped. On a 1080x1920
                // portrait screen, 1920x1080 scores 0 and 1280x720 scores 640 + 360 = 1000, so the
                // first wins. On a tie the earlier size stays.
                if (best == null || Math.abs(size.width - screen.y) + Math.abs(size.height - screen.x)
                        < Math.abs(best.width - screen.y) + Math.abs(best.height - screen.x))
                    best = size;
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
            mCameraResolution = new Point(best.width, best.height);
        } else {
            Camera.Size current = parameters.getPreviewSize();
            // With no list and no current size, the frame is assumed to be the screen size turned
            // to landscape.
            mCameraResolution = current != null ? new Point(current.width, current.height) : new Point(screen.y, screen.x);
        }
        mCamera.setParameters(parameters);
        // This only rotates what is shown. Frames still arrive landscape, which is why
        // getFramingRectInPreview swaps the axes.
        mCamera.setDisplayOrientation(90);
    }

    public void closeDriver() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
            mPreviewing = false;
            // Reset because the next openDriver may choose another preview size. mFramingRect is
            // kept, since it depends only on the screen.
            mFramingRectInPreview = null;
        }
    }

    public void startPreview() {
        if (mCamera != null && !mPreviewing) {
            mCamera.startPreview();
            mPreviewing = true;
        }
    }

    public void stopPreview() {
        if (mCamera != null && mPreviewing) {
            // Clears a pending one-shot frame request so it cannot fire after the preview stops.
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mPreviewing = false;
        }
    }

    /** The next preview frame goes to handler as message (obj = YUV bytes, arg1/arg2 = size). */
    public void requestPreviewFrame(final Handler handler, final int message) {
        // When not previewing, the request is dropped silently and no message is ever sent, which
        // ends a decode loop that waits for one.
        if (mCamera != null && mPreviewing) {
            mCamera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    if (handler != null)
                        handler.obtainMessage(message, mCameraResolution.x, mCameraResolution.y, data).sendToTarget();
                }
            });
        }
    }

    /** Focuses and, 1.5 s after, sends message to handler so that focusing repeats. */
    public void requestAutoFocus(final Handler handler, final int message) {
        if (mCamera != null && mPreviewing) {
            try {
                mCamera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (handler != null)
                            handler.sendMessageDelayed(handler.obtainMessage(message, success), 1500L);
                    }
                });
            } catch (RuntimeException e) {
                // fixed-focus cameras refuse autoFocus
            }
        }
    }

    private Point getScreenResolution() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /** The centred square, 5/8 of the screen's shorter side, where the code should be held. */
    public Rect getFramingRect() {
        if (mFramingRect == null) {
            Point screen = getScreenResolution();
            // On a 1080x1920 screen, side = 1080 * 5 / 8 = 675, left = 202 and top = 622, giving
            // the rect (202, 622, 877, 1297).
            int side = Math.min(screen.x, screen.y) * 5 / 8;
            int left = (screen.x - side) / 2;
            int top = (screen.y - side) / 2;
            mFramingRect = new Rect(left, top, left + side, top + side);
        }
        return mFramingRect;
    }

    /** The framing rect in the (landscape) preview frame's coordinates. */
    public Rect getFramingRectInPreview() {
        if (mFramingRectInPreview == null) {
            Rect rect = getFramingRect();
            Point screen = getScreenResolution();
            Point camera = mCameraResolution != null ? mCameraResolution : new Point(screen.y, screen.x);
            // A screen y value scales onto the preview x axis by camera.x / screen.y, and a screen
            // x value onto the preview y axis by camera.y / screen.x. Integer division rounds
            // down. With a 1920x1080 preview and a 1080x1920 screen both scales are 1, so (202,
            // 622, 877, 1297) becomes (622, 202, 1297, 877).
            mFramingRectInPreview = new Rect(rect.top * camera.x / screen.y, rect.left * camera.y / screen.x,
                    rect.bottom * camera.x / screen.y, rect.right * camera.y / screen.x);
        }
        return mFramingRectInPreview;
    }

    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();
        // width and height must be the full frame size so the crop offsets line up. The last
        // argument (false) asks for no horizontal reversal.
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
    }
}
