/*
 * Holds a card's fields, which have no setters in this class and so are filled from outside it,
 * and turns a phone-contact card into a single-chat GroupVo.
 */
package com.talrovan.robot.vo;

/**
 * 名片消息（"card=" 后的 JSON）：人员、手机联系人（id 以 "+" 开头）或云端公司（cloud）。
 */
public class ChatCardVo {
    private String id;
    private String name;
    private String avatar;
    private String iscloud;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * Only the exact string "1" counts as cloud; null or any other value gives false.
     */
    public boolean isCloud() {
        return "1".equals(iscloud);
    }

    /**
     * 手机联系人名片转成单聊对象，id 为带区号的手机号。
     */
    public GroupVo toGroupVo() {
        GroupVo groupVo = new GroupVo();
        groupVo.setMemId(id);
        groupVo.setIsSingleChat();
        groupVo.setAvatar(avatar);
        groupVo.setChatTitle(name);
        return groupVo;
    }
}
