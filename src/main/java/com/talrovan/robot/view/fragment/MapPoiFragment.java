/*
 * Supplies BaseListFragment with a POI list screen: it inflates the shared list layout and builds
 * a MapPoiAdapter. Once initList has run, the adapter is handed to the caller's callback.
 */
package com.talrovan.robot.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrovan.robot.R;
import com.talrovan.robot.interfaces.Callback;
import com.talrovan.robot.view.adapter.BaseItemAdapter;
import com.talrovan.robot.view.adapter.MapPoiAdapter;
import com.talrovan.robot.view.fragment.base.BaseListFragment;
import com.talrovan.robot.vo.BaseVo;

import java.util.ArrayList;
import java.util.List;

public class MapPoiFragment extends BaseListFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, and view must exist before init, because initAdapter takes
        // its context from it.
        view = inflater.inflate(R.layout.fragment_base_list, null);
        return view;
    }


    @Override
    public void init(Callback callback) {
        initList();
        // The callback receives the adapter built by initList, so callers must call init only
        // after onCreateView.
        callback.call(itemAdapter);
    }

    @Override
    protected BaseItemAdapter initAdapter(List<BaseVo> data) {
        return new MapPoiAdapter(view.getContext(), data);
    }

    @Override
    protected List<BaseVo> initData() {
        // Replaces data with a new empty list before returning getData().
        data = new ArrayList<>();
        return getData();
    }
}
