package com.talrovan.robot.common.utils.comutils;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.talrovan.robot.common.application.Globals;

/**
 * Toast提示类
 *
 */
public class ToastUtils {

    /**
     * 显示短时间toast
     *
     * @param ctx     上下文
     * @param message 信息
     */
    public static void showToastShort(Context ctx, String message) {
        showToast(ctx, message, Toast.LENGTH_SHORT);
    }

    /**
     * 显示短时间toast
     *
     * @param ctx    上下文
     * @param resId 信息Id
     */
    public static void showToastShort(Context ctx, int resId) {
        showToast(ctx, resId, Toast.LENGTH_SHORT);
    }

    /**
     * 显示长时间的toast
     *
     * @param ctx     上下文
     * @param message 信息
     */
    public static void showToastLong(Context ctx, String message) {
        showToast(ctx, message, Toast.LENGTH_LONG);
    }

    /**
     * 显示长时间的toast
     *
     * @param ctx     上下文
     * @param resId    信息Id
     */
    public static void showToastLong(Context ctx, int resId) {
        showToast(ctx, resId, Toast.LENGTH_LONG);
    }

    /**
     * 显示toast
     *
     * @param ctx  上下文
     * @param message    提示信息
     * @param length 显示长短
     */
    private static void showToast(Context ctx, String message, int length) {
        // Toast.makeText needs a thread with a Looper. From other threads, or with a null ctx, the
        // message goes to Globals.sTcpClientCallBack instead and is dropped if that is null.
        if( ctx!=null && Looper.myLooper()!=null) {
            Toast.makeText(ctx, message, length).show();
        }else{
            if(Globals.sTcpClientCallBack  != null){
                Globals.sTcpClientCallBack.postToast(message, length);
            }
        }
    }

    /**
     * 显示toast
     *
     * @param ctx     上下文
     * @param resId    提示信息Id
     * @param length 显示长短
     */
    private static void showToast(Context ctx, int resId, int length) {
        // Same routing as the String overload, passing the resource id on unresolved.
        if( ctx!=null && Looper.myLooper()!=null) {
            Toast.makeText(ctx, resId, length).show();
        }else{
            if(Globals.sTcpClientCallBack  != null){
                Globals.sTcpClientCallBack.postToast(resId, length);
            }
        }
    }
}
