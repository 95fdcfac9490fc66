/*
 * Caches the status of approval forms in an ActiveAndroid table, one row per form id, with the
 * status stored as a string. The int constants name the status codes. queryFormStatus looks up the
 * row for an id and parses its status, and returns the caller's default when there is no row.
 * saveFormStatus writes a new model each time and relies on the unique formId column to replace
 * any earlier row for that id. It does not write statuses equal to the ongoing code. Both static
 * methods are synchronized on the class, so a read and a write of this cache never overlap.
 */
package com.talrovan.robot.newdb;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.talrovan.robot.common.utils.Common;

@Table(name = "ApprovalDB")
public class ApprovalDB extends Model {

    //待批审批单状态,基本等同于待同意状态
    public static final int FORMSTATUS_APPROVING = 6;
    //已经同意
    public static final int FORMSTATUS_APPROVED = 2;
    //未发起
    public static final int FORMSTATUS_UNClICE = -1;
    //审批中
    public static final int FORMSTATUS_ONGOING = 1;
    //已拒绝
    public static final int FORMSTATUS_DENIED = 3;
    //已撤销
    public static final int FORMSTATUS_CANCELED = 4;
    //已归档
    public static final int FORMSTATUS_REClICE = 5;
    //已同意退回
    public static final int FORMSTATUS_APPROVEDSHIFT = 7;
    //待提交
    public static final int FORMSTATUS_RECLICED = 8;
    //未提交
    public static final int FORMSTATUS_UNFINISH = 9;


    //待交接
    public static final int FORMSTATUW_SHIFTHANDOVER = 10;
    //等待接班人确认
    public static final int FORMSTATUW_SHIFTHWAITINGFORCONFIRMATION = 11;
    //待交班
    public static final int FORMSTATUW_WAITINGFORSHIFTHANDOVER = 12;
    //待接班
    public static final int FORMSTATUW_WAITINGFORSUCCESSOR = 13;
    //等待接班人确认
    public static final int FORMSTATUW_WAITINGFORDFIRMATION = 14;
    //待确认
    public static final int FORMSTATUW_FINISHDFIRMATION = 15;


    //交班人拒绝

    public static final int FORMSTATUW_SHIFTHANDOVERREFUSE = 16;
    //接班人拒绝

    public static final int FORMSTATUW_SUCCESSORREFUSE = 17;
    //申请人接受
    public static final int FORMSTATUW_ACCEPT = 18;
    //申请人接受确认
    public static final int FORMSTATUW_SUREACCEPT = 19;
    //申请人拒绝确认
    public static final int FORMSTATUW_REFUSEACCEPT = 20;


    /**
     * Because of unique with REPLACE, saving a second row with the same formId replaces the old
     * row instead of adding one. A null formId breaks notNull, and its conflict action is IGNORE.
     */
    @Column(name = "formId", notNull = true, onNullConflict = Column.ConflictAction.IGNORE, onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    private String formId;


    @Column(name = "formStatus", notNull = true, onNullConflict = Column.ConflictAction.IGNORE)
    private String formStatus;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getFormStatus() {
        return formStatus;
    }

    public void setFormStatus(String formStatus) {
        this.formStatus = formStatus;
    }

    /**
     * Example: a stored "2" returns 2. Text that Common.tryParseInt cannot read goes to that
     * helper together with defaultValue, which is also returned when no row exists.
     */
    public static synchronized int queryFormStatus(String formId, int defaultValue) {
        ApprovalDB db = new Select().from(ApprovalDB.class).where("formId=?", formId).executeSingle();

        if (db != null) {
            return Common.tryParseInt(db.getFormStatus(), defaultValue);
        }
        return defaultValue;
    }

    /**
     * This is the string "1", the ongoing code. Statuses equal to it are never cached, so an
     * earlier cached status for the form stays in place.
     */
    private static final String INVALID_STATUS = String.valueOf(FORMSTATUS_ONGOING);

    public static synchronized void saveFormStatus(String formId, String status) {
        // Only the exact string "1" is skipped. A null status passes this check and reaches save,
        // where the formStatus column's notNull rule with IGNORE applies.
        if (INVALID_STATUS.equals(status))
            return;

        // A fresh model is saved here rather than the stored row being looked up. Replacing the
        // old row depends on the unique constraint on formId.
        ApprovalDB db = new ApprovalDB();

        db.setFormId(formId);
        db.setFormStatus(status);
        db.save();
    }
}
