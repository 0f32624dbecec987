// Part of the stand-in backend (see StubServer): the favourite calls of server-api.md §5.16, §6.4 and §6.6
// on data "favorites" (rows {userID, kind, targetId, timeStamp}).
package com.tortemex.stubserver;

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
