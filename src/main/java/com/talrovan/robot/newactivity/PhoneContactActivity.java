/*
 * Shows the phone book as a categorized list and asks the server which of its numbers belong to
 * members. getLocalData builds category data from PhoneContact2's list. getRemoteData sends every
 * contact in orignData as two comma-joined strings, numbers with zone prefix and names. The reply
 * reaches updateView, which saves each match on a worker thread, records non-friends, then calls
 * doLoad(false). addMode, read from the launching intent before the adapter is built, chooses
 * between the plain adapter and one whose rows carry an invite or add button.
 */
package com.talrovan.robot.newactivity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrovan.robot.R;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.CommonItem3Util;
import com.talrovan.robot.common.utils.HttpDataOp;
import com.talrovan.robot.common.utils.PhoneContact2;
import com.talrovan.robot.controller.BaseTcpController;
import com.talrovan.robot.controller.MatchPhoneContactsController;
import com.talrovan.robot.newactivity.base.CategoryActivity;
import com.talrovan.robot.newactivity.chat.NameCardActivity;
import com.talrovan.robot.newactivity.chat.PhoneCardActivity;
import com.talrovan.robot.newactivity.chat.SendFriReqActivity;
import com.talrovan.robot.newdb.FriendVo;
import com.talrovan.robot.newdb.NoFriMemberDB;
import com.talrovan.robot.newdb.PhoneContactVo;
import com.talrovan.robot.view.activity.chat.ChatActivity;
import com.zb.client.poco.ZBServicePacket;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 手机通讯录: the phone's contacts, matched to members by the server (api.friend.FindT). Browsing
 * (start) opens a contact's card; adding (addPhoneContact) puts a button on each row: invite a
 * non-member by SMS, send a member a friend request.
 */
public class PhoneContactActivity extends CategoryActivity {

    /**
     * Intent extra set only by addPhoneContact; when it is absent the screen opens in browse mode.
     */
    private static final String EXTRA_ADD = "add";
    /**
     * Request code that links the permission request to onContactsPermitted through the
     * annotation.
     */
    private static final int RC_READ_CONTACTS = 26;

    private boolean addMode;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, PhoneContactActivity.class));
    }

    public static void addPhoneContact(Activity activity) {
        Intent intent = new Intent(activity, PhoneContactActivity.class);
        intent.putExtra(EXTRA_ADD, true);
        activity.startActivity(intent);
    }

    @Override
    protected void init() {
        // read before super.init(), which builds the adapter
        addMode = getIntent().getBooleanExtra(EXTRA_ADD, false);
        super.init();
        setAppHeaderComponentTitle(R.string.phone_contact_list);
        // friend states may change on the screens opened from here
        setResumeRefresh(true);
        // When the permission is missing it is requested here; EasyPermissions runs the method
        // annotated with RC_READ_CONTACTS once the grant reaches it.
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.READ_CONTACTS)) {
            EasyPermissions.requestPermissions(this, getString(R.string.read_contacts_permission), RC_READ_CONTACTS,
                    Manifest.permission.READ_CONTACTS);
        }
    }

    /**
     * Loads again after the grant so the phone book can be read.
     */
    @AfterPermissionGranted(RC_READ_CONTACTS)
    private void onContactsPermitted() {
        doLoad();
    }

    @Override
    protected List<? extends Item> getLocalData() {
        return generateCategoryData(new PhoneContact2(this).getList());
    }

    /**
     * Sends the numbers (and names) of the phone book for matching; the reply comes to updateView.
     */
    @Override
    protected void getRemoteData() {
        StringBuilder phones = new StringBuilder();
        StringBuilder names = new StringBuilder();
        // orignData may be null; in that case nothing is collected and no request is sent.
        if (orignData != null) {
            for (Item i : orignData) {
                if (i instanceof PhoneContact2.ContactVo) {
                    PhoneContact2.ContactVo vo = (PhoneContact2.ContactVo) i;
                    // Numbers and names are appended in the same order and joined by commas, and
                    // numbers without "+" gain "+86". For example, two contacts give
                    // "+8613800000000,+8613900000000" and "A,B".
                    phones.append(phones.length() > 0 ? "," : "").append(vo.getPhoneWithPrefix());
                    names.append(names.length() > 0 ? "," : "").append(vo.getName());
                }
            }
        }
        // No contacts means nothing to match, so the indicator is cleared and no request goes out.
        if (phones.length() == 0) {
            hideLoading();
            return;
        }
        showLoading();
        new MatchPhoneContactsController(this).mathChPhoneContacts(phones.toString(), names.toString());
    }

    @Override
    public boolean updateView(ZBServicePacket packet, BaseTcpController controller) {
        // Returns false for replies to other methods and true for this one, even when it failed.
        if (!RxEvents.MATCH_PHONE_CONTACTS.getId().equals(packet.getBackMethod())) {
            return false;
        }
        // Hidden before parsing, so an unsuccessful reply or a parse error does not leave the
        // indicator showing.
        hideLoading();
        try {
            if (Common.checkNetSuccess(packet.jsonObject)) {
                final List<PhoneContactVo> matched = HttpDataOp.getListObjectNoSaving(PhoneContactVo.class,
                        packet.jsonObject.getJSONObject("params").toString(), "result");
                // Built on this thread before the worker starts, so the worker reads this map and
                // not orignData.
                final Map<String, String> names = phoneNames();
                // The database writes for every match run off the UI thread, and doLoad(false) is
                // called only after all of them.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (PhoneContactVo vo : matched) {
                            vo.saveAsPhoneDZRDB();
                            // members met in the phone book that are no friend yet show up under new friends
                            if (!vo.isMySelf() && !FriendVo.isFriend(vo.getMemId())) {
                                // Looks the name up by getSimplePhone, which drops the first three
                                // characters of a "+" number, to match the phone-book numbers
                                // stored without a zone code. For example, "+8613800000000" finds
                                // "13800000000"; a miss gives a null name.
                                NoFriMemberDB.savePhoneRecord(vo.getMemId(), names.get(vo.getSimplePhone()));
                            }
                        }
                        doLoad(false);
                    }
                }).start();
            }
        } catch (Exception e) {
            // Parse errors are only logged, and the packet still counts as handled.
            e.printStackTrace();
        }
        return true;
    }

    /** Phone-book name by number as read (without the zone code). */
    private Map<String, String> phoneNames() {
        // If two contacts share a number, the name read last wins.
        Map<String, String> names = new HashMap<>();
        if (orignData != null) {
            for (Item i : orignData) {
                if (i instanceof PhoneContact2.ContactVo) {
                    names.put(((PhoneContact2.ContactVo) i).getPhone(), ((PhoneContact2.ContactVo) i).getName());
                }
            }
        }
        return names;
    }

    @Override
    protected CategoryAdapter getAdapter() {
        // Browse mode uses the stock adapter, and rows open through onEntryClick.
        if (!addMode) {
            return new CategoryAdapter();
        }
        return new CategoryAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Category headers keep the default view; only entry rows get the state button.
                if (getItemViewType(position) != ENTRY) {
                    return super.getView(position, convertView, parent);
                }
                // convertView is reused, and a new listener is bound for each position, so a
                // recycled row acts on its current contact.
                View v = convertView != null ? convertView
                        : LayoutInflater.from(PhoneContactActivity.this).inflate(getEntryView(), parent, false);
                final PhoneContact2.ContactVo vo = (PhoneContact2.ContactVo) data.get(position);
                CommonItem3Util.initInvitePhoneVH(v, vo, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onStateButton(vo);
                    }
                });
                return v;
            }
        };
    }

    /** 邀请 a non-member by SMS, 添加 a member who is no friend yet. */
    private void onStateButton(PhoneContact2.ContactVo vo) {
        // Any other state leaves the button without effect.
        switch (vo.getFriendState()) {
            case CommonItem3Util.STATE_INVITE:
                // Invites the number as the phone book holds it.
                ChatActivity.MessageReminder(this, vo.getPhone());
                break;
            case CommonItem3Util.STATE_ADD:
                // Uses the member id from the matched member record.
                SendFriReqActivity.start(this, vo.getMemberDB().getMemId());
                break;
        }
    }

    @Override
    protected void onEntryClick(int position) {
        Item item = (Item) adapter.getItem(position);
        if (item instanceof PhoneContact2.ContactVo) {
            PhoneContact2.ContactVo vo = (PhoneContact2.ContactVo) item;
            // A matched member opens the member card by id; a contact with no member record opens
            // the local phone card.
            if (vo.getMemberDB() != null) {
                NameCardActivity.detailInfo(this, vo.getMemberDB().getMemId());
            } else {
                PhoneCardActivity.detailInfo(this, vo);
            }
        }
    }

    @Override
    protected int getEntryView() {
        return R.layout.common_item3_publicfragment;
    }

    @Override
    protected int getCategoryView() {
        return R.layout.item_zonecode_category;
    }

    @Override
    protected boolean pullRefreshable() {
        return true;
    }

    @Override
    protected String emptyHintContent() {
        return getString(R.string.no_phone_contact);
    }
}
