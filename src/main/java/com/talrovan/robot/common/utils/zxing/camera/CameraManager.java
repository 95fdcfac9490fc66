package com.talrovan.robot.common.utils.zxing.camera;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * 扫描框位置
 */
public final class CameraManager {

    private static final int MIN_FRAME_SIZE = 240;
    private static final int MAX_FRAME_SIZE = 675;

    private static CameraManager cameraManager;

    private Rect framingRect;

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
            if (width <= 0 || height <= 0) {
                return null;
            }
            int shorter = Math.min(width, height);
            int size = shorter * 5 / 8;
            size = Math.max(MIN_FRAME_SIZE, Math.min(MAX_FRAME_SIZE, size));
            size = Math.min(size, shorter);
            int left = (width - size) / 2;
            int top = (height - size) / 2;
            framingRect = new Rect(left, top, left + size, top + size);
        }
        return framingRect;
    }
}
