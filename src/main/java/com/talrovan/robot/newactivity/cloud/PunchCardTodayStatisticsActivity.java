/*
 * Shows one day's punch-card statistics for the id passed in the intent, split into two tabs:
 * entries that have records and entries that don't. init wires up the tab strip and the list, then
 * requestAll fetches the statistics on a background executor. Back on the UI thread it refills
 * punched (flattened from every record group, then sorted by time) and unPunched, writes the
 * counts into the tab titles and selects the first tab. The shared listener points datas at one of
 * the two lists, and the adapter renders whichever list datas references, so nothing shows until
 * the first fetch succeeds.
 */
package com.talrovan.robot.newactivity.cloud;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.gigamole.navigationtabstrip.NavigationTabStrip;
import com.talrovan.robot.R;
import com.talrovan.robot.common.constant.Constant;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.ExecutorsUtils;
import com.talrovan.robot.controller.PunchCardController;
import com.talrovan.robot.view.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PunchCardTodayStatisticsActivity extends BaseActivity {

    private String ppId;
    private NavigationTabStrip topTab;
    private RecyclerView list;

    private Adapter adapter;

    /**
     * An alias of punched or unPunched, not a copy, so clearing and refilling those lists in
     * requestAll changes what the adapter shows.
     */
    private List<Item> datas;

    private List<Item> punched = new ArrayList<>();

    private List<Item> unPunched = new ArrayList<>();

    /**
     * The id travels as a string extra under "ppId" and is read back in init.
     */
    public static void start(Context c, String ppId) {
        Intent i = new Intent(c, PunchCardTodayStatisticsActivity.class);
        i.putExtra("ppId", ppId);
        c.startActivity(i);
    }

    @Override
    protected void init() {
        setContentView(R.layout.activity_punchcard_statistics_today);
        super.init();
        ppId = getIntent().getStringExtra("ppId");
        getAppHeaderComponent().setTitleText("打卡明细");

        topTab = findViewById(R.id.topTab);
        // Placeholder titles without counts; initTopTab replaces them once the fetch returns.
        topTab.setTitles("已打卡", "未打卡");
        topTab.setOnTabStripSelectedIndexListener(listener);

        list = findViewById(R.id.list);
        adapter = new Adapter();

        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        requestAll();
    }

    /**
     * count1 labels the first tab and count2 the second, so counts of 12 and 3 give titles ending
     * in "(12)" and "(3)".
     */
    private void initTopTab(int count1, int count2) {
        topTab.setTitles("已打卡 (" + count1 + ")", "未打卡 (" + count2 + ")");
    }

    private void requestAll() {
        showLoading();
        ExecutorsUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread; only the results cross over to runOnUiThread, where
                // every view and list is touched.
                final PunchCardController.TodayStatistics statistics = new PunchCardController().getNowStatisticsAdmin(Common.tryParseLong(ppId, 0L));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // On a null result the lists, tab titles and selection keep their previous
                        // contents; only the loading indicator is removed.
                        if (statistics == null) {
                            return;
                        }

                        // Cleared before refilling so a repeated request does not append
                        // duplicates.
                        punched.clear();
                        for (PunchCardController.TodayStatisticsRecord r : statistics.recordList) {
                            punched.addAll(r.getRecords());
                        }
                        // Compares the time strings with String.compareTo, so the order is
                        // lexicographic; for example "08:05" sorts before "09:30".
                        Collections.sort(punched, new Comparator<Item>() {
                            @Override
                            public int compare(Item o1, Item o2) {
                                return o1.time().compareTo(o2.time());
                            }
                        });

                        unPunched.clear();
                        // Arrays.asList wraps the array, and addAll copies its elements into
                        // unPunched.
                        unPunched.addAll(Arrays.asList(statistics.noRecordMemIdList));

                        initTopTab(punched.size(), unPunched.size());

                        // The listener is then called directly with the current index, which
                        // points datas at punched and refreshes the adapter.
                        topTab.setTabIndex(0);
                        listener.onStartTabSelected("", topTab.getTabIndex());
                    }
                });
            }
        });
    }

    /**
     * Index 0 selects punched and any other index selects unPunched; the end-of-selection callback
     * does nothing.
     */
    private final NavigationTabStrip.OnTabStripSelectedIndexListener listener = new NavigationTabStrip.OnTabStripSelectedIndexListener() {
        @Override
        public void onStartTabSelected(String title, int index) {
            if (index == 0) {
                datas = punched;
            } else {
                datas = unPunched;
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onEndTabSelected(String title, int index) {

        }
    };

    public static class VH extends RecyclerView.ViewHolder {

        public ImageView avatar;
        public TextView name;
        public TextView info;
        public TextView status;

        public VH(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            name = itemView.findViewById(R.id.name);
            info = itemView.findViewById(R.id.info);
            status = itemView.findViewById(R.id.status);
        }
    }

    /**
     * Row contract read by the adapter; time may be null, which hides the info line.
     */
    public interface Item {
        public String avatar();

        public String name();

        public String time();

        public Constant.PC_TIME status();

    }

    private class Adapter extends RecyclerView.Adapter<VH> {

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(PunchCardTodayStatisticsActivity.this).inflate(R.layout.item_punchcard_statistics_today, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            // datas is non-null here because getItemCount reports zero rows while it is null.
            Item i = datas.get(position);
            Glide.with(PunchCardTodayStatisticsActivity.this).load(i.avatar()).into(holder.avatar);
            holder.name.setText(i.name());

            String time = i.time();
            // Visibility is set in both branches because a recycled holder may still carry GONE
            // from an earlier row.
            if (time == null) {
                holder.info.setVisibility(View.GONE);
            } else {
                holder.info.setVisibility(View.VISIBLE);
                holder.info.setText("打卡时间: " + time);
            }

            holder.status.setText(getStatusStr(i.status()));
            holder.status.setTextColor(getStatusColor(i.status()));
        }

        @Override
        public int getItemCount() {
            // Zero rows until the first successful fetch assigns datas.
            return datas == null ? 0 : datas.size();
        }

        /**
         * Maps the four handled PC_TIME values to labels; any other constant yields null.
         */
        private String getStatusStr(Constant.PC_TIME pc_time) {
            switch (pc_time) {
                case NORMAL:
                    return "正常";
                case LATE:
                    return "迟到";
                case EARLYQUIT:
                    return "早退";
                case MISSING:
                    return "未打卡";
            }
            return null;
        }

        /**
         * Opaque ARGB colours for the same four values; any other constant falls back to opaque
         * white.
         */
        private int getStatusColor(Constant.PC_TIME pc_time) {
            switch (pc_time) {
                case NORMAL:
                    return 0xFF1FC9D4;
                case LATE:
                    return 0xFFFF7477;
                case EARLYQUIT:
                    return 0xFF727AFF;
                case MISSING:
                    return 0xFF999999;
            }
            return 0xFFFFFFFF;
        }
    }

}
