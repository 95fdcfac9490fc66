/*
 * Base screen that lists local files in a RecyclerView under expandable category headers, while
 * subclasses supply the loader, adapter and layout manager. onCreate builds the adapter and layout
 * manager and schedules one load for when the main looper goes idle. loadFiles emits Category
 * objects, and loadAndSort flattens them into the shared data list of header and file rows. The
 * adapter reads data directly, and clicks change a category or item and then patch data and the
 * adapter in place.
 */
package com.talrovan.robot.newactivity.chat.filexplorer;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talrovan.robot.R;
import com.talrovan.robot.common.rx.RxBusEvt2;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.view.fragment.base.BaseFragment;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public abstract class FileExplorerFragment extends BaseFragment {

    private RecyclerView list;
    private RecyclerView.LayoutManager layoutManager;
    private Adapter adapter;
    /**
     * Flattened rows of Category headers and FileItem entries in display order; null means not
     * loaded yet, which the load guard and showEmptyView both rely on.
     */
    private List<Object> data = null;
    private TextView empty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before any view exists, so onCreateView can attach them and a load that finishes
        // early still has an adapter to notify.
        adapter = makeAdapter();
        layoutManager = makeLayoutManager();

        // Returning false removes the idle handler after its first run, so loading starts once,
        // after the main queue has drained its pending work.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                loadAndSort();
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View base = inflater.inflate(getLayoutRes(), container, false);
        list = (RecyclerView) base.findViewById(R.id.list);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        empty = (TextView) base.findViewById(R.id.empty);
        // On a first creation data is still null, so this shows the loading text; a view recreated
        // after loading shows the real state.
        showEmptyView();
        return base;
    }

    private void loadAndSort() {
        if (data != null) return;
        // subscribeOn puts loadFiles on the main thread, and observeOn flattens each emitted list
        // on an io thread.
        Observable.create(new ObservableOnSubscribe<List<? extends Category>>() {
            @Override
            public void subscribe(ObservableEmitter<List<? extends Category>> emitter) throws Exception {
                loadFiles(emitter);
            }
        }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<List<? extends Category>>() {
                    @Override
                    public void accept(List<? extends Category> categories) {
                        // Flattening example: A (expanded, items a1 and a2), B (collapsed) and a
                        // NoCategory holding n1 give rows [A, a1, a2, B, n1]. A NoCategory adds no
                        // header, and a null items list adds nothing.
                        final List<Object> rows = new ArrayList<>();
                        if (categories != null) {
                            for (Category category : categories) {
                                if (!(category instanceof NoCategory)) {
                                    rows.add(category);
                                }
                                if (!category.expanded()) continue;
                                List<? extends FileItem> cc = category.items();
                                if (cc == null) continue;
                                rows.addAll(cc);
                            }
                        }
                        // The list is built off the UI thread and assigned only inside
                        // runOnUiThread together with the notification; adapter and empty may
                        // still be null if the view was not created yet. Each emission replaces
                        // all rows.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                data = rows;
                                if (adapter != null) adapter.notifyDataSetChanged();
                                if (empty != null) showEmptyView();
                            }
                        });
                    }
                });
    }

    /**
     * indexOf matches by equals, and an item under a collapsed category is not in data, so it
     * gives -1 and no update.
     */
    protected void refreshListOnFileSelectedOrNot(FileItem item) {
        int p = data.indexOf(item);
        if (p != -1) adapter.notifyItemChanged(p);
    }

    /**
     * The caller has already toggled the flag, so expanded is the new state. Children are inserted
     * right after the header or removed from there. Example: header at p=3 with 4 children;
     * expanding fills rows 4 to 7, and collapsing removes index 4 four times. This only works if
     * the children fill exactly the c rows after the header and items() keeps its size.
     */
    protected void refreshListOnCategoryExpandedOrNot(Category item) {
        int p = data.indexOf(item);
        boolean expanded = item.expanded();
        adapter.notifyItemChanged(p);
        List<? extends FileItem> list = item.items();
        if (list == null) return;  // no children
        int c = list.size();
        if (expanded) {
            data.addAll(p + 1, list);
            adapter.notifyItemRangeInserted(p + 1, c);
        } else {
            for (int i = 0; i < c; i++) {
                data.remove(p + 1);
            }
            adapter.notifyItemRangeRemoved(p + 1, c);
        }
    }

    /**
     * Null data shows the loading text, an empty list the no-files text, and any rows hide the
     * view. empty must already be bound.
     */
    private void showEmptyView() {
        if (data == null) {
            empty.setVisibility(View.VISIBLE);
            empty.setText(getString(R.string.loading));
        } else if (data.size() == 0) {
            empty.setVisibility(View.VISIBLE);
            empty.setText(getString(R.string.empty_files));
        } else {
            empty.setVisibility(View.GONE);
        }
    }

    protected int getLayoutRes() {
        return R.layout.fragment_filexplorer_document;
    }

    protected abstract void loadFiles(ObservableEmitter<List<? extends Category>> emitter);

    protected abstract Adapter makeAdapter();

    protected abstract RecyclerView.LayoutManager makeLayoutManager();

    public interface FileItem {

        Uri image(Context context);

        String name();

        String time();

        String size();

        long bytes();

        boolean isSelected();

        void setSelected(boolean flag);
    }

    public interface Category {
        String title();

        boolean expanded();

        void setExpanded(boolean flag);

        List<? extends FileItem> items();
    }

    public class BaseItem {
    }

    /**
     * The title CheckBox shows the category title and is checked while the category is expanded.
     */
    protected class CategoryVH extends RecyclerView.ViewHolder {
        protected CheckBox title;

        CategoryVH(View itemView) {
            super(itemView);
            title = (CheckBox) itemView.findViewById(R.id.text);
        }
    }

    protected class FileVH extends RecyclerView.ViewHolder {
        protected CheckBox select;
        protected ImageView image;
        protected TextView name, time, size;

        public FileVH(View itemView) {
            super(itemView);
            select = (CheckBox) itemView.findViewById(R.id.select);
            image = (ImageView) itemView.findViewById(R.id.image);
            name = (TextView) itemView.findViewById(R.id.name);
            time = (TextView) itemView.findViewById(R.id.time);
            size = (TextView) itemView.findViewById(R.id.size);
        }
    }

    /**
     * getItemViewType gives TYPE_CATEGORY for Category entries and TYPE_FILE otherwise.
     * onCreateViewHolder inflates the subclass layout for that type, and onBindViewHolder fills it
     * and sets the click handling.
     */
    protected abstract class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int TYPE_CATEGORY = 0;
        private static final int TYPE_FILE = 1;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh = null;
            View item;
            switch (viewType) {
                case TYPE_CATEGORY:
                    item = LayoutInflater.from(getContext()).inflate(getCategoryLayoutRes(), parent, false);
                    vh = new CategoryVH(item);
                    break;
                case TYPE_FILE:
                    item = LayoutInflater.from(getContext()).inflate(getItemLayoutRes(), parent, false);
                    vh = new FileVH(item);
                    break;
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Object obj = data.get(position);
            if (holder instanceof CategoryVH) {
                CategoryVH vh = (CategoryVH) holder;
                final Category c = (Category) obj;
                vh.title.setText(c.title());
                vh.title.setChecked(c.expanded());
                // Flips expanded first, because refreshListOnCategoryExpandedOrNot reads the new
                // state to insert or remove children.
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        c.setExpanded(!c.expanded());
                        refreshListOnCategoryExpandedOrNot(c);
                    }
                });
            } else {
                FileVH vh = (FileVH) holder;
                final FileItem f = (FileItem) obj;
                vh.select.setChecked(f.isSelected());
                Glide.with(getContext())
                        .load(f.image(getContext()))
                        .into(vh.image);
                // findViewById returns null when the item layout lacks these ids, so missing
                // fields are skipped.
                if (vh.name != null) {
                    vh.name.setText(f.name());
                }
                if (vh.time != null) {
                    vh.time.setText(f.time());
                }
                if (vh.size != null) {
                    vh.size.setText(f.size());
                }
                // Toggles selection, redraws only this row and sends an RxEvents tagged
                // "fil.exp.slt" carrying the item through RxBusEvt2.
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        f.setSelected(!f.isSelected());
                        refreshListOnFileSelectedOrNot(f);
                        RxBusEvt2.getInstance().send(new RxEvents("fil.exp.slt", null).setData(f));
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return data != null ? data.size() : 0;
        }

        abstract int getCategoryLayoutRes();

        abstract int getItemLayoutRes();

        @Override
        public int getItemViewType(int position) {
            Object item = data.get(position);
            return item instanceof Category ? TYPE_CATEGORY : TYPE_FILE;
        }
    }

}
