/*
 * Registers the app with WeChat each time this receiver gets a broadcast: onReceive builds a
 * WeChat API instance from the receiving context, with no app id, then registers a fixed id on it.
 */
package com.talrovan.robot.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	/**
	 * Registers the app with the WeChat API.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI wxapi = WXAPIFactory.createWXAPI(context, null);
		wxapi.registerApp("YOUR_WECHAT_APP_ID");
	}

}
