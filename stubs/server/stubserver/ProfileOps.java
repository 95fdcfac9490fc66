// Licence stand-in: the offline-mode activation code (server.md 3.4 A) is a licence this server can't grant, so it always refuses.
package stubserver;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

final class ProfileOps {
	static void register(StubServer s) {
		// 离线模式帐号激活码 (WP /userInfo/getActivationCode): refused (HTTP 403), with no activationCode
		s.http.register("/apis/webPP/userInfo/getActivationCode", h -> {
			byte[] body = StubServer.json(HttpCall.reply(403, "无激活码授权")).getBytes(StandardCharsets.UTF_8);
			h.ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			h.ex.sendResponseHeaders(403, body.length);
			try (OutputStream out = h.ex.getResponseBody()) {
				out.write(body);
			}
			return null;
		});
	}
}
