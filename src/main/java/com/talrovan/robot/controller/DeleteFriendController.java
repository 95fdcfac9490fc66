/*
 * Removes a friend by passing the friend id and this controller's id to GroupService.delFriend.
 */
package com.talrovan.robot.controller;

import com.talrovan.robot.service.GroupService;
import com.talrovan.robot.view.activity.base.BaseView;

public class DeleteFriendController extends BaseTcpController {

    public DeleteFriendController(BaseView baseView) {
        super(baseView);
    }

    public void delFriend(String friendId) {
        GroupService.delFriend(friendId, id);
    }
}
