/*
 * Thin registration and phone-check layer: each method forwards its arguments to the matching
 * static UserService call and appends the inherited id field, adding no checks of its own.
 */
package com.talrovan.robot.controller;

import com.talrovan.robot.service.UserService;
import com.talrovan.robot.view.activity.base.BaseView;

public class RegisterController extends BaseTcpController {
    public RegisterController(BaseView baseView) {
        super(baseView);
    }

    public void userRegister(String phone) {

        UserService.userRegister(phone, id);
    }

    public void userRegister(String phone, String pwd) {
        UserService.userRegister(phone, pwd, id);
    }

    public void phoneNumAgainValid(String phone) {
        UserService.phoneNumAgainValid(phone, id);
    }

    public void fullPhoneNumAgainValid(String phone) {
        UserService.fullPhoneNumAgainValid(phone, id);
    }

    /**
     * Here the phone number travels as a long, unlike the String phone of the other methods.
     */
    public void phoneNumValid(long phoneNum, String pwd, String code) {
        UserService.phoneNumValid(phoneNum, pwd, code, id);
    }
}
