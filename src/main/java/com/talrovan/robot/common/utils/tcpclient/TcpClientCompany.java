/*
 * Holds a private helper that passes request maps to Globals.sTcpClientCallBack.sendData on
 * ServiceDef.POS_APP_PUB_RES, using the stored token or a random UUID when none is stored.
 */
package com.talrovan.robot.common.utils.tcpclient;

import com.talrovan.robot.common.application.Globals;
import com.talrovan.robot.common.utils.Common;
import com.zb.client.poco.ServiceDef;

import java.util.Map;
import java.util.UUID;

public class TcpClientCompany  extends BaseTcpClient{
    static boolean test;

    /**
     * 有关发现界面订消息传递
     *
     * @param data
     * @param action
     * @param token
     * @param eventId
     */
    private void sendPublicData(Map<String, Object> data, String action, String token, String eventId, long eventId4) {
        Globals.sTcpClientCallBack.sendData(ServiceDef.POS_APP_PUB_RES, data, action, token, eventId, eventId4);

    }



    private String getToken() {
        // When Common.getToken() is null, each call makes a new UUID, so tokens from separate
        // calls differ.
        return Common.getToken() != null ? Common.getToken() : UUID.randomUUID().toString();
    }



}
