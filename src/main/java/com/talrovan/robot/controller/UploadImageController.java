/*
 * Performs the same AliClient upload and callback mapping as UploadAvatarController. Here, though,
 * run is an ordinary method, so this class cannot be passed to an executor, and the caller must
 * invoke run() on whatever thread should start the upload.
 */
package com.talrovan.robot.controller;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.talrovan.robot.common.aliyun.AliClient;
import com.talrovan.robot.common.aliyun.UploadResultCallback;

public class UploadImageController {
    private String filePath;
    private String fileName;
    private UploadResultCallback resultListener;

    /**
     * Both callbacks dereference the listener, so it must be non-null.
     */
    public UploadImageController(String filePath, String fileName, final UploadResultCallback resultlistener) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.resultListener = resultlistener;
    }

    public void run() {
        AliClient.upload("attachmentpublic", fileName, filePath, new  OSSCompletedCallback<PutObjectRequest, PutObjectResult>(){
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                resultListener.onSucess();
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // The failure is logged through AliClient before onFail is called.
                AliClient.logFail(clientException,serviceException);
                resultListener.onFail();
            }
        }, null);
    }
}
