/*
 * Holds one recording's file name and length for building a voice message.
 */
package com.talrovan.robot.vo;

/**
 * 一段录音：文件名与时长（秒）。
 */
public class MediaRecorderVo {
    private String fileName;
    private int time;

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * 语音消息内容 "recordFile=" 之后的部分：文件名,秒数
     */
    @Override
    public String toString() {
        // For fileName "a.amr" and time 7 this gives "a.amr,7"; an unset name prints as "null,7".
        return fileName + "," + time;
    }
}
