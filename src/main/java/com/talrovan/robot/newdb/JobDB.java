/*
 * Holds a member's job details, one row per memId and ppId pair. That pair forms a unique group
 * with REPLACE, so a new save for the same pair replaces the row. Field and column names cross
 * over: the field deptName is read from the JSON key deptName but stored in column comName and
 * exposed as the company name. tdeptName is stored in column deptName and exposed by both
 * getDeptName and getTdeptName. Status flags are kept as strings and turned into booleans by
 * verified and isAttented.
 */
package com.talrovan.robot.newdb;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 工作信息
 */
@Table(name = "JobDB")
public class JobDB extends Model {
    /**
     * A null memId or ppId makes SQLite skip the insert rather than fail.
     */
    @Column(name = "memId", notNull = true
            , onUniqueConflicts = Column.ConflictAction.REPLACE
            , onNullConflict = Column.ConflictAction.IGNORE, uniqueGroups = {"job"})
    private String memId;
    @Column(name = "ppId", notNull = true
            , onUniqueConflicts = Column.ConflictAction.REPLACE
            , onNullConflict = Column.ConflictAction.IGNORE, uniqueGroups = {"job"})
    private String ppId;

    /**
     * JSON key deptName fills this field, which maps to column comName.
     */
    @JsonProperty("deptName")
    @Column(name = "comName")
    private String deptName;
    @Column(name = "name")
    private String name; // 姓名
    @Column(name = "phone")
    private String phone; // 手机
    @Column(name = "tel")
    private String tel; // 电话
    @Column(name = "jobLevel")
    private String jobLevel; // 职位
    @Column(name = "isConcern")
    private String isConcern; // 是否关注 1 - 已关注, 0 - 未关注
    @Column(name = "detailedAddr")
    private String detailedAddr; // 详细地址
    @Column(name = "verified")
    private String verified; // 是否认证：1-未认证，2-已认证
    @Column(name = "deptName")
    private String tdeptName; // 部门名字
    @Column(name = "website")
    private String website; // 网址

    /**
     * An explicit no-argument constructor lets ActiveAndroid build instances when loading rows.
     */
    public JobDB() {
    }

    public String getMemId() {
        return memId;
    }

    public String getPpId() {
        return ppId;
    }

    /**
     * Returns the field filled from JSON deptName, which is the comName column.
     */
    public String getComName() {
        return deptName;
    }

    public void setComName(String comName) {
        this.deptName = comName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getJobLevel() {
        return jobLevel;
    }

    public void setJobLevel(String jobLevel) {
        this.jobLevel = jobLevel;
    }

    /**
     * Returns the row for the pair, or null when none exists.
     */
    public static JobDB query(String memId, String ppId) {
        return (JobDB) new Select().from(JobDB.class)
                .where("memId=? and ppId=?", memId, ppId).executeSingle();
    }

    public void setMemId(String memId) {
        this.memId = memId;
    }

    public void setPpId(String ppId) {
        this.ppId = ppId;
    }

    /**
     * Reads the deptName column through tdeptName, not through the deptName field.
     */
    public String getDeptName() {
        return tdeptName;
    }

    public void setDeptName(String tdeptName) {
        this.tdeptName = tdeptName;
    }

    public String getVerified() {
        return verified;
    }

    public void setVerified(String verified) {
        this.verified = verified;
    }

    /**
     * True only for "2"; "1", null or any other value counts as unverified.
     */
    public boolean verified() {
        return "2".equals(verified);
    }

    public String getDetailedAddr() {
        return detailedAddr;
    }

    public void setDetailedAddr(String detailedAddr) {
        this.detailedAddr = detailedAddr;
    }

    public String getIsConcern() {
        return isConcern;
    }

    public void setIsConcern(String isConcern) {
        this.isConcern = isConcern;
    }

    /**
     * True only for "1"; null or any other value counts as not followed.
     */
    public boolean isAttented() {
        return "1".equals(isConcern);
    }

    public static class DeptName {
        public String name;
    }

    public String getTdeptName() {
        return tdeptName;
    }

    public void setTdeptName(String tdeptName) {
        this.tdeptName = tdeptName;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}
