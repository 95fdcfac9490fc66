/*
 * Stores departments and subsidiaries as a tree inside one company, where each row points to its
 * parent and carries the company's ppId. Children are read or deleted by the parentId and ppId
 * pair. A company's own row has a parentId equal to its ppId, which is how queryCom finds it.
 */
package com.talrovan.robot.newdb;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * Description ：部门/子公司实体
 */
@Table(name = "DeptDB")
public class DeptDB extends Model {

    /**
     * deptId and ppId form the unique group "dept" with REPLACE, so saving the same pair again
     * overwrites the earlier row.
     */
    @Column(name = "deptId", notNull = true, onNullConflict = Column.ConflictAction.IGNORE, onUniqueConflicts = Column.ConflictAction.REPLACE, uniqueGroups = "dept")
    private String id;
    @Column(name = "deptName")
    private String deptName;
    @Column(name = "managerId")
    private String managerId;
    @Column(name = "parentId")
    private String parentId;// 上级部门
    @Column(name = "ppId", notNull = true, onNullConflict = Column.ConflictAction.IGNORE, onUniqueConflicts = Column.ConflictAction.REPLACE, uniqueGroups = "dept")
    private String ppId;

    public String getDeptId() {
        return id;
    }

    public void setDeptId(String deptId) {
        this.id = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getManagerId() {
        return managerId;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getPpId() {
        return ppId;
    }

    public void setPpId(String ppId) {
        this.ppId = ppId;
    }

    public static void deleteByParentId(String parentID, String ppId) {
        new Delete().from(DeptDB.class).where("parentId=? and ppId=?", parentID, ppId).execute();
    }

    /**
     * 查询子部门和公司
     */
    public static List<DeptDB> query(String parentId, String ppId) {
        // Orders by the table's row id column, not deptId.
        return new Select().from(DeptDB.class).where("parentId=? and ppId=?", parentId, ppId).orderBy("id").execute();
    }

    /**
     * 查询公司
     */
    public static DeptDB queryCom(String id) {
        // A company row has parentId and ppId both equal to its id, for example both "42".
        return new Select().from(DeptDB.class).where("parentId=? and ppId=?", id, id).executeSingle();
    }
}
