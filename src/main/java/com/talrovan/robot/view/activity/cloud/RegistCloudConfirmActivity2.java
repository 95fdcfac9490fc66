/*
 * Runs the second sign-up step. It takes the company name and phone number from the extras set by
 * start, asks for a password twice, and posts them to the registration endpoint. The two text
 * watchers call checkPasswd and checkAgainPwd. These cache the trimmed text in passwordStr and
 * password2Str, update the error labels and toggle the register button. The button reruns both
 * checks before showing loading and calling regist. A successful response opens the result screen
 * with the returned ppId and finishes this activity.
 */
package com.talrovan.robot.view.activity.cloud;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.CommonItem3Util;
import com.talrovan.robot.common.utils.MD5;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.view.activity.MainActivity;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.component.AppHeaderComponent;
import com.talrovan.robot.vo.ResultModel;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistCloudConfirmActivity2 extends BaseActivity implements View.OnClickListener {

    /**
     * Stores the values under the private keys that init reads back, so callers outside this class
     * go through this method.
     */
    public static void start(Context context, String cloudName,String phoneNum) {
        Intent intent = new Intent(context, RegistCloudConfirmActivity2.class);
        intent.putExtra(EXTRA_PHONENUM,phoneNum);
        intent.putExtra(EXTRA_CLOUDNAME, cloudName);
        context.startActivity(intent);
    }


    private EditText password2;

    private TextView passwordError;
    private TextView passwordError2;
    private EditText password;
    private Button finish;
    private String cloudName;
    private String phoneNum;
    private String passwordStr;
    private String password2Str;
    private final static String EXTRA_CLOUDNAME = "cloudname";
    private final static String EXTRA_PHONENUM = "phones";

    @Override
    protected void init() {
        setContentView(R.layout.activity_registcloud_second);
        super.init();
        getAppHeaderComponent().setLeftCallListener(new AppHeaderComponent.LeftCallListener() {
            @Override
            public void leftback() {
                // Starts MainActivity with a plain intent and does not finish this screen.
                Intent intent = new Intent(RegistCloudConfirmActivity2.this, MainActivity.class);
                startActivity(intent);
            }
        });
        finish = (Button) findViewById(R.id.btnRegist);
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Loading is shown only after both checks pass; each network callback hides it
               // again.
               if(checkInput()){
                   showLoading();
                   regist();
               }
            }
        });
        // Read once in init; either is null if the activity was started without the matching
        // extra.
        cloudName = getIntent().getStringExtra(EXTRA_CLOUDNAME);
        phoneNum = getIntent().getStringExtra(EXTRA_PHONENUM);
        password = (EditText)findViewById( R.id.edPasswd);
        passwordError = (TextView)findViewById( R.id.passwordError);
        password2 = (EditText)findViewById( R.id.edConfirmPasswd);
        passwordError2 = (TextView)findViewById( R.id.againPasswordError);
        final  View clearPasswd = findViewById(R.id.ivClearPasswd);
        clearPasswd.setOnClickListener(this);
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the first field's check runs here, so the confirm label is refreshed only
                // when the confirm field changes or register is pressed.
                checkPasswd();
                clearPasswd.setVisibility(s.length()>0?View.VISIBLE:View.INVISIBLE);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        final View clearPasswd2 = findViewById(R.id.ivClearConfirmPasswd);
        clearPasswd2.setOnClickListener(this);
        password2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkAgainPwd();
                clearPasswd2.setVisibility(s.length()>0?View.VISIBLE:View.INVISIBLE);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ((CheckBox)findViewById(R.id.cbPasswdVisible))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        CommonItem3Util.showPasswd(password, isChecked);
                    }
                });
        ((CheckBox)findViewById(R.id.cbConfirmPasswdVisible))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        CommonItem3Util.showPasswd(password2, isChecked);
                    }
                });
    }

    /**
     * Hashes the trimmed password with MD5.md5 and sends that one hash as both password and
     * rpassword. The company name and phone come from the intent extras read in init.
     */
    private void regist() {
        try {
          String passwordMd5 = MD5.md5(password.getText().toString().trim());
            HashMap<String, Object> params = new HashMap<>();
            params.put("companyName",cloudName);
            params.put("phoneNum",phoneNum);
            params.put("password", passwordMd5);
            params.put("rpassword",passwordMd5);
            OkHttpUtils2.shareInstance().post2WebPP("/noLogin/registerCompany", params, new OkHttpUtils2.HttpResponse() {

                @Override
                public boolean onFailure(Request request, IOException e) {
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
                            try {
                                ResultModel resultModel = ResultModel.getResponseResult(result);
                                if (resultModel.isSuc()) {
                                    Object ppId = resultModel.getFromParams("ppId");
                                    // A missing ppId becomes "0", so the result screen shows 0. A
                                    // value whose text is not a plain integer makes Long.parseLong
                                    // throw; the catch below prints it and no screen opens.
                                    String str = ppId != null ? ppId.toString() : "0";
                                    long id = Long.parseLong(str);
                                    RegistCloudResultActivity2.start( RegistCloudConfirmActivity2.this,cloudName,id);
                                    // Finishing removes this step, so going back from the result
                                    // screen does not return to the password form.
                                    finish();
                                } else {
                                    ToastUtils.showToastShort(RegistCloudConfirmActivity2.this, resultModel.getInfo());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean checkInput(){

        // checkPasswd runs first so passwordStr is current before checkAgainPwd compares against
        // it; the && skips the second check when the first fails.
        return checkPasswd()&&checkAgainPwd();

    }

    private boolean ableRegist(){

        // Both strings stay null until their check first runs, and null counts as empty, so
        // register starts disabled.
        return !TextUtils.isEmpty(passwordStr)
                && !TextUtils.isEmpty(password2Str);
    }

    /**
     * After trimming, a password needs 6 to 20 characters, at least one ASCII digit and at least
     * one uppercase A to Z; find() matches anywhere in the string. "Abc123" passes, "abc123" fails
     * for lack of an uppercase letter, and "Ab1" fails on length. Failure only turns the hint
     * label red and success turns it black; its text is never changed.
     */
    private boolean checkPasswd(){

        passwordStr = password.getText().toString().trim();
        // Enabling depends only on emptiness, so register can be enabled while this length or
        // character check fails.
        finish.setEnabled(ableRegist());
        if (passwordStr.length() < 6||passwordStr.length() > 20) {
            passwordError.setTextColor(getResources().getColor(R.color.red));
            return false;
        }else{
          //由至少数字和大写字母组成

            //判断是否有数字
            Pattern compile =  Pattern.compile("[0-9]");
            Matcher matcher = compile.matcher(passwordStr);
            if(!matcher.find()){
                passwordError.setTextColor(getResources().getColor(R.color.red));
                return false;
            }
            //判断是否有大写字母
            Pattern compile2 =  Pattern.compile("[A-Z]");
            Matcher matcher2 = compile2.matcher(passwordStr);
            if(!matcher2.find()){
                passwordError.setTextColor(getResources().getColor(R.color.red));
                return false;
            }else{
                passwordError.setTextColor(getResources().getColor(R.color.black));
            }
            return true;
        }
    }

    private boolean checkAgainPwd(){

       // Compares with the passwordStr cached by the last checkPasswd call, both trimmed, so
       // "Abc123 " matches "Abc123".
       password2Str = password2.getText().toString().trim();
        finish.setEnabled(ableRegist());
        if (TextUtils.isEmpty(password2Str)) {
            passwordError2.setText(R.string.pwd_cannot_be_empty);
            return false;
        } else if (!password2Str.equals(passwordStr)) {
            passwordError2.setText(R.string.two_pwd_diff);
            return false;
        } else {
            passwordError2.setText(null);
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClearPasswd:
                // Clearing fires the field's TextWatcher, which reruns its check and hides the
                // clear icon.
                password.setText(null);
                break;
            case R.id.ivClearConfirmPasswd:
                password2.setText(null);
                break;
        }
    }
    }
