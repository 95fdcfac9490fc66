/*
 * Shows the inherited PublicFraCommonActivity screen under its own class, and sets the
 * business-circle string as the header title once the superclass init has run.
 */
package com.talrovan.robot.view.activity.cloud;

import android.content.Context;
import android.content.Intent;

import com.talrovan.robot.R;

/**
 * 业务圈：PublicFraCommonActivity（关注的云企业及其最近消息）
 */
public class CommonPublicCpActivity2 extends PublicFraCommonActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, CommonPublicCpActivity2.class));
    }

    @Override
    public void init() {
        super.init();
        appHeaderComponent.setTitleText(getString(R.string.business_circle));
    }
}
