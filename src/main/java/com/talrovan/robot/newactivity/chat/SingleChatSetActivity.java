/*
 * Settings screen for a one-to-one chat with the member named in the "memId" extra. It offers a
 * do-not-disturb toggle, a start-group entry and a clear-history action. The toggle starts from
 * the local DbOperation record and is then reconciled with the server config that getMemberConfig
 * fetches. Each user change goes to UserController, and its reply arrives in updateView, which
 * writes the new state locally or rolls the switch back. notDisturbChanged stops a late server
 * config from overwriting a change the user has already made. Clearing history deletes the stored
 * messages and sets RESULT_OK with a "clear" extra for the activity that called start().
 */
package com.talrovan.robot.newactivity.chat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.CommonItem3Util;
import com.talrovan.robot.common.utils.HttpDataOp;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.common.utils.dbopration.ChatMsgDbOperation;
import com.talrovan.robot.common.utils.dbopration.DbOperation;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.controller.BaseTcpController;
import com.talrovan.robot.controller.UserController;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.customeview.ConfigCheckLayout;
import com.squareup.okhttp.Request;
import com.zb.client.poco.ZBServicePacket;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SingleChatSetActivity extends BaseActivity {
    private String memId;
    private ConfigCheckLayout clTop;
    private ConfigCheckLayout clNDisturb;
    private View vStartGroup, vCleanMsg;
    /**
     * Set on the first user toggle and never reset; once true, refreshByNet applies no server
     * values.
     */
    private boolean notDisturbChanged = false;

    public static void start(Activity activity, String memId, int requestCode) {
        Intent intent = new Intent(activity, SingleChatSetActivity.class);
        intent.putExtra("memId", memId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void init() {
        // memId is checked before setContentView, so a missing id throws before any layout work.
        memId = getIntent().getStringExtra("memId");
        if (memId == null) {
            throw new NullPointerException("memId cannot be null");
        }
        setContentView(R.layout.activity_singlechat_set);
        super.init();
        clTop = (ConfigCheckLayout) findViewById(R.id.clTop);
        clNDisturb = (ConfigCheckLayout) findViewById(R.id.clNotDisturb);
        vStartGroup = findViewById(R.id.vStartGroup);
        vCleanMsg = findViewById(R.id.cleanMsg);

        // The toggle shows the local state right away, before the server config arrives.
        boolean notDisturb = DbOperation.unableToDisturb(0, memId);
        clNDisturb.setConfigChecked(notDisturb);
        clNDisturb.setOnConfigCheckChangeListener(new ConfigCheckLayout.OnConfigCheckChangeListener() {
            @Override
            public void onCheckedChanged(ConfigCheckLayout cl, boolean checked) {
                // Each change shows loading, which updateView hides when the matching set or unset
                // reply comes in. The local record is written only after the server confirms.
                notDisturbChanged = true;
                showLoading();
                UserController userController = new UserController(SingleChatSetActivity.this);
                userController.setOtherNotDisturb(memId, checked);
            }
        });

        CommonItem3Util.setArrowTextEntry(vStartGroup, getString(R.string.start_group), "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectGroupMemberActivity.startGroup(SingleChatSetActivity.this, memId);
            }
        });

        vCleanMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupCardActivity.showAlertDialog(SingleChatSetActivity.this, getString(R.string.info), getString(R.string.clear_chat_history_question), getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Messages are deleted only after the user confirms in the dialog. The
                        // result is set but the screen stays open, so the caller gets it when the
                        // user leaves.
                        ChatMsgDbOperation.deleteSingleChatMessages(memId);
                        ToastUtils.showToastShort(SingleChatSetActivity.this, R.string.clear_chat_history_result);

                        // The launching intent is reused as the result data, so it carries memId
                        // along with "clear".
                        Intent intent = getIntent();
                        intent.putExtra("clear", "clear");
                        setResult(RESULT_OK, intent);
                    }
                }, getString(R.string.cancel), null, true);
            }
        });
        getMemberConfig();
    }

    @Override
    public boolean updateView(ZBServicePacket obj, BaseTcpController controller) {
        JSONObject json = obj.jsonObject;
        // Only the two do-not-disturb replies are handled and return true; any other packet
        // returns false.
        switch (obj.getBackMethod()) {
            // 免打扰设置结果
            case "setnotDisturb":
                hideLoading();
                doNetNotDisturbResult(json, true);
                return true;
            case "unsetnotDisturb":
                doNetNotDisturbResult(json, false);
                hideLoading();
                return true;
        }
        return false;
    }

    /**
     * setDistrub is the state the request asked for. On success that state is saved locally. On
     * failure the switch is reverted to !setDistrub, so a failed "setnotDisturb" turns the switch
     * back off. An exception is only printed, and the switch keeps the user's setting.
     */
    private void doNetNotDisturbResult(JSONObject json, boolean setDistrub) {
        try {
            if (Common.checkNetSuccess(json)) {
                // 变化成功
                DbOperation.setPersonDistrubRec(memId, setDistrub);
                ToastUtils.showToastShort(this, R.string.set_succ);
            } else {
                // 变化失败
                ToastUtils.showToastShort(this, R.string.set_fail);
                clNDisturb.initConfigChecked(!setDistrub);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取对方配置
    private void getMemberConfig() {
        // 以+开头的id不请求
        if (memId.startsWith("+")) {
            // For these ids the toggle relies only on the local record.
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", Common.getToken());
        map.put("memId", Common.getUserMemIdStr());
        map.put("friId", memId);
        OkHttpUtils2.shareInstance().post2MemberProxy("/api/friend/getMemberConfig", map, new OkHttpUtils2.HttpResponse() {
            @Override
            public boolean onFailure(Request call, IOException e) {
                // A failed request leaves the local state and the switch unchanged.
                return false;
            }

            @Override
            public void onResponseSuc(String response) throws IOException {
                // The body is parsed on the callback thread and only the UI update is posted. An
                // empty result changes nothing, and only the first config is used.
                final List<MoreActivity.Config> res = HttpDataOp.getListObjectNoSaving(MoreActivity.Config.class, response, "result");
                if (res.size() > 0) { 
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MoreActivity.Config config = res.get(0);
                            refreshByNet(config);
                        }
                    });
                }
            }
        });
    }

    private void refreshByNet(MoreActivity.Config config) {
        // The server value is applied only if the user has not toggled since opening. "1" means
        // on, and any other value means off.
        if (config != null && !notDisturbChanged) {
            boolean notdisturb = "1".equals(config.notdisturb);
            // The local record and the switch are updated only when they differ from the server,
            // which keeps the local record in step with the server.
            if (notdisturb != clNDisturb.isConfigChecked()) {
                // 更新到本地
                DbOperation.setPersonDistrubRec(memId, notdisturb);
                clNDisturb.initConfigChecked(notdisturb);
            }
        }
    }
}
