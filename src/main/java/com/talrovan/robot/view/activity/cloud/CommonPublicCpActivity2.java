package com.talrovan.robot.view.activity.cloud;

import android.content.Context;
import android.content.Intent;

import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.fragment.PublicFragment3_2;

/**
 * 业务圈：承载关注的云企业及其最近消息 PublicFragment3_2
 */
public class CommonPublicCpActivity2 extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, CommonPublicCpActivity2.class));
    }

    @Override
    protected void init() {
        super.init();
        // The fragment brings its own header, so it fills the whole content area.
        if (bundle == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new PublicFragment3_2()).commit();
        }
    }
}
