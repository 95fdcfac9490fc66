/*
 * Fetches the user's activation code from the server and displays it, with a button that copies it
 * to the clipboard. onCreate wires the views and then calls initService. initService hides the
 * code area, shows loading, and posts the member id with a fixed ppId to the activation-code
 * endpoint. Both response callbacks move their view updates onto the UI thread with runOnUiThread.
 */
package com.talrovan.robot.view.activity.me;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.comutils.GsonUtils;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.vo.ResultModel;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;

public class ActivationCode extends BaseActivity {
    private View avatarLayout;
    private TextView codeTextView;
    private Button copyCodeButton;
    /**
     * Looked up on the first copy tap and reused after that.
     */
    private ClipboardManager clipboardManager;

    public ActivationCode() {
    }
    /**
     * Private, so activationCodeStar is the only way other classes open this screen.
     */
    private static void start(Context context) {
        Intent intent = new Intent(context, ActivationCode.class);
        context.startActivity(intent);
    }
    public static void activationCodeStar(Context context) {
        start(context);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation_code);

        avatarLayout = findViewById(R.id.avatarLayout);
        codeTextView = (TextView) findViewById(R.id.activationcode);
        copyCodeButton = (Button) findViewById(R.id.copycode);
        copyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clipboardManager==null) {
                    clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                }
                // Copies whatever the TextView holds at tap time, which is the fetched code once
                // the success callback has set it.
                ClipData clip = ClipData.newPlainText("data", codeTextView.getText());
                clipboardManager.setPrimaryClip(clip);
                ToastUtils.showToastShort(context,"已复制");
            }
        });
        initService();
    }

    /**
     * 加载数据
     */
    private void initService() {
        // Kept hidden until a code arrives. On failure it stays hidden and only the loading
        // indicator is removed.
        avatarLayout.setVisibility(View.GONE);
        showLoading();
        HashMap<String, Object> mparams = new HashMap<String, Object>();
        mparams.put("memId", Common.getUserMemIdStr());
        mparams.put("ppId", "900000000");
        OkHttpUtils2.shareInstance().post2ActivationCode("/userInfo/getActivationCode", mparams, new OkHttpUtils2.HttpResponse() {
            @Override
            public boolean onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        ToastUtils.showToastShort(context, "查询失败");
                    }
                });
                return false;
            }

            @Override
            public void onResponseSuc(String result) throws IOException {
                // Parsing happens on the callback's thread, and only the finished string is passed
                // to the UI Runnable.
                ResultModel resultModel = GsonUtils.fromJson(result, ResultModel.class);
                // If getFromParams returns null, String.valueOf turns it into the text "null",
                // which is then displayed.
                final String activationCode = String.valueOf(resultModel.getFromParams("activationCode"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        avatarLayout.setVisibility(View.VISIBLE);
                        codeTextView.setText(activationCode);
                    }
                });

            }
        });
    }
}
