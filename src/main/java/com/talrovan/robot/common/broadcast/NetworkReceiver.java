/*
 * Watches connectivity changes and drives HeartBeatService with intents whose "cmd" extra is 0
 * start, 1 stop or 2 restart, plus a "needunread" flag. The static networkConnected has three
 * states: null before the first connectivity broadcast, then true or false. Each change between
 * those states picks which command to send. The receiver also answers three app-defined heartbeat
 * actions directly. Instances come only from regist, which registers the receiver as not exported.
 */
package com.talrovan.robot.common.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.talrovan.robot.common.application.RobotApplication;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.newservice.HeartBeatService;

public class NetworkReceiver extends BroadcastReceiver {
    public static final String RESTART_HEARTBEAT_ACTION = "com.talrovan.robot.restart.heartbeat";
    public static final String START_HEARTBEAT_ACTION = "com.talrovan.robot.startRegist.heartbeat";
    public static final String STOP_HEARTBEAT_ACTION = "com.talrovan.robot.stopAndSend.heartbeat";
    public static final String NETWORK_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * Null means no connectivity broadcast has been seen yet. It is static, so the state is shared
     * by all instances.
     */
    private static volatile Boolean networkConnected;
    ConnectivityManager connectivityManager;

    /**
     * The unknown null state counts as not available.
     */
    public static boolean isNetworkAvailble() { return networkConnected != null && networkConnected; }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(action.equals(NETWORK_CHANGE) || action.equals(NETWORK_CHANGE)) {
            // Fetched on first use and cached on this receiver instance.
            if(connectivityManager == null) connectivityManager = (ConnectivityManager) context.getSystemService(Context
                    .CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // A network that is still connecting counts as connected.
            boolean nowConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
            if(!nowConnected) {
                // 之前网络情况没定或之前有网络，停止心跳
                if(networkConnected == null || networkConnected) {
                    System.out.println("beat netstat net fail");
                    // stop does nothing unless the context is the RobotApplication.
                    stop(context);
                }
                networkConnected = false;
            }
            else {
                // 之前没网络，现在有网络，并且有登录过
                if(networkConnected != null && !networkConnected && Common.getToken() != null) {
                    System.out.println("beat netstat net ok1 restart and unread");
					restartAndGetUnread(context);
                }
				// 之前网络情况没定，需要完全初始化聊天程序
                else if(networkConnected == null) {
                    System.out.println("beat netstat net ok2 startRegist");
					startAndGetUnread(context);
				}
				// 之前有没网络，现在有网络：
				else if(!networkConnected) {
					System.out.println("beat netstat net ok3 restart");
					restart(context);
				}
                // If the network was already up, no branch matches and no command is sent.
                networkConnected = true;
            }
        } else if(action.equals(RESTART_HEARTBEAT_ACTION)) {
			restartAndGetUnread(context);
        } else if(action.equals(STOP_HEARTBEAT_ACTION)) {
			// Sends the stop command directly, without the RobotApplication check that stop
			// applies.
			Intent i = new Intent(context, HeartBeatService.class);
			i.putExtra("cmd", 1);
			ContextCompat.startForegroundService(context, i);
        } else if(action.equals(START_HEARTBEAT_ACTION)) {
			start(context);
		}
    }

    // cmd: 0 启动, 1 停止, 2 重启
    private void start(Context context) {
        // No "needunread" extra is added here, unlike startAndGetUnread.
        Intent i = new Intent(context, HeartBeatService.class);
        i.putExtra("cmd", 0);
        ContextCompat.startForegroundService(context, i);
    }

	private void stop(Context context) {
		if(!(context instanceof RobotApplication))
			return;
        Intent i = new Intent(context, HeartBeatService.class);
        i.putExtra("cmd", 1);
        ContextCompat.startForegroundService(context, i);
    }

    private void restart(Context context) {
        Intent i = new Intent(context, HeartBeatService.class);
        i.putExtra("cmd", 2);
        i.putExtra("needunread", false);
        ContextCompat.startForegroundService(context, i);
    }

    private void restartAndGetUnread(Context context) {
        Intent i = new Intent(context, HeartBeatService.class);
        i.putExtra("cmd", 2);
        i.putExtra("needunread", true);
        ContextCompat.startForegroundService(context, i);
    }

	private void startAndGetUnread(Context context) {
		Intent i = new Intent(context, HeartBeatService.class);
		i.putExtra("cmd", 0);
		i.putExtra("needunread", true);
		ContextCompat.startForegroundService(context, i);
	}

	/**
	 * The returned instance is what RobotApplication later passes to unregisterReceiver.
	 */
	public static NetworkReceiver regist(Context context) {
        NetworkReceiver nr = new NetworkReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(RESTART_HEARTBEAT_ACTION);
        mFilter.addAction(START_HEARTBEAT_ACTION);
        mFilter.addAction(STOP_HEARTBEAT_ACTION);
        mFilter.addAction(NETWORK_CHANGE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the flag keeps other apps' broadcasts from reaching this receiver.
            context.registerReceiver(nr, mFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // signature permission: only this app (and the system's connectivity broadcast) can reach it
            context.registerReceiver(nr, mFilter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        return nr;
    }

    /**
     * Private, so regist is the only way to create and register a receiver.
     */
    private NetworkReceiver() { super(); }
}
