/*
 * Shows a drill-down picker for choosing employees of one company, with a breadcrumb bar
 * (CategoryScrollView) whose nodes are kept in selectBranches. Choosing a breadcrumb calls load,
 * which picks a request from the node's id and its isRole code. Each request posts to the contacts
 * service and parses the "records" list on the UI thread. It stores the result in a cache map and
 * redraws only if that node is still selected. EmployeeAdapter builds a branch row and employee
 * rows from those caches, and a tap either finishes the activity with one pick or marks employees
 * selected in the shared OrderSelected state.
 */
package com.talrovan.robot.newactivity.cloud;

import android.app.Activity;
import android.content.Intent;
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
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.newactivity.chat.EmployeeListActivity;
import com.talrovan.robot.newadapter.base.BaseRobotAdapter;
import com.talrovan.robot.view.customeview.CategoryScrollView;
import com.talrovan.robot.view.fragment.base.BaseFragment;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class SelectEmpListFragment3 extends BaseFragment {

	/**
	 * Select modes passed as "type" to newInstance: single pick finishes the activity at once, the
	 * two multi modes mark employees selected, and the no-dup mode also rejects an employee whose
	 * memId is already chosen.
	 */
	public static final int SELECT_SINGLE = 0;
	public static final int SELECT_MULTI = 1;
	public static final int SELECT_MULTI_NODUP = 2;
	/**
	 * Ids of the fixed first-level entries for frequent contacts and the role list; load and the
	 * adapter test ROLE_ID by id because that entry's isRole returns null.
	 */
	private static final String ATTENT_ID = "attent";
	private static final String MEMID = "100003";
	private static final String ROLE_ID = "role";
	/**
	 * Breadcrumb node currently shown and its id; set by load and read by the adapter and by
	 * refreshListOnSelected to decide whether a finished request belongs to the visible node.
	 */
	private Parent selectBranch;
	private String selectBranchId;
	private ListView list;
	private CategoryScrollView category;
	private String comId;// 选择的分支点id，或者公司id
	private EmployeeAdapter adapter;

	private SelectedOrderMembersActivity.Emp2 limit;// 如果指定是某个部门或者公司的某个人，先选的这个，即节点是指定数据的第一个，
													// 否则是公司，然后能点进别的子节点

	private List<Parent> selectBranches = new ArrayList<>();

	/**
	 * Common shape of every breadcrumb node and branch row: departments, roles, the fixed
	 * first-level entries and the limit employee.
	 */
	public interface Parent {
		String id();

		/**
		 * "0" 组织架构节点 "1" 角色 "4" 我的常联系人
		 */
		String isRole();

		String name();
	}

	// 废弃；现在无需根据分支节点获得当前可选对象范围
	private HashSet<String> selectMemIds;
	private boolean singleSelect;
	/**
	 * Index into selectBranches of the breadcrumb shown; it starts at -1 so the first selection
	 * change, to index 0, always triggers load.
	 */
	private int currIndex = -1;

	/**
	 * Fixed entries under the company root, built once by requestFirstLevel; onCreateView
	 * registers this same list in showDepts under comId, so filling it also fills the root's
	 * branch row.
	 */
	private List<Parent> firstLevel = new ArrayList<>();

	/**
	 * Caches keyed by department id for employees and child departments. A key is added only after
	 * a parse that returns a list, so a request whose reply parses to null is sent again on the
	 * next visit.
	 */
	private HashMap<String, List<SelectedOrderMembersActivity.Emp2>> showEmployees = new HashMap<>();
	private HashMap<String, List<? extends Parent>> showDepts = new HashMap<>();

	// 角色组需要单独的缓存数据
	private HashMap<String, List<SelectedOrderMembersActivity.Emp2>> showRoleMems = new HashMap<>();
	/**
	 * Role list and frequent contacts are each cached as a single list; null means not fetched
	 * yet.
	 */
	private List<? extends Parent> showRoles;// 角色列表
	private List<SelectedOrderMembersActivity.Emp2> showAttentMems;// 常联系人

	/**
	 * Page size for the paged employee and contact requests; a page shorter than this ends paging.
	 */
	final int PAGE_SIZE = 50;

	/**
	 *
	 * @param id
	 *            目录根节点id，也是公司id 名称 选择模式
	 * @param limit
	 *            选择范围，即直接选这个人就行了
	 */
	public static SelectEmpListFragment3 newInstance(String id, String name,
			SelectedOrderMembersActivity.Emp2 limit, int selectMode) {
		SelectEmpListFragment3 fragment = new SelectEmpListFragment3();
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putString("name", name);
		bundle.putInt("type", selectMode);
		bundle.putSerializable("object", limit);
		fragment.setArguments(bundle);
		return fragment;
	}

	private boolean selectNoDup;

	/**
	 * Shows the node at the given breadcrumb index, fetching its data if needed. The role entry is
	 * matched by id before the switch because its isRole is null, and switching on a null String
	 * throws NullPointerException. An isRole code other than 0, 1 or 4 loads nothing. Code 0 goes
	 * to requestFirstLevel only for the company root itself.
	 */
	private void load(int index) {
		selectBranch = selectBranches.get(index);
		selectBranchId = selectBranch.id();
		if (ROLE_ID.equals(selectBranchId)) {
			requestRole();
		} else {
			switch (selectBranch.isRole()) {
			case "0":
				if (comId.equals(selectBranchId)) {
					requestFirstLevel();
				} else {
					requestChildLevel_structure(selectBranchId);
				}
				break;
			case "1":
				requestRoleMem(selectBranchId);
				break;
			case "4":
				requestAttentMem(selectBranchId);
				break;
			}
		}
	}

	private void refreshSelectCount() {
		SelectOrderMemActivity.refreshSelectCount(getContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_selectemp, container, false);
		// The id argument is required; it is the company id sent as ppId and the id of the root
		// breadcrumb.
		comId = getArguments().getString("id");
		if (comId == null)
			throw new NullPointerException("ppId must not be empty");
		String nowName = getArguments().getString("name");
		if (TextUtils.isEmpty(nowName)) {
			nowName = "公司";
		}
		// OrderSelected is a shared instance, so each creation sets or clears no-dup mode to match
		// this fragment's mode.
		final int selectMode = getArguments().getInt("type");
		singleSelect = selectMode == SELECT_SINGLE;
		selectNoDup = selectMode == SELECT_MULTI_NODUP;
		if (selectNoDup) {
			SelectedOrderMembersActivity.OrderSelected.INSTANCE.setNoDupMode();
		} else {
			SelectedOrderMembersActivity.OrderSelected.INSTANCE.unsetNoDupMode();
		}
		list = (ListView) v.findViewById(R.id.list);
		category = (CategoryScrollView) v.findViewById(R.id.category);
		v.findViewById(R.id.allLayout).setVisibility(View.GONE);
		adapter = new EmployeeAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only employee rows reach here, because the adapter disables the branch row at
				// position 0, whose item is a list rather than an Emp2.
				final SelectedOrderMembersActivity.Emp2 emp = (SelectedOrderMembersActivity.Emp2) adapter
						.getItem(position);
				// Single mode: if an OrderSelected.singleEmp holder exists, it takes the pick and
				// the result carries no data; otherwise the employee is returned as the
				// bundleParam extra of the activity's own intent. Either way the activity
				// finishes.
				if (singleSelect) {
					if (SelectedOrderMembersActivity.OrderSelected.INSTANCE.singleEmp != null) {
						SelectedOrderMembersActivity.OrderSelected.INSTANCE.singleEmp
								.reset(emp);
						getActivity().setResult(Activity.RESULT_OK);
					} else {
						final Intent data = getActivity().getIntent();
						data.putExtra("bundleParam", emp);
						getActivity().setResult(Activity.RESULT_OK, data);
					}
					getActivity().finish();
				} else {
					// Multi mode: in no-dup mode an employee whose memId is already chosen gets a
					// toast and is left unchanged; otherwise it is marked selected and the shared
					// count is refreshed.
					final boolean dup = selectNoDup
							&& SelectedOrderMembersActivity.OrderSelected.INSTANCE
									.duped(emp.memId());
					if (dup) {
						ToastUtils.showToastShort(getContext(),
								R.string.already_selected);
						return;
					}
					emp.setSelected(true);
					refreshSelectCount();
				}
			}
		});
		// load is called only from here, and only when the breadcrumb selection moves to a
		// different index.
		category.setOnSelectChangeListener(new CategoryScrollView.onSelectChangeListener() {
			@Override
			public void onSelectChange(int selectItemIndex) {
				if (selectItemIndex != currIndex) {
					currIndex = selectItemIndex;
					load(currIndex);
				}
			}
		});
		limit = (SelectedOrderMembersActivity.Emp2) getArguments().getSerializable(
				"object");
		// With a limit, the given employee is the only root breadcrumb; otherwise the root is a
		// department holding comId, whose branch list is firstLevel.
		if (limit != null) {
			selectBranches.add(limit);
			category.initItem(limit.name());
		} else {
			EmployeeListActivity.Dept dept = new EmployeeListActivity.Dept();
			dept.id = comId;
			selectBranches.add(dept);
			showDepts.put(comId, firstLevel);
			category.initItem(nowName);
		}
		return v;
	}

	/**
	 * 第一节点包含 组织架构、我的常联系人、我的组织角色
	 */
	private void requestFirstLevel() {
		// The entries are built once; later visits just redraw from firstLevel.
		if (firstLevel.size() > 0) {
			adapter.notifyDataUpdated();
			return;
		}

		// Anonymous subclasses fix each entry's isRole. Code 0 sends the architecture entry, id
		// -1, through requestChildLevel_structure, and code 4 routes to the frequent-contact
		// request. The role entry returns null and is matched by ROLE_ID instead.
		EmployeeListActivity.Dept dept = new EmployeeListActivity.Dept() {
			public String isRole() {
				return "0";
			}
		};
		dept.deptName = getString(R.string.architecture);
		dept.id = "-1";
		dept.parentId = comId;
		firstLevel.add(dept);

		dept = new EmployeeListActivity.Dept() {
			public String isRole() {
				return "4";
			}
		};
		dept.deptName = getString(R.string.attent_user);
		dept.id = ATTENT_ID;
		dept.parentId = comId;
		firstLevel.add(dept);

		dept = new EmployeeListActivity.Dept() {
			public String isRole() {
				return null;
			}
		};
		dept.deptName = getString(R.string.role);
		dept.id = ROLE_ID;
		dept.parentId = comId;
		firstLevel.add(dept);

		// No request is needed here; redraw if the root is still the selected node.
		refreshListOnSelected(comId);
	}

	private void requestRole() {
		if (showRoles != null) {
			adapter.notifyDataUpdated();
			return;
		}
		// Fetches the company's roles once. Each parsed Role reports isRole 1, so choosing one
		// leads to requestRoleMem. On failure showRoles stays null and the next visit tries again.
		showLoading();
		HashMap<String, Object> param = new HashMap<>();
		param.put("ppId", comId);
		OkHttpUtils2.shareInstance().post2Contacts(
				"/general/tRole/queryListBySqlRole", param, new OkHttpUtils2.HttpResponse() {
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
					public void onResponseSuc(String result) throws IOException {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoading();
								showRoles = HttpDataOp
										.getListObjectNoSaving(
												Role.class, result, "records");
								refreshListOnSelected(ROLE_ID);
							}
						});
					}
				});
	}

	private void requestRoleMem(final String id) {
		if (showRoleMems.containsKey(id)) {
			adapter.notifyDataUpdated();
			return;
		}
		// Redraws before the request so the list shows this node's empty cache rather than the
		// previous node's rows while loading.
		adapter.notifyDataUpdated();
		showLoading();
		HashMap<String, Object> map = new HashMap<>();
		map.put("roleId", id);
		map.put("ppId", comId);
		OkHttpUtils2.shareInstance().post2Contacts(
				"/general/tRole/queryPersonByRoleId", map, new OkHttpUtils2.HttpResponse() {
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
					public void onResponseSuc(String result) throws IOException {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoading();
								List<RoleMem> data = HttpDataOp
										.getListObjectNoSaving(
												RoleMem.class, result, "records");
								List<SelectedOrderMembersActivity.Emp2> list = new ArrayList<>();
								if (data != null) {
									for (RoleMem emp : data) {
										list.add(emp.convert());
									}
								}
								// The result is cached even when the parse gives nothing, so this
								// role is not requested again.
								showRoleMems.put(id, list);
								refreshListOnSelected(id);
							}
						});
					}
				});
	}

	/**
	 * Role member row from the service. JSON id and name land in ownerId and ownerName, and
	 * convert builds an Emp2 from memId and ownerName with role 2, like department employees, and
	 * oldRole -1.
	 */
	private static class RoleMem {
		@JsonProperty("id")
		String ownerId;
		@JsonProperty("name")
		String ownerName;
		String memId;
		String peopleType;

		public SelectedOrderMembersActivity.Emp2 convert() {
			SelectedOrderMembersActivity.Emp2 e = new SelectedOrderMembersActivity.Emp2(memId, ownerName, null, "2");
			e.setOwnerId(ownerId);
			e.role = "2";
			e.oldRole = "-1";
			return e;
		}
	}

	/**
	 * Role row parsed from the records list; its fixed isRole of 1 is what makes load and the
	 * adapter treat it as a role group.
	 */
	private static class Role implements Parent {
		private String id;
		private String name;

		public String id() {
			return id;
		}

		public String name() {
			return name;
		}

		/**
		 * @return 1
		 */
		@Override
		public String isRole() {
			return "1";
		}
	}

	/**
	 * Loads a department in two steps: first its child departments, then all its employees through
	 * requestEmployee unless they are cached. The loading indicator stays until the employee step
	 * ends.
	 */
	private void requestChildLevel_structure(final String deptId) {
		if (showDepts.containsKey(deptId)) {
			adapter.notifyDataUpdated();
			return;
		}
		adapter.notifyDataUpdated();
		showLoading();
		HashMap<String, Object> map = new HashMap<>();
		map.put("parentId", deptId);
		// The company id is sent as an int here, with 0 when it does not parse.
		map.put("ppId", Common.tryParseInt(comId, 0));
		map.put("deptType", 1);

		OkHttpUtils2.shareInstance().post2Contacts(
				"/general/tDept/queryDeptByApp", map, new OkHttpUtils2.HttpResponse() {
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
					public void onResponseSuc(final String result)
							throws IOException {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								List<EmployeeListActivity.Dept> data = HttpDataOp
										.getListObjectNoSaving(
												EmployeeListActivity.Dept.class, result, "records");
								if (data != null) {
									showDepts.put(deptId, data);
								}
								if (!showEmployees.containsKey(deptId)) {
									requestEmployee(deptId,
											new ArrayList<SelectedOrderMembersActivity.Emp2>());
								} else {
									hideLoading();
									refreshListOnSelected(deptId);
								}
							}
						});
					}
				});
	}

	private void requestEmployee(final String deptId,
			final List<SelectedOrderMembersActivity.Emp2> netEmps) {
		// The page number comes from the count collected so far: with 100 collected, page is 100 /
		// 50 + 1 = 3. Results are appended into netEmps, and a page shorter than PAGE_SIZE ends
		// paging and caches the whole list. A null parse stops without caching.
		final int page = netEmps.size() / PAGE_SIZE + 1;
		HashMap<String, Object> map = new HashMap<>();
		map.put("deptId", Common.tryParseInt(deptId, 0));
		map.put("ppId", Common.tryParseLong(comId, -1L));
		map.put("current", page);
		map.put("size", PAGE_SIZE);
		map.put("isJob", 1);
		map.put("type", 1);

		OkHttpUtils2.shareInstance().post2Contacts(
				"/general/tPubActColleague/queryListBySqlPageNoChildByRight",
				map, new OkHttpUtils2.HttpResponse() {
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
					public void onResponseSuc(final String result)
							throws IOException {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoading();
								List<SelectedOrderMembersActivity.Emp2> data = HttpDataOp
										.getListObjectNoSaving(SelectedOrderMembersActivity.Emp2.class,
												result, "records");
								if (data != null) {
									for (SelectedOrderMembersActivity.Emp2 emp : data) {
										// Department employees get role 2 and oldRole -1, the same
										// values RoleMem.convert sets.
										emp.role = "2";
										emp.oldRole = "-1";
									}
									netEmps.addAll(data);
									if (data.size() < PAGE_SIZE) {
										showEmployees.put(deptId, netEmps);
										refreshListOnSelected(deptId);
									} else
										requestEmployee(deptId, netEmps);
								}
							}
						});
					}
				});
	}

	private void requestAttentMem(final String id) {
		// Frequent contacts are one list for the whole company, so the id only names the
		// breadcrumb to refresh.
		if (showAttentMems != null) {
			adapter.notifyDataUpdated();
			return;
		}
		adapter.notifyDataUpdated();
		showLoading();
		requestAttentMem(id, new ArrayList<SelectedOrderMembersActivity.Emp2>());
	}

	private void requestAttentMem(final String id,
			final List<SelectedOrderMembersActivity.Emp2> netEmps) {
		// Same paging scheme as requestEmployee, with type 2 and no department. Loading is hidden
		// only when paging ends or a page parses to null.
		final int page = netEmps.size() / PAGE_SIZE + 1;
		HashMap<String, Object> map = new HashMap<>();
		map.put("ppId", Common.tryParseInt(comId, -1));
		map.put("current", page);
		map.put("size", PAGE_SIZE);
		map.put("type", 2);

		OkHttpUtils2.shareInstance().post2Contacts(
				"/general/tPubActColleague/queryListByApp", map,
				new OkHttpUtils2.HttpResponse() {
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
					public void onResponseSuc(final String result)
							throws IOException {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								List<SelectedOrderMembersActivity.Emp2> data = HttpDataOp
										.getListObjectNoSaving(SelectedOrderMembersActivity.Emp2.class,
												result, "records");
								if (data != null) {
									for (SelectedOrderMembersActivity.Emp2 emp : data) {
										// Frequent contacts are tagged role 3.
										emp.role = "3";
										emp.oldRole = "-1";
									}
									netEmps.addAll(data);
									if (data.size() < PAGE_SIZE) {
										hideLoading();
										showAttentMems = netEmps;
										refreshListOnSelected(id);
									} else
										requestAttentMem(id, netEmps);
								} else
									hideLoading();
							}
						});
					}
				});
	}

	/**
	 * Redraws only when the finished request belongs to the visible breadcrumb; a late reply for
	 * another node is just cached.
	 */
	private void refreshListOnSelected(String id) {
		if (id == null)
			return;
		if (id.equals(selectBranchId))
			adapter.notifyDataUpdated();
	}

	/**
	 * Shows an optional branch row listing child nodes at position 0, followed by one row per
	 * employee of the selected node.
	 */
	private class EmployeeAdapter extends BaseRobotAdapter {

		private List<? extends Parent> branch;// 分支节点
		private List<SelectedOrderMembersActivity.Emp2> leaf;// 叶子结点
		private boolean hasBranch = false;

		/**
		 * Reads the caches for the selected breadcrumb. Missing entries leave branch or leaf null,
		 * which getCount counts as zero rows.
		 */
		private void notifyDataUpdated() {
			if (ROLE_ID.equals(selectBranchId)) {
				leaf = null;
				branch = showRoles;
			} else {
				switch (selectBranch.isRole()) {
				case "0":
					leaf = showEmployees.get(selectBranchId);
					branch = showDepts.get(selectBranchId);
					break;
				case "1":
					branch = null;
					leaf = showRoleMems.get(selectBranchId);
					break;
				case "4":
					branch = null;
					leaf = showAttentMems;
					break;
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public int getItemViewType(int position) {
			// hasBranch is set in getCount, which the list calls before these per-position
			// methods.
			return hasBranch && position == 0 ? 1 : 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// The branch row is disabled so taps on it never reach the item click handler.
			return !hasBranch || position != 0;
		}

		@Override
		public View _getView(final int position, View convertView,
				ViewGroup parent) {
			if (hasBranch && position == 0) {
				// A tapped branch name carries its index in branch as the view tag. It replaces or
				// appends the breadcrumb after the current one, then drops deeper breadcrumb items
				// and adds the new name. For example, at currIndex 1 with three nodes, index 2 is
				// overwritten. This handler itself loads nothing; load runs only from the
				// breadcrumb listener.
				View.OnClickListener l = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Integer o = (Integer) v.getTag();
						if (o == null)
							return;
						Parent b = branch.get(o);
						if (selectBranches.size() > currIndex + 1) {
							selectBranches.set(currIndex + 1, b);
						} else
							selectBranches.add(b);
						category.removeItems(currIndex + 1);
						category.addItem(b.name());
					}
				};

				List<String> names = new ArrayList<>();
				for (Parent d : branch) {
					names.add(d.name());
				}
				return CommonItem3Util.initBranchVH(SelectEmpListFragment3.this.getContext(), convertView,
						parent, names, l).self;
			} else {
				// Employee rows shift down by one when the branch row is present: with a branch
				// row, position 3 shows leaf index 2.
				int itemIndex = position;
				if (hasBranch)
					itemIndex--;
				SelectedOrderMembersActivity.Emp2 emp = leaf.get(itemIndex);
				return CommonItem3Util.initEmployeeVH(SelectEmpListFragment3.this.getContext(),
						convertView, parent, emp).self;
			}
		}

		@Override
		public int getCount() {
			// Counts one extra row for a non-empty branch list; for 4 departments and 3 employees
			// the count is 4.
			hasBranch = branch != null && branch.size() > 0;
			return (leaf != null ? leaf.size() : 0) + (hasBranch ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			// The branch row's item is the whole branch list.
			if (hasBranch && position == 0)
				return branch;
			return leaf.get(position - (hasBranch ? 1 : 0));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}

	/**
	 * Set on the first pause so that onResume redraws the rows only when returning to the
	 * fragment, not on its first start.
	 */
	boolean paused = false;

	@Override
	public void onResume() {
		super.onResume();
		if (paused && adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
	}
}
