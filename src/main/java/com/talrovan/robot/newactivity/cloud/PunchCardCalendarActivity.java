/*
 * Shows a month calendar of one person's punch-card statistics, coloring each day by its status,
 * with a timeline fragment below it for the selected day. init reads the ppId, builds the calendar
 * view and the fragment, then calls requestAll for the starting month. requestAll fetches the
 * statistics on a background executor and returns to the UI thread, where updateCalendarSchemes
 * marks the days and a follow-up runnable scrolls the calendar. Selecting a day refreshes the
 * fragment, the month selector and the date label; picking a month in the selector runs requestAll
 * again.
 */
package com.talrovan.robot.newactivity.cloud;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.TextView;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.ExecutorsUtils;
import com.talrovan.robot.controller.PunchCardController;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.customeview.PunchCardSelectMonthView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PunchCardCalendarActivity extends BaseActivity {
    private TextView date;
    private CalendarView calendarView;
    /**
     * Status codes stored as each day's scheme text; getCalendarSchemeColor matches these literal
     * values to pick the color, so both must change together.
     */
    private static final String TEXT_NORMAL = "0"; // 正常
    private static final String TEXT_MISSING = "1"; //缺卡
    private static final String TEXT_LATE = "2"; // 迟到
    private static final String TEXT_EARLYQUIT = "3"; //早退
    private PunchCardController httpController = new PunchCardController();
    private PunchCardCalendarTimeLineFragment fragment;
    private String ppId;

    private static final String EXTRA_YEAR = "year";
    private static final String EXTRA_MONTH = "month";
    private PunchCardSelectMonthView selectMonth;

    /**
     * year and month use the same 1-based month numbering as the calendar view's getMonth; init
     * falls back to the view's selected date when either extra is missing.
     */
    public static void start(Context context, String ppId, int year, int month) {
        Intent intent = new Intent(context, PunchCardCalendarActivity.class);
        intent.putExtra("ppId", ppId)
                .putExtra(EXTRA_YEAR, year)
                .putExtra(EXTRA_MONTH, month);
        context.startActivity(intent);
    }

    @Override
    protected void init() {
        // ppId must be set before initTimeLineFragment, which passes it to the fragment.
        ppId = getIntent().getStringExtra("ppId");
        setContentView(R.layout.activity_punchcard_calendar);
        super.init();

        calendarView = findViewById(R.id.calendarView);
        getAppHeaderComponent().setTitleText("打卡月历");
        initCalendarView();
        initTimeLineFragment();

        selectMonth = findViewById(R.id.selectMonth);
        selectMonth.setOnSelectMonthListener(this, new PunchCardSelectMonthView.OnSelectMonthListener() {
            @Override
            public void onSelect(int preYear, int preMonth, int year, int month) {
                // The selector may report month 0 or 13 across a year boundary; requestAll
                // normalizes that, and the scroll to day 1 waits until the data has loaded.
                requestAll(year, month, new Runnable() {
                    @Override
                    public void run() {
                        calendarView.scrollToCalendar(year, month, 1);
                    }
                });
            }
        });

        date = findViewById(R.id.date);

        // The view's current selection supplies the defaults for absent extras.
        Calendar today = calendarView.getSelectedCalendar();
        int year = getIntent().getIntExtra(EXTRA_YEAR, today.getYear());
        int month = getIntent().getIntExtra(EXTRA_MONTH, today.getMonth());

        // When the requested month is the selected month, scroll to its exact day; otherwise open
        // the requested month at day 1.
        if (today.getYear() == year && today.getMonth() == month) {
            requestAll(today.getYear(), today.getMonth(), new Runnable() {
                @Override
                public void run() {
                    calendarView.scrollToCalendar(today.getYear(), today.getMonth(), today.getDay());
                }
            });
        } else {
            requestAll(year, month, new Runnable() {
                @Override
                public void run() {
                    calendarView.scrollToCalendar(year, month, 1);
                }
            });
        }
    }

    /**
     * Normalizes an out-of-range month once: (2024, 0) becomes "2023-12" and (2024, 13) becomes
     * "2025-01". A year before 1971, the calendar's lower range bound, returns early without
     * showing loading or running uiRunnable.
     */
    private void requestAll(int year, int monthOfYear, Runnable uiRunnable) {
        int m = monthOfYear;
        if (m == 0) {
            --year;
            m = 12;
        } else if (m > 12) {
            m -= 12;
            ++year;
        }
        if(year < 1971){
            return;
        }
        showLoading();
        final String month = String.format("%04d-%02d", year, m);
        ExecutorsUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor; an unparsable ppId falls back to 0.
                final PunchCardController.Statistics statistics = httpController.getStatistics(Common.tryParseLong(ppId, 0L), Common.getUserMemId(), month);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Loading is hidden on failure too, and uiRunnable runs whether or not the
                        // statistics arrived.
                        hideLoading();
                        if (statistics == null) {
                            Log.e("3535", "获取统计数据失败");
                        } else {
                            hideLoading();
                            updateCalendarSchemes(statistics);
                        }
                        if(uiRunnable != null){
                            uiRunnable.run();
                        }
                    }
                });
            }
        });
    }

    /**
     * Entries are keyed by Calendar.toString, and the lists are applied in the order normal,
     * missing, late, early, so a later status overwrites an earlier one for the same day. For
     * example, a day in both workDayList and lateDateList ends up with the late color. Dates that
     * fail to parse are skipped.
     */
    private void updateCalendarSchemes(PunchCardController.Statistics statistics) {
        Map<String, Calendar> map = new HashMap<>();
        // One java.util.Calendar is reused for every date; its 0-based MONTH gets +1 to match the
        // view's 1-based months.
        java.util.Calendar curCalendar = java.util.Calendar.getInstance();

        for (String ddate : statistics.workDayList) {
            Date date = Common.getDateFromYearMonthDay(ddate);
            if (date != null) {
                curCalendar.setTime(date);
                Calendar calendar = getSchemeCalendar(curCalendar.get(java.util.Calendar.YEAR), curCalendar.get(java.util.Calendar.MONTH) + 1, curCalendar.get(java.util.Calendar.DAY_OF_MONTH), TEXT_NORMAL);
                map.put(calendar.toString(), calendar);
            }
        }

        for (PunchCardController.StatisticsInfo info : statistics.missDateList) {
            Date date = Common.getDateFromYearMonthDay(info.missDate);
            if (date != null) {
                curCalendar.setTime(date);
                Calendar calendar = getSchemeCalendar(curCalendar.get(java.util.Calendar.YEAR), curCalendar.get(java.util.Calendar.MONTH) + 1, curCalendar.get(java.util.Calendar.DAY_OF_MONTH), TEXT_MISSING);
                map.put(calendar.toString(), calendar);
            }
        }

        for (PunchCardController.StatisticsInfo info : statistics.lateDateList) {
            Date date = Common.getDateFromYearMonthDay(info.lateDate);
            if (date != null) {
                curCalendar.setTime(date);
                Calendar calendar = getSchemeCalendar(curCalendar.get(java.util.Calendar.YEAR), curCalendar.get(java.util.Calendar.MONTH) + 1, curCalendar.get(java.util.Calendar.DAY_OF_MONTH), TEXT_LATE);
                map.put(calendar.toString(), calendar);
            }
        }

        for (PunchCardController.StatisticsInfo info : statistics.earlyDateList) {
            Date date = Common.getDateFromYearMonthDay(info.earlyDate);
            if (date != null) {
                curCalendar.setTime(date);
                Calendar calendar = getSchemeCalendar(curCalendar.get(java.util.Calendar.YEAR), curCalendar.get(java.util.Calendar.MONTH) + 1, curCalendar.get(java.util.Calendar.DAY_OF_MONTH), TEXT_EARLYQUIT);
                map.put(calendar.toString(), calendar);
            }
        }

        // Replaces the view's whole scheme map with this month's marks.
        calendarView.setSchemeDate(map);
    }

    private void initCalendarView() {
        calendarView.setCalendarItemHeight(Common.dip2px(PunchCardCalendarActivity.this, 35));
        calendarView.setSelectedColor(0xff05bbc7, 0xffffffff, 0xff05bbc7);
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        // Selectable range runs from 1971-01-01 to today, so future days cannot be chosen.
        calendarView.setRange(1971, 1, 1, calendar.get(java.util.Calendar.YEAR), calendar.get(java.util.Calendar.MONTH) + 1, calendar.get(java.util.Calendar.DAY_OF_MONTH));
        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {

            // Indexed by calendar.getWeek(), with index 0 being Sunday.
            private String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

            @Override
            public void onCalendarOutOfRange(Calendar calendar) {
            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                // Each selection pushes the yyyy-MM-dd date to the fragment (which ignores a
                // repeat), syncs the month selector and rewrites the date label.
                fragment.refresh(getDateStringFromCalendar(calendar));
                selectMonth.updateMonth(calendar.getYear(), calendar.getMonth(), true);
                date.setText(String.format("%d年%d月%d日 %s", calendar.getYear(), calendar.getMonth(), calendar.getDay(), weekDays[calendar.getWeek()]));
            }
        });
    }

    private Calendar getSchemeCalendar(int year, int month, int day, String text) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(getCalendarSchemeColor(text)); //如果单独标记颜色、则会使用这个颜色

        calendar.setScheme(text);
        return calendar;
    }

    /**
     * Any text other than the four status codes gets white.
     */
    private int getCalendarSchemeColor(String text) {
        switch (text) {
            case "0":
                return 0xff1fc9d4;
            case "1":
                return 0xfffac400;
            case "2":
                return 0xFFFF7477;
            case "3":
                return 0xFF727AFF;
        }
        return 0xffffffff;
    }

    /**
     * Produces yyyy-MM-dd, e.g. 2024, 5, 6 gives "2024-05-06", the same format the fragment
     * receives at creation.
     */
    private String getDateStringFromCalendar(Calendar calendar) {
        int m = calendar.getMonth();
        int d = calendar.getDay();
        return String.format("%04d-%02d-%02d", calendar.getYear(), m, d);
    }

    private void initTimeLineFragment() {
        // The first date shown is the view's current day; later dates come through refresh.
        fragment = PunchCardCalendarTimeLineFragment.newInstance(ppId, String.format("%04d-%02d-%02d", calendarView.getCurYear(), calendarView.getCurMonth(), calendarView.getCurDay()));
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
    }
}
