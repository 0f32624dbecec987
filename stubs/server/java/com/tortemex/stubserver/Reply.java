// Part of the stand-in backend (see StubServer): one answer, normally the app's JSON envelope
// {"json":{"state":..,"msg":..,"status":<int>,"data":{..}}}.
package com.tortemex.stubserver;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reply {
	final int code;
	final String contentType;
	final byte[] body;

	Reply(int code, String contentType, byte[] body) {
		this.code = code;
		this.contentType = contentType;
		this.body = body;
	}

	/** Any content, e.g. an HTML page ("text/html; charset=utf-8"). */
	public static Reply raw(String contentType, byte[] body) {
		return new Reply(200, contentType, body);
	}

	/** The envelope as given; a null msg is sent as "", a null data as {}. */
	public static Reply of(String state, String msg, int status, JSONObject data) {
		try {
			JSONObject json = new JSONObject().put("state", state).put("msg", msg == null ? "" : msg)
					.put("status", status).put("data", data == null ? new JSONObject() : data);
			String text = new JSONObject().put("json", json).toString();
			return raw("application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public static Reply ok(JSONObject data) {
		return of("1", "成功", 1, data);
	}

	public static Reply ok(String msg, int status, JSONObject data) {
		return of("1", msg, status, data);
	}

	public static Reply fail(String msg) {
		return of("0", msg, 1, null);
	}

	/** Success with data {"list": rows}. */
	public static Reply list(JSONArray rows) {
		try {
			return ok(new JSONObject().put("list", rows));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
