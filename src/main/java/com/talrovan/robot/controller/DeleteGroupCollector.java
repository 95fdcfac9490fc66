/*
 * Leaves a group by passing its id and this controller's id to GroupService.exitGroup.
 */
package com.talrovan.robot.controller;

import com.talrovan.robot.service.GroupService;
import com.talrovan.robot.view.activity.base.BaseView;

public class DeleteGroupCollector extends BaseTcpController {

    public DeleteGroupCollector(BaseView baseView) {
        super(baseView);
    }

    public void exitGroup(String groupId) {
        GroupService.exitGroup(groupId, id);
    }
}
