/*
 * Binds recent-chat entries, each paired with an unread count, to rows of a single layout for one
 * ppId. Subclasses fill each row in initView, and can override getLayoutRes to change the layout
 * or init for setup. The list reference is stored as given, so changes the caller makes to it
 * appear after notifyDataSetChanged.
 */
package com.talrovan.robot.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.talrovan.robot.R;
import com.talrovan.robot.newadapter.base.BaseRobotAdapter;
import com.talrovan.robot.newdb.LatestChatDB;

import java.util.List;

public abstract class PublicFragmentAdapter extends BaseRobotAdapter {
    protected List<LatestCloudChatVo> datas;
    protected Context context;
    protected long ppId;
    LayoutInflater inflater;

    /**
     * init() runs after all fields are set but before any subclass field initializers have run.
     */
    public PublicFragmentAdapter(List<LatestCloudChatVo> datas, long mPpId, Context context) {
        this.datas = datas;
        this.ppId = mPpId;
        this.context = context;
        inflater = LayoutInflater.from(context);

        init();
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
    public View _getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are recycled: a row is inflated and tagged with a new holder only when none is
        // passed in, otherwise the tagged holder is reused. initView must therefore reset every
        // view it may have changed for an earlier row.
        if (convertView == null) {
            convertView = inflater.inflate(getLayoutRes(), parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        initView(holder, position);

        return convertView;
    }

    protected int getLayoutRes() {
        return R.layout.new_item_with_menu;
    }

    protected abstract void initView(ViewHolder holder, int position);

    protected void init() {

    }

    public static class ViewHolder {
        /**
         * 图标
         */
        public ImageView avatar;
        /**
         * 标题
         */
        public TextView title;
        /**
         * 描述
         */
        public TextView text;
        /**
         * 时间
         */
        public TextView time;
        /**
         * 警告图标
         */
        public ImageView warn;
        /**
         * 未读消息条数
         */
        public TextView unreadCount;

        public ConstraintLayout headLayout;

        public Button invite;

        public ImageView sp;

        /**
         * Views missing from the inflated layout stay null, which matters if getLayoutRes is
         * overridden with a layout lacking some of these ids.
         */
        public ViewHolder(View view) {
            avatar = (ImageView) (view.findViewById(R.id.common_item_image));
            title = (TextView) (view.findViewById(R.id.common_item_textview));
            text = (TextView) (view.findViewById(R.id.common_item_msg_info));
            time = (TextView) (view.findViewById(R.id.commone_item_tv_time));
            warn = (ImageView) (view.findViewById(R.id.warn_icon));
            unreadCount = (TextView) (view.findViewById(R.id.common_item_imageView_count_icon));
            headLayout = (ConstraintLayout) (view.findViewById(R.id.common_item_three_relativelayout));
            invite = (Button) view.findViewById(R.id.stateBtn);
            sp = (ImageView) (view.findViewById(R.id.special));
        }
    }

    // 最近会话及其未读条数
    public static class LatestCloudChatVo {
        /**
         * Equality and hash code depend only on the wrapped LatestChatDB and never on unreadCount.
         * Two entries for the same chat with different counts are therefore equal, and hashCode
         * requires latestChatDB to be non-null.
         */
        private LatestChatDB latestChatDB;
        private int unreadCount;

        public LatestCloudChatVo(LatestChatDB latestChatDB, int unreadCount) {
            this.latestChatDB = latestChatDB;
            this.unreadCount = unreadCount;
        }

        public LatestChatDB getLatestChatDB() {
            return latestChatDB;
        }

        public void setLatestChatDB(LatestChatDB latestChatDB) {
            this.latestChatDB = latestChatDB;
        }

        public int getUnreadCount() {
            return unreadCount;
        }

        public void setUnreadCount(int unreadCount) {
            this.unreadCount = unreadCount;
        }

        @Override
        public int hashCode() {
            return latestChatDB.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            // Matches either a LatestChatDB.LatestCloudDB that compares equal to the wrapped
            // record, or another wrapper whose wrapped record is equal to this one.
            return (obj instanceof LatestChatDB.LatestCloudDB && obj.equals(latestChatDB)) || (obj instanceof LatestCloudChatVo && ((LatestCloudChatVo) obj).latestChatDB.equals(latestChatDB));
        }
    }
}
