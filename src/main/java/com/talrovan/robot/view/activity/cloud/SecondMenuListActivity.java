/*
 * Shows the second-level menu list for a parent id and opens each item's link in ChatMenuWebView.
 * init first shows menus stored locally for parentId, then query2ndMenus fetches them from the
 * server; each fetched menu is saved and merged into data. refreshDatas updates matching entries
 * in place, appends new ones and drops entries the response no longer contains. The adapter reads
 * data directly, so every change goes through updateViewByData, which follows the merge with
 * notifyDataSetChanged.
 */
package com.talrovan.robot.view.activity.cloud;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.talrovan.robot.R;
import com.talrovan.robot.common.constant.NetApi;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.HttpDataOp;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.newadapter.base.BaseRobotAdapter;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.activity.chat.ChatMenuWebView;
import com.talrovan.robot.vo.CloudSecondMenuVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SecondMenuListActivity extends BaseActivity {
    private static final String EXTRA_PARENTID = "parentid";
    private static final String EXTRA_PPID = "ppid";

    /**
     * parentId and ppId travel as intent extras and are read back in init; both are also sent as
     * request parameters.
     */
    public static void start(Context context, String parentId, String ppId) {
        Intent intent = new Intent(context, SecondMenuListActivity.class);
        intent.putExtra(EXTRA_PARENTID, parentId);
        intent.putExtra(EXTRA_PPID, ppId);
        context.startActivity(intent);
    }

    private ListView listView;
    private SecondMenuAdapter adapter;
    private String parentId;
    private String ppId;

    /**
     * Single list shared with the adapter; it is only changed from init and from runOnUiThread
     * blocks, so it stays on the UI thread.
     */
    private List<CloudSecondMenuVo> data = new ArrayList<>();


    @Override
    protected void init() {
        setContentView(R.layout.activity_secondmenus);
        super.init();
        parentId = getIntent().getStringExtra(EXTRA_PARENTID);
        ppId = getIntent().getStringExtra(EXTRA_PPID);
        setAppHeaderComponentTitle(R.string.production_group);
        listView = (ListView) findViewById(R.id.list_view);
        adapter = new SecondMenuAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CloudSecondMenuVo ssmv = (CloudSecondMenuVo) adapter.getItem(position);
                // The row shows getMenuName, while the web page title uses getName.
                ChatMenuWebView.startLink(SecondMenuListActivity.this, ssmv.getLink(), ssmv.getName());
            }
        });
        // The local cache is read only when a parent id was given; the server query is sent either
        // way.
        if (parentId != null) {
            updateViewByData(CloudSecondMenuVo.queryDB(parentId));
        }
        query2ndMenus();
    }

    private void query2ndMenus() {
        // The loading indicator is shown only when nothing cached is already on screen.
        if (data.size() == 0)
            showLoading();
        HashMap<String, Object> params = new HashMap<>();
        params.put("parentId", parentId);
        params.put("memId", Common.getUserMemId());
        params.put("ppId", ppId);
        OkHttpUtils2.shareInstance().post2WebPP(NetApi.FIND_CLOUD_SECOND_MENUS, params, new OkHttpUtils2.HttpResponse() {
            @Override
            public void onResponseSuc(String rspStr) throws IOException {
                // Parsing happens on the callback thread; saving and merging are posted to the UI
                // thread because data backs the adapter.
                final List<CloudSecondMenuVo> menus = HttpDataOp.getListObjectNoSaving(CloudSecondMenuVo.class, rspStr, "result");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // 存入本地，下次先显示
                        for (CloudSecondMenuVo menu : menus) {
                            menu.save();
                        }
                        updateViewByData(menus);
                    }
                });
            }

            @Override
            public boolean onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
                return false;
            }
        });
    }

    private void updateViewByData(List<CloudSecondMenuVo> cloudSecondMenuVo) {
        refreshDatas(cloudSecondMenuVo);
        adapter.notifyDataSetChanged();
    }

    private void refreshDatas(List<CloudSecondMenuVo> serverData) {
        // Entries match on a non-null theId; a duplicate theId later in serverData refreshes the
        // entry added earlier instead of adding a second one. Example: data [A, B], server [B2, C]
        // gives B updated from B2, C appended, A removed, so data becomes [B, C].
        for (CloudSecondMenuVo cm : serverData) {
            int i = 0;
            for (; i < data.size(); i++) {
                CloudSecondMenuVo cmv = data.get(i);
                if (cm.getTheId() != null && cm.getTheId().equals(cmv.getTheId())) {
                    cmv.refresh(cm);
                    break;
                }
            }
            // Reaching data.size() means no entry matched, so the server item itself is added.
            if (i == data.size()) {
                cm.refresh(null);
                data.add(cm);
            }
        }

        // data is then pruned: entries serverData did not refresh are removed, and the flag is
        // cleared on the rest.
        Iterator<CloudSecondMenuVo> iterator = data.iterator();
        while (iterator.hasNext()) {
            CloudSecondMenuVo cm = iterator.next();
            if (cm.getRefreshed()) {
                cm.resetRefreshed();
            } else {
                iterator.remove();
            }
        }
    }

    class SecondMenuAdapter extends BaseRobotAdapter {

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
            return position;
        }

        @Override
        public View _getView(int position, View convertView, ViewGroup parent) {
            TextView tv;
            if (convertView == null) {
                convertView = LayoutInflater.from(SecondMenuListActivity.this).inflate(R.layout.common_item3, parent, false);
                // The image area of this shared row layout is hidden and the TextView is kept as
                // the tag so recycled rows skip the lookup.
                convertView.findViewById(R.id.common_item_image_layout).setVisibility(View.GONE);
                tv = (TextView) convertView.findViewById(R.id.common_item_textview);
                convertView.setTag(tv);
            } else {
                tv = (TextView) convertView.getTag();
            }
            CloudSecondMenuVo vo = (CloudSecondMenuVo) getItem(position);
            tv.setText(vo.getMenuName());
            return convertView;
        }
    }
}
