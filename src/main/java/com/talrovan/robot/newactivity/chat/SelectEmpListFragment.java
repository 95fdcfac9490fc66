/*
 * Lets the user browse a company's departments one column at a time and pick employees or whole
 * departments. In share mode, tapping an employee sends the shared content to that person and
 * closes the screen instead. Choosing a column in the category bar calls load, which builds,
 * fetches or reuses that column's child departments and employees. Results are cached in showDepts
 * and showEmployees by department id, and the adapter reads the current column's entries from
 * those maps. Selecting a department, or the whole column, first makes sure that department's
 * member ids are fetched and then toggles the selection.
 */
package com.talrovan.robot.newactivity.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.CommonItem3Util;
import com.talrovan.robot.common.utils.HttpDataOp;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.newactivity.chat.SelectedMemberActivity.Dept;
import com.talrovan.robot.newactivity.chat.SelectedMemberActivity.Emp;
import com.talrovan.robot.newadapter.base.BaseRobotAdapter;
import com.talrovan.robot.view.activity.chat.ChatActivity;
import com.talrovan.robot.view.customeview.CategoryScrollView;
import com.talrovan.robot.view.fragment.base.BaseFragment;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectEmpListFragment extends BaseFragment {
	/**
	 * Page size for employee listing; a page shorter than this ends the paging loop in
	 * requestEmployee.
	 */
	final int PAGE_SIZE = 20;
	/**
	 * Page size for fetching a department's member ids; only page 1 is requested with this size.
	 */
	static final int PAGE_SIZE2 = 100;
	
	private boolean shareContent;
	private ListView list;
	private ImageView allSelect;
	private View allSelectLayout;
	private CategoryScrollView category;
	private EmployeeAdapter adapter;
	private String comId;
	private Dept selectBranch;
	private String selectBranchId;
	private int selectColumn = 0;
	/**
	 * Column path: index 0 is the company root built in onCreateView, and index k is the
	 * department shown in column k of the category bar.
	 */
	private List<Dept> selectBranches = new ArrayList<>();
	/**
	 * Starts at -1, so the first selection reported by the category bar always differs and
	 * triggers load.
	 */
	private int currIndex = -1;
	/**
	 * The same list object is stored in showDepts under comId, so filling it also fills that cache
	 * entry.
	 */
	private List<Dept> firstLevel = new ArrayList<>();
	private boolean allSelected = false;
	/**
	 * A key being present means that department's fetch has finished, which is why the request
	 * methods return early on containsKey.
	 */
	private HashMap<String,List<Emp>> showEmployees = new HashMap<>();
	private HashMap<String,List<Dept>> showDepts = new HashMap<>();
	private String selectBranchManager;
	/**
	 * Set on pause and never cleared, so every resume after the first pause redraws the list.
	 */
	boolean paused = false;
	
	/**
	 * Keys "id", "name" and "share" are read back in onCreateView, which throws if id or name is
	 * missing.
	 */
	public static SelectEmpListFragment newInstance(String comId, String comName,
			boolean shareContent) {
		SelectEmpListFragment f = new SelectEmpListFragment();
		Bundle b = new Bundle();
		b.putString("id", comId);
		b.putString("name", comName);
		b.putBoolean("share", shareContent);
		f.setArguments(b);
		return f;
	}

	/**
	 * Clears the select-all state and picks a loader by the column's department id: the company id
	 * shows the two built-in entries, "-2" loads outer contacts, and anything else loads child
	 * departments and then employees. i must be a valid index into selectBranches.
	 */
	private void load(int i){
		allSelected = false;
		selectColumn = i;
		selectBranch = selectBranches.get(selectColumn);
		selectBranchId = selectBranch.id;
		if (comId.equals(selectBranchId)) requestFirstLevelDept();
		else if ("-2".equals(selectBranchId)) requestOuterContacts(new ArrayList<Emp>());
		else requestChildDepts(selectBranchId);
	}

	private void refreshSelectCount(){
		SelectGroupMemberActivity.refreshSelectCount(getContext());
	}
	
	/**
	 * Redraws only when the data belongs to the column still on screen. A late response for a
	 * column the user has left only fills the cache.
	 */
	private void refreshListOnSelected(String deptId){
		if (deptId != null && deptId.equals(selectBranchId)) {
			adapter.notifyDataUpdated();
		}
	}
	
	private void clickDept(Dept dept){
		dept.setSelected(!dept.selected());
		adapter.notifyDataSetChanged();
		refreshSelectCount();
	}
	/**
	 * allSelected is updated only when setAllSelected reports a change and the department is the
	 * one on screen, so the button reflects the visible column.
	 */
	private void clickDeptAll(Dept dept,List<Dept> branch, List<Emp> leaf,
			List<Dept> parent, boolean all){
		if (dept.setAllSelected(all, branch, leaf, parent)) {
			if (dept.equals(selectBranch)) allSelected = all;
		}
		refreshListAndAllButton();
		refreshSelectCount();
	}
	
	/**
	 * Toggling needs the department's member ids. If they are cached it acts at once; otherwise it
	 * fetches them and acts in the callback. all=true toggles the whole current column, including
	 * its listed child departments and employees; all=false toggles one department row.
	 */
	private void requestAllMemIdsOfDept(final Dept dept, final boolean all){
		final List<Dept> parentDepts = new ArrayList<>();
		// Copies path entries 1 to selectColumn, leaving out the root; for example, selectColumn 2
		// copies entries 1 and 2.
		parentDepts.addAll(selectBranches.subList(1, selectColumn + 1));
		if (!all)
		dept.parentDepts = parentDepts;
		
		final List<Emp> childEmps = showEmployees.get(dept.id);
		final List<Dept> childDepts = showDepts.get(dept.id);
		// Captured before the request, so the toggle direction is fixed at tap time even if
		// allSelected changes while waiting.
		final boolean allToBeSelected = !allSelected;
		if (dept.memberIds != null && dept.memberIds.get() != null) {
			if (all) clickDeptAll(dept,childDepts, childEmps, parentDepts, allToBeSelected);
			else {
				clickDept(dept);
			}
			return;
		}
		showLoading();
		HashMap<String, Object> param = new HashMap<>();
		param.put("ppId", Common.tryParseInt(comId, -1));
		param.put("dzrId", Common.getUserMemIdStr());
		param.put("current", 1);
		param.put("size", PAGE_SIZE2);
		// An id that fails to parse becomes 0. Ids of -1 or above query one department with type
		// 1. An id below -1, such as "-2", queries outer contacts with type 3.
		int deptId = Common.tryParseInt(dept.id, 0);
		if (deptId >= -1) {
			param.put("deptId", deptId);
			param.put("type", 1);
			param.put("isJob", 1);
		}
		else if ("-2".equals(dept.id))
			param.put("type", 3);
		OkHttpUtils2.shareInstance().post2Contacts(
				"/general/tPubActColleague/queryListByApp",
				param, new OkHttpUtils2.HttpResponse() {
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
					public void onResponseSuc(final String rsp)
							throws IOException {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoading();
								List<MemId> employees = HttpDataOp.getListObjectNoSaving(MemId.class, rsp, "records");
								// If parsing yields null, no member ids are stored and nothing
								// toggles, so the next tap repeats the request.
								if (employees != null) {
									List<String> ids = new ArrayList<>();
									for (MemId emp : employees) {
										ids.add(emp.memId);
									}
									dept.setMemberIds(ids);
									if (all) {clickDeptAll(dept, childDepts, childEmps, parentDepts, allToBeSelected);}
									else {
										clickDept(dept);
									}
								}

							}
						});
					}
				});
	}
	/**
	 * Maps each record's dzrId field to a member id; no other fields are read.
	 */
	public static class MemId{
		@JsonProperty("dzrId")
		String memId;
	}
	/**
	 * When the current department has child departments, row 0 is one combined view of all of
	 * them, followed by one row per employee.
	 */
	private class EmployeeAdapter extends BaseRobotAdapter{
		private boolean hasBranch = false;
		private List<Dept> branch;
		private List<Emp> leaf;
		/**
		 * Rebinds to the current column's cached lists; a column not yet loaded is null and shows
		 * as empty. Select-all is hidden in share mode, at the company root, or when the column
		 * has no rows.
		 */
		private void notifyDataUpdated(){
			leaf = showEmployees.get(selectBranchId);
			branch = showDepts.get(selectBranchId);
			refreshListAndAllButton();
			if (shareContent || selectBranchId.equals(comId) || adapter.getCount() == 0) 
				allSelectLayout.setVisibility(View.GONE);
			else {
				allSelectLayout.setVisibility(View.VISIBLE);
			}
		}
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Type 1 is the combined department row and 0 is an employee row; this must stay
			// within the two types declared above.
			return hasBranch && position == 0 ? 1 : 0; 
		}
		
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}
		
		@Override
		public boolean isEnabled(int position) {
			if (hasBranch && position == 0) return false;
			// The department row never fires item clicks because its own listeners handle taps.
			// Outside share mode, an employee row is clickable only if clickAble allows it.
			return shareContent || ((Emp) getItem(position)).clickAble();
		}

		@Override
		public View _getView(int position, View contentView, ViewGroup arg2) {
			if (hasBranch && position == 0) {
				View.OnClickListener listener = new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Integer i = (Integer)v.getTag();
						if (i != null) {
							Dept dept = branch.get(i);
							if (selectBranches.size() > currIndex + 1) {
								selectBranches.set(currIndex + 1, dept);
							}else {
								selectBranches.add(dept);
							}
							selectBranchManager = dept.managerId;
							category.removeItems(currIndex + 1);
							category.addItem(dept.deptName);
						}
					}
				};
				if (shareContent) {
					List<String> names = new ArrayList<>();
					for (Dept branch : branch) {
						names.add(branch.deptName);
					}
					return CommonItem3Util.initBranchVH(
							getContext(), contentView, arg2, names, listener).self;
				}
				else {
					
					return CommonItem3Util.initSelectBranchVH(getContext(), contentView,
							arg2, branch, listener, null, new CommonItem3Util.OnSelectListener() {
								@Override
								public void onSelect(Object obj) {
									Dept dept = (Dept)obj;
									// A department about to become selected first has the bar
									// columns after the current one removed.
									if (!((Dept)obj).selected() ) {
										category.removeItems(currIndex+1);
									}
									requestAllMemIdsOfDept(dept, false);
								}
							}, false).self;
				}
			}
			// Skips the combined row; with departments present, position 3 maps to employee 2.
			int i = position - (hasBranch ? 1 : 0);
			final Emp emp = leaf.get(i);
			CommonItem3Util.VH_Employee vh = CommonItem3Util.initSelectEmployeeVH(getContext(), contentView, arg2, emp, false);
			CommonItem3Util.setChecked(vh.select,emp);
			if (shareContent) vh.select.setVisibility(View.GONE);
			return vh.self;
		}

		@Override
		public int getCount() {
			// hasBranch is recomputed here, and getItemViewType, isEnabled, _getView and getItem
			// use the value set by this call.
			hasBranch = branch != null && branch.size() > 0;
			return (leaf != null ? leaf.size() : 0) + (hasBranch ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			// Row 0 returns the whole department list, not a single Dept.
			return hasBranch && position == 0 ? branch : leaf.get(position - (hasBranch ? 1 : 0));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		shareContent = getArguments().getBoolean("share", false);
		View v = inflater.inflate(R.layout.fragment_selectemp, container, false);
		comId = getArguments().getString("id");
		// Both arguments are required; a missing id or name fails fast with a
		// NullPointerException.
		if (comId == null) {
			throw new NullPointerException("ppId must not be empty");
		}
		String comName = getArguments().getString("name");
		if (comName == null) {
			throw new NullPointerException("ppName must not be empty");
		}
		this.list = (ListView) v.findViewById(R.id.list);
		this.category = (CategoryScrollView) v.findViewById(R.id.category);
		this.allSelectLayout = v.findViewById(R.id.allLayout);
		this.allSelect = (ImageView)allSelectLayout.findViewById(R.id.select);
		adapter = new EmployeeAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Only employee rows arrive here, because isEnabled turns off row 0.
				Emp emp = (Emp)adapter.getItem(position);
				if (shareContent) {
					ChatActivity.share2Emp(
							getContext(), SelectGroupMemberActivity.shareContent, emp.getMainName(), emp.memId(), emp.getAvatar());
					finishActivity();
				}
				else {
					emp.setSelected(!emp.selected());
					adapter.notifyDataUpdated();
					refreshSelectCount();
				}
			}
		});
		// The root path entry holds only the company id, which load compares with comId to
		// recognise the root.
		Dept dept = new Dept();
		dept.id = comId;
		selectBranches.add(dept);
		showDepts.put(comId, firstLevel);
		this.category.setOnSelectChangeListener(new CategoryScrollView.onSelectChangeListener(){
			@Override
			public void onSelectChange(int index) {
				if (index != currIndex ){
					currIndex = index;
					load(currIndex);
				}
			}
		});
		this.category.initItem(comName);
		CommonItem3Util.setAllChecked(allSelect, false);
		this.allSelectLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Select-all always acts on the department of the current column.
				Dept dept = selectBranch;
				requestAllMemIdsOfDept(dept, true);
			}
		});
		return v;
	}

	
	private void refreshListAndAllButton(){
		adapter.notifyDataSetChanged();
		CommonItem3Util.setAllChecked(allSelect, allSelected);
	}

	private void requestFirstLevelDept(){
		// The two built-in entries are created once; later visits only redraw.
		if (firstLevel.size() > 0) {
			adapter.notifyDataUpdated();
			return;
		}
		// Binds the adapter to firstLevel before it is filled; refreshListOnSelected redraws after
		// both entries are added.
		adapter.notifyDataUpdated();
		Dept arch = new Dept();
		arch.deptName = getContext().getString(R.string.architecture);
		arch.id = "-1";
		arch.ppId = arch.parentId = comId;
		firstLevel.add(arch);
		Dept out = new Dept();
		out.deptName = getContext().getString(R.string.outer_contacts);
		out.id = "-2";
		out.ppId = out.parentId = comId;
		firstLevel.add(out);
		refreshListOnSelected(comId);
	}
	/**
	 * Loads child departments, then employees unless they are cached, and redraws when both are
	 * done. If the department list fails to parse, no key is stored and the next visit fetches
	 * again.
	 */
	private void requestChildDepts(final String deptId){
		if (showDepts.containsKey(deptId)) { adapter.notifyDataUpdated(); return;}
		// Clears the previous column's rows at once, before the response arrives.
		adapter.notifyDataUpdated();
		showLoading();
		HashMap<String, Object> param = new HashMap<>();
		param.put("parentId", deptId);
		param.put("ppId", Common.tryParseInt(comId, 0));
		param.put("deptType", 1);
		OkHttpUtils2.shareInstance().post2Contacts(
				"/general/tDept/queryDeptByApp",
				param, new OkHttpUtils2.HttpResponse() {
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
					public void onResponseSuc(final String rsp)
							throws IOException {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								List<Dept> depts = HttpDataOp.getListObjectNoSaving(Dept.class, rsp, "records");
								if (depts != null) {
									for (Dept dept : depts) {
										dept.ppId = comId;
									}
									showDepts.put(deptId, depts);
								}
								// The loading indicator stays up while employee paging runs.
								if (!showEmployees.containsKey(deptId)) requestEmployee(deptId, new ArrayList<Emp>());
								else {
									hideLoading();
									refreshListOnSelected(deptId);
								}
							}
						});
					}
				});
	}
	
	private void requestEmployee(final String deptId,final List<Emp> employees){
		requestEmployee("/general/tPubActColleague/queryListBySqlPageNoChildByRight", deptId, employees, 1);
	}
	private void requestOuterContacts(final List<Emp> employees){
		// Outer contacts are cached under "-2", the same id as their built-in entry.
		if (showEmployees.containsKey("-2")) { adapter.notifyDataUpdated(); return;}
		adapter.notifyDataUpdated();
		requestEmployee("/general/tPubActColleague/queryListByApp", "-2" , employees, 3);
	}
	/**
	 * Pages recursively, adding each page to employees. The page number comes from the count
	 * collected so far, so 40 collected requests page 3. Paging stops at a page shorter than
	 * PAGE_SIZE, and only then is the full list cached; a last full page of exactly 20 leads to
	 * one more request.
	 */
	private void requestEmployee(final String url,final String deptId,final List<Emp> employees,final int type){
		final int curr = employees.size()/PAGE_SIZE + 1;
		HashMap<String, Object> param = new HashMap<>();
		// Same id rule as above: the department filter is sent only for ids of -1 or above, while
		// "-2" sends just the type.
		int deptId2 = Common.tryParseInt(deptId, 0);
		if (deptId2 >= -1) {
			param.put("deptId", deptId2);
			param.put("isJob", 1);
		}
		int comId2 = Common.tryParseInt(comId, -1);
		param.put("ppId", comId2);
		param.put("current", curr);
		param.put("size", PAGE_SIZE);
		param.put("type", type);
		OkHttpUtils2.shareInstance().post2Contacts(
				url,
				param, new OkHttpUtils2.HttpResponse() {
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
					public void onResponseSuc(final String rsp)
							throws IOException {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoading();
								List<Emp> employee = HttpDataOp.getListObjectNoSaving(Emp.class, rsp, "records");
								// A page that fails to parse stops paging, and nothing is cached
								// for this department.
								if (employee != null) {
									employees.addAll(employee);
									int size = employee.size();
									if (size < PAGE_SIZE) {
										showEmployees.put(deptId, employees);
										refreshListOnSelected(deptId);
									}
									else requestEmployee(url,deptId, employees, type);
								}
								
							}
						});
					}
				});
	}
	@Override
	public void onResume() {
		super.onResume();
		// Redraws only after a pause has happened; the first resume skips it.
		if (paused && adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
	}
	
}
