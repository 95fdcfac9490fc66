/*
 * Supplies the fifth tab of the chat file picker. It loads media through ChatMediaLoader with
 * argument 4, equal to its tab index in ChatFileExplorerActivity, on a worker thread. The result
 * is wrapped as one NoCategory group and listed vertically with the shared category and file row
 * layouts.
 */
package com.talrovan.robot.newactivity.chat.filexplorer;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.ExecutorsUtils;
import com.talrovan.robot.common.utils.imgselect.ChatMediaLoader;

import io.reactivex.ObservableEmitter;

import java.util.Collections;
import java.util.List;

public class COtherFragment extends FileExplorerFragment {

    @Override
    protected void loadFiles(final ObservableEmitter<List<? extends Category>> e) {
        // ExecutorsUtils moves the load off the subscribing thread; exactly one list is emitted
        // before completion, so there is no partial or streamed result.
        ExecutorsUtils.execute(new Runnable() {
            @Override
            public void run() {
                e.onNext(Collections.singletonList(new NoCategory(ChatMediaLoader.loadAllMedia(4))));
                e.onComplete();
            }
        });
    }

    @Override
    protected Adapter makeAdapter() {
        return new Adapter() {
            @Override
            int getCategoryLayoutRes() {
                return R.layout.item_filexplorer_category;
            }

            @Override
            int getItemLayoutRes() {
                return R.layout.item_filexplorer_file;
            }
        };
    }

    /**
     * A plain vertical list, unlike the four-column grid used by CalendarFragment.
     */
    @Override
    protected RecyclerView.LayoutManager makeLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

}
