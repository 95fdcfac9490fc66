/*
 * parseFromResult returns null when the result is missing, error is nonzero or the result list is
 * null. Otherwise it converts each element by a JSON round trip.
 */
package com.talrovan.robot.vo;

import com.talrovan.robot.common.utils.comutils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchResultVo {
    public static List<SearchResultVo> parseFromResult(ResponseResult result) {
        if (result == null || result.getError()!=0 || result.getResult() == null) {
            return null;
        }

        List<SearchResultVo> searchResultVos = new ArrayList<>();

        for (Object o : result.getResult()) {
            searchResultVos.add(GsonUtils.fromJson(GsonUtils.toJson(o), SearchResultVo.class));
        }

        return searchResultVos;
    }
}
