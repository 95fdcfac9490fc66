/*
 * Keeps the special-attention list as marker rows in SPAttentDB, each one a pair of memId and
 * phone. A memId of "-1" marks a phone-only entry whose details live in PhonePerson, while any
 * other memId points to a row in the shared DZRMemberDB table. The save, delete and query methods
 * resolve or write both sides and are synchronized on the class. Phones are stored with a "+"
 * prefix, and "+86" is added when it is missing.
 */
package com.talrovan.robot.newdb;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.talrovan.robot.common.utils.Common;

import java.util.ArrayList;
import java.util.List;

@Table(name = "DZRMemberDB")
public class SpecialAttentVo extends DZRMemberDB {

    static final String TABLE_NAME = "SPAttentDB";

    @Table(name = TABLE_NAME)
    public static class SPAttentDB extends Model {
        /**
         * The shared uniqueGroups "sp" makes the pair of memId and phone unique together, so
         * inserting a pair that is already stored is ignored.
         */
        @Column(name = "memId", notNull = true, onNullConflict = Column.ConflictAction.IGNORE,uniqueGroups = "sp",
                onUniqueConflicts = Column.ConflictAction.IGNORE)
        private String memId;
        @Column(name = "phone", notNull = true, onNullConflict = Column.ConflictAction.IGNORE,uniqueGroups = "sp",
                onUniqueConflicts = Column.ConflictAction.IGNORE)

        private String phone;

        public SPAttentDB() {
        }
    }

    public static synchronized boolean isSpecialAttent(String memId, String phone) {
        // When a phone is given, both memId and phone must match. Without a phone the check uses
        // memId alone, and a null memId gives false.
        if (phone != null) {
            return new Select().from(SPAttentDB.class)
                    .where("memId=? and phone=?", memId, phone).exists();
        }
        if(memId==null) {
            return false;
        }
        return new Select().from(SPAttentDB.class).where("memId=?", memId).exists();
    }

    public static synchronized boolean isSpecialAttent(DZRMemberDB m) {
        return isSpecialAttent(m.getMemId(), m.getPhoneWithPrefix());
    }

    public static synchronized boolean isSpecialAttent(String phone) {
        // Checks phone-only entries: "13800000000" is looked up as memId "-1" with phone
        // "+8613800000000". A null phone throws.
        return isSpecialAttent("-1", phone.startsWith("+") ? phone : "+86" + phone);
    }

    public static synchronized void saveAllSpecialAttent(List<SpecialAttentVo> s) {
        // Every marker is deleted first, so the list fully replaces the current set of markers.
        new Delete().from(SPAttentDB.class).execute();
        for (SpecialAttentVo v : s) {
            if("-1".equals(v.getMemId())){
                // A phone-only entry gets a marker only if saving its PhonePerson returns a valid
                // id. A person who already exists keeps their name, and only a non-null note
                // changes.
                if(PhonePerson.saveIfNotExists(v.getName(),v.getPhoneWithPrefix(),"",v.getNote())){
                    SPAttentDB spAttentDB = new SPAttentDB();
                    spAttentDB.memId = "-1";
                    spAttentDB.phone = v.getPhoneWithPrefix();
                    spAttentDB.save();
                }
                continue;
            }
            DZRMemberDB z=DZRMemberDB.queryByMemId(v.getMemId());
            // An unknown member is inserted as the incoming object itself. A known member has
            // every listed field overwritten, empty values included.
            if(z==null){
                z=v;
            }else{
                z.setName(v.getName());
                z.setAvatar(v.getAvatar());
                z.setPhone(v.getPhoneWithPrefix());
                z.setSex(v.getSex());
                z.setAddr(v.getAddr());
                z.setEmail(v.getEmail());
                z.setNote(v.getNote());
                z.setS(v.getS());
            }
            // The marker is written only after the member row saved with a valid id.
            if (Common.validDBId(z.save())) {
                SPAttentDB spAttentDB = new SPAttentDB();
                spAttentDB.memId = v.getMemId();
                spAttentDB.phone = v.getPhoneWithPrefix();
                spAttentDB.save();
            }
        }
    }

    public static synchronized void saveSpecialAttent(DZRMemberDB s) {
        // Nothing is checked first, and a pair that already exists is ignored by the unique group.
        SPAttentDB spAttentDB = new SPAttentDB();
        spAttentDB.phone = s.getPhoneWithPrefix();
        spAttentDB.memId = s.getMemId();
        spAttentDB.save();
    }

    public static synchronized void saveSpecialAttent(String orignPhone,String orignName) {
        // Normalizes the phone first so the marker and the PhonePerson row use the same prefixed
        // value.
        String phone = orignPhone.startsWith("+") ? orignPhone : "+86" + orignPhone;
        if(PhonePerson.saveIfNotExists(orignName,phone,"",null)) {
            SPAttentDB spAttentDB = new SPAttentDB();
            spAttentDB.memId = "-1";
            spAttentDB.phone = phone;
            spAttentDB.save();
        }
    }

    public static synchronized void delete(DZRMemberDB dZRMemberDB) {
        // Deletes only the marker with this exact pair and leaves the member row. Nothing happens
        // when no marker matches.
        SPAttentDB spAttentDB = new Select().from(SPAttentDB.class)
                .where("memId=? and phone=?", dZRMemberDB.getMemId(), dZRMemberDB.getPhoneWithPrefix())
                .executeSingle();
        if (spAttentDB != null) {
            spAttentDB.delete();
        }
    }

    public static synchronized void delete(String originPhone) {
        String phone = originPhone.startsWith("+") ? originPhone : "+86" + originPhone;
        SPAttentDB spAttentDB = new Select().from(SPAttentDB.class)
                .where("memId=-1 and phone=?", phone)
                .executeSingle();
        if (spAttentDB != null) {
            spAttentDB.delete();
        }
    }

    /**
     * Markers whose person or member row no longer exists are skipped, so the returned list can be
     * shorter than the marker table. null is returned only when execute returns null.
     */
    public static synchronized List<DZRMemberDB> queryAllSP() {
        List<SPAttentDB> spAttentDBS = new Select().from(SPAttentDB.class)
                .execute();
        if (spAttentDBS != null) {
            List<DZRMemberDB> sps = new ArrayList<>();
            for (SPAttentDB p : spAttentDBS) {
                if("-1".equals(p.memId)){
                    PhonePerson pp=PhonePerson.query(p.phone);
                    if(pp!=null){
                        sps.add(pp.covert2SP());
                    }

                }else {
                    DZRMemberDB dbmember = DZRMemberDB.queryByMemId(p.memId);
                    if (dbmember != null) {
                        sps.add(dbmember);
                    }
                }
            }
            return sps;
        }
        return null;
    }

    @Override
    public String getMainName() {
        // Phone-only entries show their own name instead of the parent's main name.
        if(!"-1".equals(memId)) {
            return super.getMainName();
        }
        return getName();
    }

    @Override
    public String getSubName() {
        if(!"-1".equals(memId)) {
            return super.getSubName();
        }
        // Same rule as PhonePerson: an empty note is returned as it is, and any other note is
        // wrapped in parentheses.
        String note= getNote();
        return TextUtils.isEmpty(note)?note:"("+note+")";
    }


    @Override
    public boolean isSpecial() {
        return false;
    }

}
