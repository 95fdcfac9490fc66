/*
 * Caches recommended types grouped by a type string, and parses them from a server result.
 * parseFromResult turns the result's "resultList" into RecommendType objects. saveAll then
 * replaces only the rows of one group and tags each item with that group.
 */
package com.talrovan.robot.newdb;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JavaType;
import com.talrovan.robot.common.utils.comutils.GsonUtils;
import com.talrovan.robot.view.activity.cloud.SearchCloudCategoryActivity5;
import com.talrovan.robot.vo.ResultModel;

import java.util.ArrayList;
import java.util.List;

@Table(name = "RecommendType")
public class RecommendType extends Model implements SearchCloudCategoryActivity5.CategoryType{
    @Column(name = "typeId")
    @JsonProperty(value = "id")
    String id;
    @Column(name = "name")
    String name;
    @Column(name = "image")
    String image;
    @Column(name = "type")
    String type;

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public RecommendType() {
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

    /**
     * A null or empty list returns at once without deleting anything, so the existing rows for
     * that type stay in place.
     */
    public static List<RecommendType> saveAll(String type, List<?> list) {
        List<RecommendType> saved=new ArrayList<>();
        if(list==null||list.size()==0){
            return saved;
        }

        // Only the rows of this type are removed. Setting type on each item before saving lets the
        // next call for the same type find and replace them.
        new Delete().from(RecommendType.class).where("type=?",type).execute();
        for(RecommendType r:(List<RecommendType>)list){
            r.setType(type);
            r.save();
            saved.add(r);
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

    public static List<RecommendType> parseFromResult(ResultModel result){
        // Returns null both for a missing result and for a failed one.
        if(result==null||!result.isSuc()){
            return null;
        }
        // Builds the parametric ArrayList-of-RecommendType type so each element is built as a
        // RecommendType. Writing the "resultList" entry out as JSON and reading it back with that
        // type turns it into the typed list.
        JavaType type= GsonUtils.getGson().getTypeFactory().constructParametricType(ArrayList.class,RecommendType.class);
        List<RecommendType> r= (List<RecommendType>) GsonUtils.fromJson(GsonUtils.toJson(result.getFromParams("resultList")),type);
        return r;
    }

    @Override
    public int imgRes() {
        return 0;
    }
}
