// Part of the stand-in backend (see StubServer): NewsService.asmx and ReportService.asmx (server-api.md §4, §7)
// from data "news", "policies", "rankings", "openReports" and "marketReports", and the detail page of each of
// their rows at /AppService/Pages.asmx/<key>?id=<row id>.
package com.tortemex.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

class NewsApi {
	static void register(StubServer s) {
		list(s, "NewsService", "getNewsList", "news");
		list(s, "NewsService", "getPolicyList", "policies");
		list(s, "NewsService", "getRankingWeek", "rankings");
		list(s, "ReportService", "getOpenReportList", "openReports");
		list(s, "ReportService", "getMarketAnalysisReportList", "marketReports");
		page(s, "news", "newsId", "newsTitle", "briefInfo");
		page(s, "policies", "newsId", "newsTitle", "briefInfo");
		page(s, "rankings", "rankingId", "rankingName", "brief");
		page(s, "openReports", "idReport", "title", "brief");
		page(s, "marketReports", "idReport", "title", "brief");
	}

	// One cursor page of the rows under key, their site-relative URLs made absolute on the host asked.
	private static void list(StubServer s, String service, String method, String key) {
		s.on(service, method, r -> {
			JSONArray rows = Paging.page(s.data.getJSONArray(key), r.param("pageType"), r.param("timeStamp"),
					r.param("pageSize"));
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				for (Iterator<String> it = row.keys(); it.hasNext();) {
					String k = it.next();
					if (k.endsWith("Url") && row.getString(k).startsWith("/")) {
						row.put(k, r.baseUrl() + row.getString(k));
					}
				}
			}
			return Reply.list(rows);
		});
	}

	// The HTML page of the row whose idKey is the parameter id: its title and brief (rankings have none).
	private static void page(StubServer s, String key, String idKey, String titleKey, String textKey) {
		s.on("Pages", key, r -> {
			JSONArray rows = s.data.getJSONArray(key);
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				if (row.getString(idKey).equals(r.param("id"))) {
					String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + row.getString(titleKey)
							+ "</title></head><body><h1>" + row.getString(titleKey) + "</h1><p>" + row.optString(textKey)
							+ "</p></body></html>";
					return Reply.raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
				}
			}
			return new Reply(404, "text/plain; charset=utf-8", "no such page".getBytes(StandardCharsets.UTF_8));
		});
	}
}
