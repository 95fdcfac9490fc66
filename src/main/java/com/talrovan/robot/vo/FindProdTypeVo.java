/*
 * Caches product-type categories in the ActiveAndroid table FindProdTypeVo, one group of rows per
 * parent code in pCode, with FIRST_CODE used when parseFromResult gets no parent. parseFromResult
 * swaps a parent's stored rows for the resultList of a successful ResultModel, and queryDB returns
 * the rows saved under a given parent. flag is text in the table and an int through CategoryVo.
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

@Table(name = "FindProdTypeVo")
public class FindProdTypeVo extends Model implements CategoryVo {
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
     * Rows saved with no parent code carry FIRST_CODE here, which is also the initial value.
     */
    @Column(name = "pCode")
    String pCode = FIRST_CODE;

    public final static String FIRST_CODE = "1st";

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Integer.valueOf throws for null or text like "x1", which is caught, printed and turned into
     * 0.
     */
    @Override
    public int getFlag() {
        try {
            return Integer.valueOf(flag);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Writes the int back as its decimal text, so getFlag returns the same value.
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
    public String getFlagStr() {
        return String.valueOf(getFlag());
    }

    @SuppressWarnings("unchecked")
    public static List<FindProdTypeVo> parseFromResult(final ResultModel rm, final String pcode) {
        // A null or unsuccessful rm gives null and leaves the stored rows as they were.
        if (rm == null || !rm.isSuc())
            return null;
        // Builds an ArrayList<FindProdTypeVo> type so that the re-serialized resultList parses
        // into typed items.
        JavaType javaType = GsonUtils.getGson().getTypeFactory().constructParametricType(ArrayList.class, FindProdTypeVo.class);
        String resList = GsonUtils.toJson(rm.getFromParams("resultList"));
        List<FindProdTypeVo> list = GsonUtils.fromJson(resList, javaType);
        // Deletion waits for a non-null list, so an empty list clears the parent while a failed
        // parse keeps the old rows. A null pcode becomes FIRST_CODE in both the delete and the
        // stamp on each saved item.
        if (list != null) {
            new Delete().from(FindProdTypeVo.class).where("pCode=?", pcode == null ? FindProdTypeVo.FIRST_CODE : pcode).execute();
            for (FindProdTypeVo vo : list) {
                vo.pCode = pcode == null ? FindProdTypeVo.FIRST_CODE : pcode;
                vo.save();
            }
        }
        return list;
    }

    /**
     * No null-to-FIRST_CODE mapping happens here, so top-level rows must be read with FIRST_CODE
     * itself.
     */
    public static List<FindProdTypeVo> queryDB(String pcode) {
        List<FindProdTypeVo> list = new Select().from(FindProdTypeVo.class).where("pCode=?", pcode).execute();
        return list;
    }
}
