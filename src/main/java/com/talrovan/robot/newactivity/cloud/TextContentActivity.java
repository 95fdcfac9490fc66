/*
 * Shows a header title and a block of text, both passed as intent extras, on a plain screen.
 */
package com.talrovan.robot.newactivity.cloud;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.view.activity.base.BaseActivity;

public class TextContentActivity extends BaseActivity {
    public static void start(Context context, String title, String content) {
        Intent intent = new Intent(context, TextContentActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        context.startActivity(intent);
    }

    @Override
    protected void init() {
        // The layout is set before super.init runs.
        setContentView(R.layout.activity_textcontent);/*设置布局*/
        super.init();
        getAppHeaderComponent().setTitleText(getIntent().getStringExtra("title"));
        // A missing "content" extra gives null, which TextView shows as empty text.
        String text = getIntent().getStringExtra("content");
        TextView tvContent = (TextView) findViewById(R.id.content);
        tvContent.setText(text);
    }
}
