/*
 * Shows a group's profile and lets the user join it, or open its chat once they are a member. init
 * paints any locally cached GroupDB and shows a loading indicator only when there is none, then
 * always asks the server for fresh group info. The reply overwrites the header and checks the
 * membership flag: it either wires the join button to GroupSettingController or switches it
 * straight to entering the group. The join result arrives later in updateView as a packet whose
 * back method is "atd.grp". netGroupDB, filled by the server reply, is the shared state that
 * beGroupMem saves locally and hands to the chat screen.
 */
package com.talrovan.robot.newactivity.chat;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.db.GroupDB;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.HttpDataOp;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.controller.BaseTcpController;
import com.talrovan.robot.controller.GroupSettingController;
import com.talrovan.robot.newdb.GroupMemberVo;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.activity.chat.ChatActivity;
import com.talrovan.robot.view.customeview.GlideImageView;
import com.talrovan.robot.vo.GroupVo;
import com.squareup.okhttp.Request;
import com.zb.client.poco.ZBServicePacket;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class AttendGroupActivity extends BaseActivity {
    private GlideImageView avatar;
    private TextView title, info;
    private View icon;
    private Button attend;

    /**
     * Read from the "groupid" extra in init, which throws if it is absent.
     */
    private String groupId;
    /**
     * Group as returned by the server; null until a reply with at least one record has been
     * handled.
     */
    private GroupDB netGroupDB;

    public static void start(Context context, String groupId) {
        Intent intent = new Intent(context, AttendGroupActivity.class);
        intent.putExtra("groupid", groupId);
        context.startActivity(intent);
    }

    @Override
    protected void init() {
        setContentView(R.layout.activity_attendgroup);
        super.init();

        groupId = getIntent().getStringExtra("groupid");
        if (groupId == null) throw new NullPointerException("groupId cannot be null");

        avatar = findViewById(R.id.avatar);
        title = findViewById(R.id.title);
        icon = findViewById(R.id.deptIcon);
        info = findViewById(R.id.info);
        attend = findViewById(R.id.attend);

        // Local copy of the group, used to show something before the server answers.
        GroupDB groupDB = GroupDB.query(groupId);
        if (groupDB != null) {
            avatar.setUrl(groupDB.getAvatar());
            title.setText(groupDB.getGroupName());
            // Group type "1" shows the department icon; every other value hides it.
            icon.setVisibility("1".equals(groupDB.getType()) ? View.VISIBLE : View.GONE);
            // Member count comes from local member records; a count of zero or less leaves the
            // info text as the layout has it.
            int mems = GroupMemberVo.getGroupMemNum(groupId);
            if (mems > 0) {
                info.setText(mems + getString(R.string.person_unit));
            }
        } else {
            showLoading();
        }
        // Runs whether or not a cached copy was shown, so the server data always replaces the
        // local data.
        requestGroupInfo();
    }

    /**
     * 请求群信息(服务器)
     */
    private void requestGroupInfo() {
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("token", Common.getToken());
        maps.put("memId", Common.getUserMemId());
        // Token, member id and group id are posted together; every UI change in the callbacks is
        // wrapped in runOnUiThread.
        maps.put("groupId", groupId);
        OkHttpUtils2.shareInstance().post2MemberProxy("/api/friend/getGroupById", maps, new OkHttpUtils2.HttpResponse() {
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
            public void onResponseSuc(String entity) throws IOException {
                hideLoading();
                // Parses the "result" array without saving it. An empty list leaves the screen as
                // painted from the cache, with the loading indicator hidden.
                final List<GroupDB> list = HttpDataOp.getListObjectNoSaving(GroupDB.class, entity, "result");
                if (list.size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            netGroupDB = list.get(0);
                            avatar.setUrl(netGroupDB.getAvatar());
                            title.setText(netGroupDB.getGroupName());
                            icon.setVisibility("1".equals(netGroupDB.getType()) ? View.VISIBLE : View.GONE);
                            // Replaces the locally counted member number with the server's count,
                            // formatted through person_num.
                            info.setText(getString(R.string.person_num, netGroupDB.getMemNum()));
                            Button attend = findViewById(R.id.attend);
                            // isMem "1" means the user already belongs, so the button goes
                            // straight to enter mode. Otherwise a tap shows loading and sends the
                            // join request, whose answer is handled in updateView.
                            if ("1".equals(netGroupDB.getIsMem())) {
                                beGroupMem(true);
                            } else {
                                attend.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showLoading();
                                        new GroupSettingController(AttendGroupActivity.this).attendGroup(groupId);
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean updateView(ZBServicePacket packet, BaseTcpController controller) {
        // Only join replies are handled and reported as consumed with true; every other packet
        // returns false.
        if ("atd.grp".equals(packet.getBackMethod())) {
            hideLoading();
            try {
                // On an exception the stack trace is printed and the button stays unchanged,
                // although loading has already been hidden.
                if (Common.checkNetSuccess(packet.jsonObject)) {
                    beGroupMem(false);
                } else {
                    ToastUtils.showToastShort(this, R.string.join_group_fail);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * already only picks the toast text. netGroupDB is always set here, because both callers run
     * after a server reply has stored it.
     */
    private void beGroupMem(boolean already) {
        // The object returned by saveIfNotExist, not netGroupDB itself, is what the chat screen
        // receives.
        final GroupDB groupDB = GroupDB.saveIfNotExist(netGroupDB);
        ToastUtils.showToastShort(AttendGroupActivity.this, already ? R.string.already_group_mem : R.string.join_group_succ);
        attend.setText(R.string.enter_group);
        attend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ChatActivity.start(AttendGroupActivity.this, GroupVo.generate(groupDB));
                // Finishing means going back from the chat does not return to this join screen.
                finish();
            }
        });
    }


}
