/*
 * Chat screen for one cloud company module, extending ChatActivity and overriding how messages are
 * built, sent, filtered, loaded and labelled with the company id (ppid) and module id. init reads
 * ppid and the module name from the intent, makes sure a local CloudCompanyVo exists, then runs
 * the base init and wires the robot menu panel against the soft keyboard. Outgoing text is saved
 * and shown locally, then queued to SendMsgAnService. Incoming broadcasts are accepted only for
 * this company and module, and get robot avatars and names through processCloudChatVo.
 * getCloudIntent builds the launch intent that init reads.
 */
package com.talrovan.robot.view.activity.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;

import com.talrovan.robot.R;
import com.talrovan.robot.common.constant.BroadcastEnum;
import com.talrovan.robot.common.db.ChatMsgDB;
import com.talrovan.robot.common.db.CompanyMoudleDB;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.dbopration.ChatMsgDbOperation;
import com.talrovan.robot.common.utils.dbopration.DbOperation;
import com.talrovan.robot.interfaces.Callback;
import com.talrovan.robot.newdb.CloudCompanyVo;
import com.talrovan.robot.newdb.MainModuleDB;
import com.talrovan.robot.serviceandroid.SendMsgAnService;
import com.talrovan.robot.view.activity.chat.ChatActivity;
import com.talrovan.robot.view.fragment.PublicFragment3_2;
import com.talrovan.robot.vo.ChatVo;
import com.talrovan.robot.vo.GroupVo;

import java.util.List;
import java.util.regex.Pattern;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

public class CloudBusinessChatActivity extends ChatActivity {


    /**
     * Avatar keys, not image addresses. processCloudChatVo assigns them: the company robot for the
     * main module, the module robot otherwise, and the warning or alert robot by sender-name
     * prefix.
     */
    public static final String MODROBOT_ICON = "modrobicon";
    public static final String COMROBOT_ICON = "comrobicon";
    public static final String WARNROBOT_ICON = "wrnrobicon";
    public static final String ALERTROBOT_ICON = "altrobicon";

    /**
     * Local company record; its name goes out as ppName on every sent message, and gotoModules
     * passes it on.
     */
    private CloudCompanyVo cloudCompanyDB;

    /**
     * Becomes 0 when the launching intent has no ppid extra.
     */
    private long ppid;
    private String moudleName;
    /**
     * Main module id for this company, looked up on first use in processChatVo and then reused.
     */
    private String mainMId;

    public static final String EXTRA_PPID = "ppid";
    public static final String EXTRA_moudleName = "moudleName";

    @Override
    protected void init() {
        ppid = getIntent().getLongExtra(EXTRA_PPID, 0);
        moudleName = getIntent().getStringExtra(EXTRA_moudleName);
        // Both branches below call coverToCloudCompanyDB with the field itself. Its copy therefore
        // leaves every value as it was, and its effect is the save(), which stores a fresh, empty
        // record when none existed.
        cloudCompanyDB = DbOperation.getPublicById(ppid);
        if (cloudCompanyDB == null) {
            cloudCompanyDB = new CloudCompanyVo();
            coverToCloudCompanyDB(cloudCompanyDB);
        } else if (cloudCompanyDB.getPubActName() == null) {
            coverToCloudCompanyDB(cloudCompanyDB);
        }
        // ppid, moudleName and cloudCompanyDB are all set before the base init, so overrides here
        // that read them have their values.
        super.init();
        // When the keyboard opens, the menu panel is hidden so the two never show together.
        // Registered after super.init(), which sets the layout the listener watches.
        KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (isOpen) {
                    mPanelRoot.setVisibility(View.GONE);
                }
            }
        });

        // 定制自己独有的功能菜单
        chatFooterComponent.setMenuVisibility(View.GONE);
        final Button moreButton = chatFooterComponent.getRobotMenuButton();
        moreButton.setVisibility(View.VISIBLE);
        final EditText chatEditText = chatFooterComponent.getEditText();
        // Attaches the panel, button and edit text so that a button tap switches between the soft
        // keyboard and the panel.
        KPSwitchConflictUtil.attach(mPanelRoot, moreButton, chatEditText,
                new KPSwitchConflictUtil.SwitchClickListener() {
                    @Override
                    public void onClickSwitch(final boolean switchToPanel) {

                        // The panel is shared with the "more" component, so that component is
                        // hidden and the robot menu is shown before the panel opens.
                        chatMoreComponent.setVisibility(View.GONE);
                        chatRobotMenuComponent.setVisibility(View.VISIBLE);
                        if (switchToPanel) {
                            chatEditText.clearFocus();
                            // Focus is cleared first and the panel is shown 200 ms later, after
                            // the keyboard has had time to close. scrollAndStayBottom then keeps
                            // the newest message in view above the panel.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mPanelRoot.setVisibility(View.VISIBLE);
                                            scrollAndStayBottom();
                                        }
                                    });
                                }
                            }, 200L);
                        } else {
                            // Switching back to typing gives focus to the edit text and hides the
                            // panel.
                            chatEditText.requestFocus();
                            mPanelRoot.setVisibility(View.GONE);
                        }
                    }
                });

        // Posted to the view so the menu request runs after the current UI work. It uses this
        // chat's module id, the ppid and "0".
        chatRobotMenuComponent.post(new Runnable() {
            @Override
            public void run() {
                chatRobotMenuComponent.requirRobotMenus(groupVo.getmId(), getPPId(), "0");
            }
        });
    }

    @Override
    public void initHeader() {
        super.initHeader();
        // Only company chats react to a header tap. The module info screen's result comes back as
        // REQ_MODULEINFO.
        callbackAppHeaderComponent(new Callback() {
            @Override
            public void call(Object t) {
                if (groupVo.isComChat()) {
                    Intent intent = new Intent(context, MoudleInfo.class);
                    intent.putExtra("ppId", ppid);
                    intent.putExtra("id", groupVo.getmId());
                    intent.putExtra("avatar", groupAvater);
                    intent.putExtra("name", groupName);
                    // The remark comes from the launch intent; getCloudIntent fills it with the
                    // module remark or the empty_now text.
                    intent.putExtra("remark", getIntent().getStringExtra("remark"));
                    startActivityForResult(intent, REQ_MODULEINFO);
                }
            }
        });
    }

    @Override
    public int appHeaderComponentRightImage() {
        // Company chats get the robot icon only when a title is known. This override also sets
        // groupAvater, groupName and chatType 2, which _loadLocalData tests.
        int superHeaderIcon = super.appHeaderComponentRightImage();
        int headerIcon = superHeaderIcon;
        if (groupVo.isComChat()) {
            headerIcon = groupVo.getChatTitle() == null ? superHeaderIcon : R.drawable.selector_appheader_robot;
            groupAvater = groupVo.getAvatar();
            groupName = groupVo.getChatTitle();
            chatType = 2;
        }
        return headerIcon;

    }

    @Override
    protected ChatMsgDB prepareDraftMsgDB() {
        ChatVo chatVo = new ChatVo();
        chatVo.setPpId(String.valueOf(ppid));
        chatVo.setmId(groupVo.getmId());
        chatVo.setGroupVo(groupVo);
        chatVo.setAvatar(avatar);
        chatVo.setGroupAvatar(groupAvater);
        chatVo.setGroupName(groupName);
        chatVo.setSenderName(senderName);
        return chatVo.saveAsDraftMsgDB();
    }

    @Override
    public ChatVo showTextMsg(String showingContent, String msgLocalId, String localUrl) {
        ChatVo chatVo = new ChatVo();
        try {
            // Content may end with a question id, as "text$#$id$#$". Splitting gives ["text",
            // "id"], because trailing empty parts are dropped. Only "text" is shown; a content of
            // separators only splits into nothing and shows as empty.
            if (showingContent.endsWith("$#$")) {
                String[] temps = showingContent.split(Pattern.quote("$#$"));
                showingContent = temps.length > 0 ? temps[0] : "";
                if (temps.length > 1) {
                    chatVo.setQuestionId(temps[1]);
                }
            }
            chatVo.setContent(showingContent);

            chatVo.setPpId(String.valueOf(ppid));
            chatVo.setmId(groupVo.getmId());
            chatVo.setGroupVo(groupVo);
            chatVo.setAvatar(avatar);
            chatVo.setGroupAvatar(groupAvater);
            chatVo.setGroupName(groupName);
            chatVo.setSenderName(senderName);
            chatVo.setSuccess(msgLocalId, true);
            chatVo.setLocalPath(localUrl);
            chatVo.saveAsChatMsgDB();
            data.add(chatVo);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Example: with 5 items after the add, one row is inserted at index 4 and the
                    // list scrolls to index 4.
                    notifyNewMsgsInsert(data.size() - 1, 1);
                    chatListView.scrollToPosition(data.size() - 1);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chatVo;
    }

    @Override
    protected ChatVo makeUploadMsg(String content, String msgLocalId, String localPath) {
        ChatVo chatVo = new ChatVo();
        chatVo.setContent(content);
        chatVo.setPpId(String.valueOf(ppid));
        chatVo.setmId(groupVo.getmId());
        chatVo.setGroupVo(groupVo);
        chatVo.setAvatar(avatar);
        chatVo.setGroupAvatar(groupAvater);
        chatVo.setGroupName(groupName);
        chatVo.setSenderName(senderName);
        chatVo.setSuccess(msgLocalId, true);
        chatVo.setLocalPath(localPath);
        chatVo.saveAsChatMsgDB();
        return chatVo;
    }

    @Override
    public void sendMsgAfterShowingOrUpload(ChatVo chatVo) {
        sendMsgIntent = new Intent(this, SendMsgAnService.class);
        // ppName and mName are set only on this outgoing copy, just before it is packed into the
        // service intent.
        chatVo.setPpName(cloudCompanyDB.getPubActName());
        chatVo.setmName(groupVo.getChatTitle());
        sendMsgIntent.putExtras(Common.putParcelable(chatVo));
        SendMsgAnService.enqueueSendMsg(this, sendMsgIntent);
    }

    private void coverToCloudCompanyDB(CloudCompanyVo cloudCompanyVo) {
        // Returns without saving when no company record is set.
        if (cloudCompanyDB == null) return;
        cloudCompanyVo.setAddr(cloudCompanyDB.getAddr());
        cloudCompanyVo.setAvatar(cloudCompanyDB.getAvatar());
        cloudCompanyVo.setIntro(cloudCompanyDB.getIntro());
        cloudCompanyVo.setLat(cloudCompanyDB.getLat());
        cloudCompanyVo.setLng(cloudCompanyDB.getLng());
        cloudCompanyVo.setPubActId(cloudCompanyDB.getPubActId());
        cloudCompanyVo.setPubActName(cloudCompanyDB.getPubActName());
        cloudCompanyVo.setPubActType(cloudCompanyDB.getPubActType());
        cloudCompanyVo.setTelephone(cloudCompanyDB.getTelephone());
        cloudCompanyVo.setVerified(cloudCompanyDB.getVerified());
        cloudCompanyVo.save();
    }

    @Override
    public void clearUnread() {
        // Clears the unread count for this company and module pair only.
        ChatMsgDbOperation.clearCloudCount(String.valueOf(ppid), groupVo.getmId());
    }

    @Override
    public void gotoModules() {
        super.gotoModules();
        // After the base behaviour, the company's module page opens with the local record.
        CommonCloudCpActivity2.start(context, cloudCompanyDB);
    }

    @Override
    protected boolean msgReceivable(ChatVo chatVo) {
        // Accepts only cloud-type messages whose ppid string and module id both match this screen.
        return ChatMsgDB.isCloudChat(chatVo.getType())
                && String.valueOf(ppid).equals(chatVo.getPpId())
                && chatVo.getmId().equals(groupVo.getmId());
    }

    @Override
    protected void processChatVo(ChatVo chatVo, boolean isShowOut) {
        if (mainMId == null) {
            // Cached once the lookup returns a value; a null result is looked up again on the next
            // message.
            mainMId = MainModuleDB.querymId(String.valueOf(ppid));
        }
        processCloudChatVo(chatVo, mainMId, moudleName);
    }


    @Override
    public void registerReceiver() {
        // Listens only for the cloud receive and send-result action.
        sendMsgReceiver = makeMsgReceiver();
        IntentFilter sendMsgFilter = new IntentFilter();
        sendMsgFilter.addAction(BroadcastEnum.RECEIVE_MSG_AND_SEND_RESULT_CLOUD.getName());
        LocalBroadcastManager.getInstance(this).registerReceiver(sendMsgReceiver, sendMsgFilter);
    }

    @Override
    protected void unregistReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sendMsgReceiver);
        // Tells the list fragment to reset this chat's unread count when the receiver is removed.
        PublicFragment3_2.notifyResetUnread(this, String.valueOf(ppid), groupVo.getmId());
    }

    @Override
    protected String getPPId() {
        return String.valueOf(ppid);
    }

    /**
     * Same scheme as showTextMsg but with "#$#": "hello#$#u#$#" gives shown text "hello" and
     * outUrl "u". Content without the ending marker is shown whole, with outUrl null.
     */
    private static void splitTextContentAndOutUrl(ChatVo chatVo) {
        String content = chatVo.getContent();
        String outUrl = null;
        if (content != null && content.endsWith("#$#")) {
            final String[] result = content.split(Pattern.quote("#$#"));
            int up = result.length;
            content = up > 0 ? result[0] : "";
            if (up > 1) {
                outUrl = result[1];
            }
        }
        chatVo.setShowingContent(content);
        chatVo.setOutUrl(outUrl);
    }

    public static void processCloudChatVo(ChatVo chatVo, String mainMID, String moudleName) {
        splitTextContentAndOutUrl(chatVo);
        // The main module's messages get the company robot and all other modules the module robot.
        // The sender name checks below may override this.
        chatVo.setAvatar(mainMID.equals(chatVo.getmId()) ? COMROBOT_ICON : MODROBOT_ICON);
        String opId = chatVo.getName();
        // An empty name, a missing name or the literal "null" is replaced with the module name.
        // Names starting with 告警 get ALERTROBOT_ICON, and names starting with 预警 get
        // WARNROBOT_ICON.
        if (null == opId || "".equals(opId) || "null".equals(opId)) {
            chatVo.setName(moudleName);
        } else if (opId.startsWith("告警")) {
            chatVo.setAvatar(ALERTROBOT_ICON);
        } else if (opId.startsWith("预警")) {
            chatVo.setAvatar(WARNROBOT_ICON);
        }
    }

    @Override
    protected List<ChatMsgDB> _loadLocalData(long endTime){
        // Loads a local page only for the cloud chat type, which appHeaderComponentRightImage sets
        // for company chats. The page runs from endTime to getFirstMsgTime. Any other type gets
        // null.
        if (ChatMsgDB.isCloudChat(chatType)) {
            return ChatMsgDbOperation.queryPageCom(groupVo.getPpId(), groupVo.getmId(), endTime, getFirstMsgTime());
        }else {
            return null;
        }
    }

    private final int REQ_MODULEINFO=801;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is reloaded whatever resultCode the module info screen returned.
        if(requestCode==REQ_MODULEINFO){
            initList();
        }
    }

    /**
     * 构建打开云模块聊天界面的 Intent，模块名为企业智能机器人
     */
    public static Intent getCloudIntent(Context context, long com, String moudleId) {
        return getCloudIntent(context, com, moudleId, context.getString(R.string.com_intelli_robot));
    }

    /**
     * 构建打开云模块聊天界面的 Intent
     */
    @Deprecated
    public static Intent getCloudIntent(Context context, long com, String moudleId, String msg) {
        // The GroupVo is marked as a company chat and takes its title and avatar from the local
        // module record when one is found. Lookup errors are ignored, so the intent is still built
        // with just the ids.
        Intent intent = new Intent(context, CloudBusinessChatActivity.class);
        GroupVo groupVo = new GroupVo();
        groupVo.setIsComChat();
        CompanyMoudleDB moudleInfo = null;
        try {
            moudleInfo = DbOperation.queryCompanySingleModule(com, moudleId);
        } catch (Exception e) {
        }
        if (moudleInfo != null) {
            groupVo.setChatTitle(moudleInfo.getName());
            groupVo.setAvatar(moudleInfo.getImageUrl());
        }
        groupVo.setPpId(String.valueOf(com));
        groupVo.setmId(moudleId);
        // The GroupVo travels as bytes under "bundleParam", next to the ppid and module name
        // extras that init reads.
        byte[] bytes = Common.Parcelables.toByteArray(groupVo);
        intent.putExtra("bundleParam",bytes);
        intent.putExtra(CloudBusinessChatActivity.EXTRA_PPID, com);
        intent.putExtra(CloudBusinessChatActivity.EXTRA_moudleName, msg);
        if (moudleInfo != null) {
            intent.putExtra("remark", moudleInfo.getRemark());
        } else {
            intent.putExtra("remark", context.getString(R.string.empty_now));
        }
        return intent;
    }
}
