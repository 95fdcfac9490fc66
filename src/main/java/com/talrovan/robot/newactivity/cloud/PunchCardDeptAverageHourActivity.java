/*
 * Lists a department's members with their average working hours. start puts the department name
 * and the member array into the intent; init reads them back and hands the array to an inner
 * BaseAdapter. The adapter reuses the row layout and view holder of
 * PunchCardTodayStatisticsActivity, hiding the info field and showing the hours in the status
 * field.
 */
package com.talrovan.robot.newactivity.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.talrovan.robot.R;
import com.talrovan.robot.controller.PunchCardController;
import com.talrovan.robot.view.activity.base.BaseActivity;

public class PunchCardDeptAverageHourActivity extends BaseActivity {
    private ListView list;
    private Adapter adapter;
    private Parcelable[] data;

    public static void start(Context context, String deptName, PunchCardController.MonthStatisticsMemWorkHour[] array) {
        Intent intent = new Intent(context, PunchCardDeptAverageHourActivity.class);
        intent.putExtra("name", deptName)
                .putExtra("datas", array);
        context.startActivity(intent);
    }

    @Override
    protected void init() {
        setContentView(R.layout.activity_punchcard_dept_averagehour);
        // The array comes back typed as Parcelable[]; getView casts each element back to
        // MonthStatisticsMemWorkHour.
        data = getIntent().getParcelableArrayExtra("datas");
        super.init();
        list = findViewById(R.id.list);
        adapter = new Adapter();
        list.setAdapter(adapter);
        getAppHeaderComponent().setTitleText(getIntent().getStringExtra("name") + "平均工时");
    }

    private class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A missing extra leaves data null, which shows as an empty list.
            return data != null ? data.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return data[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their holder in the view tag, so a holder is built only once per
            // inflated row.
            View itemView = convertView;
            if (itemView == null) {
                itemView = LayoutInflater.from(PunchCardDeptAverageHourActivity.this).inflate(R.layout.item_punchcard_statistics_today, parent, false);
            }
            PunchCardTodayStatisticsActivity.VH holder = (PunchCardTodayStatisticsActivity.VH) itemView.getTag();
            if (holder == null) {
                holder = new PunchCardTodayStatisticsActivity.VH(itemView);
                itemView.setTag(holder);
            }

            PunchCardController.MonthStatisticsMemWorkHour item = (PunchCardController.MonthStatisticsMemWorkHour) data[position];
            holder.name.setText(item.memName);
            holder.info.setVisibility(View.GONE);
            // Shows the average followed by the hours unit, e.g. avgHour 8.5 gives "8.5小时".
            holder.status.setText(item.avgHour + "小时");
            // Glide load is bound to this activity, so the image request follows the activity's
            // lifecycle.
            Glide.with(PunchCardDeptAverageHourActivity.this).load(item.memImage).into(holder.avatar);
            return itemView;
        }
    }
}
