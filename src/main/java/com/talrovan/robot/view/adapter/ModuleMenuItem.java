package com.talrovan.robot.view.adapter;

/**
 * Menu entry shown in module grids. getIntentUrl selects what a tap opens.
 */
public interface ModuleMenuItem {
    /**
     * 菜单名
     * @return
     */
    String getTitle();

    /**
     * 菜单类型
     * @return
     */
    String getIntentUrl();

    /**
     * 菜单ID
     * @return
     */
    String getMenuId();

    /**
     * 菜单图标
     * @return
     */
    @Deprecated
    String getImgUri();

    /**
     * 所属应用名（上级菜单名）
     * @return
     */
    String getAppName();
}
