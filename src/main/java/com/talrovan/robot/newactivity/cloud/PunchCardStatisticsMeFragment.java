/*
 * Shows one member's monthly punch-card statistics for a punch plan: a pie chart of late,
 * early-leave and missing counts, plus expandable rows for average hours, work days, rest days,
 * late, early leave, missing and field punches. Each month change from PunchCardSelectMonthView
 * goes through requestAll. requestAll fetches the statistics off the UI thread and then fills the
 * chart and rows on the UI thread. If the fetch fails, the selector is rolled back to the previous
 * month. The plan id comes from the arguments bundle set by newInstance, and every request uses
 * it.
 */
package com.talrovan.robot.newactivity.cloud;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.ExecutorsUtils;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.controller.PunchCardController;
import com.talrovan.robot.view.component.MissingCardApplyComponent;
import com.talrovan.robot.view.customeview.CircleRoundView;
import com.talrovan.robot.view.customeview.PunchCardSelectMonthView;
import com.talrovan.robot.view.customeview.PunchCardStatisticsItem;
import com.talrovan.robot.view.fragment.base.BaseFragment;

import java.util.Arrays;

public class PunchCardStatisticsMeFragment extends BaseFragment {
    /**
     * One controller instance is kept for the fragment's lifetime and used by every requestAll
     * call.
     */
    private PunchCardController httpController = new PunchCardController();
    /**
     * Filled from the arguments in onCreateView and parsed to a long only at request time, with 0L
     * as the default argument.
     */
    private String ppId;
    private CircleRoundView pieChart;
    private PunchCardSelectMonthView selectMonth;
    private PunchCardStatisticsItem averageTime;
    private PunchCardStatisticsItem workDays;
    private PunchCardStatisticsItem restDays;
    private PunchCardStatisticsItem late;
    private PunchCardStatisticsItem earlyQuit;
    private PunchCardStatisticsItem missing;
    private PunchCardStatisticsItem out;

    public static PunchCardStatisticsMeFragment newInstance(String punchPlanId) {
        PunchCardStatisticsMeFragment fragment = new PunchCardStatisticsMeFragment();
        Bundle bundle = new Bundle();
        // The key "ppId" must match the one onCreateView reads back.
        bundle.putString("ppId", punchPlanId);
        fragment.setArguments(bundle);
        return fragment;
    }

    public String getPpId() {
        return ppId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_punchcard_statistics_me, container, false);
        ppId = getArguments().getString("ppId");
        pieChart = (CircleRoundView) rootView.findViewById(R.id.pieChart);
        selectMonth = (PunchCardSelectMonthView) rootView.findViewById(R.id.selectMonth);
        // The selector reports old then new month, but requestAll takes the new month first and
        // the old one last, hence the reordering.
        selectMonth.setOnSelectMonthListener(getActivity(), new PunchCardSelectMonthView.OnSelectMonthListener() {
            @Override
            public void onSelect(int oldYear, int oldMonth, int newYear, int newMonth) {
                requestAll(newYear, newMonth, oldYear, oldMonth);
            }
        });
        // The rows must be looked up before the initial load below, because
        // populateStatisticsItems writes into these fields.
        initStatisticsItems(rootView);

        rootView.findViewById(R.id.calendar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The calendar opens on whatever month the selector shows at click time, not on
                // the last month that loaded.
                PunchCardCalendarActivity.start(getContext(), ppId, selectMonth.getYear(), selectMonth.getMonth());
            }
        });
        // Firing the listener by hand with the current month as both old and new loads the first
        // screen; if that load fails, the rollback targets the same month.
        selectMonth.getOnSelectMonthListener().onSelect(selectMonth.getYear(), selectMonth.getMonth(), selectMonth.getYear(), selectMonth.getMonth());
        return rootView;
    }

    private void requestAll(final int year, final int month, final int oldYear, final int oldMonth) {
        // The loading indicator is hidden on the UI thread on both the success and the failure
        // path, so every showLoading is paired.
        showLoading();
        ExecutorsUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Runs inside the executor task, off the UI thread; the month is zero-padded as
                // "%04d-%02d", so month 3 is sent as "03".
                final PunchCardController.Statistics data = httpController.getStatistics(Common.tryParseLong(ppId, 0L), Common.getUserMemId(), String.format("%04d-%02d", year, month));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // A null result means the fetch failed: after the toast, the selector goes
                        // back to the previous month so it matches the data still on screen.
                        if (data == null) {
                            ToastUtils.showToastShort(getContext(), "获取统计数据失败");
                            selectMonth.updateMonth(oldYear, oldMonth, true);
                            return;
                        }
                        initPieChart(data);
                        populateStatisticsItems(data);
                    }
                });
            }
        });
    }

    private void initPieChart(PunchCardController.Statistics data) {
        // Slice order is late, early, missing; the colors and labels below must keep the same
        // index order. Unparseable counts become 0 through the default argument.
        double[] circleValues = {Common.tryParseInt(data.lateNum, 0), Common.tryParseInt(data.earlyNum, 0), Common.tryParseInt(data.missNum, 0)};
        pieChart.setData(circleValues);
        int[] circleColor = {0xffff7477, 0xff727aff, 0xfffac400};
        pieChart.setColors(circleColor);
        String[] lableStr = {"迟到", "早退", "缺卡"};
        pieChart.setLable(lableStr);
        // The centre title shows exceptionNum as sent, not the sum of the three slices.
        pieChart.setTitle(data.exceptionNum, "次");
    }

    private void initStatisticsItems(View rootView) {
        averageTime = (PunchCardStatisticsItem) rootView.findViewById(R.id.averageTime);
        workDays = (PunchCardStatisticsItem) rootView.findViewById(R.id.workDays);
        restDays = (PunchCardStatisticsItem) rootView.findViewById(R.id.restDays);
        late = (PunchCardStatisticsItem) rootView.findViewById(R.id.late);
        earlyQuit = (PunchCardStatisticsItem) rootView.findViewById(R.id.earlyQuit);
        missing = (PunchCardStatisticsItem) rootView.findViewById(R.id.missing);
        out = (PunchCardStatisticsItem) rootView.findViewById(R.id.out);
    }

    private void populateStatisticsItems(PunchCardController.Statistics data) {
        // Rows are emptied before refilling, so switching months repeatedly replaces their content
        // instead of stacking it.
        averageTime.cleanContentViews();
        workDays.cleanContentViews();
        restDays.cleanContentViews();
        late.cleanContentViews();
        earlyQuit.cleanContentViews();
        missing.cleanContentViews();
        out.cleanContentViews();

        // Average work time has only a header, so expanding is disabled.
        averageTime.setHeader("平均工时", data.avgWorkHours + "小时").disableExpandable();
        // Work-day and rest-day lists go through StatisticsStringInfo.mapFrom, while the late,
        // early, missing and field arrays are wrapped directly with Arrays.asList.
        workDays.setHeader("出勤天数", data.workDay + "天").setContentDatas(PunchCardController.StatisticsStringInfo.mapFrom(data.workDayList), this);
        restDays.setHeader("休息天数", data.restDay + "天").setContentDatas(PunchCardController.StatisticsStringInfo.mapFrom(data.restDayList), this);
        late.setHeaderRed("迟到", data.lateNum + "次," + data.lateMin + "分钟").setContentDatas(Arrays.asList(data.lateDateList), this);
        earlyQuit.setHeaderRed("早退", data.earlyNum + "次").setContentDatas(Arrays.asList(data.earlyDateList), this);
        missing.setHeaderRed("缺卡", data.missNum + "次").setContentDatas(Arrays.asList(data.missDateList), this);
        out.setHeader("外勤", data.outNum + "次").setContentDatas(Arrays.asList(data.outDateList), this);
    }

    /**
     * Static so other code can open the missing-card application for a date range; it always
     * passes the tag "apply".
     */
    public static void showGotoProcessDialog(BaseFragment fragment, String startDateYyyyMmDd, String endDateYyyyMmDd) {
        MissingCardApplyComponent.getInstance().show(fragment, "apply", startDateYyyyMmDd, endDateYyyyMmDd);
    }
}
