/*
 * Holds process-wide static state: the application context, preferences, member id, the four TCP
 * clients and the OSS handle. RobotApplication.onCreate fills the TCP client fields and appContext
 * only in the main process, and onTerminate nulls three of the clients, so readers must allow for
 * null. The TCP fields are volatile, so a write on one thread is seen by others.
 */
package com.talrovan.robot.common.application;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.sdk.android.oss.OSS;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.tcpclient.TcpClient;
import com.talrovan.robot.common.utils.tcpclient.TcpClientCallBack;
import com.talrovan.robot.common.utils.tcpclient.TcpClientChat;
import com.talrovan.robot.common.utils.tcpclient.TcpClientCompany;
import com.talrovan.robot.newdb.DZRMemberDB;

public class Globals {
    public static Context appContext;
    public static SharedPreferences sharedPreferences;
    public static String memId;

    public static volatile TcpClientCallBack sTcpClientCallBack;
    public static volatile TcpClient sTcpClient;
    public static volatile TcpClientChat sTcpClientChat;//tcp,用来发talkapi的二进制消息（发tcp指令及发语音），以及发callBack消息注册
    public static volatile TcpClientCompany sTcpClientCompany;//tcp,用来发talkapi的二进制消息（发公司命令及命令反馈），以及发callBack消息注册

    public static OSS oss;

    /**
     * 获取自己
     */
    public static DZRMemberDB sUserUserInfo(){
        // Runs a fresh query on each call, keyed by the id from Common, instead of caching the
        // record.
        return DZRMemberDB.queryByMemId(Common.getUserMemIdStr());
    }
}
