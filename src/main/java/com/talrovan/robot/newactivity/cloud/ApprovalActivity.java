/*
 * Shows the approval home screen for one service (`ppId`): a grid of approval categories and badge
 * counts for pending and copied-to-me items. The category request is chosen by the sub-function id
 * in `menuValue`. Pages are fetched one after another into a single list, which is shown only
 * after the last page arrives. The badge counts are fetched again on every resume, and the four
 * buttons open MyApprovalActivity in modes 0 to 3.
 */
package com.talrovan.robot.newactivity.cloud;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.controller.CloudOfficeController;
import com.talrovan.robot.controller.CloudOfficeController.Approval;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.activity.cloud.SearchCloudCategoryActivity5;
import com.talrovan.robot.view.customeview.GlideImageView;
import com.matrixxun.starry.badgetextview.MaterialBadgeTextView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 审批界面
 */
public class ApprovalActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Page size for the category request; a page shorter than this ends the paging.
     */
    private static final int pagesize = 10;
    /**
     * 服务ppId
     */
    private String ppId;
    /**
     * 子功能id
     */
    private String menuValue;

    /**
     * The sub-function id is passed under the "groupid" extra and read into `menuValue`; the
     * `name` extra is not used by the shown code.
     */
    public static void start(Context context, String ppId, String name, String groupId) {
        Intent it = new Intent(context, ApprovalActivity.class);
        it.putExtra("ppId", ppId);
        it.putExtra("groupid", groupId);
        it.putExtra("name", name);
        context.startActivity(it);
    }

    private void hideLoading2() {
        findViewById(R.id.load).setVisibility(View.GONE);
    }

    MaterialBadgeTextView approvingCount, copymeCount;
    GridView gridView;

    CloudOfficeController controller = new CloudOfficeController();

    /**
     * Derives the page from how many items are already collected: after 20 items, page = 20/10 + 1
     * = 3. `menuValue` must not be null, because a switch on a null String throws
     * NullPointerException. The value "10301" sends no group id, and any unlisted value falls back
     * to "144".
     */
    private void query(final List<Approval> res) {
        final int page = res.size() / pagesize + 1;
        String groupId;
        switch (menuValue) {
            case "10301":
                groupId = null;
                break;
            case "10302":
                groupId = "279";
                break;
            case "10303":
                groupId = "280";
                break;
            case "10304":
                groupId = "199";
                break;
            default:
                groupId = "144";
                break;
        }
        controller.getCategory(ppId, groupId, page, pagesize, new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                ApprovalActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading2();
                        ToastUtils.showToastShort(ApprovalActivity.this, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String str = response.body().string();
                List<Approval> l = Approval.parse(str);
                if (l != null) {
                    res.addAll(l);
                    // Requests the next page while full pages keep arriving, up to page 100. For
                    // 25 items the pages hold 10, 10 and 5, and paging stops after page 3. A null
                    // parse result stops the paging and shows whatever was collected so far.
                    if (l.size() == pagesize && page < 100) {
                        query(res);
                        return;
                    }
                }
                // The callback runs off the UI thread, so the loader and grid updates are posted
                // back to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading2();
                        refreshList(res);
                    }
                });
            }
        });
    }

    /**
     * Refreshes the badges each time the screen comes back, including after returning from
     * MyApprovalActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        queryNotification();
    }

    /**
     * Reads and parses the body on the callback thread and posts only the badge update to the UI
     * thread; a count that does not parse as a number shows as 0.
     */
    private void setNotificationCount(final MaterialBadgeTextView tv, Response response) throws IOException {
        String str = CloudOfficeController.parseNotificationCount(response.body().string());
        final String count = str;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv.setBadgeCount(Common.tryParseInt(count, 0));
            }
        });
    }

    /**
     * Failures are ignored, so a badge keeps its previous value if a request fails.
     */
    private void queryNotification() {
        controller.getApprovingCount(ppId, new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(Response response) throws IOException {
                setNotificationCount(approvingCount, response);
            }
        });
        controller.getCopyMeCount(ppId, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(Response response) throws IOException {
                setNotificationCount(copymeCount, response);
            }
        });
    }

    /**
     * The adapter keeps a reference to the list that query filled, rather than a copy.
     */
    private void refreshList(List<Approval> list) {
        adapter.setCategoryTypes(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void init() {
        ppId = getIntent().getStringExtra("ppId");
        // The service id is required; without it the screen throws before the layout is set.
        if (ppId == null) throw new NullPointerException("ppId cannot be empty");
        menuValue = getIntent().getStringExtra("groupid");
        String app_name = getIntent().getStringExtra("name");
        setContentView(R.layout.activity_office);
        super.init();
        setAppHeaderComponentTitle("审批");
        findViewById(R.id.approving).setOnClickListener(this);
        findViewById(R.id.approved).setOnClickListener(this);
        findViewById(R.id.mestart).setOnClickListener(this);
        findViewById(R.id.copytome).setOnClickListener(this);
        approvingCount = (MaterialBadgeTextView) findViewById(R.id.countApproving);
        copymeCount = (MaterialBadgeTextView) findViewById(R.id.countCopyme);
        gridView = (GridView) findViewById(R.id.grid);
        adapter = new CategoryAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StartApprovalActivity.start(ApprovalActivity.this, ppId, (Approval) adapter.getItem(position));
            }
        });
        // Starting with an empty list makes the first request fetch page 1.
        query(new ArrayList<Approval>());
    }

    CategoryAdapter adapter;

    class CategoryAdapter extends BaseAdapter {
        private List<Approval> categoryTypes;

        public void setCategoryTypes(List<Approval> categoryTypes) {
            this.categoryTypes = categoryTypes;
        }

        @Override
        public int getCount() {
            // Returns the item count and also hides the grid when there are no categories.
            int ret = categoryTypes != null ? categoryTypes.size() : 0;
            gridView.setVisibility(ret <= 0 ? View.GONE : View.VISIBLE);
            return ret;
        }

        @Override
        public Object getItem(int position) {
            return categoryTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the Holder type from SearchCloudCategoryActivity5, stored as the row's tag so
            // recycled rows skip the view lookups.
            SearchCloudCategoryActivity5.Holder holder;
            if (convertView != null) {
                holder = (SearchCloudCategoryActivity5.Holder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(ApprovalActivity.this).inflate(R.layout.item_grid_provider, parent, false);
                holder = new SearchCloudCategoryActivity5.Holder();
                holder.ivImage = (GlideImageView) convertView.findViewById(R.id.img);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            }
            Approval item = (Approval) getItem(position);
            holder.ivImage.setUrl(item.iconUrl);
            holder.tvTitle.setText(item.name);
            return convertView;
        }
    }


    /**
     * Opens MyApprovalActivity in modes 0 to 3 for pending, approved, started-by-me and
     * copied-to-me. Clearing a badge here is local only; the next onResume fetches the counts
     * again.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.approving:
                MyApprovalActivity.start(this, 0, ppId);
                approvingCount.setBadgeCount(0);
                break;
            case R.id.approved:
                MyApprovalActivity.start(this, 1, ppId);
                break;
            case R.id.mestart:
                MyApprovalActivity.start(this, 2, ppId);
                break;
            case R.id.copytome:
                MyApprovalActivity.start(this, 3, ppId);
                copymeCount.setBadgeCount(0);
                break;
        }
    }
}
