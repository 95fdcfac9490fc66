/*
 * Holds one work-ticket notice received in chat as private strings read through getters, with no
 * setters in the class. Only getStatus parses. getType returns the ticket type code as text, so
 * the 1, 2 and 3 values noted on that field must be compared as strings.
 */
package com.talrovan.robot.vo;

import com.talrovan.robot.common.utils.Common;

import java.io.Serializable;

public class ChatWorkTicketVo implements Serializable {
    //工作票类型 1已超时 2新工作票 3工作票已审批
    private String type;
    private String moduleId;
    //工作票审批id
    private String ticketId;
    private String title;
    //工作票编号
    private String number;
    private String status;
    //任务内容
    private String task;
    //工作票模板id
    private String templateId;
    //企业id
    private String ppId;
    //接收人
    private String receiveId;
    //申请人id
    private String applyId;
    //审批通过跳转
    private String pushUrl;
    //交底说明
    private String note;
    //无效理由
    private String invalidReason;
    public String getTemplateId() {
        return templateId;
    }
    public String getPpId() {
        return ppId;
    }
    public String getReceiveId() {
        return receiveId;
    }
    public String getApplyId() {
        return applyId;
    }
    public String getTitle() {
        return title;
    }
    public String getNumber() {
        return number;
    }
    public String getTicketId() {
        return ticketId;
    }
    public String getPushUrl() {
        return pushUrl;
    }
    public String getModuleId() {
        return moduleId;
    }
    public String getTask() {
        return task;
    }
    /**
     * Parses status into an int with -1 as the default given to Common.tryParseInt, so a status of
     * "2" reads as 2.
     */
    public int getStatus() {
        return Common.tryParseInt(status, -1);
    }
    public String getNote() {
        return note;
    }
    public String getInvalidReason() {
        return invalidReason;
    }
    public String getType() {
        return type;
    }
}
