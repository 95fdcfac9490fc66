/*
 * Stores one text draft per category and key, such as an unfinished comment. The row key joins the
 * category name and the key, so each draft is kept and read back under that combined key.
 */
package com.talrovan.robot.newdb;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.talrovan.robot.common.utils.Common;

@Table(name = DraftDB.TABLE_NAME)
public class DraftDB extends Model {
    public static final String TABLE_NAME = "DraftDB";

    public enum Category {
        APV_COMMENT
    }

    /**
     * Unique with REPLACE, so a second save under the same key overwrites the first draft.
     */
    @Column(name = "key", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Column(name = "content")
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public static boolean save(Category category, String key, String content) {
        // Category APV_COMMENT and key "123" give the row key "APV_COMMENT_123".
        String id = category.name() + "_" + key;
        DraftDB draft = new DraftDB();
        draft.setKey(id);
        draft.setContent(content);
        // True when the row was written and returned a valid id.
        return Common.validDBId(draft.save());
    }

    public static String get(Category category, String key) {
        // Returns null for a null key or when no draft is stored.
        if (key == null) return null;
        String id = category.name() + "_" + key;
        DraftDB draft = new Select().from(DraftDB.class).where("key=?", id).executeSingle();
        return draft != null ? draft.getContent() : null;
    }
}
