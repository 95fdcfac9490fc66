/*
 * Shows a cloud company scene opened from elsewhere, keyed by a pubActId passed as the "ppId"
 * extra. start makes sure the company record can be found locally, either by looking it up or by
 * saving it, and only then launches the activity. init places a ComFragment built from that id.
 * The fragment's header button opens CloudCardActivity with the TOCLOUDCOMPANYINFO request code,
 * and the activity closes itself when a result with that code reports a deletion.
 */
package com.talrovan.robot.view.activity.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.dbopration.DbOperation;
import com.talrovan.robot.newactivity.cloud.CloudCardActivity;
import com.talrovan.robot.newdb.CloudCompanyDB;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.fragment.MyComFragment3;

/**
 * 云工厂：用于展示别处跳转过来的云场景
 */
public class CommonCloudCpActivity2 extends BaseActivity {

    /**
     * Request code used by the fragment's header callback and checked in onActivityResult, so the
     * two must stay equal.
     */
    private static final int TOCLOUDCOMPANYINFO = 293;


    public static void start(Context context, CloudCompanyDB cloudCompanyDB) {
        if (cloudCompanyDB != null) {
            long pubActId = cloudCompanyDB.getPubActId();
            // save() runs only when the lookup returns null. If the save result fails
            // Common.validDBId, no activity is started and the call does nothing.
            if (DbOperation.getPublicById(pubActId) != null || Common.validDBId(cloudCompanyDB.save())) {
                context.startActivity(new Intent(context, CommonCloudCpActivity2.class).putExtra("ppId", pubActId));
            }
        }
    }

    @Override
    protected void init() {
        setContentView(R.layout.activity_cloud_module2);
        super.init();
        // The id falls back to -1 when the extra is absent, and that value reaches the fragment
        // unchanged.
        long ppId = getIntent().getLongExtra("ppId", -1);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, ComFragment.newInstance(ppId)).commit();
    }


    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // The activity finishes only for this request code when the returned "delete" extra equals
        // "delete". Other results leave it open.
        if(requestCode == TOCLOUDCOMPANYINFO && data!=null&&data.getStringExtra("delete").equals("delete")){
            finish();
        }

    }

    public static class ComFragment extends MyComFragment3 {
        private long ppid;


        public static ComFragment newInstance(long ppId) {
            ComFragment fragment = new ComFragment();
            Bundle args = new Bundle();
            args.putLong("ppId", ppId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // ppid is assigned before super.onCreate, so any initPPID call made from there already
            // returns it.
            ppid = getArguments().getLong("ppId", -1);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected long initPPID() {
            return ppid;
        }

        @Override
        protected void initAppHeaderComponent() {
            super.initAppHeaderComponent();
            headerComponent.setLeftViewHidden(0);
            headerComponent.setOkImage(R.drawable.selector_appheader_com);
            headerComponent.setCallback(new com.talrovan.robot.interfaces.Callback() {
                @Override
                public void call(Object o) {
                    // Passes the host activity and the shared request code, so a deletion result
                    // can finish it.
                    CloudCardActivity.start_FromCommonCloudCp_ForResult(getActivity(),ppid,TOCLOUDCOMPANYINFO);
                }
            });
        }

    }
}
