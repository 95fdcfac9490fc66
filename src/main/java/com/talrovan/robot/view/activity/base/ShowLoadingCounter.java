/*
 * Contract for counting pending background tasks so a loading indicator hides only after the last
 * task finishes.
 */
package com.talrovan.robot.view.activity.base;

public interface ShowLoadingCounter {

    void initTaskCount();

    boolean taskCountWork();

    /**
     * 异步实现的应用调用
     */
    void incTaskCount();

    /**
     * 异步实现的应用调用
     */
    void decTaskCount();

    /**
     * 异步实现的应用调用
     *
     * 已经全部完成
     */
    boolean tasksAllFinish();

    /**
     * 异步实现的应用调用
     *
     * 将要全部完成
     */
    boolean tasksWillFinish();
}
