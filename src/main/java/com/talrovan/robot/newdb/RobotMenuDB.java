/*
 * Stores robot menu entries, each with a unique menuId. Entries can be saved in a batch that also
 * prunes older rows the caller selects with a SQL condition. saveAll runs inside one ActiveAndroid
 * transaction and is synchronized on the class, so concurrent batches do not mix their inserts and
 * deletes.
 */
package com.talrovan.robot.newdb;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.talrovan.robot.common.utils.Common;

import java.util.List;

@Table(name = "RobotMenuDB")
public class RobotMenuDB  extends Model{
    @Column(name = "ppId")
    private String ppId;
    @Column(name = "robotId")
    private String robotId;
    /**
     * Unique with REPLACE, so saving a menu id that is already stored replaces the old row instead
     * of adding a duplicate.
     */
    @Column(name = "menuId",unique = true,onUniqueConflict = Column.ConflictAction.REPLACE)
    @JsonProperty("id")
    private String id;
    @Column(name = "orderNo")
    private int orderNo;
    @Column(name = "question")
    private String question;
    @Column(name = "pid")
    private String pid;
    @Column(name = "name")
    private String name;
    /**
     * The column name differs from the field name, and the value is kept as stored.
     */
    @Column(name = "HISTORY_PAGESIZE")
    private int num;
    @Column(name = "questions")
    private String questions;


    public String getMenuId() {
        return id;
    }

    public void setMenuId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPpId() {
        return ppId;
    }

    public void setPpId(String ppId) {
        this.ppId = ppId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getQuestions() {
        return questions;
    }

    public void setQuestions(String questions) {
        this.questions = questions;
    }

    public String getRobotId() {
        return robotId;
    }

    public void setRobotId(String robotId) {
        this.robotId = robotId;
    }

    /**
     * saveAll stamps every row in a batch with the con argument.
     */
    @Column(name = "mId")
    private transient String mId;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    /**
     * 表里面存在id比最后一个记录小且不在最近记录中的记录自动删除
     * */
    public static synchronized void saveAll(List<RobotMenuDB> histories,String sqlStr,String con) {
        // A null or empty batch does nothing, so no old rows are pruned.
        if(histories==null||histories.size()<=0){
            return;
        }
        try {
            ActiveAndroid.beginTransaction();
            Long firstId = null, lastId = null;
            for (int i=0;i<histories.size();i++) {
                RobotMenuDB s= histories.get(i);
                s.setmId(con);
                Long id=s.save();
                // A save that does not return a valid id is skipped for both markers. firstId is
                // the first valid id and lastId is the last.
                if(firstId== null&& Common.validDBId(id)){
                    firstId=id;
                }

                if(Common.validDBId(id)) {
                    lastId = id;
                }
            }
            // With no valid save at all, nothing is deleted.
            if(firstId!=null){
                // lastId below firstId: deletes rows below lastId, e.g. first 20 and last 5
                // remove ids below 5 that match sqlStr.
                if(lastId<firstId) {
                    // The cutoff is always the smaller of the two ids. For ids 20 to 24 it is 20,
                    // so rows below 20 that match sqlStr are removed and the new batch is kept.
                    // sqlStr is appended as raw SQL and must not use any other placeholder,
                    // because only the id is bound.
                    new Delete().from(RobotMenuDB.class).where("Id<? and " + sqlStr, lastId).execute();
                }else{
                    new Delete().from(RobotMenuDB.class).where("Id<? and " +sqlStr , firstId).execute();
                }
            }
            // The transaction is marked successful only after every save and delete has finished.
            // An exception skips this line, so endTransaction in finally rolls everything back.
            ActiveAndroid.setTransactionSuccessful();
        } finally {

            ActiveAndroid.endTransaction();
        }
    }

}
