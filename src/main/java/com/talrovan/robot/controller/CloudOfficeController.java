/*
 * Client for a workflow approval service. Each public instance method builds a JSON payload from
 * Param, NotificationParam, FormData or a formatted string, sends it as the single form field
 * "data" to a path through OkHttpUtils2.shareInstance().post2CloudOffice, and runs that post on
 * ExecutorsUtils' executor, handing the caller's Callback through unchanged. The static nested
 * types read the replies: Result<T> is the shared envelope, and each model's parse takes either
 * its data list or its pageInfo.list. MyApproval, ApprovalDetail and Approval are Parcelable and
 * Execution is Serializable. FormField reads and writes keys of a raw field map. The current
 * member id comes from Common.getUserMemIdStr().
 */
package com.talrovan.robot.controller;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.ExecutorsUtils;
import com.talrovan.robot.common.utils.comutils.GsonUtils;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.newactivity.cloud.AdvanceFilterActivity;
import com.talrovan.robot.newactivity.cloud.FormSelect;
import com.talrovan.robot.newactivity.cloud.SelectedOrderMembersActivity;
import com.talrovan.robot.view.approval.CContactList;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudOfficeController extends BaseHttpController {
    /**
     * List kinds for myApprovalList. Each one selects its own Param factory and endpoint, and any
     * other value makes that method throw before a request is built.
     */
    public static final int TYPE_APPROVINGBYME = 0;
    public static final int TYPE_APPROVEDBYME = 1;
    public static final int TYPE_STARTEDBYME = 2;
    public static final int TYPE_COPYTOME = 3;

    /**
     * Passes null to BaseHttpController. Every request in this class goes through
     * OkHttpUtils2.shareInstance() instead.
     */
    public CloudOfficeController() {
        super(null);
    }

    /**
     * Request model turned into JSON by GsonUtils.toJson. Each factory fills only the sections its
     * endpoint reads, and the other fields stay null on the object.
     */
    private static class Param {

        /**
         * One attachment URL sent with a comment. newCommentTextParam fills every field except
         * type, which stays 0.
         */
        private static class Annex {
            String userId;
            int type = 0;
            String memberId;
            String url;
            String flowApplicationPersonalExecutionId;
        }

        /**
         * Built only by newCommentTextParam. publishComment, passApproval and rejectApproval post
         * to the same saveComment path and differ only in the type they pass: 2, 0 and 1.
         */
        private static class CommentText {
            String comment;
            String flowApplicationPersonalExecutionId;
            String memberId;
            String userId;
            String userName;
            Integer type; //0：通过 1：驳回 2：评论
        }

        /**
         * Identifies the form being forwarded. newTransParam copies id, name and cloudAccount from
         * the MyApproval.
         */
        private static class FlowAppForm2 {
            String id, name, cloudAccount;
        }

        /**
         * Execution step in a request. newTimelineParam sets only the form id and type 0, while
         * newTransParam also names the new owner and sets isRole to 2.
         */
        private static class Execution {
            String flowApplicationFormId;
            String memid, ownerId, ownerName;
            Integer type, isRole;
        }

        private static class Page {
            int pageSize, pageNum;
        }

        private static class Flow {
            String memberId, flowGroupId, ownerId;
        }

        /**
         * Filter for the four myApprovalList queries. prepareParam fills the paging, the name and
         * the AdvanceFilter fields, and each factory then adds its own member and status fields.
         * The boxed types let unset bounds stay null.
         */
        private static class FlowAppForm {
            String flowGroupId;
            Long addTimeStart, addTimeEnd, approvalTimeStart, approvalTimeEnd;
            String name;
            String personType;
            String cloudAccount;

            private static class Execution {
                String status;
            }

            Execution flowApplicationPersonalExecutionVo;
            String memid;
            Integer status;
            String createrId;
        }

        /**
         * Unlike the list factories, this one takes pageSize before pageNum, and it fills flowVo
         * rather than flowApplicationFormVo. getCategory passes the current member id as memberId.
         */
        public static Param newCategoryParam(int pageSize, int pageNum, String ownerId, String memberId, String flowGroupId) {
            Param param = new Param();
            param.pageInfo = new Page();
            param.pageInfo.pageSize = pageSize;
            param.pageInfo.pageNum = pageNum;
            param.flowVo = new Flow();
            param.flowVo.ownerId = ownerId;
            param.flowVo.memberId = memberId;
            param.flowVo.flowGroupId = flowGroupId;
            return param;
        }

        /**
         * A null filter leaves flowGroupId and all four time bounds null, so only paging and name
         * are set. name is copied even when it is null. Each call replaces pageInfo and
         * flowApplicationFormVo, so this must run before a factory sets any flowApplicationFormVo
         * field.
         */
        private static void prepareParam(Param param, int pageSize, int pageNum, AdvanceFilter filter, String name) {
            param.pageInfo = new Page();
            param.pageInfo.pageSize = pageSize;
            param.pageInfo.pageNum = pageNum;
            param.flowApplicationFormVo = new FlowAppForm();
            if (filter != null) {
                param.flowApplicationFormVo.flowGroupId = filter.flowGroupId;
                param.flowApplicationFormVo.addTimeStart = filter.addTimeStart;
                param.flowApplicationFormVo.addTimeEnd = filter.addTimeEnd;
                param.flowApplicationFormVo.approvalTimeStart = filter.approvalTimeStart;
                param.flowApplicationFormVo.approvalTimeEnd = filter.approvalTimeEnd;
            }
            param.flowApplicationFormVo.name = name;
        }

        /**
         * Query for items waiting on me: personal execution status "1", personType "0", form
         * status 1, plus member and account. prepareParam takes pageSize first, so the arguments
         * are swapped at the call.
         */
        public static Param newApprovingByMeParam(int pageNum, int pageSize, String memid, String cloudAccount, AdvanceFilter filter, String name) {
            Param param = new Param();
            prepareParam(param, pageSize, pageNum, filter, name);
            param.flowApplicationFormVo.flowApplicationPersonalExecutionVo = new FlowAppForm.Execution();
            param.flowApplicationFormVo.flowApplicationPersonalExecutionVo.status = "1";
            param.flowApplicationFormVo.personType = "0";
            param.flowApplicationFormVo.memid = memid;
            param.flowApplicationFormVo.cloudAccount = cloudAccount;
            param.flowApplicationFormVo.status = 1;
            return param;
        }
        /**
         * Sets the same personal execution status "1" as newApprovingByMeParam, but it sets
         * neither personType nor the form-level status.
         */
        public static Param newApprovedByMeParam(int pageNum, int pageSize, String memid, String cloudAccount, AdvanceFilter filter, String name) {
            Param param = new Param();
            prepareParam(param, pageSize, pageNum, filter, name);
            param.flowApplicationFormVo.flowApplicationPersonalExecutionVo = new FlowAppForm.Execution();
            param.flowApplicationFormVo.flowApplicationPersonalExecutionVo.status = "1";
            param.flowApplicationFormVo.memid = memid;
            param.flowApplicationFormVo.cloudAccount = cloudAccount;
            return param;
        }
        /**
         * Filters by creator instead of by member. myApprovalList passes the current member id
         * here as createrId.
         */
        public static Param newStartByMeParam(int pageNum, int pageSize, String createrId, String cloudAccount, AdvanceFilter filter, String name) {
            Param param = new Param();
            prepareParam(param, pageSize, pageNum, filter, name);
            param.flowApplicationFormVo.createrId = createrId;
            param.flowApplicationFormVo.cloudAccount = cloudAccount;
            return param;
        }
        /**
         * Differs from the approving query by personType "1" in place of "0", and it sets no
         * execution or form status.
         */
        public static Param newCopyToMeParam(int pageNum, int pageSize, String memid, String cloudAccount, AdvanceFilter filter, String name) {
            Param param = new Param();
            prepareParam(param, pageSize, pageNum, filter, name);
            param.flowApplicationFormVo.personType = "1";
            param.flowApplicationFormVo.memid = memid;
            param.flowApplicationFormVo.cloudAccount = cloudAccount;
            return param;
        }

        /**
         * Asks for the execution steps of one form. type 0 is fixed here.
         */
        public static Param newTimelineParam(String flowApplicationFormId) {
            Param param = new Param();
            param.flowApplicationPersonalExecution = new Execution();
            param.flowApplicationPersonalExecution.flowApplicationFormId = flowApplicationFormId;
            param.flowApplicationPersonalExecution.type = 0;
            return param;
        }

        /**
         * Sends a plain map, so the body becomes {"flowApplicationFormId": <id>}. myApproval must
         * be non-null.
         */
        public static Map<String, String> newRevocationParam(MyApproval myApproval) {
            final Map<String, String> map = new HashMap<>();
            map.put("flowApplicationFormId", myApproval.id);
            return map;
        }

        /**
         * Every id and name comes from exe, so exe must be non-null. A null list gives an empty
         * annex list, and the attention list is always sent empty. For example, two URLs give two
         * Annex entries, each with exe.id, exe.memid and exe.ownerId.
         */
        public static Param newCommentTextParam(String comment, List<String> list, CloudOfficeController.Execution exe, int type) {
            Param param = new Param();
            param.flowApplicationComment = new CommentText();
            param.flowApplicationComment.comment = comment;
            param.flowApplicationComment.flowApplicationPersonalExecutionId = exe.id;
            param.flowApplicationComment.userId = exe.ownerId;
            param.flowApplicationComment.memberId = exe.memid;
            param.flowApplicationComment.userName = exe.ownerName;
            param.flowApplicationComment.type = type;
            param.flowApplicationCommentAttentionList = new ArrayList<>();
            param.flowApplicationAnnexList = new ArrayList<>();
            if (list != null) {
                for (String url : list) {
                    Annex annex = new Annex();
                    annex.flowApplicationPersonalExecutionId = exe.id;
                    annex.memberId = exe.memid;
                    annex.userId = exe.ownerId;
                    annex.url = url;
                    param.flowApplicationAnnexList.add(annex);
                }
            }
            return param;
        }

        /**
         * The top-level memberId is the current user, who forwards the item. The execution section
         * describes the receiving emp, and the form section is copied from myApproval.
         */
        public static Param newTransParam(MyApproval myApproval, SelectedOrderMembersActivity.Emp2 emp) {
            Param param = new Param();
            param.memberId = Common.getUserMemIdStr();
            param.flowApplicationPersonalExecution = new Execution();
            param.flowApplicationPersonalExecution.flowApplicationFormId = myApproval.id;
            param.flowApplicationPersonalExecution.ownerName = emp.getMainName();
            param.flowApplicationPersonalExecution.ownerId = emp.getOwnerId();
            param.flowApplicationPersonalExecution.type = 0;
            param.flowApplicationPersonalExecution.isRole = 2;
            param.flowApplicationPersonalExecution.memid = emp.memId();
            param.flowApplicationForm = new FlowAppForm2();
            param.flowApplicationForm.cloudAccount = myApproval.cloudAccount;
            param.flowApplicationForm.name = myApproval.name;
            param.flowApplicationForm.id = myApproval.id;
            return param;
        }

        Flow flowVo;
        String memberId;
        Page pageInfo;
        List<Annex> flowApplicationAnnexList;
        CommentText flowApplicationComment;
        List<Object> flowApplicationCommentAttentionList;
        Execution flowApplicationPersonalExecution;
        FlowAppForm2 flowApplicationForm;
        FlowAppForm flowApplicationFormVo;
    }

    /**
     * The JSON and the body are built on the caller's thread. Only the post runs on the executor.
     */
    public void getCategory(String ownerId, final String flowGroupId, int pageNum, int pageSize, final Callback callback) {
        String json = GsonUtils.toJson(Param.newCategoryParam(pageSize, pageNum, ownerId, Common.getUserMemIdStr(), flowGroupId));
        final RequestBody body = new FormEncodingBuilder()
                .add("data", json)
                .build();
        ExecutorsUtils.execute(new Runnable() {
            @Override
            public void run() {
                OkHttpUtils2.shareInstance().post2CloudOffice("/m/api/workflow/application/initiateApprovalList", body, callback);
            }
        });
    }

    /**
     * One node of a category tree linked by parentId. AdvanceFilter holds one node per level, up
     * to three levels.
     */
    public static class GroupId {
        public String id; //分类编号
        public String parentId; //父级分类编号
        public String name;
        public String classify;

        /**
         *
         * @param json String
         * @return List<GroupId> 分类选项
         */
        public static List<GroupId> parse(String json) {
            // Returns the envelope's data list. It returns null when the reply cannot be parsed.
            Result<GroupId> result = GsonUtils.fromJson(json, new TypeReference<Result<GroupId>>() {});
            return result != null ? result.data : null;
        }

        public GroupId() {
        }

        public GroupId(String id, String parentId, String name, String classify) {
            this.id = id;
            this.parentId = parentId;
            this.name = name;
            this.classify = classify;
        }

        /**
         * An empty id marks the "all" choice at a level. AdvanceFilter's constructor stops at the
         * first such entry, so deeper levels keep their defaults.
         */
        public static GroupId newAllSelected(String parentId, String parentName, String classify) {
            return new GroupId("", parentId, parentName, classify);
        }

        /**
         * Equality depends only on id. An instance with a null id equals nothing, not even itself.
         * Two empty-id entries are equal even when their parentIds differ.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof GroupId) {
                if (id != null) {
                    GroupId groupId = (GroupId) obj;
                    return id.equals(groupId.id);
                }
            }
            return false;
        }
    }

    /**
     * Envelope shared by every reply. List endpoints put items in pageInfo.list, and the others
     * put them in data.
     */
    public static class Result<T> {
        String status; //1：成功
        String info;
        PageInfo<T> pageInfo;
        List<T> data;

        /**
         * True only for the string "1". A null status gives false.
         */
        public boolean suc() {
            return "1".equals(status);
        }

        /**
         * pageNum is kept as a string. MyApproval.parse compares it against the page number that
         * was requested.
         */
        private static class PageInfo<T> {
            public String pageNum; //当前页
            private List<T> list;
        }
    }

    /**
     * Filter built from the advanced-filter screen. The package-private fields feed prepareParam,
     * and groupId and date keep the selections as they were chosen.
     */
    public static class AdvanceFilter {
        String flowGroupId; //分类编号（任意一级，最末级优先）
        Long addTimeStart, addTimeEnd; //申请时间范围，毫秒级
        Long approvalTimeStart, approvalTimeEnd; //审批时间范围，毫秒级
        /**
         * The array is new for each instance, but its three default entries are the shared objects
         * from AdvanceFilterActivity.
         */
        public GroupId[] groupId = new GroupId[] {AdvanceFilterActivity.all0, AdvanceFilterActivity.all1, AdvanceFilterActivity.all2};
        public Date[] date; //申请begin，申请end，审批begin，审批end
        /**
         * Walks the levels from the top and stops at the first empty id, so flowGroupId ends up as
         * the deepest chosen id. Example: ids "10", "25", "" replace slots 0 and 1, slot 2 keeps
         * all2, and flowGroupId is "25". If the first id is empty, flowGroupId is null. Every
         * entry it reaches must be non-null, more than three non-empty levels overflow
         * this.groupId, and date needs at least four entries.
         */
        public AdvanceFilter(GroupId[] groupId, Date[] date) {
            String flowGroupId = null;
            for (int i = 0; i < groupId.length; i++) {
                if (TextUtils.isEmpty(groupId[i].id)) {
                    break;
                }
                this.groupId[i] = groupId[i];
                flowGroupId = groupId[i].id;
            }
            this.flowGroupId = flowGroupId;
            this.addTimeStart = getDateTime(date[0]);
            this.addTimeEnd = getDateTime(date[1]);
            this.approvalTimeStart = getDateTime(date[2]);
            this.approvalTimeEnd = getDateTime(date[3]);
            this.date = date;
        }

        /**
         * Converts to epoch milliseconds. A null date gives a null bound.
         */
        private Long getDateTime(Date date) {
            return date == null ? null : date.getTime();
        }
    }


    /**
     * Chooses the factory and endpoint by type. In every branch the current member id is used: as
     * memid, or as createrId for started items.
     */
    public void myApprovalList(int type, String cloudAccount, int pageNum, int pageSize, AdvanceFilter filter, String name, final Callback callback) {
        Param param = null;
        String url = null;
        String memid = Common.getUserMemIdStr();

        switch (type) {
            case TYPE_APPROVINGBYME:
                param = Param.newApprovingByMeParam(pageNum, pageSize, memid, cloudAccount, filter, name);
                url = "/m/api/workflow/application/waitForMeToReviewList";
                break;
            case TYPE_APPROVEDBYME:
                param = Param.newApprovedByMeParam(pageNum, pageSize, memid, cloudAccount, filter, name);
                url = "/m/api/workflow/application/myAuditedList";
                break;
            case TYPE_STARTEDBYME:
                param = Param.newStartByMeParam(pageNum, pageSize, memid, cloudAccount, filter, name);
                url = "/m/api/workflow/application/myInitiateApproval";
                break;
            case TYPE_COPYTOME:
                param = Param.newCopyToMeParam(pageNum, pageSize, memid, cloudAccount, filter, name);
                url = "/m/api/workflow/application/myCarbonCopyList";
                break;
        }
        // Reached only for a type outside 0..3. In that case the method throws before anything is
        // sent.
        if (url == null || param == null) {
            throw new NullPointerException("url and param cannot be empty");
        }
        // The anonymous Runnable needs a final copy, because url is assigned in the switch.
        final String url2 = url;
        final RequestBody requestBody = new FormEncodingBuilder()
                .add("data", GsonUtils.toJson(param))
                .build();
        ExecutorsUtils.execute(new Runnable() {
            @Override
            public void run() {
                OkHttpUtils2.shareInstance().post2CloudOffice(url2, requestBody, callback);
            }
        });
    }


    /**
     * classify is written inside quotes, but parentId is written bare, so parentId must already be
     * a valid JSON value. Example: "a" and "5" give {"classify":"a","parentId":5}.
     */
    public void groupId(String classify, String parentId, final Callback callback) {
        final RequestBody requestBody = new FormEncodingBuilder()
                .add("data", String.format("{\"classify\":\"%s\",\"parentId\":%s}", classify, parentId))
                .build();
        ExecutorsUtils.execute(new Runnable() {
            @Override
            public void run() {
                OkHttpUtils2.shareInstance().post2CloudOffice("/m/api/workflow/findByParentId2", requestBody, callback);
            }
        });
    }

    /**
     * One row of an approval list, passed between Android components as a Parcelable.
     */
    public static class MyApproval implements Parcelable {
        public String id;
        public String flowId;
        public String name;
        public String createrAvatar;
        public String createrName;
        public String addTime; //申请时间
        public String status; //审批状态
        public String cloudAccount;
        public String companyName;
        public String iconUrl;
        public String flowFormNo;

        /**
         *
         * @param json String
         * @param pageNum int 期望的页码，与返回的页码不一致时返回null
         * @return List<MyApproval> 我主动审批，别人发起给我审批的列表，或者抄送给我的列表
         */
        public static List<MyApproval> parse(String json, int pageNum) {
            // Returns the list only when the page number in the reply equals the one requested.
            // For example, requesting 2 with a reply of "2" gives the list, while a reply of "1"
            // or no pageInfo gives null.
            Result<MyApproval> result = GsonUtils.fromJson(json, new TypeReference<Result<MyApproval>>() {});
            if (result != null) {
                Result.PageInfo<MyApproval> mList = result.pageInfo;
                if (mList != null && String.valueOf(pageNum).equals(mList.pageNum)) {
                    return mList.list;
                }
            }
            return null;
        }


        public MyApproval() {
        }

        // Parcelling part
        protected MyApproval(Parcel in) {
            id = in.readString();
            flowId = in.readString();
            name = in.readString();
            createrAvatar = in.readString();
            createrName = in.readString();
            addTime = in.readString();
            status = in.readString();
            cloudAccount = in.readString();
            companyName = in.readString();
            iconUrl = in.readString();
            flowFormNo = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(flowId);
            dest.writeString(name);
            dest.writeString(createrAvatar);
            dest.writeString(createrName);
            dest.writeString(addTime);
            dest.writeString(status);
            dest.writeString(cloudAccount);
            dest.writeString(companyName);
            dest.writeString(iconUrl);
            dest.writeString(flowFormNo);
        }

        /**
         * Used by Android to rebuild instances from a Parcel, including arrays of them.
         */
        public static final Parcelable.Creator<MyApproval> CREATOR
                = new Parcelable.Creator<MyApproval>() {
            public MyApproval createFromParcel(Parcel in) {
                return new MyApproval(in);
            }

            public MyApproval[] newArray(int size) {
                return new MyApproval[size];
            }
        };
    }

    /**
     * One field of an approval's detail. Rows with a non-negative tableId belong to a table.
     */
    public static class ApprovalDetail implements Parcelable {
        public String fieldValue; //字段内容
        public String fieldUnit; //字段单位
        public String fieldTitle; //字段标题
        private String type; //字段类型
        public String fieldValueJson;
        private String tableId; // 不小于0是table
        private String tableName;

        public ApprovalDetail() {
        }

        /**
         * Returns the envelope's data list, or null when the reply cannot be parsed.
         */
        public static List<ApprovalDetail> parse(String json) {
            Result<ApprovalDetail> result = GsonUtils.fromJson(json, new TypeReference<Result<ApprovalDetail>>() {
            });
            return result != null ? result.data : null;
        }

        /**
         * Builds a local row with no tableId, so isTable() on it returns false.
         */
        public static ApprovalDetail newInstance(String type, String fieldTitle, String fieldValue) {
            ApprovalDetail detail = new ApprovalDetail();
            detail.type = type;
            detail.fieldTitle = fieldTitle;
            detail.fieldValue = fieldValue;
            return detail;
        }

        public String getType() {
            return type;
        }

        // Parcelling part
        protected ApprovalDetail(Parcel in) {
            fieldValue = in.readString();
            fieldUnit = in.readString();
            fieldTitle = in.readString();
            type = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(fieldValue);
            dest.writeString(fieldUnit);
            dest.writeString(fieldTitle);
            dest.writeString(type);
        }

        public static final Parcelable.Creator<ApprovalDetail> CREATOR
                = new Parcelable.Creator<ApprovalDetail>() {
            public ApprovalDetail createFromParcel(Parcel in) {
                return new ApprovalDetail(in);
            }

            public ApprovalDetail[] newArray(int size) {
                return new ApprovalDetail[size];
            }
        };

        /**
         * @return tableId，无法解析时为-1
         */
        public int getTableIdInt() {
            // Example: "3" gives 3, and null or "x" gives -1.
            return Common.tryParseInt(tableId, -1);
        }

        /**
         * "0" counts as a table, and only the -1 fallback or negative ids do not.
         */
        public boolean isTable() {
            return getTableIdInt() >= 0;
        }

        public String getTableName() {
            return tableName;
        }
    }

    /**
     * Entry of the general approval list: an id, a name and an icon URL.
     */
    public static class Approval implements Parcelable {
        public String id;
        public String name;
        public String iconUrl;

        public Approval() {
        }

        public Approval(String id, String name, String iconUrl) {
            this.id = id;
            this.name = name;
            this.iconUrl = iconUrl;
        }

        /**
         *
         * @param json String
         * @return List<Approval> 通用审批主页(id 审批编号, name 审批名称, iconUrl 审批图标)
         */
        public static List<Approval> parse(String json) {
            // Unlike most parse methods here, this one reads pageInfo.list. A missing pageInfo
            // gives null.
            Result<Approval> result = GsonUtils.fromJson(json, new TypeReference<Result<Approval>>() {});
            return result != null && result.pageInfo != null ? result.pageInfo.list : null;
        }

        // Parcelling part
        protected Approval(Parcel in) {
            id = in.readString();
            name = in.readString();
            iconUrl = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(iconUrl);
        }

        public static final Parcelable.Creator<Approval> CREATOR
                = new Parcelable.Creator<Approval>() {
            public Approval createFromParcel(Parcel in) {
                return new Approval(in);
            }

            public Approval[] newArray(int size) {
                return new Approval[size];
            }
        };
    }

    /**
     * The id is placed between quotes, so the reply is asked for by a string id.
     */
    public void approvalDetail(String id, final Callback callback) {
        final RequestBody requestBody = new FormEncodingBuilder()
                .add("data", String.format("{\"id\":\"%s\"}", id))
                .build();
        ExecutorsUtils.execute(new Runnable() {
            @Override
            public void run() {
                OkHttpUtils2.shareInstance().post2CloudOffice("/m/api/workflow/application/approvalDetail", requestBody, callback);
            }
        });
    }

    public void timeLine(String flowApplicationFormId, final Callback callback) {
        final RequestBody requestBody = new FormEncodingBuilder()
                .add("data", GsonUtils.toJson(Param.newTimelineParam(flowApplicationFormId)))
                .build();
        ExecutorsUtils.execute(new Runnable() {
            @Override
            public void run() {
                OkHttpUtils2.shareInstance().post2CloudOffice("/m/api/workflow/application/flowApprovalPersonalList", requestBody, callback);
            }
        });
    }

    /**
     * One person's step in an approval chain, as returned by the timeline endpoint. It is also the
     * source of the ids used when commenting.
     */
    public static class Execution implements Serializable {
        public String memid, ownerId, ownerName, ownerAvastar, updateTime;
        public String status; /* 1、执行中, 4、拒绝*/
        public String statusName;
        public String id;

        /**
         * 1、执行中
         * @return boolean
         */
        public boolean isExecuting() {
            return "1".equals(status);
        }

        /**
         * 只有状态为1、2、3时才能评论
         * @return boolean
         */
        public boolean commentable() {
            // Example: status "2" allows a comment, while "4" (refused) or null does not.
            return "1".equals(status) || "2".equals(status) || "3".equals(status);
        }

        /**
         * Compares the current member id with memid. getUserMemIdStr() must be non-null, or this
         * throws.
         */
        public boolean isMe() {
            return Common.getUserMemIdStr().equals(memid);
        }

        public boolean isrefuse() {
            return "4".equals(status);
        }

        /**
         * Returns the envelope's data list, or null when the reply cannot be parsed.
         */
        public static List<Execution> parse(String json) {
            Result<Execution> result = GsonUtils.fromJson(json, new TypeReference<Result<Execution>>() {});
            return result != null ? result.data : null;

        }
    }

    /**
     * One comment or decision on an execution step. execution is filled on the client, not from
     * the reply.
     */
    public static class Comment {
        public transient Execution execution; //无后台字段
        public String comment; //评语
        public String addTime;
        public String id;
        public String type; //评审意见（2-评论，0-通过，1-驳回）
        public List<Image> flowApplicationAnnexImageList;

        public static List<Comment> parse(String json) {
            Result<Comment> result = GsonUtils.fromJson(json, new TypeReference<Result<Comment>>() {});
            return result != null ? result.data : null;

        }

        /**
         * Type "0" shows the agreed text and "1" shows the rejected text, each in its own fixed
         * color. Any other type, including "2" for a plain comment or null, hides the view.
         */
        public static void setExecutionStatusByComment(TextView status, Comment c) {
            if ("0".equals(c.type)) {
                status.setVisibility(View.VISIBLE);
                status.setText(R.string.agreed);
                status.setTextColor(0xFF17C295);
            } else if ("1".equals(c.type)) {
                status.setVisibility(View.VISIBLE);
                status.setText(R.string.rejected);
                status.setTextColor(0xFFFF5B4F);
            } else {
                status.setVisibility(View.GONE);
            }
        }

        public static class Image {
            public String url;
        }
    }

    /**
     * The execution id is placed between quotes in a JSON object.
     */
    public void getComment(String flowApplicationPersonalExecutionId, final Callback callback) {
        final RequestBody requestBody = new FormEncodingBuilder()
                .add("data", String.format("{\"flowApplicationPersonalExecutionId\":\"%s\"}", flowApplicationPersonalExecutionId))
                .build();
        ExecutorsUtils.execute(new Runnable() {
            @Override
            public void run() {
                OkHttpUtils2.shareInstance().post2CloudOffice("/m/api/workflow/application/commentList", requestBody, callback);
            }
        });
    }

    /**
     * Type 2 makes the saveComment entry a plain comment rather than a decision.
     */
    public void publishComment(Execution execution, String comment, List<String> list, Callback callback) {
        final RequestBody requestBody = new FormEncodingBuilder()
                .add("data", GsonUtils.toJson(Param.newCommentTextParam(comment, list, execution, 2)))
                .build();
        ExecutorsUtils.execute(new Runnable() {
            @Override
            public void run() {
                OkHttpUtils2.shareInstance().post2CloudOffice("/m/api/workflow/application/saveComment", requestBody, callback);
            }
        });
    }




    /**
     * The body carries only the form id, built by newRevocationParam.
     */
    public void revocation(MyApproval myApproval, Callback callback) {
        final RequestBody requestBody = new FormEncodingBuilder()
                .add("data", GsonUtils.toJson(Param.newRevocationParam(myApproval)))
                .build();
        ExecutorsUtils.execute(new Runnable() {
            @Override
            public void run() {
                OkHttpUtils2.shareInstance().post2CloudOffice("m/api/workflow/application/revocation", requestBody, callback);
            }
        });
    }

    /**
     * Type 0 records an approval through the same saveComment path as a comment. Attachments in
     * list are sent as annexes.
     */
    public void passApproval(Execution execution, String comment, List<String> list, Callback callback) {
        final RequestBody requestBody = new FormEncodingBuilder()
                .add("data", GsonUtils.toJson(Param.newCommentTextParam(comment, list, execution, 0)))
                .build();
        ExecutorsUtils.execute(new Runnable() {
            @Override
            public void run() {
                OkHttpUtils2.shareInstance().post2CloudOffice("/m/api/workflow/application/saveComment", requestBody, callback);
            }
        });
    }
    /**
     * Type 1 records a rejection. The request is otherwise identical to passApproval.
     */
    public void rejectApproval(Execution execution, String comment, List<String> list, Callback callback) {
        final RequestBody requestBody = new FormEncodingBuilder()
                .add("data", GsonUtils.toJson(Param.newCommentTextParam(comment, list, execution, 1)))
                .build();
        ExecutorsUtils.execute(new Runnable() {
            @Override
            public void run() {
                OkHttpUtils2.shareInstance().post2CloudOffice("/m/api/workflow/application/saveComment", requestBody, callback);
            }
        });
    }

    /**
     * Sends the forward request built by newTransParam. The current user is the sender and emp is
     * the new owner.
     */
    public void transApproval(SelectedOrderMembersActivity.Emp2 emp, MyApproval myApproval, Callback callback) {
        final RequestBody requestBody = new FormEncodingBuilder()
                .add("data", GsonUtils.toJson(Param.newTransParam(myApproval, emp)))
                .build();

        ExecutorsUtils.execute(new Runnable() {
            @Override
            public void run() {
                OkHttpUtils2.shareInstance().post2CloudOffice("/m/api/workflow/application/forwarded", requestBody, callback);
            }
        });
    }


    /**
     * isMobile is sent as the string "0" and flowId is quoted. Both go into a hand-written JSON
     * object.
     */
    public void getForm(String flowId, final Callback callback) {
        final RequestBody requestBody = new FormEncodingBuilder()
                .add("data", String.format("{\"flowId\":\"%s\",\"isMobile\":\"0\"}", flowId))
                .build();
        ExecutorsUtils.execute(new Runnable() {
            @Override
            public void run() {
                OkHttpUtils2.shareInstance().post2CloudOffice("/m/api/workflow/flowForm/select", requestBody, callback);
            }
        });
    }


    /**
     * Returns the first entry of data as a string. A null or empty data list, or a reply that
     * cannot be parsed, gives null.
     */
    public static String parseNotificationCount(String json) {
        Result<String> result = GsonUtils.fromJson(json, new TypeReference<Result<String>>() {});
        return result != null && result.data != null && result.data.size() > 0 ?  result.data.get(0) : null;
    }
    /**
     * Wraps one raw field map. The getters read keys through Common.optString, and the setters
     * write into the same map instance, so every holder of that map sees the changes.
     */
    public static class FormField {
        private final Map field;
        public transient View component;
        private transient ArrayList<FormSelect.String2> selectCandidates;
        /**
         * Reads the "fieldTitle" key of the map. getTitle() builds on it.
         */
        public String getFieldTitle() {
            return Common.optString(field, "fieldTitle");
        }
        public String getFieldKey() {
            return Common.optString(field, "fieldKey");
        }
        /**
         * Falls back to the field key when the title is null or empty.
         */
        public String getTitle() {
            String s = getFieldTitle();
            return TextUtils.isEmpty(s) ? getFieldKey() : s;
        }
        /**
         * Reads the "fieldValue" key. setFieldValue writes the same key in the shared map.
         */
        public String getFieldValue() {
            return Common.optString(field, "fieldValue");
        }
        public void setFieldValue(String v) {
            field.put("fieldValue", v);
        }
        public String getTableId() {
            return Common.optString(field, "tableId");
        }
        /**
         * Example: tableId "2" gives 2, and a missing or non-numeric value gives -1.
         */
        public int getTableIdInt() {
            return Common.tryParseInt(getTableId(), -1);
        }
        public String getTableName() {
            return Common.optString(field, "tableName");
        }
        /**
         * Replaces the cached list. Both get...SelectCandidates methods return this list without
         * rebuilding it.
         */
        public void setSelectCandidates(ArrayList<FormSelect.String2> selectCandidates) {
            this.selectCandidates = selectCandidates;
        }
        /**
         * Both overloads store into the same key. This one is chosen at compile time for ArrayList
         * arguments and behaves the same.
         */
        public void setFieldValueJson(ArrayList j) {
            field.put("fieldValueJson", j);
        }
        public void setFieldValueJson(Object j) {
            field.put("fieldValueJson", j);
        }
        /**
         * An ArrayList is returned as it is stored, and a String is parsed as a JSON array, e.g.
         * "[\"a\",\"b\"]" gives two items. Any other value, or no value, gives null.
         */
        public ArrayList getFieldValueJson() {
            Object j = field.get("fieldValueJson");
            if (j instanceof ArrayList)
                return (ArrayList) j;
            if (j instanceof String) {
                return GsonUtils.fromJson((String) j, ArrayList.class);
            }
            return null;
        }

        public String getId() {
            return Common.optString(field, "id");
        }

        public String getType() {
            return Common.optString(field, "type");
        }

        public String getFieldUnit() { //单位
            return Common.optString(field, "fieldUnit");
        }

        /**
         * Stores the map without copying it.
         */
        public FormField(Map field) {
            this.field = field;
        }

        private String getIsRequire() {
            return Common.optString(field, "isRequire");
        }

        public String getFieldDefault() {
            return Common.optString(field, "fieldDefault");
        }

        /**
         * True for any value starting with "1", e.g. "1" or "10". Null or "0" gives false.
         */
        public boolean isRequire() {
            String r = getIsRequire();
            return r != null && r.startsWith("1");
        }

        /**
         * Builds the list once from fieldDefault as a JSON list of strings, e.g. ["A","B"] gives
         * two candidates. An empty default or one that cannot be parsed caches an empty list, and
         * later calls return it.
         */
        public ArrayList<FormSelect.String2> getSelectCandidates() {
            if (selectCandidates != null) return selectCandidates;
            selectCandidates = new ArrayList<>();
            String s = getFieldDefault();
            if (!TextUtils.isEmpty(s)) {
                List<String> list = GsonUtils.fromJson(s, new TypeReference<List<String>>() {
                });
                if (list != null) {
                    for (String v : list) {
                        selectCandidates.add(new FormSelect.String2(v));
                    }
                }

            }
            return selectCandidates;
        }

        /**
         * Shares the cache with getSelectCandidates, so whichever method fills it first decides
         * the result. Each JSON object in emps gives one candidate from its id, dep and name.
         * Entries that are not objects are skipped, and a null array caches an empty list.
         */
        public ArrayList<FormSelect.String2> getContactListSelectCandidates(JSONArray emps) {
            if (selectCandidates != null) return selectCandidates;
            selectCandidates = new ArrayList<>();

            if (emps != null) {
                for (int i = 0; i < emps.length(); i++) {
                    JSONObject emp = emps.optJSONObject(i);
                    if (emp != null) {
                        CContactList.SelectResult r = new CContactList.SelectResult(emp.optString("id"), emp.optString("dep"), emp.optString("name"));
                        selectCandidates.add(new FormSelect.String2(r));
                    }
                }
            }
            return selectCandidates;
        }

        /**
         * Same rule as isRequire: the flag is on when the value starts with "1".
         */
        public boolean isMultipleChoice() {
            String s = Common.optString(field, "isMultipleChoice");
            return s != null && s.startsWith("1");
        }
    }

    /**
     * Sends type 0 for approvers and 1 for copiers, written as a bare number. flowId is quoted.
     */
    public void getApversOrCopiers(String flowId, boolean approvers, final Callback callback) {
        final RequestBody requestBody = new FormEncodingBuilder()
                .add("data", String.format("{\"flowId\":\"%s\",\"type\":%d}", flowId, approvers ? 0 : 1))
                .build();
        ExecutorsUtils.execute(new Runnable() {
            @Override
            public void run() {
                OkHttpUtils2.shareInstance().post2CloudOffice("/m/api/workflow/application/flowPersonal/listByFlowIdAndType", requestBody, callback);
            }
        });
    }

    /**
     * Person assigned to a flow, either parsed from a reply or built from a selected employee for
     * submission.
     */
    public static class Role {
        public String id, userId, name, memId, phone, isRole, ownerId, ownerName, memid;
        public Integer type; /* 0、审批人，1、抄送人 */
        public String fromOwnerId, toOwnerId;
        public Role() {}

        /**
         * Every id field (id, userId, memId, ownerId, memid) gets emp.memId(), phone is sent
         * empty, and isRole is copied from emp.role.
         */
        public Role(SelectedOrderMembersActivity.Emp2 emp, int type, String fromOwnerId, String toOwnerId) {
            this.id = emp.memId();
            this.userId = emp.memId();
            this.name = emp.getMainName();
            this.memId = emp.memId();
            this.phone = "";
            this.isRole = emp.role;
            this.ownerId = emp.memId();
            this.ownerName = emp.getMainName();
            this.memid = emp.memId();
            this.type = type;
            // An empty or null neighbour id is sent as "0". For example, a first approver with no
            // previous one gets fromOwnerId "0".
            this.fromOwnerId = TextUtils.isEmpty(fromOwnerId) ? "0" : fromOwnerId;
            this.toOwnerId = TextUtils.isEmpty(toOwnerId) ? "0" : toOwnerId;
        }

        public static List<Role> parse(String json) {
            Result<Role> result = GsonUtils.fromJson(json, new TypeReference<Result<Role>>() {
            });
            return result != null ? result.data : null;
        }
    }

    /**
     * Form definition parsed from getForm's reply, which submitForm later sends back as a whole.
     */
    public static class FormData {
        public Map flowForm;
        public Map flow;
        public transient Map _flow;
        public List<Map> flowFormField;
        public List<Role> flowPersonalExecution;
        public String flowId;

        /**
         * Reads _flow, which only parse sets. Call this only on instances returned by parse.
         */
        public String getCreatorName() {
            Object o = _flow.get("enterpriseName");
            return o == null ? null : o.toString();
        }

        /**
         * Takes the first item of data, or null if the list is missing or empty. It copies four
         * flow values into flowForm: cloudAccount takes the flow's createrId and companyName takes
         * its createrName. It then sets the current user as creator and moves flow to the
         * transient _flow, leaving flow null. If flowForm or flow is null, the exception is logged
         * and formData is still returned with only the copies made so far.
         */
        public static FormData parse(String response, String myName) {
            Result<FormData> result1 = GsonUtils.fromJson(response, new TypeReference<Result<FormData>>() {});
            if (result1 == null) return null;
            List<FormData> list = result1.data;
            if (list == null || list.size() <= 0) return null;
            FormData formData = list.get(0);

            try {
                formData.flowForm.put("noticeTimeCarbonCopy", formData.flow.get("noticeTimeCarbonCopy"));
                formData.flowForm.put("distinctType", formData.flow.get("distinctType"));
                formData.flowForm.put("cloudAccount", formData.flow.get("createrId"));
                formData.flowForm.put("companyName", formData.flow.get("createrName"));
                formData.flowForm.put("createrId", Common.getUserMemIdStr());
                formData.flowForm.put("createrName", myName);
                formData._flow = formData.flow;
                formData.flow = null;  // 需要删除
            } catch (Exception e) {
                e.printStackTrace();
            }

            return formData;
        }
    }

    /**
     * Nests its fields under "flowApplicationNotification" in the JSON body.
     */
    private static class NotificationParam {

        Notification flowApplicationNotification = new Notification();

        public NotificationParam(String cloudAccount, String memberId, Integer type, Integer status) {
            Notification no = this.flowApplicationNotification;
            no.cloudAccount = cloudAccount;
            no.memberId = memberId;
            no.type = type;
            no.status = status;

        }

        private static class Notification {
            String cloudAccount, memberId;
            Integer type, status; // type: 1 抄送我, 0 待我审批
        }
    }

    /**
     * Serializes the whole FormData. Fields set by FormData.parse and FormField setters are
     * therefore what gets saved.
     */
    public void submitForm(FormData formData, final Callback callback) {
        String json = GsonUtils.toJson(formData);
        final RequestBody body = new FormEncodingBuilder()
                .add("data", json)
                .build();
        ExecutorsUtils.execute(new Runnable() {
            @Override
            public void run() {
                OkHttpUtils2.shareInstance().post2CloudOffice("/m/api/workflow/application/save", body, callback);
            }
        });
    }

    /**
     * Asks for the count of items waiting on me: type 0 with status 1. parseNotificationCount
     * reads the reply.
     */
    public void getApprovingCount(String cloudAccount, final Callback callback) {
        final RequestBody body = new FormEncodingBuilder()
                .add("data", GsonUtils.toJson(new NotificationParam(cloudAccount, Common.getUserMemIdStr(), 0, 1)))
                .build();
        ExecutorsUtils.execute(new Runnable() {
            @Override
            public void run() {
                OkHttpUtils2.shareInstance().post2CloudOffice("/m/api/workflow/application/countFlowApplicationNotification", body, callback);
            }
        });
    }

    /**
     * Type 1 asks for the copied-to-me count. status is null, so no status is set for this query.
     */
    public void getCopyMeCount(String cloudAccount, final Callback callback) {
        final RequestBody body = new FormEncodingBuilder()
                .add("data", GsonUtils.toJson(new NotificationParam(cloudAccount, Common.getUserMemIdStr(), 1, null)))
                .build();
        ExecutorsUtils.execute(new Runnable() {
            @Override
            public void run() {
                OkHttpUtils2.shareInstance().post2CloudOffice("/m/api/workflow/application/countFlowApplicationNotification", body, callback);
            }
        });
    }

    /**
     * Sends the same parameters as getApprovingCount to the delete path. The reply, and any
     * failure, go to an empty Callback.
     */
    public void deleteApprovingCount(String cloudAccount) {
        final RequestBody body = new FormEncodingBuilder()
                .add("data", GsonUtils.toJson(new NotificationParam(cloudAccount, Common.getUserMemIdStr(), 0, 1)))
                .build();
        ExecutorsUtils.execute(new Runnable() {
            @Override
            public void run() {
                OkHttpUtils2.shareInstance().post2CloudOffice("/m/api/workflow/application/deleteFlowApplicationNotification", body, new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {

                    }

                    @Override
                    public void onResponse(Response response) throws IOException {

                    }
                });
            }
        });
    }

    /**
     * Same as deleteApprovingCount but uses the copy-to-me parameters (type 1, null status). The
     * result is ignored here as well.
     */
    public void deleteCopyMeCount(String cloudAccount) {
        final RequestBody body = new FormEncodingBuilder()
                .add("data", GsonUtils.toJson(new NotificationParam(cloudAccount, Common.getUserMemIdStr(), 1, null)))
                .build();
        ExecutorsUtils.execute(new Runnable() {
            @Override
            public void run() {
                OkHttpUtils2.shareInstance().post2CloudOffice("/m/api/workflow/application/deleteFlowApplicationNotification", body, new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {

                    }

                    @Override
                    public void onResponse(Response response) throws IOException {

                    }
                });
            }
        });
    }
}
