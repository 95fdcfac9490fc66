/*
 * Shows a group's notice, first from the local GroupNoticeDB cache and then from the member proxy,
 * and lets an admin create, edit or clear it. refresh() redraws the screen and rebinds the header
 * action from the current noticeDB. requestGroupNotice, onActivityResult and the clear reply each
 * replace noticeDB before calling refresh(). The admin flag arrives as the boolean "type" extra.
 * Editing happens in EditGrpNoticeActivity under request code 3509, and its outcome is read back
 * from the local database. Leaving the screen marks a saved unread notice as read and notifies the
 * chat screen.
 */
package com.talrovan.robot.newactivity.chat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.talrovan.robot.R;
import com.talrovan.robot.common.db.GroupDB;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.HttpDataOp;
import com.talrovan.robot.common.utils.TimeUtils;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.controller.BaseTcpController;
import com.talrovan.robot.controller.GroupSettingController;
import com.talrovan.robot.newdb.DZRMemberDB;
import com.talrovan.robot.newdb.GroupMemberVo;
import com.talrovan.robot.newdb.GroupNoticeDB;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.activity.chat.ChatActivity;
import com.squareup.okhttp.Request;
import com.zb.client.poco.ZBServicePacket;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class GroupNoticeActivity extends BaseActivity {

    /**
     * The boolean is stored under the "type" extra and read back in init as the admin flag.
     */
    public static void start(Activity context, String groupId, boolean admin, int reqCode) {
        Intent intent = new Intent(context, GroupNoticeActivity.class);
        intent.putExtra("groupid", groupId);
        intent.putExtra("type", admin);
        context.startActivityForResult(intent, reqCode);
    }

    private GroupNoticeDB noticeDB;
    private String groupId;
    private boolean admin;
    private TextView tvNotice;
    private TextView tvInfo;
    @Override
    protected void init() {
        setContentView(R.layout.activity_groupnotice);
        super.init();
        groupId = getIntent().getStringExtra("groupid");
        // A missing group id fails here at once instead of reaching the database query and the
        // request.
        if (groupId == null) throw new NullPointerException("groupId cannot be null");
        noticeDB = GroupNoticeDB.query(groupId);
        admin = getIntent().getBooleanExtra("type", false);
        tvNotice = (TextView)findViewById(R.id.content);
        tvInfo = (TextView)findViewById(R.id.info);
        // The cached notice is drawn at once, and the server request may replace it afterwards.
        refresh();
        requestGroupNotice();
    }

    private void requestGroupNotice() {
        // The spinner shows only when nothing is cached, so cached content stays visible during
        // the fetch.
        if (noticeDB == null) {
            showLoading();
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", Common.getToken());
        map.put("groupId", groupId);
        OkHttpUtils2.shareInstance().post2MemberProxy("/api/friend/getGroupNotice", map, new OkHttpUtils2.HttpResponse() {
            @Override
            public boolean onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
                return false;
            }

            @Override
            public void onResponseSuc(final String response) throws IOException {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // The parsed list is not saved here. A null result returns after hiding
                        // the spinner, leaving the screen as it was.
                        List<GroupNoticeDB> groupNoticeDBs = HttpDataOp.getListObjectNoSaving(GroupNoticeDB.class, response, "result");
                        if (groupNoticeDBs == null) return;
                        if (groupNoticeDBs.size() > 0) {
                            // Only the first notice is used. It replaces the cache when nothing is
                            // cached, or when its date is non-null and differs from the cached
                            // date. A server notice with a null date never overwrites an existing
                            // cache. An empty list means the group has no notice, so the local
                            // copy is removed.
                            if (noticeDB == null || (groupNoticeDBs.get(0).getDate() != null && !groupNoticeDBs.get(0).getDate().equals(noticeDB.getDate()))) {
                                noticeDB = groupNoticeDBs.get(0);
                                GroupNoticeDB.saveNew(noticeDB);
                            }
                        } else {
                            cleanNoticeDB();
                        }
                        refresh();
                    }
                });
            }
        });
    }

    /**
     * Redraws from noticeDB and rebinds the header action. With no notice, an admin gets create,
     * which opens the editor with true. With a notice, an admin gets clear plus an edit button,
     * which opens the editor with false. Non-admins get neither, and the button layout is hidden.
     */
    private void refresh() {
        if (noticeDB == null) {
            if (admin) {
                getAppHeaderComponent().setOkText(getString(R.string.create));
                getAppHeaderComponent().setCallback(new com.talrovan.robot.interfaces.Callback() {
                    @Override
                    public void call(Object var) {
                        EditGrpNoticeActivity.start(GroupNoticeActivity.this, groupId, true, 3509);
                    }
                });
            }
            findViewById(R.id.emptyHint).setVisibility(View.VISIBLE);
            findViewById(R.id.buttonLayout).setVisibility(View.GONE);
            tvNotice.setVisibility(View.GONE);
            tvInfo.setVisibility(View.GONE);
        } else {
            findViewById(R.id.emptyHint).setVisibility(View.GONE);
            String showName = noticeDB.getNotice_sname();
            String senderId = noticeDB.getNotice_sid();
            // a local note for the sender overrides the sender name
            DZRMemberDB memberDBTmp = Common.getUserMemIdStr().equals(senderId) ? null : DZRMemberDB.queryByMemId(senderId);
            String noteTmp = null;
            if (memberDBTmp != null) {
                noteTmp = memberDBTmp.getNote();
                if (!TextUtils.isEmpty(noteTmp)) showName = noteTmp;
            } else {
                // When the sender is the current user, no contact record is looked up, and the
                // group's own note from GroupDB is used. Other senders without a contact record
                // fall back to their in-group note.
                if (Common.getUserMemIdStr().equals(senderId)) {
                    GroupDB groupDB = GroupDB.query(groupId);
                    noteTmp = groupDB != null ? groupDB.getNote() : null;
                } else {
                    noteTmp = GroupMemberVo.getGnote(groupId, senderId);
                }

                if (!TextUtils.isEmpty(noteTmp)) showName = noteTmp;
            }

            tvInfo.setVisibility(View.VISIBLE);
            tvNotice.setVisibility(View.VISIBLE);
            // The info line reads as the resolved name, the updated-at text, then the date
            // formatted by TimeUtils.humanReadable.
            tvInfo.setText(showName + getString(R.string.updated_at) + TimeUtils.humanReadable(noticeDB.getDate()));
            tvNotice.setText(noticeDB.getNotice());
            if (admin) {
                getAppHeaderComponent().setOkText(getString(R.string.clear));
                getAppHeaderComponent().setCallback(new com.talrovan.robot.interfaces.Callback() {
                    @Override
                    public void call(Object var) {
                        // Clearing needs a confirmation. The server reply comes back in updateView
                        // under the back method "cln.grp.ntc".
                        GroupCardActivity.showAlertDialog(GroupNoticeActivity.this, getString(R.string.info), getString(R.string.clear_group_chat_history_question),
                                getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showLoading();
                                        GroupSettingController groupSettingController = new GroupSettingController(GroupNoticeActivity.this);
                                        groupSettingController.cleanNotice(groupId);
                                    }
                                }, getString(R.string.cancel), null, true);
                    }
                });
                findViewById(R.id.buttonLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.firstButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditGrpNoticeActivity.start(GroupNoticeActivity.this, groupId, false, 3509);
                    }
                });
            } else {
                findViewById(R.id.buttonLayout).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The notice is re-read from the local database, and the returned intent is not read.
        if (requestCode == 3509 && resultCode == Activity.RESULT_OK) {
            noticeDB = GroupNoticeDB.query(groupId);
            refresh();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a saved row (valid id) that is still unread is marked read, saved and announced to
        // the chat screen. Later pauses therefore send no repeat notice.
        if (noticeDB != null && Common.validDBId(noticeDB.getId()) && noticeDB.isUnread()) {
            noticeDB.setUnread(false);
            noticeDB.save();
            ChatActivity.notifyNewNotice(this);
        }
    }

    private void cleanNoticeDB() {
        // A saved row is deleted directly. Otherwise every stored notice row whose gid matches
        // this group is deleted. noticeDB is then null, so refresh() draws the empty state.
        if (noticeDB != null && Common.validDBId(noticeDB.getId())) noticeDB.delete();
        else {
            new Delete().from(GroupNoticeDB.class).where("gid=?", groupId).execute();
        }
        noticeDB = null;
    }

    @Override
    public boolean updateView(ZBServicePacket packet, BaseTcpController controller) {
        String bm = packet.getBackMethod();
        // The clear request's reply is recognised by its back-method value. On success the local
        // notice is removed and the empty state is drawn.
        if ("cln.grp.ntc".equals(bm)) {
            hideLoading();
            try {
                if (Common.checkNetSuccess(packet.jsonObject)) {
                    cleanNoticeDB();
                    refresh();
                    ToastUtils.showToastShort(this, R.string.group_notice_clear_succ);
                } else ToastUtils.showToastShort(this, R.string.group_notice_clear_fail);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }
        return false;
    }
}
