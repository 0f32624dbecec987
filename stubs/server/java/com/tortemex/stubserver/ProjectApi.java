// Part of the stand-in backend (see StubServer): NewProject.asmx (server-api.md §5) from data "zones" and
// "projects", and the project sheets and opening-report pages its replies point to; a project's supply, sales
// and stock statistics from data "projectStatistics".
package com.tortemex.stubserver;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ProjectApi {
	private static final String[] ROW = {"idProject", "proName", "openState", "zone", "childZone", "addr",
			"timeStamp", "latitude", "longitude"};
	private static final Pattern NUMBER = Pattern.compile("^\\s*(\\d+(\\.\\d+)?)");

	static void register(StubServer s) {
		// zone=<name>: its child zones; zone= (empty): the zones themselves; zone=null ("不限"): none
		s.on("NewProject", "getDistrictListByZone", r -> {
			String zone = r.raw("zone");
			JSONArray zones = s.data.getJSONArray("zones"), out = new JSONArray();
			for (int i = 0; i < zones.length(); i++) {
				JSONObject z = zones.getJSONObject(i);
				if (zone == null || zone.isEmpty()) {
					out.put(new JSONObject().put("idDistrict", z.get("idDistrict")).put("districtName", z.get("districtName")));
				} else if (z.getString("districtName").equals(zone)) {
					out = z.getJSONArray("districts");
				}
			}
			return Reply.list(out);
		});
		// type 1 (search) filters by zone, child zone and a part of the name; type 0 (home) lists all
		s.on("NewProject", "getNewProjectList", r -> {
			boolean check = "1".equals(r.param("type"));
			String zone = r.param("zone"), childZone = r.param("childZone"), name = r.param("proName");
			JSONArray projects = s.data.getJSONArray("projects"), rows = new JSONArray();
			for (int i = 0; i < projects.length(); i++) {
				JSONObject p = projects.getJSONObject(i);
				if (!check || (zone == null || zone.equals(p.getString("zone")))
						&& (childZone == null || childZone.equals(p.getString("childZone")))
						&& (name == null || p.getString("proName").contains(name))) {
					rows.put(row(p, r));
				}
			}
			return page(rows, r);
		});
		s.on("NewProject", "getNewProjectBasicInfo", r -> {
			JSONObject p = project(s, r.param("idProject"));
			if (p == null) {
				return Reply.fail("没有该项目");
			}
			return Reply.ok(new JSONObject().put("proName", p.getString("proName"))
					.put("basicInfoUrl", r.baseUrl() + "/AppService/NewProject.asmx/basicInfoPage?idProject=" + p.getString("idProject"))
					.put("longitude", p.getString("longitude")).put("latitude", p.getString("latitude"))
					.put("price", price(p)));
		});
		s.on("NewProject", "getNewProjectLandInfo", r -> {
			JSONObject p = project(s, r.param("idProject"));
			if (p == null) {
				return Reply.fail("没有该项目");
			}
			JSONArray land = p.getJSONArray("land"), rows = new JSONArray();
			for (int i = 0; i < land.length(); i++) {
				rows.put(new JSONObject(land.getJSONObject(i).toString()).put("idProject", p.getString("idProject")));
			}
			return Reply.list(rows);
		});
		s.on("NewProject", "getNewProjectPicByType", r -> {
			JSONObject p = project(s, r.param("idProject"));
			if (p == null) {
				return Reply.fail("没有该项目");
			}
			JSONArray pictures = p.getJSONArray("pictures"), rows = new JSONArray();
			for (int i = 0; i < pictures.length(); i++) {
				JSONObject pic = pictures.getJSONObject(i);
				if (pic.getString("picType").equals(r.param("picType"))) {
					rows.put(new JSONObject().put("picName", pic.getString("picName")).put("picUrl", r.baseUrl() + pic.getString("picUrl")));
				}
			}
			return Reply.list(rows);
		});
		// the other projects within range (km, the leading number) of the project, by great-circle distance
		s.on("NewProject", "getAroundProjectsList", r -> {
			JSONObject p = project(s, r.param("idProject"));
			if (p == null) {
				return Reply.fail("没有该项目");
			}
			double range = number(r.param("range"));
			JSONArray projects = s.data.getJSONArray("projects"), rows = new JSONArray();
			for (int i = 0; i < projects.length(); i++) {
				JSONObject o = projects.getJSONObject(i);
				if (o != p && km(p, o) <= range) {
					rows.put(row(o, r));
				}
			}
			return page(rows, r);
		});
		// the other projects whose average price lies within the difference of the project's, in the zone if one is given
		s.on("NewProject", "getSimilarPriceProjectsList", r -> {
			JSONObject p = project(s, r.param("idProject"));
			if (p == null) {
				return Reply.fail("没有该项目");
			}
			double difference = number(r.param("difference"));
			String zone = r.param("zone");
			JSONArray projects = s.data.getJSONArray("projects"), rows = new JSONArray();
			for (int i = 0; i < projects.length(); i++) {
				JSONObject o = projects.getJSONObject(i);
				if (o != p && Math.abs(o.getDouble("avgPrice") - p.getDouble("avgPrice")) <= difference
						&& (zone == null || zone.equals(o.getString("zone")))) {
					rows.put(row(o, r));
				}
			}
			return page(rows, r);
		});
		s.on("NewProject", "getNewProjectOpenReport", r -> {
			JSONObject p = project(s, r.param("idProject"));
			if (p == null) {
				return Reply.fail("没有该项目");
			}
			JSONArray reports = p.getJSONArray("reports"), rows = new JSONArray();
			for (int i = 0; i < reports.length(); i++) {
				JSONObject rep = reports.getJSONObject(i);
				rows.put(new JSONObject().put("idReport", rep.getString("idReport")).put("title", rep.getString("title"))
						.put("brief", rep.getString("brief")).put("thumbUrl", r.baseUrl() + rep.getString("thumbUrl"))
						.put("detailUrl", r.baseUrl() + "/AppService/NewProject.asmx/openReportPage?idReport=" + rep.getString("idReport")));
			}
			return Reply.list(rows);
		});
		s.on("NewProject", "basicInfoPage", r -> {
			JSONObject p = project(s, r.param("idProject"));
			if (p == null) {
				return html("没有该项目", "");
			}
			return html(p.getString("proName"), "<p>开发商：" + p.getString("developer") + "</p><p>区域：" + p.getString("zone")
					+ " " + p.getString("childZone") + "</p><p>地址：" + p.getString("addr") + "</p><p>开盘时间：" + p.getString("openTime")
					+ "</p><p>均价：" + price(p) + "</p><p>" + p.getString("intro") + "</p>");
		});
		s.on("NewProject", "openReportPage", r -> {
			JSONArray projects = s.data.getJSONArray("projects");
			for (int i = 0; i < projects.length(); i++) {
				JSONArray reports = projects.getJSONObject(i).getJSONArray("reports");
				for (int j = 0; j < reports.length(); j++) {
					JSONObject rep = reports.getJSONObject(j);
					if (rep.getString("idReport").equals(r.param("idReport"))) {
						return html(rep.getString("title"), "<p>" + rep.getString("content") + "</p>");
					}
				}
			}
			return html("没有该报告", "");
		});
		registerStatistics(s);
	}

	static JSONObject project(StubServer s, String id) throws JSONException {
		JSONArray projects = s.data.getJSONArray("projects");
		for (int i = 0; i < projects.length(); i++) {
			if (projects.getJSONObject(i).getString("idProject").equals(id)) {
				return projects.getJSONObject(i);
			}
		}
		return null;
	}

	/** The list row of a project (NewHouse / NewHousePosition keys). */
	static JSONObject row(JSONObject p, Request r) throws JSONException {
		JSONObject row = new JSONObject();
		for (String key : ROW) {
			row.put(key, p.get(key));
		}
		return row.put("avgPrice", price(p)).put("thumbUrl", r.baseUrl() + p.getString("thumbUrl"));
	}

	private static Reply page(JSONArray rows, Request r) {
		return Reply.list(Paging.page(rows, r.param("pageType"), r.param("timeStamp"), r.param("pageSize")));
	}

	private static String price(JSONObject p) throws JSONException {
		return p.getInt("avgPrice") + "元/㎡";
	}

	private static double number(String text) {
		Matcher m = NUMBER.matcher(text == null ? "" : text);
		return m.find() ? Double.parseDouble(m.group(1)) : 0;
	}

	private static double km(JSONObject a, JSONObject b) throws JSONException {
		double la1 = Math.toRadians(a.getDouble("latitude")), la2 = Math.toRadians(b.getDouble("latitude"));
		double dLa = la2 - la1, dLo = Math.toRadians(b.getDouble("longitude") - a.getDouble("longitude"));
		double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	private static Reply html(String title, String body) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1>" + body + "</body></html>";
		return Reply.raw("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	// ---- A project's supply, sales and stock statistics (server-api.md §5.8-5.10, §5.12-5.14), computed from data
	// "projectStatistics": per project id its supply batches with their rows, its sales transactions (one unit each)
	// and its monthly unsold stock by house type and usage.

	/** Periods a sales chart shows, up to the latest stored sale. */
	private static final int PERIODS = 6;

	private static void registerStatistics(StubServer s) {
		// the project's supply batches, newest first; amount is the units of the batch's rows
		s.on("NewProject", "getSupplyHistoryList", r -> {
			JSONArray batches = stats(s, r.param("idProject"), "supply"), rows = new JSONArray();
			for (int i = 0; i < batches.length(); i++) {
				JSONObject b = batches.getJSONObject(i);
				rows.put(new JSONObject().put("idMsg", b.getString("idMsg")).put("intro", b.getString("intro"))
						.put("time", b.getString("time")).put("amount", units(b.getJSONArray("rows")) + "套")
						.put("scope", b.getString("scope")).put("licenseNum", b.getString("licenseNum"))
						.put("timeStamp", String.valueOf(LocalDate.parse(b.getString("time")).toEpochDay() * 86400000L)));
			}
			return page(rows, r);
		});
		// the rows of one batch in stored order (the cursor counts down), with their average area
		s.on("NewProject", "getSupplyDetailList", r -> {
			JSONArray projects = s.data.getJSONArray("projects"), rows = new JSONArray();
			for (int i = 0; i < projects.length(); i++) {
				JSONArray batches = stats(s, projects.getJSONObject(i).getString("idProject"), "supply");
				for (int j = 0; j < batches.length(); j++) {
					if (!batches.getJSONObject(j).getString("idMsg").equals(r.param("idMsg"))) {
						continue;
					}
					JSONArray stored = batches.getJSONObject(j).getJSONArray("rows");
					for (int k = 0; k < stored.length(); k++) {
						JSONObject row = stored.getJSONObject(k);
						rows.put(new JSONObject().put("usage", row.getString("usage")).put("houseType", row.getString("houseType"))
								.put("count", row.getInt("count")).put("area", num(row.getDouble("area")))
								.put("avgArea", num(row.getDouble("area") / row.getInt("count")))
								.put("timeStamp", String.valueOf(stored.length() - k)));
					}
				}
			}
			return page(rows, r);
		});
		// units sold per month (type 0, "YYYY-MM") or per week (type 1, its Monday "YYYY-MM-DD") over the last
		// PERIODS up to the latest stored sale, by the project (category 0), its zone (1) or its child zone (2)
		s.on("NewProject", "getNewProjectSaleDatabyMonth", r -> {
			JSONObject p = project(s, r.param("idProject"));
			boolean week = "1".equals(r.param("type"));
			String key = key(r.param("category"));
			LocalDate last = LocalDate.MIN;
			for (JSONObject sale : sales(s, null, null)) {
				LocalDate d = LocalDate.parse(sale.getString("date"));
				last = d.isAfter(last) ? d : last;
			}
			LocalDate end = week ? last.with(DayOfWeek.MONDAY) : last.withDayOfMonth(1);
			List<JSONObject> sales = sales(s, p, key);
			JSONArray list = new JSONArray();
			for (int k = PERIODS - 1; k >= 0; k--) {
				String period = week ? end.minusWeeks(k).toString() : end.minusMonths(k).toString().substring(0, 7);
				list.put(new JSONObject().put("date", period).put("count", String.valueOf(within(sales, period, week).size())));
			}
			String name = p == null ? "" : p.getString(key.equals("idProject") ? "proName" : key);
			return Reply.ok(chart(name + "近" + PERIODS + (week ? "周" : "个月") + "成交套数", list));
		});
		// the sales of one chart period grouped by house type and usage; no category is the project's own
		s.on("NewProject", "getNewProjectSaleDatabyDate", r -> {
			List<JSONObject> sales = sales(s, project(s, r.param("idProject")), key(r.param("category")));
			JSONArray list = new JSONArray();
			for (Map.Entry<String, double[]> g : group(within(sales, r.param("date"), "1".equals(r.param("type")))).entrySet()) {
				double[] v = g.getValue();
				list.put(tableRow(g.getKey(), v).put("totalCost", num(v[2])).put("avgArea", num(Math.round(v[2] / v[1]))));
			}
			return Reply.ok(new JSONObject().put("list", list).put("totalCount", list.length()));
		});
		// the project's unsold units at each stored month ("YYYY-MM")
		s.on("NewProject", "getNewProjectSaveData", r -> {
			JSONObject p = project(s, r.param("idProject"));
			JSONArray months = stats(s, r.param("idProject"), "stock"), list = new JSONArray();
			for (int i = 0; i < months.length(); i++) {
				JSONObject m = months.getJSONObject(i);
				list.put(new JSONObject().put("date", m.getString("month")).put("count", String.valueOf(units(m.getJSONArray("rows")))));
			}
			return Reply.ok(chart((p == null ? "" : p.getString("proName")) + "月末未售套数", list));
		});
		// the unsold units of one month grouped by house type and usage, with their average area
		s.on("NewProject", "getNewProjectSaveDatabyMonth", r -> {
			String month = r.param("year") + "-" + String.format("%02d", Integer.parseInt(r.param("month")));
			JSONArray months = stats(s, r.param("idProject"), "stock"), list = new JSONArray();
			for (int i = 0; i < months.length(); i++) {
				if (months.getJSONObject(i).getString("month").equals(month)) {
					JSONArray rows = months.getJSONObject(i).getJSONArray("rows");
					List<JSONObject> stock = new ArrayList<JSONObject>();
					for (int j = 0; j < rows.length(); j++) {
						stock.add(rows.getJSONObject(j));
					}
					for (Map.Entry<String, double[]> g : group(stock).entrySet()) {
						list.put(tableRow(g.getKey(), g.getValue()).put("avgArea", num(g.getValue()[1] / g.getValue()[0])));
					}
				}
			}
			return Reply.ok(new JSONObject().put("list", list).put("totalCount", list.length()));
		});
	}

	/** The project's stored statistics of one kind ("supply", "sales" or "stock"); none stored: empty. */
	private static JSONArray stats(StubServer s, String id, String kind) throws JSONException {
		JSONObject all = s.data.getJSONObject("projectStatistics").optJSONObject(String.valueOf(id));
		JSONArray a = all == null ? null : all.optJSONArray(kind);
		return a == null ? new JSONArray() : a;
	}

	/** The project field a sales category compares: 0 (or none) the project, 1 its zone, 2 its child zone. */
	private static String key(String category) {
		return "1".equals(category) ? "zone" : "2".equals(category) ? "childZone" : "idProject";
	}

	/** The sales of the projects whose key field equals p's; key null: of every project. */
	private static List<JSONObject> sales(StubServer s, JSONObject p, String key) throws JSONException {
		JSONArray projects = s.data.getJSONArray("projects");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < projects.length(); i++) {
			JSONObject o = projects.getJSONObject(i);
			if (key == null || p != null && o.getString(key).equals(p.getString(key))) {
				JSONArray sold = stats(s, o.getString("idProject"), "sales");
				for (int j = 0; j < sold.length(); j++) {
					out.add(sold.getJSONObject(j));
				}
			}
		}
		return out;
	}

	/** The sales in the month "YYYY-MM", or in the week from the day "YYYY-MM-DD". */
	private static List<JSONObject> within(List<JSONObject> sales, String period, boolean week) throws JSONException {
		LocalDate from = LocalDate.parse(week ? period : period + "-01"), to = week ? from.plusWeeks(1) : from.plusMonths(1);
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject sale : sales) {
			LocalDate d = LocalDate.parse(sale.getString("date"));
			if (!d.isBefore(from) && d.isBefore(to)) {
				out.add(sale);
			}
		}
		return out;
	}

	/** Units, area and amount summed by house type and usage (key "houseType\tusage"), in order of appearance. */
	private static Map<String, double[]> group(List<JSONObject> items) throws JSONException {
		Map<String, double[]> groups = new LinkedHashMap<String, double[]>();
		for (JSONObject o : items) {
			double[] v = groups.computeIfAbsent(o.getString("houseType") + "\t" + o.getString("usage"), k -> new double[3]);
			v[0] += o.optInt("count", 1);
			v[1] += o.getDouble("area");
			v[2] += o.optDouble("amount", 0);
		}
		return groups;
	}

	/** A table row of one group: houseType, usage, count and totalArea. */
	private static JSONObject tableRow(String group, double[] v) throws JSONException {
		String[] k = group.split("\t");
		return new JSONObject().put("houseType", k[0]).put("usage", k[1]).put("count", num(v[0])).put("totalArea", num(v[1]));
	}

	private static int units(JSONArray rows) throws JSONException {
		int units = 0;
		for (int i = 0; i < rows.length(); i++) {
			units += rows.getJSONObject(i).getInt("count");
		}
		return units;
	}

	/** A chart's data: title, the points, and ymin, ymax and yrange of their counts. */
	private static JSONObject chart(String title, JSONArray list) throws JSONException {
		double min = 0, max = 0;
		for (int i = 0; i < list.length(); i++) {
			double c = list.getJSONObject(i).getDouble("count");
			min = i == 0 ? c : Math.min(min, c);
			max = i == 0 ? c : Math.max(max, c);
		}
		return new JSONObject().put("title", title).put("ymin", num(min)).put("ymax", num(max)).put("yrange", num(max - min))
				.put("list", list).put("totalCount", list.length());
	}

	private static String num(double v) {
		return BigDecimal.valueOf(Math.round(v * 100) / 100.0).stripTrailingZeros().toPlainString();
	}
}
