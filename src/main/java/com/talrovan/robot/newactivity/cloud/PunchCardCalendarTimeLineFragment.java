/*
 * Shows the punch timeline for one day by reusing PunchCardFragment2, with its header hidden and a
 * "go process" button on problem records. The day is passed in the arguments under "id"; refresh
 * swaps it and reloads through the inherited requestAll. generateTimeLines rewrites the trailing
 * entries of the inherited timeline.
 */
package com.talrovan.robot.newactivity.cloud;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrovan.robot.R;
import com.talrovan.robot.controller.PunchCardController;

import java.util.ArrayList;

public class PunchCardCalendarTimeLineFragment extends PunchCardFragment2 {
    private String currentDate;

    public static PunchCardCalendarTimeLineFragment newInstance(String ppId, String date) {
        PunchCardCalendarTimeLineFragment fragment = new PunchCardCalendarTimeLineFragment();
        Bundle args = new Bundle();
        args.putString("ppId", ppId);
        args.putString("id",date);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before delegating to super.onCreateView, so getCurrentDate already returns it
        // during that call.
        currentDate = getArguments().getString("id");
        View v = super.onCreateView(inflater, container, savedInstanceState);
        v.findViewById(R.id.header).setVisibility(View.GONE);
        return v;
    }

    @Override
    protected String getCurrentDate() {
        return currentDate;
    }

    /**
     * Requesting the date already shown does nothing, which avoids a duplicate reload.
     */
    public void refresh(String date) {
        if(date.equals(currentDate)){
            return;
        }
        currentDate = date;
        requestAll();
    }


    @Override
    protected PunchCardAdapter makeAdapter() {
        return new PunchCardAdapter() {
            @Override
            protected void initUpdateAndApplyBtn(VH holder, PunchCardHistory pc) {
                holder.apply.setVisibility(View.GONE);
                if (pc.isMissing() || pc.isLate() || pc.isEarlyQuit()) {
                    holder.update.setVisibility(View.VISIBLE);
                    holder.update.setText("去处理>");
                    holder.update.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads currentDate at click time, so it follows later refreshes
                            // rather than the date at bind time.
                            PunchCardStatisticsMeFragment.showGotoProcessDialog(PunchCardCalendarTimeLineFragment.this, ppId, currentDate);
                        }
                    });
                } else {
                    holder.update.setVisibility(View.GONE);
                }
            }
        };
    }

    @Override
    protected ArrayList<PunchCardItem> generateTimeLines(String date, PunchCardController.Rules rules, PunchCardController.Records records) {
        ArrayList<PunchCardItem> list = super.generateTimeLines(date, rules, records);
        for (int i = list.size() - 1; i >= 0; --i) {
            PunchCardItem item = list.get(i);
            if (item instanceof PunchCardHistory && PunchCardController.Record.missing() == ((PunchCardHistory) item).fetchRecord()
                    || item instanceof PunchCardNow) {
                list.set(i, new PunchCardFuthere(item.fetchRule()));
            } else {
                break;
            }
        }
        return list;
    }

    @Override
    protected PunchCardController.JobInfo getJobInfo(String ppId, String today) {
        return super.getJobInfo(ppId, today);
    }
}
