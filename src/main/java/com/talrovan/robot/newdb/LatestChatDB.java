/*
 * Keeps one stored "latest conversation" row per chat, split across two tables: single and group
 * chats share one table where the pair (singleMemId, groupId) is unique, and cloud channels use
 * another where (ppId, moduleId) is unique. The abstract base holds the shared columns: the newest
 * ChatMsgDB, its type, the unread count, the draft with its time, and the fetched flag. Its id
 * accessors return "" and ignore writes, so callers can set ids on either subtype, and each
 * subclass overrides only the ones its own table has. newLatestChatDB and prepareDraft find or
 * create a row and change it in memory without saving it. setMentioned and removeDraft save or
 * delete the row themselves.
 */
package com.talrovan.robot.newdb;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.talrovan.robot.common.db.ChatMsgDB;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.dbopration.DbOperation;
import com.talrovan.robot.view.adapter.PublicFragmentAdapter;

import java.util.Date;
import java.util.List;

public abstract class LatestChatDB extends Model{
    /**
     * Fill value for id columns a row does not use; queryLatestChat turns an empty id into it, so
     * a single-chat row has groupId "-1" and a group row has singleMemId "-1".
     */
    private final static String DEFAULT_ID = "-1";
    /**
     * Not a column, so it is never stored; getCloudCompany fills it on first use.
     */
    private CloudCompanyVo cloudCompany;

    @Table(name = "NewLatestSingleAndGroupDB")
    public static class LatestSingleAndGroupDB extends LatestChatDB {
        /**
         * Forms the unique pair with groupId; inserting a second row with the same pair is ignored
         * rather than raising an error.
         */
        @Column(name = "singleMemId", notNull = true, onNullConflict = Column.ConflictAction.IGNORE, onUniqueConflicts = Column.ConflictAction.IGNORE, uniqueGroups = "group")
        private String singleMemId = DEFAULT_ID;
        @Column(name = "groupId", notNull = true, onNullConflict = Column.ConflictAction.IGNORE, onUniqueConflicts = Column.ConflictAction.IGNORE, uniqueGroups = "group")
        private String groupId = DEFAULT_ID;
        /**
         * Only this table keeps the mention flag; the base setter discards it, so cloud rows
         * always report false.
         */
        @Column(name = "mentioned")
        private boolean mentioned;//是否有人@你   true 标识@你

        @Override
        public boolean isMentioned() {
            return mentioned;
        }

        @Override
        public void setMentioned(boolean mentioned) {
            this.mentioned = mentioned;
        }

        @Override
        public String getSingleMemId() {
            return singleMemId;
        }

        @Override
        public void setSingleMemId(String singleMemId) {
            this.singleMemId = singleMemId;
        }

        @Override
        public String getGroupId() {
            return groupId;
        }

        @Override
        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

    }

    @Table(name = "NewLatestCloudDB2")
    public static class LatestCloudDB extends LatestChatDB {
        /**
         * Unlike the single/group table, a duplicate (ppId, moduleId) pair makes the insert fail.
         */
        @Column(name = "ppId", notNull = true, onNullConflict = Column.ConflictAction.IGNORE, onUniqueConflicts = Column.ConflictAction.FAIL, uniqueGroups = "com")
        private String ppId = DEFAULT_ID;
        @Column(name = "moduleId", notNull = true, onNullConflict = Column.ConflictAction.IGNORE, onUniqueConflicts = Column.ConflictAction.FAIL, uniqueGroups = "com")
        private String moduleId = DEFAULT_ID;

        @Override
        public String getPpId() {
            return ppId;
        }

        @Override
        public void setPpId(String ppId) {
            this.ppId = ppId;
        }

        @Override
        public String getmId() {
            return moduleId;
        }

        @Override
        public void setmId(String mId) {
            this.moduleId = mId;
        }

        @Override
        public int hashCode() {
            // Built from the same two fields that equals compares, e.g. ppId "12" and moduleId "3"
            // hash as the string "12#3".
            return (ppId + "#" + moduleId).hashCode();
        }

        @Override
        public boolean equals(Object o) {
            // An adapter wrapper is unwrapped and compared by the record it holds, so this row
            // matches a wrapper around an equal record.
            if (o instanceof PublicFragmentAdapter.LatestCloudChatVo) {
                return equals(((PublicFragmentAdapter.LatestCloudChatVo) o).getLatestChatDB());
            } else if (o instanceof LatestCloudDB) {
                return this.ppId.equals(((LatestCloudDB) o).ppId) && this.moduleId.equals(((LatestCloudDB) o).moduleId);
            } else {
                return false;
            }
        }
    }

    /**
     * ActiveAndroid stores a Model reference as its row id, so ordering by this column orders by
     * the message's row id; a null reference makes the insert be ignored.
     */
    @Column(name = "chatMsgDB", notNull = true, onNullConflict = Column.ConflictAction.IGNORE)
    private ChatMsgDB chatMsgDB;

    /**
     * Chat type copied from the stored message, or set by prepareDraft; -1 until then.
     */
    @Column(name = "type")
    private int type = -1;

    @Column(name = "unreadCount")
    private int unreadCount = 0;

    @Column(name = "draft")
    private String draft;

    @Column(name = "draftTime")
    private Date draftTime;

    public String getDraft() {
        return draft;
    }

    public Date getDraftTime() {
        return draftTime;
    }

    @Column(name = "fetched")
    private boolean fetched;//是否下拉过最新消息  true 标识下拉过，可上拉获取更多消息

    public boolean isFetched() {
        return fetched;
    }

    public void setFetched(boolean fetched) {
        this.fetched = fetched;
    }

    public static void clearCloudByPPID(String ppId) {
        new Delete().from(LatestCloudDB.class).where("ppId=?", ppId).execute();
    }

    public static List<LatestChatDB> queryLatestModules(String ppId) {
        return new Select().from(LatestCloudDB.class).where("ppId=?",ppId).execute();
    }

    public static List<LatestChatDB> queryLatestSingle() {
        // Keeps only rows belonging to a single chat, newest message row first.
        return new Select().from(LatestSingleAndGroupDB.class).where("singleMemId!=" + DEFAULT_ID).orderBy("chatMsgDB desc")
                .execute();
    }

    public static List<LatestChatDB> queryLatestChat() {
        return new Select().from(LatestSingleAndGroupDB.class).orderBy("chatMsgDB desc").execute();
    }

    public static List<LatestChatDB> queryLatestCloudModule() {
        // Groups cloud rows by account, then puts the newest message first within each account.
        return new Select().from(LatestCloudDB.class).orderBy("ppId asc,chatMsgDB desc").execute();
    }

    public static void clearAll() {
        new Delete().from(LatestSingleAndGroupDB.class).execute();
        new Delete().from(LatestCloudDB.class).execute();
    }

    public static void clearSingleChatById(String singleMemId) {
        new Delete().from(LatestSingleAndGroupDB.class).where("singleMemId=?", singleMemId).execute();
    }

    public static void clearGroupChatByGroupId(String groupId) {
        new Delete().from(LatestSingleAndGroupDB.class).where("groupId=?", groupId).execute();
    }

    public static void clearCloudModuleById(String ppId, String moduleId) {
        new Delete().from(LatestCloudDB.class).where("ppId=? and moduleId=?", ppId, moduleId).execute();
    }

    public static void clearByChatMsgDB(ChatMsgDB chatMsgDB) {
        // The table is chosen by the message's chat kind, and the row whose stored message is this
        // one is deleted.
        if (chatMsgDB.isCloudChat()) {
            new Delete().from(LatestCloudDB.class).where("chatMsgDB=?", chatMsgDB.getId()).execute();
        } else {
            new Delete().from(LatestSingleAndGroupDB.class).where("chatMsgDB=?", chatMsgDB.getId()).execute();
        }
    }

    public static LatestChatDB queryLatestModule(String ppId, String moduleId) {
        // If either id is null, the method returns null without running a query.
        if (ppId != null && moduleId != null)
            return new Select().from(LatestCloudDB.class).where("ppId=? and moduleId=?", ppId, moduleId).executeSingle();
        else
            return null;
    }

    public static LatestChatDB queryLatestChat(String groupId, String singleMemId) {
        // Missing ids map to the fill value, so a single chat is looked up as (groupId "-1",
        // memId) and a group as (groupId, "-1").
        groupId = TextUtils.isEmpty(groupId) ? DEFAULT_ID : groupId;
        singleMemId = TextUtils.isEmpty(singleMemId) ? DEFAULT_ID : singleMemId;
        return new Select().from(LatestSingleAndGroupDB.class).where("groupId=? and singleMemId=?", groupId, singleMemId).executeSingle();
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public static LatestChatDB newLatestChatDB(ChatMsgDB chatMsgDB, int unreadCount) {
        // A null message yields null.
        if (chatMsgDB == null) return null;

        LatestChatDB latestChatVo = null;
        // Looks up the existing row for this chat, or starts an empty one of the matching subtype.
        if (chatMsgDB.isCloudChat()) {
            latestChatVo = queryLatestModule(chatMsgDB.getPpId(), chatMsgDB.getmId());
            if (latestChatVo == null) {
                latestChatVo = new LatestCloudDB();
            }
        } else {
            if (chatMsgDB.isSingleChat()) {
                latestChatVo = queryLatestChat(null, chatMsgDB.getOtherMemId());
            } else if (chatMsgDB.isGroupChat()) {
                latestChatVo = queryLatestChat(chatMsgDB.getGroupId(), null);
            }
            if (latestChatVo == null) {
                latestChatVo = new LatestSingleAndGroupDB();
            }
        }

        // Unread counts add up before the messages are compared, e.g. a row at 2 receiving
        // unreadCount 3 holds 5 whichever message wins.
        latestChatVo.unreadCount += unreadCount;
        // A new row takes the message outright; an existing row is replaced only by a strictly
        // later date, and setSavedChatMsgDB then also requires a greater msgId.
        if (latestChatVo.chatMsgDB == null) {
            latestChatVo = latestChatVo.setSavedChatMsgDB(chatMsgDB);
        } else {
            if (chatMsgDB.getDate().compareTo(latestChatVo.chatMsgDB.getDate()) > 0) {
                latestChatVo = latestChatVo.setSavedChatMsgDB(chatMsgDB);
            }
        }

        // setSavedChatMsgDB returns null for a message with an invalid id or chat type, which
        // makes this whole call return null.
        if (latestChatVo == null || latestChatVo.chatMsgDB == null) {
            return null;
        }

        // The mention flag is only ever set here, never cleared.
        if (chatMsgDB.isMeMentioned()) {
            latestChatVo.setMentioned(true);
        }

        return latestChatVo;
    }

    public int getFiltedUnreadCount() {
        // Requires chatMsgDB to be set. Group and single chats report 0 when
        // DbOperation.unableToDisturb holds for the stored type and chat id, and cloud chats
        // report the raw count.
        if (chatMsgDB.isGroupChat()) {
            if (DbOperation.unableToDisturb(type, getGroupId())) {
                return 0;
            } else {
                return getUnreadCount();
            }
        } else if (chatMsgDB.isSingleChat()) {
            if (DbOperation.unableToDisturb(type, getSingleMemId())) {
                return 0;
            } else {
                return getUnreadCount();
            }
        } else {
            return getUnreadCount();
        }
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * Returns null when the message's id is not a valid DB id or its chat type is invalid;
     * otherwise returns this row, whether or not the message was taken.
     */
    protected LatestChatDB setSavedChatMsgDB(ChatMsgDB chatMsgDB) {
        if (!Common.validDBId(chatMsgDB.getId()) || chatMsgDB.isInvalidChatType()) {
            return null;
        }
        // The type is updated even when the message is not taken and the row keeps its older
        // message.
        type = chatMsgDB.getType();
        // msgId is compared with String.compareTo, so the order is lexical; the ids for the
        // matching chat kind are copied only when the message is taken.
        if (this.chatMsgDB == null || chatMsgDB.getMsgId().compareTo(this.chatMsgDB.getMsgId()) > 0) {
            if (chatMsgDB.isSingleChat()) {
                setSingleMemId(chatMsgDB.getOtherMemId());
            } else if (chatMsgDB.isGroupChat()) {
                setGroupId(chatMsgDB.getGroupId());
            } else if (chatMsgDB.isCloudChat()) {
                setPpId(chatMsgDB.getPpId());
                setmId(chatMsgDB.getmId());
            }
            this.chatMsgDB = chatMsgDB;
            return this;
        } else {
            return this;
        }
    }

    public ChatMsgDB getChatMsgDB() {
        return chatMsgDB;
    }

    public void setChatMsgDB(ChatMsgDB chatMsgDB) {
        this.chatMsgDB = chatMsgDB;
    }

    /**
     * 当某单聊或群聊在某频道中有@自己的消息将被注册下来，
     * 该方法在最新会话数据库里设置当前会话有人@自己的标识
     *
     * @param groupId 群id
     * @return 是否设置成功
     */
    public static boolean setMentioned(String groupId) {
        // Only single/group rows are searched, so a cloud channel cannot be flagged here; the id
        // returned by save decides the result.
        LatestSingleAndGroupDB record = new Select().from(LatestSingleAndGroupDB.class).where("groupId=?", groupId).executeSingle();
        if (record != null) {
            record.setMentioned(true);
            return Common.validDBId(record.save());
        }
        return false;
    }

    public String getSingleMemId() {
        return "";
    }

    public String getGroupId() {
        return "";
    }

    public boolean isMentioned() {
        return false;
    }

    public void setMentioned(boolean mentiond) {
    }

    public void setSingleMemId(String mid) {
    }

    public void setGroupId(String gid) {
    }

    public String getPpId() {
        return "";
    }

    public void setPpId(String ppId) {
    }

    public String getmId() {
        return "";
    }

    public void setmId(String id) {
    }

    public String getPhoneId() {
        return "";
    }

    public void setPhoneId(String id) {
    }


    public int getType() {
        return type;
    }

    public CloudCompanyVo getCloudCompany() {
        // Only cloud-type rows look the company up, parsing ppId as a long; a non-null result is
        // cached for later calls, while a null result is looked up again next time.
        if (ChatMsgDB.isCloudChat(type)) {
            if (cloudCompany == null) {
                cloudCompany = DbOperation.getPublicById(Long.parseLong(getPpId()));
            }
        }
        return cloudCompany;
    }

    /**
     * id is the ppId, member id or group id according to type, and ext is the moduleId for cloud
     * chats. A missing row is created with those ids, then type, draft and the current time are
     * set; the row is not saved here.
     */
    public static LatestChatDB prepareDraft(int type, String id, String ext, String draft) {
        LatestChatDB dbRecord = null;
        if (ChatMsgDB.isCloudChat(type)) { // 云端频道
            dbRecord = queryLatestModule(id, ext);
            if (dbRecord == null) {
                dbRecord = new LatestCloudDB();
                dbRecord.setPpId(id);
                dbRecord.setmId(ext);
            }
        } else if (ChatMsgDB.isSingleChat(type)) { // 单人聊天
            dbRecord = queryLatestChat(null, id);
            if (dbRecord == null) {
                dbRecord = new LatestSingleAndGroupDB();
                dbRecord.setSingleMemId(id);
            }
        } else if (ChatMsgDB.isGroupChat(type)) { // 群组聊天
            dbRecord = queryLatestChat(id, null);
            if (dbRecord == null) {
                dbRecord = new LatestSingleAndGroupDB();
                dbRecord.setGroupId(id);
            }
        }
        dbRecord.type = type;
        dbRecord.draft = draft;
        dbRecord.draftTime = new Date();
        return dbRecord;
    }

    public static void removeDraft(int type, String id, String ext) {
        LatestChatDB dbRecord = null;
        if (ChatMsgDB.isCloudChat(type)) { // 云端频道
            dbRecord = queryLatestModule(id, ext);
        } else if (ChatMsgDB.isSingleChat(type)) { // 单人聊天
            dbRecord = queryLatestChat(null, id);
        } else if (ChatMsgDB.isGroupChat(type)) { // 群组聊天
            dbRecord = queryLatestChat(id, null);
        }
        if (dbRecord == null) return;
        // A row whose stored message has type 999 is deleted outright instead of cleared; a row
        // without a message is kept with only its draft removed.
        if (dbRecord.chatMsgDB != null && 999 == dbRecord.chatMsgDB.getType()) {
            dbRecord.delete();
            return;
        }
        dbRecord.draft = null;
        dbRecord.draftTime = null;
        dbRecord.save();
    }

    public static String getDraft(int type, String id, String ext) {
        LatestChatDB dbRecord = null;
        if (ChatMsgDB.isCloudChat(type)) { // 云端频道
            dbRecord = queryLatestModule(id, ext);
        } else if (ChatMsgDB.isSingleChat(type)) { // 单人聊天
            dbRecord = queryLatestChat(null, id);
        } else if (ChatMsgDB.isGroupChat(type)) { // 群组聊天
            dbRecord = queryLatestChat(id, null);
        }
        // No row, or a row without a draft, yields null.
        if (dbRecord == null) return null;
        return dbRecord.draft != null ? dbRecord.draft : null;
    }


}
