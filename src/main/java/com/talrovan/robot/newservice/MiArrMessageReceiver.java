/*
 * Receives callbacks from the MiPush SDK through PushMessageReceiver. A successful register
 * command, reported by either onReceiveRegisterResult or onCommandResult, stores the token from
 * the first command argument in the private "mi_pusher" preferences, and getToken reads it back
 * from there. A notification tap starts the launch activity whose class name comes from the
 * current Pusher instance, cast to MIArrPusher.
 */
package com.talrovan.robot.newservice;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talrovan.robot.pushlibrary.Pusher;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * 小米推送 MessageReceiver
 *
 * */

public class MiArrMessageReceiver extends PushMessageReceiver {
    private static final String SP_NAME = "mi_pusher";
    private static final String KEY_TOKEN = "token";

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Argument 0 is taken as the token and argument 1 as the alias. A null or short list
        // leaves them null instead of throwing.
        String token = ((arguments != null && arguments.size() > 0) ? arguments.get(0)
                : null);
        String alias = ((arguments != null && arguments.size() > 1) ? arguments.get(1)
                : null);
        if ("register".equals(command)) {
            // Result code 0 means success. Any other code is only logged, so getToken keeps
            // whatever value was stored before.
            if (message.getResultCode() == 0L) {
                onNewToken(context, token);
            } else {
                Log.e("MiMessageReceiver", "token error, code: " + message.getResultCode() + ";" + token + "," + alias);
            }
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String token = ((arguments != null && arguments.size() > 0) ? arguments.get(0)
                : null);
        String alias = ((arguments != null && arguments.size() > 1) ? arguments.get(1)
                : null);
        // Uses the same argument extraction as onReceiveRegisterResult. A successful register seen
        // by both callbacks writes the token a second time.
        if ("register".equals(command)
                && message.getResultCode() == 0L) {
            onNewToken(context, token);
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Intent intent = null;
        try {
            // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an Activity.
            // Only ClassNotFoundException is caught here.
            intent = new Intent(context, Class.forName(((MIArrPusher) Pusher.getInstance()).getLaunchActivity())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void onNewToken(Context context, String token) {
        saveToken(context, token);
    }

    private static void saveToken(Context context, String token) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so an immediate getToken already sees the new value.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_TOKEN, token)
                .apply();
    }

    /**
     * Returns null until a successful register has been stored.
     */
    public static String getToken(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getString(KEY_TOKEN, null);
    }

}
