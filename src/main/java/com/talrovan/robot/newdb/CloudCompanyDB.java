/*
 * Maps a cloud company record onto ActiveAndroid columns and stores every field as a String.
 * Getters for numeric fields parse the text through the Common helpers with 0 as the fallback.
 * Setters for those fields format numbers with String.valueOf, so what is stored and what is read
 * back stay in the same text form. pubActId is the unique key, and saving a row with an existing
 * id replaces the old row. Text fields are passed through unchanged. Latitude and longitude can
 * also be read as raw strings, which lets callers see when no value was stored at all.
 */
package com.talrovan.robot.newdb;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.talrovan.robot.common.utils.Common;

public class CloudCompanyDB extends Model {
    @Column(name = "addr")
    String addr;

    @Column(name = "avatar")
    String avatar;

    @Column(name = "c_tel")
    String c_tel;

    @Column(name = "intro")
    String intro;

    @Column(name = "lat")
    String lat;

    @Column(name = "lng")
    String lng;

    /**
     * Because of unique with REPLACE, a second save with the same pubActId replaces the earlier
     * row. A null pubActId breaks notNull, and its conflict action is IGNORE.
     */
    @Column(name = "pubActId", notNull = true, onNullConflict = Column.ConflictAction.IGNORE, onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    String pubActId;

    @Column(name = "pubActName")
    String pubActName;

    @Column(name = "pubActType")
    String pubActType;

    @Column(name = "tel")
    String tel;

    @Column(name = "telephone")
    String telephone;

    @Column(name = "verified")
    String verified;

    @Column(name = "web")
    String web;

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    /**
     * Example: "31.2" reads as 31.2. A null or unreadable value goes to tryParseDouble with
     * fallback 0.
     */
    public double getLat() {
        return Common.tryParseDouble(lat, 0);
    }

    /**
     * Returns the stored text unparsed, so a missing value shows as null instead of 0.
     */
    public String getLatStr() {
        return lat;
    }

    /**
     * Example: 31.2 is stored as "31.2", which getLat parses back to the same number.
     */
    public void setLat(double lat) {
        this.lat = String.valueOf(lat);
    }

    public double getLng() {
        return Common.tryParseDouble(lng, 0);
    }

    public String getLngStr() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = String.valueOf(lng);
    }

    /**
     * Example: "123" reads as 123. Text that cannot be read goes to tryParseLong with fallback 0.
     */
    public long getPubActId() {
        return Common.tryParseLong(pubActId, 0);
    }

    public void setPubActId(long pubActId) {
        this.pubActId = String.valueOf(pubActId);
    }

    public String getPubActName() {
        return pubActName;
    }

    public void setPubActName(String pubActName) {
        this.pubActName = pubActName;
    }

    /**
     * The type is stored as text and read back as an int, with 0 as the fallback.
     */
    public int getPubActType() {
        return Common.tryParseInt(pubActType, 0);
    }

    public void setPubActType(int pubActType) {
        this.pubActType = String.valueOf(pubActType);
    }

    public String getTelephone() {
        return telephone;
    }

    /**
     * The parameter is named tel, but it writes the telephone column, not the separate tel column.
     */
    public void setTelephone(String tel) {
        this.telephone = tel;
    }

    public String getVerified() {
        return verified;
    }

    public void setVerified(String verified) {
        this.verified = verified;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getC_tel() {
        return c_tel;
    }

    public void setC_tel(String c_tel) {
        this.c_tel = c_tel;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }
}
