/*
 * Caches area categories in the ActiveAndroid table FindAreaVo, grouped by the parent code in
 * pCode. parseFromResult decodes a successful ResultModel's resultList, replaces the stored rows
 * for that parent and saves the new ones. queryDB reads those rows back, so it only sees what an
 * earlier parseFromResult stored.
 */
package com.talrovan.robot.vo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JavaType;
import com.talrovan.robot.common.utils.comutils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

@Table(name = "FindAreaVo")
public class FindAreaVo extends Model implements CategoryVo {
    @Column(name = "code")
    String code;
    @Column(name = "flag")
    int flag;
    @Column(name = "theId")
    @JsonProperty(value = "id")
    String theId;
    @Column(name = "name")
    String name;
    @Column(name = "type")
    String type;
    /**
     * The parent code used as the cache key; here it is a long starting at 0.
     */
    @Column(name = "pCode")
    long pCode = 0;

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public int getFlag() {
        return flag;
    }

    @Override
    public void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    public String getTheId() {
        return theId;
    }

    @Override
    public void setTheId(String id) {
        this.theId = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }
    @Override
    public String getFlagStr(){
        return String.valueOf(getFlag());
    }

    /**
     * Returns null when rm is null or unsuccessful; otherwise the resultList value is serialized
     * and parsed again as an ArrayList of FindAreaVo.
     */
    @SuppressWarnings("unchecked")
    public static List<FindAreaVo> parseFromResult(final ResultModel rm, final long pcode){
        if(rm==null || !rm.isSuc())
            return null;
        JavaType javaType = GsonUtils.getGson().getTypeFactory().constructParametricType(ArrayList.class, FindAreaVo.class);
        String resList = GsonUtils.toJson(rm.getFromParams("resultList"));
        List<FindAreaVo> list = GsonUtils.fromJson(resList,  javaType);
        // Old rows for pcode are deleted only once parsing yields a list, so a null parse leaves
        // the cache alone while an empty list clears it. Each saved row is stamped with pcode
        // first.
        if(list!=null){
            new Delete().from(FindAreaVo.class).where("pCode=?",pcode).execute();
            for(FindAreaVo vo:list){
                vo.pCode = pcode;
                vo.save();
            }
        }
        return list;
    }
    /**
     * Returns whatever the last successful parseFromResult stored for this pcode.
     */
    public static List<FindAreaVo> queryDB(final long pcode){
        List<FindAreaVo> list = new Select().from(FindAreaVo.class).where("pCode=?",pcode).execute();
        return list;
    }
}
