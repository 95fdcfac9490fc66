/*
 * Settings screen with three switches for new-message notification, sound and vibration, each read
 * from and written to NotifyService. initViews loads the stored states and registers this activity
 * as the one listener for all three. onCheckedChanged routes by view id to the matching setter.
 * The sound and vibration rows are hidden while notification is off, both at start and on each
 * toggle.
 */
package com.talrovan.robot.newactivity.me;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.talrovan.robot.R;
import com.talrovan.robot.newservice.NotifyService;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.customeview.ConfigCheckLayout;

public class NotificationConfigActivity extends BaseActivity implements ConfigCheckLayout.OnConfigCheckChangeListener {

    public static void start(Context context) {
        Intent intent = new Intent(context, NotificationConfigActivity.class);
        context.startActivity(intent);
    }

    ConfigCheckLayout newMsgAlarm;
    ConfigCheckLayout newMsgVibrate;
    ConfigCheckLayout newMsgNotify;


    @Override
    protected void init() {
        setContentView(R.layout.activity_notification_config);
        super.init();

        initHeader();
        initViews();
    }

    private void initHeader() {
        setAppHeaderComponentTitle(getString(R.string.new_message_notify));
    }

    private void initViews() {


        newMsgAlarm = (ConfigCheckLayout) findViewById(R.id.newMsgAlarm);
        newMsgAlarm.setConfigChecked(NotifyService.isAlarmAble());
        newMsgAlarm.setOnConfigCheckChangeListener(this);

        newMsgVibrate = (ConfigCheckLayout) findViewById(R.id.newMsgVibrate);
        newMsgVibrate.setConfigChecked(NotifyService.isVibratAble());
        newMsgVibrate.setOnConfigCheckChangeListener(this);

        newMsgNotify = (ConfigCheckLayout) findViewById(R.id.newMsgNotify);
        newMsgNotify.setConfigChecked(true);
        // The visibility of the two sub-switches follows the stored notify flag and is applied
        // before the listener is attached.
        boolean isNotifyAble = NotifyService.isNotifyAble();
        newMsgNotify.setConfigChecked(isNotifyAble);
        newMsgAlarm.setVisibility(isNotifyAble ? View.VISIBLE : View.GONE);
        newMsgVibrate.setVisibility(isNotifyAble ? View.VISIBLE : View.GONE);
        newMsgNotify.setOnConfigCheckChangeListener(this);
    }


    @Override
    public void onCheckedChanged(ConfigCheckLayout configCheckLayout, boolean checked) {


        switch (configCheckLayout.getId()) {

            // Turning notification off hides the sound and vibration rows but leaves their stored
            // values unchanged.
            case R.id.newMsgNotify:
                NotifyService.setNotifyAble(checked);
                newMsgAlarm.setVisibility(checked ? View.VISIBLE : View.GONE);
                newMsgVibrate.setVisibility(checked ? View.VISIBLE : View.GONE);

                break;
            case R.id.newMsgAlarm:
                NotifyService.setAlarmAble(checked);
                break;

            case R.id.newMsgVibrate:
                NotifyService.setVibratAble(checked);
                break;
        }
    }

}
