package com.talrovan.robot.vo;

import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.newdb.CloudCompanyVo;
import com.talrovan.robot.newdb.DZRMemberDB;
import com.talrovan.robot.newdb.PhonePerson;

import java.io.Serializable;

public class ChatShareLinkVo implements Serializable {
    /**
     * A person-card share carries only url; title, content and imageUrl stay null.
     */
    public static ChatShareLinkVo newCardShare(final String card){
        ChatShareLinkVo card_vo = new ChatShareLinkVo();
        //名片类型的share的url是：dzr://+名片id
        card_vo.setUrl(PREFIX_PERSON+card);
        return card_vo;
    }
    public static ChatShareLinkVo newCloudCardShare(final String card){
        ChatShareLinkVo card_vo = new ChatShareLinkVo();
        //名片类型的share的url是：cld://+名片id
        card_vo.setUrl(PREFIX_CLOUD+card);
        return card_vo;
    }
    public static ChatShareLinkVo newTextShare(final String content){
        ChatShareLinkVo shareLinkVo = new ChatShareLinkVo();
        shareLinkVo.url = PREFIX_TEXT;
        shareLinkVo.content = content;
        return shareLinkVo;
    }
    /**
     * Copies the address into title, the file name into content and the file path into imageUrl;
     * covert reads the same fields back.
     */
    public static ChatShareLinkVo newLocationShare(MapLocationInfoVo locationinfo){
        ChatShareLinkVo shareLinkVo = new ChatShareLinkVo();
        shareLinkVo.url = PREFIX_LOC;
        shareLinkVo.title=locationinfo.getAddress();
        shareLinkVo.content=locationinfo.getFileName();
        shareLinkVo.imageUrl=locationinfo.getFilePath();
        shareLinkVo.lat=locationinfo.getLat();
        shareLinkVo.lng=locationinfo.getLng();
        return shareLinkVo;
    }
    public static ChatShareLinkVo newLinkShare(final String title,final String description,final String icon,final String url){
        ChatShareLinkVo shareLinkVo = new ChatShareLinkVo();
        shareLinkVo.url = url;
        shareLinkVo.title = title;
        shareLinkVo.content = description;
        shareLinkVo.imageUrl = icon;
        return shareLinkVo;
    }
    /**
     * Every PREFIX_ constant below is exactly six characters long, which getPrefix, trimPrefix and
     * toCardString rely on when they cut url at PREFIX_LEN.
     */
    public static final int PREFIX_LEN = 6;
    public static final String PREFIX_PERSON = "dzr://";
    public static final String PREFIX_CLOUD = "cld://";
    public static final String PREFIX_TEXT="txt://";
    public static final String PREFIX_IMG = "img://";
    public static final String PREFIX_LOC = "loc://";

    public static MapLocationInfoVo covert(ChatShareLinkVo share){
        MapLocationInfoVo info=new MapLocationInfoVo(share.imageUrl,share.content,share.title,share.lat,share.lng);
        return info;
    }
    private String title;
    private String content;
    private double lat;
    private double lng;

    private String url;
    private String imageUrl;

    /**
     * Returns null instead of throwing when url is null or shorter than six characters.
     */
    public String getPrefix(){
        if(url==null || url.length() < PREFIX_LEN){
            return null;
        }
        return url.substring(0, PREFIX_LEN);
    }
    /**
     * No guard here: url must be non-null and at least six characters long, or substring throws.
     */
    public String trimPrefix(){
        return url.substring(PREFIX_LEN);
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public String getImageUrl() {
        return imageUrl;
    }
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    public String toCardString(){
        String prefix = url.substring(0, PREFIX_LEN);
        String content = url.substring(PREFIX_LEN);
        switch(prefix){
            //除云名片外都按个人名片处理
            default:
                if(content.startsWith("+")){
                    PhonePerson person = PhonePerson.query(content);
                    // A null name or avatar comes back null from jsonEscape, and String.format
                    // writes it as the text null inside the quotes.
                    return String.format("{\"id\":\"%s\",\"name\":\"%s\",\"avatar\":\"%s\"}",
                            jsonEscape(content), jsonEscape(person.getName()), jsonEscape(person.getAvatar()));
                } else {
                    DZRMemberDB member = DZRMemberDB.queryByMemId(content);
                    return String.format("{\"id\":\"%s\",\"name\":\"%s\",\"avatar\":\"%s\"}",
                            jsonEscape(content), jsonEscape(member.getName()), jsonEscape(member.getAvatar()));
                }

            case PREFIX_CLOUD:
                CloudCompanyVo company = CloudCompanyVo.queryByPPID(Common.tryParseLong(content, -1L));
                return String.format("{\"id\":\"%s\",\"name\":\"%s\",\"avatar\":\"%s\",\"iscloud\":\"1\"}",
                        jsonEscape(content), jsonEscape(company.getPubActName()), jsonEscape(company.getAvatar()));

        }
    }
    public String toTextString(){
        if(PREFIX_TEXT.equals(url))
            return content;
        return "";
    }
    private static String jsonEscape(String s){
        if(s==null)
            return null;
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.toString();
    }

}
