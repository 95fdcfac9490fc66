/*
 * Shows the current member selection as a list: groups and departments first, then a divider row,
 * then individually picked people, each with a close control that takes the entry out of the
 * selection. All selection state lives in the Selected enum singleton. Selected must be switched
 * on with init before any add or remove has effect, and release clears it. Grp, Dept, DZR and Emp
 * route their selected() and setSelected calls through it. Selected keeps memIds, the set of
 * distinct member ids the selection covers, which drives the 99-member cap and the title count. A
 * group or department can only be removed once its member ids are known, so one without cached ids
 * is fetched from the server first and removed afterwards.
 */
package com.talrovan.robot.newactivity.chat;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.activeandroid.annotation.Table;
import com.talrovan.robot.R;
import com.talrovan.robot.common.db.GroupDB;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.CommonItem3Util;
import com.talrovan.robot.common.utils.HttpDataOp;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.newdb.DZRMemberDB;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Covers the casts of the raw lists returned by HttpDataOp.getListObjectNoSaving to typed MemId
 * lists in the response handlers.
 */
@SuppressWarnings("unchecked")
public class SelectedMemberActivity extends BaseActivity {
    /**
     * One shared row object, which the adapter returns for the position between the group rows and
     * the person rows.
     */
    private final Divider divider = new Divider();
    private ListView listView;
    private RemoveAdapter adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SelectedMemberActivity.class));
    }

    /**
     * setContentView comes before super.init(), so whatever the base class does during init
     * already has this layout in place. The list and adapter are built last and read the shared
     * Selected state on their first count.
     */
    @Override
    protected void init() {
        setContentView(R.layout.activity_selected);
        super.init();
        refreshTitle();
        listView = ((ListView) findViewById(R.id.list));
        adapter = new RemoveAdapter();
        listView.setAdapter(adapter);
    }

    private void refreshTitle() {
        // Shows the number of distinct member ids covered by the selection against the cap; with
        // 12 ids counted, the selected label is followed by :12/99.
        getAppHeaderComponent().setTitleText(getString(R.string.selected) + ":" + Selected.selectedDZRCount() + "/" + Selected.MAX_COUNT);
    }

    /**
     * Clears the group through Selected.removeDept, which needs its member ids loaded; the only
     * caller, requestAllMemIdsOfGroup, makes sure of that. The list and title are then redrawn
     * from the new state.
     */
    private void removeGrp(Grp grp) {
        grp.setSelected(false);
        // Also drops the map entry directly, so the row disappears even when Selected is inactive
        // and removeDept returned without changing anything.
        Selected.INSTANCE.dpts.remove(grp);
        adapter.notifyDataSetChanged();
        refreshTitle();
        SelectGroupMemberActivity.refreshSelectCount(this);
    }

    /**
     * Same steps as removeGrp, for a department. dept.setSelected(false) can throw when its member
     * ids are not loaded, so this is only reached from requestAllMemIdsOfDept.
     */
    private void removeDept(Dept dept) {
        dept.setSelected(false);
        Selected.INSTANCE.dpts.remove(dept);
        adapter.notifyDataSetChanged();
        refreshTitle();
        SelectGroupMemberActivity.refreshSelectCount(this);
    }

    /**
     * Person removal needs no member-id lookup: setSelected(false) drops the entry from
     * Selected.emps and its id from memIds when it is selected and the selection is active.
     */
    private void removePerson(final CommonItem3Util.SelectEmp emp) {
        emp.setSelected(false);
        adapter.notifyDataSetChanged();
        refreshTitle();
        SelectGroupMemberActivity.refreshSelectCount(this);
    }

    /**
     * Loads the department's member ids before removing it, because Selected.removeDept throws
     * when childMemIds() is null. A cached list is used at once. Otherwise the ids come from the
     * colleague query, and only a parsed, non-null response leads to removal.
     */
    private void requestAllMemIdsOfDept(final Dept dept) {
        // childMemIds() reads a SoftReference, so it can be null again after the ids were set if
        // the garbage collector cleared them; that case fetches them again.
        if (dept.childMemIds() != null) {
            removeDept(dept);
            return;
        }
        showLoading();
        HashMap<String, Object> params = new HashMap<>();
        // Non-numeric ids fall back to -1 for ppId and 0 for deptId instead of failing the parse.
        params.put("ppId", Common.tryParseInt(dept.ppId, -1));
        params.put("dzrId", Common.getUserMemIdStr());
        params.put("current", 1);
        // Only page 1, with up to 100 records, is requested. setMemberIds keeps no list longer
        // than 99 ids.
        params.put("size", 100);
        params.put("isJob", 1);
        params.put("deptId", Common.tryParseInt(dept.id(), 0));
        params.put("type", 1);


        OkHttpUtils2.shareInstance().post2Contacts(
                "/general/tPubActColleague/queryListByApp", params,
                new OkHttpUtils2.HttpResponse() {

                    @Override
                    public void onResponseSuc(final String jsonr)
                            throws IOException {

                        // The result is handled on the UI thread because it hides the loading view
                        // and changes the adapter's data.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();

                                // Reads the "records" array of the response into MemId objects; a
                                // null result leaves the department selected, and only the loading
                                // view is hidden.
                                List membs = HttpDataOp.getListObjectNoSaving(SelectEmpListFragment.MemId.class, jsonr, "records");

                                if (membs != null) {
                                    List<String> memIds = new ArrayList<>();
                                    for (SelectEmpListFragment.MemId mem : (List<SelectEmpListFragment.MemId>) membs) {
                                        memIds.add(mem.memId);
                                    }
                                    // Caches the ids on the department first, so removeDept can
                                    // subtract them from the counted set.
                                    dept.setMemberIds(memIds);
                                    removeDept(dept);
                                }
                            }
                        });
                    }

                    @Override
                    public boolean onFailure(Request request, IOException e) {
                        // On failure only the loading view goes away; the department stays
                        // selected and can be tapped again.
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
     * Group version of requestAllMemIdsOfDept: a cached id list leads straight to removal.
     * Otherwise the group's friend ids are fetched, stored with setMemberIds, and the group is
     * removed.
     */
    private void requestAllMemIdsOfGroup(final Grp grp) {
        if (grp.childMemIds() != null) {
            removeGrp(grp);
            return;
        }
        showLoading();
        HashMap<String, Object> params = new HashMap<>();
        // The group id is part of the path, and the body parameters are empty.
        OkHttpUtils2.shareInstance().post2MemberProxy(String.format("/api/friend/myGroupFriendIds/%s", grp.id()), params,
                new OkHttpUtils2.HttpResponse() {

                    @Override
                    public void onResponseSuc(final String jsonr)
                            throws IOException {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();

                                // Group ids arrive under "result" rather than "records" and are
                                // read as SelectGroupFragment.MemId.
                                List membs = HttpDataOp.getListObjectNoSaving(SelectGroupFragment.MemId.class, jsonr, "result");

                                if (membs != null) {
                                    List<String> memIds = new ArrayList<>();
                                    for (SelectGroupFragment.MemId mem : (List<SelectGroupFragment.MemId>) membs) {
                                        memIds.add(mem.memId);
                                    }
                                    grp.setMemberIds(memIds);
                                    removeGrp(grp);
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
     * Row kind for the adapter: 0 divider, 1 Dept, 2 Emp, 3 DZR, 4 Grp.
     */
    interface Item {
        int type();
    }

    /**
     * Shows a flat view of Selected: every group or department key, one divider, then every person
     * key. Order within each part follows HashMap iteration.
     */
    private class RemoveAdapter extends BaseAdapter {
        private List<Group> selectDepts = new ArrayList<>();
        private List<Person> selectPersons = new ArrayList<>();

        /**
         * Refills both snapshot lists from Selected on every call. ListView asks for the count
         * again after notifyDataSetChanged, so getItem and getView see the latest maps.
         */
        @Override
        public int getCount() {
            selectDepts.clear();
            selectDepts.addAll(Selected.INSTANCE.dpts.keySet());
            selectPersons.clear();
            selectPersons.addAll(Selected.INSTANCE.emps.keySet());


            // The divider is always counted, even with nothing selected. With 2 groups and 3
            // people the count is 6: positions 0–1 are groups, 2 is the divider, and 3–5 are
            // people.
            return selectDepts.size() + 1 + selectPersons.size();
        }

        /**
         * Maps a position onto the snapshot taken by the last getCount. With 2 groups, position 4
         * gives persons index 4 - 2 - 1 = 1.
         */
        @Override
        public Object getItem(int i) {
            int selectDeptSize = selectDepts.size();
            if (i < selectDeptSize) {
                return selectDepts.get(i);
            }

            if (i == selectDeptSize) {
                return divider;
            }

            return selectPersons.get(i - selectDeptSize - 1);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Six types cover the codes 0 to 5; ListView needs every view type code to be below this
         * count.
         */
        @Override
        public int getViewTypeCount() {
            return 6;
        }

        @Override
        public int getItemViewType(int position) {
            // Every list entry is cast to Item, so group and person keys shown here must implement
            // it, as Grp, Dept, DZR and Emp do.
            return ((Item) getItem(position)).type();
        }

        /**
         * Each row type binds its own closable holder from CommonItem3Util with a close listener.
         * Group and department rows remove through the id-loading request, and person rows remove
         * at once.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Item item = (Item) getItem(position);
            switch (item.type()) {
                default:
                    return null;

                case 4:
                    final Grp grp = (Grp) item;
                    return CommonItem3Util.initClosableGroupVH(SelectedMemberActivity.this, convertView, parent, grp, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestAllMemIdsOfGroup(grp);
                        }
                    }).self;

                case 3:
                case 2:
                    final CommonItem3Util.SelectEmp emp = (CommonItem3Util.SelectEmp) item;
                    return CommonItem3Util.initClosableEmployeeVH(SelectedMemberActivity.this, convertView, parent, emp, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            removePerson(emp);
                        }
                    }).self;

                case 1:
                    final Dept dept = (Dept) item;
                    return CommonItem3Util.initClosableBranchVH(SelectedMemberActivity.this, convertView, parent, dept, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestAllMemIdsOfDept(dept);
                        }
                    }).self;

                // Recycled views are kept per view type, so a non-null convertView here is already
                // a divider row and is returned as it is.
                case 0:
                    return convertView != null ?
                            convertView :
                            LayoutInflater.from(SelectedMemberActivity.this).inflate(R.layout.layout_divider, parent, false);
            }
        }
    }

    /**
     * Common view of the selectable containers stored in Selected.dpts. childMemIds() gives the
     * member ids the container covers, or null while they are not loaded.
     */
    public interface Group {
        String id();

        String name();

        int type();

        Collection<String> childMemIds();
    }

    /**
     * Named container with no id and no members. Its code 5 has no row case in the adapter, and
     * Selected.addGroup and addDeptAllChildren return false for it because childMemIds() is null.
     */
    public static class GrpCategory implements Group {
        private String name;

        public GrpCategory(String name) {
            this.name = name;
        }

        @Override
        public String id() {
            return null;
        }

        @Override
        public String name() {
            return name;
        }

        @Override
        public int type() {
            return 5;
        }

        @Override
        public Collection<String> childMemIds() {
            return null;
        }
    }

    /**
     * ActiveAndroid table binding for a group record that also acts as a selectable row with type
     * code 4.
     */
    @Table(name = "NewGroupDB")
    public static class Grp extends GroupDB implements CommonItem3Util.SelectEmp, Item, Group {
        /**
         * Soft reference, so the loaded id list can be dropped under memory pressure, and
         * childMemIds() then returns null again. transient keeps it out of Java serialization.
         */
        transient SoftReference<List<String>> memberIds;
        /**
         * Size of the last id list given to setMemberIds, or -1 before any. It is kept even when
         * the list itself is too large to store.
         */
        private int countCache = -1;

        @Override
        public String id() {
            return getGroupId();
        }

        @Override
        public String name() {
            return getGroupName();
        }

        @Override
        public String getMainName() {
            return getGroupName();
        }

        @Override
        public boolean alreadyExists() {
            return false;
        }

        /**
         * Looked up in Selected.dpts, which matches on group id through equals and hashCode, so
         * any instance with the same id counts as selected.
         */
        @Override
        public boolean selected() {
            return Selected.INSTANCE.containsGroup(this);
        }

        /**
         * Does nothing when the state already matches, and then reports true. Selecting returns
         * Selected.addGroup's result, which is false when inactive, when the ids are not loaded or
         * when over the cap. Deselecting calls removeDept, which throws when active and the ids
         * are not loaded.
         */
        @Override
        public boolean setSelected(boolean select) {
            if (selected() != select) {
                if (select) {
                    return Selected.INSTANCE.addGroup(this);
                } else {
                    Selected.INSTANCE.removeDept(this);
                }
            }
            return true;
        }

        /**
         * Bulk variant that also selects or clears the given child departments and people; only a
         * select can report false.
         */
        public boolean setAllSelected(boolean select, List<Dept> depts, List<? extends Person> persons, List<Dept> parentDepts) {
            if (select) {
                return Selected.INSTANCE.addDeptAllChildren(this, depts, persons, parentDepts);
            } else {
                Selected.INSTANCE.removeDeptAllChildren(this, depts, persons);
            }
            return true;
        }

        /**
         * An unknown size does not block a tap: with countCache -1 and 99 ids counted, 99 - 1 <=
         * 99 holds. With 40 members and 70 counted, 110 > 99 disables the tap unless the group is
         * already selected.
         */
        @Override
        public boolean clickAble() {
            return selected() || Selected.INSTANCE.addAble(countCache);
        }

        @Override
        public String getJobTitle() {
            return null;
        }

        @Override
        public String getSubName() {
            return null;
        }

        @Override
        public boolean isSpecial() {
            return false;
        }

        @Override
        public int type() {
            return 4;
        }

        @Override
        public Collection<String> childMemIds() {
            return memberIds != null ? memberIds.get() : null;
        }

        /**
         * Null is ignored. The size is always recorded, but a list longer than MAX_COUNT is not
         * kept, so childMemIds() stays null and adding the group fails; 120 ids gives countCache
         * 120 and no cached list.
         */
        public void setMemberIds(List<String> ids) {
            if (ids == null) {
                return;
            }

            countCache = ids.size();
            if (countCache > Selected.MAX_COUNT) {
                return;
            }
            memberIds = new SoftReference<>(ids);
        }

        /**
         * Equality and hash use only the group id, which must be non-null, so a separate instance
         * with the same id finds the same entry in Selected.dpts.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object)
                return true;
            if (!(object instanceof Grp))
                return false;

            Grp obj = (Grp) object;
            return getGroupId().equals(obj.getGroupId());
        }

        @Override
        public int hashCode() {
            return getGroupId().hashCode();
        }
    }

    /**
     * Department row, type code 1, with the same selection rules as Grp plus the hierarchy data
     * that Selected.removeAllBelow needs.
     */
    public static class Dept extends EmployeeListActivity.Dept implements CommonItem3Util.SelectBranch, Item, Group {
        transient SoftReference<List<String>> memberIds;
        /**
         * Ancestors of this department. Selected.removeAllBelow throws if any department in the
         * selection has this unset, and addDeptAllChildren fills it in for the children it adds.
         */
        transient List<Dept> parentDepts;
        /**
         * Parsed to an int for the member query. removeAllBelow only clears child departments
         * whose ppId equals the added department's, and it needs the added department's ppId to be
         * non-null.
         */
        public String ppId;
        private int countCache = -1;

        @Override
        public boolean alreadyExists() {
            return false;
        }

        @Override
        public boolean selected() {
            return Selected.INSTANCE.containsGroup(this);
        }

        @Override
        public boolean setSelected(boolean select) {
            if (selected() != select) {
                if (select) {
                    return Selected.INSTANCE.addGroup(this);
                } else {
                    Selected.INSTANCE.removeDept(this);
                }
            }
            return true;
        }

        public boolean setAllSelected(boolean select, List<Dept> depts, List<? extends Person> persons, List<Dept> parentDepts) {
            if (select) {
                return Selected.INSTANCE.addDeptAllChildren(this, depts, persons, parentDepts);
            } else {
                Selected.INSTANCE.removeDeptAllChildren(this, depts, persons);
            }
            return true;
        }

        @Override
        public boolean clickAble() {
            return selected() || Selected.INSTANCE.addAble(countCache);
        }

        @Override
        public int type() {
            return 1;
        }

        @Override
        public String title() {
            return deptName;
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
        public Collection<String> childMemIds() {
            return memberIds != null ? memberIds.get() : null;
        }

        public void setMemberIds(List<String> ids) {
            if (ids == null) {
                return;
            }
            countCache = ids.size();
            if (countCache > Selected.MAX_COUNT) {
                return;
            }

            memberIds = new SoftReference<>(ids);
        }

        /**
         * Matches on id only, so id must be set before the object is used as a map key.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object)
                return true;
            if (!(object instanceof Dept))
                return false;

            Dept obj = (Dept) object;
            return id.equals(obj.id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }
    }

    /**
     * Member row backed by the DZRMemberDB table, type code 3; it counts as one id toward the cap.
     */
    @Table(name = "DZRMemberDB")
    public static class DZR extends DZRMemberDB implements CommonItem3Util.SelectEmp, Item, Person {
        @Override
        public boolean selected() {
            return Selected.INSTANCE.containsPerson(this);
        }

        /**
         * Members whose ids were passed to Selected.init cannot be tapped. Any other member can be
         * tapped when already selected or when one more id fits under the cap.
         */
        @Override
        public boolean clickAble() {
            return !alreadyExists() && (selected() || Selected.INSTANCE.addAble(1));
        }

        @Override
        public boolean alreadyExists() {
            return Selected.alreadyExists(memId);
        }

        @Override
        public boolean setSelected(boolean select) {
            if (selected() != select) {
                if (select) {
                    return Selected.INSTANCE.addPerson(this);
                } else {
                    Selected.INSTANCE.removePerson(this);
                }
            }
            return true;
        }

        /**
         * Equal to any Person with the same memId, Emp included, and hashed the same way. Each
         * member is therefore stored only once in Selected.emps, whichever class picked it.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object)
                return true;
            if (!(object instanceof Person))
                return false;

            Person obj = (Person) object;
            return memId().equals(obj.memId());
        }

        @Override
        public int hashCode() {
            return memId().hashCode();
        }

        @Override
        public String memId() {
            return memId;
        }

        @Override
        public int type() {
            return 3;
        }
    }

    /**
     * Employee row, type code 2. These are the only person entries that Selected.removeAllBelow
     * drops when a containing group is added.
     */
    public static class Emp extends EmployeeListActivity.Emp implements CommonItem3Util.SelectEmp, Item, Person {
        public Emp() {
        }

        /**
         * Builds a minimal employee from an id, a display name and an image, for use as a
         * selection entry.
         */
        public Emp(String memId, String name, String image) {
            setMemId(memId);
            this.name = name;
            this.image = image;
        }

        @Override
        public boolean selected() {
            return Selected.INSTANCE.containsPerson(this);
        }

        @Override
        public boolean setSelected(boolean select) {
            if (selected() != select) {
                if (select) {
                    return Selected.INSTANCE.addPerson(this);
                } else {
                    Selected.INSTANCE.removePerson(this);
                }
            }
            return true;
        }

        @Override
        public boolean clickAble() {
            return !alreadyExists() && (selected() || Selected.INSTANCE.addAble(1));
        }

        @Override
        public boolean alreadyExists() {
            return Selected.alreadyExists(memId());
        }

        @Override
        public boolean equals(Object object) {
            if (this == object)
                return true;
            if (!(object instanceof Person))
                return false;

            Person obj = (Person) object;
            return memId().equals(obj.memId());
        }

        @Override
        public int hashCode() {
            return memId().hashCode();
        }

        @Override
        public int type() {
            return 2;
        }
    }

    /**
     * Key type for Selected.emps. type() is 2 for Emp and 3 for DZR, and removeAllBelow and
     * removeDeptAllChildren test these codes.
     */
    public interface Person {
        String memId();

        int type();
    }

    /**
     * Marker row with type code 0 and no data.
     */
    private static class Divider implements Item {
        @Override
        public int type() {
            return 0;
        }
    }

    /**
     * Process-wide selection state shared by this screen and the item classes. init switches it on
     * and records members that already exist. Every add and remove is ignored while it is
     * inactive, and release clears everything.
     */
    public enum Selected {
        INSTANCE;

        /**
         * Upper bound on the number of distinct member ids in memIds.
         */
        static final int MAX_COUNT = 99;
        private volatile boolean active = false;
        /**
         * Distinct ids covered by people, groups and preAdd calls; its size is the count shown and
         * the basis of the cap.
         */
        HashSet<String> memIds = new HashSet<>();
        /**
         * Individually selected people, keyed by memId equality; key and value are the same
         * object.
         */
        HashMap<Person, Person> emps = new HashMap<>();
        /**
         * Selected groups and departments, keyed by id equality.
         */
        HashMap<Group, Group> dpts = new HashMap<>();
        HashMap<Dept, Boolean> allSelected;
        /**
         * Ids passed to init, treated as members that are already present and so cannot be
         * selected.
         */
        private HashSet<String> oldmemIds;
        /**
         * Ids added by preAdd. The rebuild steps in removeDept and removeDeptAllChildren add them
         * back so they stay counted.
         */
        private final HashSet<String> preAddedIds = new HashSet<>();

        /**
         * Adds count to the current size without checking for overlap: with 95 counted, a group of
         * 5 fails even if those 5 are already counted.
         */
        public boolean addAble(int count) {
            return memIds.size() + count <= MAX_COUNT;
        }

        public boolean containsPerson(Person emp) {
            return emps.keySet().contains(emp);
        }

        /**
         * Fails when inactive or full. Adding a person who is already present replaces the entry
         * and leaves the count unchanged.
         */
        public boolean addPerson(Person emp) {
            if (!active) {
                return false;
            }
            if (!addAble(1)) {
                return false;
            }

            emps.put(emp, emp);
            memIds.add(emp.memId());
            return true;
        }

        public void removePerson(Person dzr) {
            if (!active) {
                return;
            }
            emps.remove(dzr);
            memIds.remove(dzr.memId());
        }

        public boolean containsGroup(Group dept) {
            return dpts.keySet().contains(dept);
        }

        /**
         * Collapses entries covered by a newly added group: individually chosen employees whose
         * ids the group contains and, for a department, its child departments already in the
         * selection. Their ids stay in memIds because the callers add the group's ids.
         * childMemIds() must be non-null, and both callers check it first.
         */
        private void removeAllBelow(Group group) {
            HashSet<String> removeTmp = new HashSet<>();
            removeTmp.addAll(group.childMemIds());
            for (Iterator<Person> iterator = emps.keySet().iterator(); iterator.hasNext(); ) {
                Person item = iterator.next();
                // Only type 2 (Emp) entries are dropped; DZR entries with matching ids stay.
                if (item.type() == 2 && removeTmp.contains(item.memId())) {
                    iterator.remove();
                }
            }

            // Only a department prunes other departments, and only Dept entries are examined; Grp
            // keys are skipped.
            if (group.type() == 1) {
                for (Iterator<Group> iterator = dpts.keySet().iterator(); iterator.hasNext(); ) {
                    Group item = iterator.next();
                    if (!(item instanceof Dept)) {
                        continue;
                    }
                    Dept tmp = (Dept) item;
                    // Every Dept already in the selection must carry parentDepts, or adding a
                    // department throws here.
                    if (tmp.parentDepts == null) {
                        throw new NullPointerException("parentDeptIds must not be null");
                    } else if (((Dept) group).ppId.equals(tmp.ppId) && tmp.parentDepts.contains(group)) {
                        iterator.remove();
                    }
                }
            }
        }

        /**
         * Checks capacity against the full child count, prunes what the group covers, then stores
         * the group and counts its ids.
         */
        @Deprecated
        public boolean addGroup(Group group) {
            if (!active) {
                return false;
            }
            Collection<String> childMemIds = group.childMemIds();
            if (childMemIds == null) {
                return false;
            }
            if (!addAble(childMemIds.size())) {
                return false;
            }
            removeAllBelow(group);

            dpts.put(group, group);
            memIds.addAll(childMemIds);

            return true;
        }

        /**
         * Counts a department's ids, prunes covered entries, then stores each listed child
         * department and person on its own. The department itself is not put into dpts here.
         * childEmps must be non-null; childDepts may be null.
         */
        public boolean addDeptAllChildren(Group group, List<Dept> childDepts, List<? extends Person> childEmps, List<Dept> parentDepts) {
            if (!active) {
                return false;
            }
            Collection<String> childMemIds = group.childMemIds();
            if (childMemIds == null) {
                return false;
            }
            if (!addAble(childMemIds.size())) {
                return false;
            }

            // Ids are counted before pruning. Pruning touches only emps and dpts, so this order
            // leaves the count the same.
            memIds.addAll(childMemIds);
            removeAllBelow(group);
            if (childDepts != null) {
                for (Dept dept : childDepts) {
                    // Children without ancestors get the given list, so later removeAllBelow calls
                    // do not throw on them.
                    if (dept.parentDepts == null) {
                        dept.parentDepts = parentDepts;
                    }
                    dpts.put(dept, dept);
                }
            }
            for (Person dzr : childEmps) {
                emps.put(dzr, dzr);
            }

            return true;
        }

        /**
         * Removes a group and rebuilds memIds. It throws when active and the ids are not loaded,
         * which is why the screen loads them before removing.
         */
        public void removeDept(Group group) {
            if (!active) {
                return;
            }
            Collection<String> childs = group.childMemIds();
            if (childs == null) {
                throw new NullPointerException("memberIds is empty");
            }

            dpts.remove(group);
            memIds.removeAll(childs);

            // memIds.removeAll may have dropped ids still selected on their own, through another
            // group or by preAdd. Adding them back keeps the counter in step. For example, if A
            // was picked alone and is also a member, removing the department drops A's id and the
            // first loop restores it.
            for (Iterator<Person> iterator = emps.keySet().iterator(); iterator.hasNext(); ) {
                Person item = iterator.next();
                memIds.add(item.memId());
            }
            for (Group other : dpts.keySet()) {
                Collection<String> otherIds = other.childMemIds();
                if (otherIds != null) {
                    memIds.addAll(otherIds);
                }
            }
            memIds.addAll(preAddedIds);
        }

        /**
         * Inverse of addDeptAllChildren: drops the listed departments of type 1 and people of type
         * 2 or 3, removes the group's ids, then rebuilds memIds the same way removeDept does.
         * childEmps must be non-null.
         */
        public void removeDeptAllChildren(Group group, List<Dept> childDepts, List<? extends Person> childEmps) {
            if (!active) {
                return;
            }
            Collection<String> add = group.childMemIds();
            if (add == null) {
                throw new NullPointerException();
            }

            if (childDepts != null) {
                for (Group dept : childDepts) {
                    if (dept.type() == 1) {
                        dpts.remove(dept);
                    }
                }
            }

            for (Person dzr : childEmps) {
                int type = dzr.type();
                if ((type == 2 || type == 3)) {
                    emps.remove(dzr);
                }
            }

            memIds.removeAll(add);

            // The rebuild reads emps and dpts after the child entries were taken out. A removed
            // child's id comes back only if another remaining entry or preAdd still covers it.
            for (Iterator<Person> iterator = emps.keySet().iterator(); iterator.hasNext(); ) {
                Person item = iterator.next();
                memIds.add(item.memId());
            }
            for (Group other : dpts.keySet()) {
                Collection<String> otherIds = other.childMemIds();
                if (otherIds != null) {
                    memIds.addAll(otherIds);
                }
            }
            memIds.addAll(preAddedIds);
        }

        /**
         * Ends a selection session; calls made while inactive return at once. allSelected is
         * non-null here because active only becomes true in init, which creates it.
         */
        public void release() {
            if (!active) {
                return;
            }
            active = false;

            memIds.clear();
            emps.clear();
            dpts.clear();

            oldmemIds = null;
            preAddedIds.clear();
            allSelected.clear();
            allSelected = null;
        }

        /**
         * Starts a session and keeps the given set by reference as the existing members for
         * alreadyExists. Earlier selections are cleared by release, not here.
         */
        public void init(HashSet<String> memIds) {
            active = true;
            oldmemIds = memIds;

            allSelected = new HashMap<>();
        }

        /**
         * Counts an id without giving it a row in the list. preAddedIds keeps it counted through
         * the rebuilds in removeDept and removeDeptAllChildren.
         */
        public void preAdd(String memId) {
            if (!active) {
                return;
            }
            memIds.add(memId);
            preAddedIds.add(memId);
        }

        /**
         * Returns false before init and after release, since oldmemIds is null then.
         */
        public static boolean alreadyExists(String memId) {
            return INSTANCE.oldmemIds != null && INSTANCE.oldmemIds.contains(memId);
        }

        /**
         * Distinct ids counted, including preAdd ids and group members.
         */
        public static int selectedDZRCount() {
            return INSTANCE.memIds.size();
        }
    }
}
