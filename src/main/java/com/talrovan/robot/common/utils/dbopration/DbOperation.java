/*
 * Static entry points to local tables. Most methods forward to the table classes, while
 * do-not-disturb state lives in the nested DisturbDB table, where the presence of a row means the
 * chat is muted. Clearing all friends or all groups also deletes the mute rows of the matching
 * chat type.
 */
package com.talrovan.robot.common.utils.dbopration;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.talrovan.robot.common.db.ChatMsgDB;
import com.talrovan.robot.common.db.CompanyMoudleDB;
import com.talrovan.robot.common.db.GroupDB;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.newdb.CloudCompanyVo;
import com.talrovan.robot.newdb.DZRMemberDB;
import com.talrovan.robot.newdb.FriendVo;
import com.talrovan.robot.newdb.GroupMemberVo;
import com.talrovan.robot.newdb.MainModuleDB;

import java.util.List;

/**
 * 本地数据库操作：当前用户、好友、群、群成员、云端公司与频道、免打扰。
 */
public class DbOperation {

    /**
     * 免打扰记录：有行即免打扰。type 0 单聊（targetId 为 memId），1 群聊（targetId 为群 id）。
     */
    @Table(name = "DisturbDB")
    public static class DisturbDB extends Model {
        /**
         * type and targetId form the "target" unique group, so saving the same pair again replaces
         * the row instead of adding a duplicate.
         */
        @Column(name = "type", notNull = true, uniqueGroups = "target", onUniqueConflicts = Column.ConflictAction.REPLACE)
        private int type;
        @Column(name = "targetId", notNull = true, onNullConflict = Column.ConflictAction.IGNORE, uniqueGroups = "target", onUniqueConflicts = Column.ConflictAction.REPLACE)
        private String targetId;
    }

    /**
     * 当前登录用户的资料，没有时返回 null。
     */
    public static DZRMemberDB queryBaseDBByMemId() {
        return DZRMemberDB.queryByMemId(Common.getUserMemIdStr());
    }

    public static void deleteFriendById(String memId) {
        FriendVo.deleteFriendById(memId);
    }

    public static void clearFriendsDate() {
        FriendVo.clearAllFriends();
        // Mute rows for single chats are removed along with the friends; group mute rows stay.
        new Delete().from(DisturbDB.class).where("type=?", ChatMsgDB.TYPE_SINGLECHAT).execute();
    }

    public static List<GroupDB> getAllGroup() {
        // Ordered by the row id column.
        return new Select().from(GroupDB.class).orderBy("id").execute();
    }

    public static GroupDB getSingleGroup(String groupId) {
        return GroupDB.query(groupId);
    }

    public static void deleteGroup(String groupId) {
        GroupDB.deleteGroup(groupId);
    }

    public static void clearGroupDate() {
        GroupDB.clearAllGroups();
        // Only group-type mute rows are removed here; single-chat mute rows stay.
        new Delete().from(DisturbDB.class).where("type=?", ChatMsgDB.TYPE_GROUPCHAT).execute();
    }

    public static void deleteGroupMember(String groupId, String memId) {
        GroupMemberVo.deleteGroupMember(groupId, memId);
    }

    public static void clearGroupMemberDate() {
        GroupMemberVo.clearAllGroupMembers();
    }

    public static CloudCompanyVo getPublicById(long ppId) {
        return CloudCompanyVo.queryByPPID(ppId);
    }

    public static List<CloudCompanyVo> getAllAttentionCompany() {
        return CloudCompanyVo.queryAttentClouds();
    }

    public static CompanyMoudleDB queryCompanySingleModule(long ppId, String mId) {
        // The pair is unique in CompanyMoudleDB, so at most one row matches; null when there is
        // none.
        return new Select().from(CompanyMoudleDB.class).where("ppId=? and mId=?", ppId, mId).executeSingle();
    }

    /**
     * 清空频道配置（频道信息与各公司的主频道）。
     */
    public static void deleteAllModule() {
        new Delete().from(CompanyMoudleDB.class).execute();
        new Delete().from(MainModuleDB.class).execute();
    }

    /**
     * 按消息时间（毫秒）找到语音消息，记下是否已听。
     */
    public static void updateRecordListened(long date, boolean listened) {
        // If no message has that time, nothing changes.
        ChatMsgDB chatMsgDB = ChatMsgDbOperation.queryByDate(date);
        if (chatMsgDB != null) {
            chatMsgDB.resetListened(listened);
            chatMsgDB.save();
        }
    }

    /**
     * type 0 单聊 memId，1 群聊群 id；其他类型不免打扰。
     */
    public static boolean unableToDisturb(int type, String id) {
        // A null id or any other chat type, such as a cloud channel, is reported as not muted
        // without running a query.
        if (id == null || (type != ChatMsgDB.TYPE_SINGLECHAT && type != ChatMsgDB.TYPE_GROUPCHAT)) {
            return false;
        }
        return new Select().from(DisturbDB.class).where("type=? and targetId=?", type, id).exists();
    }

    public static void setPersonDistrubRec(String memId, boolean notDisturb) {
        setDistrubRec(ChatMsgDB.TYPE_SINGLECHAT, memId, notDisturb);
    }

    public static void setGroupDistrubRec(String groupId, boolean notDisturb) {
        setDistrubRec(ChatMsgDB.TYPE_GROUPCHAT, groupId, notDisturb);
    }

    private static void setDistrubRec(int type, String id, boolean notDisturb) {
        // A null id is ignored for both muting and unmuting.
        if (id == null) return;
        if (notDisturb) {
            DisturbDB db = new DisturbDB();
            db.type = type;
            db.targetId = id;
            // Because of the unique group, muting twice still leaves one row.
            db.save();
        } else {
            // Unmuting deletes the row; deleting a row that is absent does nothing.
            new Delete().from(DisturbDB.class).where("type=? and targetId=?", type, id).execute();
        }
    }
}
