/*
 * Fetches JSON from a server by HTTP GET or form-encoded POST through one shared Apache
 * HttpClient, and reports failures as ready-made JSON objects instead of exceptions. The public
 * getNetRequest joins a prefix and a path and checks connectivity. It then dispatches on
 * requestWay to the GET or POST reader, and each reader executes the request, joins the body's
 * lines and parses them. Timeouts, empty or HTML bodies, other failures and having no network each
 * map to a fixed JSON with the same json/state/msg/status shape, so callers can read every reply
 * the same way. The client is built lazily on first use and kept in a static field for the life of
 * the process.
 */
package com.tortemex.firstboard.connect;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.tortemex.firstboard.constant.ConstantCommon;
import com.tortemex.mu.util.MULog;
import com.tortemex.mu.util.Util_NetWork;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

/**
 * 
 *         http请求工具类，提供get和post请求。
 */
public class FbHttpUtil {
	private static SharedPreferences prefs;
	private static DefaultHttpClient hc = null;
	private String ServerPrefix = "http://server.example";

	/**
	 * Returns the process-wide client and builds it through getClient only on the first call.
	 * Every later call reuses that instance and its settings, whatever Context is passed.
	 */
	static DefaultHttpClient getHttpClient(Context context) {
		if (hc == null) {
			hc = FbHttpUtil.getClient(context);
		}
		return hc;
	}

	/**
	 * Builds the client with a 10 s connect timeout, a 20 s read timeout, 8192-byte socket
	 * buffers, a pool capped at 100 connections in total and 100 per route, and plain and TLS
	 * schemes on ports 80 and 443. Stale checking is turned off, so a pooled connection the server
	 * has closed is noticed only when a request on it fails.
	 */
	private static DefaultHttpClient getClient(Context context) {

		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		HttpParams params = new BasicHttpParams();
		// 连接超时
		HttpConnectionParams.setStaleCheckingEnabled(params, false); 
		HttpConnectionParams.setConnectionTimeout(params,
				10000);
		// 请求超时
		HttpConnectionParams.setSoTimeout(params, 20000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);

		// Set the default max connections per host
		ConnPerRoute connPerRoute = new ConnPerRouteBean(100);
		ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);

		// Set the maximum number of total connections
		ConnManagerParams.setMaxTotalConnections(params, 100);

		// Create and initialize scheme registry
		SchemeRegistry supportedSchemes = new SchemeRegistry();
		SocketFactory sf = PlainSocketFactory.getSocketFactory();
		supportedSchemes.register(new Scheme("http", sf, 80));
		supportedSchemes.register(new Scheme("https",
				SSLSocketFactory.getSocketFactory(), 443));

		// Create an HttpClient with the ThreadSafeClientConnManager.
		// This connection manager must be used if more than one thread will
		// be using the HttpClient.
		ClientConnectionManager ccm = new ThreadSafeClientConnManager(params,
				supportedSchemes);

		return new DefaultHttpClient(ccm, params);
	}

	/**
	 * Executes a GET and turns the body into JSON. A connect or read timeout gives the timeout
	 * JSON, and a body that is empty or contains "<html>" gives the server-exception JSON. Any
	 * other exception, including a body that is not valid JSON, gives the request-error JSON. The
	 * status code is only logged, so a non-2xx response with a JSON body is parsed as if it had
	 * succeeded.
	 */
	private static JSONObject getJSONObjectByGet(Context con, String url,
			boolean sessioncheck) {
		MULog.d("HTTP-GET", url);
		StringBuilder builder = new StringBuilder();
		JSONObject jsonObj;
		HttpClient httpclient = FbHttpUtil.getHttpClient(con);
		try {
			// This is set on the shared client's params rather than on this request, so it stays
			// in force for every later request made through the client.
			httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
					HttpVersion.HTTP_1_1);
			HttpGet get = new HttpGet(url);
			get.addHeader("user-agent", "android");
			HttpResponse response = null;
			// Both kinds of timeout return the timeout JSON at once and skip the body handling
			// below.
			try {
				response = httpclient.execute(get);
			}  catch (ConnectTimeoutException e) {
				jsonObj = new JSONObject(getRequestTimeoutJsonObj().toString());
				return jsonObj;
			} catch (SocketTimeoutException e) {
				jsonObj = new JSONObject(getRequestTimeoutJsonObj().toString());
				return jsonObj;
			}
			MULog.i("timestamp", "response:" + response.toString());
			MULog.i("timestamp",
					"getStatusLine().getStatusCode():"
							+ response.getStatusLine().getStatusCode());
			HttpEntity resEntity = response.getEntity();

			// No charset is given, so the platform default decodes the body. Lines are appended
			// without their separators, which JSON parsing tolerates.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					resEntity.getContent()), 8192);
			String line;

			line = reader.readLine();

			while (line != null) {
				builder.append(line);
				line = reader.readLine();
			}
			MULog.i("chuanjian",
					"getJSONObjectByGet builder.toString()="
							+ builder.toString());
			MULog.i("timestamp", "builder:" + builder.toString());

			// Only the exact lowercase "<html>" is matched. An HTML page without that text reaches
			// the JSON parser, fails there, and ends in the request-error JSON through the catch.
			if (builder.toString().contains("<html>") || builder.toString().equals("")) {
				MULog.i("chuanjian",
						"getJSONObjectByGet 如果此时解析的数据为xml或为空，则不解析");
				jsonObj = new JSONObject(getServerExceptionJsonObj().toString());
			} else {
				jsonObj = new JSONObject(builder.toString());
			}

			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
			jsonObj = getRequestErrorJsonObj();
			return jsonObj;
		}
		return jsonObj;
	}

	/**
	 * Follows the same flow as the GET reader, but sends map as a UTF-8 form body and runs each
	 * call with a new empty BasicHttpContext. Unlike the GET path, it neither logs the status code
	 * nor sets the protocol version.
	 */
	private static JSONObject getJSONObjectByPost(Context context, String url,
			HashMap<String, String> map, Boolean sessioncheck) {

		StringBuilder builder = new StringBuilder();
		JSONObject jsonObj;
		DefaultHttpClient httpClient = FbHttpUtil.getHttpClient(context);
		HttpContext localContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(url);

		MULog.i("postUrl", url);
		httpPost.addHeader("user-agent", "android");
		try {

			List<NameValuePair> formparams = new ArrayList<NameValuePair>();

			// A null map is allowed and sends an empty form. Each entry becomes one name=value
			// pair, in the map's iteration order.
			if (map != null) {
				Set<Map.Entry<String, String>> entrySet = map.entrySet();
				for (Map.Entry<String, String> entry : entrySet) {
					MULog.e("entry.getKey()", entry.getKey());

					formparams.add(new BasicNameValuePair(entry.getKey(), entry
							.getValue()));
				}

			}

			// Non-ASCII keys and values are percent-encoded as UTF-8 bytes. An encoding exception
			// would be caught below and reported as a request error.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams,
					"UTF-8");
			httpPost.setEntity(entity);

			HttpResponse response = null;

			try {
				MULog.i("getJSONObjectByPost", "getJSONObjectByPost start");
				response = httpClient.execute(httpPost, localContext);
			}  catch (ConnectTimeoutException e) {
				jsonObj = new JSONObject(getRequestTimeoutJsonObj().toString());
				return jsonObj;
			} catch (SocketTimeoutException e) {
				jsonObj = new JSONObject(getRequestTimeoutJsonObj().toString());
				return jsonObj;
			}

			HttpEntity resEntity = response.getEntity();

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					resEntity.getContent()), 8192);
			String line;
			line = reader.readLine();

			while (line != null) {
				builder.append(line);
				line = reader.readLine();
			}
			MULog.i("chuanjian",
					"getJSONObjectByPost builder.toString()="
							+ builder.toString());

			if (builder.toString().contains("<html>") || builder.toString().equals("")) {
				MULog.i("chuanjian",
						"getJSONObjectByPost 如果此时解析的数据为xml或为空，则不解析");
				jsonObj = new JSONObject(getServerExceptionJsonObj().toString());
			} else {
				jsonObj = new JSONObject(builder.toString());
			}

			reader.close();
		} catch (Exception e) {

			e.printStackTrace();
			jsonObj = getRequestErrorJsonObj();
			return jsonObj;
		}
		return jsonObj;
	}

	/**
	 * Builds the generic failure reply from a fixed literal, with state "0", status 1 and a data
	 * object holding two zero fields. It returns null only if the literal fails to parse. It is
	 * public, so other classes can produce the same failure shape.
	 */
	public static JSONObject getRequestErrorJsonObj() {
		JSONObject myJsonObject = null;
		try {
			String myjson = "{\"json\":{\"data\":{\"mobileOffice\":0,\"document\":0},\"state\":\"0\",\"msg\":\"服务器连接超时，请稍后再试\",\"status\":1}}";
			myJsonObject = new JSONObject(myjson);
		} catch (Exception ec) {
			ec.printStackTrace();
			return myJsonObject;
		}
		return myJsonObject;
	}

	/**
	 * This is the no-network reply, with the same shape and data as the request-error reply and
	 * only msg different.
	 */
	private static JSONObject getNetErrorJsonObj() {
		JSONObject myJsonObject = null;

		try {
			String myjson = "{\"json\":{\"data\":{\"mobileOffice\":0,\"document\":0},\"state\":\"0\",\"msg\":\"无网络请稍后再试\",\"status\":1}}";

			myJsonObject = new JSONObject(myjson);
		} catch (Exception ec) {
			ec.printStackTrace();
			return myJsonObject;
		}
		return myJsonObject;
	}

	/**
	 * Used for empty or HTML bodies. Here data is an empty string, not an object, so a caller that
	 * reads data as an object has to allow for this case.
	 */
	private static JSONObject getServerExceptionJsonObj() {
		JSONObject myJsonObject = null;
		try {
			String myjson = "{\"json\":{\"data\":\"\",\"state\":\"0\",\"msg\":\"服务器异常，请稍后再试\",\"status\":1}}";

			myJsonObject = new JSONObject(myjson);
		} catch (Exception ec) {
			ec.printStackTrace();
			return myJsonObject;
		}
		return myJsonObject;
	}
	
	/**
	 * Timeout reply, shaped like the server-exception one with data as an empty string, but with
	 * its own msg.
	 */
	private static JSONObject getRequestTimeoutJsonObj() {
		JSONObject myJsonObject = null;
		try {
			String myjson = "{\"json\":{\"data\":\"\",\"state\":\"0\",\"msg\":\"服务器连接超时，请稍后再试！\",\"status\":1}}";
			myJsonObject = new JSONObject(myjson);
		} catch (Exception ec) {
			ec.printStackTrace();
			return myJsonObject;
		}
		return myJsonObject;
	}

	/**
	 * The full URL is plain string concatenation of prefix and requestUrl, so the caller must
	 * supply any separating slash. requestWay takes ConstantCommon.NET_POST (0) or NET_GET (1).
	 */
	public static JSONObject getNetRequest(Context c, String prefix,
			String requestUrl, int requestWay, HashMap<String, String> map,
			Boolean sessioncheck) {
		return getNetRequest(c, prefix + requestUrl, requestWay,
				map, sessioncheck);
	}

	/**
	 * Connectivity is checked first, so with no network no request is made and the no-network JSON
	 * is returned. A null from the dispatcher is replaced with the request-error JSON.
	 */
	private static JSONObject getNetRequest(Context c,
			String requestUrl, int requestWay,
			HashMap<String, String> map, Boolean sessioncheck) {
		JSONObject myJsonObject = new JSONObject();
		if (!Util_NetWork.checkNetwork(c)) {
			myJsonObject = getNetErrorJsonObj();
		} else {
			myJsonObject = httpRequest2Json(c, map, requestUrl, requestWay,
					sessioncheck);
			if (myJsonObject == null) {
				myJsonObject = getRequestErrorJsonObj();
			}
		}
		return myJsonObject;
	}

	// request the server by http get/post ,two type of way
	private static JSONObject httpRequest2Json(Context context,
			HashMap<String, String> map, String requestUrl, int requestWay,
			Boolean sessioncheck) {
		JSONObject myJsonObject;

		// Any requestWay other than 0 or 1 returns the request-error JSON without a network call.
		// On the GET branch sessioncheck is unboxed, so a null Boolean throws NullPointerException
		// there, outside any catch in this method.
		if (requestWay == ConstantCommon.NET_POST) {
			// Both branches make the same call; the "getAnnounce" branch only adds a log line
			// first.
			if (requestUrl.contains("getAnnounce")) {
				MULog.i("systemnotice", "requestUrl=" + requestUrl);
				myJsonObject = getJSONObjectByPost(context, requestUrl, map,
						sessioncheck);

			} else {
				myJsonObject = getJSONObjectByPost(context, requestUrl, map,
						sessioncheck);
			}
		} else if (requestWay == ConstantCommon.NET_GET) {
			myJsonObject = getJSONObjectByGet(context, requestUrl,
					sessioncheck.booleanValue());
		} else {
			// error return default json
			myJsonObject = getRequestErrorJsonObj();
			return myJsonObject;
		}
		return myJsonObject;
	}

}
