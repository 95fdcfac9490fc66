/*
 * Skeleton for single-ListView screens. init sets the layout through an overridable
 * setContentView, runs the base init, finds the list and adds an optional header. The subclass
 * must call initList after init. initList fetches data (by default just the current data field),
 * stores it, builds an adapter (ChatItemAdapter by default), attaches it to the list, then calls
 * the listenerListView hook. updateView only disposes the subscription and stores the new list; it
 * does not touch the adapter.
 */
package com.talrovan.robot.view.activity.base;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.talrovan.robot.R;
import com.talrovan.robot.view.adapter.BaseItemAdapter;
import com.talrovan.robot.view.adapter.ChatItemAdapter;
import com.talrovan.robot.vo.BaseVo;

import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * 列表数据<br>
 * 继承自BaseActivity
 */
@Deprecated
public abstract class BaseListActivity extends BaseActivity {

    /**
     * ListView组件
     */
    protected ListView listView;
    /**
     * 列表适配器
     */
    private BaseItemAdapter itemAdapter;
    /**
     * 组件数据
     */
    protected List<BaseVo> data;

    /**
     * 更新数据，列表重新设置数据
     */
    @Override
    public void updateView(List<BaseVo> data,
                           Disposable d) {
        super.updateView(data, d);
        this.data = data;
    }

    @Override
    public void init() {
        setContentView();
        super.init();
        listView = (ListView) findViewById(R.id.list_view);
        // 头部
        int headerId = getListViewHeader();
        // An id of 0 or less skips the header. The default returns layout_group_header, so
        // subclasses override getListViewHeader to change or drop it. Inflating with the list as
        // parent but not attaching it gives the header the list's layout params, and addHeaderView
        // adds it.
        if (headerId > 0) {
            View view = LayoutInflater.from(this).inflate(headerId, listView, false);
            listView.addHeaderView(view);
        }
    }

    /**
     * 列表布局
     */
    protected void setContentView() {
        setContentView(R.layout.activity_base_list);
    }

    /**
     * 列表 加载 监听
     */
    protected void initList() {
        List<BaseVo> data = initData();
        setData(data);
        // After setData, this.data is the list initData returned.
        BaseItemAdapter adapter = initAdapter(this.data);
        setItemAdapter(adapter);
        setAdapter();
        listenerListView();
    }

    /**
     * 适配器
     */
    protected BaseItemAdapter initAdapter(List<BaseVo> data) {
        return new ChatItemAdapter(this, data);
    }

    /**
     * 数据源
     */
    protected List<BaseVo> initData() {
        return getData();
    }

    protected void listenerListView() {

    }

    /**
     * 适配器
     */
    protected void setAdapter() {
        listView.setAdapter(getItemAdapter());
    }

    public ListView getListView() {
        return listView;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public BaseItemAdapter getItemAdapter() {
        return itemAdapter;
    }

    public void setItemAdapter(BaseItemAdapter itemAdapter) {
        this.itemAdapter = itemAdapter;
    }

    public List<BaseVo> getData() {
        return data;
    }

    public void setData(List<BaseVo> data) {
        this.data = data;
    }

    /**
     * 获取头部布局
     */
    protected int getListViewHeader() {
        return R.layout.layout_group_header;
    }
}
