/*
 * Stores a history of recommended types, each with a click count kept as a string. saveAll
 * replaces the whole table, and query reads it back. It is exposed through CategoryType like the
 * other recommend tables.
 */
package com.talrovan.robot.newdb;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.talrovan.robot.view.activity.cloud.SearchCloudCategoryActivity5;

import java.util.ArrayList;
import java.util.List;

@Table(name = "RecommendTypeHistory2")
public class RecommendTypeHistory extends Model implements SearchCloudCategoryActivity5.CategoryType{
    @Column(name = "clicks")
    String clicks;
    /**
     * NOT NULL with IGNORE, so a row with a null id is skipped on insert instead of failing.
     */
    @Column(name = "typeId",notNull = true, onNullConflict = Column.ConflictAction.IGNORE)
    @JsonProperty(value = "id")
    String id;
    @Column(name = "name")
    String name;
    @Column(name = "image")
    String image;

    public RecommendTypeHistory() {
    }

    public String getClicks() {
        return clicks;
    }

    public void setClicks(String clicks) {
        this.clicks = clicks;
    }

    public String getTypeId() {
        return id;
    }

    public void setTypeId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public static List<RecommendTypeHistory> saveAll(List<?> list) {
        List<RecommendTypeHistory> saved=new ArrayList<>();
        // A null or empty list returns early and keeps the current history. Any non-empty list
        // deletes every row first, so it is a full replacement and not a merge.
        if(list==null||list.size()==0){
            return saved;
        }
        new Delete().from(RecommendTypeHistory.class).execute();
        // Every element must be a RecommendTypeHistory, or the cast throws.
        for(RecommendTypeHistory r:(List<RecommendTypeHistory>)list){
            r.save();
            saved.add(r);
        }
        return saved;
    }

    public static List<RecommendTypeHistory> query() {
        // Has no orderBy, so the row order is whatever SQLite returns.
        return new Select().from(RecommendTypeHistory.class).execute();
    }

    @Override
    public String image() {
        return image;
    }

    @Override
    public String title() {
        return name;
    }

    @Override
    public int imgRes() {
        return 0;
    }
}
