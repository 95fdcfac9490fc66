/*
 * Holds one conversation of the unread list: its latest message, its unread count and a
 * millisecond cutoff. Items compare by that cutoff, so a sorted list runs oldest first.
 */
package com.talrovan.robot.newdb;

/**
 * 未读列表（MessageApp.getUnreadMsgs2 的 unreads[]）中的一个会话：最新一条、未读数、截止时间。
 */
public class UnreadVo implements Comparable<UnreadVo> {
    private UnReadMsgVo msg;
    private int count;
    private long time;// 最新一条的毫秒时间 + 1

    public UnReadMsgVo getMsg() {
        return msg;
    }

    public int getCount() {
        return count;
    }

    public long getTime() {
        return time;
    }

    /**
     * 按 time 升序。
     */
    @Override
    public int compareTo(UnreadVo another) {
        return Long.compare(time, another.time);
    }
}
