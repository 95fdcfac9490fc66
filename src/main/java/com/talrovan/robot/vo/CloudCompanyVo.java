/*
 * Read-only holder: nothing in this class sets either field, so both stay null unless filled from
 * outside.
 */
package com.talrovan.robot.vo;

/**
 * 关注的云企业条目（名称、头像）
 */
public class CloudCompanyVo {

	private String pubActName;
	private String avatar;

	public String getPubActName() {
		return pubActName;
	}

	public String getAvatar() {
		return avatar;
	}
}
