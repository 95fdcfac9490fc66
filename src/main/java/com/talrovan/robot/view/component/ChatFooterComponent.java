/*
 * Builds the chat input bar, which has a mention-aware text editor, a send button that shares its
 * slot with an add-more button, a voice/keyboard toggle and a hold-to-talk button. Text changes
 * decide whether send or more is shown. Mentions added to or removed from the editor are kept in a
 * map keyed by member id, which appendAtedGroupMemIntoStandby1 drains into a Standby1Vo when a
 * message is built. The talk button's touch listener starts recording on press, switches between
 * send and cancel while the finger moves, and stops on release; stopRecord delivers the result
 * through a callback. setChatMetadata must run before the view is attached, because the idle
 * handler reads chatType and groupVo to restore the draft.
 */
package com.talrovan.robot.view.component;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talrovan.robot.R;
import com.talrovan.robot.common.application.Globals;
import com.talrovan.robot.common.db.ChatMsgDB;
import com.talrovan.robot.common.rx.RxBusEvt2;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.DialogUtilis;
import com.talrovan.robot.common.utils.ExecutorsUtils;
import com.talrovan.robot.controller.MediaRecorderController;
import com.talrovan.robot.interfaces.Callback;
import com.talrovan.robot.newdb.LatestChatDB;
import com.talrovan.robot.view.activity.chat.ChatActivity;
import com.talrovan.robot.view.component.base.BaseComponentRelativeLayout;
import com.talrovan.robot.vo.AtedGroupMem;
import com.talrovan.robot.vo.GroupVo;
import com.talrovan.robot.vo.MediaRecorderVo;
import com.talrovan.robot.vo.Standby1Vo;
import com.linkedin.android.spyglass.mentions.Mentionable;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizer;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizerConfig;
import com.linkedin.android.spyglass.ui.MentionsEditText;

import java.util.ArrayList;

import pub.devrel.easypermissions.EasyPermissions;

public class ChatFooterComponent extends BaseComponentRelativeLayout implements View.OnClickListener {

    private Button btnAddMore;
    private Button btnRobotMenu;


    private MentionsEditText richEditor;
    private Button btnSendMsg;

    private Button btnVoiceSwitch;
    private Button btnTalk;
    /**
     * True while the talk button replaces the editor; only showRichEditorAndHideBtnTalk changes
     * it, and the voice switch click reads it to pick the other mode.
     */
    private boolean isSwitchVoice = false;
    /**
     * Tracks whether the trimmed editor text is non-empty, so returning from voice mode can show
     * the send button again without re-reading the text.
     */
    private boolean richEditorHasCharacter = false;

    private MediaRecorderController mediaRecorderController;

    private LinearLayout chatInputContainer;

    private ImageView menu;
    /**
     * Holds a View visibility constant applied to the menu icon, not a boolean; GONE also removes
     * the input margins and hides the menu container in initMenu.
     */
    private int isGoneMenu = View.GONE;

    private ChatMenuComponent chatMenuComponent;

    private RelativeLayout chatMenuComponentContainer;

    /**
     * Stays -1 until setChatMetadata; the '@' check and the draft lookup both read it.
     */
    private int chatType = -1;
    private GroupVo groupVo;
    /**
     * Stays false until the idle handler has restored the draft, so text set during restoration
     * cannot post the mention event.
     */
    private boolean atable = false;
    /**
     * Keyed by member id, so mentioning the same member twice keeps one entry, and deleting either
     * mention removes it.
     */
    private SparseArray<AtedGroupMem> selectedAtedGroupMem  = new SparseArray<>();

    /**
     * Looks up the views lazily on first use and applies isGoneMenu. With the menu hidden, the
     * input's margins are zeroed and the menu container is hidden. Otherwise the input stays
     * visible and a tap on the icon asks the chat activity to open the modules screen.
     */
    private void initMenu() {
        if (menu == null) {
            menu = (ImageView) findViewById(R.id.menu);
        }
        menu.setVisibility(isGoneMenu);
        if (chatInputContainer == null) {
            chatInputContainer = (LinearLayout) findViewById(R.id.input);
        }
        if (isGoneMenu == View.GONE) {
            // The cast requires the input container to be laid out inside a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) chatInputContainer.getLayoutParams();
            chatInputContainer.setVisibility(View.VISIBLE);
            layoutParams.setMargins(0, 0, 0, 0);
            if (chatMenuComponentContainer != null) {
                chatMenuComponentContainer.setVisibility(View.GONE);
            }
        } else {
            chatInputContainer.setVisibility(View.VISIBLE);
            if (chatMenuComponentContainer == null) {
                chatMenuComponentContainer = (RelativeLayout) findViewById(R.id.chat_menu_component_container);
            }
            if (chatMenuComponent == null) {
                chatMenuComponent = (ChatMenuComponent) findViewById(R.id.chat_menu_component);
            }
            menu.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatActivity.sendChatRxEvent(getContext(), RxEvents.CHAT_COMPANY_GOTO_MODULES);
                }
            });
        }
    }

    public ChatFooterComponent(Context context) {
        this(context, null);
    }

    public ChatFooterComponent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the footer layout with this view as its root and then wires every listener. Send
     * and talk start hidden, so the bar opens in text mode with the more button showing.
     */
    public ChatFooterComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.component_chat_footer, this, true);
        btnAddMore = (Button) findViewById(R.id.add_more);
        btnRobotMenu = (Button) findViewById(R.id.add_robotmenu);
        btnSendMsg = (Button) findViewById(R.id.send_msg);
        richEditor = (MentionsEditText) findViewById(R.id.rich_editor);

        WordTokenizerConfig config = new WordTokenizerConfig.Builder().build();
        richEditor.setTokenizer(new WordTokenizer(config));
        richEditor.addMentionWatcher(new MentionsEditText.MentionWatcher() {
            @Override
            public void onMentionAdded(Mentionable mentionAdded, String text, int start, int end) {
                // The cast relies on every mention reaching this editor being an AtedGroupMem, as
                // addAtedGroupMem inserts.
                AtedGroupMem atedGroupMem = (AtedGroupMem) mentionAdded;
                selectedAtedGroupMem.put(atedGroupMem.getMemId(), atedGroupMem);
            }

            @Override
            public void onMentionDeleted(Mentionable mentionDeleted, String text, int start, int end) {
                selectedAtedGroupMem.remove(((AtedGroupMem) mentionDeleted).getMemId());
            }

            // A partial deletion leaves the map unchanged, so the member is still included until
            // the mention is fully removed.
            @Override
            public void onMentionPartiallyDeleted(Mentionable mentionPartiallyDeleted, String text, int start, int end) {

            }
        });
        richEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count == 1 means exactly one character was inserted at start, so typing '@'
                // matches but a longer paste containing '@' does not. Example: typing '@' after
                // "hi " gives start = 3 and count = 1, and the event posts only in a group chat
                // after the draft has loaded.
                if (atable && ChatMsgDB.isGroupChat(chatType) && count == 1 && s.charAt(start) == '@') {
                    RxBusEvt2.getInstance().send("cht.slt.mnt");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes whitespace-only text count as empty, so "  " keeps the more
                // button visible.
                if (s.toString().trim().length() > 0) {
                    richEditorHasCharacter = true;
                    showSendMsgBtn(true);
                } else {
                    richEditorHasCharacter = false;
                    showSendMsgBtn(false);
                }
            }
        });

        btnVoiceSwitch = (Button) findViewById(R.id.voice_switch);
        btnTalk = (Button) findViewById(R.id.talk);
        btnTalk.setVisibility(GONE);

        mediaRecorderController = MediaRecorderController.getInstance(context);

        btnSendMsg.setVisibility(GONE);
        onClickListenerSendMsg();
        onListenerRichEditor();
        onClickListenerVoiceSwitch();
        onClickListenerTalk();
    }

    /**
     * Must run before attachment, because the idle handler posted in onAttachedToWindow reads both
     * values.
     */
    public void setChatMetadata(int chatType, GroupVo groupVo) {
        this.chatType = chatType;
        this.groupVo = groupVo;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The handler runs once the main thread's queue is idle after attachment. Returning false
        // removes it, so the draft is restored once per attach and only then are '@' events
        // enabled.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                String draft = LatestChatDB.getDraft(chatType, groupVo.getId2(), groupVo.getmIdNonNull());
                if (!TextUtils.isEmpty(draft)) {
                    richEditor.setText(draft);
                }
                atable = true;
                return false;
            }
        });
    }

    /**
     * When the disable flag is set, a tap only shows the re-login dialog. Otherwise the untrimmed
     * text is sent through CHAT_SEND_MSG_EVT and the editor is cleared, which runs
     * afterTextChanged and swaps back to the more button.
     */
    public void onClickListenerSendMsg() {
        btnSendMsg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDisableChat()) {
                    String msg = richEditor.getText().toString();
                    if (!TextUtils.isEmpty(msg)) {
                        // The text travels as data set on the shared event object before it is
                        // dispatched.
                        RxEvents.CHAT_SEND_MSG_EVT.setData(msg);
                        ChatActivity.sendChatRxEvent(context, RxEvents.CHAT_SEND_MSG_EVT);
                        richEditor.setText("");
                    }
                } else {
                    DialogUtilis.popUpNeedReLogin(ChatFooterComponent.this.context);
                }
            }
        });
    }

    public void setSendText(String text) {
        richEditor.setText(text);
    }

    /**
     * 判断聊天是否被禁止
     */
    private boolean isDisableChat() {
        // Reads "isok" from the "isDisableChat" preferences file. It defaults to false, so chat
        // counts as enabled when the flag was never written.
        SharedPreferences sp = Globals.appContext.getSharedPreferences("isDisableChat", Context.MODE_PRIVATE);
        boolean isok = sp.getBoolean("isok", false);
        return isok;
    }

    /**
     * Each tap flips between modes. Entering voice mode also hides the keyboard and the send
     * button; leaving it restores the send button according to richEditorHasCharacter.
     */
    public void onClickListenerVoiceSwitch() {
        btnVoiceSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSwitchVoice) {
                    showRichEditorAndHideBtnTalk(false);
                    Common.hiddenKeyboard(context);
                    showSendMsgBtn(false);
                    ChatActivity.sendChatRxEvent(v.getContext(), RxEvents.CHAT_BTN_VOICE_SWITCH_TALK_HIDE_KEYBOARD);
                } else {
                    showRichEditorAndHideBtnTalk(true);
                    richEditor.setFocusable(true);
                    showSendMsgBtn(richEditorHasCharacter);
                }
            }
        });
    }

    /**
     * true selects text mode (editor shown, keyboard icon replaced by voice icon) and false
     * selects voice mode; isSwitchVoice is kept in step with the choice.
     */
    private void showRichEditorAndHideBtnTalk(boolean is) {
        if (is) {
            btnVoiceSwitch.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_voice_change));
            isSwitchVoice = false;
            richEditor.setVisibility(View.VISIBLE);
            btnTalk.setVisibility(GONE);
        } else {
            btnVoiceSwitch.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_chat_keyboard));
            isSwitchVoice = true;
            richEditor.setVisibility(GONE);
            btnTalk.setVisibility(View.VISIBLE);
        }
    }

    public void onClickListenerTalk() {
        btnTalk.setOnTouchListener(new OnTouchListener() {
            // This state belongs to the one listener instance and lasts from one gesture to the
            // next; each press overwrites it.
            private float pressedY;
            private boolean isSend;
            private ChatRecordDialogComponent recordDialogComponent;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Both permissions are needed. Without them the activity is asked to request
                    // them and the press is consumed before any dialog or recording starts.
                    String[] perms = {Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS};
                    if (!EasyPermissions.hasPermissions(context, perms)) {
                        ChatActivity.sendChatRxEvent(getContext(), RxEvents.CHAT_RECORD_PERMISSION);
                        return true;
                    }
                    // Any voice message that is playing is stopped and unmarked before recording
                    // begins.
                    if (mediaRecorderController.getPlayingChatVo() != null) {
                        mediaRecorderController.stopMediaPlayer();
                        mediaRecorderController.getPlayingChatVo().setPlaying(false);
                    }

                    recordDialogComponent = new ChatRecordDialogComponent();
                    recordDialogComponent.show(((Activity) context).getFragmentManager());

                    btnTalk.setText(R.string.chat_talk_end);
                    pressedY = event.getY();
                    isSend = true;
                    // The recording starts on a worker thread instead of the UI thread.
                    ExecutorsUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            mediaRecorderController.recorder();
                        }
                    });

                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    btnTalk.setText(R.string.chat_talk_begin);
                    // isSend is set to true on each press and only MOVE events change it, so a
                    // press with no move events is sent. A CANCEL event always discards the
                    // recording.
                    if (isSend && event.getAction() == MotionEvent.ACTION_UP) {
                        stopRecord();
                    } else {
                        mediaRecorderController.cancel();
                    }
                    if (recordDialogComponent != null) {
                        recordDialogComponent.dismiss();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // dY is in pixels and is negative when the finger moves up. Above 250 px up
                    // cancels, less than 150 px up sends, and between the two the previous choice
                    // is kept, so the label does not flicker near one threshold. For example, dY =
                    // -200 changes nothing.
                    float dY = event.getY() - pressedY;
                    if (dY < -250) {
                        btnTalk.setText(R.string.chat_talk_cancel);
                        RxBusEvt2.getInstance().send(RxEvents.CHAT_RECORD_CANCEL_EVT.getId());
                        isSend = false;
                    } else if (dY > -150) {
                        btnTalk.setText(R.string.chat_talk_end);
                        RxBusEvt2.getInstance().send(RxEvents.CHAT_RECORD_END_EVT.getId());
                        isSend = true;
                    }
                }
                // Returning true for every action keeps the whole gesture on this button, so MOVE,
                // UP and CANCEL all arrive here.
                return true;
            }
        });
    }

    /**
     * The callback is registered before stopAndSend so the finished recording reaches it. A
     * recording of time 0 is deleted; any other is sent as the string form of the MediaRecorderVo
     * in CHAT_RECORD_SEND_EVT.
     */
    public void stopRecord() {
        mediaRecorderController.setRecordFinishCallback(new Callback(){
            @Override
            public void call(Object data) {
                MediaRecorderVo mediaRecorderVo = (MediaRecorderVo) data;
                if (mediaRecorderVo.getTime() == 0) {
                    mediaRecorderController.delete();
                } else {
                    RxEvents.CHAT_RECORD_SEND_EVT.setData(mediaRecorderVo.toString());
                    ChatActivity.sendChatRxEvent(getContext(), RxEvents.CHAT_RECORD_SEND_EVT);
                }
            }
        });
        mediaRecorderController.stopAndSend();
    }

    /**
     * Only gaining focus is broadcast; losing focus sends nothing.
     */
    public void onListenerRichEditor() {
        richEditor.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    RxBusEvt2.getInstance().send(RxEvents.CHAT_RICH_EDITOR_FOCUS_TRUE.getId());
                }
            }
        });
    }

    /**
     * Send and more occupy the same place, so exactly one of the two is visible after each call.
     */
    private void showSendMsgBtn(boolean showMsg) {
        if (showMsg) {
            showToMsg();
        } else {
            showToMore();
        }
    }

    private void showToMsg() {
        btnSendMsg.setVisibility(VISIBLE);
        btnAddMore.setVisibility(GONE);
    }

    private void showToMore() {
        btnSendMsg.setVisibility(GONE);
        btnAddMore.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Returns the same editor instance as getEditText.
     */
    public EditText getInputEditor() {
        return richEditor;
    }

    /**
     * Stores the visibility and applies it at once through initMenu.
     */
    public void setMenuVisibility(int visibility) {
        this.isGoneMenu = visibility;
        initMenu();
    }

    public Button getMoreButton() {
        return btnAddMore;
    }

    public EditText getEditText() {
        return richEditor;
    }

    public Button getRobotMenuButton() {
        return btnRobotMenu;
    }

    /**
     * Returns null when the editor has no Editable.
     */
    public String getInputContent() {
        Editable editable = richEditor.getText();
        return editable == null ? null : editable.toString();
    }

    /**
     * With pending mentions, fills the given Standby1Vo, or a new one when it is null, with type
     * "101" and parallel id and name lists. SparseArray iterates keys in ascending order, so
     * mentions of members 9 and 4 come out as ids [4, 9]. The map is then cleared, so the next
     * message starts with no mentions. With no mentions the argument is returned unchanged, null
     * included.
     */
    public Standby1Vo appendAtedGroupMemIntoStandby1(Standby1Vo standby1Vo) {
        if (selectedAtedGroupMem.size() > 0) {
            if (standby1Vo == null) {
                standby1Vo = new Standby1Vo();
            }
            standby1Vo.setType("101");
            ArrayList<String> ids = new ArrayList<>();
            ArrayList<String> names = new ArrayList<>();
            for (int i = 0; i < selectedAtedGroupMem.size(); i++) {
                // Despite its name, index holds the member-id key at position i, not the position.
                int index = selectedAtedGroupMem.keyAt(i);
                AtedGroupMem atedGroupMem = selectedAtedGroupMem.get(index);
                ids.add(atedGroupMem.getMemIdStr());
                names.add(atedGroupMem.getName());
            }
            standby1Vo.setIds(ids);
            standby1Vo.setNms(names);
            selectedAtedGroupMem.clear();
        }
        return standby1Vo;
    }

    /**
     * A non-numeric accId fails the parse and is ignored, so no mention is inserted.
     */
    public void addAtedGroupMem(String accId, String name) {
        try {
            int memId = Integer.parseInt(accId);
            richEditor.insertMentionWithoutToken(new AtedGroupMem(memId, name));
        } catch (Exception e) {
        }
    }

}
