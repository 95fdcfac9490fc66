/*
 * Adds a friend to a group by passing the group id, friend id and this controller's id to
 * GroupService.
 */
package com.talrovan.robot.controller;

import com.talrovan.robot.service.GroupService;
import com.talrovan.robot.view.activity.base.BaseView;

public class ContactSelectListController extends BaseTcpController{
    public ContactSelectListController(BaseView baseView) {
        super(baseView);
    }

    public void addGroupMember(long groupId, String friendId) {
        GroupService.addGroupMember(groupId, friendId, id);
    }

}
