// Part of the stand-in backend (see StubServer): ItemService.asmx (server-api.md §9.1, §10) from data "affairs":
// the address of the affair query page, and that page, a GET form whose words look up the stored affairs; an
// affair's handling steps by its idItem.
package com.tortemex.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

class ItemApi {
	static void register(StubServer s) {
		s.on("ItemService", "getItemQueryAddress", r -> Reply.ok(new JSONObject().put("url",
				r.baseUrl() + "/AppService/ItemService.asmx/itemQuery")));
		s.on("ItemService", "itemQuery", r -> {
			String words = r.param("words");
			StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>办件查询</title>"
					+ "</head><body><form method=\"get\"><input name=\"words\" value=\"" + esc(words == null ? "" : words)
					+ "\"><input type=\"submit\" value=\"查询\"></form>");
			if (words != null) {
				int found = 0;
				JSONArray affairs = s.data.getJSONArray("affairs");
				for (int i = 0; i < affairs.length(); i++) {
					JSONObject a = affairs.getJSONObject(i);
					if (matches(a, words)) {
						found++;
						html.append("<h3>").append(esc(a.getString("itemName"))).append("</h3><p>合同号：")
								.append(esc(a.getString("idContract"))).append("<br>买方：").append(esc(a.getString("buyer")))
								.append("<br>卖方：").append(esc(a.getString("seller"))).append("</p><ol>");
						JSONArray steps = a.getJSONArray("steps");
						for (int j = 0; j < steps.length(); j++) {
							html.append("<li>").append(esc(steps.getJSONObject(j).getString("time"))).append(" ")
									.append(esc(steps.getJSONObject(j).getString("intro"))).append("</li>");
						}
						html.append("</ol>");
					}
				}
				if (found == 0) {
					html.append("<p>未查询到相关办件</p>");
				}
			}
			return Reply.raw("text/html; charset=utf-8", html.append("</body></html>").toString()
					.getBytes(StandardCharsets.UTF_8));
		});
		s.on("ItemService", "getItemHandleProcess", r -> {
			JSONObject found = new JSONObject().put("idContract", "").put("itemName", "").put("buyer", "")
					.put("seller", "").put("steps", new JSONArray());
			JSONArray affairs = s.data.getJSONArray("affairs");
			for (int i = 0; i < affairs.length(); i++) {
				if (affairs.getJSONObject(i).getString("idItem").equals(r.param("idItem"))) {
					found = affairs.getJSONObject(i);
				}
			}
			return Reply.ok(new JSONObject().put("idContract", found.getString("idContract"))
					.put("title", found.getString("itemName")).put("buyer", found.getString("buyer"))
					.put("seller", found.getString("seller")).put("list", found.getJSONArray("steps"))
					.put("totalCount", found.getJSONArray("steps").length()));
		});
	}

	// every word must be found in the item name, contract number, buyer or seller
	private static boolean matches(JSONObject a, String words) {
		String text = (a.optString("itemName") + " " + a.optString("idContract") + " " + a.optString("buyer") + " "
				+ a.optString("seller")).toLowerCase(Locale.ROOT);
		for (String w : words.trim().toLowerCase(Locale.ROOT).split("\\s+")) {
			if (!text.contains(w)) {
				return false;
			}
		}
		return true;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
