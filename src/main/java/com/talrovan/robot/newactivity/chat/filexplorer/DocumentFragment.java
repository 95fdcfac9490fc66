/*
 * Lists local documents in four fixed groups: EXCEL, WORD, PPT and PDF. LocalMediaLoader is run
 * with the host activity and argument 5. Its folder callback then hands the sorting to a worker
 * thread, which walks every file in every folder and buckets it by the extension that
 * Common.fileExt returns. All four groups are emitted in the same order on every load, even when
 * some of them are empty, and the stream then completes.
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

/**
 * 加载出文档文件
 * <p>
 * 按扩展名分为 EXCEL、WORD、PPT、PDF 四类
 *
 */
public class DocumentFragment extends FileExplorerFragment {

    @Override
    protected void loadFiles(final ObservableEmitter<List<? extends Category>> e) {
        new LocalMediaLoader(getActivity(), 5)
                .loadAllMedia(new LocalMediaLoader.LocalMediaLoadListener() {
                    @Override
                    public void loadComplete(final List<LocalMediaFolder> folders) {
                        // The bucketing moves onto ExecutorsUtils so the walk over every file does
                        // not run on the loader's callback thread.
                        ExecutorsUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                // New categories are built on every load, so reloading never adds
                                // items on top of an earlier result.
                                DummyCategory excel = new DummyCategory("EXCEL");
                                DummyCategory word = new DummyCategory("WORD");
                                DummyCategory ppt = new DummyCategory("PPT");
                                DummyCategory pdf = new DummyCategory("PDF");

                                // A null folder list, or a folder with null images, simply leaves
                                // the groups empty, so four empty categories are still emitted.
                                if (folders != null) {

                                    for (LocalMediaFolder f : folders) {
                                        List<LocalMedia> children = f.getImages();
                                        if (children != null) {

                                            for (LocalMedia child : children) {
                                                // A String switch is case-sensitive, so a file lands
                                                // in a group only if Common.fileExt returns exactly
                                                // one of the lowercase cases; for example, "docx"
                                                // from report.docx goes to WORD.
                                                String fn = Common.fileExt(child.name());
                                                // Names for which no extension is found are skipped,
                                                // because a switch on a null String would throw
                                                // NullPointerException.
                                                if (fn == null) continue;
                                                // Any extension not listed here, such as "txt",
                                                // matches no case and the file is dropped from the
                                                // result.
                                                switch (fn) {
                                                    case "xls":
                                                    case "xlsx":
                                                        // LocalMedia is passed straight to addChild, so it
                                                        // must be a FileExplorerFragment.FileItem. A file
                                                        // reported in two folders is added twice, since
                                                        // nothing checks for duplicates.
                                                        excel.addChild(child);
                                                        break;
                                                    case "doc":
                                                    case "docx":
                                                        word.addChild(child);
                                                        break;
                                                    case "ppt":
                                                    case "pptx":
                                                        ppt.addChild(child);
                                                        break;
                                                    case "pdf":
                                                        pdf.addChild(child);
                                                        break;
                                                }
                                            }
                                        }
                                    }
                                }
                                // The order is fixed as EXCEL, WORD, PPT, PDF, and Arrays.asList
                                // gives a fixed-size list.
                                e.onNext(Arrays.asList(
                                        excel,
                                        word,
                                        ppt,
                                        pdf));
                                e.onComplete();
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

    /**
     * Shares the category and file row layouts with the chat tabs, so documents look like chat
     * files.
     */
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
