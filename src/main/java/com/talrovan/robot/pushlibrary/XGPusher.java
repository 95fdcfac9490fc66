/*
 * Binds a user id to this device through the XG push SDK, or unbinds it, as the two push hooks of
 * Pusher; registration results are only logged.
 */
package com.talrovan.robot.pushlibrary;

import android.content.Context;
import android.util.Log;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

public class XGPusher extends Pusher {

    private static final String TAG = "XGPusher";

    @Override
    protected void _registerXG(Context context, String userId) {
        Log.i(TAG, "xg start register.");
        XGPushConfig.enableDebug(context, true);
        // Neither callback passes the result back to the caller, so a failed registration shows
        // only in the log under TAG.
        XGPushManager.registerPush(context.getApplicationContext(), userId, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.i(TAG, "xg register success");
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.i(TAG, "xg register fail");
            }
        });
    }

    /**
     * Unlike registration, this uses the context as given rather than its application context, and
     * registers no callback.
     */
    @Override
    protected void _unsetAccountXG(Context context) {
        // Registering with "*" drops the account bound to this device
        XGPushManager.registerPush(context, "*");
    }
}
