/*
 * Holds group membership. GroupMemberVo objects are stored in the DZRMemberDB member table, while
 * the nested GroupMemberDB table links each memId to a groupId, together with an isCreateMem flag
 * and a per-group nickname, gnote. resaveAllGroupMembers rewrites one group's links and merges
 * each member into the member table within one transaction, and queryGroupMembers joins the two
 * tables back into GroupMemberVo objects. The display-name methods choose between the member's
 * note, the gnote and the plain name. Writers lock GroupMemberVo.class through static synchronized
 * methods, while the two group readers lock GroupMemberDB.class.
 */
package com.talrovan.robot.newdb;

import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.talrovan.robot.common.utils.Common;

import java.util.ArrayList;
import java.util.List;

@Table(name = "DZRMemberDB")
public class GroupMemberVo extends DZRMemberDB {
    static final String TABLE_NAME = "GroupMemberDB";

    /**
     * groupId and isCreateMem are not columns; they travel only in memory into GroupMemberDB rows.
     */
    private String groupId;
    private int isCreateMem;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * memId and groupId form a unique group with REPLACE, so re-saving a member of the same group
     * deletes the old link and inserts a new row with a new id.
     */
    @Table(name = "GroupMemberDB")
    public static class GroupMemberDB extends Model {
        @Column(name = "memId"
                , notNull = true, onUniqueConflicts = Column.ConflictAction.REPLACE
                , onNullConflict = Column.ConflictAction.IGNORE, uniqueGroups = {"group"})
        private String memId;
        @Column(name = "groupId"
                , notNull = true, onUniqueConflicts = Column.ConflictAction.REPLACE
                , onNullConflict = Column.ConflictAction.IGNORE, uniqueGroups = {"group"})
        private String groupId;
        @Column(name = "isCreateMem")
        private int isCreateMem;
        @Column(name = "gnote")// 群中用户名 群聊名片
        private String gnote;

        void set(String memId, String groupId, int isCreateMem, String gnote) {
            this.memId = memId;
            this.groupId = groupId;
            this.isCreateMem = isCreateMem;
            this.gnote = gnote;
        }

        public void setGnote(String gnote) {
            this.gnote = gnote;
        }

        public String getGnote() {
            return gnote;
        }
    }

    /**
     * Null-safe equality: two nulls are equal, and a null and a non-null are not.
     */
    private boolean stringsEqual(String a, String b) {
        if (a != null) {
            return a.equals(b);
        } else {
            return b == null;
        }
    }

    /**
     * Writes this member to the member table. A new memId is saved whole. For an existing row,
     * avatar and name overwrite only when non-empty, while note is always copied, so a null or
     * empty note clears the stored one.
     */
    private void saveAsDZRMember() {
        DZRMemberDB dzrMember = DZRMemberDB.queryByMemId(this.memId);
        if (dzrMember == null) {
            super.save();
        } else {
            String avatar = this.getAvatar();
            String name = this.getName();
            String note = this.getNote();
            if (!TextUtils.isEmpty(avatar)) {
                dzrMember.setAvatar(avatar);
            }
            if (!TextUtils.isEmpty(name)) {
                dzrMember.setName(name);
            }
            dzrMember.setNote(note);
            dzrMember.save();
        }
    }

    public synchronized static void clearAllGroupMembers() {
        new Delete().from(GroupMemberDB.class).execute();
    }

    public synchronized static void deleteGroupMember(String groupId, String memIdExit) {
        new Delete().from(GroupMemberDB.class)
                .where("groupId=? and memId=?", groupId, memIdExit)
                .execute();
    }

    // 采用删除前插入的方式
    public synchronized static void resaveAllGroupMembers(List<? super GroupMemberVo> groupMembers, String groupId) {
        try {
            ActiveAndroid.beginTransaction();
            Long firstId = null;
            Long lastId = null;
            for (int i = 0; i < groupMembers.size(); ++i) {
                // Elements must be GroupMemberVo, or the cast throws ClassCastException.
                GroupMemberVo groupMemberVo = (GroupMemberVo) groupMembers.get(i);
                GroupMemberDB groupMemberDB = new GroupMemberDB();
                // The link uses the group id held on each element, while the cleanup below uses
                // the groupId argument.
                groupMemberDB.set(groupMemberVo.memId
                        , groupMemberVo.groupId
                        , groupMemberVo.isCreateMem
                        , groupMemberVo.getGnote());
                Long id = groupMemberDB.save();
                // firstId is the first valid new id and lastId the latest. REPLACE gives re-saved
                // members fresh ids, so new links inserted as ids 20 and 21 above old links 3 and
                // 4 give firstId 20.
                if (firstId == null && Common.validDBId(id)) {
                    firstId = id;
                }
                if (Common.validDBId(id)) {
                    lastId = id;
                }
                groupMemberVo.saveAsDZRMember();
            }
            // An empty list, or one with no valid id, deletes nothing.
            if (firstId != null) {
                // When lastId is below firstId, this group's rows below lastId are removed.
                if (lastId < firstId) {
                    new Delete().from(GroupMemberDB.class)
                            .where("Id<? and "
                                            + TABLE_NAME + ".groupId=?"
                                    , lastId, groupId)
                            .execute();
                } else {
                    // Drops this group's links older than the ones just written. In the example,
                    // ids 3 and 4 go.
                    new Delete().from(GroupMemberDB.class)
                            .where("Id<? and groupId=?"
                                    , firstId, groupId)
                            .execute();
                }
            }
            // Commit happens only when every step ran. An exception skips this line, and
            // endTransaction rolls back.
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Returns null both when no link exists and when the link has no gnote.
     */
    public static String getGnote(String groupId, String memId) {
        GroupMemberDB dzrMemberDB = new Select().from(GroupMemberDB.class)
                .where("groupId=? and memId=?", groupId, memId)
                .executeSingle();
        if (dzrMemberDB != null) {
            return dzrMemberDB.gnote;
        }
        return null;
    }

    /**
     * Returns the link row itself, or null when memId is not in the group.
     */
    public static GroupMemberDB getGroupMemDB(String groupId, String memId) {
        return new Select().from(GroupMemberDB.class)
                .where("groupId=? and memId=?", groupId, memId)
                .executeSingle();
    }

    /**
     * Builds one GroupMemberVo per joined member. It copies name, avatar, memId, note and isFriend
     * from the member row and fetches gnote with a separate query per member; isCreateMem is not
     * filled in. Returns an empty list when nothing matches.
     */
    public static List<GroupMemberVo> queryGroupMembers(String groupId) {
        synchronized (GroupMemberDB.class) {
            List<DZRMemberDB> groupMembers = new Select().from(DZRMemberDB.class)
                    .innerJoin(GroupMemberDB.class)
                    .on("DZRMemberDB.memId=" + TABLE_NAME + ".memId")
                    .where("groupId=?", groupId).execute();
            ArrayList<GroupMemberVo> vos = new ArrayList<>();
            if (groupMembers != null) {
                for (DZRMemberDB groupMember : groupMembers) {
                    GroupMemberVo vo = new GroupMemberVo();
                    vo.setName(groupMember.getName());
                    vo.setAvatar(groupMember.getAvatar());
                    vo.setGnote(getGnote(groupId, groupMember.getMemId()));
                    vo.setGroupId(groupId);
                    vo.setMemId(groupMember.getMemId());
                    vo.setNote(groupMember.getNote());
                    vo.setIsFriend(groupMember.getIsFriend());
                    vos.add(vo);
                }
            }
            return vos;
        }
    }

    /**
     * Counts link rows only, so members missing from the member table still count.
     */
    public static int getGroupMemNum(String groupId) {
        synchronized (GroupMemberDB.class) {
            return new Select().from(GroupMemberDB.class)
                    .where("groupId=?", groupId)
                    .count();
        }
    }

    /**
     * The group nickname wins when set; otherwise the plain name is used.
     */
    public String getNameInGroup() {
        String realName;
        String gnote = getGnote();
        if (TextUtils.isEmpty(gnote)) {
            realName = getName();
        } else {
            realName = gnote;
        }
        return realName;
    }

    /**
     * Priority is note, then gnote, then name. With no note and gnote "Sam", the result is "Sam".
     */
    @Override
    public String getMainName() {
        String realName;
        String note = getNote();
        if (!TextUtils.isEmpty(note)) {
            realName = note;
        } else {
            String gnote = getGnote();
            if (!TextUtils.isEmpty(gnote)) {
                realName = gnote;
            } else {
                realName = getName();
            }
        }
        return realName;
    }

    /**
     * Shows the plain name in brackets only when a note or gnote takes its place as main name.
     * With note "Boss" and name "Sam", the result is "(Sam)". With neither note nor gnote, or with
     * an empty name, it is null.
     */
    @Override
    public String getSubName() {
        String subName = null;
        String note = getNote();
        if (!(TextUtils.isEmpty(note) && TextUtils.isEmpty(getGnote()))) {
            subName = getName();
        }
        if (TextUtils.isEmpty(subName)) {
            return null;
        } else {
            return "(" + subName + ")";
        }
    }

}
