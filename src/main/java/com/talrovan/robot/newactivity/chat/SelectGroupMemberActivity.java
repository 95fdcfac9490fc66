/*
 * Runs a contact picker screen used to start a group chat, add members to an existing group, or
 * choose recipients for shared content such as a card, location, cloud card or text. The static
 * launchers put an integer "type" (1 to 6, or none for a new group) and extras into the intent,
 * and init turns that type into mode flags, the title, the initial selection set and a static
 * share payload. A spinner switches the list fragment between friends, groups and companies that
 * are loaded on the first tap. Selection changes arrive as local "ntf.slt" broadcasts that refresh
 * the summary text and the submit button. Submitting joins the selected ids and sends them through
 * a controller, and updateView finishes the screen when the server's reply matches.
 */
package com.talrovan.robot.newactivity.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talrovan.robot.R;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.HttpDataOp;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.controller.AddOrDeleteGroupMemberController;
import com.talrovan.robot.controller.BaseTcpController;
import com.talrovan.robot.controller.ContactSelectListController;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.customeview.SearchLayout;
import com.talrovan.robot.vo.ChatShareLinkVo;
import com.talrovan.robot.vo.MapLocationInfoVo;
import com.squareup.okhttp.Request;
import com.zb.client.poco.ZBServicePacket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectGroupMemberActivity extends BaseActivity {
    private SelectReceiver receiver;

    /**
     * Current list source: "0" means the friends list, "1" means group chats, and any other value
     * is a company ppId. The search box and the spinner listener both read it.
     */
    private String selectComId = "0";
    private Spinner spinner;
    /**
     * Backed by coms, so items that requestComList appends show up after notifyDataSetChanged.
     */
    private ChooseShowComActivity.ComAdapter adapter;
    private List<ChooseShowComActivity.ComItem> coms = new ArrayList<>();
    private Button button;
    /**
     * Stays false until the company list request returns a parsed, non-null list. Until then, taps
     * on the spinner load companies instead of opening it.
     */
    private boolean requested = false;
    private boolean isAdd = false;
    private boolean isStart = false;
    private boolean isSend = false;
    private String friId;
    private String cloudId;
    private String groupId;
    private TextView tvSelected;
    /**
     * Static share payload built in init for send modes 3 to 6 and cleared in onDestroy.
     */
    public static ChatShareLinkVo shareContent;


    /**
     * Starts with no "type" extra, so init reads type 0 and runs in create-group mode.
     */
    public static void createGroup(Context context) {
        Intent intent = new Intent(context, SelectGroupMemberActivity.class);
        context.startActivity(intent);
    }

    /**
     * Add-members mode (type 1). The current member ids go in as a string list under "memId", the
     * group id under "id", and the result comes back through requestCode.
     */
    public static void addGroupMem(Activity activity, String id, ArrayList<String> members, int requestCode) {
        Intent intent = new Intent(activity, SelectGroupMemberActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("memId", members);
        intent.putExtra("id", id);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startGroup(Context context, String memId) {
        Intent intent = new Intent(context, SelectGroupMemberActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("memId", memId);
        context.startActivity(intent);
    }

    public static void sendCard(Context context, String memId) {
        Intent intent = new Intent(context, SelectGroupMemberActivity.class);
        intent.putExtra("type", 3);
        intent.putExtra("memId", memId);
        context.startActivity(intent);
    }

    public static void sendLoc(Context context, MapLocationInfoVo info) {
        Intent intent = new Intent(context, SelectGroupMemberActivity.class);
        intent.putExtra("type", 4);
        intent.putExtra("shr.loc", info);
        context.startActivity(intent);
    }

    public static void sendCloudCard(Context context, String cloudId) {
        Intent intent = new Intent(context, SelectGroupMemberActivity.class);
        intent.putExtra("type", 5);
        intent.putExtra("ppId", cloudId);
        context.startActivity(intent);
    }

    public static void sendText(Context context, String content) {
        Intent intent = new Intent(context, SelectGroupMemberActivity.class);
        intent.putExtra("type", 6);
        intent.putExtra("content", content);
        context.startActivity(intent);
    }

    @Override
    protected void init() {
        setContentView(R.layout.activity_selectgroupmember);
        super.init();
        // Mapping of types: 1 adds members, 2 starts a group with one friend, 3 to 6 send a card,
        // location, cloud card or text. Any other value, including the missing-extra default 0,
        // creates a group.
        int type = getIntent().getIntExtra("type", 0);
        isAdd = type == 1;
        isStart = type == 2;
        boolean isSendCard = type == 3;
        boolean isSendLoc = type == 4;
        boolean isSendCloud = type == 5;
        boolean isSendText = type == 6;
        isSend = isSendCard || isSendLoc || isSendCloud || isSendText;
        friId = getIntent().getStringExtra("memId");
        cloudId = getIntent().getStringExtra("ppId");
        if (isSendCard) {
            if(this.friId != null) {
                shareContent = ChatShareLinkVo.newCardShare(this.friId);
            }
        } else if (isSendLoc) {
            MapLocationInfoVo info = getIntent().getParcelableExtra("shr.loc");
            if (info != null) {
                shareContent = ChatShareLinkVo.newLocationShare(info);
            }
        } else if (isSendCloud) {
            if (this.cloudId != null) {
                shareContent = ChatShareLinkVo.newCloudCardShare(this.cloudId);
            }
        } else if (isSendText) {
            String txt = getIntent().getStringExtra("content");
            // A missing text extra becomes an empty string, so text mode always gets a payload.
            // Modes 3 to 5 leave shareContent untouched when their extra is absent.
            shareContent = ChatShareLinkVo.newTextShare(txt == null ? "" : txt);
        }

        if (isSendCard || isSendCloud) {
            getAppHeaderComponent().setTitleText(getString(R.string.send_card));
        } else if (isSendLoc) {
            getAppHeaderComponent().setTitleText(getString(R.string.send_location));
        } else if (isSendText) {
            getAppHeaderComponent().setTitleText(getString(R.string.chat_content_dialog_transpond));
        } else {
            getAppHeaderComponent().setTitleText(getString(isAdd ? R.string.add_new_grp_mem : R.string.start_group));
        }
        // Seed set for the selection singleton: the existing members in add mode, otherwise the
        // current user, plus the chosen friend in start mode.
        HashSet<String> of = new HashSet<>();
        if (isAdd) {
            List<String> ids = getIntent().getStringArrayListExtra("memId");
            of.addAll(ids);
        } else {
            of.add(Common.getUserMemIdStr());
            if (isStart) {
                of.add(friId);
            }
        }
        SelectedMemberActivity.Selected.INSTANCE.init(of);
        if (isAdd) {
            groupId = getIntent().getStringExtra("id");
        }
        SearchLayout search = findViewById(R.id.searchLayout);
        search.overrideClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search target follows the spinner choice. Friends open friend search, group
                // chats have no search, and a company opens employee search for that ppId.
                switch (selectComId) {
                    case "0":
                        SearchActivity.gotoSearchSelectFri(SelectGroupMemberActivity.this);
                        break;
                    case "1":
                        break;
                    default:
                        SearchActivity.gotoSearchSelectEmp(SelectGroupMemberActivity.this, selectComId, false);
                        break;
                }
            }
        });
        spinner = findViewById(R.id.spinner);
        spinner.setVisibility(View.VISIBLE);
        button = findViewById(R.id.commit);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commit();
            }
        });
        tvSelected = findViewById(R.id.tvSelected);
        // The spinner was made VISIBLE just above, so this check passes and the spinner is always
        // prepared.
        if (spinner.getVisibility() != View.GONE) {
            prepareSpinner();
        }
        // The first fragment is the friends list, which matches the initial selectComId "0" and
        // the first spinner item.
        initFirstFragment();
        View bar = findViewById(R.id.gotoDelete);
        // Send modes hide the bar that opens the list of selected members.
        if (isSend) {
            bar.setVisibility(View.GONE);
        } else {
            bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SelectedMemberActivity.start(SelectGroupMemberActivity.this);
                }
            });
        }
        regist();
    }

    private void initFirstFragment() {

        // Uses add rather than replace because the container is empty at this point. Later
        // switches in the spinner listener replace this fragment.
        SelectDZRFriFragment fragment = SelectDZRFriFragment.newInstance(isSend);
        getSupportFragmentManager().beginTransaction().add(R.id.containter, fragment).commit();
    }

    private void prepareSpinner() {
        // The two fixed entries use the pseudo ids "0" and "1". Companies fetched later are
        // appended after them.
        ChooseShowComActivity.ComItem peopleItem = new ChooseShowComActivity.ComItem(getString(R.string.dzr_fri), "0");
        ChooseShowComActivity.ComItem groupItem = new ChooseShowComActivity.ComItem(getString(R.string.group_chat), "1");
        coms.add(peopleItem);
        coms.add(groupItem);
        // Always 2 here. It is passed to requestComList as the index where the fetched companies
        // start.
        int initCount = coms.size();
        adapter = new ChooseShowComActivity.ComAdapter() {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // The drop-down row reuses the normal row view and is widened to at least the
                // screen width in pixels.
                View view1 = super.getView(position, convertView, parent);
                Display display = getWindowManager().getDefaultDisplay();
                Point outPoint = new Point();
                display.getSize(outPoint);
                view1.setMinimumWidth(outPoint.x);
                return view1;
            }
        };
        adapter.setComs(coms);
        spinner.setAdapter(adapter);
        spinner.setClickable(false);
        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
// 只处理单击事件(ACTION_UP)
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The first tap fetches companies, and the response opens the spinner. Once a
                    // list has loaded, later taps open it directly. Returning true consumes every
                    // touch, so the spinner never opens on its own.
                    if (!requested) {
                        showLoading();
                        requestComList(initCount);
                    } else {
                        v.performClick();
                    }
                }
                return true;
            }
        });
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int pos = position;
                ChooseShowComActivity.ComItem com = (ChooseShowComActivity.ComItem) adapter.getItem(pos);
                String ppId = com.ppId;
                // Items without a ppId are ignored, and selectComId keeps its previous value.
                if (ppId == null) {
                    return;
                }
                // Choosing the item that is already selected does nothing, so the fragment is not
                // rebuilt.
                if (!selectComId.equals(ppId)) {
                    selectComId = ppId;
                    switch (ppId) {
                        case "0":
                            SelectDZRFriFragment fragment = SelectDZRFriFragment.newInstance(isSend);
                            getSupportFragmentManager().beginTransaction().replace(R.id.containter, fragment).commit();
                            break;
                        case "1":
                            SelectGroupFragment fragment2 = SelectGroupFragment.newInstance(isSend);
                            getSupportFragmentManager().beginTransaction().replace(R.id.containter, fragment2).commit();
                            break;
                        default:
                            // A company entry shows that company's employees, passing its ppId and
                            // name along with the send flag.
                            SelectEmpListFragment fragment3 = SelectEmpListFragment.newInstance(com.ppId, com.companyName, isSend);
                            getSupportFragmentManager().beginTransaction().replace(R.id.containter, fragment3).commit();
                            break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static payload stops a later launch in a non-send mode, which never sets
        // it, from seeing this screen's content.
        shareContent = null;
        unregist();
        // Releases the shared selection singleton that init seeded, after the receiver is gone so
        // no refresh reads it.
        SelectedMemberActivity.Selected.INSTANCE.release();
    }

    private void regist() {
        receiver = new SelectReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ntf.slt");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        // The idle handler runs once, because returning false removes it. It broadcasts a refresh
        // after the first layout pass, so the count and button state are filled in before any
        // selection changes.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                refreshSelectCount(SelectGroupMemberActivity.this);
                return false;
            }
        });
    }

    private void unregist() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public static final String NOTIFY_SENDER_SELF = "999999";

    /**
     * Static so that any component holding a Context can trigger a refresh. Delivery goes through
     * the local broadcast action "ntf.slt", and only a registered SelectReceiver reacts.
     */
    public static void refreshSelectCount(Context context) {
        Intent intent = new Intent(context, SelectReceiver.class);
        intent.setAction("ntf.slt");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    class SelectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Recomputes the whole summary on every broadcast instead of applying a delta.
            tvSelected.setText(makeText());
            int personCount = SelectedMemberActivity.Selected.selectedDZRCount();
            // With 3 people selected, the button reads the submit string followed by "(3/99)". It
            // stays disabled while the count is 0.
            button.setText(getString(R.string.submit) + "(" + personCount + "/99)");
            button.setEnabled(personCount > 0);
        }

        /**
         * Lists selected groups first, then people. Type 2 entries use the employee name, type 3
         * entries use the contact's main name, and any other type is skipped. The result keeps a
         * trailing separator: one group "A" and one employee "B" give "A, B, ".
         */
        private String makeText() {
            StringBuilder builder = new StringBuilder();
            for (SelectedMemberActivity.Group group : SelectedMemberActivity.Selected.INSTANCE.dpts.keySet()) {
                String name = group.name();
                builder.append(name).append(", ");
            }
            for (SelectedMemberActivity.Person key : SelectedMemberActivity.Selected.INSTANCE.emps.keySet()) {
                if (key.type() == 2) {
                    SelectedMemberActivity.Emp emp = (SelectedMemberActivity.Emp) key;
                    builder.append(emp.name).append(", ");
                } else if (key.type() == 3) {
                    SelectedMemberActivity.DZR contact = (SelectedMemberActivity.DZR) key;
                    builder.append(contact.getMainName()).append(", ");
                }
            }
            return builder.toString();
        }
    }


    private void requestComList(final int initCount) {
        HashMap<String, Object> map = new HashMap<>();
        // The company query is keyed by the current user's member id.
        map.put("dzrId", Common.getUserMemIdStr());
        OkHttpUtils2.shareInstance().post2Contacts("/general/tCompany/queryListBySqlForAll", map, new OkHttpUtils2.HttpResponse() {

            @Override
            public boolean onFailure(Request request, IOException e) {
                // Callbacks may arrive off the main thread, so the loading state is cleared on the
                // UI thread. requested stays false, which means the next tap retries.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
                return false;
            }

            @Override
            public void onResponseSuc(final String result) throws IOException {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        List<ChooseShowComActivity.ComItem> cos = HttpDataOp.getListObjectNoSaving(ChooseShowComActivity.ComItem.class, result, "records");
                        // A null parse result leaves requested false. An empty list sets requested
                        // to true but adds nothing and does not open the spinner.
                        if (cos != null) {
                            requested = true;
                            if (cos.size() > 0) {
                                // Trims coms back to the fixed items before appending. For
                                // example, with 2 fixed items and 3 older companies, indices 2 to
                                // 4 are cleared, so a reload never duplicates companies.
                                if (coms.size() > initCount) coms.subList(initCount, coms.size()).clear();
                                coms.addAll(cos);
                                adapter.notifyDataSetChanged();
                                // Opens the drop-down that the first tap was intercepted to load.
                                spinner.performClick();
                            }
                        }
                    }
                });
            }
        });
    }

    private void commit() {
        StringBuilder build = new StringBuilder();
        // Every id is followed by "|". Selected ids "a" and "b" give "a|b|", and start mode
        // appends the friend, giving "a|b|f|".
        for (String e : SelectedMemberActivity.Selected.INSTANCE.memIds) {
            build.append(e);
            build.append("|");
        }
        if (isStart) {
            build.append(friId);
            build.append("|");
        }
        // Only add mode edits the existing group. All other types go to addGroupMember with group
        // id 0.
        if (isAdd) {
            // The loading indicator stays up until updateView matches the reply.
            showLoading();
            new AddOrDeleteGroupMemberController(this).editGroupMember(groupId, build.toString(), "");
        } else {
            showLoading();
            new ContactSelectListController(this).addGroupMember(0L, build.toString());
        }
    }

    @Override
    public boolean updateView(ZBServicePacket packet, BaseTcpController controller) {
        JSONObject jsonObject = packet.jsonObject;
        // A group-creation reply is matched by exact method id. The member-edit reply below is
        // matched by prefix.
        if (packet.getBackMethod().equals(RxEvents.GROUP_ADD_GROUP_MEMBER_EVT.getId())) {
            hideLoading();
            // Replies without "info" only hide the loading indicator and leave the screen open.
            // Success means info equals the server's literal success string, and any other value
            // shows the failure toast.
            if (jsonObject.has("info")) {
                try {
                    if (jsonObject.getString("info").equals("成功")) {
                        finish();
                    } else {
                        ToastUtils.showToastShort(SelectGroupMemberActivity.this, R.string.create_group_fail);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return true;
        } else if (packet.getBackMethod().startsWith(RxEvents.DELETE_OR_GROUP_MEMBER_EVT.getId())) {
            hideLoading();
            if (jsonObject.has("info")) {
                try {
                    if (jsonObject.getString("info").equals("成功")) {
                        ToastUtils.showToastShort(SelectGroupMemberActivity.this, R.string.add_new_grp_mem_succ);
                        // RESULT_OK reaches the caller that used addGroupMem's requestCode.
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        ToastUtils.showToastShort(SelectGroupMemberActivity.this, R.string.add_new_grp_mem_fail);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
        // Packets from other methods are not handled here.
        return false;
    }
}
