/*
 * Defines the event constants passed between pages over RxBusEvt2. Each constant carries a string
 * id, a display name, an optional title and content, and a mutable data payload. Every constant is
 * one static object shared by the whole app, so a setter call on it changes what every sender and
 * subscriber sees. The bus copies only the data payload at send time and puts it back just before
 * delivery on the main thread; id, name, title and content are read live when the subscriber looks
 * at them.
 */
package com.talrovan.robot.common.rx;

/**
 * rxbus 事件
 */

public class RxEvents {

    /**
     * 底部弹窗确定事件
     */
    public static final RxEvents POPUP_BOTTOM_COMPONENT_OK_EVT = new RxEvents
            ("popupBottomComponent.delete.evt", "底部弹窗确定事件");


    /**
     * 清空设备聊天记录
     */
    public static final RxEvents GENERAL_ACTIVITY_CLEAN_DEVICE_EVT = new RxEvents("generalActivity.cleanDevice.evt",
            "清空设备聊天记录", "将删除所有设备聊天记录", "清除聊天记录");

    /**
     * 清空联系人聊天记录
     */
    public static final RxEvents GENERAL_ACTIVITY_CLEAN_CONTACT_EVT = new RxEvents("generalActivity.cleanContact.evt",
            "清空联系人聊天记录", "将删除所有联系人聊天记录", "清除聊天记录");

    /**
     * 清空存储空间
     */
    public static final RxEvents GENERAL_ACTIVITY_CLEAN_STORAGE_SPACE_EVT = new RxEvents("generalActivity.cleanStorageSpace.evt",
            "清空存储空间", "将清除存储空间", "清除存储空间");


    /**
     * 查看头像图片
     */
    public static final RxEvents PHOTO_HEADER_EVT = new RxEvents("photo.header.evt",
            "查看头像图片");

    /**
     * 从相机或相册选择头像图片
     */
    public static final RxEvents PHOTO_HEADER_PICK_EVT = new RxEvents("photo.header.pick.evt",
            "从相机或相册选择头像图片");

    /**
     * 用户登录事件
     */
    public static final RxEvents USER_LOGIN_EVT = new RxEvents("user.login.evt", "登录");
    /**
     * 退出登录
     */
    public static final RxEvents USER_EXIT_LOGIN_EVT = new RxEvents("exit.login.evt", "退出登录");
    /**
     * 扫码登录
     */
    public static final RxEvents USER_QR_LOGIN_EVT = new RxEvents("qr.lgin.evt", "扫码登录");
    /**
     * 用户注册事件
     */
    public static final RxEvents USER_REGISTER_EVT = new RxEvents("user.register.evt", "注册");

    /**
     * 用户手机验证码验证
     */
    public static final RxEvents USER_PHONE_NUM_VALID_EVT = new RxEvents("user.phone.HISTORY_PAGESIZE.valid.evt",
            "验证码验证");

    /**
     * 重新获取手机验证码,验证码超时
     */
    public static final RxEvents USER_PHONE_NUM_AGAIN_EVT = new RxEvents("user.phone.HISTORY_PAGESIZE.again.evt",
            "验证码超时后,验证码验证接口");

    /**
     * 重新获取手机验证码,验证码超时
     */
    public static final RxEvents CLOUD_PHONE_NUM_AGAIN_EVT = new RxEvents("cloud.phone.HISTORY_PAGESIZE.again.evt",
            "验证码超时后,验证码验证接口");
    /**
     * 注册成为云企业事件
     */
    public static final RxEvents CLOUD_REGIST = new RxEvents("cloud.regist", "注册云企业");
    /**
     * 认领云企业事件
     */
    public static final RxEvents CLOUD_ADOPT = new RxEvents("cloud.adopt", "认领云企业");


    /**
     * 设置用户头像图片
     */
    public static final RxEvents USER_SET_MEMBER_INFO_AVATAR_EVT = new RxEvents("user.set.member.info.avatar.evt",
            "设置个人头像信息");

    /**
     * 设置用户名字信息
     */
    public static final RxEvents USER_SET_MEMBER_INFO_NAME_EVT = new RxEvents("user.set.member.info.name.evt",
            "设置个人名称信息");

    /**
     * 设置用户性别信息
     */
    public static final RxEvents USER_SET_MEMBER_INFO_SEX_EVT = new RxEvents("user.set.member.info.sex.evt",
            "设置个人性别信息");

    /**
     * 设置用户地址信息
     */
    public static final RxEvents USER_SET_MEMBER_INFO_ADDRESS_EVT = new RxEvents("user.set.member.info.address.evt",
            "设置个人地址信息");

    /**
     * 设置用户email信息
     */
    public static final RxEvents USER_SET_MEMBER_INFO_EMAIL_EVT = new RxEvents("user.set.member.info.email.evt",
            "设置个人email信息");


    /**
     * 添加需要关注的云企业
     */
    public static final RxEvents USER_ADD_ATTENTION_CLOUD_COMPANY = new RxEvents("user.add.attention.cloud.company.evt",
            "添加需要关注的云企业");

    /**
     * 取消需要关注的云企业
     */
    public static final RxEvents USER_CANCEL_ATTENTION_CLOUD_COMPANY = new RxEvents("user.cancel.attention.cloud.company.evt",
            "取消需要关注的云企业");

    /**
     * 心跳接口
     */
    public static final RxEvents HEART_BEAT = new RxEvents("heart.beat.evt", "心跳接口");

    /**
     * 创建群组,添加群成员
     */
    public static final RxEvents GROUP_ADD_GROUP_MEMBER_EVT = new RxEvents("group.add.group.member.evt",
            "创建群组、添加群成员");

    /**
     * 删除并退出群
     */
    public static final RxEvents DELETE_GROUP_EVT = new RxEvents("delete.group.evt", "删除并退出群");

    /**
     * 修改群名称
     */
    public static final RxEvents UPDATE_GROUP_NAME_EVT = new RxEvents("group.setting.evt", "修改群名称");

    /**
     * 删除群里面的成员
     */
    public static final RxEvents DELETE_GROUP_MEMBER_EVT = new RxEvents("delete.group.member.evt", "删除群里面的成员");

    /**
     * 删除或者群里面的成员
     */
    public static final RxEvents DELETE_OR_GROUP_MEMBER_EVT = new RxEvents("delete.or.add.group.member.evt", "删除或者群里面的成员");

    /**
     * 添加朋友
     */
    public static final RxEvents ADD_FRIEND = new RxEvents("add.friend.evt", "添加朋友");

    /**
     * 删除朋友
     */
    public static final RxEvents DELETE_FRIEND = new RxEvents("delete.friend.evt", "删除朋友");
    /**
     * 消息回执,证消息已经接收,服务器清除已读消息
     */
    public static final RxEvents CHAT_MSSAGE_RECEIPT = new RxEvents("chat.message.receipt", "消息回执,证消息已经接收,服务器清除已读消息");

    /**
     * 富文本框获取焦点
     */
    public static final RxEvents CHAT_RICH_EDITOR_FOCUS_TRUE =
            new RxEvents("chat.rich.editor.focus", "富文本框获取焦点");

    /**
     * 切换到声音并关闭键盘
     */
    public static final RxEvents CHAT_BTN_VOICE_SWITCH_TALK_HIDE_KEYBOARD =
            new RxEvents("chat.btn.voice.switch_btn.talk.hide.keyboard", "切换到声音并关闭键盘");

    /**
     * 聊天内容单元格点击事件
     */
    public static final RxEvents CHAT_ITEM_ADAPTER_CLICK_EVT =
            new RxEvents("chat.item.adapter.click.evt", "聊天内容单元格点击事件");

    /**
     * 发送消息
     */
    public static final RxEvents CHAT_SEND_MSG_EVT =
            new RxEvents("chat.send.msg.evt", "发送消息");

    /**
     * 重新发送消息
     */
    public static final RxEvents CHAT_RESEND_MSG_EVT =
            new RxEvents("chat.resend.msg.evt", "重新发送消息");

    /**
     * 接受消息
     */
    public static final RxEvents CHAT_RECEIVE_MSG_EVT =
            new RxEvents("chat.receive.msg.evt", "接受消息");

    /**
     * 点赞机器人回答
     */
    public static final RxEvents CHAT_COMMEND_ANSWER =
            new RxEvents("chat.cmd.awr", "点赞机器人回答");

    /**
     * Built with the two-argument constructor like most constants, so its title, content and data
     * start null; its name string is the only description it carries.
     */
    public static final RxEvents MATCH_PHONE_CONTACTS =
            new RxEvents("match.phone.contacts", "匹配电话通讯录,看你的电话通讯录哪些有电子人号");

    /**
     * 删除一个聊天内容
     */
    public static final RxEvents CHAT_CONTENT_DIALOG_DELETE_EVT =
            new RxEvents("chat.content.dialog.delete.evt", "删除一个聊天内容");

    /**
     * 转发一个聊天内容
     */
    public static final RxEvents CHAT_CONTENT_DIALOG_TRANSPOND_EVT =
            new RxEvents("chat.content.dialog.transpond.evt", "转发一个聊天内容");


    /**
     * 图片保存到手机
     */
    public static final RxEvents CHAT_IMAGE_SAVE_TO_PHONE =
            new RxEvents("chat.img.dialog.save.evt", "图片保存到手机");
    /**
     * 扫描图片中的二维码
     */
    public static final RxEvents CHAT_IMAGE_QR_SCAN =
            new RxEvents("chat.img.dialog.qr.evt", "扫描图片中的二维码");


    /****************************************更多菜单绑定事件******************************************************/

    /**
     * 聊天界面打开相册
     */
    public static final RxEvents CHAT_MORE_ITEM_PHOTO_ALBUM_EVT =
            new RxEvents("chat.more.item.photo.camera.evt", "聊天打开相册");

    /**
     * 聊天打开相机
     */
    public static final RxEvents CHAT_MORE_ITEM_PHOTOGRAPH_EVT =
            new RxEvents("chat.more.item.photograph.evt", "聊天打开相机");


    /**
     * 聊天打开位置
     */
    public static final RxEvents CHAT_MORE_ITEM_LOCATION_EVT =
            new RxEvents("chat.more.item.location.evt", "聊天打开位置");

    /**
     * 打开电话界面
     */
    public static final RxEvents CHAT_MORE_ITEM_TELEPHONE_EVT =
            new RxEvents("chat.more.item.telephone.evt", "打开电话界面");

    /**
     * 聊天发送文件
     */
    public static final RxEvents CHAT_MORE_ITEM_FILEXPR_EVT =
            new RxEvents("chat.more.item.filexpr.evt", "聊天发送文件");

    /**
     * 聊天短视频
     */
    public static final RxEvents CHAT_MORE_ITEM_CAPVID_EVT =
            new RxEvents("chat.more.item.capvid.evt", "聊天短视频");

    /**
     * 录音权限
     */
    public static final RxEvents CHAT_RECORD_PERMISSION =
            new RxEvents("chat.record.perm", "录音权限");
    /**
     * 结束录音
     */
    public static final RxEvents CHAT_RECORD_END_EVT =
            new RxEvents("chat.record.end.evt", "结束录音");

    /**
     * 取消录音
     */
    public static final RxEvents CHAT_RECORD_CANCEL_EVT =
            new RxEvents("chat.record.cancel.evt", "取消录音");

    /**
     * 发送录音
     */
    public static final RxEvents CHAT_RECORD_SEND_EVT =
            new RxEvents("chat.record.send.evt", "发送录音");


    /**
     * 语音停止播放
     */
    public static final RxEvents CHAT_MEDIA_STOP_EVT =
            new RxEvents("chat.media.stopAndSend.evt", "语音停止播放");


    /**
     * 语音开始播放
     */
    public static final RxEvents CHAT_MEDIA_PLAY_EVT =
            new RxEvents("chat.media.play.evt", "语音开始播放");


    /**
     * 语音下一条播放
     */
    public static final RxEvents CHAT_MEDIA_NEXT_EVT =
            new RxEvents("chat.media.next.evt", "语音下一条播放");


    /**
     * 跳转到更多界面
     */
    public static final RxEvents CHAT_COMPANY_GOTO_MODULES =
            new RxEvents("chat.company.goto.modules", "跳转到更多界面");


    /**
     * 拨打电话
     */
    public static final RxEvents CHAT_SINGLE_CALL_PHONE =
            new RxEvents("chat.single.call_phone", "拨打电话");

    /**
     * 地图发送
     */
    public static final RxEvents CHAT_MAP_SEND_EVT =
            new RxEvents("chat.map.send.evt", "地图发送");

    /**
     * 企业号底部菜单隐藏
     */
    public static final RxEvents CHAT_MENU_GONE_EVT =
            new RxEvents("chat.menu.gone.evt", "企业号底部菜单隐藏");
    /**
     * 审批表单控件点击
     */
    public static final RxEvents FORM_COMPONENT_CLICK =
            new RxEvents("frm.cpn.clk", "审批表单控件点击");


    /**
     * 审批表格控件点击
     */
    public static final RxEvents FORM_TABLE_CLICK =
            new RxEvents("frm.tbl.clk", "审批表格控件点击");
    /**
     * 高德地图截图
     */
    public static final RxEvents MAP_SCREEN_SHOT_EVT =
            new RxEvents("chat.map.screen.shot.evt", "高德地图截图");


    /**
     * 地图界面选择完成
     */
    public static final RxEvents MAP_FINISH_EVT =
            new RxEvents("chat.map.fsh.evy", "高德地图选择完成");

    /**
     * 地图界面截图完成
     */
    public static final RxEvents MAP_SCREEN_SHOT_FINISH_EVT =
            new RxEvents("chat.map.screen.shot.finish.evt", "高德地图截图");


    /**
     * 搜索poi完成
     */
    public static final RxEvents MAP_SEARCH_POI_FINISH_EVT =
            new RxEvents("chat.map.search.poi.finish.evt", "搜索poi完成");


    /**
     * 选中某个poi
     */
    public static final RxEvents MAP_SELECT_POI_EVT =
            new RxEvents("chat.map.select.poi.evt", "选中某个poi");

    /**
     * 刷新机器人父菜单
     */
    public static final RxEvents ROBOT_MENU_PARENT_REFRESH =
            new RxEvents("rbt.pmenu.rfsh", "刷新机器人父菜单");


    /**
     * 刷新机器人子菜单
     */
    public static final RxEvents ROBOT_MENU_CHILD_REFRESH =
            new RxEvents("rbt.cmenu.rfsh", "刷新机器人子菜单");


    /**
     * 选中图片详情页退出
     */
    public static final RxEvents IMG_SELECT_DETAIL_QUIT =
            new RxEvents("slct.dtl.fnsh", "选中图片详情页退出");


    /**
     * 选中图片详情页进入
     */
    public static final RxEvents IMG_SELECT_DETAIL_START =
            new RxEvents("slct.dtl.createGroup", "选中图片详情页进入");

    /**
     * 发送按钮被点击
     */
    public static final RxEvents IMG_SELECT_SEND =
            new RxEvents("slct.send", "发送按钮被点击");

    /**
     * 录音声音大小
     */
    public static final RxEvents RECORD_VOLUME =
            new RxEvents("chat.record.volume.evt", "录音声音大小");

    /**
     * 聊天界面滚到底部
     */
    public static final RxEvents SCROLL_BOTTOM =
            new RxEvents("chat.scrl.btm.evt", "聊天界面滚到底部");

    /**
     * 刷新聊天列表
     */
    public static final RxEvents REFRESH_CHATLIST =
            new RxEvents("cht.rfs.lst", "跳转到下载文件界面");
    /**
     * 取消文件上传
     */
    public static final RxEvents CHAT_CANCEL_UPLOAD =
            new RxEvents("cht.cnl.upl", "取消文件上传");

    /**
     * 事件ID
     */
    private String id;

    /**
     * 名称
     */
    private String name;


    /**
     * 标题
     */
    private String title;


    /**
     * 内容
     */
    private String content;

    /**
     * 保存数据
     */
    private Object data;

    /**
     * Used by all constants except the three GENERAL_ACTIVITY_CLEAN_* ones. Title, content and
     * data are left at null, so a subscriber reading getTitle or getContent on such an event gets
     * null unless a setter filled them in.
     */
    public RxEvents(String id, String name) {
        // Only runs the Object constructor; nothing else is set up before the fields below.
        super();
        // The ids of the constants declared here are all distinct, while names can repeat
        // (MAP_SCREEN_SHOT_EVT and MAP_SCREEN_SHOT_FINISH_EVT share one), so the name alone does
        // not separate two events.
        this.id = id;
        this.name = name;
    }


    /**
     * Used only by GENERAL_ACTIVITY_CLEAN_DEVICE_EVT, GENERAL_ACTIVITY_CLEAN_CONTACT_EVT and
     * GENERAL_ACTIVITY_CLEAN_STORAGE_SPACE_EVT. These supply a title and a content text besides
     * the id and name. Data still starts null.
     */
    public RxEvents(String id, String name, String title, String content) {
        super();
        this.id = id;
        this.name = name;
        // Title and content are stored as given. Null is accepted and simply returned by the
        // getters later.
        this.title = title;
        this.content = content;
    }

    /**
     * Being final, no subclass can change how the id is read. The stored value can still be
     * replaced through setId, and every holder of the constant would then see the new id.
     */
    public final String getId() {
        return id;
    }

    /**
     * Changes the shared constant itself, not a copy. The bus snapshots only data, so an id change
     * made after send but before the main-thread delivery is what the subscriber reads.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the display name stored at construction, or the value from the latest setName call.
     */
    public String getName() {
        return name;
    }

    /**
     * Like setId, this mutates the shared object; a subscriber of an event already in flight sees
     * the new name when it runs.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Null for every constant built with the two-argument constructor, unless setTitle has been
     * called on it.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Not snapshotted by the bus: the value current at delivery time is the one the subscriber
     * reads.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Null for every constant built with the two-argument constructor, unless setContent has been
     * called on it.
     */
    public String getContent() {
        return content;
    }

    /**
     * Same rule as setTitle: the content is read live at delivery, not captured at send.
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Inside a subscriber on the main thread, this returns the payload the event had when it was
     * sent, because the bus wrote it back just before delivery. Elsewhere it returns whatever the
     * latest setData stored, which may belong to a newer send. It returns null if nothing was ever
     * set.
     */
    public Object getData() {
        return data;
    }

    /**
     * Returns this so the payload can be attached in the send call, e.g.
     * RxBusEvt2.getInstance().send(RxEvents.CHAT_SEND_MSG_EVT.setData(msg)). The bus hands the
     * same object over later on the main thread, with the payload it had at send put back on it,
     * so a constant sent twice before the first delivery runs carries each payload once.
     */
    public RxEvents setData(Object data) {
        // The payload has to be in place before send is called. The bus reads it once when
        // wrapping the event and restores that copy at delivery. Example: setData(a), send, then
        // setData(b) before delivery. The subscriber still reads a, because deliver overwrites b
        // with the saved a.
        this.data = data;
        // Returns the same shared constant rather than a new object, so the value passed to send
        // is the constant itself and keeps its identity.
        return this;
    }
}
