// Part of the stand-in backend (see StubServer): the parameters of one request, from the query, an
// x-www-form-urlencoded body or a multipart/form-data body, all decoded as UTF-8.
package com.tortemex.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Request {
	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

	private final Map<String, String> params = new HashMap<String, String>();
	private final String host;

	Request(HttpExchange ex) throws IOException {
		String h = ex.getRequestHeaders().getFirst("Host");
		host = h == null ? "127.0.0.1:" + StubServer.PORT : h;
		form(ex.getRequestURI().getRawQuery());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = ex.getRequestBody().readAllBytes();
		Matcher m = BOUNDARY.matcher(type == null ? "" : type);
		if (type != null && type.startsWith("multipart/") && m.find()) {
			multipart(new String(body, StandardCharsets.ISO_8859_1), m.group(1));
		} else {
			form(new String(body, StandardCharsets.ISO_8859_1));
		}
	}

	/** The named parameter (name case-insensitive); absent, "" and the text "null" all give null. */
	public String param(String name) {
		String v = params.get(name.toLowerCase(Locale.ROOT));
		return v == null || v.isEmpty() || v.equals("null") ? null : v;
	}

	/** The named parameter as sent ("" and "null" kept as text); absent gives null. */
	public String raw(String name) {
		return params.get(name.toLowerCase(Locale.ROOT));
	}

	/** The Host header, e.g. "api.host.example:8084". */
	public String host() {
		return host;
	}

	/** "http://" + host(), to make absolute URLs on the host the request came in on. */
	public String baseUrl() {
		return "http://" + host;
	}

	private void form(String s) {
		if (s == null) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (!kv.isEmpty()) {
				put(decode(i < 0 ? kv : kv.substring(0, i)), decode(i < 0 ? "" : kv.substring(i + 1)));
			}
		}
	}

	private void multipart(String body, String boundary) {
		for (String part : body.split(Pattern.quote("--" + boundary))) {
			int i = part.indexOf("\r\n\r\n");
			Matcher m = NAME.matcher(i < 0 ? "" : part.substring(0, i));
			if (m.find() && !part.substring(0, i).contains("filename=")) {
				String v = part.substring(i + 4);
				v = v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v;
				put(m.group(1), new String(v.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	private void put(String name, String value) {
		params.putIfAbsent(name.toLowerCase(Locale.ROOT), value);
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}
}
