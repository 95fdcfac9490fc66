/*
 * Runs the app's start screen and registers vendor push tokens. onCreate first checks, on devices
 * whose stored OS model is "hw", that HMS is installed, then shows the splash image and either
 * waits two seconds or shows the privacy agreement dialog. Accepting the agreement stores the
 * consent flag, builds the OSS client in Globals.oss and runs splashTask, which routes to
 * MainActivity or login. The static members collect push tokens from the Huawei, vivo, Mi, OPPO or
 * Honor paths. tokenListener uploads each token on NotifyService.single and first drops the
 * previous user's token when the user has changed.
 */
package com.talrovan.robot.newactivity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.talrovan.robot.R;
import com.talrovan.robot.common.application.Globals;
import com.talrovan.robot.common.constant.AppConstant;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.ExecutorsUtils;
import com.talrovan.robot.common.utils.SharedPreferenceUtil;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.controller.UserHttpController;
import com.talrovan.robot.newactivity.me.LoginActivity;
import com.talrovan.robot.newservice.MIArrPusher;
import com.talrovan.robot.newservice.NotifyService;
import com.talrovan.robot.pushlibrary.Pusher;
import com.talrovan.robot.view.activity.MainActivity;
import com.talrovan.robot.view.component.SecretAgreementDialog;
import com.talrovan.robot.vo.ResultModel;
import com.squareup.okhttp.Response;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

public class SplashActivity extends Activity {

    /**
     * Created when the activity is constructed, so it posts to the main thread; both splashTask
     * and the image runnable run there, and onDestroy removes splashTask from this handler.
     */
    Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the runnable below looks up R.id.logo.
        setContentView(R.layout.activity_splash2);

        // 检查平台service服务是否打开, 如果没打开，则提示打开
        checkPlatformNotifyServiceEnabled(new Runnable() {
            @Override
            public void run() {

                // The runnable runs at once, or later through Pusher's HMS dialog, so the view
                // lookup and agreement handling wait for that check.
                final ImageView page = (ImageView)findViewById(R.id.logo);

                // Once setSecretAgreed has run on either dialog path, later launches take the
                // delayed branch without a dialog.
                boolean isSecretAgreed = SharedPreferenceUtil.isSecretAgreed();

                if (isSecretAgreed) {
                    // Returning users see the splash for 2000 ms before routing; the dialog paths
                    // post splashTask with no delay because the dialog already held the screen.
                    handler.postDelayed(splashTask, 2000);
                    // Globals.oss is assigned only after consent, on each path that runs
                    // splashTask, so code that reads it depends on this flow having run.
                    Globals.oss = new OSSClient(SplashActivity.this, AppConstant.OSS_ENDPOINT, new OSSPlainTextAKSKCredentialProvider("YOUR_OSS_ACCESS_KEY_ID", "YOUR_OSS_ACCESS_KEY_SECRET"));
                } else {
                    final SecretAgreementDialog agreementDialog = SecretAgreementDialog.getInstance();
                    agreementDialog.setOkListener(new SecretAgreementDialog.OnOkListener() {
                        @Override
                        public void onOk() {
                            SharedPreferenceUtil.setSecretAgreed();
                            Globals.oss = new OSSClient(SplashActivity.this, AppConstant.OSS_ENDPOINT, new OSSPlainTextAKSKCredentialProvider("YOUR_OSS_ACCESS_KEY_ID", "YOUR_OSS_ACCESS_KEY_SECRET"));
                            // Queues splashTask on the main looper, so routing runs after this
                            // click callback returns.
                            handler.post(splashTask);
                        }
                    }).setCancelListener(new SecretAgreementDialog.OnCancelListener() {
                        // Message for a user who declines; showAlertScreet repeats the same text.
                        String s = "我们非常重视对您个人信息的保护，承诺严格按照电子人隐私权政策保护及处理您的信息，如不同意该政策，很遗憾我们将无法提供服务";
                        @Override
                        public void onCancel() {
                            // Declining does not exit by itself: this dialog either reopens the
                            // agreement through showAlertScreet or quits, and splashTask is never
                            // posted here.
                            AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                            builder.setTitle("温馨提示")
                                    .setMessage(s)
                                    .setPositiveButton("再次查看", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            showAlertScreet();
                                        }
                                    })
                                    .setNegativeButton("退出应用", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Nothing is saved on this path, so the agreement
                                            // dialog appears again on the next launch.
                                            finish();
                                        }
                                    });
                            builder.create().show();
                        }
                    }).show(getFragmentManager(), "0");
                }

                // 大图展示
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted as its own message, so the logo appears whichever agreement
                        // branch ran; in the agreed branch it runs well before the 2000 ms
                        // splashTask.
                        page.setVisibility(View.VISIBLE);
                        // Memory and disk caching are off, so the drawable is decoded fresh on
                        // every launch; the target's loop count of 1 plays an animated drawable
                        // once.
                        Glide.with(SplashActivity.this)
                                .load(R.drawable.splash_hi)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .dontAnimate()
                                .fitCenter()
                                .into(new GlideDrawableImageViewTarget(page, 1));
                    }
                });
            }
        });
    }
    /**
     * Shows the agreement again with the same accept handling as onCreate; declining reaches
     * "再次查看" again, which calls this method, so the user can cycle until accepting or quitting.
     */
    public void showAlertScreet(){
        SecretAgreementDialog   agreementDialog1 = SecretAgreementDialog.getInstance();
        agreementDialog1.setOkListener(new SecretAgreementDialog.OnOkListener() {
            @Override
            public void onOk() {
                SharedPreferenceUtil.setSecretAgreed();
                Globals.oss = new OSSClient(SplashActivity.this, AppConstant.OSS_ENDPOINT, new OSSPlainTextAKSKCredentialProvider("YOUR_OSS_ACCESS_KEY_ID", "YOUR_OSS_ACCESS_KEY_SECRET"));
                handler.post(splashTask);
            }
        }).setCancelListener(new SecretAgreementDialog.OnCancelListener() {
            String s = "我们非常重视对您个人信息的保护，承诺严格按照电子人隐私权政策保护及处理您的信息，如不同意该政策，很遗憾我们将无法提供服务";
            @Override
            public void onCancel() {
                AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                builder.setTitle("温馨提示")
                        .setMessage(s)
                        .setPositiveButton("再次查看", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showAlertScreet();
                            }
                        })
                        .setNegativeButton("退出应用", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                builder.create().show();
                // The toast is the only difference from the first decline handler.
                ToastUtils.showToastShort(SplashActivity.this,"需要您同意隐私协议");

            }
        }).show(getFragmentManager(),"0");
    }


    /**
     * Routing step, run only after consent; each path clears the task's activities and opens the
     * next screen.
     */
    Runnable splashTask = new Runnable() {
        @Override
        public void run() {

            // 如果屏幕尺寸还没保存，设置屏幕尺寸
            if (SharedPreferenceUtil.getScreenWidth() == 0) {
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int screenHeight = dm.heightPixels;
                int screenWidth = dm.widthPixels;
                SharedPreferenceUtil.setScreenWidth(screenWidth, screenHeight);
            }

            // 读取TagLogin
            SharedPreferences tag = getSharedPreferences("TagLogin", MODE_PRIVATE);
            // Defaults to false and is set true during the first run, so on the first run after
            // install or a data clear this check reads false and routing goes to login even if
            // isLogin is true.
            boolean isFirstLogin = tag.getBoolean("isFirstLogin", false);
            if (!isFirstLogin) {
                SharedPreferences.Editor edit = tag.edit();
                edit.putBoolean("isFirstLogin", true);
                edit.apply();
            }

            //获取是否登录
            boolean isLogin = SharedPreferenceUtil.isLogin();

            // The main screen needs both flags. For example, on a first launch isFirstLogin is
            // false and gotoLogin runs; on a later launch with isLogin true, both flags hold and
            // the MainActivity branch runs.
            if (isFirstLogin && isLogin) {
                if (!isLogin) {
                    gotoLogin();
                } else if (isFirstLogin) {
                    // Finishes this activity and those below it with the same affinity, so Back
                    // from the next screen does not return here.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    finishAnim();
                }
            } else {
                gotoLogin();
            }
        }
    };

    private void gotoLogin() {
        finishAffinity();
        LoginActivity.start(SplashActivity.this);
        finishAnim();
    }

    /**
     * Must follow startActivity or finish to replace the default transition with the push-right
     * animations.
     */
    private void finishAnim() {
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back is ignored while the splash waits or a dialog is shown.
        Log.d("SplashActivity", "back pressed");
    }

    @Override
    protected void onDestroy() {
        // Drops a pending delayed splashTask so it cannot start the next screen after this
        // activity is destroyed.
        handler.removeCallbacks(splashTask);
        super.onDestroy();
    }

    /**
     * Shared by every vendor path. pushType marks the source (3 vivo, 4 OPPO, 5 Honor) but the
     * body never reads it. The work runs on NotifyService.single, so the blocking HTTP calls stay
     * off the caller's thread.
     */
    public static final Pusher.TokenListener tokenListener = new Pusher.TokenListener() {
        @Override
        public void onToken(final int pushType, final String token) {
            Log.e("3535", "token:" + token);
            NotifyService.single.execute(new Runnable() {
                @Override
                public void run() {
                    // 上传token
                    final String userId = Common.getUserMemIdStr();
                    // Last token uploaded successfully for this user, stored per user id.
                    String platformToken = SharedPreferenceUtil.getPlatformNotifyToken(userId);

                    // A missing or changed token first triggers cleanup of the previous owner's
                    // entry.
                    if (platformToken == null || !platformToken.equals(token)) {

                        // 清除上个人的token
                        String preNotifyTokenOwner = SharedPreferenceUtil.getPreviousNotifyTokenOwner();

                        // For example, if the previous owner is "A" and the current user is "B",
                        // the server delete for A runs asynchronously through ExecutorsUtils while
                        // A's local entry is cleared at once, without waiting for it.
                        if (preNotifyTokenOwner != null && !preNotifyTokenOwner.equals(userId)) {
                            String oldToken = SharedPreferenceUtil.getPlatformNotifyToken(preNotifyTokenOwner);
                            ExecutorsUtils.execute(new Runnable() {
                                @Override
                                public void run() {
                                    UserHttpController.deleteNotifyToken(preNotifyTokenOwner, oldToken);
                                }
                            });

                            SharedPreferenceUtil.setPlatformNotifyToken(preNotifyTokenOwner, null);
                        }

                        // With a null token the cleanup above still happens, but nothing is
                        // uploaded.
                        if (token == null) return;

                        // 把token更新上去
                        Response response = UserHttpController.updateNotifyToken(userId, token);

                        try {
                            // Any exception while reading or parsing the body is logged and the
                            // stored token is left as it was.
                            String respData = response.body().string();

                            ResultModel result = ResultModel.getResponseResult(respData);
                            if (result != null && result.isSuc()) {
                                SharedPreferenceUtil.setPlatformNotifyToken(userId, token);
                            }

                        } catch (Exception e) {
                            Log.e("SplashActivity", "update notify token failed", e);
                        }
                    } else {
                        // token没变，也重新上传
                        Response response = UserHttpController.updateNotifyToken(userId, token);

                        try {
                            String respData = response.body().string();

                            ResultModel result = ResultModel.getResponseResult(respData);
                            if (result != null && result.isSuc()) {
                                SharedPreferenceUtil.setPlatformNotifyToken(userId, token);
                            }

                        } catch (Exception e) {
                            Log.e("SplashActivity", "re-upload notify token failed", e);
                        }
                    }
                }
            });
        }
    };

    /**
     * Lets an OPPO token enter the shared upload path as type 4; context is not used.
     */
    public static void updateOppoToken(Context context, String token) {
        tokenListener.onToken(4, token);
    }

    /**
     * Same as the OPPO entry point, but reports type 5.
     */
    public static void updateHonorToken(Context context, String token) {
        tokenListener.onToken(5, token);
    }


    /**
     * Picks the vendor from the stored OS model string on a new thread: "hw" goes through Pusher's
     * HMS init, "vivo" turns on push, "mi" registers through MIArrPusher, and any other value does
     * nothing.
     */
    public static void updateNotifyToken(final Context context) {

        // 获取pushtoken
        Log.e("3535", "updateNotifyToken");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e("3535", "updateNotifyToken thread");
                String osModel = SharedPreferenceUtil.getOsModelStr();
                if (osModel.equals("hw")) {
                    Pusher.getInstance().initHWApi(context, tokenListener);
                } else if (osModel.equals("vivo")) {
                    PushClient instance = PushClient.getInstance(context);
                    instance.turnOnPush(new IPushActionListener() {
                        @Override
                        public void onStateChanged(int state) {
                            // Only state 0 is treated as success; only then is the registration id
                            // read and forwarded as type 3.
                            if (state == 0) {
                                String token = PushClient.getInstance(context).getRegId();

                                tokenListener.onToken(3, token);
                            }
                        }
                    });
                } else if (osModel.equals("mi")) {
                    MIArrPusher.getInstance()._registerArrMI(context, tokenListener, "SplashActivity");
                }
            }
        }).start();
    }


    // 检查平台service服务是否打开, 如果没打开，则提示打开
    private void checkPlatformNotifyServiceEnabled(Runnable runnable) {
        // Only the "hw" model is checked; other models run the runnable synchronously, so onCreate
        // continues at once.
        Log.e("3535", "checkPlatformNotifyServiceEnabled");
        String osModel = SharedPreferenceUtil.getOsModelStr();
        if (osModel.equals("hw")) {
            // 判断是否安装了HMS
            if (!Common.isHMSInstalled(this)) {
                // Without HMS the runnable is handed to Pusher's dialog, and the splash flow
                // continues only if that dialog invokes it.
                Pusher.getInstance().showNeedHMSDialog(this, runnable);
            } else {
                runnable.run();
            }
        } else {
            runnable.run();
        }
    }



}
