/*
 * Shows one cloud company's modules for the current member. A subclass supplies the company id
 * through initPPID, which is read once in onCreate. onCreateView builds the list with an empty
 * adapter and calls queryModules. queryModules posts the id, stores the returned modules and
 * fetches the overdue flag synchronously on the callback thread, then fills the adapter on the UI
 * thread. A local broadcast receiver, alive from onCreate to onDestroy, reloads on a change event
 * or redraws on a new-message event for this company; the static notify methods send those events.
 */
package com.talrovan.robot.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.talrovan.robot.R;
import com.talrovan.robot.common.constant.BroadcastEnum;
import com.talrovan.robot.common.constant.NetApi;
import com.talrovan.robot.common.db.CompanyMoudleDB;
import com.talrovan.robot.common.utils.HttpDataOp;
import com.talrovan.robot.common.utils.dbopration.DbOperation;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.newdb.CloudCompanyVo;
import com.talrovan.robot.newdb.MainModuleDB;
import com.talrovan.robot.newdb.RechargeDB;
import com.talrovan.robot.view.adapter.MyComMoudleAdapter;
import com.talrovan.robot.view.component.AppHeaderComponent;
import com.talrovan.robot.view.fragment.base.BaseFragment;
import com.talrovan.robot.vo.CloudMoudleVo;
import com.talrovan.robot.vo.ResultModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的企业：一个云企业的工作台，列出服务器给当前成员的模块和菜单。
 */
public abstract class MyComFragment3 extends BaseFragment {
    /** 打开企业名片的请求码（宿主 Activity 按它收结果） */
    protected static final int TOCLOUDCOMPANYINFO = 293;

    protected AppHeaderComponent headerComponent;
    /**
     * Set once from initPPID in onCreate and compared as text against the broadcast's "ppid"
     * extra.
     */
    private long ppId;
    private ListView listView;
    private TextView emptyView;
    private MyComMoudleAdapter adapter;
    private BroadcastReceiver receiver;

    /**
     * 该企业的模块有变化（推送 7/9）：重新取模块。
     */
    public static void notifyMyComChange(Context context, String ppId) {
        send(context, BroadcastEnum.ACTION_MYCOM_CHANGE, ppId);
    }

    /**
     * 该企业的模块来了新消息：刷新未读数。
     */
    public static void notifyMyComUnread(Context context, String ppId) {
        send(context, BroadcastEnum.ACTION_MYCOM_NEWMSG, ppId);
    }

    /**
     * 该企业的未读条数要重算（给显示总数的地方）。
     */
    public static void notifyMyComUnreadCount(Context context, String ppId) {
        send(context, BroadcastEnum.NO_UNREAD_MYCOM_MSG_COUNT, ppId);
    }

    /**
     * A null context is ignored. The id travels as the "ppid" string extra, which receivers
     * compare with String.valueOf of their own id.
     */
    private static void send(Context context, BroadcastEnum action, String ppId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(action.getName());
        intent.putExtra("ppid", ppId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 本页显示的企业
     */
    protected abstract long initPPID();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ppId = initPPID();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Events for other companies are dropped, and so are events that arrive before
                // onCreateView has created the adapter. Example: ppId 42 matches only the extra
                // "42".
                if (!String.valueOf(ppId).equals(intent.getStringExtra("ppid")) || adapter == null) {
                    return;
                }
                // The other action in the filter, the new-message one, only redraws the rows, so
                // unread counts are re-read without a network call.
                if (BroadcastEnum.ACTION_MYCOM_CHANGE.getName().equals(intent.getAction())) {
                    queryModules();
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        };
        IntentFilter filter = new IntentFilter(BroadcastEnum.ACTION_MYCOM_CHANGE.getName());
        filter.addAction(BroadcastEnum.ACTION_MYCOM_NEWMSG.getName());
        // Registered in onCreate and removed in onDestroy, so events arrive for the whole life of
        // the fragment, not just while a view exists.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.new_fragment_mycom, container, false);
        headerComponent = (AppHeaderComponent) view.findViewById(R.id.app_header_component);
        initAppHeaderComponent();
        listView = (ListView) view.findViewById(R.id.list_view);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        // The adapter starts empty; queryModules fills it once the server answers.
        adapter = new MyComMoudleAdapter(new ArrayList<CloudMoudleVo>(), ppId, getActivity());
        listView.setAdapter(adapter);
        queryModules();
        return view;
    }

    /**
     * 标题为企业名；左侧返回键隐藏（子类可改）。
     */
    protected void initAppHeaderComponent() {
        // When the company is not in the local database or has no name, the title stays at its
        // default.
        headerComponent.setLeftViewHidden(View.INVISIBLE);
        CloudCompanyVo company = DbOperation.getPublicById(ppId);
        if (company != null && company.getPubActName() != null) {
            headerComponent.setTitleView(company.getPubActName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从模块会话回来时刷新未读数
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * 取当前成员在该企业的模块和菜单
     */
    private void queryModules() {
        // Shows the loading state; both network callbacks hide it again on the UI thread.
        showLoading();
        HashMap<String, Object> params = new HashMap<>();
        params.put("ppId", String.valueOf(ppId));
        OkHttpUtils2.shareInstance().post2WebPP(NetApi.CLOUD_MODULE_MENU2, params, new OkHttpUtils2.HttpResponse() {
            @Override
            public void onResponseSuc(String rspStr) throws IOException {
                // Runs on the network callback thread, so parsing and storing happen here and view
                // work is posted.
                final ResultModel result = ResultModel.getResponseResult(rspStr);
                // 模块（ppId、mId、名称、图标、简介）存为 CompanyMoudleDB，模块会话的标题栏读它
                HttpDataOp.getListObject(CompanyMoudleDB.class, rspStr, "result");
                // This blocking call runs before the UI work is posted, so the overdue flag that
                // updateMyComDatas reads below has already been refreshed.
                queryOverdue();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // The fragment may have been detached while the request ran; in that case
                        // views and getString must not be touched.
                        if (!isAdded()) {
                            return;
                        }
                        // A null result is shown as a network error; a result the server marks as
                        // failed shows the server's info text.
                        if (result == null || !result.isSuc()) {
                            showError(result == null ? getString(R.string.error_network) : result.getInfo());
                            return;
                        }
                        List<MyComMoudleAdapter.ModuleVo> modules = result.getList("result", MyComMoudleAdapter.ModuleVo.class);
                        List<CloudMoudleVo> data = new ArrayList<>();
                        if (modules != null) {
                            data.addAll(modules);
                        }
                        // Passes the overdue flag that queryOverdue has just stored, or the
                        // earlier stored value if that query failed.
                        adapter.updateMyComDatas(ppId, data, emptyView, RechargeDB.overDue(String.valueOf(ppId)));
                        // 服务器给了企业智能机器人（排在首行）时，记下它是该企业的主频道
                        CloudMoudleVo main = (CloudMoudleVo) adapter.getItem(0);
                        // The row is saved as the main module only when row 0 is a ModuleVo; any
                        // other first item leaves MainModuleDB unchanged.
                        if (main instanceof MyComMoudleAdapter.ModuleVo) {
                            MainModuleDB.saveOne(String.valueOf(ppId), main.getId());
                        }
                    }
                });
            }

            @Override
            public boolean onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (isAdded()) {
                            showError(getString(R.string.error_network));
                        }
                    }
                });
                return false;
            }
        });
    }

    /**
     * 该企业云模块的最后付费（CLOUD_OVERDUE），是否到期记在 RechargeDB；问不到时留着上次记下的
     */
    private void queryOverdue() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("ppId", String.valueOf(ppId));
        // This is a synchronous post, so it must stay off the UI thread; it is called only from
        // the response callback.
        Response response = OkHttpUtils2.shareInstance().postSync2WebPP(NetApi.CLOUD_OVERDUE, params);
        try {
            // A missing or non-200 response, or a failed result, leaves the stored flag unchanged.
            // Only a Boolean true counts as overdue; any other value, including null, stores
            // false.
            ResultModel result = response == null || response.code() != 200 ? null : ResultModel.getResponseResult(response.body().string());
            if (result != null && result.isSuc()) {
                RechargeDB.setOverDue(String.valueOf(ppId), Boolean.TRUE.equals(result.getFromParams("overdue")));
            }
        } catch (IOException e) {
            // If reading the body fails, the error is only logged and the earlier flag stays.
            e.printStackTrace();
        }
    }
}
