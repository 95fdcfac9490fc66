/*
 * Builds request maps for account actions (registration, verification codes, login, passwords,
 * profile), friend settings, offline message sync and contact matching, then passes each to
 * Globals.sTcpClientCallBack.sendData with an action name, token, event id and a final number. The
 * private helpers differ only in the ServiceDef channel they name: POS_APP_MEMBER for account
 * calls, POS_APP_CONTACTS for friend settings, POS_APP_UMSG for offline messages, POS_APP_PUB_RES
 * for the code check and POS_APP_HOME for contact matching. Each request carries the stored token,
 * or a random UUID when none is stored.
 */
package com.talrovan.robot.common.utils.tcpclient;

import android.text.TextUtils;
import android.util.Log;

import com.talrovan.robot.common.application.Globals;
import com.talrovan.robot.common.constant.Constant;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.SharedPreferenceUtil;
import com.talrovan.robot.newdb.UnReadMsgVo;
import com.zb.client.poco.ServiceDef;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;

/**
 * Has no fields, so each request depends only on its arguments, the current user and token from
 * Common, and the global callback.
 */
public class TcpClient extends BaseTcpClient {
    /**
     * 注册手机号
     *
     * @param phone
     * @param eventId
     * @param timeout
     */
    public void register(final String phone, final String eventId, final long timeout) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("phone", phone);
        map.put("type", 0);
        map.put("terminalType", 1);
        // The timeout becomes the final argument of sendData.
        sendUserData(map, "RegisterApp.regAdd", getToken(), eventId, timeout);

    }

    /**
     * 旧版本 验证验证码并设置密码
     *
     * @param memId
     * @param validNum
     * @param pwd
     * @param eventId
     * @param timeout
     */
    public void phoneNumValid(long memId, String validNum, String pwd, String eventId, long timeout) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("memId", memId);
        data.put("validNum", validNum);
        data.put("pwd", pwd);
        // The device token is looked up by memId converted to a string; a null result is sent as
        // an empty string so the field is always present.
        String deviceToken = SharedPreferenceUtil.getPlatformNotifyToken(String.valueOf(memId));
        data.put("deviceToken", deviceToken == null ? "" : deviceToken);
        sendUserData(data, "RegisterApp.phoneNumValidSetPwd", getToken(), eventId, timeout);
    }

    /**
     * 校验手机验证码
     *
     * @param validNum
     * @param eventId
     * @param timeout
     */
    public void phoneNumValid6(String validNum, String phone, String eventId, long timeout) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("validNum", validNum);
        data.put("phone", phone);
        // Unlike the other account calls, this check goes to POS_APP_PUB_RES through
        // sendUserData6.
        sendUserData6(data, "validCode.ValidSMSValidCodeExists", getToken(), eventId, timeout);
    }

    /**
     * 向手机发送验证码
     *
     * @param phone
     * @param eventId
     * @param timeout
     */
    public void requestValidCode(final String phone, final String eventId, final long timeout) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("phone", phone);
        sendUserData(map, "RegisterApp.sendPhoneValidNum", getToken(), eventId, timeout);
    }

    /**
     * 忘记密码 发送验证码
     *
     * @param eventId
     * @param timeout
     */
    public void forgetPassword(String phone, String eventId, long timeout) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("phone", phone);
        sendUserData(map, "RegisterApp.forgetPwd", getToken(), eventId, timeout);
    }

    /**
     * 忘记密码 验证验证码是否有效
     *
     * @param validNum
     * @param eventId
     * @param timeout
     */
    public void forgetCodeValid(String phone, String validNum, String eventId, long timeout) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("phone", phone);
        map.put("validNum", validNum);
        sendUserData(map, "RegisterApp.forgetPwdValid", getToken(), eventId, timeout);
    }

    /**
     * 忘记密码 设置新密码
     *
     * @param pwd
     * @param eventId
     * @param timeout
     */
    public void forgetSetPassword(String phone, String pwd, String eventId, long timeout) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("phone", phone);
        map.put("pwd", pwd);
        sendUserData(map, "RegisterApp.forgetPwdSet", getToken(), eventId, timeout);
    }

    /**
     * 修改密码
     *
     * @param oldPwd
     * @param pwd
     * @param eventId
     * @param timeout
     */
    public void updatePassword(String oldPwd, String pwd, String eventId, long timeout) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("oldPwd", oldPwd);
        map.put("pwd", pwd);
        sendUserData(map, "MemberEditApp.updatePwd", getToken(), eventId, timeout);

    }

    /**
     * 登录
     *
     * @param account
     * @param pwd
     * @param byPhone
     * @param eventId
     * @param timeout
     */
    public void login(String account, String pwd, boolean byPhone, String eventId, String deviceToken, long timeout) {
        Map<String, Object> dataMap = new HashMap<>();
        String action = "";

        if (byPhone) {//使用手机号登录
            // An empty or null phone returns with nothing sent, so no response arrives for
            // eventId; the memId branch has no such check.
            if (TextUtils.isEmpty(account)) {//如果用户没有输入账号，返回登录
                return;
            }
            dataMap.put("phone", account);
            action = "LoginApp.memberLoginByPhone";
        } else {
            dataMap.put("memId", account);
            action = "LoginApp.memberLogin";
        }
        dataMap.put("pwd", pwd);
        // Put as given, so a null deviceToken is sent as null here, unlike in phoneNumValid.
        dataMap.put("deviceToken", deviceToken);
        dataMap.put("type", "phone");
        sendUserData(dataMap, action, getToken(), eventId, timeout);
    }

    /**
     * 二维码 PC登录
     *
     * @param uuid
     * @param userName
     * @param pwd
     * @param eventId
     * @param timeout
     */
    public void qrLogin(String uuid, String userName, String pwd, String eventId, long timeout) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uuid", uuid);
        map.put("username", userName);
        map.put("password", pwd);
        sendUserData(map, "LoginApp.MemberQRCodeLogin", getToken(), eventId, timeout);
    }

    /**
     * 退出APP
     *
     * @param eventId
     * @param timeout
     */
    public void exitApp(String eventId, long timeout) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("device", "phone");
        System.out.println("=======loginout=========" + "MemberEditApp.loginOut");
        sendUserData(map, "MemberEditApp.loginOut", getToken(), eventId, timeout);
    }

    /**
     * 发送心跳消息
     *
     * @param eventId
     * @param timeout
     */
    public void sendHeartBeat(String eventId, long timeout) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("lat", "");
        map.put("lng", "");
        map.put("type", "phone");
        // The timeout argument is sent as the "last" field, and null, not the timeout, is passed
        // as the final sendData argument.
        map.put("last", timeout);
        sendUserData(map, "RegisterApp.keepOnline", getToken(), eventId, null);
    }

    /**
     * 设置头像
     *
     * @param avatarPath
     * @param eventId
     * @param timeout
     */
    public void setMemberInfoAvatar(String avatarPath, String eventId, long timeout) {
        Map map = new HashMap();
        map.put("key", "avatar");
        // The value is the upload URL constant followed directly by avatarPath; for path "a/b.png"
        // the result is that prefix plus "a/b.png", with no separator added.
        map.put("value", Constant.ALI_UPLOAD_ATTACHMENT_FILE_URL + avatarPath);
        sendUserData(map, "memberApp.SetMemberInfo", getToken(), eventId, timeout);

    }

    public void setMemberInfo(String key, String value, String eventId, long timeout) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("key", key);
        map.put("value", value);
        // Same action as setMemberInfoAvatar, but key and value are sent exactly as given.
        sendUserData(map, "memberApp.SetMemberInfo", getToken(), eventId, timeout);

    }

    /**
     * 置顶消息免打扰
     */
    public void setOtherSet(String friId, Boolean top, Boolean notDisturb, Boolean showPhone, String ppId, long timeout) {
        // Each non-null flag adds its field as 1 or 0, and the event id is overwritten in the
        // order top, notDisturb, showPhone, ppId, so the last non-null one wins. Example:
        // top=true, notDisturb=false, others null gives "unsetnotDisturb". With every option null,
        // only memId and friId go out, under an empty event id.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("memId", Common.getUserMemId());
        map.put("friId", friId);
        String eventId = "";
        if (top != null) {
            map.put("top", top ? 1 : 0);
            eventId = top ? "settop" : "unsettop";
        }
        if (notDisturb != null) {
            map.put("notDisturb", notDisturb ? 1 : 0);
            eventId = notDisturb ? "setnotDisturb" : "unsetnotDisturb";
        }

        if (showPhone != null) {
            map.put("showPhone", showPhone ? 1 : 0);
            eventId = showPhone ? "setshowPhone" : "unsetshowPhone";
        }
        if (ppId != null) {
            map.put("ppId", ppId);
            eventId = "setppId";
        }
        sendUserData8(map, "FriendsEditApp.friendSet", getToken(), eventId, timeout);
    }

    /**
     * 特别关注
     *
     * @param friId
     * @param timeout
     */
    public void specialAttent(String friId, String phoneName, long timeout) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("memId", Common.getUserMemId());
        map.put("friId", friId);
        map.put("phoneName", phoneName);
        // The friend id doubles as the event id, so a response can be matched to the friend it
        // concerns.
        sendUserData8(map, "FriendsEditApp.specialAttent", getToken(), friId, timeout);
    }

    /**
     * 取消特别关注
     *
     * @param friId
     * @param timeout
     */
    public void specialUnAttent(String friId, String phone, long timeout) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("memId", Common.getUserMemId());
        map.put("friId", friId);
        map.put("phone", phone);
        // When friId is "-1", the phone is used as the event id instead; for example friId "-1"
        // and phone "p" gives event id "p".
        sendUserData8(map, "FriendsEditApp.specialUnAttent", getToken(), "-1".equals(friId) ? phone : friId, timeout);
    }

    /**
     * 修改好友备注名
     *
     * @param friId
     * @param timeout
     */
    public void editNoteName(String friId, String name, long timeout) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("memId", Common.getUserMemId());
        map.put("friId", friId);
        map.put("type", 0);
        map.put("name", name);
        // The three editNoteName variants share one action and differ by type 0, 1 or 2 with
        // friId, groupId or phone; each uses the new name as its event id.
        sendUserData8(map, "FriendsEditApp.editNoteName", getToken(), name, timeout);
    }

    /**
     * 修改群备注名
     *
     * @param groupId
     * @param name
     * @param timeout
     */
    public void editGNoteName(String groupId, String name, long timeout) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("memId", Common.getUserMemId());
        map.put("groupId", groupId);
        map.put("type", 1);
        map.put("name", name);
        sendUserData8(map, "FriendsEditApp.editNoteName", getToken(), name, timeout);
    }

    /**
     * 修改手机通讯录备注名
     *
     * @param phone
     * @param name
     * @param timeout
     */
    public void editPNoteName(String phone, String name, long timeout) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("memId", Common.getUserMemId());
        map.put("phone", phone);
        map.put("type", 2);
        map.put("name", name);
        sendUserData8(map, "FriendsEditApp.editNoteName", getToken(), name, timeout);
    }

    /**
     * 接收到离线消息后发送回执
     *
     * @param unReadMsgVo
     */
    public void sendReceiveMsg(UnReadMsgVo unReadMsgVo) {
        String unReadMsgId = unReadMsgVo.getMsgId();
        // unReadMsgVo must not be null; a receipt whose msgId is null or empty is skipped.
        if (TextUtils.isEmpty(unReadMsgId)) return;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("msgId", unReadMsgId);//消息id
        map.put("msgType", unReadMsgVo.getIntMsgType());//消息类型
        map.put("sender", unReadMsgVo.getSender());  //消息发送方
        // The message's receiver is sent under the "groupId" key.
        map.put("groupId", unReadMsgVo.getReceiver());//接收方
        map.put("ppId", unReadMsgVo.getPpId());
        map.put("mId", unReadMsgVo.getmId());
        map.put("device", "phone");
        // The event id comes from RxEvents.CHAT_MSSAGE_RECEIPT, and null is passed as the final
        // argument.
        sendUnReadMsgData(map, "MessageApp.recverMsgResp2", getToken(), RxEvents.CHAT_MSSAGE_RECEIPT.getId(),null);
    }


    /**
     * 拉取离线消息
     */
    public void getUnreadMsg(long timestamp) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("device", "phone");
        map.put("timestamp", timestamp);
        // Two requests go out in this order: messages newer than timestamp, then miscellaneous
        // items under the fixed event id "chat.get.msg.miscs" with no timestamp.
        sendUnReadMsgData(map, "MessageApp.getUnreadMsgs2", getToken(), RxEvents.CHAT_RECEIVE_MSG_EVT.getId(),null);

        Map<String, Object> mapMisc = new HashMap<String, Object>();
        mapMisc.put("device", "phone");
        sendUnReadMsgData(mapMisc, "MessageApp.getUnreadMiscs", getToken(), "chat.get.msg.miscs",null);

    }

    /**
     * 接收到离线消息后通知服务端
     */
    public void respGetUnreadMsg(JSONArray unReadIndexAry) {
        // A null array sends nothing; an empty array is still sent.
        if (unReadIndexAry == null) return;
        Log.e("3535", unReadIndexAry.toString());
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("device", "phone");
        map.put("unreads", unReadIndexAry);
        // The event id is empty and the final argument null.
        sendUnReadMsgData(map, "MessageApp.getUnreadMsgs2Resp", getToken(), "",null);
    }

    /**
     * 离线文字聊天信息
     */
    public void getUnreadMiscRange(String msgId, String groupId, long eventId) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("device", "phone");
        map.put("groupId", groupId);
        map.put("msgId", msgId);
        // The string event id is fixed; the caller's long eventId goes in the final position.
        sendUnReadMsgData(map, "MessageApp.getMiscRange", getToken(), "chat.get.miscs.rng",eventId);
    }

    /**
     * send contacts to server and match
     *
     * @param contacts
     * @param memId
     */
    public void mathChPhoneContacts(String contacts, String memId, long eventId) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("phones", contacts);
        map.put("memId", memId);
        // The contacts string goes out unchanged as "phones" on POS_APP_HOME, with the
        // MATCH_PHONE_CONTACTS event id.
        matchPhonesContacts(map, "api.friend.FindT", getToken(), RxEvents.MATCH_PHONE_CONTACTS.getId(),eventId);
    }

    /**
     * Takes a boxed Long so callers can pass null as the final argument, as the offline-message
     * calls do.
     */
    private void sendUnReadMsgData(Map<String, Object> data, String action, String token, String eventId, Long eventId4) {
        Globals.sTcpClientCallBack.sendData(ServiceDef.POS_APP_UMSG, data, action, token, eventId, eventId4);

    }

    private void sendUnReadTextMsgData(Map<String, Object> data, String action, String token, String eventId,long eventId4) {
        Globals.sTcpClientCallBack.sendData(ServiceDef.POS_APP_PUB_RES, data, action, token, eventId, eventId4);

    }


    /**
     * Takes a primitive long, so the final argument cannot be null here.
     */
    private void matchPhonesContacts(Map<String, Object> data, String action, String token, String eventId,long eventId4) {
        Globals.sTcpClientCallBack.sendData(ServiceDef.POS_APP_HOME, data, action, token, eventId, eventId4);

    }

    /**
     * The Long parameter lets sendHeartBeat pass null; the other account calls pass their timeout.
     */
    private void sendUserData(Map<String, Object> data, String action, String token, String eventId, Long l) {
        Globals.sTcpClientCallBack.sendData(ServiceDef.POS_APP_MEMBER, data, action, token, eventId, l);
    }

    private void sendUserData6(Map<String, Object> data, String action, String token, String eventId, Long l) {
        Globals.sTcpClientCallBack.sendData(ServiceDef.POS_APP_PUB_RES, data, action, token, eventId, l);
    }

    /**
     * Primitive long, so every friend-setting call must supply a number.
     */
    private void sendUserData8(Map<String, Object> data, String action, String token, String eventId, long l) {
        Globals.sTcpClientCallBack.sendData(ServiceDef.POS_APP_CONTACTS, data, action, token, eventId, l);
    }

    private String getToken() {
        // Calls Common.getToken() twice; when it returns null, each call makes a new random UUID,
        // so two calls within one request need not match.
        return Common.getToken() != null ? Common.getToken() : UUID.randomUUID().toString();
    }


}
