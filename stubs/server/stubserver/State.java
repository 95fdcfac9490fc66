// Replacement server (stand-in) for the app's servers: the state it keeps in memory (members, sessions, codes, links, groups, messages, OSS objects).
package stubserver;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class State {
	/** OSS buckets: attachments, and the chat's pictures, voice and files (server.md 5.1). */
	static final List<String> BUCKETS = Arrays.asList("attachmentpublic", "seakoonchat");
	/** How long an SMS code stays valid (server.md 2.8 regAdd). */
	static final long CODE_TTL_MS = 5 * 60 * 1000;

	/** An account; pwd is null while a registration waits for its code. */
	static final class Member {
		final long memId;
		final String phone;
		String pwd;
		String name, avatar = "", email = "", addr = "", qq = "", wechat = "", signature = "";
		int sex;
		/** Vendor push tokens (UpdateNotifyToken). */
		final Set<String> notifyTokens = new LinkedHashSet<>();

		Member(long memId, String phone) {
			this.memId = memId;
			this.phone = phone;
			this.name = String.valueOf(memId);
		}
	}

	/** A group chat: admin = createMemId, cards = the members' card names in it. */
	static final class Group {
		final long id;
		String name, avatar = "", type = "0";
		long admin;
		final Set<Long> members = new LinkedHashSet<>();
		final Map<Long, String> cards = new HashMap<>();
		/** Per member: top and do-not-disturb (normalGroupSet). */
		final Set<Long> top = new HashSet<>(), notDisturb = new HashSet<>();
		/** Notices sent before this time (ms) are cleared (cleanNotice). */
		long noticeCleared;

		Group(long id) {
			this.id = id;
		}
	}

	/**
	 * A chat message (server.md 4.2): msgType 0 single, 1 group; receiver is the memId or the group
	 * id; pending holds the recipients it has not reached yet (server.md 4.4).
	 */
	static final class Msg {
		final String msgId;
		final long time;
		final int msgType;
		final long sender;
		final String receiver;
		final String content, at, standby1;
		final Set<Long> pending = new LinkedHashSet<>();

		Msg(String msgId, long time, int msgType, long sender, String receiver, String content, String at, String standby1) {
			this.msgId = msgId;
			this.time = time;
			this.msgType = msgType;
			this.sender = sender;
			this.receiver = receiver;
			this.content = content;
			this.at = at;
			this.standby1 = standby1;
		}
	}

	/** What an owner set for a member, or for a phone number (server.md 2.8 friendSet, editNoteName). */
	static final class FriendSet {
		boolean top, notDisturb, showPhone;
		String ppId = "0", ppName = "", note;
	}

	/** A special-attention row: a member, or a phone-only contact (memId null). */
	static final class SpAttent {
		final Long memId;
		final String phone;
		final String name;

		SpAttent(Long memId, String phone, String name) {
			this.memId = memId;
			this.phone = phone;
			this.name = name;
		}
	}

	/** A company with its org chart (server.md 3.3 Department, Employee; 3.4 D). */
	static final class Company {
		final long ppId;
		String name = "", addr = "", website = "", tel = "", verified = "2";

		Company(long ppId) {
			this.ppId = ppId;
		}
	}

	/** A department; parentId -1 is the top level; its manager is the member with managerPhone. */
	static final class Dept {
		final long id, ppId, parentId;
		final String name;
		String managerPhone;

		Dept(long id, long ppId, long parentId, String name) {
			this.id = id;
			this.ppId = ppId;
			this.parentId = parentId;
			this.name = name;
		}
	}

	/** A company's person (tPubActColleague): type 1 employee, 2 follower, 3 external contact; the member is the one with this phone. */
	static final class Colleague {
		final long id, ppId, deptId;
		final int type;
		final String phone;
		String name, jobLevel = "", tel = "";

		Colleague(long id, long ppId, long deptId, int type, String phone) {
			this.id = id;
			this.ppId = ppId;
			this.deptId = deptId;
			this.type = type;
			this.phone = phone;
		}
	}

	private static final class Code {
		final String code;
		long expires;

		Code(String code, long expires) {
			this.code = code;
			this.expires = expires;
		}
	}

	private final SecureRandom random = new SecureRandom();
	private long nextMemId = 10000001;
	private final Map<Long, Member> members = new LinkedHashMap<>();
	/** owner -> (friend -> owner's remark for the friend) */
	private final Map<Long, Map<Long, String>> friends = new HashMap<>();
	private final Map<Long, Group> groups = new LinkedHashMap<>();
	private final Map<String, Code> codes = new HashMap<>();
	private final List<Map<String, Object>> appLogs = new ArrayList<>();
	private final Map<String, Long> tokens = new HashMap<>();
	private final Set<Conn> conns = new LinkedHashSet<>();
	private final Map<String, byte[]> objects = new HashMap<>();
	private final List<Msg> messages = new ArrayList<>();
	private long lastMsgTime;
	/** target -> the members whose friend request waits for the target */
	private final Map<Long, Set<Long>> friendReqs = new HashMap<>();
	/** owner -> (memId or phone -> what the owner set for them) */
	private final Map<Long, Map<String, FriendSet>> friendSets = new HashMap<>();
	/** owner -> (memId or phone -> special-attention row) */
	private final Map<Long, Map<String, SpAttent>> spAttents = new HashMap<>();
	private final Map<Long, Company> companies = new LinkedHashMap<>();
	private final List<Dept> depts = new ArrayList<>();
	private final List<Colleague> colleagues = new ArrayList<>();
	private long nextColleagueId = 1;
	/** recipient -> misc items not yet fetched (server.md 4.5) */
	private final Map<Long, List<Map<String, Object>>> miscs = new HashMap<>();

	/** A member with a password, as registration leaves one; returns the memId. */
	synchronized long addMember(String phone, String pwd, String name) {
		if (memberByPhone(phone) != null)
			throw new IllegalStateException(phone + " already registered");
		Member m = newMember(phone);
		m.pwd = pwd;
		if (name != null)
			m.name = name;
		return m.memId;
	}

	synchronized Member newMember(String phone) {
		Member m = new Member(nextMemId++, phone);
		members.put(m.memId, m);
		return m;
	}

	synchronized Member member(long memId) {
		return members.get(memId);
	}

	synchronized Member memberByPhone(String phone) {
		for (Member m : members.values())
			if (m.phone.equals(phone))
				return m;
		return null;
	}

	/** Removes the account with its sessions, codes, friendships and group places. */
	synchronized void deleteMember(long memId) {
		Member m = members.remove(memId);
		if (m == null)
			return;
		codes.remove(m.phone);
		revokeTokens(memId);
		miscs.remove(memId);
		friends.remove(memId);
		for (Map<Long, String> f : friends.values())
			f.remove(memId);
		friendReqs.remove(memId);
		for (Set<Long> r : friendReqs.values())
			r.remove(memId);
		friendSets.remove(memId);
		for (Map<String, FriendSet> f : friendSets.values())
			f.remove(String.valueOf(memId));
		spAttents.remove(memId);
		for (Map<String, SpAttent> a : spAttents.values())
			a.remove(String.valueOf(memId));
		colleagues.removeIf(c -> c.phone.equals(m.phone));
		for (Iterator<Group> it = groups.values().iterator(); it.hasNext(); ) {
			Group g = it.next();
			g.members.remove(memId);
			g.cards.remove(memId);
			if (g.members.isEmpty())
				it.remove();
			else if (g.admin == memId)
				g.admin = g.members.iterator().next();
		}
	}

	/** My friends with my remark for each. */
	synchronized Map<Long, String> friendsOf(long memId) {
		Map<Long, String> f = friends.get(memId);
		return f == null ? new LinkedHashMap<Long, String>() : new LinkedHashMap<>(f);
	}

	synchronized Group group(long id) {
		return groups.get(id);
	}

	/** A group with its admin as first member; returns its id. */
	synchronized long addGroup(String name, long admin, List<Long> others) {
		Group g = new Group(groups.isEmpty() ? 1 : Collections.max(groups.keySet()) + 1);
		g.name = name;
		g.admin = admin;
		g.members.add(admin);
		g.members.addAll(others);
		groups.put(g.id, g);
		return g.id;
	}

	/** Makes a and b friends both ways (no remark). */
	synchronized void makeFriends(long a, long b) {
		friendLinks(a).put(b, null);
		friendLinks(b).put(a, null);
	}

	private Map<Long, String> friendLinks(long memId) {
		Map<Long, String> f = friends.get(memId);
		if (f == null)
			friends.put(memId, f = new LinkedHashMap<>());
		return f;
	}

	synchronized boolean areFriends(long a, long b) {
		Map<Long, String> f = friends.get(a);
		return f != null && f.containsKey(b);
	}

	/** Ends the friendship both ways; false if there was none. */
	synchronized boolean unfriend(long a, long b) {
		boolean was = areFriends(a, b);
		friendLinks(a).remove(b);
		friendLinks(b).remove(a);
		return was;
	}

	/** from asks to to be friends (a repeated request replaces the earlier one). */
	synchronized void addFriendReq(long from, long to) {
		friendReqs.computeIfAbsent(to, k -> new LinkedHashSet<>()).add(from);
	}

	/** Removes from's request to to; false if there was none. */
	synchronized boolean takeFriendReq(long from, long to) {
		Set<Long> r = friendReqs.get(to);
		return r != null && r.remove(from);
	}

	/** The owner's settings for other (a memId or a phone), created empty on first use. */
	synchronized FriendSet friendSet(long owner, String other) {
		return friendSets.computeIfAbsent(owner, k -> new HashMap<>()).computeIfAbsent(other, k -> new FriendSet());
	}

	/** The owner's settings for other, null if none were made. */
	synchronized FriendSet friendSetOf(long owner, String other) {
		Map<String, FriendSet> f = friendSets.get(owner);
		return f == null ? null : f.get(other);
	}

	/** The owner's remark for a member: the friend list's, else one set while not friends. */
	synchronized String note(long owner, long memId) {
		Map<Long, String> f = friends.get(owner);
		if (f != null && f.get(memId) != null)
			return f.get(memId);
		FriendSet s = friendSetOf(owner, String.valueOf(memId));
		return s == null ? null : s.note;
	}

	synchronized void setNote(long owner, long memId, String note) {
		if (areFriends(owner, memId))
			friendLinks(owner).put(memId, note);
		friendSet(owner, String.valueOf(memId)).note = note;
	}

	/** Adds a row keyed by the member's id, or by the phone for a phone-only row. */
	synchronized void spAttent(long owner, SpAttent row) {
		spAttents.computeIfAbsent(owner, k -> new LinkedHashMap<>()).put(row.memId != null ? String.valueOf(row.memId) : row.phone, row);
	}

	/** key: a memId or a phone; false if there was no such row. */
	synchronized boolean unSpAttent(long owner, String key) {
		Map<String, SpAttent> a = spAttents.get(owner);
		return a != null && a.remove(key) != null;
	}

	synchronized List<SpAttent> spAttentsOf(long owner) {
		return new ArrayList<>(spAttents.getOrDefault(owner, new LinkedHashMap<String, SpAttent>()).values());
	}

	synchronized boolean isSpAttent(long owner, long memId) {
		Map<String, SpAttent> a = spAttents.get(owner);
		return a != null && a.containsKey(String.valueOf(memId));
	}

	synchronized Company company(long ppId) {
		return companies.computeIfAbsent(ppId, Company::new);
	}

	synchronized List<Company> companies() {
		return new ArrayList<>(companies.values());
	}

	synchronized Company companyOrNull(long ppId) {
		return companies.get(ppId);
	}

	synchronized void addDept(Dept d) {
		depts.add(d);
	}

	/** The departments directly under parentId (-1: the top level). */
	synchronized List<Dept> deptsOf(long ppId, long parentId) {
		List<Dept> out = new ArrayList<>();
		for (Dept d : depts)
			if (d.ppId == ppId && d.parentId == parentId)
				out.add(d);
		return out;
	}

	synchronized Dept dept(long ppId, long id) {
		for (Dept d : depts)
			if (d.ppId == ppId && d.id == id)
				return d;
		return null;
	}

	/** A person of the company; name null: the member's own name at query time. */
	synchronized Colleague addColleague(long ppId, long deptId, int type, String phone, String name) {
		Colleague c = new Colleague(nextColleagueId++, ppId, deptId, type, phone);
		c.name = name;
		colleagues.add(c);
		return c;
	}

	/** Removes the person row with this id; false if there is none. */
	synchronized boolean removeColleague(long id) {
		return colleagues.removeIf(c -> c.id == id);
	}

	/** The company's people of one type, in the order they were added. */
	synchronized List<Colleague> colleaguesOf(long ppId, int type) {
		List<Colleague> out = new ArrayList<>();
		for (Colleague c : colleagues)
			if (c.ppId == ppId && c.type == type)
				out.add(c);
		return out;
	}

	synchronized List<Group> groupsOf(long memId) {
		List<Group> out = new ArrayList<>();
		for (Group g : groups.values())
			if (g.members.contains(memId))
				out.add(g);
		return out;
	}

	/** A fresh 6-digit code for the phone, valid CODE_TTL_MS ("sent": there is no SMS here). */
	synchronized String newCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, new Code(code, System.currentTimeMillis() + CODE_TTL_MS));
		System.out.println("stub sms: code " + code + " for " + phone);
		return code;
	}

	/** 0 and the code is used up; 4 none or expired; 5 wrong (server.md 0). */
	synchronized int checkCode(String phone, String code) {
		Code c = codes.get(phone);
		if (c == null || c.expires < System.currentTimeMillis())
			return 4;
		if (!c.code.equals(code))
			return 5;
		codes.remove(phone);
		return 0;
	}

	/** The code last generated for the phone (what the SMS would have carried), null if none. */
	synchronized String lastCode(String phone) {
		Code c = codes.get(phone);
		return c == null ? null : c.code;
	}

	/** Lets the phone's code run out now. */
	synchronized void expireCode(String phone) {
		Code c = codes.get(phone);
		if (c != null)
			c.expires = System.currentTimeMillis() - 1;
	}

	synchronized void appLog(Map<String, Object> entry) {
		appLogs.add(entry);
	}

	synchronized String newToken(long memId) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, memId);
		return t;
	}

	synchronized Long memberOf(String token) {
		return token == null ? null : tokens.get(token);
	}

	/** Ends every session of the member: its tokens stop working and its links are unbound. */
	synchronized void revokeTokens(long memId) {
		tokens.values().removeIf(id -> id == memId);
		for (Conn c : connsOf(memId))
			c.memId = null;
	}

	synchronized void addConn(Conn c) {
		conns.add(c);
	}

	synchronized void removeConn(Conn c) {
		conns.remove(c);
	}

	synchronized List<Conn> conns() {
		return new ArrayList<>(conns);
	}

	/** The links bound to a member, for pushes. */
	synchronized List<Conn> connsOf(long memId) {
		List<Conn> out = new ArrayList<>();
		for (Conn c : conns)
			if (c.memId != null && c.memId == memId)
				out.add(c);
		return out;
	}

	/**
	 * Stores a message under a new msgId: the time in ms, strictly above every earlier one, as
	 * "yyyy-MM-dd HH:mm:ss.SSS" (server.md 0); pending = its recipients.
	 */
	synchronized Msg addMessage(int msgType, long sender, String receiver, String content, String at, String standby1, Collection<Long> recipients) {
		String msgId = newMsgId();
		Msg m = new Msg(msgId, lastMsgTime, msgType, sender, receiver, content, at, standby1);
		m.pending.addAll(recipients);
		messages.add(m);
		return m;
	}

	/**
	 * One conversation of a member, newest first: msgType 0 with the member id2, 1 the group id2, 2 from the company id2;
	 * time in [from, before), at most limit.
	 */
	synchronized List<Msg> conversation(long me, int msgType, String id2, long from, long before, int limit) {
		List<Msg> out = new ArrayList<>();
		String self = String.valueOf(me);
		for (int i = messages.size() - 1; i >= 0 && out.size() < limit; i--) {
			Msg m = messages.get(i);
			if (m.msgType != msgType || m.time >= before || m.time < from)
				continue;
			if (msgType == 1 ? m.receiver.equals(id2)
					: (m.sender == me && m.receiver.equals(id2)) || (String.valueOf(m.sender).equals(id2) && m.receiver.equals(self)))
				out.add(m);
		}
		return out;
	}

	/** A msgId not yet handed out (also for pushes that are not stored, e.g. "rcved"). */
	synchronized String newMsgId() {
		lastMsgTime = Math.max(System.currentTimeMillis(), lastMsgTime + 1);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(lastMsgTime));
	}

	synchronized Msg message(String msgId) {
		for (Msg m : messages)
			if (m.msgId.equals(msgId))
				return m;
		return null;
	}

	/** The messages that still wait for the member (unread, server.md 4.4), oldest first. */
	synchronized List<Msg> pendingOf(long memId) {
		List<Msg> out = new ArrayList<>();
		for (Msg m : messages)
			if (m.pending.contains(memId))
				out.add(m);
		return out;
	}

	/** A misc item (e.g. type 101 @-mention) for the member's next getUnreadMiscs. */
	synchronized void addMisc(long memId, Map<String, Object> item) {
		miscs.computeIfAbsent(memId, k -> new ArrayList<>()).add(item);
	}

	synchronized List<Map<String, Object>> miscsOf(long memId) {
		return new ArrayList<>(miscs.getOrDefault(memId, new ArrayList<Map<String, Object>>()));
	}

	/** Returns the member's misc items and clears them. */
	synchronized List<Map<String, Object>> takeMiscs(long memId) {
		List<Map<String, Object>> out = miscs.remove(memId);
		return out == null ? new ArrayList<Map<String, Object>>() : out;
	}

	/** Clears the group's notice: every notice sent so far. */
	synchronized void clearNotice(Group g) {
		newMsgId();
		g.noticeCleared = lastMsgTime;
	}

	/** The group's current notice: its newest "notice=" message not cleared, or null. */
	synchronized Msg lastNotice(Group g) {
		for (int i = messages.size() - 1; i >= 0; i--) {
			Msg m = messages.get(i);
			if (m.time < g.noticeCleared)
				return null;
			if (m.msgType == 1 && m.receiver.equals(String.valueOf(g.id)) && m.content.startsWith("notice="))
				return m;
		}
		return null;
	}

	/** The member has this message now. */
	synchronized void delivered(long memId, String msgId) {
		for (Msg m : messages)
			if (m.msgId.equals(msgId))
				m.pending.remove(memId);
	}

	/** The messages that reached, or wait for, the member, oldest first. */
	synchronized List<Msg> messagesFor(long memId) {
		List<Msg> out = new ArrayList<>();
		for (Msg m : messages)
			if (m.sender != memId && (m.msgType == 1 ? groups.containsKey(Long.parseLong(m.receiver))
					&& groups.get(Long.parseLong(m.receiver)).members.contains(memId) : m.receiver.equals(String.valueOf(memId))))
				out.add(m);
		return out;
	}

	synchronized void putObject(String bucket, String name, byte[] data) {
		objects.put(key(bucket, name), data);
	}

	synchronized byte[] object(String bucket, String name) {
		return objects.get(key(bucket, name));
	}

	private static String key(String bucket, String name) {
		return bucket + "/" + name;
	}
}
