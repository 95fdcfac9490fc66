/*
 * Stores, for each conversation, the cut-off time for unread messages, with one row per type and
 * source id. getChatSourceId builds the source id from either an incoming message or a latest-chat
 * row, so both sides produce the same key. saveInvalidTime writes a row, and the unique group
 * replaces any earlier row for the same conversation. query reads the time back, or a default.
 * Writer and reader both pass the type through ChatMsgDB.getType, so they agree on the stored
 * value.
 */
package com.talrovan.robot.newdb;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.talrovan.robot.common.db.ChatMsgDB;
import com.talrovan.robot.common.utils.Common;

import org.json.JSONObject;

/**
 * 每个会话的未读截止时间：拉取未读时记下服务器给的 time，补拉历史从这个时间往前取。
 */
@Table(name = "UnreadInvalidTime")
public class UnreadInvalidTime extends Model {
    /**
     * type 与 sourceId 一组唯一，同一会话再存时替换。
     */
    @Column(name = "type", notNull = true, uniqueGroups = "src", onUniqueConflicts = Column.ConflictAction.REPLACE)
    private int type;
    @Column(name = "sourceId", notNull = true, onNullConflict = Column.ConflictAction.IGNORE, uniqueGroups = "src", onUniqueConflicts = Column.ConflictAction.REPLACE)
    private String sourceId;
    @Column(name = "time")
    private long time;

    /**
     * 单聊为对方 memId，群聊为群 id，云端为 ppId#mId。
     */
    public static String getChatSourceId(UnReadMsgVo msg) {
        // Maps the raw msgType before testing, unlike UnReadMsgVo.isGroupChat.
        int type = ChatMsgDB.getType(msg.getIntMsgType());
        if (ChatMsgDB.isGroupChat(type)) {
            return msg.getGroupId();
        } else if (ChatMsgDB.isCloudChat(type)) {
            // 与 ChatMsgDB.saveOnes 一致取 standby1 里的 ppId/mId，没有时用顶层的
            String ppId = null;
            String mId = null;
            try {
                JSONObject jobj = msg.get_standby1();
                if (jobj != null) {
                    // optString returns an empty string for a missing key, which is why the
                    // fallback below tests for empty and not only for null.
                    ppId = jobj.optString("ppId");
                    mId = jobj.optString("mId");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(ppId)) ppId = msg.getPpId();
            if (TextUtils.isEmpty(mId)) mId = msg.getmId();
            // ppId "5" and mId "9" give "5#9", the same form the LatestChatDB overload builds.
            return ppId + "#" + mId;
        }
        // For a single chat the key is the other party: the receiver when the current user sent
        // the message, otherwise the sender.
        return Common.getUserMemIdStr().equals(msg.getSender()) ? msg.getReceiver() : msg.getSender();
    }

    public static String getChatSourceId(LatestChatDB chat) {
        if (ChatMsgDB.isGroupChat(chat.getType())) {
            return chat.getGroupId();
        } else if (ChatMsgDB.isCloudChat(chat.getType())) {
            return chat.getPpId() + "#" + chat.getmId();
        }
        return chat.getSingleMemId();
    }

    public static void saveInvalidTime(int type, String sourceId, long time) {
        // A null source id is not stored; query returns the default for it.
        if (sourceId == null) return;
        UnreadInvalidTime record = new UnreadInvalidTime();
        // Stores the mapped type so that query, which maps its argument the same way, finds the
        // row.
        record.type = ChatMsgDB.getType(type);
        record.sourceId = sourceId;
        record.time = time;
        record.save();
    }

    /**
     * 没有记录时返回 defaultTime。
     */
    public static long query(int type, String sourceId, long defaultTime) {
        if (sourceId == null) return defaultTime;
        UnreadInvalidTime record = new Select().from(UnreadInvalidTime.class)
                .where("type=? and sourceId=?", ChatMsgDB.getType(type), sourceId).executeSingle();
        return record != null ? record.time : defaultTime;
    }
}
