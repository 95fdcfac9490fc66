/*
 * Handles Honor push callbacks for a new token and for a data message; each handler only writes
 * the same debug line under the TcpClientCallBack tag.
 */
package com.talrovan.robot.newservice;

import android.util.Log;

import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.HonorPushDataMsg;

public class MyHonorMsgService extends HonorMessageService {
    @Override
    public void onNewToken(String s) {
        Log.d("TcpClientCallBack", "收到新的荣耀推送消息");

    }

    @Override
    public void onMessageReceived(HonorPushDataMsg honorPushDataMsg) {
        Log.d("TcpClientCallBack", "收到新的荣耀推送消息");

    }
}
