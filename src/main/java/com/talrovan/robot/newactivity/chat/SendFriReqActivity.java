/*
 * Lets the user write and send a friend request to the member whose id arrives in the "memId"
 * extra. The screen fills in a greeting with the current user's name. It also offers a
 * phone-sharing toggle and a row for the company to show. The company comes back from
 * ChooseShowComActivity through onActivityResult, and initShowPPId redraws the row. The header's
 * send button saves both choices to NoteSetDB and then hands the request to AddFriendControll. The
 * reply comes back through updateView, which on success marks the local friend record as waiting,
 * notifies the new-friend list and closes with RESULT_OK.
 */
package com.talrovan.robot.newactivity.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.talrovan.robot.R;
import com.talrovan.robot.common.application.Globals;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.common.utils.CommonItem3Util;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.controller.AddFriendControll;
import com.talrovan.robot.controller.BaseTcpController;
import com.talrovan.robot.interfaces.Callback;
import com.talrovan.robot.newdb.DZRMemberDB;
import com.talrovan.robot.newdb.NoFriMemberDB;
import com.talrovan.robot.newdb.NoteSetDB;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.customeview.ConfigCheckLayout;
import com.zb.client.poco.ZBServicePacket;

import org.json.JSONException;
import org.json.JSONObject;

public class SendFriReqActivity extends BaseActivity {
    /**
     * Target member id; init throws when the extra is missing.
     */
    private String memId;
    /**
     * Local record of the target; may be null, in which case updateView skips the waiting-status
     * update and the sent record.
     */
    private DZRMemberDB friendsDB;
    private EditText edReqInfo;
    private ConfigCheckLayout showPhone;
    /** 分享到公司项 */
    private View showPPId;
    /** 当前选择的展示公司 */
    private ChooseShowComActivity.ComItem defaultCom;

    public static void start(Context context, String memId) {
        Intent intent = new Intent(context, SendFriReqActivity.class);
        intent.putExtra("memId", memId);
        context.startActivity(intent);
    }

    /**
     * The caller receives RESULT_OK with the launching intent once the server reports success.
     */
    public static void startForResult(Activity activity, String memId, int code) {
        Intent intent = new Intent(activity, SendFriReqActivity.class);
        intent.putExtra("memId", memId);
        activity.startActivityForResult(intent, code);
    }

    /**
     * Looks up a company only while none is chosen yet. A saved NoteSetDB entry is used unless its
     * id is "0", which falls back to ComItem.defaultCom. Calling it again after a new pick skips
     * the lookup and only rebinds the row's label and click handler.
     */
    private void initShowPPId() {
        if (defaultCom == null) {
            NoteSetDB db = NoteSetDB.getShowPP(memId);
            if (db != null && !"0".equals(db.getShowPPId())) {
                defaultCom = new ChooseShowComActivity.ComItem(db.getShowPPName(), db.getShowPPId());
            } else {
                defaultCom = ChooseShowComActivity.ComItem.defaultCom(this);
            }
        }

        CommonItem3Util.setArrowTextEntry(showPPId, getString(R.string.with_com_info), defaultCom.companyName, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 3509 must match the check in onActivityResult, or the picked
                // company is ignored.
                ChooseShowComActivity.start(SendFriReqActivity.this, 3509);
            }
        });
    }

    @Override
    public void init() {
        // The layout is set before super.init() and before the view lookups below, which need it
        // inflated.
        setContentView(R.layout.activity_sendfrireq);
        super.init();
        memId = getIntent().getStringExtra("memId");
        if (memId == null) {
            throw new NullPointerException("memid is empty");
        }

        friendsDB = DZRMemberDB.queryByMemId(memId);  //根据memberid获取朋友的memberDB对象

        edReqInfo = (EditText) findViewById(R.id.edReqInfo);
        String info = getString(R.string.i_am) + Globals.sUserUserInfo().getName();

        edReqInfo.append(info);  //连接内容

        //显示手机号
        showPhone = (ConfigCheckLayout) findViewById(R.id.showPhone);
        showPhone.setConfigName(getString(R.string.config_share_phone));
        showPPId = findViewById(R.id.showPPId);
        initShowPPId();

        getAppHeaderComponent().setOkText(getString(R.string.send));
        getAppHeaderComponent().setCallback(new Callback() {
            @Override
            public void call(Object obj) {
                String infoStr = edReqInfo.getText().toString().trim();  // 准备发送消息内容
                // Text that is only whitespace trims to empty and is rejected with a toast, so
                // nothing is sent.
                if (!TextUtils.isEmpty(infoStr)) {
                    // The loading indicator stays up until updateView gets the ADD_FRIEND reply.
                    // Both preferences are stored before the request, so they persist even if
                    // sending fails.
                    showLoading();
                    //保存分享公司字段
                    NoteSetDB.saveShowPP(memId, defaultCom.ppId, defaultCom.companyName);
                    //保存显示手机号字段
                    boolean configCheck = showPhone.isConfigChecked();
                    NoteSetDB.saveShowPhone(memId, configCheck);

                    // The controller is given this activity, whose updateView receives the reply
                    // packet.
                    AddFriendControll addFriendControll = new AddFriendControll(SendFriReqActivity.this);     // 新建添加朋友的控制器
                    addFriendControll.addFriend(memId, infoStr, defaultCom.ppId, defaultCom.companyName, configCheck);   //发送添加朋友请求
                } else {
                    ToastUtils.showToastShort(SendFriReqActivity.this, R.string.empty_fri_req_msg);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the company picker is handled; a cancel or a null item keeps the
        // current choice.
        if (requestCode == 3509 && resultCode == Activity.RESULT_OK) {
            ChooseShowComActivity.ComItem item = data.getParcelableExtra("object");
            if (item != null) {
                this.defaultCom = item;
                // defaultCom is now non-null, so initShowPPId skips the NoteSetDB lookup and only
                // shows the new name.
                initShowPPId();
            }
        }
    }

    @Override
    public boolean updateView(ZBServicePacket obj, BaseTcpController controller) {
        boolean ismyself = false;
        // Returns true only for the ADD_FRIEND reply; any other packet is left alone and reported
        // as not handled.
        if (obj.getBackMethod().equals(RxEvents.ADD_FRIEND.getId())) {
            ismyself = true;
            JSONObject json = obj.jsonObject;
            if (json.has("info")) {
                try {
                    // Success is recognized only when "info" equals this fixed server text
                    // exactly. Any other "info" value leaves the screen open without a toast.
                    if (json.getString("info").equals("信息发送成功")) {
                        ToastUtils.showToastShort(this, R.string.fri_req_succ);
                        if (friendsDB != null) {
                            friendsDB.setFriendRespWait(true);  //设置状态，即等待回复
                            friendsDB.save();
                            NoFriMemberDB.saveSentRecord(friendsDB.getMemId());
                        }
                        NewFriActivity.notifyNewFri(this);
                        setResult(Activity.RESULT_OK, getIntent());
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A reply with no "info" field is reported as a failure.
                ToastUtils.showToastShort(this, R.string.fri_req_fail);
            }
            // The loading indicator is hidden for every ADD_FRIEND reply, success included.
            hideLoading();
        }
        return ismyself;
    }
}
