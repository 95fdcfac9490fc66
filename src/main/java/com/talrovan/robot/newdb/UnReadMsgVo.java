/*
 * Carries one chat message parsed by Gson from server JSON, with fields matched by name, and turns
 * it into a ChatVo for the UI without touching the database. Raw strings are kept as sent: msgType
 * becomes an int on demand, msgId doubles as the send time, and standby1 holds nested JSON. That
 * JSON is parsed into a Standby1Vo or a JSONObject when asked for. getStandby1Type caches the type
 * read from standby1 so later calls skip the parse. A few flags can be set after parsing by the
 * code that handles the message.
 */
package com.talrovan.robot.newdb;

import com.talrovan.robot.common.db.ChatMsgDB;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.TimeUtils;
import com.talrovan.robot.common.utils.comutils.GsonUtils;
import com.talrovan.robot.vo.ChatVo;
import com.talrovan.robot.vo.Standby1Vo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * 服务器推送/未读列表/历史消息中的一条消息（见 server.md 4.2），按字段名解析。
 */
public class UnReadMsgVo {
    private String msgId;// yyyy-MM-dd HH:mm:ss.SSS
    private String msgType;// 0 单聊 1 群聊 2 云端
    private String sender;
    private String receiver;// 群消息为群 id
    private String groupId;
    private String groupName;
    private String groupAvatar;
    private String name;
    private String avatar;
    private String note;
    private String gnote;
    private String content;
    private String at;
    private String standby1;// JSON 文本
    private String standby2;
    private String ppId;
    private String mId;
    private Boolean notDisturb;// 接收方对该会话的免打扰，null 为未知
    private boolean comQAMsgPush;
    private boolean notifyTip;// 群通知（灰色提示）
    private boolean deletedFromGroup;
    /**
     * Set either by setStandby1Type or from standby1 on first read; null means not yet known.
     */
    private String stby1Type;

    /**
     * 解析失败返回 null。
     */
    public static UnReadMsgVo loadFromJson(String json) {
        return GsonUtils.fromJson(json, UnReadMsgVo.class);
    }

    /**
     * 不入库，直接生成界面/通知用的 ChatVo。
     */
    public ChatVo generateUnreadChatVo() {
        ChatVo vo = new ChatVo();
        // msgType is first turned into an int (-1 when it is not a number), then mapped by
        // ChatMsgDB.getType.
        vo.setType(ChatMsgDB.getType(getIntMsgType()));
        vo.setSender(sender);
        vo.setRecver(receiver);
        vo.setGroupId(groupId);
        vo.setGroupName(groupName);
        vo.setGroupAvatar(groupAvatar);
        vo.setName(name);
        vo.setAvatar(avatar);
        vo.setNote(note);
        vo.setGnote(gnote);
        vo.setContent(content);
        vo.setAt(at);
        vo.setPpId(ppId);
        vo.setmId(mId);
        // The ChatVo gets both the raw JSON text and its parsed form.
        vo.setStandby1Str(standby1);
        vo.setStandby1(Standby1Vo.fromString(standby1));
        // Set directly on the public field.
        vo.notify = notifyTip;
        // msgId is parsed as the send time; a null id or a null parse result falls back to the
        // current time, so the ChatVo always has a date.
        Date date = msgId == null ? null : TimeUtils.stringToDate(msgId, TimeUtils.YMDHMS);
        vo.setDate(date != null ? date : new Date());
        return vo;
    }

    /**
     * standby1 为空时返回 null，不是 JSON 时抛出 JSONException。
     */
    public JSONObject get_standby1() throws JSONException {
        if (standby1 == null || standby1.isEmpty()) {
            return null;
        }
        // Parsed anew on each call; nothing is cached.
        return new JSONObject(standby1);
    }

    public String getMsgId() {
        return msgId;
    }

    public String getMsgType() {
        return msgType;
    }

    /**
     * 非数字时为 -1。
     */
    public int getIntMsgType() {
        // "1" gives 1, while null or "x" gives -1.
        return Common.tryParseInt(msgType, -1);
    }

    public boolean isGroupChat() {
        // Compares the raw parsed number with TYPE_GROUPCHAT, not the value mapped by
        // ChatMsgDB.getType.
        return ChatMsgDB.TYPE_GROUPCHAT == getIntMsgType();
    }

    public String getSender() {
        return sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupAvatar() {
        return groupAvatar;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNote() {
        return note;
    }

    public String getGnote() {
        return gnote;
    }

    public String getContent() {
        return content;
    }

    public String getStandby1() {
        return standby1;
    }

    public String getStandby2() {
        return standby2;
    }

    public String getPpId() {
        return ppId;
    }

    public String getmId() {
        return mId;
    }

    /**
     * Boxed, so a field missing from the JSON stays null instead of becoming false.
     */
    public Boolean notDisturb() {
        return notDisturb;
    }

    public boolean isComQAMsgPush() {
        return comQAMsgPush;
    }

    public boolean isNotifyTip() {
        return notifyTip;
    }

    public void setGroupNotify(boolean notifyTip) {
        this.notifyTip = notifyTip;
    }

    public boolean isDeletedFromGroup() {
        return deletedFromGroup;
    }

    public void setIsDeletedFromGroup(boolean deletedFromGroup) {
        this.deletedFromGroup = deletedFromGroup;
    }

    /**
     * 未设置时取 standby1 的 type（如历史消息），没有则为 null。
     */
    public String getStandby1Type() {
        // A missing type or a parse failure leaves the cache null, so the parse is tried again on
        // the next call.
        if (stby1Type == null) {
            try {
                JSONObject jobj = get_standby1();
                if (jobj != null && jobj.has("type")) {
                    stby1Type = jobj.optString("type");
                }
            } catch (JSONException e) {
                // A malformed standby1 is only logged, and the method then returns null.
                e.printStackTrace();
            }
        }
        return stby1Type;
    }

    public void setStandby1Type(String stby1Type) {
        this.stby1Type = stby1Type;
    }
}
