/*
 * Wraps two UserService calls: one taking a phone number, the other a new password and SMS code,
 * both tagged with this controller's id.
 */
package com.talrovan.robot.controller;

import com.talrovan.robot.service.UserService;
import com.talrovan.robot.view.activity.base.BaseView;

public class ForgetPWController extends BaseTcpController {
    public ForgetPWController(BaseView baseView) {
        super(baseView);
    }

    //验证手机号是否注册
    public void forgetPassword(String phone) {
        UserService.forgetPassword(phone, id);
    }

    //修改密码
    public void forgetPassword(String newPassword, String smsVeryCode) {
        UserService.forgetPassword(newPassword, smsVeryCode, id);
    }
}
