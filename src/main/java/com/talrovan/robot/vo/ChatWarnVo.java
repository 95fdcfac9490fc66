/*
 * Holds one monitoring alarm notice received in chat as package-private strings read through
 * getters with no parsing; the type codes noted on the field remain text.
 */
package com.talrovan.robot.vo;

import java.io.Serializable;

public class ChatWarnVo implements Serializable {
    //推送类型  0检测报警推送通知  1生产监控推送通知 2公众号
    String type;
    //云与管家云账号
    String cloudAccount;
    //指标名称
    String mType;
    //设备编号
    String deviceNum;
    //报警条件
    String conditon;
    //解决方案
    String solution;
    //报警条件
    String tagName;

    public String getType() {
        return type;
    }
    public String getCloudAccount() {
        return cloudAccount;
    }
    /**
     * Reads the mType field, though the getter is spelled getMtype.
     */
    public String getMtype() {
        return mType;
    }
    public String getDeviceNum() {
        return deviceNum;
    }
    public String getConditon() {
        return conditon;
    }
    public String getSolution() {
        return solution;
    }
    public String getTagName() {
        return tagName;
    }
}
