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
						&& (latest == null || number(rel.getString("version")) > number(latest.getString("version")))) {
					latest = rel;
				}
			}
			String sent = r.param("version");
			if (latest == null || sent != null && number(latest.getString("version")) <= number(sent)) {
				return Reply.fail("已是最新版本");
			}
			String url = latest.getString("url");
			return Reply.ok("发现新版本", 1, new JSONObject().put("version", latest.getString("version"))
					.put("intro", latest.getString("intro")).put("url", url.startsWith("/") ? r.baseUrl() + url : url));
		});
	}

	// the app's comparison rule: every "1." removed, the rest read as a decimal number
	private static double number(String version) {
		return Double.parseDouble(version.replace("1.", "").trim());
	}
}
