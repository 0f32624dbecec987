/*
 * Key names for stored preferences: a last-visit time, the user's name, password, status, session,
 * id and nickname, a version number, and a device id for emulators. Values saved under one key
 * string are not found under another, so renaming a key leaves earlier values unread.
 */
package com.tortemex.firstboard.constant;

public class ConstantPref {
	
	public final static String LASTTIME_AFFAIRMAIN = "lastTimeAffairMain";
	
	public final static String USERNAME = "USERNAME";
	public final static String USERPWD = "USERPWD";
	public final static String USERSTATUS = "USERSTATUS";
	public final static String USERSESSIONID = "USERSESSIONID";
	public final static String USERID = "USERID";
	public final static String USERNICKNAME = "USERNICKNAME";
	
	public final static String VERSION_NUMBER = "VERSION_NUMBER";
	
	public final static String EMULATOR_DEVICE_ID = "EMULATOR_DEVICE_ID";
}
