/*
 * Receives token callbacks from the HMS push service and forwards each new token to the shared
 * pusher, which it casts to HWPusher. It also keeps the token in a synchronized static field that
 * HWPusher.getHWToken reads as a fallback.
 */
package com.talrovan.robot.pushlibrary;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

public class OldHWTokenService extends HmsMessageService {
    private static String token;
    public OldHWTokenService() {
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        ((HWPusher)Pusher.getInstance()).setHwToken(token);
        setToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
    }

    public static synchronized String getToken() {
        return token;
    }

    public static synchronized void setToken(String token) {
        OldHWTokenService.token = token;
    }
}
