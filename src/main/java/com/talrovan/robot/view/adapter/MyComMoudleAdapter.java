/*
 * Binds each CloudMoudleVo row in four steps: the title comes from the name, and the unread badge
 * comes from the latest-chat record for this ppId and module id. The menu grid is drawn only when
 * the item is a ModuleVo. A tap opens CloudBusinessChatActivity for that module. ModuleVo and
 * MenuVo are the server item and menu shapes, and MenuVo exposes its fields through
 * ModuleMenuItem.
 */
package com.talrovan.robot.view.adapter;

import android.content.Context;
import android.view.View;

import com.talrovan.robot.newdb.LatestChatDB;
import com.talrovan.robot.view.activity.cloud.CloudBusinessChatActivity;
import com.talrovan.robot.vo.CloudMoudleVo;

import java.util.List;

/**
 * 我的企业的模块列表：每个模块一行（未读数、菜单格子），点行进入该模块的会话。
 */
public class MyComMoudleAdapter extends NewCloudMoudleAdapter3<CloudMoudleVo> {

    public MyComMoudleAdapter(List<CloudMoudleVo> data, long ppId, Context context) {
        super(data, ppId, context);
    }

    @Override
    protected void initView(ViewHolder holder, int position) {
        // vo is final so the click listener below captures this row's own item, not whatever the
        // holder is later rebound to.
        final CloudMoudleVo vo = datas.get(position);
        holder.title.setText(vo.getName());
        // The lookup runs on every bind, keyed by ppId as a string plus the module id.
        LatestChatDB latest = LatestChatDB.queryLatestModule(String.valueOf(ppId), vo.getId());
        // A missing record counts as zero unread.
        holder.unreadCount.setBadgeCount(latest == null ? 0 : latest.getUnreadCount());
        // 机器人行（首行）没有菜单
        drawModuleMenus(vo, vo instanceof ModuleVo ? ((ModuleVo) vo).menus : null, holder);
        holder.itemBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(CloudBusinessChatActivity.getCloudIntent(getContext(), ppId, vo.getId(), vo.getName()));
            }
        });
    }

    /**
     * 服务器给的模块：id、名称和菜单。
     */
    public static class ModuleVo extends CloudMoudleVo {
        /**
         * Read directly by the enclosing adapter's initView, which Java allows for a nested
         * class's private field.
         */
        private List<MenuVo> menus;
    }

    /**
     * 模块的一个菜单：intentUrl 决定点开什么，appName 是所属模块名。
     */
    public static class MenuVo implements ModuleMenuItem {
        private String menuId;
        private String title;
        private String intentUrl;
        private String imgUri;
        private String appName;

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getIntentUrl() {
            return intentUrl;
        }

        @Override
        public String getMenuId() {
            return menuId;
        }

        @Override
        public String getImgUri() {
            return imgUri;
        }

        @Override
        public String getAppName() {
            return appName;
        }
    }
}
