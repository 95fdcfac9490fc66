/*
 * Holds one shift-handover notice received in chat as package-private string fields that are read
 * through getters and never set within the class. Only getStatus converts anything. The other
 * getters, including getType, return the stored text, so the type codes listed above that field
 * stay strings for the caller to compare.
 */
package com.talrovan.robot.vo;

import com.talrovan.robot.common.utils.Common;

import java.io.Serializable;

public class ChatShiftVo implements Serializable {
    //推送类型  0交接班记录提交提醒  1记录审核人提醒  2审核不通过提醒 3审核通过交接班成功提醒  4审核通过交接班失败
    //5审核通过交接班失败，如果接班人未全程在线
    String type;
    String comment;
    String jobName;
    //相关部门id
    String dId;
    //审核自检id
    String saId;
    //接班人在线id
    String sId;
    //交接班记录id
    String cId;
    //丢失码
    String cCode;
    //审核记录id
    String rId;
    //审核不通过理由
    String reason;
    //审核不通过建议
    String refuse;
    //企业id
    String comId;
    //交接班提醒id
    String siId;
    String remindId;
    //交接班状态
    String status;
    //工序
    String frame;
    //云与管家云账号
    String cloudAccount;
    //排班id
    String srId;
    //是否为跨岗位接班 0：否 1：是
    String isSuccession;
    public String getcCode() {
        return cCode;
    }
    public String getSiId() {
        return siId;
    }
    public String getSaId() {
        return saId;
    }
    public String getRemindId() {
        return remindId;
    }
    public String getReason() {
        return reason;
    }
    public String getRefuse() {
        return refuse;
    }
    public String getComId() {
        return comId;
    }
    public String getcId() {
        return cId;
    }
    public String getsrId() {
        return srId;
    }
    /**
     * isSuccession stays the "0" or "1" string described in the field note; nothing here converts
     * it to a boolean.
     */
    public String getIsSuccession() {
        return isSuccession;
    }
    public String getdId() {
        return dId;
    }
    public String getrId() {
        return rId;
    }
    public String getsId() {
        return sId;
    }
    public String getType() {
        return type;
    }
    public String getJobName() {
        return jobName;
    }
    public String getComment() {
        return comment;
    }
    /**
     * Parses status into an int with -1 as the default handed to Common.tryParseInt.
     */
    public int getStatus() {
        return Common.tryParseInt(status, -1);
    }
    public String getFrame() {
        return frame;
    }
    public String getCloudAccount() {
        return cloudAccount;
    }
}
