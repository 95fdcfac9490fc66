// Replacement server (stand-in) for the app's servers: company work alerts pushed as company messages (server.md 4.3), the /dzrweb web app pages, getAuthCode, the gateway page and shift status (fixture stubs/server/fixtures/work-alerts.json).
package stubserver;

import static stubserver.Fixtures.list;
import static stubserver.Fixtures.map;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class AlertOps {
	/** Read once, relative to the project directory (Maven's basedir, else the working directory). */
	static final String FIXTURE = "stubs/server/fixtures/work-alerts.json";

	private final State st;
	private final Map<String, Object> apps;
	/** ppId -> ppName, mId, phone, alerts[], gateways[] */
	private final Map<String, Object> companies;
	/** "ppId/siId" -> the shift's status ("-1" until confirmed, then "5") */
	private final Map<String, String> shifts = new ConcurrentHashMap<>();
	/** auth code -> memId */
	private final Map<String, Long> codes = new ConcurrentHashMap<>();

	AlertOps(StubServer s) {
		st = s.state;
		Map<String, Object> fixture = Fixtures.load(FIXTURE);
		apps = map(fixture.get("apps"));
		companies = map(fixture.get("companies"));
		for (Map.Entry<String, Object> com : companies.entrySet())
			for (Object a : list(map(com.getValue()).get("alerts")))
				if ("40".equals(map(a).get("type")))
					shifts.put(com.getKey() + "/" + map(a).get("siId"), String.valueOf(map(a).get("status")));

		// 授权码 (WP GET_AUTHCODE2): a one-off code for the member's web app in company ppId
		s.http.register("/apis/webPP/api/getAuthCode", h -> {
			if (!companies.containsKey(h.str("ppId")))
				return HttpCall.reply(-102, "企业不存在");
			String code = UUID.randomUUID().toString().replace("-", "");
			codes.put(code, h.memId);
			Map<String, Object> p = new LinkedHashMap<>();
			p.put("authCode", code);
			Map<String, Object> r = h.ok();
			r.put("params", p);
			return r;
		});
		// 确认排班 (scheduleManage REFRESH_Shift_INFO): the shift siId of company ppId is confirmed
		s.http.register("/apis/scheduleManage/scheduleInfo/updateStatus", h -> {
			String key = h.str("ppId") + "/" + h.str("siId");
			if (shifts.replace(key, "5") == null)
				return HttpCall.reply(-102, "排班不存在");
			return h.ok();
		});
		// 网关地图 (mtc SEARCH_GATEWAY): the company's gateways matching name and the set flags, one page
		s.http.register("/apis/mtc/tMtcMaterial/getPage", h -> {
			String name = h.str("name");
			List<Object> found = new ArrayList<>();
			for (Object o : list(map(companies.get(h.str("ppId"))).get("gateways"))) {
				Map<String, Object> g = map(o);
				if ((name == null || name.isEmpty() || String.valueOf(g.get("shortCode")).contains(name) || String.valueOf(g.get("model")).contains(name)
						|| String.valueOf(g.get("proBit")).contains(name)) && flag(h, "isAlarm", g, "isAlarm", "1") && flag(h, "isOnline", g, "isOnline", "1")
						&& flag(h, "offline", g, "isOnline", "0") && flag(h, "isWeb", g, "isWeb", "1"))
					found.add(g);
			}
			int page = Math.max(1, num(h.str("page"), 1)), size = Math.max(1, num(h.str("pageSize"), 10));
			Map<String, Object> info = new LinkedHashMap<>();
			info.put("pageNum", page);
			info.put("pageSize", size);
			info.put("total", found.size());
			info.put("list", found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size)));
			Map<String, Object> p = new LinkedHashMap<>();
			p.put("pageInfo", info);
			Map<String, Object> r = h.ok();
			r.put("params", p);
			return r;
		});
		// H5 pages: the sign-in hop (REDIRECT_AUTHCODE / REDIRECT_NOAUTHCODE) and each web app's page
		s.http.registerPrefix("/dzrweb/", this::page);
	}

	private Object page(HttpCall h) throws IOException {
		if (h.path.equals("/dzrweb/authnocode.html")) {
			String to = h.str("redirecturl"), code = h.str("authCode");
			if (to == null || to.isEmpty())
				return send(h, 404, "缺少 redirecturl");
			if (code != null && codes.remove(code) == null)
				return send(h, 403, "授权码无效");
			if (code != null) {
				int hash = to.indexOf('#');
				String head = hash < 0 ? to : to.substring(0, hash);
				to = head + (head.contains("?") ? "&" : "?") + "authCode=" + code + (hash < 0 ? "" : to.substring(hash));
			}
			h.ex.getResponseHeaders().set("Location", to);
			h.ex.sendResponseHeaders(302, -1);
			return null;
		}
		String[] parts = h.path.split("/");
		if (parts.length < 5 || !"app".equals(parts[2]))
			return send(h, 404, "页面不存在");
		Object title = apps.containsKey(parts[3]) ? apps.get(parts[3]) : parts[3];
		Object phone = map(companies.get(h.str("ppId"))).get("phone");
		// what the page does lives in its script; each button calls one of the app's bridges, results come back through get*Result
		return send(h, 200, "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>\n"
				+ "<h3>" + title + "</h3>\n<p id=\"result\"></p>\n"
				+ "<button onclick=\"openScan.SendDataFromScanHtml()\">扫一扫</button>\n"
				+ "<button onclick=\"openLocation.SendDataFromLocationHtml()\">定位</button>\n"
				+ "<button onclick=\"openNfc.SendDataFromHtml()\">读NFC</button>\n"
				+ "<button onclick=\"openSignature.SendDataFromSignatureHtml()\">签名</button>\n"
				+ "<button onclick=\"openCall.SendDataFromCallHtml('" + (phone == null ? "" : phone) + "')\">拨打电话</button>\n"
				+ "<button onclick=\"downloadAttachment.SendDataFromDownloadAttachmentHtml(location.href.split('#')[0] + '&&&" + parts[3] + ".html')\">下载附件</button>\n"
				+ "<a href=\"dzr://openMap\">网关地图</a>\n<a href=\"dzr://openCamera\">扫码</a>\n"
				+ "<button onclick=\"closeAction.SendDataFromCloseActionHtml()\">关闭</button>\n"
				+ "<script>\nfunction show(s) { document.getElementById('result').textContent = s; }\n"
				+ "function getScanResult(s) { show(s); }\nfunction getLocationResult(s) { show(s); }\nfunction getNfcResult(s) { show(s); }\n"
				+ "dzrNative.enablePullRefresh();\n</script>\n</body></html>\n");
	}

	/** Pushes company ppId's alert record of this type to the member (kept until the app's receipt); null if it has none. */
	String push(long memId, String ppId, String type) {
		Map<String, Object> com = map(companies.get(ppId));
		for (Object o : list(com.get("alerts"))) {
			if (!type.equals(map(o).get("type")))
				continue;
			Map<String, Object> sb = new LinkedHashMap<>(map(o));
			if (shifts.containsKey(ppId + "/" + sb.get("siId")))
				sb.put("status", shifts.get(ppId + "/" + sb.get("siId")));
			sb.put("ppId", ppId);
			sb.put("mId", com.get("mId"));
			sb.put("ppName", com.get("ppName"));
			sb.putIfAbsent("cloudAccount", ppId);
			Object content = sb.containsKey("content") ? sb.get("content") : sb.get("comment");
			State.Msg m = st.addMessage(2, Long.parseLong(ppId), String.valueOf(memId), content == null ? "" : content.toString(), "",
					StubServer.json(sb), Collections.singletonList(memId));
			MessageOps.deliver(st, m);
			return m.msgId;
		}
		return null;
	}

	String shiftStatus(String ppId, String siId) {
		return shifts.get(ppId + "/" + siId);
	}

	/** A filter the app sends as 1 (set) or "" (unset): when set, the gateway's field must equal want. */
	private static boolean flag(HttpCall h, String param, Map<String, Object> g, String field, String want) {
		return !"1".equals(h.str(param)) || want.equals(String.valueOf(g.get(field)));
	}

	private static Object send(HttpCall h, int status, String html) throws IOException {
		byte[] body = html.getBytes(StandardCharsets.UTF_8);
		h.ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		h.ex.sendResponseHeaders(status, body.length);
		OutputStream out = h.ex.getResponseBody();
		out.write(body);
		return null;
	}

	private static int num(String s, int dflt) {
		return s != null && s.matches("[0-9]{1,9}") ? Integer.parseInt(s) : dflt;
	}
}
