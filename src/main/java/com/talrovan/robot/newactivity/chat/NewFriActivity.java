/*
 * Lists people by friend state: phone contacts who are not yet friends, contacts already sent a
 * request, incoming requests and current friends. loadData reads all four groups from the local
 * database on a worker thread, merges them by member id, sorts them newest first, and then swaps
 * them into orignalData on the UI thread. The adapter and click handlers read data, which is
 * either orignalData itself or a filtered copy made from the search box. Agreeing to a request
 * sends it through FriendService and parks the row in agrees until updateView gets the
 * "AddFriendsApp.addfri" reply. A local "ntf.nfri" broadcast reloads the list.
 */
package com.talrovan.robot.newactivity.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.activeandroid.query.Select;
import com.talrovan.robot.R;
import com.talrovan.robot.common.db.ChatMsgDB;
import com.talrovan.robot.common.utils.CommonItem3Util;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.controller.BaseTcpController;
import com.talrovan.robot.interfaces.Callback;
import com.talrovan.robot.newadapter.base.BaseRobotAdapter;
import com.talrovan.robot.newdb.DZRMemberDB;
import com.talrovan.robot.newdb.FriendVo;
import com.talrovan.robot.newdb.LatestChatDB;
import com.talrovan.robot.newdb.NoFriMemberDB;
import com.talrovan.robot.service.FriendService;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.activity.base.BaseView;
import com.talrovan.robot.view.activity.chat.ChatActivity;
import com.talrovan.robot.view.adapter.PublicFragmentAdapter;
import com.talrovan.robot.view.customeview.GlideImageView;
import com.talrovan.robot.view.customeview.SearchLayout;
import com.talrovan.robot.view.fragment.PersonFragment2;
import com.zb.client.poco.ZBServicePacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

public class NewFriActivity extends BaseActivity {

    private static final String EXTRA_UNREAD = "unread";

    /**
     * These state codes are stored in Item.type and passed on to NameCardActivity.fromState and
     * CommonItem3Util.setStateButton; loadData itself only assigns the first four.
     */
    public static final int STATE_FRIABLE = 0, STATE_SENT = 1, STATE_FRIREQ = 2, STATE_FRIED = 3, STATE_COLLEAGUE = 4, STATE_SINGLE = 5;

    private ListView listView;

    private NewFriAdapter adapter = new NewFriAdapter();

    /**
     * data starts as the same list object as orignalData, and code elsewhere checks that identity
     * with == to tell whether a search filter is active.
     */
    private List<Item> orignalData = new ArrayList<>();
    private List<Item> data = orignalData;

    private SearchLayout searchLayout;

    private NewFriReceiver receiver;

    /**
     * Set from the launch intent or by a "ntf.nfri" broadcast; onStop resets the unread badge only
     * when this is true.
     */
    private boolean hasUnread = false;

    public static void start(Context context, boolean
            hasUnread) {
        Intent intent = new Intent(context, NewFriActivity.class);
        intent.putExtra(EXTRA_UNREAD, hasUnread);

        context.startActivity(intent);
    }

    /**
     * An empty or null query returns orignalData itself, not a copy, so data == orignalData again.
     * Otherwise the match is a case-sensitive substring test on the member name: "an" matches
     * "Dan" but not "Ann". The filtered list shares the same Item objects as orignalData.
     */
    private List<Item> filter(String filterStr) {
        if (TextUtils.isEmpty(filterStr)) {
            return orignalData;
        }

        List<Item> matchedItems = new ArrayList<>();
        for (Item item : orignalData) {
            String name = item.dzrMemberDB != null ? item.dzrMemberDB.getName() : "";

            if (name != null && name.contains(filterStr)) {
                matchedItems.add(item);
            }
        }
        return matchedItems;
    }

    /**
     * The four groups are put into one HashMap keyed by member id in order: contacts, sent,
     * requests, friends. A member found in a later group replaces its earlier row, so someone who
     * is both a contact and a friend is shown only as a friend.
     */
    private void loadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HashMap<String, Item> tmpResultMap = new HashMap<String, Item>();
                List<NoFriMemberDB> noFriMemberDBList = NoFriMemberDB.queryNoFriMembers();
                for (NoFriMemberDB noFriMemberDB : noFriMemberDBList) {
                    Item item = new Item();
                    item.type = STATE_FRIABLE;
                    item.dzrMemberDB = DZRMemberDB.queryByMemId(noFriMemberDB.getMemId());
                    item.noFriMemberDB = noFriMemberDB;

                    // Contact and sent rows without a member record are dropped. Request and
                    // friend rows always get a member, because they start from one.
                    if (item.dzrMemberDB != null) {
                        tmpResultMap.put(noFriMemberDB.getMemId(), item);
                    }
                }

                List<NoFriMemberDB> sentFriNoFriMemberDBList = NoFriMemberDB.queryFriSentMembers();
                for (NoFriMemberDB noFriMemberDB : sentFriNoFriMemberDBList) {
                    Item item = new Item();
                    item.type = STATE_SENT;
                    item.noFriMemberDB = noFriMemberDB;
                    item.dzrMemberDB = DZRMemberDB.queryByMemId(noFriMemberDB.getMemId());

                    if (item.dzrMemberDB != null) {
                        tmpResultMap.put(noFriMemberDB.getMemId(), item);
                    }
                }

                List<DZRMemberDB> friReqNoFriDBList = NoFriMemberDB.queryFriReqs();
                final HashSet<String> updates = new HashSet<>();
                for (DZRMemberDB dzrMemberDB : friReqNoFriDBList) {
                    Item item = new Item();
                    item.type = STATE_FRIREQ;
                    item.dzrMemberDB = dzrMemberDB;
                    item.noFriMemberDB = NoFriMemberDB.queryByMemId(dzrMemberDB.getMemId());
                    // Picks the shown message from this sender with the highest id, which is the
                    // latest request. Its date is the sort key for this row, and its id and msgId
                    // are what agreeing uses.
                    item.req = new Select().from(ChatMsgDB.class)
                            .where("btIsShow=1 and sender=?", dzrMemberDB.getMemId())
                            .orderBy("id desc").executeSingle();

                    tmpResultMap.put(dzrMemberDB.getMemId(), item);

                    // clear the unread count of every chat from this requester
                    final List<ChatMsgDB> chatMsgDB = new Select().from(ChatMsgDB.class)
                            .where("btIsShow=1 and sender=?", dzrMemberDB.getMemId())
                            .execute();
                    for (ChatMsgDB chatMsgDB1 : chatMsgDB) {
                        LatestChatDB latestdb = LatestChatDB.queryLatestChat(null, chatMsgDB1.getSender());
                        if (latestdb != null) {
                            latestdb.setUnreadCount(0);
                            latestdb.save();
                        }
                    }

                    // Collected here so that, once the list is shown, the UI thread can reset the
                    // unread badge for each requester.
                    updates.add(dzrMemberDB.getMemId());
                }

                List<DZRMemberDB> friedNoFriDBList = DZRMemberDB.queryAllFriends();
                for (DZRMemberDB dzrMemberDB : friedNoFriDBList) {
                    Item item = new Item();
                    item.type = STATE_FRIED;
                    item.dzrMemberDB = dzrMemberDB;
                    item.noFriMemberDB = NoFriMemberDB.queryByMemId(dzrMemberDB.getMemId());
                    item.req = new Select().from(ChatMsgDB.class)
                            .where("btIsShow=1 and sender=?", dzrMemberDB.getMemId())
                            .orderBy("id desc").executeSingle();

                    tmpResultMap.put(dzrMemberDB.getMemId(), item);
                }

                final List<Item> sortedData = new ArrayList<>();
                sortedData.addAll(tmpResultMap.values());
                // The comparator orders rows by oldest time first, and reverseOrder flips that to
                // newest first. Request rows use their request message date; all other rows use
                // the contact record timestamp. A missing date counts as the epoch, so such rows
                // sink to the bottom.
                Collections.sort(sortedData, Collections.reverseOrder(new Comparator<Item>() {
                    final Date early = new Date(0);

                    @Override
                    public int compare(Item o1, Item o2) {
                        Date timestamp1 = o1.type == STATE_FRIREQ ? (o1.req != null ? o1.req.getDate() : null) : (o1.noFriMemberDB != null ? o1.noFriMemberDB.getTimeStamp() : null);
                        Date timestamp2 = o2.type == STATE_FRIREQ ? (o2.req != null ? o2.req.getDate() : null) : (o2.noFriMemberDB != null ? o2.noFriMemberDB.getTimeStamp() : null);

                        if (timestamp1 == null) {
                            timestamp1 = early;
                        }
                        if (timestamp2 == null) {
                            timestamp2 = early;
                        }

                        return timestamp1.compareTo(timestamp2);
                    }
                }));

                // orignalData is read by the adapter on the UI thread, so it is only changed
                // there. While a search filter is active, the adapter is not notified and keeps
                // showing the filtered snapshot until the text changes again.
                NewFriActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        orignalData.clear();
                        orignalData.addAll(sortedData);
                        if (data == orignalData) {
                            adapter.notifyDataSetChanged();
                        }

                        if (updates.size() > 0) {
                            for (final String memId : updates) {
                                PersonFragment2.notifyResetUnread(NewFriActivity.this, null, memId);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void init() {
        setContentView(R.layout.activity_newfri);

        super.init();

        // The flag defaults to false when the activity is started without the extra.
        hasUnread = getIntent().getBooleanExtra(EXTRA_UNREAD, false);

        listView = ((ListView) findViewById(R.id.list_view));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes data, the list the adapter is showing, so clicks stay correct
                // while a filter is active.
                Item item = data.get(position);
                // Requests with a shown message open the name card in agree mode with the request
                // message's row id; every other row passes its state code.
                if (item.type == STATE_FRIREQ && item.req != null) {
                    NameCardActivity.fromAgreeFri(NewFriActivity.this, item.dzrMemberDB.getMemId(), String.valueOf(item.req.getId()));
                } else {
                    NameCardActivity.fromState(NewFriActivity.this, item.dzrMemberDB.getMemId(), item.type, null);
                }
            }
        });

        TextView emptyView = ((TextView) findViewById(R.id.emptyHint));
        emptyView.setText(R.string.no_phone_contact_fri_req);
        listView.setEmptyView(emptyView);

        searchLayout = (SearchLayout) findViewById(R.id.searchLayout);
        searchLayout.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Each keystroke filters again from the full orignalData, not from the previous
                // result, so deleting characters widens the match.
                data = filter(s.toString());

                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        getAppHeaderComponent().setTitleText(getString(R.string.new_fri));
        getAppHeaderComponent().setOkText(getString(R.string.add_fri));
        // The header's OK button, labelled as add friend, opens the add-friend screen.
        getAppHeaderComponent().setCallback(new Callback() {
            @Override
            public void call(Object result) {
                AddFriActivity.start(NewFriActivity.this);
            }
        });

        // The receiver is registered here and removed in onDestroy, so reloads triggered by
        // broadcasts only happen while this activity exists.
        registReceiver();

        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregistReceiver();
    }

    /**
     * Does nothing for a request row with no message. The row is stored under the request's msgId
     * before sending, so the asynchronous reply can find it. The loading indicator shown here is
     * hidden in updateView.
     */
    private void gotoAgreeFri(Item item, Button view) {
        ChatMsgDB req = item.req;
        if (req == null) {
            return;
        }
        showLoading();
        agrees.put(req.getMsgId(), item);
        agreeFri(this, req);
    }

    /**
     * Static so other screens can send the same agreement. It identifies the request by its msgId
     * and the requester by its sender.
     */
    public static void agreeFri(BaseView baseView, ChatMsgDB req) {
        FriendService friendService = new FriendService(baseView);
        friendService.agreeAddFriend(req.getMsgId(), req.getSender());
    }

    /**
     * Maps a request msgId to its row while an agreement is waiting for the server reply.
     */
    HashMap<String, Item> agrees = new HashMap<String, Item>();

    @Override
    public boolean updateView(ZBServicePacket packet, BaseTcpController controller) {
        final String callMethod = packet.getCallMethod();
        if ("AddFriendsApp.addfri".equals(callMethod)) {
            hideLoading();
            JSONObject jsonObject = packet.jsonObject;
            try {
                int state = jsonObject.getInt("state");
                if (state == 0) {
                    Item item = agrees.get(packet.getBackMethod());
                    ChatMsgDB req = item != null ? item.req : null;
                    if (req != null) {
                        agreeFriSuc(NewFriActivity.this, req);
                    }
                } else {
                    ToastUtils.showToastShort(NewFriActivity.this, R.string.agree_fri_req_fail);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        return false;
    }

    /**
     * Stores the new friend, saves the request, records the acceptance, has an open list reload,
     * then opens the single chat with the requester.
     */
    public static void agreeFriSuc(final Context context, final ChatMsgDB req) {
        DZRMemberDB db = DZRMemberDB.queryByMemId(req.getSender());
        if (db != null) {
            // The friend record is only written when the sender's member row exists locally, but
            // the rest of the steps run either way.
            FriendVo.saveFriendWhenClick(db, req.getContent());
        }

        req.save();
        NoFriMemberDB.saveAcceptFri(req.getSender());
        notifyNewFri(context);
        context.startActivity(ChatActivity.getSingleIntent(context, req));
    }

    /**
     * The result comes back to onActivityResult under REQ_SENDFRI.
     */
    private void gotoSendFriReq(String memId) {
        SendFriReqActivity.startForResult(this, memId, REQ_SENDFRI);
    }

    /**
     * Listens for the same "ntf.nfri" action that notifyNewFri sends, through the in-process
     * LocalBroadcastManager.
     */
    private void registReceiver() {
        receiver = new NewFriReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ntf.nfri");

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    private void unregistReceiver() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Any screen can call this to make an open NewFriActivity reload, as agreeFriSuc does after
     * accepting a request.
     */
    public static void notifyNewFri(Context context) {
        Intent intent = new Intent();
        intent.setAction("ntf.nfri");
        intent.setPackage(context.getPackageName());

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Passing null for the member id resets the unread state in general, not for one person.
        // This runs on every stop while the flag is set.
        if (hasUnread) {
            PersonFragment2.notifyResetUnread(this, null, null);
        }
    }

    private class NewFriReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Marks that something new arrived, so the unread badge is reset when the user leaves
            // this screen.
            hasUnread = true;
            loadData();
        }
    }

    /**
     * Reads data, not orignalData, so it always shows the current search result.
     */
    private class NewFriAdapter extends BaseRobotAdapter {
        @Override
        public int getCount() {
            return data != null ? data.size() : 0;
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
            if (convertView == null) {
                convertView = LayoutInflater.from(NewFriActivity.this).inflate(R.layout.new_item_person2, parent, false);
            }

            // The holder is cached in the view's tag. The time field is hidden only when the
            // holder is first created, because recycled rows keep that setting.
            PublicFragmentAdapter.ViewHolder holder = (PublicFragmentAdapter.ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new PublicFragmentAdapter.ViewHolder(convertView);
                holder.time.setVisibility(View.GONE);
                convertView.setTag(holder);
            }

            final Item item = (Item) getItem(position);
            DZRMemberDB memberDB = item.dzrMemberDB;
            NoFriMemberDB noFriMemberDB = item.noFriMemberDB;

            ((GlideImageView) holder.avatar).setUrl(memberDB != null ? memberDB.getAvatar() : "");
            holder.title.setText(memberDB != null ? memberDB.getName() : "");
            // Contact and sent rows show the contact's phone name after a bracketed label, or
            // nothing. Request and friend rows show the latest request message, or else the
            // member's accept message.
            if (item.type == STATE_FRIABLE || item.type == STATE_SENT) {
                holder.text.setText(noFriMemberDB != null && noFriMemberDB.getPhoneName() != null ? "[" + getString(R.string.phone_contact) + "]" + noFriMemberDB.getPhoneName() : "");
            } else {
                if (item.req != null) {
                    holder.text.setText(item.req.getContent());
                } else {
                    holder.text.setText(memberDB != null ? memberDB.getAcceptMsg() : "");
                }
            }

            // The button look depends on item.type. Clicks only act for contact rows, which send a
            // request, and request rows, which agree to it; other states do nothing here.
            CommonItem3Util.setStateButton(convertView, item.type, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.type == STATE_FRIABLE) {
                        gotoSendFriReq(item.dzrMemberDB.getMemId());
                    } else if (item.type == STATE_FRIREQ) {
                        gotoAgreeFri(item, (Button) v);
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * A mutable row: onActivityResult changes type in place after a request is sent.
     */
    private static class Item {
        private int type;
        private DZRMemberDB dzrMemberDB;
        private NoFriMemberDB noFriMemberDB;
        private ChatMsgDB req;
    }

    /**
     * Request code that ties SendFriReqActivity's result back to onActivityResult.
     */
    final int REQ_SENDFRI = 45;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful send-request result carrying a "memId" extra is handled. The first
        // matching row becomes STATE_SENT locally without reloading the database. Because filtered
        // lists share these Item objects, the change also shows while searching.
        if (requestCode == REQ_SENDFRI && resultCode == Activity.RESULT_OK) {
            String memId = data.getStringExtra("memId");
            if (memId == null) {
                return;
            }

            for (Item item : orignalData) {
                if (memId.equals(item.dzrMemberDB.getMemId())) {
                    item.type = NewFriActivity.STATE_SENT;
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
}
