/*
 * Sends an add-friend request through GroupService and passes this controller's id, which
 * BaseTcpController matches against the bracketed prefix of reply packets on the bus.
 */
package com.talrovan.robot.controller;

import com.talrovan.robot.service.GroupService;
import com.talrovan.robot.view.activity.base.BaseView;

public class AddFriendControll extends BaseTcpController {
    public AddFriendControll(BaseView baseView) {
        super(baseView);
    }

    //添加好友
    public void addFriend(String myDzrId, String friendDzrId, String applyInfo, String info, boolean isDzr) {

        GroupService.addFriend(myDzrId, friendDzrId, applyInfo, info, isDzr, id);
    }
}
