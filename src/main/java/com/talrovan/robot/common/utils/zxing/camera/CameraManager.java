/*
 * Keeps one shared camera session for the QR scanner, with get() returning a singleton created on
 * first use. openDriver attaches the back camera to a preview surface, and startPreview and
 * stopPreview toggle the previewing flag. requestPreviewFrame hands one frame to a callback, but
 * only while previewing. Calls run openDriver, startPreview, then repeated requestPreviewFrame,
 * and finally closeDriver, which stops the preview before releasing the camera. getFramingRect
 * does not depend on the camera and caches the scan square.
 */
package com.talrovan.robot.common.utils.zxing.camera;

import android.content.res.Resources;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * 扫描框位置
 */
public final class CameraManager {

    private static final int MIN_FRAME_SIZE = 240;
    private static final int MAX_FRAME_SIZE = 675;

    private static CameraManager cameraManager;

    /**
     * Cached after the first successful call and never reset, so later calls keep the first size
     * even if the metrics change.
     */
    private Rect framingRect;

    private Camera camera;
    /**
     * Guards start and stop so that each native call is made only once per change of state.
     */
    private boolean previewing;

    private CameraManager() {
    }

    public static CameraManager get() {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
        return cameraManager;
    }

    /**
     * The square scan frame, centred on the screen: 5/8 of the shorter screen side, kept between
     * 240 and 675 px (never more than that side). Computed once and reused.
     */
    public Rect getFramingRect() {
        if (framingRect == null) {
            DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            // Metrics are not known yet, so it returns null and leaves the cache empty; a later
            // call retries.
            if (width <= 0 || height <= 0) {
                return null;
            }
            int shorter = Math.min(width, height);
            int size = shorter * 5 / 8;
            // For example, a 1080x1920 screen gives shorter 1080, and 1080*5/8 = 675, which is
            // within bounds; on 320x480, 320*5/8 = 200 is raised to 240.
            size = Math.max(MIN_FRAME_SIZE, Math.min(MAX_FRAME_SIZE, size));
            // Stops a tiny screen from getting a frame larger than itself: shorter 200 gives 125,
            // raised to 240, then cut back to 200.
            size = Math.min(size, shorter);
            int left = (width - size) / 2;
            int top = (height - size) / 2;
            framingRect = new Rect(left, top, left + size, top + size);
        }
        return framingRect;
    }

    /**
     * Opens the back camera into the holder's surface, portrait, with continuous focus where the
     * camera has it.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        // Already open, so a second call neither reopens the camera nor switches it to the new
        // surface.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            // Camera.open throws a RuntimeException when the camera is busy or unavailable;
            // wrapping it gives callers a single IOException path.
            throw new IOException(e);
        }
        // Camera.open returns null when the device has no back-facing camera.
        if (camera == null) {
            throw new IOException("no camera");
        }
        camera.setPreviewDisplay(holder);
        // Turns the on-screen preview 90 degrees for portrait; the bytes given to preview
        // callbacks are not rotated by this.
        camera.setDisplayOrientation(90);
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
    }

    public void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Clears any pending one-shot callback so it cannot fire after the preview has
            // stopped.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The next preview frame (NV21) goes to the callback once.
     */
    public void requestPreviewFrame(Camera.PreviewCallback callback) {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(callback);
        }
    }
}
