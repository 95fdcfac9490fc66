/*
 * Shows the attendance rules of a plan for the current member. Started with a plan id, it fetches
 * the member's job info and the plan's rules one after the other on a background thread, then on
 * the UI thread fills the name, group, avatar, rule times and description, stopping with a toast
 * when either fetch returns null.
 */
package com.talrovan.robot.newactivity.cloud;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.ExecutorsUtils;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.common.utils.dbopration.DbOperation;
import com.talrovan.robot.controller.PunchCardController;
import com.talrovan.robot.newdb.DZRMemberDB;
import com.talrovan.robot.view.activity.base.BaseActivity;

public class PunchCardRuleActivity extends BaseActivity {

    private String ppId;
    private ImageView avatar;
    private TextView name;
    private TextView group;
    private TextView rule;
    private TextView description;
    private PunchCardController httpController = new PunchCardController();

    /**
     * Started without waiting for a result.
     */
    public static void start(Context ctx, String ppId) {
        Intent i = new Intent(ctx, PunchCardRuleActivity.class).putExtra("ppId", ppId);
        ctx.startActivity(i);
    }

    @Override
    protected void init() {
        setContentView(R.layout.activity_punchcard_rule);
        super.init();
        getAppHeaderComponent().setTitleText("考勤规则");
        ppId = getIntent().getStringExtra("ppId");
        name = findViewById(R.id.name);
        group = findViewById(R.id.info);
        avatar = findViewById(R.id.avatar);
        rule = findViewById(R.id.rule);
        description = findViewById(R.id.description);
        requestAll();
    }

    private void requestAll() {
        showLoading();
        ExecutorsUtils.execute(new Runnable() {
            @Override
            public void run() {
                // A missing or non-numeric plan id becomes 0 for the rules request, while the
                // job-info request is given the raw string.
                final long planId = Common.tryParseLong(ppId, 0L);
                final long mId = Common.getUserMemId();
                final PunchCardController.JobInfo memInfo = httpController.getJobInfo(String.valueOf(mId), ppId);
                final PunchCardController.Rules rules = httpController.getPunchCardRules(planId, mId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // the screen may have closed while the requests ran
                        if (!ableUpdate()) {
                            return;
                        }
                        // Without job info nothing is filled; without rules only the name is
                        // filled.
                        if (memInfo == null) {
                            ToastUtils.showToastShort(PunchCardRuleActivity.this, "获取用户信息失败");
                            return;
                        }
                        name.setText(memInfo.name);
                        if (rules == null) {
                            ToastUtils.showToastShort(PunchCardRuleActivity.this, "获取打卡规则失败");
                            return;
                        }
                        group.setText(rules.getGroupName());
                        // The avatar comes from the locally stored member record, not from the
                        // fetched job info, and is skipped when no record is found.
                        DZRMemberDB db = DbOperation.queryBaseDBByMemId();
                        if (db != null) {
                            Glide.with(PunchCardRuleActivity.this).load(db.getAvatar()).into(avatar);
                        }
                        rule.setText(rules.getRuleTimeStr());
                        description.setText(rules.getDescription());
                    }
                });
            }
        });
    }


}
