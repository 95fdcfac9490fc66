/*
 * Settings screen for resetting the password, deleting the account and exiting the app. Exit, and
 * account deletion once the server confirms it, run the same local sign-out sequence. That
 * sequence broadcasts an in-package heartbeat-stop action, clears the last heartbeat, calls
 * LoginActivity.startClearBefore and marks the user logged out. It then asks the server, on
 * NotifyService.single, to delete the push token, and clears the local token only on success. Exit
 * also calls ExitAppController first. updateView recognises the exit-login TCP reply and only logs
 * it.
 */
package com.talrovan.robot.view.activity.me;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.talrovan.robot.R;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.SharedPreferenceUtil;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.common.utils.dbopration.DbOperation;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.controller.BaseTcpController;
import com.talrovan.robot.controller.ExitAppController;
import com.talrovan.robot.controller.UserHttpController;
import com.talrovan.robot.newactivity.me.LoginActivity;
import com.talrovan.robot.newactivity.me.RegistPasswordActivity;
import com.talrovan.robot.newdb.DZRMemberDB;
import com.talrovan.robot.newservice.NotifyService;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.component.FontArrowComponent;
import com.talrovan.robot.vo.ResultModel;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.zb.client.poco.ZBServicePacket;

import java.io.IOException;
import java.util.HashMap;

/**
 * 设置界面
 */
public class SetActivity extends BaseActivity {
    FontArrowComponent btPassword;//修改密码
    FontArrowComponent btnLoginOut;//注销
    Button btExitApp;//退出程序
    /**
     * Holds this activity so the anonymous listeners and HTTP callbacks can use it as a Context.
     */
    Context mContext;

    @Override
    public void init() {
        // The layout is set before super.init() and initWidget(), because initWidget finds its
        // buttons in it.
        setContentView(R.layout.activity_set);
        super.init();
        mContext = this;
        initWidget();
    }


    private void initWidget() {
        btPassword = (FontArrowComponent) findViewById(R.id.password);//修改密码
        btPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the stored member record of the current user to get the phone number with
                // its prefix. The member id is narrowed to int for resetPasswd.
                DZRMemberDB dzrMemberDB = DbOperation.queryBaseDBByMemId();
                RegistPasswordActivity.resetPasswd(SetActivity.this, dzrMemberDB.getPhoneWithPrefix(), (int)Common.getUserMemId());
            }
        });
        btnLoginOut = (FontArrowComponent) findViewById(R.id.logout);//注销
        btnLoginOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion only happens from the positive button; the negative button does
                // nothing.
                AlertDialog.Builder alertDiag = new AlertDialog.Builder(SetActivity.this);
                alertDiag.setMessage("请确定是否进行帐号注销,注销帐号将清楚你的帐号信息！");
                alertDiag.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                     @Override
                            public void onClick(DialogInterface dialog, int which) {
                                        // The member id is read when the user confirms, not when
                                        // the dialog was opened.
                                        String memId = Common.getUserMemIdStr();
                                        cancelAccout(memId);
                         }
                     }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int which) {
                     }
                });
                // Not cancelable, so back presses and outside touches do not dismiss the dialog;
                // the user must pick one of the two buttons.
                alertDiag.setCancelable(false);
                alertDiag.show();
            }
        });
        btExitApp = (Button) findViewById(R.id.exitApp);//退出程序
        btExitApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured before any sign-out step, so the token lookup and the server-side
                // delete both target the account that was signed in.
                final String oldMemId = Common.getUserMemIdStr();
                new ExitAppController(SetActivity.this).exitApp();
                Intent startMyService = new Intent();
                startMyService.setAction("com.talrovan.robot.stopAndSend.heartbeat");
                // setPackage limits delivery of the broadcast to receivers inside this app.
                startMyService.setPackage(getPackageName());
                sendBroadcast(startMyService);
                SharedPreferenceUtil.clearLastHeartBeat();
                LoginActivity.startClearBefore(mContext);
                SharedPreferenceUtil.setLogin(false);
                final String oldNotifyToken = SharedPreferenceUtil.getPlatformNotifyToken(oldMemId);
                // The token delete runs on the NotifyService.single executor instead of inside the
                // click handler.
                NotifyService.single.execute(new Runnable() {
                    @Override public void run() {
                        Response response = UserHttpController.deleteNotifyToken(oldMemId, oldNotifyToken);
                        try {
                            ResultModel model = ResultModel.getResponseResult(response.body().string());
                            // 本地清空token
                            if (model != null && model.isSuc()) {
                                SharedPreferenceUtil.setPlatformNotifyToken(null, null);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });

    }

    /**
     * Posts {"id": memId} to the delete endpoint. On a network failure it shows a toast and
     * returns false. On success it runs the same sign-out steps as the exit button, except that
     * ExitAppController is not called.
     */
    private void cancelAccout(String memId) {
        HashMap<String, Object> mapParam = new HashMap<String, Object>();
        mapParam.put("id", memId);
        OkHttpUtils2.shareInstance().postPassWord("/general/tMember/deleteData", mapParam, new OkHttpUtils2.HttpResponse() {
            @Override
            public boolean onFailure(Request request, IOException e) {
                ToastUtils.showToastShort(mContext, "操作失败");
                return false;
            }

            @Override
            public void onResponseSuc(final String body) throws IOException {
                ToastUtils.showToastShort(mContext, "操作成功");
                // This local shadows the memId parameter and is read again from Common when the
                // response arrives.
                final String memId = Common.getUserMemIdStr();
                Intent startMyService = new Intent();
                startMyService.setAction("com.talrovan.robot.stopAndSend.heartbeat");
                startMyService.setPackage(getPackageName());
                sendBroadcast(startMyService);
                SharedPreferenceUtil.clearLastHeartBeat();
                LoginActivity.startClearBefore(mContext);
                SharedPreferenceUtil.setLogin(false);
                final String oldNotifyToken = SharedPreferenceUtil.getPlatformNotifyToken(memId);
                NotifyService.single.execute(new Runnable() {
                    @Override public void run() {
                        Response response = UserHttpController.deleteNotifyToken(memId, oldNotifyToken);
                        try {
                            ResultModel model = ResultModel.getResponseResult(response.body().string());
                            // 本地清空token
                            if (model != null && model.isSuc()) {
                                SharedPreferenceUtil.setPlatformNotifyToken(null, null);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean updateView(ZBServicePacket servicePacket, BaseTcpController controller) {
        // Returns true only when the packet's backMethod equals the USER_EXIT_LOGIN_EVT id, and
        // false for every other packet. A packet must carry a backMethod, or equals is called on
        // null.
        if (servicePacket.getBackMethod().equals(RxEvents.USER_EXIT_LOGIN_EVT.getId())) {
            Log.d("SetActivity:exitapp", servicePacket.jsonObject.toString());
            return true;
        }
        return false;

    }

}
