package com.talrovan.robot.view.activity.base;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;


import com.talrovan.robot.R;
import com.talrovan.robot.common.application.RobotApplication;
import com.talrovan.robot.common.constant.Constant;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.SharedPreferenceUtil;
import com.talrovan.robot.common.utils.comutils.ToastUtils;

import pub.devrel.easypermissions.EasyPermissions;

import java.io.File;
import java.util.Locale;

/**
 * 基础类: BaseAppCompatActivity (context, bundle, the header, the loading counter, init()) plus what the screens
 * use beyond it.
 * <p>
 * Subclasses set their layout in init() before super.init(), which looks up the header.
 */
@SuppressWarnings("deprecation")
public abstract class BaseActivity extends BaseAppCompatActivity {

    /**
     * 拍照保存的文件名, in Common.getImageCacheDir(context)
     */
    public static final String TEMP_JPG_PHOTOGRAPH = Constant.TEMP_JPG;
    /**
     * openPhotograph() result code, as the subclasses' onActivityResult expect it
     */
    protected static final int REQUEST_PHOTOGRAPH = 2001;
    protected static final int REQUEST_ALBUM = 2002;
    private static final int RC_CALL_PHONE = 27;

    /**
     * 加载进度框
     */
    protected ProgressDialog progressHUD;

    private boolean mDestroyed;
    /**
     * Font-size level applied to the views; new views start at 2 (see Common.overrideNewViewFonts).
     */
    private int orignFontSize = SharedPreferenceUtil.Font_Normal;
    /**
     * Number waiting for the call permission.
     */
    private String pendingCallNumber;

    public BaseActivity() {
        // Nested showLoading() calls are counted; the dialog goes with the last hideLoading().
        initTaskCount();
    }

    /**
     * 多语言: the language RobotApplication holds, as SelectLanguageActivity picked it ("cn", "en"; none follows the system).
     */
    @Override
    protected void attachBaseContext(Context base) {
        String language = ((RobotApplication) base.getApplicationContext()).getLanguage();
        if (!TextUtils.isEmpty(language)) {
            Configuration config = new Configuration(base.getResources().getConfiguration());
            config.setLocale(new Locale(language));
            base = base.createConfigurationContext(config);
        }
        super.attachBaseContext(base);
    }

    /**
     * Looks up the header and links its blur to getBlurredView(); subclasses call setContentView
     * before super.init(), otherwise no header is found yet.
     */
    @Override
    protected void init() {
        super.init();
        initBlur();
    }

    /**
     * With the frosted-glass setting on, the header blurs the view getBlurredView() names and
     * redraws when it scrolls; with it off that blur is hidden. Screens naming no view keep the
     * header as their layout has it.
     */
    private void initBlur() {
        int blurredId = getBlurredView();
        if (appHeaderComponent == null || blurredId == 0) {
            return;
        }
        View blurred = findViewById(blurredId);
        if (blurred != null && isMaterialEnable()) {
            appHeaderComponent.setBlurredView(blurred);
            appHeaderComponent.enableBlur(true);
            blurred.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    appHeaderComponent.invalidBlur();
                }
            });
        } else {
            appHeaderComponent.enableBlur(false);
        }
    }

    /**
     * Id of the view the header blurs, 0 for none.
     */
    protected int getBlurredView() {
        return 0;
    }

    /**
     * 磨砂效果是否开启
     */
    public boolean isMaterialEnable() {
        return SharedPreferenceUtil.isMaterialEnabled();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // picks up a font size changed on another screen
        checkFontSize();
    }

    @Override
    protected void onDestroy() {
        mDestroyed = true;
        if (progressHUD != null && progressHUD.isShowing()) {
            progressHUD.dismiss();
        }
        super.onDestroy();
    }

    public boolean ismDestroyed() {
        return mDestroyed;
    }

    /**
     * Applies only the difference between the applied and the stored font size to the content
     * views, so repeated calls never compound.
     */
    protected void checkFontSize() {
        int fontSize = SharedPreferenceUtil.getFontSize();
        View content = findViewById(android.R.id.content);
        if (content != null && orignFontSize != fontSize) {
            Common.overrideFonts(content, Common.calcFontSizeDeltaPX(orignFontSize, fontSize));
            orignFontSize = fontSize;
        }
    }

    @Override
    public boolean ableUpdate() {
        return !isFinishing() && !mDestroyed;
    }

    @Override
    public void showLoading() {
        // Like hideLoading, the count and the dialog only change on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    showLoading();
                }
            });
            return;
        }
        // Every call raises the task count and should be paired with one hideLoading().
        incTaskCount();
        if (isFinishing() || mDestroyed) {
            return;
        }
        if (progressHUD == null) {
            // Built lazily and reused. It is cancelable, so the user can close it while tasks
            // are still counted.
            progressHUD = new ProgressDialog(context, R.style.app_progress_dialog);
            progressHUD.setMessage(getString(R.string.app_progress_dialog_text));
            progressHUD.setCancelable(true);
        }
        if (!progressHUD.isShowing()) {
            progressHUD.show();
        }
    }

    @Override
    public void hideLoading() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    hideLoading();
                }
            });
            return;
        }
        decTaskCount();
        // The dialog stays up while other counted tasks remain.
        if (!tasksAllFinish()) {
            return;
        }
        if (progressHUD != null && progressHUD.isShowing()) {
            progressHUD.dismiss();
        }
    }

    public void toastNetworkError() {
        ToastUtils.showToastShort(context, R.string.error_network);
    }

    /**
     * 设置顶部导航标题; the helpers below do nothing when the layout has no header.
     */
    public void setAppHeaderComponentTitle(int title) {
        if (getAppHeaderComponent() != null) {
            appHeaderComponent.setTitleView(title);
        }
    }

    /**
     * 网页样式的返回按钮
     */
    protected void setAppHeaderComponentBack() {
        if (getAppHeaderComponent() != null) {
            appHeaderComponent.setLeftView();
        }
    }

    /**
     * Asks to call the number; on yes, and with the call permission (asked for if missing),
     * doCall(number) dials. An empty number does nothing.
     */
    public void gotoCall(final String number) {
        if (TextUtils.isEmpty(number)) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(number)
                .setPositiveButton(R.string.base_call, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (EasyPermissions.hasPermissions(context, Manifest.permission.CALL_PHONE)) {
                            doCall(number);
                        } else {
                            pendingCallNumber = number;
                            EasyPermissions.requestPermissions(BaseActivity.this,
                                    getString(R.string.base_call_permission), RC_CALL_PHONE,
                                    Manifest.permission.CALL_PHONE);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * 拨打电话
     */
    protected void doCall(String number) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the screen's @AfterPermissionGranted methods and PermissionCallbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        if (requestCode == RC_CALL_PHONE && pendingCallNumber != null) {
            String number = pendingCallNumber;
            pendingCallNumber = null;
            if (EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE)) {
                doCall(number);
            }
        }
    }

    /**
     * 拍照: the camera writes TEMP_JPG_PHOTOGRAPH in the image cache; the result comes back to
     * onActivityResult with REQUEST_PHOTOGRAPH (2001).
     */
    protected void openPhotograph() {
        File file = new File(Common.getImageCacheDir(context), TEMP_JPG_PHOTOGRAPH);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Common.openFileAsUri(this, file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_PHOTOGRAPH);
    }

    /**
     * 相册选图; the picked image's uri comes back to onActivityResult with REQUEST_ALBUM.
     */
    public void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * 扫一扫; screens that scan override it.
     */
    public void gotoScan() {
    }
}
