/*
 * Lists account, sensor, message and system status codes, each computed from a StateContant key.
 * Codes on the success side are ERROR_SUCCESS.key plus an offset; for example, USER_REGISTERED is
 * 0 + 1 = 1. Codes on the system-error side are ERROR_SYS.key minus an offset; for example,
 * SYS_CACHE_DATA_ERROR is -99 - 100 = -199. ERROR_USER_NOT_FOND and OPT_RROR both come to -99 - 3
 * = -102, so a key alone does not identify one constant.
 */
package com.zb.service.contant.app;

import com.zb.service.contant.IContant;
import com.zb.service.contant.StateContant;

public enum UserContant implements IContant {
	/**
	 * 已被注册
	 */
	USER_REGISTERED(StateContant.ERROR_SUCCESS.key + 1, "已被注册"),
	/**
	 * 密码错误
	 */
	USER_PWD_ERROR(StateContant.ERROR_SUCCESS.key + 2, "密码错误"),
	/**
	 * 验证码已失效
	 */
	USER_VALID_LOSE(StateContant.ERROR_SUCCESS.key + 4, "验证码已失效"),
	/**
	 * 验证码不正确
	 */
	USER_VALID_ERROR(StateContant.ERROR_SUCCESS.key + 5, "验证码不正确"),
	/**
	 * 原始密码不正确
	 */
	USER_OLD_PWD_ERROR(StateContant.ERROR_SUCCESS.key + 6, "原始密码不正确"),
	/**
	 * 账户未设置密码
	 */
	USER_PWD_NOT_SET(StateContant.ERROR_SUCCESS.key + 7, "账户未设置密码"),
	/**
	 * 你们已是好友.
	 */
	USER_IS_FRI(StateContant.ERROR_SUCCESS.key + 8, "你们已是好友."),
	/**
	 * 需要登录
	 */
	ERROR_NEED_LOGIN(StateContant.ERROR_SUCCESS.key + 999, "需要登录"), 
	/**
	 * 账户的当前状态不允许此操作
	 */
	USER_ERROR_STATE(StateContant.ERROR_SYS.key - 1, "账户的当前状态不允许此操作"),
	/**
	 * 未找到此用户
	 */
	ERROR_USER_NOT_FOND(StateContant.ERROR_SYS.key - 3, "未找到此用户"), 
	/**
	 * sos已启动.
	 */
	ERROR_USER_SOS_RUNED(StateContant.ERROR_SYS.key - 4, "sos已启动."), 
	
	/**
	 * 不支持的设备
	 */
	SENSOR_NOT_SUPPORT(StateContant.ERROR_SUCCESS.key + 30, "不支持的设备"),
	/**
	 * 在系统中已存在
	 */
	SENSOR_EXISTENCE(StateContant.ERROR_SUCCESS.key + 31, "在系统中已存在"),

	/**
	 * 未找到此消息
	 */
	MSG_NOT_FOND(StateContant.ERROR_SYS.key - 30, "未找到此消息"),

	/**
	 * 请勿重复操作
	 */
	PUBRES_REPEAT_APPLY_EMP(StateContant.ERROR_SUCCESS.key + 101, "请勿重复操作"),

	/**
	 * 操作失败
	 */
	OPT_RROR(StateContant.ERROR_SYS.key - 3, "操作失败"),
	/**
	 * 缓存数据已失效!
	 */
	SYS_CACHE_DATA_ERROR(StateContant.ERROR_SYS.key - 100, "缓存数据已失效"),
	/**
	 * 操作的对象不存在!
	 */
	SYS_NOT_FOND(StateContant.ERROR_SYS.key - 101, "未找到操作对象"), 
	/**
	 * 无法识别要查询的城市.
	 */
	SYS_WEATHER_NO_SUPPORT_ERROR(StateContant.ERROR_SYS.key - 102, "无法识别要查询的城市"), 
	/**
	 * 服务器内部查询超时.
	 */
	SYS_WEATHER_QUERY_TIMEOUT_ERROR(StateContant.ERROR_SYS.key - 103, "服务器内部查询超时");

	// 状态码
	public int key;
	// 状态码说明
	public String msg;

	// 构造方式
	UserContant(int k, String m) {
		// The int is copied when the enum loads, so a later change to a StateContant key does not
		// change this value.
		this.key = k;
		this.msg = m;
	}

	@Override
	public int key() {
		return this.key;
	}

	@Override
	public String msg() {
		return this.msg;
	}
}
