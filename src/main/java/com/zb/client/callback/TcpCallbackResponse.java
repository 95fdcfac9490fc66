/*
 * Callback taking a user, JSON object, message text and TcpStatus code.
 */
package com.zb.client.callback;

import org.json.JSONObject;

public interface TcpCallbackResponse {
    public void onTcpStatusChanged(String user, JSONObject jsonObject, String messgae, TcpStatus code);
}
