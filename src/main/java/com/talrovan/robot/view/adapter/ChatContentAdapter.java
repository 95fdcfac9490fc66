/*
 * Renders a list of chat messages in a RecyclerView, choosing one row layout per message from the
 * prefix of its content and its notification flag. msgContentType classifies each message,
 * onCreateViewHolder inflates the matching layout and stores the type in the ViewHolder, and
 * _onBindViewHolder releases the message a recycled row last showed, binds the new one, then fills
 * the time header, sender side, avatar and name, and the type-specific content. Sender details
 * come from the chatters and gnotes maps keyed by numeric sender id, while the current user's
 * profile is read once when the adapter is built. Links inside text bubbles are rerouted so web
 * links open in the chat web view and tel: links reach the chat as a call event.
 */
package com.talrovan.robot.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.application.Globals;
import com.talrovan.robot.common.constant.ChatEnum;
import com.talrovan.robot.common.db.ChatMsgDB;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.VibratorUtils;
import com.talrovan.robot.newactivity.chat.NameCardActivity;
import com.talrovan.robot.newadapter.base.BaseRobotRecyclerAdapter;
import com.talrovan.robot.newdb.DZRMemberDB;
import com.talrovan.robot.view.activity.chat.ChatActivity;
import com.talrovan.robot.view.activity.chat.ChatMenuWebView;
import com.talrovan.robot.view.component.ChatContentApprovalComponent;
import com.talrovan.robot.view.component.ChatContentCardComponent;
import com.talrovan.robot.view.component.ChatContentDialogComponent;
import com.talrovan.robot.view.component.ChatContentImageViewComponent;
import com.talrovan.robot.view.component.ChatContentLinkComponent;
import com.talrovan.robot.view.component.ChatContentLocationComponent;
import com.talrovan.robot.view.component.ChatContentMediaRecorderComponent;
import com.talrovan.robot.view.component.ChatContentTextViewComponent;
import com.talrovan.robot.view.component.ChatContentWarnComponent;
import com.talrovan.robot.view.component.ChatFileComponent;
import com.talrovan.robot.view.component.ChatSendMsgLoad;
import com.talrovan.robot.view.component.ChatVideoComponent;
import com.talrovan.robot.view.customeview.GlideImageView;
import com.talrovan.robot.vo.ChatVo;

import java.util.LinkedList;
import java.util.List;

public class ChatContentAdapter extends BaseRobotRecyclerAdapter<ChatContentAdapter.ViewHolder> {
    /**
     * Kind of the whole conversation, tested with ChatMsgDB.isSingleChat, isGroupChat and
     * isCloudChat; toDetail instead tests each message's own type.
     */
    private int chatType;
    /**
     * Current user's profile, fetched once at construction; its avatar is put on every message
     * sent from self.
     */
    private DZRMemberDB self = Globals.sUserUserInfo();
    /**
     * Kept by reference, not copied, so changes made by the owner are seen by getItemCount and
     * binding once the adapter is notified.
     */
    protected List<ChatVo> data;
    protected Context context;
    protected Activity activity;
    protected LayoutInflater inflater;
    /**
     * Members keyed by integer sender id; a sender id that does not parse as an int finds no
     * entry.
     */
    private SparseArray<DZRMemberDB> chatters;
    /**
     * Group-specific display names keyed by sender id; stays null unless the chat type is a group
     * chat.
     */
    private SparseArray<String> gnotes;
    /**
     * Optional callback given the timestamp of each message as it is bound.
     */
    private OnMsgShowing onMsgShowing;

    /**
     * View-type ids returned by getItemViewType; each maps to a layout in onCreateViewHolder and
     * to a filling branch in showMsgContent, and the values are not in declaration order.
     */
    public static final int TYPE_TXT = 4;
    public static final int TYPE_IMG = 0;
    public static final int TYPE_LOC = 1;
    public static final int TYPE_REC = 2;
    public static final int TYPE_SHR = 3;
    public static final int TYPE_CRD = 6;
    public static final int TYPE_NTF = 5;
    public static final int TYPE_APV = 7;
    public static final int TYPE_AWR = 9;
    public static final int TYPE_NTC = 10;
    public static final int TYPE_FILE = 11;
    public static final int TYPE_VIDEO = 12;
    public static final int TYPE_WARN = 13;
    public static final int TYPE_SHIFT = 14;
    public static final int TYPE_WORKTICKET = 15;
    public static final int TYPE_PATROL = 16;
    public static final int TYPE_DEFECT = 17;
    public static final int TYPE_NEWWARN = 18;
    public static final int TYPE_Trans = 19;

    /**
     * One more than the highest view-type constant, 19.
     */
    public static final int TYPES_COUNT = 20;

    /**
     * chatters and gnotes are keyed by sender id; gnotes is only kept for group chats.
     */
    public ChatContentAdapter(Context context, List<ChatVo> data, SparseArray<DZRMemberDB> chatters, SparseArray<String> gnotes, int chatType) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
        // The cast requires the context to be an Activity; its fragment manager is needed to show
        // the long-press dialog.
        activity = (Activity) context;
        this.chatters = chatters;
        this.chatType = chatType;
        // For other chat types gnotes stays null, which getGnote tolerates by catching the failed
        // lookup.
        if (ChatMsgDB.isGroupChat(chatType)) {
            this.gnotes = gnotes;
        }
    }

    /**
     * Delegates to msgContentType, so a message keeps the same view type as long as its content,
     * notify flag and standby type stay the same.
     */
    @Override public int getItemViewType(int position) { return msgContentType(data.get(position)); }

    @Override public int getItemCount() { return data.size(); }

    @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Several types share a layout: text and group notice use the text layout, and approval
        // plus the shift, work ticket, patrol, defect, new warning and Trans types use the
        // approval layout, where the approval helper later picks a setter by type.
        int layout = -1;
        switch (viewType) {
            case TYPE_TXT:
            case TYPE_NTC:
                layout = R.layout.adapter_chat_txt;
                break;
            case TYPE_NTF:
                layout = R.layout.adapter_chat_ntf;
                break;
            default:
                break;
            case TYPE_IMG:
                layout = R.layout.adapter_chat_img;
                break;
            case TYPE_LOC:
                layout = R.layout.adapter_chat_loc;
                break;
            case TYPE_REC:
                layout = R.layout.adapter_chat_rec;
                break;
            case TYPE_CRD:
                layout = R.layout.adapter_chat_crd;
                break;
            case TYPE_WARN:
                layout = R.layout.adapter_chat_warn;
                break;
            case TYPE_APV:
            case TYPE_SHIFT:
            case TYPE_WORKTICKET:
            case TYPE_PATROL:
            case TYPE_DEFECT:
            case TYPE_NEWWARN:
            case TYPE_Trans:
                layout = R.layout.adapter_chat_apv;
                break;
            case TYPE_AWR:
                layout = R.layout.adapter_chat_awr;
                break;
            case TYPE_FILE:
                layout = R.layout.adapter_chat_file;
                break;
            case TYPE_SHR:
                layout = R.layout.adapter_chat_shr;
                break;
            case TYPE_VIDEO:
                layout = R.layout.adapter_chat_vid;
                break;
        }
        // The view type is stored in the holder so showMsgContent and the other helpers branch on
        // the type the layout was inflated for.
        View view = inflater.inflate(layout, parent, false);
        return new ViewHolder(view, viewType);
    }

    /**
     * Each bind repaints the whole row, because a holder is reused for other messages as the list
     * scrolls.
     */
    @Override public void _onBindViewHolder(ViewHolder holder, int position) {
        ChatVo chatVo = data.get(position);

        // release
        View itemView = holder.view;
        // A recycled row still carries the ChatVo it last showed under the old_chatvo tag;
        // onRelease is called on that message before the new message's onBind, and the tag is then
        // moved to the new message for the next reuse.
        ChatVo oldChatVo = (ChatVo) itemView.getTag(R.id.old_chatvo);
        if (oldChatVo != null) {
            oldChatVo.onRelease(holder);
        }

        // bind
        chatVo.onBind(holder);

        // update holder binding
        itemView.setTag(R.id.old_chatvo, chatVo);


        // updateIsOneself runs before showMsgContent; it hides the send indicator on others'
        // messages, and the later send-indicator placement changes only its position, not its
        // visibility.
        showTime(chatVo, holder);
        updateIsOneself(chatVo, holder);
        showMsgContent(chatVo, holder);
        onClickAvatar(chatVo, holder);

        // Tapping anywhere on the row posts CHAT_ITEM_ADAPTER_CLICK_EVT to the chat; a fresh
        // listener is set on every bind.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) { ChatActivity.sendChatRxEvent(context, RxEvents.CHAT_ITEM_ADAPTER_CLICK_EVT); }
        });

        // The callback gets the message time in milliseconds since the epoch, taken from
        // Date.getTime.
        if (onMsgShowing != null) {
            onMsgShowing.onShow(chatVo.getDate().getTime());
        }
    }

    /**
     * Shows the time header only for messages flagged with isShowTip; the text is also cleared
     * when hidden so a recycled row keeps no stale time.
     */
    public void showTime(ChatVo chatVo, ViewHolder viewHolder) {
        if (chatVo.isShowTip()) {
            viewHolder.timeContent.setText(Common.getChatTime(context, chatVo.getDate()));
            viewHolder.time.setVisibility(View.VISIBLE);
        } else {
            viewHolder.timeContent.setText("");
            viewHolder.time.setVisibility(View.GONE);
        }
    }

    /**
     * Notification rows show the message's prepared showing content rather than its raw content.
     */
    public void showTip2(ChatVo chatVo, ViewHolder viewHolder) {
        viewHolder.tipContent2.setText(chatVo.getShowingContent());
    }

    /**
     * The long-press opens the shared message dialog for this message under tag "1"; returning
     * false reports the long-press as not consumed.
     */
    public void onLongClickChatContentTextViewComponent(final ChatVo chatVo, final ViewHolder holder) {
        holder.chatContentTextViewComponent.setTextOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ChatContentDialogComponent.getInstance().show(activity.getFragmentManager(), "1", chatVo);
                return false;
            }
        });
    }

    /**
     * Notification rows return early; on other rows, each portrait present in the layout opens the
     * sender's card through toDetail.
     */
    public void onClickAvatar(final ChatVo chatVo, final ViewHolder holder) {
        if (holder.viewType == TYPE_NTF) return;

        if (holder.leftHeaderPortrait != null) {
            holder.leftHeaderPortrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toDetail(context, chatVo);
                }
            });
        }

        if (holder.rightHeaderPortrait != null) {
            holder.rightHeaderPortrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toDetail(context, chatVo);
                }
            });
        }
    }

    /**
     * Cloud-chat messages open nothing. Single-chat messages use the single-chat name-card entry
     * and all others the general detail view, both keyed by sender id; any exception while
     * starting them is printed and swallowed so a tap cannot crash the list.
     */
    public static void toDetail(Context context, ChatVo chatVo) {
        if (ChatMsgDB.isCloudChat(chatVo.getType())) return;

        try {
            if (ChatMsgDB.isSingleChat(chatVo.getType())) {
                NameCardActivity.fromSingleChat(context, chatVo.getSender());
            } else {
                NameCardActivity.detailInfo(context, chatVo.getSender());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Vibrates the device through the shared VibratorUtils instance.
     */
    public void shake(ViewHolder holder, View animView) {
        VibratorUtils.getInstance(context).shake();
    }

    /**
     * Dispatches on the holder's view type. Image, location, voice, link, card, text and notice
     * rows also place the send indicator next to their content view; approval, warning, file,
     * video and answer rows do not.
     */
    public void showMsgContent(ChatVo chatVo, ViewHolder holder) {
        switch (holder.viewType) {
            case TYPE_IMG:
                updateChatContentImageViewComponent(chatVo, holder);
                updateChatSendLoading(chatVo, holder, R.id.chat_content_image_view_component);
                break;
            case TYPE_LOC:
                updateChatContentLocationComponent(chatVo, holder);
                updateChatSendLoading(chatVo, holder, R.id.chat_content_location_component);
                break;
            case TYPE_REC:
                updateChatContentMediaRecorderComponent(chatVo, holder);
                updateChatSendLoading(chatVo, holder, R.id.chat_content_media_recorder_component);
                break;
            case TYPE_SHR:
                updateChatContentLinkShareComponent(chatVo, holder);
                updateChatSendLoading(chatVo, holder, R.id.chat_content_link_component);
                break;
            case TYPE_CRD:
                updateChatContentCardComponent(chatVo, holder);
                updateChatSendLoading(chatVo, holder, R.id.chat_content_card_component);
                break;
            case TYPE_APV:
            case TYPE_SHIFT:
            case TYPE_WORKTICKET:
            case TYPE_PATROL:
            case TYPE_DEFECT:
            case TYPE_NEWWARN:
            case TYPE_Trans:
                updateChatContentApprovalComponent(chatVo, holder);
                break;
            case TYPE_WARN:
                updateChatContentWarnComponent(chatVo, holder);
                break;
            // Group notices fall through into the text branch: updateGroupNotice fills the bubble,
            // the type check below skips the plain-text fill so the notice styling is kept, and
            // both types then get the long-press dialog and the send indicator.
            case TYPE_NTC:
                updateGroupNotice(chatVo, holder);
            case TYPE_TXT:
                if (holder.viewType == TYPE_TXT) {
                    updateChatContentTextViewComponent(chatVo, holder);
                }
                onLongClickChatContentTextViewComponent(chatVo, holder);
                updateChatSendLoading(chatVo, holder, R.id.chat_content_textView_component);
                break;
            case TYPE_NTF:
                showTip2(chatVo, holder);
                break;
            case TYPE_FILE:
                updateChatFileComponent(chatVo, holder);
                break;
            case TYPE_VIDEO:
                updateChatVideoComponent(chatVo, holder);
                break;
            case TYPE_AWR:
                updateChatContentAnswerComponent(chatVo, holder);
                break;
            default:
                break;
        }
    }

    /**
     * Classifies a message by the part of its content before the first '=', for example "img=a=b"
     * gives class "img" and TYPE_IMG; null content counts as text.
     */
    public static int msgContentType(ChatVo chatVo) {
        String content = chatVo.getContent();
        if (content == null) return TYPE_TXT;

        // The limit of 2 keeps any further '=' inside the parameters, and content with no '='
        // yields the whole string as the class name.
        String[] clsWithParams = content.split("=", 2);
        String cls = clsWithParams[0];

        switch (cls) {
            case "img":
                return TYPE_IMG;
            case "location":
                return TYPE_LOC;
            case "recordFile":
                return TYPE_REC;
            // This default branch runs only when the prefix matches no case, wherever it sits in
            // the switch: notification messages become TYPE_NTF, cloud-chat messages with standby
            // type "8" become TYPE_AWR, and everything else is plain text.
            default:
                if (chatVo.notify) return TYPE_NTF;
                else {
                    if (ChatMsgDB.isCloudChat(chatVo.getType())) {
                        String standby1Type = chatVo.getStandby1Type();
                        if (standby1Type != null) {
                            switch (standby1Type) {
                                case "8": return TYPE_AWR;
                            }
                        }
                    }
                }

                return TYPE_TXT;
            case "link":
                return TYPE_SHR;
            case "card":
                return TYPE_CRD;
            case "apv":
                return TYPE_APV;
            case "shift":
                return TYPE_SHIFT;
            case "workTicket":
                return TYPE_WORKTICKET;
            case "Patrol":
                return TYPE_PATROL;
            case "Trans":
                return TYPE_Trans;
            case "defect":
                return TYPE_DEFECT;
            case "newWarn":
                return TYPE_NEWWARN;
            // The "Image" check looks at the whole content, parameters included, so
            // "File=clip.mp4" is a file row while any File content containing "Image" becomes a
            // video row.
            case "File":
                if (content.contains("Image")) return TYPE_VIDEO;
                return TYPE_FILE;
            case "notice":
                return TYPE_NTC;
            case "warn":
                return TYPE_WARN;
        }
    }

    /**
     * Shows the avatar on the sender's side and, for messages from others, the sender's name.
     */
    public void updateIsOneself(ChatVo chatVo, ViewHolder holder) {
        // Notification rows have no portraits or name label, so they are left untouched.
        if (holder.viewType == TYPE_NTF) return;

        // Own messages put the current user's avatar on the right portrait and hide the name
        // label.
        if (chatVo.isSentFromSelf()) {
            holder.rightHeaderPortrait.setVisibility(View.VISIBLE);
            if (holder.leftHeaderPortrait != null) holder.leftHeaderPortrait.setVisibility(View.GONE);
            holder.tvName.setVisibility(View.GONE);
            holder.rightHeaderPortrait.setUrl(self.getAvatar());
        } else {
            // Others' messages show the left portrait and hide the send indicator as well as the
            // right portrait when the layout has them.
            holder.leftHeaderPortrait.setVisibility(View.VISIBLE);
            if (holder.rightHeaderPortrait != null) holder.rightHeaderPortrait.setVisibility(View.GONE);
            if (holder.chatSendLoading != null) holder.chatSendLoading.setVisibility(View.GONE);

            // Single chats set only the avatar, preferring the member record's avatar over the one
            // carried by the message.
            if (ChatMsgDB.isSingleChat(chatType)) {
                DZRMemberDB chatter = null;
                if (chatters != null) chatter = getChatter(chatVo.getSender());

                String avatar = chatter != null ? chatter.getAvatar(): chatVo.getAvatar();
                holder.leftHeaderPortrait.setUrl(avatar);
            } else {
                DZRMemberDB chatter = null;
                if (chatters != null) chatter = getChatter(chatVo.getSender());

                // The group display name falls back in this order: member note, group note, member
                // name, then the name on the message; a member with no note but a group note "Ops"
                // is shown as "Ops".
                if (ChatMsgDB.isGroupChat(chatType)) {
                    holder.tvName.setVisibility(View.VISIBLE);
                    String notename = null;
                    if (chatter != null) {
                        notename = chatter.getNote();
                        if (TextUtils.isEmpty(notename)) notename = getGnote(chatVo.getSender());
                        if (TextUtils.isEmpty(notename)) notename = chatter.getName();
                    }

                    if (TextUtils.isEmpty(notename)) notename = chatVo.getName();

                    holder.tvName.setText(notename);
                } else {
                    holder.tvName.setVisibility(View.VISIBLE);
                    holder.tvName.setText(chatVo.getName());
                }

                // Cloud chats take the icon from the message itself, which may be a key for a
                // bundled robot icon, while other chats prefer the member's avatar.
                if (ChatMsgDB.isCloudChat(chatType)) {
                    String icon = chatVo.getAvatar();
                    setRobotIcon(holder.leftHeaderPortrait, icon);
                } else {
                    String avatar = chatter != null ? chatter.getAvatar(): chatVo.getAvatar();
                    holder.leftHeaderPortrait.setUrl(avatar);
                }
            }
        }
    }

    /**
     * The four known keys select bundled robot drawables; any other string is loaded as an image
     * URL, and a null icon is passed on to setUrl as null.
     */
    public static void setRobotIcon(GlideImageView headerPortrait, String icon) {
        if (icon != null) {
            switch (icon) {
                default:
                    headerPortrait.setUrl(icon);
                    break;
                case "comrobicon":
                    headerPortrait.setImageResource(R.drawable.com_robot);
                    break;
                case "modrobicon":
                    headerPortrait.setImageResource(R.drawable.module_robot2);
                    break;
                case "altrobicon":
                    headerPortrait.setImageResource(R.drawable.alert_robot);
                    break;
                case "wrnrobicon":
                    headerPortrait.setImageResource(R.drawable.warn_robot);
                    break;
            }
        } else headerPortrait.setUrl(null);
    }

    /**
     * Returns null when the sender id is null or not an integer, since the parse exception is
     * caught.
     */
    private DZRMemberDB getChatter(String senderId) {
        try {
            int key = Integer.valueOf(senderId);
            return chatters.get(key);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Same lookup in gnotes; when gnotes was never set the resulting exception is caught too and
     * null returned.
     */
    private String getGnote(String senderId) {
        try {
            int key = Integer.valueOf(senderId);
            return gnotes.get(key);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * The location and image components are told the message source with ChatEnum values, while
     * the other components take a boolean; the source is set before the message in each helper.
     */
    public void updateChatContentLocationComponent(final ChatVo chatVo, final ViewHolder holder) {
        if (chatVo.isSentFromSelf()) holder.chatContentLocationComponent.setIsOneself(ChatEnum.CHAT_MSG_SOURCE_ME.getValue());
        else holder.chatContentLocationComponent.setIsOneself(ChatEnum.CHAT_MSG_SOURCE_OTHER.getValue());
        holder.chatContentLocationComponent.setChatVo(chatVo);
    }

    public void updateChatContentImageViewComponent(final ChatVo chatVo, final ViewHolder holder) {
        if (chatVo.isSentFromSelf()) holder.chatContentImageViewComponent.setIsOneself(ChatEnum.CHAT_MSG_SOURCE_ME.getValue());
        else holder.chatContentImageViewComponent.setIsOneself(ChatEnum.CHAT_MSG_SOURCE_OTHER.getValue());
        holder.chatContentImageViewComponent.setChatVo(chatVo);
    }

    public void updateChatContentMediaRecorderComponent(ChatVo chatVo, ViewHolder holder) {
        if (chatVo.isSentFromSelf()) holder.chatContentMediaRecorderComponent.setIsOneself(true);
        else holder.chatContentMediaRecorderComponent.setIsOneself(false);
        holder.chatContentMediaRecorderComponent.setChatVo(chatVo);
    }

    public void updateChatContentLinkShareComponent(ChatVo chatVo, ViewHolder holder) {
        if (chatVo.isSentFromSelf()) holder.chatContentLinkComponent.setIsOneself(true);
        else holder.chatContentLinkComponent.setIsOneself(false);
        holder.chatContentLinkComponent.setChatVo(chatVo);
    }

    public void updateChatContentCardComponent(ChatVo chatVo, ViewHolder holder) {
        if (chatVo.isSentFromSelf()) holder.chatContentCardComponent.setIsOneself(true);
        else holder.chatContentCardComponent.setIsOneself(false);
        holder.chatContentCardComponent.setChatVo(chatVo);
    }

    /**
     * Approval and the six work-flow types share one component; the holder's view type chooses
     * which setter reads the message, and plain TYPE_APV uses setChatVo.
     */
    public void updateChatContentApprovalComponent(ChatVo chatVo, ViewHolder holder) {
        if (chatVo.isSentFromSelf()) holder.chatContentApprovalComponent.setIsOneself(true);
        else holder.chatContentApprovalComponent.setIsOneself(false);
        if(holder.viewType == TYPE_SHIFT){
            holder.chatContentApprovalComponent.setChatVoShit(chatVo);
        }else if(holder.viewType == TYPE_WORKTICKET){
            holder.chatContentApprovalComponent.setChatWorkTicketVo(chatVo);
        }else if(holder.viewType == TYPE_PATROL){
            holder.chatContentApprovalComponent.setChatPatrolVo(chatVo);
        }else if(holder.viewType == TYPE_DEFECT){
            holder.chatContentApprovalComponent.setChatDefectVo(chatVo);
        }else if(holder.viewType == TYPE_NEWWARN){
            holder.chatContentApprovalComponent.setChatNewWarnVo(chatVo);
        }else if(holder.viewType == TYPE_Trans){
            holder.chatContentApprovalComponent.setChatTransshipmentVo(chatVo);
        } else{
            holder.chatContentApprovalComponent.setChatVo(chatVo);
        }
    }

    public void updateChatContentWarnComponent(ChatVo chatVo, ViewHolder holder) {
        if (chatVo.isSentFromSelf()) holder.chatContentWarnComponent.setIsOneself(true);
        else holder.chatContentWarnComponent.setIsOneself(false);
        holder.chatContentWarnComponent.setChatVo(chatVo);
    }

    /**
     * Fills the text bubble in the own-message style, right-side background and white text, with
     * no detail target, and sets the name label.
     */
    public void updateChatContentAskComponent(final ChatVo chatVo, final ViewHolder holder) {
        holder.chatContentTextViewComponent.setContentBackgrounrawable(context.getResources().getDrawable(R.drawable.shape_chat_text_right));
        holder.chatContentTextViewComponent.setGotoDetail(null);
        holder.chatContentTextViewComponent.setText(chatVo.getShowingContent());
        SetLinkClickIntercept(holder.chatContentTextViewComponent.getTextView());
        holder.chatContentTextViewComponent.setTextColor(Color.WHITE);
        holder.tvName.setText(chatVo.getName());
    }

    /**
     * Robot answer; shows the commend button until it has been clicked once.
     */
    public void updateChatContentAnswerComponent(final ChatVo chatVo, final ViewHolder holder) {
        // Robot answers use the left-side background with black text and let the bubble open this
        // message's detail.
        holder.chatContentTextViewComponent.setContentBackgrounrawable(context.getResources().getDrawable(R.drawable.shape_chat_text_left));
        holder.chatContentTextViewComponent.setGotoDetail(chatVo);
        holder.chatContentTextViewComponent.setText(chatVo.getShowingContent());
        SetLinkClickIntercept(holder.chatContentTextViewComponent.getTextView());
        holder.chatContentTextViewComponent.setTextColor(Color.BLACK);
        holder.tvName.setText(chatVo.getName());
        
        // The hide animation keeps its end state, so clearing it first stops a recycled row that
        // once hid its button from showing the button shrunk to nothing.
        holder.commend.clearAnimation();
        // The button shows only when the answer has a commend URL and has not yet been marked
        // listened.
        if (!TextUtils.isEmpty(chatVo.getCommendUrl()) && !chatVo.isListened()) {
            holder.commend.setVisibility(View.VISIBLE);
            holder.commend.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The listener removes itself first so a quick second tap during the fade
                    // cannot send the event again.
                    v.setOnClickListener(null);
                    // The listened flag is set on the object and through updateListened, so later
                    // binds of this message keep the button hidden.
                    chatVo.setListened(true);
                    chatVo.updateListened(true);

                    String questionId = chatVo.getQuestionId();
                    // The event carries the question id; with no id nothing is sent, but the
                    // button still hides.
                    if (questionId != null) {
                        RxEvents.CHAT_COMMEND_ANSWER.setData(questionId);
                        ChatActivity.sendChatRxEvent(context, RxEvents.CHAT_COMMEND_ANSWER);
                    }
                    animateHideCommend(v);
                }
            });
        } else holder.commend.setVisibility(View.GONE);
    }

    /**
     * Shrinks the view to nothing around its centre over 300 ms and then marks it GONE; for a 120
     * by 40 button the pivot is at (60, 20).
     */
    private static void animateHideCommend(final View commend) {
        ScaleAnimation animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                Animation.ABSOLUTE, commend.getWidth() / 2.0f,
                Animation.ABSOLUTE, commend.getHeight() / 2);
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) { commend.setVisibility(View.GONE); }
        });
        commend.startAnimation(animation);
    }

    /**
     * File and video rows only receive the source side and the message; showMsgContent gives them
     * no send-indicator placement.
     */
    public void updateChatFileComponent(ChatVo chatVo, ViewHolder holder) {
        if (chatVo.isSentFromSelf()) holder.chatFileComponent.setIsOneself(true);
        else holder.chatFileComponent.setIsOneself(false);
        holder.chatFileComponent.setChatVo(chatVo);
    }

    public void updateChatVideoComponent(ChatVo chatVo, ViewHolder holder) {
        if (chatVo.isSentFromSelf()) holder.chatVideoComponent.setIsOneself(true);
        else holder.chatVideoComponent.setIsOneself(false);
        holder.chatVideoComponent.setChatVo(chatVo);
    }

    /**
     * Group notice; the content starts with the "notice=" prefix, which is cut off.
     */
    public void updateGroupNotice(final ChatVo chatVo, final ViewHolder holder) {
        // The 7 characters removed are "notice=", so "notice=Meeting at 3" shows "Meeting at 3";
        // the result is written back into the message's showing content.
        chatVo.setShowingContent(chatVo.getContent().substring(7));
        holder.chatContentTextViewComponent.setContentBackgrounrawable(context.getResources().getDrawable(R.drawable.shape_groupnotice));

        boolean isMine;
        if (chatVo.isSentFromSelf()) {
            // Each side adds one alignment rule and clears the opposite one with 0, because the
            // holder's LayoutParams object is reused across binds and a rule from the other side
            // would otherwise stay.
            holder.chatContentTextViewComponentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            holder.chatContentTextViewComponentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            isMine = true;
        } else {
            holder.chatContentTextViewComponentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            holder.chatContentTextViewComponentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            isMine = false;
        }

        holder.chatContentTextViewComponent.setLayoutParams(holder.chatContentTextViewComponentLayoutParams);
        holder.chatContentTextViewComponent.setText(chatVo.getShowingContent());
        // The second flag is true for notices from others.
        holder.chatContentTextViewComponent.setGNotice(true, !isMine);
        SetLinkClickIntercept(holder.chatContentTextViewComponent.getTextView());
        holder.chatContentTextViewComponent.setTextColor(Color.BLACK);
    }

    public void updateChatContentTextViewComponent(ChatVo chatVo, ViewHolder holder) {
        int textColor;
        // Own messages sit on the right with white text and no detail target; others sit on the
        // left with black text and open the message's detail.
        if (chatVo.isSentFromSelf()) {
            textColor = Color.WHITE;
            holder.chatContentTextViewComponent.setContentBackgrounrawable(context.getResources().getDrawable(R.drawable.shape_chat_text_right));
            holder.chatContentTextViewComponentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            holder.chatContentTextViewComponentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            holder.chatContentTextViewComponent.setGotoDetail(null);
        } else {
            textColor = Color.BLACK;
            holder.chatContentTextViewComponent.setContentBackgrounrawable(context.getResources().getDrawable(R.drawable.shape_chat_text_left));
            holder.chatContentTextViewComponentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            holder.chatContentTextViewComponentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            holder.chatContentTextViewComponent.setGotoDetail(chatVo);
        }

        holder.chatContentTextViewComponent.setLayoutParams(holder.chatContentTextViewComponentLayoutParams);
        holder.chatContentTextViewComponent.setText(chatVo.getShowingContent());
        SetLinkClickIntercept(holder.chatContentTextViewComponent.getTextView());
        holder.chatContentTextViewComponent.setTextColor(textColor);
        holder.chatContentTextViewComponent.setGNotice(false, false);
    }

    /**
     * @param leftId id of the view the loading indicator is placed to the left of
     */
    public void updateChatSendLoading(ChatVo chatVo, ViewHolder holder, int leftId) {
        // The indicator is given this message, and the holder's cached LayoutParams are changed
        // and reapplied so it sits left of the content view whose id is passed in.
        holder.chatSendLoading.setChatVo(chatVo);
        holder.chatSendLoadingLayoutParams.addRule(RelativeLayout.LEFT_OF, leftId);
        holder.chatSendLoadingLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 10);
        holder.chatSendLoading.setLayoutParams(holder.chatSendLoadingLayoutParams);
    }

    /**
     * Replaces the URL spans of the text view so that web links open in the chat web view
     * and tel: links are handed to the chat as a call event.
     *
     * @param textView
     */
    public static void SetLinkClickIntercept(TextView textView) {
        // LinkMovementMethod is what lets spans react to taps; it is set even when the text has no
        // links.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) textView.getText();
            URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
            if (urlSpans.length == 0) {
                return;
            }
            // The builder copies the text with its spans, then a MyURLSpan is laid over each URL
            // span's exact range; every new span gets the full list of URLs in text order.
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            LinkedList<String> urls = new LinkedList<>();
            for (URLSpan urlSpan : urlSpans) {
                urls.add(urlSpan.getURL());
            }

            for (URLSpan urlSpan : urlSpans) {
                String location = urlSpan.getURL();
                MyURLSpan myURLSpan = new MyURLSpan(textView.getContext(), location, urls);
                style.setSpan(myURLSpan, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            // Only the new text carries the intercepting spans, so it has to replace the view's
            // content.
            textView.setText(style);
        }
    }

    public void setOnMsgShowing(OnMsgShowing onMsgShowing) {
        this.onMsgShowing = onMsgShowing;
    }


    /**
     * Click target for one link; what it does depends only on the URL's scheme.
     */
    private static class MyURLSpan extends ClickableSpan {

        private String mUrl;
        private LinkedList<String> mUrls;
        private Context context;

        MyURLSpan(Context context, String url, LinkedList<String> urls) {
            this.mUrl = url;
            this.mUrls = urls;
            this.context = context;
        }

        @Override
        public void onClick(View widget) {
            // Web links open in the chat web view with an empty third argument; tel: links drop
            // the 4-character prefix, so "tel:5551234" sends "5551234"; any other scheme does
            // nothing.
            if (mUrl.startsWith("http://") || mUrl.startsWith("https://")) {
                ChatMenuWebView.startLink(context, mUrl, "");
            } else if (mUrl.startsWith("tel:")) {
                RxEvents.CHAT_SINGLE_CALL_PHONE.setData(mUrl.substring(4));
                ChatActivity.sendChatRxEvent(context, RxEvents.CHAT_SINGLE_CALL_PHONE);
            }
        }
    }

    /**
     * Callbacks for attaching to and releasing a row's holder.
     */
    public interface BindViewListener {
        void onBind(RecyclerView.ViewHolder holder);
        void onRelease(RecyclerView.ViewHolder holder);
    }

    /**
     * Receives the bound message's time in milliseconds.
     */
    public interface OnMsgShowing {
        void onShow(long time);
    }

    /**
     * Caches the views of one row; any view the inflated layout lacks stays null, which is why the
     * adapter checks portraits, text component and send indicator before use.
     */
    public static class ViewHolder extends BaseRobotRecyclerAdapter.ViewHolder
                                   implements ChatVo.VHSelector {

        /**
         * Type the layout was inflated for; it never changes for this holder.
         */
        int viewType;

        public View view;

        GlideImageView leftHeaderPortrait;
        GlideImageView rightHeaderPortrait;
        TextView tvName;

        ChatContentTextViewComponent chatContentTextViewComponent;
        RelativeLayout.LayoutParams chatContentTextViewComponentLayoutParams;

        ChatSendMsgLoad chatSendLoading;
        RelativeLayout.LayoutParams chatSendLoadingLayoutParams;

        public RelativeLayout time;
        TextView timeContent;
        RelativeLayout tip2;
        TextView tipContent2;

        RelativeLayout contentLayout;
        ChatContentImageViewComponent chatContentImageViewComponent;
        ChatContentMediaRecorderComponent chatContentMediaRecorderComponent;
        ChatContentLocationComponent chatContentLocationComponent;
        ChatContentLinkComponent chatContentLinkComponent;
        ChatContentCardComponent chatContentCardComponent;
        ChatContentApprovalComponent chatContentApprovalComponent;
        ChatContentWarnComponent chatContentWarnComponent;
        private ChatFileComponent chatFileComponent;
        private ChatVideoComponent chatVideoComponent;

        View commend;

        public ViewHolder(View view, int viewType) {
            super(view);
            this.viewType = viewType;
            this.view = view;
            leftHeaderPortrait = (GlideImageView) view.findViewById(R.id.left_header_portrait);
            rightHeaderPortrait = (GlideImageView) view.findViewById(R.id.right_header_portrait);
            tvName = (TextView) view.findViewById(R.id.chat_content_name_component);
            chatContentTextViewComponent = (ChatContentTextViewComponent) view.findViewById(R.id.chat_content_textView_component);
            // These LayoutParams are cached once and then mutated by the bind helpers, so
            // alignment rules carry over between binds unless overwritten.
            if (chatContentTextViewComponent != null) chatContentTextViewComponentLayoutParams = (RelativeLayout.LayoutParams) chatContentTextViewComponent.getLayoutParams();

            chatSendLoading = (ChatSendMsgLoad) view.findViewById(R.id.chat_send_loading);
            if (chatSendLoading != null) {
                chatSendLoadingLayoutParams = (RelativeLayout.LayoutParams) chatSendLoading.getLayoutParams();
                // The send indicator starts hidden when the row is created.
                chatSendLoading.setVisibility(View.GONE);
            }

            time = (RelativeLayout) view.findViewById(R.id.tip);
            timeContent = (TextView) view.findViewById(R.id.tip_content);

            tip2 = (RelativeLayout) view.findViewById(R.id.tip2);
            tipContent2 = (TextView) view.findViewById(R.id.tip_content2);

            contentLayout = (RelativeLayout) view.findViewById(R.id.content);
            chatContentImageViewComponent = (ChatContentImageViewComponent) view.findViewById(R.id.chat_content_image_view_component);
            // Components that have initView are set up once here, at holder creation, not on each
            // bind.
            if (chatContentImageViewComponent != null) chatContentImageViewComponent.initView();

            chatContentMediaRecorderComponent = (ChatContentMediaRecorderComponent) view.findViewById(R.id.chat_content_media_recorder_component);
            chatContentLocationComponent = (ChatContentLocationComponent) view.findViewById(R.id.chat_content_location_component);
            if (chatContentLocationComponent != null) chatContentLocationComponent.initView();

            chatContentLinkComponent = (ChatContentLinkComponent) view.findViewById(R.id.chat_content_link_component);
            if (chatContentLinkComponent != null) chatContentLinkComponent.initView();

            chatContentCardComponent = (ChatContentCardComponent) view.findViewById(R.id.chat_content_card_component);
            if (chatContentCardComponent != null) chatContentCardComponent.initView();
            chatContentApprovalComponent = (ChatContentApprovalComponent) view.findViewById(R.id.chat_content_approval_component);
            if (chatContentApprovalComponent != null) chatContentApprovalComponent.initView();
            chatContentWarnComponent = (ChatContentWarnComponent) view.findViewById(R.id.chat_content_warn_component);
            if (chatContentWarnComponent != null) chatContentWarnComponent.initView();
            commend = view.findViewById(R.id.commend);
            chatFileComponent = (ChatFileComponent) view.findViewById(R.id.chat_content_file_component);
            chatVideoComponent = (ChatVideoComponent) view.findViewById(R.id.chat_content_video_component);
        }

        /**
         * Applies the font scale to every view in the row through Common.overrideFonts.
         */
        @Override protected void onFontResize(float scale) {
            Common.overrideFonts(view, scale);
        }

        /**
         * These getters fulfil ChatVo.VHSelector, letting a message reach the voice, file and
         * video components of the holder it is bound to.
         */
        @Override
        public ChatContentMediaRecorderComponent getChatContentMediaRecorderComponent() {
            return chatContentMediaRecorderComponent;
        }

        @Override
        public ChatFileComponent getChatFileComponent() {
            return chatFileComponent;
        }

        @Override
        public ChatVideoComponent getChatVideoComponent() {
            return chatVideoComponent;
        }
    }
}
