// Replacement server (stand-in) for the app's servers: unread sync, misc items and read-sync pushes (server.md 2.8 "Messages", 4.3-4.5).
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class UnreadOps {
	static void register(StubServer s) {
		State st = s.state;
		// 未读消息: one entry per conversation with undelivered messages: the newest, their count, the history cut-off
		s.tcp.register(TcpServer.APP_UMSG, "MessageApp.getUnreadMsgs2", c -> {
			Long me = c.memId();
			if (me == null)
				return c.needLogin();
			Map<String, Map<String, Object>> byChat = new LinkedHashMap<>();
			// the app keeps one cut-off per conversation: every entry filed under it (a form status too) carries the newest + 1
			Map<String, Long> cutOff = new HashMap<>();
			synchronized (st) {
				List<State.Msg> pending = st.pendingOf(me);
				for (State.Msg m : pending)
					cutOff.merge(conversation(m, me), m.time + 1, Math::max);
				for (State.Msg m : pending) {
					Map<String, Object> e = byChat.computeIfAbsent(chatKey(m, me), k -> new LinkedHashMap<>());
					e.put("msg", MessageOps.json(st, m, me));
					e.put("count", (Integer) e.getOrDefault("count", 0) + 1);
					e.put("time", cutOff.get(conversation(m, me)));
				}
			}
			Map<String, Object> p = new LinkedHashMap<>();
			p.put("unreads", new ArrayList<>(byChat.values()));
			return c.ok(p);
		});
		// 未读回执 (no reply): the app echoes the list; each conversation is delivered up to its listed message
		s.tcp.register(TcpServer.APP_UMSG, "MessageApp.getUnreadMsgs2Resp", c -> {
			Long me = c.memId();
			Object unreads = c.req.get("unreads");
			if (me == null || !(unreads instanceof List))
				return null;
			synchronized (st) {
				for (Object o : (List<?>) unreads) {
					Object msg = o instanceof Map ? ((Map<?, ?>) o).get("msg") : null;
					State.Msg listed = msg instanceof Map ? st.message(String.valueOf(((Map<?, ?>) msg).get("msgId"))) : null;
					if (listed == null)
						continue;
					String key = chatKey(listed, me);
					for (State.Msg m : st.pendingOf(me))
						if (key.equals(chatKey(m, me)) && m.time <= listed.time)
							st.delivered(me, m.msgId);
				}
			}
			return null;
		});
		// @我 等杂项: returned once, then cleared
		s.tcp.register(TcpServer.APP_UMSG, "MessageApp.getUnreadMiscs", c -> {
			if (c.memId() == null)
				return c.needLogin();
			Map<String, Object> p = new LinkedHashMap<>();
			p.put("miscs", StubServer.json(st.takeMiscs(c.memId())));
			return c.ok(p);
		});
		// 一个群里从 msgId 起的杂项 (kept)
		s.tcp.register(TcpServer.APP_UMSG, "MessageApp.getMiscRange", c -> {
			if (c.memId() == null)
				return c.needLogin();
			String gid = c.str("groupId"), from = c.str("msgId");
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> m : st.miscsOf(c.memId())) {
				Object content = m.get("content");
				if (content instanceof Map && String.valueOf(((Map<?, ?>) content).get("gid")).equals(gid)
						&& (from == null || String.valueOf(m.get("msgId")).compareTo(from) >= 0))
					out.add(m);
			}
			Map<String, Object> p = new LinkedHashMap<>();
			p.put("miscs", StubServer.json(out));
			return c.ok(p);
		});
		// 已读同步 (no reply): my other links learn how far this chat was read ("rcved", server.md 4.3)
		s.tcp.register(TcpServer.APP_UMSG, "MessageApp.notifyReceived", c -> {
			Long me = c.memId();
			String id = c.str("id"), last = c.str("lasttime");
			if (me == null || id == null || last == null || last.length() < 19)
				return null;
			int type = "1".equals(c.str("type")) ? 1 : 0;
			Map<String, Object> sb = new LinkedHashMap<>();
			sb.put("type", "rcved");
			sb.put("id", id);
			sb.put("lasttime", last.substring(0, 19));
			State.Msg m = new State.Msg(st.newMsgId(), System.currentTimeMillis(), type, me, id, "", "", StubServer.json(sb));
			push(st, MessageOps.json(st, m, me), me, c.conn);
			return null;
		});
	}

	/** One message object ("newMessage") to every link of the member except skip. */
	static void push(State st, Map<String, Object> msg, long to, Conn skip) {
		Map<String, Object> p = new LinkedHashMap<>();
		p.put("msgs", StubServer.json(msg));    // JSON text of one message (server.md 4.1)
		for (Conn c : st.connsOf(to)) {
			if (c == skip)
				continue;
			try {
				c.push("newMessage", TcpCall.reply("0", "成功", p));
			} catch (IOException e) {
				System.err.println("stub tcp: push to " + to + " failed: " + e.getMessage());
			}
		}
	}

	/** A message's unread entry: its conversation, where a form-status notice stands alone. */
	private static String chatKey(State.Msg m, long me) {
		return MessageOps.formStatus(m) ? "2:" + m.msgId : conversation(m, me);
	}

	/** The conversation a message belongs to, as the member sees it: the group, the company chat, or the other party. */
	private static String conversation(State.Msg m, long me) {
		if (m.msgType == 1)
			return "1:" + m.receiver;
		if (m.msgType == 2)
			return "2:" + MessageOps.company(m);
		return "0:" + (m.sender == me ? m.receiver : String.valueOf(m.sender));
	}
}
