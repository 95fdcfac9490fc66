/*
 * Shows a detail card for one cloud company, picked by a numeric id passed in the launching
 * intent, first from the stored record and then refreshed from a server request. init loads the
 * stored record, sets up the scroll-driven header fade and the bottom spacer, binds views and
 * listeners, and finally calls requestCloud, whose reply arrives in updateViewByList. That method
 * writes the returned companies to the database on a background thread, then reloads and
 * re-renders on the UI thread. The type field holds the follow state shared by the button, the
 * header menu and onActivityResult: followed opens the company app, not followed triggers a follow
 * and then opens chat.
 */
package com.talrovan.robot.newactivity.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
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
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.CommonItem3Util;
import com.talrovan.robot.common.utils.SharedPreferenceUtil;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.common.utils.dbopration.ChatMsgDbOperation;
import com.talrovan.robot.common.utils.dbopration.DbOperation;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.controller.BaseTcpController;
import com.talrovan.robot.controller.GroupHttpController;
import com.talrovan.robot.interfaces.Callback;
import com.talrovan.robot.newactivity.chat.CloudMoreActivity;
import com.talrovan.robot.newdb.CloudCompanyVo;
import com.talrovan.robot.newdb.MainModuleDB;
import com.talrovan.robot.service.CloudCompanyService;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.activity.chat.ChatMenuWebView;
import com.talrovan.robot.view.activity.cloud.CloudBusinessChatActivity;
import com.talrovan.robot.view.activity.cloud.CommonCloudCpActivity2;
import com.talrovan.robot.view.customeview.GlideImageView;
import com.squareup.okhttp.Request;
import com.zb.client.poco.ZBServicePacket;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class CloudCardActivity extends BaseActivity {


    private ScrollView scrollView;
    private LinearLayout container;
    private View space;
    private ConstraintLayout avatarLayout;
    /**
     * screenh is the screen height minus the status bar, and visibleh is what remains between the
     * app header and the bottom button bar; all are filled by prepare.
     */
    int screenh, statusBarHeight;
    int headh, footh, visibleh;
    int avatarh, headerh;


    /**
     * Intent extra key for the company id; init reads it with a default of 0 when the extra is
     * missing.
     */
    private static String EXTRA_PPID = "ppid";
    CloudCompanyVo cloudCompanyDB;
    long ppId;
    // 0: 已关注, 1: 未关注, -1: 未知
    int type = -1;

    public static void start(Context context, long ppid) {
        Intent it = new Intent(context, CloudCardActivity.class);
        it.putExtra(EXTRA_PPID, ppid);
        context.startActivity(it);
    }

    public static void startForResult(Activity context, long ppid, int reqcode) {
        Intent it = new Intent(context, CloudCardActivity.class);
        it.putExtra(EXTRA_PPID, ppid);
        context.startActivityForResult(it, reqcode);
    }


    /**
     * Also sets the boolean "type" extra, which initOnce reads; when it is true, tapping the
     * button on a followed company just closes this screen instead of opening the company app.
     */
    public static void start_FromCommonCloudCp_ForResult(Activity context, long ppid, int reqcode) {
        Intent it = new Intent(context, CloudCardActivity.class);
        it.putExtra(EXTRA_PPID, ppid);
        it.putExtra("type", true);
        context.startActivityForResult(it, reqcode);
    }

    /**
     * Reuses the caller's intent as given, so the caller decides which screen is started; only the
     * id extra is added.
     */
    public static void startForResult(Activity context, Intent intent, long ppid, int reqcode) {
        intent.putExtra(EXTRA_PPID, ppid);
        context.startActivityForResult(intent, reqcode);
    }

    /**
     * Result codes that the more and location screens return; onActivityResult maps them to the
     * follow and unfollow handlers.
     */
    public static final int UNATTENT_SUC = 3510;
    public static final int ATTENT_SUC = 3509;
    private static final int REQ_LOC = 2141;
    private static final int REQ_MORE = 2140;

    /**
     * Image span that centres its drawable on the middle of the text line, not on the baseline,
     * and grows the line to fit the image.
     */
    static class BasedImageSpan extends ImageSpan {

        public BasedImageSpan(Context context, int resourceId) {
            super(context, resourceId);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Drawable b = getDrawable();
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // Text middle is the mean of baseline+ascent and baseline+descent, minus half the
            // drawable height. Example: y=100, ascent=-30, descent=8 gives (108+70)/2=89; a 20px
            // drawable gets transY=79 and spans 79..99, centred on 89.
            int transY = ((y + fm.descent + y + fm.ascent) / 2) - b.getBounds().bottom / 2;
            canvas.save();
            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Drawable b = getDrawable();
            Rect bounds = b.getBounds();
            // fm is only non-null when the layout is measuring the line; the rewritten metrics
            // centre the drawable on the font middle. Example: ascent -30, descent 8 gives
            // fontHeight 38 and rank -11; a 20px image sets ascent to -21 and descent to -1.
            if (fm != null) {
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int fontHeight = fmPaint.descent - fmPaint.ascent;
                int textHeight = bounds.bottom - bounds.top;
                int rank = fmPaint.ascent + fontHeight / 2;
                fm.ascent = rank - textHeight / 2;
                fm.top = fm.ascent;
                fm.bottom = rank + textHeight / 2;
                fm.descent = fm.bottom;
            }
            // The right edge of the bounds is used as the advance width.
            return bounds.right;
        }
    }

    /**
     * Must run before resize and the scroll listener, which read avatarh, visibleh, footh and
     * headerh.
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

    /**
     * Posted so it runs after layout, when the container has a measured height. The spacer lets
     * the avatar block scroll fully away while keeping the last content clear of the bottom bar.
     */
    private void resize() {
        container.post(new Runnable() {
            @Override
            public void run() {
                int h = container.getMeasuredHeight();
                int space = h;
                // If the content below the avatar fits the visible area, the spacer pads the total
                // to avatarh+visibleh+footh; otherwise it adds just footh. Example: h=900,
                // avatarh=300, visibleh=1000, footh=150 gives 600<=1000, so the spacer is 550.
                if (h - avatarh <= visibleh) {
                    space += (avatarh + visibleh + footh) - h;
                } else {
                    space += footh;
                }
                space -= h;
                // Any earlier spacer is removed first so only one is ever in the container.
                if (CloudCardActivity.this.space != null) {
                    container.removeView(CloudCardActivity.this.space);
                    CloudCardActivity.this.space = null;
                }
                CloudCardActivity.this.space = new Space(CloudCardActivity.this);
                container.addView(CloudCardActivity.this.space, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, space));
            }
        });
    }

    private void initScrollAnim() {
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        container = (LinearLayout) findViewById(R.id.content);
        avatarLayout = (ConstraintLayout) findViewById(R.id.container);
        prepare();
        resize();
        getAppHeaderComponent().setDivider(false);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Fade progress is 0 at the top and reaches 1 once the scroll covers
                // avatarh-headerh. Example: avatarh=300, headerh=120, scrollY=90 gives 0.5, a
                // header background alpha of 127 and an avatar alpha of 0.5.
                float alphaPrc = scrollView.getScrollY() * 1f / (avatarh - headerh);
                alphaPrc = alphaPrc > 1 ? 1 : alphaPrc;
                // Title and divider appear only once the fade is complete.
                getAppHeaderComponent().setTitleText(alphaPrc == 1 ? getString(R.string.company_detail2) : "");
                getAppHeaderComponent().setBlurViewBg(Color.argb((int) (255 * alphaPrc), 255, 255, 255));
                avatarLayout.setAlpha(1 - alphaPrc);
                getAppHeaderComponent().setDivider(alphaPrc == 1);
            }
        });
    }

    private GlideImageView ivCloud;
    private TextView tvCloudName;
    private TextView tvPPId;
    private View vVerifyLayout;
    private TextView tvCloudInfo;
    private TextView tvCloudAddr;
    private View vPhoneLayout, vTelLayout, vWebLayout;
    private Button button;

    /**
     * Called after views are bound and again after each server refresh. With no record it returns
     * early, so type stays -1 and the button does nothing.
     */
    private void setRefreshableContent() {
        if (cloudCompanyDB == null) return;

        ivCloud.setUrl(cloudCompanyDB.getAvatar());
        tvCloudName.setText(cloudCompanyDB.getPubActName());
        tvPPId.setText(cloudCompanyDB.getPubActId() + "");
        tvCloudInfo.setText(cloudCompanyDB.getIntro());

        // A null value is treated as empty and falls to the default icon; only "1" and "2" select
        // the other two icons.
        String verify = cloudCompanyDB.getVerified() == null ? "" : cloudCompanyDB.getVerified();
        switch (verify) {
            case "1":
                CommonItem3Util.setArrowTextEntry(vVerifyLayout, getString(R.string.company_verfiy),
                        R.drawable.verification_ing, null);
                break;
            case "2":
                CommonItem3Util.setArrowTextEntry(vVerifyLayout, getString(R.string.company_verfiy),
                        R.drawable.verification, null);
                break;
            default:
                CommonItem3Util.setArrowTextEntry(vVerifyLayout, getString(R.string.company_verfiy),
                        R.drawable.verification_false, null);
                break;
        }

        // setText replaces the whole text, so the location icon appended below is not doubled on a
        // later refresh.
        tvCloudAddr.setText(cloudCompanyDB.getAddr());
        // The location icon and the tap to the location screen are added only when both
        // coordinates are positive.
        if (cloudCompanyDB.getLat() > 0 && cloudCompanyDB.getLng() > 0) {
            SpannableString ss = new SpannableString("loc");//图片替换占位文字，不能为空否则显示不了
            // The span covers all three placeholder characters, so only the icon is drawn.
            ss.setSpan(new BasedImageSpan(this, R.drawable.ic_chat_location), 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tvCloudAddr.append(ss);
            findViewById(R.id.addressLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloudLocationActivity.start(CloudCardActivity.this, ppId, REQ_LOC);
                }
            });
        }

        // 企业电话
        CommonItem3Util.setArrowTextClickContent(vPhoneLayout, getString(R.string.phone),
                cloudCompanyDB.getC_tel(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoCall(cloudCompanyDB.getC_tel());
                    }
                });
        // 联系电话
        CommonItem3Util.setArrowTextClickContent(vTelLayout, getString(R.string.tel),
                cloudCompanyDB.getTel(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoCall(cloudCompanyDB.getTel());
                    }
                });

        CommonItem3Util.setArrowTextClickContent(vWebLayout, getString(R.string.website),
                cloudCompanyDB.getWeb(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChatMenuWebView.startLink(CloudCardActivity.this, cloudCompanyDB.getWeb(), "");
                    }
                });

        // Only "1" counts as followed; any other value, including null, is treated as not
        // followed.
        boolean isAttent = "1".equals(cloudCompanyDB.getIsAttent()) ? true : false;
        refreshButton(isAttent);
        type = isAttent ? 0 : 1;
    }

    /**
     * Binds the views once; setRefreshableContent needs them bound, so it must come after the
     * lookups.
     */
    private void initOnce() {
        ivCloud = (GlideImageView) findViewById(R.id.avatar);
        tvCloudName = (TextView) findViewById(R.id.name);
        tvPPId = (TextView) findViewById(R.id.info);
        vVerifyLayout = findViewById(R.id.verifyLayout);
        tvCloudInfo = (TextView) findViewById(R.id.cloud_info);
        tvCloudAddr = (TextView) findViewById(R.id.cloud_address);
        vPhoneLayout = findViewById(R.id.phoneLayout);
        vTelLayout = findViewById(R.id.telLayout);
        vWebLayout = findViewById(R.id.webLayout);
        button = (Button) findViewById(R.id.firstButton);

        setRefreshableContent();

        getAppHeaderComponent().setOkText(getString(R.string.more));
        getAppHeaderComponent().setCallback(new Callback() {
            @Override
            public void call(Object value) {
                // Passes the current follow state; the more screen's result comes back under
                // REQ_MORE.
                CloudMoreActivity.start(CloudCardActivity.this, ppId, type, REQ_MORE);
            }
        });

        findViewById(R.id.infoLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full introduction only when the shown text is not empty; the stored
                // intro is passed, not the view text.
                if (!TextUtils.isEmpty(tvCloudInfo.getText())) {
                    TextContentActivity.start(CloudCardActivity.this, getString(R.string.company_introduction), cloudCompanyDB.getIntro());
                }
            }
        });

        // Read once here and captured by the click listener below.
        final boolean fromCloudApp = getIntent().getBooleanExtra("type", false);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With type -1 (unknown state) a tap does nothing.
                if (type == 0) {

                    if (fromCloudApp) {
                        finish();
                        return;
                    }
                    // 已关注, 则进入企业应用.
                    CommonCloudCpActivity2.start(context, cloudCompanyDB);
                } else if (type == 1) {
                    // 未关注, 则关注后进入聊天.
                    attentionCloudCompany();
                }
            }
        });
    }

    /**
     * Text and style both follow the same flag, so they never disagree.
     */
    private void refreshButton(boolean isAttent) {
        button.setText(isAttent ? R.string.enter_company_app : R.string.add_attent);
        CommonItem3Util.setAttentButton(button, isAttent);
    }

    /**
     * Shows loading and posts the follow request. The response callbacks may not run on the main
     * thread, so UI work is moved there with runOnUiThread.
     */
    private void attentionCloudCompany() {
        showLoading();
        CloudCompanyService.attentionPublic(cloudCompanyDB.getPubActId(), new OkHttpUtils2.HttpResponse() {
            @Override
            public void onResponseSuc(final String str) throws IOException {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // On success it runs the same steps as the follow path in updateView:
                        // toast, update state, then open chat.
                        if (CloudCompanyService.checkOperSuc(str)) {
                            // 关注成功动作.
                            ToastUtils.showToastShort(CloudCardActivity.this, R.string.add_attent_succ);
                            onAttentSuccess();
                            talkToCompany(CloudCardActivity.this, cloudCompanyDB);
                        } else {
                            ToastUtils.showToastShort(CloudCardActivity.this, R.string.add_attent_fail);
                        }
                    }
                });
            }

            // A network failure only hides the loading indicator; no message is shown.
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
        });
    }

    /**
     * Order matters: the stored record is loaded before initOnce renders it, and requestCloud runs
     * last so its reply updates views that are already bound.
     */
    @Override
    protected void init() {
        setContentView(R.layout.activity_cloudcard);
        super.init();
        ppId = getIntent().getLongExtra(EXTRA_PPID, 0);
        cloudCompanyDB = DbOperation.getPublicById(ppId);
        initScrollAnim();
        initOnce();
        requestCloud();
    }

    /**
     * Marks the company followed in memory, in storage and on the button, and stores a welcome
     * chat message for it.
     */
    private void onAttentSuccess() {
        type = 0;
        saveCloudCompany(true);
        refreshButton(true);

        ChatMsgDbOperation.saveOneWelcome(cloudCompanyDB.getPubActId(), cloudCompanyDB.getPubActName());
    }

    /**
     * Returns the launching intent with a "delete" extra as RESULT_OK so the caller learns the
     * company was unfollowed.
     */
    private void onUnAttentSuccess() {
        type = 1;
        saveCloudCompany(false);
        refreshButton(false);
        Intent it = getIntent();
        it.putExtra("delete", "delete");
        setResult(RESULT_OK, it);
    }

    @Override
    public boolean updateView(ZBServicePacket zbPacket, BaseTcpController controller) {
        JSONObject jsonObject = zbPacket.jsonObject;
        String backMethod = zbPacket.getBackMethod();
        if (backMethod.equals(RxEvents.USER_ADD_ATTENTION_CLOUD_COMPANY.getId())) {
            // 关注成功动作.
            if (!TextUtils.isEmpty(jsonObject.toString())
                    && jsonObject.has("info")) {
                hideLoading();
                ToastUtils.showToastShort(this, R.string.add_attent_succ);
                onAttentSuccess();
                talkToCompany(this, cloudCompanyDB);
            }
            return true;
        }
        return false;
    }

    /**
     * Looks up the stored id for this company and opens its business chat screen; also usable from
     * other screens as it is static.
     */
    public static void talkToCompany(Context context, CloudCompanyVo companyDB) {
        String holeId = MainModuleDB.querymId(String.valueOf(companyDB.getPubActId()));
        Intent chat = CloudBusinessChatActivity.getCloudIntent(context, companyDB.getPubActId(), holeId);
        context.startActivity(chat);
    }


    private void saveCloudCompany(boolean isAttent) {// 关注, 取消关注时
        CloudCompanyVo.updateCloudAttent(cloudCompanyDB.getPubActId(), isAttent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both child screens share the same handling; other result codes are ignored.
        switch (requestCode) {
            case REQ_MORE:
            case REQ_LOC:
                if (resultCode == ATTENT_SUC) {
                    onAttentSuccess();
                } else if (resultCode == UNATTENT_SUC) {
                    onUnAttentSuccess();
                }
                break;
        }
    }

    private void requestCloud() {
        new GroupHttpController(this).getCloud(String.valueOf(ppId));
    }

    @Override
    public void updateViewByList(final List<?> pubList) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (null == pubList) {
                    return;
                }
                List<CloudCompanyVo.CloudCompanyVo3> clist = (List<CloudCompanyVo.CloudCompanyVo3>) pubList;
                for (CloudCompanyVo.CloudCompanyVo3 cloudVo : clist) {
                    long ppid = cloudVo.getPubActId();
                    // Updates the stored company with the same id if one exists, otherwise creates
                    // it. Every returned entry is saved, not only the one shown.
                    CloudCompanyVo company = CloudCompanyVo.queryByPPID(ppid);
                    if (company == null) {
                        company = new CloudCompanyVo();
                        company.setPubActId(ppid);
                    }
                    company.setAvatar(cloudVo.getAvatar());
                    company.setVerified(cloudVo.getVerified());
                    company.setAddr(cloudVo.getAddr());
                    company.setC_tel(cloudVo.getC_tel());
                    company.setTel(cloudVo.getTel());
                    company.setTelephone(cloudVo.getTelephone());
                    company.setIntro(cloudVo.getIntro());
                    company.setLat(cloudVo.getLat());
                    company.setLng(cloudVo.getLng());
                    company.setPubActName(cloudVo.getPubActName());
                    company.setPubActType(cloudVo.getPubActType());
                    company.save();
                    boolean isAttent = "1".equals(cloudVo.getIsAttent());
                    // The follow flag is written through a separate update after save, with "1"
                    // meaning followed.
                    CloudCompanyVo.updateCloudAttent(ppid, isAttent);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reloads the record for this screen's id from storage so the view shows
                        // what was just saved.
                        cloudCompanyDB = DbOperation.getPublicById(ppId);
                        setRefreshableContent();
                    }
                });
            }
        }).start();
    }

    /**
     * 拨打电话
     */
    @Override
    protected void doCall(String tel) {
        // ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
        // call.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + tel));
        startActivity(intent);
    }
}
