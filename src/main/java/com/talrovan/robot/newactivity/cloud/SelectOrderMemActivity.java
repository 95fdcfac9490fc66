/*
 * Hosts an employee picker that is started for a result in multi-pick (type 5) or single-pick
 * (type 6) mode and builds its list fragment from the intent extras. The request code, passed
 * again as "titlename", picks the header title and, in multi-pick mode, the selectType handed to
 * the fragment. In multi-pick mode a local broadcast receiver is registered, and it rebuilds the
 * selected-names line from the shared OrderSelected list whenever refreshSelectCount is called. A
 * one-shot idle handler sends the first such broadcast, and onDestroy unregisters the receiver.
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
import com.talrovan.robot.view.customeview.SearchLayout;

public class SelectOrderMemActivity extends BaseActivity {

    /**
     * Both flags stay false when the type extra is neither 5 nor 6; then a title is set only if
     * the request code matches an approver or copier code.
     */
    private boolean isSelectEmps = false;
    private boolean isSelectEmp = false;
    private Button button;
    private String ppId, ppName;
    private TextView tvSelected;

    private SearchLayout searchLayout;

    /**
     * 0 unless multi-pick with an approver code (1) or a copier code (2); forwarded to the
     * fragment.
     */
    private int selectType;

    /**
     * tag is both the request code and the "titlename" extra, so 4512 or 4515 gives the approver
     * title and 4513 or 4516 the copier title; dorg travels as the Serializable "id" extra and
     * reaches the fragment.
     */
    public static void selectEmps(Activity from, String ppId, String ppName, SelectedOrderMembersActivity.Emp2 dorg, int tag) {
        Intent intent = new Intent(from, SelectOrderMemActivity.class);
        intent.putExtra("type", 5);
        intent.putExtra("ppId", ppId);
        intent.putExtra("name", ppName);
        intent.putExtra("titlename", tag);
        intent.putExtra("id", dorg);
        from.startActivityForResult(intent, tag);
    }

    /**
     * Like selectEmps but type 6: the names line is never refreshed, the removal entry is hidden
     * and selectType stays 0.
     */
    public static void selectEmp(Activity from, String ppId, String ppName, SelectedOrderMembersActivity.Emp2 dorg, int tag) {
        Intent intent = new Intent(from, SelectOrderMemActivity.class);
        intent.putExtra("type", 6);
        intent.putExtra("ppId", ppId);
        intent.putExtra("name", ppName);
        intent.putExtra("titlename", tag);
        intent.putExtra("id", dorg);
        from.startActivityForResult(intent, tag);
    }

    @Override
    protected void init() {
        setContentView(R.layout.activity_selectgroupmember);
        super.init();
        int type = getIntent().getIntExtra("type", 0);//是否多选
        isSelectEmps = type == 5;
        isSelectEmp = type == 6;

        ppId = getIntent().getStringExtra("ppId");
        // ppId is required, so a missing extra throws and the screen fails to start; a missing
        // name just becomes an empty string.
        if (ppId == null) {
            throw new NullPointerException("ppId cannot be empty");
        }
        ppName = getIntent().getStringExtra("name");
        if (ppName == null) {
            ppName = "";
        }
        selectType = 0;

        // the request code decides the title: approver or copier picker
        int titlename = getIntent().getIntExtra("titlename", 0);
        // Example: selectEmps with 4515 gives the approver title and selectType 1; selectEmp with
        // 4515 gives the same title but selectType 0; selectEmp with any other code falls through
        // to the transferer title.
        if (4512 == titlename || 4515 == titlename) {
            setAppHeaderComponentTitle(R.string.select_approvor);

            if (isSelectEmps) {
                selectType = 1;
            }

        } else if (4513 == titlename || 4516 == titlename) {
            setAppHeaderComponentTitle(R.string.select_copier);

            if (isSelectEmps) {
                selectType = 2;
            }
        } else if (isSelectEmp) {
            setAppHeaderComponentTitle(R.string.select_transferer);
        }

        if (isSelectEmps) {
            // Returning false makes this run once, when the queue next goes idle after init, by
            // which time regist() below has registered the receiver that the broadcast reaches.
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    refreshSelectCount(SelectOrderMemActivity.this);
                    return false;
                }
            });
        }

        searchLayout = findViewById(R.id.searchLayout);
        searchLayout.overrideClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtils.showToastShort(SelectOrderMemActivity.this, R.string.unsupport_function);
            }
        });

        findViewById(R.id.spinner).setVisibility(View.GONE);

        button = findViewById(R.id.commit);
        button.setText(R.string.submit);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is the intent this screen was started with; no selection extras are
                // added here.
                setResult(Activity.RESULT_OK, getIntent());
                finish();
            }
        });

        tvSelected = findViewById(R.id.tvSelected);

        initFragment();

        View gotoDelete = findViewById(R.id.gotoDelete);
        // Single-pick mode hides the way to the removal screen; in other modes that screen's
        // removals call refreshSelectCount, which updates this screen's names line.
        if (isSelectEmp) {
            gotoDelete.setVisibility(View.GONE);
        } else {
            gotoDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SelectedOrderMembersActivity.start(SelectOrderMemActivity.this);
                }
            });
        }
        if (isSelectEmps) {
            regist();
        }
    }

    private void initFragment() {
        // The "id" extra is cast to Emp2, so a different Serializable type there fails the cast.
        SelectEmpListFragment3 fragment = SelectEmpListFragment3.newInstance(ppId, ppName, (SelectedOrderMembersActivity.Emp2) getIntent().getSerializableExtra("id"), selectType);
        getSupportFragmentManager().beginTransaction().add(R.id.containter, fragment).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Does nothing when no receiver was registered, as in single-pick mode.
        unregist();
    }

    class SelectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            tvSelected.setText(makeText());
        }

        /**
         * Each showable entry's name is followed by ", ", so the text keeps a trailing separator:
         * entries A and B give "A, B, ". A null or empty list gives an empty string.
         */
        private String makeText() {
            StringBuilder builder = new StringBuilder();
            if (SelectedOrderMembersActivity.OrderSelected.INSTANCE.orderEmps != null) {
                for (SelectedOrderMembersActivity.Emp2 emp : SelectedOrderMembersActivity.OrderSelected.INSTANCE.orderEmps) {
                    if (SelectedOrderMembersActivity.Emp2.showable(emp.role, emp.oldRole)) {
                        builder.append(emp.name).append(", ");
                    }
                }
            }
            return builder.toString();
        }
    }

    private SelectReceiver receiver;

    private void regist() {
        receiver = new SelectReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ntf.slt");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    private void unregist() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * The broadcast reaches receivers through the "ntf.slt" action matched by regist()'s filter,
     * so any registered picker screen in the process updates.
     */
    public static void refreshSelectCount(Context context) {
        Intent intent = new Intent(context, SelectReceiver.class);
        intent.setAction("ntf.slt");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
