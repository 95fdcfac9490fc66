/*
 * Lists chat codes for message source, send and upload state, content kind, content prefixes,
 * media actions and message type, each pairing a string value with a Chinese label. Values repeat
 * across groups: "0" means own source, send failure, text and private message. A value is
 * therefore meaningful only within its group. MSG_TYPE_COM and MSG_TYPE_DEVICE share "2" even
 * within the same group.
 */
package com.talrovan.robot.common.constant;

/**
 * 声明：应用程序的消息聊天枚举常量类
 */
public enum ChatEnum
{
    // 表示消息聊天的来源类型
    /**
     * 表示自己
     */
    CHAT_MSG_SOURCE_ME("0", "聊天消息来源-自己"),

    /**
     * 表示他人
     */
    CHAT_MSG_SOURCE_OTHER("1", "聊天消息来源-他人"),

    // 消息发送状态
    /**
     * 消息发送失败
     */
    CHAT_MSG_SEND_FAIL("0", "消息发送失败"),

    /**
     * 消息发送成功
     */
    CHAT_MSG_SEND_SUCCESS("1", "消息发送成功"),

    /**
     * 消息发送中
     */
    CHAT_MSG_SENDING("2", "消息发送中"),

    // 发送消息内容
    /**
     * 消息内容上传中
     */
    CHAT_MSG_UPLOAD("3", "消息内容上传中"),

    /**
     * 消息内容上传失败
     */
    CHAT_MSG_UPLOAD_FAIL("4", "消息内容上传失败"),

    // 消息内容类型

    /**
     * 文本
     */
    TEXT("0", "文本"),

    /**
     * 图片
     */
    IMAGE("1", "图片"),

    /**
     * 语音
     */
    VOICE("2", "语音"),

    /**
     * 视频
     */
    VIDEO("3", "视频"),

    /**
     * 位置
     */
    LOCATION("4", "位置"),

    //  图片
    CONTENT_TYPE_IMAGE("img=", "图片"),

    //  位置
    CONTENT_TYPE_LOCATION("location=", "位置"),

    // 录音对应的分割串
    CONTENT_TYPE_RECORDER("recordFile=", "录音"),

    // 录音对应的后缀
    CONTENT_TYPE_RECORDER_SUFFIX(".amr", "录音文件后缀"),

    // 媒体类型
    /**
     * 录制
     */
    MEDIA_TYPE_RECORDER("1", "录制音频"),

    /**
     * 播放
     */
    MEDIA_TYPE_PLAYER("2", "播放音频"),

    // 链接分享分割字符
    CONTENT_TYPE_LINKSHARE("link=", "链接分享"),

    /**
     * 消息类型 私信
     */
    MSG_TYPE_SINGLE("0", "私信"),
    /**
     * 群聊、组
     */
    MSG_TYPE_GROUP("1", "群聊、组"),
    /**
     * 云企业
     */
    MSG_TYPE_COM("2", "云企业消息"),
    /**
     * 设备
     */
    MSG_TYPE_DEVICE("2", "设备消息"),
    /**
     * 设备报警
     */
    MSG_TYPE_DEVICE_ALARM("3", "设备报警消息"),
    /**
     * sos
     */
    MSG_TYPE_SOS_CALL("4", "sos呼叫消息"),
    /**
     * 取消sos
     */
    MSG_TYPE_SOS_CANCEL("5", "取消sos"),
    /**
     * 系统消息
     */
    MSG_TYPE_SYSTEM("6", "系统消息"),
    /**
     * 公众通
     */
    MSG_TYPE_PUBLIC_ACCESS("8", "公众通"),
    /**
     * 设备指令
     */
    MSG_TYPE_DEVICE_COMMAND("9", "设备指令"),
    /**
     * 公众通指令消息
     */
    MSG_TYPE_PUBLIC_ACCESS_COMMAND("10", "公众通指令消息"),
    /**
     * 添加好友申请
     */
    MSG_TYPE_ADD_FRIEND_REQUEST("11", "添加好友申请"), /**
     * 添加好友成功 消息
     */
    MSG_TYPE_ADD_FRIEND_SUCCESS("12", "添加好友成功"),

    /**
     * 机器人聊天
     */
    MSG_TYPE_ROBOT_CHAT("13", "机器人聊天"),

    /**
     * 车辆聊天
     */
    MSG_TYPE_VEHICLE_CHAT("14", "车辆聊天");

    // string类型value
    private String value;

    // 对应枚举的名称
    private String name;

    /**
     * Arguments arrive as value first, then label, matching the constant declarations. The order
     * of the two assignments below does not matter.
     */
    private ChatEnum(String value, String name)
    {
        this.name = name;
        this.value = value;
    }

    /**
     * Returns the Chinese label, not the identifier that the inherited name() method gives.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Both setters change the shared constant for the whole process, so every later getter call on
     * that constant sees the new text.
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Marked final, although no constant here has its own body that could override it.
     */
    public final String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

}
