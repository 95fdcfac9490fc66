/*
 * A screen shared by three flows (phone registration, forgotten password and password reset) where
 * the user types an SMS verification code and a new password twice. One TextWatcher on all three
 * fields re-runs the checks after every edit and enables the confirm button only when the code is
 * non-empty, the password is 6 to 20 characters with at least one digit and one letter, and both
 * password fields match. Confirm sends the code and password through RegisterController, and
 * updateView handles the reply packets: on success it posts the new password over HTTP, stores the
 * member id, token and password, and finishes. A Handler-driven runnable counts the resend button
 * down once a second; it is started on entry (except for reset) and on each resend, and removed on
 * success, on resend failure and in onDestroy.
 */
package com.talrovan.robot.newactivity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.application.Globals;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.CommonItem3Util;
import com.talrovan.robot.common.utils.SharedPreferenceUtil;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.controller.BaseTcpController;
import com.talrovan.robot.controller.RegisterController;
import com.talrovan.robot.service.UserService;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.squareup.okhttp.Request;
import com.zb.client.poco.ZBServicePacket;

import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册 ->重新设置密码
 */
public class RegistPasswordActivity extends BaseActivity implements View.OnClickListener,TextWatcher{
    private static final String EXTRA_FROM = "from";
    private static final int FROM_REGIST = 0;
    private static final int FROM_FORGET = 1;
    private static final int FROM_RESET  = 2;

    UserService userService;
    Context mContext;
    int mValidTime = 61;
    TextView tvPrompt;
    Button btnSure;
    ImageView clearValid;
    ImageView     clearPasswd;
    ImageView  clearConfirmPasswd;
    EditText etVaildNumber;
    EditText etPassword;
    EditText etSurePassword;
    String phoneNumber;
    int from;
    int memId;
    Button sendValid;
    TextView passwordError;
    TextView againPasswordError;
    TextView validError;

    public static void fromRegist(Context context , String number,int memId){
        Intent intent = new Intent(context , RegistPasswordActivity.class);
        intent.putExtra(EXTRA_FROM, FROM_REGIST);
        intent.putExtra("PnoneNumber" , number);
        intent.putExtra("memId" , memId);
        context.startActivity(intent);
    }

    public static void fromFroget(Context context , String number,int memId){
        Intent intent = new Intent(context , RegistPasswordActivity.class);
        intent.putExtra(EXTRA_FROM, FROM_FORGET);
        intent.putExtra("PnoneNumber" , number);
        intent.putExtra("memId" , memId);
        context.startActivity(intent);
    }


    public static void resetPasswd(Context context , String number,int memId){
        Intent intent = new Intent(context , RegistPasswordActivity.class);
        intent.putExtra(EXTRA_FROM, FROM_RESET);
        intent.putExtra("PnoneNumber" , number);
        intent.putExtra("memId" , memId);
        context.startActivity(intent);
    }

    @Override
    public void init() {
        setContentView(R.layout.activity_fastregist_confirm);
        super.init();
        // A missing extra falls back to the reset flow, which gets the reset title and no
        // automatic countdown.
        from = getIntent().getIntExtra(EXTRA_FROM, FROM_RESET);
        if(from == FROM_REGIST){
            setAppHeaderComponentTitle(R.string.phone_register);
        }else if(from == FROM_FORGET){
            setAppHeaderComponentTitle(R.string.forget_pwd);
        }else{
            setAppHeaderComponentTitle(R.string.reset_pwd);
        }
        mContext = this;
        phoneNumber = getIntent().getStringExtra("PnoneNumber");
        // -1 is used when the caller passed no id; this value is what setPassWord later sends as
        // memId.
        memId = getIntent().getIntExtra("memId" , -1);
        userService = new UserService();
        // Must run before the btnSure.setText call below, because btnSure is only assigned inside
        // this method.
        setPassordInit();
        if(from != FROM_REGIST) {
            btnSure.setText(R.string.set_pwd);
        }
        if(from != FROM_RESET) {
            mHandler.post(runnable);
        }

    }



    public void setPassordInit() {
        tvPrompt = getView(R.id.sendValidCodeInfo);
        String codeNumber1 = Common.encryptPhoneNum(phoneNumber);
        tvPrompt.setText(getString(R.string.please_input_vcode, codeNumber1));
        sendValid = (Button) findViewById(R.id.btnSendValid);
        sendValid.setOnClickListener(this);
        clearValid = getView(R.id.ivClearValid);
        clearValid.setOnClickListener(this);
        etVaildNumber = getView(R.id.edValid);
        etVaildNumber.addTextChangedListener(this);
        // onTextChanged only updates the icon of the focused field, so this listener shows or
        // hides the clear icon when focus moves, and only if the field already holds text.
        etVaildNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v , boolean hasFocus) {
                String content = etVaildNumber.getText().toString();
                clearValid.setVisibility(hasFocus && !TextUtils.isEmpty(content) ? View.VISIBLE : View.INVISIBLE);
            }
        });

        clearPasswd = getView(R.id.ivClearPasswd);
        clearPasswd.setOnClickListener(this);
        etPassword = getView(R.id.edPasswd);
        etPassword.addTextChangedListener(this);

        clearConfirmPasswd = getView(R.id.ivClearConfirmPasswd);
        clearConfirmPasswd.setOnClickListener(this);
        etSurePassword = getView(R.id.edConfirmPasswd);
        etSurePassword.addTextChangedListener(this);

        CheckBox cbPassword = getView(R.id.cbPasswdVisible);
        cbPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CommonItem3Util.showPasswd(etPassword, isChecked);
            }
        });

        CheckBox cbConfirm = getView(R.id.cbConfirmPasswdVisible);
        cbConfirm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CommonItem3Util.showPasswd(etSurePassword, isChecked);
            }
        });

        passwordError = (TextView)findViewById(R.id.passwordError);
        againPasswordError = (TextView)findViewById(R.id.againPasswordError);
        validError = (TextView)findViewById(R.id.validError);

        btnSure = getView(R.id.btnRegist);
        btnSure.setOnClickListener(this);
    }

    /**
     * The cast is unchecked; if the id points at a different view type, the ClassCastException
     * appears where the result is assigned, not here.
     */
    private <T extends View> T getView(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        String password;
        switch (id){
            case R.id.ivClearValid:
                etVaildNumber.setText("");
                break;
            case R.id.ivClearPasswd:
                etPassword.setText("");
                break;

            case R.id.ivClearConfirmPasswd:
                etSurePassword.setText("");
                break;

            case R.id.btnRegist:
                password = etPassword.getText().toString().trim();
                String validNum = etVaildNumber.getText().toString().trim();
                // updateView hides the loading indicator when it handles the reply.
                showLoading();
                new RegisterController(this).phoneNumValid(memId, validNum, password);
                break;

            case R.id.btnSendValid:
                new RegisterController(this).fullPhoneNumAgainValid(phoneNumber);
                // While a countdown runs the button is disabled, so this post does not start a
                // second countdown chain.
                mHandler.post(runnable);
                break;

            default:break;
        }
    }

    @Override
    public boolean updateView(ZBServicePacket packet, BaseTcpController entityImpl) {
        // Packets are dispatched on their back method; the two handled ones return true, and any
        // other packet returns false.
        String notifyUser = packet.getBackMethod();
        if("user.phone.HISTORY_PAGESIZE.valid.evt".equals(notifyUser)) {
            JSONObject backJson = packet.jsonObject;
            String ret;
            try {
                ret = backJson.getString("info");
                // Only an info value exactly equal to the success text counts; any other text is
                // shown after the operate_fail prefix.
                if("成功".equals(ret)){
                    // The HTTP password update is sent before the params object is read, so it
                    // goes out even if reading memId or token then throws.
                    setPassWord(memId);
                    JSONObject obj = backJson.getJSONObject("params");
                    Globals.memId =obj.getString("memId");
                    String tn = obj.getString("token");
                    if(obj.toString()!=null) {
                        Common.setToken(tn);
                    }
                    Common.setUserMemId(Long.parseLong(Globals.memId));
                    SharedPreferenceUtil.saveSesame2( mContext, etPassword.getText().toString().trim());
                    hideLoading();
                    // The countdown is stopped before finish so the runnable does not keep
                    // touching the button afterwards.
                    mHandler.removeCallbacks(runnable);
                    finish();
                } else {
                    ToastUtils.showToastShort(mContext, getString(R.string.operate_fail) + ":" + ret);
                    hideLoading();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        } else if (RxEvents.USER_PHONE_NUM_AGAIN_EVT.getId().equals(notifyUser)) {
            JSONObject backJson = packet.jsonObject;
            try {
                // A non-zero state is treated as a failed resend: the countdown stops, mValidTime
                // is reset to 61 so the next run starts by showing 60, and the button is
                // re-enabled.
                if(backJson.getInt("state") != 0){
                    mHandler.removeCallbacks(runnable);
                    mValidTime = 61;
                    sendValid.setEnabled(true);
                    sendValid.setText(R.string.validcode_receive_str);
                    ToastUtils.showToastShort(this, getString(R.string.get_vcode_fail) + ":" + backJson.getString("info"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return  false;
    }
    //修改密码
    private void setPassWord(long memId){
        // pwd and rePwd both get the same trimmed text from the first password field; the
        // callbacks only show a toast and do not change this screen.
        HashMap<String,Object> params = new HashMap<>();
        String  passWord =  etPassword.getText().toString().trim() ;
        params.put("memId",memId);
        params.put("pwd",passWord);
        params.put("rePwd",passWord);
        OkHttpUtils2.HttpResponse callBack = new OkHttpUtils2.HttpResponse() {
            @Override
            public boolean onFailure(Request request, IOException e) {
                System.out.println("修改失败");
                ToastUtils.showToastShort(mContext, "操作失败");
                return false;
            }

            @Override
            public void onResponseSuc(String json)  throws IOException {
                System.out.println("修改成功");
                ToastUtils.showToastShort(mContext, "操作成功");
            }
        };
        OkHttpUtils2 httpUtils = OkHttpUtils2.shareInstance();
        String url = "/general/tMember/updatePassword";
        httpUtils.postPassWord(url,params, callBack);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable keeps it from firing against views of a destroyed
        // activity.
        mHandler.removeCallbacks(runnable);
    }

    private void updateBtnStatus(){
        // The && chain short-circuits: if the password check fails, the confirm and code checks do
        // not run, so their error labels keep whatever text they had before.
        boolean canLogin = checkPasswd(etPassword.getText().toString().trim()) && checkAgainPasswd() && checkValid();
        btnSure.setEnabled(canLogin);
    }

    @Override
    public void beforeTextChanged(CharSequence s , int start , int count , int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence , int i , int i1 , int i2) {
        // The same watcher serves all three fields and does not say which one changed, so the
        // focused field is found by testing code, password and confirm in that order, stopping at
        // the first one that has focus.
        int visble = charSequence.length() > 0 ? View.VISIBLE : View.INVISIBLE;
        if(!setClearVisible(etVaildNumber, clearValid, visble)) {
            if (!setClearVisible(etPassword, clearPasswd, visble)) {
                setClearVisible(etSurePassword, clearConfirmPasswd, visble);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs after every edit in any of the three fields, so the button state always reflects
        // all of them.
        updateBtnStatus();
    }

    private boolean checkValid(){
        // Only emptiness is checked here, not the length or the characters of the code.
        if(TextUtils.isEmpty(etVaildNumber.getText())){
            validError.setText(R.string.empty_vcode);
            return false;
        } else {
            validError.setText("");
            return true;
        }
    }

    private boolean checkAgainPasswd(){
        String passWord =  etPassword.getText().toString().trim() ;
        String dPassWord =  etSurePassword.getText().toString().trim() ;
        // Both sides are compared after trimming, so two empty fields count as matching;
        // checkPasswd still rejects an empty password.
        if(!passWord.equals(dPassWord)){
            againPasswordError.setText(R.string.two_pwd_diff);
            return false;
        } else {
            againPasswordError.setText("");
            return true;
        }
    }

    private boolean checkPasswd(String passWord){
        // Length is taken after trimming. For example "abc123" passes, "abcdef" fails with must_n,
        // and "123456" fails with must_c; the digit is tested first, so text with neither a digit
        // nor a letter shows the digit message.
        if(passWord.length() >= 6 && passWord.length() <= 20 ){
            Pattern n = Pattern.compile("[0-9]");
            Matcher m = n.matcher(passWord);
            if(!m.find()){
                passwordError.setText(R.string.must_n);
                return false;
            }

            Pattern c = Pattern.compile("[a-zA-Z]");
            m = c.matcher(passWord);
            if(!m.find()){
                passwordError.setText(R.string.must_c);
                return false;
            }

            passwordError.setText("");
            return true;
        } else {
            passwordError.setText(R.string.must_6_20_cn);
            return false;
        }
    }


    /**
     * Returns whether this field had focus, which lets onTextChanged stop at the first focused
     * field.
     */
    private boolean setClearVisible(EditText edit, ImageView btn, int visble){
        if(edit.isFocused()){
            btn.setVisibility(visble);
            return true;
        }
        return false;
    }

    /**
     * Created while the activity is constructed, so it posts to that thread's looper, the main
     * thread here, and the runnable may update views.
     */
    private Handler mHandler = new Handler();

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Trace from 61: the first run shows 60 and reposts after 1000 ms. Later runs show 59
            // down to 1. The run that reaches 0 restores 61, re-enables the button and does not
            // repost.
            mValidTime--;
            sendValid.setEnabled(false);
            sendValid.setText(getString(R.string.validcode_receive_notice_str, mValidTime));
            if(mValidTime == 0) {
                mValidTime = 61;
                sendValid.setEnabled(true);
                sendValid.setText(R.string.validcode_receive_str);
                mHandler.removeCallbacks(this);
            } else {
                mHandler.postDelayed(runnable, 1000);
            }
        }
    };
}
