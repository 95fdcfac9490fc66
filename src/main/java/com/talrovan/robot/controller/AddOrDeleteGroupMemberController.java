/*
 * Edits a group's member list through GroupService and returns its string result, passing this
 * controller's id, which BaseTcpController matches against reply packets.
 */
package com.talrovan.robot.controller;

import com.talrovan.robot.service.GroupService;
import com.talrovan.robot.view.activity.base.BaseView;

public class AddOrDeleteGroupMemberController extends BaseTcpController {
    public AddOrDeleteGroupMemberController(BaseView baseView) {
        super(baseView);
    }

    public String editGroupMember(String dzrId, String groupId, String strDzrIDs) {
        return GroupService.editGroupMember(dzrId, groupId, strDzrIDs, id);
    }
}
