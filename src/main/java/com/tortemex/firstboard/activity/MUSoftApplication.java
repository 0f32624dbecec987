/*
 * Process-wide, in-memory holder for the current session: status, session id, user name, key, user
 * id and nickname, which activities reach through getApplication(). It also has helpers for a
 * device identifier and the app version name. Nothing here is persisted, so each new process
 * starts as a visitor with empty values.
 */
package com.tortemex.firstboard.activity;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.tortemex.firstboard.action.ActionCommon;
import com.tortemex.firstboard.constant.ConstantCommon;
import com.tortemex.mu.util.MULog;

import java.util.Random;

public class MUSoftApplication extends Application {

	/**
	 * This default is what makes ActHome attempt auto-login after a fresh start.
	 */
	private int userStatus = ConstantCommon.USER_STATUS_VISITOR; // 用户状态默认为离线状态
	private String sessionId = null;// 会话Id
	private String userName = "";
	private String key;
	private String userId = "";
	private String nickname = "";

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public String getIMEI() {
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String deviceId = null;
		try {
			// A null or unavailable device id makes this line throw, which sends control to the
			// stored-identifier fallback below.
			deviceId = TelephonyMgr.getDeviceId().toLowerCase();
			if (deviceId.equals("000000000000000"))
				deviceId = "357474046929143";
			MULog.i("deviceid", "deviceId=" + deviceId);
			new ActionCommon().writePreference(this, "EMULATOR_DEVICE_ID",
					deviceId);
		} catch (Exception ex) {
			deviceId = new ActionCommon().readPreference(this,
					"EMULATOR_DEVICE_ID", "");
			if (deviceId.equals("")) {
				// Generated only when no identifier was stored yet and then saved, so later calls
				// return the same value. The long may be negative, giving for example "emu-4821…".
				deviceId = "emu" + new Random(System.currentTimeMillis()).nextLong();
				MULog.i("deviceid", "Exception not contains deviceId="
						+ deviceId);
				new ActionCommon().writePreference(this, "EMULATOR_DEVICE_ID",
						deviceId);
			}
		}
		return deviceId;
	}

	/**
	 * 获取本地版本信息
	 */
	public String getAppVersion() {
		// This default is returned when the lookup throws or the package reports an empty or null
		// version name.
		String versionName = "1.0.3";
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi;
			pi = pm.getPackageInfo(getPackageName(), 0);
			if (!(pi.versionName == null || pi.versionName.length() <= 0)) {
				versionName = pi.versionName;
			} else {
				versionName = "1.0.3";
			}
		} catch (Exception e) {
		}
		return versionName;
	}

	public int getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(int userStatus) {
		this.userStatus = userStatus;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
	
	public String getUserId_2(){
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
