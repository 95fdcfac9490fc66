/*
 * Lists groups with an avatar, a name and an optional category label. Tapping a row opens the
 * group chat. The isCategory flag, set only by the three-argument constructor, decides whether
 * labels can appear. On a tap the GroupVo is marked as a group chat, its chat title is refreshed
 * from the stored group when the database has one, and ChatActivity is started with it. Unlike the
 * base class, getItem returns the element itself.
 */
package com.talrovan.robot.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.db.GroupDB;
import com.talrovan.robot.common.utils.dbopration.DbOperation;
import com.talrovan.robot.view.activity.chat.ChatActivity;
import com.talrovan.robot.view.component.RoundRectImageView;
import com.talrovan.robot.vo.BaseVo;
import com.talrovan.robot.vo.GroupVo;

import java.util.List;

/**
 * 群聊界面适配器
 */
public class GroupItemAdapter extends BaseItemAdapter {

    static class ViewHolder {
        public RoundRectImageView imageView;//圆角头像
        public TextView category;//分类标题
        public TextView title;//群名称
        public RelativeLayout content;//内容区域
    }

    public GroupItemAdapter(Context context, List<BaseVo> data) {
        super(context, data);
    }

    /**
     * Field initializers run before any constructor body, so the three-argument constructor's
     * assignment after this(...) overrides this default of false.
     */
    private boolean isCategory = false;

    public GroupItemAdapter(Context context, List<BaseVo> data, boolean isCategory) {
        this(context, data);
        this.isCategory = isCategory;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View _getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The layout must provide image_view as a RoundRectImageView, plus title, category and
            // content views.
            view = inflater.inflate(R.layout.adapter_group_item, null);//子控件
            viewHolder.imageView = (RoundRectImageView) view.findViewById(R.id.image_view);
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.category = (TextView) view.findViewById(R.id.category);
            viewHolder.content = (RelativeLayout) view.findViewById(R.id.content);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // Each element must be a GroupVo, or this cast throws ClassCastException.
        final GroupVo groupVo = (GroupVo) data.get(position);
        // Uses the userdenormal drawable when the group avatar is missing or fails to load.
        viewHolder.imageView.setUrl(groupVo.getAvatar(), R.drawable.userdenormal);
        viewHolder.title.setText(groupVo.getName());
        // The label is shown only when isCategory is set and the category is non-empty. When
        // shown, its text is set to the category.
        if (!isCategory) {
            viewHolder.category.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(groupVo.getCategory())) {
                viewHolder.category.setVisibility(View.GONE);
            } else {
                viewHolder.category.setText(groupVo.getCategory());
                viewHolder.category.setVisibility(View.VISIBLE);
            }
        }
        // Rebinds the click listener to this row's GroupVo on every bind, so a recycled view opens
        // the right group.
        onItemClickListener(view, groupVo);
        return view;
    }

    //监听
    protected void onItemClickListener(View view, final GroupVo groupVo) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Modifies the shared GroupVo in the list, so the group-chat flag and any new
                // title stay on the item after the chat opens.
                groupVo.setIsGroupChat();
                //根据群组id查询单个群组信息
                String groupId = groupVo.getGroupId();
                GroupDB singleGroup = DbOperation.getSingleGroup(groupId);
                // When no stored group matches the id, the GroupVo keeps whatever chat title it
                // already had.
                if (singleGroup != null) {
                    groupVo.setChatTitle(singleGroup.getGroupName());
                }
                // activity is the constructor's context cast to Activity in BaseItemAdapter.
                ChatActivity.start(activity, groupVo);
            }
        });
    }
}
