/*
 * Caches recommended categories as rows and exposes them through the CategoryType interface for
 * display. The JSON key "id" fills the id field, which is stored in the categoryId column. saveAll
 * replaces the whole table with the filtered items from each new list.
 */
package com.talrovan.robot.newdb;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.talrovan.robot.view.activity.cloud.SearchCloudCategoryActivity5;

import java.util.ArrayList;
import java.util.List;

@Table(name = "RecommendCategory")
public class RecommendCategory extends Model implements SearchCloudCategoryActivity5.CategoryType{
    @Column(name = "categoryId")
    @JsonProperty(value = "id")
    String id;
    @Column(name = "name")
    String name;
    @Column(name = "image")
    String image;

    public RecommendCategory() {
    }

    public String getCategoryId() {
        return id;
    }

    public void setCategoryId(String id) {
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

    public static List<RecommendCategory> saveAll(List<?> list) {
        List<RecommendCategory> saved=new ArrayList<>();
        // The delete runs before the empty check, so a null or empty list clears the cache and
        // returns an empty list.
        new Delete().from(RecommendCategory.class).execute();
        if(list==null||list.size()==0){
            return saved;
        }
        // The unchecked cast means every element must really be a RecommendCategory with a
        // non-null name. Only items whose name equals the literal string are saved and returned,
        // and all others are dropped.
        for(RecommendCategory r:(List<RecommendCategory>)list){
            if(r.getName().equals("设备制造")) {
                r.save();
                saved.add(r);
            }
        }
        return saved;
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
        // Returns 0 as the resource id, and the picture comes from image() instead.
        return 0;
    }
}
