/*
 * Lets the user pick files from chat history in five tabs, each backed by its own fragment. Tab
 * selection swaps the fragment through the base class's switchFragment. Once the main message
 * queue first goes idle, tab 0 is selected programmatically. On commit, the selected items are
 * packed as Parcelables into the launching intent and returned with RESULT_OK.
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

/**
 * 按照类别选择聊天文件
 * <p>
 */
public class ChatFileExplorerActivity extends FileExplorerActivity {

    /**
     * Extra key under which the selected items are returned; callers read the result intent with
     * this key.
     */
    public static final String RES_CHAT = "res_chat";
    private CAllFragment all;
    private CImageFragment img;
    private CVideoFragment video;
    private CDocFragment doc;
    private COtherFragment other;

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ChatFileExplorerActivity.class), requestCode);
    }

    @Override
    protected void initNavigator() {

        // The fragments are created once here and reused, so switching tabs replaces the container
        // with the same instances rather than new ones.
        all = new CAllFragment();
        img = new CImageFragment();
        video = new CVideoFragment();
        doc = new CDocFragment();
        other = new COtherFragment();

        final NavigationTabStrip navigator = findViewById(R.id.topTab);

        navigator.setOnTabStripSelectedIndexListener(new NavigationTabStrip.OnTabStripSelectedIndexListener() {
            @Override
            public void onStartTabSelected(String title, int index) {

                // Indices outside 0 to 4 fall through the switch and leave the current fragment in
                // place.
                switch (index) {
                    case 0:
                        switchFragment(all);
                        break;
                    case 1:
                        switchFragment(img);
                        break;
                    case 2:
                        switchFragment(video);
                        break;
                    case 3:
                        switchFragment(doc);
                        break;
                    case 4:
                        switchFragment(other);
                        break;
                }
            }

            @Override
            public void onEndTabSelected(String title, int index) {

            }
        });

        // Defers the initial selection until the queue is idle, after this init pass; returning
        // false removes the handler, so it runs only once.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                navigator.setTabIndex(0, true);
                // Calling the listener directly guarantees the all-media fragment is attached,
                // whether or not setTabIndex notifies the listener itself.
                navigator.getOnTabStripSelectedIndexListener().onStartTabSelected("", 0);
                return false;
            }
        });
    }


    @Override
    protected void commit(ArrayList<FileExplorerFragment.FileItem> selected) {
        ArrayList<Parcelable> arrayList2 = new ArrayList<>();
        for (FileExplorerFragment.FileItem item : selected) {
            // Each selected FileItem must also be Parcelable, or this cast throws
            // ClassCastException.
            arrayList2.add((Parcelable) item);
        }
        // The incoming intent is reused as the result intent, so any extras it already carries go
        // back along with RES_CHAT.
        getIntent().putParcelableArrayListExtra(RES_CHAT, arrayList2);
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    protected String getHeaderTitle() {
        return "聊天文件";
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_file_explorer_chat;
    }
}
