/*
 * Shows a confirmation screen for a login request identified by the uuid from a scanned QR code.
 * It sends that confirmation along one of two paths, chosen by the "type" extra. For "QRWebLogin"
 * it posts the member id, a value from SharedPreferenceUtil and the uuid over HTTP and reads back
 * a ResultModel. Any other type goes through LoginController, whose reply arrives later as a TCP
 * packet in updateView. Both paths end in onSucess, which closes the screen, or in onFail, which
 * toasts the cause and switches the layout into its invalid-code state through refresh.
 */
package com.talrovan.robot.newactivity.me;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.SharedPreferenceUtil;
import com.talrovan.robot.common.utils.comutils.GsonUtils;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.controller.BaseTcpController;
import com.talrovan.robot.controller.LoginController;
import com.talrovan.robot.view.activity.MainActivity;
import com.talrovan.robot.view.activity.MipcaActivityCapture;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.vo.ResultModel;
import com.squareup.okhttp.Request;
import com.zb.client.poco.ZBServicePacket;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QRLoginActivity extends BaseActivity {

    private static final String EXTRA_UUID = "uuid";
    private static final String EXTRA_URL = "url";

    /**
     * Callers pass the uuid and url from a scan plus a login type; only the uuid and type extras
     * are read back in this class, when the login button is pressed.
     */
    public static void start(Context context, String uuid, String url, String type) {
        Intent intent = new Intent(context, QRLoginActivity.class);
        intent.putExtra(EXTRA_UUID, uuid);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }


    Button qrLogin;
    Button qrRelogin;
    TextView cancel;
    TextView qrInvalidInfo;
    String type;

    @Override
    protected void init() {
        setContentView(R.layout.activity_qrlogin_confirm);
        super.init();
        getAppHeaderComponent().setTitleText(getString(R.string.login_by_qr));
        qrLogin = (Button) findViewById(R.id.btnLogin);
        qrRelogin = (Button) findViewById(R.id.btnreLogin);
        cancel = (TextView) findViewById(R.id.tvLoginCancel);
        qrInvalidInfo = (TextView) findViewById(R.id.tvQRInvalid);

        qrLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras are read at click time rather than in init, so each press uses
                // whatever the current intent carries.
                String uuid = getIntent().getStringExtra(EXTRA_UUID);
                String loginType = getIntent().getStringExtra("type");
                // A missing or empty uuid sends no request: it only toasts the failure text
                // followed by the literal word "uuid", and the layout stays in its normal state
                // because refresh is not called.
                if (!TextUtils.isEmpty(uuid)) {
                    // Only the exact string "QRWebLogin" selects the HTTP path; a null type, or
                    // any other text including different casing, falls through to the TCP login
                    // through LoginController.
                    if ("QRWebLogin".equals(loginType)) {
                        showLoading();
                        HashMap<String, Object> param = new HashMap<String, Object>();
                        param.put("memId", Common.getUserMemId());
                        param.put("password", SharedPreferenceUtil.openSesame2(QRLoginActivity.this));
                        param.put("uuid", uuid);
                        // Both callbacks go through runOnUiThread before they hide the loader,
                        // toast or change view visibility.
                        OkHttpUtils2.shareInstance().post2WebPP("/noLogin/memberLoginByQRCodeUUID", param, new OkHttpUtils2.HttpResponse() {
                            @Override
                            public boolean onFailure(Request request, IOException e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading();
                                        onFail(getString(R.string.error_network));
                                    }
                                });
                                return true;
                            }

                            @Override
                            public void onResponseSuc(final String body) throws IOException {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final ResultModel responseResult = GsonUtils.fromJson(body, ResultModel.class);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                hideLoading();
                                                // A null ResultModel counts as failure with an empty
                                                // cause, so the toast shows just the failure text
                                                // and the colon.
                                                if (responseResult != null && responseResult.isSuc()) {
                                                    onSucess();
                                                } else {
                                                    onFail(responseResult != null ? responseResult.getInfo() : "");
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    } else {
                        // This path only shows the loader here; the outcome comes back
                        // asynchronously through updateView when a packet whose back method is the
                        // QR-login event arrives.
                        showLoading();
                        new LoginController(QRLoginActivity.this).qrLogin(QRLoginActivity.this, uuid);
                    }
                } else {
                    ToastUtils.showToastShort(QRLoginActivity.this, getString(R.string.login_fail) + "：" + "uuid");
                }
            }
        });
        qrRelogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing after opening the scanner keeps this confirmation screen off the back
                // stack behind the capture screen.
                MipcaActivityCapture.start(QRLoginActivity.this);
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel opens MainActivity but does not call finish on this activity.
                MainActivity.start(QRLoginActivity.this);
            }
        });
    }

    /**
     * refresh(true) is the invalid-code state, where only the rescan button and the invalid notice
     * are visible; refresh(false) shows the login and cancel controls instead. Each of the four
     * views is set both ways, so the state can be switched either way.
     */
    private void refresh(boolean invalid) {
        qrLogin.setVisibility(invalid ? View.GONE : View.VISIBLE);
        qrRelogin.setVisibility(invalid ? View.VISIBLE : View.GONE);
        cancel.setVisibility(invalid ? View.GONE : View.VISIBLE);
        qrInvalidInfo.setVisibility(invalid ? View.VISIBLE : View.GONE);
    }


    /**
     * Network failures, HTTP replies that fail and TCP replies with a nonzero state all land here,
     * so after any failed attempt the login button is hidden and the user can only rescan.
     */
    private void onFail(String cause) {
        ToastUtils.showToastShort(QRLoginActivity.this, getString(R.string.login_fail) + "：" + cause);
        refresh(true);
    }

    /**
     * Success only toasts and closes, returning to whatever activity lies beneath without starting
     * another screen.
     */
    private void onSucess() {
        ToastUtils.showToastShort(this, R.string.login_succ);
        finish();
    }

    @Override
    public boolean updateView(ZBServicePacket pack, BaseTcpController tcpController) {
        // Returns true, claiming the packet, only when its back method equals the QR-login event
        // id; for any other packet it returns false and leaves it unhandled here.
        if (RxEvents.USER_QR_LOGIN_EVT.getId().equals(pack.getBackMethod())) {
            //扫描二维码登录
            hideLoading();
            JSONObject jo = pack.jsonObject;
            try {
                // A state of 0 means success; any other value fails with the packet's info text.
                // If "state", or "info" on failure, is missing, the JSONException is only printed:
                // the loader is already hidden, nothing is toasted, the layout is unchanged, and
                // the packet still counts as handled.
                int state = jo.getInt("state");
                if (state != 0) {
                    onFail(jo.getString("info"));
                } else {
                    onSucess();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return true;
        }
        return false;
    }

}
