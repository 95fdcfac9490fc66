/*
 * Holds one chat message for the UI and keeps it in step with its stored ChatMsgDB row.
 * prepareSavingChatMsgDB copies fields into a row and toChatVo copies a saved row back. The cached
 * row and dbId are shared by most persistence methods, and getChatMsgDB saves the message itself
 * when no id is known yet. Payload objects (file, card, approval, warning and so on) are parsed
 * lazily from content and cached in transient fields. A weak reference to the bound RecyclerView
 * holder lets callers reach its record, file or video component. The object also builds a spoken
 * summary and travels between components as a Parcelable.
 */
package com.talrovan.robot.vo;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.talrovan.robot.common.constant.ChatEnum;
import com.talrovan.robot.common.constant.Constant;
import com.talrovan.robot.common.db.ChatMsgDB;
import com.talrovan.robot.common.db.CompanyMoudleDB;
import com.talrovan.robot.common.db.GroupDB;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.StorageUtils;
import com.talrovan.robot.common.utils.TimeUtils;
import com.talrovan.robot.common.utils.comutils.GsonUtils;
import com.talrovan.robot.common.utils.dbopration.ChatMsgDbOperation;
import com.talrovan.robot.common.utils.dbopration.DbOperation;
import com.talrovan.robot.newactivity.chat.filexplorer.FileExplorerFragment;
import com.talrovan.robot.newdb.DZRMemberDB;
import com.talrovan.robot.view.adapter.ChatContentAdapter;
import com.talrovan.robot.view.component.ChatContentMediaRecorderComponent;
import com.talrovan.robot.view.component.ChatFileComponent;
import com.talrovan.robot.view.component.ChatVideoComponent;
import com.talrovan.robot.view.component.UploadableComponent;
import com.talrovan.robot.view.fragment.MsgFragment;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * Implements BindViewListener so the adapter can report which holder currently shows this message.
 * Equality is by getMsgId, not by object identity.
 */
public class ChatVo implements Parcelable, ChatContentAdapter.BindViewListener {
    public static final int DEFAULT_UPLOADPROGRESS = 0;
    public static final int DEFAULT_DOWNLOADPROGRESS = 0;
    /**
     * Cached database row. saveAsChatMsgDB, toChatVo and getChatMsgDB fill it, and refreshFromDB
     * clears it. It is not written to the parcel, so an unparceled copy reloads it by dbId.
     */
    private ChatMsgDB chatMsgDB;
    private String at;
    /**
     * Only carried through the parcel and its accessors; the parsed standby1 is built from
     * chatMsgDB's string instead, not from this field.
     */
    private String standby1Str;
    //group
    private String groupName;
    private String groupId;
    /**
     * setGroupVo stores 0 for single, 1 for group and 2 for company chat. saveAsDraftMsgDB writes
     * 999 to the row only.
     */
    private int type;
    /**
     * Group and company chats put the group id here; single chats put the peer's member id.
     */
    private String recver;
    //person
    private String name;
    private String avatar;
    /**
     * The constructor fills this with the current user's member id, so a new message counts as
     * sent by self until setSender or toChatVo replaces it.
     */
    private String sender;

    /**
     * View-side size set through setImgVWH. It is neither parceled nor persisted, unlike
     * imgW/imgH, which are parceled.
     */
    private int imgVW;
    private int imgVH;

    private boolean isShowTip;
    /**
     * Send status string, copied into the row by prepareSavingChatMsgDB.
     * updateSendStatusAndSendDate treats the value "1" specially when resetting upload progress.
     */
    private String success = ChatEnum.CHAT_MSG_SEND_SUCCESS.getValue();
    private String content;

    /**
     * Filled from the row and the parcel. getStandby1 reads chatMsgDB.isNotify() rather than this
     * field.
     */
    public boolean notify = false;
    /**
     * Starts as an empty string rather than null, so getLocalPath and getUploadFilePath return ""
     * for a message that has no local file.
     */
    private String localPath = "";

    /**
     * Weakly held so a recycled or destroyed holder is not kept alive by the message; null when
     * nothing is bound.
     */
    private WeakReference<RecyclerView.ViewHolder> contentView;
    /**
     * Receives a callback on every setPlaying call.
     */
    private onPlayStatusChange listener;

    private String outUrl;

    private boolean playing;

    private boolean listened;

    boolean recordDownload;

    private GroupVo groupVo;

    /**
     * Cache for getStandby1. setGroupVo also creates it when it is absent, so a value set there
     * wins over the row's stored string.
     */
    private transient Standby1Vo standby1;

    private transient ChatWarnVo warnVo;

    /**
     * Cache for getRecordFilePath; once set, it is returned without re-parsing content.
     */
    private String recordPath;

    /**
     * Persisted to and read from the row, and filled by setGroupVo for company chats.
     */
    private String groupAvatar;

    /**
     * Distinct from groupAvatar: this field is only parceled and exposed through its own
     * accessors, never copied to or from the row.
     */
    private String groupAvater;

    private String ppId;

    private String mId;

    /**
     * Also serves as the message's identity: getMsgId formats it, updateListened keys on its
     * millisecond value, and toChatVo falls back to a lookup by it.
     */
    private Date date;

    /**
     * Lazy caches for getPpName and getmName. They stay null, and are queried again, when no
     * matching record exists.
     */
    private String ppName;

    private String mName;

    /**是否更新过成员信息*/
    private boolean memberInfoModified = false;

    /**
     * Cache for getFileInfo; transient and not parceled.
     */
    private transient FileInfo fileInfo;

    /**
     * 扩展字段，设置后覆盖 UI 上显示的文本内容
     */
    private String showingContent;

    /**
     * sender is the only field given a value here; type stays 0 and date stays null until set.
     */
    public ChatVo() {
        sender = String.valueOf(Common.getUserMemId());
    }

    public String getOutUrl() {
        return outUrl;
    }

    public void setOutUrl(String outUrl) {
        this.outUrl = outUrl;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getLocalPath() {
        return localPath;

    }

    /**
     * Replaces any earlier reference, so only the most recent holder is reachable.
     */
    @Override
    public void onBind(RecyclerView.ViewHolder holder) {
        this.contentView = new WeakReference<>(holder);
    }

    /**
     * Clears only when the released holder is the one currently referenced. A late release of an
     * older holder therefore does not wipe a newer binding.
     */
    @Override
    public void onRelease(RecyclerView.ViewHolder holder) {
        if (contentView != null && contentView.get() == holder) {
            contentView = null;
        }
    }

    /**
     * Holders that implement this expose their media components. Any other holder makes the
     * component getters return null.
     */
    public interface VHSelector {
        ChatContentMediaRecorderComponent getChatContentMediaRecorderComponent();
        ChatFileComponent getChatFileComponent();
        ChatVideoComponent getChatVideoComponent();
    }

    /**
     * Returns null when nothing is bound, when the holder was collected, or when it does not
     * implement VHSelector.
     */
    public ChatContentMediaRecorderComponent getChatRecordComponent() {
        if (contentView == null) {
            return null;
        }
        RecyclerView.ViewHolder vh = contentView.get();
        if (vh instanceof VHSelector) {
            VHSelector vhSelector = (VHSelector) vh;
            return vhSelector.getChatContentMediaRecorderComponent();
        }
        return null;
    }

    /**
     * Prefers the holder's file component and falls back to its video component. The result can
     * still be null if neither exists.
     */
    public UploadableComponent getUploadableComponent() {
        if (contentView == null) {
            return null;
        }
        RecyclerView.ViewHolder vh = contentView.get();
        if (vh instanceof VHSelector) {
            VHSelector vhSelector = (VHSelector) vh;
            UploadableComponent upload = vhSelector.getChatFileComponent();
            if (upload == null) {
                upload = vhSelector.getChatVideoComponent();
            }
            return upload;
        }
        return null;
    }

    public void setSoundListener(onPlayStatusChange listener) {
        this.listener = listener;

    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * The Boolean argument is unboxed, so null throws. The listener is told on every call, even
     * when the value does not change.
     */
    public void setPlaying(Boolean playing) {
        this.playing = playing;
        if (listener != null)
            listener.statusChange(playing);
    }

    public interface onPlayStatusChange {
        void statusChange(boolean isPlaying);
    }


    public boolean isRecordDownloaded() {
        return recordDownload;

    }

    public void setRecordDownloaded(boolean recordDownload) {

        this.recordDownload = recordDownload;

    }

    public String getGroupAvater() {
        return groupAvater;
    }

    public void setGroupAvater(String groupAvater) {
        this.groupAvater = groupAvater;
    }

    // misc
    private String msgId;
    private String gnote;

    private String note;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Formatted from date with the YMDHMS pattern and cached on first call. Two messages whose
     * dates format to the same string compare equal, and changing date later does not change an id
     * already cached.
     */
    public String getMsgId() {
        if (msgId == null) {
            msgId = TimeUtils.dateToString(this.date, TimeUtils.YMDHMS);
        }
        return msgId;
    }

    /**
     * Looks up GroupDB by groupId only while the name is null. A missing group leaves it null, so
     * the lookup repeats on the next call.
     */
    public String getGroupName() {
        if (groupName == null) {
            GroupDB mGroupDB = GroupDB.query(getGroupId());
            if (mGroupDB != null)
                groupName = mGroupDB.getGroupName();
        }

        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Alias for setName; sender name and display name share one field.
     */
    public void setSenderName(String senderName) {
        setName(senderName);
    }

    private String questionId;

    public boolean isListened() {
        return listened;
    }

    public void setListened(boolean listened) {
        this.listened = listened;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getPpId() {
        return ppId;
    }

    public void setPpId(String ppId) {
        this.ppId = ppId;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Parsed lazily from the stored standby1 string and then cached. Without chatMsgDB a default
     * is built.
     */
    public Standby1Vo getStandby1() {
        // The result is cached, so a later change to the row's standby1 string is not seen unless
        // setStandby1 replaces the cache.
        if (standby1 == null) {
            if (chatMsgDB != null && !TextUtils.isEmpty(chatMsgDB.getStandby1())) {
                standby1 = Standby1Vo.fromString(chatMsgDB.getStandby1());
            }
            //standby1 为空，需要重新new一个
            if (standby1 == null) {
                standby1 = new Standby1Vo();
                //群通知时需要自己设置 memId
                if (chatMsgDB != null && chatMsgDB.isNotify()) {
                    standby1.setMemId(Common.getUserMemIdStr());
                }
            }
        }
        return standby1;
    }


    /**
     * Reuses the cached row when there is one, otherwise a new ChatMsgDB. A missing date is set to
     * now here and kept on this object, so the row and the message share the same time.
     */
    private ChatMsgDB prepareSavingChatMsgDB() {
        ChatMsgDB chatmsg = chatMsgDB == null ? new ChatMsgDB() : chatMsgDB;
        if (date == null)
            date = new Date();
        chatmsg.setDate(date);
        chatmsg.setType(this.type);
        chatmsg.setSender(this.sender);
        chatmsg.setRecver(this.recver);
        chatmsg.setName(this.name);
        chatmsg.setAvatar(this.avatar);
        // A null groupId is stored as null.
        chatmsg.setGroupId(this.groupId);
        chatmsg.setGroupAvatar(this.groupAvatar);
        chatmsg.setGroupName(this.groupName);
        chatmsg.setPpId(this.ppId);
        chatmsg.setmId(this.mId);
        chatmsg.setContent(this.content);
        chatmsg.setAt(this.at);
        // getStandby1 never returns null, so the row always gets a serialized standby1 string.
        chatmsg.setStandby1(getStandby1().toString());
        chatmsg.setSendStatus(success);
        chatmsg.resetListened(listened);
        chatmsg.setLocalPath(localPath);
        return chatmsg;
    }

    /**
     * 转成对象，且存储在数据库中
     *
     * @return 返回生成的数据库ChatMsgDB对象，之后可以利用该对象更新数据信息
     */
    public ChatMsgDB saveAsChatMsgDB() {
        // The cache and dbId are updated only when the save yields a valid id. On failure the
        // method returns null and leaves the previous cache and dbId untouched.
        ChatMsgDB chatmsg = prepareSavingChatMsgDB();
        chatmsg.saveOne(false, true);
        if (Common.validDBId(chatmsg.getId())) {
            this.dbId = chatmsg.getId();
            this.chatMsgDB = chatmsg;
        } else {
            return null;
        }
        return chatmsg;
    }

    /**
     * 生成草稿对象并保存
     *
     * @return 返回生成的数据库ChatMsgDB对象，之后可以利用该对象更新数据信息
     */
    public ChatMsgDB saveAsDraftMsgDB() {
        // Type 999 is set on the row only; this.type keeps its value. The draft row and its id are
        // not cached, so a later getChatMsgDB still sees dbId -1 and saves a separate row.
        ChatMsgDB chatmsg = prepareSavingChatMsgDB();
        chatmsg.setType(999);
        chatmsg.saveOne(false, false);
        if (Common.validDBId(chatmsg.getId())) {
            return chatmsg;
        } else {
            return null;
        }
    }

    /**
     * Updates the stored row found by date's millisecond time; the in-memory listened field is
     * left unchanged. Needs a non-null date.
     */
    public void updateListened(boolean listened) {
        DbOperation.updateRecordListened(date.getTime(), listened);
    }

    /**
     * 获取已缓存的数据库对象，注意，不保证缓存的数据库对象是最新的
     * 若第一次对象未保存，则会进行保存
     */
    public ChatMsgDB getChatMsgDB() {
        // A cached row with a valid id is returned as is. Otherwise dbId -1 triggers a first save,
        // and any other id is loaded from the database.
        if (chatMsgDB != null && Common.validDBId(chatMsgDB.getId())) {
            return chatMsgDB;
        }
        if (dbId == -1) {
            return saveAsChatMsgDB();
        }
        // The query result may be null, which callers such as getChatMsgId check for.
        chatMsgDB = ChatMsgDbOperation.queryOneById(dbId);
        return chatMsgDB;
    }

    /**
     * Adopts an already saved row as this message's backing row and overwrites the matching
     * fields.
     */
    public void setSavedChatMsgDB(ChatMsgDB chatmsg) {
        toChatVo(chatmsg);
    }

    /**
     * An unsaved row is replaced by the stored row with the same date. If none exists, a
     * NullPointerException is thrown, so callers must pass a row that is saved or findable by
     * date.
     */
    private void toChatVo(ChatMsgDB chatmsg) {
        if (!Common.validDBId(chatmsg.getId())) {
            Log.e("[ChatVo.toChatVo]", "chatMsgDB is not saved.");
            chatmsg = ChatMsgDbOperation.queryByDate(chatmsg.getDate().getTime());
            if (chatmsg == null) {
                throw new NullPointerException("must be a saved chatmsgdb!!");
            }
        }
        dbId = chatmsg.getId();
        this.chatMsgDB = chatmsg;
        this.groupName = chatmsg.getGroupName();
        this.groupAvatar = chatmsg.getGroupAvatar();
        this.note = chatmsg.getNote();
        this.gnote = chatmsg.getGnote();
        this.type = chatmsg.getType();
        this.recver = chatmsg.getRecver();
        this.content = chatmsg.getContent();
        this.listened = chatmsg.isListened();
        this.success = chatmsg.getSendStatus();
        this.notify = chatmsg.isNotify();
        this.at = chatmsg.getAt();
        this.sender = chatmsg.getSender();
        this.name = chatmsg.getName();

        // A null or empty stored groupId leaves this object's current groupId in place instead of
        // clearing it.
        if (!TextUtils.isEmpty(chatmsg.getGroupId())) {
            if (ChatMsgDB.isCloudChat(this.type)) {
                this.setGroupId(chatmsg.getGroupId());
            } else if (!TextUtils.isEmpty(chatmsg.getGroupId())) {
                this.setGroupId(chatmsg.getGroupId());
            }
        }
        this.date = chatmsg.getDate();
        this.setAvatar(chatmsg.getAvatar());
        this.setLocalPath(chatmsg.getLocalPath());
        this.ppId = chatmsg.getPpId();
        this.mId = chatmsg.getmId();
        this.memberInfoModified = chatmsg.isMemberDBInfoModified();
        // Progress values come from the row, so after refreshFromDB they show what was last saved
        // with update=true.
        this.uploadProgress = chatmsg.getUploadProgress();
        this.downloadProgress = chatmsg.getDownloadProgress();
    }

    public GroupVo getGroupVo() {
        return groupVo;
    }

    /**
     * Fills routing fields from the chat kind. Group: recver and groupId become the group id, type
     * 1. Single: recver becomes the member id, type 0, and groupId is untouched. Company: type 2,
     * with groupId and ppId both set to the vo's ppId. Any other kind only stores groupVo. groupVo
     * must not be null.
     */
    public void setGroupVo(GroupVo groupVo) {
        this.groupVo = groupVo;
        if (groupVo.isGroupChat()) {
            recver = String.valueOf(groupVo.getGroupId());
            type = 1;
            if (standby1 == null) {
                standby1 = new Standby1Vo();
            }
            standby1.setPpId(String.valueOf(groupVo.getMemId()));
            groupId = groupVo.getGroupId();
        } else if (groupVo.isSingleChat()) {
            recver = String.valueOf(groupVo.getMemId());
            type = 0;
            if (standby1 == null) {
                standby1 = new Standby1Vo();
            }
            standby1.setPpId(String.valueOf(groupVo.getMemId()));

        } else if (groupVo.isComChat()) {
            recver = String.valueOf(groupVo.getGroupId());
            type = 2;
            groupId = groupVo.getPpId();
            if (standby1 == null) {
                standby1 = new Standby1Vo();
            }
            standby1.setPpId(groupVo.getPpId());
            ppId = groupVo.getPpId();
            mId = groupVo.getmId();
            groupAvatar = groupVo.getAvatar();
        }

    }

    /**
     * Compares with the current user's member id; a null sender gives false.
     */
    public boolean isSentFromSelf() {
        return Common.getUserMemIdStr().equals(sender);
    }

    public boolean isShowTip() {
        return isShowTip;
    }

    /**
     * A time tip shows when the gap to the previous message is over two minutes or there is no
     * previous message. For example, previous 10:00:00 and this 10:02:00 differ by 120000 ms, so
     * no tip; 10:02:01 shows one. A null own date never shows a tip.
     */
    public void updateIsShowTip(Date preDate) {
        if (this.date == null || (preDate != null && this.date.getTime() - preDate.getTime() <= 120000L)) {
            this.isShowTip = false;
            return;
        }
        this.isShowTip = true;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRecver() {
        return recver;
    }

    public void setRecver(String recver) {
        this.recver = recver;
    }

    public String getContent() {
        return content;
    }

    /**
     * 显示在 UI 上的文本内容，一般上是调用 @getContent。
     * 该方法只有在设置了 @setShowingContent 后，才进行覆盖操作。
     * 因此，当期望显示特殊效果的内容时，可先设定 showingContent 字段
     *
     * @return 显示的文本内容
     */
    public String getShowingContent() {
        return showingContent != null ? showingContent : getContent();
    }

    /**
     * 更改消息文本内容的显示值
     *
     * @param showingContent 期望显示值
     */
    public void setShowingContent(String showingContent) {
        this.showingContent = showingContent;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAt() {
        return at;
    }

    public void setAt(String at) {
        this.at = at;
    }

    public void setStandby1(Standby1Vo standby1) {
        this.standby1 = standby1;
    }

    public String getStandby1Type() {
        return getStandby1().getType();
    }

    public String getCommendUrl() {
        return getStandby1().getAnswerUrl();
    }

    public String getSuccess() {
        return success;
    }

    /**
     * With useCached true, only an already cached row is touched and nothing is loaded or saved.
     * With false, getChatMsgDB may insert the row first. The row's status is changed in memory and
     * is not saved here.
     */
    public ChatVo setSuccess(String success, boolean useCached) {
        this.success = success;
        ChatMsgDB msgDB = useCached ? this.chatMsgDB : getChatMsgDB();
        if (msgDB != null) {
            msgDB.setSendStatus(success);
        }
        return this;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getStandby1Str() {
        return standby1Str;
    }

    public void setStandby1Str(String standby1Str) {
        this.standby1Str = standby1Str;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getGroupAvatar() {
        return groupAvatar;
    }

    public void setGroupAvatar(String groupAvatar) {
        this.groupAvatar = groupAvatar;
    }

    /*====  下面这个是 Parcelable 方法、属性 ====*/

    public static final Parcelable.Creator<ChatVo> CREATOR = new Parcelable.Creator<ChatVo>() {
        // Field order in the Parcel constructor must match writeToParcel exactly, or every later
        // field is read out of step.
        @Override
        public ChatVo createFromParcel(Parcel in) {
            return new ChatVo(in);
        }

        @Override
        public ChatVo[] newArray(int size) {
            return new ChatVo[size];
        }
    };

    /**
     * The row, standby1, fileInfo, view reference, listener, groupVo and imgVW/imgVH are not read
     * here. They are rebuilt lazily or stay at their defaults.
     */
    protected ChatVo(Parcel in) {
        isShowTip = in.readByte() != 0;
        success = in.readString();
        type = in.readInt();
        recver = in.readString();
        sender = in.readString();
        content = in.readString();
        at = in.readString();
        standby1Str = in.readString();
        msgId = in.readString();
        groupAvatar = in.readString();
        groupAvater = in.readString();
        avatar = in.readString();
        groupName = in.readString();
        questionId = in.readString();
        listened = in.readByte() != 0;
        notify = in.readByte() != 0;
        localPath = in.readString();
        outUrl = in.readString();
        playing = in.readByte() != 0;
        recordDownload = in.readByte() != 0;
        // A leading 0 byte means no id was written, which restores the -1 "no row" marker.
        if (in.readByte() == 0) {
            dbId = (long) -1;
        } else {
            dbId = in.readLong();
        }
        name = in.readString();
        groupId = in.readString();
        ppId = in.readString();
        mId = in.readString();
        recordPath = in.readString();
        note = in.readString();
        gnote = in.readString();
        long tmpDate = in.readLong();
        // -1 stands for a null date, written that way by writeToParcel.
        date = tmpDate == -1 ? null : new Date(tmpDate);
        ppName = in.readString();
        mName = in.readString();
        imgW = in.readInt();
        imgH = in.readInt();
        memberInfoModified = in.readByte() != 0;
        showingContent = in.readString();
        uploadProgress = in.readInt();
        downloadProgress = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isShowTip ? 1 : 0));
        dest.writeString(success);
        dest.writeInt(type);
        dest.writeString(recver);
        dest.writeString(sender);
        dest.writeString(content);
        dest.writeString(at);
        dest.writeString(standby1Str);
        dest.writeString(msgId);
        dest.writeString(groupAvatar);
        dest.writeString(groupAvater);
        dest.writeString(avatar);
        dest.writeString(groupName);
        dest.writeString(questionId);
        dest.writeByte((byte) (listened ? 1 : 0));
        dest.writeByte((byte) (notify ? 1 : 0));
        dest.writeString(localPath);
        dest.writeString(outUrl);
        dest.writeByte((byte) (playing ? 1 : 0));
        dest.writeByte((byte) (recordDownload ? 1 : 0));
        // dbId is a boxed Long, so null is possible. It is written as a 0 flag and read back as
        // -1.
        if (dbId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(dbId);
        }
        dest.writeString(name);
        dest.writeString(groupId);
        dest.writeString(ppId);
        dest.writeString(mId);
        dest.writeString(recordPath);
        dest.writeString(note);
        dest.writeString(gnote);
        dest.writeLong(date == null ? -1 : date.getTime());
        dest.writeString(ppName);
        dest.writeString(mName);
        dest.writeInt(imgW);
        dest.writeInt(imgH);
        dest.writeByte((byte) (memberInfoModified ? 1 : 0));
        dest.writeString(showingContent);
        dest.writeInt(uploadProgress);
        dest.writeInt(downloadProgress);
    }

    /**
     * Strips the recorder marker from content, splits on commas and joins the first piece onto the
     * external audio folder. For example, remaining text "a1.amr,6" gives "<audio dir>/a1.amr".
     * content must not be null, and only a real path is cached.
     */
    public String getRecordFilePath(Context context) {
        if (recordPath != null) {
            return recordPath;
        }

        String[] arr = content.replace(ChatEnum.CONTENT_TYPE_RECORDER.getValue(), "")
                .split(",");
        if (arr.length == 0) {
            return "";
        }
        String audioName = arr[0];
        recordPath = StorageUtils.getRadioExternal(context) + "/" + audioName;
        return recordPath;
    }

    /**
     * Same parse as getRecordFilePath, but it returns just the first comma-separated piece and
     * caches nothing.
     */
    public String getRecordId() {
        String[] arr = content.replace(ChatEnum.CONTENT_TYPE_RECORDER.getValue(), "")
                .split(",");
        if (arr.length == 0) {
            return "";
        }
        return arr[0];
    }

    /**
     * Parsed once from content; later content changes are not reflected.
     */
    public FileInfo getFileInfo() {
        if (this.fileInfo == null) {
            this.fileInfo = FileInfo.parses(content);
        }
        return fileInfo;
    }

    private transient ChatCardVo cardVo;

    /**
     * Everything after the first five characters of content is parsed as JSON. A failed parse
     * falls back to an empty ChatCardVo, so callers such as getContentSpeechString can read its
     * name. Content shorter than five characters throws.
     */
    public ChatCardVo getCardVo() {
        if (this.cardVo != null) return cardVo;
        String enentIdStr = getContent().substring(5);
        cardVo = GsonUtils.fromJson(enentIdStr, ChatCardVo.class);
        if (this.cardVo == null) {
            cardVo = new ChatCardVo();
        }
        return this.cardVo;
    }

    private transient ChatApprovalVo approvalVo;

    /**
     * Parses content after its first four characters. A null result is not cached, so the next
     * call parses again. The approval, shift, work ticket, patrol, transshipment, defect and
     * warning getters all follow this pattern with their own fixed offsets.
     */
    public ChatApprovalVo getApprovalVo() {
        if (this.approvalVo != null) {
            return this.approvalVo;
        }
        String enentIdStr = getContent().substring(4);
        this.approvalVo = GsonUtils.fromJson(enentIdStr, ChatApprovalVo.class);
        return this.approvalVo;
    }

    private transient ChatShiftVo shiftVo;

    public ChatShiftVo getShiftVo() {
        if (this.shiftVo != null) {
            return this.shiftVo;
        }
        String enentIdStr = getContent().substring(6);
        this.shiftVo = GsonUtils.fromJson(enentIdStr, ChatShiftVo.class);
        return this.shiftVo;
    }

    private transient ChatWorkTicketVo chatWorkTicketVo;

    public ChatWorkTicketVo getChatWorkTicketVo() {
        if (this.chatWorkTicketVo != null) {
            return this.chatWorkTicketVo;
        }
        String enentIdStr = getContent().substring(11);
        this.chatWorkTicketVo = GsonUtils.fromJson(enentIdStr, ChatWorkTicketVo.class);
        return this.chatWorkTicketVo;
    }

    private transient ChatPatrolVo chatPatrolVo;

    public ChatPatrolVo getChatPatrolVo() {
        if (this.chatPatrolVo != null) {
            return this.chatPatrolVo;
        }
        String enentIdStr = getContent().substring(7);
        this.chatPatrolVo = GsonUtils.fromJson(enentIdStr, ChatPatrolVo.class);
        return this.chatPatrolVo;
    }

    private transient ChatTransshipmentVo chatTransshipmentVo;

    public ChatTransshipmentVo getChatTransshipmentVo() {
        if (this.chatTransshipmentVo != null) {
            return this.chatTransshipmentVo;
        }
        String enentIdStr = getContent().substring(6);
        this.chatTransshipmentVo = GsonUtils.fromJson(enentIdStr, ChatTransshipmentVo.class);
        return this.chatTransshipmentVo;
    }

    /**
     * 缺陷相关
     */

    private transient ChatDefectVo chatDefectVo;

    public ChatDefectVo getChatDefectVo() {
        if (this.chatDefectVo != null) {
            return this.chatDefectVo;
        }
        String enentIdStr = getContent().substring(7);
        this.chatDefectVo = GsonUtils.fromJson(enentIdStr, ChatDefectVo.class);
        return this.chatDefectVo;
    }


    /**
     * 新增告警
     */

    private transient ChatNewWarnVo chatNewWarnVo;

    public ChatNewWarnVo getChatNewWarnVo() {
        if (this.chatNewWarnVo != null) {
            return this.chatNewWarnVo;
        }
        String enentIdStr = getContent().substring(8);
        this.chatNewWarnVo = GsonUtils.fromJson(enentIdStr, ChatNewWarnVo.class);
        return this.chatNewWarnVo;
    }


    /**
     * 告警相关
     */
    public ChatWarnVo getWarnVo() {
        if (this.warnVo != null) {
            return this.warnVo;
        }
        String enentIdStr = getContent().substring(5);
        this.warnVo = GsonUtils.fromJson(enentIdStr, ChatWarnVo.class);
        return this.warnVo;
    }

    /**
     * Converts content to its short summary form through Common.chatMsgTypeContent.
     */
    public String shortContent() {
        return Common.chatMsgTypeContent(content);
    }

    /**
     * -1 means no known row id. Comparisons such as dbId == -1 unbox this Long.
     */
    private Long dbId = -1L;

    /**
     * When no id is known, this may save the message through getChatMsgDB. dbId is then taken from
     * the returned row, and stays -1 if no row comes back.
     */
    public Long getChatMsgId() {
        if (dbId == -1) {
            ChatMsgDB chat = getChatMsgDB();
            if (chat != null) {
                dbId = chat.getId();
            }
        }
        return dbId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getGnote() {
        return gnote;
    }

    public void setGnote(String gnote) {
        this.gnote = gnote;
    }

    /**
     * True only for group-type messages whose content starts with the literal "notice=".
     */
    public boolean isGNotice() {
        return ChatMsgDB.isGroupChat(type) && content != null && content.startsWith("notice=");
    }

    /**
     * Prefers the member table's main name for the sender and falls back to name when that is
     * empty or missing.
     */
    public String mainName() {
        String s = null;

        DZRMemberDB db = DZRMemberDB.queryByMemId(getSender());
        if (db != null)
            s = db.getMainName();
        if (TextUtils.isEmpty(s)) {
            s = getName();
        }
        return s;
    }

    /**
     * A non-empty note wins over name; returns null when both are absent.
     */
    public String netSingleMainName() {
        if (!TextUtils.isEmpty(this.note)) {
            return this.note;
        }

        if (this.name != null) {
            return this.name;
        }
        return null;
    }

    /**
     * getChatMsgDB inserts the row first if none is known, so this still saves when no row existed
     * before.
     */
    public void saveIfDbExists() {
        ChatMsgDB m = getChatMsgDB();
        if (m != null) {
            m.save();
        }
    }

    /**
     * ppId is parsed as a long with 0 as the fallback. Only a found company's name is cached.
     */
    public String getPpName() {
        if (ppName == null) {
            com.talrovan.robot.newdb.CloudCompanyVo vo = com.talrovan.robot.newdb.CloudCompanyVo.queryByPPID(Common.tryParseLong(getPpId(), 0));
            if (vo != null) {
                ppName = vo.getPubActName();
            }
        }
        return ppName;
    }

    public void setPpName(String ppName) {
        this.ppName = ppName;
    }

    /**
     * Looks up the module by parsed ppId and mId, caching the name only when found.
     */
    public String getmName() {
        if (mName == null) {
            CompanyMoudleDB vo = DbOperation.queryCompanySingleModule(Common.tryParseLong(getPpId(), 0), getmId());
            if (vo != null) {
                mName = vo.getName();
            }
        }
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    /**
     * Status "1" resets upload progress to 0 and any other status sets it to -1, both in memory
     * and on the row. A non-null date replaces both copies. The row is then saved, which assumes
     * getChatMsgDB returns a row.
     */
    public void updateSendStatusAndSendDate(String status, Date date) {
        ChatMsgDB util = getChatMsgDB();
        success = status;
        util.setSendStatus(status);

        if("1".equals(status)){
            uploadProgress = 0;
            util.setUploadProgress(0);
        }else {
            uploadProgress = -1;
            util.setUploadProgress(-1);
        }

        if (date != null) {
            this.date = date;
            util.setDate(date);
        }
        util.save();
    }


    /**
     * 图片原始的宽高信息
     */
    private int imgW = -1, imgH = -1;

    /**
     * Original image size. Both values start at -1, meaning unknown, and they are parceled but not
     * persisted.
     */
    public void setImgWH(int w, int h) {
        imgW = w;
        imgH = h;
    }

    public int getImgWidth() {
        return imgW;
    }

    public int getImgHeight() {
        return imgH;
    }

    public boolean isMemberInfoModified() {
        return memberInfoModified;
    }

    public int getImgVW() {
        return imgVW;
    }

    public int getImgVH() {
        return imgVH;
    }

    public void setImgVWH(int w, int h) {
        imgVW = w;
        imgVH = h;
    }

    /**
     * 是否适合进行语音播报，如文本信息
     */
    public boolean ableSpeech() {
        // Delegates the speech decision to MsgFragment.msgReceivable.
        return MsgFragment.msgReceivable(this);
    }

    private String getContentSpeechString() {
        // Maps the adapter's content-type codes to spoken labels. Notice and text types also read
        // out getShowingContent, and any unlisted code yields an empty string.
        switch (ChatContentAdapter.msgContentType(this)) {
            case 0:
                return "图片";
            case 11:
                return "文件";
            case 1:
                return "地理定位";
            case 10:
                return "公告," + "内容为:" + getShowingContent();
            case 2:
                return "语音";
            case 6:
                return (getCardVo().getName() + "的名片");
            case 3:
                return "文章分享";
            case 4:
                return "文本信息" + ",内容为:" + getShowingContent();
        }
        return "";
    }

    /**
     * 将当前聊天消息转换成字符串语音播报
     */
    public String toSpeechString() {
        // Returns an empty string for event types that hit a bare break, such as friend deletion
        // or group dismissal, and for chat types outside single, group and cloud.
        StringBuilder sb = new StringBuilder();

        String standby1Type = getStandby1Type();
        // A null type becomes "" because a switch on a null String throws.
        if (standby1Type == null) standby1Type = "";

        if (ChatMsgDB.isSingleChat(getType())) {
            switch (standby1Type) {
                case "21"://好友申请
                    sb.append(getSpeechSenderName()).append("发来一条好友添加请求");
                    String enentIdStr = getContent();
                    if (!TextUtils.isEmpty(enentIdStr)) {
                        sb.append(",验证内容为:").append(enentIdStr);
                    }
                    break;
                case "22"://对方同意好友申请
                    sb.append(getSpeechSenderName()).append("同意了您的好友添加请求");
                    break;
                case "23"://对方拒绝好友申请
                case "friDel"://删除好友
                case "friAdd"://添加成功
                case "rcved"://消息收到
                    break;
                case "inst":
                    sb.append(getSpeechSenderName()).append("发来即时消息").append(getContentSpeechString());
                    break;
                default:
                    sb.append(getSpeechSenderName()).append("发来消息").append(getContentSpeechString());
                    break;
            }
        } else if (ChatMsgDB.isGroupChat(getType())) {
            switch (standby1Type) {
                case "quit"://组内成员 退出群
                case "dismiss"://解散群
                case "groupDelete"://删除群
                    break;
                default:
                    sb.append("群").append(getGroupName()).append("中的成员").append(getSpeechSenderName()).append("发来").append(getContentSpeechString());
                    break;
            }
        } else if (ChatMsgDB.isCloudChat(getType())) {//一云多端消息
            switch (standby1Type) {
                case "10"://approveRemind
                    sb.append(getPpName()).append("的").append(getmName()).append("模块发来一条审批消息");
                    sb.append("标题为:").append(getApprovalVo().getFlowApplicationFormName())
                            .append(",申请人:").append(getApprovalVo().getFlowApplicationFormCreateName());
                    break;
                case "11"://approveRemind
                    sb.append(getPpName()).append("的").append(getmName()).append("模块发来一条审批消息");
                    sb.append("标题为:").append(getApprovalVo().getFlowApplicationFormName());
                    // Uses the approvalVo field directly; the getApprovalVo call on the line above
                    // has already filled it.
                    sb.append(",评论内容为:").append(approvalVo.getComment());
                    break;
                case "8"://mTyRobot
                    sb.append(getPpName()).append("的").append(getmName()).append("模块发来一条").append(getName()).append("信息");
                    sb.append(",内容为:").append(getShowingContent());
                    break;
                case "13"://masterNotify
                    break;
                case "30":
                    sb.append(getPpName()).append("的").append(getmName()).append("知识机器人回复消息,内容为:").append(getShowingContent());
                    break;
                case "15"://restartRemind
                case "12"://subscribe
                    break;
                default:
                    sb.append(getPpName()).append("的").append(getmName()).append("回复消息,内容为:").append(getShowingContent());
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Single chats fall back to a generic friend label when name is empty. Group chats return name
     * even if null, and every other type uses a module label.
     */
    private String getSpeechSenderName() {
        if (ChatMsgDB.isSingleChat(getType())) {
            String name = getName();
            return TextUtils.isEmpty(name) ? "好友" : name;
        } else if (ChatMsgDB.isGroupChat(getType())) {
            return getName();
        } else {
            return "模块";
        }
    }

    public String getUploadFilePath() {
        return getLocalPath();
    }

    /**
     * Persisted through the row. updateSendStatusAndSendDate sets upload progress to -1 for any
     * status other than "1".
     */
    private int uploadProgress;
    private int downloadProgress;

    public int getUploadProgress() { return uploadProgress; }

    /**
     * 更新进度，仅在 update 为 true 时写表
     */
    public void setUploadProgress(int progress,boolean update) {
        // With update true, getChatMsgDB may insert the row first, then the progress is saved.
        // With false, only the in-memory value changes.
        this.uploadProgress = progress;
        if(update){
            ChatMsgDB chatMsgDB = getChatMsgDB();
            chatMsgDB.setUploadProgress(progress);
            chatMsgDB.save();
        }
    }

    public int getDownloadProgress() { return downloadProgress; }

    public void setDownloadProgress(int progress,boolean update) {
        // Same rule as setUploadProgress, applied to download progress.
        this.downloadProgress = progress;
        if(update){
            ChatMsgDB chatMsgDB = getChatMsgDB();
            chatMsgDB.setDownloadProgress(progress);
            chatMsgDB.save();
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Requires getMsgId to be non-null on this object.
        return obj instanceof ChatVo && getMsgId().equals(((ChatVo) obj).getMsgId());
    }

    @Override
    public int hashCode() {
        // Uses the same key as equals, so equal messages hash alike.
        String id = getMsgId();
        return id == null ? 0 : id.hashCode();
    }

    /**
     * Parsed form of file-message content, e.g. "File=a.pdf,NFile=x1,Size=2048,Type=pdf", with an
     * optional ",Image=cover". It also acts as a selectable item in the file explorer.
     */
    public static class FileInfo implements FileExplorerFragment.FileItem, Parcelable {
        public String file;
        public String nFile;
        public String size;
        public String type;
        public String image;

        public static FileInfo parses(String jsonText) {
            FileInfo fi = new FileInfo();
            String s = jsonText == null ? "" : jsonText;
            // The -1 limit keeps empty trailing pieces. Values cannot contain commas, since each
            // comma starts a new pair.
            String[] split = s.split(",", -1);
            for (String str : split) {
                // A limit of 2 keeps any '=' inside a value. Pieces with no '=' and unknown labels
                // are ignored, so null content yields an empty FileInfo.
                String[] split1 = str.split("=", 2);
                if (split1.length == 2) {
                    String label = split1[0];
                    switch (label) {
                        case "File":
                            fi.file = split1[1];
                            break;
                        case "NFile":
                            fi.nFile = split1[1];
                            break;
                        case "Size":
                            fi.size = split1[1];
                            break;
                        case "Type":
                            fi.type = split1[1];
                            break;
                        case "Image":
                            fi.image = split1[1];
                            break;
                    }
                }
            }
            return fi;
        }

        public static final String FILE_COVER = "Image";

        private boolean selected;

        public FileInfo() {

        }

        @Override
        public String toString() {
            return toChatContent(file, nFile, size, type, image);
        }

        /**
         * Null arguments are written as "null". The Image pair is added only for a non-empty
         * cover, so output without a cover round-trips through parses with image left null.
         */
        public static String toChatContent(String file, String nFile, String size, String type, String cover) {
            StringBuilder sb = new StringBuilder();
            sb.append("File=").append(file).append(",");

            sb.append("NFile=").append(nFile).append(",");
            sb.append("Size=").append(size).append(",");
            sb.append("Type=").append(type);
            if (!TextUtils.isEmpty(cover)) {
                sb.append(",");
                sb.append("Image=").append(cover);
            }
            return sb.toString();
        }

        @Override
        public boolean isSelected() {
            return selected;
        }

        @Override
        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        @Override
        public String name() {
            return file;
        }

        @Override
        public String time() {
            return dateStr;
        }

        private String dateStr;
        private String localPath;

        /**
         * Takes the display date and local path from the row; these are what time() and
         * getLocalPath return.
         */
        public void setMsgDB(ChatMsgDB msg) {
            this.dateStr = Common.getDateStr(msg.getDate());
            this.localPath = msg.getLocalPath();
        }

        private String sizeStr;

        @Override
        public String size() {
            // Formatted once from bytes() and cached.
            if (sizeStr == null) {
                sizeStr = Common.getFileSizeString(bytes());
            }
            return sizeStr;
        }

        public String getLocalPath(){
            return localPath;
        }

        private Uri uri;

        @Override
        public Uri image(Context context) {
            // The icon is chosen from the file name and cached after the first call.
            if (uri == null) {
                uri = Common.getUriToDrawable(context, ChatFileComponent.getImageResByFileType(file, "File"));
            }
            return uri;
        }

        private long bytes = -1;

        @Override
        public long bytes() {
            // A size that cannot be parsed becomes 0 and is cached, because the cache is only
            // refilled while the value is negative.
            if (bytes < 0) {
                bytes = Common.tryParseLong(size, 0);
            }
            return bytes;
        }

        /**
         * Builds the remote URL from the upload base and the server-side name nFile.
         */
        public String getHttpUrl() {
            return Constant.ALI_UPLOAD_CHAT_FILE_URL + nFile;
        }

        public String getCoverImgUrl() {
            if (TextUtils.isEmpty(image)) {
                return null;
            }
            return Constant.ALI_UPLOAD_CHAT_FILE_URL + image;
        }

        public void setCoverImgRemoteName(String fileName) {
            image = fileName;
        }

        public String getCoverImgRemoteName() {
            return image;
        }

        /**
         * Only the content fields, selected and localPath travel in the parcel; dateStr, sizeStr,
         * uri and bytes are rebuilt or stay unset.
         */
        protected FileInfo(Parcel in) {
            file = in.readString();
            nFile = in.readString();
            size = in.readString();
            type = in.readString();
            image = in.readString();
            selected = in.readByte() != 0;
            localPath = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(file);
            dest.writeString(nFile);
            dest.writeString(size);
            dest.writeString(type);
            dest.writeString(image);
            dest.writeByte((byte) (selected ? 1 : 0));
            dest.writeString(localPath);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<FileInfo> CREATOR = new Parcelable.Creator<FileInfo>() {
            @Override
            public FileInfo createFromParcel(Parcel in) {
                return new FileInfo(in);
            }

            @Override
            public FileInfo[] newArray(int size) {
                return new FileInfo[size];
            }
        };
    }

    /**
     * Clearing the cache makes getChatMsgDB reload by dbId, or save first if dbId is -1, before
     * toChatVo copies the row back. A null row makes toChatVo throw. Lazily parsed payload caches
     * keep their current values.
     */
    public void refreshFromDB(){
        this.chatMsgDB = null;
        toChatVo(getChatMsgDB());
    }
}
