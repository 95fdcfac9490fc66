/*
 * Posts push-token changes to the member proxy service and returns the OkHttp Response as the
 * method's result rather than through a callback, so callers must run these methods off the main
 * thread. Both methods add the session token and member id from Common to the request.
 */
package com.talrovan.robot.controller;

import android.util.Log;

import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.SharedPreferenceUtil;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.squareup.okhttp.Response;

import java.util.HashMap;

public class UserHttpController {

    public static Response deleteNotifyToken(String userId, String oldToken){

        Log.e("3535", "deleteNotifyToken: "+userId );
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("oldToken", oldToken);
        // Deletion always reports the device as "hw", while updateNotifyToken sends the stored OS
        // model string.
        params.put("device", "hw");
        params.put("token", Common.getToken());
        params.put("memId", Common.getUserMemId());
        return  OkHttpUtils2.shareInstance().postSync2MemberProxy("/api/member/DeleteNotifyToken", params);

    }

    public static Response updateNotifyToken(String userId, String newToken){

        Log.e("3535", "updateNotifyToken: "+userId );
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("newToken", newToken);
        params.put("device", SharedPreferenceUtil.getOsModelStr());
        params.put("token", Common.getToken());
        params.put("memId", Common.getUserMemId());
        return  OkHttpUtils2.shareInstance().postSync2MemberProxy("/api/member/UpdateNotifyToken", params);

    }
}
