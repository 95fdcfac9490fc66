/*
 * Shows the user's selectable contacts grouped under category headers, in one of two modes chosen
 * by the "share" argument. In share mode, tapping a contact sends the pending shared content to
 * that contact and closes the screen. Otherwise, taps toggle each contact's selection, and an
 * "all" row toggles every contact not already present. Contacts are fetched through
 * ContactHttpController, grouped on a background thread in updateViewByList, then swapped in on
 * the UI thread. Every selection change recounts through
 * SelectGroupMemberActivity.refreshSelectCount.
 */
package com.talrovan.robot.newactivity.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.CommonItem3Util;
import com.talrovan.robot.controller.ContactHttpController;
import com.talrovan.robot.newactivity.base.CategoryActivity;
import com.talrovan.robot.newactivity.base.CategoryFragment;
import com.talrovan.robot.view.activity.chat.ChatActivity;

import java.util.ArrayList;
import java.util.List;

public class SelectDZRFriFragment extends CategoryFragment {

    /**
     * True in share mode; it decides row enablement, checkbox visibility, click behaviour and
     * whether the "all" row is wired.
     */
    private boolean shareContent;

    private View allLayout;
    private ImageView allSelect;

    /**
     * The flag travels in the arguments bundle under "share" so that init can read it back.
     */
    public static SelectDZRFriFragment newInstance(boolean shareContent) {
        SelectDZRFriFragment fragment = new SelectDZRFriFragment();
        Bundle args = new Bundle();
        args.putBoolean("share", shareContent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void init(View view) {
        // A missing "share" key falls back to false, which gives selection mode.
        shareContent = getArguments().getBoolean("share", false);
        super.init(view);

        allLayout = view.findViewById(R.id.allLayout);
        allSelect = (ImageView)allLayout.findViewById(R.id.select);
        // In share mode the "all" row gets no listener and keeps its layout defaults.
        if(!shareContent) {
            CommonItem3Util.setAllChecked(allSelect, false);
            allLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only contact entries that do not already exist are collected, so headers and
                    // existing members are never toggled; for example, five contacts with two
                    // existing pass three to allSelectClick.
                    List checks = new ArrayList();
                    for(CategoryActivity.Item item: data) {
                        if(!item.isCategory()) {
                            SelectedMemberActivity.DZR dzr = (SelectedMemberActivity.DZR) item;
                            if(!dzr.alreadyExists())
                                checks.add(dzr);
                        }
                    }
                    // The list is redrawn and the count refreshed only when allSelectClick returns
                    // true.
                    if(CommonItem3Util.allSelectClick(getContext(), allSelect, checks)) {
                        adapter.notifyDataSetChanged();
                        refreshSelectCount();
                    }
                }
            });
        }
    }

    @Override
    protected CategoryAdapter getAdapter() {
        return new CategoryAdapter() {
            @Override
            public boolean isEnabled(int position) {
                // Because && short-circuits, the DZR cast runs only when super.isEnabled is true.
                // In selection mode, a contact row is enabled only if clickAble(); in share mode
                // every enabled row stays enabled.
                return super.isEnabled(position)
                        && (shareContent || ((SelectedMemberActivity.DZR)getItem(position)).clickAble());
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view;
                // View type 0 is a category header; it reuses convertView and binds it through the
                // item itself.
                if (getItemViewType(position) == 0) {
                    if (convertView == null)
                        convertView = LayoutInflater.from(getContext()).inflate(getCategoryView(), parent, false);
                    ((CategoryActivity.Item) data.get(position)).initViewHolder(convertView);
                    view = convertView;
                } else {
                    CommonItem3Util.VH_Employee vh = (CommonItem3Util.initSelectEmployeeVH(getContext(), convertView, parent, (SelectedMemberActivity.DZR) data.get(position), false));
                    view = vh.self;
                    // Share mode has nothing to tick, so the checkbox is hidden.
                    if (shareContent) {
                        vh.select.setVisibility(View.GONE);
                    }
                }
                return view;
            }
        };
    }

    @Override
    protected List<CategoryActivity.Item> getLocalData() {
        // Nothing is cached locally, so the list stays empty until getRemoteData delivers.
        return new ArrayList<>();
    }

    @Override
    protected void getRemoteData() {
        // The matching hideLoading call happens in the UI-thread runnable posted by
        // updateViewByList.
        showLoading();
        new ContactHttpController(this).getMySelectableContactsNoLoading(null);
    }

    @Override
    public void updateViewByList(final List<?> list) {
        super.updateViewByList(list);
        // Copying and grouping run off the UI thread; only the final swap touches views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (list != null) {
                    final List listdata = new ArrayList();
                    for (int i = 0; i < list.size(); i++) {
                        CategoryActivity.Item item = (CategoryActivity.Item) list.get(i);
                        listdata.add(item);
                    }
                    // 生成分类数据
                    final List data = generateCategoryData(listdata);
                    Activity activity = getActivity();
                    // If the fragment is detached before grouping ends, the result is dropped.
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            // showData is true only when the visible list is still the original
                            // list object. orignData is replaced either way, but a different list
                            // on display (such as a filtered one) is left untouched.
                            boolean showData = orignData == SelectDZRFriFragment.this.data;
                            orignData = data;
                            if (showData) {
                                SelectDZRFriFragment.this.data = data;
                                adapter.notifyDataSetChanged();
                                if(!shareContent) {
                                    // The "all" row is shown only when the new data holds at least
                                    // one row.
                                    if(SelectDZRFriFragment.this.data.size()>0) {
                                        allLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        allLayout.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void onEntryClick(int position) {
        CategoryActivity.Item item = (CategoryActivity.Item) adapter.getItem(position);
        if(item instanceof SelectedMemberActivity.DZR) {
            SelectedMemberActivity.DZR dzr = (SelectedMemberActivity.DZR)item;
            if(shareContent) {
                // The content comes from SelectGroupMemberActivity.shareContent; after one send
                // the hosting activity finishes.
                ChatActivity.share2Friend(getContext(), SelectGroupMemberActivity.shareContent, dzr.getMainName(), dzr.getMemId(), dzr.getAvatar());
                finishActivity();
            } else {
                dzr.setSelected(!dzr.selected());
                adapter.notifyDataSetChanged();
                refreshSelectCount();
            }
        }
    }

    private void refreshSelectCount() {
        SelectGroupMemberActivity.refreshSelectCount(getContext());
    }

    /**
     * Set on the first pause and never cleared, so every later resume redraws the rows from the
     * items' current state.
     */
    boolean paused = false;
    @Override
    public void onResume() {
        super.onResume();
        if(paused) {
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected int getCategoryView() {
        return R.layout.item_zonecode_category;
    }

    @Override
    protected int getEntryView() {
        return R.layout.new_item_employee;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_selectfri;
    }
}
