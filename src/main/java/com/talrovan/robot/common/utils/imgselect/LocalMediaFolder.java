package com.talrovan.robot.common.utils.imgselect;

import java.util.List;

/**
 * 本地媒体文件夹
 */
public class LocalMediaFolder {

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
}
