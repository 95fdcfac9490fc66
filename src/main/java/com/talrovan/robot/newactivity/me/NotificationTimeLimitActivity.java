/*
 * Do-not-disturb screen: a switch enables the quiet period, and two rows show its start and end
 * times, all backed by SharedPreferenceUtil. The times are loaded into the four hour and minute
 * fields before the views are built. Each row opens a TimePickerDialog seeded from those fields.
 * One onTimeSet serves both pickers, so limitIndex records which row was tapped and decides which
 * pair is updated, shown and saved.
 */
package com.talrovan.robot.newactivity.me;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.SharedPreferenceUtil;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.customeview.ConfigCheckLayout;

import java.util.Locale;

public class NotificationTimeLimitActivity extends BaseActivity implements View.OnClickListener, TimePickerDialog.OnTimeSetListener {

    public static void start(Context context) {
        Intent intent = new Intent(context, NotificationTimeLimitActivity.class);
        context.startActivity(intent);
    }

    /**
     * 时间限制控件
     */
    ConfigCheckLayout timeLimitEnable;
    LinearLayout startTimeLayout;
    LinearLayout endTimeLayout;

    TextView startTimeTv;
    TextView endTimeTv;

    //当前设置的时间
    int startHour;
    int startMinute;
    int endHour;
    int endMinute;

    //区分当前设置的是开始还是结束时间
    final int INDEX_START = 0;
    final int INDEX_END = 1;
    /**
     * Stays -1 until a row is tapped, so an onTimeSet with no prior tap changes nothing.
     */
    int limitIndex = -1;

    @Override
    protected void init() {
        setContentView(R.layout.activity_timelimit_notify);
        super.init();

        // Must run before initViews, which formats these fields into the time labels.
        getLimitConfig();
        initViews();
    }

    private void getLimitConfig() {
        startHour = SharedPreferenceUtil.getLimitStartHour24();
        startMinute = SharedPreferenceUtil.getLimitStartMinute();
        endHour = SharedPreferenceUtil.getLimitEndHour24();
        endMinute = SharedPreferenceUtil.getLimitEndMinute();
    }

    private void initViews() {

        //分别获取控件
        timeLimitEnable = findViewById(R.id.timeLimitEnable);
        startTimeLayout = findViewById(R.id.startTimeLayout);
        endTimeLayout = findViewById(R.id.endTimeLayout);
        startTimeTv = findViewById(R.id.startTimeTv);
        endTimeTv = findViewById(R.id.endTimeTv);

        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);

        startTimeTv.setText(getHourMinStr(this, startHour, startMinute));
        endTimeTv.setText(getHourMinStr(this, endHour, endMinute));

        //控件是否显示
        timeLimitEnable.setOnConfigCheckChangeListener(new ConfigCheckLayout.OnConfigCheckChangeListener() {
            @Override
            public void onCheckedChanged(ConfigCheckLayout configCheckLayout, boolean checked) {
                // Each toggle saves the flag and shows or hides both time rows.
                SharedPreferenceUtil.enableNotDisturb(checked);
                startTimeLayout.setVisibility(checked ? View.VISIBLE : View.GONE);
                endTimeLayout.setVisibility(checked ? View.VISIBLE : View.GONE);
            }
        });

        timeLimitEnable.setConfigChecked(SharedPreferenceUtil.isNotDisturbEnable());

        // Visibility is set here from the switch state itself. It therefore matches the stored
        // flag whether or not setConfigChecked notifies the listener.
        boolean enableTimeLimit = timeLimitEnable.isConfigChecked();
        startTimeLayout.setVisibility(enableTimeLimit ? View.VISIBLE : View.GONE);
        endTimeLayout.setVisibility(enableTimeLimit ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.startTimeLayout:
                // The picker is built with 24-hour view off, so the user sees a 12-hour clock.
                // onTimeSet still receives the hour as 0 to 23.
                TimePickerDialog startDialog = new TimePickerDialog(this, this, startHour, startMinute, false);
                startDialog.show();
                // Set right after show. onTimeSet fires only when the user confirms, so the index
                // is in place by then.
                limitIndex = INDEX_START;
                break;

            case R.id.endTimeLayout:
                TimePickerDialog endDialog = new TimePickerDialog(this, this, endHour, endMinute, false);
                endDialog.show();
                limitIndex = INDEX_END;
                break;
        }
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int min) {
        if (limitIndex == INDEX_START) {
            startHour = hour;
            startMinute = min;
            startTimeTv.setText(getHourMinStr(this, hour, min));
            SharedPreferenceUtil.setLimitStartTime(hour, min);
        } else if (limitIndex == INDEX_END) {
            endHour = hour;
            endMinute = min;
            endTimeTv.setText(getHourMinStr(this, hour, min));
            SharedPreferenceUtil.setLimitEndTime(hour, min);
        }
    }

    /**
     * Picks a wording string by hour and fills it with the 12-hour hour and the minute. Above 18
     * uses night_time, 13 to 18 uses afternoon_time, below 6 uses early_morning_time, and 6 to 12
     * uses morning_time. For 20:05 that is night_time with 8 and 5. For 12:30 it is morning_time
     * with 12 and 30.
     */
    private static String getHourMinStr(Context context, int hour, int min) {
        return hour > 12 ?
                hour > 18 ?
                        String.format(Locale.getDefault(), context.getString(R.string.night_time), getHour12(hour), min) :
                        String.format(Locale.getDefault(), context.getString(R.string.afternoon_time), getHour12(hour), min) :
                hour < 6 ?
                        String.format(Locale.getDefault(), context.getString(R.string.early_morning_time), getHour12(hour), min) :
                        String.format(Locale.getDefault(), context.getString(R.string.morning_time), getHour12(hour), min);
    }

    private static int getHour12(int hour) {
        // Subtracts 12 only above 12: 15 becomes 3, while 0 stays 0 and 12 stays 12.
        return hour > 12 ? hour - 12 : hour;
    }
}
