// Stand-in for the unserved Tencent QQ open SDK: result of a QQ share or login.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
