/*
 * Starts password and QR-code logins through UserService, each tagged with this controller's id.
 */
package com.talrovan.robot.controller;

import android.content.Context;

import com.talrovan.robot.common.application.Globals;
import com.talrovan.robot.common.utils.SharedPreferenceUtil;
import com.talrovan.robot.service.UserService;
import com.talrovan.robot.view.activity.base.BaseView;

public class LoginController extends BaseTcpController {

    public LoginController(BaseView baseView) {
        super(baseView);
    }

    public void login(String account, String password, boolean first, String imei) {
        UserService.userLogin(account, password, first, imei, id);
    }
    /**
     * Same as the overload above, with a device string added.
     */
    public void login(String account, String password, boolean first, String imei, String device) {
        UserService.userLogin(account, password, first, imei, device, id);
    }


    /**
     * Besides qrData, sends the current user's phone number with prefix and the value
     * SharedPreferenceUtil.openSesame2 returns for the context, so Globals.sUserUserInfo() must
     * already return a user.
     */
    public void qrLogin(Context context, String qrData) {
        UserService.qrLogin(qrData, Globals.sUserUserInfo().getPhoneWithPrefix(), SharedPreferenceUtil.openSesame2(context), id);
    }

}
