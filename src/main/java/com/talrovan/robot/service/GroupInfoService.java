/*
 * Runs as a JobIntentService job that fetches all groups from the member proxy and persists them
 * through ResponseResult.saveGroupDb, the same request that BaseHttpService.getAllGroup sends.
 * Network failures, empty bodies, non-zero error codes and parse exceptions leave stored groups
 * unchanged, and nothing is reported back.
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

public class GroupInfoService extends JobIntentService {
    @Override
    protected void onHandleWork(Intent intent) {
        requestGroupInfoFaction();
    }

    public static void enqueueWork(Context context, Intent work) {
        // Job id 2 must stay fixed for this class and distinct from FriendInfoService's 1.
        enqueueWork(context, GroupInfoService.class, 2, work);
    }

    private void requestGroupInfoFaction() {
        HashMap<String, Object> params = new HashMap<>();
        OkHttpUtils2.shareInstance().post2MemberProxy("/api/friend/allGroups", params, new HttpResponse() {
            @Override
            public boolean onFailure(Request request, IOException e) {
                return false;
            }

            @Override
            public void onResponseSuc(String response) throws IOException {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        ResponseResult responseResult = GsonUtils.fromJson(response, ResponseResult.class);
                        // Only an envelope with error code 0 is written to the group database.
                        if (responseResult != null && responseResult.getError() == 0) {
                            responseResult.saveGroupDb();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
