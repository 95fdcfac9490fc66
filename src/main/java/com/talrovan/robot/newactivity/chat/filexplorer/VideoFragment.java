/*
 * Video tab. LocalMediaLoader is queried with type 2, and its folder list is emitted unchanged, so
 * each LocalMediaFolder becomes a category header with its media listed beneath it.
 */
package com.talrovan.robot.newactivity.chat.filexplorer;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.imgselect.LocalMediaFolder;
import com.talrovan.robot.common.utils.imgselect.LocalMediaLoader;

import io.reactivex.ObservableEmitter;

import java.util.List;

public class VideoFragment extends FileExplorerFragment {

    @Override
    protected void loadFiles(final ObservableEmitter< List<? extends Category> > emitter) {
        LocalMediaLoader loader = new LocalMediaLoader(getActivity() , 2);
        loader.loadAllMedia(new LocalMediaLoader.LocalMediaLoadListener() {
            @Override
            public void loadComplete(List<LocalMediaFolder> list) {
                // The folder list goes out as the category list as is; a null list reaches
                // loadAndSort, which then shows no rows.
                emitter.onNext(list);
                emitter.onComplete();
            }
        });
    }

    @Override
    protected Adapter makeAdapter() {
        return new Adapter();
    }

    @Override
    protected RecyclerView.LayoutManager makeLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    private class Adapter extends FileExplorerFragment.Adapter {

        @Override
        int getCategoryLayoutRes() {
            return R.layout.item_filexplorer_category;
        }

        @Override
        int getItemLayoutRes() {
            return R.layout.item_filexplorer_file;
        }

    }

}
