// Replacement server (stand-in) for the app's servers: chat messages, their delivery and history (server.md 2.8 "Messages", 4).
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class MessageOps {
	/** getHistory's page when the app names none. */
	static final int PAGE = 20;

	static void register(StubServer s) {
		State st = s.state;
		// 发消息: type 0 single, 3 single "inst", 1 group; the reply carries the new msgId, the pushes follow it
		s.tcp.register(TcpServer.APP_UMSG, "MessageApp.ChatSendMsg", c -> {
			if (c.memId() == null)
				return c.needLogin();
			long me = c.memId();
			String type = c.str("type"), recver = c.str("recver"), content = c.str("content");
			if (content == null || content.isEmpty())
				return c.fail(-102, "消息不能为空");
			Set<Long> to = new LinkedHashSet<>();
			int msgType;
			synchronized (st) {
				if ("1".equals(type)) {
					State.Group g = recver != null && recver.matches("[0-9]{1,18}") ? st.group(Long.parseLong(recver)) : null;
					if (g == null || !g.members.contains(me))
						return c.fail(-102, "你不在该群中");
					to.addAll(g.members);
					to.remove(me);
					msgType = 1;
				} else if ("0".equals(type) || "3".equals(type)) {
					State.Member r = recver != null && recver.matches("[0-9]{1,18}") ? st.member(Long.parseLong(recver)) : null;
					if (r == null)
						return c.fail(-102, "用户不存在");
					to.add(r.memId);
					msgType = 0;
				} else {
					return c.fail(-102, "操作失败");
				}
			}
			State.Msg m = st.addMessage(msgType, me, recver, content, c.str("at"), c.str("standby1"), to);
			if (msgType == 1)
				mentions(st, m, to);
			c.after.add(() -> deliver(st, m));
			Map<String, Object> p = new LinkedHashMap<>();
			p.put("msgId", m.msgId);
			p.put("clientMsgId", c.str("clientMsgId"));
			return c.ok(p);
		});
		// 收到回执: this member has the pushed message
		s.tcp.register(TcpServer.APP_UMSG, "MessageApp.recverMsgResp2", c -> {
			if (c.memId() == null)
				return c.needLogin();
			String msgId = c.str("msgId");
			if (msgId != null)
				st.delivered(c.memId(), msgId);
			return c.ok();
		});
		// 聊天记录: one conversation before lastMsgId (ms), newest first; fetched counts as delivered
		s.tcp.register(TcpServer.APP_UMSG, "MessageApp.getHistory", c -> {
			if (c.memId() == null)
				return c.needLogin();
			long me = c.memId();
			String type = c.str("type"), id2 = c.str("id2");
			long before = num(c.str("lastMsgId"), Long.MAX_VALUE);
			long from = num(c.str("firstMsgId"), 0);
			int limit = c.req.containsKey("firstMsgId") ? Integer.MAX_VALUE : (int) num(c.str("pageSize"), PAGE);
			List<State.Msg> page;
			if ("1".equals(type)) {
				State.Group g = id2 != null && id2.matches("[0-9]{1,18}") ? st.group(Long.parseLong(id2)) : null;
				if (g == null || !g.members.contains(me))
					return c.fail(-102, "你不在该群中");
				page = st.conversation(me, 1, id2, from, before, limit);
			} else if ("0".equals(type)) {
				page = st.conversation(me, 0, id2, from, before, limit);
			} else if ("2".equals(type)) {
				// a company chat (id2 the ppId, id3 the module): its messages to me, newest first (the app back-fills its unread this way)
				page = new ArrayList<>();
				List<State.Msg> mine = st.messagesFor(me);
				for (int i = mine.size() - 1; i >= 0 && page.size() < limit; i--) {
					State.Msg m = mine.get(i);
					if (m.msgType == 2 && m.time < before && m.time >= from && (id2 + "#" + c.str("id3")).equals(company(m)) && !formStatus(m))
						page.add(m);
				}
			} else {
				page = Collections.emptyList();
			}
			List<Object> msgs = new ArrayList<>();
			for (State.Msg m : page) {
				st.delivered(me, m.msgId);
				msgs.add(json(st, m, me));
			}
			Map<String, Object> p = new LinkedHashMap<>();
			p.put("msgs", msgs);
			return c.ok(p);
		});
		// "tell my PC to refresh" (6 profile, 7 followed companies): nothing to push here
		s.tcp.register(TcpServer.APP_UMSG, "MessageApp.SendUpdateMsg", c -> c.memId() == null ? c.needLogin() : c.ok());
	}

	/**
	 * @-mentions (standby1 type 101, ids): a type-101 misc item for each mentioned member of the group
	 * who has no link now; getUnreadMiscs hands it over later for the conversation's mark (server.md 4.5).
	 * A member online gets the mark from the pushed message itself.
	 */
	private static void mentions(State st, State.Msg m, Set<Long> members) {
		Map<?, ?> sb;
		try {
			sb = m.standby1 == null ? null : StubServer.JSON.readValue(m.standby1, Map.class);
		} catch (IOException e) {
			return;
		}
		if (sb == null || !"101".equals(sb.get("type")) || !(sb.get("ids") instanceof List))
			return;
		for (Object id : (List<?>) sb.get("ids")) {
			long memId = num(String.valueOf(id), 0);
			if (!members.contains(memId) || !st.connsOf(memId).isEmpty())
				continue;
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("type", 101);
			item.put("content", Collections.singletonMap("gid", m.receiver));
			item.put("time", m.time);
			item.put("msgId", m.msgId);
			st.addMisc(memId, item);
		}
	}

	/** Pushes the message to every link of every recipient that still waits for it; they stay pending until acked. */
	static void deliver(State st, State.Msg m) {
		List<Long> to;
		synchronized (st) {
			to = new ArrayList<>(m.pending);
		}
		for (long r : to) {
			Map<String, Object> p = new LinkedHashMap<>();
			p.put("msgs", StubServer.json(json(st, m, r)));
			for (Conn conn : st.connsOf(r)) {
				try {
					conn.push("newMessage", TcpCall.reply("0", "成功", p));
				} catch (IOException e) {
					System.err.println("stub tcp: push to " + r + " failed: " + e.getMessage());
				}
			}
		}
	}

	/** The message object of server.md 4.2 as the viewer sees it (note = the viewer's remark for the sender). */
	static Map<String, Object> json(State st, State.Msg m, long viewer) {
		Map<String, Object> o = new LinkedHashMap<>();
		synchronized (st) {
			State.Member from = st.member(m.sender);
			State.Group g = m.msgType == 1 ? st.group(Long.parseLong(m.receiver)) : null;
			o.put("msgId", m.msgId);
			o.put("msgType", String.valueOf(m.msgType));
			o.put("sender", String.valueOf(m.sender));
			o.put("receiver", m.receiver);
			o.put("recver", m.receiver);
			o.put("groupId", g == null ? "" : m.receiver);
			o.put("groupName", g == null ? "" : g.name);
			o.put("groupAvatar", g == null ? "" : g.avatar);
			o.put("name", from == null ? "" : from.name);
			o.put("avatar", from == null ? "" : from.avatar);
			o.put("note", viewer == m.sender ? null : st.friendsOf(viewer).get(m.sender));
			o.put("gnote", g == null ? null : g.cards.get(m.sender));
			o.put("content", m.content);
			o.put("at", m.at);
			o.put("standby1", m.standby1);
			o.put("standby2", null);
			o.put("ppId", "");
			o.put("mId", "");
			o.put("notDisturb", false);
		}
		return o;
	}

	/** A form-status notice ("14"/"15"/"16"): the app records it and keeps it out of the company chat. */
	static boolean formStatus(State.Msg m) {
		try {
			return m.msgType == 2 && String.valueOf(StubServer.JSON.readValue(m.standby1, Map.class).get("type")).matches("1[456]");
		} catch (Exception e) {
			return false;
		}
	}

	/** A company message's chat as the app keys it: "ppId#mId" from its standby1 (senders differ: the company, an applicant). */
	static String company(State.Msg m) {
		try {
			Map<?, ?> sb = StubServer.JSON.readValue(m.standby1, Map.class);
			return sb.get("ppId") + "#" + (sb.get("mId") == null ? "" : sb.get("mId"));
		} catch (Exception e) {
			return m.sender + "#";
		}
	}

	private static long num(String s, long dflt) {
		return s != null && s.matches("-?[0-9]{1,18}") ? Long.parseLong(s) : dflt;
	}
}
