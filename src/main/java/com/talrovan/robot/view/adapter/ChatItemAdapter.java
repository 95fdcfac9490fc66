/*
 * Shows users as chat-list rows with a rounded avatar, name and account, and tapping a row toasts
 * that user's account. Each element of data must be a UserVo, or the cast in _getView throws
 * ClassCastException.
 */
package com.talrovan.robot.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.view.component.RoundRectImageView;
import com.talrovan.robot.vo.BaseVo;
import com.talrovan.robot.vo.UserVo;

import java.util.List;

/**
 * 聊天列表条目适配器
 */
public class ChatItemAdapter extends BaseItemAdapter {

    static class ViewHolder {
        public RoundRectImageView imageView;//圆角头像
        public TextView info;//账号
        public TextView title;//姓名
    }

    public ChatItemAdapter(Context context, List<BaseVo> data) {
        super(context, data);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View _getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Views are looked up once, when a row is first inflated, and cached in a ViewHolder
            // kept as the view's tag; recycled rows read them back from the tag.
            view = inflater.inflate(R.layout.adapter_chat_item, null);
            viewHolder.imageView = (RoundRectImageView) view.findViewById(R.id.image_view);
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.info = (TextView) view.findViewById(R.id.info);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // Final so the click listener created below can capture it.
        final UserVo user = (UserVo) data.get(position);
        // Falls back to the userdenormal drawable for the avatar.
        viewHolder.imageView.setUrl(user.getHeaderPortraitUrl(), R.drawable.userdenormal);
        viewHolder.title.setText(user.getName());
        viewHolder.info.setText(user.getAccount());
        // A new listener is set on each bind, so the toast shows the account of the user currently
        // bound to this row, not a recycled one.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inflater was built from the constructor's context, so the toast uses that
                // context.
                ToastUtils.showToastShort(inflater.getContext(), user.getAccount());
            }
        });
        return view;
    }
}
