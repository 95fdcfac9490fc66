// Stand-in for the unserved iFlytek MSC speech SDK: result of creating a synthesizer (0 = ready).
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
