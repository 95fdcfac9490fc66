/*
 * A searchable list screen whose subclasses supply the layouts, the adapter and the data sources.
 * init() inflates the layout, wires the search box and the ListView, then loads local data on a
 * worker thread and passes it back to the UI thread, after which getRemoteData() is called. Each
 * text change runs a SearchTask that filters orignData into data and refreshes the adapter. When
 * hasHead() is true, the inner Adapter puts one head row in front of the entries.
 */
package com.talrovan.robot.newactivity.base;

import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.newadapter.base.BaseRobotAdapter;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.customeview.SearchLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class ListActivity <T extends ListActivity.Searchable,H extends CategoryActivity.Item> extends BaseActivity {
    /**
     * The full unfiltered list, which each search filters; it is replaced when local data arrives.
     */
    protected List<? extends T> orignData;
    /**
     * The list shown by the adapter. It is either the same reference as orignData or a filtered
     * copy, and that identity check tells whether a search result is on screen.
     */
    protected List<? extends T> data;
    protected SearchLayout searchLayout;
    protected H headData;
    protected BaseRobotAdapter adapter;
    protected ListView listView;

    public interface Searchable {
        /**
         * 搜索的时候判断是否含有数据
         */
        String content();
    }

    protected int getContentLayoutId() {
        return R.layout.activity_category;
    }

    @Override
    protected void init() {
        // The layout must be set before the findViewById calls below, or they find no views.
        setContentView(getContentLayoutId());
        super.init();
        headData = getHeadData();
        searchLayout = (SearchLayout) findViewById(R.id.searchLayout);
        listView = (ListView) findViewById(android.R.id.list);
        initSearchEdit();
        initListView();
    }

    protected void initSearchEdit() {
        searchLayout.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Each keystroke starts a new task, so several searches can be running at the same
                // time.
                new SearchTask().execute(s.toString());
            }
        });

    }

    protected void initListView() {
        adapter = getAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onEntryClick(position);
            }
        });
        TextView emptyView = (TextView) findViewById(R.id.emptyHint);
        emptyView.setText(emptyHintContent());
        listView.setEmptyView(emptyView);
        startLoadThread();
    }

    /**
     * The position is the raw ListView position, so entry indexes are shifted by one when
     * hasHead() is true; the head row itself is disabled and not clickable.
     */
    protected void onEntryClick(int position) {

    }

    /**
     * The ListView shows this text only when the adapter count is zero, which never happens while
     * hasHead() is true.
     */
    protected String emptyHintContent() {
        return "";
    }

    protected void startLoadThread() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // getLocalData runs on the worker thread; the fields are then only written on the
                // UI thread.
                List<? extends T> localData = getLocalData();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both fields start out null, so the first load counts as old data. If a
                        // search has produced a filtered list, the new data is stored but the
                        // filtered results stay on screen until the next search.
                        boolean isOldData = data == orignData;
                        orignData = localData;
                        //说明用户没有加载过数据，这时更新adapter进行加载
                        if (isOldData) {
                            data = localData;
                            adapter.notifyDataSetChanged();
                        }
                        // Remote loading always starts on the UI thread, after the local data is
                        // in place.
                        getRemoteData();
                    }
                });
            }

        });
        //启动线程
        thread.start();
    }

    /**
     * Empty or null text returns the same list reference, so data == orignData holds again.
     * Otherwise the match is a case-sensitive substring test: "ab" over contents "cab", "xyz" and
     * null keeps only "cab". A null list gives an empty result.
     */
    protected List<? extends T> searchFromOrignData(List<? extends T> data, String searchContent) {
        if (TextUtils.isEmpty(searchContent))
            return data;
        else {
            List<T> searchData = new ArrayList<>();
            if (data != null) {
                for (T t : data) {
                    if (t.content() != null && t.content().contains(searchContent))
                        searchData.add(t);
                }
            }
            return searchData;
        }
    }

    protected boolean hasHead() {
        return false;
    }

    public class Adapter extends BaseRobotAdapter {
        @Override
        public int getCount() {
            // The head adds one row, so 5 entries with a head give a count of 6.
            return ((data == null) ? 0 : data.size()) + (hasHead() ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            // With a head, position 3 maps to data.get(2); position 0 is never passed here for
            // entries.
            int index = hasHead() ? position - 1 : position;
            return data.get(index);
        }


        public void removeItem(CategoryActivity.Item item) {
            // This removes from the current list, which may be a filtered copy rather than
            // orignData.
            data.remove(item);
        }

        /**
         * Type 0 is the head and type 1 is an entry. This matches getViewTypeCount so that
         * recycled views come back with the right layout.
         */
        public int getItemViewType(int position) {
            return (hasHead() && position == 0) ? 0 : 1;
        }

        public int getViewTypeCount() {
            return 2;
        }

        ;

        public boolean isEnabled(int position) {
            return getItemViewType(position) == 1;
        }

        ;

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View _getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            if (convertView == null) {
                // The layout is only inflated when there is no view to recycle; recycled views are
                // rebound below.
                convertView = LayoutInflater.from(ListActivity.this).inflate(viewType == 0 ? getHeadView() : getEntryView(), parent, false);
            }
            if (viewType == 0)
                headData.initViewHolder(convertView);
            else
                ((CategoryActivity.Item) getItem(position)).initViewHolder(convertView);
            return convertView;
        }
    }

    private class SearchTask extends AsyncTask<String, Void, List<? extends T>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<? extends T> doInBackground(String... params) {
            String searchContent = params[0];
            // orignData is read here off the UI thread.
            List<? extends T> data = searchFromOrignData(orignData, searchContent);
            return data;
        }

        @Override
        protected void onPostExecute(List<? extends T> data) {
            super.onPostExecute(data);
            // Results replace the displayed list in the order the tasks finish.
            ListActivity.this.data = data;
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }


    protected abstract int getHeadView();

    protected abstract int getEntryView();

    protected abstract H getHeadData();

    protected abstract BaseRobotAdapter getAdapter();

    protected abstract void getRemoteData();

    protected abstract List<? extends T> getLocalData();
}
