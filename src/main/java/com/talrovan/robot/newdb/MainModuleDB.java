/*
 * Maps each cloud public account (ppId) to its main channel id. ppId is unique with REPLACE, so
 * saveOne for an account that already has a row overwrites it. querymId reads the mapping and
 * falls back to a process-wide default when there is none, and isMainMId checks for an exact
 * stored pair.
 */
package com.talrovan.robot.newdb;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/**
 * 本地数据库：云端公众号的主频道，（无主频道为0）
 */
@Table(name = "MainModuleDB")
public class MainModuleDB extends Model{
    /**
     * Value querymId returns when no row matches; it starts as "0" and is shared across threads
     * through volatile.
     */
    private static volatile  String COMPANY_SELF_MID_STR="0";
    /**
     * 云端公众号id
     */
    @Column(name = "ppId",notNull = true,onNullConflict = Column.ConflictAction.IGNORE,onUniqueConflict = Column.ConflictAction.REPLACE,unique = true)
    private String ppId;
    /**
     * 云端频道id
     */
    @Column(name = "mId",notNull = true,onNullConflict = Column.ConflictAction.IGNORE)
    private String mId;
    /**
     * Function:采用静态变量，避免每次查询都要查询数据库
     * @param mid 默认主频道id
     */
    public static void updateMainModuleDefaultId(String mid) {
        COMPANY_SELF_MID_STR =mid;
    }
    public  MainModuleDB() {
    }

    public String getPpId() {
        return ppId;
    }

    public void setPpId(String ppId) {
        this.ppId = ppId;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    /**
     * Function:保存公众号主频道id
     * @param ppId 云端公众号id
     * @param mId 云端频道id
     * @return 保存后的记录id
     */
    public static Long saveOne(String ppId, String mId) {
        MainModuleDB module=new MainModuleDB();
        module.setPpId(ppId);
        module.setmId(mId);
        // Returns the saved row id; because of the REPLACE rule, a second mId for the same ppId
        // replaces the earlier row.
        return module.save();
    }

    /***
     * Function:返回云端公众号的主频道id，如果没有主频道，则返回默认id（频道0）
     */
    public static String querymId(String ppid) {
        MainModuleDB module = null;
        if(ppid!=null)
        {
            module = new Select().from(MainModuleDB.class).where("ppId=?", ppid).executeSingle();

        }
        // A null ppid or no stored row gives the default, so an unmapped account reads as channel
        // "0" unless updateMainModuleDefaultId changed it.
        return module==null? COMPANY_SELF_MID_STR :module.getmId();
    }
    /****
     * Function:判断是否为主频道
     * @param ppid 云端公众号id
     * @param mid 云端频道id
     * @return 是否为主频道
     */
    public static boolean isMainMId(String ppid,String mid)
    {

        boolean boo=false;
        // If either id is null, the method returns false without running a query.
        if(ppid!=null&&mid!=null) {
            boo = new Select().from(MainModuleDB.class)
                    .where("ppId=? and mId=?", ppid, mid).exists();

        }
        return boo;
    }
}
