/*
 * Holds one media folder's name, path, cover image path and list of LocalMedia, and also serves
 * that folder to the file explorer as a Category. The Category title is the name, and its items
 * are the same list object. getImageNum and items() both read the live list, so a null list gives
 * 0 and null respectively. The expanded flag is kept here only for the explorer to toggle.
 */
package com.talrovan.robot.common.utils.imgselect;

import com.talrovan.robot.newactivity.chat.filexplorer.FileExplorerFragment;

import java.util.List;

/**
 * 本地媒体文件夹, shown by the file explorer as one category
 */
public class LocalMediaFolder implements FileExplorerFragment.Category {

    private String name;
    private String path;
    private String firstImagePath;
    private List<LocalMedia> images;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public List<LocalMedia> getImages() {
        return images;
    }

    public void setImages(List<LocalMedia> images) {
        this.images = images;
    }

    /**
     * The count follows the list, so items added through getImages() are counted.
     */
    public int getImageNum() {
        return images == null ? 0 : images.size();
    }

    /**
     * Category state only; no folder setter touches it, so a new folder starts collapsed.
     */
    private boolean expanded;

    @Override
    public String title() {
        return name;
    }

    @Override
    public boolean expanded() {
        return expanded;
    }

    @Override
    public void setExpanded(boolean flag) {
        expanded = flag;
    }

    @Override
    public List<LocalMedia> items() {
        return images;
    }
}
