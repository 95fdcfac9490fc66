/*
 * Shows a company's contacts in one of three modes, chosen by the "type" extra: a department tree
 * with its members, the followed members, or the outer contacts. In department mode, the category
 * bar's select listener calls load with a breadcrumb index. load shows the locally stored
 * departments and members for that department at once, then requests its child departments, then
 * pages through its members 20 at a time, and replaces the stored rows when each request finishes.
 * The adapter reads only the entries of showDepts and showEmployees keyed by selectBranchId. The
 * other two modes page their whole list into the key "-1".
 */
package com.talrovan.robot.newactivity.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.activeandroid.ActiveAndroid;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.CommonItem3Util;
import com.talrovan.robot.common.utils.HttpDataOp;
import com.talrovan.robot.common.utils.dbopration.DbOperation;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.newactivity.cloud.SelectEmpListFragment3;
import com.talrovan.robot.newadapter.base.BaseRobotAdapter;
import com.talrovan.robot.newdb.CloudCompanyVo;
import com.talrovan.robot.newdb.DZRMemberDB;
import com.talrovan.robot.newdb.DeptDB;
import com.talrovan.robot.newdb.EmpDB;
import com.talrovan.robot.newdb.SpecialAttentVo;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.customeview.CategoryScrollView;
import com.talrovan.robot.view.customeview.SearchLayout;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 员工列表
 * 可能是个多级选择树列表 如果多级选择，则层叠至自身view中。
 */
public class EmployeeListActivity extends BaseActivity {
    /**
     * Mode values. Each is stored under the "type" extra and selects a branch in load and a title
     * in getCategoryTitle.
     */
    public static final int TYPE_EMP = 0;

    /**公司id*/
    private String comId ;
    private CategoryScrollView category;
    private SearchLayout search;
    private ListView list;
    private EmployeeAdapter adapter;

    /**
     * Entry i is the department id for breadcrumb level i. Entry 0 is the first-level department
     * id, or "-1" when none is stored locally.
     */
    private List<String> branchIds = new ArrayList<>();
    private String selectBranchId;
    /**
     * Starts at -1 so that selecting position 0 the first time counts as a change and triggers
     * load.
     */
    private int currIndex = -1;
    private String selectBranchManager;
    /**
     * Filled only when a child department is tapped. The id at index 0 never gets an entry, so at
     * that level the manager lookup yields null.
     */
    private HashMap<String, String> branchManagers = new HashMap<>(); // key: deptId
    private int type=TYPE_EMP;
    public static final int TYPE_ATTENT = 1;
    public static final int TYPE_OUTER = 2;

    /**
     * Opens the department-tree mode.
     */
    public static void start(Context context, String ppId) {
        start(context, ppId, TYPE_EMP);
    }

    /**
     * The company id goes under "id", where init reads it as comId and throws if it is missing.
     */
    public static void start(Context context, String ppId, int type) {
        Intent i = new Intent(context, EmployeeListActivity.class);
        i.putExtra("id", ppId);
        i.putExtra("type", type);
        context.startActivity(i);
    }

    /**
     * @param index branchIds中选择的组织下标
     */
    private void load(int index) {
        switch (type) {
            case TYPE_EMP: {
                selectBranchId = branchIds.get(index);
                selectBranchManager = branchManagers.get(selectBranchId);
                // Cached rows go into the maps and are drawn before any network reply, so the list
                // is never blank while the refresh runs.
                showDepts.put(selectBranchId, getLocalDepts(selectBranchId,comId ));
                showEmployees.put(selectBranchId, getLocalEmps(selectBranchId, comId));
                adapter.notifyDataUpdated();
                if ("-1".equals(selectBranchId)) {
                    requestChildDepts("-1");
                } else {
                    requestChildDepts(selectBranchId);
                }
            }
            break;
            case TYPE_ATTENT: {
                //拉关注的人
                selectBranchId = "-1";
                requestAttentMem(new ArrayList<Emp>());
            }break;
            case TYPE_OUTER: {
                //拉外部联系人
                selectBranchId = "-1";
                requestOuterContacts( new ArrayList<Emp>());
            }break;
        }

    }

    @Override
    protected void init() {
        type = getIntent().getIntExtra("type", TYPE_EMP);
        setContentView(R.layout.activity_employeelist);
        super.init();
        comId = getIntent().getStringExtra("id");
        // Long.valueOf on the next line also throws NumberFormatException when the id is not
        // numeric.
        if (comId == null) throw new NullPointerException("ppId must not be empty");
        // Default title, used when the local database has no company record for this id.
        String compName = "ExampleCo云企业中心演示号";
        CloudCompanyVo cloudCompanyVo=DbOperation.getPublicById(Long.valueOf(comId));
        if(cloudCompanyVo!=null){
            compName =cloudCompanyVo.getPubActName();
        }

        getAppHeaderComponent().setTitleText(compName);
        list = (ListView) findViewById(R.id.list);
        adapter = new EmployeeAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header row is disabled, so only employee rows reach here, and the cast to
                // Emp holds.
                Emp emp = (Emp) adapter.getItem(position);
                NameCardActivity.employeeInfo(EmployeeListActivity.this, emp.memId, comId);
            }
        });
        category = (CategoryScrollView) findViewById(R.id.category);
        category.setOnSelectChangeListener(new CategoryScrollView.onSelectChangeListener() {
            @Override
            public void onSelectChange(int position) {
                // Re-selecting the current level does nothing, which avoids a repeated load and
                // network round trip.
                if (position != currIndex) {
                    currIndex = position;
                    load(currIndex);
                }
            }
        });
        //最初下标
        branchIds.add(getFirstLevelDeptId(comId));
        category.initItem(getCategoryTitle());
        search = (SearchLayout) findViewById(R.id.searchLayout);
        search.overrideClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.gotoSearchEmployee(EmployeeListActivity.this, comId);
            }
        });
    }

    private String getCategoryTitle() {
        switch (type) {
            case TYPE_EMP:return getString(R.string.architecture);
            case TYPE_ATTENT: return getString(R.string.attent_user);
            case TYPE_OUTER:return getString(R.string.outer_contacts);
        }
        // An unknown type gets an empty title.
        return "";
    }

    /**
     * Caches keyed by department id. They keep earlier levels' data while the user moves through
     * the breadcrumb.
     */
    private HashMap<String, List<Emp>> showEmployees = new HashMap<>(); // key: deptId
    private HashMap<String, List<Dept>> showDepts = new HashMap<>();    // key: deptId

    /**
     * Posts the parent id with the company id, which falls back to 0 if it is not an int. On a
     * parsed reply it replaces the stored children of deptId and puts them in showDepts. It then
     * always chains into requestEmployee for the same department. Failures are only reported back
     * as false, so the cached rows stay on screen.
     */
    private void requestChildDepts(final String deptId) {
        HashMap<String, Object> m = new HashMap<>();
        m.put("parentId", deptId);
        m.put("deptType", 1);
        m.put("ppId", Common.tryParseInt(comId, 0));
        OkHttpUtils2.shareInstance().post2Contacts("/general/tDept/queryDeptByApp", m, new OkHttpUtils2.HttpResponse() {
            @Override
            public void onResponseSuc(  String result) throws IOException {
                final List<Dept> res = HttpDataOp.getListObjectNoSaving(Dept.class, result, "records");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (res != null) {
                            if ("-1".equals(deptId) && "-1".equals(selectBranchId)) {
                                branchIds.set(0, deptId);
                                selectBranchId = deptId;
                            }
                            try {
                                // Delete and insert run in one transaction. An exception while
                                // saving rolls back, and the previously stored children survive.
                                ActiveAndroid.beginTransaction();
                                DeptDB.deleteByParentId(deptId, comId);
                                for (Dept i : res) {
                                    i.save(comId);
                                }
                                ActiveAndroid.setTransactionSuccessful();
                            } finally {
                                ActiveAndroid.endTransaction();
                            }
                            // No redraw happens here. The new departments appear when
                            // requestEmployee finishes and calls notifyDataUpdated for the
                            // selected department.
                            showDepts.put(deptId, res);
                        }
                        // Runs even when the reply could not be parsed, so the members still
                        // refresh.
                        requestEmployee(deptId, new ArrayList<Emp>());
                    }
                });
            }

            @Override
            public boolean onFailure(Request request, IOException e) {
                return false;
            }
        });
    }

    /**
     * Page size shared by all three pagers. A reply shorter than this marks the last page.
     */
    final int PAGE_SIZE = 20;

    /**
     * Recursive pager. netEmps is the same list across calls and gathers every page. The page
     * number comes from its size. Example: after two full pages, size 40 gives 40/20+1 = 3. When
     * the total is an exact multiple of 20, one extra request returns 0 rows (fewer than 20), and
     * that ends the loop.
     */
    private void requestEmployee( final String deptId,  final List<Emp> netEmps) {
        if (netEmps == null) {
            throw new NullPointerException("netEmps cannot be empty");
        }
        int page = netEmps.size() / PAGE_SIZE + 1;
        HashMap<String, Object> m = new HashMap<>();
        m.put("deptId", Common.tryParseInt(deptId, 0));
        m.put("ppId", Common.tryParseInt(comId, -1));
        m.put("current", page);
        m.put("size", PAGE_SIZE);
        m.put("isJob", 1);
        m.put("type", 1);
        OkHttpUtils2.shareInstance().post2Contacts("/general/tPubActColleague/queryListBySqlPageNoChildByRight", m, new OkHttpUtils2.HttpResponse() {
            @Override
            public void onResponseSuc(  String result) throws IOException {
                final List<Emp> res = HttpDataOp.getListObjectNoSaving(Emp.class,result, "records");
                // An unparsable reply stops paging silently. The map keeps the cached list that
                // load put there.
                if (res == null) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        netEmps.addAll(res);
                        // Only the final, short page triggers the save, so stored rows are
                        // replaced once, with the complete set.
                        if (res.size() < PAGE_SIZE) {
                            try {
                                ActiveAndroid.beginTransaction();
                                // Emp.save skips members whose member record has an id that
                                // Common.validDBId rejects. Those members are shown but not
                                // stored.
                                EmpDB.deleteByDeptId(deptId, comId);
                                for (Emp i : netEmps) {
                                    i.save();
                                }
                                ActiveAndroid.setTransactionSuccessful();
                            } finally {
                                ActiveAndroid.endTransaction();
                            }
                            showEmployees.put(deptId, netEmps);
                            // Results for a department the user has already left are saved and
                            // mapped but not drawn.
                            if (deptId != null && deptId.equals(selectBranchId)) {
                                adapter.notifyDataUpdated();
                            }
                        } else {
                            requestEmployee(deptId, netEmps);
                        }
                    }
                });
            }

            @Override
            public boolean onFailure(Request request, IOException e) {
                return false;
            }
        });
    }

    /**
     * Builds a fresh Emp for each stored row through generate, which requires a new instance.
     * Returns an empty list when no rows are stored.
     */
    private List<Emp> getLocalEmps(String deptId, String ppId) {
        List<EmpDB> empDBs = EmpDB.query(deptId, ppId);
        List<Emp> ret = new ArrayList<>();
        for (EmpDB i : empDBs) {
            ret.add(new Emp().generate(i));
        }
        return ret;
    }

    private List<Dept> getLocalDepts(String parentId, String ppId) {
        List<DeptDB> deptDBs = DeptDB.query(parentId, ppId);
        List<Dept> ret = new ArrayList<>();
        for (DeptDB i : deptDBs) {
            ret.add(new Dept().generate(i));
        }
        return ret;
    }

    /**
     * The "-1" fallback is later sent as parentId when no first-level department is stored
     * locally.
     */
    private String getFirstLevelDeptId(String ppId) {
        // 根据ppId找一级部门id
        DeptDB first = DeptDB.queryCom(ppId);
        if(first!=null){
            return first.getDeptId();
        }
        return "-1";
    }

    @Override
    public void onBackPressed() {
        // Above level 0, back moves the breadcrumb up one level. At level 0 the activity handles
        // back normally.
        if (backAble()) {
            category.backToItemTill(currIndex - 1);
        } else {
            super.onBackPressed();
        }
    }

    private boolean backAble() {
        // 展示是否可以点击回退到上一级目录
        return currIndex > 0;
    }
    /**
     * A department as parsed from the server, where JSON "name" maps to deptName, and as stored in
     * DeptDB. managerId is read by the adapter when the department is tapped.
     */
    public static class Dept implements SelectEmpListFragment3.Parent {
        public String parentId;
        @JsonProperty("name")
        public String deptName;
        public String id;
        String managerId;

        /**
         * Stores the row under the given company id, because the parsed JSON carries none.
         */
        public void save(String ppId) {
            DeptDB db = new DeptDB();
            db.setDeptId(id);
            db.setDeptName(deptName);
            db.setParentId(parentId);
            db.setPpId(ppId);
            db.setManagerId(managerId);
            db.save();
        }

        /**
         * Fills this instance from a stored row and returns it, or returns null for a null row.
         */
        public Dept generate(DeptDB deptDB) {
            if (deptDB == null) return null;
            id = deptDB.getDeptId();
            deptName = deptDB.getDeptName();
            parentId = deptDB.getParentId();
            managerId = deptDB.getManagerId();
            return this;
        }


        @Override
        public String id() {
            return id;
        }

        @Override
        public String name() {
            return deptName;
        }

        @Override
        public String isRole() {
            // Departments always report "0" here.
            return "0";
        }
    }

    /**
     * A member as parsed from the server or rebuilt from EmpDB. The member id may arrive as
     * "dzrId" in memId or in mem_id, and memId() reads the first non-empty one. memberDB is
     * transient and is loaded lazily.
     */
    public static class Emp implements CommonItem3Util.Employee,Serializable {
        protected String deptId;
        protected String id;
        public String name;
        public String phone;
        protected String image;
        private String email;
        private String qq;
        private String wechat;
        protected String executionId;
        @JsonProperty("dzrId")
        private String memId;
        private String mem_id;
        private String ppId;
        private transient DZRMemberDB memberDB;

        public void setOwnerId(String ownerId) {
            this.id = ownerId;
        }

        public String getOwnerId() {
            return id;
        }

        public String getExecutionId() {
            return executionId;
        }

        public void setExecutionId(String executionId) {
            this.executionId = executionId;
        }

        /**
         * Looks up the member record once and caches it. If none exists, it creates one from this
         * object's contact fields and saves it, so later calls and getSubName read a stored
         * record.
         */
        public DZRMemberDB getMemberDB() {
            if (memberDB != null) return memberDB;
            String memberId = memId();
            memberDB = DZRMemberDB.queryByMemId(memberId);
            if (memberDB == null) {
                memberDB = new DZRMemberDB();
                memberDB.setMemId(memberId);
                memberDB.setPhone(phone);
                memberDB.setEmail(email);
                memberDB.setAvatar(image);
                memberDB.setQq(qq);
                memberDB.setWechat(wechat);
                memberDB.setName(name);
                memberDB.save();
            }
            return memberDB;
        }

        @Override
        public String getAvatar() {
            return image;
        }

        @Override
        public String getMainName() {
            return name;
        }

        @Override
        public String getSubName() {
            // Wraps a non-empty note in parentheses, so a note "A" becomes "(A)". A null or empty
            // note is returned unchanged.
            String note=getMemberDB().getNote();
            if(!TextUtils.isEmpty(note)){
                note="("+note+")";

            }
            return note;
        }

        @Override
        public boolean isSpecial() {
            return SpecialAttentVo.isSpecialAttent( memId(),null);
        }

        public String getUserId() {
            return null;
        }

        /**
         * Prefers memId and falls back to mem_id when memId is null or empty.
         */
        public String memId() {
            if(!TextUtils.isEmpty(memId)) return memId;
            return mem_id;
        }

        /**
         * Writes both fields so memId() returns the value whichever field is read.
         */
        public void setMemId(String memId) {
            this.memId = memId;
            this.mem_id = memId;
        }

        /**
         * getMemberDB may insert a member record first. The row is stored only when that record's
         * id passes Common.validDBId.
         */
        public void save() {
            /**不存有问题的*/
            if(!Common.validDBId(   getMemberDB().getId() )) return;
            EmpDB db = new EmpDB();
            db.setDeptId(deptId);
            db.setMemId(memId());
            db.setPpId(ppId);
            db.setName(name);
            db.save();
        }

        public Emp generate(EmpDB empDB) {
            // A cached memberDB means this instance was already filled. Reusing it would mix two
            // members' data, so only new Emp instances are accepted.
            if(memberDB!=null) throw new IllegalArgumentException("must be used by new Emp");
            if (empDB == null) return null;
            setMemId(empDB.getMemId());
            deptId = empDB.getDeptId();
            ppId = empDB.getPpId();
            // The avatar is taken from the member record when one exists. Otherwise image stays
            // null.
            memberDB = DZRMemberDB.queryByMemId(memId());
            if (memberDB != null) image = memberDB.getAvatar();
            name = empDB.getName();
            return this;
        }

        @Override
        public String getJobTitle() {
            return null;
        }
    }

    /**
     * Adds one header row at position 0, listing every child department, when the selected
     * department has children. Employee rows follow, shifted by one. hasBranch is recomputed in
     * getCount, and the other methods use the value it last set.
     */
    private class EmployeeAdapter extends BaseRobotAdapter {
        private List<Emp> leaf;
        private List<Dept> branch;

        /**
         * Snapshots the lists for selectBranchId. Call it after changing selectBranchId or the
         * maps, or the list keeps showing the old lists.
         */
        private void notifyDataUpdated() {
            leaf = showEmployees.get(selectBranchId);
            branch = showDepts.get(selectBranchId);
            notifyDataSetChanged();
        }

        private boolean hasBranch = false;
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 is the department header and type 0 is an employee row, matching the count of
            // 2 above.
            return hasBranch && position == 0 ? 1 : 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Disabling the header keeps item clicks and casts to Emp limited to employee rows.
            return !(hasBranch && position == 0);
        }

        @Override
        public View _getView(int position, View convertView, ViewGroup parent) {
            if (hasBranch && position == 0) {
                List<String> arr = new ArrayList<>();
                for (Dept i : branch) {
                    arr.add(i.deptName);
                }
                return CommonItem3Util.initBranchVH(EmployeeListActivity.this, convertView, parent, arr, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag holds the tapped department's index in branch. Example: with
                        // currIndex 0 and branchIds ["-1","12"], slot 1 is overwritten rather than
                        // appended, so deeper stale levels are replaced. The category bar then
                        // drops its items after the current level and adds the new name.
                        Integer p = (Integer) v.getTag();
                        if (p != null) {
                            Dept d = branch.get(p);
                            if (branchIds.size() > currIndex + 1) {
                                branchIds.set(currIndex + 1, d.id);
                            } else {
                                branchIds.add(d.id);
                            }
                            branchManagers.put(d.id, d.managerId);
                            category.removeItems(currIndex + 1);
                            category.addItem(d.deptName);
                        }
                    }
                }).self;
            }
            // Example: with a header, position 3 maps to leaf index 2.
            int index = position - (hasBranch ? 1 : 0);
            Emp emp = leaf.get(index);
            CommonItem3Util.VH_Employee vh = CommonItem3Util.initEmployeeVH(EmployeeListActivity.this, convertView, parent, emp);
            // The manager label uses the managerId of the department currently shown,
            // compared against each employee's dzrId.
            if (selectBranchManager != null && selectBranchManager.equals(emp.memId)) {
                vh.title.setText(R.string.manager);
                vh.title.setVisibility(View.VISIBLE);
            } else {
                vh.title.setVisibility(View.GONE);
            }
            return vh.self;
        }

        @Override
        public int getCount() {
            // Example: 3 child departments and 5 employees give 5 + 1 = 6 rows. No children and a
            // null leaf list give 0 rows.
            hasBranch = branch != null && branch.size() > 0;
            return (leaf != null ? leaf.size() : 0) + (hasBranch ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            if (hasBranch && position == 0) {
                // The header row stands for the whole department list, not a single item.
                return branch;
            }
            return leaf.get(position - (hasBranch ? 1:0));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * TYPE_ATTENT 拉关注的人
     */
    private void requestAttentMem( final List<Emp> emps) {
        // Pages followed members like requestEmployee, with type 2 and no department. The loading
        // indicator is shown only for page 1. It is hidden on failure, on an unparsable reply, or
        // after the last page.
        int page=emps.size()/PAGE_SIZE+1;
        if(page==1) showLoading();
        HashMap<String, Object> m = new HashMap<>();
        m.put("ppId", Common.tryParseInt(comId,-1));
        m.put("current", page);
        m.put("size", PAGE_SIZE);
        m.put("type", 2);

        OkHttpUtils2.shareInstance().post2Contacts("/general/tPubActColleague/queryListByApp", m, new OkHttpUtils2.HttpResponse() {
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
            public void onResponseSuc(  final String result) throws IOException {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Parsing here runs on the UI thread, inside the posted Runnable.
                        List<Emp> res = HttpDataOp.getListObjectNoSaving(Emp.class, result, "records");
                        if (res != null) {
                            emps.addAll(  res );
                            if (res.size() < PAGE_SIZE) {
                                hideLoading();
                                try {
                                    ActiveAndroid.beginTransaction();
                                    // Calling getMemberDB on each member creates any missing
                                    // member records inside one transaction, so the rows drawn
                                    // next have stored records for their notes.
                                    for (Emp i : emps) {
                                        i.getMemberDB();
                                    }
                                    ActiveAndroid.setTransactionSuccessful();
                                } finally {
                                    ActiveAndroid.endTransaction();
                                }
                                // Key "-1" matches the selectBranchId that load set for this mode,
                                // so notifyDataUpdated picks up this list.
                                showEmployees.put("-1", emps);
                                adapter.notifyDataUpdated();
                            } else {
                                requestAttentMem(  emps);
                            }
                        } else {
                            hideLoading();
                        }
                    }
                });
            }
        });
    }

    /**
     * TYPE_OUTER 拉外部联系人
     */
    private void requestOuterContacts( final List<Emp> emps) {
        // Same paging and loading-indicator flow as requestAttentMem, but it requests type 3, the
        // outer contacts.
        int page=emps.size()/PAGE_SIZE+1;
        if(page==1) showLoading();
        HashMap<String, Object> m = new HashMap<>();
        m.put("ppId",  Common.tryParseInt(comId,-1));
        m.put("current", page);
        m.put("size", PAGE_SIZE);
        m.put("type", 3);
        OkHttpUtils2.shareInstance().post2Contacts("/general/tPubActColleague/queryListByApp", m
                , new OkHttpUtils2.HttpResponse() {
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
                    public void onResponseSuc( final String result) throws IOException {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                List<Emp> res = HttpDataOp.getListObjectNoSaving(Emp.class,result, "records");
                                if (res != null) {
                                    emps.addAll(  res );
                                    if (res.size() < PAGE_SIZE) {
                                        hideLoading();
                                        try {
                                            ActiveAndroid.beginTransaction();
                                            for (Emp i : emps) {
                                                i.getMemberDB();
                                            }
                                            ActiveAndroid.setTransactionSuccessful();
                                        } finally {
                                            ActiveAndroid.endTransaction();
                                        }
                                        // Stored under "-1" for the same reason as the followed
                                        // list.
                                        showEmployees.put("-1", emps);
                                        adapter.notifyDataUpdated();
                                    } else {
                                        requestOuterContacts(emps);
                                    }
                                } else {
                                    hideLoading();
                                }
                            }
                        });
                    }
                });
    }


}
