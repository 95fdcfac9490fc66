/*
 * Builds the conversation list. It reads every latest-chat record and sets aside those whose last
 * message is a friend request, adding up their unread counts for the contacts badge. It sorts the
 * remaining records newest first and shows them below a header with search, contacts and groups
 * entries. The list reloads in onResume and whenever one of four local broadcasts arrives. The
 * static notify methods send those broadcasts from elsewhere and also push the friend-request
 * count to the contact list. toGroupVo turns a record into the chat target, and the nested adapter
 * uses it for each row's title and avatar.
 */
package com.talrovan.robot.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talrovan.robot.R;
import com.talrovan.robot.common.constant.BroadcastEnum;
import com.talrovan.robot.common.db.ChatMsgDB;
import com.talrovan.robot.common.db.GroupDB;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.CommonItem3Util;
import com.talrovan.robot.common.utils.TimeUtils;
import com.talrovan.robot.common.utils.dbopration.DbOperation;
import com.talrovan.robot.newactivity.chat.ContactListActivity4;
import com.talrovan.robot.newactivity.chat.SearchActivity;
import com.talrovan.robot.newadapter.base.BaseRobotAdapter;
import com.talrovan.robot.newdb.DZRMemberDB;
import com.talrovan.robot.newdb.LatestChatDB;
import com.talrovan.robot.newdb.PhonePerson;
import com.talrovan.robot.view.activity.chat.ChatActivity;
import com.talrovan.robot.view.activity.chat.GroupActivity;
import com.talrovan.robot.view.adapter.PublicFragmentAdapter;
import com.talrovan.robot.view.component.AppHeaderComponent;
import com.talrovan.robot.view.customeview.GlideImageView;
import com.talrovan.robot.view.fragment.base.BaseFragment;
import com.talrovan.robot.vo.GroupVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 消息：单聊和群聊的最近会话（未读条数、草稿、@我、免打扰），新的在前；
 * 头部是搜索消息、通讯录（带未处理的好友请求数）和群组。好友请求不单列会话，只计入通讯录。
 */
public class PersonFragment2 extends BaseFragment {

    /**
     * The fragment owns this list and the adapter holds the same instance, so refreshLatestChat
     * refills it in place and then notifies the adapter.
     */
    private final List<LatestChatDB> latestChat = new ArrayList<>();
    private CommonContactsAdapter adapter;
    private View contactsLayout;
    private TextView emptyView;
    /**
     * Unread friend-request total from the last refresh. It is handed to the contacts screen when
     * that entry is tapped.
     */
    private int unreadFriReq;
    private BroadcastReceiver receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View layout = inflater.inflate(R.layout.fragment_person2, container, false);
        AppHeaderComponent header = (AppHeaderComponent) layout.findViewById(R.id.app_header_component);
        header.setLeftViewHidden(View.VISIBLE);
        header.setTitleText(getString(R.string.conversation));
        ListView listView = (ListView) layout.findViewById(R.id.list_view);
        // Shown only when no conversation other than friend requests exists.
        emptyView = (TextView) layout.findViewById(R.id.empty);

        View head = inflater.inflate(R.layout.fragment_person2_head, listView, false);
        head.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.gotoSearchMsg(getContext());
            }
        });
        contactsLayout = head.findViewById(R.id.contacts);
        CommonItem3Util.setItem(contactsLayout, R.string.address_book, R.drawable.address_book);
        contactsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactListActivity4.start(getContext(), unreadFriReq);
            }
        });
        View groupsLayout = head.findViewById(R.id.groups);
        CommonItem3Util.setItem(groupsLayout, R.string.my_groups, R.drawable.my_groups);
        groupsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupActivity.start(getContext());
            }
        });
        // The header is added before setAdapter and is not selectable. From here on, list
        // positions are offset by the header.
        listView.addHeaderView(head, null, false);

        adapter = new CommonContactsAdapter(getContext(), latestChat);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // parent.getAdapter() is the ListView's header-wrapping adapter, which maps the
                // position past the header; indexing latestChat directly would be off by one.
                LatestChatDB latest = (LatestChatDB) parent.getAdapter().getItem(position);
                chatMsgDBToGroupVo(getContext(), latest.getChatMsgDB(), latest.getType());
            }
        });

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every registered action triggers the same full reload from the database.
                refreshLatestChat();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastEnum.RECEIVE_MSG_AND_SEND_RESULT_CHAT.getName());
        filter.addAction(BroadcastEnum.RESET_CHAT_UNREAD.getName());
        filter.addAction(BroadcastEnum.REFRESH_CHAT_RECEIVED.getName());
        filter.addAction(BroadcastEnum.REQUEST_FRIEND_MSG.getName());
        // Registered with each new view and removed in onDestroyView, so the receiver runs only
        // while a view exists.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从聊天、新的朋友等页面回来时重读
        refreshLatestChat();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    private void refreshLatestChat() {
        // Cleared first, because splitFriReqs only appends.
        latestChat.clear();
        unreadFriReq = splitFriReqs(LatestChatDB.queryLatestChat(), latestChat);
        // Sorted after the split, so friend requests take no part in the order.
        Collections.sort(latestChat, NEWEST_FIRST);
        // The badge count and the empty state are refreshed together with the list, from the same
        // read.
        CommonItem3Util.setFriReq(contactsLayout, unreadFriReq);
        emptyView.setVisibility(latestChat.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * 把最后一条是好友请求（btIsShow 为 1）的会话分出去，其余放进 chats；返回好友请求的未读数之和。
     */
    private static int splitFriReqs(List<LatestChatDB> all, List<LatestChatDB> chats) {
        // Passing null for chats only counts, which is how the static notify methods use it.
        // Example: three records, two of them friend requests with 2 and 1 unread, return 3 and
        // put one record in chats.
        int unread = 0;
        for (LatestChatDB latest : all) {
            if (latest.getChatMsgDB().getBtIsShow() == 1) {
                unread += latest.getUnreadCount();
            } else if (chats != null) {
                chats.add(latest);
            }
        }
        return unread;
    }

    /**
     * 会话时间：最后一条消息的时间，有更新的草稿时取草稿时间。
     */
    private static Date latestTime(LatestChatDB latest) {
        Date time = latest.getChatMsgDB().getDate();
        // The draft time wins only when the draft is non-empty, its time is set and it is strictly
        // later; otherwise the message time is kept.
        if (!TextUtils.isEmpty(latest.getDraft()) && latest.getDraftTime() != null && latest.getDraftTime().after(time)) {
            time = latest.getDraftTime();
        }
        return time;
    }

    private static final Comparator<LatestChatDB> NEWEST_FIRST = new Comparator<LatestChatDB>() {
        @Override
        public int compare(LatestChatDB o1, LatestChatDB o2) {
            // Comparing o2 to o1 gives descending order, so a conversation active at 10:05 sorts
            // above one at 10:00.
            return latestTime(o2).compareTo(latestTime(o1));
        }
    };

    /**
     * 会话的未读数变了（清零、@我、好友请求处理过）：刷新会话列表和通讯录里的好友请求数。
     * groupId/memId 指明是哪个会话，列表整体重读。
     */
    public static void notifyResetUnread(Context context, String groupId, String memId) {
        sendLocal(context, BroadcastEnum.RESET_CHAT_UNREAD.getName());
        // The count is recomputed from the database here, so the contact list is updated even when
        // this fragment has no view.
        ContactListActivity4.notifyUnreadFriReq(context, splitFriReqs(LatestChatDB.queryLatestChat(), null));
    }

    /**
     * 收到新的好友请求（已存为 btIsShow=1 的消息）。
     */
    public static void notifyFriendRequest(Context context) {
        sendLocal(context, BroadcastEnum.REQUEST_FRIEND_MSG.getName());
        // Same recount as in notifyResetUnread, so the contact list sees the new request at once.
        ContactListActivity4.notifyUnreadFriReq(context, splitFriReqs(LatestChatDB.queryLatestChat(), null));
    }

    /**
     * 本账号在别的设备上已读到 lasttime（"yyyy-MM-dd HH:mm:ss"）：type 0 单聊（id 为对方），1 群聊（id 为群），
     * 最后一条消息不晚于它的会话未读清零。
     */
    public static void notifyMsgReceived(Context context, int type, String id, String lasttime) {
        // Group chats look up by group id as the first argument; every other type passes the id as
        // the member argument.
        LatestChatDB latest = ChatMsgDB.isGroupChat(type) ? LatestChatDB.queryLatestChat(id, null) : LatestChatDB.queryLatestChat(null, id);
        if (latest != null && latest.getUnreadCount() > 0
                && latest.getChatMsgDB().getMsgId().substring(0, 19).compareTo(lasttime) <= 0) {
            // The mention flag is cleared with the count, and the record is saved before the
            // broadcast so that reloading listeners read the new values.
            latest.setUnreadCount(0);
            latest.setMentioned(false);
            latest.save();
        }
        // Sent even when no record changed, so open lists reload anyway.
        sendLocal(context, BroadcastEnum.REFRESH_CHAT_RECEIVED.getName());
    }

    private static void sendLocal(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 打开消息所在的会话：type 0 单聊，1 群聊，其他类型不打开（聊天页清零未读）。
     */
    public static void chatMsgDBToGroupVo(Context context, ChatMsgDB chatMsgDB, int type) {
        // Any type that is neither group nor single opens nothing.
        if (ChatMsgDB.isGroupChat(type)) {
            ChatActivity.start(context, toGroupVo(type, chatMsgDB.getGroupId(), chatMsgDB));
        } else if (ChatMsgDB.isSingleChat(type)) {
            ChatActivity.start(context, toGroupVo(type, chatMsgDB.getOtherMemId(), chatMsgDB));
        }
    }

    /**
     * 会话对象：群用本地群资料，单聊用好友（或手机联系人）资料，都没有时用消息里带的名字和头像。
     */
    private static GroupVo toGroupVo(int type, String id, ChatMsgDB chatMsgDB) {
        GroupVo groupVo = new GroupVo();
        if (ChatMsgDB.isGroupChat(type)) {
            GroupDB group = DbOperation.getSingleGroup(id);
            groupVo.setGroupId(id);
            // For each field, local group data is preferred over the name and avatar stored with
            // the message.
            groupVo.setChatTitle(group != null ? group.getGroupName() : chatMsgDB.getGroupName());
            groupVo.setAvatar(group != null ? group.getAvatar() : chatMsgDB.getGroupAvatar());
            groupVo.setIsGroupChat();
            return groupVo;
        }
        groupVo.setMemId(id);
        groupVo.setIsSingleChat();
        DZRMemberDB member = DZRMemberDB.queryByMemId(id);
        // Phone contacts are looked up only for ids that start with "+" and only when there is no
        // member record.
        PhonePerson phone = member == null && id.startsWith("+") ? PhonePerson.query(id) : null;
        if (member != null) {
            groupVo.setChatTitle(member.getMainName());
            groupVo.setAvatar(member.getAvatar());
        } else if (phone != null) {
            groupVo.setChatTitle(phone.getName());
            groupVo.setAvatar(phone.getAvatar());
        } else if (id.equals(chatMsgDB.getSender())) {
            groupVo.setChatTitle(chatMsgDB.getName());
            groupVo.setAvatar(chatMsgDB.getAvatar());
        } else {
            groupVo.setChatTitle(id);
        }
        return groupVo;
    }

    /**
     * 最近会话（LatestChatDB）的列表，会话列表和消息搜索共用。
     */
    public static class CommonContactsAdapter extends BaseRobotAdapter {
        private final Context context;
        /**
         * Kept untyped so a caller can swap sources, but _getView casts each element to
         * LatestChatDB, so every element must be one.
         */
        private List<?> data;

        public CommonContactsAdapter(Context context, List<?> data) {
            this.context = context;
            this.data = data;
        }

        /**
         * Swaps the list without notifying; the caller then calls notifyDataSetChanged.
         */
        public void resetDataSource(List<?> data) {
            this.data = data;
        }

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

        @Override
        public View _getView(int position, View convertView, ViewGroup parent) {
            PublicFragmentAdapter.ViewHolder holder;
            if (convertView == null) {
                // Standard row recycling: a new row stores its holder as the tag, and a recycled
                // row reads it back.
                convertView = LayoutInflater.from(context).inflate(R.layout.new_item_with_menu, parent, false);
                holder = new PublicFragmentAdapter.ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (PublicFragmentAdapter.ViewHolder) convertView.getTag();
            }
            LatestChatDB latest = (LatestChatDB) data.get(position);
            ChatMsgDB chatMsgDB = latest.getChatMsgDB();
            int type = latest.getType();
            // Group rows are keyed by group id and single rows by the other member's id. The same
            // id is used for the title lookup and the do-not-disturb check.
            String id = ChatMsgDB.isGroupChat(type) ? latest.getGroupId() : latest.getSingleMemId();
            GroupVo chat = toGroupVo(type, id, chatMsgDB);
            ((GlideImageView) holder.avatar).setUrl(chat.getAvatar());
            holder.title.setText(chat.getChatTitle());

            String draft = latest.getDraft();
            if (!TextUtils.isEmpty(draft)) {
                // A non-empty draft replaces both the preview and the time, keeping the first 16
                // characters of the formatted draft time.
                holder.text.setText(context.getString(R.string.draft) + draft);
                holder.time.setText(TimeUtils.dateToString(latest.getDraftTime(), TimeUtils.YMDHMS).substring(0, 16));
            } else {
                String content = Common.chatMsgTypeContent(chatMsgDB.getContent());
                // 群里别人发的带上发送人
                if (ChatMsgDB.isGroupChat(type) && !Common.getUserMemIdStr().equals(chatMsgDB.getSender())
                        && !TextUtils.isEmpty(chatMsgDB.getName())) {
                    // The sender prefix is skipped for the user's own messages and when the
                    // message has no name.
                    content = chatMsgDB.getName() + ": " + content;
                }
                if (latest.isMentioned()) {
                    // The mention prefix is added last, so it comes before the sender name in the
                    // row text.
                    content = context.getString(R.string.mentioned_me) + content;
                }
                holder.text.setText(content);
                // The shown time is the first 16 characters of the message id.
                holder.time.setText(chatMsgDB.getMsgId().substring(0, 16));
            }

            // 免打扰的会话不显示未读数，只显示免打扰图标
            boolean notDisturb = DbOperation.unableToDisturb(type, id);
            // The icon and its visibility are set on every bind, because a recycled holder may
            // still show the state of another row.
            holder.warn.setImageResource(R.drawable.not_disturb);
            holder.warn.setVisibility(notDisturb ? View.VISIBLE : View.GONE);
            // Uses the filtered unread count; zero or less hides the badge, and the badge text
            // comes from Common.badgeCount.
            int unreadCount = latest.getFiltedUnreadCount();
            if (unreadCount > 0) {
                holder.unreadCount.setVisibility(View.VISIBLE);
                holder.unreadCount.setText(String.valueOf(Common.badgeCount(unreadCount)));
            } else {
                holder.unreadCount.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
