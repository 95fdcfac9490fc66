/*
 * Shows, for one month and one punch status, each member's punch-card records as a collapsible
 * list. The intent extras written by start are read back in init, which builds a RecyclerView and
 * calls requestAll. requestAll fetches the details on a background executor and hands them to the
 * UI thread. There they replace data, and each member's date list is sorted. The Adapter flattens
 * data into header rows followed, only for expanded members, by one row per date record. HeaderVH
 * clicks flip a member's expanded flag and notify the inserted or removed range.
 */
package com.talrovan.robot.newactivity.cloud;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.ExecutorsUtils;
import com.talrovan.robot.controller.PunchCardController;
import com.talrovan.robot.controller.PunchCardController.MonthMemStatusDetail;
import com.talrovan.robot.controller.PunchCardController.MonthMemStatusRecord;
import com.talrovan.robot.view.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PunchCardMonthStatusDetailActivity extends BaseActivity {

    private int status; // 1 正常 | 2 迟到 | 3 早退 | 4 未打卡 | 5 外勤
    private String ppId;
    private String yearMonth; // 年月
    /**
     * Backing list for the adapter's flattened view; it is replaced only when a request returns a
     * non-null array.
     */
    private List<PunchCardController.MonthMemStatusDetail> data = new ArrayList<>();
    private RecyclerView list;
    private Adapter adapter;
    private PunchCardController httpController = new PunchCardController();
    
    /**
     * Extra keys must match the ones read in init: status travels as "id" and yearMonth as "name".
     */
    public static void start(Context context, int status, String ppId, String yearMonth){
        context.startActivity(new Intent(context, PunchCardMonthStatusDetailActivity.class)
            .putExtra("id", status)
            .putExtra("ppId", ppId)
            .putExtra("name", yearMonth));
    }
    
    @Override
    protected void init() {
        setContentView(R.layout.activity_punchcard_month_detail);

        // A missing extra leaves status 0, which gives the generic "统计" title and an empty status
        // line for records.
        status = getIntent().getIntExtra("id", 0);
        ppId = getIntent().getStringExtra("ppId");
        yearMonth = getIntent().getStringExtra("name");
        super.init();
        getAppHeaderComponent().setTitleText(getAppHeaderTitleText());
        list = (RecyclerView)findViewById(R.id.list);
        adapter = new Adapter();
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        
        // Started here, so the list is first shown empty until the background request completes.
        requestAll();
    }

    private String getAppHeaderTitleText(){
        switch (status){
            case 1:
                return "正常统计";
            case 2:
                return "迟到统计";
            case 3:
                return "早退统计";
            case 4:
                return "缺卡统计";
            case 5:
                return "外勤统计";
        }
        return "统计";
    }

    private void requestAll() {
        showLoading();
        ExecutorsUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread; ppId is passed through Common.tryParseLong with 0L as
                // its second argument.
                final MonthMemStatusDetail[] details = httpController.getMonthMemPunchCardDetail(Common.tryParseLong(ppId, 0L), yearMonth, status);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // A null result keeps whatever data was already shown, and only the
                        // loading indicator is cleared.
                        if(details == null) return;
                        data.clear();
                        data.addAll(Arrays.asList(details));
                        
                        // Dates are sorted in place before notifying, so the record rows of an
                        // expanded member appear in sorted order.
                        for(MonthMemStatusDetail o : data){
                            Arrays.sort(o.dateList);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * View type 0 is a header row and any other value is a record row.
     */
    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if(viewType == 0){
                return new HeaderVH(LayoutInflater.from(PunchCardMonthStatusDetailActivity.this).inflate(R.layout.item_punchcard_statistics_header, parent, false));
            }else{
                return new ContentVH(LayoutInflater.from(PunchCardMonthStatusDetailActivity.this).inflate(R.layout.item_punchcard_statistics_content, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Item item = getItem(position);
            if(item.viewType() == 0){
                HeaderVH headerVH = (HeaderVH) holder;
                MonthMemStatusDetail detail = (MonthMemStatusDetail) item;
                // Binding the member into the holder is what lets a header click toggle the right
                // member after the view is recycled.
                headerVH.setDataObj(detail);
                headerVH.headerTitle.setText(detail.memName);

                // An empty sum shows only the count, e.g. 3 dates give "3次". Otherwise it also
                // shows the minutes, e.g. "3次, 45分钟".
                if(TextUtils.isEmpty(detail.diffTimeSum)){
                    headerVH.headerValue.setText(String.format("%d次", detail.dateList.length));
                }else{
                    headerVH.headerValue.setText(String.format("%d次, %s分钟", detail.dateList.length, detail.diffTimeSum));
                }
                // The arrow points up while the member is expanded, and the whole header is
                // rebound on toggle to refresh it.
                headerVH.headerValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, detail.isExpanded() ? R.drawable.pc_arrow_up : R.drawable.pc_arrow_down, 0);

                Glide.with(PunchCardMonthStatusDetailActivity.this).load(detail.memImage).into(headerVH.avatar);
            }else{
                ContentVH contentVH = (ContentVH) holder;
                MonthMemStatusRecord monthMemStatusRecord = (MonthMemStatusRecord) item;
                contentVH.contentTitle.setText(PunchCardController.getPunchCardTimeTitle(monthMemStatusRecord.date, monthMemStatusRecord.time));
                // Records without a time difference hide the info line instead of showing text.
                if(TextUtils.isEmpty(monthMemStatusRecord.diffTime)){
                    contentVH.contentInfo.setVisibility(View.GONE);
                }else{
                    contentVH.contentInfo.setVisibility(View.VISIBLE);
                    contentVH.contentInfo.setText(getStatusInfo(monthMemStatusRecord.diffTime));
                }
            }
        }

        /**
         * Builds the line from the activity-wide status. For example, status 2 with diffTime "15"
         * gives "上班迟到15分钟". Unlisted statuses give "".
         */
        private String getStatusInfo(String diffTime){
            switch (status){
                case 1:
                    return "正常打卡";
                case 2:
                    return "上班迟到" + diffTime + "分钟";
                case 3:
                    return "下班早退" + diffTime + "分钟";
                case 4:
                    return "未打卡";
                case 5:
                    return "外勤打卡";
            }
            return "";
        }
        
        @Override
        public int getItemCount() {
            int count = 0;
            for(MonthMemStatusDetail o : data){
                count += 1 + (o.isExpanded() ? o.dateList.length : 0);
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).viewType();
        }
        
        /**
         * Walks members and subtracts each one's row count until the position falls inside one.
         * With the 4-row example, position 0 is the first header and 1 is the second header.
         * Position 3 is reduced to 2 inside the second member, so it maps to its dateList[1].
         * Positions past the total return null.
         */
        private Item getItem(int positon){
            for(MonthMemStatusDetail o : data){
                final int count = 1 + (o.isExpanded() ? o.dateList.length : 0);
                if(positon < count){
                    if(positon == 0){
                        return o;
                    }
                    return o.dateList[positon - 1];
                }
                positon -= count;
            }
            return null;
        }
    }

    /**
     * Implemented by both header and record data, so getItem can return either one.
     */
    public interface Item {
        int viewType();
    }

    private class HeaderVH extends RecyclerView.ViewHolder{

        private TextView headerTitle, headerValue;
        private ImageView avatar; 
        private MonthMemStatusDetail dataObj;

        public HeaderVH(View itemView) {
            super(itemView);
            headerTitle = (TextView)itemView.findViewById(R.id.headerTitle);
            headerValue = (TextView)itemView.findViewById(R.id.headerValue);
            // The color is set once when the holder is created; status does not change during the
            // activity, so it holds for every member bound later.
            if(status == 2 || status == 3 || status == 4){
                headerValue.setTextColor(0xffff7477);
            }
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            avatar.setVisibility(View.VISIBLE);
            
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dataObj stays null until the holder is first bound, so an early click does
                    // nothing.
                    if(dataObj != null){
                        // The flag is flipped before notifying, so getItemCount and getItem
                        // already reflect the new row layout when the adapter queries them.
                        dataObj.setExpanded(!dataObj.isExpanded());
                        // adapter position of this header, which counts the records of expanded members above it
                        int headerPosition = getAdapterPosition();
                        adapter.notifyItemChanged(headerPosition);
                        if(dataObj.isExpanded()){
                            // Records sit directly after their header. A header at position 4 with
                            // 3 dates inserts or removes positions 5 to 7.
                            adapter.notifyItemRangeInserted(headerPosition + 1, dataObj.dateList.length);
                        }else{
                            adapter.notifyItemRangeRemoved(headerPosition + 1, dataObj.dateList.length);
                        }
                    }
                }
            });
        }

        public void setDataObj(MonthMemStatusDetail dataObj) {
            this.dataObj = dataObj;
        }
    }
    
    /**
     * Shows a single date record; only the title and the optional status line are used.
     */
    private class ContentVH extends RecyclerView.ViewHolder {

        private TextView contentTitle, contentInfo;

        public ContentVH(View itemView) {
            super(itemView);
            contentTitle = (TextView)itemView.findViewById(R.id.contentTitle);
            contentInfo = (TextView)itemView.findViewById(R.id.contentInfo);
            // The row layout's button is hidden in every record row.
            itemView.findViewById(R.id.contentBtn).setVisibility(View.GONE);
        }
    }
}
