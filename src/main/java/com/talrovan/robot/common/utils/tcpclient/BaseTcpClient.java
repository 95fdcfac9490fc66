/*
 * Common base type for the TCP request builders; it holds no state.
 */
package com.talrovan.robot.common.utils.tcpclient;

public class BaseTcpClient {
    /**
     * 此方法已废弃，不再执行任何操作
     */
    @Deprecated
    public void terminate() {
    }

}
