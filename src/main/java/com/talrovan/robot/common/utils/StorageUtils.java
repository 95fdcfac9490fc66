package com.talrovan.robot.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public final class StorageUtils {

    private static final String EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";

    public static String getRadioExternal(Context context) {
        return getExternal(context, "radio");
    }

    public static String getImageExternal(Context context) {
        return getExternal(context, "photos");
    }

    public static File getExternalDir(Context context, String subDir) {
        File appCacheDir = null;
        if ("mounted".equals(Environment.getExternalStorageState()) && hasExternalStoragePermission(context)) {
            appCacheDir = new File(context.getExternalCacheDir(),subDir);
        }
        if (appCacheDir == null) {
            appCacheDir = new File(context.getCacheDir(), subDir);
        }
        checkDirExist(appCacheDir);
        return appCacheDir;
    }
    public static String getExternal(Context context, String subDir) {
        return getExternalDir(context, subDir).toString();
    }

    private static void checkDirExist(File cacheDir){
        if (cacheDir != null && !cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    private static boolean hasExternalStoragePermission(Context context) {
        int perm = context.checkCallingOrSelfPermission(EXTERNAL_STORAGE_PERMISSION);
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns application cache directory. Cache directory will be created on SD card
     * <i>("/Android/data/[app_package_name]/cache")</i> if card is mounted and app has appropriate permission. Else -
     * Android defines cache directory on device's file system.
     *
     * @param context Application context
     * @return Cache {@link File directory}.<br />
     * <b>NOTE:</b> Can be null in some unpredictable cases (if SD card is unmounted and
     * {@link Context#getCacheDir() Context.getCacheDir()} returns null).
     */
    public static File getCacheDirectory(Context context) {
        File appCacheDir = null;
        if ("mounted".equals(Environment.getExternalStorageState()) && hasExternalStoragePermission(context)) {
            appCacheDir = context.getExternalCacheDir();
        }
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        if (appCacheDir == null) {
            Log.w("getCacheDirectory", "Can't define system cache directory! The app should be re-installed.");
        }
        checkDirExist(appCacheDir);
        return appCacheDir;
    }
}
