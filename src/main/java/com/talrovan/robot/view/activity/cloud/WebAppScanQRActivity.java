package com.talrovan.robot.view.activity.cloud;

import android.content.Intent;

import com.talrovan.robot.view.activity.MipcaActivityCapture;

/**
 * 网页应用扫码: the scanner of MipcaActivityCapture, returning the decoded text to the H5 page's
 * WebAppActivity in extra "content" instead of routing it.
 */
public class WebAppScanQRActivity extends MipcaActivityCapture {

    @Override
    protected void handleDecode(String text) {
        Intent data = new Intent();
        data.putExtra("content", text);
        setResult(RESULT_OK, data);
        finish();
    }
}
