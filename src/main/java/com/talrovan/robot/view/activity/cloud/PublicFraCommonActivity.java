package com.talrovan.robot.view.activity.cloud;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talrovan.robot.R;
import com.talrovan.robot.common.constant.BroadcastEnum;
import com.talrovan.robot.common.db.ChatMsgDB;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.CommonItem3Util;
import com.talrovan.robot.common.utils.TimeUtils;
import com.talrovan.robot.common.utils.dbopration.ChatMsgDbOperation;
import com.talrovan.robot.common.utils.notification.MyDialog;
import com.talrovan.robot.interfaces.Callback;
import com.talrovan.robot.newactivity.cloud.AttentCloudActivity;
import com.talrovan.robot.newdb.CloudCompanyVo;
import com.talrovan.robot.newdb.LatestChatDB;
import com.talrovan.robot.view.activity.MainActivity;
import com.talrovan.robot.view.activity.MipcaActivityCapture;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.adapter.PublicFragmentAdapter;
import com.talrovan.robot.view.component.AppHeaderComponent;
import com.talrovan.robot.view.customeview.DropDownOption;
import com.talrovan.robot.view.customeview.GlideImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists recent cloud-company chats as one row per ppId. A header holds two shortcut entries, and
 * the app header's plus button opens a drop-down menu.
 */
public class PublicFraCommonActivity extends BaseActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, PublicFraCommonActivity.class);
        context.startActivity(intent);
    }

    private List<PublicFragmentAdapter.LatestCloudChatVo> latestChat = new ArrayList<>();
    PublicFragmentAdapter adapter;
    AppHeaderComponent appHeaderComponent;
    ListView listView;
    View cloudLayout;
    View attionLayout;
    Dialog dialog;
    Context mContext;
    private DropDownOption dropDownOption;
    private WindowManager windowManager;
    NewMsgReceiver newMsgReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered here and unregistered in onDestroy. Broadcasts therefore
        // refresh the list for the whole lifetime of the activity, including while it is paused.
        registPublicFragmentReceiver();
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.fragment_public2);
        // init() runs inside super.onCreate(): the list takes the adapter below, the rows' dialog mContext
        mContext = this;
        adapter = makeAdapter();

        listView = (ListView) findViewById(R.id.fragment_public_clould_company_listview);
        appHeaderComponent = (AppHeaderComponent) findViewById(R.id.app_header_component);
        appHeaderComponent.setLeftViewHidden(View.VISIBLE);
        appHeaderComponent.setOkImage(R.drawable.selector_appheader_plus);
        appHeaderComponent.setBlurredView(listView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The header blurs the list behind it, so the blur is redrawn on every scroll
                // callback.
                appHeaderComponent.invalidBlur();
            }
        });
        initWidget();
        weightOp(this);
        weightOp(this);
    }

    private void initWidget() {
        // Inflating with the list as parent but not attaching gives the header correct layout
        // params without adding it twice.
        View headoptView = LayoutInflater.from(this).inflate(R.layout.fragment_public_cloud_head3_2, listView, false);

        /******************************************Head view start**********************************************************/
        listView.addHeaderView(headoptView, null, false);
        listView.setAdapter(adapter);
        cloudLayout = headoptView.findViewById(R.id.fragment_public_cloudcoms);
        CommonItem3Util.setItem(cloudLayout, R.string.cloud_library, R.drawable.company_zone);
        attionLayout = headoptView.findViewById(R.id.fragment_public_attention);
        CommonItem3Util.setItem(attionLayout, R.string.attent_cloud, R.drawable.attention_cloud);
        /******************************************Head view end************************************************************/
    }

    public void weightOp(final Context mContext) {
        cloudLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(PublicFraCommonActivity.this, SearchCloudCategoryActivity5.class);
                startActivity(intent);
            }
        });

        attionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttentCloudActivity.start(PublicFraCommonActivity.this);
            }
        });

        // Menu items are told apart only by their displayed text, so these three labels must stay
        // distinct. Any text other than the first two falls through to the scan action.
        final String add_attent = getString(R.string.add_enterprise);
        final String register_cloud = getString(R.string.register_cloud);
        final String scan_title = getString(R.string.scan_scan);

        List<String> itemStr = new ArrayList<>();
        itemStr.add(add_attent);
        itemStr.add(register_cloud);
        itemStr.add(scan_title);

        List<Integer> resArray = new ArrayList<>();
        resArray.add(R.drawable.add_attent);
        resArray.add(R.drawable.regist_cloud);
        resArray.add(R.drawable.scan);
        dropDownOption = new DropDownOption(this, itemStr, resArray);
        dropDownOption.setOnItemClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView s = (TextView) v;
                String st = s.getText().toString();
                if (add_attent.equals(st)) {
                    // Each action runs in the hide callback, so the next screen opens only after
                    // the drop-down has been hidden.
                    dropDownOption.hide(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(mContext, AddCloudCompanyActivity.class);
                            startActivity(intent);
                        }
                    });
                } else if (register_cloud.equals(st)) {
                    dropDownOption.hide(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(PublicFraCommonActivity.this, RegistCloudCompanyActivity2.class);
                            startActivity(intent);
                        }
                    });
                } else {
                    dropDownOption.hide(new Runnable() {
                        @Override
                        public void run() {
                            MipcaActivityCapture.start(PublicFraCommonActivity.this);
                        }
                    });
                }
            }
        });
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // prepare is posted to the view's queue, so it runs later on the UI thread instead of
        // during init.
        attionLayout.post(new Runnable() {
            @Override
            public void run() {
                dropDownOption.prepare(windowManager, PublicFraCommonActivity.this);
            }
        });


        appHeaderComponent.setCallback(new Callback() {
            @Override
            public void call(Object value) {
                dropDownOption.show();
            }
        });
    }

    private PublicFragmentAdapter makeAdapter() {
        // The adapter holds the same latestChat instance that refreshLatestChat clears and
        // refills. The list must be mutated in place, never replaced.
        return new PublicFragmentAdapter(latestChat, 0L, this) {
            private Set<String> unreadModuleIdContainer = new HashSet<>();
            private final String[] temp = new String[0];

            @Override
            protected void initView(ViewHolder holder, int position) {
                final LatestChatDB latestChatDB = datas.get(position).getLatestChatDB();
                final CloudCompanyVo company = latestChatDB.getCloudCompany();
                ChatMsgDB chatMsgDB = latestChatDB.getChatMsgDB();
                String time;
                // A row with no last message hides the time and shows blank text.
                if (chatMsgDB != null) {
                    String draft = latestChatDB.getDraft();
                    // A non-empty draft takes precedence over the last message for both text and
                    // time.
                    if (!TextUtils.isEmpty(draft)) {
                        holder.text.setText(context.getString(R.string.draft) + draft);
                        time = TimeUtils.dateToString(latestChatDB.getDraftTime(), TimeUtils.YMDHMS);
                        if (time != null) {
                            // Keeps characters 5 to 15, an 11-character slice. A null result is
                            // shown as null, and a string shorter than 16 characters throws.
                            time = time.substring(5, 16);
                        }
                        holder.time.setText(time);
                    } else {
                        // The first 16 characters of the message id are shown as the time. An id
                        // shorter than 16 throws.
                        holder.time.setText(chatMsgDB.getMsgId().substring(0, 16));
                        holder.time.setVisibility(View.VISIBLE);
                        time = Common.cloudMsgTypeContent(chatMsgDB.getContent());
                        String prefix = "";
                        // Messages whose sender equals the ppId get a fixed prefix before the
                        // content.
                        if (chatMsgDB.getSender().equals(chatMsgDB.getPpId())) {
                            prefix = "企业智能机器人:";
                        }
                        time = prefix + time;
                        holder.text.setText(time);
                    }

                } else {
                    holder.time.setVisibility(View.GONE);
                    holder.text.setText("");
                }

                ((GlideImageView) holder.avatar).setUrl(company.getAvatar());
                holder.title.setText(company.getPubActName());
                int unreadCount = datas.get(position).getUnreadCount();
                // The badge appears only for a positive count; zero or less hides it.
                if (unreadCount > 0) {
                    holder.unreadCount.setVisibility(View.VISIBLE);
                    holder.unreadCount.setText(String.valueOf(Common.badgeCount(unreadCount)));
                } else {
                    holder.unreadCount.setVisibility(View.GONE);
                }
                // Rows are recycled, so both listeners are set again on every bind to capture this
                // row's company.
                holder.headLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        final MyDialog dialog = new MyDialog(PublicFraCommonActivity.this.mContext);
                        dialog.show();
                        TextView textview = (TextView) dialog.findViewById(R.id.textview);
                        textview.setText(R.string.remove_from_recent_msg);
                        dialog.findViewById(R.id.textview).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Deletes the stored recent messages for this company, then
                                // rebuilds the list from the database.
                                ChatMsgDbOperation.deleteLatestCompanyMsgs(String.valueOf(company.getPubActId()));
                                refreshLatestChat(false, null, null);
                            }
                        });
                        return true;
                    }
                });

                holder.headLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonCloudCpActivity2.start(PublicFraCommonActivity.this, company);
                    }
                });
            }

            private String[] getUnreadModuleIds(List<ChatMsgDB> unreadChatMsgs) {
                unreadModuleIdContainer.clear();
                for (ChatMsgDB chatMsgDB : unreadChatMsgs) {
                    unreadModuleIdContainer.add(chatMsgDB.getmId());
                }
                return unreadModuleIdContainer.toArray(temp);
            }

            @Override
            protected int getLayoutRes() {
                return R.layout.new_item_public;
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The drop-down is removed from the window manager immediately and the field cleared, so
        // it does not outlive the activity.
        if (dropDownOption != null && windowManager != null) {
            windowManager.removeViewImmediate(dropDownOption);
            dropDownOption = null;
        }
        dialog = null;
        unregistReceiver();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt on every resume to pick up changes made while the screen was hidden.
        refreshLatestChat(false, null, null);


    }

    private void registPublicFragmentReceiver() {
        newMsgReceiver = new NewMsgReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastEnum.RECEIVE_MSG_AND_SEND_RESULT_CLOUD.getName());
        intentFilter.addAction(BroadcastEnum.RESET_CLOUD_UNREAD.getName());
        LocalBroadcastManager.getInstance(this).registerReceiver(newMsgReceiver, intentFilter);
    }

    private void unregistReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newMsgReceiver);
    }

    class NewMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The reset action carries ppId and mId extras. Every other registered action triggers
            // a plain refresh.
            if (intent != null && intent.getAction() != null) {
                if ("rst.cld.ur".equals(intent.getAction())) {
                    String ppId = intent.getStringExtra(EXTRA_PPID);
                    String mId = intent.getStringExtra(EXTRA_MID);
                    refreshLatestChat(true, ppId, mId);
                } else {
                    refreshLatestChat(false, null, null);
                }
            }
        }
    }

    /**
     * Rebuilds the rows from the database. Consecutive entries with the same ppId merge into one
     * row, shown from the first entry, and their unread counts are summed. This relies on the
     * query returning each ppId's entries adjacently. For example, A(2), A(3), B(1) yields A with
     * 5 and B with 1, total 6.
     */
    private void refreshLatestChat(boolean reset, String ppId, String mId) {
        List<LatestChatDB> latestChatDBS = LatestChatDB.queryLatestCloudModule();
        latestChat.clear();
        PublicFragmentAdapter.LatestCloudChatVo last = null;
        String lastpp = null;
        int totalUnreadCount = 0;
        if (latestChatDBS != null) {
            for (LatestChatDB vo : latestChatDBS) {
                int unreadCount = vo.getFiltedUnreadCount();
                if (!vo.getPpId().equals(lastpp)) {
                    if (last != null) {
                        latestChat.add(last);
                    }
                    last = new PublicFragmentAdapter.LatestCloudChatVo(vo, unreadCount);
                    lastpp = vo.getPpId();
                } else {
                    last.setUnreadCount(last.getUnreadCount() + unreadCount);
                }
                totalUnreadCount += unreadCount;
            }
            // Flushes the final group, which the loop never adds itself.
            if (last != null)
                latestChat.add(last);
        }
        // The total is pushed to the main badge even when the query returns null, in which case it
        // is 0.
        MainActivity.showCloudMsgUnreadCount(this, totalUnreadCount);
        adapter.notifyDataSetChanged();
    }

    static final String EXTRA_PPID = "ppid";
    static final String EXTRA_MID = "mid";

    /**
     * A null context is ignored. sendBroadcastSync runs the matching receivers before returning,
     * so the list has already refreshed when this call completes.
     */
    public static void notifyResetUnread(Context context, String ppId, String mId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction(BroadcastEnum.RESET_CLOUD_UNREAD.getName());
        intent.putExtra(EXTRA_MID, mId);
        intent.putExtra(EXTRA_PPID, ppId);
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
    }

    /**
     * Reads the ppId extra written by notifyResetUnread.
     */
    public static String getExtraPPID(Intent intent) {
        return intent.getStringExtra(EXTRA_PPID);
    }

    public static String getExtraMID(Intent intent) {
        return intent.getStringExtra(EXTRA_MID);
    }

}
