// Part of the stand-in backend (see StubServer): RegisterService.asmx (server-api.md §2) from data "users",
// "sessions", "verifyCodes" (phone -> code) and "invitationCodes". There is no SMS: a verification code is
// written to the server log (stderr) instead.
package com.tortemex.stubserver;

import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

class AccountApi {
	private static final Random RANDOM = new Random();

	static void register(StubServer s) {
		s.on("RegisterService", "login", r -> {
			JSONObject u = find(s.data.getJSONArray("users"), "loginName", r.param("username"));
			if (u == null || !u.optString("password").equals(r.param("password"))) {
				return Reply.fail("用户名或密码错误");
			}
			String id = UUID.randomUUID().toString();
			s.data.getJSONArray("sessions").put(new JSONObject().put("sessionID", id).put("userID", u.getString("userID")));
			return Reply.ok("登录成功", u.getInt("status"), new JSONObject().put("sessionID", id)
					.put("userID", u.getString("userID")).put("nickname", u.optString("nickname")));
		});
		s.on("RegisterService", "logout", r -> {
			JSONArray sessions = s.data.getJSONArray("sessions");
			for (int i = sessions.length() - 1; i >= 0; i--) {
				if (sessions.getJSONObject(i).getString("sessionID").equals(r.param("sessionID"))) {
					sessions.remove(i);
				}
			}
			return Reply.ok("注销成功", 1, null);
		});
		s.on("RegisterService", "getVerifyCode", r -> {
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			s.data.getJSONObject("verifyCodes").put(r.param("phoneNum"), code);
			System.err.println("stub server: SMS to " + r.param("phoneNum") + ": verification code " + code);
			return Reply.ok(null);
		});
		s.on("RegisterService", "checkInvitationCode", r -> {
			JSONObject invitation = find(s.data.getJSONArray("invitationCodes"), "code", r.param("inviteCode"));
			if (invitation == null) {
				return Reply.fail("邀请码无效或已被使用");
			}
			invitation.put("phoneNum", r.param("phoneNum"));
			return Reply.ok(null);
		});
		s.on("RegisterService", "registerMobile", r -> register(s, r, 1));
		s.on("RegisterService", "advancedRegisterMobile", r -> register(s, r, 2));
	}

	private static Reply register(StubServer s, Request r, int status) throws Exception {
		String phone = r.param("phoneNum");
		JSONArray users = s.data.getJSONArray("users");
		JSONObject codes = s.data.getJSONObject("verifyCodes");
		JSONObject invitation = find(s.data.getJSONArray("invitationCodes"), "phoneNum", phone);
		if (find(users, "loginName", phone) != null) {
			return Reply.fail("该手机号已注册");
		}
		if (!codes.optString(phone).equals(r.param("verifyCode"))) {
			return Reply.fail("验证码错误");
		}
		if (status == 2 && invitation == null) {
			return Reply.fail("请先验证邀请码");
		}
		if (status == 2) {
			invitation.put("used", true);
		}
		codes.remove(phone);
		int id = 0;
		for (int i = 0; i < users.length(); i++) {
			id = Math.max(id, Integer.parseInt(users.getJSONObject(i).getString("userID")));
		}
		String userID = String.valueOf(id + 1);
		users.put(new JSONObject().put("userID", userID).put("loginName", phone).put("password", r.param("password"))
				.put("nickname", r.param("nickname")).put("status", status));
		return Reply.ok("注册成功", 1, new JSONObject().put("userID", userID));
	}

	/** The first row whose key equals value; an invitation code only while unused. */
	private static JSONObject find(JSONArray rows, String key, String value) throws Exception {
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			if (row.optString(key).equals(value) && !row.optBoolean("used")) {
				return row;
			}
		}
		return null;
	}
}
