package com.talrovan.robot.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.talrovan.robot.vo.BaseVo;

import java.util.List;

/**
 * 基本条目适配器
 */
public class BaseItemAdapter extends com.talrovan.robot.newadapter.BaseItemAdapter<BaseVo> {

    /**
     * context must be an Activity, or the cast throws.
     */
    public BaseItemAdapter(Context context, List<BaseVo> data) {
        super(context, data);
    }

    /**
     * Keeps the caller's list itself, not a copy; later changes to it show up on the next refresh.
     */
    public void updateDataSource(List<BaseVo> list) {
        this.data = list;
        notifyDataSetChanged();
    }

    public void updateDataSource() {
        notifyDataSetChanged();
    }

    /**
     * Notifies the adapter passed in, not this one.
     */
    public void updateDataSource(List<BaseVo> list, BaseCategoryItemAdapter adapter) {
        this.data = list;
        adapter.notifyDataSetChanged();
    }

    @Override
    public View _getView(int position, View convertView, ViewGroup parent) {
        // Subclasses must override this; the base builds no view.
        return null;
    }
}
