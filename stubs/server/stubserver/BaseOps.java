// Replacement server (stand-in) for the app's servers: the link-level operations (heartbeat, logout).
package stubserver;

final class BaseOps {
	static void register(StubServer s) {
		// 心跳: any reply keeps the app's link alive; answered without a login too
		s.tcp.register(TcpServer.APP_MEMBER, "RegisterApp.keepOnline", c -> c.ok());
		// 退出登录: the link gets no more of this member's pushes; the token stays valid (server.md 2.6)
		s.tcp.register(TcpServer.APP_MEMBER, "MemberEditApp.loginOut", c -> {
			c.conn.memId = null;
			return c.ok();
		});
	}
}
