// Replacement server (stand-in) for the app's servers: login by QR code on the web/PC, confirmed from the phone (server.md 2.8 "Account", 3.4 A).
package stubserver;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class QrLoginOps {
	/** The uuids handed to login pages: the member who confirmed it, 0 while it waits. */
	private final Map<String, Long> logins = new HashMap<>();

	static QrLoginOps register(StubServer s) {
		State st = s.state;
		QrLoginOps q = new QrLoginOps();
		// 网页扫码登录 (type QRWebLogin): memId is the current user's, password the stored one
		s.http.register("/apis/webPP/noLogin/memberLoginByQRCodeUUID", h -> {
			String id = h.str("memId");
			State.Member m = id != null && id.matches("[0-9]{1,18}") ? st.member(Long.parseLong(id)) : null;
			String[] r = q.confirm(st, m, h.str("password"), h.str("uuid"));
			return HttpCall.reply(Integer.parseInt(r[0]), r[1]);
		});
		// PC 扫码登录: username is the phone with its prefix
		s.tcp.register(TcpServer.APP_MEMBER, "LoginApp.MemberQRCodeLogin", c -> {
			String[] r = q.confirm(st, st.memberByPhone(c.str("username")), c.str("password"), c.str("uuid"));
			return "0".equals(r[0]) ? c.ok() : c.fail(Integer.parseInt(r[0]), r[1]);
		});
		return q;
	}

	/** A fresh uuid for a login page's QR code. */
	synchronized String issue() {
		String uuid = UUID.randomUUID().toString().replace("-", "");
		logins.put(uuid, 0L);
		return uuid;
	}

	/** The member whose phone confirmed the uuid, "" while it waits or when unknown. */
	synchronized String loginOf(String uuid) {
		Long m = logins.get(uuid);
		return m == null || m == 0 ? "" : String.valueOf(m);
	}

	/** {state, info}: the uuid is used once, by a member with the right password. */
	private String[] confirm(State st, State.Member m, String pwd, String uuid) {
		synchronized (st) {
			if (m == null)
				return new String[]{"-102", "用户不存在"};
			if (m.pwd == null || !m.pwd.equals(pwd))
				return new String[]{"2", "密码错误"};
		}
		synchronized (this) {
			Long at = uuid == null ? null : logins.get(uuid);
			if (at == null || at != 0)
				return new String[]{"-200", "二维码已失效"};
			logins.put(uuid, m.memId);
		}
		return new String[]{"0", "成功"};
	}
}
