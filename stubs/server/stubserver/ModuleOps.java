// Replacement server (stand-in) for the app's servers: a company's modules and menus as one member has them (its employees and followers each have theirs), and the second-level menus (fixture stubs/server/fixtures/cloud-companies.json).
package stubserver;

import static stubserver.Fixtures.list;
import static stubserver.Fixtures.map;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ModuleOps {
	static void register(StubServer s) {
		State st = s.state;
		Map<String, Object> companies = Fixtures.companies();
		// 云模块 (WP CLOUD_MODULE_MENU2): the member's modules in company ppId with their menus, whatever the company's payment
		s.http.register("/apis/webPP/api/selectModuleByMemId", h -> {
			List<Object> result = new ArrayList<>();
			for (Map<String, Object> m : modulesOf(st, h.str("ppId"), map(companies.get(h.str("ppId"))), h.memId))
				result.add(module(h.str("ppId"), m));
			Map<String, Object> r = h.ok();
			r.put("result", result);
			return r;
		});
		// 二级菜单 (WP FIND_CLOUD_SECOND_MENUS): the rows under menu parentId, for a member who has the module holding that menu
		s.http.register("/apis/webPP/api/cloud/mobile/FindMyCustomAndMenu", h -> {
			Map<String, Object> com = map(companies.get(h.str("ppId")));
			String parentId = h.str("parentId");
			List<Object> result = new ArrayList<>();
			if (hasMenu(modulesOf(st, h.str("ppId"), com, h.memId), parentId)) {
				for (Object row : list(map(com.get("secondMenus")).get(parentId))) {
					Map<String, Object> r = new LinkedHashMap<>(map(row));
					r.put("parentId", parentId);
					result.add(r);
				}
			}
			Map<String, Object> r = h.ok();
			r.put("result", result);
			return r;
		});
	}

	/** The company's modules that its employees, else its followers, have (fixture moduleAccess), in the company's order; none for others. */
	private static List<Map<String, Object>> modulesOf(State st, String ppId, Map<String, Object> com, Long memId) {
		State.Member me = memId == null ? null : st.member(memId);
		String kind = null;
		synchronized (st) {
			for (int type = 2; type >= 1 && me != null; type--)
				for (State.Colleague c : st.colleaguesOf(num(ppId), type))
					if (c.phone.equals(me.phone))
						kind = type == 1 ? "employee" : "follower";
		}
		List<Object> granted = list(map(com.get("moduleAccess")).get(kind));
		List<Map<String, Object>> out = new ArrayList<>();
		for (Object m : list(com.get("modules")))
			if (granted.contains(map(m).get("id")))
				out.add(map(m));
		return out;
	}

	private static boolean hasMenu(List<Map<String, Object>> modules, String menuId) {
		for (Map<String, Object> m : modules)
			for (Object menu : list(m.get("menus")))
				if (menuId != null && menuId.equals(map(menu).get("menuId")))
					return true;
		return false;
	}

	/** A module as the app reads it: id (also as mId, with ppId: the app keeps it as CompanyMoudleDB), name, imageUrl, remark, menus[] (menuId, title, intentUrl, imgUri, appName = the module's name). */
	private static Map<String, Object> module(String ppId, Map<String, Object> m) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("id", m.get("id"));
		r.put("ppId", ppId);
		r.put("mId", m.get("id"));
		r.put("name", m.get("name"));
		r.put("imageUrl", m.containsKey("imageUrl") ? m.get("imageUrl") : "");
		r.put("remark", m.containsKey("remark") ? m.get("remark") : "");
		List<Object> menus = new ArrayList<>();
		for (Object o : list(m.get("menus"))) {
			Map<String, Object> menu = new LinkedHashMap<>(map(o));
			menu.putIfAbsent("imgUri", "");
			menu.put("appName", m.get("name"));
			menus.add(menu);
		}
		r.put("menus", menus);
		return r;
	}

	private static long num(String s) {
		return s != null && s.matches("-?[0-9]{1,18}") ? Long.parseLong(s) : 0;
	}
}
