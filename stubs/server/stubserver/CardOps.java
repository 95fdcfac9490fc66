// Replacement server (stand-in) for the app's servers: the company card that CloudCardActivity shows before its card is sent (server.md 3.4 D, FindById2), from the seeded companies.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CardOps {
	static void register(StubServer s) {
		State st = s.state;
		// 企业名片: one company (CloudCompanyVo3), is_Attent "1" when memberId follows it; none if unknown
		s.http.register("/apis/webPP/api/pubAct/FindById2", h -> {
			List<Object> result = new ArrayList<>();
			synchronized (st) {
				String ppId = h.str("ppId");
				State.Company com = ppId != null && ppId.matches("[0-9]{1,18}") ? st.companyOrNull(Long.parseLong(ppId)) : null;
				State.Member viewer = FriendOps.member(st, h.str("memberId"));
				if (com != null) {
					boolean follows = false;
					for (State.Colleague f : st.colleaguesOf(com.ppId, 2))
						follows |= viewer != null && f.phone.equals(viewer.phone);
					Map<String, Object> r = new LinkedHashMap<>();
					r.put("pp_id", String.valueOf(com.ppId));
					r.put("company_name", com.name);
					r.put("addr", com.addr);
					r.put("website", com.website);
					r.put("tel", com.tel);
					r.put("contact_phone", com.tel);
					r.put("certificationStatus", com.verified);
					r.put("is_Attent", follows ? "1" : "0");
					result.add(r);
				}
			}
			Map<String, Object> r = h.ok();
			r.put("params", Collections.singletonMap("result", result));
			return r;
		});
	}
}
