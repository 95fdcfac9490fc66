/*
 * Base adapter that the adapters in this package extend. It keeps the LayoutInflater, the context,
 * the same context cast to Activity, and the BaseVo list that rows are read from. Subclasses
 * provide row views by overriding _getView, which returns null here. The updateDataSource methods
 * replace the list or refresh the views.
 */
package com.talrovan.robot.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrovan.robot.newadapter.base.BaseRobotAdapter;
import com.talrovan.robot.vo.BaseVo;

import java.util.List;

/**
 * 基本条目适配器
 */
public class BaseItemAdapter extends BaseRobotAdapter {
    protected LayoutInflater inflater = null;
    protected Activity activity;
    protected List<BaseVo> data;
    protected Context context;

    public BaseItemAdapter(Context context, List<BaseVo> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
        // The context must be an Activity, or the constructor throws ClassCastException.
        activity = (Activity) context;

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

    /**
     * Keeps the caller's list by reference, so later changes to that list appear after the next
     * refresh.
     */
    public void updateDataSource(List<BaseVo> list) {
        this.data = list;
        notifyDataSetChanged();
    }

    public void updateDataSource() {
        notifyDataSetChanged();
    }

    /**
     * Stores the list on this adapter but notifies the adapter passed in, so only that adapter's
     * views refresh.
     */
    public void updateDataSource(List<BaseVo> list, BaseCategoryItemAdapter adapter) {
        this.data = list;
        adapter.notifyDataSetChanged();
    }

    @Override
    public View _getView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}
