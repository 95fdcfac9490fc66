/*
 * Publishes a group notice by calling the global TCP chat client directly with the group id,
 * title, watchOutLevel and this controller's id.
 */
package com.talrovan.robot.controller;

import com.talrovan.robot.common.application.Globals;
import com.talrovan.robot.view.activity.base.BaseView;

/**
 * 发群公告
 */
public class GroupTcpController extends BaseTcpController {

    public GroupTcpController(BaseView baseView) {
        super(baseView);
    }

    public void groupNotice(String groupId, String title, int watchOutLevel) {
        Globals.sTcpClientChat.groupNotice(groupId, title, watchOutLevel, id);
    }
}
