/*
 * Backs a list of cloud modules for one ppId and always puts a main-module entry at position 0,
 * which gets its own layout and view type, with the other modules below it. The constructor and
 * updateMyComDatas both reorder the incoming list in place and then copy it into datas. In that
 * step the module with the fixed main-module name is pulled to the front, or a new entry is built
 * if none has that name. Subclasses bind each row in initView and can call drawModuleMenus to fill
 * a row's nested grid. The grid's MenuAdapter turns a tapped item's intent URL into the screen to
 * open, passing along the shared ppId.
 */
package com.talrovan.robot.view.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.SharedPreferenceUtil;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.newactivity.cloud.ApprovalActivity;
import com.talrovan.robot.newactivity.cloud.PunchCardActivity;
import com.talrovan.robot.newadapter.base.BaseRobotAdapter;
import com.talrovan.robot.newdb.MainModuleDB;
import com.talrovan.robot.view.activity.cloud.SecondMenuListActivity;
import com.talrovan.robot.view.activity.cloud.WebAppHomeActivity;
import com.talrovan.robot.view.customeview.NoScrollGridView;
import com.talrovan.robot.view.fragment.MyComFragment3;
import com.talrovan.robot.vo.ChatMenuVo;
import com.talrovan.robot.vo.CloudMoudleVo;
import com.matrixxun.starry.badgetextview.MaterialBadgeTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class NewCloudMoudleAdapter3<T> extends BaseRobotAdapter {
    /**
     * The adapter owns this list. The caller's list is reordered and then copied in, so later
     * changes to the caller's list are not seen until updateMyComDatas is called.
     */
    protected List<T> datas = new ArrayList<>();
    Context context;
    protected long ppId;
    LayoutInflater inflater;

    /**
     * Order matters here: the sort runs on the caller's list before the copy, and init() runs last
     * so it sees datas, ppId, context and inflater already set. A subclass's own field
     * initializers have not yet run when init() is called.
     */
    public NewCloudMoudleAdapter3(final List<T> data, long mPpId, Context context) {
        sortMainModuleToFirst(data, mPpId);

        this.datas.addAll(data);
        this.ppId = mPpId;
        this.context = context;
        inflater = LayoutInflater.from(context);

        init();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Mutates data in place. The first element named as the main module is removed, its id is
     * stored through MainModuleDB, and it is reinserted at index 0. If no element matches, a new
     * CloudMoudleVo with that name is inserted, using the id MainModuleDB.querymId returns for
     * mPpId, so the list grows by one. Every element is cast to CloudMoudleVo. Example: [A, Main,
     * B] becomes [Main, A, B], and [A, B] becomes [NewMain, A, B].
     */
    private void sortMainModuleToFirst(List<T> data, long mPpId) {
        CloudMoudleVo mainModuleVo = null;

        /**
         * 寻找"企业智能机器人模块" 并将其提取出来
         */
        for (Iterator<T> it = data.iterator(); it.hasNext(); ) {
            CloudMoudleVo vo = (CloudMoudleVo) it.next();

            if ("企业智能机器人".equals(vo.getName())) {
                // 保存"企业智能机器人" 的 modId
                MainModuleDB.updateMainModuleDefaultId(vo.getId());
                // Removing through the iterator avoids ConcurrentModificationException. The break
                // stops at the first match, so any later entry with the same name stays where it
                // is.
                it.remove();
                mainModuleVo = vo;
                break;
            }
        }

        if (mainModuleVo == null) {
            mainModuleVo = new CloudMoudleVo();
            mainModuleVo.setName("企业智能机器人");
            mainModuleVo.setId(MainModuleDB.querymId(String.valueOf(mPpId)));
        }
        // Both branches insert at the front. An empty input ends up as a one-item list holding
        // only the main module.
        if (data.size() == 0) {
            data.add((T) mainModuleVo);
        } else if (data.size() > 0) {
            data.add(0, (T) mainModuleVo);
        }
    }

    /**
     * Clears datas, then reorders and copies the new list and redraws the rows. After that it
     * updates the empty view and refreshes the unread badge count for this ppId.
     */
    public void updateMyComDatas(long ppId, List<T> data, TextView emptyView, boolean isOverdue) {
        this.ppId = ppId;

        this.datas.clear();
        sortMainModuleToFirst(data, ppId);
        this.datas.addAll(data);
        this.notifyDataSetChanged();

        updateEmptyView(emptyView, isOverdue);
        // 刷新未读条数
        MyComFragment3.notifyMyComUnreadCount(context, String.valueOf(ppId));
    }

    /**
     * 更新空view
     *
     * @param emptyView
     */
    public void updateEmptyView(TextView emptyView, boolean isOvered) {
        if (emptyView != null) {
            // When the list is overdue the empty view shows regardless of the data; otherwise it
            // shows only when there are no rows. After any sort datas holds at least the main
            // module, so in the non-overdue case the view stays hidden.
            emptyView.setVisibility(isOvered ? View.VISIBLE : datas.size() == 0 ? View.VISIBLE : View.GONE);

            if (isOvered) {
                emptyView.setText(R.string.overdue_info);
            } else {
                emptyView.setText(R.string.empty_modlist);
            }
        }
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 is the main module and gets type 0, and every other row gets type 1. This matches
        // the two layouts in getLayoutRes and the count of 2 in getViewTypeCount.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View _getView(final int position, View convertView, final ViewGroup parent) {
        // convertView is ignored and a fresh view is inflated on every call, so the holder always
        // matches the layout chosen for this position.
        convertView = inflater.inflate(getLayoutRes(position), parent, false);

        ViewHolder holder = new ViewHolder(convertView);
        convertView.setTag(holder);

        initView(holder, position);

        return convertView;
    }

    /**
     * 获取布局文件
     *
     * @param position
     * @return
     */
    protected int getLayoutRes(int position) {
        return position == 0 ? R.layout.new_item_mycom_mainmodule : R.layout.new_item_mycom_module;
    }

    protected void init() {
    }

    protected void drawModuleMenus(final CloudMoudleVo vo, List<? extends ModuleMenuItem> menus, ViewHolder holder) {
        // Rows whose layout has no menu grid are left untouched. Otherwise the grid is shown only
        // for a non-empty list, which is handed to the MenuAdapter the holder attached.
        if (holder.menus != null) {
            if (menus != null && menus.size() > 0) {
                holder.menus.setVisibility(View.VISIBLE);
                ((MenuAdapter) holder.menus.getAdapter()).updateMenus(menus);
            } else {
                holder.menus.setVisibility(View.GONE);
            }
        }
    }

    public class ViewHolder {
        public View itemBg;
        public TextView title;
        public MaterialBadgeTextView unreadCount;
        public NoScrollGridView menus;
        public ImageView rightAction;

        /**
         * Looks up every view that either row layout may hold. Any view a layout lacks stays null,
         * which is why the grid adapter is attached only when the grid exists.
         */
        public ViewHolder(View itemView) {
            itemBg = itemView.findViewById(R.id.bg);
            title = (TextView) itemView.findViewById(R.id.common_item_textview);
            unreadCount = (MaterialBadgeTextView) itemView.findViewById(R.id.common_item_imageView_count_icon);

            menus = (NoScrollGridView) itemView.findViewById(R.id.menus);
            rightAction = (ImageView) itemView.findViewById(R.id.rightaction);

            if (menus != null)
                menus.setAdapter(new MenuAdapter());

        }
    }

    protected abstract void initView(ViewHolder holder, int position);

    /**
     * As an inner class it reads the outer inflater, context and current ppId. menus stays null
     * until updateMenus is called, which gives a count of zero.
     */
    class MenuAdapter extends BaseRobotAdapter {
        private List<? extends ModuleMenuItem> menus;

        private void updateMenus(List<? extends ModuleMenuItem> menus) {
            this.menus = menus;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return menus != null ? menus.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return menus.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View _getView(int position, View convertView, ViewGroup parent) {
            VH vh;
            // All menu cells share one layout, so unlike the outer adapter, recycled views and
            // their tagged VH are reused here.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.new_item_mycom_module_menu, parent, false);
                vh = new VH(convertView);
                convertView.setTag(vh);
            } else {
                vh = (VH) convertView.getTag();
            }

            final ModuleMenuItem item = menus.get(position);

            vh.title.setText(item.getTitle());

            Glide.with(convertView.getContext()).load(item.getImgUri()).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(vh.icon);
            // The listener captures this cell's item, so a recycled view gets a new listener bound
            // to its current item on every call.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String title = item.getTitle();
                    String url = item.getIntentUrl();
                    final String parent = item.getAppName();

                    // A null URL becomes an empty string so the switch does not throw
                    // NullPointerException; the empty string then falls through to default.
                    if (url == null) {
                        url = "";
                    }

                    // Four fixed codes open ApprovalActivity with the code passed on. One code
                    // opens PunchCardActivity once both location permissions are held. "0" opens a
                    // second-level menu by menu id, and any other value is used as a web URL.
                    switch (url) {
                        case "10301":   // 审批
                        case "10302":
                        case "10303":
                        case "10304":
                            ApprovalActivity.start(context, String.valueOf(ppId), item.getTitle(), url);
                            break;
                        case "20101": // 考勤打卡
                            String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

                            if (EasyPermissions.hasPermissions(context, perms)) {
                                PunchCardActivity.start(context, String.valueOf(ppId));
                            } else {
                                // Without the permissions only a request is made, with request
                                // code 24, and the punch screen is not opened on this tap. context
                                // must be an Activity for this cast to work.
                                EasyPermissions.requestPermissions((Activity) context, context.getString(R.string.need_phone_location_perm), 24, perms);
                            }
                            break;
                        case "0": { // 二级功能点路由
                            SecondMenuListActivity.start(context, item.getMenuId(), String.valueOf(ppId));
                            break;
                        }
                        default: // 其他 标准化 URL
                            ChatMenuVo webAppVo = new ChatMenuVo();
                            webAppVo.setIcon(item.getImgUri());

                            // equals is called on the app name, so a null app name throws here.
                            // Two specific app names get extra parameters added to the URL; all
                            // others use the URL unchanged.
                            if (parent.equals("人员定位")) {
                                String mqToken = SharedPreferenceUtil.openOtherToken();
                                // With no stored token a short toast is shown, and the return
                                // skips opening the web screen.
                                if (TextUtils.isEmpty(mqToken)) {
                                    ToastUtils.showToastShort(context, "token获取失败，请重新登录");
                                    return;
                                }
                                webAppVo.setMenuValue(url + "?xinruikcAuth=" + mqToken);
                            } else if (parent.equals("安全管理")) {
                                String token = "";
                                if (title.equals("教育培训中心")) {
                                    String phone = SharedPreferenceUtil.openPhone();
                                    // The phone parameter is joined with "&", so it extends a
                                    // query string already in the URL. If the stored phone
                                    // contains "+86" its first three characters are dropped, e.g.
                                    // "+86123" becomes "123".
                                    webAppVo.setMenuValue(url + "&phone=" + (phone.contains("+86") ? phone.substring(3) : phone));
                                } else {
                                    // The token sent is the common token, an underscore, then the
                                    // current date timestamp.
                                    token = Common.getToken() + "_" + Common.getDateTimestamp();
                                    webAppVo.setMenuValue(url + "&loginuser=" + Common.getUserMemId() + "&token=" + token);
                                }
                            } else {
                                webAppVo.setMenuValue(url);
                            }

                            // Besides the icon and the built URL, the web screen also receives the
                            // ppId and the app name.
                            webAppVo.setPpId(ppId);
                            webAppVo.setName(parent);
                            WebAppHomeActivity.start(context, webAppVo);

                            break;
                    }

                }
            });

            return convertView;
        }

        private class VH {
            private ImageView icon;
            private TextView title;

            public VH(View view) {
                icon = (ImageView) view.findViewById(R.id.icon);
                title = (TextView) view.findViewById(R.id.title);
            }
        }
    }

    /**
     * 重置模块的未读条数
     *
     * @param modId
     */
    public void resetModuleUnread(String modId) {

    }
}
