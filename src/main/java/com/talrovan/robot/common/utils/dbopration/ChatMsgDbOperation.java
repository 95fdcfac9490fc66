/*
 * Static queries over the ChatMsgDB table for chat screens. The paged reads take the newest
 * PAGE_SIZE rows before a cutoff and reverse them into ascending order, other methods look rows up
 * by id or by message time, and the deletes also update the recent-conversation and clean-time
 * tables. chatWhere and chatArgs produce a matching WHERE clause and argument array for each chat
 * type, and every per-conversation query and delete uses them. The image helpers turn stored image
 * messages into URLs for the image pager.
 */
package com.talrovan.robot.common.utils.dbopration;

import android.text.TextUtils;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.talrovan.robot.common.constant.ChatEnum;
import com.talrovan.robot.common.constant.Constant;
import com.talrovan.robot.common.db.ChatMsgDB;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.newdb.ChatLastCleanTimeDB;
import com.talrovan.robot.newdb.LatestChatDB;
import com.talrovan.robot.newdb.MainModuleDB;
import com.talrovan.robot.view.activity.me.ImagePagerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 聊天消息（ChatMsgDB）的查询、分页与删除。时间均为 date 列的毫秒值。
 */
public class ChatMsgDbOperation {
    /**
     * 每页条数
     */
    public static final int PAGE_SIZE = 20;

    /**
     * Looks a row up by its primary-key id, not by message time.
     */
    public static ChatMsgDB queryOneById(Long id) {
        return new Select().from(ChatMsgDB.class).where("id=?", id).executeSingle();
    }

    /**
     * date 即消息 id（msgId 的时间），唯一。
     */
    public static ChatMsgDB queryByDate(long date) {
        // executeSingle returns the first matching row, or null when there is none.
        return new Select().from(ChatMsgDB.class).where("date=?", date).executeSingle();
    }

    public static ChatMsgDB queryOneByDate(long date) {
        return queryByDate(date);
    }

    /**
     * 首页消息流：endTime 之前收到的一页（单聊发给我的，群聊/云端别人发的），按时间升序。
     */
    public static List<ChatMsgDB> queryPage(String memId, long endTime) {
        List<ChatMsgDB> page = new Select().from(ChatMsgDB.class)
                .where("date<? and ((type=0 and recver=?) or (type in (1,2) and sender!=?))", endTime, memId, memId)
                .orderBy("date desc").limit(PAGE_SIZE).execute();
        Collections.reverse(page);
        return page;
    }

    /**
     * 云端频道聊天：fromTime（含，往前翻的终点）到 beforeTime（第一条已显示消息）之间未删除的一页，按时间升序。
     */
    public static List<ChatMsgDB> queryPageCom(String ppId, String mId, long fromTime, long beforeTime) {
        // Rows with a non-zero deleted flag are skipped. fromTime is inclusive and beforeTime
        // exclusive.
        List<ChatMsgDB> page = new Select().from(ChatMsgDB.class)
                .where("type=2 and ppId=? and mId=? and deleted=0 and date>=? and date<?", ppId, mId, fromTime, beforeTime)
                .orderBy("date desc").limit(PAGE_SIZE).execute();
        Collections.reverse(page);
        return page;
    }

    /**
     * 单聊（id 为对方 memId）/群聊（id 为群 id）：fromTime（含）到 beforeTime 之间未删除的一页，按时间升序。
     */
    public static List<ChatMsgDB> queryPageChat(int type, String id, long fromTime, long beforeTime) {
        // The chat's own arguments come first, matching the placeholders of chatWhere, followed by
        // the two time bounds in clause order. For a single chat with memId A, the args are [A, A,
        // from, before].
        Object[] chat = chatArgs(type, id, null);
        Object[] args = new Object[chat.length + 2];
        System.arraycopy(chat, 0, args, 0, chat.length);
        args[chat.length] = fromTime;
        args[chat.length + 1] = beforeTime;
        List<ChatMsgDB> page = new Select().from(ChatMsgDB.class)
                .where(chatWhere(type) + " and deleted=0 and date>=? and date<?", args)
                .orderBy("date desc").limit(PAGE_SIZE).execute();
        Collections.reverse(page);
        return page;
    }

    /**
     * 会话最后一条消息的时间，没有消息为 0。type 0 单聊对方 memId，1 群 id，2 ppId + 频道 id。
     */
    public static long latestMsgTime(int type, String userID, String targetUserIdOrGroupID) {
        // The meaning of the arguments depends on type. For a single chat, userID is the other
        // member's memId and the third argument is unused. For a group, userID is the group id.
        // For a cloud chat, the two are ppId and the channel id.
        ChatMsgDB latest = new Select().from(ChatMsgDB.class).where(chatWhere(type), chatArgs(type, userID, targetUserIdOrGroupID))
                .orderBy("date desc").executeSingle();
        // Descending order with executeSingle picks the newest row; an empty conversation gives 0.
        return latest == null ? 0 : latest.getDate().getTime();
    }

    private static String chatWhere(int type) {
        // Group and cloud are tested first, so any type that is neither is queried as a single
        // chat.
        if (ChatMsgDB.isGroupChat(type)) {
            return "type=1 and groupId=?";
        } else if (ChatMsgDB.isCloudChat(type)) {
            return "type=2 and ppId=? and mId=?";
        }
        return "type=0 and (sender=? or recver=?)";
    }

    private static Object[] chatArgs(int type, String id, String mId) {
        if (ChatMsgDB.isGroupChat(type)) {
            return new Object[]{id};
        } else if (ChatMsgDB.isCloudChat(type)) {
            return new Object[]{id, mId};
        }
        // A single chat matches when the id is either the sender or the receiver, so the id fills
        // both placeholders.
        return new Object[]{id, id};
    }

    /**
     * 清空一个会话：记下清空时间（之后拉回的更早消息视为已删），删消息和会话列表项。
     */
    private static void deleteChat(int type, String id, String mId) {
        ChatLastCleanTimeDB.setTime(type, id, mId);
        // The delete uses the same clause as the page queries, so it removes every row of the
        // conversation, including rows flagged deleted.
        new Delete().from(ChatMsgDB.class).where(chatWhere(type), chatArgs(type, id, mId)).execute();
    }

    public static void deleteSingleChatMessages(String memId) {
        deleteChat(ChatMsgDB.TYPE_SINGLECHAT, memId, null);
        // Each public delete pairs the message delete with the LatestChatDB clear for its chat
        // type.
        LatestChatDB.clearSingleChatById(memId);
    }

    public static void deleteGroupMessages(String groupId) {
        deleteChat(ChatMsgDB.TYPE_GROUPCHAT, groupId, null);
        LatestChatDB.clearGroupChatByGroupId(groupId);
    }

    public static void deleteModuleMessages(String ppId, String mId) {
        deleteChat(ChatMsgDB.TYPE_CLOUDCHAT, ppId, mId);
        LatestChatDB.clearCloudModuleById(ppId, mId);
    }

    /**
     * 从最近会话中去掉该公司的所有频道。
     */
    public static void deleteLatestCompanyMsgs(String ppId) {
        // Only LatestChatDB entries are touched; the company's messages stay in ChatMsgDB.
        LatestChatDB.clearCloudByPPID(ppId);
    }

    /**
     * 清零频道会话的未读数。
     */
    public static void clearCloudCount(String ppId, String mId) {
        LatestChatDB latest = LatestChatDB.queryLatestModule(ppId, mId);
        // Saving only when the count is non-zero avoids a write for a conversation that is already
        // read.
        if (latest != null && latest.getUnreadCount() != 0) {
            latest.setUnreadCount(0);
            latest.save();
        }
    }

    /**
     * 关注公司后在其主频道存一条欢迎消息（计一条未读）。
     */
    public static void saveOneWelcome(long ppId, String name) {
        ChatMsgDB welcome = new ChatMsgDB();
        welcome.setType(ChatMsgDB.TYPE_CLOUDCHAT);
        welcome.setPpId(String.valueOf(ppId));
        // The welcome goes to the channel id that MainModuleDB returns for this company, with the
        // company as sender and the current user as receiver.
        welcome.setmId(MainModuleDB.querymId(String.valueOf(ppId)));
        welcome.setSender(String.valueOf(ppId));
        welcome.setRecver(Common.getUserMemIdStr());
        welcome.setName(name);
        // A null name gives just the welcome prefix.
        welcome.setContent("欢迎关注" + (name == null ? "" : name));
        welcome.setSendStatus(ChatEnum.CHAT_MSG_SEND_SUCCESS.getValue());
        welcome.setDate(new Date());
        welcome.saveOnes(1);
    }

    /**
     * 删除全部聊天记录和最近会话，成功返回 true。
     */
    public static boolean clean() {
        try {
            // An exception from either delete is caught and reported as false.
            new Delete().from(ChatMsgDB.class).execute();
            LatestChatDB.clearAll();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 两人单聊中的全部图片，按时间升序；图片 id 为消息时间。
     */
    public static List<ImagePagerActivity.Image> getAllChatImage(String sender, String recver) {
        // Messages in either direction between the two members match, and the LIKE on the image
        // prefix keeps only image messages.
        return toImages(new Select().from(ChatMsgDB.class)
                .where("type=0 and ((sender=? and recver=?) or (sender=? and recver=?)) and content like ?",
                        sender, recver, recver, sender, Constant.CONTENT_TYPE_IMAGE + "%")
                .orderBy("date asc").execute());
    }

    public static List<ImagePagerActivity.Image> getAllGroupImage(String groupId) {
        return toImages(new Select().from(ChatMsgDB.class)
                .where("type=1 and groupId=? and content like ?", groupId, Constant.CONTENT_TYPE_IMAGE + "%")
                .orderBy("date asc").execute());
    }

    /**
     * 本地文件还在时用本地文件，否则用 "img=名字,宽,高" 里的名字拼成 OSS 地址。
     */
    private static List<ImagePagerActivity.Image> toImages(List<ChatMsgDB> chats) {
        List<ImagePagerActivity.Image> images = new ArrayList<>();
        for (ChatMsgDB chat : chats) {
            String localPath = chat.getLocalPath();
            String url;
            if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
                url = "file://" + localPath;
            } else {
                // After the image prefix, the content holds the name, width and height separated
                // by commas, so the part before the first comma is appended to the upload base
                // URL. For example, the prefix followed by "a.jpg,640,480" gives "a.jpg".
                url = Constant.ALI_UPLOAD_CHAT_FILE_URL + chat.getContent().substring(Constant.CONTENT_TYPE_IMAGE.length()).split(",")[0];
            }
            // The message time in milliseconds is used as the image id.
            images.add(new ImagePagerActivity.Image(chat.getDate().getTime(), url));
        }
        return images;
    }
}
