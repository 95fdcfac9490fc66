package com.talrovan.robot.vo;

import java.util.Map;

/**
 * 第三方平台 encryptLogin 的回复：code 为 200 时 params 里有 token。
 */
public class ResultOtherTokenModel {
    private int code;
    private Map<String, Object> params;

    public int getCode() {
        return code;
    }

    public Object getFromParams(String key) {
        return params == null ? null : params.get(key);
    }
}
