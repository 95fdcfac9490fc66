package com.talrovan.robot.common.utils.net;

import android.graphics.Bitmap;

import java.io.File;

/**
 * 下载回调
 */
public interface ImageDownLoadCallBack {

    /**
     * 下载成功
     */
    void onDownLoadSuccess(File file);

    /**
     * 下载成功
     */
    void onDownLoadSuccess(Bitmap bitmap);

    /**
     * 下载失败
     */
    void onDownLoadFailed();
}
