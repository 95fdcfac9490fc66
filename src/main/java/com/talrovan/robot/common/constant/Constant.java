/*
 * Holds the app's shared constants: channel names that a sender and a receiver must spell
 * identically, intent and bundle extra keys, message-content prefixes, status codes, request codes
 * and timing values. Two static helpers map menu names to a group id or an icon resource by
 * matching Chinese substrings. Small nested enums turn server status strings such as "1" or "2"
 * into typed states and fall back to a NULL constant instead of a null reference. Most fields are
 * plain literals; the two upload URLs are the exception and are computed through
 * AppConstant.server when the class is first initialized.
 */
package com.talrovan.robot.common.constant;

import com.talrovan.robot.R;

/**
 * Used only through its static members, and every field declared directly in Constant is public
 * static final, so one value is shared by every caller.
 */
public class Constant {
    /**
     * 安卓包名
     */
    public static final String APP_PACK_NAME = "com.talrovan.robot";

    /**
     * 微信appid
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";


    /**
     * 正则表达式
     */
    public static final String MOBILE_REG = "^\\d{11}";
    /**
     * PASSWORD_REG, after the breakdown below, accepts 6 to 20 characters drawn only from digits,
     * ASCII letters and !@#$%^&. Its three lookahead alternatives demand at least two of those
     * three kinds. "abc123" matches with a letter and a digit, and "12345!" matches with a digit
     * and a symbol. "abcdef" fails because no pair of lookaheads holds, "ab1" fails on length, and
     * "ab 123" fails because a space is outside the class.
     */
    public static final String REGIST_PW_REG = "";
    //	^			 #以xxx开头
//    ((?=.*?\d)(?=.*?[A-Za-z])	 #同时包含有数字和英文字母
//            |(?=.*?\d)(?=.*?[!@#$%^&])	#同时包含有数字和普通特殊字符
//            |(?=.*?[A-Za-z])(?=.*?[!@#$%^&]))	#同时包含有字母和普通特殊字符
//    [\dA-Za-z!@#$%^&]{6,20}	# \d任意数字同A-Za-z任意字母或普通特殊字符出现次数在6-20次
//    $			  #以xxx结尾
    public static final String PASSWORD_REG = "^((?=.*?\\d)(?=.*?[A-Za-z])|(?=.*?\\d)(?=.*?[!@#$%^&])|(?=.*?[A-Za-z])(?=.*?[!@#$%^&]))[\\dA-Za-z!@#$%^&]{6,20}$";
    /**
     * CYBORG has no anchors, so String.matches accepts exactly 6 to 11 digits ("123456" passes,
     * "12345" fails), while Matcher.find also succeeds on any longer text that contains a run of 6
     * digits. MOBILE_REG is anchored only at the start, so String.matches needs exactly 11 digits,
     * but find accepts any input that begins with 11 digits.
     */
    public static final String CYBORG = "[0-9]{6,11}";
    public static final String TEMP_JPG = "temp.jpg";
    /**
     * From here on, most string fields are channel names. A sender and a receiver meet only when
     * both use the exact same value, so renaming a field is harmless. Changing its value splits
     * off any code that still uses the old text, and a new channel needs a value not already used
     * here.
     */
    public static final String USER_LOGIN_EVT = "user.login.evt";

    public static final String FORM_COMPONENT_CLICK = "frm.cpn.clk";

    public static final String FORM_CALC_UPDATE = "frm.clc.upd";

    public static final String FORM_TABLE_CLICK = "frm.tbl.clk";

    public static final String FORM_CALC_REFRESH = "frm.clc.rfh";

    public static final String MATCH_PHONE_CONTACTS = "match.phone.contacts";
    /**
     * 用户退出登录
     */
    public static final String USER_EXIT_LOGIN_EVT = "exit.login.evt";

    //	  登录通信组
    public static final String USER_FORGET_PASSWORD_VAILD_EVT = "user.forgrt.passwordvalid.evt";
    public static final String USER_PHONE_NUM_VALID_EVT = "user.phone.HISTORY_PAGESIZE.valid.evt";
    public static final String USER_REGISTER_EVT = "user.register.evt";
    public static final String USER_PHONE_NUM_AGAIN_EVT = "user.phone.HISTORY_PAGESIZE.again.evt";

    //    云聊群通信组
    public static final String GROUP_ADD_GROUP_MEMBER_EVT = "group.add.group.member.evt";
    public static final String CREATEGROUP = "creategroup";
    public static final String ADDORDELETE = "addordelete";
    public static final String DELETE_GROUP_MEMBER_EVT = "delete.group.member.evt";
    public static final String DELETE_OR_GROUP_MEMBER_EVT = "delete.or.add.group.member.evt";
    public static final String DELETE_GROUP_EVT = "delete.group.evt";
    public static final String UPDATE_GROUP_NAME_EVT = "group.setting.evt";
    //	  element剩余通信组
    public static final String GENERAL_ACTIVITY_CLEAN_CONTACT_EVT = "generalActivity.cleanContact.evt";
    public static final String GENERAL_ACTIVITY_CLEAN_STORAGE_SPACE_EVT = "generalActivity.cleanStorageSpace.evt";
    public static final String GENERAL_ACTIVITY_CLEAN_DEVICE_EVT = "generalActivity.cleanDevice.evt";
    public static final String GENERAL_ACTIVITY_SELECT_LANGUAGE = "generalActivity.selectLanguage.evt";
    public static final String POPUP_BOTTOM_COMPONENT_CLOSE_EVT = "popupBottomComponent.close.evt";
    public static final String POPUP_BOTTOM_COMPONENT_OK_EVT = "popupBottomComponent.delete.evt";
    /**
     * 数据更新
     */
    public static final String ACTION_DATA_UPDATE = "dat.upt";
    /**
     * 对话信息条目状态变更通信组
     * 删除对话信息
     */
    public static final String CHAT_CONTENT_DIALOG_DELETE_EVT = "chat.content.dialog.delete.evt";
    /**
     * 转发对话信息
     */
    public static final String CHAT_CONTENT_DIALOG_TRANSPOND_EVT = "chat.content.dialog.transpond.evt";
    /**
     * 接收新的消息，对方发送
     */
    public static final String CHAT_RECEIVE_MSG_EVT = "chat.receive.msg.evt";
    /**
     * 重发消息
     */
    public static final String CHAT_RESEND_MSG_EVT = "chat.resend.msg.evt";
    /**
     * 选择图片消息
     */

    public static final String CHAT_MORE_ITEM_PHOTO_ALBUM_EVT = "chat.more.item.photo.camera.evt";
    /**
     * 拍照消息
     */

    public static final String CHAT_MORE_ITEM_PHOTOGRAPH_EVT = "chat.more.item.photograph.evt";
    /**
     * 选择位置
     */
    public static final String CHAT_MORE_ITEM_LOCATION_EVT = "chat.more.item.location.evt";
    /**
     * 录像消息
     */

    public static final String CHAT_MORE_ITEM_CAPVID_EVT = "chat.more.item.capvid.evt";
    /**
     * 文件浏览选择
     */
    public static final String CHAT_MORE_ITEM_FILEXPR_EVT = "chat.more.item.filexpr.evt";
    /**
     * 电话联系
     */
    public static final String CHAT_MORE_ITEM_TELEPHONE_EVT = "chat.more.item.telephone.evt";
    /**
     * 发送的是位置消息
     */
    public static final String CHAT_MAP_SEND_EVT = "chat.map.send.evt";
    public static final String MAP_SELECT_POI_EVT = "chat.map.select.poi.evt";
    public static final String MAP_FINISH_EVT = "chat.map.fsh.evy";
    public static final String MAP_SEARCH_POI_FINISH_EVT = "chat.map.search.poi.finish.evt";


    public static final String MAP_SCREEN_SHOT_EVT = "chat.map.screen.shot.evt";
    public static final String MAP_SCREEN_SHOT_FINISH_EVT = "chat.map.screen.shot.finish.evt";

    public static final String CHAT_IMAGE_SAVE_TO_PHONE = "chat.img.dialog.save.evt";
    public static final String CHAT_IMAGE_QR_SCAN = "chat.img.dialog.qr.evt";

    public static final String CHAT_SINGLE_CALL_PHONE = "chat.single.call_phone";


    /**
     * 是否滚动到页面底部
     */
    public static final String SCROLL_BOTTOM = "chat.scrl.btm.evt";
    /**
     * 录音相关通知
     */
    public static final String CHAT_RECORD_CANCEL_EVT = "chat.record.cancel.evt";
    public static final String CHAT_RECORD_END_EVT = "chat.record.end.evt";
    public static final String CHAT_RECORD_BEGIN_EVT = "chat.record.begin.evt";
    public static final String CHAT_RECORD_SEND_EVT = "chat.record.send.evt";
    public static final String CHAT_RECORD_PERMISSION = "chat.record.perm";
    public static final String RECORD_VOLUME = "chat.record.volume.evt";

    public static final String CHAT_SEND_DUANXIN_MSG_EVT = "chat.send.duanxin.msg.evt";
    public static final String CHAT_SEND_MSG_EVT = "chat.send.msg.evt";
    public static final String CHAT_COMPANY_GOTO_MODULES = "chat.company.goto.modules";
    public static final String CHAT_MENU_GONE_EVT = "chat.menu.gone.evt";
    public static final String CHAT_MEDIA_NEXT_EVT = "chat.media.next.evt";
    public static final String CHAT_MEDIA_STOP_EVT = "chat.media.stopAndSend.evt";
    public static final String CHAT_MEDIA_PLAY_EVT = "chat.media.play.evt";


    public static final String CHAT_ITEM_ADAPTER_CLICK_EVT = "chat.item.adapter.click.evt";

    public static final String CHAT_BEGIN_LOAD_IMG = "chat.bgn.ld.img";
    public static final String CHAT_CANCEL_UPLOAD = "cht.cnl.upl";

    public static final String ROBOT_MENU_ASK_QUESTION = "rbt.mnu.ask";
    public static final String CHAT_BTN_VOICE_SWITCH_TALK_HIDE_KEYBOARD = "chat.btn.voice.switch_btn.talk.hide.keyboard";

    public static final String CHAT_MSSAGE_RECEIPT = "chat.message.receipt";

    public static final String CLEAN_GROUPNOTICE = "cln.grp.ntc";
    public static final String EDIT_GROUPNOTICE = "edt.grp.ntc";

    public static final String AGAIN_LOGIN_RECEIVER_MSG = "againLoginReceivercom.broadcast.common.robot.intelligent";
    public static final String PHOTO_HEADER_EVT = "photo.header.evt";
    public static final String PHOTO_HEADER_PICK_EVT = "photo.header.pick.evt";
    public static final String SHOW_NEEDLOGIN_DIALOG = "shw.lgn.dlg";
    /**
     * 全局广播定义
     * NEW_FRI 新好友
     * NEW_NOTICE 新公告
     * ADMIN_CHANGE 管理员变更
     * MYCOM_NEWMSG 全局广播，我的企业新消息
     * MYCOM_CHANGE  全局广播，我的企业变更
     * MSG_NEWMSG 全局广播，新智信
     */
    public static final String ACTION_GPSREADY = "ntf.gps";
    public static final String ACTION_NEW_FRI = "ntf.nfri";
    public static final String ACTION_NEWNOTICE = "ntf.nnc";
    public static final String ACTION_ADMINCHANGE = "ntf.adm";
    public static final String ACTION_MYCOM_NEWMSG = "myc.urd";
    public static final String ACTION_MYCOM_CHANGE = "myc.chg";
    public static final String ACTION_MSG_NEWMSG = "myc.msg.urd";
    public static final String ACTION_MAINACTIVITY_SHOWMYCOMUNREAD = "myc.urd.cnt";
    public static final String ACTION_UPDATE_FRIREQ = "upd.freq";
    public static final String ACTION_SELECTCHANGE = "ntf.slt";
    public static final String ACTION_UPDATE_LATESTFRI = "upd.lfri";
    public static final String ACTION_CLOUD_COMPANY_CHANGE = "cloudCompany.fragment.view.robot.talrovan.com";
    public static final String ACTION_SEND_MSG = "com.send.msg.action";
    public static final String ACTION_MODULE_CHANGE = "module.cloud.change";

    public static final String CLOUD_REGIST = "cloud.regist";
    public static final String CLOUD_HEAD_URL = "http://www.cloudhost.example:8080/kmWeb/img/handlogin/default_img.png";
    public static final String HEAD_GROUP_LINK = "http://lbweb.cloudhost.example:1024/";
    public static final String CLOUD_ADOPT = "cloud.adopt";
    public static final String CLOUD_OVERDUE = "cld.ovr.due";
    /**
     * 消息类型
     * 0-单聊
     * 1-群聊
     * 2-企业
     */
    public static final String MSG_TYPE_GROUP = "1";
    public static final String MSG_TYPE_SINGLE = "0";
    public static final String MSG_TYPE_COM = "2";
    /**
     * 管家通知码
     */
    public static final String FRIEND_DELET_YOU = "13";
    /**
     * 云群聊控制中心订阅
     */
    public static final String CHAT_HISTORY_RANGE = "cht.hist.rng";
    public static final String NO_UNREAD_CHAT_MSG_COUNT = "ur.cht.cnt";
    public static final String RECEIVE_MSG_AND_SEND_RESULT_CHAT = "cht.msg.rcv";
    public static final String RECEIVE_MSG_INVALID = "cht.msg.ivd";
    public static final String RESET_CHAT_UNREAD = "rst.cht.ur";
    public static final String REFRESH_CHAT_RECEIVED = "rfs.cht.rcv";
    /**
     * 云主控制中心订阅
     */
    public static final String CLOUD_PHONE_NUM_AGAIN_EVT = "cloud.phone.HISTORY_PAGESIZE.again.evt";
    public static final String MODULE_LIST = "cld.mod.lst";
    //    申请通知
    public static final String NO_UNCHECK_FRIEND_MESSAGE = "unread.friendquery.uncheck.activity.view.robot.talrovan.com";
    public static final String NO_CHECK_FRIEND_MESSAGE = "unread.friendquery.check.activity.view.robot.talrovan.com";
    public static final String NO_UNREAD_CLOUD_MSG_COUNT = "ur.cld.cnt";
    public static final String NO_UNREAD_MYCOM_MSG_COUNT = "ur.myc.cnt";
    public static final String RECEIVE_MSG_AND_SEND_RESULT_CLOUD = "cld.msg.rcv";
    public static final String RESET_CLOUD_UNREAD = "rst.cld.ur";

    public static final String RICH_TEXT_EDITOR = "0x";

    public static final String CHAT_RICH_EDITOR_FOCUS_TRUE = "chat.rich.editor.focus";
    /**
     * 文档浏览选择活动
     */


    public static final String FILE_EXPLORER_SELECT = "fil.exp.slt";
    /**
     * 用户模块
     */
    public static final String USER_SET_MEMBER_INFO_AVATAR_EVT = "user.set.member.info.avatar.evt";
    public static final String USER_SET_MEMBER_INFO_NAME_EVT = "user.set.member.info.name.evt";
    public static final String USER_SET_MEMBER_INFO_SEX_EVT = "user.set.member.info.sex.evt";
    public static final String USER_SET_MEMBER_INFO_EMAIL_EVT = "user.set.member.info.email.evt";
    public static final String USER_SET_MEMBER_INFO_ADDRESS_EVT = "user.set.member.info.address.evt";


    public static final String SAVE_DRAFT = "cht.sav.drf";
    /**
     * 用户扫描二维码登录
     */
    public static final String USER_QR_LOGIN_EVT = "qr.lgin.evt";
    /**
     * 阿里云OSS上传地址
     */
    public static final String ALI_UPLOAD_ATTACHMENT_FILE_URL = AppConstant.server("/oss/attachmentpublic/", String.format("http://%s.oss-cn-hangzhou.aliyuncs.com/", "attachmentpublic"));
    /**
     * This URL and ALI_UPLOAD_ATTACHMENT_FILE_URL above are not compile-time constants. Each comes
     * from AppConstant.server, given a path and a bucket address in which String.format puts the
     * bucket name as the first label of the host. Both are evaluated once, when Constant is
     * initialized, so an exception from AppConstant.server surfaces as an initialization error of
     * the whole class. Later changes to anything AppConstant.server reads do not reach these
     * fields.
     */
    public static final String ALI_UPLOAD_CHAT_FILE_URL = AppConstant.server("/oss/seakoonchat/", String.format("http://%s.oss-cn-hangzhou.aliyuncs.com/", "seakoonchat"));


    public static final String GOTO_SELECT_MENTIONS = "cht.slt.mnt";
    public static final String GROUP_DELETED = "cht.grp.dlt";
    public static final String REFRESH_CHATLIST = "cht.rfs.lst";
    public static final String SCROLL_TO_MENTION = "cht.scl.mnt";

    /**
     * These two codes and FRIEND_DELET_YOU form the run "11" to "13". They are strings, so
     * comparisons must use equals on the text, and a number parsed from data has to become "11"
     * before it can match.
     */
    public static final String CHAT_TYPE_REQUEST_FRIEND_RESPONSE = "11";
    public static final String CHAT_TYPE_ADD_FRIEND_RESPONSE = "12";

    public static final String CHAT_COMMEND_ANSWER = "chat.cmd.awr";
    public static final String CHAT_HISTORY = "cht.hist";
    public static final String INSERT_RANGE_HISTORY = "cht.ist.hst";
    public static final String EVT_DETAILIMG_START = "slct.dtl.createGroup";
    public static final String EVT_DETAILIMG_FINISH = "slct.dtl.fnsh";
    public static final String EVT_IMG_SEND = "slct.send";
    public static final String CHAT_GET_MISCS_RANGE = "chat.get.miscs.rng";
    public static final String CHAT_GET_MSG_MISCS = "chat.get.msg.miscs";
    public static final String ROBOT_MENU_PARENT_REFRESH = "rbt.pmenu.rfsh";
    public static final String ROBOT_MENU_CHILD_REFRESH = "rbt.cmenu.rfsh";
    /**
     * 群通知码
     */
    public static final String DELETE_FROM_GROUP = "dlt.grp";
    public static final String ATTENT_GROUP = "atd.grp";

    public static final String ADD_FRIEND = "add.friend.evt";
    public static final String AGREE_ADD_FRIEND = "agree.add.friend.evt";
    public static final String DELETE_FRIEND = "delete.friend.evt";
    public static final String FRIENDS_DELETE_YOU = "delete.you.fragment.view.robotintelligent.com";
    public static final String REQUEST_FRIEND_MSG = "addfriend.fragment.view.robotintelligent.com";
    public static final String AGREED_ADD_YUO_FRIEND = "agree.add.friend.base.activity.view.robot.talrovan.com";
    public static final String ROBOT_SORRY_ANSWER = "sorry我暂时不知道怎么回答您,不过随着您的使用我会越来越聪明的哦!";
    public static final String USER_ADD_ATTENTION_CLOUD_COMPANY = "user.add.attention.cloud.company.evt";
    public static final String USER_CANCEL_ATTENTION_CLOUD_COMPANY = "user.cancel.attention.cloud.company.evt";


    public static final String TITLE_NAME = "titlename";

    public static final String WHICH_CLASS = "whichClass";
    public static final String BUNDLE_PARAM = "bundleParam";
    /**
     * intent传递常量
     */
    public static final String PPID = "ppId";
    public static final String ME_MID_LONG = "lmemId";
    public static final String KEY = "key";
    public static final String FROM_NOTIFICATION = "fromNotify";
    public static final String ATED_MEMID = "atedMemId";

    public static final String DEFAULT_MYCOM_NAME = "airEC云企业中心演示号";
    /**
     * Some pairs hold the same text: PP_ID and PPID both hold "ppId", ME_MID and MEMID both hold
     * "memId", and GROUPID and EXTRA_GROUPID both hold "groupid". An extra put under either name
     * of a pair is read back under the other.
     */
    public static final String PP_ID = "ppId";

    public static final String REMARK = "remark";
    public static final String PHONE = "phones";
    public static final String ME_MID = "memId";
    public static final String GROUPID = "groupid";
    public static final String MEMEID_OR_PHONE = "memIdOrphone";
    public static final String MEMID = "memId";
    public static final String ME = "me";
    public static final String EXTRA_GROUPID = "groupid";
    public static final String EXTRA_COUNT = "cnt";
    public static final String EXTRA_EXIST = "exist";
    public static final String TOKEN = "token";
    public static final String TYPE = "type";
    public static final String AVATAR = "avatar";
    public static final String OBJECT = "object";
    public static final String ATED_NAME = "atedName";
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String CONTENT = "content";
    public static final String DATA = "data";
    public static final String LIST = "list";
    public static final String MAX = "max";
    public static final String RECORDS = "records";
    public static final String ME_NAME = "mename";
    public static final String GROUP_NAME = "groupname";
    /**
     * Holds the same text as FIRSTLEVEL_DEPT_PARENTID, so a comparison against "-1" cannot tell an
     * invalid id from a top-level department parent by value alone.
     */
    public static final String INVALID_ID = "-1";
    /**
     * Each CONTENT_TYPE_ value is the matching CONTENT_PREFIX_TYPE_ value plus "=", for example
     * "img" and "img=". Matching is case-sensitive, so "File", "Patrol" and "Trans" need their
     * capitals. Because "recordFile=" contains "File=", a contains or indexOf test must try
     * CONTENT_TYPE_RECORDER before CONTENT_TYPE_FILE, while startsWith keeps the two apart.
     */
    public static final String CONTENT_TYPE_FILE = "File=";
    public static final String CONTENT_TYPE_RECORDER = "recordFile=";
    public static final String CONTENT_TYPE_PATROL = "Patrol=";
    public static final String CONTENT_TYPE_WARN = "warn=";
    public static final String CONTENT_TYPE_APPROVAL = "apv=";
    public static final String CONTENT_TYPE_SHIFT = "shift=";
    public static final String CONTENT_TYPE_WORKTICKET = "workTicket=";
    public static final String CONTENT_TYPE_IMAGE = "img=";
    public static final String CONTENT_TYPE_LINKSHARE = "link=";
    public static final String CONTENT_TYPE_LOCATION = "location=";
    public static final String CONTENT_TYPE_TRANS = "Trans=";

    public static final String CONTENT_TYPE_DEFECT = "defect=";
    public static final String CONTENT_TYPE_NAMECARD = "card=";
    public static final String CONTENT_TYPE_NEWWARN = "newWarn=";
    public static final String CONTENT_PREFIX_TYPE_FILE = "File";
    public static final String CONTENT_PREFIX_TYPE_DEFECT = "defect";
    public static final String CONTENT_PREFIX_TYPE_RECORDER = "recordFile";
    public static final String CONTENT_PREFIX_TYPE_PATROL = "Patrol";
    public static final String CONTENT_PREFIX_TYPE_WARN = "warn";
    public static final String CONTENT_PREFIX_TYPE_APPROVAL = "apv";
    public static final String CONTENT_PREFIX_TYPE_SHIFT = "shift";
    public static final String CONTENT_PREFIX_TYPE_WORKTICKET = "workTicket";
    public static final String CONTENT_PREFIX_TYPE_IMAGE = "img";
    public static final String CONTENT_PREFIX_TYPE_LINKSHARE = "link";
    /**
     * CONTENT_PREFIX_TYPE_NOTICE is the one prefix in this class without a CONTENT_TYPE_ partner
     * ending in "=".
     */
    public static final String CONTENT_PREFIX_TYPE_NOTICE = "notice";
    public static final String CONTENT_PREFIX_TYPE_LOCATION = "location";
    public static final String CONTENT_PREFIX_TYPE_TRANS = "Trans";

    public static final String CONTENT_PREFIX_TYPE_NAMECARD = "card";
    public static final String CONTENT_PREFIX_TYPE_NEWWARN = "newWarn";

    public static final String FIRSTLEVEL_DEPT_PARENTID = "-1";
    public static final String OUTER_DEPTID = "-2";
    /**
     * The BACK_ flags come in set/unset pairs in which the unset value is the set value with "un"
     * in front, as with "settop" and "unsettop". BACK_SETPPID has no unset partner.
     */
    public static final String BACK_SETTOP = "settop";
    public static final String BACK_UNSETTOP = "unsettop";
    public static final String BACK_SETNDISTURB = "setnotDisturb";
    public static final String BACK_UNSETNDISTURB = "unsetnotDisturb";
    public static final String BACK_SETSHOWPHONE = "setshowPhone";
    public static final String BACK_UNSETSHOWPHONE = "unsetshowPhone";
    public static final String BACK_SETPPID = "setppId";
    public static final String COM_INTELLI_ROBOT = "企业智能机器人";
    /**
     * Refers to COM_INTELLI_ROBOT instead of repeating the text, so the two names always hold the
     * same value.
     */
    public static final String MAIN_MODULE_NAME = COM_INTELLI_ROBOT;


    public static final String CHAT_ADD_MORE = "chat.add.more";

    public static final long PC_AMAP_INTERVAL = 3000;                    //设置开启的定位时间间隔为3s

    public static final int HEART_BEAT = 120000;    //heartBeatStr发送间隔
    /**
     * If measured in the same unit as HEART_BEAT, the check interval fits 20 times into one send
     * interval (120000 / 6000).
     */
    public static final int CHECK_HEART_BEAT = 6000;    //心跳检查间隔
    public static final String HEART_BEAT_STR = "heart.beat.evt";

    public static final String EXTRA_SHARE_LOC = "shr.loc";

    public static final String URL_THIRDAUTHCODE = "http://thirdAuthCode?redirect_uri=";


    /**
     * Is 100 times PC_AMAP_INTERVAL (300000 / 3000), which is 300 s in the millisecond unit
     * implied by the 3 s note on PC_AMAP_INTERVAL.
     */
    public static final int LOCATION_INTERVAL = 300000;

    /**
     * 公共请求码
     */
    public static final int REQUEST_CODE_PHOTO_ALBUM = 2000;
    /**
     * Request codes run from 2000 to 2005 with no repeats, so a result handler can tell which
     * screen answered. A new code needs an unused value such as 2006.
     */
    public static final int REQUEST_CODE_PHOTOGRAPH = 2001;
    public static final int REQUEST_CODE_CHAT_LOCATION_ACTIVITY = 2002;
    public static final int REQUEST_CODE_SELECT_ATED_GROUPMEM = 2003;
    public static final int REQUEST_CODE_SELECT_FILES = 2004;
    public static final int REQUEST_CODE_RECORD_VIDEO = 2005;

    /**
     * 语言选项
     */
    public static final String[] LANGUAGES = new String[]{"简体中文", "English"};
    /**
     * Pairs with LANGUAGES by index: index 0 pairs "简体中文" with "cn" and index 1 pairs "English"
     * with "en". Both arrays must keep the same length and order.
     */
    public static final String[] LANGUAGE_LOCALES = new String[]{"cn", "en"};

    /**
     * The three job ids are distinct small integers, so one id names exactly one kind of job.
     */
    public static final int JOBID_GETFRI = 1;
    public static final int JOBID_GETGRP = 2;
    public static final int JOBID_SENDMSG = 3;

    /**
     * 获取二级菜单 ResId，Id值根据名字算
     */
    public static String getMenuResID2(String subName) {

        // Branches are tried in order and the first substring hit wins. "产品监测" returns "1" because
        // "产品" is checked before "监测", "实时监控" returns "2" and "设备管理" returns "3". A name with none
        // of these words, including the empty string, returns "4". A null subName throws
        // NullPointerException at the first contains call.
        if (subName.contains("产品")) {
            return "1";
        } else if (subName.contains("监测") || subName.contains("监控")) {
            return "2";
        } else if (subName.contains("设备")) {
            return "3";
        } else {
            return "4";
        }
    }

    /**
     * 获取子级菜单 ResId
     *
     * @param name 菜单名
     * @return 图标资源ID
     */
    public static int getMenuResID5(String name) {
//					   获取子级菜单ResId,暂时使用Name来判定
        switch (name) {
            // A switch on a String compares with equals, so only exact names reach a case. A null
            // name throws NullPointerException before any case is tried.
            case "产品列表":
                return R.drawable.productlist;
            case "产品分组":
                return R.drawable.productgroup;
            case "产品管理":
                return R.drawable.productmanage;
            case "产品日志":
                return R.drawable.productlog;
            case "监测列表":
                return R.drawable.watchlist;
            case "实时监测":
                return R.drawable.instantwatch;
            case "设备管理":
                return R.drawable.devicemanage;
            case "知识库":
                return R.drawable.library;
            case "电机状态列表":
                return R.drawable.machinestatus;
            case "IOT商店":
                return R.drawable.iotstore;
            default:
                // Names outside the table fall back by substring: "设备监测" contains "监测" and gets
                // instantwatch, while "设备列表" gets productlist. Exact cases are matched first, so
                // "监测列表" keeps watchlist even though it contains "监测".
                return ((name.contains("监测")) ? R.drawable.instantwatch : R.drawable.productlist);
        }
    }

    /**
     * PC控制专用枚举类型
     */

    public static enum PCTL_TYPE {
        /**
         * Each constant carries an explicit number equal to its position, HISTORY 0 through
         * OUTHISTORY 3. getNum returns that stored value, which stays fixed if the constants are
         * reordered, whereas ordinal() would change.
         */
        HISTORY(0), NOW(1), FUTHERE(2), OUTHISTORY(3);
        private int num;

        PCTL_TYPE(int num) {
            this.num = num;
        }

        public int getNum() {
            return num;
        }
    }

    /**
     * NULL is an ordinary constant, not a null reference, so a state returned by getState can be
     * switched on or compared without a null check.
     */
    public enum PC_TIME {
        NORMAL, LATE, EARLYQUIT, MISSING, NULL;
        /**
         * Maps "1" to "4" onto NORMAL, LATE, EARLYQUIT and MISSING. Null, an empty string or any
         * other text such as "5" or " 1" yields NULL, so this method never returns a null
         * reference.
         */
        public static PC_TIME getState(String str) {
            if (str == null)
                return NULL;
            switch (str) {
                case "1":
                    return NORMAL;
                case "2":
                    return LATE;
                case "3":
                    return EARLYQUIT;
                case "4":
                    return MISSING;
                default:
                    return NULL;
            }
        }
    }

    public enum PC_LOC {
        NORMAL, OUT, NULL;
        /**
         * Uses the same scheme as PC_TIME.getState with only two codes: "1" gives NORMAL, "2"
         * gives OUT, and null or any other text gives NULL.
         */
        public static PC_LOC getState(String str) {
            if (str == null)
                return NULL;
            switch (str) {
                case "1":
                    return NORMAL;
                case "2":
                    return OUT;
                default:
                    return NULL;
            }
        }
    }

    public enum PC_DIALOG {
        NORMAL, LATE, EARLYQUIT, OUT, FAIL;

        /**
         * Inside this switch the case labels name PC_TIME constants, while each return names the
         * PC_DIALOG constant of the same spelling. LATE and EARLYQUIT carry over, and NORMAL,
         * MISSING and NULL all become NORMAL; OUT and FAIL are never returned here. A null type
         * throws NullPointerException, so callers must pass the NULL constant, not a null
         * reference.
         */
        public static PC_DIALOG getInnerType(PC_TIME type) {
            switch (type) {
                case LATE:
                    return LATE;
                case EARLYQUIT:
                    return EARLYQUIT;
                default:
                    return NORMAL;
            }
        }
    }

    /**
     * Send-status codes are the strings "0" to "4", compared as text. "0" marks a failed send and
     * "4" a failed upload, so a failure check has to test both codes.
     */
    public static class CHAT_MSG_SUCCESS_STATUS {
        public static final String CHAT_MSG_SEND_FAIL = "0";
        public static final String CHAT_MSG_SEND_SUCCESS = "1";
        public static final String CHAT_MSG_SENDING = "2";
        public static final String CHAT_MSG_UPLOAD = "3";
        public static final String CHAT_MSG_UPLOAD_FAIL = "4";
    }

    /**
     * Declaration order gives OFF ordinal 0, ON ordinal 1 and NULL ordinal 2; reordering the
     * constants would change ordinal() and compareTo results.
     */
    public enum PC_ONOFF {
        OFF, ON, NULL;
    }

}
