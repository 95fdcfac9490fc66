/*
 * Contacts home screen: the first list row is a header of entry points, and the rows below it are
 * partners from recent single chats read from the local database. The header offers my company
 * (with structure, attention and outer sub-entries), friends, special attention, phone contacts
 * and new friends with an unread-request badge. The list base class gets rows from getLocalData
 * and draws them through getAdapter. Two local broadcasts, registered in init and removed in
 * onDestroy, either store a new unread count or reload the rows. Focus on the search box hides the
 * header entries, and losing focus shows them again.
 */
package com.talrovan.robot.newactivity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.CommonItem3Util;
import com.talrovan.robot.common.utils.dbopration.DbOperation;
import com.talrovan.robot.interfaces.Callback;
import com.talrovan.robot.newactivity.PhoneContactActivity;
import com.talrovan.robot.newactivity.base.CategoryActivity;
import com.talrovan.robot.newactivity.base.ListActivity;
import com.talrovan.robot.newadapter.base.BaseRobotAdapter;
import com.talrovan.robot.newdb.CloudCompanyVo;
import com.talrovan.robot.newdb.DZRMemberDB;
import com.talrovan.robot.newdb.LatestChatDB;
import com.talrovan.robot.newdb.PhonePerson;
import com.talrovan.robot.view.customeview.SearchLayout;

import java.util.ArrayList;
import java.util.List;

public class ContactListActivity4 extends ListActivity<ListActivity.Searchable, CategoryActivity.Item> implements SearchLayout.OnSearchFocusListener {

    /**
     * Intent extra key under which start passes the unread friend-request count.
     */
    private static final String EXTRA_UNREAD_FRIREQ = "count";
    /**
     * The one header item for the list. Its flags decide what the header row shows each time the
     * row is bound.
     */
    private ContactHead headData = new ContactHead();
    /**
     * Starts from the intent extra and is replaced by "upd.freq" broadcasts. It is written to the
     * new-friend badge only when the header view is first set up.
     */
    private int unreadFriReq;
    private UpdateReceiver receiver;
    private String comPPId;
    private String comName;
    /**
     * Set in onPause so that onResume refreshes the adapter only when returning from a real pause,
     * not on the first resume.
     */
    private boolean paused = false;

    public static void start(Context from, int unreadFriReq) {
        Intent intent = new Intent(from, ContactListActivity4.class);
        intent.putExtra(EXTRA_UNREAD_FRIREQ, unreadFriReq);
        from.startActivity(intent);
    }

    @Override
    public void init() {
        super.init();

        // The company id as a string is what the EmployeeListActivity entries in the header
        // receive.
        comPPId = String.valueOf(Common.getMyCom());
        CloudCompanyVo myCompany = DbOperation.getPublicById(Common.getMyCom());
        // With no local record for the company, a fixed display name is used instead.
        if (myCompany != null) {
            comName = myCompany.getPubActName();
        } else {
            comName = "airEC云企业中心演示号";
        }

        initHeaderBar();

        unreadFriReq = getIntent().getIntExtra(EXTRA_UNREAD_FRIREQ, 0);

        registReceiver();
    }

    @Override
    protected void initSearchEdit() {
        super.initSearchEdit();
        searchLayout.setSearchListener(this);
    }

    @Override
    public void onSearchFocus() {
        // Scrolls to the top, then posts the header change to the list's message queue, so it runs
        // after this callback returns instead of inline.
        listView.setSelection(0);
        listView.post(new Runnable() {
            @Override
            public void run() {
                headData.hideHeads();
            }
        });
    }

    @Override
    public void onSearchLose() {
        listView.setSelection(0);
        listView.post(new Runnable() {
            @Override
            public void run() {
                headData.showHeads();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first lets the search layout close itself; the screen closes only if search does
        // not use the key.
        if (!searchLayout.consumeBackKey()) {
            super.onBackPressed();
        }
    }

    private void initHeaderBar() {
        setAppHeaderComponentTitle(R.string.phone_contact_list);
        getAppHeaderComponent().setOkText(getString(R.string.add_fri));

        getAppHeaderComponent().setCallback(new Callback() {
            @Override
            public void call(Object param) {
                AddFriActivity.start(ContactListActivity4.this);
            }
        });
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_contactlist4;
    }

    @Override
    protected boolean hasHead() {
        return true;
    }

    @Override
    protected BaseRobotAdapter getAdapter() {
        // Row type 0 is the header, inflated only when no recycled view is given. Every other row
        // is cast to CommonItem3Util.Employee, so each object from getLocalData must be one.
        return new Adapter() {
            @Override
            public View _getView(int position, View v, ViewGroup parent) {
                if (getItemViewType(position) == 0) {
                    if (v == null) {
                        v = LayoutInflater.from(ContactListActivity4.this).inflate(getHeadView(), parent, false);
                    }
                    headData.initViewHolder(v);
                } else {
                    CommonItem3Util.Employee info = (CommonItem3Util.Employee) getItem(position);
                    v = CommonItem3Util.initEmployeeVH(ContactListActivity4.this, v, parent, info).self;
                }

                return v;
            }
        };
    }

    @Override
    protected int getHeadView() {
        return R.layout.head_contactlist4;
    }

    @Override
    protected int getEntryView() {
        return R.layout.new_item_person2;
    }

    @Override
    protected void getRemoteData() {
        // none
    }

    @Override
    protected List<? extends Searchable> getLocalData() {
        return queryLatestFris();
    }

    /**
     * Builds rows in the order given by LatestChatDB.queryLatestSingle. A member id starting with
     * "+" is looked up as a phone contact, any other id as a member. Ids with no local record are
     * skipped, so three recent chats where one person is missing give two rows.
     */
    public static List<Searchable> queryLatestFris() {
        List<Searchable> sea = new ArrayList<>();
        for (LatestChatDB latest : LatestChatDB.queryLatestSingle()) {
            String memId = latest.getSingleMemId();
            if (memId.startsWith("+")) {
                // phone member
                PhonePerson p = PhonePerson.query(memId);
                if (p != null) {
                    sea.add(p);
                }
            } else {
                DZRMemberDB member = DZRMemberDB.queryByMemId(memId);
                if (member != null) {
                    sea.add(member);
                }
            }
        }
        return sea;
    }

    @Override
    public ContactHead getHeadData() {
        return headData;
    }

    /**
     * Unregisters with the same LocalBroadcastManager used in registReceiver and clears the field,
     * so a second destroy does nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private void registReceiver() {
        receiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("upd.freq");
        filter.addAction("upd.lfri");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    /**
     * Static so other components can push a new unread count. The broadcast goes through
     * LocalBroadcastManager and only reaches receivers in this process.
     */
    public static void notifyUnreadFriReq(Context context, int unreadFriReq) {
        Intent intent = new Intent();
        intent.setAction("upd.freq");
        intent.setPackage(context.getPackageName());
        intent.putExtra("unread", unreadFriReq);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Asks any open contacts screen to reload its recent-chat rows.
     */
    public static void notifyLatestFri(Context context) {
        Intent intent = new Intent();
        intent.setAction("upd.lfri");
        intent.setPackage(context.getPackageName());

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Null items are ignored. Only members and phone contacts open a card; any other item, such as
     * the header, does nothing.
     */
    @Override
    protected void onEntryClick(int position) {
        Object item = adapter.getItem(position);
        if (item == null) {
            return;
        }

        if (item instanceof DZRMemberDB) {
            NameCardActivity.detailInfo(this, ((DZRMemberDB) item).getMemId());
        } else if (item instanceof PhonePerson) {
            PhoneCardActivity.detailInfo(this, ((PhonePerson) item).toGroupVo());
        }
    }

    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            // "upd.freq" stores the count and redraws. "upd.lfri" starts the base class's load
            // thread, which queries the recent friends again.
            switch (intent.getAction()) {
                case "upd.freq":
                    unreadFriReq = intent.getIntExtra("unread", 0);
                    adapter.notifyDataSetChanged();
                    break;

                case "upd.lfri":
                    startLoadThread();
                    break;
            }
        }
    }

    /**
     * Rebinds rows after a pause so that data changed on other screens, such as names or badges,
     * shows up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (paused) {
            paused = false;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Header row item. It is not a category and returns empty content and pinyin text. headshow
     * controls whether the entry block is visible, and each toggle rebinds the list.
     */
    private class ContactHead implements CategoryActivity.Item {

        private boolean headshow = true;
        private View heads;

        private boolean comCategoryShow = false;

        public void hideHeads() {
            headshow = false;
            adapter.notifyDataSetChanged();
        }

        public void showHeads() {
            headshow = true;
            adapter.notifyDataSetChanged();
        }

        public void hideComCategory() {
            comCategoryShow = false;
            adapter.notifyDataSetChanged();
        }

        public void showComCategory() {
            comCategoryShow = true;
            adapter.notifyDataSetChanged();
        }

        @Override
        public void initViewHolder(View v) {
            // Listeners and labels are set up only on a view without a tag. A view tagged with any
            // object other than this header is rejected with an exception.
            if (v.getTag() == null) {
                // my com
                View tab1 = v.findViewById(R.id.myCom);
                CommonItem3Util.setItem(tab1, comName, R.drawable.mycom);
                final View myComLayout = v.findViewById(R.id.comLayout);
                v.findViewById(R.id.structure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EmployeeListActivity.start(ContactListActivity4.this, comPPId);
                    }
                });
                v.findViewById(R.id.attents).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EmployeeListActivity.start(ContactListActivity4.this, comPPId, 1);
                    }
                });
                v.findViewById(R.id.outers).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EmployeeListActivity.start(ContactListActivity4.this, comPPId, 2);
                    }
                });
                tab1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The my-company tab folds or unfolds its sub-entries by switching
                        // visibility between VISIBLE and GONE.
                        boolean isVisible = myComLayout.getVisibility() == View.VISIBLE;
                        myComLayout.setVisibility(isVisible ? View.GONE : View.VISIBLE);
                    }
                });

                // my fri
                View tab2 = v.findViewById(R.id.myFri);
                CommonItem3Util.setItem(tab2, R.string.dzr_fri, R.drawable.myfri);
                tab2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DZRFriActivity.start(ContactListActivity4.this);
                    }
                });

                // special attent
                View specAttent = v.findViewById(R.id.spcAttent);
                CommonItem3Util.setItem(specAttent, R.string.config_special_attent, R.drawable.spcattent);
                specAttent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SPAttentActivity.start(ContactListActivity4.this);
                    }
                });

                // phone contact
                View phoneFriView = v.findViewById(R.id.phContact);
                CommonItem3Util.setItem(phoneFriView, R.string.phone_contact_list, R.drawable.add_phone_fri);
                phoneFriView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PhoneContactActivity.start(ContactListActivity4.this);
                    }
                });

                // new fri
                final View newFri = v.findViewById(R.id.newFri);
                CommonItem3Util.setItem(newFri, R.string.new_fri, R.drawable.newfri);
                CommonItem3Util.setFriReq(newFri, unreadFriReq);
                newFri.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag passed on comes from the count currently shown on the badge,
                        // not from the unreadFriReq field.
                        boolean haveFreq = CommonItem3Util.getFriReq(newFri) > 0;
                        NewFriActivity.start(ContactListActivity4.this, haveFreq);
                    }
                });

                heads = v.findViewById(R.id.headsLayout);
            } else if (v.getTag() != this) {
                throw new IllegalArgumentException("head view not same");
            }

            // Runs on every bind, so hideHeads and showHeads take effect as soon as
            // notifyDataSetChanged rebinds the header.
            heads.setVisibility(headshow ? View.VISIBLE : View.GONE);
        }

        @Override
        public boolean isCategory() {
            return false;
        }

        @Override
        public String content() {
            return "";
        }

        @Override
        public String pinyinchar(Context context) {
            return "";
        }
    }
}
