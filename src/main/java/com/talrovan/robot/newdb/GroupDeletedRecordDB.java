/*
 * Decides whether a group message counts as deleted for the signed-in user by comparing its msgId
 * with a stored per-group cutoff. deleted and setDeleted both parse the group id to an int key for
 * a SparseArray cache; deleted fills that cache from the database on a miss, and setDeleted keeps
 * it in step with each write. All static methods are synchronized on the class, so cache and table
 * are read and changed under one lock. Cache keys omit the owner, and clearCache is what drops
 * values loaded for an earlier owner.
 */
package com.talrovan.robot.newdb;

import android.util.SparseArray;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.talrovan.robot.common.utils.Common;

/**
 * Stores, per owner and group, the msgId up to which messages count as deleted. setDeleted
 * updates the existing row, so there is one row per ownerId and groupId.
 */
@Table(name = "GroupDeletedRecordDB")
public class GroupDeletedRecordDB extends Model {
    // msgId最大的那条被删了, 那它之前的都算被删了
    @Column(name = "ownerId"
            , notNull = true, uniqueGroups = {"record"}
            , onUniqueConflicts = Column.ConflictAction.IGNORE
            , onNullConflict = Column.ConflictAction.IGNORE)
    private String ownerId;
    /**
     * ownerId and groupId form the unique group record. A duplicate insert is ignored rather than
     * replacing the row.
     */
    @Column(name = "groupId"
            , notNull = true, uniqueGroups = {"record"}
            , onUniqueConflicts = Column.ConflictAction.IGNORE
            , onNullConflict = Column.ConflictAction.IGNORE)
    private String groupId;
    @Column(name = "msgId"
            , notNull = true // 没有最大的删了 不删
            , onNullConflict = Column.ConflictAction.IGNORE)
    private long msgId;

    public String getGroupId() {
        return groupId;
    }

    /**
     * Setters return this, so a new record can be built and saved in one chain.
     */
    public GroupDeletedRecordDB setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public long getMsgId() {
        return msgId;
    }

    public GroupDeletedRecordDB setMsgId(long msgId) {
        this.msgId = msgId;
        return this;
    }

    private GroupDeletedRecordDB setOwnerId(String ownerId) {
        this.ownerId = ownerId;
        return this;
    }

    // 加速的 cache
    // key是群id
    private static SparseArray<Long> cache = new SparseArray<>();

    public static synchronized void clearCache() {
        cache.clear();
    }

    /**
     * Returns true when msgId is at or below the cutoff. With a stored cutoff of 500, msgId 480
     * counts as deleted and 501 does not.
     */
    public static synchronized boolean deleted(String gid, long msgId) {
        Long clientMaxMsgId;
        int pos = Common.tryParseInt(gid, -1);
        // A gid that does not parse as an int cannot be cached, so it is treated as never deleted.
        if (pos == -1) {
            return false;
        }
        clientMaxMsgId = cache.get(pos);
        if (null == clientMaxMsgId) {
            GroupDeletedRecordDB dbR;
            dbR = new Select().from(GroupDeletedRecordDB.class)
                    .where("groupId=? and ownerId=?", gid
                            , Common.getUserMemIdStr()).executeSingle();
            if (dbR != null) {
                clientMaxMsgId = dbR.getMsgId();
                cache.put(pos, clientMaxMsgId);
            }
        }
        // With no record, 0 is cached so later calls skip the query. From then on, any msgId at or
        // below 0 counts as deleted.
        if (null == clientMaxMsgId) {
            cache.put(pos, 0l);
            return false;
        } else {
            return msgId <= clientMaxMsgId;
        }
    }

    /**
     * Records msgId as this user's cutoff for the group, updating the existing row or creating
     * one.
     */
    public static synchronized void setDeleted(String gid, long msgId) {
        int pos = Common.tryParseInt(gid, -1);
        if (pos == -1) {
            return;
        }
        GroupDeletedRecordDB dbR = new Select().from(GroupDeletedRecordDB.class)
                .where("groupId=? and ownerId=?", gid
                        , Common.getUserMemIdStr()).executeSingle();
        if (dbR == null) {
            dbR = new GroupDeletedRecordDB().setOwnerId(Common.getUserMemIdStr())
                    .setGroupId(gid);
        }
        // The new msgId is stored even when it is lower than the old cutoff.
        dbR.setMsgId(msgId).save();
        // The cache takes the new msgId.
        cache.put(pos, msgId);
    }

}
