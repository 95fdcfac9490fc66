/*
 * Lets the user build an approval filter from three levels of category, where each level's choices
 * depend on the one above, and from four date slots that form two start/end pairs. The screen
 * starts from the choices saved in MyApprovalActivity.filter and keeps the working state in
 * `selects` and `dates`. Category lists are fetched per parent through
 * CloudOfficeController.groupId, cached in `groupIds`, and shown in a bottom-sheet menu. The
 * confirm button writes a new AdvanceFilter back to MyApprovalActivity.filter and finishes with
 * RESULT_OK; the reset button only clears the working state.
 */
package com.talrovan.robot.newactivity.cloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.controller.CloudOfficeController;
import com.talrovan.robot.controller.CloudOfficeController.GroupId;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.customeview.MenuSheetView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AdvanceFilterActivity extends BaseActivity implements View.OnClickListener{
    private String classify;
    /**
     * Slots 0/1 are the start and end of the first range, and 2/3 of the second; showTimePicker
     * uses the partner slot as a bound. A null slot means no date is set.
     */
    private Date[] dates = new Date[]{null, null, null, null};
    private BottomSheetLayout bottomSheet;
    private TextView group0, group1, group2;
    private TextView time0, time1, time2, time3;

    /**
     * Placeholder "all" entry for each level. The code detects an unchosen level by comparing it
     * by reference with these instances, so they must not be replaced with equal copies.
     */
    public static final GroupId all0 = GroupId.newAllSelected("", "全部一级分类", "");
    public static final GroupId all1 = GroupId.newAllSelected("", "全部二级分类", "");
    public static final GroupId all2 = GroupId.newAllSelected("", "全部三级分类", "");
    private final GroupId[] all = new GroupId[]{all0, all1, all2};
    /**
     * Current choice per level, starting at the placeholders. Choosing a new value at one level
     * resets every deeper level to its placeholder.
     */
    private GroupId[] selects = new GroupId[]{all0, all1, all2};

    /**
     * Category lists cached by parent id parsed to int. The top level uses key 0; an id that fails
     * to parse maps to -1.
     */
    private SparseArray<ArrayList<GroupId>> groupIds = new SparseArray<>();
    /**
     * The "type" extra is required; init throws if it is missing.
     */
    public static void startForResult(Activity activity, String type, int code){
        Intent intent = new Intent(activity, AdvanceFilterActivity.class);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, code);
    }
    @Override
    protected void init() {
        // The screen reopens with the previous filter's choices; the arrays are copied, not
        // shared.
        if (MyApprovalActivity.filter != null) {
            if (MyApprovalActivity.filter.groupId != null) this.selects = MyApprovalActivity.filter.groupId.clone();
            if (MyApprovalActivity.filter.date != null) this.dates = MyApprovalActivity.filter.date.clone();
        }
        classify = getIntent().getStringExtra("type");
        if(classify==null) throw new NullPointerException("classify cannot be empty");
        setContentView(R.layout.activity_advancefilter);
        // The layout is set before super.init and before the view lookups. Note that view ids
        // time1..time4 and group1..group3 map to fields indexed from 0.
        super.init();
        time0 = (TextView)findViewById(R.id.time1);
        time0.setOnClickListener(this);
        time1 = (TextView)findViewById(R.id.time2);
        time1.setOnClickListener(this);
        time2 = (TextView)findViewById(R.id.time3);
        time2.setOnClickListener(this);
        time3 = (TextView)findViewById(R.id.time4);
        time3.setOnClickListener(this);
        bottomSheet = (BottomSheetLayout)findViewById(R.id.bottomsheet);
        group0 = (TextView)findViewById(R.id.group1);
        group0.setOnClickListener(this);
        group1 = (TextView)findViewById(R.id.group2);
        group1.setOnClickListener(this);
        group2 = (TextView)findViewById(R.id.group3);
        group2.setOnClickListener(this);
        findViewById(R.id.button1).setOnClickListener(this);
        findViewById(R.id.button2).setOnClickListener(this);
        refreshUI();
    }

    /**
     * Records which slot the open picker edits; the picker's callback writes into
     * dates[dateIndex].
     */
    private int dateIndex;
    private void onTimeClick(int index){
        this.dateIndex = index;
        showTimePicker();
    }
    /**
     * A lower level can only be opened once its parent has a real choice. The cache key is 0 for
     * the top level, otherwise the parent's parsed id. For example, with level 0 set to id "12",
     * clicking level 1 looks up key 12. A cache hit opens the menu at once; a miss fetches the
     * list first.
     */
    private void onGroupIdClick(int index){
        if(index!=0 && this.selects[index-1]==all[index-1]){
            ToastUtils.showToastShort(this, R.string.please_select_parent_category_first);
            return;
        }
        int parentId = index==0?0:Common.tryParseInt(selects[index-1].id, -1);
        ArrayList<GroupId> ids = groupIds.get(parentId);
        if(ids!=null){
            showMenus(index, ids);
        }else {
            query(index);
        }
    }
    /**
     * The menu lists the level's placeholder first, then the fetched entries. `currSelected` is
     * captured when the menu is built and lets the view holders tick the entry that was current at
     * that moment.
     */
    private void showMenus(int index, ArrayList<GroupId> ids) {
        GroupId currSelected = selects[index];
        MenuSheetView menuSheetView =
                new MenuSheetView<GroupId>(AdvanceFilterActivity.this, R.string.please_select, new MenuSheetView.OnMenuItemClickListener<GroupId>() {
                    @Override
                    public boolean onMenuItemClick(GroupId groupId) {
                        // Picking the entry that is already selected (same reference) changes
                        // nothing, but the sheet is still dismissed. Picking a different entry
                        // clears deeper levels, e.g. a new level-0 choice resets levels 1 and 2.
                        if(selects[index]!=groupId) {
                            selects[index] = groupId;
                            for (int i = index+1; i < 3; i++) {
                                if(selects[i]!=all[i]){
                                    selects[i] = all[i];
                                }
                            }
                            refreshUI();
                        }
                        if (bottomSheet.isSheetShowing()) {
                            bottomSheet.dismissSheet();
                        }
                        return true;
                    }
                }) {

                    @Override
                    protected ViewHolder<GroupId> newViewHolder(View view) {
                        return new NormalViewHolder(view, currSelected);
                    }
                };

        java.util.ArrayList<GroupId> list = new ArrayList<>();
        list.add(all[index]);
        if(ids!=null) list.addAll(ids);
        menuSheetView.showWithData(bottomSheet, list);
    }

    /**
     * A slot with no date shows an empty field rather than a formatted date.
     */
    private void refreshDateUI(TextView tv, Date date){
        if(date!=null){
            tv.setText(Common.getDateStr(date, "yyyy-MM-dd HH:mm"));
        }else {
            tv.setText("");
        }
    }
    /**
     * The text updates wait until the current looper's queue is idle. Returning false removes the
     * handler after one run, so each call updates once, using the state at that moment.
     */
    private void refreshUI(){
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            public final boolean queueIdle() {
                refreshDateUI(time0, dates[0]);
                refreshDateUI(time1, dates[1]);
                refreshDateUI(time2, dates[2]);
                refreshDateUI(time3, dates[3]);
                group0.setText(selects[0].name);
                group1.setText(selects[1].name);
                group2.setText(selects[2].name);
                return false;
            }
        });
    }
    /**
     * Fetches the children of the parent for level `index`: parent "0" for the top level,
     * otherwise the id of the selection one level up. The loading indicator is hidden on both
     * success and failure.
     */
    private void query(final int index){
        showLoading();
        String parentId;
        if(index==0) parentId ="0";
        else {
            parentId = selects[index-1].id;
        }
        // A parent id of "-1" is rejected before any request is sent.
        if("-1".equals(parentId)) throw  new NullPointerException("parentId cannot be empty");
        final String finalParentId = parentId;
        new CloudOfficeController().groupId(this.classify, parentId, new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        ToastUtils.showToastShort(AdvanceFilterActivity.this, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Runs off the UI thread; the cache write and UI work are posted back. A null parse
                // result is cached as an empty list, so the same parent is not requested again.
                String str = response.body().string();
                final ArrayList<GroupId> arrayList = new ArrayList<>();
                List<GroupId> groups = GroupId.parse(str);
                if(groups!=null) arrayList.addAll(groups);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The key uses the same tryParseInt as the lookup in onGroupIdClick, so
                        // the next click on this level is served from the cache.
                        groupIds.put(Common.tryParseInt(finalParentId, -1), arrayList);
                        hideLoading();
                        showMenus(index, arrayList);
                    }
                });
            }
        });
    }
    /**
     * Binds one menu row. The tick mark uses equals() against the selection captured when the menu
     * opened, while the click handler compares by reference.
     */
    private class NormalViewHolder implements MenuSheetView.ViewHolder<GroupId> {

        final ImageView select;
        final TextView label;
        final GroupId oldSelect;

        NormalViewHolder(View view, GroupId oldSelect) {
            select = (ImageView) view.findViewById(R.id.select);
            label = (TextView) view.findViewById(R.id.label);
            this.oldSelect = oldSelect;
        }

        public void bindView(GroupId item) {
            if (item.equals(oldSelect)) select.setVisibility(View.VISIBLE);
            else select.setVisibility(View.INVISIBLE);
            label.setText(item.name);
        }
    }
    /**
     * Publishes the current choices as the shared filter, which init reads back the next time this
     * screen opens.
     */
    private void refreshFilter(){
        MyApprovalActivity.filter = new CloudOfficeController.AdvanceFilter(selects, dates);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.time1:onTimeClick(0);break;
            case R.id.time2:onTimeClick(1);break;
            case R.id.time3:onTimeClick(2);break;
            case R.id.time4:onTimeClick(3);break;
            case R.id.group1:onGroupIdClick(0);break;
            case R.id.group2:onGroupIdClick(1);break;
            case R.id.group3:onGroupIdClick(2);break;
            // Reset only clears the on-screen state; MyApprovalActivity.filter stays unchanged
            // until the confirm button is pressed.
            case R.id.button1:
                dates[0] = null;
                dates[1] = null;
                dates[2] = null;
                dates[3] = null;
                selects[0] = all0;
                selects[1] = all1;
                selects[2] = all2;
                refreshUI();
                break;
            case R.id.button2:
                refreshFilter();
                // The result carries the launching intent back, so the caller receives its own
                // "type" extra.
                setResult(RESULT_OK, getIntent());
                finish();
                break;
        }
    }



    TimePickerView pvCustomTime;

    /**
     * A start slot (even index) may range from 1 January 2017 (Calendar month 0) up to its end
     * slot, or up to now if the end is empty. An end slot (odd index) may range from its start
     * slot, or from 1 January 2017, up to now. The picker opens on whichever partner date is set,
     * otherwise on now. For example, with dates[0] set, editing slot 1 opens at dates[0] and
     * cannot go earlier.
     */
    private void showTimePicker(){
        //时间选择器
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        Date startd = null;
        if(dateIndex%2==1) startd = dates[dateIndex-1];
        if(startd!=null) {
            selectedDate.setTime(startd);
            startDate.setTime(startd);
        }else {
            startDate.set(2017, 0, 1);
        }
        Calendar endd = Calendar.getInstance();
        Date endDate_ = null;
        if(dateIndex%2==0 && dateIndex<dates.length-1) endDate_ = dates[dateIndex+1];
        if(endDate_!=null) {
            selectedDate.setTime(endDate_);
            endd.setTime(endDate_);
        }

        pvCustomTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                dates[dateIndex] = date;
                AdvanceFilterActivity.this.refreshUI();
            }
        })
                .setDate(selectedDate)
                .setRangDate(startDate, endd)
                .setContentSize(18)
                .setType(new boolean[]{true, true, true, true, true, false})
                .setLabel(AdvanceFilterActivity.this.getString(R.string.year),
                        AdvanceFilterActivity.this.getString(R.string.month),
                        AdvanceFilterActivity.this.getString(R.string.day),
                        AdvanceFilterActivity.this.getString(R.string.hour),
                        AdvanceFilterActivity.this.getString(R.string.minute),
                        AdvanceFilterActivity.this.getString(R.string.second))
                .setLineSpacingMultiplier(1.2f)
                .setTextXOffset(0, 0, 0, 0, 0, 0)
                .isCenterLabel(true)
                .setDividerColor(0xFF24AD9D)
                .build();


        pvCustomTime.show();
    }
}
