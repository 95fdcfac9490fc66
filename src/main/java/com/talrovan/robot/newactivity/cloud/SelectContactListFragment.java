/*
 * Lets the user pick contacts by walking a company tree shown as a breadcrumb trail. Each trail
 * entry's content is fetched from the contacts service when the breadcrumb selection changes,
 * cached per branch id, and shown by one adapter as a single row of sub-branches followed by
 * member rows. The type argument fixes the mode: 1, 2, 4 and 5 start from the organisation
 * structure, and 3 and 6 start from roles. Types 2 and 5 pick members; 1 and 3 pick one branch; 4
 * and 6 toggle branches. Toggles edit the selection set taken from the host activity in onAttach.
 */
package com.talrovan.robot.newactivity.cloud;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.CommonItem3Util;
import com.talrovan.robot.common.utils.HttpDataOp;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.newactivity.chat.EmployeeListActivity;
import com.talrovan.robot.newactivity.chat.EmployeeListActivity.Dept;
import com.talrovan.robot.newactivity.cloud.SelectEmpListFragment3.Parent;
import com.talrovan.robot.newactivity.cloud.SelectedOrderMembersActivity.Emp2;
import com.talrovan.robot.newadapter.base.BaseRobotAdapter;
import com.talrovan.robot.view.approval.CContactList.SelectResult;
import com.talrovan.robot.view.customeview.CategoryScrollView;
import com.talrovan.robot.view.fragment.base.BaseFragment;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Handed to CommonItem3Util as its SelectDeterminer by the multi-select branch rows; the
 * single-select rows pass null instead.
 */
public class SelectContactListFragment extends BaseFragment implements CommonItem3Util.SelectDeterminer{

    /**
     * 公司id
     */
    private String comId;

    /**
     * 展示类型，决定显示哪些分支、成员以及选择方式
     */
    private int type;

    /**
     * Breadcrumb trail, with index 0 being the company root added in onCreateView. After the user
     * steps back, entries past currIndex can remain; they are overwritten when a new child is
     * opened.
     */
    private List<Parent> selectBranches = new ArrayList<>();
    private Parent selectBranch;
    private String selectBranchId;

    /**
     * Index of the trail entry on show. Starting at -1 means the first selection change differs
     * from it whatever its position, so it triggers load.
     */
    private int currIndex = -1;

    private ListView list;
    private CategoryScrollView category;
    private EmployeeAdapter adapter;

    /**
     * Synthetic top-level entries for the root. This same list object is stored in showDepts under
     * comId, so filling it in requestFirstLevel also fills that cache entry.
     */
    private List<Parent> firstLevel = new ArrayList<>();
    /**
     * Caches filled by the request methods. Roles and attention members are single lists; the
     * others are keyed by branch id. A present key or a non-null list means the data was fetched,
     * so a revisit only redraws.
     */
    private List<? extends Parent> showRoles;
    private List<Emp2> showAttentMems;
    private HashMap<String, List<? extends Parent>> showDepts = new HashMap<>();
    private HashMap<String, List<Emp2>> showEmployees = new HashMap<>();
    private HashMap<String, List<Emp2>> showRoleMems = new HashMap<>();

    /**
     * Selection set obtained from the host activity in onAttach. Toggles are made on it directly
     * and then reported through refreshSelectCount.
     */
    private LinkedHashSet<SelectResult> data;

    /**
     * Builds the fragment with its arguments: id is the company id (required by onCreateView),
     * name is the root breadcrumb label, and type is the display mode.
     */
    public static SelectContactListFragment newInstance(String id, String name, int type) {
        SelectContactListFragment instance = new SelectContactListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("name", name);
        bundle.putInt("type", type);
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * Makes the trail entry at index the current one, then fetches or redraws its content. The
     * role entry is matched by id first because its isRole() returns null, which a String switch
     * rejects with a NullPointerException. Otherwise isRole() chooses the source: "4" gives
     * attention members, "0" gives departments (the company root itself gets the synthetic first
     * level), and "1" gives the members of a role.
     */
    private void load(int index) {
        selectBranch = selectBranches.get(index);
        selectBranchId = selectBranch.id();
        if (ROLE_ID.equals(selectBranchId)) {
            requestRole();
        } else {
            switch (selectBranch.isRole()) {
                case "4":
                    requestAttentMem(selectBranchId);
                    break;
                case "0":
                    if (comId.equals(selectBranchId))
                        requestFirstLevel();
                    else
                        requestChildLevel_structure(selectBranchId);
                    break;
                case "1":
                    requestRoleMem(selectBranchId);
                    break;
            }
        }
    }

    /**
     * Asks the host activity to update its selected-item count after a toggle.
     */
    private void refreshSelectCount() {
        SelectContactListActivity.refreshSelectCount(getContext());
    }

    /**
     * Redraws only when the reply belongs to the branch still on show. A late reply for a branch
     * the user has left is cached, but it does not replace the current list.
     */
    private void refreshListOnSelected(String branchId) {
        if (branchId != null && branchId.equals(selectBranchId)) {
            adapter.notifyDataUpdated();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be SelectContactListActivity; any other host fails here
        // with a ClassCastException.
        SelectContactListActivity activity = (SelectContactListActivity) getActivity();
        data = (activity).getData();
    }

    /**
     * True when the shared set holds an entry for this member or branch id. The lookup uses a
     * SelectResult.temp key built from the id alone.
     */
    public boolean itemSelected(String id) {
        return data.contains(SelectResult.temp(id));
    }

    /**
     * Toggles a member. A new result records the current branch name together with the member
     * name.
     */
    private void itemSelectClick(Emp2 emp) {
        String memId = emp.memId();
        if (itemSelected(memId)) {
            data.remove(SelectResult.temp(memId));
        } else {
            data.add(new SelectResult(memId, selectBranch.name(), emp.name()));
        }
    }

    /**
     * Toggles a branch. Selecting a department first drops every selected result whose stored path
     * contains the department's name as a substring. It then stores the department with the trail
     * path of the list on show, which names its ancestors, not the department itself. Example:
     * with trail names A and B on show, picking C stores "A/B/". Picking B later from A's list
     * removes C, because "A/B/" contains "B". Entries that are not Dept, such as Role, skip both
     * steps.
     */
    private void itemSelectClick(Parent dept) {
        String deptId = dept.id();
        SelectResult res;
        if (itemSelected(deptId)) {
            data.remove(SelectResult.temp(deptId));
        } else {
            String name = dept.name();
            boolean isDept = dept instanceof Dept;
            if (isDept) {
                Iterator<SelectResult> iterator = data.iterator();
                while (iterator.hasNext()) {
                    SelectResult next = iterator.next();
                    String path = next.getPath();
                    if (path != null && path.contains(name)) {
                        iterator.remove();
                    }
                }
            }
            res = new SelectResult(deptId, null, dept.name());
            if (isDept) {
                res.setPath(getCurrentDeptPath());
            }
            data.add(res);
        }
    }

    /**
     * Joins the name of every trail entry, each followed by "/". Entries named "A" and "B" give
     * "A/B/". Only entries up to currIndex are used; any kept past currIndex are ignored.
     */
    private String getCurrentDeptPath() {
        if (selectBranches != null) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i <= currIndex && i < selectBranches.size(); i++) {
                Parent e = selectBranches.get(i);
                builder.append(e.name());
                builder.append("/");
            }
            return builder.toString();
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the arguments, hides allLayout, wires list clicks and breadcrumb changes, then
        // seeds the trail with a root Dept that carries only the company id.
        View view = inflater.inflate(R.layout.fragment_selectemp, container, false);

        // comId is mandatory: every request sends it as ppId, and load compares against it to
        // recognise the root.
        comId = getArguments().getString("id");
        if (comId == null) throw new NullPointerException("ppId must not be empty");
        String name = getArguments().getString("name");
        // An absent or empty name falls back to the default company label for the first
        // breadcrumb.
        if (TextUtils.isEmpty(name)) {
            name = "公司";
        }
        // getInt yields 0 when the type argument is absent.
        type = getArguments().getInt("type");

        list = (ListView) view.findViewById(R.id.list);
        category = (CategoryScrollView) view.findViewById(R.id.category);

        View allLayout = view.findViewById(R.id.allLayout);
        allLayout.setVisibility(View.GONE);

        adapter = new EmployeeAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is disabled whenever branches are shown, so clicks arrive only on member
                // rows and the cast holds. Type 5 toggles the member and redraws; type 2 returns
                // it alone and closes; other types ignore the click.
                Emp2 emp = (Emp2) adapter.getItem(position);
                // 不可以选择角色和部门
                if (type == 5) {
                    itemSelectClick(emp);
                    adapter.notifyDataSetChanged();
                    refreshSelectCount();
                } else if (type == 2) {
                    ArrayList<SelectResult> obs = new ArrayList<>();
                    obs.add(new SelectResult(emp.memId(), selectBranch.name(), emp.name()));
                    SelectContactListActivity.finishWithResult(getActivity(), obs);
                }
            }
        });
        category.setOnSelectChangeListener(new CategoryScrollView.onSelectChangeListener() {
            @Override
            public void onSelectChange(int position) {
                // Re-selecting the entry already on show is ignored, so repeated taps do not send
                // the request again.
                if (position != currIndex) {
                    currIndex = position;
                    load(currIndex);
                }
            }
        });

        // Mapping comId to firstLevel lets the adapter find the root's branches the same way it
        // finds any department's.
        Dept dept = new Dept();
        dept.id = comId;
        selectBranches.add(dept);
        showDepts.put(comId, firstLevel);
        category.initItem(name);
        return view;
    }

    /**
     * Sends no request: the first level is built locally once, then reused on later visits.
     */
    private void requestFirstLevel() {
        if (firstLevel.size() > 0) {
            adapter.notifyDataUpdated();
            return;
        }
        // 类型 1、2、4、5 显示组织结构，类型 3、6 显示角色
        boolean cooporateApproval = type == 2 || type == 1 || type == 5 || type == 4;
        boolean selectMode = type == 3 || type == 6;
        // Organisation types get an "architecture" entry with id "-1" that routes through the
        // department branch. Opening it requests the departments whose parent id is "-1".
        if (cooporateApproval) {
            Dept dept = new Dept() {
                @Override
                public String isRole() {
                    return "0";
                }
            };
            dept.deptName = getString(R.string.architecture);
            dept.id = "-1";
            dept.parentId = comId;
            firstLevel.add(dept);
        }
        // Role types get an entry with id ROLE_ID. Its isRole() returns null, so load and
        // notifyDataUpdated test the id before switching.
        if (selectMode) {
            Dept value = new Dept() {
                @Override
                public String isRole() {
                    return null;
                }
            };
            value.deptName = getString(R.string.role);
            value.id = ROLE_ID;
            value.parentId = comId;
            firstLevel.add(value);
        }
        // Redraws only if the root is still on show.
        refreshListOnSelected(comId);
    }

    /**
     * Fetches the company's roles once; after that, a non-null showRoles short-circuits to a
     * redraw.
     */
    private void requestRole() {
        if (showRoles != null) {
            adapter.notifyDataUpdated();
            return;
        }
        showLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("ppId", comId);

        OkHttpUtils2.shareInstance().post2Contacts("/general/tRole/queryListBySqlRole", params,
                new OkHttpUtils2.HttpResponse(){
                    @Override
                    public void onResponseSuc(String result) throws IOException {
                        // The reply is handled on the UI thread because it touches views and the
                        // caches the adapter reads.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                showRoles = HttpDataOp.getListObjectNoSaving(Role.class, result, "records");
                                refreshListOnSelected(ROLE_ID);
                            }
                        });
                    }

                    // On failure only the loading indicator is cleared. Nothing is cached, so the
                    // next visit retries.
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

                });
    }

    /**
     * JSON row of a role's members: the reply's id and name fill ownerId and ownerName, and memId
     * maps by field name.
     */
    private static class RoleMem {
        @JsonProperty("id")
        String ownerId;
        String memId;
        @JsonProperty("name")
        String ownerName;

        /**
         * Turns the row into a member keyed by memId, with the owner id attached and role set to
         * "2", the same role department members get.
         */
        public Emp2 convert() {
            Emp2 emp = new Emp2(memId, ownerName, null, "2");
            emp.setOwnerId(ownerId);
            emp.role = "2";
            // 这个oldRole有问题，再修改
            emp.oldRole = "-1";
            return emp;
        }
    }

    /**
     * Loads the members of one role, cached per role id. Redrawing before the request shows only
     * what is already cached for this id, which here is nothing, since roles have no sub-branches.
     */
    private void requestRoleMem(final String roleId) {
        if (showRoleMems.containsKey(roleId)) {
            adapter.notifyDataUpdated();
            return;
        }
        adapter.notifyDataUpdated();
        showLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("roleId", roleId);
        params.put("ppId", comId);
        OkHttpUtils2.shareInstance().post2Contacts("/general/tRole/queryPersonByRoleId", params,
                new OkHttpUtils2.HttpResponse() {
                    @Override
                    public void onResponseSuc(String result) throws IOException {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                List<RoleMem> object = HttpDataOp.getListObjectNoSaving(RoleMem.class, result, "records");
                                List<Emp2> object2 = new ArrayList<>();
                                if (object != null) {
                                    for (RoleMem m : object) {
                                        object2.add(m.convert());
                                    }
                                }
                                // Even a reply that parses to null stores an empty list, so the
                                // role is not requested again.
                                showRoleMems.put(roleId, object2);
                                refreshListOnSelected(roleId);
                            }
                        });
                    }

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
                });
    }

    /**
     * Role row from the roles reply; its isRole() of "1" makes load fetch its members when it is
     * opened.
     */
    private static class Role implements Parent {
        private String id;
        private String name;

        @Override
        public String id() {
            return id;
        }

        @Override
        public String name() {
            return name;
        }

        @Override
        public String isRole() {
            return "1";
        }
    }

    /**
     * Loads a department's sub-departments and then its members, caching each under deptId. The
     * early redraw shows only what is already cached for deptId while the request runs.
     */
    private void requestChildLevel_structure(final String deptId) {
        if (showDepts.containsKey(deptId)) {
            adapter.notifyDataUpdated();
            return;
        }
        adapter.notifyDataUpdated();
        showLoading();

        Map<String, Object> params = new HashMap<>();
        params.put("parentId", deptId);
        // ppId is sent as an int here, or 0 if comId does not parse.
        params.put("ppId", Common.tryParseInt(comId, 0));
        params.put("deptType", 1);

        OkHttpUtils2.shareInstance().post2Contacts("/general/tDept/queryDeptByApp", params,
                new OkHttpUtils2.HttpResponse(){
                    @Override
                    public void onResponseSuc(String result) throws IOException {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                List<Dept> depts = HttpDataOp.getListObjectNoSaving(Dept.class, result, "records");

                                // A null parse leaves no entry, so the department is requested
                                // again on the next visit.
                                if (depts != null) {
                                    showDepts.put(deptId, depts);
                                }
                                // Members are fetched only if not already cached. When they are
                                // fetched, requestEmployee clears the loading indicator; otherwise
                                // it is cleared here.
                                if (!showEmployees.containsKey(deptId)) {
                                    requestEmployee(deptId, new ArrayList<Emp2>());
                                } else {
                                    hideLoading();
                                    refreshListOnSelected(deptId);
                                }
                            }
                        });
                    }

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
                });
    }

    /**
     * Page size for member paging; a page shorter than this ends the paging.
     */
    final int PAGE_SIZE = 50;

    /**
     * Fetches one page and calls itself until a short page arrives, accumulating into netEmps. The
     * page number comes from the count gathered so far: 0 gives page 1, 50 gives page 2, and 100
     * gives page 3. With exactly 100 members, page 3 comes back empty, which counts as short, so
     * the list is stored.
     */
    private void requestEmployee(final String deptId, final List<Emp2> netEmps) {
        int page = netEmps.size() / PAGE_SIZE;
        page++;

        Map<String, Object> params = new HashMap<>();
        // deptId is sent as an int (-1 if it does not parse) and ppId as a long (0 if it does not
        // parse).
        params.put("deptId", Common.tryParseInt(deptId, -1));
        params.put("ppId", Common.tryParseLong(comId, 0L));
        params.put("current", page);
        params.put("size", PAGE_SIZE);
        params.put("isJob", 1);
        params.put("type", 1);
        OkHttpUtils2.shareInstance().post2Contacts("/general/tPubActColleague/queryListBySqlPageNoChildByRight",
                params, new OkHttpUtils2.HttpResponse() {
                    @Override
                    public void onResponseSuc(String result) throws IOException {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // hideLoading runs on every page, so the indicator clears after
                                // the first page even while paging continues.
                                hideLoading();
                                List<Emp2> emps = HttpDataOp.getListObjectNoSaving(Emp2.class, result, "records");

                                // A null page stops paging without storing anything for deptId.
                                if (emps != null) {
                                    for (Emp2 em : emps) {
                                        // Department members get role "2", while attention members
                                        // get "3".
                                        em.role = "2";
                                        // 这个oldRole有问题，再修改
                                        em.oldRole = "-1";
                                    }
                                    netEmps.addAll(emps);
                                    // The list is published only once complete, so partial pages
                                    // are never shown.
                                    if (emps.size() < PAGE_SIZE) {
                                        showEmployees.put(deptId, netEmps);
                                        refreshListOnSelected(deptId);
                                    } else {
                                        requestEmployee(deptId, netEmps);
                                    }
                                }
                            }
                        });
                    }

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
                });
    }

    /**
     * Attention members are a single list shared by every entry that routes here. Once it is
     * non-null, only a redraw follows.
     */
    private void requestAttentMem(String deptId) {
        if (showAttentMems != null) {
            adapter.notifyDataUpdated();
            return;
        }
        adapter.notifyDataUpdated();
        showLoading();
        requestAttentMem(deptId, new ArrayList<Emp2>());
    }

    /**
     * Pages the same way as requestEmployee, but the loading indicator stays up until paging ends.
     * deptId is used only for the redraw check.
     */
    private void requestAttentMem(final String deptId, final List<Emp2> netEmps) {
        int page = netEmps.size() / PAGE_SIZE;
        page++;
        Map<String, Object> params = new HashMap<>();
        // ppId is sent as an int, or -1 if comId does not parse; type is 2 here, whereas the
        // department member query sends 1.
        params.put("ppId", Common.tryParseInt(comId, -1));
        params.put("current", page);
        params.put("size", PAGE_SIZE);
        params.put("type", 2);
        OkHttpUtils2.shareInstance().post2Contacts("/general/tPubActColleague/queryListByApp", params,
                new OkHttpUtils2.HttpResponse() {
                    @Override
                    public void onResponseSuc(String result) throws IOException {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                List<Emp2> objects = HttpDataOp.getListObjectNoSaving(Emp2.class, result, "records");
                                if (objects != null) {
                                    for (Emp2 em : objects) {
                                        em.role = "3";
                                        // 这个oldRole有问题，再修改
                                        em.oldRole = "-1";
                                    }
                                    netEmps.addAll(objects);
                                    if (objects.size() < PAGE_SIZE) {
                                        hideLoading();
                                        showAttentMems = netEmps;
                                        refreshListOnSelected(deptId);
                                    } else {
                                        requestAttentMem(deptId, netEmps);
                                    }
                                } else {
                                    // A null page ends paging with nothing stored, so the next
                                    // visit starts again from page 1.
                                    hideLoading();
                                }
                            }
                        });
                    }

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
                });
    }

    /**
     * Id of the synthetic roles entry; load and notifyDataUpdated test for it before calling
     * isRole().
     */
    private static final String ROLE_ID = "role";
    private static final String ATTENT_ID = "attent";

    /**
     * Shows at most one branch row, at position 0, holding every sub-branch, followed by one row
     * per member. getCount sets hasBranch, which the other position methods read, so they rely on
     * the list calling getCount first. Example: 3 branches and 10 members give 11 rows, and
     * position 4 maps to leaf.get(3).
     */
    private class EmployeeAdapter extends BaseRobotAdapter {
        private List<? extends Parent> branch;
        private List<Emp2> leaf;
        private boolean hasBranch = false;

        /**
         * Opens a sub-branch, taking the row's tag as its index in branch. The entry replaces or
         * appends at currIndex + 1 in the trail, deeper breadcrumbs are removed, and its name is
         * added. Trail entries past that slot stay, but getCurrentDeptPath ignores them because it
         * stops at currIndex.
         */
        private final View.OnClickListener nextListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer pos = (Integer) v.getTag();
                if (pos != null) {
                    Parent t = branch.get(pos);
                    if (selectBranches.size() > currIndex + 1) {
                        selectBranches.set(currIndex + 1, t);
                    } else {
                        selectBranches.add(t);
                    }
                    category.removeItems(currIndex + 1);
                    category.addItem(t.name());
                }
            }
        };

        /**
         * Points branch and leaf at the caches for the entry on show. A missing cache entry gives
         * null, which shows as no rows.
         */
        private void notifyDataUpdated() {
            if (ROLE_ID.equals(selectBranchId)) {
                leaf = null;
                branch = showRoles;
            } else
                switch (selectBranch.isRole()) {
                    case "4":
                        leaf = showAttentMems;
                        branch = null;
                        break;
                    case "0":
                        leaf = showEmployees.get(selectBranchId);
                        branch = showDepts.get(selectBranchId);
                        break;
                    case "1":
                        leaf = showRoleMems.get(selectBranchId);
                        branch = null;
                        break;
                }
            // 这些类型只显示分支，不显示成员
            if (type == 3 || type == 1 || type == 6 || type == 4) {
                // Dropping the members for these types is why _getView never needs a member row
                // for them.
                leaf = null;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * View type 1 is the branch row; 0 is a member row.
         */
        @Override
        public int getItemViewType(int position) {
            if (hasBranch) {
                if (position == 0) return 1;
            }
            return 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * The branch row is disabled so that taps go to its inner views rather than to
         * onItemClick, which expects a member.
         */
        @Override
        public boolean isEnabled(int position) {
            if (hasBranch) {
                if (position == 0) return false;
            }
            return true;
        }

        /**
         * Navigation-only branch row: each name opens its branch through nextListener.
         */
        private View createClickBranches(View convertView, ViewGroup parent) {
            List<String> names = new ArrayList<>();
            for (Parent d : branch) {
                names.add(d.name());
            }
            return CommonItem3Util.initBranchVH(SelectContactListFragment.this.getContext(), convertView, parent, names, nextListener).self;
        }

        /**
         * Branch row whose selection ends the activity with that single branch as the result;
         * sub-branches still open through nextListener.
         */
        private View createSingleSelectBranches(View convertView, ViewGroup parent) {
            return CommonItem3Util.initSelectBranchVH2(SelectContactListFragment.this.getContext(), convertView, parent, branch, nextListener,
                    new CommonItem3Util.OnSelectListener() {
                        @Override
                        public void onSelect(Object o) {
                            Parent object = (Parent) o;
                            ArrayList<SelectResult> obs = new ArrayList<>();
                            obs.add(new SelectResult(object));
                            SelectContactListActivity.finishWithResult(SelectContactListFragment.this.getActivity(), obs);
                        }
                    }, null, true).self;
        }

        /**
         * Branch row whose toggles are checked against this fragment as the SelectDeterminer.
         */
        private View createMultiSelectBranches(View convertView, ViewGroup parent) {
            return CommonItem3Util.initSelectBranchVH2(SelectContactListFragment.this.getContext(), convertView, parent, branch, nextListener,
                    new CommonItem3Util.OnSelectListener() {
                        @Override
                        public void onSelect(Object o) {
                            // The selected state is tested before itemSelectClick flips it, so
                            // deeper breadcrumbs are dropped only when the branch becomes
                            // selected.
                            Parent object = (Parent) o;
                            // 选中时移除更深层级的导航项
                            if (!itemSelected(object.id())) {
                                category.removeItems(currIndex + 1);
                            }
                            itemSelectClick(object);
                            adapter.notifyDataSetChanged();
                            refreshSelectCount();
                        }
                    }, SelectContactListFragment.this, false).self;
        }

        private View createSingleSelectLeaf(View convertView, ViewGroup parent, Emp2 object) {
            return CommonItem3Util.initEmployeeVH(SelectContactListFragment.this.getContext(), convertView, parent, object).self;
        }

        /**
         * Member row with a checkbox that reflects the shared selection set.
         */
        private View createMultiSelectLeaf(View convertView, ViewGroup parent, Emp2 object) {
            CommonItem3Util.VH_Employee vh = CommonItem3Util.initSelectEmployeeVH(SelectContactListFragment.this.getContext(), convertView, parent, object, false);
            CommonItem3Util.setChecked(vh.select, itemSelected(object.memId()), true);
            return vh.self;
        }

        /**
         * Chooses the branch row by type: 2 and 5 navigate only, 1 and 3 pick one branch, and 4
         * and 6 toggle branches. Member rows occur only for types 2 and 5, since notifyDataUpdated
         * drops members for the others.
         */
        @Override
        public View _getView(int position, View convertView, ViewGroup parent) {
            if (hasBranch && position == 0) {
                if (type == 2 || type == 5) {
                    return createClickBranches(convertView, parent);
                } else if (type == 1 || type == 3) {
                    return createSingleSelectBranches(convertView, parent);
                } else if (type == 4 || type == 6) {
                    return createMultiSelectBranches(convertView, parent);
                }
                return null;
            } else {
                // Shifts the index past the branch row when one is present.
                int i = position - (hasBranch ? 1 : 0);
                Emp2 object = leaf.get(i);
                if (type == 2) {
                    return createSingleSelectLeaf(convertView, parent, object);
                } else if (type == 5) {
                    return createMultiSelectLeaf(convertView, parent, object);
                } else {
                    return null;
                }
            }
        }

        @Override
        public int getCount() {
            // Recomputed on each count so the position methods stay in step with the current
            // lists.
            hasBranch = branch != null && branch.size() > 0;
            return (leaf != null ? leaf.size() : 0) + (hasBranch ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            // The branch row's item is the whole branch list, not a single entry.
            if (hasBranch && position == 0) {
                return branch;
            } else {
                return leaf.get(position - (hasBranch ? 1 : 0));
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Set on the first pause and never cleared here, so every later resume redraws.
     */
    boolean paused = false;

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows against the shared selection set, which the host activity owns.
        if (paused && adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

}
