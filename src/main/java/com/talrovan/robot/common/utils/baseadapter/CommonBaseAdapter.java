/*
 * List adapter for a single row layout. getView gets a row holder from CommonViewHolder for the
 * layout and position, passes it with the item at that position to the subclass's convert to fill
 * in, and returns the holder's view.
 */
package com.talrovan.robot.common.utils.baseadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：每行用 layoutId 通过 CommonViewHolder 建立，子类在 convert 中填内容。
 */
public abstract class CommonBaseAdapter<T> extends BaseAdapter {
    protected Context mContext;
    /**
     * May be null; getCount then reports an empty list, so getItem is never reached through the
     * adapter.
     */
    protected List<T> mDatas;
    protected final int mItemLayoutId;

    public CommonBaseAdapter(Context context, List<T> datas, int itemLayoutId) {
        this.mContext = context;
        this.mDatas = datas;
        this.mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow positions rather than items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is handed to CommonViewHolder, which supplies the row view that is filled
        // and returned.
        CommonViewHolder holder = CommonViewHolder.getInstance(mContext, mItemLayoutId, position, convertView, parent);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void convert(CommonViewHolder holder, T item);
}
