/*
 * Base for fragments that show one ListView from a common layout and hold the list data and its
 * adapter. onCreateView inflates the layout; a subclass then calls initList, which finds the
 * ListView, settles the data, builds and attaches the adapter and installs listeners, in that
 * order. Each step is a hook that a subclass can replace.
 */
package com.talrovan.robot.view.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talrovan.robot.R;
import com.talrovan.robot.interfaces.Callback;
import com.talrovan.robot.view.adapter.BaseItemAdapter;
import com.talrovan.robot.view.adapter.ChatItemAdapter;
import com.talrovan.robot.vo.BaseVo;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class BaseListFragment extends BaseFragment {
    private ListView listView;
    protected BaseItemAdapter itemAdapter;
    protected List<BaseVo> data;
    /**
     * Declared again here, so it hides the inherited field; the methods in this class read this
     * one, which onCreateView sets.
     */
    protected View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so layout parameters on the layout's root element are not
        // applied here.
        View v = inflater.inflate(R.layout.fragment_base_list, null);
        view = v;
        return v;
    }

    @Override
    public void updateView(List<BaseVo> baseVos, Disposable d) {
        super.updateView(baseVos, d);
        // Only stores the list; the adapter is not told, so the rows on screen change only once
        // the adapter is rebuilt or refreshed.
        data = baseVos;
    }

    @Override
    public void init() {
        setContentView();
        super.init();

    }

    protected void setContentView() {

    }

    /**
     * Must run after onCreateView because it reads view. By default initData returns the current
     * data, so the adapter is built on whatever updateView or setData stored, which may be null.
     */
    protected void initList() {
        listView = (ListView) view.findViewById(R.id.list_view);
        setData(initData());
        setItemAdapter(initAdapter(data));
        setAdapter();
        listenerListView();
    }

    protected void listenerListView() {

    }

    protected BaseItemAdapter initAdapter(List<BaseVo> data) {
        return new ChatItemAdapter(view.getContext(), data);
    }

    protected List<BaseVo> initData() {
        return getData();
    }

    protected void setAdapter() {
        listView.setAdapter(getItemAdapter());
    }


    /**
     * Delegates to the adapter and throws NullPointerException if initList has not created one
     * yet.
     */
    public void updateDataSource() {
        itemAdapter.updateDataSource();
    }

    public void updateDataSource(List<BaseVo> list) {
        itemAdapter.updateDataSource(list);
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

    public void init(Callback callback) {

    }
}
