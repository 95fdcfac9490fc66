package com.talrovan.robot.view.activity.cloud;

import android.content.Context;
import android.content.Intent;

import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.fragment.PersonFragment2;

/**
 * 消息：承载会话列表 PersonFragment2
 */
public class CommonPersonCpActivity2 extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, CommonPersonCpActivity2.class));
    }

    @Override
    protected void init() {
        super.init();
        // The fragment brings its own header, so it fills the whole content area.
        if (bundle == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new PersonFragment2()).commit();
        }
    }
}
