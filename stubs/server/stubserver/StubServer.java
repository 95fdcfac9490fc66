// Replacement server (stand-in) for the app's servers: one TCP and one HTTP port on 127.0.0.1, state in memory.
package stubserver;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Start in-process with start(0, 0) (free ports) or shared(), or on its own with main [tcpPort httpPort].
 * The app finds it through the system property robot.server = setting().
 */
public final class StubServer {
	static final ObjectMapper JSON = new ObjectMapper();

	final State state = new State();
	final TcpServer tcp = new TcpServer(this);
	final HttpFront http = new HttpFront(this);
	final RobotOps robot;
	final AlertOps alerts;
	final ApprovalOps approvals;
	private int[] ports;
	private final QrLoginOps qrLogin;
	private final AttendanceOps attendance;
	private static StubServer shared;

	public StubServer() {
		BaseOps.register(this);
		AccountOps.register(this);
		ContactOps.register(this);
		MessageOps.register(this);
		FriendOps.register(this);
		DirectoryOps.register(this);
		CompanyOps.register(this);
		UnreadOps.register(this);
		ModuleOps.register(this);
		BillingOps.register(this);
		GroupOps.register(this);
		ProfileOps.register(this);
		qrLogin = QrLoginOps.register(this);
		attendance = AttendanceOps.register(this);
		robot = RobotOps.register(this);
		alerts = new AlertOps(this);
		approvals = ApprovalOps.register(this);
	}

	/** Binds both listeners (0 = a free port); returns {tcpPort, httpPort}. */
	public synchronized int[] start(int tcpPort, int httpPort) throws IOException {
		ports = new int[]{tcp.start(tcpPort), http.start(httpPort)};
		return ports;
	}

	public synchronized void stop() throws IOException {
		tcp.close();
		http.close();
	}

	/** The value of the app's setting robot.server that points it here: "127.0.0.1:tcpPort:httpPort". */
	public String setting() {
		return "127.0.0.1:" + ports[0] + ":" + ports[1];
	}

	/**
	 * One server per test JVM on free ports, with robot.server set to it; returns that setting. It
	 * lives in the system class loader, so every Robolectric sandbox shares it. Call it before the
	 * app's classes initialise (e.g. in @BeforeClass): their static addresses are read once.
	 */
	public static synchronized String shared() throws Exception {
		if (onSystem())
			return (String) system("shared");
		if (shared == null) {
			shared = new StubServer();
			shared.start(0, 0);
			System.setProperty("robot.server", shared.setting());
		}
		return shared.setting();
	}

	/** For tests: an account with a password on the shared server (accounts otherwise come from registration); returns its memId. */
	public static String addMember(String phone, String pwd, String name) throws Exception {
		if (onSystem())
			return (String) system("addMember", phone, pwd, name);
		shared();
		return String.valueOf(shared.state.addMember(phone, pwd, name));
	}

	/** For tests: a session for the member as a login opens one; returns its token. */
	public static String token(String memId) throws Exception {
		if (onSystem())
			return (String) system("token", memId);
		shared();
		return shared.state.newToken(Long.parseLong(memId));
	}

	/** For tests: the SMS code the shared server last generated for the phone ("+86..."), null if none. */
	public static String lastCode(String phone) throws Exception {
		if (onSystem())
			return (String) system("lastCode", phone);
		shared();
		return shared.state.lastCode(phone);
	}

	/** For tests: the phone's code expires now. */
	public static void expireCode(String phone) throws Exception {
		if (onSystem()) {
			system("expireCode", phone);
			return;
		}
		shared();
		shared.state.expireCode(phone);
	}

	/** For tests: the member's sessions end (its next request is answered 999 / 401). */
	public static void revokeTokens(String memId) throws Exception {
		if (onSystem()) {
			system("revokeTokens", memId);
			return;
		}
		shared();
		shared.state.revokeTokens(Long.parseLong(memId));
	}

	/** For tests: a and b become friends. */
	public static void makeFriends(String a, String b) throws Exception {
		if (onSystem()) {
			system("makeFriends", a, b);
			return;
		}
		shared();
		shared.state.makeFriends(Long.parseLong(a), Long.parseLong(b));
	}

	/** For tests: a group of the admin and the members ("id1|id2"); returns its id. */
	public static String addGroup(String name, String admin, String members) throws Exception {
		if (onSystem())
			return (String) system("addGroup", name, admin, members);
		shared();
		List<Long> others = new ArrayList<>();
		for (String m : members.split("\\|"))
			if (!m.isEmpty())
				others.add(Long.parseLong(m));
		return String.valueOf(shared.state.addGroup(name, Long.parseLong(admin), others));
	}

	/** For tests: the member sends a text (type "0" single, "1" group) as ChatSendMsg does; returns its msgId. */
	public static String sendAs(String memId, String type, String recver, String content) throws Exception {
		if (onSystem())
			return (String) system("sendAs", memId, type, recver, content);
		shared();
		State st = shared.state;
		List<Long> to = new ArrayList<>();
		if ("1".equals(type)) {
			to.addAll(st.group(Long.parseLong(recver)).members);
			to.remove(Long.valueOf(memId));
		} else {
			to.add(Long.parseLong(recver));
		}
		State.Msg m = st.addMessage(Integer.parseInt(type), Long.parseLong(memId), recver, content, "", null, to);
		MessageOps.deliver(st, m);
		return m.msgId;
	}

	/** For tests: the texts that reached, or wait for, the member, oldest first, one a line. */
	public static String inbox(String memId) throws Exception {
		if (onSystem())
			return (String) system("inbox", memId);
		shared();
		StringBuilder b = new StringBuilder();
		for (State.Msg m : shared.state.messagesFor(Long.parseLong(memId)))
			b.append(m.content).append('\n');
		return b.toString();
	}

	/** For tests: from sends to a friend request as applyToFri does (to gets a type-21 message). */
	public static void applyFriend(String from, String to, String msg) throws Exception {
		if (onSystem()) {
			system("applyFriend", from, to, msg);
			return;
		}
		shared();
		MessageOps.deliver(shared.state, FriendOps.apply(shared.state, Long.parseLong(from), Long.parseLong(to), msg));
	}

	/** For tests: me accepts from's request as addfri does (from gets a type-22 message); false if there was none. */
	public static boolean acceptFriend(String me, String from) throws Exception {
		if (onSystem())
			return (Boolean) system("acceptFriend", me, from);
		shared();
		State.Msg m = FriendOps.accept(shared.state, Long.parseLong(me), Long.parseLong(from));
		if (m != null)
			MessageOps.deliver(shared.state, m);
		return m != null;
	}

	/** For tests: the member's friends as "memId=remark" (remark empty if none), comma separated. */
	public static String friends(String memId) throws Exception {
		if (onSystem())
			return (String) system("friends", memId);
		shared();
		StringBuilder b = new StringBuilder();
		long me = Long.parseLong(memId);
		for (long f : shared.state.friendsOf(me).keySet()) {
			String note = shared.state.note(me, f);
			b.append(b.length() == 0 ? "" : ",").append(f).append('=').append(note == null ? "" : note);
		}
		return b.toString();
	}

	/** For tests: the member becomes an employee (type "1"), follower ("2") or external contact ("3") of the company, in deptId. */
	public static void addColleague(String ppId, String deptId, String memId, String type) throws Exception {
		if (onSystem()) {
			system("addColleague", ppId, deptId, memId, type);
			return;
		}
		shared();
		shared.state.addColleague(Long.parseLong(ppId), Long.parseLong(deptId), Integer.parseInt(type), shared.state.member(Long.parseLong(memId)).phone, null);
	}

	/** For tests: the texts still waiting for the member (not yet delivered to them), oldest first, one a line. */
	public static String waiting(String memId) throws Exception {
		if (onSystem())
			return (String) system("waiting", memId);
		shared();
		StringBuilder b = new StringBuilder();
		for (State.Msg m : shared.state.pendingOf(Long.parseLong(memId)))
			b.append(m.content).append('\n');
		return b.toString();
	}

	/** For tests: the group as "name|admin|member,member,...", "" once dismissed or unknown. */
	public static String group(String groupId) throws Exception {
		if (onSystem())
			return (String) system("group", groupId);
		shared();
		State st = shared.state;
		synchronized (st) {
			State.Group g = st.group(Long.parseLong(groupId));
			if (g == null || g.members.isEmpty())
				return "";
			StringBuilder b = new StringBuilder(g.name).append('|').append(g.admin).append('|');
			for (long m : g.members)
				b.append(m).append(',');
			return b.substring(0, b.length() - 1);
		}
	}

	/** For tests: the stored message msgId goes to the member's links once more (a push repeated after a lost receipt). */
	public static void pushAgain(String memId, String msgId) throws Exception {
		if (onSystem()) {
			system("pushAgain", memId, msgId);
			return;
		}
		shared();
		UnreadOps.push(shared.state, MessageOps.json(shared.state, shared.state.message(msgId), Long.parseLong(memId)), Long.parseLong(memId), null);
	}

	/** For tests: a uuid for a QR login page, as the server hands it out. */
	public static String qrLoginUuid() throws Exception {
		if (onSystem())
			return (String) system("qrLoginUuid");
		shared();
		return shared.qrLogin.issue();
	}

	/** For tests: the memId whose phone confirmed the QR login uuid, "" while it waits. */
	public static String qrLoginOf(String uuid) throws Exception {
		if (onSystem())
			return (String) system("qrLoginOf", uuid);
		shared();
		return shared.qrLogin.loginOf(uuid);
	}

	/** For tests: the member's attendance day records (with their field trails) as JSON. */
	public static String attendance(String memId) throws Exception {
		if (onSystem())
			return (String) system("attendance", memId);
		shared();
		return json(shared.attendance.recordsOf(Long.parseLong(memId)));
	}

	/** For tests: company ppId's alert record of this type (fixture work-alerts.json) is pushed to the member; returns its msgId, null if the company has none. */
	public static String pushAlert(String memId, String ppId, String type) throws Exception {
		if (onSystem())
			return (String) system("pushAlert", memId, ppId, type);
		shared();
		return shared.alerts.push(Long.parseLong(memId), ppId, type);
	}

	/** For tests: the status of shift siId of company ppId ("5" once confirmed), null if unknown. */
	public static String shiftStatus(String ppId, String siId) throws Exception {
		if (onSystem())
			return (String) system("shiftStatus", ppId, siId);
		shared();
		return shared.alerts.shiftStatus(ppId, siId);
	}

	/** For tests: the member holds role roleId of company ppId (cloud-companies.json names the roles a flow asks for). */
	public static void addRoleMember(String ppId, String roleId, String memId) throws Exception {
		if (onSystem()) {
			system("addRoleMember", ppId, roleId, memId);
			return;
		}
		shared();
		shared.approvals.addRoleMember(Long.parseLong(ppId), roleId, Long.parseLong(memId));
	}

	/** True in a Robolectric sandbox: the shared server lives in the system class loader's copy. */
	private static boolean onSystem() {
		return StubServer.class.getClassLoader() != ClassLoader.getSystemClassLoader();
	}

	private static Object system(String method, String... args) throws Exception {
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		return ClassLoader.getSystemClassLoader().loadClass(StubServer.class.getName()).getMethod(method, types).invoke(null, (Object[]) args);
	}

	static String json(Object o) {
		try {
			return JSON.writeValueAsString(o);
		} catch (JsonProcessingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws Exception {
		StubServer s = new StubServer();
		s.start(args.length > 0 ? Integer.parseInt(args[0]) : 1976, args.length > 1 ? Integer.parseInt(args[1]) : 8976);
		System.out.println("stub server up: -Drobot.server=" + s.setting());
		Thread.currentThread().join();
	}

	/** For tests: the company chat lines the member's devices reported (notifyComMsg) as "ppId|mId|isAsk|content", oldest first, one a line. */
	public static String comChat(String memId) throws Exception {
		if (onSystem())
			return (String) system("comChat", memId);
		shared();
		return shared.robot.lines(Long.parseLong(memId));
	}
}
