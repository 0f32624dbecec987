// Part of the stand-in backend (see StubServer): NewProject.asmx (server-api.md §5) from data "zones" and
// "projects", and the project sheets and opening-report pages its replies point to.
package com.tortemex.stubserver;

import java.nio.charset.StandardCharsets;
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
}
