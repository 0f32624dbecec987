/*
 * Asks the server for the latest app version and broadcasts the answer as "fbversionresult". The
 * installed version and session id from MUSoftApplication go into the request query. After
 * parsing, state is forced to "0" unless the server's version is numerically greater than the
 * installed one. Receivers can therefore read state "1" alone as an available update.
 */
package com.tortemex.firstboard.intentservice;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.tortemex.firstboard.activity.MUSoftApplication;
import com.tortemex.firstboard.connect.FbHttpUtil;
import com.tortemex.firstboard.constant.ConstantCommon;
import com.tortemex.firstboard.constant.ConstantUrl;
import com.tortemex.mu.util.MULog;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceConnect extends IntentService {
	private static final String TAG = "ServiceConnect";

	public ServiceConnect() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		MULog.d(TAG, "ServiceConnect");
		// Only "fbversionto" is handled; any other action sends no reply.
		if(intent.getAction().equals("fbversionto")){
			getNewVersion();
		}

	}
	
	private void getNewVersion() {
		MULog.i(TAG, "version");
		String state;
		int status = 0;
		String msg = "未知错误，请重试~";
		String osType = "android";
		String version = "";
		String sessionID = "";
		String intro = "";
		String url = "";
		
		MUSoftApplication app = (MUSoftApplication)getApplication();
		version =app.getAppVersion();
		sessionID = app.getSessionId();
		// The query values are appended to CONNECT_VERSION_URL as they stand.
		String URL = ConstantUrl.CONNECT_VERSION_URL + "osType=" + osType
				+ "&version=" + version + "&sessionID=" + sessionID;

		JSONObject jsonObject = FbHttpUtil.getNetRequest(getApplicationContext(),
				ConstantUrl.VERSION_ServerPrefix, URL, ConstantCommon.NET_GET,
				null, false);
		try {
			state = jsonObject.getJSONObject("json").getString(
					"state");
			status = jsonObject.getJSONObject("json").getInt(
					"status");
			msg = jsonObject.getJSONObject("json").getString(
					"msg");
			// When state is not "1", version still holds the installed value, so the comparison
			// below yields 0 and state stays "0".
			if (state.equals("1")) {

				version = jsonObject.getJSONObject("json")
						.getJSONObject("data").getString("version");
				intro = jsonObject.getJSONObject("json").getJSONObject("data")
						.getString("intro");
				url = jsonObject.getJSONObject("json").getJSONObject("data")
						.getString("url");
			}
			
			// no update unless the server version is newer than the installed one. The dot-separated
			// parts are compared as numbers, first to last, a missing part counting as 0: 1.12 is
			// newer than 1.5, and 2.0 newer than 1.9.
			String[] newVersion=version.trim().split("\\.");
			String[] curVersion=app.getAppVersion().trim().split("\\.");
			int diff = 0;
			for (int k = 0; diff == 0 && k < Math.max(newVersion.length, curVersion.length); k++) {
				diff = Integer.valueOf(k < newVersion.length ? newVersion[k] : "0")
						- Integer.valueOf(k < curVersion.length ? curVersion[k] : "0");
			}
			// Equal versions give no update: 1.2 against 1.2.0 compares 1-1, 2-2 and 0-0, ending
			// with diff 0.
			if (diff<=0) {
				state = "0";
			}
		} catch (JSONException | NumberFormatException e) {
			state = "0";
			e.printStackTrace();
		}

		// On failure, version holds either the installed version or the server's, depending on
		// where parsing stopped.
		Intent i = new Intent("fbversionresult");
		i.putExtra("state", state);
		i.putExtra("status", status);
		i.putExtra("msg", msg);
		i.putExtra("version", version);
		i.putExtra("introduce", intro);
		i.putExtra("url", url);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);

	}
}
