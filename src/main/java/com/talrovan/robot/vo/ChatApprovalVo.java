/*
 * Holds an approval form's fields as strings and turns them into a
 * CloudOfficeController.MyApproval. It is Serializable and has no setters, so its fields are
 * filled by other code in the package or by deserialization.
 */
package com.talrovan.robot.vo;

import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.controller.CloudOfficeController;

import java.io.Serializable;

public class ChatApprovalVo implements Serializable{
	/**
	 * 云app审批对象
	 */
	String flowApplicationFormId;   //审批id
	String type;
	String mType;
	String moduleId;
	String comment;          	    //备注
	String cloudAccount;
	String flowApplicationFormName;
	String iconUrl;
	String flowApplicationFormStatus;
	String flowApplicationFormCreateName;
	String flowApplicationFormCreateId;
	String flowApplicationFormCreateAvatar;
	String flowFormNo;
	public String getFlowApplicationFormName() {
		return flowApplicationFormName;
	}


	public String getFlowApplicationFormCreateName() {
		return flowApplicationFormCreateName;
	}


	public String getType() {
		return type;
	}


	public String getMtype() {
		return mType;
	}


	public String getComment() {
		return comment;
	}


	public int getStatus() {
		// -1 is passed as the fallback value for Common.tryParseInt on the status string.
		return Common.tryParseInt(flowApplicationFormStatus, -1);
	}

	public String getCloudAccount() {
		return cloudAccount;
	}

	public CloudOfficeController.MyApproval convert(){
		// Copies eight fields; type, mType, moduleId, comment and the creator id are not carried
		// over.
		CloudOfficeController.MyApproval myApproval=new CloudOfficeController.MyApproval();
		myApproval.cloudAccount=this.cloudAccount;
		myApproval.createrName=this.flowApplicationFormCreateName;
		myApproval.status=this.flowApplicationFormStatus;
		myApproval.id=this.flowApplicationFormId;
		myApproval. createrAvatar=this.flowApplicationFormCreateAvatar;
		myApproval.name=this.flowApplicationFormName;
		myApproval.iconUrl=this.iconUrl;
		myApproval.flowFormNo=this.flowFormNo;
		return myApproval;
	}

	public String getFlowApplicationFormId(){
		return flowApplicationFormId;
	}
}
