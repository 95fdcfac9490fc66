/*
 * Adds to BaseVo an account, an avatar URL and bitmap, and an add-button flag, for items listed
 * under a category.
 */
package com.talrovan.robot.vo;

import android.graphics.Bitmap;

public class BaseCategoryVo extends BaseVo {

    protected String account;
    protected String headerPortraitUrl;
    private boolean hiddenAddBtn;
    private Bitmap headerPortraitBitmap;

    public BaseCategoryVo() {

    }

    /**
     * Copies every field of vo. The Bitmap reference is shared, not duplicated, so recycling it
     * affects both instances.
     */
    public BaseCategoryVo(BaseCategoryVo vo) {
        setCategory(vo.getCategory());
        setName(vo.getName());
        setAccount(vo.getAccount());
        setAddBtnShow(vo.isAddBtnShowing());
        setHeaderPortraitUrl(vo.getHeaderPortraitUrl());
        setHeaderPortraitBitmap(vo.getHeaderPortraitBitmap());
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getHeaderPortraitUrl() {
        return headerPortraitUrl;
    }

    public void setHeaderPortraitUrl(String headerPortraitUrl) {
        this.headerPortraitUrl = headerPortraitUrl;
    }

    public boolean isAddBtnShowing() {
        return hiddenAddBtn;
    }

    public void setAddBtnShow(boolean hiddenAddBtn) {
        this.hiddenAddBtn = hiddenAddBtn;
    }

    public Bitmap getHeaderPortraitBitmap() {
        return headerPortraitBitmap;
    }

    public void setHeaderPortraitBitmap(Bitmap headerPortraitBitmap) {
        this.headerPortraitBitmap = headerPortraitBitmap;
    }

}
