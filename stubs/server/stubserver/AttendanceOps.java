// Replacement server (stand-in) for the app's servers: attendance (punch card): each company's group from stubs/server/fixtures/cloud-companies.json, day records, field trails, statistics computed from the records (server.md 3.4 F), and the missed-punch approval form the punch screen asks for.
package stubserver;

import static stubserver.Fixtures.list;
import static stubserver.Fixtures.map;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps attendance day records in memory, one map per member, company and date, written by punch
 * and trail and read by the statistics handlers. A company's group (slot times, places and radii)
 * comes from the fixture's "attendance" entry, and a member gets it only as one of that company's
 * employees. A punch writes the slot's fields, its minutes late or early and the day's worked
 * minutes into the record. Statistics read slot statuses through slotsOf, which marks unpunched
 * slots as missing. Handlers that touch records hold this instance's lock, and manager-only views
 * match the member's phone against department managers.
 */
final class AttendanceOps {
	/** The four slots of a day in the order of num 1..4; ON slots are 1 and 3. */
	private static final String[] SLOTS = {"amOn", "amOff", "pmOn", "pmOff"};
	private static final String[] FIELDS = {"TimeRecord", "Type", "Lat", "Lng", "Description", "Addr", "Img", "Status"};

	private final State st;
	/** ppId -> the company's attendance group (its rules) */
	private final Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
	private final List<Map<String, Object>> records = new ArrayList<>();
	private long nextId = 1;

	private AttendanceOps(State st) {
		this.st = st;
	}

	static AttendanceOps register(StubServer s) {
		AttendanceOps a = new AttendanceOps(s.state);
		a.load();
		String ct = "/apis/contacts";
		// 考勤规则: the group of the company the member works for
		s.http.register(ct + "/tAttendanceGroup/getDetailByMemId", h -> {
			Map<String, Object> g = a.groupOf(h.memId, h.str("ppId"));
			if (g == null)
				return HttpCall.reply(1, "未加入考勤组");
			return params(h.ok(), "model", g);
		});
		// 当天记录: model null when none
		s.http.register(ct + "/tAttendanceRecord/getDetailByMemId", h -> {
			Map<String, Object> r = h.ok();
			synchronized (a) {
				Map<String, Object> rec = a.record(h.memId, h.str("ppId"), h.str("date"), false);
				return params(r, "model", rec);
			}
		});
		s.http.register(ct + "/tAttendanceRecord/addOrUpdate", a::punch);
		s.http.register(ct + "/tAttendanceTrail/addOrUpdate", a::trail);
		// 管理员: a manager of one of the company's departments
		s.http.register(ct + "/tAttendanceRecord/queryIsManager", h -> a.isManager(h.memId, h.str("ppId")) ? h.ok() : HttpCall.reply(1, "非管理员"));
		s.http.register(ct + "/tAttendanceRecord/queryMonthlyRecordByMemId", h -> {
			Map<String, Object> g = a.groupOf(h.memId, h.str("ppId"));
			if (g == null)
				return HttpCall.reply(1, "未加入考勤组");
			synchronized (a) {
				return params(h.ok(), "map", a.monthOf(g, h.memId, h.str("yearMonth")));
			}
		});
		s.http.register(ct + "/tAttendanceRecord/queryNowRecordByPpId", h -> {
			if (!a.isManager(h.memId, h.str("ppId")))
				return HttpCall.reply(1, "非管理员");
			synchronized (a) {
				return params(h.ok(), "map", a.today(h.str("ppId")));
			}
		});
		s.http.register(ct + "/tAttendanceRecord/queryPpIdRecordByMonth", h -> {
			if (!a.isManager(h.memId, h.str("ppId")))
				return HttpCall.reply(1, "非管理员");
			synchronized (a) {
				return params(h.ok(), "map", a.companyMonth(h.str("ppId"), h.str("yearMonth")));
			}
		});
		s.http.register(ct + "/tAttendanceRecord/queryMemIdDetailByMonth", h -> {
			if (!a.isManager(h.memId, h.str("ppId")))
				return HttpCall.reply(1, "非管理员");
			synchronized (a) {
				return params(h.ok(), "exceptionList", a.statusDetail(h.str("ppId"), h.str("yearMonth"), h.str("status")));
			}
		});
		return a;
	}

	/** The member's day records, oldest first. */
	synchronized List<Map<String, Object>> recordsOf(long memId) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> r : records)
			if (r.get("memId").equals(String.valueOf(memId)))
				out.add(r);
		return out;
	}

	/** A punch into slot num of the day's record; a normal punch (type 1) must be inside the group's place. */
	private synchronized Object punch(HttpCall h) {
		Map<String, Object> g = groupOf(h.memId, h.str("ppId"));
		if (g == null)
			return HttpCall.reply(1, "未加入考勤组");
		int num = (int) num(h.str("num"));
		String slot = num >= 1 && num <= 4 ? SLOTS[num - 1] : null;
		if (slot == null || str(g.get(slot + "Time")).isEmpty())
			return HttpCall.reply(1, "无此打卡时段");
		String type = "2".equals(h.str("type")) ? "2" : "1";
		if ("1".equals(type) && !inPlace(g, h.str("lat"), h.str("lng")))
			return HttpCall.reply(1, "不在考勤范围内,请外勤打卡");
		String time = hms(h.str("timeRecord"));
		Map<String, Object> rec = record(h.memId, h.str("ppId"), h.str("dateRecord"), true);
		rec.put("groupId", g.get("id"));
		int diff = diff(slot, time, hms(str(g.get(slot + "Time"))));
		String[] values = {time, type, h.str("lat"), h.str("lng"), h.str("description"), h.str("addr"), h.str("img"), diff > 0 ? (num % 2 == 1 ? "2" : "3") : "1"};
		for (int i = 0; i < FIELDS.length; i++)
			rec.put(slot + FIELDS[i], values[i]);
		rec.put(slot + "DiffTime", String.valueOf(diff));
		rec.put("minutes", String.valueOf(minutes(rec)));
		return h.ok();
	}

	/** A field trail on the member's record of the day. */
	private synchronized Object trail(HttpCall h) {
		Map<String, Object> rec = null;
		for (Map<String, Object> r : records)
			if (r.get("id").equals(h.str("recordId")) && r.get("memId").equals(String.valueOf(h.memId)))
				rec = r;
		if (rec == null)
			return HttpCall.reply(1, "无打卡记录");
		Map<String, Object> t = new LinkedHashMap<>();
		t.put("id", String.valueOf(nextId++));
		for (String k : new String[]{"groupId", "machineId", "description", "img", "lat", "lng", "addr", "dateRecord", "ppId", "recordId"})
			t.put(k, h.str(k));
		t.put("type", "2");
		t.put("status", "1");
		t.put("timeRecord", hms(h.str("timeRecord")));
		t.put("memId", String.valueOf(h.memId));
		list(rec.get("trailList")).add(t);
		return h.ok();
	}

	/** The member's record of the day; made (empty) when create. */
	private Map<String, Object> record(Long memId, String ppId, String date, boolean create) {
		for (Map<String, Object> r : records)
			if (r.get("memId").equals(String.valueOf(memId)) && r.get("ppId").equals(ppId) && r.get("dateRecord").equals(date))
				return r;
		if (!create)
			return null;
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("id", String.valueOf(nextId++));
		r.put("memId", String.valueOf(memId));
		r.put("ppId", ppId);
		r.put("machineId", "0");
		r.put("dateRecord", date);
		r.put("trailList", new ArrayList<Object>());
		records.add(r);
		return r;
	}

	/** Minutes worked: from the first punch in to the last punch out of the day. */
	private static long minutes(Map<String, Object> rec) {
		String in = rec.get("amOnTimeRecord") != null ? str(rec.get("amOnTimeRecord")) : str(rec.get("pmOnTimeRecord"));
		String out = rec.get("pmOffTimeRecord") != null ? str(rec.get("pmOffTimeRecord")) : str(rec.get("amOffTimeRecord"));
		if (in.isEmpty() || out.isEmpty())
			return 0;
		return Math.max(0, (LocalTime.parse(out).toSecondOfDay() - LocalTime.parse(in).toSecondOfDay()) / 60);
	}

	/** Minutes late (ON slot) or early (OFF slot), 0 when on time. */
	private static int diff(String slot, String time, String rule) {
		int d = (LocalTime.parse(time).toSecondOfDay() - LocalTime.parse(rule).toSecondOfDay()) / 60;
		return Math.max(0, slot.endsWith("On") ? d : -d);
	}

	/** The slots of the record as {slot, status, time, type}: unpunched slots before a punched one, or of a past day, are missing ("4"). */
	private List<String[]> slotsOf(Map<String, Object> g, Map<String, Object> rec) {
		List<String[]> out = new ArrayList<>();
		boolean past = LocalDate.parse(str(rec.get("dateRecord"))).isBefore(LocalDate.now());
		for (String s : SLOTS)
			if (!str(g.get(s + "Time")).isEmpty())
				out.add(new String[]{s, rec.get(s + "Status") == null ? null : str(rec.get(s + "Status")), str(rec.get(s + "TimeRecord")), str(rec.get(s + "Type"))});
		boolean later = past;
		for (int i = out.size() - 1; i >= 0; i--) {
			if (out.get(i)[1] == null && later)
				out.get(i)[1] = "4";
			later |= out.get(i)[1] != null;
		}
		return out;
	}

	/** One member's month (Statistics; all scalars strings). */
	private Map<String, Object> monthOf(Map<String, Object> g, Long memId, String yearMonth) {
		int late = 0, lateMin = 0, early = 0, miss = 0, outs = 0, ins = 0;
		long minutes = 0;
		List<Object> work = new ArrayList<>(), rest = new ArrayList<>(), lates = new ArrayList<>(), earlies = new ArrayList<>(), misses = new ArrayList<>(), outList = new ArrayList<>(), exc = new ArrayList<>(), noExc = new ArrayList<>();
		LocalDate first = LocalDate.parse(yearMonth + "-01");
		for (LocalDate d = first; d.getMonth() == first.getMonth() && !d.isAfter(LocalDate.now()); d = d.plusDays(1)) {
			Map<String, Object> rec = record(memId, str(g.get("ppId")), d.toString(), false);
			if (rec == null) {
				rest.add(d.toString());
				continue;
			}
			work.add(d.toString());
			minutes += num(str(rec.get("minutes")));
			boolean exception = false;
			for (String[] s : slotsOf(g, rec)) {
				if ("2".equals(s[3]))
					outList.add(info("out", s[2], d, null));
				if (s[0].endsWith("On") && s[1] != null && !"4".equals(s[1]))
					ins++;
				if ("2".equals(s[1])) {
					late++;
					lateMin += (int) num(str(rec.get(s[0] + "DiffTime")));
					lates.add(info("late", s[2], d, str(rec.get(s[0] + "DiffTime"))));
				} else if ("3".equals(s[1])) {
					early++;
					earlies.add(info("early", s[2], d, str(rec.get(s[0] + "DiffTime"))));
				} else if ("4".equals(s[1])) {
					miss++;
					misses.add(info("miss", hms(str(g.get(s[0] + "Time"))), d, null));
				} else {
					continue;
				}
				exception = true;
			}
			for (Object t : list(rec.get("trailList")))
				outList.add(info("out", str(map(t).get("timeRecord")), d, null));
			(exception ? exc : noExc).add(d.toString());
		}
		outs = outList.size();
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("memId", String.valueOf(memId));
		m.put("ppId", str(g.get("ppId")));
		m.put("yearMonth", yearMonth);
		m.put("inNum", String.valueOf(ins));
		m.put("outNum", String.valueOf(outs));
		m.put("lateNum", String.valueOf(late));
		m.put("lateMin", String.valueOf(lateMin));
		m.put("earlyNum", String.valueOf(early));
		m.put("missNum", String.valueOf(miss));
		m.put("exceptionNum", String.valueOf(late + early + miss));
		m.put("restDay", String.valueOf(rest.size()));
		m.put("workDay", String.valueOf(work.size()));
		m.put("totalDay", String.valueOf(first.lengthOfMonth()));
		m.put("sumWorkHours", hours(minutes, 1));
		m.put("avgWorkHours", hours(minutes, Math.max(1, work.size())));
		m.put("restDayList", rest);
		m.put("workDayList", work);
		m.put("lateDateList", lates);
		m.put("earlyDateList", earlies);
		m.put("missDateList", misses);
		m.put("outDateList", outList);
		m.put("excDateList", exc);
		m.put("noExcDateList", noExc);
		return m;
	}

	private static Map<String, Object> info(String kind, String time, LocalDate d, String min) {
		Map<String, Object> i = new LinkedHashMap<>();
		i.put(kind + "Time", time);
		i.put(kind + "Date", d.toString());
		if (min != null)
			i.put(kind + "Min", min);
		return i;
	}

	/** Today in the company (TodayStatistics): who punched, the slot statuses, per department. */
	private Map<String, Object> today(String ppId) {
		Map<String, Object> g = groups.get(ppId);
		String today = LocalDate.now().toString();
		int[] counts = new int[6];
		List<Object> noRecord = new ArrayList<>(), recordList = new ArrayList<>(), depts = new ArrayList<>();
		Map<Long, int[]> perDept = new LinkedHashMap<>();
		Map<Long, StringBuilder> deptIds = new LinkedHashMap<>();
		List<State.Colleague> staff = staff(ppId);
		for (State.Colleague c : staff) {
			State.Member m = st.memberByPhone(c.phone);
			Map<String, Object> rec = record(m.memId, ppId, today, false);
			int[] dept = perDept.computeIfAbsent(c.deptId, k -> new int[2]);
			dept[0]++;
			StringBuilder ids = deptIds.computeIfAbsent(c.deptId, k -> new StringBuilder());
			ids.append(ids.length() == 0 ? "" : ",").append(m.memId);
			if (rec == null) {
				Map<String, Object> n = new LinkedHashMap<>();
				n.put("groupId", g.get("id"));
				n.put("memId", String.valueOf(m.memId));
				n.put("memName", name(c, m));
				n.put("memImage", m.avatar);
				n.put("ppId", ppId);
				noRecord.add(n);
				continue;
			}
			dept[1]++;
			counts[0]++;
			for (String[] s : slotsOf(g, rec))
				if (s[1] != null)
					counts[Integer.parseInt(s[1])]++;
			counts[5] += list(rec.get("trailList")).size();
			for (String s : SLOTS)
				counts[5] += "2".equals(rec.get(s + "Type")) ? 1 : 0;
			Map<String, Object> r = new LinkedHashMap<>(rec);
			r.put("memName", name(c, m));
			r.put("memImage", m.avatar);
			recordList.add(r);
		}
		for (Map.Entry<Long, int[]> e : perDept.entrySet()) {
			State.Dept d = st.dept(Long.parseLong(ppId), e.getKey());
			Map<String, Object> dm = new LinkedHashMap<>();
			dm.put("id", String.valueOf(e.getKey()));
			dm.put("name", d == null ? "" : d.name);
			dm.put("deptMemIds", deptIds.get(e.getKey()).toString());
			dm.put("deptMemNum", String.valueOf(e.getValue()[0]));
			dm.put("deptMemIdRecordNum", String.valueOf(e.getValue()[1]));
			depts.add(dm);
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("ppId", ppId);
		m.put("today", today);
		m.put("shouldNum", String.valueOf(staff.size()));
		m.put("alreadyNum", String.valueOf(counts[0]));
		m.put("noRecordNum", String.valueOf(staff.size() - counts[0]));
		m.put("normalNum", String.valueOf(counts[1]));
		m.put("lateNum", String.valueOf(counts[2]));
		m.put("earlyNum", String.valueOf(counts[3]));
		m.put("missNum", String.valueOf(counts[4]));
		m.put("outNum", String.valueOf(counts[5]));
		m.put("deptMemIdList", depts);
		m.put("noRecordMemIdList", noRecord);
		m.put("recordList", recordList);
		return m;
	}

	/** The company's month (MonthStatistics): slot statuses summed, average hours per department and member. */
	private Map<String, Object> companyMonth(String ppId, String yearMonth) {
		Map<String, Object> g = groups.get(ppId);
		int[] counts = new int[6];
		int attendance = 0;
		Map<Long, List<Object>> perDept = new LinkedHashMap<>();
		Map<Long, long[]> deptSum = new LinkedHashMap<>();
		List<State.Colleague> staff = staff(ppId);
		for (State.Colleague c : staff) {
			State.Member m = st.memberByPhone(c.phone);
			long minSum = 0;
			int days = 0;
			for (Map<String, Object> rec : recordsOf(m.memId, ppId, yearMonth)) {
				days++;
				minSum += num(str(rec.get("minutes")));
				for (String[] s : slotsOf(g, rec))
					if (s[1] != null)
						counts[Integer.parseInt(s[1])]++;
				counts[5] += list(rec.get("trailList")).size();
			}
			attendance += days;
			Map<String, Object> mh = new LinkedHashMap<>();
			mh.put("memId", String.valueOf(m.memId));
			mh.put("avgHour", hours(minSum, Math.max(1, days)));
			mh.put("ppId", ppId);
			mh.put("recordNum", String.valueOf(days));
			mh.put("minSum", String.valueOf(minSum));
			mh.put("memImage", m.avatar);
			mh.put("memName", name(c, m));
			perDept.computeIfAbsent(c.deptId, k -> new ArrayList<>()).add(mh);
			long[] sum = deptSum.computeIfAbsent(c.deptId, k -> new long[2]);
			sum[0] += minSum;
			sum[1] += days;
		}
		List<Object> depts = new ArrayList<>();
		for (Map.Entry<Long, List<Object>> e : perDept.entrySet()) {
			State.Dept d = st.dept(Long.parseLong(ppId), e.getKey());
			StringBuilder ids = new StringBuilder();
			for (Object o : e.getValue())
				ids.append(ids.length() == 0 ? "" : ",").append(map(o).get("memId"));
			Map<String, Object> dm = new LinkedHashMap<>();
			dm.put("id", String.valueOf(e.getKey()));
			dm.put("name", d == null ? "" : d.name);
			dm.put("deptMemNum", String.valueOf(e.getValue().size()));
			dm.put("deptAvgWorkHour", hours(deptSum.get(e.getKey())[0], Math.max(1, deptSum.get(e.getKey())[1])));
			dm.put("deptMemIds", ids.toString());
			dm.put("memIdAvgWorkHourList", e.getValue());
			depts.add(dm);
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("ppId", ppId);
		m.put("yearMonth", yearMonth);
		m.put("memIdSum", String.valueOf(staff.size()));
		m.put("attendanceNum", String.valueOf(attendance));
		m.put("normalNum", String.valueOf(counts[1]));
		m.put("lateNum", String.valueOf(counts[2]));
		m.put("earlyNum", String.valueOf(counts[3]));
		m.put("missNum", String.valueOf(counts[4]));
		m.put("outNum", String.valueOf(counts[5]));
		m.put("deptMemIdList", depts);
		return m;
	}

	/** The members with slots of status ("1" normal .. "4" missing, "5" field) this month, with those slots. */
	private List<Object> statusDetail(String ppId, String yearMonth, String status) {
		Map<String, Object> g = groups.get(ppId);
		List<Object> out = new ArrayList<>();
		for (State.Colleague c : staff(ppId)) {
			State.Member m = st.memberByPhone(c.phone);
			List<Object> dates = new ArrayList<>();
			long diffSum = 0;
			for (Map<String, Object> rec : recordsOf(m.memId, ppId, yearMonth))
				for (String[] s : slotsOf(g, rec))
					if ("5".equals(status) ? "2".equals(s[3]) : status.equals(s[1])) {
						Map<String, Object> d = new LinkedHashMap<>();
						d.put("status", s[1]);
						d.put("date", rec.get("dateRecord"));
						d.put("time", s[2].isEmpty() ? hms(str(g.get(s[0] + "Time"))) : s[2]);
						d.put("diffTime", rec.containsKey(s[0] + "DiffTime") ? rec.get(s[0] + "DiffTime") : "0");
						diffSum += num(str(d.get("diffTime")));
						dates.add(d);
					}
			if (dates.isEmpty())
				continue;
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("ppId", ppId);
			r.put("memId", String.valueOf(m.memId));
			r.put("memName", name(c, m));
			r.put("memImage", m.avatar);
			r.put("diffTimeSum", String.valueOf(diffSum));
			r.put("dateList", dates);
			out.add(r);
		}
		return out;
	}

	private List<Map<String, Object>> recordsOf(long memId, String ppId, String yearMonth) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> r : records)
			if (r.get("memId").equals(String.valueOf(memId)) && r.get("ppId").equals(ppId) && str(r.get("dateRecord")).startsWith(yearMonth + "-"))
				out.add(r);
		return out;
	}

	/** The company's employees who are members. */
	private List<State.Colleague> staff(String ppId) {
		List<State.Colleague> out = new ArrayList<>();
		synchronized (st) {
			for (State.Colleague c : st.colleaguesOf(num(ppId), 1))
				if (st.memberByPhone(c.phone) != null)
					out.add(c);
		}
		return out;
	}

	/** The group of company ppId when the member is one of its employees. */
	private Map<String, Object> groupOf(Long memId, String ppId) {
		State.Member m = memId == null ? null : st.member(memId);
		for (State.Colleague c : m == null ? Collections.<State.Colleague>emptyList() : staff(ppId))
			if (c.phone.equals(m.phone))
				return groups.get(ppId);
		return null;
	}

	private boolean isManager(Long memId, String ppId) {
		State.Member m = memId == null ? null : st.member(memId);
		synchronized (st) {
			for (State.Dept d : m == null ? Collections.<State.Dept>emptyList() : st.deptsOf(num(ppId), -1))
				if (m.phone.equals(d.managerPhone))
					return true;
		}
		return false;
	}

	/** Whether the point (AMap's GCJ-02, as the app sends it) lies in one of the group's circles (given in Baidu's BD-09). */
	private static boolean inPlace(Map<String, Object> g, String lat, String lng) {
		if (lat == null || lng == null)
			return false;
		String[] lats = str(g.get("lat")).split(","), lngs = str(g.get("lng")).split(","), radii = str(g.get("radius")).split(",");
		for (int i = 0; i < Math.min(lats.length, Math.min(lngs.length, radii.length)); i++) {
			double x = Double.parseDouble(lngs[i]) - 0.0065, y = Double.parseDouble(lats[i]) - 0.006;
			double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
			double t = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
			double cLat = Math.toRadians(z * Math.sin(t)), pLat = Math.toRadians(Double.parseDouble(lat));
			double dLat = pLat - cLat, dLng = Math.toRadians(Double.parseDouble(lng) - z * Math.cos(t));
			double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(cLat) * Math.cos(pLat) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
			if (2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(a))) <= Double.parseDouble(radii[i]))
				return true;
		}
		return false;
	}

	private static Map<String, Object> params(Map<String, Object> r, String key, Object value) {
		Map<String, Object> p = new LinkedHashMap<>();
		p.put(key, value);
		r.put("params", p);
		return r;
	}

	private static String name(State.Colleague c, State.Member m) {
		return c.name != null ? c.name : m.name;
	}

	private static String hours(long minutes, long days) {
		return String.format("%.1f", minutes / 60.0 / days);
	}

	/** "HH:mm" or "HH:mm:ss" as "HH:mm:ss". */
	private static String hms(String t) {
		return t == null || t.isEmpty() ? "" : LocalTime.parse(t).format(DateTimeFormatter.ofPattern("HH:mm:ss"));
	}

	private void load() {
		for (Map.Entry<String, Object> c : Fixtures.companies().entrySet()) {
			if (map(c.getValue()).get("attendance") == null)
				continue;
			Map<String, Object> g = new LinkedHashMap<>(map(map(c.getValue()).get("attendance")));
			g.put("ppId", c.getKey());
			groups.put(c.getKey(), g);
		}
	}

	private static long num(String s) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String str(Object o) {
		return o == null ? "" : String.valueOf(o);
	}
}
