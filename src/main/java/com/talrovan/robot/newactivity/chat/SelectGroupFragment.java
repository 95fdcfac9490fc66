/*
 * Lets the user pick chat groups or the members of a group, or, when built for sharing, pick one
 * target and share to it at once. A breadcrumb bar (category) and the list selectBranches move in
 * step: entry 0 is a root Grp with id "0" that shows all groups, and later entries are groups
 * opened with a row's next button. Choosing a breadcrumb index runs load, which swaps the list
 * between GroupAdapter and GroupMemAdapter and fills it from a cache or from a POST to the member
 * proxy. Member lists are parsed on a worker thread and cached in showGMembers under the
 * fragment's monitor, then shown back on the UI thread.
 */
package com.talrovan.robot.newactivity.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.CommonItem3Util;
import com.talrovan.robot.common.utils.HttpDataOp;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.newactivity.base.CategoryActivity.Item;
import com.talrovan.robot.newactivity.chat.SelectedMemberActivity.DZR;
import com.talrovan.robot.newactivity.chat.SelectedMemberActivity.Group;
import com.talrovan.robot.newactivity.chat.SelectedMemberActivity.Grp;
import com.talrovan.robot.newactivity.chat.SelectedMemberActivity.GrpCategory;
import com.talrovan.robot.newactivity.me.ZoneCodeActivity;
import com.talrovan.robot.newdb.DZRMemberDB;
import com.talrovan.robot.view.activity.chat.ChatActivity;
import com.talrovan.robot.view.customeview.CategoryScrollView;
import com.talrovan.robot.view.fragment.base.BaseFragment;
import com.talrovan.robot.vo.GroupVo;
import com.squareup.okhttp.Request;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Is its own Comparator<String> so that generateCategoryData can sort index keys by passing this.
 */
public class SelectGroupFragment extends BaseFragment implements Comparator<String> {

    static final int PAGE_SIZE2 = 100;

    private PinnedSectionListView list;

    private CategoryScrollView category;

    private int selectColumn = 0;
    /**
     * Breadcrumb targets by index: entry 0 is the root Grp added in onCreateView, and later
     * entries are groups opened via a row's next button.
     */
    private List<Grp> selectBranches = new ArrayList<>();

    /**
     * Creator member id for each group, keyed by the numeric group id; it is filled only when the
     * group list loads, and only for ids above 0.
     */
    private SparseArray<String> adminIds = new SparseArray<>();

    private Grp selectBranch;
    private String selectBranchId;

    private GroupAdapter groupAdapter;
    private GroupMemAdapter memAdapter;

    /**
     * Breadcrumb index shown now; it starts at -1 so that any first index reported, including 0,
     * differs from it and triggers load.
     */
    private int currIndex = -1;

    /**
     * Null until the group list first loads; from then on it is the cache that
     * requestFirstLevelGroup reuses.
     */
    private List<? extends Group> showGroups;

    /**
     * Group id to a flattened member list with header items. A worker thread writes it, so every
     * access locks the fragment.
     */
    private HashMap<String, List<Item>> showGMembers = new HashMap<>();

    private View allSelectLayout;
    private ImageView allSelect;

    /**
     * Whether the all-select button shows as checked for the current branch; load clears it on
     * each switch.
     */
    private boolean allSelected = false;

    /**
     * The root id "0" shows the group list; any other id shows that group's members. The adapter
     * is set before the request, so a cached result can fill it at once.
     */
    private void load(int showCategoryIndex) {
        allSelected = false;

        selectColumn = showCategoryIndex;

        selectBranch = selectBranches.get(showCategoryIndex);
        selectBranchId = selectBranch.id();
        if ("0".equals(selectBranchId)) {
            list.setAdapter(groupAdapter);
            requestFirstLevelGroup();
        } else {
            list.setAdapter(memAdapter);
            requestSecondLevelGroupMem(selectBranchId);
        }
    }

    /**
     * Ids that fail to parse become 0, which is never stored, so an unknown group gives null.
     */
    private String adminId(String gid) {
        int id = Common.tryParseInt(gid, 0);
        return adminIds.get(id);
    }

    /**
     * Null counts as "#", and "#" sorts after every other key; other keys use plain String order.
     * For example, "A" against "#" gives -1, and "#" against "A" gives 1.
     */
    public int compare(String lhs, String rhs) {
        if (lhs == null) {
            lhs = "#";
        }
        if (rhs == null) {
            rhs = "#";
        }
        if (rhs.equals("#") && !lhs.equals("#"))
            return -1;
        else if (lhs.equals("#")) {
            return 1;
        } else {
            return lhs.compareTo(rhs);
        }
    }


    /**
     * Root-level list: one pinned header followed by every loaded group.
     */
    private class GroupAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

        final int CATEGORY = 0;
        final int DATA = 1;

        private List<Group> data = new ArrayList<>();

        /**
         * Rebuilds data from showGroups on every call, so showGroups must be non-null here. It
         * also hides the all-select row, which only member lists use.
         */
        public void notifyDataUpdated() {
            data.clear();
            data.add(new GrpCategory(getString(R.string.normal_group_chat)));
            data.addAll(showGroups);

            super.notifyDataSetChanged();
            allSelectLayout.setVisibility(View.GONE);
        }

        @Override
        public int getItemViewType(int position) {
            // Type 5 marks the GrpCategory header added in notifyDataUpdated.
            return ((Group) getItem(position)).type() == 5 ? CATEGORY : DATA;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            return data != null ? data.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == CATEGORY;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == CATEGORY) {
                if (convertView == null)
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_zonecode_category, parent, false);
                GrpCategory g = (GrpCategory) getItem(position);
                ((TextView) convertView.findViewById(R.id.text)).setText(g.name());
            } else {
                CommonItem3Util.VH_Employee vh = CommonItem3Util.initSelectGroupVH(getContext(), convertView, parent, (Grp) getItem(position), false);
                convertView = vh.self;
                // In share mode a tap shares straight away, so the drill-down button and the
                // checkbox are not needed.
                if (!shareContent) {
                    View next = convertView.findViewById(R.id.next);
                    next.setTag(position);
                    next.setVisibility(View.VISIBLE);
                    next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Integer position = (Integer) v.getTag();
                            if (position != null) {
                                Grp group = (Grp) getItem(position);
                                // Places the group right after the current breadcrumb, replacing
                                // whatever was at that slot, and then rebuilds the breadcrumb's
                                // tail to match.
                                if (selectBranches.size() > currIndex + 1)
                                    selectBranches.set(currIndex + 1, group);
                                else
                                    selectBranches.add(group);
                                category.removeItems(currIndex + 1);
                                category.addItem(group.getMainName());
                            }
                        }
                    });
                    // A group that is already checked can't be opened.
                    next.setEnabled(!CommonItem3Util.isChecked(vh.select));
                } else {
                    vh.select.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }

    /**
     * Member list for one group: pinned letter headers plus DZR rows, with the group's admin put
     * first.
     */
    private class GroupMemAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
        public final int CATEGORY = 0;
        public final int ENTRY = 1;

        private List<Item> data;
        private String selectGroupId;

        /**
         * If the group is not cached yet, data becomes null and the list shows empty until the
         * response arrives and this is called again.
         */
        public void notifyDataUpdated(String selectGroupId) {
            this.selectGroupId = selectGroupId;

            // Locks the fragment because the worker thread in requestSecondLevelGroupMem writes
            // showGMembers.
            synchronized (SelectGroupFragment.this) {
                data = showGMembers.get(selectGroupId);
            }

            super.notifyDataSetChanged();
            allSelectLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == CATEGORY;
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return data.get(position).isCategory() ? CATEGORY : ENTRY;
        }

        @Override
        public boolean isEnabled(int position) {
            // Headers can't be clicked; the size check guards a position beyond data.
            return position < data.size() && !data.get(position).isCategory();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == CATEGORY) {
                if (convertView == null)
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_zonecode_category, parent, false);
                Item item = data.get(position);
                item.initViewHolder(convertView);
            } else {
                DZR dzrMemberDB = (DZR) data.get(position);
                // Calls refreshSP on the member before the row is bound from it.
                dzrMemberDB.refreshSP();
                CommonItem3Util.VH_Employee vh_employee = CommonItem3Util.initSelectEmployeeVH2(getContext(), convertView, parent, dzrMemberDB, false);
                convertView = vh_employee.self;
                // A non-empty gnote replaces the shown name, and the real name moves into subName
                // in parentheses, unless subName is already in use.
                if (!TextUtils.isEmpty(dzrMemberDB.getGnote())) {

                    vh_employee.name.setText(dzrMemberDB.getGnote());
                    vh_employee.name.setVisibility(View.VISIBLE);

                    if (vh_employee.subName.getVisibility() != View.VISIBLE) {
                        vh_employee.subName.setText("(" + dzrMemberDB.getName() + ")");
                        vh_employee.subName.setVisibility(View.VISIBLE);
                    }
                }
                // Compares against the creator id that adminIds holds for the group this adapter
                // shows.
                boolean isAdmin = adminId(selectGroupId).equals(dzrMemberDB.getMemId());
                if (isAdmin) {
                    vh_employee.title.setVisibility(View.VISIBLE);
                    vh_employee.title.setText(R.string.group_admin);
                } else {
                    vh_employee.title.setVisibility(View.GONE);
                }

                CommonItem3Util.setChecked(vh_employee.select, dzrMemberDB);
            }
            return convertView;
        }
    }

    private void refreshSelectCount() {
        SelectGroupMemberActivity.refreshSelectCount(getContext());
    }

    /**
     * Drops a response for a branch the user has since left: the list and the loading state change
     * only when the id matches selectBranchId.
     */
    private void refreshListOnSelectedByNet(String selectGroupId) {
        if (selectGroupId != null && selectGroupId.equals(selectBranchId)) {
            hideLoading();
            if ("0".equals(selectGroupId)) {
                groupAdapter.notifyDataUpdated();
            } else {
                memAdapter.notifyDataUpdated(selectGroupId);
            }
        }
    }

    /**
     * 点击组
     *
     * @param group
     */
    private void clickGroup(Grp group) {
        // Toggles the group itself; callers run this only once the group's member ids are known.
        group.setSelected(!group.selected());
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        refreshSelectCount();
    }

    /**
     * 选中组内全部成员
     *
     * @param group
     * @param all
     */
    private void clickAll(Grp group, List<DZR> childEmps, boolean all) {
        // setAllSelected reports whether the change applied; only then, and only for the branch
        // now shown, does the all-select button follow.
        boolean in = group.setAllSelected(all, null, childEmps, null);
        if (in && group.equals(selectBranch)) {
            allSelected = all;
        }
        refreshListAndAllButton();
        refreshSelectCount();
    }

    /**
     * 获取掉组的信息
     *
     * @param grp
     */
    private void requestAllMemIdsOfGroup(final Grp grp, final boolean refreshBtn) {

        // Members are taken from the cached list of this group. A tap before that list has loaded
        // is ignored.
        final List<DZR> childEmps = new ArrayList<>();
        // The all-select path works on the members already cached for this group. If none are
        // cached yet, the tap does nothing.
        if (refreshBtn) {
            List<Item> childs;
            synchronized (SelectGroupFragment.this) {
                childs = showGMembers.get(grp.id());
            }
            if (childs == null) {
                return;
            }
            for (Item item : childs) {
                if (item instanceof DZR) {
                    childEmps.add((DZR) item);
                }
            }
        }

        // The target state is fixed at tap time, so a slow response still applies the toggle the
        // user saw.
        final boolean allToBeSelected = !allSelected;
        // The member ids are fetched once and kept on the Grp; later taps skip the request. On
        // failure only the loading view is hidden and the tap is lost.
        if (grp.memberIds == null || grp.memberIds.get() == null) {
            showLoading();
            HashMap<String, Object> commonParams = new HashMap<>();
            OkHttpUtils2.shareInstance().post2MemberProxy(String.format("/api/friend/myGroupFriendIds/%s", grp.id()), commonParams, new OkHttpUtils2.HttpResponse() {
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
                public void onResponseSuc(final String response)
                        throws IOException {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            List<MemId> memIds = HttpDataOp.getListObjectNoSaving(MemId.class, response, "result");
                            if (memIds != null) {
                                List<String> ids = new ArrayList<>();
                                for (MemId memId : memIds) {
                                    ids.add(memId.memId);
                                }
                                grp.setMemberIds(ids);
                                // true comes from the all-select row, false from tapping a group
                                // row.
                                if (refreshBtn) {
                                    clickAll(grp, childEmps, allToBeSelected);
                                } else {
                                    clickGroup(grp);
                                }
                            }
                        }
                    });
                }
            });
        } else {
            if (refreshBtn) {
                clickAll(grp, childEmps, allToBeSelected);
            } else {
                clickGroup(grp);
            }
        }
    }

    private boolean shareContent;

    /**
     * The "share" argument selects share mode, which onCreateView reads back.
     */
    public static SelectGroupFragment newInstance(boolean content) {
        Bundle args = new Bundle();
        args.putBoolean("share", content);
        SelectGroupFragment fragment = new SelectGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        shareContent = getArguments().getBoolean("share", false);
        View view = inflater.inflate(R.layout.fragment_selectgroup, container, false);
        list = view.findViewById(R.id.list);
        list.setShadowVisible(false);

        category = view.findViewById(R.id.category);

        allSelectLayout = view.findViewById(R.id.allLayout);
        allSelect = allSelectLayout.findViewById(R.id.select);

        groupAdapter = new GroupAdapter();
        memAdapter = new GroupMemAdapter();

        list.setAdapter(groupAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BaseAdapter adapter = (BaseAdapter) parent.getAdapter();
                Object item = adapter.getItem(position);
                // In share mode a member tap shares SelectGroupMemberActivity.shareContent and
                // closes the screen; otherwise it toggles that member's selection.
                if (item instanceof DZR) {
                    DZR dzr = (DZR) item;
                    if (shareContent) {
                        ChatActivity.share2Emp(getContext(), SelectGroupMemberActivity.shareContent, dzr.getMainName(), dzr.memId(), dzr.getAvatar());
                        finishActivity();
                    } else {
                        dzr.setSelected(!dzr.selected());
                        adapter.notifyDataSetChanged();
                        refreshSelectCount();
                    }
                } else if (item instanceof Grp) {
                    Grp group = (Grp) item;
                    if (shareContent) {
                        ChatActivity.share2Group(getContext(), SelectGroupMemberActivity.shareContent, GroupVo.generate(group));
                        finishActivity();
                    } else {
                        // Before an unselected group is toggled on, the breadcrumb items after the
                        // current one are removed.
                        if (!group.selected())
                            category.removeItems(currIndex + 1);
                        requestAllMemIdsOfGroup(group, false);
                    }
                }
            }
        });
        // Root entry for breadcrumb index 0; its id "0" is what makes load show the group list.
        Grp selectBranch = new Grp();
        selectBranch.setGroupId("0");
        selectBranches.add(selectBranch);

        category.setOnSelectChangeListener(new CategoryScrollView.onSelectChangeListener() {
            @Override
            public void onSelectChange(int index) {
                // Re-selecting the index shown now does not reload.
                if (index != currIndex) {
                    currIndex = index;
                    load(currIndex);
                }
            }
        });
        category.initItem(getString(R.string.group_chat));

        CommonItem3Util.setAllChecked(allSelect, false);
        // Toggles all members of the group shown now, through the same id-fetch path as a group
        // tap.
        allSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Grp parent = SelectGroupFragment.this.selectBranch;
                requestAllMemIdsOfGroup(parent, true);
            }
        });

        return view;
    }

    private void refreshListAndAllButton() {
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        CommonItem3Util.setAllChecked(allSelect, allSelected);
    }

    static class MemId {
        String memId;
    }

    /**
     * 请求组信息
     *
     */
    private void requestFirstLevelGroup() {
        // After the first load the cached groups are shown without a new request.
        if (showGroups != null) {
            groupAdapter.notifyDataUpdated();
            return;
        }

        showLoading();
        HashMap<String, Object> commonParams = new HashMap<>();
        commonParams.put("token", Common.getToken());
        OkHttpUtils2.shareInstance().post2MemberProxy("/api/friend/allGroups", commonParams, new OkHttpUtils2.HttpResponse() {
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
            public void onResponseSuc(final String response)
                    throws IOException {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // adminIds is filled from each group's creator before the list refreshes,
                        // because member rows and filterSelfAndPickAdmin look admins up there.
                        showGroups = HttpDataOp.getListObjectNoSaving(Grp.class, response, "result");
                        for (Group group : showGroups) {
                            if (group instanceof Grp) {
                                Grp grp = (Grp) group;
                                int gid = Common.tryParseInt(grp.id(), 0);
                                if (gid > 0) {
                                    adminIds.put(gid, grp.getCreateMemId());
                                }
                            }
                        }
                        // Refreshes only if the root is still the selected branch.
                        refreshListOnSelectedByNet("0");
                    }
                });
            }
        });
    }

    /**
     * 请求成员信息
     *
     * @param groupId
     */
    private void requestSecondLevelGroupMem(final String groupId) {

        boolean cached;
        synchronized (SelectGroupFragment.this) {
            cached = showGMembers.containsKey(groupId);
        }
        if (cached) {
            memAdapter.notifyDataUpdated(groupId);
        } else {
            // Clears the list, since data becomes null, while this group's members load.
            memAdapter.notifyDataUpdated(groupId);
            showLoading();
            String url = String.format("/api/friend/myGroupFriends/%s", groupId);
            HashMap<String, Object> commonParams = new HashMap<>();
            commonParams.put("token", Common.getToken());
            OkHttpUtils2.shareInstance().post2MemberProxy(url, commonParams, new OkHttpUtils2.HttpResponse() {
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
                public void onResponseSuc(final String response)
                        throws IOException {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Parsing, sorting and grouping run off the UI thread; the result is
                            // published under the lock and then shown on the UI thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    List<DZR> emps = HttpDataOp.getListObjectNoSaving(DZR.class, response, "result");

                                    List<Item> orignal = new ArrayList<>();
                                    orignal.addAll(emps);
                                    // Takes the admin out of the list so that it is not also
                                    // placed under a letter header.
                                    Item ef = filterSelfAndPickAdmin(orignal, groupId);

                                    List<Item> categoryData = generateCategoryData(orignal);
                                    // The admin goes in at index 0, above the first header, so it
                                    // stays at the top.
                                    if (ef != null)
                                        categoryData.add(0, ef);

                                    synchronized (SelectGroupFragment.this) {
                                        showGMembers.put(groupId, categoryData);
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Skips the UI update once the fragment is detached;
                                            // the cache entry stays for later.
                                            if (!isDetached())
                                                refreshListOnSelectedByNet(groupId);
                                        }
                                    });
                                }
                            }).start();
                        }
                    });
                }
            });
        }
    }

    /**
     * Groups items by pinyinchar key and puts a Category header before each group. For example,
     * keys B, #, A become [A header, A items, B header, B items, # header, # items]. Within a key,
     * items keep their source order.
     */
    protected List<Item> generateCategoryData(Iterable<? extends Item> src) {
        Map<String, List<Item>> ch_map = new HashMap<>();

        for (Item dzr : src) {
            String key = dzr.pinyinchar(getContext());

            List<Item> dzrs = ch_map.get(key);
            if (dzrs == null) {
                dzrs = new ArrayList<>();
                ch_map.put(key, dzrs);
            }

            dzrs.add(dzr);
        }

        // Sorts with this fragment's compare, which puts "#" last.
        List<String> keys = new ArrayList(ch_map.keySet());
        Collections.sort(keys, this);

        List<Item> data = new ArrayList<>();
        for (String key : keys) {
            data.add(new ZoneCodeActivity.Category(key));
            data.addAll(ch_map.get(key));
        }
        return data;
    }

    /**
     * 找选择管理员
     *
     * @return
     */
    private Item filterSelfAndPickAdmin(List<Item> orignal, String groupId) {
        // Every item is cast to DZRMemberDB. Each one whose member id equals the group creator's
        // is removed, and the last such match is returned, or null when none matches.
        Item admin = null;
        for (Iterator<Item> iterator = orignal.iterator(); iterator.hasNext(); ) {
            DZRMemberDB dzrMemberDB = (DZRMemberDB) iterator.next();

            //过滤管理员
            if (adminId(groupId).equals(dzrMemberDB.getMemId())) {
                iterator.remove();
                admin = dzrMemberDB;
            }
        }
        return admin;
    }

    /**
     * Set on the first pause and never cleared, so every later resume redraws the list.
     */
    boolean paused = false;

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows so they show selection changes made while the fragment was paused.
        if (paused) {
            BaseAdapter adapter = (BaseAdapter) list.getAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }
}
