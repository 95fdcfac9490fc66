/*
 * Provides an abstract screen that lists items grouped under letter headers in a pinned-section
 * list, with text filtering, a letter side bar and optional pull-to-refresh. Subclasses supply
 * local and remote data, row layouts and the adapter. init finds the views, and initListView
 * starts doLoad, which reads getLocalData off the main thread, stores it as both orignData and
 * data, then may call getRemoteData. Each text change filters orignData in an AsyncTask and
 * replaces data, which the adapter and side bar read. generateCategoryData builds the sectioned
 * list from a grouping map that persists between calls and that removeInvalidData edits.
 */
package com.talrovan.robot.newactivity.base;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.CommonItem3Util;
import com.talrovan.robot.newactivity.me.ZoneCodeActivity;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.component.SideBarComponent;
import com.talrovan.robot.view.customeview.SearchLayout;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class is its own Comparator so it can order group keys in generateCategoryData.
 */
public abstract class CategoryActivity extends BaseActivity implements Comparator<String> {

    protected SearchLayout searchLayout;
    protected PinnedSectionListView listView;
    protected TextView dialog;
    protected SideBarComponent sideBarComponent;
    protected SwipeRefreshLayout refreshLayout;
    protected CategoryAdapter adapter;

    /**
     * Maps each pinyinchar key to its items and is kept between generateCategoryData calls, so
     * clear=false can add to earlier groups and removeInvalidData can drop entries; both methods
     * hold the activity's lock while using it.
     */
    private Map<String, List<Item>> map = new HashMap<>();

    /**
     * orignData is the full list from the last load; data is what the adapter, side bar and click
     * positions read, either that same list or a search result built from it.
     */
    protected List<? extends Item> orignData;
    protected List<? extends Item> data;

    /**
     * resumeRefresh turns on reloading after a pause, resumeRemote decides whether that reload
     * also calls getRemoteData, and paused records that onPause has run since the last resume.
     */
    private boolean resumeRefresh = false;
    private boolean resumeRemote = false;
    private boolean paused = false;

    protected int getContentLayoutId() {
        return R.layout.activity_category;
    }

    @Override
    protected void init() {
        // The layout must be set before the findViewById calls below, or they return null;
        // initListView then creates the adapter and starts the first load.
        setContentView(getContentLayoutId());
        super.init();
        searchLayout = (SearchLayout) findViewById(R.id.searchLayout);
        listView = (PinnedSectionListView) findViewById(android.R.id.list);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBarComponent = (SideBarComponent) findViewById(R.id.sideBarComponent);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        initSearchEdit();
        initListView();
        initSideIndex();
        initRefreshLayout();
    }

    protected void initSearchEdit() {
        searchLayout.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change starts a separate task that filters all of orignData with the full
                // current text; tasks started with execute run one after another on AsyncTask's
                // default serial executor, so the last change's result is applied last.
                new SearchTask().execute(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private class SearchTask extends AsyncTask<String, Void, List<? extends CategoryActivity.Item>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<? extends Item> doInBackground(String... strings) {
            String key = strings[0];
            return searchFromOrignData(orignData, key);
        }

        @Override
        protected void onPostExecute(List<? extends Item> result) {
            super.onPostExecute(result);
            // This runs on the UI thread, so swapping data and notifying here does not race with
            // list drawing; orignData is left as is, so the next search starts from the full list
            // again.
            data = result;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    protected void initSideIndex() {
        sideBarComponent.setTextView(dialog);
        sideBarComponent.setOnTouchingLetterChangedListener(new SideBarComponent.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Jumps to the first header whose content equals the touched letter; if data has
                // no such header, for example because a search removed it, the list does not move.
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

    protected void initListView() {
        listView.setShadowVisible(false);
        // The adapter is set before doLoad, so it exists when the load's UI-thread step calls
        // notifyDataSetChanged.
        adapter = getAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onEntryClick(position);
            }
        });
        ((TextView) findViewById(R.id.emptyHint)).setText(emptyHintContent());
        // The hint text is always written into R.id.emptyHint, while the view shown for an empty
        // list is whatever emptyLayoutId names, by default that same view.
        listView.setEmptyView(findViewById(emptyLayoutId()));
        doLoad();
    }

    protected void initRefreshLayout() {
        // Skipped when the layout has no SwipeRefreshLayout; when pullRefreshable returns false,
        // refreshing is disabled.
        if (refreshLayout != null) {
            if (pullRefreshable()) {
                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getRemoteData();
                    }
                });
                refreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
                    @Override
                    public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                        // The list can still scroll up while its first visible row is not position
                        // 0 or that row's top sits above the top padding, so a pull starts a
                        // refresh only at the very top; an empty list returns false and can always
                        // be pulled.
                        return listView.getChildCount() > 0 && (listView.getFirstVisiblePosition() > 0 || listView.getChildAt(0).getTop() < listView.getPaddingTop());
                    }
                });
            } else {
                refreshLayout.setEnabled(false);
            }
        }
    }

    protected void doLoad() {
        doLoad(true);
    }

    /**
     * getLocalData runs on a plain background thread; its result is applied on the UI thread with
     * orignData and data set to the same list, which also discards any search filter being shown.
     */
    protected void doLoad(final boolean remote) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<? extends Item> localData = getLocalData();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        orignData = localData;
                        data = localData;
                        adapter.notifyDataSetChanged();
                        if (remote) {
                            getRemoteData();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void showLoading() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void hideLoading() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    protected abstract void getRemoteData();

    protected abstract List<? extends Item> getLocalData();

    protected abstract boolean pullRefreshable();

    protected boolean remoteSearchable() {
        return false;
    }

    /**
     * An empty or null key returns the given list itself, not a copy. Otherwise headers are kept,
     * and entries are kept when their content contains key as a case-sensitive substring, in
     * original order, with a RemoteSearch row first if remoteSearchable is true.
     */
    protected List<? extends Item> searchFromOrignData(List<? extends Item> data, String key) {
        if (TextUtils.isEmpty(key)) {
            return data;
        }
        List<Item> result = new ArrayList<>();
        if (remoteSearchable()) {
            result.add(new RemoteSearch(key));
        }
        if (data != null) {
            for (Item i : data) {
                if (i.isCategory() || (i.content() != null && i.content().contains(key))) {
                    result.add(i);
                }
            }
            // 删除没有条目的分类
            List<Item> markDelete = new ArrayList<>();
            // Drops headers left without entries: any header directly followed by another header,
            // and a header in last place. Example: [A, "Ann", B, "Bob"] with key "Bo" gives [A, B,
            // "Bob"]; at i=0 A is followed by header B, so A is removed, leaving [B, "Bob"].
            int i = 0;
            for (; i < result.size() - 1; i++) {
                if (result.get(i).isCategory() && result.get(i + 1).isCategory()) {
                    markDelete.add(result.get(i));
                }
            }
            // After the loop i is size - 1, or 0 for an empty result, so this check never indexes
            // an empty list; with key "An" the result [A, "Ann", B] ends on header B, which is
            // removed.
            if (i < result.size() && result.get(i).isCategory()) {
                markDelete.add(result.get(i));
            }
            result.removeAll(markDelete);
        }
        return result;
    }

    @Override
    public int compare(String s1, String s2) {
        // Null keys, such as RemoteSearch's pinyinchar, count as "#". "#" sorts after every other
        // key and the rest follow String order, so {"#", "B", "A"} sorts as A, B, #.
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

    protected List<Item> generateCategoryData(Iterable<? extends Item> orignData) {
        return generateCategoryData(orignData, true);
    }

    /**
     * With clear false the given items join the groups from earlier calls, and an item passed
     * again is added a second time. Each key, in compare order, gets a new
     * ZoneCodeActivity.Category header followed by its items in insertion order: b1, a1, b2 keyed
     * B, A, B give [A, a1, B, b1, b2].
     */
    protected synchronized List<Item> generateCategoryData(Iterable<? extends Item> orignData, boolean clear) {
        if (clear) {
            map.clear();
        }
        for (Item u : orignData) {
            String firstChar = u.pinyinchar(this);
            List<Item> items = map.get(firstChar);
            if (items == null) {
                items = new ArrayList<>();
                map.put(firstChar, items);
            }
            items.add(u);
        }
        List<String> keys = new ArrayList<>(map.keySet());
        Collections.sort(keys, this);
        List<Item> categoryData = new ArrayList<>();
        for (String key : keys) {
            categoryData.add(new ZoneCodeActivity.Category(key));
            categoryData.addAll(map.get(key));
        }
        return categoryData;
    }

    /**
     * Matches items by equals through List.remove and skips keys without a group; no list is
     * rebuilt, so the change appears in the next generateCategoryData result.
     */
    protected synchronized void removeInvalidData(Iterable<? extends Item> invalidData) {
        for (Item u : invalidData) {
            String firstChar = u.pinyinchar(this);
            List<Item> items = map.get(firstChar);
            if (items != null) {
                items.remove(u);
            }
        }
    }

    public class CategoryAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

        /**
         * getItemViewType returns only CATEGORY, ENTRY or REMOTE_SEARCH, values 0 to 2, which fits
         * the count of 3 from getViewTypeCount.
         */
        public final int CATEGORY = 0;
        public final int ENTRY = 1;
        public final int HEAD = 2;
        public final int HEAD_CATEGORY = 3;
        public final int REMOTE_SEARCH = 2;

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
         * Edits data in place without notifying, so the caller must call notifyDataSetChanged.
         * After a load or an empty search, data is the same list as orignData, so the item also
         * vanishes from later searches.
         */
        public void removeItem(int position) {
            data.remove(position);
        }

        public void removeItem(Object item) {
            data.remove(item);
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            Item item = data.get(position);
            if (item instanceof RemoteSearch) {
                return REMOTE_SEARCH;
            }
            return item.isCategory() ? CATEGORY : ENTRY;
        }

        @Override
        public View getView(int position, View v, ViewGroup list) {
            int type = getItemViewType(position);
            // ListView only hands back a recycled view of the same type, so its layout matches;
            // initViewHolder rebinds it to the item at this position.
            if (v == null) {
                if (type == REMOTE_SEARCH) {
                    v = LayoutInflater.from(CategoryActivity.this).inflate(R.layout.common_item3_publicfragment, list, false);
                } else {
                    v = LayoutInflater.from(CategoryActivity.this).inflate(type == CATEGORY ? getCategoryView() : getEntryView(), list, false);
                }
            }
            data.get(position).initViewHolder(v);
            return v;
        }

        @Override
        public boolean isEnabled(int position) {
            // Headers are not clickable, so onEntryClick never receives a header position; the
            // size check keeps a stale position from indexing past the end.
            return position < data.size() && !(data.get(position).isCategory());
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == CATEGORY;
        }
    }

    /**
     * content is what search matches and, for headers, what the side bar compares with the touched
     * letter; pinyinchar is the grouping key for generateCategoryData and removeInvalidData.
     */
    public interface Item {

        public String content();

        public void initViewHolder(View v);

        public boolean isCategory();

        public String pinyinchar(Context context);
    }

    /**
     * First row of search results when remoteSearchable is true, labelled with the key; it is not
     * a header, so it is clickable and reaches onEntryClick.
     */
    public class RemoteSearch implements Item {

        private final String content;

        public RemoteSearch(String content) {
            this.content = content;
        }

        @Override
        public String content() {
            return content;
        }

        @Override
        public void initViewHolder(View v) {
            CommonItem3Util.setItem(v, getString(R.string.search_with_key, content), R.drawable.start_srch_fri);
        }

        @Override
        public String pinyinchar(Context context) {
            return null;
        }

        @Override
        public boolean isCategory() {
            return false;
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
     * Receives a position in data, which during a search may be the RemoteSearch row.
     */
    protected void onEntryClick(int position) {

    }

    protected void setResumeRefresh(boolean resumeRefresh) {
        this.resumeRefresh = resumeRefresh;
    }

    protected void setResumeRemote(boolean resumeRemote) {
        this.resumeRemote = resumeRemote;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // paused starts false, so the first resume after creation does not reload; later resumes
        // after a pause reload only when resumeRefresh is set, with resumeRemote passed on to
        // doLoad.
        if (resumeRefresh && paused) {
            doLoad(resumeRemote);
        }
        paused = false;
    }
}
