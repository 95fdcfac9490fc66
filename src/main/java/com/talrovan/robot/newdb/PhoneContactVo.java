/*
 * Keeps the contacts matched from the phone book: the member data lives in the shared DZRMemberDB
 * table, and a separate PhoneContactDB table holds one marker row per matched memId.
 * saveAsPhoneDZRDB writes the marker and then merges the member row. The query methods inner-join
 * the two tables on memId, so only members that have a marker are returned. The two saves are
 * separate calls with no transaction around them.
 */
package com.talrovan.robot.newdb;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Table(name = "DZRMemberDB")
public class PhoneContactVo extends DZRMemberDB {

    private int isFamily;

    static final String TABLE_NAME = "PhoneContactDB";


    public int getIsFamily() {
        return isFamily;
    }

    public void setIsFamily(int isFamily) {
        this.isFamily = isFamily;
    }

    @Table(name = TABLE_NAME)
    public class PhoneContactDB extends Model {
        /**
         * Being unique with REPLACE, saving the same memId again replaces the marker row instead
         * of adding a second one, and a null memId is ignored on insert.
         */
        @Column(name = "memId", notNull = true, onNullConflict = Column.ConflictAction.IGNORE,
                onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
        private String memId;

        private void set(String memId) {
            this.memId = memId;
        }


    }

    public void saveAsPhoneDZRDB() {

        saveAsPhoneContactDB();
        saveAsDZRMember();
    }

    private void saveAsPhoneContactDB() {
        PhoneContactDB phoneContactDB = new PhoneContactDB();
        phoneContactDB.set(memId);
        phoneContactDB.save();
    }

    public void saveAsDZRMember() {
        // When no row exists for memId, this object is inserted as the new row. Otherwise only
        // non-empty incoming fields overwrite the stored ones, so blank values never erase stored
        // data.
        DZRMemberDB exists = DZRMemberDB.queryByMemId(memId);
        if (exists == null) {
            save();
            return;
        }
        if (!TextUtils.isEmpty(getAvatar())) {
            exists.setAvatar(getAvatar());
        }

        if (!TextUtils.isEmpty(getName())) {
            exists.setName(getName());
        }

        if (!TextUtils.isEmpty(getSignature())) {
            exists.setSignature(getSignature());
        }

        // The stored phone is taken from the original phone value, not the simple form.
        if (!TextUtils.isEmpty(getOrignPhone())) {
            exists.setPhone(getOrignPhone());
        }

        if (!TextUtils.isEmpty(getS())) {
            exists.setS(getS());
        }

        if (!TextUtils.isEmpty(getP())) {
            exists.setP(getP());
        }

        exists.save();
        return;
    }

    public static DZRMemberDB queryMatchContactPhoneByPhoneStr(String orginPhone) {
        // Phones without a leading "+" get "+86" put in front, so "13800000000" is looked up as
        // "+8613800000000". The argument must not be null.
        if (!orginPhone.startsWith("+")) {
            orginPhone = "+86" + orginPhone;
        }
        return new Select().from(DZRMemberDB.class)
                .where("phone=?", orginPhone)
                .executeSingle();
    }

    public static List<String> queryAllMatchContactPhone() {
        List<DZRMemberDB> cs = new Select().from(DZRMemberDB.class)
                .innerJoin(PhoneContactDB.class)
                .on("DZRMemberDB.memId=PhoneContactDB.memId")
                .execute();
        List<String> phones = new ArrayList<>();
        // Each row gives its simple phone, which may be null.
        if (null != cs) {
            for (int i = 0; i < cs.size(); i++) {
                phones.add(cs.get(i).getSimplePhone());
            }
        }
        return phones;
    }


    public static HashMap<String, DZRMemberDB> queryAllMatchPhone() {
        List<DZRMemberDB> cs = new Select().from(DZRMemberDB.class)
                .innerJoin(PhoneContactDB.class)
                .on("DZRMemberDB.memId=PhoneContactDB.memId")
                .execute();
        HashMap<String, DZRMemberDB> contacts = new HashMap<>();
        if (null != cs) {
            // Rows are keyed by simple phone, so when two members share one, the later row
            // replaces the earlier in the map.
            for (DZRMemberDB c : cs) {
                contacts.put(c.getSimplePhone(), c);
            }
        }
        return contacts;
    }


    @Override
    public String getSubTitle() {
        return getSimplePhone();
    }

    public static boolean existsByMemId(String memId) {
        // Checks only the marker table, not whether a member row exists.
        return new Select().from(PhoneContactDB.class).where("memId=?", memId).exists();
    }
}
