// Replacement server (stand-in) for the app's servers: login, registration, codes and the account's HTTP calls (server.md 2.8 "Account", 3.4 A); the gateway's sign-in (encryptLogin) is a plain sign-in stand-in.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

final class AccountOps {
	static void register(StubServer s) {
		State st = s.state;
		// 登录: by phone ("+86..." as the zone picker joined it) or by memId
		s.tcp.register(TcpServer.APP_MEMBER, "LoginApp.memberLoginByPhone", c -> login(c, st, st.memberByPhone(c.str("phone"))));
		s.tcp.register(TcpServer.APP_MEMBER, "LoginApp.memberLogin", c -> {
			String id = c.str("memId");
			return login(c, st, id != null && id.matches("[0-9]{1,18}") ? st.member(Long.parseLong(id)) : null);
		});
		// 注册: a member without a password until the code is checked
		s.tcp.register(TcpServer.APP_MEMBER, "RegisterApp.regAdd", c -> {
			String phone = c.str("phone");
			if (phone == null || phone.isEmpty())
				return c.fail(-102, "手机号不能为空");
			State.Member m;
			synchronized (st) {
				m = st.memberByPhone(phone);
				if (m != null && m.pwd != null)
					return c.fail(1, "该手机号已被注册");
				if (m == null)
					m = st.newMember(phone);
				st.newCode(phone);
			}
			return c.ok(phoneAndId(m));
		});
		// 忘记密码: a code for an existing account
		s.tcp.register(TcpServer.APP_MEMBER, "RegisterApp.forgetPwd", c -> {
			State.Member m = st.memberByPhone(c.str("phone"));
			if (m == null)
				return c.fail(-102, "未找到此用户");
			st.newCode(m.phone);
			return c.ok(phoneAndId(m));
		});
		// 重新获取验证码
		s.tcp.register(TcpServer.APP_MEMBER, "RegisterApp.sendPhoneValidNum", c -> {
			State.Member m = st.memberByPhone(c.str("phone"));
			if (m == null)
				return c.fail(-102, "未找到此用户");
			st.newCode(m.phone);
			return c.ok();
		});
		// 验证码+设置密码: registration, forgotten and changed password; logs the member in
		s.tcp.register(TcpServer.APP_MEMBER, "RegisterApp.phoneNumValidSetPwd", c -> {
			String id = c.str("memId"), pwd = c.str("pwd");
			State.Member m = id != null && id.matches("[0-9]{1,18}") ? st.member(Long.parseLong(id)) : null;
			if (m == null)
				return c.fail(-102, "未找到此用户");
			if (pwd == null || pwd.isEmpty())
				return c.fail(-102, "密码不能为空");
			switch (st.checkCode(m.phone, c.str("validNum"))) {
				case 4:
					return c.fail(4, "验证码已过期");
				case 5:
					return c.fail(5, "验证码错误");
			}
			synchronized (st) {
				m.pwd = pwd;
			}
			String token = st.newToken(m.memId);
			c.conn.memId = m.memId;
			Map<String, Object> p = new LinkedHashMap<>();
			p.put("memId", String.valueOf(m.memId));
			p.put("token", token);
			return c.ok(p);
		});
		// 个人资料: key name/email/addr/sex/avatar (avatar: a full URL)
		s.tcp.register(TcpServer.APP_MEMBER, "memberApp.SetMemberInfo", c -> {
			State.Member m = c.memId() == null ? null : st.member(c.memId());
			if (m == null)
				return c.needLogin();
			String key = c.str("key"), value = c.str("value");
			if (value == null)
				return c.fail(-102, "操作失败");
			synchronized (st) {
				if ("name".equals(key))
					m.name = value;
				else if ("email".equals(key))
					m.email = value;
				else if ("addr".equals(key))
					m.addr = value;
				else if ("avatar".equals(key))
					m.avatar = value;
				else if ("sex".equals(key) && value.matches("-?[0-9]{1,9}"))
					m.sex = Integer.parseInt(value);
				else
					return c.fail(-102, "操作失败");
			}
			return c.ok();
		});

		// 修改密码 (after phoneNumValidSetPwd): open, because the app sends it before storing the new token
		s.http.registerOpen("/apis/contacts/general/tMember/updatePassword", h -> {
			State.Member m = h.memId == null ? null : st.member(h.memId);
			if (m == null)
				return HttpCall.reply(999, "需要登录");
			String pwd = h.str("pwd");
			if (pwd == null || pwd.isEmpty() || !pwd.equals(h.str("rePwd")))
				return HttpCall.reply(-102, "两次密码不一致");
			synchronized (st) {
				m.pwd = pwd;
			}
			return h.ok();
		});
		// 注销帐号: only one's own; a later login fails
		s.http.register("/apis/contacts/general/tMember/deleteData", h -> {
			if (!String.valueOf(h.memId).equals(h.str("id")))
				return HttpCall.reply(-102, "操作失败");
			st.deleteMember(h.memId);
			return h.ok();
		});
		s.http.register("/apis/memberProxy/zb/api/member/UpdateNotifyToken", h -> {
			String t = h.str("newToken");
			if (t == null || t.isEmpty())
				return HttpCall.reply(-102, "操作失败");
			synchronized (st) {
				st.member(h.memId).notifyTokens.add(t);
			}
			return h.ok();
		});
		// sent after logout and after deleteData, with a token that may be gone: never 401
		s.http.registerOpen("/apis/memberProxy/zb/api/member/DeleteNotifyToken", h -> {
			String id = h.str("userId");
			State.Member m = id != null && id.matches("[0-9]{1,18}") ? st.member(Long.parseLong(id)) : null;
			if (m != null)
				synchronized (st) {
					m.notifyTokens.remove(h.str("oldToken"));
				}
			return h.ok();
		});
		s.http.register("/apis/seakoonLog/seakoonLogApp/saveAppLog", h -> {
			st.appLog(h.req);
			return h.ok();
		});
		// sign-in stand-in, the gateway's "other token": the RSA-encrypted credentials can't be read without the private key, so any given ones get a token
		s.http.register("/gateway-service/auth/encryptLogin", h -> {
			Map<String, Object> r = new LinkedHashMap<>();
			boolean given = h.str("userName") != null && h.str("password") != null;
			r.put("code", given ? 200 : 400);
			r.put("msg", given ? "成功" : "参数错误");
			Map<String, Object> p = new LinkedHashMap<>();
			if (given)
				p.put("token", UUID.randomUUID().toString().replace("-", ""));
			r.put("params", p);
			return r;
		});
	}

	/** Checks the password, opens a session on this link and answers with the member (LoginActivity.Me). */
	private static Map<String, Object> login(TcpCall c, State st, State.Member m) {
		if (m == null)
			return c.fail(-102, "用户不存在");
		Map<String, Object> p = new LinkedHashMap<>();
		synchronized (st) {
			if (m.pwd == null)
				return c.fail(7, "未设置密码");
			if (!m.pwd.equals(c.str("pwd")))
				return c.fail(2, "密码错误");
			p.put("memId", String.valueOf(m.memId));
			p.put("phone", m.phone);
			p.put("name", m.name);
			p.put("avatar", m.avatar);
			p.put("sex", String.valueOf(m.sex));
			p.put("addr", m.addr);
			p.put("email", m.email);
			p.put("qq", m.qq);
			p.put("wechat", m.wechat);
			p.put("signature", m.signature);
		}
		p.put("token", st.newToken(m.memId));
		c.conn.memId = m.memId;
		return c.ok(p);
	}

	private static Map<String, Object> phoneAndId(State.Member m) {
		Map<String, Object> p = new LinkedHashMap<>();
		p.put("phone", m.phone);
		p.put("memId", String.valueOf(m.memId));
		return p;
	}
}
