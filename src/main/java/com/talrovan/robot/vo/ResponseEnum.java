/*
 * Single constant mapping success to the state string "0", read through getStatus().
 */
package com.talrovan.robot.vo;

/**
 * TCP 回复中 state 的取值
 */
public enum ResponseEnum {
    SUCCESS("0");// 成功

    private final String status;

    ResponseEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
