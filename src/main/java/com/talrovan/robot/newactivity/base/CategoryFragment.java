/*
 * Fragment version of the grouped list: items under letter headers in a pinned-section list with a
 * letter side bar, but no search box or pull-to-refresh. onCreateView inflates the layout and
 * calls init, which finds the views, sets the adapter from getAdapter and starts a background
 * getLocalData load. The load's UI-thread step stores the result as both orignData and data, then
 * calls getRemoteData. Rows and headers use the activity's Item and ZoneCodeActivity.Category
 * types, and generateCategoryData and removeInvalidData share a grouping map as in the activity.
 */
package com.talrovan.robot.newactivity.base;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.newactivity.me.ZoneCodeActivity;
import com.talrovan.robot.view.component.SideBarComponent;
import com.talrovan.robot.view.fragment.base.BaseFragment;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CategoryFragment extends BaseFragment implements Comparator<String> {

    protected PinnedSectionListView listView;
    protected TextView dialog;
    protected SideBarComponent sideBarComponent;

    protected CategoryAdapter adapter;
    /**
     * orignData is the full loaded list and data the list the adapter and side bar read; after a
     * load both refer to the same list.
     */
    protected List<? extends CategoryActivity.Item> orignData;
    protected List<? extends CategoryActivity.Item> data;

    /**
     * Grouping map from pinyinchar key to items, kept between calls and used under the fragment's
     * lock.
     */
    private Map<String, List<CategoryActivity.Item>> map = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init works on the inflated view before it is returned, since the fragment's own view is
        // not set yet, so every lookup goes through v.
        View v = inflater.inflate(getContentLayoutId(), container, false);
        init(v);
        return v;
    }

    protected int getContentLayoutId() {
        return R.layout.activity_category;
    }

    @Override
    public void init(View v) {
        listView = (PinnedSectionListView) v.findViewById(android.R.id.list);
        dialog = (TextView) v.findViewById(R.id.dialog);
        sideBarComponent = (SideBarComponent) v.findViewById(R.id.sideBarComponent);
        initListView(v);
        initSideIndex();
    }

    protected void initSideIndex() {
        sideBarComponent.setTextView(dialog);
        sideBarComponent.setOnTouchingLetterChangedListener(new SideBarComponent.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Selects the first header whose content equals the touched letter; with no match
                // the list stays put.
                if (data != null && !TextUtils.isEmpty(s)) {
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).isCategory() && s.equals(data.get(i).content())) {
                            listView.setSelection(i);
                            break;
                        }
                    }
                }
            }
        });
    }

    protected void initListView(View v) {
        listView.setShadowVisible(false);
        // The adapter is created before the load starts, so it exists when the UI-thread step
        // notifies it.
        adapter = getAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onEntryClick(position);
            }
        });
        ((TextView) v.findViewById(R.id.emptyHint)).setText(emptyHintContent());
        listView.setEmptyView(v.findViewById(emptyLayoutId()));
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<? extends CategoryActivity.Item> localData = getLocalData();
                // If the fragment is detached by the time getLocalData returns, getActivity gives
                // null and the result is dropped without a getRemoteData call.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        orignData = localData;
                        data = localData;
                        adapter.notifyDataSetChanged();
                        getRemoteData();
                    }
                });
            }
        }).start();
    }

    protected abstract List<? extends CategoryActivity.Item> getLocalData();


    protected abstract void getRemoteData();

    /**
     * Same filter as the activity's, without a RemoteSearch row: an empty key returns the list
     * itself; otherwise headers and entries whose content contains key are kept, then empty
     * headers are removed. Example: [A, "Ann", B, "Bob"] with key "An" gives [A, "Ann", B], whose
     * trailing B is dropped.
     */
    protected List<? extends CategoryActivity.Item> searchFromOrignData(List<? extends CategoryActivity.Item> data, String key) {
        if (TextUtils.isEmpty(key)) {
            return data;
        }
        List<CategoryActivity.Item> result = new ArrayList<>();
        if (data != null) {
            for (CategoryActivity.Item i : data) {
                if (i.isCategory() || (i.content() != null && i.content().contains(key))) {
                    result.add(i);
                }
            }
            // 删除没有条目的分类
            List<CategoryActivity.Item> markDelete = new ArrayList<>();
            int i = 0;
            for (; i < result.size() - 1; i++) {
                if (result.get(i).isCategory() && result.get(i + 1).isCategory()) {
                    markDelete.add(result.get(i));
                }
            }
            // i ends at size - 1, or 0 for an empty result, so this never indexes an empty list.
            if (i < result.size() && result.get(i).isCategory()) {
                markDelete.add(result.get(i));
            }
            result.removeAll(markDelete);
        }
        return result;
    }


    @Override
    public int compare(String s1, String s2) {
        // Null counts as "#", "#" goes after every other key and the rest use String order: {"C",
        // "#", "A"} becomes A, C, #.
        if (s1 == null) {
            s1 = "#";
        }
        if (s2 == null) {
            s2 = "#";
        }
        if (s2.equals("#") && !s1.equals("#")) {
            return -1;
        }
        if (s1.equals("#")) {
            return 1;
        }
        return s1.compareTo(s2);
    }

    protected List<CategoryActivity.Item> generateCategoryData(Iterable<? extends CategoryActivity.Item> orignData) {
        return generateCategoryData(orignData, true);
    }

    /**
     * With clear false, items join earlier groups and repeats are added again. Output lists each
     * key in compare order as a new header then its items: b1, a1, b2 keyed B, A, B give [A, a1,
     * B, b1, b2].
     */
    protected synchronized List<CategoryActivity.Item> generateCategoryData(Iterable<? extends CategoryActivity.Item> orignData, boolean clear) {
        if (clear) {
            map.clear();
        }
        for (CategoryActivity.Item u : orignData) {
            String firstChar = u.pinyinchar(getContext());
            List<CategoryActivity.Item> items = map.get(firstChar);
            if (items == null) {
                items = new ArrayList<>();
                map.put(firstChar, items);
            }
            items.add(u);
        }
        List<String> keys = new ArrayList<>(map.keySet());
        Collections.sort(keys, this);
        List<CategoryActivity.Item> categoryData = new ArrayList<>();
        for (String key : keys) {
            categoryData.add(new ZoneCodeActivity.Category(key));
            categoryData.addAll(map.get(key));
        }
        return categoryData;
    }

    /**
     * Items are matched by equals; keys without a group are skipped, and the change appears in the
     * next generateCategoryData result.
     */
    protected synchronized void removeInvalidData(Iterable<? extends CategoryActivity.Item> invalidData) {
        for (CategoryActivity.Item u : invalidData) {
            String firstChar = u.pinyinchar(getContext());
            List<CategoryActivity.Item> items = map.get(firstChar);
            if (items != null) {
                items.remove(u);
            }
        }
    }

    public class CategoryAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

        /**
         * getItemViewType returns only CATEGORY or ENTRY, matching the count of 2 from
         * getViewTypeCount.
         */
        public final int CATEGORY = 0;
        public final int ENTRY = 1;
        public final int HEAD = 2;
        public final int HEAD_CATEGORY = 3;

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Changes data in place without notifying; while data and orignData are the same list,
         * both lose the item.
         */
        public void removeItem(int position) {
            data.remove(position);
        }

        public void removeItem(Object item) {
            data.remove(item);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            CategoryActivity.Item item = data.get(position);
            return item.isCategory() ? CATEGORY : ENTRY;
        }

        @Override
        public View getView(int position, View v, ViewGroup list) {
            int type = getItemViewType(position);
            // A recycled view has the same type, so its layout matches and initViewHolder only
            // rebinds it.
            if (v == null) {
                v = LayoutInflater.from(getContext()).inflate(type == CATEGORY ? getCategoryView() : getEntryView(), list, false);
            }
            data.get(position).initViewHolder(v);
            return v;
        }

        @Override
        public boolean isEnabled(int position) {
            // Header rows cannot be clicked; the size check guards against a stale position.
            return position < data.size() && !(data.get(position).isCategory());
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            // Only header rows stay pinned while scrolling.
            return viewType == CATEGORY;
        }
    }

    protected int emptyLayoutId() {
        return R.id.emptyHint;
    }

    protected abstract int getEntryView();

    protected abstract int getCategoryView();

    protected abstract CategoryAdapter getAdapter();

    protected String emptyHintContent() {
        return "";
    }

    /**
     * Receives a position in data; headers never arrive here.
     */
    protected void onEntryClick(int position) {

    }

    private class SearchTask extends AsyncTask<String, Void, List<? extends CategoryActivity.Item>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<? extends CategoryActivity.Item> doInBackground(String... strings) {
            String key = strings[0];
            return searchFromOrignData(orignData, key);
        }

        @Override
        protected void onPostExecute(List<? extends CategoryActivity.Item> result) {
            super.onPostExecute(result);
            // Runs on the UI thread; orignData stays whole so later filters start from the full
            // list.
            data = result;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
