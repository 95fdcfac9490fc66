/*
 * Downloads a chat record file on whatever thread runs it, then reports the outcome on the
 * handler's thread. The remote address is ALI_UPLOAD_CHAT_FILE_URL followed by the record id, the
 * same form getRecordUrl returns.
 */
package com.talrovan.robot.controller;

import android.os.Handler;

import com.talrovan.robot.common.aliyun.AliClient;
import com.talrovan.robot.common.constant.Constant;
import com.talrovan.robot.vo.ChatVo;

import java.io.File;

public class DownFileController implements Runnable {


    ChatVo chatVo;
    Handler handler;
    String filePath;
    String fileName;

    public static String getRecordUrl(ChatVo chatVo) {
        return Constant.ALI_UPLOAD_CHAT_FILE_URL + chatVo.getRecordId();
    }

    public DownFileController(ChatVo chatVo, String filePath, Handler handler) {
        this.fileName = chatVo.getRecordId();
        this.filePath = filePath;
        this.chatVo = chatVo;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            File f = new File(filePath);
            final boolean success = AliClient.download(Constant.ALI_UPLOAD_CHAT_FILE_URL + fileName, f, chatVo, handler);
            // The flag is set through the handler, so the ChatVo is changed on the handler's
            // thread rather than the download thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    chatVo.setRecordDownloaded(success);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
