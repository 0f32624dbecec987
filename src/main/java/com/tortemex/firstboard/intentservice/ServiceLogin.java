/*
 * Sends login, logout, registration, verification-code and invite-code requests to the login
 * server on the IntentService worker thread. onHandleIntent maps the action string to a handler.
 * Each handler copies intent extras into a POST parameter map, sends it, turns the JSON response
 * into a reply Intent with LoginParser.parse and sends that as a local broadcast. Login stores the
 * session id, user id, nickname and status in preferences and in MUSoftApplication. Logout later
 * reads USERSESSIONID from those preferences, so it depends on a prior login. The registration
 * handlers store only the returned user id.
 */
package com.tortemex.firstboard.intentservice;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.tortemex.firstboard.action.ActionCommon;
import com.tortemex.firstboard.activity.MUSoftApplication;
import com.tortemex.firstboard.connect.FbHttpUtil;
import com.tortemex.firstboard.constant.ConstantCommon;
import com.tortemex.firstboard.constant.ConstantUrl;
import com.tortemex.firstboard.jsonparser.LoginParser;
import com.tortemex.mu.util.MUHttpUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceLogin extends IntentService{
	private static final String TAG = "ServiceLogin";

	public ServiceLogin(String name) {
		super(name);
	}
	
	/**
	 * The platform creates a service through its public no-argument constructor. This one names
	 * the worker thread with TAG.
	 */
	public ServiceLogin(){
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		// The action strings are literals, and each handler passes the same string to
		// LoginParser.parse, so renaming an action means changing both places. Unknown actions are
		// dropped with no broadcast.
		if (intent.getAction().equals("sendlogin")) {
			login(intent);
		} else if (intent.getAction().equals("sendlogout")) {
			logout(intent);
		} else if (intent.getAction().equals("getVcode")) {
			getVcode(intent);
		} else if (intent.getAction().equals("sendRegDone")) {
			sendRegDone(intent);
		} else if (intent.getAction().equals("getVcode2")) {
			getVcode_forgetPass(intent);
		} else if (intent.getAction().equals("sendRegDone2")) {
			sendRegDone_forgetPass(intent);
		} else if (intent.getAction().equals("activateCode")) {
			sendActivateCode(intent);
		} else if (intent.getAction().equals("sendvipRegDone")) {
			sendVIPDone(intent);
		}

	}

	
	
	private void sendVIPDone(Intent intent) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("phoneNum", intent.getStringExtra("phoneNum"));
		parameters.put("password", intent.getStringExtra("password"));
		parameters.put("verifyCode", intent.getStringExtra("code"));
		parameters.put("nickname", intent.getStringExtra("nickname"));
		// The device IMEI from MUSoftApplication is sent as the token, as in sendRegDone and
		// login.
		parameters.put("userSource", "ANDROID");
		parameters.put("token", ((MUSoftApplication)getApplication()).getIMEI());
		
		JSONObject jsonObj = FbHttpUtil.getNetRequest(this,
				ConstantUrl.LOGIN_ServerPrefix,
				ConstantUrl.REGISTER_VIPDONE, ConstantCommon.NET_POST, parameters, true);
		MUSoftApplication app= (MUSoftApplication)getApplication();
		try {
			ActionCommon ac=new ActionCommon();
			
			// optString yields an empty string when userID is absent, so USERID can be stored
			// empty. Only a missing json or data object throws, and that skips both the preference
			// and the application update.
			ac.writePreference(this, "USERID", jsonObj.getJSONObject("json").getJSONObject("data").optString("userID"));
		app.setUserId(jsonObj.getJSONObject("json").getJSONObject("data").optString("userID"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The reply is broadcast whether or not the user id was stored.
		Intent i = LoginParser.parse(intent.getAction(), jsonObj);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}

	private void sendActivateCode(Intent intent) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		// The invite code comes from the code extra, the same extra the registration handlers send
		// as verifyCode.
		parameters.put("inviteCode", intent.getStringExtra("code"));
		parameters.put("phoneNum", intent.getStringExtra("phoneNum"));
		
		JSONObject jsonObj = FbHttpUtil.getNetRequest(this,
				ConstantUrl.LOGIN_ServerPrefix,
				ConstantUrl.REGISTER_CHECK_VIPCODE, ConstantCommon.NET_POST, parameters, true);	
		Intent i = LoginParser.parse("activateCode", jsonObj);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}

	@Deprecated
	private void sendRegDone_forgetPass(Intent intent) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		// The deprecated handlers read the lower-case phonenum extra. They also call MUHttpUtil
		// without the login server prefix, unlike the current registration handlers.
		parameters.put("phoneNum", intent.getStringExtra("phonenum"));
		parameters.put("password", intent.getStringExtra("password"));
		parameters.put("verifyCode", intent.getStringExtra("code"));
		parameters.put("userSource", "ANDROID");
		
		JSONObject jsonObj = MUHttpUtil.getNetRequest(this,
				ConstantUrl.REGISTER_DONE, ConstantCommon.NET_POST, parameters, true);	
		Intent i = LoginParser.parse("sendRegDone2", jsonObj);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
		
	}

	@Deprecated
	private void getVcode_forgetPass(Intent intent) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("phoneNum", intent.getStringExtra("phonenum"));
		
		JSONObject jsonObj = MUHttpUtil.getNetRequest(this,
				ConstantUrl.REGISTER_GETVCODE, ConstantCommon.NET_POST, parameters, true);	
		Intent i = LoginParser.parse("getVcode2", jsonObj);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
		
	}

	private void sendRegDone(Intent intent) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		// Callers must use the camel-case phoneNum extra here, while getVcode reads phonenum. The
		// two registration steps therefore take differently spelled keys.
		parameters.put("phoneNum", intent.getStringExtra("phoneNum"));
		parameters.put("password", intent.getStringExtra("password"));
		parameters.put("nickname", intent.getStringExtra("nickname"));
		parameters.put("verifyCode", intent.getStringExtra("code"));
		parameters.put("userSource", "ANDROID");
		parameters.put("token", ((MUSoftApplication)getApplication()).getIMEI());

		JSONObject jsonObj = FbHttpUtil.getNetRequest(this,
				ConstantUrl.LOGIN_ServerPrefix,
				ConstantUrl.REGISTER_DONE, ConstantCommon.NET_POST, parameters, true);
		MUSoftApplication app= (MUSoftApplication)getApplication();
		try {
			ActionCommon ac=new ActionCommon();
			
			// This follows the same storage rule as sendVIPDone. The preference is written before
			// the application field, and both are skipped if json or data is missing.
			ac.writePreference(this, "USERID", jsonObj.getJSONObject("json").getJSONObject("data").optString("userID"));
		app.setUserId(jsonObj.getJSONObject("json").getJSONObject("data").optString("userID"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Intent i = LoginParser.parse("sendRegDone", jsonObj);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}

	private void getVcode(Intent intent) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("phoneNum", intent.getStringExtra("phonenum"));
		
		JSONObject jsonObj = FbHttpUtil.getNetRequest(this,
				ConstantUrl.LOGIN_ServerPrefix,
				ConstantUrl.REGISTER_GETVCODE, ConstantCommon.NET_POST, parameters, true);	
		Intent i = LoginParser.parse("getVcode", jsonObj);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}

	private void logout(Intent intent) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		// The username extra is read in lower case and sent as userName.
		parameters.put("userName", intent.getStringExtra("username"));
		ActionCommon ac=new ActionCommon();
		// An empty session id is sent when no login has stored USERSESSIONID.
		parameters.put("sessionID", ac.readPreference(this,"USERSESSIONID",""));
		
		JSONObject jsonObj = FbHttpUtil.getNetRequest(this,
				ConstantUrl.LOGIN_ServerPrefix,
				ConstantUrl.LOGOUT, ConstantCommon.NET_POST, parameters, true);	
		Intent i = LoginParser.parse("sendlogout", jsonObj);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
		
	}

	private void login(Intent intent) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("username", intent.getStringExtra("username"));
		parameters.put("password", intent.getStringExtra("password"));
		parameters.put("osType", "ANDROID");
		parameters.put("token", ((MUSoftApplication)getApplication()).getIMEI());
		
		JSONObject jsonObj = FbHttpUtil.getNetRequest(this,
				ConstantUrl.LOGIN_ServerPrefix,
				ConstantUrl.LOGIN, ConstantCommon.NET_POST, parameters, true);	
		// The reply Intent is built from the raw response before anything is stored, so its
		// content does not depend on whether the storage below succeeds.
		Intent i = LoginParser.parse("sendlogin", jsonObj);
		String userStatus;
		String sessionID;
		String userID;
		String nickname;
		try {
			// All four values are read before any is written, so a response missing one of them
			// leaves the stored session unchanged. status must also parse as an integer for the
			// application update.
			userStatus = jsonObj.getJSONObject("json").getString("status");
			sessionID = jsonObj.getJSONObject("json").getJSONObject("data").getString("sessionID");
			userID = jsonObj.getJSONObject("json").getJSONObject("data").getString("userID");
			nickname = jsonObj.getJSONObject("json").getJSONObject("data").getString("nickname");
			// Values go both to preferences, where logout reads USERSESSIONID back, and to the
			// MUSoftApplication fields.
			new ActionCommon().writePreference(this, "USERSTATUS", userStatus);
			new ActionCommon().writePreference(this, "USERSESSIONID", sessionID);
			new ActionCommon().writePreference(this, "USERNICKNAME", nickname);
			new ActionCommon().writePreference(this, "USERID", userID);
			
			MUSoftApplication app = (MUSoftApplication) this.getApplication();
			app.setUserStatus(Integer.parseInt(userStatus));
			app.setSessionId(sessionID);
			app.setUserId(userID);
			app.setNickname(nickname);
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The broadcast is sent last, so receivers run after the session values have been stored.
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}

}
