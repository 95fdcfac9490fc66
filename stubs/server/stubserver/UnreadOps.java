// Replacement server (stand-in) for the app's servers: live pushes, unread sync, receipts and misc items (server.md 2.8 "Messages", 4).
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class UnreadOps {
	static void register(StubServer s) {
		State st = s.state;
		// 未读消息: one entry per conversation with undelivered messages, the newest of them, their count and the history cut-off
		s.tcp.register(TcpServer.APP_UMSG, "MessageApp.getUnreadMsgs2", c -> {
			Long me = c.memId();
			if (me == null)
				return c.needLogin();
			Map<String, Map<String, Object>> byChat = new LinkedHashMap<>();
			synchronized (st) {
				for (State.Msg m : st.pendingOf(me)) {
					Map<String, Object> e = byChat.computeIfAbsent(chatKey(m, me), k -> new LinkedHashMap<>());
					e.put("msg", json(st, m, me));
					e.put("count", (Integer) e.getOrDefault("count", 0) + 1);
					e.put("time", m.time + 1);
				}
			}
			Map<String, Object> p = new LinkedHashMap<>();
			p.put("unreads", new ArrayList<>(byChat.values()));
			return c.ok(p);
		});
		// 未读回执: the app echoes the list; each conversation is delivered up to its listed message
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
						if (key.equals(chatKey(m, me)) && m.msgId.compareTo(listed.msgId) <= 0)
							st.delivered(me, m.msgId);
				}
			}
			return null;
		});
		// 收到推送的回执
		s.tcp.register(TcpServer.APP_UMSG, "MessageApp.recverMsgResp2", c -> {
			if (c.memId() == null)
				return c.needLogin();
			st.delivered(c.memId(), c.str("msgId"));
			return c.ok();
		});
		// @我 等杂项: returned once, then cleared
		s.tcp.register(TcpServer.APP_UMSG, "MessageApp.getUnreadMiscs", c -> {
			if (c.memId() == null)
				return c.needLogin();
			Map<String, Object> p = new LinkedHashMap<>();
			p.put("miscs", StubServer.json(st.takeMiscs(c.memId())));
			return c.ok(p);
		});
		// 一个群里从 msgId 起的杂项 (not cleared)
		s.tcp.register(TcpServer.APP_UMSG, "MessageApp.getMiscRange", c -> {
			if (c.memId() == null)
				return c.needLogin();
			String gid = c.str("groupId"), from = c.str("msgId");
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> m : st.miscsOf(c.memId())) {
				Object content = m.get("content"), msgId = m.get("msgId");
				if (content instanceof Map && String.valueOf(((Map<?, ?>) content).get("gid")).equals(gid)
						&& (from == null || String.valueOf(msgId).compareTo(from) >= 0))
					out.add(m);
			}
			Map<String, Object> p = new LinkedHashMap<>();
			p.put("miscs", StubServer.json(out));
			return c.ok(p);
		});
		// 已读同步: tells my other links how far this chat was read ("rcved", server.md 4.3); no reply
		s.tcp.register(TcpServer.APP_UMSG, "MessageApp.notifyReceived", c -> {
			Long me = c.memId();
			String id = c.str("id"), last = c.str("lasttime");
			if (me == null || id == null || last == null || last.length() < 19)
				return null;
			State.Msg m = new State.Msg();
			m.msgId = st.newMsgId();
			m.msgType = "1".equals(c.str("type")) ? 1 : 0;
			m.sender = me;
			m.receiver = id;
			if (m.msgType == 1)
				m.groupId = id;
			Map<String, Object> sb = new LinkedHashMap<>();
			sb.put("type", "rcved");
			sb.put("id", id);
			sb.put("lasttime", last.substring(0, 19));
			m.standby1 = StubServer.json(sb);
			for (Conn other : st.connsOf(me))
				if (other != c.conn)
					push(other, json(st, m, me));
			return null;
		});
	}

	/** Pushes m ("newMessage") to every link bound to each recipient; it stays pending until acked or fetched. */
	static void push(StubServer s, State.Msg m, Collection<Long> recipients) {
		for (Long to : recipients)
			for (Conn c : s.state.connsOf(to))
				push(c, json(s.state, m, to));
	}

	private static void push(Conn c, Map<String, Object> msg) {
		Map<String, Object> p = new LinkedHashMap<>();
		p.put("msgs", StubServer.json(msg));    // JSON text of one message (server.md 4.1)
		try {
			c.push("newMessage", TcpCall.reply("0", "成功", p));
		} catch (IOException e) {
			System.err.println("stub tcp: push lost: " + e.getMessage());
		}
	}

	/** The conversation a message belongs to, as the recipient sees it. */
	static String chatKey(State.Msg m, long me) {
		switch (m.msgType) {
			case 1:
				return "1:" + m.groupId;
			case 2:
				return "2:" + m.ppId + "#" + m.mId;
			default:
				return "0:" + (m.sender == me ? m.receiver : String.valueOf(m.sender));
		}
	}

	/** The message object of server.md 4.2 as the recipient sees it (remark, card name). */
	static Map<String, Object> json(State st, State.Msg m, long to) {
		Map<String, Object> r = new LinkedHashMap<>();
		synchronized (st) {
			State.Member from = st.member(m.sender);
			State.Group g = m.msgType == 1 && m.groupId.matches("[0-9]{1,18}") ? st.group(Long.parseLong(m.groupId)) : null;
			r.put("msgId", m.msgId);
			r.put("msgType", String.valueOf(m.msgType));
			r.put("sender", String.valueOf(m.sender));
			r.put("receiver", m.receiver);
			r.put("recver", m.receiver);
			r.put("groupId", m.groupId);
			r.put("groupName", g == null ? "" : g.name);
			r.put("groupAvatar", g == null ? "" : g.avatar);
			r.put("name", from == null ? "" : from.name);
			r.put("avatar", from == null ? "" : from.avatar);
			r.put("note", st.friendsOf(to).get(m.sender));
			r.put("gnote", g == null ? null : g.cards.get(m.sender));
			r.put("content", m.content);
			r.put("at", m.at);
			r.put("standby1", m.standby1);
			r.put("standby2", m.standby2);
			r.put("ppId", m.ppId);
			r.put("mId", m.mId);
			r.put("notDisturb", false);    // no do-not-disturb settings kept yet
		}
		return r;
	}
}
