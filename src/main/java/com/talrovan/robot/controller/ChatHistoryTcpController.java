/*
 * Requests chat history over TCP, and each call passes this controller's id so BaseTcpController
 * can match the reply. The unread range comes through the global TCP client, and paged or
 * time-range history comes through ChatService.
 */
package com.talrovan.robot.controller;

import com.talrovan.robot.common.application.Globals;
import com.talrovan.robot.service.ChatService;
import com.talrovan.robot.view.activity.base.BaseView;

public class ChatHistoryTcpController extends BaseTcpController {
    public ChatHistoryTcpController(BaseView baseView) {
        super(baseView);
    }

    public void getRange(String myDzrId, String dzrId) {

        Globals.sTcpClient.getUnreadMiscRange(myDzrId, dzrId, id);

    }

    public void getHistory(String myDzrId, String talkDzrId, int flag, long lastTimeSpan, int count) {
        ChatService.getHistory(myDzrId, talkDzrId, flag, lastTimeSpan, count, id);
    }

    public void getRangeHistory(String myDzrId, String talkDzrId, int flag, long ts1, long ts2) {
        ChatService.getRangeHistory(myDzrId, talkDzrId, flag, ts1, ts2, id);
    }
}
