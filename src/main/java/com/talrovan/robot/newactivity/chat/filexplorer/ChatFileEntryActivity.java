/*
 * Acts as a relay screen that is itself started for a result. It offers two buttons, one for local
 * files and one for chat history files, and each launches its picker for a result. Whatever comes
 * back is passed unchanged to this screen's own caller before it closes.
 */
package com.talrovan.robot.newactivity.chat.filexplorer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.talrovan.robot.R;
import com.talrovan.robot.view.activity.base.BaseActivity;

/**
 * 发送聊天时选择文件的入口
 * <p>
 * 由两个选择文件的入口组成，一个为本地文件选择的入口（#{@link LocalFileExplorerActivity}），
 * 另一个为聊天历史文件选择入口（#{@link ChatFileExplorerActivity}）。
 * <p>
 * 当选择完文件后，该Activity将带着选择文件信息向上层的
 * Activity回传。
 * <p>
 */
public class ChatFileEntryActivity extends BaseActivity implements View.OnClickListener {

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ChatFileEntryActivity.class), requestCode);
    }

    @Override
    protected void init() {
        setContentView(R.layout.activity_chat_file_entry);
        super.init();

        findViewById(R.id.local).setOnClickListener(this);
        findViewById(R.id.chat).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The request codes 0 and 1 are not checked later, because every result is forwarded the
        // same way.
        switch (v.getId()) {
            case R.id.local:
                LocalFileExplorerActivity.start(this, 0);
                break;
            case R.id.chat:
                ChatFileExplorerActivity.start(this, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any outcome, including a cancel with null data, is copied through, so backing out of
        // either picker also closes this entry screen.
        setResult(resultCode, data);
        finish();
    }
}
