/*
 * Lists the broadcast actions the app exchanges, each pairing an action string with a Chinese
 * description. Callers get the action string from getName() or the public name field. The
 * description can be replaced at run time through setMsg.
 */
package com.talrovan.robot.common.constant;

/**
 * 声明：应用程序的广播枚举类
 */
public enum BroadcastEnum {
    RECEIVE_MSG_AND_SEND_RESULT_CHAT("cht.msg.rcv", "聊天:新消息接收和消息发送结果接收"),
    /**
     * Several constants are declared on each source line here. Each one still keeps its own action
     * string and description.
     */
    RECEIVE_MSG_AND_SEND_RESULT_CLOUD("cld.msg.rcv", "企业:新消息接收和消息发送结果接收"), RESET_CHAT_UNREAD("rst.cht.ur", "聊天:重置未读状态"), REFRESH_CHAT_RECEIVED("rfs.cht.rcv", "聊天:重置未读状态"), DELETE_FROM_GROUP(
        "dlt.grp", "被踢出群"), RESET_CLOUD_UNREAD("rst.cld.ur", "企业:重置未读状态"), ACTION_MYCOM_NEWMSG("myc.urd", "我的企业有未读"), ACTION_MSG_NEWMSG(
        "myc.msg.urd", "我的实时页面有新消息"), ACTION_MYCOM_CHANGE("myc.chg", "我的企业有变化"),

    NO_UNREAD_CLOUD_MSG_COUNT("ur.cld.cnt", "显示云企业未读消息的条数"), NO_UNREAD_CHAT_MSG_COUNT("ur.cht.cnt", "显示聊天未读消息的条数"), NO_UNREAD_MYCOM_MSG_COUNT(
        "ur.myc.cnt", "显示我的企业未读消息的条数"),

    REQUEST_FRIEND_MSG("addfriend.fragment.view.robotintelligent.com", "对方 请添加好友"), FRIENDS_DELETE_YOU("delete.you.fragment.view.robotintelligent.com",
        "对方 将您删除"), AGREED_ADD_YUO_FRIEND("agree.add.friend.base.activity.view.robot.talrovan.com", "对方 已经添加您为好友"),
    NO_UNCHECK_FRIEND_MESSAGE("unread.friendquery.uncheck.activity.view.robot.talrovan.com", "好友添加请求"), NO_CHECK_FRIEND_MESSAGE(
        "unread.friendquery.check.activity.view.robot.talrovan.com", "好友添加请求确认"), AGAIN_LOGIN_RECEIVER_MSG("againLoginReceivercom.broadcast.common.robot"
            + ".intelligent", "重新登录广播接收"),

    // 客户端之间发送消息Action
    ACTION_SEND_MSG("com.send.msg.action", "发送消息action"),
    // 模块发生改变
    ACTION_MODULE_CHANGE("module.cloud.change", "模块发生改变"),
    // 关注的云企业发生改变
    ACTION_CLOUD_COMPANY_CHANGE("cloudCompany.fragment.view.robot.talrovan.com", "关注的云企业发生改变"),
    // 跳转到AgainLoginActivity
    SHOW_NEEDLOGIN_DIALOG("shw.lgn.dlg", "跳转到AgainLoginActivity");

    /**
     * Holds the action string, which getName() returns. The inherited name() method still returns
     * the constant identifier, such as ACTION_SEND_MSG.
     */
    public final String name;

    private String msg;

    /**
     * Runs once for each constant during enum class initialization, storing the action string and
     * the first description.
     */
    private BroadcastEnum(String name, String msg) {
        this.name = name;
        this.msg = msg;
    }

    public String getName() {
        return name;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Each enum constant is a single shared instance, so a new message is seen by every user of
     * that constant for the rest of the process.
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }
}
