/*
 * Detects a session-expired status in a JSON server response and starts the re-login flow: it
 * clears the token through Common and hands an AgainLoginActivity intent to
 * MainActivity.notifyNeedRelogin.
 */
package com.talrovan.robot.common.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talrovan.robot.view.activity.AgainLoginActivity;
import com.talrovan.robot.view.activity.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对话框管理
 *
 */
public class DialogUtilis {
	/**
	 * Same as the three-argument form with isShowLoginDialog set to true.
	 */
	static public boolean ckeckAgainLogin(String jsonRequest,
			final Context context) {
		return ckeckAgainLogin(jsonRequest, context, true);
	}

	static public boolean ckeckAgainLogin(String jsonRequest,
			final Context context, boolean isShowLoginDialog) {
		if (TextUtils.isEmpty(jsonRequest)) {
			return false;
		}
		JSONObject oJsonObject;
		try {
			oJsonObject = new JSONObject(jsonRequest);
			// Returns true only when the response has an "info" key and either state is 999 with a
			// member id above zero, or state is 3509. Empty input, malformed JSON or any other
			// state give false.
			if (oJsonObject.has("info")) {
				oJsonObject.getString("info");
				// state 999: the login has expired
				if (oJsonObject.optInt("state") == 999 && Common.getUserMemId() > 0) {
					Common.clearToken();
					if (context != null) {
						Intent intent = new Intent(context, AgainLoginActivity.class);
						// FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is
						// not an activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						MainActivity.notifyNeedRelogin(context, intent);
					}
					return true;
				} else if (oJsonObject.optInt("state") == 3509) {
					// State 3509 reports true without clearing the token or starting the re-login
					// flow.
					return true;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void popUpNeedReLogin(Context context) {
		// 清空session
		Common.clearToken();
		Intent intent = new Intent(context, AgainLoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MainActivity.notifyNeedRelogin(context, intent);
	}

}
