/*
 * Lists the cloud companies the user follows, grouped into categories by CategoryActivity. Local
 * rows come from DbOperation, and getRemoteData starts a request through GroupHttpController.
 * updateViewByList converts a received list, stores it and regroups it on a background thread,
 * then swaps it in on the UI thread. Opened by start2switch, the screen picks the current company
 * and closes; opened by start, a tapped company opens its page.
 */
package com.talrovan.robot.newactivity.cloud;

import android.content.Context;
import android.content.Intent;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.dbopration.DbOperation;
import com.talrovan.robot.controller.GroupHttpController;
import com.talrovan.robot.newactivity.base.CategoryActivity;
import com.talrovan.robot.newdb.CloudCompanyVo;
import com.talrovan.robot.view.activity.cloud.AddCloudCompanyActivity;
import com.talrovan.robot.view.activity.cloud.CommonCloudCpActivity2;

import java.util.ArrayList;
import java.util.List;

public class AttentCloudActivity extends CategoryActivity {

    private static final String EXTRA_SINGLESELE = "single_select";
    private boolean singleSelect = false;
    private CloudCompanyVo lastSelectCloudVo = null;

    /**
     * Opens in single-select mode, where tapping a company makes it the current one.
     */
    public static void start2switch(Context context) {
        Intent intent = new Intent(context, AttentCloudActivity.class);
        intent.putExtra(EXTRA_SINGLESELE, true);
        context.startActivity(intent);
    }


    public static void start(Context context){
        Intent intent = new Intent(context, AttentCloudActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected CategoryAdapter getAdapter(){
        return new CategoryAdapter();
    }

    @Override
    protected List<Item> getLocalData() {

        List<Item> data = new ArrayList<>();
        data.addAll(DbOperation.getAllAttentionCompany());

        // Grouping uses generateCategoryData, the same step the remote path uses, so both paths
        // produce rows in the same shape.
        return generateCategoryData(data);
    }

    @Override
    protected void getRemoteData() {
        showLoading();
        new GroupHttpController(this).getAllAttentClouds2();
    }

    /**
     * Expects a list of CloudCompanyVo3, and the cast fails on other element types. A null list
     * only hides loading and keeps the old rows. Conversion, the database save and grouping run on
     * a new thread, off the UI thread.
     */
    @Override
    public void updateViewByList(List<?> res) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (res != null) {
                    List<CloudCompanyVo> updateCiops = new ArrayList<CloudCompanyVo>();

                    for (CloudCompanyVo.CloudCompanyVo3 vo3 : (List<CloudCompanyVo.CloudCompanyVo3>)res){
                        updateCiops.add(vo3.toVo1());
                    }
                    CloudCompanyVo.saveAttentDBs(updateCiops);

                    List<Item> latestItems = new ArrayList<Item>();
                    for (int i = 0; i < updateCiops.size(); i++) {
                        latestItems.add(updateCiops.get(i));
                    }
                    final List<Item> processed = generateCategoryData(latestItems);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            // The new list replaces the displayed data only when data is the same
                            // object as orignData; otherwise data is left alone and only orignData
                            // takes the new list.
                            boolean same = orignData == data;
                            orignData = processed;
                            if (same) {
                                data = processed;
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                        }
                    });
                }
            }
        }).start();

    }

    @Override
    protected void init() {
        super.init();
        setResumeRefresh(true);

        singleSelect = getIntent().getBooleanExtra(EXTRA_SINGLESELE, false);
        // Only the title differs between modes; the add button below, which opens
        // AddCloudCompanyActivity, is set up in both.
        if (singleSelect) {
            setAppHeaderComponentTitle(R.string.switch_my_cloud);
        } else {
            setAppHeaderComponentTitle(R.string.cloud_attented);
        }


        getAppHeaderComponent().setOkText(getString(R.string.add));
        getAppHeaderComponent().setCallback(new com.talrovan.robot.interfaces.Callback() {
            @Override
            public void call(Object o) {
                Intent intent = new Intent(AttentCloudActivity.this, AddCloudCompanyActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onEntryClick(int position) {
        // Rows are either RemoteSearch entries, which open the remote search with their text, or
        // CloudCompanyVo; any other item type fails the cast.
        Object o = adapter.getItem(position);
        if (o instanceof RemoteSearch) {
            AddCloudCompanyActivity.startSearch(this, ((RemoteSearch) o).content());
        } else {

            lastSelectCloudVo = (CloudCompanyVo) o;

            if (singleSelect) {
                // Stores getPubActId() through Common.setMyCom and closes at once.
                Common.setMyCom(lastSelectCloudVo.getPubActId());
                finish();
            }else{
                CommonCloudCpActivity2.start(context, lastSelectCloudVo);
            }

        }
    }

    @Override
    protected boolean pullRefreshable() {
        return true;
    }

    @Override
    protected int getCategoryView() {
        return R.layout.item_zonecode_category;
    }

    @Override
    protected int getEntryView() {
        return R.layout.new_item_public;
    }

}
