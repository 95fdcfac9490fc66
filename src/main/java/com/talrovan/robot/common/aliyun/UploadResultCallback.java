package com.talrovan.robot.common.aliyun;

/**
 * Upload 结果回调
 * 
 */
public interface UploadResultCallback {
	/**
	 * 上传成功
	 */
	void onSucess();

	/**
	 * 上传失败
	 */
	void onFail();
}
