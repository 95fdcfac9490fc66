// Replacement server (stand-in) for the app's servers: the company directory (departments, employees, followers, external contacts, job cards), each company's org chart seeded from stubs/server/fixtures/cloud-companies.json (server.md 3.4 D).
package stubserver;

import static stubserver.Fixtures.list;
import static stubserver.Fixtures.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class DirectoryOps {
	static void register(StubServer s) {
		State st = s.state;
		load(st);
		// 部门: the departments directly under parentId ("-1": the top level)
		s.http.register("/apis/contacts/general/tDept/queryDeptByApp", h -> {
			List<Object> records = new ArrayList<>();
			synchronized (st) {
				for (State.Dept d : st.deptsOf(num(h.str("ppId")), num(h.str("parentId")))) {
					State.Member manager = d.managerPhone == null ? null : st.memberByPhone(d.managerPhone);
					Map<String, Object> r = new LinkedHashMap<>();
					r.put("id", String.valueOf(d.id));
					r.put("name", d.name);
					r.put("parentId", String.valueOf(d.parentId));
					r.put("managerId", manager == null ? "" : String.valueOf(manager.memId));
					records.add(r);
				}
			}
			return records(h, records);
		});
		// 部门员工: the employees directly in deptId, a page of size
		s.http.register("/apis/contacts/general/tPubActColleague/queryListBySqlPageNoChildByRight", h -> {
			List<Object> records = new ArrayList<>();
			synchronized (st) {
				long deptId = num(h.str("deptId"));
				for (State.Colleague c : st.colleaguesOf(num(h.str("ppId")), 1))
					if (c.deptId == deptId)
						addEmp(st, records, c);
			}
			return records(h, page(h, records));
		});
		// 同事 / 关注的人 / 外部联系人 (type 1/2/3; none: 同事), optionally of one department, by name; dzrId is who asks
		s.http.register("/apis/contacts/general/tPubActColleague/queryListByApp", h -> {
			String deptId = h.str("deptId"), name = h.str("name"), type = h.str("type");
			List<Object> records = new ArrayList<>();
			synchronized (st) {
				for (State.Colleague c : st.colleaguesOf(num(h.str("ppId")), type == null ? 1 : (int) num(type))) {
					State.Member m = st.memberByPhone(c.phone);
					if (m == null || (deptId != null && !deptId.isEmpty() && c.deptId != num(deptId))
							|| (name != null && !name.isEmpty() && !nameOf(c, m).contains(name)))
						continue;
					addEmp(st, records, c);
				}
			}
			return records(h, page(h, records));
		});
		// 我所在的公司: the companies the member is an employee of
		s.http.register("/apis/contacts/general/tCompany/queryListBySqlForAll", h -> {
			List<Object> records = new ArrayList<>();
			synchronized (st) {
				State.Member me = FriendOps.member(st, h.str("dzrId"));
				Set<Long> seen = new LinkedHashSet<>();
				for (long ppId : me == null ? Collections.<Long>emptyList() : companiesOf(st, me.phone))
					if (seen.add(ppId)) {
						Map<String, Object> r = new LinkedHashMap<>();
						r.put("companyName", st.company(ppId).name);
						r.put("ppId", String.valueOf(ppId));
						records.add(r);
					}
			}
			return records(h, records);
		});
		// 职业名片: the member's job in that company (empty if they don't work there)
		s.http.register("/apis/webPP/api/cloud/colleagePhone/FindByMemId", h -> {
			List<Object> result = new ArrayList<>();
			List<Object> deptNames = new ArrayList<>();
			synchronized (st) {
				State.Member m = FriendOps.member(st, h.str("dzrId"));
				long ppId = num(h.str("ppId"));
				State.Company com = st.companyOrNull(ppId);
				for (State.Colleague c : m == null || com == null ? Collections.<State.Colleague>emptyList() : st.colleaguesOf(ppId, 1)) {
					if (!c.phone.equals(m.phone))
						continue;
					State.Dept d = st.dept(ppId, c.deptId);
					// 关注: the asker follows the company
					State.Member viewer = h.memId == null ? null : st.member(h.memId);
					boolean follows = false;
					for (State.Colleague f : st.colleaguesOf(ppId, 2))
						follows |= viewer != null && f.phone.equals(viewer.phone);
					Map<String, Object> r = new LinkedHashMap<>();
					r.put("deptName", com.name);
					r.put("name", nameOf(c, m));
					r.put("phone", m.phone.substring(3));
					r.put("tel", c.tel.isEmpty() ? com.tel : c.tel);
					r.put("jobLevel", c.jobLevel);
					r.put("isConcern", follows ? "1" : "0");
					r.put("detailedAddr", com.addr);
					r.put("verified", com.verified);
					r.put("tdeptName", d == null ? "" : d.name);
					r.put("website", com.website);
					result.add(r);
					deptNames.add(Collections.singletonMap("name", d == null ? "" : d.name));
					break;
				}
			}
			Map<String, Object> params = new LinkedHashMap<>();
			params.put("result", result);
			params.put("deptNameList", deptNames);
			Map<String, Object> r = h.ok();
			r.put("params", params);
			return r;
		});
	}

	/** The companies whose employee has this phone. */
	private static List<Long> companiesOf(State st, String phone) {
		List<Long> out = new ArrayList<>();
		synchronized (st) {
			for (State.Company com : st.companies())
				for (State.Colleague c : st.colleaguesOf(com.ppId, 1))
					if (c.phone.equals(phone))
						out.add(com.ppId);
		}
		return out;
	}

	/** Employee shape of server.md 3.3 (dzrId is the memId); people who are no member yet are left out. */
	private static void addEmp(State st, List<Object> records, State.Colleague c) {
		State.Member m = st.memberByPhone(c.phone);
		if (m == null)
			return;
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("id", String.valueOf(c.id));
		r.put("deptId", String.valueOf(c.deptId));
		r.put("name", nameOf(c, m));
		r.put("phone", m.phone);
		r.put("image", m.avatar);
		r.put("email", m.email);
		r.put("qq", m.qq);
		r.put("wechat", m.wechat);
		r.put("executionId", "");
		r.put("dzrId", String.valueOf(m.memId));
		r.put("mem_id", String.valueOf(m.memId));
		r.put("ppId", String.valueOf(c.ppId));
		records.add(r);
	}

	private static String nameOf(State.Colleague c, State.Member m) {
		return c.name != null ? c.name : m.name;
	}

	/** Page current (1-based) of size; the whole list without them. */
	private static List<Object> page(HttpCall h, List<Object> all) {
		long current = num(h.str("current")), size = num(h.str("size"));
		if (current < 1 || size < 1)
			return all;
		int from = (int) Math.min(all.size(), (current - 1) * size);
		return new ArrayList<>(all.subList(from, (int) Math.min(all.size(), from + size)));
	}

	/** The contacts service's list: top-level records (read as TOP), state and error 0. */
	private static Map<String, Object> records(HttpCall h, List<Object> records) {
		Map<String, Object> r = h.ok();
		r.put("records", records);
		r.put("total", records.size());
		return r;
	}

	private static long num(String s) {
		return s != null && s.matches("-?[0-9]{1,18}") ? Long.parseLong(s) : 0;
	}

	/** Loads the fixture's departments and people into the state (CompanyOps the companies' profiles). */
	private static void load(State st) {
		for (Object o : Fixtures.companies().values()) {
			Map<String, Object> c = map(o);
			long ppId = num(String.valueOf(c.get("ppId")));
			for (Object d : list(c.get("depts"))) {
				Map<String, Object> dm = map(d);
				State.Dept dept = new State.Dept(num(String.valueOf(dm.get("id"))), ppId, num(String.valueOf(dm.get("parentId"))), str(dm.get("name")));
				dept.managerPhone = (String) dm.get("managerPhone");
				st.addDept(dept);
			}
			for (Object p : list(c.get("colleagues"))) {
				Map<String, Object> pm = map(p);
				State.Colleague col = st.addColleague(ppId, num(String.valueOf(pm.get("deptId"))), (int) num(String.valueOf(pm.get("type"))),
						str(pm.get("phone")), (String) pm.get("name"));
				col.jobLevel = str(pm.get("jobLevel"));
			}
		}
	}

	private static String str(Object o) {
		return o == null ? "" : String.valueOf(o);
	}
}
