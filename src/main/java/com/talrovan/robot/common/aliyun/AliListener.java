/*
 * Adapter that turns the OSS upload callbacks into success, fail and progress calls carrying the
 * value given at construction, so a subclass can tell which item an upload belonged to. The OSS
 * request, result and exceptions are dropped before reaching the subclass, and progress does
 * nothing unless overridden.
 */
package com.talrovan.robot.common.aliyun;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

public abstract class AliListener<T> implements OSSCompletedCallback<PutObjectRequest, PutObjectResult>,
		OSSProgressCallback<PutObjectRequest> {
	private T data;

	public AliListener(T data) {
		this.data = data;
	}

	protected T getData(){
		return this.data;
	}

	@Override
	public void onSuccess(PutObjectRequest request,
						  PutObjectResult result) {
		success(this.data);
	}

	@Override
	public void onFailure(PutObjectRequest request, ClientException clientException,
						  ServiceException serviceException) {
		fail(this.data);
	}

	public abstract void fail(T data);
	/**
	 * Receives the current and total byte counts OSS passes to onProgress.
	 */
	public void progress(long current, long total){}
	public abstract void success(T data);

	@Override
	public void onProgress(PutObjectRequest request, long current,
						   long max) {
		progress(current, max);
	}

}
