// Replacement server (stand-in) for the app's servers: the contact and group lists the app syncs after login (server.md 3.4 B, C).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ContactOps {
	static void register(StubServer s) {
		State st = s.state;
		// 我的好友: RR and R at once; key (optional) filters on name, remark, memId, phone
		s.http.register("/apis/memberProxy/zb/api/friend/getMyContacts", h -> {
			String key = h.str("key");
			List<Object> result = new ArrayList<>();
			synchronized (st) {
				for (long f : st.friendsOf(h.memId).keySet()) {
					State.Member m = st.member(f);
					String note = st.note(h.memId, f) == null ? "" : st.note(h.memId, f);
					if (m != null && (key == null || key.isEmpty() || m.name.contains(key) || note.contains(key)
							|| String.valueOf(m.memId).contains(key) || m.phone.contains(key)))
						result.add(member(st, m, h.memId));
				}
			}
			return list(h, result);
		});
		// 我的群: the groups I am in (Group shape of server.md 3.3, never isGroup)
		s.http.register("/apis/memberProxy/zb/api/friend/allGroups", h -> {
			List<Object> result = new ArrayList<>();
			synchronized (st) {
				for (State.Group g : st.groupsOf(h.memId)) {
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("groupId", String.valueOf(g.id));
					m.put("groupName", g.name);
					m.put("name", g.name);
					m.put("avatar", g.avatar);
					m.put("createMemId", String.valueOf(g.admin));
					m.put("memId", String.valueOf(h.memId));
					String card = g.cards.get(h.memId);
					m.put("note", card == null ? "" : card);
					m.put("type", g.type);
					m.put("weight", 0);
					m.put("memNum", String.valueOf(g.members.size()));
					m.put("isMem", "1");
					m.put("acceptInform", true);
					m.put("isChange", false);
					result.add(m);
				}
			}
			return list(h, result);
		});
	}

	/** Member shape of server.md 3.3, as I (the asker) see them. */
	static Map<String, Object> member(State.Member m, String note) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("memId", String.valueOf(m.memId));
		r.put("name", m.name);
		r.put("avatar", m.avatar);
		r.put("phone", m.phone);
		r.put("sex", m.sex);
		r.put("addr", m.addr);
		r.put("email", m.email);
		r.put("qq", m.qq);
		r.put("wechat", m.wechat);
		r.put("signature", m.signature);
		r.put("note", note);
		r.put("sp", "0");
		r.put("s", "0");
		r.put("showp", "0");
		r.put("p", "0");
		r.put("ppId", "0");
		r.put("showPPId", "0");
		r.put("acptMsg", "");
		return r;
	}

	/**
	 * Member shape as the viewer sees them: note = the viewer's remark, sp = the viewer's special
	 * attention, s/p = whether they show the viewer their phone and which company card.
	 */
	static Map<String, Object> member(State st, State.Member m, long viewer) {
		Map<String, Object> r;
		synchronized (st) {
			String note = st.note(viewer, m.memId);
			r = member(m, note == null ? "" : note);
			r.put("sp", st.isSpAttent(viewer, m.memId) ? "1" : "0");
			State.FriendSet theirs = st.friendSetOf(m.memId, String.valueOf(viewer));
			String shown = theirs != null && theirs.showPhone ? "1" : "0";
			String pp = theirs != null ? theirs.ppId : "0";
			r.put("s", shown);
			r.put("showp", shown);
			r.put("p", pp);
			r.put("ppId", pp);
			r.put("showPPId", pp);
		}
		return r;
	}

	/** A list both where RR (result, error) and R (state, getList("result")) read it. */
	static Map<String, Object> list(HttpCall h, List<Object> result) {
		Map<String, Object> r = h.ok();
		r.put("result", result);
		r.put("total", result.size());
		r.put("perPage", "");
		return r;
	}
}
