/*
 * Shows one approval form as a list whose first row is a header and whose remaining rows are a
 * timeline of execution steps and their comments, with action buttons below. init validates the
 * intent extras and starts two independent requests: one fills the header with detail fields, and
 * the other loads the timeline. The timeline response sets the overall status, saves it to
 * ApprovalDB and decides which buttons to show. It then fetches comments for one execution at a
 * time, so rows are appended in execution order. Pass, comment, transfer and revoke actions end in
 * refreshExecutionAndComment, which clears the list and reruns the timeline query; attachment
 * clicks arrive over RxBusEvt2 and are either shown in an image pager or downloaded.
 */
package com.talrovan.robot.newactivity.cloud;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.core.type.TypeReference;
import com.talrovan.robot.R;
import com.talrovan.robot.common.constant.NetApi;
import com.talrovan.robot.common.rx.RxBusEvt2;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.CommonItem3Util;
import com.talrovan.robot.common.utils.StorageUtils;
import com.talrovan.robot.common.utils.comutils.GsonUtils;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.controller.CloudOfficeController;
import com.talrovan.robot.controller.CloudOfficeController.ApprovalDetail;
import com.talrovan.robot.controller.CloudOfficeController.Comment;
import com.talrovan.robot.controller.CloudOfficeController.Execution;
import com.talrovan.robot.controller.CloudOfficeController.MyApproval;
import com.talrovan.robot.newdb.ApprovalDB;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.activity.me.ImagePagerActivity;
import com.talrovan.robot.view.approval.CAttachment.Attachment;
import com.talrovan.robot.view.customeview.DropDownOption;
import com.talrovan.robot.view.customeview.GlideImageView;
import com.talrovan.robot.view.fragment.MsgFragment;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import me.kareluo.ui.OptionMenu;
import me.kareluo.ui.OptionMenuView;
import me.kareluo.ui.PopupMenuView;

/**
 * 详情与审批记录
 */
public class ApprovalDetailActivity extends BaseActivity implements View.OnClickListener, Common.DownloadHandler {
    /**
     * Sample text whose leading characters are measured with the title paint to size the shared
     * title column; calcDetailTitlesWidth uses at most its first nine characters.
     */
    private static final String TEST = "铐铐铐铐铐铐铐铐铐铐";

    /**
     * Both extras are required, because init throws a NullPointerException when "bundleParam" or
     * "ppId" is absent.
     */
    public static void start(Context context, MyApproval approval, String ppId) {
        Intent intent = new Intent(context, ApprovalDetailActivity.class);
        intent.putExtra("bundleParam", approval);
        intent.putExtra("ppId", ppId);
        context.startActivity(intent);
    }

    private MyApproval approval;
    private String ppId;
    private View buttonLayout;
    private ImageButton quickMenuBtn;
    private CloudOfficeController controller;
    private HeaderVH headerHolder;

    /**
     * 快速通过（审阅，审核）
     */
    private DropDownOption dropPassMenu;

    /**
     * Set in showButtons to the execution that is the current user's and is executing while the
     * approval status is "1"; a non-null value shows the approve/comment button group.
     */
    private CloudOfficeController.Execution execution_commentable;
    /**
     * Set in showButtons to the first execution with status "1" when the last status-"0" execution
     * seen before it is owned by the current user; a non-null value shows the revoke button.
     */
    private CloudOfficeController.Execution execution_commentable2;
    /**
     * The last execution with status "0" met during the showButtons scan before it stops; its
     * owner decides whether execution_commentable2 is set.
     */
    private CloudOfficeController.Execution execution_commentable3;
    /**
     * The most recent execution for which isMe() was true; it is passed to passApproval,
     * ApprovalCommentActivity and the pass menu as the acting step, so it stays null until the
     * timeline has loaded.
     */
    private CloudOfficeController.Execution execution_me;
    private PopupMenuView menuView;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void init() {
        // The extras are checked before setContentView, so a missing extra stops the activity
        // before any view is built.
        approval = getIntent().getParcelableExtra("bundleParam");
        if (approval == null) throw new NullPointerException("approval cannot be empty");

        ppId = getIntent().getStringExtra("ppId");
        if (ppId == null) throw new NullPointerException("ppId cannot be empty");

        setContentView(R.layout.activity_approval_detail);
        super.init();
        setAppHeaderComponentTitle(approval.name);
        buttonLayout = findViewById(R.id.buttonLayout);
        quickMenuBtn = findViewById(R.id.button0);
        RecyclerView timeline = findViewById(R.id.timeline);
        // The adapter is created here, before either request is sent, because the timeline
        // callbacks write into adapter.data.
        adapter = new Adapter();
        timeline.setLayoutManager(new LinearLayoutManager(this));
        timeline.setAdapter(adapter);
        findViewById(R.id.button0).setOnClickListener(this);
        findViewById(R.id.button1).setOnClickListener(this);
        findViewById(R.id.button2).setOnClickListener(this);
        findViewById(R.id.button3).setOnClickListener(this);
        findViewById(R.id.button4).setOnClickListener(this);
        findViewById(R.id.button5).setOnClickListener(this);

        // This controller serves the detail, timeline and transfer requests; comment, pass and
        // revoke requests each use a fresh one.
        controller = new CloudOfficeController();

        // header部流程详情
        controller.approvalDetail(approval.id, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                ApprovalDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toastNetworkError();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The parse runs on the callback thread, and only the view work is posted to the
                // UI thread; a null parse result renders nothing.
                final List<ApprovalDetail> details = ApprovalDetail.parse(response.body().string());
                if (details != null) {
                    // Puts a synthetic "approval number" row, built from approval.flowFormNo, in
                    // front of the server fields so it appears first in the header.
                    details.add(0, ApprovalDetail.newInstance("", "审批编号", approval.flowFormNo));
                    ApprovalDetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // headerHolder is only assigned when the adapter binds row 0, so the
                            // details are not rendered if the header has not been bound by the
                            // time this runs.
                            if (headerHolder == null) return;
                            // The width is computed once over all rows, including the synthetic
                            // one, so every title in the header lines up in one column.
                            int titleListWidth = calcDetailTitlesWidth(headerHolder.container, details);
                            for (ApprovalDetail detail : details) {
                                final String type;
                                if (detail.isTable()) {
                                    type = "_table";
                                    // put appends the detail to its table's list and returns it; a
                                    // size above one means this table already has an entry row, so
                                    // only the first row of each table id is drawn. For table ids
                                    // 7, 7, 7 the first returns size 1 and is drawn, and the next
                                    // two return sizes 2 and 3 and are skipped.
                                    ArrayList<ApprovalDetail> childDetails = put(detail);// 同一个表格id子项更新
                                    if (childDetails != null && childDetails.size() > 1) // 如果是表格的子项，跳过，不渲染布局
                                        continue;
                                } else type = detail.getType();
                                createDetail(type, headerHolder.container, detail, tableDetailListener, titleListWidth, urlToAttachments);
                            }
                        }
                    });
                }
            }
        });
        // The timeline request is started without waiting for the detail request, so the two
        // responses can arrive in either order.
        queryExecutionAndComment();
    }

    /**
     * 计算详情所有标题的宽度
     */
    public static int calcDetailTitlesWidth(LinearLayout listContainer, List<ApprovalDetail> details) {
        // The longest title is taken by character count from Common.length, using the table name
        // for table rows and fieldTitle otherwise. The count is capped at nine and converted to
        // pixels by measuring that many characters of TEST. For titles of lengths 4 and 12 the
        // maximum is 12, the cap gives 9, and the result is the width of nine TEST characters; an
        // empty list gives 0.
        final Paint paint = CommonItem3Util.getApprovalDetailTitlePaint(listContainer);
        int maxLength = 0;
        for (ApprovalDetail detail : details) {
            if (detail.isTable()) maxLength = Math.max(maxLength, Common.length(detail.getTableName()));
            else maxLength = Math.max(maxLength, Common.length(detail.fieldTitle));
        }
        return (int) paint.measureText(TEST, 0, Math.min(maxLength, 9));
    }

    /**
     * 用于存放 图片附件url-同组附件列表，用于实现多图查看
     */
    private HashMap<String, ArrayList<Attachment>> urlToAttachments = new HashMap<>();

    /**
     * 按表格id索引存表格详情，用于合并表格子项
     */
    private SparseArray<ArrayList<ApprovalDetail>> tableChildDetails = new SparseArray<>();
    /**
     * Table id to table name, recorded by put on the first row of each table and read by
     * tableDetailListener when opening the table screen.
     */
    private SparseArray<String> tableNames = new SparseArray<>();

    /**
     * Returns an empty list rather than null for URLs that were never registered, such as
     * non-image attachments, so callers can iterate without a check.
     */
    private ArrayList<Attachment> getAttachmentGroupByUrl(String url) {
        ArrayList<Attachment> attachments = urlToAttachments.get(url);
        return attachments == null ? new ArrayList<Attachment>() : attachments;
    }

    /**
     * Same as the six-argument form, but with no URL map, so no image grouping is recorded.
     */
    public static void createDetail(String type, LinearLayout container, ApprovalDetail detail, View.OnClickListener tableClickListener, int titleListWidth) {
        createDetail(type, container, detail, tableClickListener, titleListWidth, null);
    }

    /**
     * 按照字段值类型，创建对应详情控件
     *
     * @param type                    字段值类型
     * @param container               管理控件的容器
     * @param detail                  字段详情
     * @param tableClickListener      主要用于表格跳转
     * @param titleListWidth          所有标题的统一宽度
     * @param attachmentGroupUrlTable 图片附件url到同组附件列表的映射，可为null
     */
    public static void createDetail(String type, LinearLayout container, ApprovalDetail detail, View.OnClickListener tableClickListener, int titleListWidth, HashMap<String, ArrayList<Attachment>> attachmentGroupUrlTable) {
        // The "_table" type is set by the caller, not by the server; any other unmatched type
        // falls through to a plain title/value row.
        switch (type) {
            case "_table":
                /**
                 * 传递的是表格id，方便获取表格所有子项
                 */
                CommonItem3Util.addApprovalTableDetail(container, detail.getTableName(), detail.getTableIdInt(), tableClickListener, titleListWidth);
                break;
            case "attachment":
                if (!TextUtils.isEmpty(detail.fieldValueJson)) {
                    // A field holds a JSON array of attachments, and each one gets its own row
                    // under the same title.
                    ArrayList<Attachment> attachments = GsonUtils.fromJson(detail.fieldValueJson, new TypeReference<ArrayList<Attachment>>() {
                    });
                    if (attachments != null) {
                        for (Attachment attachment : attachments) {
                            CommonItem3Util.addApprovalAttachment(container, detail.fieldTitle, attachment, titleListWidth);
                            // Image attachments in one field all map to the same list instance, so
                            // an attachment field with two images registers both URLs pointing at
                            // one two-element list.
                            if (attachmentGroupUrlTable != null && Common.isImage(attachment.getSrc())) {
                                attachmentGroupUrlTable.put(attachment.getSrc(), attachments);
                            }
                        }
                    }
                }
                break;
            case "richText":
                CommonItem3Util.addApprovalRichTextDetail(container, detail, titleListWidth);
                break;
            default:
                // The unit is appended directly to the value with no separator, so a value "12"
                // with unit "kg" shows "12kg", and a null unit adds nothing.
                CommonItem3Util.addApprovalDetail(container, detail.fieldTitle, (detail.fieldValue + (detail.fieldUnit != null ? detail.fieldUnit : "")), titleListWidth);
                break;
        }
    }

    private final View.OnClickListener tableDetailListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast to int means the clicked table view must carry its table id as an Integer
            // tag; the id then selects both the name and all rows gathered by put.
            int tableIdInt = (int) v.getTag();
            ApprovalTableDetailActivity.start(v.getContext(), tableNames.get(tableIdInt), get(tableIdInt));
        }
    };

    private ArrayList<ApprovalDetail> put(ApprovalDetail detail) {
        if (detail == null) return null;
        int tableIdInt = detail.getTableIdInt();
        // SparseArray.get with a default returns a new list that is not stored yet; it is stored
        // only when empty, that is, for the first row of a new table id.
        ArrayList<ApprovalDetail> child = tableChildDetails.get(tableIdInt, new ArrayList<ApprovalDetail>());
        if (child.size() == 0) {
            tableChildDetails.put(tableIdInt, child);
            tableNames.put(tableIdInt, detail.getTableName());
        }
        // The list is returned after the add, so the first row of a table yields size 1, which the
        // caller relies on to draw exactly one entry.
        child.add(detail);
        return child;
    }

    private ArrayList<ApprovalDetail> get(int tableId) {
        return tableChildDetails.get(tableId);
    }

    private Adapter adapter;
    /**
     * Incremented by every timeline query; a response whose captured generation no longer matches
     * is ignored, so only the newest query starts a comment chain.
     */
    private int commentGeneration;
    /**
     * The iterator of the comment chain currently allowed to add rows; showCommentsAndContinue
     * drops any callback whose iterator is not this one, and a refresh sets it to null to stop the
     * old chain.
     */
    private Iterator<Execution> commentIter;

    private void queryExecutionAndComment() {
        final int generation = ++commentGeneration;
        controller.timeLine(approval.id, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                ApprovalDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToastShort(ApprovalDetailActivity.this, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String json = response.body().string();
                // Stored in a field rather than kept local because showButtons reads it later on
                // the UI thread.
                executions2 = Execution.parse(json);
                if (executions2 != null) {
                    final Iterator<Execution> iter = executions2.iterator();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked on the UI thread, where refreshes also run, so comparing
                            // with commentGeneration there is free of races with a newer query.
                            if (generation != commentGeneration) return;
                            commentIter = iter;
                            queryComment(iter);
                        }
                    });
                }
                // This also runs when parsing fails: a null list gives "未知", which tryParseInt
                // below turns into status type 0.
                approval.status = calculateApprovalStatus(executions2);
                ApprovalDB.saveFormStatus(approval.id, approval.status);// 更新审批状态
                // Called after approval.status is updated, so the posted runnable sees the new
                // status when it tests for "1".
                showButtons();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (headerHolder == null) return;
                        int statusType = Common.tryParseInt(approval.status, 0);
                        CommonItem3Util.setTextViewListApprovalStatus(headerHolder.status, statusType, approval.id);
                    }
                });
            }
        });
    }

    /**
     * 根据各执行节点的状态，计算审核流中总的状态
     *
     * @return 1审核中，2已通过，3已拒绝，4已撤销，列表为null时为“未知”
     */
    private String calculateApprovalStatus(List<Execution> executions2) {
        if (executions2 == null) return "未知";
        // Examples: ["2","3"] gives "3". ["2","1","3"] gives "1", because the "1" is reached
        // first. ["2","2"] gives "2". A revoked step ("4") gives "4".
        for (Execution execution : executions2) {
            if ("4".equals(execution.status)) // 已撤销
                return "4";
            if ("3".equals(execution.status)) // 已拒绝
                return "3";
            if ("1".equals(execution.status) || execution.status == null) // 审核中或状态未知
                return "1";
        }
        return "2";
    }

    /**
     * Fetches the comments of the next execution, and its callback calls back into this method
     * through showCommentsAndContinue. Only one request is in flight per chain, and rows are added
     * in execution order; the chain ends when the iterator is exhausted.
     */
    private void queryComment(final Iterator<Execution> iter) {
        if (!iter.hasNext()) {
            return;
        } else {
            final Execution execution = iter.next();
            final CloudOfficeController controller = new CloudOfficeController();
            controller.getComment(execution.id, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // A failed comment request is treated as having no comments, so the execution
                    // row is still shown and the chain moves on to the next execution.
                    showCommentsAndContinue(iter, execution, null);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    String json = response.body().string();
                    List<Comment> comments = Comment.parse(json);
                    if (comments != null) {
                        for (Comment comment : comments) {
                            // Each comment is linked to its execution, because comment rows take
                            // their avatar and name from comment.execution.
                            comment.execution = execution;
                        }
                    }
                    showCommentsAndContinue(iter, execution, comments);
                }
            });
        }
    }

    /**
     * Hops to the UI thread so the identity check, the row insertion and the next request all
     * happen in the same order as the refreshes that reset commentIter.
     */
    private void showCommentsAndContinue(final Iterator<Execution> iter, final Execution execution, final List<Comment> comments) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A refresh replaces the chain, so rows from an older chain are dropped.
                if (iter != commentIter) return;
                showExecutionOrComments(execution, comments);
                queryComment(iter);
            }
        });
    }

    /**
     * Latest parsed timeline, or null if parsing failed; showButtons hides the action buttons'
     * decision entirely when it is null.
     */
    private List<Execution> executions2;
    private WindowManager windowManager;

    /**
     * The scan stops at the first execution that is the user's executing step (while the status is
     * "1") or that has status "1". For example, with no matching isMe() step, a status-"0" step
     * owned by the current user followed by a status-"1" step sets execution_commentable2, and if
     * nothing is refused the revoke button is shown. When no case applies, only the bottom bar is
     * shown, with both the revoke button and the action group hidden.
     */
    private void showButtons() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (executions2 == null) return;
                for (Execution execution : executions2) {
                    // Because this runs before the break checks, the status-"0" step recorded is
                    // the last one seen before the loop stops, not the first in the list.
                    if (!TextUtils.isEmpty(execution.status) && execution.status.equals("0")) {
                        execution_commentable3 = execution;
                    }
                    if (execution.isMe()) {
                        execution_me = execution;
                        if ("1".equals(approval.status) && execution.isExecuting()) {
                            execution_commentable = execution;
                            break;
                        }
                    }
                    // 首先看执行流程中是否轮到自己，如果轮到查看是否审阅即可
                    // 然后看是否查看审阅情况，如果查看出现了拒绝就不能点击
                    if ("1".equals(execution.status)) {
                        if (execution_commentable3 != null && execution_commentable3.ownerId.equals(Common.getUserMemIdStr())) {
                            execution_commentable2 = execution;
                        } else {
                            execution_commentable2 = null;
                        }
                        break;
                    }
                }
                // If any step is refused, the action group stays hidden even when it is the user's
                // turn; otherwise the group is shown and the marker is cleared for the next scan.
                if (execution_commentable != null) {
                    for (Execution execution : executions2) {
                        if (execution.isrefuse()) {
                            findViewById(R.id.button5).setVisibility(View.GONE);
                            buttonLayout.setVisibility(View.VISIBLE);
                            buttonLayout.findViewById(R.id.buttonLayout1).setVisibility(View.GONE);
                            return;
                        }
                    }
                    findViewById(R.id.button5).setVisibility(View.GONE);
                    buttonLayout.setVisibility(View.VISIBLE);
                    buttonLayout.findViewById(R.id.buttonLayout1).setVisibility(View.VISIBLE);
                    execution_commentable = null;
                    return;
                } else if (execution_commentable2 != null) {
                    for (Execution execution : executions2) {
                        if (execution.isrefuse()) {
                            findViewById(R.id.button5).setVisibility(View.GONE);
                            buttonLayout.setVisibility(View.VISIBLE);
                            buttonLayout.findViewById(R.id.buttonLayout1).setVisibility(View.GONE);
                            return;
                        }
                    }
                    findViewById(R.id.button5).setVisibility(View.VISIBLE);
                    buttonLayout.setVisibility(View.VISIBLE);
                    buttonLayout.findViewById(R.id.buttonLayout1).setVisibility(View.GONE);
                    execution_commentable2 = null;
                    return;
                }
                findViewById(R.id.button5).setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);
                buttonLayout.findViewById(R.id.buttonLayout1).setVisibility(View.GONE);
            }
        });
    }

    private void showExecutionOrComments(final Execution execution, final List<Comment> comments) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (execution != null) {
                    // Adapter position equals data index plus one because row 0 is the header,
                    // hence the size + 1 start. For example, with 3 data rows, adding 2 comments
                    // and the execution inserts 3 rows starting at position 4.
                    int size = adapter.data.size();
                    // A step with no comments appears as one execution row. A step with comments
                    // shows them first and adds its execution row after them only while that step
                    // is executing or waiting.
                    if (comments == null || comments.size() == 0) {
                        adapter.data.add(execution);
                    } else {
                        adapter.data.addAll(comments);
                        // 如果是执行中或者是待执行才添加
                        if (CommonItem3Util.isExecutingOrWait(execution.status)) {
                            adapter.data.add(execution);
                        }
                    }
                    adapter.notifyItemRangeInserted(size + 1, adapter.data.size() - size);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            /**
             * 快速通过
             */
            case R.id.button0: {
                // The popup is built once on first tap and reused; its dismiss listener swaps the
                // arrow icon back to pointing down.
                if (menuView == null) {
                    menuView = new PopupMenuView(this, R.layout.layout_apv_quick_menu);
                    menuView.setMenuItems(Arrays.asList(
                            new OptionMenu("已审批"),
                            new OptionMenu("已审阅"),
                            new OptionMenu("已审核"),
                            new OptionMenu("同意"),
                            new OptionMenu("按上述意见处理"),
                            new OptionMenu("收悉")));
                    menuView.setOnMenuClickListener(new OptionMenuView.OnOptionMenuClickListener() {
                        @Override
                        public boolean onOptionMenuClick(int position, OptionMenu menu) {
                            showLoading();
                            // 通过
                            new CloudOfficeController().passApproval(execution_me, menu.getTitle().toString(), null, new Callback() {
                                @Override
                                public void onFailure(Request request, IOException e) {
                                    ApprovalDetailActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideLoading();
                                            ToastUtils.showToastShort(ApprovalDetailActivity.this, "审批同意提交失败");
                                        }
                                    });
                                }

                                @Override
                                public void onResponse(Response response) throws IOException {
                                    String json = response.body().string();
                                    final CloudOfficeController.Result approvalResult = GsonUtils.fromJson(json, new TypeReference<CloudOfficeController.Result<Object>>() {
                                    });
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideLoading();
                                            if (approvalResult != null && approvalResult.suc()) {
                                                // 审核成功
                                                ApprovalDB.saveFormStatus(approval.id, "2");// 更新审批状态
                                                MsgFragment.notifyMyComUnread(ApprovalDetailActivity.this, String.valueOf(ppId), true);
                                                refreshExecutionAndComment();
                                            } else {
                                                ToastUtils.showToastShort(ApprovalDetailActivity.this, "审批同意提交失败");
                                            }
                                        }
                                    });
                                }
                            });
                            // Returning true tells the menu the click was handled.
                            return true;
                        }
                    });
                    menuView.setOrientation(LinearLayout.VERTICAL);
                    menuView.setSites(0, 2, 3, 1);
                    menuView.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            quickMenuBtn.setImageResource(R.drawable.pc_arrow_down);
                        }
                    });
                }
                quickMenuBtn.setImageResource(R.drawable.pc_arrow_up);
                menuView.show(quickMenuBtn);
                break;
            }
            case R.id.button1:
                // The numeric first argument selects the comment mode; onActivityResult refreshes
                // the timeline on RESULT_OK for request codes 0 to 3.
                ApprovalCommentActivity.start(this, 3, execution_me, approval.id);
                break;
            case R.id.button2:
                ApprovalCommentActivity.start(this, 2, execution_me, approval.id);
                break;
            case R.id.button3: // 转办
                // 4514 is the request code that onActivityResult matches to treat the selected
                // member as the transfer target.
                SelectOrderMemActivity.selectEmp(this, ppId, approval.companyName, null, 4514);
                break;
            case R.id.button4:
                ApprovalCommentActivity.start(this, 1, execution_me, approval.id);
                break;
            case R.id.button5: // 撤销
                new CloudOfficeController().revocation(approval, new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        ApprovalDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                ToastUtils.showToastShort(ApprovalDetailActivity.this, "撤销提交失败");
                            }
                        });
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        // The body is read and discarded, and the timeline is refreshed whatever
                        // the server answered, so the new state shows up through the recomputed
                        // status and buttons.
                        response.body().string();
                        ApprovalDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                refreshExecutionAndComment();
                            }
                        });
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4514 && resultCode == RESULT_OK) {
            // 单选转办
            SelectedOrderMembersActivity.Emp2 emp2 = (SelectedOrderMembersActivity.Emp2) data.getSerializableExtra("bundleParam");
            if (emp2 == null) return;
            showLoading();
            controller.transApproval(emp2, approval, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    hideLoading();
                    toastNetworkError();
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    CloudOfficeController.Result result = GsonUtils.fromJson(response.body().string(), new TypeReference<CloudOfficeController.Result<Object>>() {
                    });
                    // Only a parsed result whose suc() is true refreshes; an unparsable body or a
                    // failed result shows the transfer-failure toast.
                    if (result != null && result.suc()) {
                        ApprovalDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                refreshExecutionAndComment();
                            }
                        });
                    } else {
                        ApprovalDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                ToastUtils.showToastShort(ApprovalDetailActivity.this, R.string.transfer_fail);
                            }
                        });
                    }
                }
            });
        } else if (resultCode == RESULT_OK
                && (requestCode == 3
                || requestCode == 2
                || requestCode == 0
                || requestCode == 1)) {
            refreshExecutionAndComment();
        }
    }

    private void failToQuickPass() {
    }

    /**
     * Clears the rows and resets commentIter before requesting again, so any comment callbacks
     * from the old chain are dropped rather than appended to the new list.
     */
    private void refreshExecutionAndComment() {
        adapter.data.clear();
        commentIter = null;
        adapter.notifyDataSetChanged();
        queryExecutionAndComment();
    }

    @Override
    public void publishProgress(final MaterialDialog dialog, final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Download callbacks may come from another thread, so progress is applied on the
                // UI thread.
                dialog.setProgress(progress);
            }
        });
    }

    @Override
    public void downloadSucc(final MaterialDialog dialog, final File file) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The file is opened only if the progress dialog is still showing, so a dialog
                // that was already closed leaves the downloaded file unopened.
                if (dialog.isShowing()) {
                    dialog.hide();
                    Common.openFileWithDefaultApp(ApprovalDetailActivity.this, file);
                }
            }
        });
    }

    @Override
    public void downloadFail(final MaterialDialog dialog, File file) {
        // Downloaded files are named "<size>_<name>" (see downloadAttachment). The name is the text
        // after the first underscore.
        String fileName = file.getName().substring(file.getName().indexOf('_') + 1);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.hide();
                ToastUtils.showToastShort(ApprovalDetailActivity.this, "文件 " + fileName + " 下载失败");
            }
        });
    }

    /**
     * Row 0 is always the header, and every later position p shows data.get(p - 1), which is
     * either an Execution or a Comment.
     */
    private class Adapter extends RecyclerView.Adapter {
        private final int TYPE_HEADER = 0;
        private final int TYPE_ITEM_EXECUTION = 1;
        private final int TYPE_ITEM_COMMENT = 2;
        private List<Object> data = new ArrayList<>();
        private int titleWidth;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                View view = LayoutInflater.from(ApprovalDetailActivity.this).inflate(R.layout.activity_approval_detail_header, parent, false);
                return new HeaderVH(view);
            } else if (viewType == TYPE_ITEM_EXECUTION) {
                View view = LayoutInflater.from(ApprovalDetailActivity.this).inflate(R.layout.item_approval_timeline_execution, parent, false);
                return new VH_execution(view);
            } else {
                View view = LayoutInflater.from(ApprovalDetailActivity.this).inflate(R.layout.item_approval_timeline_comment, parent, false);
                return new VH_comment(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof HeaderVH) {
                // The bound holder is kept so the detail and timeline callbacks can fill the
                // header container and refresh its status text later.
                headerHolder = (HeaderVH) holder;
                headerHolder.avatar.setUrl(approval.iconUrl);
                headerHolder.name.setText(approval.name);
                int statusType = Common.tryParseInt(approval.status, 0);
                CommonItem3Util.setTextViewListApprovalStatus(headerHolder.status, statusType, approval.id);
                CommonItem3Util.setImageViewApprovalStatus(headerHolder.mask, statusType);
            } else if (holder instanceof VH_execution) {
                final VH_execution vh = ((VH_execution) holder);
                Execution execution = (Execution) data.get(position - 1);
                // Uses the execution's own avatar URL when present, and otherwise builds a member
                // image URL from ownerId.
                if (!TextUtils.isEmpty(execution.ownerAvastar)) {
                    vh.avatar.setUrl(execution.ownerAvastar);
                } else {
                    vh.avatar.setUrl(NetApi.getMemImg(execution.ownerId));
                }
                vh.name.setText(execution.ownerName);
                CommonItem3Util.setTextViewExecutionStatus(vh.status, execution.status, execution.statusName);
                // The time stays hidden for steps that have not been executed, but its text is set
                // anyway so a recycled view never shows an old value once it becomes visible.
                vh.time.setVisibility(CommonItem3Util.hasBeenExecuted(execution.status) ? View.VISIBLE : View.GONE);
                vh.time.setText(Common.getDateStr(execution.updateTime, "yyyy.MM.dd HH:mm"));
            } else {
                final VH_comment vh = ((VH_comment) holder);
                Comment comment = (Comment) data.get(position - 1);
                vh.avatar.setUrl(comment.execution.ownerAvastar);
                vh.name.setText(comment.execution.ownerName);
                vh.text.setText(comment.comment);
                vh.time.setText(Common.getDateStr(comment.addTime, "yyyy.MM.dd HH:mm"));
                CloudOfficeController.Comment.setExecutionStatusByComment(vh.status, comment);
                // A new grid adapter is created on every bind, so recycled comment rows show the
                // current comment's images.
                vh.images.setAdapter(new GridImageAdapter(comment.flowApplicationAnnexImageList));
                vh.images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Comment.Image image = (Comment.Image) parent.getAdapter().getItem(position);
                        // Only URLs that Common.isImage accepts open in the pager; any other annex
                        // shows a not-supported toast.
                        if (Common.isImage(image.url)) {
                            ImagePagerActivity.showImage(ApprovalDetailActivity.this, image.url);
                        } else {
                            ToastUtils.showToastShort(ApprovalDetailActivity.this, R.string.unsupport_image);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // The header row is counted even when there is no data, so the list never has fewer
            // than one row.
            return (data != null ? data.size() : 0) + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            } else if (data.get(position - 1) instanceof Execution) {
                return TYPE_ITEM_EXECUTION;
            } else {
                return TYPE_ITEM_COMMENT;
            }
        }

        private class GridImageAdapter extends BaseAdapter {
            private List<Comment.Image> images;

            public GridImageAdapter(List<Comment.Image> images) {
                this.images = images;
            }

            @Override
            public int getCount() {
                // A null image list shows an empty grid.
                return images != null ? images.size() : 0;
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                GlideImageView image;
                if (convertView == null) {
                    convertView = LayoutInflater.from(ApprovalDetailActivity.this).inflate(R.layout.item_comment_image, parent, false);
                    image = (GlideImageView) convertView.findViewById(R.id.image);
                    // The image view is stored as the row tag so reused rows skip the findViewById
                    // lookup.
                    convertView.setTag(image);
                } else {
                    image = (GlideImageView) convertView.getTag();
                }
                image.setUrl(images.get(position).url);
                return convertView;
            }
        }
    }

    private class HeaderVH extends RecyclerView.ViewHolder {
        private GlideImageView avatar;
        private TextView name;
        private TextView status;
        private LinearLayout container;
        private ImageView mask;

        HeaderVH(View itemView) {
            super(itemView);
            avatar = (GlideImageView) itemView.findViewById(R.id.avatar);
            name = (TextView) itemView.findViewById(R.id.title);
            status = (TextView) itemView.findViewById(R.id.info);
            container = (LinearLayout) itemView.findViewById(R.id.detail_container);
            mask = (ImageView) itemView.findViewById(R.id.mask);
        }
    }

    private class VH_execution extends RecyclerView.ViewHolder {
        GlideImageView avatar;
        TextView name;
        TextView time;
        TextView status;

        public VH_execution(View itemView) {
            super(itemView);
            avatar = (GlideImageView) itemView.findViewById(R.id.avatar);
            name = (TextView) itemView.findViewById(R.id.name);
            status = (TextView) itemView.findViewById(R.id.status);
            time = (TextView) itemView.findViewById(R.id.time);
        }
    }

    private class VH_comment extends RecyclerView.ViewHolder {
        GlideImageView avatar;
        TextView name;
        TextView time;
        TextView text;
        GridView images;
        TextView status;

        public VH_comment(View itemView) {
            super(itemView);
            avatar = (GlideImageView) itemView.findViewById(R.id.avatar);
            name = (TextView) itemView.findViewById(R.id.name);
            time = (TextView) itemView.findViewById(R.id.time);
            text = (TextView) itemView.findViewById(R.id.text);
            images = (GridView) itemView.findViewById(R.id.images);
            status = (TextView) itemView.findViewById(R.id.status);
        }
    }

    /**
     * 获取附件所在组对应的所有url
     */
    private ArrayList<String> getAttachmentGroupUrls(Attachment attachment) {
        ArrayList<String> urls = new ArrayList<>();
        for (Attachment attachment1 : getAttachmentGroupByUrl(attachment.getSrc())) {
            urls.add(attachment1.getSrc());
        }
        return urls;
    }

    /**
     * 区分附件是否为图片，是图片直接打开，否则询问是否下载
     */
    private void openAttachment(final Attachment attachment) {
        // Image detection here uses the file name, while grouping in createDetail uses the src
        // URL, so an attachment counts as an image here only if its name passes Common.isImage.
        if (Common.isImage(attachment.getName())) {
            ImagePagerActivity.showImages(this, getAttachmentGroupUrls(attachment), attachment.getSrc());
        } else {
            downloadAttachment(attachment);
        }
    }

    /**
     * 已下载则直接打开，否则询问是否下载
     */
    private void downloadAttachment(final Attachment attachment) {
        if (attachment != null) {
            // Files are stored as "<size>_<name>" in the download directory. Wrapping the name in
            // File(...).getName() keeps only its last path segment, and String.valueOf turns a
            // null name into "null".
            final File destFile = new File(StorageUtils.getExternalDir(this, "download"), attachment.getSize() + "_" + new File(String.valueOf(attachment.getName())).getName());
            // An existing file of the same size and name is opened directly, with no prompt and no
            // new download.
            if (destFile.exists()) {
                Common.openFileWithDefaultApp(this, destFile);
            } else {
                new MaterialDialog.Builder(this)
                        .title(String.format("下载文件 %s ?", attachment.getName()))
                        .positiveText("确定")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.hide();
                                // The download starts only when a source URL exists, and this
                                // activity receives its progress, success and failure callbacks.
                                if (!TextUtils.isEmpty(attachment.getSrc())) {
                                    Common.downloadFile(ApprovalDetailActivity.this, attachment.getSrc(), destFile, ApprovalDetailActivity.this);
                                }
                            }
                        })
                        .negativeText("取消")
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.hide();
                            }
                        })
                        .cancelable(true)
                        .build()
                        .show();
            }
        }
    }

    Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attachment rows signal clicks through this bus rather than through listeners; other
        // event types are ignored, and the subscription is disposed in onDestroy.
        disposable = RxBusEvt2.getInstance().toObserverable().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object clickEvent) throws Exception {
                if (clickEvent instanceof Attachment) {
                    openAttachment((Attachment) clickEvent);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyDropPassMenu();
        if (disposable != null) disposable.dispose();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The drop-down menu gets the first chance at every touch and consumes it when
        // interceptTouchEvent returns true.
        if (dropPassMenu != null && dropPassMenu.interceptTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 详见 {@link #onDestroy()}
     */
    private void destroyDropPassMenu() {
        if (dropPassMenu != null) {
            // The menu view is removed immediately and the field cleared, so a second call does
            // nothing.
            windowManager.removeViewImmediate(dropPassMenu);
            dropPassMenu = null;
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
