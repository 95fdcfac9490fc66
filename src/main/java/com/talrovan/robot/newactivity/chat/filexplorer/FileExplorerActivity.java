/*
 * Base screen for the file pickers. Subclasses provide the layout, title, tab navigation and what
 * commit does. Fragments report selection changes on RxBusEvt2 with the event id "fil.exp.slt".
 * This screen keeps one selection list across every tab and shows its total size and count on the
 * send button. The bus subscription is made in init and disposed in onDestroy.
 */
package com.talrovan.robot.newactivity.chat.filexplorer;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrovan.robot.R;
import com.talrovan.robot.common.rx.RxBusEvt2;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.interfaces.Callback;
import com.talrovan.robot.view.activity.base.BaseActivity;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public abstract class FileExplorerActivity extends BaseActivity {

    private TextView selectedSize;
    private Button commit;
    private Disposable subscription;

    /**
     * Shared by all tabs; items are matched with equals, so the same file picked from two
     * fragments counts once only if its FileItem equality says so.
     */
    private ArrayList<FileExplorerFragment.FileItem> selectedFiles = new ArrayList<>();

    @Override
    protected void init() {
        setContentView(getLayoutRes());
        super.init();

        getAppHeaderComponent().setTitleText(getHeaderTitle());
        getAppHeaderComponent().setOkText("取消选择");

        // The header button finishes without calling setResult, so the caller receives the default
        // RESULT_CANCELED.
        getAppHeaderComponent().setCallback(new Callback() {
            @Override
            public void call(Object data) {
                finish();
            }
        });

        // initNavigator runs before selectedSize and commit are assigned, so nothing it does
        // synchronously may reach refreshWhenSelectedOrNot.
        initNavigator();

        selectedSize = findViewById(R.id.selectedSize);
        commit = findViewById(R.id.commit);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit(selectedFiles);
            }
        });

        ObserverRxBusEvent();
    }

    private void ObserverRxBusEvent() {
        subscription = RxBusEvt2.getInstance().toObserverable().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // The event's FileItem already carries its new isSelected state, and the list is
                // brought in line with that state.
                switch (Common.getEvtId(o)) {
                    case "fil.exp.slt":
                        FileExplorerFragment.FileItem item = (FileExplorerFragment.FileItem) Common.getEvt(o).getData();
                        int idx = selectedFiles.indexOf(item);
                        // Adding only when absent and removing only when present keeps at most one
                        // entry per equal item, even if the same event arrives twice.
                        if (idx == -1 && item.isSelected()) {
                            selectedFiles.add(item);
                        } else if (idx != -1 && !item.isSelected()) {
                            selectedFiles.remove(item);
                        }
                        refreshWhenSelectedOrNot();
                        break;
                }
            }
        });
    }

    /**
     * Sums bytes() over the selection; for example, files of 1024 and 2048 bytes give 3072 to
     * getFileSizeString, and the button reads "发送(2)".
     */
    private void refreshWhenSelectedOrNot() {
        long bytes = 0;
        for (FileExplorerFragment.FileItem f : selectedFiles) {
            bytes += f.bytes();
        }

        selectedSize.setText("共选中" + Common.getFileSizeString(bytes));

        // Sending is enabled only while at least one file is selected; an empty selection disables
        // the button and drops the count.
        if (selectedFiles.size() > 0) {
            commit.setEnabled(true);
            commit.setText("发送(" + selectedFiles.size() + ")");
        } else {
            commit.setEnabled(false);
            commit.setText("发送");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing through the bus stops events from reaching this destroyed activity and its
        // views.
        RxBusEvt2.getInstance().un(subscription);
    }

    protected abstract String getHeaderTitle();

    protected abstract int getLayoutRes();

    protected abstract void initNavigator();

    protected abstract void commit(ArrayList<FileExplorerFragment.FileItem> selected);

    /**
     * Skips the swap once the activity is destroyed; commitAllowingStateLoss avoids
     * IllegalStateException after state is saved, at the cost that the replacement may not be
     * restored.
     */
    protected void switchFragment(Fragment fragment) {
        if (ismDestroyed()) return;
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentContainer, fragment)
                .commitAllowingStateLoss();
    }
}
