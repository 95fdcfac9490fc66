/*
 * Accepts a friend request through the shared chat TCP client, passing the id field inherited from
 * BaseTcpController.
 */
package com.talrovan.robot.service;

import com.talrovan.robot.common.application.Globals;
import com.talrovan.robot.controller.BaseTcpController;
import com.talrovan.robot.view.activity.base.BaseView;

public class FriendService extends BaseTcpController{

    public FriendService(BaseView view) {
        super(view);
    }

    public void agreeAddFriend(String userId, String model){
        Globals.sTcpClientChat.agreeAddFriend(userId , model , id);
    }
}
