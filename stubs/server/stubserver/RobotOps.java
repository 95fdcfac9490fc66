// Replacement server (stand-in) for the app's servers: a company's chat robot, its FAQ answers and menus (each company's robot in fixture stubs/server/fixtures/cloud-companies.json), and the company chat lines a device reports.
package stubserver;

import static stubserver.Fixtures.list;
import static stubserver.Fixtures.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class RobotOps {
	/** memId -> the company chat lines its devices reported, "ppId|mId|isAsk|content". */
	private final Map<Long, List<String>> comChat = new LinkedHashMap<>();

	static RobotOps register(StubServer s) {
		RobotOps ops = new RobotOps();
		Map<String, Object> companies = Fixtures.companies();
		// 问机器人 (RB queryQuestionByBrain): the best FAQ entry of the company for the text, a bare object; none found: empty answers
		s.http.register("/apis/robot/general/tAiRobot/queryQuestionByBrain", h -> {
			String text = h.str("text") == null ? "" : h.str("text").trim();
			Map<String, Object> best = null;
			double bestScore = 0;
			for (Object o : list(robot(companies, h.str("ppId")).get("faq"))) {
				Map<String, Object> faq = map(o);
				double score = text.equals(faq.get("question")) ? 1 : 0;
				for (Object k : list(faq.get("keywords")))
					if (score == 0 && !text.isEmpty() && text.contains(String.valueOf(k)))
						score = 0.6;
				if (score > bestScore) {
					bestScore = score;
					best = faq;
				}
			}
			List<Object> answers = new ArrayList<>();
			if (best != null) {
				Map<String, Object> a = new LinkedHashMap<>();
				a.put("id", best.get("id"));
				a.put("question", best.get("question"));
				a.put("answer", "[006001," + best.get("answer") + "]");
				a.put("tags", "");
				a.put("score", bestScore);
				a.put("outUrl", best.containsKey("outUrl") ? best.get("outUrl") : "");
				answers.add(a);
			}
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("bot_id", h.str("modelId"));
			r.put("session_id", UUID.randomUUID().toString());
			r.put("answers", answers);
			return r;
		});
		// 机器人菜单 (RB ROBOT_MENU_LIST2): the module's menus under pid ("0" = top), in order, under "param"
		s.http.register("/apis/robot/general/tAiRobotMenu/windows/queryRobotMenuListThroughModuleIdBySql", h -> {
			String ppId = h.str("ppId"), modelId = h.str("modelId"), pid = h.str("pid");
			List<Object> param = new ArrayList<>();
			for (Object o : list(map(robot(companies, ppId).get("menus")).get(modelId))) {
				Map<String, Object> m = map(o);
				if (pid == null || !pid.equals(m.get("pid")))
					continue;
				Map<String, Object> row = new LinkedHashMap<>(m);
				row.put("ppId", ppId);
				row.put("robotId", modelId);
				row.put("num", "0".equals(pid) ? 1 : 2);
				param.add(row);
			}
			Map<String, Object> r = h.ok();
			r.put("param", param);
			return r;
		});
		// 企业会话同步 (MessageApp.notifyComMsg): a line asked or answered on this device; kept for the member, no reply
		s.tcp.register(TcpServer.APP_UMSG, "MessageApp.notifyComMsg", c -> {
			if (c.memId() != null)
				ops.add(c.memId(), c.str("ppId") + "|" + c.str("mId") + "|" + c.str("isAsk") + "|" + c.str("content"));
			return null;
		});
		return ops;
	}

	private static Map<String, Object> robot(Map<String, Object> companies, String ppId) {
		return map(map(companies.get(ppId)).get("robot"));
	}

	private synchronized void add(long memId, String line) {
		comChat.computeIfAbsent(memId, k -> new ArrayList<>()).add(line);
	}

	/** The member's company chat lines, oldest first, one a line. */
	synchronized String lines(long memId) {
		StringBuilder b = new StringBuilder();
		for (String l : comChat.getOrDefault(memId, Collections.<String>emptyList()))
			b.append(l).append('\n');
		return b.toString();
	}
}
