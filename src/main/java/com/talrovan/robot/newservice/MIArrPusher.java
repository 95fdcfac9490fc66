/*
 * Reports a Xiaomi push token that MiArrMessageReceiver stored, and remembers which activity a
 * tapped notification should open. One shared instance is used. _registerArrMI resolves the given
 * activity name against the app's declared activities, then passes the stored token to the
 * listener if there is one.
 */
package com.talrovan.robot.newservice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.talrovan.robot.pushlibrary.Pusher;

/**
 * 小米推送，与 HWPusher/XGPusher 同级。token 由系统在注册结果里交给 MiArrMessageReceiver 存下，这里只上报
 * 已存的 token；点击通知时打开注册时指定的界面。
 */
public class MIArrPusher extends Pusher {
    private static final MIArrPusher instance = new MIArrPusher();
    /**
     * Written on each registration and read by getLaunchActivity. It is null until the first
     * registration, or when no activity could be resolved.
     */
    private String launchActivity;

    public static MIArrPusher getInstance() {
        return instance;
    }

    /**
     * activity 为点击通知时打开的界面（简单类名或完整类名）。还没有 token 时不上报，等下次注册。
     */
    @Override
    public void _registerArrMI(Context context, TokenListener listener, String activity) {
        launchActivity = findActivity(context, activity);
        String token = _getMIArrToken(context);
        if (!TextUtils.isEmpty(token) && listener != null) {
            listener.onToken(Pusher.TYPE_MI, token);
        }
    }

    @Override
    protected String _getMIArrToken(Context context) {
        return MiArrMessageReceiver.getToken(context);
    }

    /**
     * 完整类名，注册前为 null。
     */
    public String getLaunchActivity() {
        return launchActivity;
    }

    /**
     * 本应用声明的、类名为 name 的 Activity；找不到时用桌面启动的那个。
     */
    private static String findActivity(Context context, String name) {
        PackageManager pm = context.getPackageManager();
        try {
            ActivityInfo[] activities = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            if (activities != null && !TextUtils.isEmpty(name)) {
                for (ActivityInfo a : activities) {
                    // A full name matches exactly and a simple name matches by its dotted suffix.
                    // For example, ChatActivity matches x.y.ChatActivity but not
                    // x.y.GroupChatActivity.
                    if (a.name.equals(name) || a.name.endsWith("." + name)) {
                        return a.name;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Falls back to the launcher activity, or null if the package has none.
        Intent launch = pm.getLaunchIntentForPackage(context.getPackageName());
        return launch != null && launch.getComponent() != null ? launch.getComponent().getClassName() : null;
    }
}
