/*
 * Follows a public account through the contacts endpoint for the current member, then notifies the
 * PC side over the chat TCP client. checkOperSuc reads the result JSON of such calls.
 */
package com.talrovan.robot.service;

import android.text.TextUtils;

import com.talrovan.robot.common.application.Globals;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.common.utils.net.OkHttpUtils2.HttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CloudCompanyService {

    public static void attentionPublic(long ppId, HttpResponse responseHandler) {
        Map<String, Object> params = new HashMap<>();
        params.put("dzrId", Common.getUserMemId());
        params.put("type", 2);
        params.put("ppId", ppId);
        OkHttpUtils2.shareInstance().post2Contacts("/general/tPubActColleague/addPhone", params, responseHandler);
        // Sent right after post2Contacts returns, whatever the request's outcome.
        Globals .sTcpClientChat.notifyPCAttentCloud();
    }


    public static boolean checkOperSuc(String apiResultJsonStr) {
        if (TextUtils.isEmpty(apiResultJsonStr)) return false;
        try {
            JSONObject jsonObj = new JSONObject(apiResultJsonStr);
            // Returns true only for a numeric state of 0; for example, {"state":0} gives true,
            // while {"state":1}, empty text, malformed JSON or a missing state all give false.
            return jsonObj.getInt("state") == 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
