package com.talrovan.robot.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talrovan.robot.R;
import com.talrovan.robot.common.constant.Constant;
import com.talrovan.robot.newadapter.base.BaseRobotAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base list of cloud modules for one ppId. Subclasses fill each row in initView.
 */
public abstract class NewCloudMoudleAdapter extends BaseRobotAdapter {
    protected List datas = new ArrayList();
    protected long ppId;
    Context context;
    LayoutInflater inflater;

    public NewCloudMoudleAdapter(List infos, long ppId, Context context) {
        // The references are copied into the adapter's own list, so later adds or removes on infos
        // don't change it.
        this.datas.addAll(infos);
        this.ppId = ppId;
        this.context = context;
        inflater = LayoutInflater.from(context);
        // init runs once all fields are set, and again on each updateDatas, so subclasses can
        // rebuild derived state there.
        init();
    }

    protected void init() {

    }

    protected int getLayoutRes() {
        return R.layout.new_item_with_menu;
    }

    public void updateDatas(List infos, long ppId) {
        this.ppId = ppId;

        // A new list replaces the old one, so init sees only the new data before the redraw.
        datas = new ArrayList();
        datas.addAll(infos);

        init();
        notifyDataSetChanged();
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

    protected abstract void initView(ViewHolder holder, int position);

    public class ViewHolder {
        public ImageView avatar;
        public TextView title;
        public TextView text;
        public TextView time;
        public ImageView warn;
        public TextView unreadCount;
        public ConstraintLayout headLayout;
        public GridView gridView;

        public ViewHolder(View view) {
            avatar = (ImageView) view.findViewById(R.id.common_item_image);
            title = (TextView) view.findViewById(R.id.common_item_textview);
            text = (TextView) view.findViewById(R.id.common_item_msg_info);
            time = (TextView) view.findViewById(R.id.commone_item_tv_time);
            warn = (ImageView) view.findViewById(R.id.warn_icon);
            unreadCount = (TextView) view.findViewById(R.id.common_item_imageView_count_icon);
            headLayout = (ConstraintLayout) view.findViewById(R.id.common_item_three_relativelayout);
            gridView = (GridView) view.findViewById(R.id.grid);
        }
    }

    public static class GridViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView unread;
    }

    public class GridItemAdapter extends BaseRobotAdapter {
        List<ModuleMenuItem> datas;

        public GridItemAdapter(List<ModuleMenuItem> datas) {
            this.datas = datas;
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
            GridViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_griditem, parent, false);
                holder = new GridViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.grid_icon);
                holder.title = (TextView) convertView.findViewById(R.id.grid_title);
                holder.unread = (TextView) convertView.findViewById(R.id.common_item_imageView_count_icon);
                convertView.setTag(holder);
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }

            ModuleMenuItem info = (ModuleMenuItem) getItem(position);
            holder.title.setText(info.getTitle());
            // A null URI becomes empty so startsWith works. URIs starting with http, including
            // https, load through Glide. Any other URI uses a bundled icon chosen from the title.
            String uri = info.getImgUri() == null ? "" : info.getImgUri();
            if (uri.startsWith("http")) {
                Glide.with(context).load(uri).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.icon);
            } else {
                holder.icon.setImageResource(Constant.getMenuResID5(info.getTitle()));
            }

            // Only the last grid cell shows the unread badge. getUnreadCount is 0 here, so the
            // badge stays hidden unless a subclass overrides it.
            if (position == getCount() - 1) {
                if (getUnreadCount() > 0) {
                    holder.unread.setVisibility(View.VISIBLE);
                    // Appending "" turns the count into text, because setText(int) would treat the
                    // number as a resource id.
                    holder.unread.setText(getUnreadCount() + "");
                } else {
                    holder.unread.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        /**
         * Override this to supply the badge count for the last cell.
         */
        protected int getUnreadCount(){
            return 0;
        }
    }


}
