/*
 * Builds request maps for group management, friend requests, chat sending, history paging, receipt
 * notices and PC update notices, and passes each to Globals.sTcpClientCallBack.sendData.
 * sendFriendsData and sendContactsData both use POS_APP_CONTACTS, the latter fetching the token
 * itself; sendChatData uses POS_APP_UMSG and accepts null as its final argument. Many requests add
 * device "phone". The token is Common.getToken(), or a new random UUID when none is stored.
 */
package com.talrovan.robot.common.utils.tcpclient;

import com.talrovan.robot.common.application.Globals;
import com.talrovan.robot.common.db.ChatMsgDB;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.vo.ChatVo;
import com.zb.client.poco.ServiceDef;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TcpClientChat extends BaseTcpClient {
    /**
     * 添加群成员
     *
     * @param groupId
     * @param friIds
     * @param timeout
     */
    public void addGroupMember(long groupId, String friIds, long timeout) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("groupId", groupId);
        map.put("friIds", friIds);
        map.put("device", "phone");
        // The event id is fixed from RxEvents.GROUP_ADD_GROUP_MEMBER_EVT; friIds goes out as a
        // single string, and groupId is a long here but a String elsewhere.
        sendContactsData(map, "GroupApp.addGroupMember", RxEvents.GROUP_ADD_GROUP_MEMBER_EVT.getId(), timeout);
    }

    /**
     * 删除群成员
     *
     * @param memId   群组ID
     * @param friId   被删除的成员ID
     * @param timeout
     */
    public void deleteGroupMember(String memId, String friId, String eventId, long timeout) {
        Map<String, Object> map = new HashMap<String, Object>();
        // The memId argument holds the group id and is sent under "groupId".
        map.put("groupId", memId);
        map.put("friId", friId);
        map.put("device", "phone");
        sendContactsData(map, "GroupApp.delGroupfriend", eventId, timeout);
    }

    /**
     * 退群
     *
     * @param groupId 群组ID
     * @param timeout
     */
    public void exitGroup(String groupId, String eventId, long timeout) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("groupId", groupId);
        // getToken is called for the map and again for sendData; with a stored token both match,
        // but without one each call makes a different UUID.
        map.put("token", getToken());
        map.put("device", "phone");
        sendFriendsData(map, "GroupApp.existGroup2", getToken(), eventId, timeout);
    }

    /**
     * 群组设置
     *
     * @param key
     * @param val
     * @param eventId
     * @param timeout
     */
    public void groupSetting(String groupId, String key, Object val, String eventId, long timeout) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("groupId", groupId);
        map.put("key", key);
        map.put("value", val);
        map.put("device", "phone");
        // The value's string form doubles as the event id, e.g. val true gives "true"; a null val
        // throws NullPointerException here.
        sendFriendsData(map, "GroupApp.groupSetting", getToken(), val.toString(), timeout);
    }

    /**
     * 清除群公告
     *
     * @param groupId 群组ID
     * @param timeout
     */
    public void cleanGroupNotice(String groupId, String eventId, long timeout) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("groupId", groupId);
        // Sends only groupId, without the device field that most group actions add.
        sendFriendsData(map, "GroupApp.cleanNotice", getToken(), eventId, timeout);
    }

    /**
     * 设置成员为管理员或取消管理员
     *
     * @param groupId
     * @param memberId
     * @param eventId
     * @param timeout
     */
    public void assignAdmin(String groupId, String memberId, String eventId, long timeout) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("groupId", groupId);
        map.put("memId", memberId);//设置为-1时将取消管理员
        map.put("device", "phone");
        sendFriendsData(map, "GroupApp.assignAdmin", getToken(), eventId, timeout);
    }

    /**
     * 关注群
     *
     * @param groupId 群ID
     * @param timeout
     */
    public void attendGroup(String groupId, String eventId, long timeout) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("groupId", groupId);
        sendFriendsData(map, "GroupApp.attendGroup", getToken(), eventId, timeout);
    }


    /**
     * 置顶消息免打扰
     */
    public void normalGroupSet(String groupId, Boolean top, Boolean notDisturb, long timeout) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("groupId", groupId);
        String eventId = "";
        // Same rule as the friend version: each non-null flag adds 1 or 0, and the event id comes
        // from the last non-null flag, e.g. top=false with notDisturb=null gives "unsettop"; with
        // both null the event id stays empty.
        if (top != null) {
            map.put("top", top ? 1 : 0);
            eventId = top ? "settop" : "unsettop";
        }
        if (notDisturb != null) {
            map.put("notDisturb", notDisturb ? 1 : 0);
            eventId = notDisturb ? "setnotDisturb" : "unsetnotDisturb";
        }
        sendFriendsData(map, "GroupApp.normalGroupSet", getToken(), eventId, timeout);
    }

    /**
     * 编辑群成员
     */
    public void editGroupMember(String groupId, String addMemIds, String delMemIds, String eventId, long timeout) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("groupId", groupId);
        map.put("addMemIds", addMemIds);
        map.put("delMemIds", delMemIds);
        map.put("device", "phone");
        sendFriendsData(map, "GroupApp.groupMemberEdit", getToken(), eventId, timeout);
    }

    public void addFriend(String id, String message, String ppId, String ppName, boolean isSon, String eventId, long timeout) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("friId", id);
        map.put("applyMsg", message);
        map.put("ppId", ppId);
        map.put("ppName", ppName);
        // isSon is sent as showPhone, 1 for true and 0 for false.
        map.put("showPhone", isSon ? 1 : 0);
        sendFriendsData(map, "AddFriendsApp.applyToFri", getToken(), eventId, timeout);
    }

    /**
     * @param msgId
     * @param id2
     * @param eventId
     */
    public void agreeAddFriend(String msgId, String id2, long eventId) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("msgId", msgId);
        map.put("device", "phone");
        map.put("friId", id2);
        // The message id doubles as the event id, and the long eventId goes in the final position.
        sendFriendsData(map, "AddFriendsApp.addfri", getToken(), msgId, eventId);
    }

    /**
     * 发送聊天消息
     */
    public void sendMsg(ChatMsgDB msg, String eventId, long eventId4) {

        // Device is added to the map returned by toMap before it is sent.
        Map<String, Object> map = msg.toMap();
        map.put("device", "phone");
        sendChatData(map, "MessageApp.ChatSendMsg", getToken(), eventId, eventId4);
    }


    /**
     * 聊天记录
     *
     * @param id2
     * @param id3
     * @param type
     * @param lastMsgId
     * @param firstMsgId
     * @param pageSize
     * @param eventId
     */
    public void getHistory(String id2, String id3, int type, long lastMsgId, Long firstMsgId, Integer pageSize, long eventId) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id2", id2);
        map.put("id3", id3);
        map.put("type", type);
        map.put("lastMsgId", lastMsgId);
        // firstMsgId and pageSize are added only when non-null; a non-null firstMsgId also
        // switches the event id to "cht.hist.rng", so firstMsgId 100 gives a range request, while
        // null gives "cht.hist".
        if (null != firstMsgId)
            map.put("firstMsgId", firstMsgId);
        if (null != pageSize)
            map.put("pageSize", pageSize);
        sendChatData(map, "MessageApp.getHistory", getToken(), firstMsgId != null ? "cht.hist.rng" : "cht.hist", eventId);
    }

    public void sendTestMsg(String memId, String eventId, long eventId4) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("type", 0);//消息类型 (0: 个有消息; 1: 群消息)
        map.put("recver", memId);//接收者ID
        map.put("content", "test");//消息内容
        map.put("at", "@");//@哪些人
        map.put("device", "phone");
        sendChatData(map, "MessageApp.ChatSendMsg", getToken(), eventId, eventId4);
    }

    /**
     * 修改群公告
     *
     * @param groupId 群ID
     * @param notice  公告
     */
    public void groupNotice(String groupId, String notice, int eventId, long eventId4) {
        Map map = new HashMap();
        map.put("type", 1);
        map.put("recver", groupId);
        // The notice is prefixed with "notice=", so "hello" goes out as "notice=hello" in a group
        // message to groupId.
        map.put("content", "notice=" + notice);
        map.put("device", "phone");
        // The int is appended to the prefix, e.g. eventId 3 gives "edt.grp.ntc3".
        String eventIds = "edt.grp.ntc" + eventId;
        sendChatData(map, "MessageApp.ChatSendMsg", getToken(), eventIds, eventId4);
    }

    /**
     * 通知服务端已接收到离线消息
     */
    public void notifyReceived(ChatVo chatVo) {
        int type = chatVo.getType();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("lasttime", chatVo.getMsgId());
        // In a single chat the id is the other party: if the current user is the sender, the
        // receiver is used, otherwise the sender; e.g. current user 5, sender "5", receiver "9"
        // gives "9". Group chats use the group id. lasttime carries the message id.
        map.put("id", ChatMsgDB.isSingleChat(type) ? String.valueOf(Common.getUserMemId()).equals(chatVo.getSender()) ? chatVo.getRecver() : chatVo.getSender() : chatVo.getGroupId());
        map.put("type", type);
        map.put("device", "phone");
        //event编号为空，服务端不需要回应
        sendChatData(map, "MessageApp.notifyReceived", getToken(), "", null);
    }

    /**
     * CC推送客订消息给PC处理
     *
     * @param desc
     * @param ppId
     * @param ppName
     * @param memId
     * @param memName
     * @param msgId
     */
    public void pushComChat(String desc, String ppId, String ppName, String memId, String memName, long msgId, boolean isReply) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("content", desc);
        map.put("ppId", ppId);
        map.put("ppName", ppName);
        map.put("mId", memId);
        map.put("mName", memName);
        map.put("msgId", msgId);
        map.put("device", "phone");
        // isReply is sent as isAsk, 1 for true and 0 for false.
        map.put("isAsk", isReply ? 1 : 0);
        //event编号为空，服务端不需要回应
        sendChatData(map, "MessageApp.notifyComMsg", getToken(), "", null);
    }

    /**
     * 删除好友
     *
     * @param friId
     * @param enentId
     * @param eventId4
     */
    public void delFriend(String friId, String enentId, long eventId4) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("friId", friId);
        map.put("device", "phone");
        sendFriendsData(map, "FriendsEditApp.DeleteFriend", getToken(), enentId, eventId4);
    }


    /**
     * 有关好友订消息传递
     *
     * @param data
     * @param action
     * @param token
     * @param eventId
     */
    private void sendFriendsData(Map<String, Object> data, String action, String token, String eventId, long eventId4) {
        // Takes a primitive long, so every caller must give a final number.
        Globals.sTcpClientCallBack.sendData(ServiceDef.POS_APP_CONTACTS, data, action, token, eventId, eventId4);
    }

    /**
     * 有关聊天订消息传递
     *
     * @param data
     * @param action
     * @param token
     * @param eventId
     */
    private void sendChatData(Map<String, Object> data, String action, String token, String eventId, Long eventIds) {
        // The boxed Long lets notifyReceived, pushComChat and notifyPCUpdate pass null.
        Globals.sTcpClientCallBack.sendData(ServiceDef.POS_APP_UMSG, data, action, token, eventId, eventIds);
    }

    /**
     * 有关通讯录订消息传递
     *
     * @param data
     * @param action
     * @param eventId
     */
    private void sendContactsData(Map<String, Object> data, String action, String eventId, long timeout) {
        // Unlike the other helpers, it fetches the token itself, so callers pass no token.
        Globals.sTcpClientCallBack.sendData(ServiceDef.POS_APP_CONTACTS, data, action, getToken(), eventId, timeout);
    }

    /**
     * 手机修改信息之后通知PC做同步修改
     *
     * @param type
     */
    public void notifyPCUpdate(String type) {
        Map<String, Object> map = new HashMap<String, Object>();
        // The notice is addressed to the current user's own id, with the type code given by the
        // caller.
        map.put("recver", Common.getUserMemIdStr());
        map.put("type", type);

        sendChatData(map, "MessageApp.SendUpdateMsg", getToken(), "notify.pc", null);
    }

    public void notifyPCMemberInfo() {
        // Sends the fixed type code "6" through notifyPCUpdate.
        notifyPCUpdate("6");
    }

    public void notifyPCAttentCloud() {
        // Sends the fixed type code "7" through notifyPCUpdate.
        notifyPCUpdate("7");
    }

    private String getToken() {
        // Common.getToken() is read twice; when it returns null, each call makes a new random
        // UUID.
        return Common.getToken() != null ? Common.getToken() : UUID.randomUUID().toString();
    }
}
