/*
 * Turns a ResponseResult's list into CheckComVo objects, each carrying an id, a name and an update
 * flag through plain accessors.
 */
package com.talrovan.robot.vo;

import com.talrovan.robot.common.utils.comutils.GsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CheckComVo implements Serializable {
    long ppId;
    String pubActName;
    int isUpdateFlag;

    public int getIsUpdateFlag() {
        return isUpdateFlag;
    }

    public void setIsUpdateFlag(int isUpdateFlag) {
        this.isUpdateFlag = isUpdateFlag;
    }

    public long getPpId() {
        return ppId;
    }

    public void setPpId(long ppId) {
        this.ppId = ppId;
    }

    public String getPubActName() {
        return pubActName;
    }

    public void setPubActName(String pubActName) {
        this.pubActName = pubActName;
    }


    /**
     * Returns null, not an empty list, when rr is null, reports a non-zero error or has no result
     * list; an empty result list gives an empty list. Each element is written to JSON and read
     * back as a CheckComVo, because the raw List holds untyped objects.
     */
    public static List<CheckComVo> parseFromResult(ResponseResult rr){
        if(rr==null)
            return null;
        if(rr.getError()!=0)
            return null;
        List resList = rr.getResult();
        if(resList==null)
            return null;
        List<CheckComVo> list = new ArrayList<CheckComVo>();
        for(Object object :resList){
            String objectData = GsonUtils.toJson(object);
            CheckComVo resVo = GsonUtils.fromJson(objectData,CheckComVo.class);
            list.add(resVo);
        }

        return list;
    }

}
