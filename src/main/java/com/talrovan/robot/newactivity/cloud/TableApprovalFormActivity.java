/*
 * Shows the fields of one table from the approval form being started. It reads them from
 * StartApprovalActivity's static table map by the table id in the intent, makes no network
 * request, and sends a refresh event on the RxBus when it is destroyed.
 */
package com.talrovan.robot.newactivity.cloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.MessageQueue;

import com.talrovan.robot.R;
import com.talrovan.robot.common.rx.RxBusEvt2;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.controller.CloudOfficeController;

import java.util.List;

public class TableApprovalFormActivity extends BaseApprovalContainerActivity {

    private static final String EXTRA_TABLEID = "tableId";
    private int tableId;
    private List<CloudOfficeController.FormField> data;
    private String ppId;
    private String ppName;

    public static void startForResult(Activity context, int tableId, String name, String ppid, String ppname, int requestCode) {
        Intent intent = new Intent(context, TableApprovalFormActivity.class);
        intent.putExtra(EXTRA_TABLEID, tableId);
        intent.putExtra("titlename", name);
        intent.putExtra("ppId", ppid);
        intent.putExtra("name", ppname);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected String getPPId() {
        return ppId;
    }

    @Override
    protected String getPPName() {
        return ppName;
    }

    @Override
    protected void init() {
        super.init();
        // -1 is the default when the extra is missing; getTableFields returns null when the map is
        // null or holds no list for the id.
        tableId = getIntent().getIntExtra(EXTRA_TABLEID, -1);
        data = StartApprovalActivity.getTableFields(tableId);
        ppId = getIntent().getStringExtra("ppId");
        ppName = getIntent().getStringExtra("name");
        // ppId and ppName are read before this check, and the screen finishes at once when no
        // field list was found.
        if (data == null) {
            finish();
            return;
        }
        getAppHeaderComponent().setTitleText(getIntent().getStringExtra("titlename"));
        // 在主线程空闲时一次性添加所有组件
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                boolean firstField = true;
                for (CloudOfficeController.FormField item : data) {
                    createAndAddComponent(item, firstField);
                    firstField = false;
                }
                return false;/*只执行一次*/
            }
        });
    }

    @Override
    protected void requestDataAndUpdateUI() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The event is sent whenever the screen is destroyed, whether or not any field was edited.
        RxEvents conf = new RxEvents("frm.clc.rfh", null);
        RxBusEvt2.getInstance().send(conf);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_approval_table_component;
    }
}
