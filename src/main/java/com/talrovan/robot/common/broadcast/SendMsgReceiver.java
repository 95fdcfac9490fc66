/*
 * Broadcast receiver that hands each received intent to the Callback given at construction; which
 * actions it hears depends on how the caller registers it.
 */
package com.talrovan.robot.common.broadcast;

import android.content.Context;
import android.content.Intent;

import com.talrovan.robot.interfaces.Callback;

public class SendMsgReceiver extends BaseReceiver {
    private Callback callback;
    public SendMsgReceiver(Callback callback){
        this.callback=callback;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        callback.call(intent);
    }
}
