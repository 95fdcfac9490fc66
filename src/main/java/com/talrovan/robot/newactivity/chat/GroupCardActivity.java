/*
 * Shows a group's card: avatar and name from the locally stored group row, a short horizontal
 * strip of member avatars, and rows for group name, notice, QR code, my nickname, do-not-disturb
 * and admin transfer, plus a leave or dismiss button. init() reads the cached row and then starts
 * three HTTP requests (group info, members, config); each result is applied on the UI thread to
 * update admin state, group type, the member strip and the do-not-disturb switch. Edits happen in
 * other activities started with the REQ_* codes and come back through onActivityResult. Server
 * pushes for leaving the group and for do-not-disturb arrive through updateView. The fields admin,
 * createMemId, groupInfoVos and showMems link these paths, and a local broadcast lets other
 * screens announce a new admin.
 */
package com.talrovan.robot.newactivity.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talrovan.robot.R;
import com.talrovan.robot.common.db.GroupDB;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.CommonItem3Util;
import com.talrovan.robot.common.utils.HttpDataOp;
import com.talrovan.robot.common.utils.SharedPreferenceUtil;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.common.utils.dbopration.ChatMsgDbOperation;
import com.talrovan.robot.common.utils.dbopration.DbOperation;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.controller.BaseTcpController;
import com.talrovan.robot.controller.DeleteGroupCollector;
import com.talrovan.robot.controller.GroupSettingController;
import com.talrovan.robot.newactivity.me.EditActivity;
import com.talrovan.robot.newdb.GroupMemberVo;
import com.talrovan.robot.newdb.GroupNoticeDB;
import com.talrovan.robot.view.activity.MainActivity;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.activity.chat.GroupActivity;
import com.talrovan.robot.view.customeview.ConfigCheckLayout;
import com.talrovan.robot.view.customeview.GlideImageView;
import com.squareup.okhttp.Request;
import com.zb.client.poco.ZBServicePacket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupCardActivity extends BaseActivity {

    /**
     * Pixel sizes filled by prepare() and used by resize() and the scroll fade. screenh excludes
     * the status bar, and visibleh is the height left between header and footer.
     */
    int statusBarHeight;
    int screenh;
    int headh;
    int footh;
    int visibleh;
    //avatarlayout height
    int avatarh;
    int headerh;
    /**
     * Full member list from the last members response. showMems holds only the first 4 of these
     * (admin) or the first 5 (others) for the avatar strip.
     */
    List<GroupMemberVo> groupInfoVos;
    List<GroupMemberVo> showMems;

    @Override
    protected void init() {
        setContentView(R.layout.activity_groupcard);
        super.init();
        // initOnce must run before requireGroupMemberInfo, because that request writes to
        // tvMemCount and the adapter, which initOnce looks up and creates.
        initOnce();
        initScrollAnim();
        regist();
        requireGroupMemberInfo();
        getGroupConfig();
    }

    private ScrollView scrollView;
    private LinearLayout container;
    private ConstraintLayout avatarLayout;
    private View space;
    /**
     * True when the group type is "1". At setup it hides the leave/dismiss button, and it always
     * decides whether clHistoriable is shown.
     */
    private boolean comGroup = false;
    private GlideImageView ivGroupAvatar;
    private TextView tvGroupName;
    private TextView tvMemCount;
    private RecyclerView rvMem;
    private View vGroupName;
    private View vGroupNotice;
    private View vGroupQR;
    private View vNote;
    private View vAssignManager;
    private ConfigCheckLayout clTop;
    private ConfigCheckLayout clNotDisturb;
    private ConfigCheckLayout clVerify;
    private ConfigCheckLayout clHistoriable;
    private ConfigCheckLayout clManage;
    private Button deleteGroup;
    /**
     * My nickname in this group, read from the GroupDB row. It is kept here so the edit screen
     * opens with the latest value after an edit returns.
     */
    private String gnote;

    /**
     * Any non-empty whichClass is stored as the fixed text "PersonFragment". The card only checks
     * whether that extra is empty: a non-empty value sends a successful exit to MainActivity
     * instead of GroupActivity.
     */
    public static void startForResult(Activity ctx, int reqcode, String groupId, String whichClass) {
        Intent in = new Intent(ctx, GroupCardActivity.class);
        in.putExtra("groupid", groupId);
        if (!TextUtils.isEmpty(whichClass)) {
            in.putExtra("whichClass", "PersonFragment");
        }
        ctx.startActivityForResult(in, reqcode);
    }

    /**
     * headh and headerh both come from app_header_height. visibleh is the screen height minus
     * status bar, header and footer.
     */
    private void prepare() {
        statusBarHeight = Common.getStatusBarHeight(this);
        screenh = SharedPreferenceUtil.getScreenHeight() - statusBarHeight;
        headh = getResources().getDimensionPixelSize(R.dimen.app_header_height);
        footh = getResources().getDimensionPixelSize(R.dimen.namecard_buttonlayout_height);
        visibleh = screenh - headh - footh;
        avatarh = getResources().getDimensionPixelSize(R.dimen.namecard_avatarlayout_height);
        headerh = getResources().getDimensionPixelSize(R.dimen.app_header_height);
    }

    /**
     * Appends a Space under the content once layout has measured it, so the scroll range always
     * lets the avatar block scroll fully under the header. Posting to the container delays the
     * measurement until after layout.
     */
    private void resize() {
        container.post(new Runnable() {
            @Override
            public void run() {
                int contenth = container.getMeasuredHeight();
                int spaceh;
                // Example with visibleh=1000, footh=100, avatarh=400. For contenth=1200: 800 is at
                // most 1000, so spaceh=1500-1200=300, and the total height of 1500 allows a 400 px
                // scroll. For contenth=1600: spaceh=1700-1600=100, which is just footh of padding.
                if (contenth - avatarh <= visibleh) {
                    spaceh = visibleh + footh + avatarh;
                } else {
                    spaceh = contenth + footh;
                }
                spaceh -= contenth;

                // Drops the spacer from an earlier call so repeated resizes never stack spacers.
                if (space != null) {
                    container.removeView(space);
                    space = null;
                }
                space = new Space(GroupCardActivity.this);
                ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        spaceh);
                container.addView(space, lp);
            }
        });
    }

    /**
     * prepare() must run before resize() and before the listener, since both read the sizes it
     * fills in.
     */
    private void initScrollAnim() {
        scrollView = findViewById(R.id.scrollView);
        container = findViewById(R.id.content);
        avatarLayout = findViewById(R.id.container);
        prepare();
        resize();

        getAppHeaderComponent().setDivider(false);

        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrolly = scrollView.getScrollY();
                // Fade progress over the distance avatarh-headerh. With avatarh=400, headerh=150
                // and scrollY=125, alpha is 0.5: the header background gets alpha 127 and the
                // avatar block is half transparent. Scrolling further than 250 clamps alpha to 1.
                float alpha = 1f * scrolly / (avatarh - headerh);
                if (alpha > 1.0f) {
                    alpha = 1.0f;
                }
                String name = "";
                // The title and the divider appear only when the fade is complete. At any smaller
                // alpha the title is set to an empty string.
                if (alpha == 1.0f) {
                    name = getString(R.string.group_detail);
                }
                getAppHeaderComponent().setTitleText(name);
                int color = Color.argb((int) (255f * alpha), 255, 255, 255);
                getAppHeaderComponent().setBlurViewBg(color);
                avatarLayout.setAlpha(1.0f - alpha);
                getAppHeaderComponent().setDivider(alpha == 1.0f);
            }
        });
    }

    private boolean admin;

    /**
     * Applies a new group owner id. admin is true when the current user's member id equals it.
     * local=true also writes the owner into the stored GroupDB row; the network and broadcast
     * callers pass false.
     */
    private void refreshAdmin(String memid, boolean local) {
        if (memid == null) {
            return;
        }
        // A null id, or an id equal to the current owner, changes nothing, so repeated
        // notifications do no work.
        if (createMemId != null && createMemId.equals(memid)) {
            return;
        }

        createMemId = memid;

        boolean olda = admin;

        admin = Common.getUserMemIdStr().equals(createMemId);

        if (local)
        {
            GroupDB msg = DbOperation.getSingleGroup(groupId);
            if (msg!=null) {
                msg.setCreateMemId(createMemId);
                msg.save();
            }
        }

        // The views are rebuilt only when the current user's admin status flips. The admin
        // section, the name row's click handler, the button text and the member strip (which shows
        // one more button for admins) all depend on it.
        if (olda != admin) {
            findViewById(R.id.adminLayout).setVisibility(admin ? View.VISIBLE : View.GONE);
            CommonItem3Util.setArrowTextEntry(vGroupName, getString(R.string.group_name), groupName,
                    admin ? new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EditActivity.start(GroupCardActivity.this, new EditGname(groupName, groupId), REQ_EDITNAME);
                        }
                    } : null);

            deleteGroup.setText(admin ? R.string.dismiss_group : R.string.quit_group);
            if (groupInfoVos != null) {
                showMem();
            }
        }

    }


    /**
     * Type "1" marks comGroup. Nothing changes when the type is null or the same as before.
     * local=true stores the new type in the GroupDB row. After setup, this method only toggles
     * clHistoriable.
     */
    private void refreshType(String type, boolean local) {
        if (type == null) {
            return;
        }

        boolean isCom = "1".equals(type);
        if (isCom == comGroup) {
            return;
        }
        comGroup = isCom;

        if (local) {
            GroupDB msg = DbOperation.getSingleGroup(groupId);
            if (msg!=null) {
                msg.setType(type);
                msg.save();
            }
        }

        clHistoriable.setVisibility(isCom?View.VISIBLE:View.GONE);
    }

    private String groupId;
    private String groupName;
    private String whichClass;
    //群主
    private String createMemId;
    private String groupAvatar;

    /**
     * Loads the cached GroupDB row so the card can draw at once. A spinner is shown only when no
     * row exists, and requestGroupInfo is always called to refresh from the server.
     */
    private void getIntentData() {

        Intent intent = getIntent();
        groupId = intent.getStringExtra("groupid");
        whichClass = intent.getStringExtra("whichClass");
        GroupDB msg = DbOperation.getSingleGroup(groupId);
        if (msg!= null)
        {
            groupName = msg.getGroupName();
            createMemId = msg.getCreateMemId();
            groupAvatar = msg.getAvatar();
            comGroup = (msg.getType()!= null && "1".equals(msg.getType()));
        }
        requestGroupInfo(msg == null);
    }

    /**
     * Posts to getGroupById and takes the first GroupDB in "result". Owner and type are always
     * refreshed. Avatar and name are filled from the response only when load is true, because
     * otherwise initOnce already showed them from the cache.
     */
    private void requestGroupInfo(boolean load) {
        if (load) {
            showLoading();
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("token", Common.getToken());
        params.put("memId", Common.getUserMemId());
        params.put("groupId", groupId);

        OkHttpUtils2.shareInstance().post2MemberProxy("/api/friend/getGroupById", params, new OkHttpUtils2.HttpResponse() {
            @Override
            public void onResponseSuc(String response) throws IOException {
                final List<GroupDB> res = HttpDataOp.getListObjectNoSaving(GroupDB.class, response, "result");
                if (res.size()>0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GroupDB msg = GroupDB.saveIfNotExist(res.get(0));
                            refreshAdmin(msg.getCreateMemId(), false);
                            refreshType(msg.getType(),false);

                            if (load) {
                                hideLoading();
                                groupAvatar = msg.getAvatar();
                                groupName = msg.getGroupName();
                                ivGroupAvatar.setUrl(groupAvatar);
                                tvGroupName.setText(groupName);
                                CommonItem3Util.setArrowTextContent(vGroupName, groupName);
                            }
                        }
                    });
                } else if (load) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                        }
                    });
                }
            }

            @Override
            public boolean onFailure(Request request, IOException e) {
                if (load) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                        }
                    });
                }
                return false;
            }
        });
    }

    /**
     * Looks up the views, wires every row and sets first values from the cached data.
     * getIntentData runs first because groupId, groupName, createMemId and comGroup are all read
     * below.
     */
    private void initOnce() {
        getIntentData();

        ivGroupAvatar = findViewById(R.id.avatar);
        tvGroupName = findViewById(R.id.name);
        tvMemCount = findViewById(R.id.right_text);
        rvMem = findViewById(R.id.memList);

        View vmem = findViewById(R.id.groupMemLayout);

        vmem.setOnClickListener(gotoGroupMem);

        vGroupName = findViewById(R.id.gnameLayout);
        vGroupNotice = findViewById(R.id.gnoticeLayout);
        vGroupQR = findViewById(R.id.gqrLayout);

        clTop = findViewById(R.id.setTop);
        clNotDisturb = findViewById(R.id.notDisturb);

        // 1: group chat
        boolean not = DbOperation.unableToDisturb(1, groupId);
        clNotDisturb.setConfigChecked(not);

        clNotDisturb.setOnConfigCheckChangeListener(new ConfigCheckLayout.OnConfigCheckChangeListener() {
            // The flag makes refreshByNet ignore a later config reply, so the user's tap is not
            // overwritten. The server's answer comes back through updateView as setnotDisturb or
            // unsetnotDisturb.
            @Override
            public void onCheckedChanged(ConfigCheckLayout v, boolean checked) {
                //不接受消息通知
                notDisturbChanged = true;
                showLoading();
                new GroupSettingController(GroupCardActivity.this).notDisturb(groupId, checked);
            }
        });

        vNote = findViewById(R.id.gnoteLayout);
        clVerify = findViewById(R.id.enterVerify);
        clHistoriable = findViewById(R.id.newHistory);
        clHistoriable.setVisibility(comGroup?View.VISIBLE:View.GONE);
        clManage = findViewById(R.id.onlyAdmin);
        vAssignManager = findViewById(R.id.assignAdmin);

        findViewById(R.id.cleanMsg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After confirmation, the group's stored messages are deleted and RESULT_OK is set
                // with a "clear" flag and the current name, so the caller can refresh its chat
                // view.
                showAlertDialog(GroupCardActivity.this, getString(R.string.info), getString(R.string.clear_chat_history_question), getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ChatMsgDbOperation.deleteGroupMessages(groupId);
                ToastUtils.showToastShort(GroupCardActivity.this, R.string.clear_chat_history_result);
                Intent intent=getIntent();
                intent.putExtra("clear", "clear");
                intent.putExtra("name", tvGroupName.getText().toString().trim());
                setResult(Activity.RESULT_OK,intent);// 结果码
            }
        }, getString(R.string.cancel), null, true);
            }
        });

        // First admin value, taken from the cached owner id. refreshAdmin compares later values
        // against it.
        admin = Common.getUserMemIdStr().equals(createMemId);
        deleteGroup = findViewById(R.id.button);
        // For comGroup there is no leave/dismiss button. Otherwise the label reads dismiss for the
        // owner and quit for others, and the confirmation text reuses that label.
        if (comGroup) {
            deleteGroup.setVisibility(View.GONE);
        } else {

            deleteGroup.setText(admin? R.string.dismiss_group: R.string.quit_group);
            deleteGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAlertDialog(GroupCardActivity.this, getString(R.string.info), deleteGroup.getText().toString() + "?", getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showLoading();
                            // The result is not returned here. It arrives as the
                            // "delete.group.evt" push handled in updateView, which also hides the
                            // spinner.
                            new DeleteGroupCollector(GroupCardActivity.this).exitGroup(groupId);
                        }
                    }, getString(R.string.cancel), null, true);
                }
            });

        }


        findViewById(R.id.adminLayout).setVisibility(admin?View.VISIBLE:View.GONE);

        ivGroupAvatar.setUrl(groupAvatar);
        tvGroupName.setText(groupName);

        // Only the owner gets a click handler on the name row. Passing null leaves the row without
        // one for others. refreshAdmin rebuilds this row when ownership changes.
        CommonItem3Util.setArrowTextEntry(vGroupName,getString(R.string.group_name), groupName,
                admin?new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditActivity.start(GroupCardActivity.this, new EditGname(groupName, groupId), REQ_EDITNAME);
                    }
                }:null
                );
        CommonItem3Util.setArrowTextEntry(vGroupNotice, getString(R.string.group_notice), null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GroupNoticeActivity.start(GroupCardActivity.this, groupId, admin, REQ_NOTICE);
                    }
                });
        // The notice row's unread mark and text come from GroupNoticeDB half a second after setup,
        // and again whenever the notice screen returns.
        vGroupNotice.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshNoticeState();
            }
        }, 500);
        CommonItem3Util.setArrowTextEntry(vGroupQR, getString(R.string.group_qr), R.drawable.my_fri_qr,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowQRActivity.groupQR(GroupCardActivity.this, groupId);
                    }
                });

        GroupDB grpinfo = GroupDB.query(groupId);
        gnote = (grpinfo!=null?grpinfo.getNote():null);
        // An empty or missing nickname shows the "unset" text, while gnote itself stays empty so
        // the editor opens blank.
        CommonItem3Util.setArrowTextEntry(vNote,getString(R.string.my_group_nickname),
                TextUtils.isEmpty(gnote)?getString(R.string.unsetted):gnote,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditActivity.start(GroupCardActivity.this, new EditGnote(groupId, gnote), REQ_EDITGNOTE);
                    }
                });
        CommonItem3Util.setArrowTextEntry(vAssignManager, getString(R.string.transfer_admin), "",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GroupMemActivity.assignForResult(GroupCardActivity.this, groupId, groupName, createMemId, REQ_ASSIGNADMIN);
                    }
                });

        adapter = new SomeMemAdapter();
        rvMem.setAdapter(adapter);
        rvMem.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

    }

    /**
     * Collects the member ids of the given members and passes them to the member picker for this
     * group. mems must not be null.
     */
    public static void gotoAddMem(Activity ctx, Collection<GroupMemberVo> mems, String gid, int reqcode)
    {
        ArrayList<String> memids = new ArrayList<>();
        for (GroupMemberVo db: mems)
        {
            memids.add(db.getMemId());
        }
        SelectGroupMemberActivity.addGroupMem(ctx, gid, memids, reqcode);
    }

    /**
     * Shared by the member row and every avatar in the strip. It opens the full member list with
     * REQ_ADDMEM, so returning with RESULT_OK reloads the members.
     */
    private View.OnClickListener gotoGroupMem = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //群成员
            GroupMemActivity.showForResult(GroupCardActivity.this, groupId, groupName, createMemId, REQ_ADDMEM);
        }
    };


    private SomeMemAdapter adapter;

    /**
     * REQ_ADDMEM is shared by the member list, add and remove screens, so any of them returning
     * RESULT_OK triggers requireGroupMemberInfo.
     */
    final int REQ_ADDMEM = 3509;
    final int REQ_EDITNAME = 3510;
    final int REQ_EDITGNOTE = 3511;
    final int REQ_NOTICE = 3512;
    final int REQ_ASSIGNADMIN = 3513;

    private class MemHolder extends RecyclerView.ViewHolder {

        GlideImageView iv;

        public MemHolder(View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.avatar);
        }
    }

    /**
     * Binds the strip. Positions below showMems.size() are member avatars, the next position is
     * the add button, and for admins one more position is the remove button.
     */
    private class SomeMemAdapter extends RecyclerView.Adapter<MemHolder> {

        @Override
        public MemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(GroupCardActivity.this).inflate(R.layout.item_some_grpmem, parent, false);
            return new MemHolder(v);
        }

        @Override
        public void onBindViewHolder(MemHolder holder, int position) {
            if (position < showMems.size()) {
                final GroupMemberVo mem = showMems.get(position);
                holder.iv.setUrl(mem.getAvatar());
                holder.iv.setOnClickListener(gotoGroupMem);
            } else if (position == showMems.size()) {
                // Clearing Glide first stops a pending avatar load on a recycled holder from
                // replacing the static icon.
                Glide.clear(holder.iv);
                holder.iv.setImageResource(R.drawable.selector_add_mem);
                holder.iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoAddMem(GroupCardActivity.this, groupInfoVos, groupId, REQ_ADDMEM);
                    }
                });
            } else {
                Glide.clear(holder.iv);
                holder.iv.setImageResource(R.drawable.selector_rm_mem);
                holder.iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GroupMemActivity.deleteForResult(GroupCardActivity.this, groupId, groupName, createMemId, REQ_ADDMEM);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Example: an admin in a 10-member group has 4 avatars plus 2 buttons, so 6 items. A
            // non-admin in a 3-member group has 3 avatars plus 1 button, so 4 items. An empty or
            // null showMems shows nothing, not even the add button.
            return showMems==null||showMems.size()==0?0:showMems.size()+(admin?2:1);
        }
    }

    /**
     * Rebuilds showMems from groupInfoVos, capped at 4 for admins or 5 otherwise, so with the
     * buttons the strip holds at most 6 items. It then updates the count text and hides the strip
     * when there are no members.
     */
    private void showMem() {

        // admins get one more slot taken by the remove button
        int roomnum = admin?4:5;

        if (groupInfoVos !=null) {
            showMems = new ArrayList<>();
            int count = 0;
            for (GroupMemberVo db: groupInfoVos)
            {
                showMems.add(db);
                if (++count==roomnum)
                {
                    break;
                }
            }
        }

        // The count text is cleared when there are no members; otherwise it shows the person_num
        // string with the total, not the capped number.
        int num= groupInfoVos ==null?0: groupInfoVos.size();
        tvMemCount.setText(num==0?"":getString(R.string.person_num, String.valueOf(num)));
        if (num > 0) {
            rvMem.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            rvMem.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the member list for this group and the current user. The count row shows the loading
     * text until a reply arrives. A failure changes nothing.
     */
    private void requireGroupMemberInfo() {
        tvMemCount.setText(R.string.loading);
        // The group id is captured so parsing is tied to the id the request was made for.
        final String currentGroupId = groupId;
        String url = String.format("/api/friend/myGroupFriends/%s", currentGroupId) + "/" + Common.getUserMemIdStr();
        HashMap<String,Object> params = new HashMap<>();
        params.put("token", Common.getToken());
        OkHttpUtils2.shareInstance().post2MemberProxy(url, params, new OkHttpUtils2.HttpResponse() {
            @Override
            public void onResponseSuc(final String response) throws IOException {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Parsing and the showMem call both run on the UI thread because showMem
                        // touches views and the adapter.
                        groupInfoVos = HttpDataOp.getGroupMemberDBs(currentGroupId, response, "result");
                        showMem();
                    }
                });

            }

            @Override
            public boolean onFailure(Request request, IOException e) {
                return false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch needs RESULT_OK except REQ_NOTICE. Branches that read data expect an Intent
        // from the child screen.
        if (requestCode == REQ_ADDMEM && resultCode == RESULT_OK) {
            requireGroupMemberInfo();

        } else if (requestCode == REQ_EDITNAME && resultCode == RESULT_OK) {
            String newName = data.getStringExtra("name");
            groupName = newName;
            tvGroupName.setText(newName);
            CommonItem3Util.setArrowTextContent(vGroupName, newName);

            GroupDB msg = DbOperation.getSingleGroup(groupId);
            if (msg!=null) {
                msg.setName(newName);
                msg.save();
            }
            // The new name is put back on this screen's own Intent and returned with RESULT_OK, so
            // the opener receives the renamed group.
            Intent intent= getIntent();
            intent.putExtra("name", newName);
            setResult(Activity.RESULT_OK,intent);// 结果码
        } else if (requestCode == REQ_EDITGNOTE && resultCode == RESULT_OK) {
            String newName = data.getStringExtra("name");
            gnote = newName;
            CommonItem3Util.setArrowTextContent(vNote,newName);

        } else if (requestCode == REQ_NOTICE) {

            refreshNoticeState();

        } else if (requestCode == REQ_ASSIGNADMIN && resultCode == RESULT_OK) {

            // The transfer screen returns the new owner id. local=true also stores it in the
            // GroupDB row.
            refreshAdmin(data.getStringExtra("memId"), true);
        }
    }

    /**
     * A missing GroupNoticeDB row shows no unread mark and empty text.
     */
    private void refreshNoticeState() {
        GroupNoticeDB db = GroupNoticeDB.query(groupId);
        CommonItem3Util.setArrowTextUnread(vGroupNotice, db != null && db.isUnread());
        CommonItem3Util.setArrowTextContent(vGroupNotice, db != null ? db.getNotice() : "");
    }

    /**
     * Removes the group's stored messages and its group row. Called after the server confirms the
     * exit.
     */
    public static void deleteGroupAndMsgs(String groupId) {
        ChatMsgDbOperation.deleteGroupMessages(String.valueOf(groupId));
        DbOperation.deleteGroup(groupId);
    }

    @Override
    public boolean updateView(ZBServicePacket packet, BaseTcpController controller) {
        JSONObject json = packet.jsonObject;
        switch (packet.getBackMethod()) {
            case "delete.group.evt": {
                hideLoading();
                if (json.has("info")) {
                    try {
                        // Only when "info" matches the expected literal are the local data deleted
                        // and the screen closed. Any other text shows the delete-failed toast. A
                        // missing "info" only hides the spinner.
                        if (json.getString("info").equals("成功")) {
                            GroupCardActivity.deleteGroupAndMsgs(groupId);
                            if (!TextUtils.isEmpty(whichClass)) {
                                startActivity(new Intent(this, MainActivity.class));
                            } else {
                                GroupActivity.backToClearTop(this);
                            }
                            finish();
                        } else {
                            ToastUtils.showToastShort(this, R.string.delete_fail);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
            case "setnotDisturb": {
                hideLoading();
                doNetNotDisturbResult(json, true);
                return true;
            }
            case "unsetnotDisturb": {
                hideLoading();
                doNetNotDisturbResult(json, false);
                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * On success, the do-not-disturb value is stored for the group. On failure, the switch goes
     * back to !destRes, the state before the tap.
     */
    private void doNetNotDisturbResult(JSONObject json, boolean destRes) {

        try {
            if (Common.checkNetSuccess(json)) {
                DbOperation.setGroupDistrubRec(groupId, destRes );
                ToastUtils.showToastShort(this, R.string.set_succ);
            } else {
                ToastUtils.showToastShort(this, R.string.set_fail);
                clNotDisturb.initConfigChecked(!destRes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null positive or negative label leaves that button out of the dialog.
     */
    public static void showAlertDialog(Context context, String title, String content, String positive, DialogInterface.OnClickListener listener1
            ,   String negative, DialogInterface.OnClickListener listener2, boolean cancelable)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content);
        if (positive!= null)
        {
            builder.setPositiveButton(positive, listener1);
        }
        if (negative!= null)
        {
            builder.setNegativeButton(negative, listener2);
        }
        builder.setCancelable(cancelable).create().show();

    }

    /**
     * Listens for "ntf.adm" broadcasts sent by notifyNewAdmin. onDestroy unregisters it.
     */
    private void regist() {
        receiver = new Receiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ntf.adm");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregist();
    }

    /**
     * The null check and reset make a second call a no-op.
     */
    private void unregist() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Applies a new owner only when the broadcast's groupid matches this card's group.
     * refreshAdmin then ignores ids it already has.
     */
    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String groupid = intent.getStringExtra("groupid");
            if (groupid != null && groupid.equals(groupId)) {
                refreshAdmin(intent.getStringExtra("memId"), false);
            }
        }
    }

    private Receiver receiver;

    /**
     * Sends an in-app broadcast carrying the group id and the new owner's member id. Any open
     * GroupCardActivity for that group updates its admin state.
     */
    public static void notifyNewAdmin(Context ctx, String whostr, String groupId) {
        Intent in = new Intent();
        in.setAction("ntf.adm");
        in.putExtra("groupid", groupId);
        in.putExtra("memId", whostr);
        in.setPackage(ctx.getPackageName());
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(in);
    }

    /**
     * Reads the user's settings for this group from getGroupConfig and applies the first entry of
     * "result" on the UI thread. An empty list or a failure leaves the switch as it is.
     */
    private void getGroupConfig() {

        HashMap<String, Object> params = new HashMap<>();
        params.put("token", Common.getToken());
        params.put("memId", Common.getUserMemIdStr());
        params.put("groupId", groupId);

        OkHttpUtils2.shareInstance().post2MemberProxy("/api/friend/getGroupConfig", params, new OkHttpUtils2.HttpResponse() {
            @Override
            public void onResponseSuc(final String response) throws IOException {
                final List<Config> res = HttpDataOp.getListObjectNoSaving(Config.class, response, "result");
                if (res.size()>0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            refreshByNet(res.get(0));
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
     * Holds the parsed server config. notdisturb equal to "1" means notifications are off.
     */
    public static class Config {
        private String notdisturb;
    }

    private boolean notDisturbChanged = false;

    /**
     * Skipped once the user has toggled the switch on this screen. Otherwise the stored record and
     * the switch are updated only when the server value differs from what is shown.
     */
    private void refreshByNet(Config config) {
        if (config==null || notDisturbChanged) {
            return;
        }

        boolean no = "1".equals(config.notdisturb);
        if (no != clNotDisturb.isConfigChecked())
        {
            DbOperation.setGroupDistrubRec(groupId, no);
            clNotDisturb.initConfigChecked(no);
        }
    }

    /**
     * Passes the current group name as the initial text and groupId as the edited id to
     * EditActivity. The result comes back under REQ_EDITNAME.
     */
    private static class EditGname implements EditActivity.Editable {

        private String gname, groupId;

        public EditGname(String gname, String groupId) {
            this.gname = gname;
            this.groupId = groupId;
        }

        @Override
        public int type() {
            return 4;
        }

        @Override
        public String dfText() {
            return gname;
        }

        @Override
        public String editedId() {
            return groupId;
        }
    }

    /**
     * Same role for my group nickname. The constructor takes groupId first, the reverse of
     * EditGname's argument order.
     */
    private static class EditGnote implements EditActivity.Editable {

        private String gnote, groupId;

        public EditGnote(String groupId, String gnote) {
            this.gnote = gnote;
            this.groupId = groupId;
        }

        @Override
        public int type() {
            return 2;
        }

        @Override
        public String dfText() {
            return gnote;
        }

        @Override
        public String editedId() {
            return groupId;
        }
    }
}
