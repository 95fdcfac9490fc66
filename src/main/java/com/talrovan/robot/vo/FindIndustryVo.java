/*
 * Caches industry categories in the ActiveAndroid table FindIndustryVo, grouping rows by the
 * parent code in pCode. FIRST_CODE is used when no parent code is given. parseFromResult replaces
 * the stored rows of one parent with a successful ResultModel's resultList, and queryDB reads a
 * parent's rows back. The flag is stored as text but exposed as an int through CategoryVo.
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

@Table(name = "FindIndustryVo")
public class FindIndustryVo extends Model implements CategoryVo {
    @Column(name = "code")
    String code;
    @Column(name = "flag")
    String flag;
    @Column(name = "theId")
    @JsonProperty(value = "id")
    String theId;
    @Column(name = "name")
    String name;
    @Column(name = "type")
    String type;
    /**
     * Defaults to FIRST_CODE, the key used for rows saved without a parent code.
     */
    @Column(name = "pCode")
    String pCode = FIRST_CODE;
    public final static String FIRST_CODE="1st";
    @Override
    public String getCode() {
        return code;
    }

    @Override
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Parses the stored text; null or non-numeric text such as "abc" prints a stack trace and
     * gives 0.
     */
    @Override
    public int getFlag() {
        try{
            return Integer.valueOf(flag);
        }catch (Exception e){
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Stores the int as decimal text, so 12 becomes "12" and reads back as 12.
     */
    @Override
    public void setFlag(int flag) {
        this.flag = String.valueOf(flag);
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

    @SuppressWarnings("unchecked")
    public static List<FindIndustryVo> parseFromResult(final ResultModel rm,final String pcode){
        // Returns null when rm is null or unsuccessful, before any rows are touched.
        if(rm==null || !rm.isSuc())
            return null;
        JavaType javaType = GsonUtils.getGson().getTypeFactory().constructParametricType(ArrayList.class, FindIndustryVo.class);
        String resList = GsonUtils.toJson(rm.getFromParams("resultList"));
        List<FindIndustryVo> list = GsonUtils.fromJson(resList,  javaType);
        // Only a non-null parse replaces the cache: the parent's rows are deleted, then each item
        // is stamped with that parent and saved. A null pcode is mapped to FIRST_CODE for both the
        // delete and the stamp.
        if(list!=null){
            new Delete().from(FindIndustryVo.class).where("pCode=?",(pcode==null?FindIndustryVo.FIRST_CODE:pcode)).execute();
            for(FindIndustryVo vo:list){
                vo.pCode = (pcode==null?FindIndustryVo.FIRST_CODE:pcode);
                vo.save();
            }
        }
        return list;
    }
    /**
     * pcode is matched as given with no FIRST_CODE mapping, so top-level rows are read by passing
     * FIRST_CODE.
     */
    public static List<FindIndustryVo> queryDB(String pcode){
        List<FindIndustryVo> list = new Select().from(FindIndustryVo.class).where("pCode=?",pcode).execute();
        return list;
    }
}
