/*
 * Inflates the contact selection layout, looks up its grid view and creates an empty category
 * list. Nothing in this class fills the list or connects it to the grid.
 */
package com.talrovan.robot.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.talrovan.robot.R;
import com.talrovan.robot.view.fragment.base.BaseFragment;
import com.talrovan.robot.vo.BaseCategoryVo;

import java.util.ArrayList;
import java.util.List;

public class ContactSelectFragment extends BaseFragment {

    private GridView gridView;
    private List<BaseCategoryVo> baseCategoryVoList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_select, container, false);
        init(view);
        return view;
    }

    /**
     * Overrides the base init without calling super, so none of BaseFragment's init setup runs
     * here.
     */
    @Override
    public void init(View view) {
        gridView = (GridView) view.findViewById(R.id.gridView);
        baseCategoryVoList = new ArrayList<>();
    }

}
