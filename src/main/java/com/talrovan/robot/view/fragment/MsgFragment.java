/*
 * Shows one scrolling feed of received chat messages from single, group and cloud-module chats,
 * oldest first and newest last. A single-thread executor loads the newest local page and drops
 * deleted, non-displayable and cleared messages. It then hands the page to the UI thread, which
 * merges it into the shared data list that the inner Adapter renders. When the view is built with
 * an empty list, an idle handler scans latest-chat records for unfetched gaps, registers the local
 * broadcast receiver and requests each gap from the server; the "cht.hist" reply in updateView
 * saves the page, marks the record fetched and reloads. Live broadcasts either insert one message
 * by date, request a gap page, or trim the list and reload, and each row's play button reads the
 * message through a speech synthesizer.
 */
package com.talrovan.robot.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.activeandroid.query.Update;
import com.fasterxml.jackson.core.type.TypeReference;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.talrovan.robot.R;
import com.talrovan.robot.common.broadcast.SendMsgReceiver;
import com.talrovan.robot.common.constant.BroadcastEnum;
import com.talrovan.robot.common.constant.ChatEnum;
import com.talrovan.robot.common.db.ChatMsgDB;
import com.talrovan.robot.common.rx.RxBusEvt2;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.CommonItem3Util;
import com.talrovan.robot.common.utils.SharedPreferenceUtil;
import com.talrovan.robot.common.utils.comutils.GsonUtils;
import com.talrovan.robot.common.utils.dbopration.ChatMsgDbOperation;
import com.talrovan.robot.controller.BaseTcpController;
import com.talrovan.robot.controller.ChatHistoryTcpController;
import com.talrovan.robot.controller.MediaRecorderController;
import com.talrovan.robot.interfaces.Callback;
import com.talrovan.robot.newdb.ChatLastCleanTimeDB;
import com.talrovan.robot.newdb.DZRMemberDB;
import com.talrovan.robot.newdb.LatestChatDB;
import com.talrovan.robot.newdb.MainModuleDB;
import com.talrovan.robot.newdb.UnReadMsgVo;
import com.talrovan.robot.newdb.UnreadInvalidTime;
import com.talrovan.robot.view.activity.MipcaActivityCapture;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.activity.base.BaseView;
import com.talrovan.robot.view.activity.cloud.CloudBusinessChatActivity;
import com.talrovan.robot.view.activity.cloud.CommonPersonCpActivity2;
import com.talrovan.robot.view.activity.cloud.CommonPublicCpActivity2;
import com.talrovan.robot.view.adapter.ChatContentAdapter;
import com.talrovan.robot.view.component.ChatContentApprovalComponent;
import com.talrovan.robot.view.component.ChatContentCardComponent;
import com.talrovan.robot.view.component.ChatContentImageViewComponent;
import com.talrovan.robot.view.component.ChatContentLinkComponent;
import com.talrovan.robot.view.component.ChatContentLocationComponent;
import com.talrovan.robot.view.component.ChatContentMediaRecorderComponent;
import com.talrovan.robot.view.component.ChatContentTextViewComponent;
import com.talrovan.robot.view.component.ChatFileComponent;
import com.talrovan.robot.view.component.ChatVideoComponent;
import com.talrovan.robot.view.customeview.GlideImageView;
import com.talrovan.robot.view.fragment.base.BaseFragment;
import com.talrovan.robot.vo.ChatVo;
import com.zb.client.poco.ZBServicePacket;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class MsgFragment extends BaseFragment {
    /**
     * Passed as the "appid=" parameter when initTextToSpeech creates the speech utility.
     */
    private static final String XF_APPID = "YOUR_XF_APPID";
    /**
     * Indexed by ChatContentAdapter.msgContentType, so that method must return 0..20 here or the
     * lookup in showable throws; indices left false (5, 8, 12, 13) are filtered out of the feed.
     */
    private static final boolean[] showables = new boolean[21];
    /**
     * Rows shown by the adapter, kept in ascending date order; pullToLoad,
     * removeOverlappedInvalidMsgs and isNewMsg_appendAndScroll all depend on that order when they
     * scan from the front or the back.
     */
    private List<ChatVo> data = new ArrayList<>();
    /**
     * Mirrors the speech-enable preference; toggling it writes the preference straight back.
     */
    private CheckBox playAll;
    /**
     * Created in initTextToSpeech; the row play buttons skip speaking while it is null.
     */
    private SpeechSynthesizer mTts;


    // 列表中显示的消息内容类型
    static {
        // Every type flagged true here has its own layout case in onCreateViewHolder, except 4, 9
        // and 10, which fall back to the default text row layout.
        showables[4] = true;
        showables[10] = true;
        showables[7] = true;
        showables[14] = true;
        showables[15] = true;
        showables[16] = true;
        showables[17] = true;
        showables[18] = true;
        showables[19] = true;
        showables[20] = true;
        showables[0] = true;
        showables[2] = true;
        showables[1] = true;
        showables[3] = true;
        showables[6] = true;
        showables[9] = true;
        showables[11] = true;
    }

    /**
     * Per-user preference key holding the time of the newest row at the moment "clear all" was
     * pressed; pullToLoad hides stored messages at or before that time, e.g. a stored 1000 hides a
     * message dated 1000 but keeps one dated 1001.
     */
    private String getClearAllTimeKey() {
        return Common.getUserMemIdStr() + "_clearAll";
    }

    /**
     * Renders data; it must exist before pullToLoad's UI step runs, because that step notifies it.
     */
    private Adapter adapter;
    private RecyclerView list;
    private Button scanButton;
    private LinearLayoutManager layoutManager;
    /**
     * RxBus subscription opened in onCreate and released in onDestroy.
     */
    private Disposable subscription;

    private View cloudLayout;
    private View attionLayout;
    TextView emptyView;

    /**
     * Wires the two header items to open their list screens; getContext() is read at click time
     * rather than captured from the argument.
     */
    public void weightOp(Context context) {
        cloudLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonPersonCpActivity2.start(getContext());
            }
        });

        attionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonPublicCpActivity2.start(getContext());
            }
        });

    }


    /**
     * Its spinner is switched on by pullToLoad and off when the loaded page reaches the UI thread.
     */
    private SwipeRefreshLayout refreshLayout;
    private TextView clearAll;

    /**
     * The speech utility is set up only while mTts is still null, so on the first call for this
     * instance, but a new synthesizer is created on every call.
     */
    private void initTextToSpeech() {
        //初始化
        if (mTts == null) {
            SpeechUtility.createUtility(getActivity(), "appid=" + XF_APPID).setParameter("voice_name", "xiaofeng");
        }
        mTts = SpeechSynthesizer.createSynthesizer(getContext(), null);

    }


    /**
     * Builds the header, list, refresh, clear, speech and scan controls before the first load;
     * refreshLayout, emptyView and adapter are assigned before pullToLoad runs because its
     * callbacks use all three.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_msg, container, false);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // The header is inflated against the root so its layout params fit, then attached by hand
        // at index 1.
        View serviceView = layoutInflater.inflate(R.layout.fragment_public_cloud_head3_2, layout, false);
        cloudLayout = serviceView.findViewById(R.id.fragment_public_cloudcoms);
        CommonItem3Util.setItem(cloudLayout, "消息", R.drawable.nc_msg);
        attionLayout = serviceView.findViewById(R.id.fragment_public_attention);
        CommonItem3Util.setItem(attionLayout, "业务圈", R.drawable.publicloudpress);
        TextView fragment_tip = (TextView) serviceView.findViewById(R.id.fragment_tip);
        fragment_tip.setText("消息");
        // The tip label is filled in but kept hidden.
        fragment_tip.setVisibility(View.GONE);
        // Index 1 places the header right after the first child of fragment_msg.
        layout.addView(serviceView, 1);

        // The list and empty view are reset to visible and hidden, whatever fragment_msg declares.
        list = (RecyclerView) layout.findViewById(R.id.list);
        list.setVisibility(View.VISIBLE);
        emptyView = (TextView) layout.findViewById(R.id.moduleListEmpty);
        emptyView.setVisibility(View.GONE);
        layoutManager = new LinearLayoutManager(getContext());
        list.setLayoutManager(layoutManager);
        list.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        adapter = new Adapter(getContext(), inflater);
        list.setAdapter(adapter);

        // Must be assigned before pullToLoad, which turns its spinner on synchronously.
        refreshLayout = layout.findViewById(R.id.refreshLayout);
        refreshLayout.setVisibility(View.VISIBLE);
        // pullToLoad starts again from the newest page and replaces the rows it covers.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pullToLoad();
                // pullToLoad has already switched the spinner on, so this turns it off before the
                // background load finishes; the load turns it off again when it reaches the UI
                // thread.
                refreshLayout.setRefreshing(false);
            }
        });
        refreshLayout.setColorSchemeResources(R.color.banner_blue);
        clearAll = layout.findViewById(R.id.clearAll);
        clearAll.setOnClickListener(new View.OnClickListener() {
            // Clearing hides rows instead of deleting them: the newest row's time is stored, so
            // reloads skip everything at or before it while later messages still show.
            @Override
            public void onClick(View v) {
                // With an empty list this stores the current time, hiding every stored message
                // older than the press.
                long time = getLastMsgTime();
                SharedPreferenceUtil.put(getClearAllTimeKey(), time);
                // The count is captured before clearing because the removal notice needs the old
                // size.
                int count = data.size();
                data.clear();
                adapter.notifyItemRangeRemoved(0, count);
            }
        });
        initTextToSpeech();
        playAll = layout.findViewById(R.id.playAll);
        // The listener is attached before setChecked below, so restoring the stored value goes
        // through it and writes the same value back.
        playAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferenceUtil.setSpeechEnable(isChecked);

            }
        });
        playAll.setChecked(SharedPreferenceUtil.isSpeechEnable());
        scanButton = layout.findViewById(R.id.scan_button);
        scanButton.setVisibility(View.VISIBLE);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onScanButtonClick(v);

            }
        });
        // Only a list that is still empty queues the unread scan, so a view rebuilt over rows this
        // fragment already holds skips it and never registers the receiver from here.
        if (data.size() == 0) {
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    fetchAllUnreads();
                    // Returning false removes the idle handler after one run.
                    return false;
                }
            });
        }
        // First local load; it runs on the executor and fills the list through the UI thread.
        pullToLoad();
        weightOp(getActivity());
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The activity must be a BaseActivity, since it is cast before starting the scan screen.
     */
    public void onScanButtonClick(View v) {
        MipcaActivityCapture.start((BaseActivity) getActivity());
    }

    /**
     * One worker thread runs pullToLoad and fetchAllUnreads in submission order, so local loads
     * and unread scans never overlap; it is shut down in onDestroy, after which submitting work
     * throws RejectedExecutionException.
     */
    private ExecutorService single = Executors.newSingleThreadExecutor();

    /**
     * Requests a page of 30 type-2 (cloud) history messages for a fixed ppId, starting from
     * message id "0" and a start time one second past now.
     */
    private void forPullChatHistoryFromRemote() {
        String ppId = "988888905";
        String msgId = "0";
        int type = 2;
        // The extra second puts the start just after the current moment.
        long statrTs = new Date().getTime() + 1000L;
        int cnt = 30;
        new ChatHistoryTcpController(this).getHistory(ppId, msgId, type, statrTs, cnt);
    }

    /*
     * 过滤不需要显示的消息
     */
    private boolean showable(ChatVo vo) {
        // The same content type drives getItemViewType, so a message that passes here always has a
        // row type the adapter knows.
        int type = ChatContentAdapter.msgContentType(vo);
        return showables[type];
    }

    /* 在后台线程从本地加载最新一页数据，过滤后替换列表头部不晚于它的消息
     */
    private void pullToLoad() {
        // Must be called on the UI thread, since it touches the refresh spinner directly before
        // handing the work to the executor.
        refreshLayout.setRefreshing(true);
        single.execute(new Runnable() {
            @Override
            public void run() {
                // Disk read and filtering happen on the worker thread; data is touched only inside
                // the runOnUiThread block below.
                final List<ChatVo> result = loadLocalData();
                // 0 is the default when no clear has been stored, which keeps every message dated
                // after the epoch.
                long clearAllTime = SharedPreferenceUtil.getSP().getLong(getClearAllTimeKey(), 0);
                for (Iterator<ChatVo> it = result.iterator(); it.hasNext(); ) {
                    ChatVo e = it.next();
                    // A message is dropped if it is deleted, has a hidden content type, or is not
                    // later than the last clear-all time.
                    if (msgAlreadyDeleted(e.getChatMsgDB())/*被删除掉了*/
                            || !showable(e)/*不用展示*/
                            || e.getDate().getTime() <= clearAllTime/*被清空*/) {
                        it.remove();
                    }
                    // Cloud messages get their module id looked up and applied here on the worker
                    // thread, so the UI step only merges rows.
                    if (e.getChatMsgDB().isCloudChat())
                        CloudBusinessChatActivity.processCloudChatVo(e, MainModuleDB.querymId(e.getPpId()), "企业智能机器人");
                }
                // All list changes and adapter notices below run on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        int size = result.size();
                        emptyView.setVisibility(View.GONE);
                        if (size > 0) {
                            // Only a load into a non-empty list scrolls to the newest row; the first
                            // load keeps the initial position.
                            boolean isFirstLoad = data.isEmpty();
                            // Rows up to the page's newest are replaced; later live arrivals stay.
                            int old = 0;
                            // Example: data dated [10, 20, 30, 40] and a page whose newest is 30
                            // gives old = 3, so three rows go and 40 stays after the new page.
                            while (old < data.size() && !data.get(old).getDate().after(result.get(size - 1).getDate()))
                                old++;
                            // Removal is notified before the insert so the adapter's positions
                            // match data at each step.
                            data.subList(0, old).clear();
                            adapter.notifyItemRangeRemoved(0, old);
                            data.addAll(0, result);
                            // Besides the insert notice this refreshes the date tip of the first
                            // row after the page, which now has a new neighbour above it.
                            notifyNewMsgsInsert(0, result.size());
                            if (!isFirstLoad) {
                                scrollToBottom();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns true for a null record. The chat source is ppId with mId for cloud chats, the
     * receiver (the group) for group chats and the sender for single chats. A message at or after
     * that source's last clean time is kept whatever its flag; an older one follows its own
     * deleted flag. Example: clean time 500, a message at 600 returns false, and a message at 400
     * returns its isDeleted value.
     */
    private boolean msgAlreadyDeleted(ChatMsgDB chatMsgDB) {
        if (chatMsgDB == null) {
            return true;
        }
        String chatSourceId = null;
        String cloudId = null;
        int chatType = 0;
        if (chatMsgDB.isCloudChat()) {
            chatType = 2;
            chatSourceId = chatMsgDB.getPpId();
            cloudId = chatMsgDB.getmId();
        } else if (chatMsgDB.isGroupChat()) {
            chatType = 1;
            chatSourceId = chatMsgDB.getRecver();
        } else {
            chatType = 0;
            chatSourceId = chatMsgDB.getSender();
        }
        // The last clean time comes from ChatLastCleanTimeDB for this chat type and source.
        long deletedTime = ChatLastCleanTimeDB.getTime(chatType, chatSourceId, cloudId);
        if (chatMsgDB.getDate().getTime() >= deletedTime) {
            return false;
        }
        return chatMsgDB.isDeleted();
    }

    //加载最新的一页本地数据，跳过 type 为 16 的消息
    private List<ChatVo> loadLocalData() {
        // Builds ChatVo wrappers over the newest stored page, skipping messages whose standby1
        // JSON has a "type" of "16".
        List<ChatVo> result = new ArrayList<>();
        // Long.MAX_VALUE is passed as the second argument of the page query.
        List<ChatMsgDB> localChats = ChatMsgDbOperation.queryPage(Common.getUserMemIdStr(), Long.MAX_VALUE);
        if (localChats != null) {
            for (int i = 0; i < localChats.size(); i++) {
                ChatVo chatVo = new ChatVo();
                chatVo.setSavedChatMsgDB(localChats.get(i));
                // Records with null standby1, JSON that parses to null, or no "type" key are all
                // kept.
                if (localChats.get(i).getStandby1() != null) {
                    Map maps = GsonUtils.fromJson(localChats.get(i).getStandby1(), Map.class);
                    if (maps != null) {
                        // Both keep paths insert at the front, the same as the fall-through add
                        // below.
                        if (null == maps.get("type")) {
                            result.add(0, chatVo);
                            continue;
                        } else if (maps.get("type").equals("16")) {
                            continue;
                        }
                    }
                }
                result.add(0, chatVo);
            }
        }
        // Front inserts reverse the query order and this restores it: query [a, b, c] becomes [c,
        // b, a] and then [a, b, c]; pullToLoad treats the last element as the newest, so that
        // order must run oldest to newest.
        Collections.reverse(result);
        return result;
    }

    //取第一条的时间;如果没有数据取当前时间
    private long getFirstMsgTime() {
        // An empty list reports one second past now, so the comparison in
        // refreshListByForceFechedRemoteHistory rarely finds a newer fetched message.
        if (data == null || data.size() == 0)
            return new Date().getTime() + 1000;
        return data.get(0).getDate().getTime();
    }

    private long getLastMsgTime() {
        // Used by "clear all": with no rows the current time becomes the clear cutoff.
        if (data == null || data.size() == 0)
            return new Date().getTime();
        return data.get(data.size() - 1).getDate().getTime();
    }


    /**
     * Notifies rows [index, index + newItemCount) as inserted, then recomputes the date tip of the
     * row just after them against its new predecessor. Example: inserting one row at 2 into a list
     * now holding 5 gives idx 3, whose tip is compared with row 2's date; if the block ends the
     * list, no neighbour needs updating.
     */
    private void notifyNewMsgsInsert(int index, int newItemCount) {
        //通知新消息
        adapter.notifyItemRangeInserted(index, newItemCount);
        int idx = index + newItemCount;
        if (idx < data.size()) {
            ChatVo chatVo = data.get(idx);
            // The (idx - 1) >= 0 test is false only when idx is 0, which happens only for an empty
            // block at the front.
            Date next = ((idx - 1) >= 0) ? data.get(idx - 1).getDate() : null;
            chatVo.updateIsShowTip(next);
            adapter.notifyItemChanged(idx);
        }
    }

    //滚动到最新一条消息（列表末尾）
    private void scrollToBottom() {
        // Does nothing for an empty list, where position data.size() - 1 would be -1.
        if (data.size() > 0)
            list.scrollToPosition(data.size() - 1);
    }

    //保存拉取到的历史数据
    private void refreshListByForceFechedRemoteHistory(List<UnReadMsgVo> msgs) {
        // Saves each fetched message with its deleted flag worked out locally, tracking the newest
        // saved time from the oldest shown row upward; if any saved message is newer than that
        // row, shown rows up to it are removed so the later reload can replace them. Example:
        // oldest row at 100 and saved messages at 150 and 180 remove rows up to 180. A null or
        // empty list changes nothing.
        if (msgs != null) {
            long lastMsgTime = getFirstMsgTime();
            for (UnReadMsgVo vo : msgs) {
                ChatMsgDB chatMsgDB = new ChatMsgDB();
                chatMsgDB.convert(vo, false);
                // The deleted flag is decided before saving, so a fetched message older than its
                // chat's last clean time keeps the flag it carried.
                chatMsgDB.setDeleted(msgAlreadyDeleted(chatMsgDB));
                chatMsgDB.saveOne(false, false);
                // Only messages that got a valid database id after saving can move the cutoff.
                if (Common.validDBId(chatMsgDB.getId())) {
                    lastMsgTime = Math.max(lastMsgTime, chatMsgDB.getDate().getTime());
                }
            }
            // Strictly greater: a cutoff equal to the oldest row's time leaves the list untouched.
            if (lastMsgTime > getFirstMsgTime()) {
                removeOverlappedInvalidMsgs(lastMsgTime);
            }
        }
    }

    /* 从头开始移除时间不晚于 lastMsgTime 的消息
     */
    private void removeOverlappedInvalidMsgs(long lastMsgTime) {
        // Removes rows from the front while their time is not later than lastMsgTime, and stops at
        // the first later one because data is in ascending order. Example: rows [10, 20, 30] with
        // lastMsgTime 20 remove two rows and keep 30. An empty list is left alone.
        if (data.size() > 0) {
            int count = 0;
            for (Iterator<ChatVo> it = data.iterator(); it.hasNext(); ) {
                ChatVo next = it.next();
                // Equal times count as overlapping and are removed.
                if (lastMsgTime >= next.getDate().getTime()) {
                    it.remove();
                    ++count;
                } else {
                    // Stopping here relies on ascending order; a later row followed by an older
                    // one would leave the older one in place.
                    break;
                }
            }
            if (count > 0) {
                adapter.notifyItemRangeRemoved(0, count);
            }
        }
    }

    /**
     * A history request that carries the latest-chat record it was made for, so updateView can
     * mark that record fetched from the controller the reply comes back on.
     */
    private static class FetchHistoryController extends ChatHistoryTcpController {
        /**
         * Set by fetchUnreadMsgs before the request is sent.
         */
        private LatestChatDB object;

        public FetchHistoryController(BaseView view) {
            super(view);
        }

        public LatestChatDB getObject() {
            return object;
        }

        public void setObject(LatestChatDB object) {
            this.object = object;
        }
    }

    //=========================async fetch unread msgs=============================//
    @Override
    public boolean updateView(ZBServicePacket packet, BaseTcpController controller) {
        // Handles only "cht.hist" replies and returns true for them; a null or other back method
        // returns false.
        String method = packet.getBackMethod();
        if (method == null) return false;
        switch (method) {
            case "cht.hist":
                // The loading indicator is hidden whatever the reply's state.
                hideLoading();
                JSONObject o = packet.jsonObject;
                try {
                    // Only state 0 saves messages, marks the record fetched and reloads; any other
                    // state just returns true.
                    int state = o.getInt("state");
                    if (state == 0) {
                        JSONObject params = o.getJSONObject("params");
                        String jsonString = params.getJSONArray("msgs").toString();
                        List<UnReadMsgVo> msgs = GsonUtils.fromJson(jsonString, new TypeReference<List<UnReadMsgVo>>() {
                        });
                        refreshListByForceFechedRemoteHistory(msgs);
                        // The cast requires the reply to come from a FetchHistoryController; a
                        // failure here or in parsing lands in the catch after the messages were
                        // already saved.
                        LatestChatDB latestChatDB = ((FetchHistoryController) controller).getObject();
                        // only the flag is written: a count or @ mark set since the fetch was asked stays
                        new Update(latestChatDB.getClass()).set("fetched=1").where("Id=?", latestChatDB.getId()).execute();
                        //重新加载数据
                        pullToLoad();
                    }
                } catch (Exception e) {
                    // Errors are printed and the reply still counts as handled.
                    e.printStackTrace();
                }
                return true;
        }
        return false;
    }

    /**
     * Collects single/group and cloud latest-chat records on the worker thread and keeps those not
     * yet fetched with more than one unread; then, on the UI thread, registers the receiver and
     * requests one history page per record. Example: an unfetched record with 5 unread is
     * requested, while one with 1 unread, or any fetched record, is skipped.
     */
    private void fetchAllUnreads() {
        single.execute(new Runnable() {
            @Override
            public void run() {
                // Both queries may return null, which counts as no records.
                final ArrayList<LatestChatDB> unreadTargets = new ArrayList<>();
                List<LatestChatDB> dzr = LatestChatDB.queryLatestChat();
                if (dzr != null) {
                    unreadTargets.addAll(dzr);
                }
                List<LatestChatDB> cloud = LatestChatDB.queryLatestCloudModule();
                if (cloud != null) {
                    unreadTargets.addAll(cloud);
                }

                // Iterator removal is used because the list is filtered while being walked.
                for (Iterator<LatestChatDB> it = unreadTargets.iterator(); it.hasNext(); ) {
                    LatestChatDB next = it.next();
                    if (next.isFetched() || next.getUnreadCount() <= 1) {
                        it.remove();
                    }
                }
                // Receiver registration and the requests go through the UI thread, and the
                // receiver is registered before the first request is sent.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Safe to reach repeatedly because registerReceiver returns early once a
                        // receiver exists.
                        registerReceiver();
                        for (LatestChatDB i : unreadTargets) {
                            fetchUnreadMsgs(i);
                        }
                    }
                });
            }
        });
    }

    /**
     * Requests up to the unread count of history for one chat, ending at the time
     * UnreadInvalidTime gives for this chat source and its latest stored message; the controller's
     * view is this fragment, so the reply arrives in updateView. A null record sends nothing.
     */
    private void fetchUnreadMsgs(LatestChatDB cht) {
        if (cht == null) {
            return;
        }

        FetchHistoryController fetchHistoryController = new FetchHistoryController(this);
        fetchHistoryController.setObject(cht);

        long latestMsgTime = cht.getChatMsgDB().getDate().getTime();
        // latestMsgTime is passed to UnreadInvalidTime.query together with the chat type and
        // source id.
        long endTime = UnreadInvalidTime.query(cht.getType(), UnreadInvalidTime.getChatSourceId(cht), latestMsgTime);

        // The first argument is the peer id chosen by chat type and the last is the number of
        // messages to fetch.
        fetchHistoryController.getHistory(getId2(cht), cht.getmId(), cht.getType(), endTime, cht.getUnreadCount());
    }

    /**
     * Picks the member id for single chats, the group id for group chats and the ppId for cloud
     * chats; a type matching none of them gives "0".
     */
    private String getId2(LatestChatDB cht) {
        String id2 = "0";
        if (ChatMsgDB.isSingleChat(cht.getType())) {
            id2 = cht.getSingleMemId();
        } else if (ChatMsgDB.isGroupChat(cht.getType())) {
            id2 = cht.getGroupId();
        } else if (ChatMsgDB.isCloudChat(cht.getType())) {
            id2 = cht.getPpId();
        }
        return id2;
    }

    /**
     * Accepts single messages addressed to the current user, and group or cloud messages not sent
     * by the current user; any other type is rejected. Example: a single message from the current
     * user to someone else returns false.
     */
    public static boolean msgReceivable(ChatVo chatVo) {
        int type = chatVo.getType();
        String sender = chatVo.getSender();
        String recver = chatVo.getRecver();
        String userMemId = Common.getUserMemIdStr();
        // Types 0, 1 and 2 are checked as plain numbers here.
        if (type == 0) {
            //单聊：对方发过来的
            return userMemId.equals(recver);
        }
        if (type == 1) {
            //群聊：非自己发出去的
            return !userMemId.equals(sender);
        }
        if (type == 2) {
            return !userMemId.equals(sender);
        }
        return false;
    }

    /**
     * An absent "cnt" counts as 1. Above 1, the unread messages have a gap, so a page is fetched
     * from the server instead of appending this one. Returning true makes the caller stop there.
     * Cloud chats are looked up by ppId plus mId, group chats by group id, single chats by sender.
     */
    private boolean ifUnreadInvalid_then_removeInvalid(Intent intent, ChatVo chatVo) {
        //未读消息不是连续的，需要向服务器拉取
        int cnt = intent.getIntExtra("cnt", 1);
        if (cnt > 1/*非连续*/) {
            if (ChatMsgDB.isCloudChat(chatVo.getType())) {
                // If the lookup finds no record, fetchUnreadMsgs sends nothing, yet true is still
                // returned, so the broadcast message is not inserted either.
                fetchUnreadMsgs(LatestChatDB.queryLatestModule(chatVo.getPpId(), chatVo.getmId()));
            } else {
                fetchUnreadMsgs(LatestChatDB.queryLatestChat(chatVo.getGroupId(), ChatMsgDB.isGroupChat(chatVo.getType()) ? null : chatVo.getSender()));
            }
            return true;/*向服务器拉取一页消息*/
        }
        return false;
    }


    /**
     * Inserts one live message at its date position, refreshes the following row's tip and scrolls
     * to the end.
     */
    private void isNewMsg_appendAndScroll(ChatVo chatVo) {
        if (ChatMsgDB.isCloudChat(chatVo.getType())) {
            CloudBusinessChatActivity.processCloudChatVo(chatVo, MainModuleDB.querymId(chatVo.getPpId()), "企业智能机器人");
        }
        // New messages go in by date, so the newest is last, where scrollToBottom goes.
        int index = data.size();
        // Walks back past rows strictly later than the new message. Example: dates [10, 20, 30]
        // and a new 25 give index 2 and [10, 20, 25, 30]; an equal date goes after the existing
        // row.
        while (index > 0 && data.get(index - 1).getDate().after(chatVo.getDate()))
            index--;
        data.add(index, chatVo);
        emptyView.setVisibility(View.GONE);
        notifyNewMsgsInsert(index, 1);
        // The scroll goes to the last row even when the message landed in the middle.
        if (layoutManager != null) {
            scrollToBottom();
        }
    }

    /**
     * Single chats give the name followed by 的, or 好友 when the name is empty; group chats give 群;
     * every other type gives 模块.
     */
    private String getSenderName(ChatVo tag) {
        if (ChatMsgDB.isSingleChat(tag.getType())) {
            String name = tag.getName();
            return TextUtils.isEmpty(name) ? "好友" : name + "的";
        } else if (ChatMsgDB.isGroupChat(tag.getType())) {
            return "群";
        } else {
            return "模块";
        }
    }

    /**
     * One callback serves all registered actions: "cht.msg.ivd" trims and reloads, "myc.msg.urd"
     * reloads, and any other action is handled as one incoming message.
     */
    private SendMsgReceiver makeMsgReceiver() {
        return new SendMsgReceiver(new Callback() {
            @Override
            public void call(Object object) {
                Intent intent = (Intent) object;
                // A null intent is ignored.
                if (intent == null) return;

                if ("cht.msg.ivd".equals(intent.getAction())) {
                    final long msgtime = intent.getLongExtra("bundleParam", 0);
                    // The cutoff comes from the "bundleParam" long extra; a missing extra gives 0,
                    // which removes only rows dated at or before the epoch before the reload.
                    removeOverlappedInvalidMsgs(msgtime);
                    pullToLoad();
                } else if ("myc.msg.urd".equals(intent.getAction())) {
                    pullToLoad();
                } else {
                    // Intents that carry no ChatVo under "bundleParam", such as the one
                    // notifyMyComUnread sends, end at the null check below.
                    final ChatVo chatVo = intent.getParcelableExtra("bundleParam");
                    if (chatVo == null) {
                        return;
                    }
                    // A gap check comes first, so a message with "cnt" above 1 triggers a server
                    // fetch and is not inserted itself.
                    if (ifUnreadInvalid_then_removeInvalid(intent, chatVo)) {
                        return;
                    }
                    // Messages the current user sent, or whose content type is hidden, are not
                    // inserted.
                    if (!msgReceivable(chatVo)/*不是新消息*/ || !showable(chatVo)/*不用展示*/) {
                        return;
                    } else {
                        isNewMsg_appendAndScroll(chatVo);
                    }
                }
            }
        });
    }

    /**
     * Null until registerReceiver runs; a non-null value stops a second registration.
     */
    private SendMsgReceiver sendMsgReceiver;

    /**
     * 发送新消息广播
     *
     * @param context
     * @param notifyItemPos ppid
     * @param exist
     */
    public static void notifyMyComUnread(Context context, String notifyItemPos, boolean exist) {
        // A null context sends nothing.
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        // The package is set to this app, and the broadcast goes through LocalBroadcastManager, so
        // only receivers in this process see it.
        intent.setPackage(context.getPackageName());
        intent.setAction(BroadcastEnum.ACTION_MSG_NEWMSG.getName());
        intent.putExtra("ppid", notifyItemPos);
        intent.putExtra("exist", exist);
        // The intent carries "ppid" and "exist" extras but no "bundleParam".
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Registers one receiver for the chat result, cloud result, new-message and "cht.msg.ivd"
     * actions; later calls return early.
     */
    private void registerReceiver() {
        if (sendMsgReceiver != null) {
            return;
        }
        sendMsgReceiver = makeMsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastEnum.RECEIVE_MSG_AND_SEND_RESULT_CHAT.getName());
        intentFilter.addAction(BroadcastEnum.RECEIVE_MSG_AND_SEND_RESULT_CLOUD.getName());
        intentFilter.addAction(BroadcastEnum.ACTION_MSG_NEWMSG.getName());
        intentFilter.addAction("cht.msg.ivd");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(sendMsgReceiver, intentFilter);
    }

    /**
     * Unregisters only when a receiver was registered; the field keeps its value afterwards.
     */
    private void unregistReceiver() {
        if (sendMsgReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(sendMsgReceiver);
        }
    }

    /**
     * Subscribes to the app's RxBus; a "cht.rfs.lst" event reloads that message from the database
     * and rebinds its row.
     */
    public void ObserverRxBusEvent() {
        // Inside the lambda, data is the bus event, not the message list field.
        subscription = RxBusEvt2.getInstance().toObserverable().subscribe(data -> {
            String evtId = Common.getEvtId(data);
            RxEvents rxEvent = Common.getEvt(data);

            // Event ids other than "cht.rfs.lst" are ignored.
            switch (evtId) {
                case "cht.rfs.lst":
                    ChatVo chatVo = (ChatVo) rxEvent.getData();
                    notifyItemInvalid(chatVo);
                    break;
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ObserverRxBusEvent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregistReceiver();
        if (subscription != null) {
            RxBusEvt2.getInstance().un(subscription);
        }
        // Any pullToLoad or fetchAllUnreads call after this throws, since shut-down executors
        // reject new tasks.
        single.shutdown();
    }

    @Override
    public void onStop() {
        super.onStop();
        //退出的时候关闭掉语音的播放
        MediaRecorderController controller = MediaRecorderController.getInstance(getContext());
        controller.stopMediaPlayer();

    }


    //=================将未读的消息标记为无效==========================
    public static void notifyInvalidOverlappedMsgs(Context context, long msgtime) {
        // Sends the "cht.msg.ivd" action with msgtime under "bundleParam"; a registered receiver
        // removes rows up to that time and reloads.
        Intent intent = new Intent();
        intent.setAction("cht.msg.ivd");
        intent.setPackage(context.getPackageName());
        intent.putExtra("bundleParam", msgtime);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Re-reads the message from the database before the row is rebound.
     */
    private void notifyItemInvalid(ChatVo chatVo) {
        notifyItemStateChange(chatVo, true);
    }

    /**
     * Rebinds the row without reloading the message.
     */
    private void notifyItemStateChange(ChatVo chatVo) {
        notifyItemStateChange(chatVo, false);
    }

    /**
     * Finds the message's last occurrence by equals and rebinds that row, refreshing it from the
     * database first when asked; a null message or one not in the list changes nothing.
     */
    protected void notifyItemStateChange(ChatVo chatVo, boolean needRefreshModel) {
        if (chatVo != null && data != null) {
            // lastIndexOf means a message equal to two rows only refreshes the later one.
            int position = data.lastIndexOf(chatVo);
            if (position != -1) {
                if (needRefreshModel) {
                    data.get(position).refreshFromDB();
                }
                //通知刷新新消息
                adapter.notifyItemChanged(position);
            }
        }
    }

    //---------------------------------------------------------------------------------------------

    private class Adapter extends RecyclerView.Adapter<VH> {
        /**
         * Kept so that onCreateViewHolder inflates with the same inflater that onCreateView
         * received.
         */
        private LayoutInflater inflater;
        private Context context;

        public Adapter(Context context, LayoutInflater inflater) {
            this.inflater = inflater;
            this.context = context;
        }

        /**
         * The view type is the message content type; it picks the row layout and a one-time
         * component setup. Types 4, 9 and 10, and any type without its own case, use the text
         * layout.
         */
        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            int resId = R.layout.item_fragment_msg_txt;
            switch (viewType) {
                case 0:
                    resId = R.layout.item_fragment_msg_img;
                    break;
                case 4:
                    //默认的值
                    break;
                case 1:
                    resId = R.layout.item_fragment_msg_loc;
                    break;
                case 2:
                    resId = R.layout.item_fragment_msg_rec;
                    break;
                case 3:
                    resId = R.layout.item_fragment_msg_shr;
                    break;
                case 14:
                case 7:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                    resId = R.layout.item_fragment_msg_apv;
                    break;
                case 6:
                    resId = R.layout.item_fragment_msg_crd;
                    break;
                case 11:
                    resId = R.layout.item_fragment_msg_fil;
                    break;
            }
            // Inflated against parent without attaching, as RecyclerView requires.
            View view = inflater.inflate(resId, parent, false);
            // The holder stores viewType, so binding can switch on it without asking the adapter
            // again.
            VH vh = new VH(view, viewType);


            // Setup that does not depend on a specific message is done once per holder here, not
            // on every bind.
            switch (viewType) {
                case 4:
                    break;
                case 0:
                    ((ChatContentImageViewComponent) vh.content).initView();
                    break;
                // Location rows are set to the other party's side.
                case 1:
                    ((ChatContentLocationComponent) vh.content).initView();
                    ((ChatContentLocationComponent) vh.content).setIsOneself(ChatEnum.CHAT_MSG_SOURCE_OTHER.getValue());
                    break;
                // Voice and file rows are drawn as not sent by the current user, matching the
                // feed's received-only content.
                case 2:
                    ((ChatContentMediaRecorderComponent) vh.content).setIsOneself(false);
                    break;
                case 7:
                    ((ChatContentApprovalComponent) vh.content).initView();
                    break;
                case 15:
                    ((ChatContentApprovalComponent) vh.content).initView();
                    break;
                case 16:
                    ((ChatContentApprovalComponent) vh.content).initView();
                    break;
                case 17:
                    ((ChatContentApprovalComponent) vh.content).initView();
                    break;
                case 18:
                    ((ChatContentApprovalComponent) vh.content).initView();
                    break;
                case 19:
                case 20:
                    ((ChatContentApprovalComponent) vh.content).initView();
                    break;
                case 14:
                    ((ChatContentApprovalComponent) vh.content).initView();
                    break;
                case 3:
                    ((ChatContentLinkComponent) vh.content).initView();
                    break;
                case 6:
                    ((ChatContentCardComponent) vh.content).initView();
                    break;
                case 9:
                    //文本控件可以通用
                    break;
                // File rows get the "not oneself" layout and a light grey background 0xffeeeeee.
                case 11:
                    ((ChatFileComponent) vh.content).setIsOneself(false);
                    ((ChatFileComponent) vh.content).setBgColor(0xffeeeeee);
                    break;
            }

            return vh;
        }


        /**
         * Releases the message previously bound to this recycled view, binds the new one, and
         * fills in time, sender and content.
         */
        @Override
        public void onBindViewHolder(final VH vh, final int position) {
            final ChatVo chatVo = data.get(position);
            // The tag under R.id.old_chatvo holds the message this view showed last; a fresh view
            // has none.
            ChatVo tag = (ChatVo) vh.view.getTag(R.id.old_chatvo);
            if (tag != null) {
                tag.onRelease(vh);
            }
            // onBind and onRelease receive the holder as a ChatVo.VHSelector, so they reach
            // components only through the getters in VH.
            chatVo.onBind(vh);
            // Stored so the next bind of this view can release this message first.
            vh.view.setTag(R.id.old_chatvo, chatVo);


            showTime(chatVo, vh);

            updateIsOneself(chatVo, vh);

            showMsgContent(chatVo, vh);

            // The click listener captures this bind's message, so a recycled view speaks the
            // message it currently shows.
            vh.play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is spoken if the synthesizer was never created.
                    if (mTts != null)
                        mTts.startSpeaking(chatVo.toSpeechString(), null);
                }
            });


        }


        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return data != null ? data.size() : 0;
        }


        /**
         * Uses the same content type as showable, so every row that passes the filter has a
         * matching layout case.
         */
        @Override
        public int getItemViewType(int position) {
            return ChatContentAdapter.msgContentType(data.get(position));
        }


        private void showTime(final ChatVo tag, VH vh) {
            // The time text is formatted by Common.getChatTime from the message date.
            vh.time.setText(Common.getChatTime(context, tag.getDate()));
        }


        //聊天框 显示名称头像
        private void updateIsOneself(final ChatVo tag, VH vh) {
            // Single and group messages with an empty name fall back to the sender's member record
            // for both name and avatar; if none is found, the empty name and the message's own
            // avatar are shown.
            int viewType = tag.getType();

            String aname = tag.getName();
            String aavatar = tag.getAvatar();

            // getType here is the chat type (single, group or cloud), not the content type used
            // for the view type.
            if (ChatMsgDB.isSingleChat(viewType)) {
                if (TextUtils.isEmpty(aname)) { //没有名字时按发送者查询
                    DZRMemberDB member = DZRMemberDB.queryByMemId(tag.getSender());
                    if (member != null) {
                        aname = member.getMainName();
                        aavatar = member.getAvatar();
                    }
                }
                vh.name.setText(aname);
                vh.avatar.setUrl(aavatar);
            } else if (ChatMsgDB.isGroupChat(viewType)) { //群
                if (TextUtils.isEmpty(aname)) { //没有名字时按发送者查询
                    DZRMemberDB member = DZRMemberDB.queryByMemId(tag.getSender());
                    if (member != null) {
                        aname = member.getMainName();
                        aavatar = member.getAvatar();
                    }
                }
                vh.name.setText(aname);
                vh.avatar.setUrl(aavatar);
            } else {
                // Every other chat type must carry standby1, since its type is read without a null
                // check.
                String type = tag.getStandby1().getType();
                if (type == null) {
                    vh.name.setText(tag.getName());
                } else if (type.equals("10") || type.equals("11")) {
                    vh.name.setText("云办公");
                } else {
                    vh.name.setText(tag.getName());
                }
                // These rows show the robot icon through ChatContentAdapter.setRobotIcon.
                ChatContentAdapter.setRobotIcon(vh.avatar, aavatar);
            }

            // The listener does nothing, but it makes the avatar consume clicks.
            vh.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        //显示对应的消息
        private void showMsgContent(final ChatVo v, final VH vh) {
            //群消息显示标记
            vh.badage.setVisibility(ChatMsgDB.isGroupChat(v.getType()) ? View.VISIBLE : View.GONE);
            // Fills the content component by the holder's view type; its cast must match the
            // component that the row layout declares.
            switch (vh.viewType) {
                case 0:
                    ((ChatContentImageViewComponent) vh.content).setChatVo(v);
                    break;
                // Types 4 and 10 share one case and then split on the view type inside it.
                case 4:
                case 10:
                    // Type 10 is shown as a group notice.
                    if (vh.viewType == 10) {
                        updateGroupNotice(v, vh);
                    } else
                        updateChatContentTextViewComponent(v, vh);
                    break;
                case 9:
                    updateChatContentAnswerComponent(v, vh);
                    break;
                case 1:
                    ((ChatContentLocationComponent) vh.content).setChatVo(v);
                    break;
                case 2:
                    ((ChatContentMediaRecorderComponent) vh.content).setChatVo(v);
                    break;
                case 7:
                    ((ChatContentApprovalComponent) vh.content).setChatVo(v);
                    break;
                case 15:
                    ((ChatContentApprovalComponent) vh.content).setChatWorkTicketVo(v);
                    break;
                case 16:
                    ((ChatContentApprovalComponent) vh.content).setChatPatrolVo(v);
                    break;
                case 17:
                    ((ChatContentApprovalComponent) vh.content).setChatDefectVo(v);
                    break;
                case 18:
                    ((ChatContentApprovalComponent) vh.content).setChatNewWarnVo(v);
                    break;
                case 19:
                    ((ChatContentApprovalComponent) vh.content).setChatTransshipmentVo(v);
                    break;
                case 20:
                    ((ChatContentApprovalComponent) vh.content).setChatWorkOdershipmentVo(v);
                    break;
                case 14:
                    ((ChatContentApprovalComponent) vh.content).setChatVoShit(v);
                    break;
                case 3:
                    ((ChatContentLinkComponent) vh.content).setChatVo(v);
                    break;
                case 6:
                    ((ChatContentCardComponent) vh.content).setChatVo(v);
                    break;
                case 11:
                    updateChatFileComponent(v, vh);
                    break;
            }
        }

        /**
         * File messages are handed to the file component, which was set up once in
         * onCreateViewHolder.
         */
        public void updateChatFileComponent(ChatVo v, final VH vh) {
            ((ChatFileComponent) vh.content).setChatVo(v);
        }

        /**
         * Shows a group notice with its own background, notice state and black text.
         */
        private void updateGroupNotice(ChatVo v, final VH vh) {
            // The first 7 characters are dropped, so notice content must be at least 7 characters
            // long or substring throws.
            v.setShowingContent(v.getContent().substring(7));
            ((ChatContentTextViewComponent) vh.content).setContentBackgrounrawable(context.getResources().getDrawable(R.drawable.shape_groupnotice));
            ((ChatContentTextViewComponent) vh.content).setText(v.getShowingContent());
            ((ChatContentTextViewComponent) vh.content).setGNotice(true, true);
            // Links in the text go through ChatContentAdapter.SetLinkClickIntercept rather than
            // the plain TextView link handling.
            ChatContentAdapter.SetLinkClickIntercept(((ChatContentTextViewComponent) vh.content).getTextView());
            ((ChatContentTextViewComponent) vh.content).setTextColor(Color.BLACK);
        }

        /**
         * Sets text, colour, notice state and background on every bind, because a holder is reused
         * for many messages of its type.
         */
        private void updateChatContentTextViewComponent(ChatVo v, final VH vh) {
            //触发查看详情
            ((ChatContentTextViewComponent) vh.content).setGotoDetail(v);
            ((ChatContentTextViewComponent) vh.content).setText(v.getShowingContent());
            ChatContentAdapter.SetLinkClickIntercept(((ChatContentTextViewComponent) vh.content).getTextView());
            ((ChatContentTextViewComponent) vh.content).setTextColor(Color.BLACK);
            ((ChatContentTextViewComponent) vh.content).setGNotice(false, false);
            ((ChatContentTextViewComponent) vh.content).setContentBackgrounrawable(context.getResources().getDrawable(R.drawable.shape_chat_text_left));

        }

        /**
         * Type 9 rows reuse the plain text component with the left bubble, a detail link and black
         * text.
         */
        private void updateChatContentAnswerComponent(ChatVo v, final VH vh) {

            ((ChatContentTextViewComponent) vh.content).setContentBackgrounrawable(context.getResources().getDrawable(R.drawable.shape_chat_text_left));
            ((ChatContentTextViewComponent) vh.content).setGotoDetail(v);
            ((ChatContentTextViewComponent) vh.content).setText(v.getShowingContent());
            ChatContentAdapter.SetLinkClickIntercept(((ChatContentTextViewComponent) vh.content).getTextView());
            ((ChatContentTextViewComponent) vh.content).setTextColor(Color.BLACK);

        }
    }

    /**
     * Holds each row's views and hands ChatVo typed access to the content component through the
     * VHSelector getters.
     */
    private static class VH extends RecyclerView.ViewHolder implements ChatVo.VHSelector {
        private GlideImageView avatar;
        private TextView name, time;
        private View content;
        private int viewType;
        private ImageView play;
        private ImageView badage;
        private View view;

        /**
         * All header views are looked up once here; content comes from a different id for voice
         * rows (type 2).
         */
        public VH(View view, int viewType) {
            super(view);
            this.viewType = viewType;
            this.view = view;
            this.avatar = (GlideImageView) view.findViewById(R.id.avatar);
            this.name = (TextView) view.findViewById(R.id.name);
            this.time = (TextView) view.findViewById(R.id.time);
            this.play = view.findViewById(R.id.playAnim);
            this.badage = view.findViewById(R.id.badage);
            // Voice rows take their component from a separate id; every other type uses
            // R.id.content.
            if (viewType == 2) {
                this.content = view.findViewById(R.id.chat_content_media_recorder_component);
            } else {
                this.content = view.findViewById(R.id.content);
            }
        }

        /**
         * Each getter returns null when the row's content is a different kind of component.
         */
        @Override
        public ChatContentMediaRecorderComponent getChatContentMediaRecorderComponent() {
            return (content instanceof ChatContentMediaRecorderComponent) ? (ChatContentMediaRecorderComponent) content : null;
        }

        @Override
        public ChatVideoComponent getChatVideoComponent() {
            return (content instanceof ChatVideoComponent) ? (ChatVideoComponent) content : null;
        }

        @Override
        public ChatFileComponent getChatFileComponent() {
            return (content instanceof ChatFileComponent) ? (ChatFileComponent) content : null;
        }
    }
}
