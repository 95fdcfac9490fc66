/*
 * Test screen that shows a circular progress at 95, asks LocationUtil to restart when the send
 * button is tapped, and logs the resolved address when an "ntf.gps" local broadcast arrives. The
 * receiver is registered in onCreate and removed in onDestroy, so it lives exactly as long as the
 * activity.
 */
package com.talrovan.robot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talrovan.robot.common.utils.LocationUtil;
import com.talrovan.robot.view.customeview.CircularProgressView;

public class TestActivity extends AppCompatActivity{
    TextView memId;
    private BroadcastReceiver receiver;
    private LocationUtil locationUtil;
    public static void start(Context context){
        Intent intent = new Intent(context,TestActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        memId = (TextView) findViewById(R.id.memId);
        CircularProgressView circularProgressView = (CircularProgressView) findViewById(R.id.progress);

        circularProgressView.setProgress(95);

        regist();

        // Created after regist(); the receiver reads this field only when its idle handler runs,
        // not at registration.
        locationUtil = new LocationUtil(this, 5 * 1000);

        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationUtil.restart();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregist();
    }

    private void  regist(){
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Defers the log until the thread's message queue is idle; returning false removes
                // the handler after one run, so each broadcast logs at most once.
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        Log.e("3535",locationUtil.location().getAddress());
                        return false;
                    }
                });
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,new IntentFilter("ntf.gps"));
    }

    private void unregist(){
        // The null check plus resetting the field makes a second call do nothing.
        if(receiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
