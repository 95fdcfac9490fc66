/*
 * Runs the "about" screen. It shows the app version label, and its onClick dispatches taps to
 * several actions: the market rating page, a manual upgrade check through UpgradeManager, two
 * bundled HTML pages, and an external site shown in ChatMenuWebView. init wires the listeners and
 * fills the version label once. onResume refreshes the material switch text from
 * SharedPreferenceUtil every time the screen returns to the foreground, so a change made while the
 * screen was paused shows up.
 */
package com.talrovan.robot.view.activity.me;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.SharedPreferenceUtil;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.activity.chat.ChatMenuWebView;
import com.talrovan.robot.view.component.FontArrowComponent;
import com.tencent.upgrade.core.UpgradeManager;
import com.tencent.upgrade.core.UpgradeReqCallbackForUserManualCheck;

public class AboutRobotActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Kept as a field because onResume rewrites its right-hand text after init has found it.
     */
    FontArrowComponent materialSwitch;
    /**
     * Holds whichever dialog update() built last, so that method can show it after choosing a
     * branch.
     */
    Dialog noticeDialog;
    @Override
    protected void init() {
        super.setContentView(R.layout.activity_about_robot);
        super.init();

        FontArrowComponent assess =(FontArrowComponent) findViewById(R.id.assess);
        assess.setOnClickListener(this);
        FontArrowComponent update = (FontArrowComponent) findViewById(R.id.update);
        update.setOnClickListener(this);
        materialSwitch = (FontArrowComponent) this.findViewById(R.id.materialSwitch);
        materialSwitch.setOnClickListener(this);
        findViewById(R.id.user_agreement).setOnClickListener(this);
        findViewById(R.id.secret_policy).setOnClickListener(this);
        findViewById(R.id.btnAct).setOnClickListener(this);

        // Called for its side effect of filling the version TextView; the returned text is not
        // used here.
        getVersion();
    }

    @Override
    protected void onResume() {
        super.onResume();
        materialSwitch.setRightText(getString(SharedPreferenceUtil.isMaterialEnabled()?R.string.on:R.string.off));
    }

    /**
     * Joins the R.string.dzr text, "v" and the package versionName. For example, versionName
     * "2.3.1" gives the resource text followed by "v2.3.1", and that text is set into
     * R.id.versions. If any exception is thrown, it is logged, the label is left as it was, and an
     * empty string is returned.
     */
    public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            String text = getString(R.string.dzr) + "v"+ version;
            ((TextView)findViewById(R.id.versions)).setText(text);
            return text;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Every clickable view registered in init has this activity as its listener, so the
            // view id picks the action.
            case R.id.assess:
                assess();
                break;
            case R.id.update:

                // Hands the whole check, and any prompt it shows, to UpgradeManager with the
                // callback meant for a user-started check.
                UpgradeManager.getInstance().checkUpgrade(true, null, new UpgradeReqCallbackForUserManualCheck());
                break;
            case R.id.user_agreement:
                // The agreement and policy pages load from the APK's assets, and the third
                // argument becomes the page title.
                ChatMenuWebView.startLink(this,"file:///android_asset/service_agreement.html","用户协议");
                break;
            case R.id.secret_policy:
                ChatMenuWebView.startLink(this,"file:///android_asset/secret_policy.html","隐私政策");
                break;

            case R.id.btnAct:
                ChatMenuWebView.startLink(this,"https://beian.miit.gov.cn/","ICP备案管理系统");
                break;
        }
    }

    /**
     * Asks any installed app that handles market URIs to show this package. If no such app exists,
     * ActivityNotFoundException is caught and a short toast is shown instead of crashing.
     */
    public void assess() {
        Uri uri = Uri.parse("market://details?id=" + getApplication().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToastShort(getApplication(), R.string.cannot_open_relative_market);
        }
    }

    /**
     * Builds one of two dialogs from the installed versionName. The first branch offers a download
     * button that opens the market and a dismiss button. The second says the app is current and
     * can be cancelled by tapping outside it.
     */
    public void update() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String mVersion_code = info.versionName;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            if (!mVersion_code.equals(mVersion_code)) {
                builder.setTitle("软件版本更新");
                builder.setMessage("有最新的软件包哦，亲快下载吧~");
                builder.setPositiveButton("下载",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Uri uri = Uri.parse("market://details?id=" + getApplication().getPackageName());
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                try {
                                    startActivity(goToMarket);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(getApplication(), "Couldn't launch the market !", Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton("以后再说",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                noticeDialog = builder.create();
            } else {
                builder.setTitle("更新");
                builder.setMessage("已经是最新版本");
                noticeDialog = builder.create();
                noticeDialog.setCanceledOnTouchOutside(true);
            }
            // Shown only if getPackageInfo succeeded; a NameNotFoundException is logged and no
            // dialog appears.
            noticeDialog.show();
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
    }
}
