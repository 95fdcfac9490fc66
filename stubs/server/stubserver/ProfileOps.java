// Licence stand-in: the offline-mode activation code (server.md 3.4 A) is a licence this server can't grant, so it always refuses.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

final class ProfileOps {
	static void register(StubServer s) {
		// 离线模式帐号激活码 (WP /userInfo/getActivationCode): a refusal, with no activationCode
		s.http.register("/apis/webPP/userInfo/getActivationCode", h -> {
			Map<String, Object> r = HttpCall.reply(403, "无激活码授权");
			r.put("params", new LinkedHashMap<String, Object>());
			return r;
		});
	}
}
