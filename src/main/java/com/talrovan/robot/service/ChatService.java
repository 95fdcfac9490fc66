/*
 * Offers static shortcuts that forward chat sends and history queries to the shared TCP chat
 * client held in Globals.
 */
package com.talrovan.robot.service;

import com.talrovan.robot.common.application.Globals;
import com.talrovan.robot.common.db.ChatMsgDB;

public class ChatService {

    public static void sendMsg(ChatMsgDB chatMsgDB , String groupId , long isAll){
        Globals.sTcpClientChat.sendMsg(chatMsgDB , groupId , isAll);
    }

    public static void sendTestMsg(String msg , long isAll){
        Globals.sTcpClientChat.sendTestMsg(msg , "test" , isAll);
    }

    public static void getHistory(String personId, String groupId, int sceneType, long maxMessageId, int minSize ,long limit){
        Globals.sTcpClientChat.getHistory(personId, groupId, sceneType, maxMessageId, null, minSize, limit);
    }

    /**
     * Reuses getHistory with startTime in the slot where getHistory passes null, null in the
     * minSize slot, and endTime in the limit slot.
     */
    public static void getRangeHistory(String personId, String groupId, int sceneType, long maxMessageId, long startTime, long endTime ){
        Globals.sTcpClientChat.getHistory(personId, groupId, sceneType, maxMessageId, startTime, null, endTime);
    }
}
