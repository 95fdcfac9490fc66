/*
 * Text editor returned for a result, like EditApprovalFormActivity but without the idle handler.
 * The title comes from "titlename", and the prefill from "content" is appended synchronously after
 * the TextWatcher is attached. Save is enabled only for non-empty text. Saving puts the text back
 * into the launching intent and finishes with RESULT_OK, so "id" and "titlename" return unchanged.
 */
package com.talrovan.robot.newactivity.cloud;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.talrovan.robot.R;
import com.talrovan.robot.view.activity.base.BaseActivity;

public class FullEditActivity extends BaseActivity {
    /**
     * The argument order differs from EditApprovalFormActivity.start: title, content, id.
     */
    public static void startForResult(Activity activity, String titleName, String content, String id,int requestCode) {

        Intent intent = new Intent(activity, FullEditActivity.class);
        intent.putExtra("titlename", titleName);

        intent.putExtra("content", content);
        intent.putExtra("id", id);

        activity.startActivityForResult(intent, requestCode);
    }
    private String getTitleName() {
        return getIntent().getStringExtra("titlename");
    }
    private EditText editText;
    @Override
    protected void init() {
        setContentView(R.layout.activity_edit_grpnotice);
        super.init();
        setAppHeaderComponentTitle(getTitleName());
        getAppHeaderComponent().setOkText(getString(R.string.save));
        getAppHeaderComponent().enableRightText(false);
        getAppHeaderComponent().setCallback(new com.talrovan.robot.interfaces.Callback() {
            @Override
            public void call(Object obj) {
                saveEditContent();
            }
        });
        editText=(EditText)findViewById(R.id.edit);
        editText.addTextChangedListener(new TextWatcher() {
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
        // Runs after the watcher is added, so a non-empty prefill enables save at once.
        restoreEditContent();
    }
    private void restoreEditContent() {
        String content = getIntent().getStringExtra("content");
        // Null and empty content both leave the field empty and save disabled.
        if (!TextUtils.isEmpty(content)) {
            editText.append(content);
        }
    }

    private void saveEditContent() {
        // Changes the launching intent in place, so the result also carries the original "id" and
        // "titlename".
        getIntent().putExtra("content", editText.getText().toString());
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }
}
