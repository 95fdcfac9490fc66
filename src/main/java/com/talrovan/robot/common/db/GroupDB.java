/*
 * Maps a chat group onto a row of the NewGroupDB table, keyed by a unique groupId. It offers
 * static helpers that query, delete, replace all groups in one transaction, or merge a single
 * group into its stored row. The static mutators are synchronized on the class, so they do not
 * interleave with each other.
 */
package com.talrovan.robot.common.db;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.talrovan.robot.common.utils.Common;

import java.util.List;

@Table(name = "NewGroupDB")
public class GroupDB extends Model {
    public static final String TABLE_NAME = "NewGroupDB";
    /**
     * Unique with REPLACE: saving a group whose groupId already exists replaces the old row
     * instead of failing. A null groupId is ignored on insert.
     */
    @Column(name = "groupId", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true, notNull = true, onNullConflict = Column.ConflictAction.IGNORE)
    String groupId;
    @Column(name = "createMemId")
    String createMemId;
    @Column(name = "avatar")
    String avatar;
    @Column(name = "groupName")
    String groupName;
    @Column(name = "note")
    String note;
    @Column(name = "memId")
    String memId;
    @Column(name = "name")
    String name;
    @Column(name = "type")
    String type;
    @Column(name = "weight")
    int weight;
    /**
     * memNum and isMem are not columns, so they are never loaded from or written to the table.
     */
    String memNum;
    String isMem;
    @Column(name = "acceptInform")
    boolean acceptInform;
    @Column(name = "isChange")
    boolean isChange;

    public String getMemNum() {
        return memNum;
    }

    public boolean getIsChange() {
        return isChange;
    }

    public void setIsChange(boolean isChange) {
        this.isChange = isChange;
    }

    public boolean isAcceptInform() {
        return acceptInform;
    }

    public void setAcceptInform(boolean acceptInform) {
        this.acceptInform = acceptInform;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getCreateMemId() {
        return createMemId;
    }

    public void setCreateMemId(String createMemId) {
        this.createMemId = createMemId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getMemId() {
        return memId;
    }

    public void setMemId(String memId) {
        this.memId = memId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public static synchronized void resaveAllGroups(List<GroupDB> groupList) {
        try{
            ActiveAndroid.beginTransaction();
            Long startId = null;
            Long endId = null;
            // startId records the first valid id the loop saves and endId the last one.
            for (int i = 0; i < groupList.size(); i++) {
                Long id = groupList.get(i).save();
                if (startId == null && Common.validDBId(id))
                    startId = id;
                if (Common.validDBId(id))
                    endId = id;
            }
            // drop every row that was not written by this save pass
            if (startId != null && endId != null) {
                if (endId < startId) {
                    // If the first id is higher than the last, for example 9 then 5, rows
                    // outside them (Id>9 or Id<5) are deleted.
                    new Delete().from(GroupDB.class).where("Id>? or Id<?", startId, endId).execute();
                } else {
                    // Usual order: ids 20 through 24 are saved, so rows with Id below 20 or above
                    // 24 are deleted.
                    new Delete().from(GroupDB.class).where("Id<? or Id>?", startId, endId).execute();
                }
            }
            // There is no catch, so a failing save or delete propagates to the caller;
            // endTransaction in finally then rolls everything back. An empty list saves nothing
            // and deletes nothing.
            ActiveAndroid.setTransactionSuccessful();
        }finally {
            ActiveAndroid.endTransaction();
        }
    }

    public static synchronized GroupDB saveIfNotExist(GroupDB groupDB) {
        // A group that already has a valid row id is returned unchanged, without saving.
        if (Common.validDBId(groupDB.getId()))
            return groupDB;
        GroupDB dbObj = query(groupDB.getGroupId());
        if (dbObj != null) {
            // Only createMemId, avatar, groupName, note and type are copied onto the stored row.
            // Its memId, name, weight, acceptInform and isChange are kept.
            dbObj.setCreateMemId(groupDB.getCreateMemId());
            dbObj.setAvatar(groupDB.getAvatar());
            dbObj.setGroupName(groupDB.getGroupName());
            dbObj.setNote(groupDB.getNote());
            dbObj.setType(groupDB.getType());
        } else
            dbObj = groupDB;
        dbObj.save();
        // The caller must use this returned object: it may be the stored row rather than the
        // argument.
        return dbObj;
    }

    public static synchronized void deleteGroup(String groupId) {
        new Delete().from(GroupDB.class).where("groupId=?", groupId).execute();
    }

    public static synchronized void clearAllGroups() {
        new Delete().from(GroupDB.class).execute();
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public static GroupDB query(String groupId) {
        // A null groupId returns null without running a query.
        if(groupId == null)
            return null;
        return new Select().from(GroupDB.class).where("groupId=?", groupId).executeSingle();
    }

    public String getIsMem() {
        return isMem;
    }
}
