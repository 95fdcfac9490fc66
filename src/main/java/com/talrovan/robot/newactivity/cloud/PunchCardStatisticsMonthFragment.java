/*
 * Shows plan-wide statistics for one month. The screen has a headcount line, five vertical bars
 * (normal, late, early leave, missing, field) and a list of departments with their average work
 * hours. Each month change from PunchCardSelectMonthView triggers requestAll, which fetches the
 * admin month statistics on a worker thread and applies them on the UI thread. If the fetch fails,
 * the selector reverts to the previous month. Tapping a bar opens a status detail screen for the
 * selected month, and tapping a department opens its per-member average hours.
 */
package com.talrovan.robot.newactivity.cloud;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.ExecutorsUtils;
import com.talrovan.robot.controller.PunchCardController;
import com.talrovan.robot.view.customeview.NoScrollListView;
import com.talrovan.robot.view.customeview.PunchCardSelectMonthView;
import com.talrovan.robot.view.customeview.StatisticsVerticalProgressBarView;
import com.talrovan.robot.view.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PunchCardStatisticsMonthFragment extends BaseFragment implements View.OnClickListener {
    private PunchCardController httpController = new PunchCardController();
    private String ppId;
    private PunchCardSelectMonthView selectMonth;
    private TextView memCount;
    private StatisticsVerticalProgressBarView normal;
    private StatisticsVerticalProgressBarView late;
    private StatisticsVerticalProgressBarView earlyQuit;
    private StatisticsVerticalProgressBarView missing;
    private StatisticsVerticalProgressBarView out;
    private NoScrollListView list;
    private Adapter adapter;
    /**
     * The adapter's backing list; initList refills this same instance instead of replacing it, so
     * the Adapter always reads the current rows.
     */
    private List<PunchCardController.MonthStatisticsDept> data = new ArrayList<>();

    /**
     * Status codes passed to PunchCardMonthStatusDetailActivity by onClick, one per bar.
     */
    public static final int STATUS_NORMAL = 1;
    public static final int STATUS_LATE = 2;
    public static final int STATUS_EARLYQUIT = 3;
    public static final int STATUS_MISSING = 4;
    public static final int STATUS_OUT = 5;

    public static PunchCardStatisticsMonthFragment newInstance(String punchPlanId) {
        PunchCardStatisticsMonthFragment fragment = new PunchCardStatisticsMonthFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ppId", punchPlanId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_punchcard_statistics_month, container, false);
        ppId = getArguments().getString("ppId");

        selectMonth = (PunchCardSelectMonthView) rootView.findViewById(R.id.selectMonth);
        selectMonth.setOnSelectMonthListener(getActivity(), new PunchCardSelectMonthView.OnSelectMonthListener() {
            @Override
            public void onSelect(int oldYear, int oldMonth, int newYear, int newMonth) {
                // Unlike the member view, this requestAll takes the old month first, so the
                // listener's arguments pass straight through in order.
                requestAll(oldYear, oldMonth, newYear, newMonth);
            }
        });
        memCount = (TextView) rootView.findViewById(R.id.punchCardCount);
        normal = (StatisticsVerticalProgressBarView) rootView.findViewById(R.id.normal);
        // All five bars share this fragment's onClick, which tells them apart by view id.
        normal.setOnClickListener(this);
        late = (StatisticsVerticalProgressBarView) rootView.findViewById(R.id.late);
        late.setOnClickListener(this);
        earlyQuit = (StatisticsVerticalProgressBarView) rootView.findViewById(R.id.earlyQuit);
        earlyQuit.setOnClickListener(this);
        missing = (StatisticsVerticalProgressBarView) rootView.findViewById(R.id.missing);
        missing.setOnClickListener(this);
        out = (StatisticsVerticalProgressBarView) rootView.findViewById(R.id.out);
        out.setOnClickListener(this);

        list = (NoScrollListView) rootView.findViewById(R.id.list);
        adapter = new Adapter();
        list.setFocusable(false);
        list.setAdapter(adapter);
        // The tapped department's name and member hour list are handed to the detail activity as
        // they are.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PunchCardController.MonthStatisticsDept deptInfo = (PunchCardController.MonthStatisticsDept) adapter.getItem(position);
                PunchCardDeptAverageHourActivity.start(getContext(), deptInfo.name, deptInfo.memIdAvgWorkHourList);
            }
        });
        // Firing the listener with the current month as both old and new does the first load; a
        // failure then "reverts" to that same month.
        selectMonth.getOnSelectMonthListener().onSelect(selectMonth.getYear(), selectMonth.getMonth(), selectMonth.getYear(), selectMonth.getMonth());
        return rootView;
    }

    private void initProgressBars(PunchCardController.MonthStatistics stats) {
        // The denominator counts normal, late, early and missing but not field punches. For
        // example, 8 normal, 1 late, 0 early and 1 missing gives 10, so the late bar shows 1 of
        // 10.
        int totalRecords = Common.tryParseInt(stats.normalNum, 0) + Common.tryParseInt(stats.lateNum, 0) + Common.tryParseInt(stats.earlyNum, 0) + Common.tryParseInt(stats.missNum, 0);
        // Clamped to at least 1, so the bars never get a zero denominator when all four counts are
        // 0 or unparseable.
        totalRecords = Math.max(totalRecords, 1);
        normal.prepareBarColor(0xff1fc9d4).prepareLabel("正常").setProgress(Common.tryParseInt(stats.normalNum, 0), totalRecords);
        late.prepareBarColor(0xffff7477).prepareLabel("迟到").setProgress(Common.tryParseInt(stats.lateNum, 0), totalRecords);
        earlyQuit.prepareBarColor(0xff727aff).prepareLabel("早退").setProgress(Common.tryParseInt(stats.earlyNum, 0), totalRecords);
        missing.prepareBarColor(0xfffac400).prepareLabel("缺卡").setProgress(Common.tryParseInt(stats.missNum, 0), totalRecords);
        // The field-punch bar is measured against attendanceNum instead of the four-category
        // total.
        out.prepareBarColor(0xff1fcc99).prepareLabel("外勤").setProgress(Common.tryParseInt(stats.outNum, 0), Common.tryParseIntMin(stats.attendanceNum, 1));
    }

    private void requestAll(final int oldYear, final int oldMonth, final int newYear, final int newMonth) {
        showLoading();
        ExecutorsUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Only the new month is sent to the server; the old month is kept solely for the
                // rollback below.
                final PunchCardController.MonthStatistics data = httpController.getMonthStatisticsAdmin(Common.tryParseLong(ppId, 0L), String.format("%04d-%02d", newYear, newMonth));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // On failure nothing on screen is cleared: the bars and list keep the last
                        // month that loaded while the selector reverts.
                        if (data == null) {
                            selectMonth.updateMonth(oldYear, oldMonth, true);
                            return;
                        }
                        // Headcount is appended exactly as the server string gives it, without
                        // parsing.
                        memCount.setText("考勤总人数" + data.memIdSum);
                        initProgressBars(data);
                        initList(data);
                    }
                });
            }
        });
    }

    private void initList(PunchCardController.MonthStatistics data) {
        // The parameter shadows the field, so this.data is the adapter's list. It is cleared,
        // refilled and then the adapter is notified, so every row shown comes from the latest
        // response.
        this.data.clear();
        this.data.addAll(Arrays.asList(data.deptMemIdList));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Stays 0 only for an id outside the five registered bars.
        int status = 0;
        switch (v.getId()) {
            case R.id.normal:
                status = STATUS_NORMAL;
                break;
            case R.id.late:
                status = STATUS_LATE;
                break;
            case R.id.earlyQuit:
                status = STATUS_EARLYQUIT;
                break;
            case R.id.missing:
                status = STATUS_MISSING;
                break;
            case R.id.out:
                status = STATUS_OUT;
                break;
        }
        // The month comes from the selector at click time, formatted the same way as in
        // requestAll.
        String month = String.format("%04d-%02d", selectMonth.getYear(), selectMonth.getMonth());
        PunchCardMonthStatusDetailActivity.start(getContext(), status, ppId, month);
    }

    /**
     * Caches the two row TextViews so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        private TextView title;
        private TextView info;

        public ViewHolder(View convertView) {
            title = (TextView) convertView.findViewById(R.id.title);
            info = (TextView) convertView.findViewById(R.id.info);
        }
    }

    private class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Guards against a null list, although the field is initialised at construction and
            // never reassigned.
            return data != null ? data.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused. The holder is created once per inflated row and kept in
            // the view tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_punchcard_month_dept, parent, false);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            PunchCardController.MonthStatisticsDept item = (PunchCardController.MonthStatisticsDept) getItem(position);
            holder.title.setText(item.name);
            // The average is parsed as a double with 0.0 as the default argument, so "8" displays
            // as "8.0小时".
            holder.info.setText(Common.tryParseDouble(item.deptAvgWorkHour, 0.0) + "小时");
            return convertView;
        }
    }
}
