/*
 * A mutable Category with a fixed title, an expanded flag that starts false, and a list of items
 * that grows through addChild.
 */
package com.talrovan.robot.newactivity.chat.filexplorer;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于表示文件的分类
 */
public class DummyCategory implements FileExplorerFragment.Category {
    private boolean expanded = false;
    private List<FileExplorerFragment.FileItem> children = new ArrayList<FileExplorerFragment.FileItem>();
    private final String title;

    public DummyCategory(String title) {
        this.title = title;
    }

    @Override
    public String title() {
        return title;
    }

    @Override
    public boolean expanded() {
        return expanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public List<? extends FileExplorerFragment.FileItem> items() {
        // Returns the live list, so items added later through addChild show up through this same
        // reference.
        return children;
    }

    /**
     * Appends in call order with no duplicate or null check.
     */
    public void addChild(FileExplorerFragment.FileItem c) {
        children.add(c);
    }
}
