/*
 * Shows local media as folders in a four-column staggered grid. LocalMediaLoader is given the host
 * activity and argument 1, and each loaded LocalMediaFolder becomes one Category group. Folder
 * headers are stretched across the full grid width, while file cells use the image item layout.
 */
package com.talrovan.robot.newactivity.chat.filexplorer;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.imgselect.LocalMediaFolder;
import com.talrovan.robot.common.utils.imgselect.LocalMediaLoader;

import io.reactivex.ObservableEmitter;

import java.util.List;

public class CalendarFragment extends FileExplorerFragment {

    @Override
    protected void loadFiles(final ObservableEmitter<List<? extends Category>> e) {
        // The emitter is completed from the loader's callback, so emission happens on whatever
        // thread the loader calls back on, with no extra thread hop here.
        new LocalMediaLoader(getActivity(), 1)
                .loadAllMedia(new LocalMediaLoader.LocalMediaLoadListener() {
                    @Override
                    public void loadComplete(List<LocalMediaFolder> folders) {
                        e.onNext(folders);
                        e.onComplete();
                    }
                });
    }

    @Override
    protected CalendarFragment.Adapter makeAdapter() {
        return new Adapter();
    }

    @Override
    protected RecyclerView.LayoutManager makeLayoutManager() {
        // Four columns, stacked vertically; a header takes a whole row only because the adapter
        // sets full span on it.
        return new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
    }

    /**
     * This private Adapter hides the base class name inside this fragment, so makeAdapter returns
     * this subclass rather than the plain base one.
     */
    private class Adapter extends FileExplorerFragment.Adapter {

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            // The cast below only holds while makeLayoutManager returns a
            // StaggeredGridLayoutManager; any other layout manager would make it throw
            // ClassCastException.
            super.onViewAttachedToWindow(holder);
            // category headers span the whole row of the grid
            if (holder instanceof CategoryVH) {
                ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
            }
        }

        @Override
        int getCategoryLayoutRes() {
            return R.layout.item_filexplorer_category;
        }

        @Override
        int getItemLayoutRes() {
            return R.layout.item_filexplorer_image;
        }
    }
}
