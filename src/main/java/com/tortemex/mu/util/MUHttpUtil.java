/*
 * Sends HTTP GET and multipart POST requests to a server and turns each reply into a JSONObject.
 * When there is no network, a timeout or any other failure, it falls back to fixed error objects
 * built from literal JSON. getNetRequest is the entry point: it checks connectivity, then
 * httpRequest2Json picks GET or POST and adds the server prefix, and the two request methods read
 * the body and parse it. All requests share one lazily built DefaultHttpClient and the
 * SharedPreferences captured when that client is built. With session checking on, userIsLogin
 * inspects each reply and, on an expired session, logs in again with stored credentials and
 * repeats the request once.
 */
package com.tortemex.mu.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.tortemex.firstboard.action.ActionCommon;
import com.tortemex.firstboard.constant.ConstantCommon;
import com.tortemex.firstboard.constant.ConstantUrl;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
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
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class MUHttpUtil {

	/**
	 * Shared by every request: it is created on first use and then reused, so its pooled
	 * connection manager keeps connections across calls.
	 */
	private static DefaultHttpClient hc = null;

	/**
	 * Returns the cached client and builds it on the first call; the Context is used only then, to
	 * fetch the default SharedPreferences.
	 */
	static DefaultHttpClient getHttpClient(Context con) {
		if (hc == null) {
			hc = getClient(con);
		}
		return hc;
	}

	/**
	 * Assigned only inside getClient, so it holds a value only after the first request has built
	 * the client; userIsLogin reads it after that point.
	 */
	private static SharedPreferences prefs;

	/**
	 * Builds the client with a 10 s connect timeout and a 20 s read timeout; hitting either makes
	 * the request methods return the timeout object instead of parsing a reply.
	 */
	private static DefaultHttpClient getClient(Context con) {

		prefs = PreferenceManager.getDefaultSharedPreferences(con);

		// 基本连接属性
		HttpParams params = new BasicHttpParams();
		// 关闭旧连接检查
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		// 连接超时时间
		HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
		// 读取数据超时时间
		HttpConnectionParams.setSoTimeout(params, 20 * 1000);
		// 默认socket缓冲的大小
		HttpConnectionParams.setSocketBufferSize(params, 8192);

		// 最大连接数
		ConnPerRoute connPerRoute = new ConnPerRouteBean(100);
		// The per-route limit and the total pool limit are both 100, so a single host can use the
		// whole pool.
		ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
		ConnManagerParams.setMaxTotalConnections(params, 100);

		// 注册http协议
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		SocketFactory sf = PlainSocketFactory.getSocketFactory();
		// Only the http scheme is registered, so a URL with any other scheme has no socket factory
		// in this client.
		schemeRegistry.register(new Scheme("http", sf, 80));

		// 创建连接管理器
		ClientConnectionManager ccm = new ThreadSafeClientConnManager(params,
				schemeRegistry);

		return new DefaultHttpClient(ccm, params);
	}

	/**
	 * GETs the url and parses the whole body as one JSON object. Timeouts return the timeout
	 * object; any other exception, including a body that is not valid JSON, yields the
	 * request-error object. With sessioncheck set, the parsed reply goes to userIsLogin, with "1"
	 * marking a GET.
	 */
	private static JSONObject getJSONObjectByGet(Context con, String url,
			boolean sessioncheck) {
		MULog.d("HTTP-GET", url);
		StringBuilder builder = new StringBuilder();
		HttpClient httpclient=getHttpClient(con);

		JSONObject object = null;
		try {
			// Sets HTTP/1.1 on the shared client's parameters, which every later request also
			// sees.
			httpclient.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
			Log.v("RRR", url+"DDD");
			HttpGet get = new HttpGet(new URI(url));
			get.addHeader("user-agent", "android");
			HttpResponse response=null;
			try {
			  response = httpclient.execute(get);
			}catch(ConnectTimeoutException e){
				return new JSONObject(getRequestTimeoutJsonObj().toString());

			}catch(SocketTimeoutException e){
				return new JSONObject(getRequestTimeoutJsonObj().toString());

			}
			MULog.i("timestamp", "response:" + response.toString());
			MULog.i("timestamp", "getStatusLine().getStatusCode():"
					+ response.getStatusLine().getStatusCode());
			
			HttpEntity resEntity = response.getEntity(); 
			
			// Lines are joined without their line breaks, so the body is rebuilt as a single line
			// before parsing.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					resEntity.getContent()), 8192);
			String line = reader.readLine();
			while (line != null) {
				builder.append(line);
				line = reader.readLine();
			}
			MULog.i("chuanjian", "getJSONObjectByGet builder.toString()=" + builder.toString());
			MULog.i("timestamp", "builder:" + builder.toString());

			// An HTML page or an empty body is not handed to the JSON parser and takes the
			// fallback branch instead.
			if (builder.toString().contains("<html>") || builder.toString().equals("")) {
				// 当此时服务端异常返回的是html，为了不爆出错，显示默认服务器错误
				MULog.i("chuanjian", "getJSONObjectByGet 如果此时解析的数据为xml或为空，则不解析");

				object = new JSONObject(getRequestSuccesJsonObj().toString());
			} else {
				object = new JSONObject(builder.toString());
			}
			reader.close();
			if (sessioncheck) {
				object = userIsLogin(con, object, url, "1", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			object = getRequestErrorJsonObj();
		}
		return object;
	}

	/**
	 * Sends params as a multipart form in which every entry becomes a UTF-8 text part. An "img"
	 * entry that names an existing file is also sent as a file part under the same name. A fresh
	 * HttpContext per call keeps request state apart while the client itself is shared. Reply
	 * handling matches getJSONObjectByGet, with "0" passed to userIsLogin to mark a POST.
	 */
	private static JSONObject getJSONObjectByPost(Context con, String postUrl,
			HashMap<String, String> params, Boolean sessioncheck) {
		StringBuilder builder = new StringBuilder();
		DefaultHttpClient httpClient = getHttpClient(con);
		HttpContext httpContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(postUrl);
		MULog.i("postUrl",postUrl);
		httpPost.addHeader("user-agent", "android");
		MultipartEntity mpEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);

		JSONObject object = null;
		try {
			// A null map or a missing "img" key throws here and is swallowed, so the request goes
			// on without a file part.
			try {
				File file = new File(params.get("img"));
				if (file.exists()) {
					mpEntity.addPart("img",
							new FileBody(new File(params.get("img"))));
				}
			} catch (Exception e) {
			}
			// This loop also adds the "img" path as a text part, so the server receives both the
			// file and its path.
			if (params != null) {
				Iterator iterator = params.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry entry = (Map.Entry) iterator.next();
					mpEntity.addPart((String) entry.getKey(), new StringBody(
							(String) entry.getValue(), Charset.forName("UTF-8")));
					MULog.e("entry.getKey()", (String) entry.getKey());
					// 密码不写入日志
					MULog.e("entry.getValue()", "password".equals(entry.getKey())
							? "***" : (String) entry.getValue());
				}
			}
			httpPost.setEntity(mpEntity);
			HttpResponse response=null;
			try {
				MULog.i("getJSONObjectByPost", "getJSONObjectByPost start");
				response = httpClient.execute(httpPost, httpContext);
			}catch(ConnectTimeoutException e){
				return new JSONObject(getRequestTimeoutJsonObj().toString());

			}catch(SocketTimeoutException e){
				return new JSONObject(getRequestTimeoutJsonObj().toString());

			}
			HttpEntity resEntity = response.getEntity(); 
	    	
	    	BufferedReader reader = new BufferedReader(new InputStreamReader(resEntity.getContent()),8192);
			String line = reader.readLine();
			while (line != null) {
				builder.append(line);
				line = reader.readLine();
			}
			MULog.i("chuanjian", "getJSONObjectByPost builder.toString()=" + builder.toString());
			if (builder.toString().contains("<html>") || builder.toString().equals("")) {
			    //当此时服务端异常返回的是html，为了不爆出错，显示默认服务器错误
				MULog.i("chuanjian", "getJSONObjectByPost 如果此时解析的数据为xml或为空，则不解析");
				object = new JSONObject(getRequestSuccesJsonObj().toString());
			}else{
				object = new JSONObject(builder.toString());
			}
			reader.close();
			// postUrl already carries the prefix, so a replay after re-login goes to the same
			// address.
			if (sessioncheck) {
				object = userIsLogin(con, object, postUrl, "0", params);
			}
		} catch (Exception e) {
			e.printStackTrace();
			object = getRequestErrorJsonObj();
		}
		return object;
	}

	/**
	 * Used for failures other than timeouts and for unknown request methods; its status is 1, so
	 * userIsLogin never treats it as an expired session.
	 */
	public static JSONObject getRequestErrorJsonObj() {
		JSONObject object = null;
		try {
			String myjson = "{\"json\":{\"data\":{\"mobileOffice\":0,\"document\":0},\"state\":\"0\",\"msg\":\"服务器连接超时，请稍后再试\",\"status\":1}}";
			object = new JSONObject(myjson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Returned by getNetRequest when Util_NetWork reports no connection, in which case no request
	 * is made.
	 */
	private static JSONObject getNetErrorJsonObj() {
		JSONObject object = null;
		try {
			String myjson = "{\"json\":{\"data\":{\"mobileOffice\":0,\"document\":0},\"state\":\"0\",\"msg\":\"无网络请稍后再试\",\"status\":1}}";
			object = new JSONObject(myjson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	private static JSONObject getRequestSuccesJsonObj() {
		JSONObject object = null;
		try {
			String myjson = "";
			object = new JSONObject(myjson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Its data field is a string, while the two error objects carry an object with two counters.
	 */
	private static JSONObject getRequestTimeoutJsonObj() {
		JSONObject object = null;
		try {
			String myjson = "{\"json\":{\"data\":\"\",\"state\":\"0\",\"msg\":\"服务器连接超时，请稍后再试！\",\"status\":1}}";
			object = new JSONObject(myjson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	/** 服务器地址前缀 **/
	public static String ServerPrefix = "http://appservice.example:8084/AppService";
	

	/**
	 * With no network it returns the no-network object without contacting the server; otherwise it
	 * delegates to httpRequest2Json and replaces a null result with the request-error object.
	 */
	public static JSONObject getNetRequest(Context c, String RequestUrl,
			int RequestWay, HashMap<String, String> params, Boolean sessioncheck) {
		JSONObject returnJson = new JSONObject();
		if (!Util_NetWork.checkNetwork(c)) {
			/** 无网情况，返回网络异常信息 **/
			returnJson = getNetErrorJsonObj();
		} else {
			Log.v("", "RR");
			returnJson = httpRequest2Json(c, params, RequestUrl, RequestWay,
					sessioncheck);
			Log.v("SS", (returnJson == null) + "");
			if (returnJson == null)
				returnJson = getRequestErrorJsonObj();
		}
		return returnJson;
	}

	/**
	 * POST URLs containing "getAnnounce" are used as given, so they must be complete. Every other
	 * POST and every GET is relative and gets ServerPrefix in front, so "/list" becomes
	 * ServerPrefix + "/list". Any other RequestWay returns the request-error object.
	 */
	private static JSONObject httpRequest2Json(Context con,
			HashMap<String, String> params, String RequestUrl, int RequestWay,
			Boolean sessioncheck) {
		JSONObject returnJson = null;
		if (RequestWay == ConstantCommon.NET_POST) {// 0=post
			if(RequestUrl.contains("getAnnounce")){//系统消息
				MULog.i("systemnotice", "requestUrl="+RequestUrl);
				returnJson = getJSONObjectByPost(con, RequestUrl, params,sessioncheck);
			}else{
				returnJson = getJSONObjectByPost(con, ServerPrefix + RequestUrl,
						params, sessioncheck); // 解析json数据
			}
		} else if (RequestWay == ConstantCommon.NET_GET) {// get
			returnJson = getJSONObjectByGet(con, ServerPrefix + RequestUrl,
					sessioncheck); // 解析json数据
		} else {// 其他
			returnJson = getRequestErrorJsonObj();
		}
		return returnJson;
	}

	/**
	 * Returns object unchanged unless json.status is "0". In that case it posts the stored name,
	 * password, version number and device id to the login URL, provided name and password are both
	 * non-empty. A login state of "1" repeats the original request once and returns that reply;
	 * any other non-empty state returns the login reply. A JSONException, such as a reply with no
	 * json or status, leaves the current result in place.
	 */
	public static JSONObject userIsLogin(Context con, JSONObject object,
			String postUrl, String postOrGet, HashMap<String, String> params) {
		String loginUrl = MUHttpUtil.ServerPrefix + ConstantUrl.LOGIN;
		JSONObject returnJson = object;
		if (returnJson != null) {
			try {
				String status = returnJson.getJSONObject("json").getString(
						"status");
				if (status.equals("0")) {// session过期
					
					MULog.i("chatService","");
					
					ActionCommon ac = new ActionCommon();

					String username = ac.readPreference(con, "USERNAME", "");
					String md5password = ac.readPreference(con, "USERPWD", "");
					// prefs was assigned when the client was built, which happened before this
					// reply arrived.
					String numVersion = prefs.getString("VERSION_NUMBER", "");
					String imei = prefs.getString("EMULATOR_DEVICE_ID", "");

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("name", username);
					map.put("password", md5password);
					map.put("numVersion", numVersion);
					map.put("imei", imei);

					if (username != null && username.length() > 0
							&& md5password != null && md5password.length() > 0) {
						// sessioncheck is false for both the login call and the replay, so a reply
						// that is still expired cannot set off another login.
						JSONObject loginobject = getJSONObjectByPost(con,
								loginUrl, map, false);
						if (loginobject != null) {
							String loginstate = loginobject.getJSONObject(
									"json").getString("state");
							if (loginstate != null && !loginstate.equals("")) {
								if (loginstate.equals("1")) {
									// "0" marks a POST and any other value a GET, matching the
									// values the two request methods pass in.
									if (postOrGet.equals("0")) {
										returnJson = getJSONObjectByPost(con,
												postUrl, params, false);
									} else {
										returnJson = getJSONObjectByGet(con,
												postUrl, false);
									}
								} else {
									String loginmsg = loginobject.getJSONObject(
											"json").getString("msg");
									returnJson = loginobject;
								}

							}
						}
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return returnJson;
	}
}
