/*
 * Holds the shared selection state used by the order-member pickers, plus a screen for removing
 * people from it. OrderSelected is one enum instance: lock claims its orderEmps list, unlock or
 * release drops it, and addPerson and removePerson only act after init() sets active. setNoDupMode
 * adds a set of member ids that is kept in step with the list. Emp2 is the list entry, and its
 * setSelected routes into OrderSelected. The removal screen lists the entries that pass
 * Emp2.showable; each close click drops an entry from the list and the id set, then broadcasts a
 * refresh to SelectOrderMemActivity.
 */
package com.talrovan.robot.newactivity.cloud;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.CommonItem3Util;
import com.talrovan.robot.newactivity.chat.EmployeeListActivity;
import com.talrovan.robot.view.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SelectedOrderMembersActivity extends BaseActivity {

    private ListView listView;
    private RemoveAdapter adapter;

    /**
     * 人员移除界面
     */
    public static void start(Context from) {
        from.startActivity(new Intent(from, SelectedOrderMembersActivity.class));
    }

    @Override
    protected void init() {
        setContentView(R.layout.activity_selected);
        super.init();

        refreshTitle();

        listView = findViewById(R.id.list);
        adapter = new RemoveAdapter();
        listView.setAdapter(adapter);
        // The list is filled once on opening; later changes appear only when notifyDataUpdated
        // re-reads OrderSelected.
        adapter.notifyDataUpdated();
    }

    private void refreshTitle() {
        getAppHeaderComponent().setTitleText(getString(R.string.selected));
    }

    private class RemoveAdapter extends BaseAdapter {

        /**
         * This is a filtered copy of OrderSelected.orderEmps, so adapter positions index the copy,
         * not the shared list.
         */
        private List<Emp2> selectPersons = new ArrayList<>();

        private void notifyDataUpdated() {
            selectPersons.clear();
            // With no list held, the screen shows no rows.
            if (OrderSelected.INSTANCE.orderEmps == null) {
                notifyDataSetChanged();
                return;
            }
            for (Emp2 emp : OrderSelected.INSTANCE.orderEmps) {
                if (Emp2.showable(emp.role, emp.oldRole)) {
                    selectPersons.add(emp);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return selectPersons.size();
        }

        @Override
        public Object getItem(int position) {
            return selectPersons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final Emp2 emp2 = (Emp2) getItem(position);

            return CommonItem3Util.initClosableEmployeeVH(SelectedOrderMembersActivity.this, convertView, parent, emp2, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes straight from the shared list whether or not OrderSelected is
                    // active, then rebuilds this copy and has the picker screen redo its names
                    // line.
                    OrderSelected.INSTANCE.orderEmps.remove(emp2);
                    OrderSelected.INSTANCE.removeDupMemId(emp2.memId());
                    adapter.notifyDataUpdated();
                    SelectOrderMemActivity.refreshSelectCount(SelectedOrderMembersActivity.this);
                }
            }).self;
        }
    }



    public static class Emp2 extends EmployeeListActivity.Emp implements CommonItem3Util.SelectEmp, SelectEmpListFragment3.Parent {

        /**
         * The constructor sets oldName and oldRole to the same values as name and role; reset()
         * later overwrites name and role but never these, so showable compares the original role
         * with the current one.
         */
        public String oldName;

        public String role;

        public String oldRole;

        public String _parentId;

        public Emp2() {
        }

        public Emp2(String id, String name, String image, String role) {
            setMemId(id);
            this.name = name;
            this.oldName = name;
            this.image = image;
            this.role = role;
            this.oldRole = role;
        }

        /**
         * Copies fields from exp while keeping oldName, oldRole and _parentId.
         */
        public void reset(Emp2 exp) {
            role = exp.role;
            deptId = exp.deptId;
            id = exp.id;
            image = exp.image;
            setMemId(exp.memId());
            name = exp.name;
            phone = exp.phone;
        }

        /**
         * 0:部门名称
         * 1:角色 名称
         * -1:添加人
         * 2:员工
         * 3:关注人
         * 4：体验角色名称
         */
        public static final String ID_DEPT = "0";
        /**
         * roleClickable accepts "-1", "0", "1" and "4" but not "2" or "3".
         */
        public static final String ID_ROLE = "1";
        public static final String ID_ADDER = "-1";
        public static final String ID_EMP = "2";
        public static final String ID_ATTENT = "3";
        public static final String ID_ATTENTDEPT = "4";

        @Override
        public String isRole() {
            return oldRole;
        }

        @Override
        public String id() {
            return _parentId;
        }

        @Override
        public String name() {
            // Prefers the original name; it falls back to name only for objects built with the
            // no-arg constructor, where oldName is null.
            return oldName == null ? name : oldName;
        }

        @Override
        public boolean clickAble() {
            return true;
        }

        @Override
        public boolean selected() {
            return false;
        }

        @Override
        public boolean setSelected(boolean selected) {
            // Selecting returns addPerson's result, which is false while OrderSelected is
            // inactive; deselecting always reports true, even when nothing was removed.
            if (selected) {
                return OrderSelected.INSTANCE.addPerson(this);
            } else {
                OrderSelected.INSTANCE.removePerson(this);
                return true;
            }
        }

        //-1:添加人
        public static boolean roleClickable(String role) {
            return role != null && (ID_ADDER.equals(role) || ID_DEPT.equals(role) || ID_ROLE.equals(role) || ID_ATTENTDEPT.equals(role));
        }

        /**
         * 是否可显示（true：显示；false：不显示）
         */
        public static boolean showable(String role, String oldRole) {
            // Example: oldRole "1" with role "2" is shown; oldRole "1" with role "0" is not;
            // oldRole "2" is never shown, whatever role is.
            return roleClickable(oldRole) && !roleClickable(role);
        }

        @Override
        public boolean alreadyExists() {
            return false;
        }
    }

    /**
     * The single instance lives for the whole process, so its state carries across screens until
     * release or unlock.
     */
    public enum OrderSelected {

        INSTANCE;

        List<Emp2> orderEmps;
        Emp2 singleEmp;
        boolean active = false;
        boolean hasAdder = false;
        HashSet<String> selectMemIds;

        public boolean addPerson(Emp2 e) {
            if (!active) {
                return false;
            }
            if (hasAdder) {
                // With hasAdder set, the last entry is the adder, and new people are inserted
                // before it so it stays last: [A, adder] plus B gives [A, B, adder].
                orderEmps.add(orderEmps.size() - 1, e);
            } else {
                orderEmps.add(e);
            }
            addDupMemId(e.memId());
            return true;
        }

        public void removePerson(Emp2 e) {
            if (!active) {
                return;
            }
            orderEmps.remove(e);
            removeDupMemId(e.memId());
        }

        public void release() {
            active = false;
            orderEmps = null;
            singleEmp = null;
            selectMemIds = null;
        }

        public void init() {
            active = true;
        }

        /**
         * Claims the slot only when no list is held; otherwise it returns false and keeps the
         * existing list. hasAdder is decided once, here, from the last element's role. Passing
         * null leaves orderEmps null yet returns true.
         */
        public boolean lock(List<Emp2> e) {
            boolean r = orderEmps == null;
            if (r) {
                orderEmps = e;
                hasAdder = e != null && e.size() > 0 && Emp2.ID_ADDER.equals(e.get(e.size() - 1).role);
            }
            return r;
        }

        /**
         * Clears only the list; active, hasAdder and the id set stay. release() resets everything
         * except hasAdder.
         */
        public void unlock() {
            orderEmps = null;
        }

        public boolean lockSingle(Emp2 e) {
            boolean r = singleEmp == null;
            if (r) {
                singleEmp = e;
            }
            return r;
        }

        public void unlockSingle() {
            singleEmp = null;
        }

        /**
         * Seeds the set from the current list, so call it after lock to include the people already
         * chosen; addPerson, removePerson and the removal screen then keep it in step.
         */
        public void setNoDupMode() {
            selectMemIds = new HashSet<>();
            if (orderEmps != null) {
                for (Emp2 emp2 : orderEmps) {
                    selectMemIds.add(emp2.memId());
                }
            }
        }

        public void unsetNoDupMode() {
            selectMemIds = null;
        }

        public boolean duped(String memId) {
            // Needs setNoDupMode first: with the set null, any non-null memId throws
            // NullPointerException.
            return memId != null && selectMemIds.contains(memId);
        }

        private void addDupMemId(String memId) {
            // With no-dup mode off, these updates do nothing.
            if (selectMemIds != null) {
                selectMemIds.add(memId);
            }
        }

        private void removeDupMemId(String memId) {
            if (selectMemIds != null) {
                selectMemIds.remove(memId);
            }
        }
    }
}
