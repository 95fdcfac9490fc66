/*
 * Collects request identifiers for the cloud back end in four styles: dotted Service.method names,
 * relative paths beginning with a slash, absolute addresses (most built from
 * AppConstant.CLOUD_DOMAIN), and templates whose %s slots callers fill with String.format. Fields
 * that concatenate CLOUD_DOMAIN or CLOUD_APIS are computed once when the class loads. They
 * therefore reflect robot.server, but not a later reassignment of CLOUD_DOMAIN. The three avatar
 * helpers share the GET_IMG template, differ only in the query key, and read the current token and
 * member id from Common on every call. Some names map to the same path: four colleague queries all
 * use /general/tPubActColleague/queryListByApp.
 */
package com.talrovan.robot.common.constant;

import android.text.TextUtils;

import com.talrovan.robot.common.utils.Common;

/**
 * 声明：网络api请求的域名和接口的url
 */
public class NetApi {
    /**
     * Static nested class, so these identifiers are reached as NetApi.Service.ROBOT without an
     * instance. MEMBERPROXY matches the first path segment that GET_IMG uses under CLOUD_APIS.
     */
    public static class Service {
        /**
         * A static final String set from a literal is a compile-time constant, so classes that use
         * it embed the text directly. After changing one, recompile its users. This applies to
         * every literal-valued field in NetApi, but not to fields built from AppConstant, which
         * are read at run time.
         */
        public static final String MTC = "mtc";
        public static final String CONTACTS = "contacts";
        public static final String WEBPP = "webPP";
        public static final String MEMBERPROXY = "memberProxy";
        public static final String ROBOT = "robot";

        public static final String SCHEDULEMANAGE = "scheduleManage";
        public static final String SEAKOONLOG = "seakoonLog";
        public static final String DBDESIGNER = "dbdesigner";
    }
    /** 注册验证码验证关键字 */
    public static final String CHECK_VALIDNUM = "validCode.ValidSMSValidCodeExists";
    /** 头像获取，参数依次为：id类型、id、token、memId */
    private static final String GET_IMG = AppConstant.CLOUD_APIS + "/memberProxy/zb/api/img/GetImg?%s=%s&token=%s&memId=%s";
    /** 短码登录、扫码 、外链PC_WEB + S点击登录 */
    public static final String WEB_SCAN_LOGIN = "/noLogin/memberLoginByQRCodeUUID";
    /** 同意添加好友 */
    public static final String AGREE_ADD_FRIEND = "AddFriendsApp.addfri";
    /** 服务商类型点击统计 */
    public static final String CLICK_PROVIDER_TYPE = "/api/cloud/provider/OperatorDataInterface";
    /**
     * 激活码接口
     */
    public static final String ACTVATION_CODE  = "/userInfo/getActivationCode";
    /** 云查询获取下级 */
    public static final String FIND_CLOUD_BYID = "/api/pubAct/FindById2";
    /** 添加云企业互动平台 */
    public static final String ADD_ATTENTION_CLOUD_COMPANY2 = "/general/tPubActColleague/addPhone";
    /** 根据手机号查询关注的企业 */
    public static final String ATTENTION_COMPANY2 = "/general/tPubActColleague/queryPpIdForPhone";
    /** 按关键字查询讯道 */
    public static final String SEARCH_CLOUD_BYNAME = "/api/pubAct/FindByName2";
    /** 获取我关注的讯道 */
    public static final String GET_CLOUD_ATTENT = "/general/tPubActColleague/queryListBySql";
    /** 取消关注云企业互动平台,表删除的 */
    public static final String DELETE_CLOUD_ATTENT = "/general/tPubActColleague/deleteData";
    /** 获取我关注的讯道人员ids */
    public static final String GET_ATTENTMEM2 = "/general/tPubActColleague/queryListByApp";
    /** 获取外部联系人 */
    public static final String GET_OUTERCONTACTS = "/general/tPubActColleague/queryListByApp";
    /** 好友设置 */
    public static final String FRIEND_SET = "FriendsEditApp.friendSet";
    /** 群通知获取 */
    public static final String GET_GRPNOTICE = "/api/friend/getGroupNotice";
    /** 清除群通知 */
    public static final String CLEAN_GRPNOTICE = "GroupApp.cleanNotice";
    /** 普通群设置 */
    public static final String GROUP_SET = "GroupApp.normalGroupSet";
    /** 组设置 */
    public static final String GROUP_SETTING = "GroupApp.groupSetting";
    /** 获取好友设置 */
    public static final String GET_FRIEND_SET = "/api/friend/getMemberConfig";
    /** 获取群设置 */
    public static final String GET_GROUP_SET = "/api/friend/getGroupConfig";
    /** 获取群所有成员ids */
    public static final String GET_ALL_GROUPMEMIDS = "/api/friend/myGroupFriendIds/%s";
    /** 群关系人员获取 */
    public static final String GROUP_FRIENDS = "/api/friend/myGroupFriends/%s";
    /** 获取我的联系人 */
    public static final String GET_MY_CONTACTS = "/api/friend/getMyContacts";
    /** 获取公司部门 */
    public static final String GET_DEPT2 = "/general/tDept/queryDeptByApp";
    /** 获取云首页省市 */
    public static final String FIND_SECOND_CITY = "/api/cloud/pubAct/FindSecondCity";
    /** 获取云首页省级行业 */
    public static final String FIND_SECOND_INDUSTRY = "/api/cloud/pubAct/FindSecondLevelIndustry";
    /** 获取企业人员 */
    public static final String GET_ALL_EMP2 = "/general/tPubActColleague/queryListByApp";
    /** 根据角色获取人员 */
    public static final String GET_MEM_BYROLE2 = "/general/tRole/queryPersonByRoleId";
    /** 云模块接口 */
    public static final String CLOUD_MODULE_MENU2 = "/api/selectModuleByMemId";
    /** 获取角色信息列表 */
    public static final String  GET_ROLE2 = "/general/tRole/queryListBySqlRole";
    /** 获取全部企业员工 */
    public static final String  GET_EMPLOYE2_ALL = "/general/tPubActColleague/queryListByApp";
    /** 获取公司员工 */
    public static final String  GET_EMPLOYE2 = "/general/tPubActColleague/queryListBySqlPageNoChildByRight";
    /** 获取企业的职位信息 */
    public static final String FIND_JOB_INFO2 = "/api/cloud/colleagePhone/FindByMemId";
    /** 根据id查询企业 */
    public static final String FIND_COMPANY_BY_ID = "/api/cloud/mobile/dept/FindCompanyById";
    /** 根据id查询企业人员 */
    public static final String FIND_MEMS_BY_ID = "/api/cloud/mobile/colleague/FindMemsById";
    /** 注册企业 */
    public static final String CLOUD_REGIST2 = "/noLogin/registerCompany";
    /** 注册 企业认证码校验 */
    public static final String CHECK_COM_VCODE = "/noLogin/commitRegisterInfo";
    /**
     * Like the other slash-prefixed paths, this is only the path part. Nothing in this class joins
     * it to a host; only the templates based on CLOUD_DOMAIN carry one.
     */
    public static final String FIND_COM_LIST2 = "/general/tCompany/queryListBySqlForAll";
    /**
     * 邀请好友加入企业获取邀请码
     */
    public static final String GET_AUTHCODE2 = "/api/getAuthCode";
    /**
     * Built once from CLOUD_DOMAIN at class load. String.format inserts the auth code and the redirect
     * target exactly as given, so it must already be URL-encoded; an unencoded & or # would end the
     * parameter early.
     */
    public static final String REDIRECT_AUTHCODE = AppConstant.CLOUD_DOMAIN + "/dzrweb/authnocode.html?authCode=%s&redirecturl=%s";
    /** 不带授权码跳转，%s 为已编码的目标地址 */
    public static final String REDIRECT_NOAUTHCODE = AppConstant.CLOUD_DOMAIN + "/dzrweb/authnocode.html?&redirecturl=%s";
    /**
     * The single %s comes after '#', so the short code ends up in the URL fragment. Browsers keep
     * the fragment on the client and do not send it in the HTTP request, so only code running in
     * the page can read it. For example, format(REDIRECT_DEVICEURL, "A1") ends in
     * "detail-page.html#shortCode=A1". CLOUD_DOMAIN is not final, so this field is computed at
     * class load rather than inlined.
     */
    public static final String REDIRECT_DEVICEURL = AppConstant.CLOUD_DOMAIN + "/dzrweb/app/monitor-h5/detail-page.html#shortCode=%s";
    /** 发送 后端消息接收判断消息是否成功 */
    public static final String MESSAGE_RECEIPT = "MessageApp.recverMsgResp2";
    /** 新消息 */
    public static final String NEW_MESSAGE = "newMessage";
    /** 获取历史消息 */
    public static final String GET_HISTORY = "MessageApp.getHistory";
    /** 忘记密码：别名验证码验证 */
    public static final String PHONE_NUMBER_AGAIN_VAILD = "RegisterApp.sendPhoneValidNum";
    /** 忘记密码：修改密码 */
    public static final String FORGET_PASSWORDF_AGAIN_VAILD = "RegisterApp.forgetPwd";
    /** 手机别名登录 */
    public static final String PHONE_NUMBER_LOGIN = "LoginApp.memberLoginByPhone";
    /** 注册：别名注册 */
    public static final String PHONE_NUMBER_REGISTER = "RegisterApp.regAdd";
    /** 获取验证码 */
    public static final String GET_PHONE_VERIFY_CODE = "/noLogin/getPhoneVerifyCode";
    /** 手机号验证并设置密码 */
    public static final String PHONE_NUMBER_VALID = "RegisterApp.phoneNumValidSetPwd";
    /** 账号登录 */
    public static final String ROBOT_NUMBER_LOGIN = "LoginApp.memberLogin";
    /** 获取离线时发送过来的消息 */
    public static final String UNREAD_MESSAGE = "MessageApp.getUnreadMsgs2";
    /**
     * 查询机器人问题相关的知识点*/
    public static final String ASK_ROBOT_BY_QUESTIONID = "/Robot/question/listQuestionByMenuIds";
    /** 查询机器人相关的认识列表 */
    public static final String ROBOT_MENU_LIST2 = "/general/tAiRobotMenu/windows/queryRobotMenuListThroughModuleIdBySql";
    /** 根据知识库查询机器人问题 */
    public static final String LIST_QUESTION_BY_BRAIN2 = "/general/tAiRobot/queryQuestionByBrain";
    /**
     * 点赞或点踩
     */
    public static final String ROBOT_COMMEND_ANSWER = "/general/tAiQuestion/windows/addLikeNum";
    /**
     * 提交所有联系人生成我的联系人的通讯录
     */
    public static final String MATCH_PHONE_CONTACTS = "api.friend.FindT";
    /**
     * 获取离线时的未读杂项消息
     */
    public static final String UNREAD_MISCS = "MessageApp.getUnreadMiscs";
    /**
     * 更新消息
     */
    public static final String UNREAD_MISCS_RANGE = "MessageApp.getMiscRange";
    /**
     * 获取离线时发送过来的消息的回执
     */
    public static final String UNREAD_MESSAGE_RESP = "MessageApp.getUnreadMsgs2Resp";
    /** 添加群成员 */
    public static final String ADD_GROUP_MEMBER = "GroupApp.addGroupMember";
    /** 指定管理员 */
    public static final String ASSIGN_ADMIN = "GroupApp.assignAdmin";
    /** 加入群 */
    public static final String ATTEND_GROUP = "GroupApp.attendGroup";
    /** app退出 */
    public static final String EXIT_APP = "MemberEditApp.loginOut";
    /** 更新Android token */
    public static final String UPDATE_ANDROID_TOKEN = "/api/android/updateAndroidToken";
    /** 更改好友备注名称 */
    public static final String EDIT_NOTENAME = "FriendsEditApp.editNoteName";
    /** 删除好友 */
    public static final String DELETE_FRIEND = "FriendsEditApp.DeleteFriend";
    /** 添加或删除组成员 */
    public static final String ADD_OR_DELETE_GROUP__MEMBER = "GroupApp.groupMemberEdit";
    /** 解散本组或群 */
    public static final String DELETE_GROUP = "GroupApp.existGroup2";
    /** 删除群成员 */
    public static final String DELETE_GROUP_MEMBER = "GroupApp.delGroupfriend";
    /** 查询分享问答信息 */
    public static final String FIND_ALL_BY_QUESTION = "/kmWeb/qa/findAllByQuestion";
    /** 启动APP，发送登陆信息日志请求url */
    public static final String LOGIN_INFO = "/seakoonLogApp/saveAppLog";
    /** 机器人分享 */
    public static final String ROBOT_SHAREURL = "http://ec.cloud-service.example/nlg/bull/notice_details?id=";
    /** 保存别名登录用户信息 */
    public static final String SET_MEMBER_INFO = "memberApp.SetMemberInfo";
    /** 添加好友 */
    public static final String ADD_FRIEND = "AddFriendsApp.applyToFri";
    /**修改密码*/
    public static final String UPDATE_PASSWORD = "/general/tMember/updatePassword";
    /**用于注销账号*/
    public static final String CANCEL_ACCOUT = "/general/tMember/deleteData";
/******企业用户接口分割线 *************************************************************/
    /** 查找附近的云企业 */
    public static final String SEARCH_LOCAL_CLOUD = "/api/pubAct/getNearbyPubAct";
    /** 获取云首页分类商家 */
    public static final String SEARCH_BY_CATEGORY = "/api/cloud/pubAct/FindPubact";
    /** 获取云首页分类商家一级所有分类 */
    public static final String SEARCH_ONE_CATEGORIES = "/api/cloud/pubAct/FindAllCityIndustry";
    /** 获取云首页分类商家所有分类 */
    public static final String SEARCH_ALL_CATEGORIES = "/api/cloud/pubAct/FindAllKind";
    /** 按类型查询服务商 */
    public static final String QUERY_CLOUD_BYTYPE = "/api/cloud/provider/QueryProviderPerTypeInterface";
    /** 查询群信息 */
    public static final String QUERY_GROUP = "/api/friend/getGroupById";
    /** 关键字搜索 */
    public static final String QUERY_CLOUD_BYGUESS = "/api/cloud/provider/QueryProviderByTypeNameInterface";
    /** 树形结构获取 */
    public static final String QUERY_PROVIDER_TYPE = "/api/cloud/provider/QueryAllProviderTypeInterface";
    /** 为你推荐的分类 */
    public static final String QUERY_RECOMMEND_CATEGORY = "/api/cloud/provider/QueryRecommendForYouInterface";
    /** 推荐分类的子类 */
    public static final String QUERY_RECOMMEND_CHILD = "/api/cloud/provider/QueryChildTypeInterface";
    /** 查询用过的服务商类型 */
    public static final String QUERY_USED_PROVIDER_TYPES = "/api/cloud/provider/QueryProviderTypeByMenIdInterface";
    /** 新增或更新云信息 */
    public static final String CLOUDINFO_ADD_OR_UPDATE = "/api/query/insert";
    /**
     * A bare path: nothing here adds the search key, so the caller decides where it goes.
     */
    public static final String QUERY_FRIEND = "/api/friend/getMemberByKey";
    /**
     * 获取自定义模块和菜单
     */
    public static final String FIND_CLOUD_SECOND_MENUS = "/api/cloud/mobile/FindMyCustomAndMenu";
    /**
     * Unlike GET_ALL_GROUPMEMIDS and GROUP_FRIENDS, these paths have no %s slot, so String.format
     * on the constant cannot insert an id. It shares the /api/cloud/mobile prefix with
     * FIND_CLOUD_SECOND_MENUS.
     */
    public static final String FIND_MENU_BY_MODID = "/api/cloud/mobile/FindMenuByModId";
    /**
     * Uses the /api/cloud/pubAct prefix, the same as FIND_SECOND_CITY and SEARCH_BY_CATEGORY.
     */
    public static final String FIND_PROD_TYPE = "/api/cloud/pubAct/FindProdType";
    /**
     * Sits under /api/friend with QUERY_GROUP, GET_MY_CONTACTS and the other friend paths, and
     * like them it is a bare path.
     */
    public static final String ALL_GROUPS = "/api/friend/allGroups";
    /** 物料分页查询 */
    public static final String SEARCH_GATEWAY = "/tMtcMaterial/getPage";
    /** 查询是否为管理员 */
    public static final String QUERY_IS_MANAGER = "/tAttendanceRecord/queryIsManager";
    /**
     * 获取考勤记录
     */
    public static final String GET_PUNCHCARD_RECORDS = "/tAttendanceRecord/getDetailByMemId";
    /**
     * 添加或更新打卡记录 传Json 显示true或者false 结果是更新还是添加
     */
    public static final String PUNCHCARD_ADD_OR_UPDATE = "/tAttendanceRecord/addOrUpdate";
    /** 获取今日统计 */
    public static final String GET_TODAY_STATISTICS = "/tAttendanceRecord/queryNowRecordByPpId";
    /** 获取个人月度统计 */
    public static final String GET_STATISTICS = "/tAttendanceRecord/queryMonthlyRecordByMemId";
    /** 获取企业月度统计 */
    public static final String GET_MONTH_STATISTICS = "/tAttendanceRecord/queryPpIdRecordByMonth";
    /** 获取个人月度明细 */
    public static final String GET_MONTH_DETAIL = "/tAttendanceRecord/queryMemIdDetailByMonth";
    /**
     * 获得打卡规则
     */
    public static final String GET_PUNCHCARD_RULES = "/tAttendanceGroup/getDetailByMemId";
    /** 更新排班 */
    public static final String REFRESH_Shift_INFO = "/scheduleInfo/updateStatus";
    /**
     * 刷新用户的当前角色信息
     */
    public static final String REFRESH_ROLE_INFO = "/api/getMemRoleList";
    /**
     * 获取外勤打卡历史记录
     */
    public static final String OUTPUNCHCARD_ADD_OR_UPDATE = "/tAttendanceTrail/addOrUpdate";
    /** 在线状态保持 */
    public static final String HEART_KEEP_ONLINE = "RegisterApp.keepOnline";
    /** 二维码登录 */
    public static final String QR_LOGIN = "LoginApp.MemberQRCodeLogin";
    /** 通知其他端更新 */
    public static final String NOTIFY_PC_UPDATE = "MessageApp.SendUpdateMsg";
    /** 推送企业消息 */
    public static final String PUSH_COMMSG = "MessageApp.notifyComMsg";
    /** 通知消息已接收 */
    public static final String MESSAGE_RECEIVED = "MessageApp.notifyReceived";
    /** 查询云模块最后付费信息 */
    public static final String CLOUD_OVERDUE = "/api/cloud/module/FindPayLast";
    /** 所有特别关注 */
    public static final String ALL_SP_ATTENT = "/api/friend/allSpecialAttent";
    /** 转交审批 */
    public static final String TRANS_APPROVAL = "/m/api/workflow/application/forwarded";
    /** 查询审批详情 */
    public static final String APPROVAL_DETAIL = "/m/api/workflow/application/approvalDetail";
    /** 提交表单 */
    public static final String SUBMIT_FORM = "/m/api/workflow/application/save";
    /** 根据申请列表id 获取parentId */
    public static final String APPROVAL_GROUPID = "/m/api/workflow/findByParentId2";
    /** 获取审批人流程列表 */
    public static final String TIME_LINE = "/m/api/workflow/application/flowApprovalPersonalList";
    /** 根据模块编码，获取自定义表单 */
    public static final String GET_FLOWFORM = "/m/api/workflow/flowForm/select";
    /** 获取待我审批列表 */
    public static final String LIST_APPROVINGBYME = "/m/api/workflow/application/waitForMeToReviewList";
    /** 获取我已审批列表 */
    public static final String LIST_APPROVEDBYME = "/m/api/workflow/application/myAuditedList";
    /** 获取抄送给我的列表 */
    public static final String LIST_COPYTOME = "/m/api/workflow/application/myCarbonCopyList";
    /** 获取我发起的列表 */
    public static final String LIST_MYSTART = "/m/api/workflow/application/myInitiateApproval";
    /** 获取初始审批列表 */
    public static final String INIT_APPROVAL_CATEGORY = "/m/api/workflow/application/initiateApprovalList";

    /** 根据流程信息获取审批人，抄送人 */
    public static final String GET_APPROVERS_OR_COPIERS = "/m/api/workflow/application/flowPersonal/listByFlowIdAndType";

    /** 删除通知 */
    public static final String DELETE_NOTIFICATION = "/m/api/workflow/application/deleteFlowApplicationNotification";
    /** 获取申请未读数 */
    public static final String APROV_COUNT = "/m/api/workflow/application/countFlowApplicationNotification";
    /** 扫码详情 */
    public static final String SCAN_DETAIL = "/plmWeb/mobile/group/valveDetail?id=";
    /** 获取评论列表 */
    public static final String GET_COMMENT = "/m/api/workflow/application/commentList";
    /** 提交评论 */
    public static final String PUBLISH_COMMENT = "/m/api/workflow/application/saveComment";
    /** 更新推送token */
    public static final String UPDATE_NOTIFY_TOKEN = "/api/member/UpdateNotifyToken";
    /** 删除推送token */
    public static final String DELETE_NOTIFY_TOKEN = "/api/member/DeleteNotifyToken";
    /** 撤销申请 */
    public static final String PUBLISH_Revocation = "m/api/workflow/application/revocation";

    /** 发送消息 */
    public static final String MESSAGE_APP_SEND_MSG = "MessageApp.ChatSendMsg";
    /** 添加或取消特别关注 */
    public static final String SPECIAL_ATTENT = "FriendsEditApp.specialAttent";
    /**
     * Counterpart of SPECIAL_ATTENT in the dotted FriendsEditApp style. Dotted names contain no
     * slash and no host, unlike the path constants above.
     */
    public static final String SPECIAL_UNATTENT = "FriendsEditApp.specialUnAttent";

    /** 成员头像地址，id为空时返回空串 */
    public static String getMemImg(String s) {
        // TextUtils.isEmpty is true for both null and "", so either input returns early without
        // reading the token or member id from Common.
        if (TextUtils.isEmpty(s)) {
            // Callers get an empty string rather than null, so the result can be concatenated or
            // compared without a null check.
            return "";
        }
        // Fills GET_IMG in this order: the query key dzrId, the id, the current token, then the
        // member id, each inserted exactly as given. For id "42" the result ends in
        // "GetImg?dzrId=42&token=T&memId=M", where T and M are what Common returns at call time. A
        // null from Common prints as "null".
        return String.format(GET_IMG, "dzrId", s, Common.getToken(), Common.getUserMemIdStr());
    }

    /** 群头像地址，id为空时返回空串 */
    public static String getGroupImg(String s) {
        // Same empty check as getMemImg; the three helpers differ only in the query key.
        if (TextUtils.isEmpty(s)) {
            // Keeps the same empty-string result as the other helpers.
            return "";
        }
        // groupId replaces dzrId, so getGroupImg("7") yields
        // "GetImg?groupId=7&token=...&memId=...", with the same token and member id a member
        // avatar would carry.
        return String.format(GET_IMG, "groupId", s, Common.getToken(), Common.getUserMemIdStr());
    }

    /** 企业头像地址，id为空时返回空串 */
    public static String getPPImg(String s) {
        // A null or empty enterprise id also returns before any String.format call.
        if (TextUtils.isEmpty(s)) {
            // Gives the same empty-string result as the member and group helpers.
            return "";
        }
        // Uses pubactId as the key. Token and member id are read on each call, so a URL built
        // before a new login keeps the old token until it is rebuilt.
        return String.format(GET_IMG, "pubactId", s, Common.getToken(), Common.getUserMemIdStr());
    }
}
