/*
 * Shows one day's attendance punch-card timeline for the group named by the ppId argument, and
 * lets the user punch from the active row. requestAll loads job info, rules and records on a
 * background executor while waiting up to 3 s for a location fix. On the UI thread it then fills
 * timeLines with sorted PunchCardItem rows built by generateTimeLines, and PunchCardAdapter draws
 * them. The PunchCardNow row gets a one-second clock ticker, a location refresh and a punch
 * button, which either posts the punch through punchCard or opens the out-of-range activity.
 * groupId, recordId and timeLines are fields written by requestAll and read by the click handlers
 * and the adapter. A successful punch or an OK result from the out-of-range activity reloads
 * through requestOnlyTodaysAll.
 */
package com.talrovan.robot.newactivity.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.model.LatLng;
import com.github.vipulasri.timelineview.TimelineView;
import com.talrovan.robot.R;
import com.talrovan.robot.common.constant.Constant.PCTL_TYPE;
import com.talrovan.robot.common.constant.Constant.PC_DIALOG;
import com.talrovan.robot.common.constant.Constant.PC_LOC;
import com.talrovan.robot.common.constant.Constant.PC_ONOFF;
import com.talrovan.robot.common.constant.Constant.PC_TIME;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.EncryptUtil;
import com.talrovan.robot.common.utils.ExecutorsUtils;
import com.talrovan.robot.common.utils.LocationUtil;
import com.talrovan.robot.common.utils.comutils.GsonUtils;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.controller.CloudOfficeController.Approval;
import com.talrovan.robot.controller.PunchCardController;
import com.talrovan.robot.controller.PunchCardController.JobInfo;
import com.talrovan.robot.controller.PunchCardController.OutRecord;
import com.talrovan.robot.controller.PunchCardController.Record;
import com.talrovan.robot.controller.PunchCardController.Records;
import com.talrovan.robot.controller.PunchCardController.Rule;
import com.talrovan.robot.controller.PunchCardController.Rules;
import com.talrovan.robot.newadapter.base.BaseRobotAdapter;
import com.talrovan.robot.view.component.PunchCardDialogComponent;
import com.talrovan.robot.view.component.PunchCardEarlyQuitDialog;
import com.talrovan.robot.view.customeview.NoScrollListView;
import com.talrovan.robot.view.fragment.base.BaseFragment;
import com.talrovan.robot.vo.ResultModel;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PunchCardFragment2 extends BaseFragment {
    /**
     * Group identifier taken from the arguments in onCreateView; requests parse it to a long with
     * 0 as the fallback.
     */
    protected String ppId;
    private TextView name;
    private TextView group;
    private RotateAnimation refreshIconAnimation;
    /**
     * Rows the adapter shows, in adapter position order; requestAll clears and refills it on the
     * UI thread.
     */
    private ArrayList<PunchCardItem> timeLines = new ArrayList<>();
    private PunchCardController httpController = new PunchCardController();
    private BaseRobotAdapter adapter;
    private NoScrollListView list;
    private LocationUtil locationUtil;
    /**
     * Main-looper handler and the ticking Runnable for the active row; initButtonViews replaces
     * both on each bind, removing the previous callback first.
     */
    private Handler handler;
    private Runnable timer;
    private WifiManager wifiManager;
    /**
     * Set when the user opens Wi-Fi settings from the active row; onResume consumes it to force
     * that row to rebind.
     */
    private boolean punchNowNeedRefresh = false;
    /**
     * Request code passed to StartApprovalActivity; REQ_OUT is the only code handled in
     * onActivityResult.
     */
    private static final int REQ_APV = 2;
    private static final int REQ_OUT = 1;
    /**
     * Parsed from rules.id in requestAll and passed to the out-check screen; it is assigned only
     * when parsing succeeds, so it keeps its earlier value otherwise.
     */
    private Long groupId;
    /**
     * Parsed from records.id and kept from earlier loads when that id is missing or unparseable;
     * sent with each punch, and a non-null value routes an out-of-range early quit to the
     * out-check screen.
     */
    private Long recordId;

    public PunchCardFragment2() {
    }

    /**
     * Stores ppId in the arguments bundle under "ppId" so the value survives the system recreating
     * the fragment; onCreateView reads it back under the same key.
     */
    public static PunchCardFragment2 newInstance(String ppId) {
        PunchCardFragment2 fragment = new PunchCardFragment2();
        Bundle args = new Bundle();
        args.putString("ppId", ppId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Expects the arguments bundle set by newInstance, since it is read here without a null
        // check.
        ppId = getArguments().getString("ppId");
        View view = inflater.inflate(R.layout.fragment_punchcard2, container, false);
        name = view.findViewById(R.id.name);
        group = view.findViewById(R.id.group);
        list = view.findViewById(R.id.list);
        list.setFocusable(false);
        // Goes through the overridable makeAdapter so a subclass can supply a different
        // PunchCardAdapter.
        adapter = makeAdapter();
        list.setAdapter(adapter);
        // The list stays empty until requestAll's UI-thread callback fills timeLines and notifies
        // the adapter.
        requestAll();
        return view;
    }

    protected PunchCardAdapter makeAdapter() {
        return new PunchCardAdapter();
    }

    /**
     * reset restarts the shared rotation from 0 degrees; refreshIconAnimation is built in
     * initButtonViews, so this can only run after that bind has happened.
     */
    private void startRefreshIconAnimation(PunchCardAdapter.VH buttonNowVh) {
        refreshIconAnimation.reset();
        buttonNowVh.refreshIcon.startAnimation(refreshIconAnimation);
    }

    /**
     * Cancels the single shared animation, whichever view it is running on.
     */
    private void stopRefreshIconAnimation() {
        refreshIconAnimation.cancel();
    }

    /**
     * Fixed-width 24-hour clock text; updateTimeStateWithNow compares it character by character
     * with rule.ruleTime, which only follows time order when the rule time has the same
     * zero-padded form.
     */
    private final SimpleDateFormat clockFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * Binds the active row: applies the last known location, shows or hides the Wi-Fi prompt,
     * wires the punch button, starts the clock ticker and wires the refresh button. _getView calls
     * it only when it inflates a fresh view for a NOW row, because cached views are returned
     * without rebinding.
     */
    private void initButtonViews(PunchCardAdapter.VH vh, PunchCardNow data) {
        // Uses whatever fix LocationUtil already holds. With a null fix the state stays NULL,
        // equal to the initial value, so no button views change here; the ticker's first run
        // redraws the title and background because the time state always moves off NULL.
        data.updateLocStateWithAMapLocation(locationUtil.location(), vh);
        // The Wi-Fi service is fetched once from the application context and cached.
        if (wifiManager == null) {
            wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        // The enable-Wi-Fi link appears when Wi-Fi is off or the service is unavailable; this is
        // checked only at bind time, which is why returning from settings forces a rebind.
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            vh.enableWifi.setVisibility(View.VISIBLE);
        } else {
            vh.enableWifi.setVisibility(View.GONE);
        }
        vh.enableWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent wifi = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(wifi);
                setPunchNowNeedRefreshWhenResume();
            }
        });
        vh.buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both states are read at click time, as the ticker and the location updates keep
                // changing them.
                PC_TIME timeState = data.fetchTimeState();
                PC_LOC locState = data.fetchLocState();
                // A NULL time state means the ticker has not run yet, and a NULL location state
                // means there is no fix; the click is refused in either case.
                if (PC_TIME.NULL.equals(timeState)) {
                    ToastUtils.showToastShort(getContext(), "时间为空");
                    return;
                }
                if (PC_LOC.NULL.equals(locState)) {
                    ToastUtils.showToastShort(getContext(), "地址为空");
                    return;
                }
                // The punch time is the clock text the ticker last displayed, not a freshly read
                // time.
                final String clock = vh.buttonClock.getText().toString();
                final LatLng latLng = data.getLatLng();
                final String address = data.getAddress();
                Rule rule = data.fetchRule();
                final int timeIndex = rule.timeIndex;
                // Out-of-range punches open PunchCardOutActivity for REQ_OUT. An early quit that
                // already has a record goes to the out-check screen with groupId, and every other
                // state goes to the punch screen; onActivityResult reloads on success.
                if (PC_LOC.OUT.equals(locState)) {
                    if (recordId != null && PC_TIME.EARLYQUIT.equals(timeState)) {
                        PunchCardOutActivity.gotoOutCheck(PunchCardFragment2.this, groupId, ppId, rule.ranges, timeState, timeIndex, clock, recordId, REQ_OUT);
                    } else {
                        PunchCardOutActivity.gotoPunchCard(PunchCardFragment2.this, ppId, rule.ranges, timeState, timeIndex, clock, recordId, REQ_OUT);
                    }
                } else {
                    // In range, an early quit needs confirmation in a dialog before punchCard
                    // runs; every other time state punches straight away.
                    switch (timeState) {
                        case EARLYQUIT:
                            // The confirmation dialog needs the activity's fragment manager, so
                            // the click is dropped when the fragment is detached.
                            if (getActivity() == null) {
                                return;
                            }
                            PunchCardEarlyQuitDialog.getInstance().setOkListener(new PunchCardEarlyQuitDialog.OnOkListener() {
                                @Override
                                public void onOk() {
                                    punchCard(PC_TIME.EARLYQUIT, timeIndex, clock, latLng, address);
                                }
                            }).show(getActivity().getFragmentManager(), "0");
                            break;
                        default:
                            punchCard(timeState, timeIndex, clock, latLng, address);
                            break;
                    }
                }
            }
        });

        // Removing the old callback before replacing the handler keeps a single ticker running,
        // even when the active row's view is inflated again.
        if (handler != null) {
            handler.removeCallbacks(timer);
        }
        handler = new Handler(Looper.getMainLooper());
        timer = new Runnable() {
            @Override
            public void run() {
                // The Runnable reposts itself before updating, so it ticks about every 1000 ms
                // until removeCallbacks runs here or in onDestroy. It keeps the data and vh
                // captured at bind time.
                handler.postDelayed(this, 1000);
                String clock = clockFormat.format(new Date());
                data.updateTimeStateWithNow(clock, vh);
            }
        };
        // The first tick is queued right away, so the button gets a time state and clock text on
        // the next main-loop pass.
        handler.post(timer);
        // Built once and shared by every active row: one full linear turn per second around the
        // view centre, repeating forever until cancelled.
        if (refreshIconAnimation == null) {
            refreshIconAnimation = new RotateAnimation(0f, 360f, Animation.RESTART, 0.5f, Animation.RESTART, 0.5f);
            refreshIconAnimation.setDuration(1000);
            refreshIconAnimation.setRepeatCount(RotateAnimation.INFINITE);
            refreshIconAnimation.setRepeatMode(RotateAnimation.RESTART);
            refreshIconAnimation.setInterpolator(new LinearInterpolator());
        }
        vh.refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The refresh button stays disabled until a fix with a non-empty address arrives.
                vh.refresh.setEnabled(false);
                startRefreshIconAnimation(vh);
                // LocationUtil counts this latch down after one fix, through setSingalOnce; the
                // background task waits on it for at most 5 s.
                final CountDownLatch cdl = new CountDownLatch(1);
                ExecutorsUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        long timeout = 5;
                        try {
                            cdl.await(timeout, TimeUnit.SECONDS);
                        } catch (InterruptedException ie) {
                            ie.printStackTrace();
                        }
                        // After the fix or the timeout, the UI thread checks the result. With no
                        // fix or an empty address, callOnClick runs this listener again directly,
                        // even though the view is disabled, which starts a new 5 s wait and spin.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopRefreshIconAnimation();
                                AMapLocation location = locationUtil != null ? locationUtil.location() : null;
                                if (location == null || TextUtils.isEmpty(location.getAddress())) {
                                    vh.refresh.callOnClick();
                                    return;
                                }
                                data.updateLocStateWithAMapLocation(location, vh);
                                vh.refresh.setEnabled(true);
                            }
                        });
                    }
                });
                // The waiting task is queued first and the latch attached before restart, so the
                // fix that follows counts it down.
                if (locationUtil != null) {
                    locationUtil.setSingalOnce(cdl).restart();
                }
            }
        });
    }

    /**
     * Posts one punch from the in-range button: loading shows at once, and the HTTP call runs on
     * the executor. The response callbacks hide loading and show either the success dialog, which
     * reloads when dismissed, or the failure dialog.
     */
    private void punchCard(final PC_TIME timeState, final int timeIndex, final String clock, LatLng latLng, String address) {
        showLoading();
        final String finalAddress = address;
        final LatLng finalLatLngstate = latLng;
        // The device number is the Android ID as returned by EncryptUtil.
        final String deviceNumber = EncryptUtil.getAndroidId(getContext());
        ExecutorsUtils.execute(new Runnable() {
            @Override
            public void run() {
                // This local groupId shadows the field; it comes from ppId with 0 as the fallback,
                // not from rules.id.
                final long groupId = Common.tryParseLong(ppId, 0);
                final long memId = Common.getUserMemId();
                final int onOff = 1;
                // The date is taken on the worker thread when the request is sent.
                String currentDate = getCurrentDate();
                httpController.punchCard(
                        memId,
                        groupId,
                        recordId,
                        timeIndex,
                        currentDate,
                        clock,
                        onOff,
                        finalLatLngstate,
                        null,
                        null,
                        finalAddress,
                        deviceNumber,
                        new OkHttpUtils2.HttpResponse() {
                            @Override
                            public boolean onFailure(Request request, IOException e) {
                                // A transport failure shows the failure dialog with the clock that
                                // was attempted.
                                hideLoading();
                                punchCardFail(clock);
                                return true;
                            }

                            @Override
                            public void onResponseSuc(String response) throws IOException {
                                hideLoading();
                                // Success needs both a parsed body and isSuc; any other reply
                                // shows the failure dialog, plus the server's info text when the
                                // body parsed.
                                ResultModel resultModel = GsonUtils.fromJson(response, ResultModel.class);
                                if (resultModel != null && resultModel.isSuc()) {
                                    punchCardSuccess(timeState, clock);
                                } else {
                                    punchCardFail(clock);
                                    if (resultModel != null)
                                        ToastUtils.showToastShort(getContext(), resultModel.getInfo());
                                }
                            }
                        });
            }
        });
    }

    /**
     * Shows the success dialog tagged with the time state's name and the dialog type that
     * PC_DIALOG.getInnerType maps it to. Dismissing it reloads today's data, which rebuilds the
     * timeline from the new records.
     */
    private void punchCardSuccess(final PC_TIME timeState, String clock) {
        // Dialogs need the activity's fragment manager, so nothing is shown while detached.
        if (getActivity() == null) {
            return;
        }
        PunchCardDialogComponent.getInstance().setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                requestOnlyTodaysAll();
            }
        }).show(getActivity().getFragmentManager(), timeState.toString(), PC_DIALOG.getInnerType(timeState), clock);
    }

    /**
     * The failure dialog triggers no reload, so the active row stays as it was and can be punched
     * again.
     */
    private void punchCardFail(String clock) {
        if (getActivity() == null) {
            return;
        }
        PunchCardDialogComponent.getInstance().show(getActivity().getFragmentManager(), PC_DIALOG.FAIL.toString(), PC_DIALOG.FAIL, clock);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateView calls requestAll, because the loader and the refresh
        // button read locationUtil.
        locationUtil = new LocationUtil(getContext(), 3 * 1000, true);
    }

    @Override
    public void onDestroy() {
        // locationUtil is set to null after destroy; the background tasks and refresh callbacks
        // check for null before using it. The clock ticker is also removed so it stops posting.
        super.onDestroy();
        if (locationUtil != null) {
            locationUtil.destroy();
            locationUtil = null;
        }
        if (handler != null) {
            handler.removeCallbacks(timer);
        }
    }

    /**
     * Clearing the cached view is what makes _getView inflate and bind the row again; without it
     * the adapter would keep returning the old view.
     */
    private void notifyTimeLineModified(PunchCardTimeLine item, boolean isNotifyDataSetChanged) {
        item.setItemView(null);
        if (isNotifyDataSetChanged) {
            adapter.notifyDataSetChanged();
        }
    }

    private void setPunchNowNeedRefreshWhenResume() {
        punchNowNeedRefresh = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (punchNowNeedRefresh) {
            for (PunchCardTimeLine item : timeLines) {
                if (item instanceof PunchCardNow) {
                    ((PunchCardNow) item).resetStates();
                    notifyTimeLineModified(item, true);
                }
            }
            punchNowNeedRefresh = false;
        }
    }

    /**
     * Seconds elapsed since local midnight, e.g. at 09:30:15 it returns 9*3600 + 30*60 + 15 =
     * 34215; generateTimeLines compares it with rule times to find missed rules.
     */
    protected long getSecondsOfDay() {
        final Calendar c = Calendar.getInstance();
        long millisAll = c.getTimeInMillis();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long millisOfDay = c.getTimeInMillis();
        return (millisAll - millisOfDay) / 1000;
    }

    //get from http
    protected JobInfo getJobInfo(String userId, String ppId) {
        return httpController.getJobInfo(userId, ppId);
    }

    /**
     * Loads everything for getCurrentDate() and rebuilds the timeline. The worker makes blocking
     * calls for job info, rules and records, then waits for the location. The UI-thread part drops
     * the result if the date changed, clears the rows, and checks each result in order, stopping
     * with a toast at the first missing one before building rows.
     */
    protected void requestAll() {
        showLoading();
        final String currentDate = getCurrentDate();
        ExecutorsUtils.execute(new Runnable() {
            @Override
            public void run() {
                final long ppIdLong = Common.tryParseLong(ppId, 0);
                final long memId = Common.getUserMemId();
                final JobInfo memInfo = getJobInfo(String.valueOf(memId), ppId);
                CountDownLatch cdl = new CountDownLatch(1);
                if (locationUtil != null) {
                    // Location is started before the two HTTP calls, so the fix can arrive while
                    // they run; the later wait only covers whatever time is left.
                    locationUtil.setSingalOnce(cdl).start();
                }
                final Rules rules = httpController.getPunchCardRules(ppIdLong, memId);
                final Records records = httpController.getPunchCardRecords(ppIdLong, memId, currentDate);
                try {
                    // Waits at most 3 s for the fix; after a timeout it proceeds with whatever
                    // location exists, possibly none.
                    cdl.await(3, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                final AMapLocation location = locationUtil != null ? locationUtil.location() : null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // If midnight passed during the load, the result is discarded and the list
                        // is left as it was.
                        if (!currentDate.equals(getCurrentDate())) {
                            return;
                        }
                        // Clearing before the checks means any failure below leaves an empty list
                        // rather than stale rows.
                        timeLines.clear();
                        adapter.notifyDataSetChanged();
                        if (memInfo == null) {
                            ToastUtils.showToastShort(getContext(), "获取用户信息失败");
                            return;
                        }
                        name.setText(memInfo.name);
                        if (rules == null) {
                            ToastUtils.showToastShort(getContext(), "获取打卡规则失败");
                            return;
                        }
                        group.setText(rules.getGroupName());
                        if (records == null) {
                            ToastUtils.showToastShort(getContext(), "获取打卡记录失败");
                            return;
                        }
                        if (rules.id != null) {
                            try {
                                groupId = Long.parseLong(rules.id);
                            } catch (NumberFormatException nfe) {
                                nfe.printStackTrace();
                            }
                        }
                        // Rows are not built without a group id.
                        if (groupId == null) {
                            ToastUtils.showToastShort(getContext(), "获取考勤组Id失败");
                            return;
                        }

                        if (records.id != null) {
                            try {
                                recordId = Long.parseLong(records.id);
                            } catch (NumberFormatException nfe) {
                                nfe.printStackTrace();
                            }
                        }

                        // A missing location only warns; the rows are still built and the active
                        // row starts in the no-location state.
                        if (location == null) {
                            ToastUtils.showToastShort(getContext(), "获取地理位置失败");
                        }
                        timeLines.addAll(generateTimeLines(currentDate, rules, records));
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Pairs rules with records by index: the first recordArr.size() rules become history rows. The
     * remaining rules, except the last, become missing rows once the time is past their window.
     * The first rule not yet past becomes the PunchCardNow row. Out records are added, everything
     * is sorted, and the rows just before the active one are marked updatable.
     */
    protected ArrayList<PunchCardItem> generateTimeLines(String date, Rules rules, Records records) {
        List<Rule> ruleArr = rules.parseAsRuleList();
        List<Record> recordArr = records.parseAsRecordList(rules);
        //assert
        if (recordArr.size() > ruleArr.size()) {
            throw new RuntimeException("records is bigger than rules");
        }
        ArrayList<PunchCardItem> ts = new ArrayList<>();
        int index = 0;
        for (; index < recordArr.size(); index++) {
            ts.add(new PunchCardHistory(ruleArr.get(index), recordArr.get(index)));
        }
        long secondOfDay = getSecondsOfDay();
        // The last rule is never marked missing here, so whenever records cover fewer than all
        // rules, exactly one PunchCardNow row is added below.
        for (; index < ruleArr.size() - 1; index++) {
            // Compared with getSecondsOfDay, so ruleTimeInt counts seconds of the day. A rule's
            // window ends halfway to the next rule: 09:00 (32400) and 18:00 (64800) give 32400 +
            // 16200 = 48600 (13:30), so at 14:00 (50400) the 09:00 rule becomes missing. If the
            // next rule is earlier, max(…, 0) ends the window at the rule's own time.
            long ruleEndRange = ruleArr.get(index).ruleTimeInt + Math.max((ruleArr.get(index + 1).ruleTimeInt - ruleArr.get(index).ruleTimeInt) / 2, 0);
            if (secondOfDay > ruleEndRange) {
                ts.add(new PunchCardHistory(ruleArr.get(index), Record.missing()));
            } else {
                break;
            }
        }
        // When every rule already has a record, index equals the rule count and no active row is
        // added.
        if (index < ruleArr.size()) {
            ts.add(new PunchCardNow(ruleArr.get(index)));
        }
        if (records.trailList != null) {
            for (OutRecord outRecord : records.trailList) {
                ts.add(new PunchCardOutHistory(outRecord));
            }
        }
        // Sorts on getOrderTimeStr by plain string comparison: rule rows use the rule time, and
        // out records use their own time text.
        Collections.sort(ts);
        // Leaves the iterator just before the active row; with no active row it ends at the list
        // end, so the backward walk starts from the last row.
        ListIterator<PunchCardItem> iterator = ts.listIterator();
        while (iterator.hasNext()) {
            if (iterator.next() instanceof PunchCardNow) {
                iterator.previous();
                break;
            }
        }
        // Walks back over the rows before the active one. For example, 09:00 normal, 12:00
        // missing, 13:00 missing, then active marks 13:00 and 12:00, then also marks 09:00 and
        // stops.
        while (iterator.hasPrevious()) {
            PunchCardItem item = iterator.previous();
            // The exact class check means a PunchCardOutHistory, a subclass, ends the walk instead
            // of being marked.
            if (item.getClass() != PunchCardHistory.class) {
                break;
            }
            PunchCardHistory history = (PunchCardHistory) item;
            if (!history.isMissing()) {
                history.setUpdatable(true);
                break;
            }
            history.setUpdatable(true);
        }
        return ts;
    }

    /**
     * Turns an updatable history row back into the active row so it can be punched again. It does
     * nothing unless the shown date is today, which a subclass overriding getCurrentDate can
     * change, and unless the row is updatable. The row is found by identity, searching from the
     * end.
     */
    private void updateHistoryToPunchCardNow(PunchCardHistory history) {
        String todayDate = Common.getTodayDate();
        if (!todayDate.equals(getCurrentDate()) || !history.isUpdatable()) {
            return;
        }
        ListIterator<PunchCardItem> iterator = timeLines.listIterator(timeLines.size());
        while (iterator.hasPrevious()) {
            PunchCardItem item = iterator.previous();
            if (item != history) {
                continue;
            }
            // The chosen history becomes the active row, and every rule row after it is rebuilt as
            // a future row from its own rule; out-of-range rows stay. next() steps over the
            // replaced element so the inner loop starts with the row after it.
            iterator.set(new PunchCardNow(item.fetchRule()));
            iterator.next();
            while (iterator.hasNext()) {
                item = iterator.next();
                if (item instanceof PunchCardOutHistory) {
                    continue;
                }
                iterator.set(new PunchCardFuthere(item.fetchRule()));
            }
            break;
        }
        // The new row objects have no cached views, so this notify inflates and binds them,
        // including initButtonViews for the new active row.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_OUT:
                if (resultCode == Activity.RESULT_OK) {
                    requestOnlyTodaysAll();
                }
                break;
        }
    }

    /**
     * Hook for the day being shown; requestAll uses it for the records request and to drop results
     * that arrive after the day changed.
     */
    protected String getCurrentDate() {
        return Common.getTodayDate();
    }

    /**
     * Reloads only when the shown day is today, so a subclass showing another date never reloads
     * after a punch.
     */
    private void requestOnlyTodaysAll() {
        String todayDate = Common.getTodayDate();
        if (!todayDate.equals(getCurrentDate())) {
            return;
        }
        requestAll();
    }

    /**
     * Draws timeLines, storing each row's inflated view in the item itself, so convertView
     * recycling is not used. A row is inflated and bound again only after its cached view is
     * cleared or the item is replaced.
     */
    protected class PunchCardAdapter extends BaseRobotAdapter {

        /**
         * _getView turns the int view type back into an enum through this array, so getNum() of
         * each type must equal its position in values().
         */
        private final PCTL_TYPE[] timelineTypes = PCTL_TYPE.values();

        @Override
        public Object getItem(int position) {
            return timeLines.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Four view types, so getNum() of every row type shown must lie in 0..3.
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            PunchCardTimeLine item = (PunchCardTimeLine) getItem(position);
            PCTL_TYPE type = item.getType();
            return type.getNum();
        }

        @Override
        public int getCount() {
            return timeLines != null ? timeLines.size() : 0;
        }

        @Override
        public View _getView(int position, View convertView, ViewGroup parent) {
            PunchCardItem item = (PunchCardItem) getItem(position);
            View itemView;
            if ((itemView = item.getItemView()) != null) {
                return itemView;
            }
            PCTL_TYPE type = timelineTypes[getItemViewType(position)];
            int itemViewResId = R.layout.item_punchcard_complete;
            if (PCTL_TYPE.NOW.equals(type)) {
                itemViewResId = R.layout.item_punchcard_active;
            } else if (PC_TIME.MISSING.equals(item.fetchTimeState())) {
                itemViewResId = R.layout.item_punchcard_missing;
            }
            convertView = LayoutInflater.from(PunchCardFragment2.this.getContext()).inflate(itemViewResId, parent, false);
            itemView = convertView;
            // The view is cached before binding, so later getView calls return this same view and
            // never bind again.
            item.setItemView(itemView);
            final VH vh = new VH(itemView);
            // The line ends come from the position and count at inflate time, and a cached view
            // keeps them until it is cleared.
            vh.timeline.initLine(TimelineView.getTimeLineViewType(position, getCount()));
            vh.title.setText(item.getTimeLineTitle());
            PunchCardHistory history;
            switch (type) {
                case OUTHISTORY:
                    // Out-record rows hide the title, badge and both buttons, and always show the
                    // out badge.
                    vh.hideForOutCheck();
                    vh.timeline.setMarkerColor(getResources().getColor(R.color.punchcard_timeline_marker_complete));
                    PunchCardOutHistory outHistory = (PunchCardOutHistory) item;
                    vh.time.setText(outHistory.fetchTime());
                    vh.outBadage.setVisibility(View.VISIBLE);
                    vh.location.setText(outHistory.fetchLocation());
                    break;
                case HISTORY:
                    vh.timeline.setMarkerColor(getResources().getColor(R.color.punchcard_timeline_marker_complete));
                    history = (PunchCardHistory) item;
                    int stateBadage;
                    // -1 is the no-badge value from getStateBadage.
                    if ((stateBadage = history.getStateBadage()) != -1) {
                        vh.badage.setVisibility(View.VISIBLE);
                        vh.badage.setImageResource(stateBadage);
                    } else {
                        vh.badage.setVisibility(View.GONE);
                    }
                    initUpdateAndApplyBtn(vh, history);
                    // Missing rows keep their badge but hide time, out badge and location; the
                    // apply button is shown by initUpdateAndApplyBtn instead.
                    if (history.isMissing()) {
                        //show badge but botton is gone
                        vh.hideForMissing();
                    } else {
                        vh.time.setText(history.fetchTime());
                        if (history.isOutter()) {
                            vh.outBadage.setVisibility(View.VISIBLE);
                        } else {
                            vh.outBadage.setVisibility(View.GONE);
                        }
                        vh.location.setText(history.fetchLocation());
                    }
                    break;
                case NOW:
                    vh.timeline.setMarkerColor(getResources().getColor(R.color.punchcard_timeline_marker_active));
                    PunchCardNow PunchCardNow = (PunchCardNow) item;
                    initButtonViews(vh, PunchCardNow);
                    break;
                case FUTHERE:
                    vh.timeline.setMarkerColor(getResources().getColor(R.color.punchcard_timeline_marker_complete));
                    // Future rows keep the space for time and badge but show no data and no
                    // buttons.
                    vh.hideForFuthere();
                    break;
            }
            return itemView;
        }

        /**
         * The update button shows only on rows generateTimeLines marked updatable, and turns the
         * row back into the active row. The apply button shows only on missing rows: it loads the
         * approval form on a worker thread and then starts StartApprovalActivity with REQ_APV, or
         * shows a toast when no form comes back.
         */
        protected void initUpdateAndApplyBtn(VH vh, final PunchCardHistory history) {
            vh.update.setVisibility(history.isUpdatable() ? View.VISIBLE : View.GONE);
            if (history.isUpdatable()) {
                vh.update.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updateHistoryToPunchCardNow(history);
                    }
                });
            }
            vh.apply.setVisibility(history.isMissing() ? View.VISIBLE : View.GONE);
            if (history.isMissing()) {
                vh.apply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLoading();
                        ExecutorsUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                //request apply approval
                                final Approval pvSet = httpController.getApplyApproval(ppId);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading();
                                        if (pvSet == null) {
                                            ToastUtils.showToastShort(PunchCardFragment2.this.getContext(), "获取补卡审批表单失败");
                                            return;
                                        }
                                        StartApprovalActivity.startForResult(PunchCardFragment2.this, ppId, pvSet, REQ_APV);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        }

        /**
         * Looks up every id used by the three row layouts; the same holder type serves all of
         * them, and each row type touches only the views its bind path needs.
         */
        protected class VH {
            private TextView title;
            private TimelineView timeline;
            private TextView time;
            private ImageView badage;
            private ImageView outBadage;
            private TextView location;
            private FrameLayout buttonLayout;
            private TextView buttonTitle;
            private TextView buttonClock;
            private View refresh;
            private ImageView refreshIcon;
            private TextView enableWifi;
            protected TextView apply;
            protected TextView update;

            VH(View itemView) {
                title = itemView.findViewById(R.id.title);
                timeline = itemView.findViewById(R.id.timeline);
                time = itemView.findViewById(R.id.time);
                badage = itemView.findViewById(R.id.badage);
                outBadage = itemView.findViewById(R.id.outBadage);
                location = itemView.findViewById(R.id.location);
                buttonLayout = itemView.findViewById(R.id.buttonLayout);
                buttonTitle = itemView.findViewById(R.id.buttonTitle);
                buttonClock = itemView.findViewById(R.id.buttonClock);
                refresh = itemView.findViewById(R.id.refresh);
                refreshIcon = itemView.findViewById(R.id.refreshIcon);
                enableWifi = itemView.findViewById(R.id.enableWifi);
                update = itemView.findViewById(R.id.update);
                apply = itemView.findViewById(R.id.apply);
            }

            /**
             * Title and background both depend on the combined time and location state.
             */
            private void updateButtonNormalViews(PunchCardNow data) {
                buttonTitle.setText(data.getButtonTitle());
                buttonLayout.setBackgroundResource(data.getButtonBg());
            }

            private void updateButtonLocation(PunchCardNow PunchCardNow) {
                // The in-range prefix is added only in NORMAL state; otherwise the text is just
                // the composed address.
                location.setText((PC_LOC.NORMAL.equals(PunchCardNow.fetchLocState()) ? "已进入考勤范围·" : "") + PunchCardNow.getAddress());
            }

            private void updateButtonClock(PunchCardNow data) {
                buttonClock.setText(data.getButtonClockStr());
            }

            private void hideForFuthere() {
                // INVISIBLE keeps the time and badge space, so future rows line up with history
                // rows.
                time.setVisibility(View.INVISIBLE);
                badage.setVisibility(View.INVISIBLE);
                outBadage.setVisibility(View.GONE);
                location.setVisibility(View.GONE);
                update.setVisibility(View.GONE);
                apply.setVisibility(View.GONE);
            }

            protected void hideForMissing() {
                time.setVisibility(View.GONE);
                outBadage.setVisibility(View.GONE);
                location.setVisibility(View.GONE);
            }

            private void hideForOutCheck() {
                title.setVisibility(View.GONE);
                badage.setVisibility(View.GONE);
                update.setVisibility(View.GONE);
                apply.setVisibility(View.GONE);
            }

            /**
             * Out-of-range active rows drop their title, and the timeline marker is hidden when
             * that row is the only one in the list.
             */
            private void hideForOutCheckButon(boolean isFirst) {
                title.setVisibility(View.GONE);
                timeline.setVisibility(isFirst ? View.INVISIBLE : View.VISIBLE);
            }

            private void showForNotOutCheckButton(){
                title.setVisibility(View.VISIBLE);
                timeline.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Base row: holds the cached view for the adapter, builds the title from the on/off state and
     * rule time, and orders rows by getOrderTimeStr.
     */
    protected abstract class PunchCardItem implements PunchCardTimeLine, Comparable<PunchCardItem> {
        private View itemView;

        @Override
        public View getItemView() {
            return itemView;
        }

        @Override
        public void setItemView(View view) {
            this.itemView = view;
        }

        public String getTimeLineTitle() {
            String onOff;
            // Any state other than ON, including OFF, NULL or null from out records, gives the
            // off-duty title.
            if (PC_ONOFF.ON.equals(fetchOnOffState())) {
                onOff = "上班打卡";
            } else {
                onOff = "下班打卡";
            }
            Rule rule = fetchRule();
            // Out-record rows have no rule, so the title then carries no time.
            if (rule != null && rule.ruleTime != null) {
                onOff += " " + rule.ruleTime;
            }
            return onOff;
        }

        @Override
        public int compareTo(PunchCardItem o) {
            // Character-wise comparison: "09:00" sorts before "18:00", but "9:00" would sort after
            // it, so the order depends on zero-padded times.
            return this.getOrderTimeStr().compareTo(o.getOrderTimeStr());
        }

        abstract public String getOrderTimeStr();
    }

    /**
     * Row contract read by the adapter and the click handlers; the state getters drive layout
     * choice, badges and button text.
     */
    public interface PunchCardTimeLine {

        PCTL_TYPE getType();

        Rule fetchRule();

        PC_ONOFF fetchOnOffState();

        PC_TIME fetchTimeState();

        PC_LOC fetchLocState();

        View getItemView();

        void setItemView(View view);
    }

    /**
     * Completed rows also expose the punch time and location text.
     */
    public interface PunchCardTimeLineComplete extends PunchCardTimeLine {

        String fetchTime();

        String fetchLocation();
    }

    public interface PunchCardTimeLineActive extends PunchCardTimeLine {
    }

    /**
     * The active row. Both states start NULL and are filled by the clock ticker and the location
     * updates; the punch button reads them. resetStates returns both to NULL, so the next tick and
     * location update register a change and redraw the button.
     */
    protected class PunchCardNow extends PunchCardItem implements PunchCardTimeLineActive {
        private Rule rule;
        private PC_TIME timeState = PC_TIME.NULL;
        private PC_LOC locState = PC_LOC.NULL;
        private AMapLocation aMapLocation;
        private String buttonClockStr;

        public void resetStates() {
            timeState = PC_TIME.NULL;
            locState = PC_LOC.NULL;
        }

        public PunchCardNow(Rule rule) {
            this.rule = rule;
        }

        @Override
        public String getOrderTimeStr() {
            return fetchRule().ruleTime;
        }

        @Override
        public PCTL_TYPE getType() {
            return PCTL_TYPE.NOW;
        }

        @Override
        public Rule fetchRule() {
            return rule;
        }

        @Override
        public PC_ONOFF fetchOnOffState() {
            return rule.onOff;
        }

        public String getButtonClockStr() {
            return buttonClockStr;
        }

        /**
         * ON rules become LATE once the clock string is greater than the rule time, e.g.
         * "09:00:01" against "09:00:00", while an equal string stays NORMAL. OFF rules are
         * EARLYQUIT while the clock string is smaller, e.g. "17:59:59" against "18:00:00". Title
         * and background redraw only on a state change, but the clock text updates on every tick.
         */
        public void updateTimeStateWithNow(String nowClock, PunchCardAdapter.VH vh) {
            this.buttonClockStr = nowClock;
            PC_TIME newState = PC_TIME.NORMAL;
            switch (fetchOnOffState()) {
                case ON:
                    if (nowClock.compareTo(rule.ruleTime) > 0) {
                        newState = PC_TIME.LATE;
                    }
                    break;
                case OFF:
                    if (nowClock.compareTo(rule.ruleTime) < 0) {
                        newState = PC_TIME.EARLYQUIT;
                    }
                    break;
                case NULL:
                    break;
            }
            if (!newState.equals(timeState)) {
                timeState = newState;
                vh.updateButtonNormalViews(this);
            }
            vh.updateButtonClock(this);
        }

        /**
         * Null when there is no fix; punchCard then sends a null position.
         */
        public LatLng getLatLng() {
            return aMapLocation != null ? new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()) : null;
        }

        /**
         * Null with no fix; otherwise city + district + address, with a null address treated as
         * empty.
         */
        public String getAddress() {
            if (aMapLocation == null) {
                return null;
            }
            String address = aMapLocation.getAddress();
            if (address == null) {
                address = "";
            }
            address = aMapLocation.getCity() + aMapLocation.getDistrict() + address;
            return address;
        }

        /**
         * Stores the fix, then checks it against the rule's range circles: NULL with no fix,
         * NORMAL inside, OUT outside. Views change only when the state changes, when the
         * out-of-range layout is toggled and the button title, background and location text are
         * redrawn.
         */
        public void updateLocStateWithAMapLocation(AMapLocation aMapLocation, PunchCardAdapter.VH vh) {
            this.aMapLocation = aMapLocation;
            PC_LOC newState;
            if (aMapLocation == null) {
                newState = PC_LOC.NULL;
            } else {
                boolean isLocInRange = LocationUtil.checkPointInCircles(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()), rule.ranges);
                newState = isLocInRange ? PC_LOC.NORMAL : PC_LOC.OUT;
            }
            if (!newState.equals(locState)) {
                if (PC_LOC.OUT.equals(newState)) {
                    vh.hideForOutCheckButon(adapter.getCount() == 1);
                }else {
                    vh.showForNotOutCheckButton();
                }
                locState = newState;
                vh.updateButtonNormalViews(this);
                vh.updateButtonLocation(this);
            }
        }

        @Override
        public PC_TIME fetchTimeState() {
            return timeState;
        }

        @Override
        public PC_LOC fetchLocState() {
            return locState;
        }

        /**
         * The time state gives the base title, then the location state may replace it: OUT and
         * NULL override any time title. For example, LATE and OUT show the out-of-range title,
         * while NULL time with NORMAL location leaves an empty title. MISSING throws because an
         * active row never holds it.
         */
        public String getButtonTitle() {
            String title = "";
            switch (fetchTimeState()) {
                default:
                    title = "正常打卡";
                    break;
                case EARLYQUIT:
                    title = "早退打卡";
                    break;
                case LATE:
                    title = "迟到打卡";
                    break;
                case MISSING:
                    throw new RuntimeException("cannot be missing card");
                case NULL:
                    break;
            }
            switch (fetchLocState()) {
                case NORMAL:
                    break;
                case OUT:
                    title = "外勤打卡";
                    break;
                case NULL:
                    title = "无位置信息";
                    break;
            }
            return title;
        }

        /**
         * 0 means no background resource. An out-of-range location takes priority over the time
         * state; in range, the time state picks the background.
         */
        public int getButtonBg() {
            PC_LOC locState = fetchLocState();
            if (PC_LOC.NULL.equals(locState)) {
                //null loc
                return 0;
            } else if (PC_LOC.OUT.equals(locState)) {
                //out loc
                return R.drawable.pc_button_out;
            } else {
                //in range
                switch (fetchTimeState()) {
                    case EARLYQUIT:
                        return R.drawable.pc_button_earlyquit;
                    case LATE:
                        return R.drawable.pc_button_late;
                    case NULL:
                        return 0;
                    default:
                        return R.drawable.pc_button_normal;
                }
            }
        }
    }

    /**
     * A future row created by updateHistoryToPunchCardNow: it has only a rule, NULL states, and
     * sorts by its rule time.
     */
    protected class PunchCardFuthere extends PunchCardItem implements PunchCardTimeLine {
        private Rule rule;

        public PunchCardFuthere(Rule rule) {
            this.rule = rule;
        }

        @Override
        public PCTL_TYPE getType() {
            return PCTL_TYPE.FUTHERE;
        }

        @Override
        public Rule fetchRule() {
            return rule;
        }

        @Override
        public PC_ONOFF fetchOnOffState() {
            return rule.onOff;
        }

        @Override
        public PC_TIME fetchTimeState() {
            return PC_TIME.NULL;
        }

        @Override
        public PC_LOC fetchLocState() {
            return PC_LOC.NULL;
        }

        @Override
        public String getOrderTimeStr() {
            return fetchRule().ruleTime;
        }
    }

    /**
     * A rule paired with its record; the states come from the record with NULL as the fallback,
     * and updatable is set by generateTimeLines.
     */
    protected class PunchCardHistory extends PunchCardItem implements PunchCardTimeLineComplete {
        private final Rule rule;
        private final Record record;
        private boolean updatable;

        public PunchCardHistory(Rule rule, Record record) {
            this.rule = rule;
            this.record = record;
        }

        @Override
        public PCTL_TYPE getType() {
            return PCTL_TYPE.HISTORY;
        }

        @Override
        public Rule fetchRule() {
            return rule;
        }

        @Override
        public PC_ONOFF fetchOnOffState() {
            return rule.onOff;
        }

        @Override
        public PC_TIME fetchTimeState() {
            return record.timeState != null ? record.timeState : PC_TIME.NULL;
        }

        @Override
        public PC_LOC fetchLocState() {
            return record.locState != null ? record.locState : PC_LOC.NULL;
        }

        @Override
        public String fetchTime() {
            return record.punchTime;
        }

        @Override
        public String fetchLocation() {
            return record.location;
        }

        /**
         * Drawable for the time-state badge, or -1 when there is none; the adapter treats -1 as
         * hidden.
         */
        public int getStateBadage() {
            switch (fetchTimeState()) {
                case EARLYQUIT:
                    return R.drawable.pc_earlyquit;
                case MISSING:
                    return R.drawable.pc_missing;
                case LATE:
                    return R.drawable.pc_late;
                case NORMAL:
                    return R.drawable.pc_normal;
                case NULL:
                default:
                    return -1;
            }
        }

        public boolean isOutter() {
            return PC_LOC.OUT.equals(fetchLocState());
        }

        public boolean isMissing() {
            return PC_TIME.MISSING.equals(fetchTimeState());
        }

        public boolean isLate() {
            return PC_TIME.LATE.equals(fetchTimeState());
        }

        public boolean isEarlyQuit() {
            return PC_TIME.EARLYQUIT.equals(fetchTimeState());
        }

        public boolean isUpdatable() {
            return updatable;
        }

        public void setUpdatable(boolean updatable) {
            this.updatable = updatable;
        }

        @Override
        public String getOrderTimeStr() {
            return fetchRule().ruleTime;
        }

        public Record fetchRecord() {
            return record;
        }
    }

    /**
     * A row for an out-of-range record. The parent's rule and record are null, and this class
     * keeps its own OutRecord in a field of the same name. Every parent getter that would touch
     * the parent's record or rule is overridden.
     */
    protected class PunchCardOutHistory extends PunchCardHistory {
        @Deprecated
        public PunchCardOutHistory(Rule rule, Record record) {
            // Ignores both arguments and passes nulls to the parent.
            super(null, null);
        }

        public PunchCardOutHistory(OutRecord outRecord) {
            this(null, null);
            // Set after the parent constructor, which left its own final record null.
            this.record = outRecord;
        }

        private OutRecord record;

        @Override
        public PCTL_TYPE getType() {
            return PCTL_TYPE.OUTHISTORY;
        }

        @Override
        public Rule fetchRule() {
            return null;
        }

        @Override
        public PC_ONOFF fetchOnOffState() {
            return null;
        }

        @Override
        public PC_TIME fetchTimeState() {
            // Null state means isMissing, isOutter and the other checks are all false.
            // getStateBadage is overridden because the parent's switch cannot take a null enum.
            return null;
        }

        @Override
        public PC_LOC fetchLocState() {
            return null;
        }

        @Override
        public String fetchTime() {
            return record.timeRecord;
        }

        @Override
        public String fetchLocation() {
            return record.addr;
        }

        @Override
        public int getStateBadage() {
            return -1;
        }

        @Override
        public String getOrderTimeStr() {
            // Sorted by its own time text, so out records fall between rule rows by string order.
            return fetchTime();
        }
    }
}
