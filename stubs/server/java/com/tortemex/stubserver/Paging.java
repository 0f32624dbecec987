// Part of the stand-in backend (see StubServer): the cursor paging every list endpoint shares
// (server-api.md 0.4).
package com.tortemex.stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Paging {
	/**
	 * Copies of at most pageSize (default 10) rows, newest first by numeric "timeStamp": with no
	 * cursor the first page, "more" the rows older than the cursor, otherwise ("pre") the newer ones.
	 */
	public static JSONArray page(JSONArray rows, String pageType, String timeStamp, String pageSize) {
		List<JSONObject> sorted = new ArrayList<JSONObject>();
		for (int i = 0; i < rows.length(); i++) {
			sorted.add(rows.optJSONObject(i));
		}
		sorted.sort((a, b) -> Long.compare(stamp(b), stamp(a)));
		int size = blank(pageSize) ? 10 : Integer.parseInt(pageSize.trim());
		boolean all = blank(timeStamp), more = "more".equals(pageType);
		long cursor = all ? 0 : Long.parseLong(timeStamp.trim());
		JSONArray out = new JSONArray();
		try {
			for (JSONObject row : sorted) {
				if (out.length() < size && (all || (more ? stamp(row) < cursor : stamp(row) > cursor))) {
					out.put(new JSONObject(row.toString()));
				}
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return out;
	}

	static long stamp(JSONObject row) {
		return Long.parseLong(row.optString("timeStamp", "0"));
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty() || s.equals("null");
	}
}
