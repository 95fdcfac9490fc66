/*
 * Shows a text field with a header OK button labelled "提交"; pressing it shows a loading view and
 * closes the screen.
 */
package com.talrovan.robot.newactivity.me;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.talrovan.robot.R;
import com.talrovan.robot.interfaces.Callback;
import com.talrovan.robot.view.activity.base.BaseActivity;

import java.util.Timer;

public class JuBaoActivity extends BaseActivity {

    private EditText editText;
    Timer timer;
    @Override
    protected void init() {
        setContentView(R.layout.activity_ju_bao);
        super.init();

        editText = findViewById(R.id.edit);

        getAppHeaderComponent().setOkText("提交");
        getAppHeaderComponent().setCallback(new Callback() {
            @Override
            public void call(Object obj) {
                showLoading();
                finish();
            }
        });
    }

    /**
     * Starts the screen with the member id in the "memId" extra; the shown code never reads that
     * extra back.
     */
    public static void sendText(Context content,String memId){
        Intent intent = new Intent(content, JuBaoActivity.class);
        intent.putExtra("memId",memId);
        content.startActivity(intent);
    }

}
