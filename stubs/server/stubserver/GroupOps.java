// Replacement server (stand-in) for the app's servers: group chats (server.md 2.8 "Groups", 3.4 C, group pushes of 4.3).
package stubserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class GroupOps {
	/** Longest group name made of the members' names on creation. */
	static final int NAME_MAX = 15;
	static final String MP = "/apis/memberProxy/zb/api/friend/";

	static void register(StubServer s) {
		State st = s.state;
		// 建群: groupId 0; friIds "a|b|" (without me); the creator is the admin; a "notify" to all brings the group to their lists
		s.tcp.register(TcpServer.APP_CONTACTS, "GroupApp.addGroupMember", c -> {
			if (c.memId() == null)
				return c.needLogin();
			long me = c.memId();
			List<Long> others = new ArrayList<>();
			synchronized (st) {
				for (long id : ids(c.str("friIds"))) {
					if (st.member(id) == null)
						return c.fail(-102, "用户不存在");
					if (id != me && !others.contains(id))
						others.add(id);
				}
				if (others.isEmpty())
					return c.fail(-102, "请选择群成员");
				StringBuilder name = new StringBuilder(st.member(me).name);
				for (long id : others)
					name.append('、').append(st.member(id).name);
				State.Group g = st.group(st.addGroup(name.length() > NAME_MAX ? name.substring(0, NAME_MAX) : name.toString(), me, others));
				notify(c, st, g, me, "notify", name(st, g, me) + "邀请" + names(st, g, others) + "加入了群聊", g.members);
				Map<String, Object> p = new LinkedHashMap<>();
				p.put("groupId", String.valueOf(g.id));
				return c.ok(p);
			}
		});
		// 加人/踢人: members may add, only the admin may remove; the removed get "groupDelete", the rest "notify"
		memberOp(s, "GroupApp.groupMemberEdit", (c, me, g) -> {
			List<Long> add = new ArrayList<>(), del = new ArrayList<>();
			for (long id : ids(c.str("addMemIds")))
				if (st.member(id) != null && !g.members.contains(id) && !add.contains(id))
					add.add(id);
			for (long id : ids(c.str("delMemIds")))
				if (g.members.contains(id) && id != me && !del.contains(id))
					del.add(id);
			if (!del.isEmpty() && g.admin != me)
				return c.fail(-102, "只有群主可以移除群成员");
			if (add.isEmpty() && del.isEmpty())
				return c.fail(-102, "操作失败");
			if (!del.isEmpty()) {
				String who = names(st, g, del);
				g.members.removeAll(del);
				for (long id : del)
					g.cards.remove(id);
				notify(c, st, g, me, "groupDelete", "你已被" + name(st, g, me) + "移出群聊", del);
				notify(c, st, g, me, "notify", name(st, g, me) + "将" + who + "移出了群聊", g.members);
			}
			if (!add.isEmpty()) {
				g.members.addAll(add);
				notify(c, st, g, me, "notify", name(st, g, me) + "邀请" + names(st, g, add) + "加入了群聊", g.members);
			}
			return c.ok();
		});
		// 退群/解散: the admin dismisses ("dismiss" to the others), a member quits ("quit" to my other links, "notify" to the rest)
		memberOp(s, "GroupApp.existGroup2", (c, me, g) -> {
			Set<Long> others = new LinkedHashSet<>(g.members);
			others.remove(me);
			if (g.admin == me) {
				notify(c, st, g, me, "dismiss", name(st, g, me) + "解散了群聊", others);
				// kept without members, so the pushes still name the group
				g.members.clear();
			} else {
				State.Msg quit = st.addMessage(1, me, String.valueOf(g.id), "你已退出群聊", "", standby1("quit"), new ArrayList<Long>());
				Map<String, Object> msg = MessageOps.json(st, quit, me);
				c.after.add(() -> UnreadOps.push(st, msg, me, c.conn));
				notify(c, st, g, me, "notify", name(st, g, me) + "退出了群聊", others);
				g.members.remove(me);
				g.cards.remove(me);
			}
			return c.ok();
		});
		// 改群名: any member; the reply's backMethod carries the name back
		memberOp(s, "GroupApp.groupSetting", (c, me, g) -> {
			String value = c.str("value");
			if (!"name".equals(c.str("key")) || value == null || value.trim().isEmpty())
				return c.fail(-102, "操作失败");
			g.name = value;
			notify(c, st, g, me, "notify", name(st, g, me) + "修改群名为“" + value + "”", g.members);
			return c.ok();
		});
		// 置顶/免打扰: my flags for the group, read back by getGroupConfig
		memberOp(s, "GroupApp.normalGroupSet", (c, me, g) -> {
			flag(g.top, me, c.str("top"));
			flag(g.notDisturb, me, c.str("notDisturb"));
			return c.ok();
		});
		// 转让群主: only the admin, to a member; "admin" to all
		s.tcp.register(TcpServer.APP_CONTACTS, "GroupApp.assignAdmin", c -> {
			if (c.memId() == null)
				return c.needLogin();
			long me = c.memId();
			synchronized (st) {
				State.Group g = group(st, c.str("groupId"));
				if (g == null || g.admin != me)
					return c.fail(-102, "只有群主可以转让");
				String to = c.str("memId");
				if (to == null || !to.matches("[0-9]{1,18}") || !g.members.contains(Long.parseLong(to)))
					return c.fail(-102, "该用户不在群中");
				g.admin = Long.parseLong(to);
				Map<String, Object> sb = new LinkedHashMap<>();
				sb.put("type", "admin");
				sb.put("gid", String.valueOf(g.id));
				sb.put("id", to);
				State.Msg m = st.addMessage(1, me, String.valueOf(g.id), name(st, g, me) + "将群主转让给" + name(st, g, g.admin), "", StubServer.json(sb), g.members);
				c.after.add(() -> MessageOps.deliver(st, m));
			}
			return c.ok();
		});
		// 清空群公告: admin only
		s.tcp.register(TcpServer.APP_CONTACTS, "GroupApp.cleanNotice", c -> {
			if (c.memId() == null)
				return c.needLogin();
			synchronized (st) {
				State.Group g = group(st, c.str("groupId"));
				if (g == null || g.admin != c.memId())
					return c.fail(-102, "只有群主可以清空群公告");
				st.clearNotice(g);
			}
			return c.ok();
		});
		// 扫码入群: no approval
		s.tcp.register(TcpServer.APP_CONTACTS, "GroupApp.attendGroup", c -> {
			if (c.memId() == null)
				return c.needLogin();
			long me = c.memId();
			synchronized (st) {
				State.Group g = group(st, c.str("groupId"));
				if (g == null)
					return c.fail(-200, "群不存在");
				if (g.members.add(me))
					notify(c, st, g, me, "notify", name(st, g, me) + "加入了群聊", g.members);
			}
			return c.ok();
		});

		// 群资料: any group (the join screen shows groups I am not in); isMem is mine
		s.http.register(MP + "getGroupById", h -> {
			List<Object> result = new ArrayList<>();
			synchronized (st) {
				State.Group g = group(st, h.str("groupId"));
				if (g != null)
					result.add(json(g, h.memId));
			}
			return ContactOps.list(h, result);
		});
		// 群成员: .../myGroupFriends/{groupId}[/{memId}], with card names and the admin mark
		s.http.registerPrefix(MP + "myGroupFriends/", h -> {
			List<Object> result = new ArrayList<>();
			synchronized (st) {
				State.Group g = group(st, h.path.substring((MP + "myGroupFriends/").length()).split("/")[0]);
				if (g != null && g.members.contains(h.memId))
					for (long id : g.members) {
						Map<String, Object> m = ContactOps.member(st, st.member(id), h.memId);
						m.put("gnote", g.cards.containsKey(id) ? g.cards.get(id) : "");
						m.put("isCreateMem", id == g.admin ? 1 : 0);
						result.add(m);
					}
			}
			return ContactOps.list(h, result);
		});
		s.http.registerPrefix(MP + "myGroupFriendIds/", h -> {
			List<Object> result = new ArrayList<>();
			synchronized (st) {
				State.Group g = group(st, h.path.substring((MP + "myGroupFriendIds/").length()).split("/")[0]);
				if (g != null && g.members.contains(h.memId))
					for (long id : g.members) {
						Map<String, Object> m = new LinkedHashMap<>();
						m.put("memId", String.valueOf(id));
						result.add(m);
					}
			}
			return ContactOps.list(h, result);
		});
		// 群公告: the newest "notice=" message of the group, unless cleared since
		s.http.register(MP + "getGroupNotice", h -> {
			List<Object> result = new ArrayList<>();
			synchronized (st) {
				State.Group g = group(st, h.str("groupId"));
				State.Msg n = g != null && g.members.contains(h.memId) ? st.lastNotice(g) : null;
				if (n != null) {
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("gid", String.valueOf(g.id));
					m.put("notice", n.content.substring("notice=".length()));
					m.put("notice_sid", String.valueOf(n.sender));
					m.put("notice_sname", st.member(n.sender) == null ? "" : st.member(n.sender).name);
					m.put("notice_time", n.msgId);
					result.add(m);
				}
			}
			return ContactOps.list(h, result);
		});
		s.http.register(MP + "getGroupConfig", h -> {
			List<Object> result = new ArrayList<>();
			synchronized (st) {
				State.Group g = group(st, h.str("groupId"));
				if (g != null && g.members.contains(h.memId)) {
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("notdisturb", g.notDisturb.contains(h.memId) ? "1" : "0");
					m.put("top", g.top.contains(h.memId) ? "1" : "0");
					result.add(m);
				}
			}
			return ContactOps.list(h, result);
		});
	}

	/** Group shape of server.md 3.3 as the viewer sees it (never isGroup). */
	static Map<String, Object> json(State.Group g, long viewer) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("groupId", String.valueOf(g.id));
		m.put("groupName", g.name);
		m.put("name", g.name);
		m.put("avatar", g.avatar);
		m.put("createMemId", String.valueOf(g.admin));
		m.put("memId", String.valueOf(viewer));
		m.put("note", g.cards.containsKey(viewer) ? g.cards.get(viewer) : "");
		m.put("type", g.type);
		m.put("weight", 0);
		m.put("memNum", String.valueOf(g.members.size()));
		m.put("isMem", g.members.contains(viewer) ? "1" : "0");
		m.put("acceptInform", true);
		m.put("isChange", false);
		return m;
	}

	/** A group message with standby1 {"type":type} from the sender, pushed after the reply. */
	private static void notify(TcpCall c, State st, State.Group g, long sender, String type, String content, Collection<Long> to) {
		State.Msg m = st.addMessage(1, sender, String.valueOf(g.id), content, "", standby1(type), to);
		c.after.add(() -> MessageOps.deliver(st, m));
	}

	private static String standby1(String type) {
		Map<String, Object> sb = new LinkedHashMap<>();
		sb.put("type", type);
		return StubServer.json(sb);
	}

	/** A live group (a dismissed one has no members left), or null. */
	private static State.Group group(State st, String id) {
		State.Group g = id != null && id.matches("[0-9]{1,18}") ? st.group(Long.parseLong(id)) : null;
		return g == null || g.members.isEmpty() ? null : g;
	}

	/** "a|b|" -> [a, b]; anything not an id is skipped. */
	private static List<Long> ids(String list) {
		List<Long> out = new ArrayList<>();
		if (list != null)
			for (String id : list.split("\\|"))
				if (id.matches("[0-9]{1,18}"))
					out.add(Long.parseLong(id));
		return out;
	}

	private static void flag(Set<Long> set, long me, String value) {
		if ("1".equals(value))
			set.add(me);
		else if ("0".equals(value))
			set.remove(me);
	}

	/** The member's card name in the group, else their name. */
	private static String name(State st, State.Group g, long id) {
		String card = g.cards.get(id);
		return card != null && !card.isEmpty() ? card : st.member(id).name;
	}

	private static String names(State st, State.Group g, Collection<Long> ids) {
		StringBuilder b = new StringBuilder();
		for (long id : ids)
			b.append(b.length() > 0 ? "、" : "").append(name(st, g, id));
		return b.toString();
	}

	/** The body of a memberOp: the caller and the group, under the state's lock. */
	interface InGroup {
		Object handle(TcpCall c, long me, State.Group g) throws Exception;
	}

	/** An op for the group's members only: others are told they are not in it. */
	private static void memberOp(StubServer s, String name, InGroup body) {
		State st = s.state;
		s.tcp.register(TcpServer.APP_CONTACTS, name, c -> {
			if (c.memId() == null)
				return c.needLogin();
			long me = c.memId();
			synchronized (st) {
				State.Group g = group(st, c.str("groupId"));
				if (g == null || !g.members.contains(me))
					return c.fail(-102, "你不在该群中");
				return body.handle(c, me, g);
			}
		});
	}

}
