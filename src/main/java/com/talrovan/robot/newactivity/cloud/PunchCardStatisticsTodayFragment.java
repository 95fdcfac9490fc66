/*
 * Shows today's live punch-card status for a plan. It shows a timestamp, an arc of how many people
 * have punched out of how many should, five category counters and a horizontal bar per department.
 * One request is made when the view is created: requestAll fetches the admin "now" statistics on a
 * worker thread, then the arc, counters and bars are filled on the UI thread. There is no month
 * selector and no retry, so a failed fetch leaves the views untouched. The detail link opens a
 * fuller today-statistics screen for the same plan id.
 */
package com.talrovan.robot.newactivity.cloud;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.ExecutorsUtils;
import com.talrovan.robot.controller.PunchCardController;
import com.talrovan.robot.view.customeview.CircularProgressView;
import com.talrovan.robot.view.customeview.StatisticsProgressBarView;
import com.talrovan.robot.view.fragment.base.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PunchCardStatisticsTodayFragment extends BaseFragment {
    private PunchCardController httpController = new PunchCardController();
    private String ppId;
    private TextView date;
    private TextView detail;
    private TextView num1;
    private TextView num2;
    private CircularProgressView arcProgress;
    private TextView normal;
    private TextView late;
    private TextView missing;
    private TextView out;
    private TextView earlyQuit;
    private StatisticsProgressBarView barProgresses;

    public static PunchCardStatisticsTodayFragment newInstance(String punchPlanId) {
        PunchCardStatisticsTodayFragment fragment = new PunchCardStatisticsTodayFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ppId", punchPlanId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_punchcard_statistics_today, container, false);
        // Read back under the same "ppId" key that newInstance stores.
        ppId = getArguments().getString("ppId");
        date = (TextView) rootView.findViewById(R.id.date);
        detail = (TextView) rootView.findViewById(R.id.detail);
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PunchCardTodayStatisticsActivity.start(getContext(), ppId);
            }
        });
        num1 = (TextView) rootView.findViewById(R.id.num1);
        num2 = (TextView) rootView.findViewById(R.id.num2);
        arcProgress = (CircularProgressView) rootView.findViewById(R.id.progress);
        normal = (TextView) rootView.findViewById(R.id.normal);
        late = (TextView) rootView.findViewById(R.id.late);
        missing = (TextView) rootView.findViewById(R.id.missing);
        out = (TextView) rootView.findViewById(R.id.out);
        earlyQuit = (TextView) rootView.findViewById(R.id.earlyQuit);
        barProgresses = (StatisticsProgressBarView) rootView.findViewById(R.id.progressBars);
        // The timestamp is taken when the view is created, before the request starts, not when the
        // data arrives.
        initDateText();
        requestAll();
        return rootView;
    }

    private void initDateText() {
        // Formats with the device default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        date.setText(sdf.format(new Date()));
    }

    private void requestAll() {
        showLoading();
        ExecutorsUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread; the plan id falls back to 0L through the default
                // argument of tryParseLong.
                final PunchCardController.TodayStatistics data = httpController.getNowStatisticsAdmin(Common.tryParseLong(ppId, 0L));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // On a null result only the loading indicator is hidden; the timestamp
                        // stays and the other views are left empty.
                        if (data == null) {
                            return;
                        }
                        // shouldNum gets 1 as its default argument; a literal "0" can still
                        // arrive, which initProgressArc guards.
                        initProgressArc(Common.tryParseInt(data.alreadyNum, 0), Common.tryParseInt(data.shouldNum, 1));
                        initPunchCardCounters(Common.tryParseInt(data.normalNum, 0), Common.tryParseInt(data.lateNum, 0), Common.tryParseInt(data.missNum, 0), Common.tryParseInt(data.outNum, 0), Common.tryParseInt(data.earlyNum, 0));
                        initProgressBars(data);
                    }
                });
            }
        });
    }

    private void initProgressArc(int num1, int num2) {
        // Returning early avoids dividing by zero, and it also leaves both number labels unset.
        if (num2 == 0) {
            return;
        }
        // Float division gives a percentage: 30 punched of 40 expected gives 75.0.
        arcProgress.setProgress(num1 * 100f / num2);
        this.num1.setText(String.valueOf(num1));
        this.num2.setText(String.valueOf(num2));
    }

    private void initProgressBars(PunchCardController.TodayStatistics data) {
        List<StatisticsProgressBarView.Data> progresses = new ArrayList<>();
        // Each department's colour is picked from how many of its members have punched compared
        // with its headcount.
        for (PunchCardController.TodayStatisticsDept deptData : data.deptMemIdList) {
            int dnum1 = Common.tryParseInt(deptData.deptMemIdRecordNum, 0);
            int dnum2 = Common.tryParseInt(deptData.deptMemNum, 1);
            int color;
            // Three bands: under 60% punched, then at least 60% but not everyone, then all
            // punched. With 10 members, 5 punched falls in the first (6.0 > 5), 7 in the second,
            // and 10 in the third.
            if ((dnum2 * 0.6) > dnum1) {
                color = 0xffff7477;
            } else if (dnum2 > dnum1) {
                color = 0xff1fb6ff;
            } else {
                color = 0xff1fcc99;
            }
            // The same two strings are parsed again with the same defaults as dnum1 and dnum2, so
            // the bar values match the values used for the colour.
            progresses.add(new DeptProgress(Common.tryParseInt(deptData.deptMemIdRecordNum, 0), Common.tryParseInt(deptData.deptMemNum, 1), deptData.name, color));
        }
        barProgresses.setDatas(progresses);
    }

    private void initPunchCardCounters(int normal, int late, int missing, int out, int earlyQuit) {
        this.normal.setText(String.valueOf(normal));
        this.late.setText(String.valueOf(late));
        this.missing.setText(String.valueOf(missing));
        this.out.setText(String.valueOf(out));
        this.earlyQuit.setText(String.valueOf(earlyQuit));
    }

    /**
     * Immutable holder that adapts one department's punched count, headcount, name and colour to
     * the bar view's Data interface.
     */
    private class DeptProgress implements StatisticsProgressBarView.Data {
        private final int num;
        private final int max;
        private final String title;
        private final int color;

        public DeptProgress(int num, int max, String title, int color) {
            this.num = num;
            this.max = max;
            this.title = title;
            this.color = color;
        }

        @Override
        public int num() {
            return num;
        }

        @Override
        public int max() {
            return max;
        }

        @Override
        public String title() {
            return title;
        }

        @Override
        public int color() {
            return color;
        }
    }
}
