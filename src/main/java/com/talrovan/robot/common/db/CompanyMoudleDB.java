/*
 * ActiveAndroid table that stores one channel per (ppId, mId) pair, with a display name, icon URL
 * and remark that callers read back through the getters.
 */
package com.talrovan.robot.common.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 本地保存的公司频道（ppId + mId）：名称、图标、简介，用于频道聊天的标题栏。
 */
@Table(name = "CompanyMoudleDB")
public class CompanyMoudleDB extends Model {
    /**
     * ppId 与 mId 一组唯一，同一频道再存时替换。
     */
    @Column(name = "ppId", notNull = true, uniqueGroups = "module", onUniqueConflicts = Column.ConflictAction.REPLACE)
    private long ppId;
    /**
     * mId shares the "module" unique group with ppId, so uniqueness applies to the pair and not to
     * either column alone. Saving a known pair replaces the old row, and a null mId makes the
     * insert be ignored.
     */
    @Column(name = "mId", notNull = true, onNullConflict = Column.ConflictAction.IGNORE, uniqueGroups = "module", onUniqueConflicts = Column.ConflictAction.REPLACE)
    private String mId;
    @Column(name = "name")
    private String name;
    @Column(name = "imageUrl")
    private String imageUrl;
    @Column(name = "remark")
    private String remark;

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getRemark() {
        return remark;
    }
}
