// Replacement server (stand-in) for the app's servers: cloud companies: search (by name, catalogue, category, nearby), card, follow/unfollow and registration with its SMS code, the catalogue and profiles seeded from stubs/server/fixtures/cloud-companies.json (server.md 3.4 D).
package stubserver;

import static stubserver.Fixtures.list;
import static stubserver.Fixtures.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the company fixture when built: it fills the shared State company for each fixture ppId
 * (name, address, website, telephone, verified) and keeps that fixture entry as the company's
 * profile. The register method installs HTTP handlers that read and write State while holding a
 * lock on the State object. Company results are built as field maps in one of four layouts (vo1 to
 * vo4). Lists are paged by the page and pageSize parameters. Registration takes three calls in
 * order: a code is sent to the phone, the name and code are checked and stored by phone in
 * checked, and the last call creates the company and removes that entry. Follows are colleague
 * rows of type 2 matched to the member by phone. Category clicks per member are kept only in this
 * object's memory, not in State.
 */
final class CompanyOps {
	private final State st;
	private final Map<String, Object> fixture;
	/** ppId -> the fixture's profile (intro, lat/lng, phones, catalogue codes, categories) */
	private final Map<Long, Map<String, Object>> profiles = new HashMap<>();
	/** memId -> (category id -> clicks) */
	private final Map<Long, Map<String, Integer>> clicks = new HashMap<>();
	/** phone -> the company name whose registration passed its SMS code */
	private final Map<String, String> checked = new HashMap<>();
	private long nextPpId = 900060001;

	private CompanyOps(State st) {
		this.st = st;
		fixture = Fixtures.load(Fixtures.COMPANIES);
		for (Object o : list(fixture.get("companies"))) {
			Map<String, Object> p = map(o);
			long ppId = num(str(p.get("ppId")));
			State.Company com = st.company(ppId);
			com.name = str(p.get("name"));
			com.addr = str(p.get("addr"));
			com.website = str(p.get("website"));
			com.tel = str(p.get("telephone"));
			com.verified = str(p.get("verified"));
			profiles.put(ppId, p);
		}
	}

	static void register(StubServer s) {
		CompanyOps ops = new CompanyOps(s.state);
		State st = s.state;
		// 企业名片: one company, is_Attent relative to the asker (registered after CardOps, this answer with the profile replaces its)
		s.http.register("/apis/webPP/api/pubAct/FindById2", h -> {
			List<Object> result = new ArrayList<>();
			synchronized (st) {
				State.Company com = st.companyOrNull(num(h.str("ppId")));
				if (ops.named(com))
					result.add(ops.vo3(com, h.memId));
			}
			return params(h, "result", result);
		});
		// 添加企业: companies whose name holds the key
		s.http.register("/apis/webPP/api/pubAct/FindByName2", h -> {
			List<Object> result = new ArrayList<>();
			synchronized (st) {
				for (State.Company com : ops.byName(h.str("name")))
					result.add(ops.vo3(com, h.memId));
			}
			return params(h, "result", page(h, result));
		});
		// 附近企业: by distance from lat/lng (companies without a place last)
		s.http.register("/apis/webPP/api/pubAct/getNearbyPubAct", h -> {
			double lat = dbl(h.str("lat")), lng = dbl(h.str("lng"));
			List<Object> result = new ArrayList<>();
			synchronized (st) {
				List<State.Company> found = ops.byName(h.str("name"));
				found.sort((a, b) -> Double.compare(ops.distance(a, lat, lng), ops.distance(b, lat, lng)));
				for (State.Company com : found)
					result.add(ops.vo4(com, h.memId));
			}
			return params(h, "resultList", page(h, result));
		});
		// 按行业 / 地区 / 产品类型 / 高级搜索: the codes that are given must match
		s.http.register("/apis/webPP/api/cloud/pubAct/FindPubact", h -> {
			List<Object> result = new ArrayList<>();
			synchronized (st) {
				for (State.Company com : ops.byName(h.str("name"))) {
					Map<String, Object> p = ops.profile(com);
					if (match(h, "industry1", p) && match(h, "industry2", p) && match(h, "province", p) && match(h, "pCode", p, "city")
							&& match(h, "prod_type1", p, "prodType1") && match(h, "prod_type2", p, "prodType2"))
						result.add(ops.vo1(com, h.memId));
				}
			}
			return params(h, "resultList", page(h, result));
		});
		// 一级地区 / 行业
		s.http.register("/apis/webPP/api/cloud/pubAct/FindAllCityIndustry", h -> {
			String type = h.str("pCode");
			return params(h, "resultList", catalogue("area".equals(type) ? ops.fixture.get("areas") : "industry".equals(type) ? ops.fixture.get("industries") : null, type));
		});
		// 二级城市 / 行业 / 产品类型 (FindProdType without pCode: the first level)
		s.http.register("/apis/webPP/api/cloud/pubAct/FindSecondCity", h -> params(h, "resultList", catalogue(children(ops.fixture.get("areas"), h.str("pCode")), "area")));
		s.http.register("/apis/webPP/api/cloud/pubAct/FindSecondLevelIndustry", h -> params(h, "resultList", catalogue(children(ops.fixture.get("industries"), h.str("pCode")), "industry")));
		s.http.register("/apis/webPP/api/cloud/pubAct/FindProdType", h -> {
			Object level = h.str("pCode") == null ? ops.fixture.get("prodTypes") : children(ops.fixture.get("prodTypes"), h.str("pCode"));
			return params(h, "resultList", catalogue(level, "product"));
		});
		// 为你推荐 and its child categories
		s.http.register("/apis/webPP/api/cloud/provider/QueryRecommendForYouInterface", h -> params(h, "resultList", categories(ops.fixture.get("categories"), null)));
		s.http.register("/apis/webPP/api/cloud/provider/QueryChildTypeInterface", h -> {
			Object level = null;
			for (Object c : list(ops.fixture.get("categories")))
				if (String.valueOf(map(c).get("id")).equals(h.str("id")))
					level = map(c).get("children");
			return params(h, "resultList", categories(level, "1"));
		});
		// 点击分类: counted per member; 常用分类: the member's most clicked ones
		s.http.register("/apis/webPP/api/cloud/provider/OperatorDataInterface", h -> {
			synchronized (st) {
				if (ops.category(h.str("group_id")) != null)
					ops.clicks.computeIfAbsent(h.memId, k -> new HashMap<>()).merge(h.str("group_id"), 1, Integer::sum);
			}
			return h.ok();
		});
		s.http.register("/apis/webPP/api/cloud/provider/QueryProviderTypeByMenIdInterface", h -> {
			List<Object> result = new ArrayList<>();
			synchronized (st) {
				for (String id : ops.mostClicked(h.memId)) {
					Map<String, Object> r = new LinkedHashMap<>(ops.category(id));
					r.remove("children");
					r.put("clicks", String.valueOf(ops.clicks.get(h.memId).get(id)));
					result.add(r);
				}
			}
			long number = num(h.str("number"));
			return params(h, "resultList", number > 0 && result.size() > number ? result.subList(0, (int) number) : result);
		});
		// 分类下的企业 (a top category holds its children's companies); 猜你喜欢: those of the member's clicked categories, else all
		s.http.register("/apis/webPP/api/cloud/provider/QueryProviderPerTypeInterface", h -> {
			List<Object> result = new ArrayList<>();
			synchronized (st) {
				for (State.Company com : ops.byName(null))
					if (ops.inCategory(com, h.str("group_id")))
						result.add(ops.vo2(com, h.memId));
			}
			return params(h, "resultList", page(h, result));
		});
		s.http.register("/apis/webPP/api/cloud/provider/QueryProviderByTypeNameInterface", h -> {
			List<Object> result = new ArrayList<>();
			synchronized (st) {
				List<String> liked = ops.mostClicked(h.memId);
				for (State.Company com : ops.byName(null)) {
					boolean in = liked.isEmpty();
					for (String id : liked)
						in |= ops.inCategory(com, id);
					if (in)
						result.add(ops.vo2(com, h.memId));
				}
			}
			return params(h, "resultList", page(h, result));
		});
		// 注册企业 1: the SMS code (no SMS here: StubServer.lastCode("+86" + phone) reads it)
		s.http.register("/apis/webPP/noLogin/getPhoneVerifyCode", h -> {
			String phone = phone(h.str("phoneNum"));
			if (phone == null)
				return HttpCall.reply(5, "手机号格式不正确");
			// No message is sent from this stub. The code is only created in State, and a later
			// commitRegisterInfo call compares it with vcode through checkCode.
			st.newCode(phone);
			return h.ok();
		});
		// 注册企业 2: name and code
		s.http.register("/apis/webPP/noLogin/commitRegisterInfo", h -> {
			String name = h.str("companyName"), phone = phone(h.str("phoneNum"));
			synchronized (st) {
				if (name == null || name.trim().isEmpty())
					return HttpCall.reply(5, "企业名称不能为空");
				if (!ops.byExactName(name).isEmpty())
					return HttpCall.reply(5, "该企业名称已注册");
				int code = phone == null ? 4 : st.checkCode(phone, h.str("vcode"));
				if (code != 0)
					return HttpCall.reply(code, code == 4 ? "验证码已失效，请重新获取" : "验证码错误");
				ops.checked.put(phone, name);
			}
			return h.ok();
		});
		// 注册企业 3: the company, with the member of that phone as its first employee
		s.http.register("/apis/webPP/noLogin/registerCompany", h -> {
			String name = h.str("companyName"), phone = phone(h.str("phoneNum")), pwd = h.str("password");
			long ppId;
			synchronized (st) {
				if (phone == null || name == null || !name.equals(ops.checked.get(phone)))
					return HttpCall.reply(5, "请先验证手机号");
				if (pwd == null || pwd.isEmpty() || !pwd.equals(h.str("rpassword")))
					return HttpCall.reply(5, "两次输入的密码不一致");
				if (!ops.byExactName(name).isEmpty())
					return HttpCall.reply(5, "该企业名称已注册");
				ops.checked.remove(phone);
				while (st.companyOrNull(ops.nextPpId) != null)
					ops.nextPpId++;
				ppId = ops.nextPpId++;
				State.Company com = st.company(ppId);
				com.name = name;
				// The stored telephone is the number without its +86 prefix. The member with that
				// phone becomes the company's first type 1 colleague, with the job level 管理员.
				com.tel = phone.substring(3);
				com.verified = "0";
				st.addColleague(ppId, 0, 1, phone, null).jobLevel = "管理员";
			}
			Map<String, Object> r = h.ok();
			r.put("params", Collections.singletonMap("ppId", ppId));
			return r;
		});
		// 关注企业: a follower row (type 2) of the asker; following twice keeps one
		s.http.register("/apis/contacts/general/tPubActColleague/addPhone", h -> {
			synchronized (st) {
				State.Company com = st.companyOrNull(num(h.str("ppId")));
				State.Member me = st.member(h.memId);
				if (!ops.named(com))
					return HttpCall.reply(5, "企业不存在");
				if (ops.followRows(com.ppId, me).isEmpty())
					st.addColleague(com.ppId, 0, 2, me.phone, null);
			}
			return h.ok();
		});
		// 取消关注 1: the asker's follow rows of that company
		s.http.register("/apis/contacts/general/tPubActColleague/queryListBySql", h -> {
			List<Object> records = new ArrayList<>();
			synchronized (st) {
				for (State.Colleague c : ops.followRows(num(h.str("ppId")), st.member(h.memId)))
					records.add(Collections.singletonMap("concernId", c.id));
			}
			return records(h, records);
		});
		// 取消关注 2: deletes one of the asker's own follow rows
		s.http.register("/apis/contacts/general/tPubActColleague/deleteData", h -> {
			long id = num(h.str("id"));
			synchronized (st) {
				boolean mine = false;
				for (State.Company com : st.companies())
					for (State.Colleague c : ops.followRows(com.ppId, st.member(h.memId)))
						mine |= c.id == id;
				if (!mine || !st.removeColleague(id))
					return HttpCall.reply(5, "没有这条关注");
			}
			return h.ok();
		});
		// 关注的云企业: the companies the asker follows or works for
		s.http.register("/apis/contacts/general/tPubActColleague/queryPpIdForPhone", h -> {
			List<Object> records = new ArrayList<>();
			synchronized (st) {
				State.Member me = st.member(h.memId);
				for (State.Company com : ops.byName(null)) {
					boolean mine = !ops.followRows(com.ppId, me).isEmpty();
					for (State.Colleague c : st.colleaguesOf(com.ppId, 1))
						mine |= c.phone.equals(me.phone);
					if (mine) {
						Map<String, Object> r = ops.vo3(com, h.memId);
						r.put("is_Attent", "1");
						records.add(r);
					}
				}
			}
			return records(h, records);
		});
	}

	/** The member's follower rows (type 2) of the company. */
	private List<State.Colleague> followRows(long ppId, State.Member me) {
		List<State.Colleague> out = new ArrayList<>();
		for (State.Colleague c : st.colleaguesOf(ppId, 2))
			if (me != null && c.phone.equals(me.phone))
				out.add(c);
		return out;
	}

	private boolean named(State.Company com) {
		return com != null && !com.name.isEmpty();
	}

	/** Every named company whose name holds key (all of them for an empty key), in the order they became known. */
	private List<State.Company> byName(String key) {
		List<State.Company> out = new ArrayList<>();
		for (State.Company com : st.companies())
			if (named(com) && (key == null || com.name.toLowerCase().contains(key.trim().toLowerCase())))
				out.add(com);
		return out;
	}

	private List<State.Company> byExactName(String name) {
		List<State.Company> out = new ArrayList<>();
		for (State.Company com : byName(name))
			if (com.name.equals(name.trim()))
				out.add(com);
		return out;
	}

	private Map<String, Object> profile(State.Company com) {
		Map<String, Object> p = profiles.get(com.ppId);
		return p == null ? Collections.<String, Object>emptyMap() : p;
	}

	private String attent(State.Company com, Long memId) {
		return followRows(com.ppId, memId == null ? null : st.member(memId)).isEmpty() ? "0" : "1";
	}

	/** server.md 3.3 style 3 (CloudCompanyVo3). */
	private Map<String, Object> vo3(State.Company com, Long memId) {
		Map<String, Object> p = profile(com);
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("pp_id", String.valueOf(com.ppId));
		r.put("company_name", com.name);
		r.put("intro", str(p.get("intro")));
		r.put("lng", str(p.get("lng")));
		r.put("lat", str(p.get("lat")));
		r.put("addr", com.addr);
		r.put("telephone", com.tel);
		r.put("pubActType", str(p.get("pubActType")));
		// Logo is always an empty string in this stub. The same holds for avatar and signature in
		// the other layouts, because no images are kept.
		r.put("logo", "");
		r.put("certificationStatus", com.verified);
		r.put("is_Attent", attent(com, memId));
		r.put("tel", p.containsKey("tel") ? str(p.get("tel")) : com.tel);
		r.put("contact_phone", p.containsKey("contactPhone") ? str(p.get("contactPhone")) : com.tel);
		r.put("website", com.website);
		return r;
	}

	/** Style 1 (CloudCompanyVo). */
	private Map<String, Object> vo1(State.Company com, Long memId) {
		Map<String, Object> p = profile(com);
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("pubActId", String.valueOf(com.ppId));
		r.put("pubActName", com.name);
		r.put("addr", com.addr);
		r.put("avatar", "");
		r.put("intro", str(p.get("intro")));
		r.put("lat", str(p.get("lat")));
		r.put("lng", str(p.get("lng")));
		r.put("pubActType", str(p.get("pubActType")));
		r.put("telephone", com.tel);
		r.put("verified", com.verified);
		r.put("tel", p.containsKey("tel") ? str(p.get("tel")) : com.tel);
		r.put("c_tel", p.containsKey("contactPhone") ? str(p.get("contactPhone")) : com.tel);
		r.put("web", com.website);
		r.put("isAttent", attent(com, memId));
		return r;
	}

	/** Style 2 (CloudCompanyVo2). */
	private Map<String, Object> vo2(State.Company com, Long memId) {
		Map<String, Object> p = profile(com);
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("ppId", String.valueOf(com.ppId));
		r.put("pubActName", com.name);
		r.put("intro", str(p.get("intro")));
		r.put("lng", str(p.get("lng")));
		r.put("lat", str(p.get("lat")));
		r.put("addr", com.addr);
		r.put("detailedAddr", com.addr);
		r.put("telephone", com.tel);
		r.put("pubActType", str(p.get("pubActType")));
		r.put("signature", "");
		r.put("avatar", "");
		r.put("logo", "");
		r.put("verified", com.verified);
		r.put("isAttent", attent(com, memId));
		return r;
	}

	/** Style 4 (CloudCompanyVo4). */
	private Map<String, Object> vo4(State.Company com, Long memId) {
		Map<String, Object> p = profile(com);
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("id", String.valueOf(com.ppId));
		r.put("name", com.name);
		r.put("intro", str(p.get("intro")));
		r.put("lng", str(p.get("lng")));
		r.put("lat", str(p.get("lat")));
		r.put("addr", com.addr);
		r.put("telephone", com.tel);
		r.put("avatar", "");
		r.put("certification_status", com.verified);
		r.put("is_Attent", attent(com, memId));
		return r;
	}

	/** Squared degrees from the point; companies without a place (or no point given) sort last. */
	private double distance(State.Company com, double lat, double lng) {
		Map<String, Object> p = profile(com);
		double clat = dbl(str(p.get("lat"))), clng = dbl(str(p.get("lng")));
		if (clat == 0 || clng == 0)
			return Double.MAX_VALUE;
		// Companies are ranked by squared degree differences, not by a geographic distance. If lat
		// and lng are both 0, every company that has a place scores 0. List.sort is stable, so
		// those companies keep the order of the name search.
		return lat == 0 && lng == 0 ? 0 : (clat - lat) * (clat - lat) + (clng - lng) * (clng - lng);
	}

	/** A category (top or child) by id, null if unknown. */
	private Map<String, Object> category(String id) {
		for (Object top : list(fixture.get("categories"))) {
			if (String.valueOf(map(top).get("id")).equals(id))
				return map(top);
			for (Object c : list(map(top).get("children")))
				if (String.valueOf(map(c).get("id")).equals(id))
					return map(c);
		}
		return null;
	}

	/** The company is in that category or in one of its children. */
	private boolean inCategory(State.Company com, String id) {
		Map<String, Object> cat = category(id);
		if (cat == null)
			return false;
		List<Object> ids = new ArrayList<>();
		ids.add(id);
		for (Object c : list(cat.get("children")))
			ids.add(String.valueOf(map(c).get("id")));
		for (Object own : list(profile(com).get("categories")))
			if (ids.contains(String.valueOf(own)))
				return true;
		return false;
	}

	private List<String> mostClicked(Long memId) {
		Map<String, Integer> mine = memId == null ? null : clicks.get(memId);
		List<String> ids = mine == null ? new ArrayList<String>() : new ArrayList<>(mine.keySet());
		ids.sort((a, b) -> mine.get(b) - mine.get(a));
		return ids;
	}

	/** A parameter that is given must equal the profile's code (key of the same name unless named). */
	private static boolean match(HttpCall h, String param, Map<String, Object> p, String... key) {
		String want = h.str(param);
		return want == null || want.isEmpty() || want.equals(str(p.get(key.length > 0 ? key[0] : param)));
	}

	/** One level of the catalogue as {code, flag, id, name, type}. */
	private static List<Object> catalogue(Object level, String type) {
		List<Object> out = new ArrayList<>();
		for (Object o : list(level)) {
			Map<String, Object> m = map(o);
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("code", str(m.get("code")));
			r.put("flag", m.containsKey("flag") ? m.get("flag") : 1);
			r.put("id", str(m.get("code")));
			r.put("name", str(m.get("name")));
			r.put("type", type);
			out.add(r);
		}
		return out;
	}

	private static Object children(Object level, String code) {
		for (Object o : list(level))
			if (str(map(o).get("code")).equals(code))
				return map(o).get("children");
		return null;
	}

	/** Categories as {id, name, image[, type]}. */
	private static List<Object> categories(Object level, String type) {
		List<Object> out = new ArrayList<>();
		for (Object o : list(level)) {
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("id", str(map(o).get("id")));
			r.put("name", str(map(o).get("name")));
			r.put("image", str(map(o).get("image")));
			if (type != null)
				r.put("type", type);
			out.add(r);
		}
		return out;
	}

	/** "13912345678" or "+8613912345678" -> "+8613912345678"; null if it is no mobile number. */
	private static String phone(String s) {
		if (s == null)
			return null;
		String p = s.startsWith("+86") ? s.substring(3) : s;
		return p.matches("1[0-9]{10}") ? "+86" + p : null;
	}

	/** Envelope R with params.key = list. */
	private static Map<String, Object> params(HttpCall h, String key, List<Object> list) {
		Map<String, Object> r = h.ok();
		r.put("params", Collections.singletonMap(key, list));
		return r;
	}

	/** The contacts service's list: top-level records. */
	private static Map<String, Object> records(HttpCall h, List<Object> records) {
		Map<String, Object> r = h.ok();
		r.put("records", records);
		r.put("total", records.size());
		return r;
	}

	/** Page (1-based) of pageSize; the whole list without them. */
	private static List<Object> page(HttpCall h, List<Object> all) {
		long page = num(h.str("page")), size = num(h.str("pageSize"));
		if (page < 1 || size < 1)
			return all;
		int from = (int) Math.min(all.size(), (page - 1) * size);
		return new ArrayList<>(all.subList(from, (int) Math.min(all.size(), from + size)));
	}

	private static long num(String s) {
		return s != null && s.matches("-?[0-9]{1,18}") ? Long.parseLong(s) : 0;
	}

	private static double dbl(String s) {
		try {
			return s == null ? 0 : Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String str(Object o) {
		return o == null ? "" : String.valueOf(o);
	}
}
