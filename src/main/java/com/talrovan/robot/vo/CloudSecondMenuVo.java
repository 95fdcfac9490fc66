/*
 * ActiveAndroid row for a cached second-level menu, looked up by parent menu, plus an in-memory
 * flag marking which cached rows a server refresh touched.
 */
package com.talrovan.robot.vo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * 二级菜单（本地缓存）：属于 parentId 的一级菜单，点击打开 link。
 */
@Table(name = "CloudSecondMenuDB")
public class CloudSecondMenuVo extends Model {
    /**
     * Saving a row whose theId already exists replaces the stored row rather than adding a
     * duplicate.
     */
    @Column(name = "theId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private String theId;
    @Column(name = "parentId")
    private String parentId;
    @Column(name = "name")
    private String name;
    @Column(name = "link")
    private String link;
    /**
     * 本次刷新中是否被服务器数据刷新过，不入库。
     */
    private transient boolean refreshed;

    public static List<CloudSecondMenuVo> queryDB(String parentId) {
        // Returns one parent's rows in order of the model's row id; an unknown parentId yields no
        // rows.
        return new Select().from(CloudSecondMenuVo.class).where("parentId=?", parentId).orderBy("id").execute();
    }

    public String getTheId() {
        return theId;
    }

    public String getName() {
        return name;
    }

    public String getMenuName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    /**
     * 用 vo 的名称和链接更新本条（vo 为 null 时只作标记），并标为已刷新。
     */
    public void refresh(CloudSecondMenuVo vo) {
        if (vo != null) {
            name = vo.name;
            link = vo.link;
        }
        // The flag is set even when vo is null, so a row can be marked as kept without changing
        // its data.
        refreshed = true;
    }

    public boolean getRefreshed() {
        return refreshed;
    }

    public void resetRefreshed() {
        refreshed = false;
    }
}
