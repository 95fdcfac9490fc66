/*
 * Builds the per-contact settings screen for one chat partner, identified by the required "memId"
 * extra: note name, special attention, phone sharing, which company card to show, send card,
 * report, and one action button. An id starting with "+" is handled as a phone contact kept in a
 * PhonePerson row; any other id is looked up as a DZRMemberDB member. Toggles and buttons send
 * requests through controllers, and the server replies passed to updateView are matched by call
 * method and written to local tables. On open, getMemberConfig fetches the stored settings for the
 * pair, and refreshByNet applies them only to options the user has not changed during this visit.
 */
package com.talrovan.robot.newactivity.chat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.talrovan.robot.R;
import com.talrovan.robot.common.db.ChatMsgDB;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.CommonItem3Util;
import com.talrovan.robot.common.utils.HttpDataOp;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.common.utils.dbopration.ChatMsgDbOperation;
import com.talrovan.robot.common.utils.dbopration.DbOperation;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.controller.BaseTcpController;
import com.talrovan.robot.controller.DeleteFriendController;
import com.talrovan.robot.controller.UserController;
import com.talrovan.robot.newactivity.me.EditActivity;
import com.talrovan.robot.newactivity.me.JuBaoActivity;
import com.talrovan.robot.newdb.DZRMemberDB;
import com.talrovan.robot.newdb.NoteSetDB;
import com.talrovan.robot.newdb.PhonePerson;
import com.talrovan.robot.newdb.SpecialAttentVo;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.activity.chat.ChatActivity;
import com.talrovan.robot.view.customeview.ConfigCheckLayout;
import com.squareup.okhttp.Request;
import com.zb.client.poco.ZBServicePacket;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreActivity extends BaseActivity {

    private View noteName;
    private View sendCard;
    private View jubaoCard;
    private ConfigCheckLayout specialAttent;
    private ConfigCheckLayout sharePhone;
    private View showPPId;

    /**
     * Never null after init; a leading "+" selects the phone-contact path throughout the class.
     */
    private String memId;
    /**
     * Null for "+" ids or when no local member row exists, so every use is null-checked except
     * inside initButton, where an earlier return makes it non-null.
     */
    private DZRMemberDB memberDB;
    /**
     * Set only when the agree button finds the message; updateView's add-friend branch uses it to
     * tell whether the reply belongs to this screen.
     */
    private ChatMsgDB msgDB;
    private Button button;
    /**
     * Stays null until the server config response is posted to the UI thread.
     */
    private Config config;
    //存储非会员
    private PhonePerson contact;

    final View.OnClickListener gotoAddFri = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SendFriReqActivity.start(MoreActivity.this, memId);
        }
    };
    /**
     * Loading is shown here and hidden when the DeleteFriend reply reaches updateView.
     */
    final View.OnClickListener delFri = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showLoading();
            new DeleteFriendController(MoreActivity.this).delFriend(memId);
        }
    };
    final View.OnClickListener remindMsg = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ChatActivity.MessageReminder(MoreActivity.this, memId);
        }
    };

    /**
     * Taken from the "type" extra: 1 and 2 change the action button, and -1 is the value when the
     * extra is absent, as with fromPhoneCard.
     */
    private int from = -1;

    /**
     * Copies memId, type and the request message id from the caller's intent; the "id" extra is
     * read back when the agree button is tapped.
     */
    public static void fromNameCard(Activity activity, Intent intent, int reqCode) {
        Intent result = new Intent(activity, MoreActivity.class);
        result.putExtra("memId", intent.getStringExtra("memId"));
        result.putExtra("type", intent.getIntExtra("type", -1));
        result.putExtra("id", intent.getStringExtra("id"));
        activity.startActivityForResult(result, reqCode);
    }

    /**
     * The name is used only when queryOrNew has to create a new phone contact.
     */
    public static void fromPhoneCard(Activity activity, String memId, String name, int reqCode) {
        Intent intent = new Intent(activity, MoreActivity.class);
        intent.putExtra("memId", memId);
        intent.putExtra("name", name);
        activity.startActivityForResult(intent, reqCode);
    }

    @Override
    public void init() {
        // The layout must be set before initView, because its findViewById calls depend on it.
        setContentView(R.layout.activity_more);
        super.init();
        from = getIntent().getIntExtra("type", -1);
        memId = getIntent().getStringExtra("memId");
        // Failing here means every later memId.startsWith call can assume a value.
        if (memId == null) {
            throw new NullPointerException("memid is empty");
        }
        if (!memId.startsWith("+")) {
            memberDB = DZRMemberDB.queryByMemId(memId);
        } else {
            queryOrNew(getIntent());
        }
        // Order matters: views must exist before initData fills them, and initButton reads
        // memberDB and from, which are set above.
        initView();
        initData();
        initButton();
    }

    private void initData() {
        // On the user's own profile, the note, attention, card and sharing rows are hidden; only
        // send card and report stay.
        if (memberDB != null && memberDB.isMySelf()) {
            noteName.setVisibility(View.GONE);
            specialAttent.setVisibility(View.GONE);
            showPPId.setVisibility(View.GONE);
            //分享号也去掉
            sharePhone.setVisibility(View.GONE);
        } else {
            String name;
            if (memberDB != null) {
                name = memberDB.getNote();
            } else {
                // Reached with a null contact only for a non-"+" id with no member row, which
                // leaves the note label empty.
                name = contact != null ? contact.getNote() : "";
            }

            CommonItem3Util.setArrowTextEntry(noteName,
                    getString(R.string.notename),
                    name,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Request code 3510 is matched in onActivityResult to refresh the note
                            // label.
                            if (memberDB != null) {
                                EditActivity.start(MoreActivity.this,
                                        new DZREditable(memberDB.getNote(), memberDB.getMemId()),
                                        3510);
                            } else if (contact != null) {
                                EditActivity.start(MoreActivity.this,
                                        new PContactEditable(contact.getNote(), contact.getPhone()),
                                        3510);
                            }
                        }
                    });
            specialAttent.initConfigChecked(
                    memberDB != null ? SpecialAttentVo.isSpecialAttent(memberDB) : SpecialAttentVo.isSpecialAttent(memId));
            specialAttent.setOnConfigCheckChangeListener(new ConfigCheckLayout.OnConfigCheckChangeListener() {
                @Override
                public void onCheckedChanged(ConfigCheckLayout configLayout, boolean isChecked) {
                    showLoading();
                    UserController controller = new UserController(MoreActivity.this);
                    // Contact is checked first since it is set only for "+" ids; with neither
                    // record no request is sent, so loading is hidden at once.
                    if (contact != null) {
                        controller.specialAttent(isChecked, contact);
                    } else if (memberDB != null) {
                        controller.specialAttent(isChecked, memberDB);
                    } else {
                        hideLoading();
                    }
                }
            });
            // Shows the locally cached choice until refreshByNet may replace it with the server
            // value.
            NoteSetDB showPhone = NoteSetDB.getShowPhone(memId);
            if (showPhone != null) {
                sharePhone.setConfigChecked(showPhone.showPhone());
            }
            if (memId.startsWith("+")) {
                sharePhone.setVisibility(View.GONE);
            } else {
                sharePhone.setOnConfigCheckChangeListener(new ConfigCheckLayout.OnConfigCheckChangeListener() {
                    @Override
                    public void onCheckedChanged(ConfigCheckLayout configLayout, boolean isChecked) {
                        // Marks the option as user-changed, so a late server config cannot
                        // overwrite this choice in refreshByNet.
                        showPhoneChanged = true;
                        showLoading();
                        new UserController(MoreActivity.this).setOtherShowPhone(memId, isChecked);
                    }
                });
            }

            initShowPPId();

            // Returns immediately for "+" ids, so phone contacts show only local state.
            getMemberConfig();
        }

        // The send-card and report entries are set for every profile, including the user's own.
        CommonItem3Util.setArrowTextEntry(sendCard,
                getString(R.string.send_card),
                "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SelectGroupMemberActivity.sendCard(MoreActivity.this, memId);
                    }
                });
        CommonItem3Util.setArrowTextEntry(jubaoCard,
                "投诉举报",
                "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JuBaoActivity.sendText(MoreActivity.this, memId);
                    }
                });
    }

    /**
     * Opens the company chooser; its result returns under REQ_CODE_SELECT_SHOW_PPID.
     */
    private final View.OnClickListener gotoSelectShowPPId = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ChooseShowComActivity.start(MoreActivity.this, REQ_CODE_SELECT_SHOW_PPID);
        }
    };

    /**
     * Current company card selection; kept across initShowPPId calls so a chooser result is not
     * replaced by the stored NoteSetDB value.
     */
    private ChooseShowComActivity.ComItem defaultCom;

    private void initShowPPId() {
        if (memId.startsWith("+")) {
            showPPId.setVisibility(View.GONE);
            return;
        }
        // The stored value is read only on the first call; later calls just redraw the row from
        // defaultCom.
        if (defaultCom == null) {
            NoteSetDB showPP = NoteSetDB.getShowPP(memId);
            // 若未设置分享名片，显示默认名片
            if (showPP == null || "0".equals(showPP.getShowPPId())) {
                // A stored id of "0" counts as not set, the same as a missing row.
                defaultCom = ChooseShowComActivity.ComItem.defaultCom(this);
            } else {
                defaultCom = new ChooseShowComActivity.ComItem(showPP.getShowPPName(), showPP.getShowPPId());
            }
        }
        CommonItem3Util.setArrowTextEntry(showPPId,
                getString(R.string.with_com_info),
                defaultCom.companyName,
                gotoSelectShowPPId);
    }

    private void initButton() {
        // No action button for unknown members, oneself or type 1, except "+" ids, which always
        // get the invite button; for example type 1 with a "+" id still shows invite.
        if (memberDB == null || memberDB.isMySelf() || from == 1) {
            if (memId.startsWith("+")) {//非会员
                button.setVisibility(View.VISIBLE);
                button.setText(R.string.invite_reg);
                button.setTextColor(getResources().getColor(R.color.login_btn_bg));
                button.setBackgroundResource(R.drawable.selector_btn_stroke);
                button.setOnClickListener(remindMsg);
            }
            return;
        }
        button.setVisibility(View.VISIBLE);
        // Type 2 means the screen was opened from a friend request, so the button accepts it.
        if (from == 2) {//查看加好友请求
            button.setText(R.string.agree_fri_req);
            button.setTextColor(getResources().getColor(R.color.login_btn_bg));
            button.setBackgroundResource(R.drawable.selector_btn_stroke);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The "id" extra is passed only by fromNameCard, so a null id makes the tap do
                    // nothing.
                    String id = getIntent().getStringExtra("id");
                    if (id != null) {
                        // Kept in the field so the add-friend reply in updateView can finish the
                        // acceptance.
                        msgDB = ChatMsgDB.queryById(id);
                        if (msgDB != null) {
                            NewFriActivity.agreeFri(MoreActivity.this, msgDB);
                            // The result is set as soon as acceptance starts, before any server
                            // reply.
                            setResult(RESULT_OK);
                        }
                    }
                }
            });
        } else {//聊天，查看
            // memberDB is non-null here because the null case returned above.
            if (memberDB.isFriend()) {
                button.setText(R.string.del_fri);
                button.setBackgroundResource(R.drawable.selector_btn_stroke_red);
                button.setTextColor(getResources().getColor(R.color.btn_stroke_red));
                button.setOnClickListener(delFri);
            } else {
                button.setText(R.string.add_fri);
                button.setTextColor(getResources().getColor(R.color.login_btn_bg));
                button.setBackgroundResource(R.drawable.selector_btn_stroke);
                button.setOnClickListener(gotoAddFri);
            }
        }
    }

    private void initView() {
        noteName = findViewById(R.id.noteName);
        sendCard = findViewById(R.id.sendCard);
        jubaoCard = findViewById(R.id.jubao);
        specialAttent = findViewById(R.id.specialAttent);
        sharePhone = findViewById(R.id.sharePhone);
        showPPId = findViewById(R.id.showPPId);
        button = findViewById(R.id.button);
    }

    /**
     * Reuses the stored phone contact, or creates and saves one whose name is the "name" extra,
     * which is null when the screen is opened through fromNameCard.
     */
    private void queryOrNew(Intent intent) {
        contact = PhonePerson.query(memId);
        if (contact == null) {
            contact = new PhonePerson();
            contact.setPhone(memId);
            contact.setName(intent.getStringExtra("name"));
            contact.save();
        }
    }

    /**
     * 3509 is the company chooser; 3510, used as a literal, is the note editor.
     */
    final static int REQ_CODE_SELECT_SHOW_PPID = 3509;
    /**
     * These flags record options changed on this screen, which refreshByNet must then leave alone.
     */
    private boolean showPhoneChanged = false;
    private boolean showPPIdChanged = false;
    private boolean notDisturbChanged = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CODE_SELECT_SHOW_PPID && resultCode == RESULT_OK) {
            // On RESULT_OK the data intent is expected to be present.
            ChooseShowComActivity.ComItem newObj = data.getParcelableExtra("object");
            if (newObj != null) {
                // Compared before defaultCom is replaced: an old id "0" and a new id "12" give
                // true and send a request, while picking the same id sends nothing.
                showPPIdChanged = !newObj.ppId.equals(defaultCom.ppId);
                defaultCom = newObj;
                // defaultCom is now non-null, so initShowPPId only redraws the label.
                initShowPPId();
                if (showPPIdChanged) {
                    setNetShowPPId();
                }
            }
        } else if (requestCode == 3510 && resultCode == RESULT_OK) {
            // Shows the edited name and reports RESULT_FIRST_USER so the caller can tell that the
            // note changed.
            CommonItem3Util.setArrowTextContent(noteName, data.getStringExtra("name"));
            setResult(RESULT_FIRST_USER);
        }
    }

    /**
     * Loading is hidden when the friendSet reply arrives in updateView.
     */
    private void setNetShowPPId() {
        if (defaultCom != null) {
            showLoading();
            new UserController(MoreActivity.this).setOtherShowPPId(memId, defaultCom.ppId);
        }
    }

    @Override
    public boolean updateView(ZBServicePacket chatSerPacket, BaseTcpController controller) {
        JSONObject jsonObject = chatSerPacket.jsonObject;
        int callback = -1;
        // Translates server call names into local cases; any other name falls to default and
        // returns false, meaning the packet was not handled here.
        switch (chatSerPacket.getCallMethod()) {
            case "FriendsEditApp.DeleteFriend":
                callback = 0;
                break;
            case "AddFriendsApp.addfri":
                callback = 1;
                break;
            case "FriendsEditApp.specialAttent":
                callback = 3;
                break;
            case "FriendsEditApp.specialUnAttent":
                callback = 4;
                break;
            case "FriendsEditApp.friendSet":
                callback = 2;
                break;
        }
        switch (callback) {
            case 0:
                hideLoading();
                // Local deletion happens only when "info" equals the success text; any other text
                // just hides loading without a toast.
                if (jsonObject.has("info")) {
                    try {
                        String info = jsonObject.getString("info");
                        if (info.equals("成功")) {
                            // Removes the friend row, marks the member as not a friend, clears the
                            // one-to-one chat history, then closes with RESULT_OK.
                            DbOperation.deleteFriendById(memId);
                            if (memberDB != null) {
                                memberDB.setIsFriend(-1);
                            }
                            ChatMsgDbOperation.deleteSingleChatMessages(String.valueOf(memId));
                            ToastUtils.showToastShort(MoreActivity.this, R.string.del_fri_succ);
                            setResult(RESULT_OK);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.showToastShort(MoreActivity.this, R.string.del_fri_fail);
                }
                break;

            case 1://检验好友申请
                hideLoading();
                try {
                    if (Common.checkNetSuccess(jsonObject)) {
                        // An add-friend reply that was not started by this screen's agree button
                        // is consumed without touching the UI.
                        if (msgDB == null) {
                            return true;
                        }
                        button.setVisibility(View.GONE);
                        setResult(RESULT_OK);
                        NewFriActivity.agreeFriSuc(MoreActivity.this, msgDB);
                    } else {
                        ToastUtils.showToastShort(MoreActivity.this, R.string.agree_fri_req_fail);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 2:
                hideLoading();
                try {
                    if (Common.checkNetSuccess(jsonObject)) {
                        // The back method names which setting the reply confirms; the local cache
                        // is updated only after the server reports success.
                        switch (chatSerPacket.getBackMethod()) {
                            case "setppId":
                                // Saves whatever is selected now, which is the card sent by
                                // setNetShowPPId.
                                if (defaultCom != null) {
                                    NoteSetDB.saveShowPP(memId, defaultCom.ppId, defaultCom.companyName);
                                }
                                break;
                            case "setshowPhone":
                                NoteSetDB.saveShowPhone(memId, true);
                                break;
                            case "unsetshowPhone":
                                NoteSetDB.saveShowPhone(memId, false);
                                break;
                        }
                        ToastUtils.showToastShort(MoreActivity.this, R.string.set_succ);
                    } else {
                        ToastUtils.showToastShort(MoreActivity.this, R.string.set_fail);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Attention and unattention replies share spAttentRes, with a flag for the direction.
            case 3:
                spAttentRes(chatSerPacket, true);
                break;
            case 4:
                spAttentRes(chatSerPacket, false);
                break;
            default:
                return false;
        }
        return true;
    }

    private void spAttentRes(ZBServicePacket chatSerPacket, boolean attent) {
        // The back method carries the member id, so replies for other members return early and
        // leave loading as it is.
        if (!memId.equals(chatSerPacket.getBackMethod())) {
            return;
        }
        hideLoading();
        try {
            if (Common.checkNetSuccess(chatSerPacket.jsonObject)) {
                // Phone contacts are stored by phone and name, and members by their record,
                // matching how initData reads the initial state.
                if (memId.startsWith("+")) {
                    if (contact != null) {
                        if (attent) {
                            SpecialAttentVo.saveSpecialAttent(contact.getPhone(), contact.getName());
                        } else {
                            SpecialAttentVo.delete(memId);
                        }
                    }
                } else {
                    if (memberDB != null) {
                        if (attent) {
                            SpecialAttentVo.saveSpecialAttent(memberDB);
                        } else {
                            SpecialAttentVo.delete(memberDB);
                        }
                    }
                }
                ToastUtils.showToastShort(MoreActivity.this, attent ? R.string.add_attent_succ : R.string.cancel_attent_succ);
            } else {
                ToastUtils.showToastShort(MoreActivity.this, attent ? R.string.add_attent_fail : R.string.cancel_attent_fail);
                // On failure the switch returns to its previous state: a failed attention request
                // leaves it unchecked.
                specialAttent.initConfigChecked(!attent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Feeds the note editor for a member: the id is the memId and the type is 1.
     */
    private static class DZREditable implements EditActivity.Editable {

        private String noteName;
        private String memId;

        public DZREditable(String noteName, String memId) {
            this.noteName = noteName;
            this.memId = memId;
        }

        @Override
        public String dfText() {
            return noteName;
        }

        @Override
        public String editedId() {
            return memId;
        }

        @Override
        public int type() {
            return 1;
        }
    }

    /**
     * Feeds the note editor for a phone contact: the id is the phone number and the type is 3.
     */
    private static class PContactEditable implements EditActivity.Editable {

        private String noteName;
        private String phone;

        public PContactEditable(String noteName, String phone) {
            this.noteName = noteName;
            this.phone = phone;
        }

        @Override
        public String dfText() {
            return noteName;
        }

        @Override
        public String editedId() {
            return phone;
        }

        @Override
        public int type() {
            return 3;
        }
    }

    /**
     * Applies the server config to the UI and to local caches, skipping options changed during
     * this visit; for example showphone "1" checks sharing and saves true.
     */
    private void refreshByNet() {
        if (config != null) {
            if (!showPhoneChanged) {
                boolean b = "1".equals(config.showphone);
                sharePhone.initConfigChecked(b);
                NoteSetDB.saveShowPhone(memId, b);
            }
            // A null ppId means the server sent no card, so the current selection and cache stay
            // as they are.
            if (!showPPIdChanged && config.ppId != null) {
                if ("0".equals(config.ppId)) {
                    defaultCom = ChooseShowComActivity.ComItem.defaultCom(this);
                } else {
                    defaultCom = new ChooseShowComActivity.ComItem(config.ppName, config.ppId);
                }
                CommonItem3Util.setArrowTextEntry(showPPId,
                        getString(R.string.with_com_info),
                        defaultCom.companyName,
                        gotoSelectShowPPId);
                NoteSetDB.saveShowPP(memId, config.ppId, config.ppName);
            }
            if (!notDisturbChanged) {
                boolean isDis = "1".equals(config.notdisturb);
                // Do-not-disturb is written only when the server value differs from the local one.
                if (DbOperation.unableToDisturb(0, memId) != isDis) {
                    DbOperation.setPersonDistrubRec(memId, isDis);
                }
            }
        }
    }

    /**
     * 获取与该好友之间的设置
     */
    private void getMemberConfig() {
        //非会员没有设置好友备注、特别关注、免打扰、会话置顶等功能，统一处理
        if (memId.startsWith("+")) {
            return;
        }
        // Sends the session token, the user's own id and the friend's id; the server returns a
        // list, and only its first entry is used.
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", Common.getToken());
        map.put("memId", Common.getUserMemIdStr());
        map.put("friId", memId);
        OkHttpUtils2.shareInstance().post2MemberProxy("/api/friend/getMemberConfig", map, new OkHttpUtils2.HttpResponse() {
            @Override
            public void onResponseSuc(String responseStr) throws IOException {
                // Parsing runs inside the HTTP callback, and the view update is posted to the UI
                // thread because it touches views.
                final List<Config> res = HttpDataOp.getListObjectNoSaving(Config.class, responseStr, "result");
                // An empty result leaves the cached values on screen.
                if (res.size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            config = res.get(0);
                            refreshByNet();
                        }
                    });
                }
            }

            @Override
            public boolean onFailure(Request request, IOException e) {
                return false;
            }
        });
    }

    /**
     * Server-side settings for the pair; the flag fields are strings where "1" means on, and
     * refreshByNet reads every field except note.
     */
    public static class Config {
        //所属企业ID
        public String ppId;
        public String ppName;
        //好友备注
        public String note;
        //朋友之间是否显示手机号
        public String showphone;
        //免打扰
        public String notdisturb;
    }
}
