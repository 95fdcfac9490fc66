// Stand-in for the unserved Huawei HMS core SDK: a failed HMS call.
package com.huawei.hms.common;

public class ApiException extends Exception {
	public ApiException(String message) {
		super(message);
	}
}
