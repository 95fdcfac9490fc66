/*
 * Maps employee rows to an ActiveAndroid table in which memId, ppId and deptId form one unique
 * group, so storing the same triple again replaces the earlier row. The two static helpers select
 * or delete every row that matches a department and a ppId, and the select returns those rows in
 * id order.
 */
package com.talrovan.robot.newdb;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "EmpDB")
public class EmpDB extends Model {
    /**
     * memId, ppId and deptId share the unique group emp, and a conflict there is resolved by
     * REPLACE. A null in any of them makes SQLite skip the insert because of the IGNORE
     * null-conflict action.
     */
    @Column(name = "memId"
            , notNull = true, onUniqueConflicts = Column.ConflictAction.REPLACE
            , onNullConflict = Column.ConflictAction.IGNORE, uniqueGroups = {"emp"})
    private String memId;
    @Column(name = "ppId"
            , notNull = true, onUniqueConflicts = Column.ConflictAction.REPLACE
            , onNullConflict = Column.ConflictAction.IGNORE, uniqueGroups = {"emp"})
    private String ppId;
    @Column(name = "name")
    private String name;
    @Column(name = "deptId"
            , notNull = true, onUniqueConflicts = Column.ConflictAction.REPLACE
            , onNullConflict = Column.ConflictAction.IGNORE, uniqueGroups = {"emp"})
    private String deptId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getMemId() {
        return memId;
    }

    public void setMemId(String memId) {
        this.memId = memId;
    }

    public String getPpId() {
        return ppId;
    }

    public void setPpId(String ppId) {
        this.ppId = ppId;
    }

    /**
     * Removes every employee row of that department under that ppId. A department with no rows is
     * left unchanged.
     */
    public static void deleteByDeptId(String deptId, String pid) {
        new Delete().from(EmpDB.class).where("deptId=? and ppId=?", deptId, pid).execute();
    }

    /**
     * Ordering by id returns rows in insertion order. A replaced row is inserted anew, so it
     * usually sorts after older rows.
     */
    public static List<EmpDB> query(String deptId, String pid) {
        return new Select().from(EmpDB.class).where("deptId=? and ppId=?", deptId, pid).orderBy("id").execute();
    }
}
