/*
 * Lists the members under special attention, grouped into categories. Local rows come from
 * SpecialAttentVo.queryAllSP, remote rows from ContactHttpController, and both pass through
 * generateCategoryData before display. A remote list is stored and regrouped on a background
 * thread, then handed back to the UI thread to replace the shown data. Tapping a member opens
 * PhoneCardActivity for non-friends or NameCardActivity for friends.
 */
package com.talrovan.robot.newactivity.chat;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.CommonItem3Util;
import com.talrovan.robot.controller.ContactHttpController;
import com.talrovan.robot.newactivity.base.CategoryActivity;
import com.talrovan.robot.newdb.DZRMemberDB;
import com.talrovan.robot.newdb.SpecialAttentVo;
import com.talrovan.robot.vo.GroupVo;

import java.util.ArrayList;
import java.util.List;

public class SPAttentActivity extends CategoryActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, SPAttentActivity.class));
    }

    @Override
    protected CategoryAdapter getAdapter() {
        return new CategoryAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = null;
                if(getItemViewType(position) == 0) {
                    view = convertView == null ?
                            LayoutInflater.from(SPAttentActivity.this).inflate(getCategoryView(), parent, false) : convertView;
                    ((Item) data.get(position)).initViewHolder(view);
                } else {
                    view = CommonItem3Util.initEmployeeVH(SPAttentActivity.this, R.layout.new_item_employee_sp, convertView, parent, (DZRMemberDB)data.get(position)).self;
                }
                return view;
            }
        };
    }

    @Override
    protected List<Item> getLocalData() {
        List<DZRMemberDB> queryResult = SpecialAttentVo.queryAllSP();
        if(queryResult != null) {
            return generateCategoryData(queryResult);
        }
        return new ArrayList<>();
    }

    @Override
    protected void getRemoteData() {
        showLoading();
        new ContactHttpController(this).getAllSPAttents(false);
    }

    @Override
    public void updateViewByList(List<?> list) {
        super.updateViewByList(list);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(list != null) {
                    SpecialAttentVo.saveAllSpecialAttent((List<SpecialAttentVo>) list);
                    final List<Item> categoryItemList = new ArrayList<>();
                    for(int i = 0;i < list.size();i++) {
                        categoryItemList.add((Item) list.get(i));
                    }
                    final List<Item> processed = generateCategoryData(categoryItemList);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            // The shown list is replaced and refreshed only when data was still
                            // the same object as orignData; otherwise only orignData takes the new
                            // list.
                            boolean needRefresh = orignData == data;
                            orignData = processed;
                            if(needRefresh) {
                                data = processed;
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        }).start();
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
    protected void init() {
        super.init();
        setResumeRefresh(true);
        setAppHeaderComponentTitle("特别关注");
    }

    @Override
    protected boolean pullRefreshable() {
        return true;
    }

    @Override
    protected void onEntryClick(int position) {
        Item item = (Item)adapter.getItem(position);
        if(item instanceof DZRMemberDB) {
            DZRMemberDB contact = (DZRMemberDB)item;
            // 非亲友的 memId 为 "-1"
            if("-1".equals(contact.getMemId())) {
                GroupVo groupVo = new GroupVo();
                groupVo.setAvatar("");
                groupVo.setMemId(contact.getPhoneWithPrefix());
                groupVo.setChatTitle(contact.getName());

                PhoneCardActivity.detailInfo(this, groupVo);
            } else {
                NameCardActivity.detailInfo(context, contact.getMemId());
            }

        }
    }

    @Override
    protected String emptyHintContent() {
        return "暂无特别关注";
    }

}
