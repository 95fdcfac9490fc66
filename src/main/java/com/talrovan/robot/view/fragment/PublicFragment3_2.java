package com.talrovan.robot.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.talrovan.robot.view.activity.cloud.AddCloudCompanyActivity;
import com.talrovan.robot.view.activity.cloud.CommonCloudCpActivity2;
import com.talrovan.robot.view.activity.cloud.RegistCloudCompanyActivity2;
import com.talrovan.robot.view.activity.cloud.SearchCloudCategoryActivity5;
import com.talrovan.robot.view.adapter.PublicFragmentAdapter;
import com.talrovan.robot.view.component.AppHeaderComponent;
import com.talrovan.robot.view.customeview.DropDownOption;
import com.talrovan.robot.view.customeview.GlideImageView;
import com.talrovan.robot.view.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务圈：关注的云企业及其最近消息，每个企业一行（各频道未读数相加）；
 * 头部是云库和关注的云企业，右上角 + 是添加企业、注册企业和扫一扫（同 PublicFraCommonActivity）。
 */
public class PublicFragment3_2 extends BaseFragment {
    private final List<PublicFragmentAdapter.LatestCloudChatVo> latestChat = new ArrayList<>();
    private PublicFragmentAdapter adapter;
    private DropDownOption dropDownOption;
    private WindowManager windowManager;
    private BroadcastReceiver receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View layout = inflater.inflate(R.layout.fragment_public2, container, false);
        ListView listView = (ListView) layout.findViewById(R.id.fragment_public_clould_company_listview);
        AppHeaderComponent appHeaderComponent = (AppHeaderComponent) layout.findViewById(R.id.app_header_component);
        appHeaderComponent.setLeftViewHidden(View.VISIBLE);
        appHeaderComponent.setTitleText(getString(R.string.business_circle));
        appHeaderComponent.setOkImage(R.drawable.selector_appheader_plus);

        View head = inflater.inflate(R.layout.fragment_public_cloud_head3_2, listView, false);
        View cloudLayout = head.findViewById(R.id.fragment_public_cloudcoms);
        CommonItem3Util.setItem(cloudLayout, R.string.cloud_library, R.drawable.company_zone);
        cloudLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), SearchCloudCategoryActivity5.class));
            }
        });
        View attionLayout = head.findViewById(R.id.fragment_public_attention);
        CommonItem3Util.setItem(attionLayout, R.string.attent_cloud, R.drawable.attention_cloud);
        attionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttentCloudActivity.start(getContext());
            }
        });
        listView.addHeaderView(head, null, false);
        adapter = makeAdapter();
        listView.setAdapter(adapter);

        initDropDown(attionLayout);
        appHeaderComponent.setCallback(new Callback() {
            @Override
            public void call(Object value) {
                dropDownOption.show();
            }
        });

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshLatestChat();
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastEnum.RECEIVE_MSG_AND_SEND_RESULT_CLOUD.getName());
        intentFilter.addAction(BroadcastEnum.RESET_CLOUD_UNREAD.getName());
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, intentFilter);
        return layout;
    }

    /**
     * Menu items are told apart by their text; each action runs once the menu has hidden.
     */
    private void initDropDown(View anchor) {
        final String addAttent = getString(R.string.add_enterprise);
        final String registerCloud = getString(R.string.register_cloud);
        List<String> itemStr = new ArrayList<>();
        itemStr.add(addAttent);
        itemStr.add(registerCloud);
        itemStr.add(getString(R.string.scan_scan));
        List<Integer> resArray = new ArrayList<>();
        resArray.add(R.drawable.add_attent);
        resArray.add(R.drawable.regist_cloud);
        resArray.add(R.drawable.scan);
        dropDownOption = new DropDownOption(getContext(), itemStr, resArray);
        dropDownOption.setOnItemClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String st = ((TextView) v).getText().toString();
                dropDownOption.hide(new Runnable() {
                    @Override
                    public void run() {
                        if (addAttent.equals(st)) {
                            startActivity(new Intent(getContext(), AddCloudCompanyActivity.class));
                        } else if (registerCloud.equals(st)) {
                            startActivity(new Intent(getContext(), RegistCloudCompanyActivity2.class));
                        } else {
                            MipcaActivityCapture.start((BaseActivity) getActivity());
                        }
                    }
                });
            }
        });
        windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // added to the window once the activity's window is laid out
        anchor.post(new Runnable() {
            @Override
            public void run() {
                if (dropDownOption != null) {
                    dropDownOption.prepare(windowManager, getActivity());
                }
            }
        });
    }

    private PublicFragmentAdapter makeAdapter() {
        return new PublicFragmentAdapter(latestChat, 0L, getContext()) {
            @Override
            protected void initView(ViewHolder holder, int position) {
                LatestChatDB latestChatDB = datas.get(position).getLatestChatDB();
                final CloudCompanyVo company = latestChatDB.getCloudCompany();
                ChatMsgDB chatMsgDB = latestChatDB.getChatMsgDB();
                String draft = latestChatDB.getDraft();
                holder.time.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(draft)) {
                    holder.text.setText(context.getString(R.string.draft) + draft);
                    holder.time.setText(TimeUtils.dateToString(latestChatDB.getDraftTime(), TimeUtils.YMDHMS).substring(5, 16));
                } else {
                    holder.time.setText(chatMsgDB.getMsgId().substring(0, 16));
                    String content = Common.cloudMsgTypeContent(chatMsgDB.getContent());
                    // the company's robot sends with the ppId as sender
                    if (chatMsgDB.getPpId().equals(chatMsgDB.getSender())) {
                        content = "企业智能机器人:" + content;
                    }
                    holder.text.setText(content);
                }
                if (company != null) {
                    ((GlideImageView) holder.avatar).setUrl(company.getAvatar());
                    holder.title.setText(company.getPubActName());
                } else {
                    holder.title.setText(chatMsgDB.getName());
                }
                int unreadCount = datas.get(position).getUnreadCount();
                if (unreadCount > 0) {
                    holder.unreadCount.setVisibility(View.VISIBLE);
                    holder.unreadCount.setText(String.valueOf(Common.badgeCount(unreadCount)));
                } else {
                    holder.unreadCount.setVisibility(View.GONE);
                }
                final String ppId = latestChatDB.getPpId();
                holder.headLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        final MyDialog dialog = new MyDialog(context);
                        dialog.show();
                        TextView textview = (TextView) dialog.findViewById(R.id.textview);
                        textview.setText(R.string.remove_from_recent_msg);
                        textview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                ChatMsgDbOperation.deleteLatestCompanyMsgs(ppId);
                                refreshLatestChat();
                            }
                        });
                        return true;
                    }
                });
                holder.headLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonCloudCpActivity2.start(context, company);
                    }
                });
            }

            @Override
            protected int getLayoutRes() {
                return R.layout.new_item_public;
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshLatestChat();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        if (dropDownOption != null && dropDownOption.getParent() != null) {
            windowManager.removeViewImmediate(dropDownOption);
        }
        dropDownOption = null;
    }

    /**
     * One row per company: queryLatestCloudModule returns a company's channels together, their
     * unread counts are summed and the first channel's last message is shown. The total goes to
     * the main screen's badge.
     */
    private void refreshLatestChat() {
        List<LatestChatDB> latestChatDBS = LatestChatDB.queryLatestCloudModule();
        latestChat.clear();
        PublicFragmentAdapter.LatestCloudChatVo last = null;
        int totalUnreadCount = 0;
        for (LatestChatDB vo : latestChatDBS) {
            int unreadCount = vo.getFiltedUnreadCount();
            if (last == null || !vo.getPpId().equals(last.getLatestChatDB().getPpId())) {
                last = new PublicFragmentAdapter.LatestCloudChatVo(vo, unreadCount);
                latestChat.add(last);
            } else {
                last.setUnreadCount(last.getUnreadCount() + unreadCount);
            }
            totalUnreadCount += unreadCount;
        }
        MainActivity.showCloudMsgUnreadCount(getContext(), totalUnreadCount);
        adapter.notifyDataSetChanged();
    }

    /**
     * A channel's unread count was cleared (its chat screen closed): the list, which re-reads all
     * companies, has refreshed before this returns.
     */
    public static void notifyResetUnread(Context context, String ppId, String mId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(BroadcastEnum.RESET_CLOUD_UNREAD.getName());
        intent.setPackage(context.getPackageName());
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
    }
}
