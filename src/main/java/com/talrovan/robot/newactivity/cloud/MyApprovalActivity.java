/*
 * Shows a paged, pull-to-refresh list of approval records of one of four kinds for one ppId,
 * fetched through CloudOfficeController.myApprovalList and drawn by an inner BaseAdapter over the
 * shared data list. start packs type and ppId into the Intent, and init reads them back through
 * getType before wiring the list, the two search buttons and the refresh and load listeners. Every
 * reload path (onResume, pull-down, load-more, and returning from keyword search or advanced
 * filter) first adjusts page, key or the static filter and then calls search. The callback of
 * search then replaces or appends rows on the UI thread.
 */
package com.talrovan.robot.newactivity.cloud;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.CommonItem3Util;
import com.talrovan.robot.controller.CloudOfficeController;
import com.talrovan.robot.newactivity.chat.SearchActivity;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.customeview.GlideImageView;
import com.talrovan.robot.view.customeview.SwipeRefreshView;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的审批 0,1,2，3之一
 */
public class MyApprovalActivity extends BaseActivity implements View.OnClickListener {
    private int type;
    private String ppId;
    private String key;
    /**
     * One-based page number of the last requested page; load-more raises it before the request,
     * and a failed or empty reply lowers it again, never below 1.
     */
    int page = 1;
    final int pageSize = 20;
    private ApprovalAdapter adapter = new ApprovalAdapter();
    private SwipeRefreshView swipeRefreshView;

    /**
     * Public and static, so code outside this class can set it and it outlives any one instance;
     * refresh, keyword search and onDestroy set it back to null.
     */
    public static volatile CloudOfficeController.AdvanceFilter filter;

    /**
     * @param type 0: 待我审批;
     *             1: 我已审批;
     *             2: 我发起的;
     *             3: 抄送我的;
     */
    public static void start(Context context, int type, String ppId) {
        Intent intent = new Intent(context, MyApprovalActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("ppId", ppId);
        context.startActivity(intent);
    }

    private void getType() {
        // -1 is the default that marks a missing extra, so a missing type fails fast here; values
        // other than 0 to 3 pass but leave the title unset.
        type = getIntent().getIntExtra("type", -1);
        if (type == -1) {
            throw new NullPointerException("type cannot be empty");
        }
        if (type == 0) {
            setAppHeaderComponentTitle(R.string.approval_waitme);
        } else if (type == 1) {
            setAppHeaderComponentTitle(R.string.approval_medone);
        } else if (type == 2) {
            setAppHeaderComponentTitle(R.string.approval_mestart);
        } else if (type == 3) {
            setAppHeaderComponentTitle(R.string.approval_copytome);
        }
        ppId = getIntent().getStringExtra("ppId");
        if (ppId == null) {
            throw new NullPointerException("ppId cannot be empty");
        }
    }

    CloudOfficeController controller = new CloudOfficeController();

    @Override
    protected void init() {
        setContentView(R.layout.activity_myapproval);
        super.init();
        getType();
        // Opening the "copied to me" (3) or "waiting for me" (0) list asks the controller to
        // delete that list's count for this ppId; the other two types clear nothing.
        if (type == 3) {
            controller.deleteCopyMeCount(ppId);
        } else if (type == 0) {
            controller.deleteApprovingCount(ppId);
        }
        findViewById(R.id.search1).setOnClickListener(this);
        findViewById(R.id.search2).setOnClickListener(this);
        swipeRefreshView = (SwipeRefreshView) findViewById(R.id.srl);

        ListView lv = (ListView) findViewById(R.id.list);
        lv.setEmptyView(findViewById(R.id.empty));
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                CloudOfficeController.MyApproval item = (CloudOfficeController.MyApproval) adapter.getItem(position);
                ApprovalDetailActivity.start(MyApprovalActivity.this, item, ppId);
            }
        });

        swipeRefreshView = (SwipeRefreshView) this.findViewById(R.id.srl);
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down drops both filter and keyword, so it always reloads the unfiltered
                // first page.
                page = 1;
                filter = null;
                key = null;
                search();
            }
        });
        swipeRefreshView.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Requests the next page; if that page fails or comes back empty, the search
                // callbacks roll page back so the same page is asked for again next time.
                page++;
                search();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs after init and on every return to this screen, so coming back from a detail screen
        // reloads page 1 with the current filter and key.
        page = 1;
        swipeRefreshView.setRefreshing(true);
        search();
    }

    List<CloudOfficeController.MyApproval> data = new ArrayList<>();

    private void search() {
        // Captures the page at call time, so the callback decides between clear and append by the
        // page actually requested, even if page changes before the reply; a page-2 reply still
        // appends after a refresh has reset page to 1.
        int requestPage = page;
        controller.myApprovalList(type, ppId, requestPage, pageSize, filter, key, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Undoes the load-more step, so a failed page 3 leaves page at 2, and a
                        // failed page 1 drops to 0 and is clamped back to 1.
                        page--;
                        if (page < 1) {
                            page = 1;
                        }
                        swipeRefreshView.setLoading(false);
                        swipeRefreshView.setRefreshing(false);
                        toastNetworkError();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read and parsed on the OkHttp callback thread; data itself is only
                // changed inside runOnUiThread, which is the same thread the adapter reads it
                // from.
                List<CloudOfficeController.MyApproval> list =
                        CloudOfficeController.MyApproval.parse(response.body().string(), requestPage);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshView.setLoading(false);
                        swipeRefreshView.setRefreshing(false);
                        if (requestPage == 1) {
                            data.clear();
                        }
                        if (list != null) data.addAll(list);
                        adapter.notifyDataSetChanged();
                        // A null or empty page means no more rows; if page 4 comes back empty,
                        // page drops to 3, and the next load-more asks for page 4 again.
                        if (list == null || list.size() == 0) {
                            page--;
                        }
                        if (page < 1) {
                            page = 1;
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search1:
                // Passes the current key along; the result comes back in onActivityResult under
                // REQ_CODE0.
                SearchActivity.gotoSearchApproval(this, key, REQ_CODE0);
                break;
            case R.id.search2:
                AdvanceFilterActivity.startForResult(this, "60001", REQ_CODE1);
                break;
        }
    }

    private final int REQ_CODE0 = 3508;///搜索
    private final int REQ_CODE1 = 3509;///高级筛选

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The two criteria exclude each other: a filter result keeps the static filter and drops
        // the keyword, and a keyword result drops the filter and takes the keyword from the
        // "bundleParam" extra. Either way, loading restarts at page 1.
        if (requestCode == REQ_CODE1 && resultCode == RESULT_OK) {
            key = null;
            swipeRefreshView.setRefreshing(true);
            page = 1;
            search();
        } else if (requestCode == REQ_CODE0 && resultCode == RESULT_OK) {
            filter = null;
            key = data.getStringExtra("bundleParam");
            swipeRefreshView.setRefreshing(true);
            page = 1;
            search();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static filter so the next instance of this screen does not inherit it.
        filter = null;
    }

    private class ApprovalAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Inflates a row only when there is no recycled view, and caches its child views in a
            // Holder stored as the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(MyApprovalActivity.this).inflate(R.layout.new_item_approval, parent, false);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            CloudOfficeController.MyApproval item = (CloudOfficeController.MyApproval) getItem(position);
            holder.avatar.setUrl(item.iconUrl);
            holder.title.setText(item.name);
            // Two lines: the creator name, then addTime formatted through Common.getDateStr.
            holder.info.setText("发起人：" + item.createrName + "\n发起时间：" + Common.getDateStr(item.addTime, "yyyy.MM.dd HH:mm:ss"));
            // The status string is turned into an int with 0 as the fallback, then styled together
            // with the item id.
            CommonItem3Util.setTextViewListApprovalStatus(holder.status, Common.tryParseInt(item.status, 0), item.id);
            return convertView;
        }
    }

    static class Holder {
        View self;
        GlideImageView avatar;
        TextView title;
        TextView info;
        TextView status;

        public Holder(View v) {
            self = v;
            avatar = (GlideImageView) v.findViewById(R.id.avatar);
            title = (TextView) v.findViewById(R.id.title);
            info = (TextView) v.findViewById(R.id.info);
            status = (TextView) v.findViewById(R.id.status);
        }
    }

}
