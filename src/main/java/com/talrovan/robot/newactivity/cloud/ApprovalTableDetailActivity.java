/*
 * Shows a read-only list of approval detail rows passed through the intent, under the given title,
 * laid out with the ApprovalDetailActivity helpers.
 */
package com.talrovan.robot.newactivity.cloud;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import com.talrovan.robot.R;
import com.talrovan.robot.controller.CloudOfficeController;
import com.talrovan.robot.view.activity.base.BaseActivity;

import java.util.ArrayList;

public class ApprovalTableDetailActivity extends BaseActivity {

    public static void start(Context context, String s, ArrayList<CloudOfficeController.ApprovalDetail> content){
        Intent intent = new Intent(context,ApprovalTableDetailActivity.class);
        intent.putExtra("titlename",s);
        intent.putExtra("content",content);
        context.startActivity(intent);
    }

    @Override
    protected void init() {
        setContentView(R.layout.activity_approval_tabledetail);
        super.init();

        // Without the "content" list there is nothing to show, so the screen closes at once.
        ArrayList<CloudOfficeController.ApprovalDetail> details = getIntent().getParcelableArrayListExtra("content");
        if (details == null){
            finish();
            return;
        }
        setAppHeaderComponentTitle(getIntent().getStringExtra("titlename"));
        LinearLayout layout = (LinearLayout) findViewById(R.id.container);
        // One width is computed over all rows before any row is built, so every title column lines
        // up.
        int w = ApprovalDetailActivity.calcDetailTitlesWidth(layout, details);
        for (CloudOfficeController.ApprovalDetail detail : details){
            ApprovalDetailActivity.createDetail(detail.getType(), layout, detail, null, w);
        }
    }
}
