// Replacement server (stand-in) for the app's servers: the approval workflow (server.md 3.4 G): each company's flows, forms and roles from stubs/server/fixtures/cloud-companies.json, applications with their timeline and comments, approval cards pushed to the people concerned (server.md 4.3 "10"/"11"/"14"-"16").
package stubserver;

import static stubserver.Fixtures.map;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps approval applications in memory: register loads each company's flows, categories and roles
 * from the fixture and binds handlers that read and change forms while holding this instance's
 * lock. Saving a form builds its timeline: the starter's step with status "0", then one step per
 * approver, the first of them running ("1"). saveComment passes or rejects the running step and
 * either starts the next step or closes the form, forwarded inserts a new running step after the
 * current one, and revocation sets the form to 4. Each change updates the unread-notification
 * sets, then, after the lock is released, pushes a type-2 card through the state and
 * MessageOps.deliver; form, step and comment ids share one counter.
 */
final class ApprovalOps {
	/** The app's paths after APPROVAL_URL, with "//" collapsed (server.md 3.1). */
	private static final String WF = "/flow/m/api/workflow";

	/** A started application: status 1 in progress, 2 passed, 3 rejected, 4 revoked. */
	static final class Form {
		long id, ppId, creator, addTime;
		String flowId, flowGroupId, name, iconUrl, no, companyName, createrName;
		int status = 1;
		List<Object> fields;
		/** The timeline: the starter's step first, then the approvers' in order. */
		final List<Exec> execs = new ArrayList<>();
		final List<Long> copiers = new ArrayList<>();

		Exec running() {
			for (Exec e : execs)
				if ("1".equals(e.status))
					return e;
			return null;
		}
	}

	/** One step: status "0" the starter's, null waiting, "1" running, "2" passed, "3" rejected, "4" revoked. */
	static final class Exec {
		long id, memId, updateTime;
		String status, statusName;
		final List<Object> comments = new ArrayList<>();
	}

	private final State st;
	private final Map<String, Object> companies;
	private final Map<Long, Form> forms = new LinkedHashMap<>();
	/** "ppId:roleId" -> the members holding the role (StubServer.addRoleMember). */
	private final Map<String, Set<Long>> roleMembers = new HashMap<>();
	/** Unread notifications "ppId:memId:type" (type 0 waiting for me, 1 copied to me) -> form ids. */
	private final Map<String, Set<Long>> notes = new HashMap<>();
	private long nextId = 1;

	private ApprovalOps(State st, Map<String, Object> companies) {
		this.st = st;
		this.companies = companies;
	}

	static ApprovalOps register(StubServer s) {
		ApprovalOps a = new ApprovalOps(s.state, Fixtures.companies());
		State st = s.state;
		// the fixture's companies exist for the directory too (the starter's job card names the creator)
		for (String ppId : a.companies.keySet())
			st.company(num(ppId));
		a.registerRoles(s);
		// 审批模板: the company's flows, of one category (flowGroupId) or all, a page at a time
		s.http.register(WF + "/application/initiateApprovalList", h -> {
			Map<String, Object> vo = map(h.req.get("flowVo"));
			String group = str(vo.get("flowGroupId"));
			List<Object> out = new ArrayList<>();
			for (Object o : Fixtures.list(a.company(str(vo.get("ownerId"))).get("flows"))) {
				Map<String, Object> f = map(o);
				if (group == null || group.equals(str(f.get("flowGroupId")))) {
					Map<String, Object> r = new LinkedHashMap<>();
					r.put("id", str(f.get("id")));
					r.put("name", f.get("name"));
					r.put("iconUrl", f.containsKey("iconUrl") ? f.get("iconUrl") : "");
					out.add(r);
				}
			}
			return page(h, out);
		});
		// 分类: the categories of a classify under parentId ("0" the top level)
		s.http.register(WF + "/findByParentId2", h -> {
			List<Object> out = new ArrayList<>();
			for (Object c : a.companies.values())
				for (Object g : Fixtures.list(map(c).get("flowGroups")))
					if (String.valueOf(h.str("parentId")).equals(str(map(g).get("parentId"))) && String.valueOf(h.str("classify")).equals(str(map(g).get("classify"))))
						out.add(g);
			return ok(out);
		});
		// 表单: the flow's form definition; flow.createrId/createrName are the company's id and name
		s.http.register(WF + "/flowForm/select", h -> {
			String ppId = a.ppIdOfFlow(h.str("flowId"));
			if (ppId == null)
				return ok(new ArrayList<>());
			Map<String, Object> f = a.flow(h.str("flowId"));
			Map<String, Object> flowForm = new LinkedHashMap<>();
			flowForm.put("flowId", str(f.get("id")));
			flowForm.put("name", f.get("name"));
			Map<String, Object> flow = new LinkedHashMap<>();
			flow.put("id", str(f.get("id")));
			flow.put("name", f.get("name"));
			flow.put("noticeTimeCarbonCopy", "0");
			flow.put("distinctType", "0");
			flow.put("createrId", ppId);
			flow.put("createrName", a.companyName(ppId));
			flow.put("enterpriseName", a.companyName(ppId));
			Map<String, Object> d = new LinkedHashMap<>();
			d.put("flowForm", flowForm);
			d.put("flow", flow);
			d.put("flowFormField", StubServer.JSON.readValue(StubServer.json(f.get("fields")), List.class));
			d.put("flowPersonalExecution", new ArrayList<>());
			return ok(Collections.singletonList(d));
		});
		// 默认审批人 (type 0) / 抄送人 (type 1): the flow's roles, for the starter to fill with a person
		s.http.register(WF + "/application/flowPersonal/listByFlowIdAndType", h -> {
			Map<String, Object> f = a.flow(h.str("flowId"));
			String ppId = a.ppIdOfFlow(h.str("flowId"));
			List<Object> out = new ArrayList<>();
			int type = (int) num(h.str("type"));
			for (Object roleId : Fixtures.list(f.get(type == 0 ? "approverRoles" : "copierRoles"))) {
				Map<String, Object> r = new LinkedHashMap<>();
				r.put("id", str(roleId));
				r.put("ownerId", str(roleId));
				r.put("ownerName", a.roleName(ppId, str(roleId)));
				r.put("name", a.roleName(ppId, str(roleId)));
				r.put("memid", "");
				r.put("isRole", "1");
				r.put("type", type);
				out.add(r);
			}
			return ok(out);
		});
		// 提交审批: required fields filled, at least one approver; the first approver and the copiers get a card
		s.http.register(WF + "/application/save", h -> {
			Map<String, Object> flowForm = map(h.req.get("flowForm"));
			String ppId = a.ppIdOfFlow(h.str("flowId"));
			if (ppId == null)
				return fail("审批模板不存在");
			for (Object o : Fixtures.list(h.req.get("flowFormField"))) {
				Map<String, Object> f = map(o);
				String req = str(f.get("isRequire")), v = str(f.get("fieldValue"));
				if (req != null && req.startsWith("1") && (v == null || v.isEmpty()))
					return fail("请填写" + f.get("fieldTitle"));
			}
			Form form = new Form();
			List<Long> approvers = new ArrayList<>();
			for (Object o : Fixtures.list(h.req.get("flowPersonalExecution"))) {
				Map<String, Object> r = map(o);
				long m = num(str(r.get("memid")));
				if (st.member(m) == null)
					return fail("审批人不存在");
				(num(str(r.get("type"))) == 0 ? approvers : form.copiers).add(m);
			}
			if (approvers.isEmpty())
				return fail("请选择审批人");
			synchronized (a) {
				Map<String, Object> flow = a.flow(h.str("flowId"));
				form.id = a.nextId++;
				form.ppId = num(ppId);
				form.flowId = h.str("flowId");
				form.flowGroupId = str(flow.get("flowGroupId"));
				form.name = str(flow.get("name"));
				form.iconUrl = flow.containsKey("iconUrl") ? str(flow.get("iconUrl")) : "";
				form.companyName = a.companyName(ppId);
				form.creator = num(str(flowForm.get("createrId")));
				form.createrName = str(flowForm.get("createrName"));
				form.addTime = System.currentTimeMillis();
				form.no = new SimpleDateFormat("yyyyMMdd").format(new Date(form.addTime)) + String.format("%04d", form.id);
				form.fields = Fixtures.list(h.req.get("flowFormField"));
				form.execs.add(a.exec(form.creator, "0", "发起申请"));
				for (long m : approvers)
					form.execs.add(a.exec(m, null, null));
				form.execs.get(1).status = "1";
				a.forms.put(form.id, form);
				a.note(form, form.execs.get(1).memId, 0, true);
				for (long c : form.copiers)
					a.note(form, c, 1, true);
			}
			a.card(form, form.creator, form.execs.get(1).memId, "10", "1", null);
			for (long c : form.copiers)
				a.card(form, form.creator, c, "10", "2", null);
			return ok(Collections.singletonList(String.valueOf(form.id)));
		});
		// 待我审批 / 我已审批 / 我发起的 / 抄送我的
		s.http.register(WF + "/application/waitForMeToReviewList", h -> a.list(h, (f, me) -> f.status == 1 && f.running() != null && f.running().memId == me));
		s.http.register(WF + "/application/myAuditedList", h -> a.list(h, (f, me) -> {
			for (Exec e : f.execs.subList(1, f.execs.size()))
				if (e.memId == me && ("2".equals(e.status) || "3".equals(e.status)))
					return true;
			return false;
		}));
		s.http.register(WF + "/application/myInitiateApproval", h -> a.list(h, (f, me) -> f.creator == me));
		s.http.register(WF + "/application/myCarbonCopyList", h -> a.list(h, (f, me) -> f.copiers.contains(me)));
		// 审批详情: the filled fields
		s.http.register(WF + "/application/approvalDetail", h -> {
			Form f = a.form(h.str("id"));
			List<Object> out = new ArrayList<>();
			for (Object o : f == null ? Collections.emptyList() : f.fields) {
				Map<String, Object> m = map(o);
				Object j = m.get("fieldValueJson");
				Map<String, Object> r = new LinkedHashMap<>();
				r.put("fieldTitle", m.get("fieldTitle") != null ? m.get("fieldTitle") : m.get("fieldKey"));
				r.put("fieldValue", m.get("fieldValue") != null ? m.get("fieldValue") : "");
				r.put("fieldUnit", m.get("fieldUnit"));
				r.put("type", m.get("type"));
				r.put("fieldValueJson", j == null || j instanceof String ? j : StubServer.json(j));
				r.put("tableId", m.get("tableId"));
				r.put("tableName", m.get("tableName"));
				out.add(r);
			}
			return ok(out);
		});
		// 审批流程: the timeline
		s.http.register(WF + "/application/flowApprovalPersonalList", h -> {
			Form f = a.form(str(map(h.req.get("flowApplicationPersonalExecution")).get("flowApplicationFormId")));
			List<Object> out = new ArrayList<>();
			synchronized (a) {
				for (Exec e : f == null ? Collections.<Exec>emptyList() : f.execs) {
					State.Member m = st.member(e.memId);
					Map<String, Object> r = new LinkedHashMap<>();
					r.put("id", String.valueOf(e.id));
					r.put("memid", String.valueOf(e.memId));
					r.put("ownerId", String.valueOf(e.memId));
					r.put("ownerName", e.memId == f.creator ? f.createrName : m == null ? "" : m.name);
					r.put("ownerAvastar", m == null ? "" : m.avatar);
					r.put("updateTime", e.updateTime == 0 ? null : String.valueOf(e.updateTime));
					r.put("status", e.status);
					r.put("statusName", e.statusName);
					out.add(r);
				}
			}
			return ok(out);
		});
		// 评论列表: the comments of one step
		s.http.register(WF + "/application/commentList", h -> {
			synchronized (a) {
				Exec e = a.execById(num(h.str("flowApplicationPersonalExecutionId")));
				return ok(e == null ? new ArrayList<>() : new ArrayList<>(e.comments));
			}
		});
		// 通过 (0) / 驳回 (1) / 评论 (2): pass and reject only by the step's approver while it runs
		s.http.register(WF + "/application/saveComment", h -> {
			Map<String, Object> c = map(h.req.get("flowApplicationComment"));
			int type = (int) num(str(c.get("type")));
			Form f;
			Exec e;
			Long next = null;
			synchronized (a) {
				e = a.execById(num(str(c.get("flowApplicationPersonalExecutionId"))));
				f = e == null ? null : a.formOf(e);
				if (f == null)
					return fail("审批不存在");
				if (type != 2 && (f.status != 1 || !"1".equals(e.status) || e.memId != num(str(c.get("memberId")))))
					return fail("该审批已处理");
				long now = System.currentTimeMillis();
				List<Object> images = new ArrayList<>();
				for (Object an : Fixtures.list(h.req.get("flowApplicationAnnexList")))
					images.add(Collections.singletonMap("url", map(an).get("url")));
				Map<String, Object> r = new LinkedHashMap<>();
				r.put("id", String.valueOf(a.nextId++));
				r.put("comment", c.get("comment"));
				r.put("addTime", String.valueOf(now));
				r.put("type", String.valueOf(type));
				r.put("flowApplicationAnnexImageList", images);
				e.comments.add(r);
				if (type != 2) {
					e.status = type == 0 ? "2" : "3";
					e.updateTime = now;
					a.note(f, e.memId, 0, false);
					int i = f.execs.indexOf(e);
					if (type == 0 && i + 1 < f.execs.size()) {
						f.execs.get(i + 1).status = "1";
						next = f.execs.get(i + 1).memId;
						a.note(f, next, 0, true);
					} else {
						f.status = type == 0 ? 2 : 3;
					}
				}
			}
			if (next != null)
				a.card(f, e.memId, next, "10", "1", null);
			if (e.memId != f.creator)
				a.card(f, e.memId, f.creator, "11", "1", str(c.get("comment")));
			if (type != 2 && f.status != 1)
				a.status(f, e.memId, f.status == 2 ? "14" : "15");
			return ok(new ArrayList<>());
		});
		// 转办: the forwarder's running step ends, the new approver's step runs next
		s.http.register(WF + "/application/forwarded", h -> {
			Map<String, Object> pe = map(h.req.get("flowApplicationPersonalExecution"));
			long to = num(str(pe.get("memid")));
			Form f;
			synchronized (a) {
				f = a.form(str(pe.get("flowApplicationFormId")));
				Exec run = f == null ? null : f.running();
				if (run == null || run.memId != num(h.str("memberId")) || st.member(to) == null)
					return fail("转办失败");
				run.status = "2";
				run.statusName = "已转交";
				run.updateTime = System.currentTimeMillis();
				a.note(f, run.memId, 0, false);
				Exec e = a.exec(to, "1", null);
				f.execs.add(f.execs.indexOf(run) + 1, e);
				a.note(f, to, 0, true);
			}
			a.card(f, num(h.str("memberId")), to, "10", "1", null);
			return ok(new ArrayList<>());
		});
		// 撤销 (single slash in the app's path): a form still in progress is revoked
		s.http.register("/flow/m/api/workflow/application/revocation", h -> {
			Form f;
			synchronized (a) {
				f = a.form(h.str("flowApplicationFormId"));
				if (f == null || f.status != 1)
					return fail("无法撤销");
				f.status = 4;
				Exec run = f.running();
				run.status = "4";
				run.updateTime = System.currentTimeMillis();
				a.note(f, run.memId, 0, false);
			}
			a.status(f, f.creator, "16");
			return ok(new ArrayList<>());
		});
		// 未读数 / 清除 (type 0 waiting for me, 1 copied to me)
		s.http.register(WF + "/application/countFlowApplicationNotification", h -> {
			synchronized (a) {
				Set<Long> n = a.notes.get(a.noteKey(map(h.req.get("flowApplicationNotification"))));
				return ok(Collections.singletonList(String.valueOf(n == null ? 0 : n.size())));
			}
		});
		s.http.register(WF + "/application/deleteFlowApplicationNotification", h -> {
			synchronized (a) {
				a.notes.remove(a.noteKey(map(h.req.get("flowApplicationNotification"))));
			}
			return ok(new ArrayList<>());
		});
		return a;
	}

	/** For tests: the member holds the company's role too (the flows name roles as default approvers and copiers). */
	synchronized void addRoleMember(long ppId, String roleId, long memId) {
		roleMembers.computeIfAbsent(ppId + ":" + roleId, k -> new LinkedHashSet<>()).add(memId);
	}

	/** The company's roles (contacts /general/tRole/queryListBySqlRole) and a role's members (queryPersonByRoleId: the fixture's holders who are members, then those added), read as TOP records. */
	private void registerRoles(StubServer s) {
		s.http.register("/apis/contacts/general/tRole/queryListBySqlRole", h -> {
			List<Object> out = new ArrayList<>();
			for (Object r : Fixtures.list(company(h.str("ppId")).get("roles"))) {
				Map<String, Object> role = new LinkedHashMap<>(map(r));
				role.remove("holders");
				out.add(role);
			}
			return records(h, out);
		});
		s.http.register("/apis/contacts/general/tRole/queryPersonByRoleId", h -> {
			List<Object> out = new ArrayList<>();
			synchronized (this) {
				Set<Long> holders = new LinkedHashSet<>();
				for (Object r : Fixtures.list(company(h.str("ppId")).get("roles")))
					for (Object phone : String.valueOf(map(r).get("id")).equals(h.str("roleId")) ? Fixtures.list(map(r).get("holders")) : Collections.emptyList())
						if (st.memberByPhone(String.valueOf(phone)) != null)
							holders.add(st.memberByPhone(String.valueOf(phone)).memId);
				holders.addAll(roleMembers.getOrDefault(h.str("ppId") + ":" + h.str("roleId"), Collections.<Long>emptySet()));
				for (long m : holders) {
					State.Member mem = st.member(m);
					Map<String, Object> r = new LinkedHashMap<>();
					r.put("id", String.valueOf(m));
					r.put("name", mem.name);
					r.put("memId", String.valueOf(m));
					r.put("peopleType", "1");
					out.add(r);
				}
			}
			return records(h, out);
		});
	}

	private interface Filter {
		boolean test(Form f, long me);
	}

	/** One of the four lists, newest first, narrowed by company, name, category and start time; pageNum is echoed as a string. */
	private Object list(HttpCall h, Filter filter) {
		Map<String, Object> vo = map(h.req.get("flowApplicationFormVo"));
		long me = num(str(vo.containsKey("createrId") ? vo.get("createrId") : vo.get("memid")));
		String ppId = str(vo.get("cloudAccount")), name = str(vo.get("name")), group = str(vo.get("flowGroupId"));
		long from = num(str(vo.get("addTimeStart"))), to = vo.get("addTimeEnd") == null ? Long.MAX_VALUE : num(str(vo.get("addTimeEnd")));
		List<Object> out = new ArrayList<>();
		synchronized (this) {
			List<Form> all = new ArrayList<>(forms.values());
			Collections.reverse(all);
			for (Form f : all) {
				if (!filter.test(f, me) || (ppId != null && !ppId.equals(String.valueOf(f.ppId)))
						|| (name != null && !f.name.contains(name) && !f.createrName.contains(name))
						|| (group != null && !group.equals(f.flowGroupId)) || f.addTime < from || f.addTime > to)
					continue;
				State.Member c = st.member(f.creator);
				Map<String, Object> r = new LinkedHashMap<>();
				r.put("id", String.valueOf(f.id));
				r.put("flowId", f.flowId);
				r.put("name", f.name);
				r.put("createrAvatar", c == null ? "" : c.avatar);
				r.put("createrName", f.createrName);
				r.put("addTime", String.valueOf(f.addTime));
				r.put("status", String.valueOf(f.status));
				r.put("cloudAccount", String.valueOf(f.ppId));
				r.put("companyName", f.companyName);
				r.put("iconUrl", f.iconUrl);
				r.put("flowFormNo", f.no);
				out.add(r);
			}
		}
		return page(h, out);
	}

	/** A type-2 message with an approval card (standby1 "10" to an approver or, mType "2", a copier; "11" a comment to the starter), sent by the member who acted. */
	private void card(Form f, long from, long to, String type, String mType, String comment) {
		State.Member c = st.member(f.creator);
		Map<String, Object> sb = base(f, type);
		sb.put("mType", mType);
		sb.put("moduleId", "");
		sb.put("comment", comment == null ? "" : comment);
		sb.put("cloudAccount", String.valueOf(f.ppId));
		sb.put("flowApplicationFormName", f.name);
		sb.put("iconUrl", f.iconUrl);
		sb.put("flowApplicationFormCreateName", f.createrName);
		sb.put("flowApplicationFormCreateId", String.valueOf(f.creator));
		sb.put("flowApplicationFormCreateAvatar", c == null ? "" : c.avatar);
		sb.put("flowFormNo", f.no);
		String text = "10".equals(type) ? f.name + "需要您的审批" : "评论了" + f.createrName + "的" + f.name;
		push(f, from, to, text, sb);
	}

	/** The starter's form changed state ("14" passed, "15" rejected, "16" revoked), sent by the member who changed it. */
	private void status(Form f, long from, String type) {
		push(f, from, f.creator, f.name, base(f, type));
	}

	private Map<String, Object> base(Form f, String type) {
		Map<String, Object> sb = new LinkedHashMap<>();
		sb.put("type", type);
		sb.put("ppId", String.valueOf(f.ppId));
		sb.put("mId", "");
		sb.put("ppName", f.companyName);
		sb.put("flowApplicationFormId", String.valueOf(f.id));
		sb.put("flowApplicationFormStatus", String.valueOf(f.status));
		return sb;
	}

	private void push(Form f, long from, long to, String text, Map<String, Object> sb) {
		State.Msg m = st.addMessage(2, from, String.valueOf(to), text, "", StubServer.json(sb), Collections.singletonList(to));
		MessageOps.deliver(st, m);
	}

	private Exec exec(long memId, String status, String statusName) {
		Exec e = new Exec();
		e.id = nextId++;
		e.memId = memId;
		e.status = status;
		e.statusName = statusName;
		if ("0".equals(status))
			e.updateTime = System.currentTimeMillis();
		return e;
	}

	private void note(Form f, long memId, int type, boolean add) {
		Set<Long> n = notes.computeIfAbsent(f.ppId + ":" + memId + ":" + type, k -> new LinkedHashSet<>());
		if (add)
			n.add(f.id);
		else
			n.remove(f.id);
	}

	private String noteKey(Map<String, Object> n) {
		return n.get("cloudAccount") + ":" + n.get("memberId") + ":" + num(str(n.get("type")));
	}

	private synchronized Form form(String id) {
		return forms.get(num(id));
	}

	private Form formOf(Exec e) {
		for (Form f : forms.values())
			if (f.execs.contains(e))
				return f;
		return null;
	}

	private Exec execById(long id) {
		for (Form f : forms.values())
			for (Exec e : f.execs)
				if (e.id == id)
					return e;
		return null;
	}

	private Map<String, Object> company(String ppId) {
		return map(companies.get(ppId));
	}

	/** The fixture's name of the company, else the one the directory knows. */
	private String companyName(String ppId) {
		Object name = company(ppId).get("name");
		return name != null ? String.valueOf(name) : st.company(num(ppId)).name;
	}

	private Map<String, Object> flow(String flowId) {
		for (Object c : companies.values())
			for (Object f : Fixtures.list(map(c).get("flows")))
				if (String.valueOf(map(f).get("id")).equals(flowId))
					return map(f);
		return Collections.emptyMap();
	}

	private String ppIdOfFlow(String flowId) {
		for (Map.Entry<String, Object> c : companies.entrySet())
			for (Object f : Fixtures.list(map(c.getValue()).get("flows")))
				if (String.valueOf(map(f).get("id")).equals(flowId))
					return c.getKey();
		return null;
	}

	private String roleName(String ppId, String roleId) {
		for (Object r : Fixtures.list(company(ppId).get("roles")))
			if (String.valueOf(map(r).get("id")).equals(roleId))
				return str(map(r).get("name"));
		return "";
	}

	/** Envelope WF (server.md 3.2): status "1" with data. */
	private static Map<String, Object> ok(List<?> data) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("status", "1");
		r.put("info", "成功");
		r.put("data", data);
		return r;
	}

	private static Map<String, Object> fail(String info) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("status", "0");
		r.put("info", info);
		r.put("data", new ArrayList<>());
		return r;
	}

	/** The requested page of all (pageInfo.pageNum / pageSize, 1-based) with pageNum echoed as text. */
	private static Map<String, Object> page(HttpCall h, List<Object> all) {
		Map<String, Object> p = map(h.req.get("pageInfo"));
		int num = (int) Math.max(1, num(str(p.get("pageNum")))), size = (int) Math.max(1, num(str(p.get("pageSize"))));
		int from = Math.min(all.size(), (num - 1) * size);
		Map<String, Object> info = new LinkedHashMap<>();
		info.put("pageNum", String.valueOf(num));
		info.put("pageSize", size);
		info.put("list", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
		Map<String, Object> r = ok(new ArrayList<>());
		r.put("pageInfo", info);
		return r;
	}

	private static Map<String, Object> records(HttpCall h, List<Object> records) {
		Map<String, Object> r = h.ok();
		r.put("records", records);
		r.put("total", records.size());
		return r;
	}

	private static String str(Object o) {
		return o == null ? null : String.valueOf(o);
	}

	private static long num(String s) {
		return s != null && s.matches("-?[0-9]{1,18}") ? Long.parseLong(s) : 0;
	}
}
