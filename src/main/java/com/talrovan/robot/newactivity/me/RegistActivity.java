/*
 * Drives one phone-number screen that serves two flows, new registration and forgotten password,
 * picked by the "from" extra that startRegist or forgetPasswd sets. The Next button is enabled
 * only while the agreement checkbox is ticked and the field holds exactly 11 digits. Pressing it
 * sends the number and the shown zone code through RegisterController or ForgetPWController.
 * Replies arrive as TCP packets in updateView, which, when info is "成功", opens
 * RegistPasswordActivity with the phone and memId from the reply and finishes. The zone code comes
 * from ZoneCodeActivity through onActivityResult, and links in the agreement text are rewired to
 * open an in-app web view.
 */
package com.talrovan.robot.newactivity.me;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.controller.BaseTcpController;
import com.talrovan.robot.controller.ForgetPWController;
import com.talrovan.robot.controller.RegisterController;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.activity.chat.ChatMenuWebView;
import com.zb.client.poco.ZBServicePacket;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity implements View.OnClickListener {
    private static final String EXTRA_FROM = "from";
    EditText etPhoneNumber;
    Button btNext;
    CheckBox checkBox;
    TextView zoneCode;
    /**
     * Set at the end of init and used for the toasts in updateView; it always refers to this
     * activity.
     */
    Context mContext;

    private static final int FROM_REGIST = 0;
    private static final int FROM_FORGET = 1;
    /**
     * Defaults to FROM_REGIST when the extra is missing, so a start without it behaves as
     * registration.
     */
    int from;
    /**
     * Request code that onActivityResult matches to recognize the zone-code picker's result.
     */
    final int RC_ZONECODE = 11;
    LinearLayout zoneCodeLayout;


    public static void startRegist(Context context) {
        Intent intent = new Intent(context, RegistActivity.class);
        intent.putExtra(EXTRA_FROM, FROM_REGIST);
        context.startActivity(intent);
    }

    public static void forgetPasswd(Context context) {
        Intent intent = new Intent(context, RegistActivity.class);
        intent.putExtra(EXTRA_FROM, FROM_FORGET);
        context.startActivity(intent);
    }


    @Override
    public void init() {
        setContentView(R.layout.activity_fastregist);
        super.init();

        from = getIntent().getIntExtra(EXTRA_FROM, FROM_REGIST);
        if (from == FROM_REGIST) {
            setAppHeaderComponentTitle(R.string.phone_register);
        } else {
            setAppHeaderComponentTitle(R.string.forget_pwd);
        }
        registerInit();
        mContext = this;
    }


    /**
     * Called on every keystroke and on every checkbox change, so the button follows both inputs.
     * The number is checked untrimmed, so a leading or trailing space makes it invalid.
     */
    private void updateBtnStatus(String phoneNumber) {
        btNext.setEnabled(checkBox.isChecked() && legalPhoneNum(phoneNumber));
    }

    private void updateBtnStatus() {
        updateBtnStatus(etPhoneNumber.getText().toString());
    }

    private boolean legalPhoneNum(String phoneNumber) {

        // The isEmpty check also covers null before matches is called. matches must cover the
        // whole string, so the pattern accepts exactly 11 ASCII digits: "12345678901" passes,
        // while ten digits or a leading "+" fail.
        return !TextUtils.isEmpty(phoneNumber) && phoneNumber.matches("^\\d{11}");
    }

    /**
     * Copies the text into a SpannableStringBuilder, replaces every URLSpan with a ClickableSpan
     * over the same range, and sets LinkMovementMethod; without the movement method, taps on those
     * ranges would not be dispatched to the spans.
     */
    private void prepareClickableSpan(TextView textView) {

        CharSequence text = textView.getText();

        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        URLSpan[] urls = ssb.getSpans(0, text.length(), URLSpan.class);

        for (URLSpan span : urls) {
            makeLinkClickable(ssb, span);
        }
        textView.setText(ssb);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * The new span reuses the old span's start, end and flags so the link keeps its exact range
     * and behavior. Removing the URLSpan afterwards leaves only the in-app handler, so the link no
     * longer opens its URL outside the app.
     */
    private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {

        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);

        final String url = span.getURL();
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                gotoAgreementHtml(url);
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * Only the exact asset URL of the service agreement gets the user-agreement title; any other
     * link, whatever its target, is titled as the privacy policy.
     */
    private void gotoAgreementHtml(String url) {
        String title;
        if ("file:///android_asset/service_agreement.html".equals(url)) {
            title = "用户协议";
        } else {
            title = "隐私政策";
        }
        ChatMenuWebView.startLink(this, url, title);
    }

    public void registerInit() {
        etPhoneNumber = (EditText) findViewById(R.id.edPhone);

        prepareClickableSpan(((TextView) findViewById(R.id.content)));
        etPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the new text from s directly; this fires on every edit, including paste
                // and deletion.
                updateBtnStatus(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btNext = (Button) findViewById(R.id.btnNext);
        btNext.setOnClickListener(this);


        checkBox = (CheckBox) findViewById(R.id.checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateBtnStatus();
                // Unticking the box both re-evaluates Next, disabling it, and shows a reminder
                // toast; ticking it only re-evaluates the button.
                if (!isChecked) {
                    ToastUtils.showToastShort(RegistActivity.this, R.string.check_dzr_agreement);
                }
            }
        });
        zoneCode = (TextView) findViewById(R.id.tvZoneCode);
        zoneCodeLayout = (LinearLayout) findViewById(R.id.llZoneCode);
        zoneCodeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNext:
                // The number is trimmed before sending, while the enable check used the untrimmed
                // text. The zone is sent exactly as the label shows it: the layout's initial text
                // or the last code picked.
                String phoneNumber = etPhoneNumber.getText().toString().trim();
                String zone=zoneCode.getText().toString();
                // The loader is hidden only in updateView, when one of the two reply events
                // arrives.
                showLoading();
                if (from == FROM_REGIST) {
                    new RegisterController(RegistActivity.this).userRegister(phoneNumber,zone);
                } else {
                    new ForgetPWController(this).forgetPassword(phoneNumber,zone);
                }
                break;
            case R.id.llZoneCode:
                ZoneCodeActivity.startForResult(this, RC_ZONECODE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The label changes only for a RESULT_OK from this request with a non-null code;
        // cancelling the picker keeps the previous code.
        if (requestCode == RC_ZONECODE && resultCode == RESULT_OK) {
            String zoneCodeStr = ZoneCodeActivity.getZoneCode(data);
            if (zoneCodeStr != null) {
                zoneCode.setText(zoneCodeStr);
            }
        }
    }

    @Override
    public boolean updateView(ZBServicePacket pack, BaseTcpController tcpController) {
        // Both events are handled whatever the current flow is; they differ only in the
        // RegistPasswordActivity entry point, fromRegist for registration and fromFroget for a
        // forgotten password. Each branch claims the packet by returning true.
        if (pack.getBackMethod().equals(RxEvents.USER_REGISTER_EVT.getId())) {
            //用户注册
            hideLoading();
            JSONObject data = pack.jsonObject;
            try {
                String info = data.getString("info");
                // Success is detected by comparing the info text with "成功"; any other info is
                // shown verbatim as a toast, and the screen stays open for another try.
                if (info.equals("成功")) {
                    ToastUtils.showToastShort(mContext, R.string.get_vcode_succ);
                    // The phone and memId passed on come from the reply's params object, not from
                    // the text field.
                    JSONObject params = data.optJSONObject("params");
                    RegistPasswordActivity.fromRegist(this, params.getString("phone"), params.getInt("memId"));
                    finish();
                } else {
                    ToastUtils.showToastShort(mContext, info);
                }
            } catch (JSONException e) {
                // A missing key is only printed: the loader is already hidden, the screen stays
                // open, and the packet still counts as handled.
                e.printStackTrace();
            }
            return true;
        } else if (pack.getBackMethod().equals(RxEvents.USER_PHONE_NUM_AGAIN_EVT.getId())) {
            hideLoading();
            JSONObject data = pack.jsonObject;
            try {
                String info = data.getString("info");
                if (info.equals("成功")) {
                    ToastUtils.showToastShort(mContext, R.string.get_vcode_succ);
                    JSONObject params = data.optJSONObject("params");
                    RegistPasswordActivity.fromFroget(this, params.getString("phone"), params.getInt("memId"));
                    finish();
                } else {
                    ToastUtils.showToastShort(mContext, info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;

        } else {
            // Any other back method is left unhandled here.
            return false;
        }
    }
}
