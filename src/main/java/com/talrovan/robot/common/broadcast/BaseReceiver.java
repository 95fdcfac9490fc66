/*
 * Broadcast receiver whose onReceive does nothing; subclasses such as SendMsgReceiver override it.
 */
package com.talrovan.robot.common.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BaseReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
