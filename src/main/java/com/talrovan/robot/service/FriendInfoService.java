/*
 * Runs as a JobIntentService job that fetches the user's contacts from the member proxy and stores
 * them through ResponseResult.saveFriendDB. Network failures, empty bodies, non-zero error codes
 * and parse exceptions all leave the database untouched, and no error is reported back to the
 * caller.
 */
package com.talrovan.robot.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.talrovan.robot.common.utils.comutils.GsonUtils;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.common.utils.net.OkHttpUtils2.HttpResponse;
import com.talrovan.robot.vo.ResponseResult;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;

public class FriendInfoService extends JobIntentService {

    @Override
    protected void onHandleWork(Intent intent) {
        // The Intent's contents are not read; each enqueued work item triggers one full refresh.
        requestContactsFriends();
    }

    private void requestContactsFriends() {
        HashMap<String, Object> params = new HashMap<>();
        OkHttpUtils2.shareInstance().post2MemberProxy("/api/friend/getMyContacts", params, new HttpResponse() {
            @Override
            public boolean onFailure(Request request, IOException e) {
                return false;
            }

            @Override
            public void onResponseSuc(String response) throws IOException {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        ResponseResult responseResult = GsonUtils.fromJson(response, ResponseResult.class);
                        // Saves only when parsing produced an envelope with error code 0.
                        if (responseResult != null && responseResult.getError() == 0) {
                            responseResult.saveFriendDB();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    public static void enqueueWork(Context context, Intent work) {
        // JobIntentService requires the same job id for all work on one class; 1 must stay
        // distinct from GroupInfoService's 2.
        enqueueWork(context, FriendInfoService.class, 1, work);
    }
}
