// Part of the stand-in backend (see StubServer): the favourite calls of server-api.md §5.16 and §6.3–6.7
// on data "favorites" (rows {userID, kind, targetId, timeStamp}), and the favourites summary page.
package com.tortemex.stubserver;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FavoriteApi {
	static void register(StubServer s) {
		s.on("NewProject", "setFavoriteByID", r -> {
			String user = r.param("userID"), id = r.param("idProject");
			if (!isUser(s, user)) {
				return Reply.fail("请先登录");
			}
			if (ProjectApi.project(s, id) == null) {
				return Reply.fail("没有该项目");
			}
			JSONArray favorites = s.data.getJSONArray("favorites");
			if (find(favorites, user, id) < 0) {
				long stamp = System.currentTimeMillis();
				for (int i = 0; i < favorites.length(); i++) {
					stamp = Math.max(stamp, Paging.stamp(favorites.getJSONObject(i)) + 1);
				}
				favorites.put(new JSONObject().put("userID", user).put("kind", "project").put("targetId", id)
						.put("timeStamp", String.valueOf(stamp)));
			}
			return Reply.ok("收藏成功", 1, null);
		});
		// the state is the answer: "1" a favourite, "0" not
		s.on("favoriteService", "isFavoriteDataByID", r -> find(s.data.getJSONArray("favorites"), r.param("userID"),
				r.param("projectID")) < 0 ? Reply.fail("未收藏") : Reply.ok("已收藏", 1, null));
		// removes the user's favourites of that id, whatever their kind
		s.on("favoriteService", "cancelFavoriteByID", r -> {
			JSONArray favorites = s.data.getJSONArray("favorites");
			for (int i; (i = find(favorites, r.param("userID"), r.param("projectID"))) >= 0;) {
				favorites.remove(i);
			}
			return Reply.ok("取消成功", 1, null);
		});
		// the user's favourite projects as list rows, the favourite's time as the row's cursor
		s.on("favoriteService", "getFavoriteDataListByUser", r -> Reply.list(Paging.page(projects(s, r.param("userId"), r),
				r.param("pageType"), r.param("timeStamp"), r.param("pageSize"))));
		// idList: project ids joined by "|" (empty parts ignored)
		s.on("favoriteService", "cancelFavoriteList", r -> {
			JSONArray favorites = s.data.getJSONArray("favorites");
			String ids = "|" + (r.param("idList") == null ? "" : r.param("idList")) + "|";
			for (int i = favorites.length() - 1; i >= 0; i--) {
				JSONObject f = favorites.getJSONObject(i);
				if (f.getString("userID").equals(r.param("userId")) && f.getString("kind").equals("project")
						&& ids.contains("|" + f.getString("targetId") + "|")) {
					favorites.remove(i);
				}
			}
			return Reply.ok("取消成功", 1, null);
		});
		s.on("favoriteService", "getDataSummaryAddress", r -> Reply.ok(new JSONObject().put("url",
				r.baseUrl() + "/AppService/favoriteService.asmx/summaryPage?userId=" + r.param("userId"))));
		// the user's favourite projects, newest favourite first, with their average price
		s.on("favoriteService", "summaryPage", r -> {
			JSONArray rows = projects(s, r.param("userId"), r);
			rows = Paging.page(rows, null, null, String.valueOf(rows.length()));
			StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>收藏汇总</title>"
					+ "</head><body><h1>收藏汇总</h1><p>共收藏" + rows.length() + "个项目</p><table>");
			for (int i = 0; i < rows.length(); i++) {
				JSONObject p = rows.getJSONObject(i);
				html.append("<tr><td>").append(p.getString("proName")).append("</td><td>").append(p.getString("zone"))
						.append(" ").append(p.getString("childZone")).append("</td><td>").append(p.getString("avgPrice"))
						.append("</td></tr>");
			}
			return Reply.raw("text/html; charset=utf-8", html.append("</table></body></html>").toString()
					.getBytes(StandardCharsets.UTF_8));
		});
	}

	private static JSONArray projects(StubServer s, String user, Request r) throws JSONException {
		JSONArray favorites = s.data.getJSONArray("favorites"), rows = new JSONArray();
		for (int i = 0; i < favorites.length(); i++) {
			JSONObject f = favorites.getJSONObject(i), p = ProjectApi.project(s, f.getString("targetId"));
			if (f.getString("userID").equals(user) && f.getString("kind").equals("project") && p != null) {
				rows.put(ProjectApi.row(p, r).put("timeStamp", f.getString("timeStamp")));
			}
		}
		return rows;
	}

	private static int find(JSONArray favorites, String user, String id) throws JSONException {
		for (int i = 0; i < favorites.length(); i++) {
			JSONObject f = favorites.getJSONObject(i);
			if (f.getString("userID").equals(user) && f.getString("targetId").equals(id)) {
				return i;
			}
		}
		return -1;
	}

	private static boolean isUser(StubServer s, String id) throws JSONException {
		JSONArray users = s.data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("userID").equals(id)) {
				return true;
			}
		}
		return false;
	}
}
