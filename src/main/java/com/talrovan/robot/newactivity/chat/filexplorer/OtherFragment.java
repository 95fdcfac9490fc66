/*
 * Tab for non-media files. LocalMediaLoader is queried with type 6, and its result is sorted on
 * ExecutorsUtils into three DummyCategory groups by file extension. The groups are emitted in a
 * fixed order as the fragment's categories.
 */
package com.talrovan.robot.newactivity.chat.filexplorer;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.ExecutorsUtils;
import com.talrovan.robot.common.utils.imgselect.LocalMedia;
import com.talrovan.robot.common.utils.imgselect.LocalMediaFolder;
import com.talrovan.robot.common.utils.imgselect.LocalMediaLoader;

import io.reactivex.ObservableEmitter;

import java.util.Arrays;
import java.util.List;

public class OtherFragment extends FileExplorerFragment {

    @Override
    protected void loadFiles(final ObservableEmitter< List<? extends Category> > emitter) {
        LocalMediaLoader loader = new LocalMediaLoader(getActivity(), 6);
        loader.loadAllMedia(new LocalMediaLoader.LocalMediaLoadListener() {
            @Override
            public void loadComplete(final List<LocalMediaFolder> list) {
                // Grouping runs on ExecutorsUtils rather than inside the loader callback; emitting
                // from there is fine because loadAndSort switches threads itself.
                ExecutorsUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        DummyCategory compressed = new DummyCategory("压缩包");
                        DummyCategory book = new DummyCategory("电子书");
                        DummyCategory other = new DummyCategory("更多");
                        if (list != null) {
                            for (LocalMediaFolder folder : list) {
                                List<LocalMedia> temp = folder.getImages();
                                if (temp == null) continue;
                                for (LocalMedia item : temp) {
                                    String ext = Common.fileExt(item.name());
                                    // Names without an extension are left out of every group.
                                    if (ext == null) continue;
                                    // The match is exact and case-sensitive: "a.zip" and "b.rar"
                                    // go to compressed, "c.txt" to book, and "d.pdf" or an
                                    // extension returned as "ZIP" to other.
                                    switch (ext) {
                                        case "zip":
                                        case "rar":
                                            compressed.addChild(item);
                                            break;
                                        case "txt":
                                            book.addChild(item);
                                            break;
                                        default:
                                            other.addChild(item);
                                            break;
                                    }
                                }
                            }
                        }
                        // Always emits all three categories in this order, even empty ones or when
                        // list is null, and then completes.
                        emitter.onNext(Arrays.asList(compressed, book, other));
                        emitter.onComplete();
                    }
                });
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
