/*
 * A single-field text editor returned for a result: the header title comes from "titlename", the
 * field is prefilled from "content", and saving writes the edited text back into the launching
 * intent as "content" and returns that intent with RESULT_OK. Because the same intent is returned,
 * the "id" and "titlename" extras go back unchanged, so the caller can tell which field was
 * edited.
 */
package com.talrovan.robot.newactivity.cloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.talrovan.robot.R;
import com.talrovan.robot.view.activity.base.BaseActivity;

public class EditApprovalFormActivity extends BaseActivity {
    public static void start(Activity activity,String id,String title_name,String content,int requestCode) {
        Intent intent = new Intent(activity, EditApprovalFormActivity.class);
        intent.putExtra("content", content);
        intent.putExtra("id", id);
        intent.putExtra("titlename", title_name);
        activity.startActivityForResult(intent, requestCode);
    }
    private EditText et;
    @Override
    protected void init() {
        setContentView(R.layout.activity_edit_grpnotice);
        super.init();

        Intent intent=getIntent();
        String title_name=intent.getStringExtra("titlename");

        getAppHeaderComponent().setTitleText(title_name);
        // Save starts disabled; the TextWatcher turns it on while the field is non-empty and off
        // when it is cleared.
        getAppHeaderComponent().enableRightText(false);
        getAppHeaderComponent().setOkText(getString(R.string.save));
        getAppHeaderComponent().setCallback(new com.talrovan.robot.interfaces.Callback() {
            @Override
            public void call(Object obj) {
                Intent intent = getIntent();
                // Writes into the launching intent itself, so the returned data is that intent
                // plus the new text.
                intent.putExtra("content", et.getText().toString());
                setResult(Activity.RESULT_OK, getIntent());
                finish();
            }
        });
        et=(EditText)findViewById(R.id.edit);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                getAppHeaderComponent().enableRightText(s.toString().length()>0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Runs once, at the first idle moment after init. Appending non-empty content fires
        // onTextChanged, which enables save for prefilled text.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                Intent intent = getIntent();
                String content = intent.getStringExtra("content");
                if (content != null) {
                    et.append(content);
                }
                et.requestFocus();
                return false;
            }
        });
    }
}
