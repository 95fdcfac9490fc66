/*
 * Holds one patrol result received in chat, mostly as strings handed back unchanged through
 * getters, with status parsed to an int on read.
 */
package com.talrovan.robot.vo;

import com.talrovan.robot.common.utils.Common;

import java.io.Serializable;

public class ChatPatrolVo implements Serializable {
    private String type;
    //巡检结果
    private String comment;
    //内容id
    private String id;
    private String status;
    //巡检的站点
    private String ppId;
    //用于点击后跳到该问题的详情页
    private String comId;
    //接受者
    private String recver;
    //发送者名字
    private String senderName;
    //路线id
    private String pathId;
    //模块id
    private String moduleId;

    public String getPathId() {
        return pathId;
    }
    /**
     * Parses status with -1 as the default given to Common.tryParseInt.
     */
    public int getStatus() {
        return Common.tryParseInt(status, -1);
    }
    public String getPpId() {
        return ppId;
    }
    public String getRecver() {
        return recver;
    }
    /**
     * Returns the comment field, the patrol result text, under the name getContent; the class has
     * no getComment.
     */
    public String getContent() {
        return comment;
    }
    public String getId() {
        return id;
    }
    public String getSenderName() {
        return senderName;
    }
    public String getModuleId() {
        return moduleId;
    }
    public String getType() {
        return type;
    }
    public String getComId() {
        return comId;
    }
}
