package com.zb.service.contant;

/**
 * 状态常量接口
 */
public interface IContant {
	/**
	 * 返回状态码key
	 */
	public int key();

	/**
	 * 返回状态码说明
	 */
	public String msg();
}
