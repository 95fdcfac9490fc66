/*
 * A category with no title that always reports expanded and ignores setExpanded.
 * FileExplorerFragment adds no header row for it and lists its items directly.
 */
package com.talrovan.robot.newactivity.chat.filexplorer;

import java.util.List;

public class NoCategory implements FileExplorerFragment.Category {

    private final List<? extends FileExplorerFragment.FileItem> children;

    public NoCategory(List<? extends FileExplorerFragment.FileItem> children) {
        this.children = children;
    }

    @Override
    public List<? extends FileExplorerFragment.FileItem> items() {
        return children;
    }

    @Override
    public String title() {
        return null;
    }

    @Override
    public boolean expanded() {
        return true;
    }

    @Override
    public void setExpanded(boolean flag) {
    }

}
