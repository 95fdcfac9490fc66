/*
 * Stores plain phone-book people, keyed by a unique phone that is saved with a leading "+" prefix.
 * It converts them to and from GroupVo and to the SpecialAttentVo entries used for phone-only
 * special attention. query and saveIfNotExists both add "+86" to a phone that lacks "+", so stored
 * phones keep a three-character prefix that getSimplePhone and queryAllSimplePhone strip off
 * again.
 */
package com.talrovan.robot.newdb;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.CommonItem3Util;
import com.talrovan.robot.newactivity.base.ListActivity;
import com.talrovan.robot.vo.GroupVo;

import java.util.HashSet;
import java.util.List;

@Table(name = "PhonePerson")
public class PhonePerson extends Model implements CommonItem3Util.Employee, ListActivity.Searchable {
    /**
     * Unique with REPLACE: saving a new object whose phone is already stored replaces that row,
     * and a null phone is ignored on insert.
     */
    @Column(name = "phone", notNull = true, onNullConflict = Column.ConflictAction.IGNORE, unique =
            true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private String phone;
    @Column(name = "name")
    private String name;
    @Column(name = "avatar")
    private String avatar;
    @Column(name = "note")
    private String note;

    public PhonePerson() {
    }

    public String getPhone() {
        return phone;
    }

    public String getSimplePhone(){
        // Drops the first three characters only when the phone starts with "+": "+8613800000000"
        // gives "13800000000". Any other value comes back unchanged.
        if(phone!=null&&phone.startsWith("+")){
            return phone.substring(3);

        }
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getJobTitle() {
        return null;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    public String getMainName() {
        return name;
    }

    public String getSubName() {
        // An empty or null note is returned as it is. Otherwise it is wrapped in parentheses, so
        // "boss" becomes "(boss)".
        return TextUtils.isEmpty(note)?note:"("+note+")";
    }

    @Override
    public boolean isSpecial() {
        // The single-argument check adds the prefix when needed and looks for a marker whose memId
        // is "-1".
        return SpecialAttentVo.isSpecialAttent(phone);
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Copies the memId into the phone field and does not save.
     */
    public static PhonePerson convertNoSave(GroupVo vo) {
        PhonePerson p = new PhonePerson();
        p.avatar = vo.getAvatar();
        p.phone = vo.getMemId();
        p.name = vo.getChatTitle();
        return p;
    }

    public GroupVo toGroupVo() {
        GroupVo p = new GroupVo();
        p.setChatTitle(name);
        p.setIsSingleChat();
        p.setMemId(phone);
        p.setAvatar(avatar);
        return p;
    }


    public static PhonePerson query(String phone) {
        // Returns null for a null phone. Otherwise it normalizes the phone the same way
        // saveIfNotExists does before looking for an exact match.
        if (phone == null) {
            return null;
        }
        if (!phone.startsWith("+")) {
            phone = "+86" + phone;
        }
        return new Select().from(PhonePerson.class).where("phone=?", phone).executeSingle();
    }

    public static HashSet<String> queryAllSimplePhone() {
        HashSet<String> set=new HashSet<>();
        List<PhonePerson> all=new Select().from(PhonePerson.class).execute();
        for(PhonePerson p:all){
            // Cuts three characters from every phone without checking for "+", so it relies on
            // every row having been stored with a prefix.
            set.add(p.getPhone().substring(3));
        }
        return set;
    }

    /**
     * Keeps an existing person's name and avatar, and only a non-null note is written. The result
     * says whether save returned a valid id. A null phone throws.
     */
    public static boolean saveIfNotExists(String name, String phone, String avatar, String note) {
        if (!phone.startsWith("+")) {
            phone = "+86" + phone;
        }
        PhonePerson p = query(phone);
        if (p == null) {
            p = new PhonePerson();
            p.setName(name);
            p.setPhone(phone);
            p.setAvatar(avatar);
        }
        if(note!=null){
            p.setNote(note);
        }
        return Common.validDBId(p.save());
    }

    @Override
    public String content() {
        return name;
    }


    /**
     * memId "-1" is what SpecialAttentVo uses to mark entries that have only a phone.
     */
    public DZRMemberDB covert2SP() {
        SpecialAttentVo sp = new SpecialAttentVo();
        sp.setName(name);
        sp.setPhone(phone);
        sp.setMemId("-1");
        sp.setNote(note);
        return sp;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
