/*
 * Maps one chat message onto a row of the NewChatMsgDB table through ActiveAndroid, and turns it
 * into a send request or fills it from an incoming message. Incoming data goes through convert,
 * which fills the fields, derives the chat type and parses the time. saveOnes then rewrites the
 * content of cloud messages by subtype and saves the row. In the same transaction it saves the
 * matching LatestChatDB entry. The message date is the unique key and also the source of the
 * message id.
 */
package com.talrovan.robot.common.db;

import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.talrovan.robot.common.constant.ChatEnum;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.TimeUtils;
import com.talrovan.robot.common.utils.comutils.GsonUtils;
import com.talrovan.robot.newdb.CloudCompanyVo;
import com.talrovan.robot.newdb.DZRMemberDB;
import com.talrovan.robot.newdb.LatestChatDB;
import com.talrovan.robot.newdb.UnReadMsgVo;
import com.talrovan.robot.vo.ChatShareLinkVo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "NewChatMsgDB")
public class ChatMsgDB extends Model {

    public static final int TYPE_DRAFT =999;
    //0-聊天对话消息；1-聊天群组消息；2-云聊天消息
    public static final int TYPE_SINGLECHAT = 0;
    public static final int TYPE_GROUPCHAT = 1;
    public static final int TYPE_CLOUDCHAT = 2;
    public static final String TABLE_NAME = "NewChatMsgDB";

    @Column(name = "avatar")
    String avatar;
    @Column(name = "groupAvatar")
    String groupAvatar;
    @Column(name = "groupName")
    String groupName;
    @Column(name = "name")
    String name;
    /**
     * The unique, not-null date is the row's identity: with IGNORE on conflict, a message whose
     * date already exists, or has no date, is not inserted.
     */
    @Column(name = "date", index = true, onNullConflict = Column.ConflictAction.IGNORE,  unique = true, notNull = true, onUniqueConflict = Column.ConflictAction.IGNORE)
    private Date date;
    @Column(name = "type")
    private int type;
    @Column(name = "recver")
    private String recver;
    @Column(name = "sender")
    private String sender;
    @Column(name = "content")
    private String content;
    @Column(name = "at")
    private String at;
    @Column(name = "standby1")
    private String standby1;
    @Column(name = "standby2")
    String standby2;

    @Column(name = "isNotify")
    private boolean isNotify;

    /**
     * Not a column, so it is never loaded from or written to the table, unlike gnote.
     */
    private String note;
    @Column(name = "gnote")
    private String gnote;
    @Column(name = "msgType")
    private int msgType;
    @Column(name = "stby1Type")
    private String stby1Type;

    @Column(name = "listened")
    int listened;

    @Column(name = "sendStatus")
    String sendStatus;
    @Column(name = "groupId")
    String groupId;
    @Column(name = "btIsShow")
    int btIsShow;
    @Column(name = "ppId")
    String ppId;
    @Column(name = "mId")
    String mId;
    @Column(name = "deleted")
    boolean deleted;

    @Column(name = "undisturb")
    boolean undisturb;
    @Column(name = "localPath")
    String localPath = "";// 本地图片的路径

    @Column(name = "uploadProgress")
    private int uploadProgress;
    @Column(name = "downloadProgress")
    private int downloadProgress;

    /**
     * Not a column; it is filled lazily by getMsgId and kept for the life of this object.
     */
    private String msgId;
    /**
     * Stays false unless convert called saveAsMemberDB; it then holds that call's result.
     */
    private boolean memberDBInfoModified = false;
    public boolean isSingleChat(){
        return isSingleChat(type);
    }
    public boolean isGroupChat(){
        return isGroupChat(type);
    }
    public boolean isCloudChat(){
        return isCloudChat(type);
    }

    /**
     * Any type other than 0, 1 or 2 counts as invalid, including TYPE_DRAFT (999).
     */
    public boolean isInvalidChatType(){
        return type > 2 || type < 0;
    }

    public String getMsgId() {
        // Formats the date once and caches it, so a later setDate does not change the returned id.
        if (msgId == null)
            msgId = TimeUtils.dateToString(date, TimeUtils.YMDHMS);
        return msgId;
    }
    /**
     * 设置本地图片的路径
     *
     * @param localPath
     */
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * 获取本地图片的路径
     *
     * @return
     */
    public String getLocalPath() {
        return localPath;
    }

    public int getBtIsShow() {
        return btIsShow;
    }

    public void setBtIsShow(int btIsShow) {
        this.btIsShow = btIsShow;
    }

    public String getPpId() {
        return ppId;
    }

    public void setPpId(String ppId) {
        this.ppId = ppId;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
        // msgType is copied from type only when it is -1; any other msgType, including the default
        // 0, is left alone.
        if (msgType == -1)
            msgType = type;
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

    public void setContent(String content) {
        this.content = content;
    }

    public String getAt() {
        return at;
    }

    public void setAt(String at) {
        this.at = at;
    }

    public String getStandby1() {
        return standby1;
    }

    public void setStandby1(String standby1) {
        this.standby1 = standby1;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getGroupAvatar() {
        return groupAvatar;
    }

    public void setGroupAvatar(String groupAvatar) {
        this.groupAvatar = groupAvatar;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getStandby2() {
        return standby2;
    }

    public void setStandby2(String standby2) {
        this.standby2 = standby2;
    }

    public String getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(String sendStatus) {
        this.sendStatus = sendStatus;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public boolean isListened() {
        return listened == 1;
    }

    public void resetListened(boolean listened) {
        this.listened = listened ? 1 : 0;
    }

    public void setListened(int listened) {
        this.listened = listened;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        // A single chat whose standby1 contains "inst" is sent as type 3, which is not one of the
        // TYPE_ constants; every other message sends its own type.
        if (isSingleChat() && standby1 != null && standby1.contains("inst")) {
            map.put("type", 3);
        } else {
            map.put("type", type);
        }

        map.put("recver", recver);
        map.put("content", content);
        map.put("at", at);
        if (standby1 != null) {
            map.put("standby1", standby1);
        }
        if (date != null) {
            // The date in milliseconds goes out as clientMsgId, and this same date is the row's
            // unique key.
            map.put("clientMsgId", date.getTime());
        }
        map.put("phone_t", "android");
        return map;
    }

    public void convert(UnReadMsgVo unread) {
        convert(unread, true);
    }

    public boolean isMemberDBInfoModified() {
        return memberDBInfoModified;
    }

    //is update the member db info
    public void convert(UnReadMsgVo unread, boolean updateMemberDB) {
        String msgTypeStr = unread.getMsgType();
        // note and gnote are set before msgType is parsed, so a non-numeric or null msgType throws
        // NumberFormatException and leaves only these two fields changed.
        note = unread.getNote();
        gnote = unread.getGnote();
        msgType = Integer.valueOf(msgTypeStr);
        // Derived type: msgType 11 or 12 gives TYPE_SINGLECHAT (0); any other value is kept, so
        // msgType 1 gives 1 and 5 gives 5, which isInvalidChatType reports.
        type = getType(msgType);
        isNotify = unread.isNotifyTip();
        stby1Type = unread.getStandby1Type();
        recver = String.valueOf(unread.getReceiver());
        sender = unread.getSender();
        content = unread.getContent();
        standby1 = unread.getStandby1();
        standby2 = unread.getStandby2();
        //如果是单聊 或者是系统消息
        if (type != TYPE_CLOUDCHAT && updateMemberDB && !TextUtils.isEmpty(unread.getSender())) {
            this.memberDBInfoModified = saveAsMemberDB(unread);
        }
        groupAvatar = unread.getGroupAvatar();
        groupName = unread.getGroupName();
        groupId = unread.getGroupId();
        name = unread.getName();
        avatar = unread.getAvatar();
        sendStatus = ChatEnum.CHAT_MSG_SEND_SUCCESS.getValue();

        try {
            // msgId is parsed in the same YMDHMS format that getMsgId writes, so the id
            // round-trips. A parse failure is printed and does not stop the conversion.
            date = TimeUtils.stringToDate(unread.getMsgId(), TimeUtils.YMDHMS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(date == null)
            date = new Date();
        // Progress is reset because a converted message comes from the server, not from a local
        // transfer.
        setUploadProgress(0);
        setDownloadProgress(0);
    }

    private boolean saveAsMemberDB(UnReadMsgVo unread) {
        //save as a member db
        return DZRMemberDB.updateByUnreadMsg(unread);
    }

    public void saveOne(boolean isGroup) {
        saveOne(isGroup, true);
    }

    public void saveOne(boolean isGroup, boolean saveLatestChat) {
        // A group save passes latest-chat type 1 and a single save passes 0.
        saveOnes((isGroup ? 1 : 0), saveLatestChat);
    }

    public void saveOnes(int latestChatType) {
        saveOnes(latestChatType, true);
    }

    private void saveOnes(int latestChatType, boolean saveLatestChat) {
        // Only cloud messages that carry a subtype get their standby1 JSON parsed and their
        // content rewritten. Other messages are saved as they are.
        if (isCloudChat() && !TextUtils.isEmpty(stby1Type)) {
            try {
                JSONObject jobj = new JSONObject(standby1);
                // optString gives "" for a missing key, so ppId and mId become empty strings
                // rather than null. They are overwritten for every subtype, including ones the
                // switch does not handle.
                ppId = jobj.optString("ppId");
                mId = jobj.optString("mId");
                String ppName = jobj.optString("ppName");
                // rewrite the displayed content according to the cloud message subtype
                switch (stby1Type){
                    case "13":
                        content = "link=" + GsonUtils.toJson(ChatShareLinkVo.newLinkShare(jobj.optString("title"),
                                jobj.optString("introduce"), jobj.optString("image"),
                                "http://ec.example/nlg/bull/notice_details?id=" + jobj.opt("pageId")));
                        break;
                    case "8":
                        String solution = jobj.optString("answer");
                        // Builds a labelled alarm text. For example, productNum "A1", question
                        // "overheat" and an empty answer give two sections; the solution section
                        // is added only when answer is non-empty.
                        content = "设备编号:" + jobj.optString("productNum") + "\n\n报警原因:" + jobj.optString("question");
                        if (!TextUtils.isEmpty(solution))
                            content += "\n\n解决方案:" + solution;
                        name = jobj.optString("robotName");
                        break;
                    case "30":
                        content = jobj.optString("answer");
                        name = jobj.optString("robotName");
                        break;
                    case "10":
                    case "11":
                        // These subtypes keep the raw JSON and add a prefix naming its kind;
                        // subtypes not listed leave content unchanged.
                        content = "apv=" + standby1;
                        break;
                    case "40":
                        content = "shift=" + standby1;
                        break;
                    case "41":
                        content = "workTicket=" + standby1;
                        break;
                    case "42":
                        content = "Patrol=" + standby1;
                        break;
                    case "43":
                        content = "defect=" + standby1;
                        break;
                    case "44":
                        content = "newWarn=" + standby1;
                        break;
                    case "45":
                        content = "Trans=" + standby1;
                        break;
                }
                CloudCompanyVo.updateByUnreadMsg(ppId, ppName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ActiveAndroid.beginTransaction();
        try {
            // save() and the latest-chat save share one transaction. Any exception is printed and
            // swallowed, and endTransaction then rolls both back, so the caller gets no signal of
            // failure.
            Long chatId = save();
            if (saveLatestChat) {
                // A latest-chat entry is written only when Common.validDBId accepts the id
                // returned by save, and only if newLatestChatDB returns an entry.
                if (Common.validDBId(chatId)) {
                    LatestChatDB latestChat = LatestChatDB.newLatestChatDB(this, latestChatType);
                    if (latestChat != null) {
                        latestChat.save();
                    }
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    public boolean isNotify() {
        return isNotify;
    }

    public void setNotify(boolean isNotify) {
        this.isNotify = isNotify;
    }

    public static ChatMsgDB queryById(String id) {
        return new Select().from(ChatMsgDB.class).where("id=?", id).executeSingle();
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

    public static ChatMsgDB queryLatestReceived() {
        // Returns the row with the highest id, with no filter on sender or type, or null when the
        // table is empty.
        return new Select().from(ChatMsgDB.class).orderBy("id desc").executeSingle();
    }

    public static boolean isSingleChat(int type) {
        return type == TYPE_SINGLECHAT;
    }

    public static boolean isGroupChat(int type) {
        return type == TYPE_GROUPCHAT;
    }

    public static boolean isCloudChat(int type) {
        return type == TYPE_CLOUDCHAT;
    }

    public String getOtherMemId() {
        // If the current user sent the message, the other party is the receiver; otherwise it is
        // the sender.
        if (Common.getUserMemIdStr().equals(sender)) {
            return recver;
        } else {
            return sender;
        }
    }

    public String getStandby1Type() {
        return stby1Type;
    }

    public void setStandby1Type(String standby1Type) {
        this.stby1Type = standby1Type;
    }

    public boolean isDraftMsgDB(){
        return getType() == TYPE_DRAFT;
    }

    public boolean isMeMentioned() {
        // Mentions are checked only for subtype "101". A missing ids key gives "", which never
        // matches, and a JSON error returns false.
        if("101".equals(getStandby1Type())) {
            try {
                JSONObject jObj = new JSONObject(standby1);
                // ids is matched as plain text, but only as a whole id. For example, member
                // id 12 does not match ids "[123]".
                String ids = jObj.optString("ids");
                // Pattern.quote makes the member id match literally, so characters such as '.' in
                // it are not treated as regex syntax.
                if(Pattern.compile("(?<![0-9A-Za-z])" + Pattern.quote(Common.getUserMemIdStr())
                        + "(?![0-9A-Za-z])").matcher(ids).find()){
                    return true;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return false;
    }

    public int getUploadProgress() {
        return uploadProgress;
    }

    public void setUploadProgress(int uploadProgress) {
        this.uploadProgress = uploadProgress;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public static int getType(int msgType){
        if(msgType == 11 || msgType == 12)
            return TYPE_SINGLECHAT;
        return msgType;
    }
}
