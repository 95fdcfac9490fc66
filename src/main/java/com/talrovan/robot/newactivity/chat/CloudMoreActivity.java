/*
 * Lets the user follow or unfollow one cloud company, given by the "ppid" extra, and send that
 * company's card to chat members. The `type` field holds the state and decides what the single
 * button does: 0 means followed, so a click unfollows; 1 means not followed, so a click follows.
 * Following takes one request through CloudCompanyService. Unfollowing first looks up the follow
 * record and then deletes it by its id. Each successful path flips `type`, updates the local
 * company record and the button, and sets an activity result. Network callbacks post all view
 * changes through runOnUiThread, and a TCP packet for a cancelled follow runs the same unfollow
 * finish steps.
 */
package com.talrovan.robot.newactivity.chat;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.activeandroid.util.Log;
import com.talrovan.robot.R;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.CommonItem3Util;
import com.talrovan.robot.common.utils.HttpDataOp;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.common.utils.dbopration.ChatMsgDbOperation;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.controller.BaseTcpController;
import com.talrovan.robot.newactivity.cloud.CloudCardActivity;
import com.talrovan.robot.newdb.CloudCompanyVo;
import com.talrovan.robot.service.CloudCompanyService;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.squareup.okhttp.Request;
import com.zb.client.poco.ZBServicePacket;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CloudMoreActivity extends BaseActivity {

    private Button button;
    int type = -1;
    long ppId;

    public static void start(Activity from, long ppid, int type, int reqC) {
        Intent intent = new Intent(from, CloudMoreActivity.class);
        intent.putExtra("ppid", ppid);
        intent.putExtra("type", type);
        from.startActivityForResult(intent, reqC);
    }

    @Override
    public void init() {
        setContentView(R.layout.activity_cloud_more);
        super.init();

        // A missing extra leaves ppId at 0, and saveCloudCompany then skips every local database
        // change.
        ppId = getIntent().getLongExtra("ppid", 0);
        type = getIntent().getIntExtra("type", 1);
        this.button = (Button) findViewById(R.id.button);
        // Only type 0 gets the followed (red "cancel") styling; every other value, including the
        // default of 1, shows the follow styling.
        setButton(type == 0);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any type other than 0 or 1 makes the click do nothing.
                if (type == 0) {
                    cancelCloudCompany();
                } else if (type == 1) {
                    attentionCloudCompany();
                }
            }
        });

        CommonItem3Util.setArrowTextEntry(findViewById(R.id.sendCard), getString(R.string.send_com_card), "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectGroupMemberActivity.sendCloudCard(CloudMoreActivity.this, String.valueOf(ppId));
            }
        });
    }

    /**
     * Follows the company. On failure it only hides the loading indicator. On a response accepted
     * by checkOperSuc it marks the state followed, saves that locally, sets result 3509 and opens
     * a chat with the company if a local record exists.
     */
    private void attentionCloudCompany() {
        showLoading();
        CloudCompanyService.attentionPublic(ppId, new OkHttpUtils2.HttpResponse() {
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
            public void onResponseSuc(String content) throws IOException {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (CloudCompanyService.checkOperSuc(content)) {
                            type = 0;
                            ToastUtils.showToastShort(CloudMoreActivity.this, R.string.add_attent_succ);
                            saveCloudCompany(true);
                            setButton(true);
                            setResult(3509);
                            // This runs after saveCloudCompany(true), so the record is read with
                            // its follow flag already updated.
                            CloudCompanyVo cc = CloudCompanyVo.queryByPPID(ppId);
                            if (cc != null) {
                                CloudCardActivity.talkToCompany(CloudMoreActivity.this, cc);
                            }
                        } else {
                            ToastUtils.showToastShort(CloudMoreActivity.this, R.string.add_attent_fail);
                        }
                    }
                });
            }
        });
    }

    /**
     * Unfollows in two requests. The first lists this user's follow records for ppId. The second
     * deletes the first record that has a concernId, and the loading indicator stays up until the
     * second request ends.
     */
    private void cancelCloudCompany() {
        showLoading();
        //取消关注  id
        HashMap<String, Object> map = new HashMap();
        map.put("dzrId", Common.getUserMemIdStr());
        map.put("ppId", ppId);
        OkHttpUtils2.shareInstance().post2Contacts("/general/tPubActColleague/queryListBySql", map, new OkHttpUtils2.HttpResponse() {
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
            public void onResponseSuc(String content) throws IOException {
                // Parsing happens on the callback thread; only the UI steps below are posted to
                // the main thread.
                List<CloudAttent> cloudAttentes = HttpDataOp.getListObjectNoSaving(CloudAttent.class, content, "records");
                CloudAttent attent = null;
                if (cloudAttentes != null) {
                    for (CloudAttent ca : cloudAttentes) {
                        if (ca.concernId != null) {
                            attent = ca;
                            break;
                        }
                    }
                }
                // With no usable record, the company is treated as already unfollowed, and local
                // state still switches so the button does not stay on "cancel".
                if (attent == null) {
                    Log.e("cancel attent", "id empty");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cancelAttentSuc();
                        }
                    });
                } else {
                    HashMap<String, Object> map = new HashMap();
                    map.put("id", attent.concernId);
                    OkHttpUtils2.shareInstance().post2Contacts("/general/tPubActColleague/deleteData", map, new OkHttpUtils2.HttpResponse() {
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
                        public void onResponseSuc(String content) throws IOException {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // If the server reports failure, only the loading indicator is
                                    // hidden, so type and the button still show the company as
                                    // followed.
                                    if (CloudCompanyService.checkOperSuc(content)) {
                                        cancelAttentSuc();
                                    } else {
                                        hideLoading();
                                    }
                                }
                            });

                        }
                    });
                }
            }
        });
    }

    /**
     * Holds the single field read from each follow record. It is an Integer so a missing id stays
     * null, and the loop above skips such records.
     */
    private static class CloudAttent {
        Integer concernId;
    }

    /**
     * Shared finish for a successful unfollow. Setting type to 1 makes the next click follow
     * again; saving false also deletes the company's latest messages, and result 3510 is returned
     * to the caller.
     */
    private void cancelAttentSuc() {
        hideLoading();
        type = 1;
        ToastUtils.showToastShort(CloudMoreActivity.this, R.string.cancel_attent_succ);
        saveCloudCompany(false);
        setButton(false);
        setResult(3510);
    }

    /**
     * Handles pushed TCP packets. Only the cancel-attention method is consumed and returns true,
     * even when its payload lacks "info"; every other packet returns false.
     */
    @Override
    public boolean updateView(ZBServicePacket packet, BaseTcpController controller) {
        JSONObject jsonObject = packet.jsonObject;
        if (packet.getBackMethod().equals(RxEvents.USER_CANCEL_ATTENTION_CLOUD_COMPANY.getId())) {
            // The local state changes only when the payload carries an "info" key. The steps that
            // follow repeat cancelAttentSuc.
            if (!TextUtils.isEmpty(jsonObject.toString()) && jsonObject.has("info")) {
                hideLoading();
                type = 1;
                ToastUtils.showToastShort(CloudMoreActivity.this, R.string.cancel_attent_succ);
                saveCloudCompany(false);
                setButton(false);
                setResult(3510);
            }
            return true;
        }
        return false;
    }

    /**
     * Writes the follow flag for a positive ppId only. Unfollowing also removes this company's
     * latest chat messages.
     */
    private void saveCloudCompany(boolean isAttent) {
        if (ppId > 0) {
            CloudCompanyVo.updateCloudAttent(ppId, isAttent);
            if (!isAttent) {
                ChatMsgDbOperation.deleteLatestCompanyMsgs(String.valueOf(ppId));
            }
        }
    }

    /**
     * The text, background selector and text colour are always set together, so both states fully
     * overwrite each other's styling.
     */
    private void setButton(boolean isAttent) {
        if (isAttent) {
            button.setText(R.string.cancel_attent);
            button.setBackgroundResource(R.drawable.selector_btn_stroke_red);
            button.setTextColor(getResources().getColor(R.color.btn_stroke_red));
        } else {
            button.setText(R.string.add_attent);
            button.setTextColor(getResources().getColor(R.color.login_btn_bg));
            button.setBackgroundResource(R.drawable.selector_btn_stroke);
        }
    }
}
