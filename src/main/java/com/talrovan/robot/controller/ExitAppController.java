/*
 * Calls UserService.exitApp with this controller's id as its only argument.
 */
package com.talrovan.robot.controller;

import com.talrovan.robot.service.UserService;
import com.talrovan.robot.view.activity.base.BaseView;

public class ExitAppController extends BaseTcpController {

    public ExitAppController(BaseView baseView) {
        super(baseView);
    }

    public void exitApp() {
        UserService.exitApp(id);
    }
}
