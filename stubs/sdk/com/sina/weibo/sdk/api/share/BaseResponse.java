// Stand-in for the unserved Sina Weibo share SDK (3.x): Weibo's answer to a share request.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
}
