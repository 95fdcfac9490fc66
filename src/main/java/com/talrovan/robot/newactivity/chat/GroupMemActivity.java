/*
 * Lists the members of one group in a categorized list and, depending on the int "type" extra,
 * opens a member's card, ticks members for removal, hands the admin role to a member, or returns
 * one member as an @-mention target. Members load first from the local database in getLocalData
 * and then from the member proxy in requireGroupMemberInfo. Both paths drop the current user
 * (outside show mode), pull the admin out, build category rows and put the admin first. Removal
 * and admin transfer go through controllers whose replies arrive in updateView, which finishes
 * with RESULT_OK on success. orignData holds the full list, while data is what the adapter draws.
 */
package com.talrovan.robot.newactivity.chat;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.db.GroupDB;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.CommonItem3Util;
import com.talrovan.robot.common.utils.HttpDataOp;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.common.utils.dbopration.DbOperation;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.controller.AddOrDeleteGroupMemberController;
import com.talrovan.robot.controller.BaseTcpController;
import com.talrovan.robot.controller.GroupSettingController;
import com.talrovan.robot.newactivity.base.CategoryActivity;
import com.talrovan.robot.newdb.DZRMemberDB;
import com.talrovan.robot.newdb.GroupMemberVo;
import com.squareup.okhttp.Request;
import com.zb.client.poco.ZBServicePacket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMemActivity extends CategoryActivity {
    /**
     * These are the four modes read from the "type" extra. Any other value (init defaults to -1)
     * gets no header title and is treated like a non-show mode by the adapter and by
     * filterSelfAndPickAdmin.
     */
    private static final int TYPE_SHOW = 0;
    private static final int TYPE_DELETE = 1;
    private static final int TYPE_ASSIGN = 2;
    private static final int TYPE_SELECT_ATED = 3;
    private int type;
    private String groupId;
    private String adminId;
    private List<GroupMemberVo> groupMemberVos;

    private Button commit;
    /**
     * Holds the member ids ticked for removal. It is created only in delete mode, and every read
     * of it is reached only when type == TYPE_DELETE.
     */
    private HashSet<String> deletes;
    private TextView tvSelected;

    /**
     * This is the shared launcher for show, delete and assign. gotoSelectAtedMem builds its own
     * intent without memId or groupname, so init falls back to the stored group's creator as
     * admin.
     */
    private static void startForResult(Activity context, int type, String groupId, String groupName, String adminId, int requestCode) {
        Intent intent = new Intent(context, GroupMemActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("groupid", groupId);
        intent.putExtra("memId", adminId + "");
        intent.putExtra("groupname", groupName);
        context.startActivityForResult(intent, requestCode);
    }

    public static void gotoSelectAtedMem(Activity context, String groupId, int requestCode) {
        Intent intent = new Intent(context, GroupMemActivity.class);
        intent.putExtra("type", TYPE_SELECT_ATED);
        intent.putExtra("groupid", groupId);
        context.startActivityForResult(intent, requestCode);
    }

    public static void showForResult(Activity context, String groupId, String groupName, String adminId, int requestCode) {
        startForResult(context, TYPE_SHOW, groupId, groupName, adminId, requestCode);
    }

    public static void deleteForResult(Activity context, String groupId, String groupName, String adminId, int requestCode) {
        startForResult(context, TYPE_DELETE,  groupId, groupName,  adminId,  requestCode);
    }

    public static void assignForResult(Activity context, String groupId, String groupName, String adminId, int requestCode) {
        startForResult(context, TYPE_ASSIGN,  groupId, groupName,  adminId,  requestCode);
    }

    @Override
    protected int getCategoryView() {
        return R.layout.item_zonecode_category;
    }

    @Override
    protected int getEntryView() {
        return -1;
    }

    @Override
    protected CategoryAdapter getAdapter() {
        return new CategoryAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View result = convertView;
                // View type 0 is a category header. Any other row is cast to DZRMemberDB, so the
                // list may hold only category items and member records.
                if (getItemViewType(position) == 0) {
                    if (result == null) {
                        result = LayoutInflater.from(GroupMemActivity.this).inflate(getCategoryView(), parent, false);
                    }
                    Item item = data.get(position);
                    item.initViewHolder(result);
                } else {
                    DZRMemberDB memberDB = (DZRMemberDB) data.get(position);
                    memberDB.refreshSP();
                    CommonItem3Util.VH_Employee vh_employee;
                    // Show mode uses the plain member row. Every other mode uses the selectable
                    // row, and only delete mode sets its check mark below.
                    if (type == TYPE_SHOW) {

                        vh_employee = CommonItem3Util.initGroupMemVH(GroupMemActivity.this, convertView, parent, memberDB);
                    } else {

                        vh_employee = CommonItem3Util.initSelectEmployeeVH2( GroupMemActivity.this, convertView, parent, memberDB, false);
                    }
                    result = vh_employee.self; //不影响使用convertView
                    // When a sub-name is present, the name is capped at 6 ems and the sub-name at
                    // 7. Otherwise the name may take up to 20 ems.
                    if (vh_employee.subName.getText().length() > 0) {
                        vh_employee.subName.setMaxEms(7);
                        vh_employee.name.setMaxEms(6);
                    } else {
                        vh_employee.name.setMaxEms(20);
                    }

                    // adminId is non-null after init, because a missing extra falls back to the
                    // creator id or "". Calling equals on it therefore cannot throw.
                    if (adminId.equals(memberDB.getMemId())) {
                        vh_employee.title.setVisibility(View.VISIBLE);
                        vh_employee.title.setText(R.string.group_admin);
                    } else {
                        vh_employee.title.setVisibility(View.GONE);
                    }

                    if (type == TYPE_DELETE) {
                        CommonItem3Util.setChecked(vh_employee.select, deletes.contains(memberDB.getMemId()), true);
                    }
                }
                return result;
            }

            // In delete mode every redraw also rebuilds the selected-names label and the button
            // count, so each toggle in onEntryClick keeps them in step.
            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
                if (type == TYPE_DELETE) {
                    updateCount();
                }
            }
        };
    }

    /**
     * Removes, in place, the current user (except in show mode) and the admin item, and returns
     * the admin so callers can insert it ahead of the category rows. It returns null when no admin
     * is found, or when the admin is the current user outside show mode. Every element is cast to
     * DZRMemberDB.
     */
    private Item filterSelfAndPickAdmin(List<Item> list) {
        DZRMemberDB admin = null;
        for(Iterator<Item> it = list.iterator();it.hasNext();) {
            DZRMemberDB item = (DZRMemberDB) it.next();
            if (type != TYPE_SHOW && Common.getUserMemIdStr().equals(item.getMemId())) {
                it.remove();
            } else if(adminId.equals(item.getMemId())) {
                it.remove();
                admin = item;
            }
        }
        return admin;
    }



    @Override
    protected List<Item> getLocalData() {
        List<Item> groupMemberVos = new ArrayList<Item>();
        List<GroupMemberVo> mems = GroupMemberVo.queryGroupMembers(groupId);
        groupMemberVos.addAll(mems);
        // The admin is taken out before categorising so that it appears once, at index 0, above
        // the first header.
        Item admin = filterSelfAndPickAdmin(groupMemberVos);
        List<Item> tmp =  generateCategoryData(groupMemberVos);
        if (admin != null) tmp.add(0, admin);
        return tmp;
    }

    @Override
    protected String emptyHintContent() {
        return "";
    }

    @Override
    protected boolean pullRefreshable() {
        return true;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_groupmem;
    }

    /**
     * Fetches the member list for the group from the member proxy. Parsing runs on the UI thread,
     * filtering and categorising run on a worker thread, and the result is swapped in back on the
     * UI thread.
     */
    private void requireGroupMemberInfo() {
        // groupId is captured when the call is made, so the response is parsed for the group this
        // request was sent for.
        final String _groupId = groupId;
        String url = String.format("/api/friend/myGroupFriends/%s", groupId) +  "/" + Common.getUserMemIdStr();
        HashMap<String, Object> param = new HashMap<>();
        param.put("token", Common.getToken());
        OkHttpUtils2.shareInstance().post2MemberProxy(url, param, new OkHttpUtils2.HttpResponse() {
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
                        // groupMemberVos keeps the raw parsed list, self and admin included,
                        // because the header's add callback passes it to the add-member screen.
                        // That callback does nothing while the list is null.
                        groupMemberVos = HttpDataOp.getGroupMemberDBs(_groupId, response, "result");
                        if(groupMemberVos != null) {

                            if (type == TYPE_SHOW) {
                                // The add action is offered only once a list has parsed, matching
                                // the null check in the header callback.
                                getAppHeaderComponent().setOkText(getString(R.string.add));
                            }
                            final List<GroupMemberVo> members = groupMemberVos;
                            // The category build runs off the UI thread. It reads type and
                            // adminId, which init sets before any request is made.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (members != null) {
                                        List<Item> list = new ArrayList<Item>();
                                        list.addAll(members);
                                        Item admin = filterSelfAndPickAdmin(list);
                                        final List<Item> processed = generateCategoryData(list);
                                        if (admin != null) processed.add(0, admin);

                                        GroupMemActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // only replace the shown list when no filter is active
                                                boolean refresh = GroupMemActivity.this.orignData == GroupMemActivity.this.data;
                                                // orignData always takes the new list, so
                                                // updateCount and delete() read it even when a
                                                // filtered view is left on screen.
                                                GroupMemActivity.this.orignData = processed;
                                                if (refresh) {
                                                    GroupMemActivity.this.data = processed;
                                                    adapter.notifyDataSetChanged();
                                                }


                                            }
                                        });
                                    }
                                }
                            }).start();


                        }
                    }
                });
            }
        });
    }

    @Override
    protected void getRemoteData() {
        // The loading spinner shows only on first load, so a refresh while rows are already
        // present runs without it.
        if (orignData == null) {
            showLoading();
        }
        requireGroupMemberInfo();
    }

    @Override
    protected void init() {
        // These fields are assigned before super.init(), because the adapter and getLocalData read
        // type, groupId and adminId.
        type = getIntent().getIntExtra("type", -1);
        groupId = getIntent().getStringExtra("groupid");
        adminId = getIntent().getStringExtra("memId");
        // The select-@ launcher sends no memId, so the admin is taken from the stored group's
        // creator, or "" when the group isn't stored locally.
        if (adminId == null) {
            GroupDB groupDB = GroupDB.query(groupId);
            adminId = groupDB != null ? groupDB.getCreateMemId() : "";
        }
        String groupName = getIntent().getStringExtra("groupname");
        super.init();
        setResumeRefresh(true);

        if (type == TYPE_SHOW) {
            setAppHeaderComponentTitle(groupName);
        } else if (type == TYPE_DELETE) {
            setAppHeaderComponentTitle(R.string.delete_group_mem);
        } else if (type == TYPE_ASSIGN) {
            setAppHeaderComponentTitle(R.string.transfer_admin);
        }


        // In show mode this opens the add-member screen with the loaded list and REQ_ADDMEM. In
        // select-@ mode the callback is replaced further down by one that just finishes.
        getAppHeaderComponent().setCallback(new com.talrovan.robot.interfaces.Callback() {
            @Override
            public void call(Object var) {

                if (groupMemberVos != null) {
                    GroupCardActivity.gotoAddMem(GroupMemActivity.this, groupMemberVos, groupId, REQ_ADDMEM);
                }
            }
        });

        if(type==TYPE_DELETE) {

            // Only delete mode shows the bottom bar with the selected-names label and the commit
            // button wired to delete().
            deletes = new HashSet<String>();
            findViewById(R.id.gotoDelete).setVisibility(View.VISIBLE);
            tvSelected = (TextView)findViewById(R.id.tvSelected);
            commit = (Button)findViewById(R.id.commit);
            commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delete();
                }
            });
        }

        if (type == TYPE_SELECT_ATED) {

            getAppHeaderComponent().setTitleText(getString(R.string.select_group_mem));
            getAppHeaderComponent().setOkText(getString(R.string.cancel));
            getAppHeaderComponent().setCallback(new com.talrovan.robot.interfaces.Callback() {
                @Override
                public void call(Object var) {
                    finish();
                }
            });

        }

    }

    /**
     * Counts over orignData rather than data, so ticked members hidden by a filter are still
     * counted and named. For example, ticking X and Y gives the selected prefix followed by "X,Y,"
     * and a button reading the delete text plus "(2)". With none ticked, the button shows the
     * plain delete text.
     */
    private void updateCount() {
        if (orignData == null) return;
        int count = 0;
        StringBuilder sb = new StringBuilder(getString(R.string.selected));
        for (Item item : orignData) {
            if (!item.isCategory()) {
                DZRMemberDB memberDB = (DZRMemberDB) item;
                if (deletes.contains(memberDB.getMemId())) {
                    count ++;
                    sb.append(memberDB.getMainName()).append(",");
                }
            }
        }
        tvSelected.setText(sb.toString());
        commit.setText(getString(R.string.delete) + (count > 0 ? "(" + count + ")" : ""));
    }

    /**
     * This is the request code for the add-member screen. It is also used by the header callback
     * in init and checked in onActivityResult.
     */
    final int REQ_ADDMEM = 3509;
    @Override
    protected void onEntryClick(int position) {
        // Header rows are skipped by the instanceof checks. The action taken depends on the mode.
        Item item = (Item)adapter.getItem(position);
        if (item instanceof DZRMemberDB) {

            final DZRMemberDB memberDB = (DZRMemberDB)item;
            if(type == TYPE_SHOW) {
                NameCardActivity.detailInfo(context, memberDB.getMemId());
            } else if (type == TYPE_ASSIGN) {
                // The controller's reply arrives in updateView as GroupApp.assignAdmin, which
                // closes the screen on success.
                GroupSettingController groupSettingController = new GroupSettingController(this);
                groupSettingController.assignAdmin(groupId, memberDB.getMemId());
            } else if (type == TYPE_DELETE) {
                // Tapping toggles the member id in or out of the set. The redraw then updates its
                // check mark, the label and the count.
                if (!deletes.contains(memberDB.getMemId())) {
                    deletes.add(memberDB.getMemId());
                } else {
                    deletes.remove(memberDB.getMemId());
                }
                adapter.notifyDataSetChanged();


            }
        }


        // Select-@ mode returns the member id and in-group name on the launching intent. Only
        // GroupMemberVo rows qualify, so any other row is ignored.
        if (type == TYPE_SELECT_ATED && item instanceof GroupMemberVo) {
            setResult(Activity.RESULT_OK, getIntent().putExtra("atedMemId", ((GroupMemberVo)item).getMemId()).putExtra("atedName", ((GroupMemberVo)item).getNameInGroup()));
            finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After members are added, the list is reloaded from the server. RESULT_OK is set so the
        // caller learns that membership changed, even if this screen is later closed with back.
        if (requestCode == REQ_ADDMEM && resultCode == Activity.RESULT_OK) {
            showLoading();
            getRemoteData();
            setResult(Activity.RESULT_OK);
        }
    }

    /**
     * Builds the removal list from orignData, so only ticked ids still present in the loaded list
     * are sent. Ids are joined with a trailing '|': for example, ticking 11 and 12 sends "11|12|".
     */
    private void delete() {
        if (orignData == null) return;

        StringBuilder sb = new StringBuilder();
        List<String> deletedMems = new ArrayList<String>();
        for (Item item : orignData) {
            if (!item.isCategory()) {
                DZRMemberDB memberDB = (DZRMemberDB) item;
                if (deletes.contains(memberDB.getMemId())) {
                    sb.append(memberDB.getMemId()).append("|");
                    deletedMems.add(memberDB.getMemId());
                }
            }
        }


        // With nothing ticked, no request is sent and the user gets a hint toast instead.
        if (deletedMems.size() == 0) {
            ToastUtils.showToastShort(this, R.string.no_selected_groupmem);
            return;
        }

        showLoading();
        AddOrDeleteGroupMemberController addOrDeleteGroupMemberController = new AddOrDeleteGroupMemberController(this);
        // The pipe list is passed as the third argument, with an empty second one. The returned id
        // is the key updateView uses to find which members to drop locally.
        String resultId = addOrDeleteGroupMemberController.editGroupMember(groupId, "", sb.toString());
        requestCache.put(resultId, deletedMems);
    }

    /**
     * Maps each removal request id to the member ids it removes. An entry is taken out when a
     * success reply for it arrives.
     */
    private Map<String, List<String>> requestCache = new HashMap<>();
    @Override
    public boolean updateView(ZBServicePacket packet, BaseTcpController controller) {
        JSONObject jsonObject = packet.jsonObject;
        String callMethod = packet.getCallMethod();
        // Both handled call methods hide the spinner and return true. Any other packet returns
        // false and is left unhandled here.
        if ("GroupApp.groupMemberEdit".equals(callMethod)) {
            hideLoading();
            if (jsonObject.has("info")) {
                try {
                    // Success is judged by the info text equalling a fixed success string. Any
                    // other text shows a failure toast and keeps the screen open. A reply without
                    // info only hides the spinner.
                    if (jsonObject.getString("info").equals("成功")) {
                        // The back-method value is the id that delete() stored, so the matching
                        // member ids are removed from the local group member table before closing.
                        String resultId = packet.getBackMethod();
                        ToastUtils.showToastShort(this, R.string.delete_succ);
                        List<String> deleteds = requestCache.remove(resultId);
                        if (deleteds != null) {
                            for(String memId : deleteds) {
                                DbOperation.deleteGroupMember(groupId, memId);
                            }
                        }
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        ToastUtils.showToastShort(this, R.string.delete_fail);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return true;
        } else if ("GroupApp.assignAdmin".equals(callMethod)) {
            hideLoading();
            try {
                if (Common.checkNetSuccess(jsonObject)) {
                    ToastUtils.showToastShort(this, R.string.transfer_admin_succ);
                    // The packet's back-method value is handed back to the caller as the memId
                    // extra on the launching intent.
                    String opId = packet.getBackMethod();
                    getIntent().putExtra("memId", opId);
                    setResult(Activity.RESULT_OK, getIntent());
                    finish();
                } else {
                    ToastUtils.showToastShort(this, R.string.transfer_admin_fail);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }
}
