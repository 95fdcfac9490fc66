/*
 * Mutable share payload whose type is fixed at construction; url, title, text and image path are
 * set afterwards and stay null until then.
 */
package com.talrovan.robot.wxapi;

/**
 * 分享到微信/微博/QQ 的内容。shareType 0 为链接（带应用图标），1、2 为带本地图片（imagePath）。
 */
public class ShareContent {
    /**
     * Final, so a ShareContent cannot change type; build a new one for another type.
     */
    private final int shareType;
    private String shareUrl;
    private String title;
    private String text;
    private String imagePath;

    /**
     * Any int is accepted; no check limits shareType to the values the class comment lists.
     */
    public ShareContent(int shareType) {
        this.shareType = shareType;
    }

    public int getShareType() {
        return shareType;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
