/*
 * Carries one defect notice received in chat as string fields that the class only reads, since it
 * has no setters. Most getters return the stored text unchanged. getdType, getCheckStatus and
 * getStatus instead parse a coded string through Common.tryParseInt with a default of -1, and turn
 * it into a label or an int.
 */
package com.talrovan.robot.vo;

import com.talrovan.robot.common.utils.Common;

import java.io.Serializable;

public class ChatDefectVo implements Serializable {
    private String type;
    private String content;
    private String comment;
    private String title;
    //缺陷ID
    private String dmId;
    private String status;
    //0一般缺陷 1紧急缺陷  其他为危机缺陷
    private String dtype;
    //接收人id
    private String recverId;
    //用于点击后跳到该问题的详情页
    private String comId;
    //云与管家云账号
    private String cloudAccount;
    private String code;
    //模块id
    private String moduleId;
    //整改情况
    private String situation;
    //验收状态
    private String checkStatus;
    //验收人
    private String checkName;
    private String findName;
    //验收意见
    private String opinion;
    //解决人
    private String dealName;

    public String getrId() {
        return rId;
    }

    //任务id
    private String rId;
    //任务名称
    private String mName;
    public String getmName() {
        return mName;
    }

    //检查点id
    private String mId;

    public String getPpName() {
        return ppName;
    }

    //检查点名称
    private String ppName;
    public String getDmId() {
        return dmId;
    }
    public String getComment() {
        return comment;
    }
    public String getComId() {
        return comId ;
    }
    public String getCloudAccount() {
        return cloudAccount ;
    }
    public String getPpId() {
        return ppId;
    }
    //检查点id
    private String ppId;
    public String getCode() {
        return code;
    }
    public String getTitle() {
        return title;
    }
    public String getmId() {
        return mId;
    }
    public String getRecverId() {
        return recverId;
    }
    /**
     * Maps the dtype code to a label: a parsed 0 gives 一般缺陷 and 1 gives 紧急缺陷. Every other int,
     * including the -1 default, falls through to 危机缺陷, so "2" and "5" both read as 危机缺陷.
     */
    public String getdType() {
        int intValue = Common.tryParseInt(dtype, -1);
        if (intValue == 0) {
            return "一般缺陷";
        } else if (intValue == 1) {
            return "紧急缺陷";
        }
        return "危机缺陷";
    }
    public String getType() {
        return type;
    }
    public String getContent() {
        return content;
    }
    public String getDealName() {
        return dealName;
    }
    public String getSituation() {
        return situation;
    }
    public String getModuleId() {
        return moduleId;
    }
    public String getCheckName() {
        return checkName;
    }
    public String getFindName() {
        return findName;
    }
    public String getOpinion() {
        return opinion;
    }
    /**
     * Starts from 合格 and switches only for a parsed 0, so "0" reads 不合格 while "1", "3" or the -1
     * default all read 合格.
     */
    public String getCheckStatus() {
        String returnStr = "合格";
        int intValue = Common.tryParseInt(checkStatus, -1);

        if (intValue==0){
            returnStr="不合格";
        }
        return returnStr;
    }
    /**
     * Unlike the label getters, returns the parsed status as an int, with -1 as the default handed
     * to the parser.
     */
    public int getStatus() {
        return Common.tryParseInt(status, -1);
    }
}
