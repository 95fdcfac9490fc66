/*
 * Enumerates general status codes, each a numeric key with a Chinese message; zero is success and
 * negative keys are errors. UserContant builds its own codes from these keys.
 */
package com.zb.service.contant;

/**
 * 状态常量
 */
public enum StateContant implements IContant {
	/**
	 * 操作成功!
	 */
	ERROR_SUCCESS(0, "操作成功"),
	/**
	 * 系统异常!
	 */
	ERROR_SYS(-99, "系统异常"),
	/**
	 * 操作到的对象不存在!
	 */
	ERROR_NOT_FIND(-200, "未找到操作对象"),
	/**
	 * 频道不存在!
	 */
	RROR_CHANNEL_NOT_FIND(-400, "频道不存在"),
	/**
	 * 查询时列与值不匹配!
	 */
	QUERY_KEY_VALUE_MISMATCHING(-600, "查询时列与值不参匹配!");
	// 状态码
	public int key;
	// 状态码说明
	public String msg;

	// 构造方式
	StateContant(int k, String m) {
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
