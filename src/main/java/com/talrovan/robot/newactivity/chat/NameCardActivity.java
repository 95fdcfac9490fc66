/*
 * Shows a member's profile card with personal rows from the local member store, an optional
 * company job section, and action buttons to add a friend, agree to a request, message or call.
 * The static launchers put the entry type and an optional id into the intent. init reads them,
 * picks the self or other layout, renders cached records, then asks the server for fresher member
 * or job data. Network callbacks replace memberDB, jobDB and ppId on the UI thread and re-render
 * through setMemberInfo and setJobInfo. Each job re-render calls resize, which pads the content so
 * that scrolling can fade the avatar area into the header.
 */
package com.talrovan.robot.newactivity.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.talrovan.robot.R;
import com.talrovan.robot.common.db.ChatMsgDB;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.CommonItem3Util;
import com.talrovan.robot.common.utils.HttpDataOp;
import com.talrovan.robot.common.utils.SharedPreferenceUtil;
import com.talrovan.robot.common.utils.comutils.GsonUtils;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.controller.BaseTcpController;
import com.talrovan.robot.interfaces.Callback;
import com.talrovan.robot.newdb.CloudCompanyVo;
import com.talrovan.robot.newdb.DZRMemberDB;
import com.talrovan.robot.newdb.JobDB;
import com.talrovan.robot.newdb.PhoneContactVo;
import com.talrovan.robot.service.CloudCompanyService;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.activity.chat.ChatActivity;
import com.talrovan.robot.view.activity.chat.ChatMenuWebView;
import com.talrovan.robot.view.activity.me.ImagePagerActivity;
import com.talrovan.robot.view.component.AppHeaderComponent;
import com.talrovan.robot.view.customeview.GlideImageView;
import com.talrovan.robot.vo.ResultModel;
import com.squareup.okhttp.Request;
import com.zb.client.poco.ZBServicePacket;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as the click listener for the avatar, the bottom button and the buttons inside both head
 * button groups; onClick dispatches on the view id.
 */
public class NameCardActivity extends BaseActivity implements View.OnClickListener {
    private ScrollView scrollView;
    private LinearLayout container;
    /**
     * The spacer that resize appends to the end of container, kept so the next resize can remove
     * it instead of stacking another one.
     */
    private View space;
    int statusBarHeight;//状态栏
    int screenh;//屏幕高度
    int headerh;//顶部栏的高度
    int footh;//底部的按钮
    int visibleh;//屏幕可见高度

    /**
     * Height of the avatar area, taken in prepare from a dimension that depends on self; resize
     * and the scroll fade both measure their distances against it.
     */
    int avatarh;
    private ConstraintLayout avatarLayout;
    private GlideImageView avatarImg;
    private TextView name;
    private View nameLayout;
    private View emailLayout;
    private View phoneLayout;
    private View memIdLayout;
    private View zoneLayout;

    private View jobLayout;
    private TextView comName;
    private TextView comVerify;
    private View nameLayout0;
    private View deptLayout;
    private View levelLayout;
    private View addrLayout;
    private View telLayout;
    private View phoneLayout0;
    private View webLayout;
    private View attentLayout;


    private View headButtonTop;
    private View headButtonBottom;
    private View buttonLayout;
    private Button firstButton;

    /**
     * The shown member's local record; it stays null when the member is not stored locally, and
     * most rendering then does nothing.
     */
    private DZRMemberDB memberDB;
    /**
     * Job record for memId at ppId, first read from the local store in init and later replaced by
     * requestJobInfo.
     */
    private JobDB jobDB;

    private boolean fromCompanyGroupInfo = false; //是否从群资料进入
    private boolean fromAgreeFri = false;

    private String memId;
    private String thePPId;//从群资料进入时传进来的 PPId
    private String ppId; //显示的职业 ppId
    private boolean self = false;//是否是自己

    /**
     * Whether another member's phone may be shown and dialed; set in setMemberInfo.
     */
    private boolean callable = false;
    private String avatarPath;
    private String avatar;
    /**
     * Lets refreshSelf skip the first onResume, which comes right after init has rendered the same
     * data.
     */
    private boolean firstIn = true;

    /**
     * Entry type from the launch intent: 2 agree-friend, 4 company group info, 5 single chat, -1
     * plain detail.
     */
    private int from = -1;
    private int SELECT_PICTURE = 0;
    private int SELECT_CAMERA = 1;

    /**
     * The pending friend-request message, set when the agree button is clicked; updateView needs
     * it to finish the agree flow once the server answers.
     */
    private ChatMsgDB msgDB;


    /**
     * Company group entry; the gid travels as the id extra, and init reads it back as thePPId
     * because the type is 4.
     */
    public static void employeeInfo(Context context, String memId, String gid) {
        fromState(context, memId, 4, gid);
    }

    /**
     * Plain detail card with type -1 and no id extra.
     */
    public static void detailInfo(Context context, String memId) {
        fromState(context, memId, -1, null);
    }

    /**
     * Type 5 makes back navigation and the message button return to the chat screen.
     */
    public static void fromSingleChat(Context context, String memId) {
        fromState(context, memId, 5, null);
    }

    /**
     * Type 2 turns the bottom button into an agree button, and msgId is looked up later as the
     * request message.
     */
    public static void fromAgreeFri(Context context, String memId, String msgId) {
        fromState(context, memId, 2, msgId);
    }

    /**
     * Shared launcher; the id extra is written only for a non-null msgId, so getStringExtra("id")
     * gives null when no id was passed.
     */
    public static void fromState(Context context, String memId, int state, String msgId) {
        Intent intent = new Intent(context, NameCardActivity.class);
        intent.putExtra("memId", memId);
        intent.putExtra("type", state);
        if (msgId != null) {
            intent.putExtra("id", msgId);
        }

        context.startActivity(intent);
    }


    /**
     * On every resume after the first, re-reads your own record from the local store and refreshes
     * the name, email and region rows; on other members' cards it does nothing.
     */
    private void refreshSelf() {
        if (firstIn == false && memId != null && self == true) {
            memberDB = DZRMemberDB.queryByMemId(memId);
            if (memberDB != null) {
                name.setText(memberDB.getName());
                CommonItem3Util.setArrowTextContent(nameLayout, memberDB.getName());
                CommonItem3Util.setArrowTextContent(emailLayout, memberDB.getEmail());
                CommonItem3Util.setArrowTextContent(zoneLayout, memberDB.getAddr());
            }
        }
        // Cleared on every call, so only the very first resume is skipped.
        firstIn = false;
    }

    /**
     * Request code for the More screen; onActivityResult pairs it with the result code to choose
     * what to refresh.
     */
    private final int REQUEST_CODE_MORE = 3509;

    @Override
    protected void onResume() {
        super.onResume();
        refreshSelf();
    }

    /**
     * Appends a Space to container so the scroll view can always move the avatar area fully under
     * the header and still leave room for the bottom button bar.
     */
    private void resize() {
        // Posted so the height is read after the pending layout pass; reading it right away could
        // give a stale or zero height.
        container.post(new Runnable() {
            @Override
            public void run() {
                int ch = container.getMeasuredHeight();
                int require = ch;
                /* 如果内容部分满足不了 visibleh, 加上资料滑到顶部的距离，则增加底部高度，弥补需要滑动的高度 */
                // 资料滑到顶部距离，内容高度 + footh
                if (ch - avatarh <= visibleh) {
                    // Short content: with visibleh 1000, avatarh 400, footh 150 and ch 1200, 1200
                    // - 400 = 800 fits, so require is 1550 and the spacer gets 350.
                    require = visibleh + avatarh + footh;
                } else {
                    // Long content only needs room for the bottom bar: ch 2000 gives require 2150
                    // and a 150 spacer.
                    require = ch + footh;
                }

                int space_height = require - ch;
                // Removing the previous spacer first keeps a single spacer across repeated calls
                // from setJobInfo, loadMemberInfo and init.
                if (space != null) {
                    container.removeView(space);
                    space = null;
                }
                space = new Space(NameCardActivity.this);
                container.addView(space, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, space_height));
            }
        });
    }

    /**
     * Fills the avatar, the name and the personal rows from memberDB and enables or disables the
     * call buttons; it returns early when there is no local record.
     */
    private void setMemberInfo() {
        if (memberDB == null)
            return;

        // A number is callable when it is among the phone contacts, or when the member is a friend
        // who chose to show it.
        callable = memberDB.inPhone() || (memberDB.isFriend() && memberDB.showPhone());

        CommonItem3Util.setNCButtonsEnable(headButtonTop, null,
                callable, false);
        CommonItem3Util.setNCButtonsEnable(headButtonBottom, null,
                callable, false);

        avatarImg.setUrl(memberDB.getAvatar());

        name.setText(memberDB.getMainName());

        CommonItem3Util.setArrowTextEntry(nameLayout, getString(R.string.nickname), memberDB.getName(), null);

        CommonItem3Util.setArrowTextEntry(emailLayout, getString(R.string.email), memberDB.getEmail(), null);

        // Another member's phone row is hidden unless callable, while your own card always shows
        // it with a dial action.
        if (self == false) {
            if (callable == false) {//名片不显示手机号时, 视为隐藏. 暂时不做动画
                phoneLayout.setVisibility(View.GONE);
            } else {
                phoneLayout.setVisibility(View.VISIBLE);
                CommonItem3Util.setArrowTextClickContent(phoneLayout, getString(R.string.phonenum), memberDB.getSimplePhone(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoCall(memberDB.getSimplePhone());
                    }
                });
            }
        } else {
            phoneLayout.setVisibility(View.VISIBLE);
            CommonItem3Util.setArrowTextClickContent(phoneLayout, getString(R.string.phonenum), memberDB.getSimplePhone(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoCall(memberDB.getSimplePhone());
                }
            });
        }


        CommonItem3Util.setArrowTextEntry(memIdLayout, getString(R.string.dzrid), memberDB.getMemId(), null);


        CommonItem3Util.setArrowTextEntry(zoneLayout, getString(R.string.zone), memberDB.getAddr(), null);

    }


    /**
     * Dialing from this screen goes through PhoneCardActivity, which gets the member record along
     * with the number.
     */
    @Override
    protected void doCall(String number) {
        PhoneCardActivity.gotoDial(this, memberDB, number);
    }

    /**
     * The job section appears only when both records exist and a company is expected: a passed-in
     * ppId, your own card, or a positive shown ppId on the member.
     */
    private void setJobInfo() {
        if (memberDB != null && ((thePPId != null) || self || memberDB.getShowPPId() > 0) &&
                jobDB != null) {
            jobLayout.setVisibility(View.VISIBLE);
            comName.setText(jobDB.getComName());
            comVerify.setBackgroundResource(jobDB.verified() ? R.drawable.bg_verified : R.drawable.bg_no_verified);
            comVerify.setText(jobDB.verified() ? R.string.verified : R.string.unverified);

            CommonItem3Util.setArrowTextClickContent(nameLayout0, getString(R.string.name), jobDB.getName(), null);
            CommonItem3Util.setArrowTextClickContent(deptLayout, getString(R.string.department), jobDB.getDeptName(), null);
            CommonItem3Util.setArrowTextClickContent(levelLayout, getString(R.string.job_level), jobDB.getJobLevel(), null);
            CommonItem3Util.setArrowTextClickContent(addrLayout, getString(R.string.address), jobDB.getDetailedAddr(), null);
            CommonItem3Util.setArrowTextClickContent(telLayout, getString(R.string.tel), jobDB.getTel(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoCall(jobDB.getTel());
                }
            });
            CommonItem3Util.setArrowTextClickContent(phoneLayout0, getString(R.string.phonenum), jobDB.getPhone(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoCall(jobDB.getPhone());
                }
            });
            CommonItem3Util.setArrowTextClickContent(webLayout, getString(R.string.website), jobDB.getWebsite(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatMenuWebView.startLink(NameCardActivity.this, jobDB.getWebsite(), "");
                }
            });
            // The follow row is clickable only while the company is not yet followed; once
            // followed it gets a null listener.
            CommonItem3Util.setArrowTextClickContent(attentLayout, getString(R.string.attent_cloud), getString(jobDB.isAttented() ? R.string.attented : R.string.attent), jobDB.isAttented() ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showLoading();
                        // A null or non-numeric ppId throws NumberFormatException here, which the
                        // catch below takes before any request is sent.
                        final long ppid = Long.valueOf(ppId);
                        CloudCompanyService.attentionPublic(ppid, new OkHttpUtils2.HttpResponse() {
                            @Override
                            public boolean onFailure(Request request, IOException e) {
                                // Response callbacks are not assumed to be on the UI thread, so
                                // the view work is posted through runOnUiThread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading();
                                    }
                                });
                                return false;
                            }

                            @Override
                            public void onResponseSuc(final String body) throws IOException {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading();
                                        // On success the local follow flag for this ppid is set
                                        // and the row switches to the followed text without a
                                        // listener; otherwise only a failure toast appears.
                                        if(CloudCompanyService.checkOperSuc(body)) {
                                            ToastUtils.showToastShort(context, R.string.add_attent_succ);
                                            CloudCompanyVo.updateCloudAttent(ppid, true);
                                            CommonItem3Util.resetArrowTextClickContent(attentLayout, getString(R.string.attented), null);
                                        }
                                        else {
                                            ToastUtils.showToastShort(context, R.string.add_attent_fail);
                                        }
                                    }
                                });

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // Runs even when the section stays hidden, because the content height may have changed
        // either way.
        resize();
    }

    /**
     * Handles the TCP reply to the agree-friend call and returns true to mark it consumed; any
     * other service returns false.
     */
    @Override
    public boolean updateView(ZBServicePacket mainPacket, BaseTcpController tcpController) {
        JSONObject jsonObject = mainPacket.jsonObject;
        String service = mainPacket.getCallMethod();
        if ("AddFriendsApp.addfri".equals(service)) {
            hideLoading();
            try {
                int state = jsonObject.getInt("state");
                // State 0 means success; the follow-up needs msgDB, which was stored when the
                // agree button was clicked.
                if (state == 0) {

                    if (msgDB != null)
                        NewFriActivity.agreeFriSuc(this, msgDB);
                } else {
                    ToastUtils.showToastShort(NameCardActivity.this, R.string.agree_fri_req_fail);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }
        return false;
    }

    /**
     * Caches the screen metrics used by resize and the scroll fade; it must run after self is
     * known, because avatarh depends on it.
     */
    private void prepare() {
        statusBarHeight = Common.getStatusBarHeight(this);
        // Screen height stored in preferences minus the status bar.
        screenh = SharedPreferenceUtil.getScreenHeight() - statusBarHeight;
        headerh = getResources().getDimensionPixelSize(R.dimen.app_header_height);
        footh = getResources().getDimensionPixelSize(R.dimen.namecard_buttonlayout_height);
        // For example, screenh 1800 with a 150 header and a 150 footer gives visibleh 1500, the
        // room between the header and the button bar.
        visibleh = screenh - headerh - footh;

        avatarh = self ? getResources().getDimensionPixelSize(R.dimen.selfcard_avatarlayout_height) :
                getResources().getDimensionPixelSize(R.dimen.namecard_avatarlayout_height);
    }


    /**
     * Reads the intent, picks the layout, loads the cached records, binds the views, renders,
     * wires the header and the scroll fade, then starts a network refresh.
     */
    @Override
    public void init() {
        memId = getIntent().getStringExtra("memId");
        if (memId == null) {
            // Without memId the activity stops at once, since every lookup below keys on it.
            throw new NullPointerException("memId is empty");
        }
        self = Common.getUserMemIdStr().equals(memId);
        // The layout is chosen before super.init and before any view lookup, since the self and
        // other layouts differ.
        setContentView(self ? R.layout.activity_selfcard : R.layout.activity_namecard);
        super.init();

        prepare();

        from = getIntent().getIntExtra("type", -1);
        fromCompanyGroupInfo = from == 4;
        fromAgreeFri = from == 2;
        memberDB = DZRMemberDB.queryByMemId(memId);
        if (memberDB != null) {
            // Only the company group entry treats the id extra as a ppId; on the agree entry it is
            // a message id and is not read here.
            if (fromCompanyGroupInfo)
                thePPId = getIntent().getStringExtra("id");
            // Priority order: a passed-in ppId, then your own company on your own card, then the
            // company the member chose to show.
            if (thePPId != null)
                ppId = thePPId;
            else
                ppId = self ? String.valueOf(Common.getMyCom()) : memberDB.getShowPPIdStr();

            jobDB = JobDB.query(memId, ppId);
        }

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        container = findViewById(R.id.content);
        avatarLayout = (ConstraintLayout) findViewById(R.id.container);
        avatarImg = (GlideImageView) findViewById(R.id.avatar);
        avatarImg.setOnClickListener(this);
        name = (TextView) findViewById(R.id.name);

        nameLayout = findViewById(R.id.nameLayout);
        emailLayout = findViewById(R.id.emailLayout);
        phoneLayout = findViewById(R.id.phoneLayout);
        memIdLayout = findViewById(R.id.memIdLayout);
        zoneLayout = findViewById(R.id.zoneLayout);

        jobLayout = findViewById(R.id.jobLayout);
        comName = (TextView) findViewById(R.id.comName);
        comVerify = (TextView) findViewById(R.id.comVerify);
        nameLayout0 = findViewById(R.id.nameLayout0);
        deptLayout = findViewById(R.id.deptLayout);
        levelLayout = findViewById(R.id.levelLayout);
        addrLayout = findViewById(R.id.addrLayout);
        telLayout = findViewById(R.id.telLayout);
        phoneLayout0 = findViewById(R.id.phoneLayout0);
        webLayout = findViewById(R.id.webLayout);
        attentLayout = findViewById(R.id.attentLayout);

        buttonLayout = findViewById(R.id.buttonLayout);
        firstButton = (Button) findViewById(R.id.firstButton);

        headButtonTop = findViewById(R.id.headButtonTop);
        headButtonBottom = findViewById(R.id.headButtonBottom);

        getAppHeaderComponent().setOkText(getString(R.string.more));
        // More is opened for a result so that onActivityResult can refresh this card afterwards.
        getAppHeaderComponent().setCallback(new Callback() {
            @Override
            public void call(Object object) {
                MoreActivity.fromNameCard(NameCardActivity.this, getIntent(), REQUEST_CODE_MORE);
            }
        });


        // The header starts transparent, and the scroll listener fades it to white.
        getAppHeaderComponent().setBlurViewBg(getResources().getColor(android.R.color.transparent));
        getAppHeaderComponent().setDivider(false);
        getAppHeaderComponent().setLeftCallListener(new AppHeaderComponent.LeftCallListener() {
            @Override
            public void leftback() {
                // Same rule as onBackPressed: the single-chat entry returns to its chat.
                if (from == 5) {
                    backToChatActivity();
                } else {
                    finish();
                }
            }
        });

        setMemberInfo();
        setJobInfo();
        resize();

        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Fade progress f is the scroll offset over the distance by which the avatar area
                // exceeds the header, capped at 1. With avatarh 600 and headerh 150, a scrollY of
                // 225 gives f 0.5, a header alpha of 127 and an avatar alpha of 0.5.
                int top = scrollView.getScrollY();
                float distance = (avatarh - headerh);
                float f = top * 1.0f / distance;
                if (f > 1f) {
                    f = 1.0f;
                }
                // The title appears only when f is exactly 1; on other members' cards it is their
                // main name, or empty without a record.
                getAppHeaderComponent().setTitleText((f == 1) ? (self ? getString(R.string.personal_detail_info) : (memberDB == null ? "" : memberDB.getMainName())) : "");
                getAppHeaderComponent().setBlurViewBg(Color.argb((int) (f * 255), 255, 255, 255));
                avatarLayout.setAlpha(1 - f);
                // On other members' cards, full scroll swaps the head buttons from the avatar area
                // into the header; your own card toggles the header divider instead.
                if (!self) {
                    headButtonTop.setVisibility(f == 1 ? View.INVISIBLE : View.VISIBLE);
                    headButtonBottom.setVisibility(f == 1 ? View.VISIBLE : View.INVISIBLE);
                } else {
                    getAppHeaderComponent().setDivider(f == 1);
                }
            }
        });

        // initButton sets up the bottom bar from the entry type, and initButtons routes the head
        // buttons to onClick.
        initButton(from);
        initButtons();

        // Your own card only needs job info; other cards first refresh the member record, which
        // may then request job info.
        if (self)
            requestJobInfo();
        else
            loadMemberInfo();

    }

    /**
     * Only other members' cards get head button listeners.
     */
    private void initButtons() {
        if (self == false) {
            CommonItem3Util.setNCButtonsClickListener(headButtonTop, this, this, this);
            CommonItem3Util.setNCButtonsClickListener(headButtonBottom, this, this, this);
        }
    }


    /**
     * Sets up the bottom button bar by state; it does nothing without a member record or on your
     * own card.
     */
    private void initButton(int state) {
        if (memberDB == null || memberDB.isMySelf())
            return;

        buttonLayout.setVisibility(View.VISIBLE);
        // State 1 shows a greyed, disabled sent button.
        if (state == 1) {
            firstButton.setText(R.string.sent);
            firstButton.setTextColor(0xffcecece);
            firstButton.setBackgroundResource(R.drawable.shape_login_button_disable);
            firstButton.setEnabled(false);
        } else if (fromAgreeFri) {
            firstButton.setText(R.string.agree_fri_req);
            firstButton.setTextColor(Color.WHITE);
            firstButton.setBackgroundResource(R.drawable.selector_login_button_bg);
            firstButton.setOnClickListener(this);

        } else {
            // Friends need no bottom bar; both head message buttons get null text and stay
            // enabled.
            if (memberDB.isFriend() == true) {
                /*已是好友 */
                buttonLayout.setVisibility(View.GONE);

                CommonItem3Util.setNCMsgText(headButtonBottom, null, true);
                CommonItem3Util.setNCMsgText(headButtonTop, null, true);
            } else {
                /*非好友 且 非自己 */
                if (fromCompanyGroupInfo) {
                    CommonItem3Util.setNCMsgText(headButtonBottom, getString(R.string.inst_msg), true);
                    CommonItem3Util.setNCMsgText(headButtonTop, getString(R.string.inst_msg), true);
                }
                firstButton.setText(R.string.add_fri);
                firstButton.setTextColor(getResources().getColor(R.color.login_btn_bg));
                firstButton.setBackgroundResource(R.drawable.selector_btn_stroke);
                firstButton.setOnClickListener(this);
            }
        }
    }

    /**
     * Refreshes the member record through the member proxy by memId, then either fetches job info
     * or hides the job section.
     */
    private void loadMemberInfo() {
        String pp = null;
        boolean needLoading = false;
        if (self == false) {
            if (thePPId != null) {
                pp = thePPId;
            } else if (memberDB != null) {
                pp = memberDB.getP();
            }
            // The spinner shows when the company id is missing or non-numeric, or positive with no
            // cached job. For example, pp "12" with no cached job shows it, while pp "0" does not.
            needLoading = pp == null || !TextUtils.isDigitsOnly(pp) || (Long.valueOf(pp) > 0 && jobDB == null);
        }
        if (needLoading)
            showLoading();

        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("token", Common.getToken());
        p.put("key", memId);
        OkHttpUtils2.shareInstance().post2MemberProxy("/api/friend/getMemberByKey", p, new OkHttpUtils2.HttpResponse() {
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
            public void onResponseSuc(String body) throws IOException {
                // Parsed on the callback thread without saving; the saving happens below on the UI
                // thread.
                final List<PhoneContactVo> res = HttpDataOp.getListObjectNoSaving(PhoneContactVo.class, body, "result");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean found = false;
                        if (res.size() > 0) {
                            // Every returned contact is saved as a member, but only the one
                            // matching memId drives this screen.
                            for (PhoneContactVo phoneContactVo : res) {
                                phoneContactVo.saveAsDZRMember();
                                if (memId.equals(phoneContactVo.getMemId())) {
                                    found = true;
                                    memberDB = DZRMemberDB.queryByMemId(memId);
                                    // A passed-in ppId wins over the shown company from the
                                    // response.
                                    if (thePPId == null)
                                        ppId = phoneContactVo.getShowPPIdStr();

                                    try {
                                        // For a positive ppId the spinner stays up until the
                                        // requestJobInfo callback hides it; otherwise the job
                                        // section is hidden and the spacing is recomputed.
                                        if (ppId != null && Long.valueOf(ppId) > 0) {
                                            requestJobInfo();
                                        }
                                        else {
                                            hideLoading();
                                            if (jobLayout.getVisibility() != View.GONE) {
                                                jobLayout.setVisibility(View.GONE);
                                                resize();
                                            }
                                        }

                                        setMemberInfo();
                                    } catch (NumberFormatException e) {
                                        // A non-numeric ppId lands here, and setMemberInfo in the
                                        // try is then skipped.
                                        e.printStackTrace();
                                        hideLoading();
                                    }
                                }
                            }
                        }
                        // No match or an empty result only clears the spinner, leaving the cached
                        // record on screen.
                        if (!found) {
                            hideLoading();
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches job info for memId at ppId, keeps only the first entry, saves it and re-renders the
     * job section.
     */
    private void requestJobInfo() {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("token", Common.getToken());
        // Captured now so the saved record is tagged with the ids used for this request, even if
        // ppId is reassigned before the reply.
        final String m = memId;
        final String pp = ppId;
        p.put("dzrId", m);
        p.put("ppId", pp);
        OkHttpUtils2.shareInstance().post2WebPP("/api/cloud/colleagePhone/FindByMemId", p, new OkHttpUtils2.HttpResponse() {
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
            public void onResponseSuc(String body) throws IOException {
                final ResultModel resp = GsonUtils.fromJson(body, ResultModel.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();

                        // A null response falls back to an empty params string, and both the job
                        // list and the department list are parsed from that same params string.
                        String params = resp == null ? "" : resp.getAsStr("params");
                        final List<JobDB> res = HttpDataOp.getListObjectNoSaving(JobDB.class, params, "result");

                        String nameParams = resp == null ? "" : resp.getAsStr("params");
                        List<JobDB.DeptName> deptNames = HttpDataOp.getListObjectNoSaving(JobDB.DeptName.class, nameParams, "deptNameList");

                        // 只取第一条职业信息
                        if (res.size() > 0) {
                            // This local shadows the field, which is why the assignment below goes
                            // through NameCardActivity.this.
                            JobDB jobDB = res.get(0);
                            jobDB.setMemId(m);
                            jobDB.setPpId(pp);
                            // The department name comes from the first deptNameList entry when
                            // there is one, replacing the job's own value.
                            if(deptNames.size() > 0) {
                                jobDB.setDeptName(deptNames.get(0).name);
                            }
                            jobDB.save();

                            NameCardActivity.this.jobDB = jobDB;
                            setJobInfo();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK refreshes the bottom bar, with type 2 passed as 3; initButton tests only for
        // 1, so the branch then follows fromAgreeFri and friendship. Result code 1 re-renders the
        // member rows.
        if (requestCode == REQUEST_CODE_MORE && resultCode == RESULT_OK) {
            int type = getIntent().getIntExtra("type", -1);
            initButton(type == 2 ? 3 : type);
        } else if (requestCode == REQUEST_CODE_MORE && resultCode == 1) {
            setMemberInfo();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.firstButton:
                if (fromAgreeFri) {
                    // On the agree entry the id extra is the request message id; msgDB is kept so
                    // that updateView can complete the flow.
                    String mid = getIntent().getStringExtra("id");
                    if (mid != null) {
                        msgDB = ChatMsgDB.queryById(mid);
                        if (msgDB != null) {
                            NewFriActivity.agreeFri(this, msgDB);
                        }
                    }
                } else {
                    SendFriReqActivity.start(this, memId);
                }
                break;
            case R.id.msg:
                // The single-chat entry goes back to its chat instead of opening another.
                if (from == 5) {
                    backToChatActivity();
                } else {
                    // From a company group, the chat is started with the extra flag set to true.
                    if (fromCompanyGroupInfo)
                        ChatActivity.start(NameCardActivity.this, memberDB, true);
                    else
                        ChatActivity.start(NameCardActivity.this, memberDB);
                }
                break;
            case R.id.avatar:
                // Opens the avatar in the image pager.
                if (memberDB != null)
                    ImagePagerActivity.showImage(this, memberDB.getAvatar());
                break;
            case R.id.call:
                if (memberDB != null)
                    gotoCall(memberDB.getSimplePhone());
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The single-chat entry returns to its chat; any other entry pops as usual.
        if (from == 5) {
            backToChatActivity();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 跳转至聊天界面
     */
    private void backToChatActivity() {
        // Finishes this card first, then brings the chat with this member forward through
        // ChatActivity's single-top start.
        finish();
        ChatActivity.startSingleTop(NameCardActivity.this, memberDB);
    }

}
