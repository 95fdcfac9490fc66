// Replacement server (stand-in) for the app's servers: my profile's extras, the offline-mode activation code (server.md 3.4 A).
package stubserver;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class ProfileOps {
	static void register(StubServer s) {
		// one code per member and product, kept for the server's life
		Map<String, String> codes = new HashMap<>();
		SecureRandom random = new SecureRandom();
		// 离线模式帐号激活码 (WP /userInfo/getActivationCode): R params.activationCode
		s.http.register("/apis/webPP/userInfo/getActivationCode", h -> {
			String ppId = h.str("ppId");
			if (ppId == null || ppId.isEmpty())
				return HttpCall.reply(-102, "操作失败");
			String code;
			synchronized (codes) {
				code = codes.get(h.memId + "/" + ppId);
				if (code == null) {
					StringBuilder b = new StringBuilder();
					for (int i = 0; i < 16; i++)
						b.append(i > 0 && i % 4 == 0 ? "-" : "").append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
					code = b.toString();
					codes.put(h.memId + "/" + ppId, code);
				}
			}
			Map<String, Object> params = new LinkedHashMap<>();
			params.put("activationCode", code);
			Map<String, Object> r = h.ok();
			r.put("params", params);
			return r;
		});
	}
}
