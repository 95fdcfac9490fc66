/*
 * Lazily created singleton around the system vibrator: getInstance must run first to store a
 * Context, shake fetches the service on first use and plays one pulse, and cancel stops it.
 */
package com.talrovan.robot.common.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtils {

    private static VibratorUtils vibratorUtils;
    private static Context context;
    private Vibrator vibrator;

    private VibratorUtils() {
    }

    public static VibratorUtils getInstance(Context ctx) {
        if (vibratorUtils == null) {
            vibratorUtils = new VibratorUtils();
            // Only the first caller's Context is kept; contexts passed on later calls are ignored.
            context = ctx;
        }
        return vibratorUtils;
    }

    /**
     * 震动
     */
    public void shake() {

        if (vibrator == null) {
            //震动
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        //频率(停顿-震动)
        long[] pattern = {100, 400};
        //重复(-1:不重复)
        vibrator.vibrate(pattern, -1);
    }

    /**
     * 取消震动
     */
    public void cancel() {
        // Skips when shake never ran, since the vibrator is fetched only there.
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
