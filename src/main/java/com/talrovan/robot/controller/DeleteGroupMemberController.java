/*
 * Removes one member from a group through GroupService, sending the group id, member id and this
 * controller's id.
 */
package com.talrovan.robot.controller;

import com.talrovan.robot.service.GroupService;
import com.talrovan.robot.view.activity.base.BaseView;

public class DeleteGroupMemberController extends BaseTcpController {

    public DeleteGroupMemberController(BaseView baseView) {
        super(baseView);
    }

    public void deleteGroupMember(String groupId, String userId) {
        GroupService.deleteGroupMember(groupId, userId, id);
    }
}
