/*
 * Holds the member columns shared by the member tables, with ActiveAndroid mapping each @Column
 * field to a column of the subclass table. The getters derive display values from the raw strings.
 * The stored phone keeps its zone code: getPhoneWithPrefix adds "+86" where "+" is missing, and
 * getSimplePhone strips the code again. The flags s and p are stored as strings and are
 * interpreted only when read.
 */
package com.talrovan.robot.newdb;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.talrovan.robot.common.utils.Common;

/**
 * 人员资料的公共列，DZRMemberDB 及其子类共用。JSON 按字段名读写，列名 showp/ppId/acptMsg 见
 * RobotApplication 的升级脚本。
 */
public abstract class BaseMemberDB extends Model {
    @Column(name = "name")
    protected String name;
    @Column(name = "avatar")
    protected String avatar;
    @Column(name = "phone")
    protected String phone;// 带区号，如 +8613800000000
    @Column(name = "email")
    protected String email;
    @Column(name = "addr")
    protected String addr;
    @Column(name = "qq")
    protected String qq;
    @Column(name = "wechat")
    protected String wechat;
    @Column(name = "sex")
    protected int sex;
    @Column(name = "signature")
    protected String signature;
    @Column(name = "note")
    protected String note;// 我给对方的备注
    @Column(name = "showp")
    protected String s;// "1" 对方向我显示手机号
    @Column(name = "ppId")
    protected String p;// 对方向我显示的公司名片，"0" 为无
    @Column(name = "acptMsg")
    protected String acptMsg;// 好友验证信息
    /**
     * 群名片只属于某个群（存在 GroupMemberDB），不是本表的列。
     */
    protected String gnote;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Returns the number exactly as stored, with or without a zone code.
     */
    public String getOrignPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * 没有 "+" 的号码补 "+86"，null 仍为 null。
     */
    public String getPhoneWithPrefix() {
        // "13800000000" becomes "+8613800000000", while "+8613800000000" is returned as is; an
        // empty string becomes "+86".
        if (phone == null || phone.startsWith("+")) {
            return phone;
        }
        return "+86" + phone;
    }

    /**
     * 去掉 "+" 号码的前三个字符（区号），如 "+8613800000000" 得 "13800000000"。
     */
    public String getSimplePhone() {
        if (phone != null && phone.startsWith("+")) {
            // A number without "+" is returned as stored, since it has no code to remove.
            return phone.substring(3);
        }
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getGnote() {
        return gnote;
    }

    public void setGnote(String gnote) {
        this.gnote = gnote;
    }

    public String getS() {
        return s;
    }

    public void setS(String s) {
        this.s = s;
    }

    public boolean showPhone() {
        // Only the exact string "1" counts; null or any other value hides the number.
        return "1".equals(s);
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public String getShowPPIdStr() {
        // The same raw value as getP, kept as text.
        return p;
    }

    /**
     * 无名片或非数字时为 0。
     */
    public long getShowPPId() {
        // "12" gives 12, while null, "abc", or "0" for no card all give 0.
        return Common.tryParseLong(p, 0);
    }

    public String getAcceptMsg() {
        return acptMsg;
    }

    public void setAcceptMsg(String acceptMsg) {
        this.acptMsg = acceptMsg;
    }
}
