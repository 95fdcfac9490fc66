/*
 * Shows the cloud search-edit layout and adds no behaviour beyond the base activity.
 */
package com.talrovan.robot.newactivity.cloud;

import com.talrovan.robot.R;
import com.talrovan.robot.view.activity.base.BaseActivity;

public class SearchActivity extends BaseActivity {

    @Override
    protected void init() {
        setContentView(R.layout.activity_cloud_searchedit);
        super.init();
    }
}
