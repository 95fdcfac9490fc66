// Stand-in for the unserved Sina Weibo share SDK (3.x): receiver of Weibo's answers.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
	interface Response {
		void onResponse(BaseResponse response);
	}
}
