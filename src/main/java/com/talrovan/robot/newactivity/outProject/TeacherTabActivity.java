/*
 * Hosts a screen with a bottom navigation bar whose three tabs each restyle the shared app header
 * and reset the fragment container's padding. Callers launch it through start, which passes an id
 * string as the "ppId" extra, and init reads that extra back after the layout and base setup are
 * in place. The tab handler itself swaps no fragment. It only changes the header title, colours,
 * divider and OK-view visibility. init ends by selecting the map tab, so the header is configured
 * on first display.
 */
package com.talrovan.robot.newactivity.outProject;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talrovan.robot.R;
import com.talrovan.robot.view.activity.base.BaseActivity;

public class TeacherTabActivity extends BaseActivity {


    private FrameLayout fragmentContainer;
    private BottomNavigationView navigator;
    private String ppId;

    /**
     * Static launcher. The extra key must match the one init reads, and a null ppId is stored and
     * read back as null.
     */
    public static void start(Context context, String ppId) {
        Intent starter = new Intent(context, TeacherTabActivity.class);
        starter.putExtra("ppId", ppId);

        context.startActivity(starter);
    }

    @Override
    protected void init() {
        // The content view is set before calling the base init, so the base setup runs with this
        // layout already in place.
        setContentView(R.layout.activity_teachertab);
        super.init();
        ppId = getIntent().getStringExtra("ppId");

        fragmentContainer = (FrameLayout) findViewById(R.id.fragmentContainer);

        navigator = (BottomNavigationView) findViewById(R.id.navigator);
        // Each case sets the same seven header properties, so switching tabs never leaves the
        // previous tab's styling behind. Returning true shows the tapped item as selected.
        navigator.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.teacherMap: {
                        getAppHeaderComponent().setTitleText("地图");
                        getAppHeaderComponent().setTitleTextColor(Color.BLACK);
                        getAppHeaderComponent().setTitleGravityCenter();
                        getAppHeaderComponent().setBlurViewBg(Color.WHITE);
                        // Map tab only: the left view is tinted with the punchcard_blue colour
                        // resource, the divider is hidden and the OK view is shown.
                        getAppHeaderComponent().setLeftViewTintColor(getResources().getColor(R.color.punchcard_blue));
                        getAppHeaderComponent().setDivider(false);
                        getAppHeaderComponent().setOkVisible(true);
                        fragmentContainer.setPadding(0, 0, 0, 0);

                        break;

                    }

                    case R.id.teacherNew: {
                        getAppHeaderComponent().setTitleText("资讯");
                        getAppHeaderComponent().setTitleTextColor(Color.BLACK);
                        getAppHeaderComponent().setTitleGravityCenter();
                        getAppHeaderComponent().setBlurViewBg(Color.WHITE);
                        // Both non-map tabs pass a tint of 0 here instead of the blue used on the
                        // map tab.
                        getAppHeaderComponent().setLeftViewTintColor(0);
                        getAppHeaderComponent().setDivider(true);
                        getAppHeaderComponent().setOkVisible(false);
                        fragmentContainer.setPadding(0, 0, 0, 0);

                        break;
                    }

                    case R.id.teacherWo: {
                        getAppHeaderComponent().setTitleText("我");
                        getAppHeaderComponent().setTitleTextColor(Color.BLACK);
                        getAppHeaderComponent().setTitleGravityCenter();
                        getAppHeaderComponent().setBlurViewBg(Color.WHITE);
                        getAppHeaderComponent().setLeftViewTintColor(0);
                        getAppHeaderComponent().setDivider(true);
                        getAppHeaderComponent().setOkVisible(false);
                        fragmentContainer.setPadding(0, 0, 0, 0);

                        break;
                    }
                }

                // True is also returned for ids matched by no case, so such an item becomes
                // selected with the header left unchanged.
                return true;
            }
        });

        // Selecting in code fires the listener set above, which applies the map-tab header styling
        // at startup. This call must therefore come after the listener is registered.
        navigator.setSelectedItemId(R.id.teacherMap);

    }
}
