/*
 * Keeps the current user's friend list. FriendVo objects are written to the DZRMemberDB member
 * table through the inherited save, while the nested FriendDB table records only which memIds are
 * friends, along with an accept message. Friend queries inner-join the member table with FriendDB
 * on memId, so a member counts as a friend only while a FriendDB row holds it. Writers to FriendDB
 * hold the FriendVo class monitor, either as static synchronized methods or through synchronized
 * (FriendVo.class) blocks, so inserts and deletes on that table do not interleave.
 * resaveAllFriends replaces the whole list inside one transaction.
 */
package com.talrovan.robot.newdb;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.talrovan.robot.common.utils.Common;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "DZRMemberDB")
public class FriendVo extends DZRMemberDB {
    static final String TABLE_NAME = "FriendDB";
    private String acceptInform;

    String getAcceptInform() {
        return acceptInform;
    }

    public void setAcceptInform(String acceptInform) {
        this.acceptInform = acceptInform;
    }

    private void saveAsDZRMemberDB() {
        super.save();
    }

    @Override
    public String getSubName() {
        return super.getSubName();
    }

    /**
     * Friends carry no job title here, and this always returns null.
     */
    @Override
    public String getJobTitle() {
        return null;
    }

    @Override
    public boolean isSpecial() {
        return super.isSpecial();
    }

    /**
     * One row per friend memId. memId is unique with REPLACE, so saving a FriendDB for a memId
     * already present deletes the old row and inserts a new one with a new id, which
     * resaveAllFriends relies on.
     */
    @Table(name = "FriendDB")
    public static class FriendDB extends Model {
        @Column(name = "memId"
                , notNull = true, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE
                , onNullConflict = Column.ConflictAction.IGNORE)
        private String memId;
        @Column(name = "acceptInform")
        private String acceptInform;

        public void set(String memId, String acceptInform) {
            this.memId = memId;
            this.acceptInform = acceptInform;
        }

        /**
         * Copies memId and the in-memory acceptInform from a FriendVo.
         */
        public void setFriendVo(FriendVo friendVo) {
            this.memId = friendVo.getMemId();
            this.acceptInform = friendVo.getAcceptInform();
        }
    }

    /**
     * Normalises phone to the +86 form and reports whether a member with that phone also has a
     * FriendDB row. For example, "123" is looked up as "+86123", and a null phone throws at
     * startsWith.
     */
    public static boolean existsPhone(String phone) {
        if (!phone.startsWith("+86")) {
            phone = "+86" + phone;
        }
        return new Select().from(DZRMemberDB.class)
                .innerJoin(FriendDB.class)
                .on("DZRMemberDB.memId=" + TABLE_NAME + ".memId")
                .where("DZRMemberDB.phone=?", phone).exists();
    }

    public static synchronized void clearAllFriends() {
        new Delete().from(FriendDB.class).execute();
    }

    /**
     * Marks a member as a friend from the local side. The FriendDB row goes in under the class
     * lock, then the member row is given isFriend -1 and the accept message and is saved outside
     * the lock.
     */
    public static void saveFriendWhenClick(DZRMemberDB dzrMemberDB
            , String acceptInform) {
        synchronized (FriendVo.class) {
            FriendDB friendDB = new FriendDB();
            friendDB.set(dzrMemberDB.getMemId(), acceptInform);
            friendDB.save();
        }

        dzrMemberDB.setIsFriend(-1);
        dzrMemberDB.setAcceptMsg(acceptInform);
        dzrMemberDB.save();
    }

    /**
     * Handles an incoming accept from vo's sender. The member row is loaded or created for that
     * memId, and its name and avatar are refreshed. A FriendDB row is inserted only when the
     * member was waiting for a friend response, and that flag is cleared first. The member is
     * saved with isFriend -1 in both cases.
     */
    public static void saveFriendWhenAccept(UnReadMsgVo vo) {
        DZRMemberDB dzrMemberDB = DZRMemberDB.queryByMemId(vo.getSender());
        if (dzrMemberDB == null) {
            dzrMemberDB = new DZRMemberDB();
            dzrMemberDB.setMemId(vo.getSender());
        }
        dzrMemberDB.setName(vo.getName());
        dzrMemberDB.setAvatar(vo.getAvatar());
        if (dzrMemberDB.isFriendRespWait()) {
            dzrMemberDB.setFriendRespWait(false);
            synchronized (FriendVo.class) {
                FriendDB friendDB = new FriendDB();
                friendDB.set(dzrMemberDB.getMemId(), "");
                friendDB.save();
            }
        }
        dzrMemberDB.setIsFriend(-1);
        dzrMemberDB.save();
    }

    /**
     * Handles an accept made on another of the user's devices, so the new friend is vo's receiver.
     * name and avatar are read before any write, so if content lacks either, the JSONException is
     * printed and nothing is stored.
     */
    public static void saveFriendWhenOtherDeviceAccept(UnReadMsgVo vo
            , JSONObject content) {
        try {
            String name = content.getString("name");
            String avatar = content.getString("avatar");
            String receiver = vo.getReceiver();
            DZRMemberDB dzrMemberDB = DZRMemberDB.queryByMemId(receiver);
            if (dzrMemberDB == null) {
                dzrMemberDB = new DZRMemberDB();
                dzrMemberDB.setMemId(receiver);
            }
            dzrMemberDB.setName(name);
            dzrMemberDB.setAvatar(avatar);
            dzrMemberDB.setIsFriend(-1);
            dzrMemberDB.save();
            synchronized (FriendVo.class) {
                FriendDB friendDB = new FriendDB();
                friendDB.set(receiver, "");
                friendDB.save();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the FriendDB row, which drops memId from every friend join, and clears the sent
     * record kept by NoFriMemberDB.
     */
    public static synchronized void deleteFriendById(String memId) {
        new Delete().from(FriendDB.class).where("memId=?", memId).execute();
        NoFriMemberDB.delSentRecord(memId);
        DZRMemberDB member = DZRMemberDB.queryByMemId(memId);
        if (member != null) {
            member.setIsFriend(-1);
        }
    }

    public static synchronized void resaveAllFriends(List<? super FriendVo> friends) {
        try {
            ActiveAndroid.beginTransaction();
            Long firstId = null;
            Long lastId = null;
            for (int i = 0; i < friends.size(); ++i) {
                // Each element must be a FriendVo, or the cast throws ClassCastException.
                FriendVo friendVo = (FriendVo) friends.get(i);
                FriendDB friendDB = new FriendDB();
                friendDB.setFriendVo(friendVo);
                Long id = friendDB.save();
                // firstId keeps the first id accepted by Common.validDBId and lastId the latest
                // one. With three friends inserted as ids 10, 11 and 12, they end up as 10 and 12.
                if (firstId == null && Common.validDBId(id)) {
                    firstId = id;
                }
                if (Common.validDBId(id)) {
                    lastId = id;
                }
                // The FriendVo itself is saved into the member table within the same transaction.
                friendVo.save();
            }
            // An empty list, or one where no save yields a valid id, deletes nothing, so the old
            // friend rows stay.
            if (firstId != null) {
                // When lastId is below firstId, the rows outside lastId..firstId are deleted.
                if (lastId < firstId) {
                    new Delete().from(FriendDB.class).where("Id>? or Id<?", firstId, lastId).execute();
                } else {
                    // Keeps only ids firstId..lastId, the rows just written. In the example, every
                    // row below 10 or above 12 goes.
                    new Delete().from(FriendDB.class).where("Id<? or Id>?", firstId, lastId).execute();
                }
            }
            // Commit happens only when every step ran. An exception skips this line, and
            // endTransaction then rolls back every insert and delete.
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * A memId is a friend exactly when a FriendDB row holds it.
     */
    public static synchronized boolean isFriend(String memId) {
        return null != new Select().from(FriendDB.class)
                .where("memId=?", memId).executeSingle();
    }

    /**
     * The unqualified name resolves to the member table's column, since FriendDB has none. The
     * pattern matches name anywhere, so "an" finds any name containing "an".
     */
    public static List<DZRMemberDB> queryFriByName(String name) {
        return new Select().from(DZRMemberDB.class)
                .innerJoin(FriendDB.class)
                .on("DZRMemberDB.memId=" + TABLE_NAME + ".memId")
                .where("name like ?", "%" + name + "%").execute();
    }
}
