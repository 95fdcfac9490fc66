/*
 * A screen for choosing departments, employees or roles within the organisation ppId. It hosts
 * SelectContactListFragment and keeps the chosen SelectResult entries in data, which getData
 * exposes. A local broadcast with action "ntf.slt" refreshes the tvSelected summary: init
 * registers the receiver, onDestroy unregisters it, refreshSelectCount sends the broadcast, and
 * one send is queued for when the main queue first goes idle. Types 1 to 3 hide gotoDelete and
 * wire no submit; every other type wires the commit button, which returns data as an ArrayList
 * under "content".
 */
package com.talrovan.robot.newactivity.cloud;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.approval.CContactList.SelectResult;
import com.talrovan.robot.view.customeview.SearchLayout;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class SelectContactListActivity extends BaseActivity {

    private SelectReceiver receiver;

    /**
     * Types 1 to 3 take the branch that hides gotoDelete; 4 to 6, and any other value including
     * the default 0, take the commit-button branch.
     */
    public static final int TYPE_SELECTDEPT = 1;
    public static final int TYPE_SELECTEMP = 2;
    public static final int TYPE_SELECTROLE = 3;
    public static final int TYPE_SELECTDEPTS = 4;
    public static final int TYPE_SELECTEMPS = 5;
    public static final int TYPE_SELECTROLES = 6;

    private SearchLayout searchLayout;
    private Button button;

    private TextView tvSelected;

    /**
     * ppName travels under "name"; data seeds the preselected entries; the id extra is not read in
     * this class.
     */
    public static void startForResult(Activity context, int type, String ppId, String ppName, ArrayList<SelectResult> data, String titlename, String id, int rc) {
        Intent intent = new Intent(context, SelectContactListActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("ppId", ppId);
        intent.putExtra("name", ppName);
        intent.putExtra("content", data);
        intent.putExtra("titlename", titlename);
        context.startActivityForResult(intent, rc);
    }

    private String ppId;
    private String ppName;
    private int selectType;
    /**
     * LinkedHashSet keeps insertion order for the summary text and the returned list, and drops
     * entries equal by SelectResult's equals and hashCode.
     */
    private LinkedHashSet<SelectResult> data = new LinkedHashSet<>();

    @Override
    protected void init() {
        setContentView(R.layout.activity_selectgroupmember);
        super.init();
        selectType = getIntent().getIntExtra("type", 0);
        ppId = getIntent().getStringExtra("ppId");
        // ppId is required: launching without it makes init throw, while a missing name falls back
        // to "".
        if (ppId == null) {
            throw new NullPointerException("ppId cannot be empty");
        }
        ppName = getIntent().getStringExtra("name");
        if (ppName == null) {
            ppName = "";
        }
        ArrayList<SelectResult> a = getIntent().getParcelableArrayListExtra("content");
        if (a != null) {
            data.addAll(a);
        }
        setAppHeaderComponentTitle(getIntent().getStringExtra("titlename"));
        searchLayout = (SearchLayout) findViewById(R.id.searchLayout);
        searchLayout.overrideClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtils.showToastShort(SelectContactListActivity.this, R.string.unsupport_function);
            }
        });
        findViewById(R.id.spinner).setVisibility(View.GONE);
        switch (selectType) {
            case TYPE_SELECTDEPT:
            case TYPE_SELECTEMP:
            case TYPE_SELECTROLE:
                findViewById(R.id.gotoDelete).setVisibility(View.GONE);
                break;
            default:
                button = (Button) findViewById(R.id.commit);
                button.setText(R.string.submit);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Copied into an ArrayList for the result extra, leaving data itself
                        // unchanged.
                        ArrayList<SelectResult> _d = new ArrayList<>();
                        _d.addAll(data);
                        finishWithResult(SelectContactListActivity.this, _d);
                    }
                });
                break;
        }
        tvSelected = (TextView) findViewById(R.id.tvSelected);

        // The receiver is registered before the idle handler can fire, so the first refresh
        // broadcast has a listener.
        initFragment();
        regist();
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                refreshSelectCount(SelectContactListActivity.this);
                // Returning false removes the idle handler after its single run.
                return false;
            }
        });

    }

    /**
     * Writes the list into the activity's own intent under "content", replacing the input list,
     * then returns RESULT_OK and finishes.
     */
    public static void finishWithResult(Activity activity, ArrayList<SelectResult> s) {
        Intent intent = activity.getIntent();
        intent.putExtra("content", s);
        activity.setResult(RESULT_OK, intent);
        activity.finish();
    }

    private void initFragment() {
        SelectContactListFragment fragment = SelectContactListFragment.newInstance(ppId, ppName, selectType);
        getSupportFragmentManager().beginTransaction().add(R.id.containter, fragment).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregist();
    }

    private void regist() {
        receiver = new SelectReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ntf.slt");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    private void unregist() {
        // The null check and reset let unregist run more than once without a second unregister
        // call.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Sent through LocalBroadcastManager, so it reaches only receivers registered in this process
     * for "ntf.slt".
     */
    public static void refreshSelectCount(Context context) {
        Intent i = new Intent(context, SelectReceiver.class);
        i.setAction("ntf.slt");
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    public LinkedHashSet<SelectResult> getData() {
        return data;
    }

    class SelectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            tvSelected.setText(makeText());
        }

        /**
         * Joins the names in set order with a trailing separator: names "A" and "B" give "A, B, ",
         * and an empty set gives "".
         */
        private String makeText() {
            StringBuilder sb = new StringBuilder();
            if (data != null) {
                for (SelectResult s : data) {
                    sb.append(s.getName()).append(", ");
                }
            }
            return sb.toString();
        }

    }

}
