/*
 * Counts pending tasks in one integer guarded by one lock. A value of -1 means counting is off
 * until initTaskCount sets it to 0.
 */
package com.talrovan.robot.view.activity.base;

public class ShowLoadingCounterImpl implements ShowLoadingCounter {

    /**
     * 异步操作计数器
     */
    private Integer bgTaskRunning = -1;
    /**
     * 对应锁
     */
    private final Object bgTaskToken = new Object();

    @Override
    public void initTaskCount() {
        synchronized (bgTaskToken) {
            bgTaskRunning = 0;
        }
    }

    @Override
    public boolean taskCountWork() {
        synchronized (bgTaskToken) {
            if (bgTaskRunning == -1) {
                return false;
            }
            return true;
        }
    }

    @Override
    public void incTaskCount() {
        synchronized (bgTaskToken) {
            // While the counter is off (-1), increments are ignored, so it stays off.
            if (bgTaskRunning >= 0) {
                ++bgTaskRunning;
            }
        }
    }

    @Override
    public void decTaskCount() {
        synchronized (bgTaskToken) {
            // The count never drops below 0, so extra decrements are absorbed: from 1, two
            // decrements end at 0.
            if (bgTaskRunning > 0) {
                --bgTaskRunning;
            }
        }
    }

    @Override
    public boolean tasksAllFinish() {
        synchronized (bgTaskToken) {
            if (bgTaskRunning == -1 || bgTaskRunning == 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean tasksWillFinish() {
        synchronized (bgTaskToken) {
            // This returns true when one task or none remains, and also when counting is off (-1).
            return (bgTaskRunning <= 1);
        }
    }
}
