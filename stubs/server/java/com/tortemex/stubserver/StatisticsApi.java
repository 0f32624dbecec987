// Part of the stand-in backend (see StubServer): datastatic.asmx (server-api.md §8) from data "statistics"
// (the usage and district dictionaries and the market records each query is computed from).
package com.tortemex.stubserver;

import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

class StatisticsApi {
	private static final String[] SORT_KEYS = { "count", "area", "cost", "avgPrice" };

	static void register(StubServer s) {
		s.on("datastatic", "getResidentialUsageList", r -> Reply.list(stats(s).getJSONArray("residentialUsages")));
		s.on("datastatic", "getNonResidentialUsageList", r -> Reply.list(stats(s).getJSONArray("nonResidentialUsages")));
		s.on("datastatic", "getDistrictList", r -> Reply.list(stats(s).getJSONArray("districts")));
		s.on("datastatic", "searchMarketDataByArea", r -> search(s, r, "district", "timeInfo", false));
		s.on("datastatic", "searchMarketDataByProject", r -> search(s, r, "project", "timeInfo", false));
		s.on("datastatic", "searchProjectRankingList", r -> search(s, r, "project", "timeInfo", true));
		s.on("datastatic", "searchProjectRankingListByType", r -> search(s, r, "project", "description", false));
	}

	private static JSONObject stats(StubServer s) throws Exception {
		return s.data.getJSONObject("statistics");
	}

	/**
	 * Filters the records by every condition given, groups them by searchType ("all": by the record's
	 * allKey), sums units, area and amount per group, sorts (ranking: by sortType/isUp, otherwise by
	 * group) and pages by position: each row's timeStamp is its 1-based place in the whole result.
	 */
	private static Reply search(StubServer s, Request r, String allKey, String labelKey, boolean ranking)
			throws Exception {
		String searchType = r.param("searchType");
		if (searchType == null || !Arrays.asList("all", "year", "month", "week", "area", "houseType", "totalPrice",
				"avgPrice").contains(searchType)) {
			return Reply.fail("请选择统计方式");
		}
		List<String> usages = new ArrayList<String>(names(r.param("resUsage")));
		usages.addAll(names(r.param("nonResUsage")));
		Map<String, JSONObject> groups = new TreeMap<String, JSONObject>();
		JSONArray records = stats(s).getJSONArray("records");
		for (int i = 0; i < records.length(); i++) {
			JSONObject rec = records.getJSONObject(i);
			LocalDate date = LocalDate.parse(rec.getString("date"));
			if (r.param("statisticType") != null && !r.param("statisticType").equals(rec.getString("kind"))
					|| !in(r.param("planType"), rec.getString("planType"))
					|| r.param("startTime") != null && date.isBefore(date(r.param("startTime")))
					|| r.param("endTime") != null && date.isAfter(date(r.param("endTime")))
					|| !usages.isEmpty() && !usages.contains(rec.getString("usage"))
					|| !in(r.param("zone"), rec.getString("district"))
					|| r.param("proName") != null && !rec.getString("project").contains(r.param("proName"))) {
				continue;
			}
			String[] key = group(searchType, rec, rec.getString(allKey), date);
			JSONObject g = groups.get(key[0]);
			if (g == null) {
				g = new JSONObject().put(labelKey, key[1]).put("count", 0).put("a", 0d).put("c", 0d);
				if (searchType.equals("all")) {
					g.put("zone", rec.getString("district")).put("projectName", rec.getString("project"));
				}
				groups.put(key[0], g);
			}
			g.put("count", g.getInt("count") + rec.getInt("units")).put("a", g.getDouble("a") + rec.getDouble("area"))
					.put("c", g.getDouble("c") + rec.getDouble("amount"));
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject g : groups.values()) {
			double a = g.getDouble("a"), c = (double) g.remove("c");
			g.remove("a");
			rows.add(g.put("area", number(a)).put("cost", number(c)).put("avgPrice", number(Math.round(c / a))));
		}
		if (ranking) {
			String col = SORT_KEYS[Integer.parseInt(r.param("sortType"))];
			Comparator<JSONObject> by = Comparator.comparingDouble(g -> Double.parseDouble(g.optString(col)));
			rows.sort("1".equals(r.param("isUp")) ? by : by.reversed());
		}
		String cursor = r.param("timeStamp");
		int from = cursor == null ? 0 : "more".equals(r.param("pageType")) ? Integer.parseInt(cursor) : rows.size();
		JSONArray page = new JSONArray();
		for (int i = from; i < rows.size() && page.length() < 10; i++) {
			page.put(rows.get(i).put("index", i + 1).put("timeStamp", String.valueOf(i + 1)));
		}
		return Reply.list(page);
	}

	/** The group's sort key and its label. */
	private static String[] group(String searchType, JSONObject rec, String all, LocalDate date) throws Exception {
		double units = rec.getDouble("units"), area = rec.getDouble("area"), amount = rec.getDouble("amount");
		switch (searchType) {
		case "year":
			return new String[] { "" + date.getYear(), date.getYear() + "年" };
		case "month":
			return new String[] { String.format("%d-%02d", date.getYear(), date.getMonthValue()),
					date.getYear() + "年" + date.getMonthValue() + "月" };
		case "week":
			int y = date.get(IsoFields.WEEK_BASED_YEAR), w = date.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
			return new String[] { String.format("%d-%02d", y, w), y + "年第" + w + "周" };
		case "area":
			return band(area / units, new double[] { 90, 144 }, "㎡");
		case "totalPrice":
			return band(amount / units / 10000, new double[] { 100, 200, 300 }, "万元");
		case "avgPrice":
			return band(amount / area, new double[] { 15000, 20000, 30000 }, "元/㎡");
		case "houseType":
			return new String[] { rec.getString("houseType"), rec.getString("houseType") };
		default:
			return new String[] { all, all };
		}
	}

	/** Bands split at the limits: "90㎡以下", "90-144㎡", "144㎡以上". */
	private static String[] band(double v, double[] limits, String unit) {
		int i = 0;
		while (i < limits.length && v >= limits[i]) {
			i++;
		}
		String label = i == 0 ? number(limits[0]) + unit + "以下"
				: i == limits.length ? number(limits[i - 1]) + unit + "以上"
						: number(limits[i - 1]) + "-" + number(limits[i]) + unit;
		return new String[] { "" + i, label };
	}

	/** Whether value is one of the "|"-joined names (no names: any value). */
	private static boolean in(String joined, String value) {
		return joined == null || names(joined).contains(value);
	}

	private static List<String> names(String joined) {
		return joined == null ? new ArrayList<String>() : Arrays.asList(joined.split("\\|"));
	}

	/** "YYYY-M-D" as the date pickers send it. */
	private static LocalDate date(String s) {
		String[] p = s.split("-");
		return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
	}

	private static String number(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.format("%.2f", v);
	}
}
