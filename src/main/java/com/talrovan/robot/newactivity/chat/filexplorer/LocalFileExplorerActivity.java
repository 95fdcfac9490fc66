/*
 * Activity for picking local files, with four tabs that each switch in one FileExplorerFragment
 * subclass through the parent's switchFragment. initNavigator builds the fragments and wires the
 * tab listener, then selects the first tab once the main queue is idle. commit returns the chosen
 * items as a Parcelable list in the result intent.
 */
package com.talrovan.robot.newactivity.chat.filexplorer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.Parcelable;

import com.gigamole.navigationtabstrip.NavigationTabStrip;
import com.talrovan.robot.R;

import java.util.ArrayList;

public class LocalFileExplorerActivity extends FileExplorerActivity {

    public static final String RES_LOCAL = "res_loc";

    /**
     * The caller reads the picked items in onActivityResult for reqCode, under RES_LOCAL.
     */
    public static void start(Activity activity, int reqCode) {
        Intent starter = new Intent(activity, LocalFileExplorerActivity.class);
        activity.startActivityForResult(starter, reqCode);
    }

    private CalendarFragment calendar;
    private VideoFragment video;
    private DocumentFragment document;
    private OtherFragment other;

    @Override
    protected void initNavigator() {
        calendar = new CalendarFragment();
        video = new VideoFragment();
        document = new DocumentFragment();
        other = new OtherFragment();
        final NavigationTabStrip navigator = (NavigationTabStrip) findViewById(R.id.topTab);
        // Tab indexes 0 to 3 map to the four fragments in order; any other index does nothing.
        navigator.setOnTabStripSelectedIndexListener(new NavigationTabStrip.OnTabStripSelectedIndexListener() {
            @Override
            public void onStartTabSelected(String title, int index) {
                switch (index) {
                    case 0:
                        switchFragment(calendar);
                        break;
                    case 1:
                        switchFragment(video);
                        break;
                    case 2:
                        switchFragment(document);
                        break;
                    case 3:
                        switchFragment(other);
                        break;
                }
            }

            @Override
            public void onEndTabSelected(String title, int index) {
            }
        });
        // Runs once when the main queue is idle: it marks tab 0 and calls the listener directly
        // with index 0, so the first fragment is switched in.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                navigator.setTabIndex(0, true);
                navigator.getOnTabStripSelectedIndexListener().onStartTabSelected("", 0);
                return false;
            }
        });
    }

    @Override
    protected void commit(ArrayList<FileExplorerFragment.FileItem> res) {
        ArrayList<Parcelable> pl = new ArrayList<>();
        for (FileExplorerFragment.FileItem item : res) {
            pl.add((Parcelable) item);
        }
        getIntent().putParcelableArrayListExtra(RES_LOCAL, pl);
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_file_explorer_local;
    }

    @Override
    protected String getHeaderTitle() {
        return "本地文件";
    }

}
