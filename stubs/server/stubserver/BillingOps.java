// Billing stand-in: a company's last payment for its cloud modules (FindPayLast); no payment can be made here, so every company is unpaid (overdue).
package stubserver;

import java.util.Collections;
import java.util.Map;

final class BillingOps {
	static void register(StubServer s) {
		// 云模块最后付费 (WP CLOUD_OVERDUE): params.overdue, true for every company
		s.http.register("/apis/webPP/api/cloud/module/FindPayLast", h -> {
			Map<String, Object> r = h.ok();
			r.put("params", Collections.singletonMap("overdue", true));
			return r;
		});
	}
}
