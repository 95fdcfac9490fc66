/*
 * Uploads one local file through AliClient under the given name, using the "attachmentpublic"
 * target, and turns the completion callback into a success or failure call on an
 * UploadResultCallback. Because it is a Runnable, it can be handed to a thread or executor. The
 * three fields are set once by the constructor and only read afterwards.
 */
package com.talrovan.robot.controller;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.talrovan.robot.common.aliyun.AliClient;
import com.talrovan.robot.common.aliyun.UploadResultCallback;

public class UploadAvatarController implements Runnable {
    private String filePath;
    private String fileName;
    private UploadResultCallback resultListener;

    /**
     * The listener must not be null, since both outcomes call it directly.
     */
    public UploadAvatarController(String filePath, String fileName, final UploadResultCallback resultlistener) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.resultListener = resultlistener;
    }
    @Override
    public void run() {
        AliClient.upload("attachmentpublic", fileName, filePath, new  OSSCompletedCallback<PutObjectRequest, PutObjectResult>(){
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                resultListener.onSucess();
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // The failure is logged before the listener hears of it.
                AliClient.logFail(clientException,serviceException);
                resultListener.onFail();
            }
        }, null);
    }
}
