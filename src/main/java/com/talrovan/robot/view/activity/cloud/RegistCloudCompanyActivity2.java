/*
 * Runs the first step of a company sign-up. It collects a company name, an 11-character phone
 * number starting with 1, and a verification code, checks each field as the user types, and posts
 * all three to the server before opening the confirm screen. Each text watcher calls a check
 * method. That method copies the field into a String field, recomputes whether the next button is
 * enabled, and sets or clears that field's error text. The send-code button starts a one-second
 * countdown on mHandler, and the zone-code row opens a picker whose result is shown in zoneCode.
 */
package com.talrovan.robot.view.activity.cloud;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.newactivity.me.ZoneCodeActivity;
import com.talrovan.robot.view.activity.MainActivity;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.component.AppHeaderComponent;
import com.talrovan.robot.vo.ResultModel;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;

public class RegistCloudCompanyActivity2 extends BaseActivity implements View.OnClickListener{
    private Button next;
    private EditText comName;
    private EditText phoneNum;
    private EditText validCode;
    private TextView nameError;
    private TextView zoneCode;
    private TextView phoneError;
    private TextView validError;
    private Button sendValid;
     private String comNameStr;
    private String phoneNumStr;
    private String validCodeStr;
    /**
     * Created with the no-argument constructor, so it uses the Looper of the thread that builds
     * the activity; runnable's button updates run on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * 验证码重新获取时间
     */
    int mValidTime = 61;

    /**
     * Request code passed to the zone picker and matched again in onActivityResult.
     */
    final int RC_ZONECODE = 11;

    @Override
    protected void init() {
        setContentView(R.layout.activity_registcloud_first);
        super.init();
        getAppHeaderComponent().setLeftCallListener(new AppHeaderComponent.LeftCallListener() {
            @Override
            public void leftback() {
                // Starts MainActivity with a plain intent and no flags; this screen is not
                // finished here.
                Intent intent = new Intent(RegistCloudCompanyActivity2.this, MainActivity.class);
                startActivity(intent);
            }
        });
        comName = (EditText) findViewById(R.id.edName);
        nameError = (TextView) findViewById(R.id.nameError);
        zoneCode = (TextView)findViewById(R.id.tvZoneCode);
         phoneNum = (EditText) findViewById(R.id.edPhone);
        phoneError = (TextView) findViewById(R.id.phoneError);
        validCode = (EditText) findViewById(R.id.edValid);
        sendValid = (Button) findViewById(R.id.btnSendValid);
        validError = (TextView) findViewById(R.id.validError);
        next = (Button) findViewById(R.id.btnNext);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The && short-circuits. If the name check fails, the phone and code checks do not
                // run, so their error labels keep whatever the last keystroke left.
                if (checkCloudName() && checkPhoneNum() && checkValidCode()) {
                    checkValidNumAndCom();
                }
            }
        });

        final View clearName = findViewById(R.id.ivClearName);
        clearName.setOnClickListener(this);
        comName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including setText(null) from the clear icon, so the error
                // label and the next button follow the field.
                checkCloudName();
                // INVISIBLE rather than GONE keeps the icon's layout space, so the row does not
                // shift while typing.
                clearName.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        findViewById(R.id.llZoneCode).setOnClickListener(this);

        final View clearPhone = findViewById(R.id.ivClearPhone);
        clearPhone.setOnClickListener(this);
        phoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkPhoneNum();
                clearPhone.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        final View clearValid = findViewById(R.id.ivClearValid);
        clearValid.setOnClickListener(this);
        validCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkValidCode();
                clearValid.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        sendValid.setOnClickListener(this);
    }




    /**
     * Sends the values cached by the check methods rather than rereading the views. The loading
     * indicator stays up until one of the callbacks hides it. On failure the user sees no message;
     * on a successful response either the confirm step opens or the server's info text is toasted.
     */
    private void  checkValidNumAndCom(){
        showLoading();
        HashMap<String,Object> params = new HashMap<>();
        params.put("companyName" , comNameStr);
        params.put("phoneNum" , phoneNumStr);
        params.put("vcode",validCodeStr);
        OkHttpUtils2.shareInstance().post2WebPP("/noLogin/commitRegisterInfo", params, new OkHttpUtils2.HttpResponse() {
            @Override
            public boolean onFailure(Request request, IOException e) {
                // UI work is wrapped in runOnUiThread, so it runs on the main thread whichever
                // thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
                return false;
            }

            @Override
            public void onResponseSuc(final String result) throws IOException {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        ResultModel model = ResultModel.getResponseResult(result);
                        if (model.isSuc()) {
                            // Passes only the name and phone on; the verification code and the
                            // zone code are not forwarded to the next step.
                            RegistCloudConfirmActivity2.start(context, comNameStr,phoneNumStr);
                        } else {
                            ToastUtils.showToastShort(context, model.getInfo());
                        }
                    }
                });
            }
        });
    }


    /**
     * Reads only the cached strings, which stay null until their check first runs, and
     * TextUtils.isEmpty treats null as empty. For example, after typing only a name, phoneNumStr
     * is still null and next stays disabled.
     */
    private boolean ableNext() {
        return !TextUtils.isEmpty(comNameStr)
                && !TextUtils.isEmpty(phoneNumStr)
                && !TextUtils.isEmpty(validCodeStr);
    }

    private boolean checkCloudName() {
        comNameStr = comName.getText().toString();
        // Enabling is computed before this field is judged, so next can be enabled while a field
        // is non-empty but still invalid, such as a 5-digit phone.
        next.setEnabled(ableNext());
        if (TextUtils.isEmpty(comNameStr)) {
            nameError.setText(R.string.empty_com_name);
            return false;
        } else {
            nameError.setText(null);
            return true;
        }
    }

    /**
     * The test looks at the first character and the length. "13800000000" passes; "23800000000"
     * fails the prefix test, and "138" fails the length test; both get the format error.
     */
    private boolean checkPhoneNum() {
        phoneNumStr = phoneNum.getText().toString();
        next.setEnabled(ableNext());
        if (TextUtils.isEmpty(phoneNumStr)) {
            phoneError.setText(R.string.empty_phone_num);
            return false;
        } else if (!phoneNumStr.startsWith("1") || phoneNumStr.length() != 11) {
            phoneError.setText(R.string.wrong_phone_num_format);
            return false;
        } else {
            phoneError.setText(null);
            return true;
        }
    }

    private boolean checkValidCode() {
        validCodeStr = validCode.getText().toString();
        next.setEnabled(ableNext());
        if (TextUtils.isEmpty(validCodeStr)) {
            validError.setText(R.string.empty_vcode);
            return false;
        } else {
            validError.setText(null);
            return true;
        }
    }

    /**
     * Removes pending ticks so the countdown stops, restores the starting value, and re-enables
     * the send button. Called when the count reaches zero and when the code request fails.
     */
    private void resetRunnable() {
        mHandler.removeCallbacks(runnable);
        mValidTime = 61;

        sendValid.setEnabled(true);
        sendValid.setText(R.string.validcode_receive_str);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClearName:
                // Clearing fires the field's TextWatcher, which reruns the check, shows the
                // empty-field error and hides the clear icon.
                comName.setText(null);
                break;
            case R.id.ivClearPhone:
                phoneNum.setText(null);
                break;
            case R.id.ivClearValid:
                validCode.setText(null);
                break;
            case R.id.btnSendValid:
                // Gates the request on the phone check, which also shows the phone error when it
                // fails.
                if (checkPhoneNum()) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("phoneNum", phoneNum.getText().toString());
                    OkHttpUtils2.shareInstance().post2WebPP("/noLogin/getPhoneVerifyCode", params, new OkHttpUtils2.HttpResponse() {
                        @Override
                        public boolean onFailure(Request request, IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A failed request resets the countdown at once so the user
                                    // can ask for a code again.
                                    resetRunnable();
                                }
                            });
                            return false;
                        }

                        @Override
                        public void onResponseSuc(String result) throws IOException {
                        }
                    });
                    // The countdown starts as soon as the request is sent, without waiting for a
                    // response; the first tick runs when the main looper next gets to it.
                    mHandler.post(runnable);
                }
                break;
            case R.id.llZoneCode:
                ZoneCodeActivity.startForResult(this, RC_ZONECODE);
                break;
        }
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Each tick disables the button and shows the remaining seconds through the format
            // string.
            mValidTime--;
            sendValid.setEnabled(false);
            sendValid.setText(getString(R.string.validcode_receive_notice_str, mValidTime));
            if (mValidTime == 0) {
                resetRunnable();
            } else {
                // Reposts itself one second later until the count reaches zero.
                mHandler.postDelayed(this, 1000);
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_ZONECODE) {
            // A cancelled picker or a null code leaves the current zone text unchanged.
            if (resultCode == RESULT_OK) {
                String code = ZoneCodeActivity.getZoneCode(data);
                if (code != null) {
                    zoneCode.setText(code);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending ticks so the countdown cannot update views after the activity is
        // destroyed.
        mHandler.removeCallbacks(runnable);
        super.onDestroy();
    }


}
