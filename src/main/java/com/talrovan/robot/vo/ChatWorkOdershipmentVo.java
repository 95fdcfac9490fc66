/*
 * Carries ten string fields of a chat record, each private with a getter and no setter, so values
 * can be filled only by reflection, for example by a JSON or Java deserializer; Serializable lets
 * instances be passed as serialized objects.
 */
package com.talrovan.robot.vo;

import java.io.Serializable;

public class ChatWorkOdershipmentVo implements Serializable {

    private String type;
    private String id;
    private String rId;
    private String status;
    private String ppId;
    private String cloudAccount;
    private String comId;
    private String comment;
    private String senderName;
    private String recver;

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    /**
     * The getter keeps the field name rId as it stands, with its lowercase r.
     */
    public String getrId() {
        return rId;
    }

    public String getStatus() {
        return status;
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
}
