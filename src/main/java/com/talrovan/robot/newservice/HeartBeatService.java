/*
 * Keeps the server link alive as a foreground service that sends a heartbeat every 30 seconds from
 * the main looper. Each start command removes any pending beat and bumps generation. Then cmd 1
 * stops the service, cmd 2 rebuilds the Platform link on a worker thread under the TcpClient class
 * lock before beating again, and any other value starts beating at once. The generation check lets
 * a reconnect that ends after a newer command, or after destroy, skip restarting the beat.
 */
package com.talrovan.robot.newservice;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.talrovan.robot.common.constant.AppConstant;
import com.talrovan.robot.common.utils.ExecutorsUtils;
import com.talrovan.robot.common.utils.tcpclient.TcpClient;
import com.talrovan.robot.common.utils.tcpclient.TcpClientCallBack;
import com.talrovan.robot.service.UserService;
import com.zb.service.api.Platform;

/**
 * 保持TCP长连接：定时发送心跳(RegisterApp.keepOnline)。
 * extras: cmd 0 启动, 1 停止, 2 重启(重新连接); needunread 为 true 时下一次心跳回应后获取未读消息。
 * A dropped link is noticed by TcpClientCallBack (no packet within 6 s of a heartbeat), which sends cmd 2.
 */
public class HeartBeatService extends Service {
	private static final long INTERVAL = 30 * 1000L;
	private static final String CHANNEL_ID = "heartbeat";
	private static final int NOTIFY_ID = 1976;

	private final Handler handler = new Handler(Looper.getMainLooper());
	/** Changed on every command and on destroy; only on the main thread. */
	private int generation;
	/**
	 * Sends one heartbeat stamped with the current time, then reposts itself, so the chain keeps
	 * running until removeCallbacks cuts it.
	 */
	private final Runnable beat = new Runnable() {
		@Override
		public void run() {
			UserService.sendHeartBeat(System.currentTimeMillis());
			handler.postDelayed(this, INTERVAL);
		}
	};

	/** 启动心跳 */
	public static void wake(Context context) {
		Intent i = new Intent(context, HeartBeatService.class);
		i.putExtra("cmd", 0);
		ContextCompat.startForegroundService(context, i);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// startForegroundService requires it
		if (Build.VERSION.SDK_INT >= 26) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
					new NotificationChannel(CHANNEL_ID, "消息连接", NotificationManager.IMPORTANCE_MIN));
		}
		startForeground(NOTIFY_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.stat_notify_sync)
				.setContentTitle("消息服务运行中")
				.build());
		// A null intent, as the system delivers on a sticky restart, is treated as cmd 0 (start).
		int cmd = intent == null ? 0 : intent.getIntExtra("cmd", 0);
		if (intent != null && intent.getBooleanExtra("needunread", false)) {
			TcpClientCallBack.setNeedToGetUnread();
		}
		handler.removeCallbacks(beat);
		// Captured by the reconnect below. Any later command or onDestroy raises generation, so a
		// stale reconnect does not start a second beat chain.
		final int gen = ++generation;
		if (cmd == 1) {
			stopForeground(true);
			stopSelf();
			return START_NOT_STICKY;
		}
		if (cmd == 2) {
			ExecutorsUtils.execute(new Runnable() {
				@Override
				public void run() {
					// no request is sent while the link is replaced
					synchronized (TcpClient.class) {
						Platform.terminate();
						Platform.startup(AppConstant.SOCKET_IP, AppConstant.SOCKET_PORT);
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (gen == generation) {
								handler.post(beat);
							}
						}
					});
				}
			});
		} else {
			handler.post(beat);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		generation++;
		handler.removeCallbacks(beat);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
