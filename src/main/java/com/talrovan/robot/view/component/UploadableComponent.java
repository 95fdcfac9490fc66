package com.talrovan.robot.view.component;

/**
 * Implemented by views that show the progress of an upload.
 */
public interface UploadableComponent {
    /**
     * 上传进度更新
     *
     * @param uploadProgress 进度
     */
    void updateUploadProgress(int uploadProgress);
}
