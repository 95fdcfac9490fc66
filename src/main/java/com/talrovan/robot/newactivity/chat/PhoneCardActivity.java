package com.talrovan.robot.newactivity.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.talrovan.robot.R;
import com.talrovan.robot.common.application.Globals;
import com.talrovan.robot.common.constant.ChatEnum;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.CommonItem3Util;
import com.talrovan.robot.common.utils.HttpDataOp;
import com.talrovan.robot.common.utils.PhoneContact2;
import com.talrovan.robot.common.utils.SharedPreferenceUtil;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.newdb.DZRMemberDB;
import com.talrovan.robot.newdb.PhonePerson;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.activity.chat.ChatActivity;
import com.talrovan.robot.view.activity.me.ImagePagerActivity;
import com.talrovan.robot.view.customeview.GlideImageView;
import com.talrovan.robot.vo.ChatCardVo;
import com.talrovan.robot.vo.ChatVo;
import com.talrovan.robot.vo.GroupVo;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class PhoneCardActivity extends BaseActivity implements View.OnClickListener {

    private ScrollView scrollView;
    private LinearLayout container;
    private View headButtonTop;
    private View headButtonBottom;
    private GlideImageView avatarImg;
    private TextView name;
    private View phoneLayout;
    private Button firstButton;

    private PhonePerson contact;
    /**
     * Pixel heights filled once by prepare and read later by resize and the scroll listener, so
     * prepare has to run before either of them.
     */
    int screenh;
    int headh;
    int footh;
    int visibleh;
    int avatarh;
    int headerh;
    int statusBarHeight;

    private ConstraintLayout avatarLayout;

    /**
     * The key "memId" must match the one init reads back; if it is missing, init throws.
     */
    public static void detailInfo(Context context, GroupVo vo) {
        Intent intent = new Intent(context, PhoneCardActivity.class);
        intent.putExtra("memId", vo);
        context.startActivity(intent);
    }
    /**
     * Both of the next overloads convert their value to a GroupVo and reuse this path.
     */
    public static void detailInfo(Context context, PhoneContact2.ContactVo vo) {
        detailInfo(context, vo.toGroupVo());
    }

    public static void detailInfo(Context context, ChatCardVo vo) {
        detailInfo(context, vo.toGroupVo());
    }

    /**
     * Appends a Space to the content so the avatar can scroll fully out and the footer buttons
     * never cover the last row. It is posted so that it runs after layout, when the measured
     * height exists. Example with visibleh 1000, avatarh 300, footh 120: a measured 800 gives
     * 800-300=500 ≤ 1000, so h=1420 and a 620 px space. A measured 1500 gives 1200 > 1000, so
     * h=1620 and a 120 px space.
     */
    private void resize() {
        // 注意这个时候的高度是容器的测量高度，不是充满父布局的高度
        container.post(new Runnable() {
            @Override
            public void run() {
                int h = container.getMeasuredHeight();
                if(h - avatarh <= visibleh) {
                    // 内容不足一屏时，补足到 头像高度 + 可见高度 + 底部按钮高度，使头像可以滚出
                    h = avatarh + visibleh + footh;
                } else {
                    // 内容超过一屏时，只补足底部按钮高度
                    h += footh;
                }
                int spaceh = h - container.getMeasuredHeight();
                Space space = new Space(PhoneCardActivity.this);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, spaceh);
                container.addView(space, param);
            }
        });
    }

    /**
     * Both button rows get the same label, listeners and enable flags, because the scroll listener
     * shows exactly one of them at a time.
     */
    private void setMemberInfo() {
        CommonItem3Util.setNCMsgText(headButtonTop, getString(R.string.sms), true);
        CommonItem3Util.setNCMsgText(headButtonBottom, getString(R.string.sms), true);

        CommonItem3Util.setNCButtonsClickListener(headButtonTop, this, this, this);
        CommonItem3Util.setNCButtonsClickListener(headButtonBottom, this, this, this);

        CommonItem3Util.setNCButtonsEnable(headButtonTop, true, true, false);
        CommonItem3Util.setNCButtonsEnable(headButtonBottom, true, true, false);

        avatarImg.setUrl(contact.getAvatar());
        name.setText(contact.getName());
        // Tapping the phone row dials the same simple number as the call button.
        CommonItem3Util.setArrowTextClickContent(phoneLayout, getString(R.string.phonenum), contact.getSimplePhone(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoCall(contact.getSimplePhone());
            }
        });
    }

    /**
     * The phone argument is ignored; the contact's own number is dialled through gotoDial.
     */
    @Override
    protected void doCall(String phone) {
        gotoDial(this, contact);
    }

    /**
     * ACTION_CALL dials at once and needs the CALL_PHONE permission. The chat message, in the
     * member's single chat, is saved before the call starts and does not depend on any save check.
     * Its text is the i_called string followed by the number.
     */
    public static void gotoDial(Context context, DZRMemberDB contact, String telNumber) {
        Intent intent=new Intent();
        intent.setAction(Intent.ACTION_CALL);
        Uri data=Uri.parse("tel:" + telNumber);
        intent.setData(data);

        ChatVo chatMsg=new ChatVo();
        chatMsg.setContent(context.getString(R.string.i_called) + telNumber);

        GroupVo groupVo=new GroupVo();
        groupVo.setMemId(contact.getMemId());
        groupVo.setIsSingleChat();
        chatMsg.setGroupVo(groupVo);
        chatMsg.setAvatar(contact.getAvatar());
        // The group fields are blanked because the message belongs to a single chat.
        chatMsg.setGroupAvatar("");
        chatMsg.setGroupName("");
        chatMsg.setSenderName(Globals.sUserUserInfo().getName());
        chatMsg.setSuccess(ChatEnum.CHAT_MSG_SEND_SUCCESS.getValue(), true);
        chatMsg.setLocalPath(null);
        chatMsg.saveAsChatMsgDB();

        context.startActivity(intent);
    }

    /**
     * Unlike the member variant, the chat is keyed by the full phone (getPhone), while the dialled
     * number is getSimplePhone. The message is written only when contact.save() returns a valid
     * id, but the call starts either way.
     */
    public static void gotoDial(Context context, PhonePerson contact) {
        Intent intent=new Intent();
        intent.setAction(Intent.ACTION_CALL);
        Uri data=Uri.parse("tel:" + contact.getSimplePhone());
        intent.setData(data);
        
        // 联系人保存成功后，在对话中记录一条通话消息
        if(Common.validDBId(contact.save())) {
            ChatVo chatMsg=new ChatVo();
            chatMsg.setContent(context.getString(R.string.i_called) + contact.getSimplePhone());
    
            GroupVo groupVo=new GroupVo();
            groupVo.setMemId(contact.getPhone());
            groupVo.setIsSingleChat();
            chatMsg.setGroupVo(groupVo);
            chatMsg.setAvatar(contact.getAvatar());
            chatMsg.setGroupAvatar("");
            chatMsg.setGroupName("");
            chatMsg.setSenderName(Globals.sUserUserInfo().getName());
            chatMsg.setSuccess(ChatEnum.CHAT_MSG_SEND_SUCCESS.getValue(), true);
            chatMsg.setLocalPath(null);
            chatMsg.saveAsChatMsgDB();
        }
        context.startActivity(intent);
    }

    /**
     * Example: a stored screen height of 1920 and a status bar of 60 give screenh 1860. A header
     * of 150 and a footer of 120 then give visibleh 1590. headerh reads the same dimension as
     * headh and is used only by the scroll listener.
     */
    private void prepare() {

        statusBarHeight = Common.getStatusBarHeight(this);

        screenh = SharedPreferenceUtil.getScreenHeight() - statusBarHeight;
        headh = getResources().getDimensionPixelSize(R.dimen.app_header_height);
        footh = getResources().getDimensionPixelSize(R.dimen.namecard_buttonlayout_height);
        visibleh = screenh - headh - footh;

        avatarh = getResources().getDimensionPixelSize(R.dimen.namecard_avatarlayout_height);

        headerh = getResources().getDimensionPixelSize(R.dimen.app_header_height);

    }

    @Override
    public void init() {
        // The content view is set before super.init(), so base setup runs with this layout already
        // in place.
        setContentView(R.layout.activity_phonecard2);

        super.init();

        GroupVo groupVo = getIntent().getParcelableExtra("memId");
        // A missing extra fails immediately instead of letting a null contact show up later.
        if(groupVo == null) {
            throw new NullPointerException("groupVo is empty");
        }

        // The contact is not persisted here; saving happens only in gotoDial or after
        // getPhoneConfig finds a note.
        contact = PhonePerson.convertNoSave(groupVo);

        // Must come before resize and the scroll listener, which both read these heights.
        prepare();

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        container = (LinearLayout) findViewById(R.id.content);
        avatarLayout = (ConstraintLayout) findViewById(R.id.container);
        avatarImg = (GlideImageView) findViewById(R.id.avatar);
        avatarImg.setOnClickListener(this);
        name = (TextView) findViewById(R.id.name);
        phoneLayout = (View) findViewById(R.id.phoneLayout);
        firstButton = (Button) findViewById(R.id.firstButton);

        headButtonTop = (View) findViewById(R.id.headButtonTop);
        headButtonBottom = (View) findViewById(R.id.headButtonBottom);

        getAppHeaderComponent().setOkText(getString(R.string.more));
        getAppHeaderComponent().setCallback(new com.talrovan.robot.interfaces.Callback() {
            @Override
            public void call(Object o) {
                // onActivityResult below is empty, so whatever MoreActivity returns for this
                // request is ignored.
                MoreActivity.fromPhoneCard(PhoneCardActivity.this, contact.getPhone(), contact.getName(), 3509);
            }
        });
        // The header starts transparent; the scroll listener raises its white alpha as the avatar
        // scrolls away.
        getAppHeaderComponent().setBlurViewBg(getResources().getColor(android.R.color.transparent));
        getAppHeaderComponent().setDivider(false);
        
        setMemberInfo();

        // 排版布局
        resize();

        // 监听滚动 ==> 控制标题栏
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Scroll progress is scrollY over (avatarh - headerh - 10), clamped to 1. With
                // avatarh 600 and headerh 150 the divisor is 440. At scrollY 220, percent is 0.5:
                // avatar alpha 0.5, header alpha (int)127.5=127, no title, top row shown. From 440
                // on, percent is 1: name in the title, avatar invisible, opaque header, bottom row
                // shown instead.
                float percent = scrollView.getScrollY() * 1.0f / (avatarh - headerh - 10);
                if(percent > 1.0f) {
                    percent = 1.0f;
                }
                getAppHeaderComponent().setTitleText(percent == 1.0f ? contact.getName() : "");
                avatarLayout.setAlpha(1.0f - percent);
                getAppHeaderComponent().setBlurViewBg(Color.argb((int)(255 * percent), 255, 255, 255));
                headButtonTop.setVisibility(percent == 1.0f ? View.INVISIBLE : View.VISIBLE);
                headButtonBottom.setVisibility(percent == 1.0f ? View.VISIBLE : View.INVISIBLE);
            }
        });

        // 邀请注册
        firstButton.setText(R.string.invite_reg);
        firstButton.setTextColor(getResources().getColor(R.color.login_btn_bg));
        firstButton.setBackgroundResource(R.drawable.selector_btn_stroke);
        // A click lands in onClick, which sends an invite reminder to the contact's full phone.
        firstButton.setOnClickListener(this);

        // Runs last, once the contact and views are ready; its reply only touches storage.
        getPhoneConfig();
    }

    /**
     * Invite and SMS use different forms of the number: the full phone for the reminder and the
     * simple phone for calls and SMS, which gets an empty body.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.firstButton: {
                ChatActivity.MessageReminder(this, contact.getPhone());
                break;
            }
            case R.id.call: {
                gotoCall(contact.getSimplePhone());
                break;
            }
            case R.id.msg: {
                ChatActivity.SmsMessage(this, contact.getSimplePhone(), "");
                break;
            }
            case R.id.avatar: {
                ImagePagerActivity.showImage(this, contact.getAvatar());
                break;
            }
        }
    }

    /**
     * Sends the session token, the user's own member id, and the contact's phone as friId. A
     * failure returns false and changes nothing.
     */
    private void getPhoneConfig() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", Common.getToken());
        params.put("memId", Common.getUserMemIdStr());
        params.put("friId", contact.getPhone());

        OkHttpUtils2.shareInstance().post2MemberProxy("/api/friend/getMemberConfig", params, new OkHttpUtils2.HttpResponse() {
            @Override
            public boolean onFailure(Request request, IOException e) {
                return false;
            }

            @Override
            public void onResponseSuc(String response) throws IOException {
                // Only the first entry of the "result" list is used. The save is moved onto the UI
                // thread with runOnUiThread.
                final List<MoreActivity.Config> res = (List<MoreActivity.Config>)HttpDataOp.getListObjectNoSaving(MoreActivity.Config.class, response, "result");
                if(res.size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MoreActivity.Config r = res.get(0);
                            // Only a non-empty note causes a save, and an already stored person is
                            // left as is.
                            if(!TextUtils.isEmpty(r.note)) {
                                PhonePerson.saveIfNotExists(contact.getName(), contact.getPhone(), contact.getAvatar(), r.note);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Results are deliberately dropped, and super is not called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
