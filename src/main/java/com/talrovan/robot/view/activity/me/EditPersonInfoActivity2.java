/*
 * Edits one member field: nickname, email or zone. The field is chosen by the "type" extra, which
 * holds the localized label string. init validates that extra, pre-fills the editor from the local
 * DZRMemberDB record, and installs a header save callback. The callback validates the input and
 * sends it through UserController. The reply comes back through updateView, which checks the
 * packet state, writes the returned value into the local record, and finishes.
 */
package com.talrovan.robot.view.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.talrovan.robot.R;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.controller.BaseTcpController;
import com.talrovan.robot.controller.UserController;
import com.talrovan.robot.interfaces.Callback;
import com.talrovan.robot.newdb.DZRMemberDB;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.vo.ResponseEnum;
import com.talrovan.robot.vo.ResponseResultTcp;
import com.zb.client.poco.ZBServicePacket;

import java.util.regex.Pattern;

public class EditPersonInfoActivity2 extends BaseActivity {

    private EditText editText;
    private String label;
    private String LABEL_NAME;
    private String LABEL_EMAIL;
    private String LABEL_ADDR;
    final Pattern email_regex = Pattern.compile(
            "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

    public EditPersonInfoActivity2() {
    }

    /**
     * The public helpers pass the same localized strings that onCreate stores in the LABEL fields,
     * so init's equals checks match them.
     */
    private static void start(Context context, String type) {
        Intent intent = new Intent(context, EditPersonInfoActivity2.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }
    public static void editName(Context context) {
        start(context, context.getString(R.string.nickname));
    }
    public static void editEmail(Context context) {
        start(context, context.getString(R.string.email));
    }
    public static void editAddr(Context context) {
        start(context, context.getString(R.string.zone));
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate because init compares the extra against these labels, so
        // they must be set before init runs.
        LABEL_NAME = getString(R.string.nickname);
        LABEL_EMAIL = getString(R.string.email);
        LABEL_ADDR = getString(R.string.zone);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init() {
        Intent intent = getIntent();
        label = intent.getStringExtra("type");
        // An intent without the extra is rejected immediately instead of failing later in the
        // equals checks.
        if (label == null) {
            throw new NullPointerException("label is empty");
        }
        super.setContentView(R.layout.activity_edit_person_info2);
        super.init();
        DZRMemberDB db = DZRMemberDB.queryByMemId(Common.getUserMemIdStr());
        editText = (EditText) findViewById(R.id.edit_text);
        if (LABEL_EMAIL.equals(label)) {

            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            String email = db.getEmail();
            // A null stored value is shown as an empty field rather than the text "null".
            email=email==null?"":email;
            editText.setText(email);
        } else if (LABEL_ADDR.equals(label)) {
            String addr = db.getAddr();
            addr=addr==null?"":addr;
            editText.setText(addr);
        } else if (LABEL_NAME.equals(label)) {
            editText.setText(db.getName());
        }

        // The title is the edit string followed by the label, for example the edit text plus the
        // nickname label.
        getAppHeaderComponent().setTitleText(getString(R.string.edit)+label);
        setAppHeaderComponentOk(getString(R.string.save), 0);
        callbackAppHeaderComponent(new Callback() {
            @Override
            public void call(Object objs) {
                String input = editText.getText().toString();
                // Empty input is rejected for all three fields before the email check runs.
                if (TextUtils.isEmpty(input)) {
                    Common.alert(context, R.string.hint_input_cannot_be_empty);
                    return;
                }
                if (LABEL_EMAIL.equals(label)) {
                    if (!email_regex.matcher(input).find()) {
                        Common.alert(context, R.string.wrong_email_format);
                        return;
                    }
                }
                // Stays empty if the label matches none of the three, and is then sent as an empty
                // event id.
                String requestEvent = "";
                if (label.equals(LABEL_NAME))
                    requestEvent = RxEvents.USER_SET_MEMBER_INFO_NAME_EVT.getId();
                else if (label.equals(LABEL_EMAIL))
                    requestEvent = RxEvents.USER_SET_MEMBER_INFO_EMAIL_EVT.getId();
                else if (label.equals(LABEL_ADDR))
                    requestEvent = RxEvents.USER_SET_MEMBER_INFO_ADDRESS_EVT.getId();
                showLoading();
                new UserController(EditPersonInfoActivity2.this).
                        setMemberInfo2(input, requestEvent, input);
            }
        });
    }

    /**
     * Handles only "memberApp.SetMemberInfo" replies that have a non-null back method. It returns
     * true for those even when the save failed, and false for every other packet. The label chosen
     * at start decides which DB field gets updated.
     */
    @Override
    public boolean updateView(ZBServicePacket zbServicePacket, BaseTcpController controller) {
        boolean success = false;
        String result = zbServicePacket.getBackMethod();
        String target = zbServicePacket.getCallMethod();
        if (result != null && "memberApp.SetMemberInfo".equals(target)) {
            if (label.equals(LABEL_NAME)) {
                if (checkSuccess(zbServicePacket)) {
                    DZRMemberDB db = DZRMemberDB.queryByMemId(Common.getUserMemIdStr());
                    // The value written locally is the packet's back method string, not the text
                    // in the edit field.
                    db.setName(result);
                    db.save();
                    System.out.println(db.toString());
                    finish();
                }
            } else if (label.equals(LABEL_EMAIL)) {
                if (checkSuccess(zbServicePacket)) {
                    DZRMemberDB db = DZRMemberDB.queryByMemId(Common.getUserMemIdStr());
                    db.setEmail(result);
                    db.save();
                    finish();
                }
            } else if (label.equals(LABEL_ADDR)) {
                if (checkSuccess(zbServicePacket)) {
                    DZRMemberDB db = DZRMemberDB.queryByMemId(Common.getUserMemIdStr());
                    db.setAddr(result);
                    db.save();
                    finish();
                }
            }
            success = true;
        }
        return success;
    }

    /**
     * Hides the loading indicator and shows the save success or failure alert on either outcome.
     * Success means the packet state equals ResponseEnum.SUCCESS's status.
     */
    private boolean checkSuccess(ZBServicePacket zpacket) {
        hideLoading();
        ResponseResultTcp result = new ResponseResultTcp(zpacket.jsonObject);
        boolean isSuccess = result.getState().equals(ResponseEnum.SUCCESS.getStatus());
        Common.alert(context, isSuccess ? R.string.save_succ : R.string.save_fail);
        return isSuccess;
    }
}
