/*
 * Shows the last sign-up step. The company name and the ppId passed in by start are displayed, and
 * both the back action and the header's finish action start MainActivity.
 */
package com.talrovan.robot.view.activity.cloud;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.interfaces.Callback;
import com.talrovan.robot.view.activity.MainActivity;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.component.AppHeaderComponent;

public class RegistCloudResultActivity2 extends BaseActivity {

    /**
     * Takes ppId as a primitive long, so init always finds a numeric extra when started through
     * here.
     */
    public static void start(Context context, String cloudName, long ppId) {
        Intent intent = new Intent(context, RegistCloudResultActivity2.class);
        intent.putExtra(EXTRA_CLOUDNAME, cloudName);
        intent.putExtra(EXTRA_PPID, ppId);
        context.startActivity(intent);
    }

    private final static String EXTRA_CLOUDNAME = "cloudname";
    private final static String EXTRA_PPID = "ppid";

    @Override
    protected void init() {
        setContentView(R.layout.activity_registcloud_third);
        super.init();
        getAppHeaderComponent().setLeftCallListener(new AppHeaderComponent.LeftCallListener() {
            @Override
            public void leftback() {
                Intent intent = new Intent(RegistCloudResultActivity2.this, MainActivity.class);
                startActivity(intent);
            }
        });
        // The header's OK slot is relabelled with the finish string, and its callback starts
        // MainActivity.
        getAppHeaderComponent().setOkText(getString(R.string.finish));
        getAppHeaderComponent().setCallback(new Callback() {
            @Override
            public void call(Object obj) {
                Intent intent = new Intent(RegistCloudResultActivity2.this, MainActivity.class);
                startActivity(intent);
            }
        });
        String cloudName = getIntent().getStringExtra(EXTRA_CLOUDNAME);
        // Missing extras give 0, which String.valueOf shows as "0"; a missing name is passed to
        // setText as null.
        Long ppId = getIntent().getLongExtra(EXTRA_PPID,0);
        ((TextView) findViewById(R.id.regist_cloud_name)).setText(cloudName);
        ((TextView) findViewById(R.id.regist_cloud_ppid)).setText(String.valueOf(ppId));

    }


}
