/*
 * Holds one material-transfer notice received in chat as private strings read through getters,
 * with no setters in the class. Nothing is parsed: status, weight and confirmNumber all come back
 * as raw text, so any numeric comparison is left to the caller.
 */
package com.talrovan.robot.vo;

import java.io.Serializable;

public class ChatTransshipmentVo implements Serializable {
    //交接班内容
    private String id;
    //发送者名字
    private String senderName;
    //消息的唯一标识
    private String rId;
    //仓库名字
    private String storageName;
    //原材料名字
    private String applyName;
    //重量
    private String weight;
    //提示语
    private String prompt;
    private String status;
    //接收人
    private String recver;
    //接收人id
    private String ppId;
    //用于点击后跳到该问题的详情页
    private String comId;
    private String comment;
    //车间名字
    private String applyWorkshopName;
    //到货确认数量
    private String confirmNumber;
    //运送人
    private String transshipmentUserName;
    //调拨状态
    private String transshipmentStatus;
    //云与管家云账号
    private String cloudAccount;

    public String getId() {
        return id;
    }

    public String getrId() {
        return rId;
    }

    /**
     * Returns status as a String, unlike the int that ChatShiftVo.getStatus produces, so the two
     * cannot be compared the same way.
     */
    public String getStatus() {
        return status;
    }

    public String getStorageName() {
        return storageName;
    }

    public String getApplyName() {
        return applyName;
    }

    /**
     * The weight is kept as text, with no unit handling or number parsing applied.
     */
    public String getWeight() {
        return weight;
    }

    public String getPrompt() {
        return prompt;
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

    public String getSenderName() {
        return senderName;
    }

    public String getRecver() {
        return recver;
    }

    public String getApplyWorkshopName() {
        return applyWorkshopName;
    }

    /**
     * The confirmed arrival quantity is also text, and callers must parse it themselves.
     */
    public String getConfirmNumber() {
        return confirmNumber;
    }

    public String getTransshipmentUserName() {
        return transshipmentUserName;
    }

    /**
     * The transfer status is text as well; nothing here maps it to a label.
     */
    public String getTransshipmentStatus() {
        return transshipmentStatus;
    }
}
