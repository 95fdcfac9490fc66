/*
 * Chat screen for one conversation: a single chat, a group chat or a company channel, all chosen
 * by flags on the GroupVo that the static starters pack into the intent. init unpacks that target,
 * works out chatType, the title and my own avatar, wires the keyboard and panel switching, builds
 * the adapter over the shared data list, loads the newest page, then registers the message
 * receiver and the Rx subscription and sends any pending share. Each outgoing message is saved and
 * appended by showTextMsg and handed to SendMsgAnService, with attachments uploaded first through
 * AliClient. Send results and incoming messages are matched to rows by indexOf, and older pages
 * come from the local store before ChatHistoryTcpController is asked. The data list is the one
 * state the adapter and every handler share, and each change to it is followed by the matching
 * adapter notification.
 */
package com.talrovan.robot.view.activity.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

import com.fasterxml.jackson.core.type.TypeReference;
import com.talrovan.robot.R;
import com.talrovan.robot.common.aliyun.AliClient;
import com.talrovan.robot.common.aliyun.AliListener;
import com.talrovan.robot.common.application.Globals;
import com.talrovan.robot.common.constant.BroadcastEnum;
import com.talrovan.robot.common.constant.ChatEnum;
import com.talrovan.robot.common.constant.Constant;
import com.talrovan.robot.common.constant.NetApi;
import com.talrovan.robot.common.db.ChatMsgDB;
import com.talrovan.robot.common.db.GroupDB;
import com.talrovan.robot.common.rx.RxBusEvt2;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.StorageUtils;
import com.talrovan.robot.common.utils.comutils.GsonUtils;
import com.talrovan.robot.common.utils.dbopration.ChatMsgDbOperation;
import com.talrovan.robot.common.utils.dbopration.DbOperation;
import com.talrovan.robot.common.utils.imgselect.LocalMedia;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.controller.BaseTcpController;
import com.talrovan.robot.controller.ChatHistoryTcpController;
import com.talrovan.robot.interfaces.Callback;
import com.talrovan.robot.newactivity.ImageSelectActivity;
import com.talrovan.robot.newactivity.chat.GroupCardActivity;
import com.talrovan.robot.newactivity.chat.GroupMemActivity;
import com.talrovan.robot.newactivity.chat.SingleChatSetActivity;
import com.talrovan.robot.newactivity.chat.filexplorer.ChatFileEntryActivity;
import com.talrovan.robot.newactivity.chat.filexplorer.ChatFileExplorerActivity;
import com.talrovan.robot.newactivity.chat.filexplorer.LocalFileExplorerActivity;
import com.talrovan.robot.newdb.ChatLastCleanTimeDB;
import com.talrovan.robot.newdb.DZRMemberDB;
import com.talrovan.robot.newdb.GroupMemberVo;
import com.talrovan.robot.newdb.GroupNoticeDB;
import com.talrovan.robot.newdb.LatestChatDB;
import com.talrovan.robot.newdb.UnReadMsgVo;
import com.talrovan.robot.serviceandroid.SendMsgAnService;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.adapter.ChatContentAdapter;
import com.talrovan.robot.view.component.ChatFooterComponent;
import com.talrovan.robot.view.component.ChatMoreComponent;
import com.talrovan.robot.view.component.ChatRobotMenuComponent;
import com.talrovan.robot.view.fragment.PersonFragment2;
import com.talrovan.robot.vo.ChatShareLinkVo;
import com.talrovan.robot.vo.ChatVo;
import com.talrovan.robot.vo.GroupVo;
import com.talrovan.robot.vo.MapLocationInfoVo;
import com.talrovan.robot.vo.Standby1Vo;
import com.squareup.okhttp.Request;
import com.zb.client.poco.ZBServicePacket;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 聊天界面：单聊、群聊（CloudBusinessChatActivity 为企业频道）。
 * <p>
 * The chat target arrives as GroupVo bytes in "bundleParam". Pages come from the local store
 * (_loadLocalData) and, when it runs out, from MessageApp.getHistory. Sends go through
 * SendMsgAnService; its results and new messages arrive by the cht.msg.rcv broadcast. The
 * components talk to the screen over the Rx bus (sendChatRxEvent).
 */
public class ChatActivity extends BaseActivity {
    /**
     * Intent extra keys: "inst" is read in init as a boolean that marks single-chat messages with
     * standby1 type "inst", and "share" holds a ChatShareLinkVo that init sends at once.
     */
    private static final String EXTRA_INST = "inst";
    private static final String EXTRA_SHARE = "share";
    /**
     * Local broadcast action sent by notifyNewNotice; only group chats register a receiver for it,
     * in init.
     */
    private static final String ACTION_NEW_NOTICE = "cht.ntc";
    /**
     * Request codes for the screens this chat opens; onActivityResult tells their results apart by
     * these values.
     */
    private static final int REQ_SETTING = 701;
    private static final int REQ_MENTION = 702;
    private static final int REQ_FILE = 703;
    private static final int REQ_LOCATION = 704;

    /**
     * Decoded once in init and never replaced; every single, group or company branch in this class
     * reads its flags.
     */
    protected GroupVo groupVo;
    /**
     * 0 单聊，1 群聊，2 企业频道 (ChatMsgDB.TYPE_*)
     */
    protected int chatType;
    /**
     * 会话的标题和头像
     */
    protected String groupName;
    protected String groupAvater;
    /**
     * 自己的头像和名字，随发出的消息保存
     */
    protected String avatar;
    protected String senderName;

    /**
     * Found by id in init; the components report user actions back through the Rx bus rather than
     * by direct calls.
     */
    protected ChatFooterComponent chatFooterComponent;
    protected ChatMoreComponent chatMoreComponent;
    protected ChatRobotMenuComponent chatRobotMenuComponent;
    protected KPSwitchPanelLinearLayout mPanelRoot;
    protected RecyclerView chatListView;
    /**
     * Passed to the adapter by reference and ordered oldest first, newest last; each add or remove
     * here must be followed by the matching adapter notify call, or the rows fall out of step.
     */
    protected List<ChatVo> data = new ArrayList<>();
    /**
     * Replaced on every send, so it only ever holds the latest message handed to the service.
     */
    protected Intent sendMsgIntent;
    protected BroadcastReceiver sendMsgReceiver;

    private SwipeRefreshLayout refreshLayout;
    private ChatContentAdapter adapter;
    /**
     * 单聊发即时消息（非好友的企业成员）
     */
    private boolean inst;
    /**
     * 服务器上已没有更早的记录
     */
    private boolean historyExhausted;
    /**
     * True between onResume and onPause; user actions arriving over the Rx bus are acted on only
     * while this is set, so a chat hidden under another screen ignores them.
     */
    private boolean resumed;
    private Disposable rxDisposable;
    private BroadcastReceiver noticeReceiver;

    public static void start(Context context, GroupVo groupVo) {
        startActivity(context, newIntent(context, groupVo));
    }

    public static void start(Context context, DZRMemberDB memberDB) {
        start(context, memberDB, false);
    }

    /**
     * inst: messages go out as instant messages (to a company member who is no friend).
     */
    public static void start(Context context, DZRMemberDB memberDB, boolean inst) {
        // The member's id, main name and avatar become the single-chat target.
        Intent intent = newIntent(context, singleGroupVo(memberDB.getMemId(), memberDB.getMainName(), memberDB.getAvatar()));
        intent.putExtra(EXTRA_INST, inst);
        startActivity(context, intent);
    }

    /**
     * Back to the single chat already open under the name card, rather than a new one.
     */
    public static void startSingleTop(Context context, DZRMemberDB memberDB) {
        Intent intent = newIntent(context, singleGroupVo(memberDB.getMemId(), memberDB.getMainName(), memberDB.getAvatar()));
        // With both flags, an instance already in the task is brought back and the activities
        // above it are closed, instead of a second chat being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(context, intent);
    }

    public static Intent getSingleIntent(Context context, ChatMsgDB chatMsgDB) {
        // The stored member's name and avatar win. Otherwise the message's own name and avatar are
        // used only when the other side sent it; for my own message to an unknown member "42", the
        // title falls back to "42" and there is no avatar.
        String memId = chatMsgDB.getOtherMemId();
        DZRMemberDB member = DZRMemberDB.queryByMemId(memId);
        if (member != null) {
            return newIntent(context, singleGroupVo(memId, member.getMainName(), member.getAvatar()));
        }
        boolean fromOther = memId != null && memId.equals(chatMsgDB.getSender());
        return newIntent(context, singleGroupVo(memId, fromOther ? chatMsgDB.getName() : memId, fromOther ? chatMsgDB.getAvatar() : null));
    }

    public static Intent getGroupIntent(Context context, ChatMsgDB chatMsgDB) {
        // The group target is built from the group fields stored on the message.
        GroupVo groupVo = new GroupVo();
        groupVo.setGroupId(chatMsgDB.getGroupId());
        groupVo.setChatTitle(chatMsgDB.getGroupName());
        groupVo.setAvatar(chatMsgDB.getGroupAvatar());
        groupVo.setIsGroupChat();
        return newIntent(context, groupVo);
    }

    /**
     * Opens the chat with the friend and sends the shared content there.
     */
    public static void share2Friend(Context context, ChatShareLinkVo share, String name, String memId, String avatar) {
        Intent intent = newIntent(context, singleGroupVo(memId, name, avatar));
        intent.putExtra(EXTRA_SHARE, share);
        startActivity(context, intent);
    }

    /**
     * Same for a company member, sent as instant messages.
     */
    public static void share2Emp(Context context, ChatShareLinkVo share, String name, String memId, String avatar) {
        Intent intent = newIntent(context, singleGroupVo(memId, name, avatar));
        intent.putExtra(EXTRA_SHARE, share);
        intent.putExtra(EXTRA_INST, true);
        startActivity(context, intent);
    }

    public static void share2Group(Context context, ChatShareLinkVo share, GroupVo groupVo) {
        Intent intent = newIntent(context, groupVo);
        intent.putExtra(EXTRA_SHARE, share);
        startActivity(context, intent);
    }

    /**
     * The components' events reach the open chat over the Rx bus.
     */
    public static void sendChatRxEvent(Context context, RxEvents rxEvents) {
        // The context is not used; every subscribed ChatActivity receives the event and filters it
        // in onRxEvent.
        RxBusEvt2.getInstance().send(rxEvents);
    }

    /**
     * 群公告已读或有新公告：打开的群聊刷新标题栏的提示点。
     */
    public static void notifyNewNotice(Context context) {
        Intent intent = new Intent(ACTION_NEW_NOTICE);
        // Limits the intent to this app's own package.
        intent.setPackage(context.getPackageName());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 短信邀请手机联系人注册
     */
    public static void MessageReminder(Context context, String phone) {
        SmsMessage(context, phone, context.getString(R.string.chat_invite_sms));
    }

    public static void SmsMessage(Context context, String phone, String body) {
        // The smsto: URI opens a messaging app with the number filled in, and the text goes in the
        // "sms_body" extra.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        intent.putExtra("sms_body", body);
        startActivity(context, intent);
    }

    private static Intent newIntent(Context context, GroupVo groupVo) {
        Intent intent = new Intent(context, ChatActivity.class);
        // The GroupVo is stored as bytes rather than as a Parcelable extra; init turns it back
        // with GroupVo.CREATOR.
        intent.putExtra("bundleParam", Common.Parcelables.toByteArray(groupVo));
        return intent;
    }

    private static GroupVo singleGroupVo(String memId, String name, String avatar) {
        GroupVo groupVo = new GroupVo();
        groupVo.setMemId(memId);
        groupVo.setChatTitle(name);
        groupVo.setAvatar(avatar);
        groupVo.setIsSingleChat();
        return groupVo;
    }

    private static void startActivity(Context context, Intent intent) {
        // A context that is not an Activity, such as a service or the application, needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void init() {
        setContentView(R.layout.activity_chat);
        super.init();
        groupVo = Common.Parcelables.toParcelable(getIntent().getByteArrayExtra("bundleParam"), GroupVo.CREATOR);
        inst = getIntent().getBooleanExtra(EXTRA_INST, false);
        // The group flag is tested first, then the company flag; anything else counts as a single
        // chat.
        chatType = groupVo.isGroupChat() ? ChatMsgDB.TYPE_GROUPCHAT
                : groupVo.isComChat() ? ChatMsgDB.TYPE_CLOUDCHAT : ChatMsgDB.TYPE_SINGLECHAT;
        groupName = groupVo.getChatTitle();
        groupAvater = groupVo.getAvatar();
        // For a group, the locally stored group's name and avatar replace the ones that came with
        // the intent, so a renamed group shows its current name.
        if (groupVo.isGroupChat()) {
            GroupDB group = DbOperation.getSingleGroup(groupVo.getGroupId());
            if (group != null) {
                groupName = group.getGroupName();
                groupAvater = group.getAvatar();
            }
        }
        // Without a signed-in user, avatar and senderName stay null and outgoing messages carry no
        // name or avatar.
        DZRMemberDB self = Globals.sUserUserInfo();
        if (self != null) {
            avatar = self.getAvatar();
            senderName = self.getName();
        }

        chatListView = (RecyclerView) findViewById(R.id.chat_list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.chat_refresh);
        chatFooterComponent = (ChatFooterComponent) findViewById(R.id.chat_footer_component);
        mPanelRoot = (KPSwitchPanelLinearLayout) findViewById(R.id.panel_root);
        chatMoreComponent = (ChatMoreComponent) findViewById(R.id.chat_more_component);
        chatRobotMenuComponent = (ChatRobotMenuComponent) findViewById(R.id.chat_robot_menu_component);

        initHeader();
        chatFooterComponent.setChatMetadata(chatType, groupVo);
        // The telephone item in the more panel only makes sense with one other person, so groups
        // and company channels hide it.
        if (!groupVo.isSingleChat()) {
            chatMoreComponent.setHideTelephoneShow();
        }
        if (groupVo.isComChat()) {
            // The robot menu is filled only for company channels, from the chat's ppId and mId.
            chatRobotMenuComponent.setRobot(getPPId(), groupVo.getmId());
        }
        // Links the panel to the soft keyboard's height, so switching between the keyboard and the
        // more panel does not make the layout jump.
        KeyboardUtil.attach(this, mPanelRoot);
        final EditText editText = chatFooterComponent.getEditText();
        KPSwitchConflictUtil.attach(mPanelRoot, chatFooterComponent.getMoreButton(), editText,
                new KPSwitchConflictUtil.SwitchClickListener() {
                    @Override
                    public void onClickSwitch(boolean switchToPanel) {
                        // Each switch hides the robot menu and shows the more grid. Opening the
                        // panel clears the input's focus and keeps the list at the bottom; going
                        // back to the keyboard gives the input its focus again.
                        chatRobotMenuComponent.setVisibility(View.GONE);
                        chatMoreComponent.setVisibility(View.VISIBLE);
                        if (switchToPanel) {
                            editText.clearFocus();
                            scrollAndStayBottom();
                        } else {
                            editText.requestFocus();
                        }
                    }
                });

        chatListView.setLayoutManager(new LinearLayoutManager(this));
        // The member and card-name maps are built once here from the local store and handed to the
        // adapter.
        adapter = new ChatContentAdapter(this, data, chatters(), gnotes(), chatType);
        chatListView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOlder();
            }
        });
        // This has to come after setAdapter, because initList notifies the adapter.
        initList();

        registerReceiver();
        if (groupVo.isGroupChat()) {
            // Only a group chat listens for notice changes, and it refreshes the tip once here for
            // the current state.
            noticeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    refreshNoticeTip();
                }
            };
            LocalBroadcastManager.getInstance(this).registerReceiver(noticeReceiver, new IntentFilter(ACTION_NEW_NOTICE));
            refreshNoticeTip();
        }
        // The subscription is kept so onDestroy can dispose of it; without that, a closed chat
        // would go on receiving bus events.
        rxDisposable = RxBusEvt2.getInstance().toObserverable().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                onRxEvent(o);
            }
        });
        // Opening the chat counts as reading it.
        clearUnread();

        // The share goes out last, after the list, the receivers and the bus are set up, so its
        // row lands below the loaded page and its send result can be matched.
        ChatShareLinkVo share = (ChatShareLinkVo) getIntent().getSerializableExtra(EXTRA_SHARE);
        if (share != null) {
            sendShare(share);
        }
    }

    /**
     * 标题、右上角按钮（单聊设置 / 群资料）
     */
    public void initHeader() {
        // The right button's image depends on the chat type; the title is the group's current or
        // stored name.
        setAppHeaderComponentOk(null, appHeaderComponentRightImage());
        setAppHeaderComponentTitle(groupName);
        callbackAppHeaderComponent(new Callback() {
            @Override
            public void call(Object t) {
                // A single chat opens its settings and a group opens its card, both for
                // REQ_SETTING so a rename or clear can come back; a company channel does nothing
                // here.
                if (groupVo.isSingleChat()) {
                    SingleChatSetActivity.start(ChatActivity.this, groupVo.getMemId(), REQ_SETTING);
                } else if (groupVo.isGroupChat()) {
                    GroupCardActivity.startForResult(ChatActivity.this, REQ_SETTING, groupVo.getGroupId(), null);
                }
            }
        });
    }

    public int appHeaderComponentRightImage() {
        if (groupVo.isSingleChat()) {
            return R.drawable.selector_appheader_person;
        } else if (groupVo.isGroupChat()) {
            return R.drawable.selector_appheader_group;
        }
        // Company channels get 0 as the image resource.
        return 0;
    }

    /**
     * 群聊有未读的群公告时，标题栏按钮上显示提示点。
     */
    private void refreshNoticeTip() {
        GroupNoticeDB notice = GroupNoticeDB.query(groupVo.getGroupId());
        // The tip is shown only when a notice exists and is still unread; a missing notice clears
        // it.
        if (getAppHeaderComponent() != null) {
            appHeaderComponent.setRightUnread(notice != null && notice.isUnread());
        }
    }

    /**
     * The members by memId (name, remark, avatar for the rows); the group's card names in gnotes.
     */
    private SparseArray<DZRMemberDB> chatters() {
        // Keys are memIds parsed as ints; a memId that tryParseInt cannot read gives -1 and is
        // skipped, and so is any negative one.
        SparseArray<DZRMemberDB> chatters = new SparseArray<>();
        if (groupVo.isSingleChat()) {
            DZRMemberDB member = DZRMemberDB.queryByMemId(groupVo.getMemId());
            int key = Common.tryParseInt(groupVo.getMemId(), -1);
            if (member != null && key >= 0) {
                chatters.put(key, member);
            }
        } else if (groupVo.isGroupChat()) {
            // Each group member goes in as the row's member entry, under the same int key as in
            // single chats.
            for (GroupMemberVo member : GroupMemberVo.queryGroupMembers(groupVo.getGroupId())) {
                int key = Common.tryParseInt(member.getMemId(), -1);
                if (key >= 0) {
                    chatters.put(key, member);
                }
            }
        }
        return chatters;
    }

    private SparseArray<String> gnotes() {
        // Only members with a non-empty group card name get an entry; the adapter receives this
        // alongside chatters.
        SparseArray<String> gnotes = new SparseArray<>();
        if (groupVo.isGroupChat()) {
            for (GroupMemberVo member : GroupMemberVo.queryGroupMembers(groupVo.getGroupId())) {
                int key = Common.tryParseInt(member.getMemId(), -1);
                if (key >= 0 && !TextUtils.isEmpty(member.getGnote())) {
                    gnotes.put(key, member.getGnote());
                }
            }
        }
        return gnotes;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        // The draft is saved or cleared on every pause, so leaving the screen or switching apps
        // keeps the conversation list's draft current.
        resumed = false;
        saveDraft();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Undoes each registration made in init: the bus subscription, the message receiver and,
        // for groups only, the notice receiver.
        RxBusEvt2.getInstance().un(rxDisposable);
        unregistReceiver();
        if (noticeReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(noticeReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open panel or keyboard; only a second one leaves the
        // chat.
        if (mPanelRoot.getVisibility() == View.VISIBLE) {
            KPSwitchConflictUtil.hidePanelAndKeyboard(mPanelRoot);
            return;
        }
        super.onBackPressed();
    }

    /**
     * 输入框有内容时存为草稿（会话列表显示），清空时删掉草稿。
     */
    private void saveDraft() {
        String text = chatFooterComponent.getInputContent();
        // An empty input deletes any stored draft for this chat instead of saving an empty one.
        if (TextUtils.isEmpty(text)) {
            LatestChatDB.removeDraft(chatType, groupVo.getId2(), groupVo.getmIdNonNull());
            return;
        }
        // prepareDraft gives the conversation entry holding the text. If it has no message yet, a
        // draft message built from an empty ChatVo is attached, and the entry is saved only once a
        // message is present.
        LatestChatDB latest = LatestChatDB.prepareDraft(chatType, groupVo.getId2(), groupVo.getmIdNonNull(), text);
        if (latest.getChatMsgDB() == null) {
            latest.setChatMsgDB(prepareDraftMsgDB());
        }
        if (latest.getChatMsgDB() != null) {
            latest.save();
        }
    }

    protected ChatMsgDB prepareDraftMsgDB() {
        // The content is null, so no @-mentions are folded into the draft message.
        return newChatVo(null).saveAsDraftMsgDB();
    }

    /**
     * A message of this chat from me, not yet saved: receiver, type, names and avatars; in a
     * group the picked @-mentions, in an instant chat the "inst" mark.
     */
    private ChatVo newChatVo(String content) {
        ChatVo chatVo = new ChatVo();
        chatVo.setContent(content);
        chatVo.setGroupVo(groupVo);
        chatVo.setAvatar(avatar);
        chatVo.setGroupAvatar(groupAvater);
        chatVo.setGroupName(groupName);
        chatVo.setSenderName(senderName);
        // For a group message with content, the mentions picked in the footer are merged into
        // standby1 and replace it; an instant single chat marks standby1 with type "inst". A group
        // draft, whose content is null, gets neither.
        Standby1Vo standby1 = chatVo.getStandby1();
        if (groupVo.isGroupChat() && content != null) {
            chatVo.setStandby1(chatFooterComponent.appendAtedGroupMemIntoStandby1(standby1));
        } else if (inst && groupVo.isSingleChat()) {
            standby1.setType("inst");
        }
        return chatVo;
    }

    /**
     * Stores the message, shows it at the bottom and returns it for sending.
     */
    public ChatVo showTextMsg(String showingContent, String msgLocalId, String localUrl) {
        ChatVo chatVo = newChatVo(showingContent);
        // Callers pass the sending status here, so the row first shows as sending.
        chatVo.setSuccess(msgLocalId, true);
        chatVo.setLocalPath(localUrl);
        chatVo.saveAsChatMsgDB();
        // The time tip is decided against the date of the message that was last until now; the
        // first message in an empty list compares with null.
        chatVo.updateIsShowTip(data.isEmpty() ? null : data.get(data.size() - 1).getDate());
        data.add(chatVo);
        // The insert is announced before the scroll, so the new last position already exists when
        // the list scrolls to it.
        notifyNewMsgsInsert(data.size() - 1, 1);
        scrollAndStayBottom();
        return chatVo;
    }

    /**
     * A message whose attachment is uploaded first; stored, not yet shown.
     */
    protected ChatVo makeUploadMsg(String content, String msgLocalId, String localPath) {
        // Built and saved like showTextMsg, but it is neither added to data nor shown.
        ChatVo chatVo = newChatVo(content);
        chatVo.setSuccess(msgLocalId, true);
        chatVo.setLocalPath(localPath);
        chatVo.saveAsChatMsgDB();
        return chatVo;
    }

    public void sendMsgAfterShowingOrUpload(ChatVo chatVo) {
        // The ChatVo travels to SendMsgAnService as parcelable extras; the result comes back
        // through the local broadcast with "exist" set.
        sendMsgIntent = new Intent(this, SendMsgAnService.class);
        sendMsgIntent.putExtras(Common.putParcelable(chatVo));
        SendMsgAnService.enqueueSendMsg(this, sendMsgIntent);
    }

    private void sendText(String text) {
        ChatVo chatVo = showTextMsg(text, ChatEnum.CHAT_MSG_SENDING.getValue(), null);
        sendMsgAfterShowingOrUpload(chatVo);
    }

    /**
     * A forwarded or shared item: text as text, a person or company as a card, a location with its
     * map picture, a local picture (img://) as an image, or a link.
     */
    private void sendShare(ChatShareLinkVo share) {
        // The share's prefix picks the message form. A location or image share goes through its
        // own path and returns early; for example, an image share passes its path, without the
        // prefix, to sendImage.
        String prefix = share.getPrefix();
        String content;
        if (ChatShareLinkVo.PREFIX_TEXT.equals(prefix)) {
            content = share.toTextString();
        } else if (ChatShareLinkVo.PREFIX_PERSON.equals(prefix) || ChatShareLinkVo.PREFIX_CLOUD.equals(prefix)) {
            content = Constant.CONTENT_TYPE_NAMECARD + share.toCardString();
        } else if (ChatShareLinkVo.PREFIX_LOC.equals(prefix)) {
            sendLocation(ChatShareLinkVo.covert(share));
            return;
        } else if (ChatShareLinkVo.PREFIX_IMG.equals(prefix)) {
            sendImage(share.trimPrefix());
            return;
        } else {
            content = Constant.CONTENT_TYPE_LINKSHARE + GsonUtils.toJson(share);
        }
        // An empty content string, such as a text share with no text, sends nothing.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        ChatVo chatVo = showTextMsg(content, ChatEnum.CHAT_MSG_SENDING.getValue(), null);
        sendMsgAfterShowingOrUpload(chatVo);
    }

    private void resend(ChatVo chatVo) {
        // Only a failed message can be sent again; a tap on one that is still sending or already
        // delivered is ignored.
        if (!ChatEnum.CHAT_MSG_SEND_FAIL.getValue().equals(chatVo.getSuccess())) {
            return;
        }
        // The status goes back to sending, the stored row is updated if it exists, the row is
        // redrawn, and the message is handed to the service as it stands.
        chatVo.setSuccess(ChatEnum.CHAT_MSG_SENDING.getValue(), false);
        chatVo.saveIfDbExists();
        adapter.notifyItemChanged(indexOf(chatVo));
        sendMsgAfterShowingOrUpload(chatVo);
    }

    /**
     * 只在本机删除：标为已删，拉取记录时不再出现。
     */
    private void deleteLocally(ChatVo chatVo) {
        int index = indexOf(chatVo);
        // A message that is no longer in the list is left alone.
        if (index < 0) {
            return;
        }
        ChatMsgDB msg = chatVo.getChatMsgDB();
        if (msg != null) {
            // The stored row is kept but flagged as deleted.
            msg.setDeleted(true);
            msg.save();
        }
        data.remove(index);
        adapter.notifyItemRemoved(index);
        // The message that moved into the freed slot gets its time tip worked out against its new
        // predecessor. For example, after removing index 3 of 6, the new item 3 is compared with
        // item 2, or with null when index 0 was removed.
        if (index < data.size()) {
            data.get(index).updateIsShowTip(index > 0 ? data.get(index - 1).getDate() : null);
            adapter.notifyItemChanged(index);
        }
    }

    private int indexOf(ChatVo chatVo) {
        // A linear scan that matches either the very same object or a row with the same chat
        // message id; -1 when nothing matches.
        Long id = chatVo.getChatMsgId();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) == chatVo || data.get(i).getChatMsgId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    public void notifyNewMsgsInsert(int positionStart, int itemCount) {
        adapter.notifyItemRangeInserted(positionStart, itemCount);
    }

    public void scrollAndStayBottom() {
        // An empty list has no last position to scroll to.
        if (!data.isEmpty()) {
            chatListView.scrollToPosition(data.size() - 1);
        }
    }

    /**
     * 清零本会话的未读和 @我。
     */
    public void clearUnread() {
        // The conversation entry is looked up by groupId for a group and by memId for a single
        // chat; a company channel passes null for both.
        String groupId = groupVo.isGroupChat() ? groupVo.getGroupId() : null;
        String memId = groupVo.isSingleChat() ? groupVo.getMemId() : null;
        LatestChatDB latest = LatestChatDB.queryLatestChat(groupId, memId);
        // The entry is written and the broadcast sent only when there is an unread count or a
        // mention to clear, so an already read chat costs no write.
        if (latest != null && (latest.getUnreadCount() != 0 || latest.isMentioned())) {
            latest.setUnreadCount(0);
            latest.setMentioned(false);
            latest.save();
            PersonFragment2.notifyResetUnread(this, groupId, memId);
        }
    }

    /**
     * 企业频道的“更多模块”；单聊、群聊没有。
     */
    public void gotoModules() {
        // The base behaviour only closes the panel and the keyboard.
        KPSwitchConflictUtil.hidePanelAndKeyboard(mPanelRoot);
    }

    protected String getPPId() {
        return groupVo.getPpId();
    }

    // ======================= 列表：本地分页和服务器记录 =======================

    /**
     * 重新加载最近的一页。
     */
    protected void initList() {
        // Clears the list and the exhausted flag before reloading, so a chat that was just cleared
        // may ask the server again.
        data.clear();
        adapter.notifyDataSetChanged();
        historyExhausted = false;
        // With data empty, getFirstMsgTime is Long.MAX_VALUE, so this reads the newest local page.
        List<ChatMsgDB> page = _loadLocalData(cleanTime());
        if (page == null || page.isEmpty()) {
            fetchHistory();
        } else {
            insertPage(page);
            scrollAndStayBottom();
        }
    }

    /**
     * 显示的第一条消息的时间，没有消息时为最大值。
     */
    protected long getFirstMsgTime() {
        // Long.MAX_VALUE makes a query for messages before the first one cover every stored
        // message.
        return data.isEmpty() ? Long.MAX_VALUE : data.get(0).getDate().getTime();
    }

    /**
     * 清空聊天记录的时间，更早的消息不再显示。
     */
    private long cleanTime() {
        // Stored per chat type, id2 and mId; messages older than this moment are not shown.
        return ChatLastCleanTimeDB.getTime(chatType, groupVo.getId2(), groupVo.getmId());
    }

    /**
     * One local page before the first shown message, from endTime on (the last clean).
     */
    protected List<ChatMsgDB> _loadLocalData(long endTime) {
        // Only single and group chats read locally; a company channel gets null, which sends
        // callers to fetchHistory, and that returns at once for company chats.
        if (ChatMsgDB.isSingleChat(chatType) || ChatMsgDB.isGroupChat(chatType)) {
            return ChatMsgDbOperation.queryPageChat(chatType, groupVo.getId2(), endTime, getFirstMsgTime());
        }
        return null;
    }

    /**
     * 下拉：本地的上一页，本地没有时取服务器记录。
     */
    void loadOlder() {
        List<ChatMsgDB> page = _loadLocalData(cleanTime());
        if (page == null || page.isEmpty()) {
            fetchHistory();
        } else {
            // The spinner is stopped here only on the local path; on the server path updateView or
            // fetchHistory stops it.
            insertPage(page);
            refreshLayout.setRefreshing(false);
        }
    }

    private void fetchHistory() {
        // Once the server has run out of older messages, or for a company channel, no request is
        // made and the spinner just stops.
        if (historyExhausted || ChatMsgDB.isCloudChat(chatType)) {
            refreshLayout.setRefreshing(false);
            return;
        }
        refreshLayout.setRefreshing(true);
        // Asks for PAGE_SIZE messages older than the first one shown; the reply arrives in
        // updateView.
        new ChatHistoryTcpController(this).getHistory(groupVo.getId2(), groupVo.getmIdNonNull(), chatType,
                getFirstMsgTime(), ChatMsgDbOperation.PAGE_SIZE);
    }

    /**
     * Rows become ChatVos at the top of the list, with their time tips.
     */
    private void insertPage(List<ChatMsgDB> page) {
        List<ChatVo> vos = new ArrayList<>();
        for (ChatMsgDB msg : page) {
            ChatVo vo = new ChatVo();
            vo.setSavedChatMsgDB(msg);
            // Each stored row becomes a ChatVo, and the processChatVo hook runs with isShowOut
            // false because these are history, not new arrivals.
            processChatVo(vo, false);
            vos.add(vo);
        }
        data.addAll(0, vos);
        Date pre = null;
        // Tips are worked out again for the new rows and for the first old row, whose predecessor
        // has changed. With 20 new rows on 5 old ones, i runs from 0 to 20 and the old row at 20
        // is compared with new row 19; the bound on data.size() covers a list that was empty.
        for (int i = 0; i <= vos.size() && i < data.size(); i++) {
            data.get(i).updateIsShowTip(pre);
            pre = data.get(i).getDate();
        }
        notifyNewMsgsInsert(0, vos.size());
        // The old first row now has a new predecessor, so it is redrawn with its updated tip.
        if (vos.size() < data.size()) {
            adapter.notifyItemChanged(vos.size());
        }
    }

    /**
     * getHistory's page (newest first): stored as received (older than the last clean as
     * deleted), then shown from the local store.
     */
    @Override
    public boolean updateView(ZBServicePacket packet, BaseTcpController controller) {
        // Other packets are left to other handlers by returning false.
        if (!Constant.CHAT_HISTORY.equals(packet.getBackMethod())) {
            return false;
        }
        refreshLayout.setRefreshing(false);
        try {
            JSONObject o = packet.jsonObject;
            // A reply with a non-zero state is taken as handled but stores nothing; the spinner is
            // already stopped.
            if (o.getInt("state") != 0) {
                return true;
            }
            List<UnReadMsgVo> msgs = GsonUtils.fromJson(o.getJSONObject("params").getJSONArray("msgs").toString(),
                    new TypeReference<List<UnReadMsgVo>>() {
                    });
            long cleanTime = cleanTime();
            // A short or missing page means the server has no more. With a PAGE_SIZE of 20 and 7
            // messages back, no further request is made.
            if (msgs == null || msgs.size() < ChatMsgDbOperation.PAGE_SIZE) {
                historyExhausted = true;
            }
            if (msgs != null) {
                for (UnReadMsgVo vo : msgs) {
                    ChatMsgDB msg = new ChatMsgDB();
                    msg.convert(vo, false);
                    // A message older than the last clean is stored but flagged as deleted, the
                    // same mark deleteLocally uses, so it does not come back into the chat.
                    msg.setDeleted(msg.getDate().getTime() < cleanTime);
                    msg.saveOne(false, false);
                }
            }
            // The page is read back from the local store, so server messages and local ones reach
            // the list the same way and in the same order.
            List<ChatMsgDB> page = _loadLocalData(cleanTime);
            if (page != null && !page.isEmpty()) {
                // Only the first fill jumps to the bottom; when older messages are added on top,
                // the position the user is reading is left as it is.
                boolean first = data.isEmpty();
                insertPage(page);
                if (first) {
                    scrollAndStayBottom();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    // ======================= 收消息、发送结果 =======================

    public void registerReceiver() {
        sendMsgReceiver = makeMsgReceiver();
        // Send results and incoming chat messages share this one local broadcast action.
        LocalBroadcastManager.getInstance(this).registerReceiver(sendMsgReceiver,
                new IntentFilter(BroadcastEnum.RECEIVE_MSG_AND_SEND_RESULT_CHAT.getName()));
    }

    protected void unregistReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sendMsgReceiver);
    }

    /**
     * "exist": the send result of a message already shown; otherwise a new message.
     */
    protected BroadcastReceiver makeMsgReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts without a ChatVo are ignored.
                ChatVo chatVo = intent.getParcelableExtra("bundleParam");
                if (chatVo == null) {
                    return;
                }
                if (intent.getBooleanExtra("exist", false)) {
                    onSendResult(chatVo);
                } else {
                    onNewMsg(chatVo);
                }
            }
        };
    }

    private void onSendResult(ChatVo result) {
        // A result for a message that is no longer listed, such as one deleted while it was
        // sending, is dropped.
        int index = indexOf(result);
        if (index >= 0) {
            // the send status and the server's date come with the broadcast
            ChatVo shown = data.get(index);
            shown.setSuccess(result.getSuccess(), true);
            if (result.getDate() != null) {
                shown.setDate(result.getDate());
            }
            adapter.notifyItemChanged(index);
        }
    }

    private void onNewMsg(ChatVo chatVo) {
        // Messages from other chats are dropped, and so is one already in the list, such as my own
        // message coming back.
        if (!msgReceivable(chatVo) || indexOf(chatVo) >= 0) {
            return;
        }
        processChatVo(chatVo, true);
        // The new message gets its tip from the last shown date, is appended at the bottom and
        // marks the chat as read, whether or not the screen is in front.
        chatVo.updateIsShowTip(data.isEmpty() ? null : data.get(data.size() - 1).getDate());
        data.add(chatVo);
        notifyNewMsgsInsert(data.size() - 1, 1);
        scrollAndStayBottom();
        clearUnread();
        // A group notice message also updates the notice tip in the header.
        if (chatVo.isGNotice()) {
            refreshNoticeTip();
        }
    }

    /**
     * Whether a message belongs to this chat: the group's, or one between me and the other side.
     */
    protected boolean msgReceivable(ChatVo chatVo) {
        // The type must match first, so a group message never reaches a single chat with the same
        // ids.
        if (chatVo.getType() != chatType) {
            return false;
        }
        if (groupVo.isGroupChat()) {
            return groupVo.getGroupId().equals(chatVo.getGroupId());
        }
        // Outside groups, the message counts when the other member is its sender or its receiver.
        String other = groupVo.getMemId();
        return other.equals(chatVo.getSender()) || other.equals(chatVo.getRecver());
    }

    /**
     * Hook for a message before it is shown (isShowOut: it arrived while open).
     */
    protected void processChatVo(ChatVo chatVo, boolean isShowOut) {
    }

    // ======================= 组件事件 =======================

    private void onRxEvent(Object o) {
        // Refreshes of the list and the robot menus apply to every open chat; the remaining bus
        // events are actions and run only in the chat in front.
        if (o instanceof RxEvents) {
            RxEvents e = (RxEvents) o;
            // list refreshes reach a chat under another screen too; actions only the one in front
            if (e == RxEvents.REFRESH_CHATLIST) {
                adapter.notifyDataSetChanged();
            } else if (e == RxEvents.ROBOT_MENU_PARENT_REFRESH) {
                chatRobotMenuComponent.refreshRobotParentMenus();
            } else if (e == RxEvents.ROBOT_MENU_CHILD_REFRESH) {
                chatRobotMenuComponent.refreshRobotChildMenus(chatRobotMenuComponent.getCurrentSelectedMenuPid());
            } else if (resumed) {
                onAction(e);
            }
        } else if (resumed && Constant.GOTO_SELECT_MENTIONS.equals(o) && groupVo.isGroupChat()) {
            GroupMemActivity.gotoSelectAtedMem(this, groupVo.getGroupId(), REQ_MENTION);
        } else if (RxEvents.CHAT_RICH_EDITOR_FOCUS_TRUE.getId().equals(o)) {
            scrollAndStayBottom();
        }
    }

    private void onAction(RxEvents e) {
        // Each event's data is cast to the type its action expects: text, a ChatVo, a phone
        // number, a question id or a record string.
        if (e == RxEvents.CHAT_SEND_MSG_EVT) {
            sendText((String) e.getData());
        } else if (e == RxEvents.CHAT_RESEND_MSG_EVT) {
            resend((ChatVo) e.getData());
        } else if (e == RxEvents.CHAT_CONTENT_DIALOG_DELETE_EVT) {
            deleteLocally((ChatVo) e.getData());
        } else if (e == RxEvents.CHAT_ITEM_ADAPTER_CLICK_EVT || e == RxEvents.CHAT_BTN_VOICE_SWITCH_TALK_HIDE_KEYBOARD) {
            KPSwitchConflictUtil.hidePanelAndKeyboard(mPanelRoot);
        } else if (e == RxEvents.CHAT_SINGLE_CALL_PHONE) {
            gotoCall((String) e.getData());
        } else if (e == RxEvents.CHAT_MORE_ITEM_TELEPHONE_EVT) {
            // The telephone item calls the other member's stored phone, and nothing happens when
            // the member is unknown.
            DZRMemberDB member = DZRMemberDB.queryByMemId(groupVo.getMemId());
            if (member != null) {
                gotoCall(member.getSimplePhone());
            }
        } else if (e == RxEvents.CHAT_COMPANY_GOTO_MODULES) {
            gotoModules();
        } else if (e == RxEvents.CHAT_COMMEND_ANSWER) {
            commendAnswer((String) e.getData());
        } else if (e == RxEvents.CHAT_MORE_ITEM_PHOTO_ALBUM_EVT) {
            ImageSelectActivity.start(this);
        } else if (e == RxEvents.CHAT_MORE_ITEM_PHOTOGRAPH_EVT) {
            openPhotograph();
        } else if (e == RxEvents.CHAT_MORE_ITEM_CAPVID_EVT) {
            // The recorded clip comes back in onActivityResult under Common.RC_CAP_VIDEO.
            startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), Common.RC_CAP_VIDEO);
        } else if (e == RxEvents.CHAT_MORE_ITEM_FILEXPR_EVT) {
            ChatFileEntryActivity.start(this, REQ_FILE);
        } else if (e == RxEvents.CHAT_MORE_ITEM_LOCATION_EVT) {
            ChatLocationActivity.start(this, REQ_LOCATION);
        } else if (e == RxEvents.CHAT_RECORD_SEND_EVT) {
            sendVoice((String) e.getData());
        }
    }

    // ======================= 图片、文件、语音、位置：先传 OSS 再发 =======================

    /**
     * "img=对象名,字节数,宽,高"，本地图片随消息保存。
     */
    private void sendImage(String path) {
        // inJustDecodeBounds reads only the image size, without loading the pixels; if decoding
        // fails, BitmapFactory leaves outWidth and outHeight at -1.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // The object name is unique but keeps the file's extension.
        String name = Common.getUniqueImageName("." + Common.fileExt(path));
        // The message is shown first and then uploaded. A 1080 by 1920 picture of 245760 bytes,
        // for example, gives content of the image prefix, the object name, then
        // ",245760,1080,1920".
        uploadAndSend(showTextMsg(Constant.CONTENT_TYPE_IMAGE + name + "," + new File(path).length() + ","
                + bounds.outWidth + "," + bounds.outHeight, ChatEnum.CHAT_MSG_SENDING.getValue(), path), path, name);
    }

    /**
     * 本地文件：File=显示名,NFile=对象名,Size=字节数,Type=File
     */
    private void sendFile(LocalMedia media) {
        // The upload name keeps the file's extension; the media item builds the content string
        // from it.
        String name = Common.getUniqueImageName("." + Common.fileExt(media.getPath()));
        uploadAndSend(showTextMsg(media.toChatContent(name, null), ChatEnum.CHAT_MSG_SENDING.getValue(), media.getPath()),
                media.getPath(), name);
    }

    /**
     * record: "文件名,秒数"（录音目录下的文件）
     */
    private void sendVoice(String record) {
        // A record such as "rec1,5" yields the file name "rec1", which is looked up in the
        // recording directory, while the content carries the whole record after the recorder
        // prefix.
        String name = record.split(",")[0];
        String path = StorageUtils.getRadioExternal(this) + "/" + name;
        uploadAndSend(showTextMsg(Constant.CONTENT_TYPE_RECORDER + record, ChatEnum.CHAT_MSG_SENDING.getValue(), path), path, name);
    }

    /**
     * "location=截图名,本地截图,地址,经度,纬度"；有截图时先传截图。
     */
    private void sendLocation(MapLocationInfoVo info) {
        // The screenshot's local path is part of the content and also serves as the message's
        // local path.
        ChatVo chatVo = showTextMsg(Constant.CONTENT_TYPE_LOCATION + info.getFileName() + "," + info.getFilePath() + ","
                + info.getAddress() + "," + info.getLng() + "," + info.getLat(), ChatEnum.CHAT_MSG_SENDING.getValue(), info.getFilePath());
        // Without a screenshot file there is nothing to upload, so the message goes straight to
        // the service.
        if (info.getFilePath() != null && new File(info.getFilePath()).exists()) {
            uploadAndSend(chatVo, info.getFilePath(), info.getFileName());
        } else {
            sendMsgAfterShowingOrUpload(chatVo);
        }
    }

    /**
     * Puts the attachment in the chat bucket, then sends the message; uploadProgress is 1..101
     * while it goes, 0 once there, -1 (and the message failed) when the upload fails.
     */
    private void uploadAndSend(final ChatVo chatVo, String localPath, String objectName) {
        // Progress 1 marks the message as uploading before any callback arrives.
        chatVo.setUploadProgress(1, true);
        // The listener carries the ChatVo, and success and fail get it back as data.
        AliClient.sendMessage(localPath, objectName, 0, new AliListener<ChatVo>(chatVo) {
            @Override
            public void success(final ChatVo data) {
                // Callbacks switch to the main thread before touching the adapter.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Progress 0 marks the upload as done, and only then is the message handed
                        // to the service.
                        data.setUploadProgress(0, true);
                        adapter.notifyItemChanged(indexOf(data));
                        sendMsgAfterShowingOrUpload(data);
                    }
                });
            }

            @Override
            public void fail(final ChatVo data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed upload marks the message as failed, with progress -1, and the
                        // message is never handed to the service.
                        data.setSuccess(ChatEnum.CHAT_MSG_SEND_FAIL.getValue(), false);
                        data.setUploadProgress(-1, true);
                        adapter.notifyItemChanged(indexOf(data));
                    }
                });
            }

            @Override
            public void progress(long current, long total) {
                if (total > 0) {
                    // Maps the bytes sent to 1..101. For example, 512 of 2048 bytes gives 1 + 25 =
                    // 26, and a finished upload gives 101; the row is not redrawn from here.
                    chatVo.setUploadProgress(1 + (int) (100 * current / total), false);
                }
            }
        });
    }

    /**
     * 点赞机器人的回答
     */
    private void commendAnswer(String questionId) {
        // Posts the question id; both callbacks are empty, so the outcome is not shown.
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", questionId);
        OkHttpUtils2.shareInstance().post2Robot(NetApi.ROBOT_COMMEND_ANSWER, map, new OkHttpUtils2.HttpResponse() {
            @Override
            public boolean onFailure(Request request, IOException e) {
                return false;
            }

            @Override
            public void onResponseSuc(String json) throws IOException {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The picker's result is recognised by its result code alone, whatever the request code,
        // and each picked path is sent as its own image.
        if (intent != null && resultCode == ImageSelectActivity.CODE_RESULT_BACKPATHS) {
            for (String path : intent.getStringArrayExtra(ImageSelectActivity.RESULT_PATHS)) {
                sendImage(path);
            }
            return;
        }
        // The photo is renamed to a unique name so the camera's fixed file is free for the next
        // shot; if the rename fails, nothing is sent.
        if (requestCode == REQUEST_PHOTOGRAPH && resultCode == RESULT_OK) {
            // 拍照: the shot is kept under its own name, the next one reuses the camera's file
            File shot = new File(Common.getImageCacheDir(this), TEMP_JPG_PHOTOGRAPH);
            File kept = new File(shot.getParent(), Common.getUniqueImageName(".jpg"));
            if (shot.renameTo(kept)) {
                sendImage(kept.getPath());
            }
            return;
        }
        if (requestCode == Common.RC_CAP_VIDEO && resultCode == RESULT_OK && intent != null && intent.getData() != null) {
            // 录像: the recorded clip goes out as a file
            LocalMedia video = Common.getVideoLocalMedia(this, intent.getData());
            if (video != null) {
                sendFile(video);
            }
            return;
        }
        // The location picker answers with its own result code and puts the MapLocationInfoVo
        // under "bundleParam".
        if (intent != null && requestCode == REQ_LOCATION && resultCode == 2002) {
            sendLocation((MapLocationInfoVo) intent.getParcelableExtra("bundleParam"));
            return;
        }
        // The results handled below need RESULT_OK and an intent.
        if (resultCode != RESULT_OK || intent == null) {
            return;
        }
        if (requestCode == REQ_FILE) {
            // Either list may be missing, and a missing one is treated as empty.
            ArrayList<Parcelable> local = intent.getParcelableArrayListExtra(LocalFileExplorerActivity.RES_LOCAL);
            ArrayList<Parcelable> chatFiles = intent.getParcelableArrayListExtra(ChatFileExplorerActivity.RES_CHAT);
            for (Parcelable item : local != null ? local : new ArrayList<Parcelable>()) {
                sendFile((LocalMedia) item);
            }
            // 聊天里的文件已在 OSS 上，原样再发
            for (Parcelable item : chatFiles != null ? chatFiles : new ArrayList<Parcelable>()) {
                // Each chat file's toString() is used as the message content, and the message is
                // shown and sent without an upload.
                sendMsgAfterShowingOrUpload(showTextMsg(item.toString(), ChatEnum.CHAT_MSG_SENDING.getValue(), null));
            }
        } else if (requestCode == REQ_SETTING) {
            // A "clear" extra means the history was wiped, so the list is reloaded from after the
            // new clean time.
            if (intent.getStringExtra("clear") != null) {
                initList();
            }
            // The field is updated as well as the title, so later messages carry the new group
            // name.
            String name = intent.getStringExtra("name");
            if (!TextUtils.isEmpty(name)) {
                groupName = name;
                setAppHeaderComponentTitle(name);
            }
        } else if (requestCode == REQ_MENTION) {
            // the typed '@' gives way to the mention
            Editable text = chatFooterComponent.getEditText().getText();
            int end = chatFooterComponent.getEditText().getSelectionEnd();
            // For "hi @" with the cursor at 4, the '@' at index 3 is removed before the picked
            // member's mention is added.
            if (end > 0 && text.charAt(end - 1) == '@') {
                text.delete(end - 1, end);
            }
            chatFooterComponent.addAtedGroupMem(intent.getStringExtra("atedMemId"), intent.getStringExtra("atedName"));
        }
    }
}
