/*
 * Remembers one overdue flag per ppId in its own table, where a missing row counts as not overdue.
 */
package com.talrovan.robot.newdb;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

@Table(name = "RechargeDB")
public class RechargeDB extends Model {
    /**
     * Unique with REPLACE, so each ppId has at most one row.
     */
    @Column(name = "ppId",notNull = true, onNullConflict = Column.ConflictAction.IGNORE, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private String ppId;
    @Column(name = "overdue")
    private boolean overdue;

    public RechargeDB() {
    }

    public static boolean overDue(String ppId) {
        RechargeDB rechargeDB = new Select().from(RechargeDB.class).where("ppId=?", ppId).executeSingle();
        // Returns false both when there is no row and when the stored flag is false.
        return rechargeDB != null && rechargeDB.overdue;
    }

    public static void setOverDue(String ppId, boolean b) {
        RechargeDB rechargeDB = new Select().from(RechargeDB.class).where("ppId=?", ppId).executeSingle();
        // The first call for a ppId inserts a row. Later calls write only when the value changes,
        // so repeating the same value causes no database write.
        if (rechargeDB == null) {
            rechargeDB = new RechargeDB();
            rechargeDB.ppId = ppId;
            rechargeDB.overdue = b;
            rechargeDB.save();
        }else if(rechargeDB.overdue!=b){
            rechargeDB.overdue=b;
            rechargeDB.save();
        }
    }
}
