/*
 * Hosts the attendance screen for one ppId and swaps fragments in a single container. A bottom bar
 * switches between clock-in and statistics, and a top tab strip chooses among three statistics
 * views. start does not open the screen at all when LocationUtil.checkGPSEnable returns false.
 * init wires the listeners and then calls requestAll, which looks up the admin flag on a worker
 * thread and only afterwards selects the clock-in item, so the bottom-bar listener always runs
 * with admin already known. Each bottom item restyles the shared header and the container padding
 * before switching fragments.
 */
package com.talrovan.robot.newactivity.cloud;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.gigamole.navigationtabstrip.NavigationTabStrip;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.ExecutorsUtils;
import com.talrovan.robot.common.utils.LocationUtil;
import com.talrovan.robot.common.utils.dbopration.DbOperation;
import com.talrovan.robot.controller.PunchCardController;
import com.talrovan.robot.interfaces.Callback;
import com.talrovan.robot.newdb.CloudCompanyVo;
import com.talrovan.robot.view.activity.base.BaseActivity;

/**
 * 考勤
 */
public class PunchCardActivity extends BaseActivity {
    public static void start(Context context, String ppId) {
        if (!LocationUtil.checkGPSEnable(context)) return;
        context.startActivity(new Intent(context, PunchCardActivity.class)
                .putExtra("ppId", ppId));
    }


    private String ppId;
    private NavigationTabStrip topNavigator;
    private BottomNavigationView navigator;
    private FrameLayout fragmentContainer;
    /**
     * The header height in pixels, used as the container's top padding on the statistics page for
     * non-admins.
     */
    private int fragmentContainerTopPadding;

    @Override
    protected void init() {
        setContentView(R.layout.activity_punchcard);
        super.init();
        ppId = getIntent().getStringExtra("ppId");
        fragmentContainer = (FrameLayout) findViewById(R.id.fragmentContainer);
        fragmentContainerTopPadding = getResources().getDimensionPixelSize(R.dimen.app_header_height);
        topNavigator = (NavigationTabStrip) findViewById(R.id.topTab);
        topNavigator.setOnTabStripSelectedIndexListener(new NavigationTabStrip.OnTabStripSelectedIndexListener() {
            @Override
            public void onStartTabSelected(String s, int i) {
                // Tabs 0, 1 and 2 map to the me, today and month statistics, each built fresh for
                // this ppId; any other index does nothing.
                switch (i) {
                    default:
                        break;
                    case 0:
                        switchFragment(PunchCardStatisticsMeFragment.newInstance(ppId));
                        break;
                    case 1:
                        switchFragment(PunchCardStatisticsTodayFragment.newInstance(ppId));
                        break;
                    case 2:
                        switchFragment(PunchCardStatisticsMonthFragment.newInstance(ppId));
                        break;
                }
            }

            @Override
            public void onEndTabSelected(String s, int i) {
            }
        });
        navigator = (BottomNavigationView) findViewById(R.id.navigator);
        // The header's right-hand button opens the attendance rules for this ppId.
        getAppHeaderComponent().setOkText("考勤规则");
        getAppHeaderComponent().setOkColor(0xFFFFFFFF);
        getAppHeaderComponent().setCallback(new Callback() {
            @Override
            public void call(Object bundle) {
                PunchCardRuleActivity.start(PunchCardActivity.this, ppId);
            }
        });
        navigator.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    default:
                        break;
                    case R.id.punchCard:
                        // ppId is parsed with 0 as the fallback; the company's name becomes the
                        // title, or "公司" when no record is found.
                        CloudCompanyVo c = DbOperation.getPublicById(Common.tryParseLong(ppId, 0L));
                        if (c != null) {
                            getAppHeaderComponent().setTitleText(c.getPubActName());
                        } else {
                            getAppHeaderComponent().setTitleText("公司");
                        }
                        getAppHeaderComponent().setTitleTextColor(0xFFFFFFFF);
                        getAppHeaderComponent().setTitleGravityLeft();
                        getAppHeaderComponent().setBlurViewBg(getResources().getColor(R.color.punchcard_blue));
                        getAppHeaderComponent().setLeftViewTintColor(0xFFFFFFFF);
                        getAppHeaderComponent().setDivider(false);
                        getAppHeaderComponent().setOkVisible(true);

                        // Clock-in hides the tab strip and lets the fragment fill the container
                        // with no padding.
                        fragmentContainer.setPadding(0, 0, 0, 0);
                        topNavigator.setVisibility(View.GONE);
                        switchFragment(PunchCardFragment2.newInstance(ppId));
                        break;
                    case R.id.statistics:
                        getAppHeaderComponent().setTitleText("统计");
                        getAppHeaderComponent().setTitleTextColor(0xFF000000);
                        getAppHeaderComponent().setTitleGravityCenter();
                        getAppHeaderComponent().setBlurViewBg(0xFFFFFFFF);
                        getAppHeaderComponent().setLeftViewTintColor(0x00000000);
                        getAppHeaderComponent().setDivider(true);
                        getAppHeaderComponent().setOkVisible(false);

                        // Admins see the tab strip and get no top padding; non-admins get no strip
                        // and a top padding of the header height.
                        if (admin) {
                            fragmentContainer.setPadding(0, 0, 0, 0);
                        } else {
                            fragmentContainer.setPadding(0, fragmentContainerTopPadding, 0, 0);
                        }
                        topNavigator.setVisibility(admin ? View.VISIBLE : View.GONE);
                        // The listener is called directly with index 0, so the "me" statistics
                        // fragment is loaded every time statistics is opened.
                        topNavigator.setTabIndex(0, true);
                        topNavigator.getOnTabStripSelectedIndexListener().onStartTabSelected("", 0);
                        break;
                }
                // Returning true lets the bottom bar show the tapped item as selected.
                return true;
            }
        });
        requestAll();
    }

    /**
     * Written on the worker thread in requestAll and read by the bottom-bar listener only after
     * the UI post that follows the write.
     */
    private boolean admin;

    private void requestAll() {
        showLoading();
        ExecutorsUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The admin lookup runs off the main thread; ppId is parsed with 0 as the
                // fallback.
                admin = new PunchCardController().isAdmin(Common.getUserMemId(), Common.tryParseLong(ppId, 0L));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // Selecting the item fires the bottom-bar listener, which loads the first
                        // fragment; until then the container stays empty.
                        navigator.setSelectedItemId(R.id.punchCard);
                    }
                });
            }
        });
    }

    private void switchFragment(Fragment fragment) {
        // Skips the swap once the activity is destroyed; commitAllowingStateLoss lets a late
        // callback replace the fragment even after state has been saved.
        if (ismDestroyed()) return;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, fragment)
                .commitAllowingStateLoss();
    }
}
