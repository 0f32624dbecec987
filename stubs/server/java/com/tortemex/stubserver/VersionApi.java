// Part of the stand-in backend (see StubServer): NewVersionService.asmx (server-api.md §1) from data "releases".
package com.tortemex.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class VersionApi {
	static void register(StubServer s) {
		s.on("NewVersionService", "getNewVersion", r -> {
			JSONArray releases = s.data.getJSONArray("releases");
			JSONObject latest = null;
			for (int i = 0; i < releases.length(); i++) {
				JSONObject rel = releases.getJSONObject(i);
				if (rel.getString("osType").equalsIgnoreCase(String.valueOf(r.param("osType")))
						&& (latest == null || compare(rel.getString("version"), latest.getString("version")) > 0)) {
					latest = rel;
				}
			}
			String sent = r.param("version");
			if (latest == null || sent != null && compare(latest.getString("version"), sent) <= 0) {
				return Reply.fail("已是最新版本");
			}
			String url = latest.getString("url");
			return Reply.ok("发现新版本", 1, new JSONObject().put("version", latest.getString("version"))
					.put("intro", latest.getString("intro")).put("url", url.startsWith("/") ? r.baseUrl() + url : url));
		});
	}

	// the app's comparison rule: the dot-separated parts read as numbers, first to last, a missing part as 0
	private static int compare(String a, String b) {
		String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}
}
