/*
 * Holds one alarm notice received in chat as strings exposed through getters only; getStatus is
 * the one getter that converts, and the rest return fields as stored.
 */
package com.talrovan.robot.vo;

import com.talrovan.robot.common.utils.Common;

import java.io.Serializable;

public class ChatNewWarnVo implements Serializable {
    private String type;
    //告警内容
    private String comment;
    //实例id
    private String alarmId;
    //站点id
    private String ppId;
    //用于点击后跳到该问题的详情页
    private String comId;
    //云与管家云账号
    private String cloudAccount;
    //消息的唯一标识
    private String mId;
    //发送者名字
    private String senderName;
    private String status;

    /**
     * Parses the status text into an int with -1 as the default passed to Common.tryParseInt, so
     * callers compare ints rather than the string.
     */
    public int getStatus() {
        return Common.tryParseInt(status, -1);
    }
    public String getAlarmId() {
        return alarmId;
    }
    public String getType() {
        return type;
    }
    public String getPpId() {
        return ppId;
    }
    public String getCloudAccount() {
        return cloudAccount;
    }
    public String getComId() {
        return comId;
    }
    public String getComment() {
        return comment;
    }
    public String getmId() {
        return mId;
    }
    public String getSenderName() {
        return senderName;
    }
}
