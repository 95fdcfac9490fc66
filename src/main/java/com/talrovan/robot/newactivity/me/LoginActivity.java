/*
 * Drives a login screen: it takes an account (an 11-digit phone number with a zone code, or a
 * 6-to-11-digit member id), a password and an agreement checkbox, then hands them to
 * LoginController and waits for the server's reply in updateView. On a successful USER_LOGIN_EVT
 * reply it sets the login flag and saves the member profile through Me. It wipes local data when
 * the member id differs from the stored one, stores the token, restarts the heartbeat and queues
 * group and friend sync. It also sends a delayed operation log, plus an RSA-encrypted credential
 * login when both encryptions succeed, then opens MainActivity. The loginByPhone flag is shared
 * state read by the layout, the button check, the login request and the saved preferences.
 */
package com.talrovan.robot.newactivity.me;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.king.signature.GridPaintActivity;
import android.king.signature.config.PenConfig;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.hutool.crypto.asymmetric.KeyType;
import cn.hutool.crypto.asymmetric.RSA;

import com.activeandroid.Cache;
import com.talrovan.robot.R;
import com.talrovan.robot.common.application.Globals;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.CommonItem3Util;
import com.talrovan.robot.common.utils.ExecutorsUtils;
import com.talrovan.robot.common.utils.SharedPreferenceUtil;
import com.talrovan.robot.common.utils.comutils.GsonUtils;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.common.utils.dbopration.ChatMsgDbOperation;
import com.talrovan.robot.common.utils.dbopration.DbOperation;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.controller.BaseTcpController;
import com.talrovan.robot.controller.LoginController;
import com.talrovan.robot.newactivity.SplashActivity;
import com.talrovan.robot.newdb.DZRMemberDB;
import com.talrovan.robot.newdb.GroupDeletedRecordDB;
import com.talrovan.robot.newdb.NoFriMemberDB;
import com.talrovan.robot.newdb.NoteSetDB;
import com.talrovan.robot.service.FriendInfoService;
import com.talrovan.robot.service.GroupInfoService;
import com.talrovan.robot.view.activity.MainActivity;
import com.talrovan.robot.view.activity.PermissionsActivity;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.activity.chat.ChatMenuWebView;
import com.talrovan.robot.vo.ResultOtherTokenModel;
import com.squareup.okhttp.Request;
import com.zb.client.poco.ZBServicePacket;

import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Registers itself as click and focus listener for its views; the BaseActivity init and updateView
 * hooks are overridden so that layout setup and server replies flow through this class.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener{
    Button btLogin;//登录按钮
    EditText etAccount;// 账号
    TextView accountText;//账号
    EditText etPassword;// 密码
    TextView tvRegister;//注册
    TextView tvForgrtPassWord;  // 忘记密码
    TextView zoneCode;//  区号
    TextView loginSwitch;// 登录切换
    ImageView clearAccount;// 清除账号
    CheckBox checkBox; //用户协议
    LinearLayout zoneCodeLayout;
    ImageView clearPasswd;
    CheckBox passwdVisible;

    /**
     * Starts true, but loginInit overwrites it from saved preferences; tvLoginSwitch toggles it,
     * and a successful login saves it back together with the zone code.
     */
    boolean loginByPhone = true;// 是否用手机号登录

    Context mContext;

    /**
     * 启动
     */
    public static void startAfterSplash21(Activity activity,
                                          View toolbar) {
        Intent intent = new Intent(activity, LoginActivity.class);
        // makeSceneTransitionAnimation needs API 21 or above; the caller's toolbar is paired with
        // the view carrying the transition name "logo" in the new screen.
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(
                activity, toolbar, "logo");
        activity.startActivity(intent, options.toBundle());
    }

    public static void start(Context context){
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * 启动且清栈
     */
    public static void startClearBefore(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK, so both
        // are set and the existing task stack is removed before this screen shows.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void init() {

        // API 23 is the first level with SYSTEM_UI_FLAG_LIGHT_STATUS_BAR (dark status bar icons);
        // older versions only get the full-screen layout flag.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // loginInit looks up views in this layout, so the content view must be set before it runs.
        setContentView(R.layout.activity_new_login);
        super.init();
        mContext= this;
        loginInit();
    }

    /**
     * Phone mode shows the zone-code picker and hides the static account label; the switch text
     * then offers the other mode, and the hint describes the current one.
     */
    private void updateLoginType(){
        zoneCodeLayout.setVisibility(loginByPhone ? View.VISIBLE : View.GONE);
        accountText.setVisibility(loginByPhone ? View.GONE : View.VISIBLE);
        loginSwitch.setText(loginByPhone ? R.string.login_by_dzrid : R.string.login_by_phonenum);
        etAccount.setHint(loginByPhone ? R.string.hint_please_input_phone : R.string.please_input_dzrid);
    }

    /**
     * While the account field has text, the mode switch is hidden and the clear button takes its
     * place, so the mode cannot be switched until the field is emptied.
     */
    private void showClearAccountWhenInput(boolean inputted){
        loginSwitch.setVisibility(inputted ? View.GONE : View.VISIBLE);
        clearAccount.setVisibility(inputted ? View.VISIBLE : View.GONE);
    }

    private void showClearPasswdWhenInput(boolean inputted){
        clearPasswd.setVisibility(inputted ? View.VISIBLE : View.GONE);
    }

    private void enableLoginBtn(){
        String account = etAccount.getText().toString();
        String passwd = etPassword.getText().toString();
        // Phone mode needs exactly 11 digits, so "12345678901" passes and a 10-digit string fails;
        // id mode accepts 6 to 11 digits, so "123456" passes and "12345" fails. String.matches
        // tests the whole input, so the leading ^ changes nothing.
        boolean checkAccount = loginByPhone ? account.matches("^\\d{11}") : account.matches("[0-9]{6,11}");
        // The password only has to be non-empty here; startLogin trims it, so a password of only
        // spaces enables the button but is then rejected with a toast.
        boolean enable = checkAccount && !TextUtils.isEmpty(passwd);
        btLogin.setEnabled(enable);
    }

    /**
     * Request code for ZoneCodeActivity; onActivityResult matches it to read back the chosen code.
     */
    final int RC_ZONECODE = 10;

    /**
     * Replaces each URLSpan in the text's markup with a ClickableSpan over the same range, so a
     * tap opens the link in the in-app web view; LinkMovementMethod is needed for spans to receive
     * taps at all.
     */
    private void prepareClickableSpan(TextView content){
        CharSequence text = content.getText();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        URLSpan[] urls = spannableStringBuilder.getSpans(0, text.length(), URLSpan.class);
        for (URLSpan url : urls) {
            makeLinkClickable(spannableStringBuilder ,url);
        }
        content.setText(spannableStringBuilder);
        content.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Start, end and flags are read before the swap so the new span covers exactly the old range;
     * the URLSpan is removed afterwards so only one handler reacts to a tap.
     */
    private void makeLinkClickable(SpannableStringBuilder builder, URLSpan url){
        int start = builder.getSpanStart(url);
        int end = builder.getSpanEnd(url);
        int flags = builder.getSpanFlags(url);
        String urlString = url.getURL();
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                gotoAgreementHtml(urlString);
            }
        };
        builder.setSpan(clickableSpan, start, end, flags);
        builder.removeSpan(url);
    }

    private void gotoAgreementHtml(String agreementUrl){
        // The title is chosen by exact URL match: the bundled service_agreement.html gets the user
        // agreement title, and any other link gets the privacy policy title.
        ChatMenuWebView.startLink(this, agreementUrl,
            "file:///android_asset/service_agreement.html".equals(agreementUrl) ? "用户协议" : "隐私政策");
    }

    /**
     *      初始化
     */
    public void loginInit() {
        // getView casts to whatever type the field needs, so an id whose widget type differs from
        // the field's type fails here with a ClassCastException.
        btLogin = (Button) getView(R.id.btnLogin);
        btLogin.setOnClickListener(this);
        etAccount = (EditText) getView(R.id.edAccount);

        TextView content = findViewById(R.id.content);
        prepareClickableSpan(content);
        checkBox = findViewById(R.id.checkbox);
        // onTextChanged toggles the clear icon and afterTextChanged re-checks the button, so both
        // react to every edit, including the append that prefills the account at the end of this
        // method.
        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showClearAccountWhenInput(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
                enableLoginBtn();
            }
        });
        etAccount.setOnFocusChangeListener(this);

        etPassword = (EditText) getView(R.id.edPasswd);
        // Same pair of reactions as the account field, using the password's clear icon.
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showClearPasswdWhenInput(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
                enableLoginBtn();
            }
        });
        etPassword.setOnFocusChangeListener(this);

        tvRegister = (TextView) getView(R.id.tvRegist);
        tvRegister.setOnClickListener(this);

        tvForgrtPassWord = (TextView) getView(R.id.tvForgetPasswd);
        tvForgrtPassWord.setOnClickListener(this);

        accountText = (TextView)getView(R.id.tvAccount);

        zoneCodeLayout = getView(R.id.llZoneCode);
        zoneCodeLayout.setOnClickListener(this);

        zoneCode = getView(R.id.tvZoneCode);
        // The zone code shown is the one saved by setLoginPrefer at the last successful login.
        zoneCode.setText(SharedPreferenceUtil.getLoginZCode());

        loginSwitch = getView(R.id.tvLoginSwitch);
        loginSwitch.setOnClickListener(this);

        clearAccount = getView(R.id.ivClearAccout);
        clearAccount.setOnClickListener(this);

        clearPasswd = getView(R.id.ivClearPasswd);
        clearPasswd.setOnClickListener(this);

        passwdVisible = getView(R.id.ivPasswdVisible);
        passwdVisible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CommonItem3Util.showPasswd(etPassword, isChecked);
            }
        });

        // The mode must be restored before the saved account is appended, because the append
        // triggers enableLoginBtn, which validates against the current mode.
        loginByPhone = SharedPreferenceUtil.loginByPhone();
        updateLoginType();
        //若非首次登录，则显示当前账号
        if (Common.getUserMemId() > 0) {
            // The stored member's row supplies either the phone or the member id, matching the
            // restored mode; a missing row leaves the field empty.
            DZRMemberDB mLoginInfo = DbOperation.queryBaseDBByMemId();
            if (mLoginInfo != null) {
                if(loginByPhone){
                    // 手机号
                    String phone = mLoginInfo.getSimplePhone();
                    etAccount.append(phone);
                }else {
                    etAccount.append(mLoginInfo.getMemId());
                }
            }
        }
    }


    @Override
    public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.btnLogin: // 登录
                        // Called on every tap of the button, before validation decides whether a
                        // request is actually sent.
                        Common.isDisableChat(false);
                        startLogin();
                        break;
                    case R.id.tvRegist: // 注册
                        RegistActivity.startRegist(this);
                    break;
                case R.id.llZoneCode:
                    // The chosen code comes back through onActivityResult under RC_ZONECODE.
                    ZoneCodeActivity.startForResult(this, RC_ZONECODE);
                break;
                    case R.id.tvForgetPasswd: // 忘记密码

                        RegistActivity.forgetPasswd(this);
                        break;
                    case R.id.tvLoginSwitch:
                        // Toggling re-runs enableLoginBtn because the same text can be valid in
                        // one mode and not the other: a 6-digit id passes in id mode but fails in
                        // phone mode.
                        loginByPhone = !loginByPhone;
                        updateLoginType();
                        enableLoginBtn();
                break;
                    case R.id.ivClearAccout:
                        // Setting empty text fires the watcher, which hides the clear icon and
                        // disables the login button.
                        etAccount.setText("");
                        break;
                    case R.id.ivClearPasswd:
                        etPassword.setText("");
                        break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null zone code from the picker leaves the displayed one unchanged.
        if(requestCode == RC_ZONECODE && resultCode == RESULT_OK){
            String code = ZoneCodeActivity.getZoneCode(data);
            if(code != null)
                zoneCode.setText(code);
        }else if(requestCode == RC_SIGN1 && resultCode == RESULT_OK){
            // After a RESULT_OK from the signature screen, the member id is saved as the signer,
            // MainActivity opens, and finishAffinity closes this activity and those beneath it
            // with the same affinity.
            SharedPreferenceUtil.saveOtherSign(this, String.valueOf(Common.getUserMemId()));
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finishAffinity();// 关闭最顶部的activity
        }
    }


    /**
     * Checks run in order: account, then password, then the agreement checkbox. Only when all pass
     * is the loading dialog shown and the request sent, and its outcome arrives later in
     * updateView.
     */
    private void startLogin() {

        String mAccount = etAccount.getText().toString().trim();
        String mPwd = etPassword.getText().toString().trim();
        String mZoneCode = zoneCode.getText().toString();
        // The device id is computed from build properties on each attempt, so it repeats on one
        // device as long as those properties stay the same.
        String gid = getUniquePsuedoID();
        // 判断账号和密码格式是否有效
        if (TextUtils.isEmpty(mAccount)) { // 判断账号
            ToastUtils.showToastShort(this, R.string.please_input_right_account);
        } else if (TextUtils.isEmpty(mPwd)) { // 判断密码

            ToastUtils.showToastShort(this, R.string.please_input_ur_pwd);
        }  else {// 进行登录验证

            if(!checkBox.isChecked()){
                ToastUtils.showToastShort(this,R.string.check_dzr_agreement);
                return;
            }
            showLoading();
            LoginController loginController = new LoginController(this);
            loginController.login(mAccount, mPwd, loginByPhone, gid, mZoneCode);
        }
    }

    /**
     * Builds "35" followed by seven digits, each the length modulo 10 of a build property; a BOARD
     * of length 12 contributes 2. That string's hashCode fills the high 64 bits of a UUID and the
     * serial's hashCode the low 64 bits, each sign-extended from int.
     */
    public static String getUniquePsuedoID() {
        // 由设备硬件信息拼出的短串
        String m_szDevIDShort = "35" +
                Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10 +
                Build.DEVICE.length() % 10 +
                Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10;

        String serial = null;
        try {
            // Build.SERIAL is read by reflection; any exception, such as a missing field or a null
            // value, falls through to the fallback return with the fixed string "serial".
            serial = android.os.Build.class.getField("SERIAL").get(null).toString();

            // 用硬件信息和序列号生成UUID
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception exception) {
            serial = "serial"; // 随便一个初始化
        }
        // 取不到序列号时用固定串生成UUID
        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
    }

    /**
     * Unchecked cast: T is inferred from the assignment target at each call.
     */
    private <T extends View> T getView(int resId) {
        return (T)findViewById(resId);
    }

    @Override
    public boolean updateView(ZBServicePacket packet, BaseTcpController controller) {
        boolean isHandle = false;
        // Only USER_LOGIN_EVT packets are handled; returning true tells the caller the packet was
        // consumed, whether the login succeeded or failed.
        if (packet.getBackMethod().equals(RxEvents.USER_LOGIN_EVT.getId())) {

            isHandle = true;

            JSONObject jsonObject= packet.jsonObject;
            try {
                String info = jsonObject.getString("info"); // 响应的结果信息
                // Success is signalled by info equal to "成功"; any other value is shown to the user
                // after the failure prefix.
                if (info.equals("成功")) {
                    if(!SharedPreferenceUtil.isLogin()){
                        SharedPreferenceUtil.setLogin(true);
                    }
                    JSONObject paramsObject = jsonObject.optJSONObject("params");
                    // This map is the request half of the operation log entry and the serialized
                    // params are the response half; both are built now because the log is sent a
                    // second later.
                    HashMap map = new HashMap();
                    map.put("phone",paramsObject.getString("phone"));
                    // 操作日志中不记录明文密码
                    map.put("pwd","******");
                    map.put("type","phone");
                    map.put("locale","en");
                    final String operRequParam = GsonUtils.toJson(map);
                    final String operRespParam = GsonUtils.toJson(paramsObject);
                    // The phone and the trimmed password are each RSA-encrypted with the embedded
                    // public key; the encrypted login runs only when both results are non-empty.
                    String phoneRsa = postLoginOtherToken(paramsObject.getString("phone"));
                    String pwdRsa = postLoginOtherToken(etPassword.getText().toString().trim());
                    if(!TextUtils.isEmpty(phoneRsa)&&!TextUtils.isEmpty(pwdRsa)){
                        entcrytLoginToekn(phoneRsa,pwdRsa);
                    }
                    String phone= String.valueOf(paramsObject.getString("phone"));
                    if (!TextUtils.isEmpty(phone)){
                        SharedPreferenceUtil.savePhone(context,phone);
                    }

                   // new Handler() binds to the current thread's Looper; about one second later
                   // the log post starts, and postLoginInfos then moves the network call onto the
                   // executor.
                   new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                postLoginInfos(operRequParam,operRespParam,paramsObject.getString("phone"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 1000);
                    ToastUtils.showToastShort(mContext,R.string.login_succ);
                    Globals.memId = paramsObject.getString("memId");//保存用户id
                    String mToken = paramsObject.getString("token"); // 保存用户的token
                    // The whole params object is mapped onto Me, and memberDB writes it to the
                    // local member row before the id comparison below.
                    Me mMe = GsonUtils.fromJson(paramsObject.toString(), Me.class);
                    mMe.memberDB();

                    // 清空数据
                    if(!Common.getUserMemIdStr().equals(Globals.memId)){
                        Common.setUserMemId(Long.parseLong(Globals.memId));
                        Common.clearMyCom();
                        Cache.clear();
                        clearData();
                        clearStaticCache();
                    }
                    // The token is stored on every successful login, whether or not the member
                    // changed.
                    Common.setToken(mToken);

                    //开启心跳包
                    Intent intent = new Intent();
                    // setPackage limits the broadcast to receivers inside this app.
                    intent.setAction("com.talrovan.robot.restart.heartbeat");
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);

                    //后台同步群组和好友信息
                    GroupInfoService.enqueueWork(this,new Intent(mContext, GroupInfoService.class));
                    FriendInfoService.enqueueWork(this,new Intent(mContext, FriendInfoService.class));

                    // These are the mode and zone code that loginInit restores on the next launch.
                    SharedPreferenceUtil.setLoginPrefer(loginByPhone, zoneCode.getText().toString());
                    SharedPreferenceUtil.saveSesame2(this,etPassword.getText().toString().trim());

                    SplashActivity.updateNotifyToken(this);
                    //启动签名动态刷新
                    SharedPreferenceUtil.openSignDT(String.valueOf(Common.getUserMemId()));

                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finishAffinity();// 关闭最顶部的activity
                } else {
                    ToastUtils.showToastShort(mContext,getString(R.string.login_fail) + ":" + info);
                }
                // Reached for both outcomes once the reply has been read; a JSONException thrown
                // earlier jumps past it.
                hideLoading();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return isHandle;
    }


    /**
     * Request code for the signature screen opened by gotoSignature; onActivityResult checks it.
     */
    private final int RC_SIGN1 = 100;



    /**
     * Opens the grid signature pad only when storage write permission is held; otherwise
     * PermissionsActivity asks for it with request code 25, and the pad is not opened in this
     * call.
     */
    private void gotoSignature(){
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if(EasyPermissions.hasPermissions(this, perms)){
            PenConfig.THEME_COLOR = -1;
            Intent intent = new Intent(this, GridPaintActivity.class);
            intent.putExtra("background", -1);
            intent.putExtra("crop", true);
            intent.putExtra("isLogin", true);
            intent.putExtra("fontSize", 50);
            intent.putExtra("format", "PNG");
            intent.putExtra("lineLength", 10);
            intent.putExtra("memId", Common.getUserMemId());
            startActivityForResult(intent, RC_SIGN1);
        }else{
            PermissionsActivity.startActivityForResult(this, 25,
                    getString(R.string.permiss_title), getString(R.string.permiss_subtitle), perms);
        }
    }
    /**
     * 用公钥RSA加密并Base64编码
     */
    private String postLoginOtherToken(String dental){
        String key ="MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDU+8hOsvzSRGOSMguiROVlI0TGfS9lzceCOejppUOrZoCbfVIA+jwItenmfk0S3YU7sLY8PrIiJj37w1WGlM1GjCM7IOWTOyG1OJtGnnaL44OGi90UJEstODHfU4pv4Y1ZhbdKQmr4NhGZy2zoK+ppM1sktHj4nFJHBKCfxXNYjQIDAQAB";
        // The RSA object holds only the Base64 public key, with no private key, so it can encrypt
        // but not decrypt; a new instance is built on each call.
        RSA rsa = new RSA(null,key);
        // The ciphertext comes back Base64-encoded and is sent as is in the userName and password
        // fields.
        String encryptBase64 = rsa.encryptBase64(dental, KeyType.PublicKey);
     return encryptBase64;
    }


    /**
     * Sends the encrypted credentials on a worker thread; a code of 200 with a non-empty token in
     * the reply's params stores that token, while failures and other codes are only logged.
     */
    private void entcrytLoginToekn(String dzrId,String pwd){
        //封装请求参数
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userName", dzrId);
        params.put("password", pwd);
        params.put("source", "API");
        ExecutorsUtils.execute(new Runnable() {
            @Override
            public void run() {
                OkHttpUtils2.shareInstance().postOtherToken("http://ip:port/gateway-service/auth/encryptLogin", params, new OkHttpUtils2.HttpResponse() {
                    @Override
                    public boolean onFailure(Request request, IOException e) {
                        Log.e("LoginActivity", "send failure");
                        return false;
                    }

                    @Override
                    public void onResponseSuc(String result) throws IOException {
                        ResultOtherTokenModel resultToDzrToken = GsonUtils.fromJson(result, ResultOtherTokenModel.class);
                        int code = resultToDzrToken.getCode();
                        if (code == 200) {
                            Object tokenParam = resultToDzrToken.getFromParams("token");
                            // The param may not be a String, so it goes through String.valueOf; a
                            // missing one stays null and TextUtils.isEmpty rejects it.
                            String token = tokenParam != null ? String.valueOf(tokenParam) : null;
                            if(!TextUtils.isEmpty(token)) {
                                SharedPreferenceUtil.saveOtherToken(context, token);
                            }
                        }
                        Log.e("LoginActivity", "send suc");
                    }
                });
            }
        });

    }
      //登录信息
    private void postLoginInfos(String operRequParam,String operRespParam,String operUserId) {
        //封装请求参数
        HashMap<String, Object> params = new HashMap<String, Object>();
        // One log entry for the phone login: the request and response JSON prepared in updateView,
        // the phone as the operating user, and fixed labels.
        params.put("operRequParam", operRequParam);
        params.put("operRespParam", operRespParam);
        params.put("operUri", "LoginApp.MemberLoginByPhone");
        params.put("operUserId", operUserId);
        params.put("operDesc", "手机号密码登录");
        params.put("operButton", "登录");
        params.put("operMethod", "LoginApp.MemberLogin");
        // A separate final reference is what the anonymous Runnable captures.
        final HashMap<String, Object> finalParams = params;
        ExecutorsUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The outcome is only logged; onFailure returns false and nothing is retried here.
                OkHttpUtils2.shareInstance().postLoginInfo("/seakoonLogApp/saveAppLog", finalParams, new OkHttpUtils2.HttpResponse() {
                    @Override
                    public boolean onFailure(Request request, IOException e) {
                        Log.e("LoginActivity", "send failure");
                        return false;
                    }

                    @Override
                    public void onResponseSuc(String result) throws IOException {
                        Log.e("LoginActivity", "send suc");
                    }
                });
            }
        });
    }

    /**
     * 删除一些数据
     */
    private void clearData(){
        // clear database
        DbOperation.clearGroupDate();
        // Runs only when the member changes, removing groups, friends, chat messages, group
        // members, module settings, non-friend members and notes so the new member sees none of
        // the previous member's data.
        DbOperation.clearFriendsDate();
        ChatMsgDbOperation.clean();
        DbOperation.clearGroupMemberDate();
        DbOperation.deleteAllModule();//重置配置数据
        NoFriMemberDB.clear();
        NoteSetDB.clear();
        // 清空首次编辑公司名称
        Globals.appContext.getSharedPreferences("isFirstEnterCompanyMoudle", 0).edit().clear().apply();

    }

    /**
     * 清除一些缓存
     */
    private void clearStaticCache(){
        GroupDeletedRecordDB.clearCache(); // 缓存的群删除index
    }

    @Override
    public void onBackPressed() {
        // While the loading dialog shows, back goes to the default handling; otherwise it closes
        // this activity and those beneath it with the same affinity instead of returning to an
        // earlier screen.
        if(progressHUD != null && progressHUD.isShowing()){
            super.onBackPressed();
        } else {
            finishAffinity();
        }
    }

    /**
     * 账号和密码输入框获得焦点时，获得离焦时
     */
    @Override
    public void onFocusChange(View view, boolean b) {
        switch (view.getId()) {
            case R.id.edAccount:
                // The clear icon appears only while the field is focused and non-empty; losing
                // focus hides it.
                clearAccount.setVisibility(b && !TextUtils.isEmpty(etAccount.getText()) ? View.VISIBLE : View.GONE);
                break;
            case R.id.edPasswd:
                clearPasswd.setVisibility(b && !TextUtils.isEmpty(etPassword.getText()) ? View.VISIBLE : View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Gson target for the login reply's params, so field names must match the JSON keys; token is
     * parsed but not copied into the member row.
     */
    public static class Me {
        String addr;
        String avatar;
        String email;
        String memId;
        String name;
        String phone;
        String qq;
        String sex;
        String signature;
        String token;
        String wechat;

        public DZRMemberDB memberDB(){
            // Reuses the existing row for this memId when there is one, so a repeat login updates
            // the member instead of adding a second row.
            DZRMemberDB db = DZRMemberDB.queryByMemId(memId);
            if (db == null){
                db = new DZRMemberDB();
            }
            db.setAddr(addr);
            db.setAvatar(avatar);
            db.setEmail(email);
            db.setMemId(memId);
            db.setName(name);
            db.setPhone(phone);
            db.setQq(qq);
            // sex arrives as text: "1" stores 1, while null or a non-numeric value makes parseInt
            // throw and -1 is stored.
            int sexValue = -1;
            try {
                sexValue = Integer.parseInt(sex);
            } catch (NumberFormatException e) {
                // 无法解析时保持 -1
            }
            db.setSex(sexValue);
            db.setSignature(signature);
            db.setWechat(wechat);
            db.save();
            return db;
        }
    }
}
