/*
 * Carries a new-message notification from any thread onto the main thread. notify wraps the ChatVo
 * in an explicit broadcast to this receiver, and onReceive, which the system runs on the main
 * thread, passes it to NotifyService.
 */
package com.talrovan.robot.newservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrovan.robot.vo.ChatVo;

/**
 * 新消息的系统通知。notify 可在收包线程调用：它发一条给本接收器的广播，onReceive 在主线程把消息交给
 * NotifyService（通知里的头像由 Glide 加载，须在主线程）。
 */
public class ChatMsgNotifyReceiver extends BroadcastReceiver {
    private static final String ACTION_NOTIFY = "com.talrovan.robot.newservice.ChatMsgNotifyReceiver.NOTIFY";
    private static final String EXTRA_CHAT = "chat";

    public static void notify(Context context, ChatVo chatVo) {
        Intent intent = new Intent(context, ChatMsgNotifyReceiver.class);
        intent.setAction(ACTION_NOTIFY);
        intent.putExtra(EXTRA_CHAT, chatVo);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ChatVo chatVo = intent.getParcelableExtra(EXTRA_CHAT);
        // Intents with another action, or without the chat extra, are ignored.
        if (ACTION_NOTIFY.equals(intent.getAction()) && chatVo != null) {
            NotifyService.sendChatNotify(context, chatVo);
        }
    }
}
