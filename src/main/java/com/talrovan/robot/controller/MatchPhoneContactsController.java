/*
 * Sends phone numbers and names, each as one string, to UserService.mathChPhoneContacts with this
 * controller's id.
 */
package com.talrovan.robot.controller;

import com.talrovan.robot.service.UserService;
import com.talrovan.robot.view.activity.base.BaseView;

public class MatchPhoneContactsController extends BaseTcpController {
    public MatchPhoneContactsController(BaseView baseView) {
        super(baseView);
    }

    public void mathChPhoneContacts(String phones, String names) {
        UserService.mathChPhoneContacts(phones, names, id);
    }
}
