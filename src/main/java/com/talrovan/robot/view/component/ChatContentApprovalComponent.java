/*
 * Renders one chat-list card for a system notification: an approval, a shift reminder, a work
 * ticket, a patrol task, a defect, a transshipment record or an early-warning notice. All of them
 * share one inflated layout: a title, a name line, five label/value detail rows, a bottom status
 * label and a frame holding two shift buttons. Each public setter stores the ChatVo, clears every
 * payload field, keeps one payload and calls its populate method, which shows, hides and fills the
 * rows according to type and status codes. A tap dispatches on the first non-null payload, opening
 * the approval detail screen or a web page built on AppConstant.CLOUD_DOMAIN, and a long press
 * opens a dialog for the message. The setters and listeners use the views that initView looks up,
 * so initView must run before any of them.
 */
package com.talrovan.robot.view.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.constant.AppConstant;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.CommonItem3Util;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.newactivity.cloud.ApprovalDetailActivity;
import com.talrovan.robot.newdb.ApprovalDB;
import com.talrovan.robot.view.activity.cloud.WebAppHomeActivity;
import com.talrovan.robot.view.component.base.BaseComponentRelativeLayout;
import com.talrovan.robot.view.fragment.MsgFragment;
import com.talrovan.robot.vo.ChatApprovalVo;
import com.talrovan.robot.vo.ChatDefectVo;
import com.talrovan.robot.vo.ChatMenuVo;
import com.talrovan.robot.vo.ChatNewWarnVo;
import com.talrovan.robot.vo.ChatPatrolVo;
import com.talrovan.robot.vo.ChatShiftVo;
import com.talrovan.robot.vo.ChatTransshipmentVo;
import com.talrovan.robot.vo.ChatVo;
import com.talrovan.robot.vo.ChatWorkTicketVo;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;

public class ChatContentApprovalComponent extends BaseComponentRelativeLayout {
    /**
     * Set by setIsOneself and returned by isOneself; nothing else in the card reads it, so it only
     * records which side the bubble was aligned to.
     */
    private boolean isOneself;
    private TextView apvName;
    private TextView name;
    /**
     * Read indicator: setChatVo shows it when the message is listened, a tap on an approval card
     * shows it at once, and every matched shift status forces it visible.
     */
    private View read;
    /**
     * content1 to content5 are generic label/value rows filled through
     * CommonItem3Util.setApprovalDetail; each populate method sets the visibility of the rows it
     * uses and hides the rest, since a recycled card may still show rows from its previous bind.
     */
    private View content1;
    private View content2;
    private View content3;
    private View content4;
    private View content5;
    /**
     * Container of the status label; the transshipment layouts for status "0" and "1" hide it, and
     * the other populate methods show it.
     */
    private View bottomStatus;
    private TextView status;
    /**
     * shiftButton posts the shift status update and shiftButton2 opens the personal schedule page;
     * their listeners are only attached when a type "40" shift payload is bound.
     */
    private Button shiftButton;
    private Button shiftButton2;
    /**
     * Frame holding the two shift buttons; every populate method except the shift one hides it,
     * and for shifts CommonItem3Util.setShiftViewStatus receives it to decide its state.
     */
    private View frame;

    /**
     * LayoutInflater.inflate with attachToRoot true adds the layout under this component and
     * returns this component as the root, so view and this are the same object and the listeners
     * set in init cover the whole card.
     */
    public void initView() {
        view = LayoutInflater.from(context).inflate(
                R.layout.component_chat_approval, this, true);
        apvName = (TextView) view.findViewById(R.id.apvName);
        name = (TextView) view.findViewById(R.id.name);
        content1 = view.findViewById(R.id.content1);
        content2 = view.findViewById(R.id.content2);
        content3 = view.findViewById(R.id.content3);
        content4 = view.findViewById(R.id.content4);
        content5 = view.findViewById(R.id.content5);
        status = (TextView) view.findViewById(R.id.status);
        this.read = view.findViewById(R.id.read);
        shiftButton = (Button) view.findViewById(R.id.shiftButton);
        shiftButton2 = (Button) view.findViewById(R.id.shitButton2);
        frame = view.findViewById(R.id.shift);
        bottomStatus = view.findViewById(R.id.bottomStatus);
        // init must come after the lookups above, because it registers the long-press and click
        // listeners on view, which is only assigned by the inflate call.
        init();
    }

    /**
     * All three constructors chain into the three-argument one, passing null attributes and a
     * default style of 0 when none is given.
     */
    public ChatContentApprovalComponent(Context context) {
        this(context, null);
    }

    public ChatContentApprovalComponent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatContentApprovalComponent(Context context, AttributeSet attrs,
                                        int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Registers the long-press handler and then the click handler, both on view; together they are
     * the only ways a user acts on the whole card.
     */
    public void init() {
        onLongClickListener();
        onClickListener();
    }

    public boolean isOneself() {
        return isOneself;
    }

    /**
     * The other-party case aligns the bubble left. Passing true restores right alignment when
     * RelativeLayout params are already attached.
     */
    public void setIsOneself(boolean isOneself) {
        this.isOneself = isOneself;
        if (!isOneself) {
            RelativeLayout.LayoutParams params = (LayoutParams) getLayoutParams();
            // In RelativeLayout, -1 is RelativeLayout.TRUE and 0 removes a rule, so the left rule
            // is turned on while the right rule is turned off; setting both would stretch the card
            // across the parent.
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            // Mutating the LayoutParams object alone does not trigger a new layout pass;
            // setLayoutParams makes the parent apply the changed alignment rules.
            setLayoutParams(params);
        } else if (getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (LayoutParams) getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            setLayoutParams(params);
        }
    }

    /**
     * The message behind the card: the approval tap marks it listened, and popup passes it to the
     * dialog, so every setter assigns it even when no payload is kept.
     */
    private ChatVo chatVo;
    // 审批对象
    ChatApprovalVo approvalVo;
    /**
     * Each setter clears every payload field before assigning its own, so only the payload of the
     * current bind is non-null for the click dispatch order below.
     */
    ChatShiftVo shiftVo;
    ChatWorkTicketVo chatWorkTicketVo;
    ChatPatrolVo chatPatrolVo;
    ChatDefectVo chatDefectVo;
    ChatTransshipmentVo chatTransshipmentVo;
    ChatNewWarnVo chatNewWarnVo;

    public ChatVo getChatVo() {
        return chatVo;
    }

    /**
     * Approval bind: it reads the approval payload and fills the card through populateContent,
     * then sets the read marker from the message's listened flag. For example, a message with
     * isListened() true shows the marker right away, while a false one hides it until the card is
     * tapped.
     */
    public void setChatVo(ChatVo chatVo) {
        this.chatVo = chatVo;
        clearPayloads();
        approvalVo = chatVo.getApprovalVo();
        populateContent();
        read.setVisibility(chatVo.isListened() ? VISIBLE : GONE);
        // populateContent has already hidden the frame; hiding it again here keeps the shift
        // buttons hidden for approval cards whatever populateContent does.
        frame.setVisibility(GONE);
    }

    /**
     * Shift bind: unlike setChatVo, it does not set the read marker from the listened flag;
     * populateShiftContent forces the marker visible for each status it recognises and leaves it
     * unchanged otherwise.
     */
    public void setChatVoShit(ChatVo chatVo) {
        this.chatVo = chatVo;
        clearPayloads();
        shiftVo = chatVo.getShiftVo();
        populateShiftContent();
    }

    /**
     * Work-ticket bind; populateWorkTicketContent only fills text when the payload type is "41".
     */
    public void setChatWorkTicketVo(ChatVo chatVo) {
        this.chatVo = chatVo;
        clearPayloads();
        chatWorkTicketVo = chatVo.getChatWorkTicketVo();
        populateWorkTicketContent();
    }

    /**
     * Patrol bind; populatePatrolCotnent fills the notice layout only for payload type "42", but
     * the tap handler dispatches on the patrol status whatever the type is.
     */
    public void setChatPatrolVo(ChatVo chatVo) {
        this.chatVo = chatVo;
        clearPayloads();
        chatPatrolVo = chatVo.getChatPatrolVo();
        populatePatrolCotnent();
    }

    /**
     * Transshipment bind; the layout is picked from the payload's string status "0" to "4".
     */
    public void setChatTransshipmentVo(ChatVo chatVo) {
        this.chatVo = chatVo;
        clearPayloads();
        chatTransshipmentVo = chatVo.getChatTransshipmentVo();
        populateTransCotnent();
    }

    /**
     * Defect bind; populateDefectCotnent fills text only for payload type "43" and statuses 20 to
     * 22.
     */
    public void setChatDefectVo(ChatVo chatVo) {
        this.chatVo = chatVo;
        clearPayloads();
        chatDefectVo = chatVo.getChatDefectVo();
        populateDefectCotnent();
    }

    /**
     * 列表不产生该内容类型（msgContentType 无 20），只记下消息。
     */
    public void setChatWorkOdershipmentVo(ChatVo chatVo) {
        // With every payload cleared, a tap on this card falls through all branches of the click
        // handler and does nothing, while a long press still opens the dialog because chatVo is
        // set.
        this.chatVo = chatVo;
        clearPayloads();
    }

    /**
     * Early-warning bind; populateNewWarnCotnent fills the notice layout only for payload type
     * "44".
     */
    public void setChatNewWarnVo(ChatVo chatVo) {
        this.chatVo = chatVo;
        clearPayloads();
        chatNewWarnVo = chatVo.getChatNewWarnVo();
        populateNewWarnCotnent();
    }

    /**
     * Runs before each setter assigns its own payload. Without it, a recycled card could keep a
     * payload from an earlier bind, and the click handler, which tests the fields in a fixed order
     * starting with approvalVo, would open the wrong page.
     */
    private void clearPayloads() {
        approvalVo = null;
        shiftVo = null;
        chatWorkTicketVo = null;
        chatPatrolVo = null;
        chatDefectVo = null;
        chatTransshipmentVo = null;
        chatNewWarnVo = null;
    }

    /**
     * 缺陷管理
     */
    private void populateDefectCotnent() {
        // All five rows are made visible first and each status then hides what it does not use.
        // When the type is not "43", or the status is outside 20 to 22, only these visibility
        // changes apply and the row texts stay as they were.
        frame.setVisibility(GONE);
        name.setVisibility(GONE);
        bottomStatus.setVisibility(VISIBLE);
        content1.setVisibility(VISIBLE);
        content2.setVisibility(VISIBLE);
        content3.setVisibility(VISIBLE);
        content4.setVisibility(VISIBLE);
        content5.setVisibility(VISIBLE);
        if (chatDefectVo != null && "43".equals(chatDefectVo.getType())) {
            // The local int status shadows the status TextView field, so the label below is
            // reached through this.status. Status 20 shows three rows with "开始处理", 21 shows five
            // rows with "详情", and 22 shows five rows labelled with getCheckStatus().
            int status = chatDefectVo.getStatus();
            if (status == 20) {//开始缺陷处理
                content4.setVisibility(GONE);
                content5.setVisibility(GONE);
                apvName.setText("缺陷处理");
                CommonItem3Util.setApprovalDetail(content1, "发现人：", chatDefectVo.getFindName());
                CommonItem3Util.setApprovalDetail(content2, "缺陷类型：", chatDefectVo.getdType());
                CommonItem3Util.setApprovalDetail(content3, "缺陷内容：", chatDefectVo.getComment());
                this.status.setTextColor(0xFF31C60F);
                this.status.setText("开始处理");
            } else if (status == 21) {//缺陷验收
                content4.setVisibility(VISIBLE);
                content5.setVisibility(VISIBLE);
                apvName.setText("缺陷验收");
                CommonItem3Util.setApprovalDetail(content1, "发现人：", chatDefectVo.getFindName());
                CommonItem3Util.setApprovalDetail(content2, "缺陷类型：", chatDefectVo.getdType());
                CommonItem3Util.setApprovalDetail(content3, "缺陷内容：", chatDefectVo.getComment());
                CommonItem3Util.setApprovalDetail(content4, "处理人：", chatDefectVo.getDealName());
                CommonItem3Util.setApprovalDetail(content5, "处理情况：", chatDefectVo.getSituation());
                this.status.setTextColor(0xFF31C60F);
                this.status.setText("详情");
            } else if (status == 22) {// 缺陷验收结果
                content4.setVisibility(VISIBLE);
                content5.setVisibility(VISIBLE);
                apvName.setText("缺陷验收结果");
                CommonItem3Util.setApprovalDetail(content1, "发现人：", chatDefectVo.getFindName());
                CommonItem3Util.setApprovalDetail(content2, "缺陷类型：", chatDefectVo.getdType());
                CommonItem3Util.setApprovalDetail(content3, "缺陷内容：", chatDefectVo.getComment());
                CommonItem3Util.setApprovalDetail(content4, "验收人：", chatDefectVo.getCheckName());
                CommonItem3Util.setApprovalDetail(content5, "验收意见：", chatDefectVo.getOpinion());
                this.status.setTextColor(0xFF31C60F);
                this.status.setText(chatDefectVo.getCheckStatus());
            }
        }
    }


    /**
     * 物流信息
     */
    private void populateTransCotnent() {
        // The status string picks one of four layouts. "0" shows rows 1 to 4, "1" shows rows 1 to
        // 3, "2" shows rows 1 and 2, and "3" or "4" show row 1 with the comment on the name line.
        // Only "2", "3" and "4" keep the bottom status so the "详情" label is shown, and those are
        // the statuses the click handler opens a page for.
        if (chatTransshipmentVo.getStatus().equals("0")) {
            content2.setVisibility(VISIBLE);
            content3.setVisibility(VISIBLE);
            content4.setVisibility(VISIBLE);
            content5.setVisibility(GONE);
            name.setVisibility(GONE);
            frame.setVisibility(GONE);
            bottomStatus.setVisibility(GONE);
            // For "0" and "1" the status label is cleared to an empty text as well as hidden with
            // bottomStatus.
            apvName.setText("转运记录");
            CommonItem3Util.setApprovalDetail(content1, "申请车间：", chatTransshipmentVo.getApplyWorkshopName());
            CommonItem3Util.setApprovalDetail(content2, "确认数量：", chatTransshipmentVo.getConfirmNumber());
            CommonItem3Util.setApprovalDetail(content3, "转运人：", chatTransshipmentVo.getTransshipmentUserName());
            CommonItem3Util.setApprovalDetail(content4, "转运状态：", chatTransshipmentVo.getTransshipmentStatus());
            status.setTextColor(0xFF31C60F);
            status.setText("");
        } else if (chatTransshipmentVo.getStatus().equals("1")) {
            content2.setVisibility(VISIBLE);
            content3.setVisibility(VISIBLE);
            content4.setVisibility(GONE);
            content5.setVisibility(GONE);
            name.setVisibility(GONE);
            frame.setVisibility(GONE);
            bottomStatus.setVisibility(GONE);
            apvName.setText("库存提醒");
            CommonItem3Util.setApprovalDetail(content1, "仓库：", chatTransshipmentVo.getStorageName());
            CommonItem3Util.setApprovalDetail(content2, "库存重量：", chatTransshipmentVo.getWeight());
            CommonItem3Util.setApprovalDetail(content3, "提示：", chatTransshipmentVo.getPrompt());
            status.setTextColor(0xFF31C60F);
            status.setText("");
        } else if (chatTransshipmentVo.getStatus().equals("2")) {
            content2.setVisibility(VISIBLE);
            content3.setVisibility(GONE);
            content4.setVisibility(GONE);
            content5.setVisibility(GONE);
            name.setVisibility(GONE);
            frame.setVisibility(GONE);
            bottomStatus.setVisibility(VISIBLE);
            apvName.setText("转运申请");
            CommonItem3Util.setApprovalDetail(content1, "申请人：", chatTransshipmentVo.getApplyName());
            CommonItem3Util.setApprovalDetail(content2, "申请车间：", chatTransshipmentVo.getApplyWorkshopName());
            status.setTextColor(0xFF31C60F);
            status.setText("详情");
        } else if (chatTransshipmentVo.getStatus().equals("3") || chatTransshipmentVo.getStatus().equals("4")) {
            // Statuses "3" and "4" share one notice layout; they differ only in the page the click
            // handler opens.
            frame.setVisibility(GONE);
            bottomStatus.setVisibility(VISIBLE);
            content2.setVisibility(GONE);
            content3.setVisibility(GONE);
            content4.setVisibility(GONE);
            content5.setVisibility(GONE);
            if (chatTransshipmentVo != null) {
                name.setVisibility(VISIBLE);
                apvName.setText("通知");
                name.setText(chatTransshipmentVo.getComment());
                CommonItem3Util.setApprovalDetail(content1, "消息来自：", chatTransshipmentVo.getSenderName());
                status.setTextColor(0xFF31C60F);
                status.setText("详情");
            }
        }
    }

    /**
     * 巡检任务
     */
    private void populatePatrolCotnent() {
        // Uses the same notice layout as the early-warning and transshipment "3"/"4" cards: title
        // "通知", the content on the name line and the sender in row 1. Rows 2 to 5 are hidden
        // before the type check, so a non-"42" payload still hides them.
        frame.setVisibility(GONE);
        bottomStatus.setVisibility(VISIBLE);
        content2.setVisibility(GONE);
        content3.setVisibility(GONE);
        content4.setVisibility(GONE);
        content5.setVisibility(GONE);
        if (chatPatrolVo != null && "42".equals(chatPatrolVo.getType())) {
            name.setVisibility(VISIBLE);
            apvName.setText("通知");
            name.setText(chatPatrolVo.getContent());
            CommonItem3Util.setApprovalDetail(content1, "消息来自：", chatPatrolVo.getSenderName());
            status.setTextColor(0xFF31C60F);
            status.setText("详情");
        }
    }

    /**
     * 预警管理
     */
    private void populateNewWarnCotnent() {
        // The early-warning notice fills the name line from getComment() rather than getContent().
        // Tapping opens a page only for status 10 or 11.
        frame.setVisibility(GONE);
        bottomStatus.setVisibility(VISIBLE);
        content2.setVisibility(GONE);
        content3.setVisibility(GONE);
        content4.setVisibility(GONE);
        content5.setVisibility(GONE);
        if (chatNewWarnVo != null && "44".equals(chatNewWarnVo.getType())) {
            name.setVisibility(VISIBLE);
            apvName.setText("通知");
            name.setText(chatNewWarnVo.getComment());
            CommonItem3Util.setApprovalDetail(content1, "消息来自：", chatNewWarnVo.getSenderName());
            status.setTextColor(0xFF31C60F);
            status.setText("详情");
        }
    }

    /**
     * 工作票管理
     */
    private void populateWorkTicketContent() {
        // Rows 4 and 5 and the shift frame are hidden for every work-ticket status. Row 3 is shown
        // for statuses 0 and 3 to 6 and hidden for 1 and 2.
        name.setVisibility(GONE);
        bottomStatus.setVisibility(VISIBLE);
        frame.setVisibility(GONE);
        content4.setVisibility(GONE);
        content5.setVisibility(GONE);
        if (chatWorkTicketVo != null && "41".equals(chatWorkTicketVo.getType())) {
            // The local int status shadows the TextView field, hence this.status below. Worked
            // example: status 1 gives the ticket title, number and task rows and the label "审核中",
            // while status 0 adds the void reason in row 3 with "已作废".
            int status = chatWorkTicketVo.getStatus();
            if (status == 0) {
                content3.setVisibility(VISIBLE);
                apvName.setText(chatWorkTicketVo.getTitle());
                CommonItem3Util.setApprovalDetail(content1, "编号：", chatWorkTicketVo.getNumber());
                CommonItem3Util.setApprovalDetail(content2, "操作项目：", chatWorkTicketVo.getTask());
                CommonItem3Util.setApprovalDetail(content3, "作废原因：", chatWorkTicketVo.getInvalidReason());
                this.status.setTextColor(0xFFFF5B4F);
                this.status.setText("已作废");
            } else if (status == 1) {
                content3.setVisibility(GONE);
                apvName.setText(chatWorkTicketVo.getTitle());
                CommonItem3Util.setApprovalDetail(content1, "编号：", chatWorkTicketVo.getNumber());
                CommonItem3Util.setApprovalDetail(content2, "操作项目：", chatWorkTicketVo.getTask());
                this.status.setTextColor(0xFFE8A54C);
                this.status.setText("审核中");
            } else if (status == 2) {
                content3.setVisibility(GONE);
                apvName.setText(chatWorkTicketVo.getTitle());
                CommonItem3Util.setApprovalDetail(content1, "编号：", chatWorkTicketVo.getNumber());
                CommonItem3Util.setApprovalDetail(content2, "操作项目：", chatWorkTicketVo.getTask());
                this.status.setTextColor(0xFFE8A54C);
                this.status.setText("确认中");
            } else if (status == 3) {
                content3.setVisibility(VISIBLE);
                apvName.setText(chatWorkTicketVo.getTitle());
                CommonItem3Util.setApprovalDetail(content1, "编号：", chatWorkTicketVo.getNumber());
                CommonItem3Util.setApprovalDetail(content2, "操作项目：", chatWorkTicketVo.getTask());
                CommonItem3Util.setApprovalDetail(content3, "备注：", chatWorkTicketVo.getNote());
                this.status.setTextColor(0xFF31C60F);
                this.status.setText("执行中");
            } else if (status == 4) {
                content3.setVisibility(VISIBLE);
                apvName.setText(chatWorkTicketVo.getTitle());
                CommonItem3Util.setApprovalDetail(content1, "编号：", chatWorkTicketVo.getNumber());
                CommonItem3Util.setApprovalDetail(content2, "操作项目：", chatWorkTicketVo.getTask());
                CommonItem3Util.setApprovalDetail(content3, "备注：", chatWorkTicketVo.getNote());
                this.status.setTextColor(0xFF31C60F);
                this.status.setText("部分已执行");
            } else if (status == 5) {
                content3.setVisibility(VISIBLE);
                apvName.setText(chatWorkTicketVo.getTitle());
                CommonItem3Util.setApprovalDetail(content1, "编号：", chatWorkTicketVo.getNumber());
                CommonItem3Util.setApprovalDetail(content2, "操作项目：", chatWorkTicketVo.getTask());
                CommonItem3Util.setApprovalDetail(content3, "备注：", chatWorkTicketVo.getNote());
                this.status.setTextColor(0xFF31C60F);
                this.status.setText("全部已执行");
            } else if (status == 6) {
                content3.setVisibility(VISIBLE);
                apvName.setText(chatWorkTicketVo.getTitle());
                CommonItem3Util.setApprovalDetail(content1, "编号：", chatWorkTicketVo.getNumber());
                CommonItem3Util.setApprovalDetail(content2, "操作项目：", chatWorkTicketVo.getTask());
                CommonItem3Util.setApprovalDetail(content3, "备注：", chatWorkTicketVo.getNote());
                this.status.setTextColor(0xFF31C60F);
                this.status.setText("已完成");
            }
        }
    }

    /**
     * 排班信息
     */
    private void populateShiftContent() {
        // The name line, bottom status and row 1 start visible, and rows 4 and 5 start hidden.
        // Each status branch then sets the title and rows 2 and 3. For example, status 7 shows
        // "调班申请" with the frame, reason and refusal reason in rows 1 to 3, while status 8 hides
        // rows 1 and 2 and shows only the reason in row 3.
        name.setVisibility(VISIBLE);
        bottomStatus.setVisibility(VISIBLE);
        content1.setVisibility(VISIBLE);
        content4.setVisibility(GONE);
        content5.setVisibility(GONE);
        if (shiftVo != null && "40".equals(shiftVo.getType())) {
            int status = shiftVo.getStatus();
            if (status == -1) {
                apvName.setText("换班提醒");
                name.setText(shiftVo.getComment());
                CommonItem3Util.setApprovalDetail(content1, "上班时间：", shiftVo.getFrame());
                content2.setVisibility(GONE);
                content3.setVisibility(GONE);
                read.setVisibility(VISIBLE);
            } else if (status == 5) {
                apvName.setText("换班提醒");
                name.setText(shiftVo.getComment());
                CommonItem3Util.setApprovalDetail(content1, "上班时间：", shiftVo.getFrame());
                content2.setVisibility(GONE);
                content3.setVisibility(GONE);
                read.setVisibility(VISIBLE);
            } else if (status == 6) {
                apvName.setText("调班申请");
                name.setVisibility(GONE);
                content2.setVisibility(VISIBLE);
                CommonItem3Util.setApprovalDetail(content1, "上班时间：", shiftVo.getFrame());
                CommonItem3Util.setApprovalDetail(content2, "调班理由：", shiftVo.getReason());
                content3.setVisibility(GONE);
                read.setVisibility(VISIBLE);
            } else if (status == 7) {
                apvName.setText("调班申请");
                name.setText(shiftVo.getComment());
                content2.setVisibility(VISIBLE);
                content3.setVisibility(VISIBLE);
                CommonItem3Util.setApprovalDetail(content1, "上班时间：", shiftVo.getFrame());
                CommonItem3Util.setApprovalDetail(content2, "调班理由：", shiftVo.getReason());
                CommonItem3Util.setApprovalDetail(content3, "拒绝理由：", shiftVo.getRefuse());
                read.setVisibility(VISIBLE);
            } else if (status == 8) {
                apvName.setText("调班信息");
                name.setText(shiftVo.getComment());
                content3.setVisibility(VISIBLE);
                content1.setVisibility(GONE);
                content2.setVisibility(GONE);
                CommonItem3Util.setApprovalDetail(content3, "调班理由：", shiftVo.getReason());
                read.setVisibility(VISIBLE);
            } else if (status == 9) {
                apvName.setText("调班申请");
                name.setText(shiftVo.getComment());
                CommonItem3Util.setApprovalDetail(content1, "上班时间：", shiftVo.getFrame());
                CommonItem3Util.setApprovalDetail(content2, "调班理由：", shiftVo.getReason());
                content2.setVisibility(VISIBLE);
                content3.setVisibility(GONE);
                read.setVisibility(VISIBLE);
            } else if (status == 10) {
                apvName.setText("交接班信息");
                name.setText(shiftVo.getComment());
                content1.setVisibility(VISIBLE);
                content2.setVisibility(VISIBLE);
                CommonItem3Util.setApprovalDetail(content1, "他的班次时间:", shiftVo.getFrame());
                CommonItem3Util.setApprovalDetail(content2, "拒绝理由", shiftVo.getRefuse());
                content3.setVisibility(GONE);
                read.setVisibility(VISIBLE);
            } else if (status == 11) {
                apvName.setText("交班信息");
                name.setText(shiftVo.getComment());
                CommonItem3Util.setApprovalDetail(content1, "他的班次时间", shiftVo.getFrame());
                content1.setVisibility(VISIBLE);
                content2.setVisibility(GONE);
                content3.setVisibility(GONE);
                read.setVisibility(VISIBLE);
            } else if (status == 12) {
                apvName.setText("交接班信息");
                name.setText(shiftVo.getComment());
                content1.setVisibility(VISIBLE);
                CommonItem3Util.setApprovalDetail(content1, "接班人已确认", "");
                content2.setVisibility(GONE);
                content3.setVisibility(GONE);
                read.setVisibility(VISIBLE);
            } else if (status == 13) {
                apvName.setText("交接班信息");
                name.setText(shiftVo.getComment());
                content1.setVisibility(VISIBLE);
                CommonItem3Util.setApprovalDetail(content1, "交班人已确认", "");
                content2.setVisibility(GONE);
                content3.setVisibility(GONE);
                read.setVisibility(VISIBLE);
            } else if (status == 14) {
                apvName.setText("交接班信息");
                name.setText(shiftVo.getComment());
                content1.setVisibility(GONE);
                content2.setVisibility(GONE);
                content3.setVisibility(GONE);
                read.setVisibility(VISIBLE);
            } else if (status == 15) {
                apvName.setText("交接班信息");
                name.setText(shiftVo.getComment());
                content1.setVisibility(GONE);
                content2.setVisibility(GONE);
                content3.setVisibility(GONE);
                read.setVisibility(VISIBLE);
            } else if (status == 16) {
                apvName.setText("交接班信息");
                name.setText(shiftVo.getComment());
                CommonItem3Util.setApprovalDetail(content1, "拒绝理由", shiftVo.getRefuse());
                content1.setVisibility(VISIBLE);
                content2.setVisibility(GONE);
                content3.setVisibility(GONE);
                read.setVisibility(VISIBLE);
            } else if (status == 14) {
                apvName.setText("交接班信息");
                name.setText(shiftVo.getComment());
                CommonItem3Util.setApprovalDetail(content1, "拒绝理由", shiftVo.getRefuse());
                content1.setVisibility(VISIBLE);
                content2.setVisibility(GONE);
                content3.setVisibility(GONE);
                read.setVisibility(VISIBLE);
            } else if (status == 17) {
                apvName.setText("交接班信息");
                name.setText(shiftVo.getComment());
                CommonItem3Util.setApprovalDetail(content1, "拒绝理由", shiftVo.getRefuse());
                content1.setVisibility(VISIBLE);
                content2.setVisibility(GONE);
                content3.setVisibility(GONE);
                read.setVisibility(VISIBLE);
            } else if (status == 18) {
                apvName.setText("交班信息");
                name.setText(shiftVo.getComment());
                CommonItem3Util.setApprovalDetail(content1, "他的班次时间", shiftVo.getFrame());
                content1.setVisibility(VISIBLE);
                content2.setVisibility(GONE);
                content3.setVisibility(GONE);
                read.setVisibility(VISIBLE);
            } else if (status == 19) {
                apvName.setText("交班信息");
                name.setText(shiftVo.getComment());
                CommonItem3Util.setApprovalDetail(content1, "他的班次时间", shiftVo.getFrame());
                content1.setVisibility(VISIBLE);
                content2.setVisibility(GONE);
                content3.setVisibility(GONE);
                read.setVisibility(VISIBLE);
            } else if (status == 20) {
                apvName.setText("交接班信息");
                name.setText(shiftVo.getComment());
                CommonItem3Util.setApprovalDetail(content1, "拒绝理由", shiftVo.getRefuse());
                content1.setVisibility(VISIBLE);
                content2.setVisibility(GONE);
                content3.setVisibility(GONE);
                read.setVisibility(VISIBLE);
            }
            // The status TextView field is passed through this.status because the local int status
            // shadows it. The helper receives the raw status, the remind id and the button frame;
            // deciding the label and the frame visibility is left entirely to it.
            CommonItem3Util.setShiftViewStatus(this.status, shiftVo.getStatus(), shiftVo.getRemindId(), frame);

            // The listeners are replaced on each shift bind. They read the shiftVo field when
            // tapped rather than when set, so they act on whatever shift payload is bound at tap
            // time.
            shiftButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshShiftInfoAndThen();
                }
            });
            shiftButton2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the personal schedule web page for the account of the bound shift,
                    // whose cloud account string is converted to the long ppId by
                    // Common.tryParseLong.
                    ChatMenuVo vo = new ChatMenuVo();
                    vo.setMenuValue(AppConstant.CLOUD_DOMAIN + "/dzrweb/app/schedule-manage/dist/index.html#/mobile/schedule/mine");
                    vo.setPpId(Common.tryParseLong(shiftVo.getCloudAccount(), 900000000L));
                    vo.setName("我的排班");
                    WebAppHomeActivity.start(context, vo);
                }
            });
        }
    }

    /**
     * Sends the user's member id, the shift's cloud account and its siId to the schedule service's
     * status-update endpoint. Only on a successful response is the reminder's form status stored
     * as "5" in ApprovalDB and the message list's unread state refreshed; a failed request changes
     * nothing locally.
     */
    private void refreshShiftInfoAndThen() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("memId", Common.getUserMemId());
        params.put("ppId", shiftVo.getCloudAccount());
        params.put("siId", shiftVo.getSiId());
        // The payload is kept before the request, so a rebind before the response does not
        // change which remind id is saved.
        final ChatShiftVo confirmedShift = shiftVo;
        OkHttpUtils2.shareInstance().postScheduleManage("/scheduleInfo/updateStatus", params, new OkHttpUtils2.HttpResponse() {
            @Override
            public void onResponseSuc(String data) throws IOException {
                ApprovalDB.saveFormStatus(confirmedShift.getRemindId(), "5");
                MsgFragment.notifyMyComUnread(context, "", true);
            }

            @Override
            public boolean onFailure(Request request, IOException e) {
                return false;
            }
        });
    }

    /**
     * 填充内容
     */
    private void populateContent() {
        // Rows 3 to 5 and the shift frame are hidden and the bottom status shown before the type
        // is checked, so an approval card has at most two rows.
        content3.setVisibility(GONE);
        content4.setVisibility(GONE);
        content5.setVisibility(GONE);
        frame.setVisibility(GONE);
        bottomStatus.setVisibility(VISIBLE);
        // 审批类型
        if (approvalVo != null) {
            // Type "10" is a request for approval and "11" is a comment. For example, type "10"
            // with mtype "2" and form name "请假" gives the title "审批 (抄送)" and the line "请假需要您的审批".
            // Type "11" leaves the title text unchanged.
            if ("10".equals(approvalVo.getType())) {
                if ("2".equals(approvalVo.getMtype())) {
                    apvName.setText("审批 (抄送)");
                } else {
                    apvName.setText("审批");
                }
                name.setText(approvalVo.getFlowApplicationFormName() + "需要您的审批");


                CommonItem3Util.setApprovalDetail(content1, "申请人", approvalVo.getFlowApplicationFormCreateName());
                content2.setVisibility(GONE);
            } else if ("11".equals(approvalVo.getType())) {
                name.setText("评论了" + approvalVo.getFlowApplicationFormCreateName() + "的" + approvalVo.getFlowApplicationFormName());
                CommonItem3Util.setApprovalDetail(content1, "评论内容", approvalVo.getComment());
                content2.setVisibility(GONE);
            }
            // The status label is set for any non-null approval payload, including types other
            // than "10" and "11", using its status and the application form id.
            CommonItem3Util.setTextViewApprovalStatus(status, approvalVo.getStatus(), approvalVo.getFlowApplicationFormId());
        }
    }

    /**
     * Both the long-press and click listeners sit on view, which is this component, so a long
     * press anywhere on the card opens the dialog for the bound message.
     */
    public void onLongClickListener() {
        // Returning true consumes the long press, so the click below is not delivered when the
        // finger lifts.
        view.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                popup();
                return true;
            }
        });
    }

    /**
     * The branches test the payload fields in a fixed order: approval, shift, work ticket, early
     * warning, patrol, defect, then transshipment. Because each setter leaves only one payload
     * set, exactly one branch can apply, and a card whose payload is null does nothing on tap.
     */
    public void onClickListener() {
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (approvalVo != null) {
                    // The in-memory listened flag is what setChatVo reads for the read marker on
                    // the next bind; updateListened is called with the same value. The marker is
                    // shown here too, so the card updates without being rebound.
                    chatVo.setListened(true);
                    chatVo.updateListened(true);// 已经看过
                    read.setVisibility(VISIBLE);
                    ApprovalDetailActivity.start(getContext(), approvalVo.convert(), approvalVo.getCloudAccount());
                } else if (shiftVo != null) {
                    // Only shift statuses 9, 14 and 18 open a page; every other status ignores the
                    // tap. Status 9 opens the plan with the siId and saId, 14 opens the
                    // confirmation page with the succession, duty and record ids, and 18 opens a
                    // page in another web app keyed by srId.
                    int status = shiftVo.getStatus();
                    if (status == 9) {
                        ChatMenuVo vo = new ChatMenuVo();
                        vo.setMenuValue(AppConstant.CLOUD_DOMAIN + "/dzrweb/app/schedule-manage/dist/index.html#/mobile/schedule/plan?planId="
                                + shiftVo.getSiId() + "&approveId=" + shiftVo.getSaId());
                        vo.setPpId(Common.tryParseLong(shiftVo.getCloudAccount(), 900000000L));
                        vo.setName("排班表");
                        WebAppHomeActivity.start(context, vo);
                    } else if (status == 14) {
                        ChatMenuVo vo = new ChatMenuVo();
                        String url = AppConstant.CLOUD_DOMAIN + "/dzrweb/app/schedule-manage/dist/index.html#/mobile/schedule/confirm?"
                                + "successionId=" + shiftVo.getsId()
                                + "&dutyId=" + shiftVo.getdId()
                                + "&recordId=" + shiftVo.getrId()
                                + "&isSuccession=" + shiftVo.getIsSuccession();
                        vo.setMenuValue(url);
                        vo.setPpId(Common.tryParseLong(shiftVo.getCloudAccount(), 900000000L));
                        WebAppHomeActivity.start(context, vo);
                    } else if (status == 18) {
                        ChatMenuVo vo = new ChatMenuVo();
                        String url = AppConstant.CLOUD_DOMAIN + "/dzrweb/app/dongxing/dist/index.html#" + "/schedMobile/takeOver?"
                                + "successionId=" + shiftVo.getsrId();
                        vo.setMenuValue(url);
                        vo.setPpId(Common.tryParseLong(shiftVo.getCloudAccount(), 900000000L));
                        WebAppHomeActivity.start(context, vo);
                    }
                } else if (chatWorkTicketVo != null) {
                    // Every work-ticket status opens the same router page, and the status is
                    // passed in the URL so the web page can choose its view. The ppId comes from
                    // the ticket itself, not from a cloud account.
                    ChatMenuVo vo = new ChatMenuVo();
                    String url = AppConstant.CLOUD_DOMAIN + "/dzrweb/app/work-ticket/dist/index.html#/mobile/ticket/router?"
                            + "status=" + chatWorkTicketVo.getStatus()
                            + "&templateId=" + chatWorkTicketVo.getTemplateId()
                            + "&ticketId=" + chatWorkTicketVo.getTicketId();
                    vo.setMenuValue(url);
                    vo.setPpId(Common.tryParseLong(chatWorkTicketVo.getPpId(), 900000000L));
                    WebAppHomeActivity.start(context, vo);
                } else if (chatNewWarnVo != null) {
                    // Status 10 opens the early-warning info page and 11 the dispatch-event page,
                    // both keyed by the alarm id; other statuses do nothing.
                    int status = chatNewWarnVo.getStatus();
                    if (status == 10) {
                        ChatMenuVo vo = new ChatMenuVo();
                        String url = AppConstant.CLOUD_DOMAIN + "/dzrweb/app/mobile-produce/index.html#/workOrderManageInfoXsq/early_warning_info?id="
                                + chatNewWarnVo.getAlarmId();
                        vo.setMenuValue(url);
                        vo.setPpId(Common.tryParseLong(chatNewWarnVo.getPpId(), 900000000L));
                        WebAppHomeActivity.start(context, vo);
                    } else if (status == 11) {
                        ChatMenuVo vo = new ChatMenuVo();
                        String url = AppConstant.CLOUD_DOMAIN + "/dzrweb/app/mobile-produce/index.html#/workOrderManageInfoXsq/dispatchEventInfo?id="
                                + chatNewWarnVo.getAlarmId();
                        vo.setMenuValue(url);
                        vo.setPpId(Common.tryParseLong(chatNewWarnVo.getPpId(), 900000000L));
                        WebAppHomeActivity.start(context, vo);
                    }
                } else if (chatPatrolVo != null) {
                    // The URL starts empty and each status picks a page keyed by the patrol id.
                    // Statuses 7 and 8 pass the status as type, and 12 and 13 pass the payload
                    // type. Statuses 21 and 22 return without opening anything, and any unlisted
                    // status uses the same maintenance-order page as 17. For example, status 3
                    // with id 55 and pathId 9 gives
                    // ".../patrolSystem?id=55&pathId=9&workOrderState=3".
                    int status = chatPatrolVo.getStatus();
                    String url = "";
                    if (status == 0) {
                        url = AppConstant.CLOUD_DOMAIN + "/dzrweb/app/mobile-produce/index.html#/inspectionManage/orderReceiving?id="
                                + chatPatrolVo.getId();
                    } else if (status == 1) {
                        url = AppConstant.CLOUD_DOMAIN + "/dzrweb/app/mobile-produce/index.html#/inspectionManage/faultReport/audit_details?id="
                                + chatPatrolVo.getId();
                    } else if (status == 5) {
                        url = AppConstant.CLOUD_DOMAIN + "/dzrweb/app/mobile-produce/index.html#/inspectionManage/custom_work_order_waiting_list?id="
                                + chatPatrolVo.getId();
                    } else if (status == 6) {
                        url = AppConstant.CLOUD_DOMAIN + "/dzrweb/app/mobile-produce/index.html#/inspectionManage/waiting_maintain?id="
                                + chatPatrolVo.getId();
                    } else if (status == 7 || status == 8) {
                        url = AppConstant.CLOUD_DOMAIN + "/dzrweb/app/mobile-produce/index.html#/inspectionManage/early_warning?id="
                                + chatPatrolVo.getId() + "&type=" + chatPatrolVo.getStatus();
                    } else if (status == 3) {
                        url = AppConstant.CLOUD_DOMAIN + "/dzrweb/app/mobile-produce/index.html#/inspectionManage/patrolSystem?id="
                                + chatPatrolVo.getId() + "&pathId=" + chatPatrolVo.getPathId()
                                + "&workOrderState=" + chatPatrolVo.getStatus();
                    } else if (status == 4) {
                        url = AppConstant.CLOUD_DOMAIN + "/dzrweb/app/mobile-produce/index.html#/inspectionManage/stay_inspection?id="
                                + chatPatrolVo.getId();
                    } else if (status == 2) {
                        url = AppConstant.CLOUD_DOMAIN + "/dzrweb/app/mobile-produce/index.html#/inspectionManage/repair_order_info_staff?id="
                                + chatPatrolVo.getId();
                    } else if (status == 11) {
                        url = AppConstant.CLOUD_DOMAIN + "/dzrweb/app/mobile-produce/index.html#/workOrderManageInfoXsq/repairOrderInfo?id="
                                + chatPatrolVo.getId();
                    } else if (status == 12) {
                        url = AppConstant.CLOUD_DOMAIN + "/dzrweb/app/mobile-produce/index.html#/workOrderManageInfoXsq/repairRequestInfo?id="
                                + chatPatrolVo.getId() + "&type=" + chatPatrolVo.getType();
                    } else if (status == 13) {
                        url = AppConstant.CLOUD_DOMAIN + "/dzrweb/app/mobile-produce/index.html#/workOrderManageInfoXsq/repairRequestInfo?id="
                                + chatPatrolVo.getId() + "&type=" + chatPatrolVo.getType();
                    } else if (status == 15) {
                        url = AppConstant.CLOUD_DOMAIN + "/dzrweb/app/mobile-produce/index.html#/workOrderManageInfoXsq/inspectionWorkOrderInfo?id="
                                + chatPatrolVo.getId();
                    } else if (status == 16) {
                        url = AppConstant.CLOUD_DOMAIN + "/dzrweb/app/mobile-produce/index.html#/workOrderManageInfoXsq/customWorkOrderInfo?id="
                                + chatPatrolVo.getId();
                    } else if (status == 17) {
                        url = AppConstant.CLOUD_DOMAIN + "/dzrweb/app/mobile-produce/index.html#/workOrderManageInfoXsq/maintainOrderInfo?id="
                                + chatPatrolVo.getId();
                    } else if (status == 21) {
                        // 无对应页面
                        return;
                    } else if (status == 22) {
                        // 无对应页面
                        return;
                    } else {
                        url = AppConstant.CLOUD_DOMAIN + "/dzrweb/app/mobile-produce/index.html#/workOrderManageInfoXsq/maintainOrderInfo?id="
                                + chatPatrolVo.getId();
                    }
                    ChatMenuVo vo = new ChatMenuVo();
                    vo.setMenuValue(url);
                    vo.setPpId(Common.tryParseLong(chatPatrolVo.getPpId(), 900000000L));
                    WebAppHomeActivity.start(context, vo);
                } else if (chatDefectVo != null) {
                    // Status 20 opens the deal flow and 21 the acceptance flow, both with the
                    // defect's dmId and rId; every other status, including 22, returns before a
                    // page is built.
                    int status = chatDefectVo.getStatus();
                    String url = "";
                    if (status == 20) {
                        url = AppConstant.CLOUD_DOMAIN + "/dzrweb/app/defect-manage/dist/index.html#/mobile/flow?flow=deal&mId="
                                + chatDefectVo.getDmId() + "&rId=" + chatDefectVo.getrId();
                    } else if (status == 21) {
                        url = AppConstant.CLOUD_DOMAIN + "/dzrweb/app/defect-manage/dist/index.html#/mobile/flow?flow=acceptance&mId="
                                + chatDefectVo.getDmId() + "&rId=" + chatDefectVo.getrId();
                    } else {
                        return;
                    }
                    ChatMenuVo vo = new ChatMenuVo();
                    vo.setMenuValue(url);
                    vo.setPpId(Common.tryParseLong(chatDefectVo.getPpId(), 900000000L));
                    WebAppHomeActivity.start(context, vo);
                } else if (chatTransshipmentVo != null) {
                    // Statuses "2", "3" and "4" open pages, matching the cards that show "详情". "2"
                    // also puts the ppId into the URL, and "3" and "4" use the record id. Statuses
                    // "0" and "1" do nothing on tap.
                    String status = chatTransshipmentVo.getStatus();
                    if (status.equals("2")) {
                        String url = AppConstant.CLOUD_DOMAIN + "/dzrweb/app/dongxing/dist/index.html#"
                                + "/sManuManagMobile/transConfirm?rId="
                                + chatTransshipmentVo.getrId() + "&ppId="
                                + chatTransshipmentVo.getPpId();
                        ChatMenuVo vo = new ChatMenuVo();
                        vo.setMenuValue(url);
                        vo.setPpId(Common.tryParseLong(chatTransshipmentVo.getPpId(), 900000000L));
                        WebAppHomeActivity.start(context, vo);
                    } else if (status.equals("3")) {
                        String url = AppConstant.CLOUD_DOMAIN + "/dzrweb/app/mobile-produce/index.html#/longRan_info/external_remind?id=" + chatTransshipmentVo.getId();
                        ChatMenuVo vo = new ChatMenuVo();
                        vo.setMenuValue(url);
                        vo.setPpId(Common.tryParseLong(chatTransshipmentVo.getPpId(), 900000000L));
                        WebAppHomeActivity.start(context, vo);
                    } else if (status.equals("4")) {
                        String url = AppConstant.CLOUD_DOMAIN + "/dzrweb/app/mobile-produce/index.html#/longRan_info/inventory_reminder?id=" + chatTransshipmentVo.getId();
                        ChatMenuVo vo = new ChatMenuVo();
                        vo.setMenuValue(url);
                        vo.setPpId(Common.tryParseLong(chatTransshipmentVo.getPpId(), 900000000L));
                        WebAppHomeActivity.start(context, vo);
                    }
                }
            }
        });
    }

    /**
     * The context is cast to Activity to reach its FragmentManager, so this card must be created
     * with an Activity context. The dialog receives the bound ChatVo, which may be any of the
     * payload kinds.
     */
    public void popup() {
        ChatContentDialogComponent.getInstance().show(((Activity) context).getFragmentManager(), "1",chatVo);
    }
}
