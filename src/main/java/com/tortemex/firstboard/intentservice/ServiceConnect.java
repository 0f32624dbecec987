package com.tortemex.firstboard.intentservice;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.tortemex.firstboard.activity.MUSoftApplication;
import com.tortemex.firstboard.connect.FbHttpUtil;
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
		if(intent.getAction().equals("fbversionto")){
			getNewVersion();
		}

	}
	
	/**
	 * Broadcasts state "1" only when the server reports a version newer than the installed one.
	 */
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
		// The parameters are appended directly to CONNECT_VERSION_URL, so that constant must end
		// where a query string can begin.
		String URL = ConstantUrl.CONNECT_VERSION_URL + "osType=" + osType
				+ "&version=" + version + "&sessionID=" + sessionID;

		JSONObject jsonObject = FbHttpUtil.getNetRequest(getApplicationContext(),
				ConstantUrl.VERSION_ServerPrefix, URL, 1,
				null, false);
		try {
			state = jsonObject.getJSONObject("json").getString(
					"state");
			status = jsonObject.getJSONObject("json").getInt(
					"status");
			msg = jsonObject.getJSONObject("json").getString(
					"msg");
			if (state.equals("1")) {

				version = jsonObject.getJSONObject("json")
						.getJSONObject("data").getString("version");
				intro = jsonObject.getJSONObject("json").getJSONObject("data")
						.getString("intro");
				url = jsonObject.getJSONObject("json").getJSONObject("data")
						.getString("url");
			}
			
			// no update unless the server version is newer than the installed one
			double newVersion=Double.valueOf(version.replace("1.", "").trim());
			// Every "1." is removed before parsing. For example, "1.5" becomes 5.0 and "1.12"
			// becomes 12.0, so 1.12 counts as newer than 1.5.
			double curVersion=Double.valueOf(app.getAppVersion().replace("1.", "").trim());
			if (newVersion<=curVersion) {
				state = "0";
			}
		} catch (JSONException e) {
			state = "0";
			e.printStackTrace();
		}

		Intent i = new Intent("fbversionresult");
		i.putExtra("state", state);
		// Stays 0 if parsing failed before "status" was read.
		i.putExtra("status", status);
		i.putExtra("msg", msg);
		i.putExtra("version", version);
		i.putExtra("introduce", intro);
		i.putExtra("url", url);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);

	}
}
