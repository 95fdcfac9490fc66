/*
 * Opens the web app home screen and lets other screens return to an existing instance with a new
 * home URL. backToHome relaunches with CLEAR_TOP and SINGLE_TOP so the intent arrives in
 * onNewIntent, which switches the start URL and navigates there once the UI thread goes idle.
 */
package com.talrovan.robot.view.activity.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.MessageQueue;

import com.talrovan.robot.vo.ChatMenuVo;

public class WebAppHomeActivity extends WebAppActivity {


    public static void start(Context context, ChatMenuVo chatMenuVo) {
        Intent intent = new Intent(context, WebAppHomeActivity.class);
        intent.putExtra("bundleParam", chatMenuVo);
        context.startActivity(intent);
    }

    /**
     * The URL travels in the "name" extra that onNewIntent reads.
     */
    public static void backToHome(Context context, String url) {
        Intent intent = new Intent(context, WebAppHomeActivity.class);
        intent.putExtra("name", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        final String newHomeUrl = intent.getStringExtra("name");
        if (newHomeUrl != null) {
            // The idle handler returns false, so it runs once, after pending messages are handled.
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    setStartUrl(newHomeUrl);
                    backToHome(newHomeUrl, false);
                    return false;
                }
            });
        }
    }
}
