package com.talrovan.robot.view.activity;

import android.view.View;

import com.talrovan.robot.R;
import com.talrovan.robot.newactivity.me.LoginActivity;
import com.talrovan.robot.view.activity.base.BaseActivity;

/**
 * 登录失效: tells the user the session has ended; the button (and back) lead to the login screen,
 * closing the screens behind.
 */
public class AgainLoginActivity extends BaseActivity {

    @Override
    protected void init() {
        setContentView(R.layout.activity_again_login);
        super.init();
        findViewById(R.id.btnAgainLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relogin();
            }
        });
    }

    @Override
    public void onBackPressed() {
        relogin();
    }

    private void relogin() {
        LoginActivity.startClearBefore(this);
        finish();
    }
}
