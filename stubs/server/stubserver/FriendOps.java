// Replacement server (stand-in) for the app's servers: friend requests, friends and the settings for them, special attention, phone-book matching (server.md 2.8 "Friends and member settings", 3.4 B, 4.3 types 21/22/23/friAdd/friDel).
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class FriendOps {
	static void register(StubServer s) {
		State st = s.state;
		// 加好友: the request waits for the target, who gets a type-21 message (content = applyMsg)
		s.tcp.register(TcpServer.APP_CONTACTS, "AddFriendsApp.applyToFri", c -> {
			if (c.memId() == null)
				return c.needLogin();
			long me = c.memId();
			State.Member to = member(st, c.str("friId"));
			if (to == null)
				return c.fail(-102, "用户不存在");
			if (to.memId == me)
				return c.fail(-102, "不能添加自己");
			State.Msg m;
			synchronized (st) {
				if (st.areFriends(me, to.memId))
					return c.fail(8, "你们已是好友.");
				// what I show the new friend: my company card and my phone
				State.FriendSet set = st.friendSet(me, String.valueOf(to.memId));
				set.showPhone = "1".equals(c.str("showPhone"));
				set.ppId = c.str("ppId") == null ? "0" : c.str("ppId");
				set.ppName = c.str("ppName") == null ? "" : c.str("ppName");
				m = apply(st, me, to.memId, c.str("applyMsg"));
			}
			c.after.add(() -> MessageOps.deliver(st, m));
			return TcpCall.reply("0", "信息发送成功", Collections.<String, Object>emptyMap());
		});
		// 同意: both become friends; the requester gets a type-22 message, my other links a "friAdd"
		s.tcp.register(TcpServer.APP_CONTACTS, "AddFriendsApp.addfri", c -> {
			if (c.memId() == null)
				return c.needLogin();
			long me = c.memId();
			State.Member from = member(st, c.str("friId"));
			State.Member self = st.member(me);
			State.Msg accepted;
			Map<String, Object> friAdd;
			synchronized (st) {
				accepted = from == null ? null : accept(st, me, from.memId);
				if (accepted == null)
					return c.fail(-102, "好友申请不存在");
				Map<String, Object> extra = new LinkedHashMap<>();
				extra.put("type", "friAdd");
				extra.put("name", from.name);
				extra.put("avatar", from.avatar);
				friAdd = MessageOps.json(st, live(st, me, from.memId, "你已添加了" + from.name + "，现在可以开始聊天了", StubServer.json(extra)), me);
			}
			c.after.add(() -> {
				MessageOps.deliver(st, accepted);
				UnreadOps.push(st, friAdd, self.memId, c.conn);
			});
			return c.ok();
		});
		// 删除好友: both ways; the other side gets a "23", my other links a "friDel"
		s.tcp.register(TcpServer.APP_CONTACTS, "FriendsEditApp.DeleteFriend", c -> {
			if (c.memId() == null)
				return c.needLogin();
			long me = c.memId();
			State.Member other = member(st, c.str("friId"));
			if (other == null || !st.unfriend(me, other.memId))
				return c.fail(-102, "你们不是好友");
			Map<String, Object> deleted = MessageOps.json(st, live(st, me, other.memId, "", standby1("23")), other.memId);
			Map<String, Object> friDel = MessageOps.json(st, live(st, me, other.memId, "", standby1("friDel")), me);
			c.after.add(() -> {
				UnreadOps.push(st, deleted, other.memId, null);
				UnreadOps.push(st, friDel, me, c.conn);
			});
			return c.ok();
		});
		// 好友设置: top, do-not-disturb, show my phone, which company card I show (friId may be a phone)
		s.tcp.register(TcpServer.APP_CONTACTS, "FriendsEditApp.friendSet", c -> {
			if (c.memId() == null)
				return c.needLogin();
			String friId = c.str("friId");
			if (friId == null || friId.isEmpty())
				return c.fail(-102, "操作失败");
			synchronized (st) {
				State.FriendSet set = st.friendSet(c.memId(), friId);
				if (c.req.containsKey("top"))
					set.top = "1".equals(c.str("top"));
				if (c.req.containsKey("notDisturb"))
					set.notDisturb = "1".equals(c.str("notDisturb"));
				if (c.req.containsKey("showPhone"))
					set.showPhone = "1".equals(c.str("showPhone"));
				if (c.req.containsKey("ppId")) {
					String pp = c.str("ppId");
					State.Company com = pp != null && pp.matches("[0-9]{1,18}") ? st.companyOrNull(Long.parseLong(pp)) : null;
					set.ppId = com == null ? "0" : pp;
					set.ppName = com == null ? "" : com.name;
				}
			}
			return c.ok();
		});
		// 特别关注: a member by memId, or a phone-only contact (friId = "+86...", with its name)
		s.tcp.register(TcpServer.APP_CONTACTS, "FriendsEditApp.specialAttent", c -> {
			if (c.memId() == null)
				return c.needLogin();
			String friId = c.str("friId");
			State.Member m = member(st, friId);
			if (m != null)
				st.spAttent(c.memId(), new State.SpAttent(m.memId, m.phone, ""));
			else if (friId != null && friId.startsWith("+"))
				st.spAttent(c.memId(), new State.SpAttent(null, friId, c.str("phoneName")));
			else
				return c.fail(-102, "用户不存在");
			return c.ok();
		});
		// 取消特别关注: by memId, or by phone when friId is "-1"
		s.tcp.register(TcpServer.APP_CONTACTS, "FriendsEditApp.specialUnAttent", c -> {
			if (c.memId() == null)
				return c.needLogin();
			String friId = c.str("friId");
			if (!st.unSpAttent(c.memId(), "-1".equals(friId) ? c.str("phone") : friId))
				return c.fail(-102, "操作失败");
			return c.ok();
		});
		// 备注: type 0 a member (friId), 1 my card name in a group (groupId), 2 a phone contact (phone)
		s.tcp.register(TcpServer.APP_CONTACTS, "FriendsEditApp.editNoteName", c -> {
			if (c.memId() == null)
				return c.needLogin();
			long me = c.memId();
			String name = c.str("name") == null ? "" : c.str("name");
			synchronized (st) {
				switch (c.str("type") == null ? "" : c.str("type")) {
					case "0": {
						State.Member m = member(st, c.str("friId"));
						if (m == null)
							return c.fail(-102, "用户不存在");
						st.setNote(me, m.memId, name);
						break;
					}
					case "1": {
						String gid = c.str("groupId");
						State.Group g = gid != null && gid.matches("[0-9]{1,18}") ? st.group(Long.parseLong(gid)) : null;
						if (g == null || !g.members.contains(me))
							return c.fail(-102, "你不在该群中");
						g.cards.put(me, name);
						break;
					}
					case "2": {
						String phone = c.str("phone");
						if (phone == null || !phone.startsWith("+"))
							return c.fail(-102, "操作失败");
						st.friendSet(me, phone).note = name;
						break;
					}
					default:
						return c.fail(-102, "操作失败");
				}
			}
			return c.ok();
		});
		// 匹配手机通讯录: phones = the phone book's numbers, comma separated; the members among them
		s.tcp.register(TcpServer.APP_HOME, "api.friend.FindT", c -> {
			if (c.memId() == null)
				return c.needLogin();
			List<Object> result = new ArrayList<>();
			String phones = c.str("phones");
			for (String p : phones == null ? new String[0] : phones.split(",")) {
				p = p.replaceAll("[\\-\\s]", "");
				State.Member m = p.isEmpty() ? null : st.memberByPhone(p.startsWith("+") ? p : "+86" + p);
				if (m != null)
					result.add(ContactOps.member(st, m, c.memId()));
			}
			Map<String, Object> p = new LinkedHashMap<>();
			p.put("result", result);
			return c.ok(p);
		});

		// 查找用户: by memId, or by the phone without its zone code (or with it)
		s.http.register("/apis/memberProxy/zb/api/friend/getMemberByKey", h -> {
			String key = h.str("key");
			List<Object> result = new ArrayList<>();
			if (key != null && !key.isEmpty()) {
				State.Member m = member(st, key);
				if (m == null)
					m = st.memberByPhone(key.startsWith("+") ? key : "+86" + key);
				if (m != null)
					result.add(ContactOps.member(st, m, h.memId));
			}
			return ContactOps.list(h, result);
		});
		// 特别关注列表: members with their shape, phone-only rows as memId "-1"
		s.http.register("/apis/memberProxy/zb/api/friend/allSpecialAttent", h -> {
			boolean onlyDzr = "true".equals(h.str("onlyDZR"));
			List<Object> result = new ArrayList<>();
			synchronized (st) {
				for (State.SpAttent a : st.spAttentsOf(h.memId)) {
					State.Member m = a.memId == null ? null : st.member(a.memId);
					if (m != null) {
						result.add(ContactOps.member(st, m, h.memId));
					} else if (a.memId == null && !onlyDzr) {
						State.FriendSet set = st.friendSetOf(h.memId, a.phone);
						Map<String, Object> r = new LinkedHashMap<>();
						r.put("memId", "-1");
						r.put("phone", a.phone);
						r.put("name", a.name == null ? "" : a.name);
						r.put("avatar", "");
						r.put("note", set == null || set.note == null ? "" : set.note);
						r.put("sp", "1");
						result.add(r);
					}
				}
			}
			return ContactOps.list(h, result);
		});
		// 好友设置: what I set for friId (a memId or a phone); none yet: an empty list
		s.http.register("/apis/memberProxy/zb/api/friend/getMemberConfig", h -> {
			String friId = h.str("friId");
			List<Object> result = new ArrayList<>();
			synchronized (st) {
				State.FriendSet set = friId == null ? null : st.friendSetOf(h.memId, friId);
				State.Member m = member(st, friId);
				String note = m != null ? st.note(h.memId, m.memId) : set == null ? null : set.note;
				if (set != null || note != null) {
					Map<String, Object> r = new LinkedHashMap<>();
					r.put("ppId", set == null ? "0" : set.ppId);
					r.put("ppName", set == null ? "" : set.ppName);
					r.put("note", note == null ? "" : note);
					r.put("showphone", set != null && set.showPhone ? "1" : "0");
					r.put("notdisturb", set != null && set.notDisturb ? "1" : "0");
					result.add(r);
				}
			}
			return ContactOps.list(h, result);
		});
	}

	/** from's request to to, with the type-21 message (content = msg) that the caller delivers. */
	static State.Msg apply(State st, long from, long to, String msg) {
		synchronized (st) {
			st.addFriendReq(from, to);
			return st.addMessage(0, from, String.valueOf(to), msg == null ? "" : msg, "", standby1("21"), Collections.singleton(to));
		}
	}

	/** me accepts from's request: friends both ways and the type-22 message for from; null if there was no request. */
	static State.Msg accept(State st, long me, long from) {
		synchronized (st) {
			if (!st.takeFriendReq(from, me))
				return null;
			st.takeFriendReq(me, from);
			st.makeFriends(me, from);
			return st.addMessage(0, me, String.valueOf(from), "我通过了你的朋友验证请求，现在我们可以开始聊天了", "", standby1("22"), Collections.singleton(from));
		}
	}

	/** The member an id ("10000001") names, null for anything else. */
	static State.Member member(State st, String memId) {
		return memId != null && memId.matches("[0-9]{1,18}") ? st.member(Long.parseLong(memId)) : null;
	}

	private static String standby1(String type) {
		return StubServer.json(Collections.singletonMap("type", type));
	}

	/** A single-chat message that is pushed but not kept (it belongs to no conversation's history). */
	private static State.Msg live(State st, long sender, long receiver, String content, String standby1) {
		return new State.Msg(st.newMsgId(), System.currentTimeMillis(), 0, sender, String.valueOf(receiver), content, "", standby1);
	}
}
