/*
 * Implements the push backend for HMS (Huawei Mobile Services): token lookup, turning push on and
 * off, an install prompt for HMS, and launcher badge counts. _initHWApi stores the listener and
 * then resolves a token in this order: the cached field, then HmsInstanceId with the app id from
 * the AGConnect config, then the static token kept by OldHWTokenService. Every result goes through
 * setHwToken, which caches it and passes only non-empty tokens to the listener. OldHWTokenService
 * also calls setHwToken when the push service issues a new token, so a registered listener
 * receives later tokens as well.
 */
package com.talrovan.robot.pushlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.CompoundButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;

public class HWPusher extends Pusher {
    /**
     * Cleared by the first failing badge call, after which _setBadgeNum returns at once; because
     * getInstance hands out the single BuildConfig.PUSHER, this lasts for the whole process.
     */
    private boolean isSupportedBade = true;
    /**
     * Written only by setHwToken, which both getHWToken and OldHWTokenService.onNewToken call.
     */
    private String hwToken;

    /**
     * Null until _initHWApi runs, so a token that arrives earlier is cached but not delivered.
     */
    private TokenListener listener;

    @Override
    protected Object _initHWApi(Context context, TokenListener listener) {
        // The listener must be stored before the lookup, because setHwToken at the end of
        // getHWToken delivers through it.
        this.listener = listener;
        getHWToken(context);
        return this;
    }

    @Override
    protected void _turnOffHW(Context context) {
        HmsMessaging.getInstance(context).turnOffPush().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                task.isSuccessful();
            }
        });
    }

    @Override
    protected void _turnOnHW(Context context) {
        HmsMessaging.getInstance(context).turnOnPush().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                task.isSuccessful();
            }
        });
    }

    private void getHWToken(Context context) {
        // Starts from the cached value; when it is non-empty the lookup is skipped and setHwToken
        // reports the same token again, so a newly set listener still receives it.
        String hwToken = this.hwToken;
        if (TextUtils.isEmpty(this.hwToken)) {
            String appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");

            try {
                // On ApiException the local keeps its earlier empty value and the fallback below
                // is tried.
                hwToken = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
            } catch (ApiException e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(hwToken)) {
                // Falls back to the token last captured by OldHWTokenService.onNewToken, which is
                // null if none has arrived yet.
                hwToken = OldHWTokenService.getToken();
            }

            if (TextUtils.isEmpty(hwToken)) {
                Log.e("HWPusher", "cannot get token.");
            }
        }

        // Reached on every path, so an empty result also overwrites the cached field; setHwToken
        // then skips the listener.
        setHwToken(hwToken);
    }

    void setHwToken(String hwToken) {
        this.hwToken = hwToken;
        if ( !TextUtils.isEmpty(hwToken) && null != listener) {
            listener.onToken(Pusher.TYPE_HW, hwToken);
        }
    }

    @Override
    protected void _showNeedHMSDialog(final Context context, final Runnable proceeding) {
        if (null != context) {
            // Mode 0 is Context.MODE_PRIVATE; the file holds only the opt-out flag.
            final SharedPreferences sp = context.getSharedPreferences("hw_pusher", 0);
            if (!sp.getBoolean("not_show_again", false)) {
                new MaterialDialog.Builder(context).checkBoxPrompt(("不再提醒"), false, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Saved on every toggle, so unchecking the box before closing clears the
                        // opt-out again.
                        sp.edit().putBoolean("not_show_again", isChecked).apply();
                    }
                })
                        .title("是否使用华为移动服务(HMS)?").content(("为了更好地推送消息到您的华为移动设备，需要您在华为应用市场APP中下载并使用华为移动服务(HMS)")).positiveText("去安装").onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        try {
                            // Exceptions such as no app handling the store Intent are swallowed,
                            // and the dialog still closes below.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE_NAME_HMS)));
                        } catch (Exception e) {
                            // nothing
                        }
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }else{
                            dialog.dismiss();
                        }
                    }
                })
                        .negativeText("忽略").onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }).cancelable(false)
                        .dismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Runs proceeding whichever button closed the dialog;
                                // cancelable(false) means the back key and outside touches cannot
                                // close it, so the caller waits for a button press.
                                proceeding.run();
                            }
                        }).build().show();
            } else {
                // Opted out: continue at once without showing any UI.
                proceeding.run();
            }
        } else {
            proceeding.run();
        }
    }

    @Override  //更新标记数量
    protected void _setBadgeNum(Context context, int badgeNum, String appPackage, String className) {
        if (!isSupportedBade) {
            return;
        }
        try {
            Bundle bunlde = new Bundle();
            bunlde.putString("package", appPackage); // 包名
            bunlde.putString("class", className);    // 类名
            bunlde.putInt("badgenumber", badgeNum);  // 数字
            // ContentResolver.call throws when no provider matches the authority, which lands in
            // the catch below.
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/ba" +
                    "dge/"), "change_badge", null, bunlde);

        } catch (Exception e) {
            // Any exception turns badge updates off for the rest of the process, so later calls
            // skip the provider call entirely.
            isSupportedBade = false;
        }
    }

}
