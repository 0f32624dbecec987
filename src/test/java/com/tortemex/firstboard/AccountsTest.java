/*
 * Robolectric tests of login, automatic login from stored credentials, logout and both
 * registration paths. They drive real activities through AppDriver against a per-test server. Each
 * test checks toasts, which activity or service gets started, the SharedPreferences the app
 * writes, and the server's stored users and sessions. The private helpers start activities, type
 * into fields, click views and read the server's data.
 */
package com.tortemex.firstboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.tortemex.firstboard.activity.ActHome;
import com.tortemex.firstboard.activity.MUSoftApplication;
import com.tortemex.firstboard.activity.datastatistics.ActDataStatistics;
import com.tortemex.firstboard.activity.login.ActLogin;
import com.tortemex.firstboard.activity.login.ActReg1;
import com.tortemex.firstboard.activity.login.ActReg2;
import com.tortemex.firstboard.activity.login.ActRegMain;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	/**
	 * This toast is expected when a user without developer status taps a developer-only tile.
	 */
	private static final String DEVELOPERS_ONLY = "此功能仅对开发商开放~";

	@Rule
	public final AppDriver.Backend backend = new AppDriver.Backend();
	private SharedPreferences prefs;

	@Before
	public void readPreferences() {
		// These are the preferences the login code writes, so tests can seed them before starting
		// an activity and read them afterwards.
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void logInFromHomeStoresTheDeveloperAndOpensTheDeveloperTiles() throws Exception {
		ActHome home = start(ActHome.class);
		// While logged out, the right title button is the one that leads to login.
		click(home, R.id.titlebar_style1_rightbtn);
		ActLogin login = AppDriver.follow(home, ActLogin.class);
		click(login, R.id.act_login_btn_login);
		assertEquals("用户名不能为空，请重试", ShadowToast.getTextOfLatestToast());
		type(login, R.id.act_login_et_username, "13800000002");
		click(login, R.id.act_login_btn_login);
		assertEquals("密码不能为空，请重试", ShadowToast.getTextOfLatestToast());
		// Neither rejected attempt started a service, which shows that empty fields are refused
		// before any login request is made.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
		type(login, R.id.act_login_et_password, "654321");
		click(login, R.id.act_login_btn_login);
		// settle runs the login service so that the server's rejection turns into a toast.
		AppDriver.settle();
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// A wrong password opens nothing.
		assertNull(shadowOf(login).getNextStartedActivity());

		type(login, R.id.act_login_et_password, "123456");
		click(login, R.id.act_login_btn_login);
		// A successful login starts a new home screen.
		ActHome next = AppDriver.follow(login, ActHome.class);
		assertEquals("13800000002", prefs.getString("USERNAME", null));
		assertEquals("123456", prefs.getString("USERPWD", null));
		assertEquals("2", prefs.getString("USERSTATUS", null));
		assertEquals("滨海置业", prefs.getString("USERNICKNAME", null));
		assertEquals("1002", prefs.getString("USERID", null));
		// The session id kept on the device must match the one the server recorded for the login.
		assertEquals(sessions().getJSONObject(0).getString("sessionID"), prefs.getString("USERSESSIONID", null));
		assertLoggedIn(next, true);
		click(next, R.id.act_home_sjtj);
		// Status "2" gives developer access, so the statistics tile opens its activity.
		assertEquals(ActDataStatistics.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeWithAStoredNameAndPasswordLogsInByItself() throws Exception {
		// commit writes synchronously, so the credentials are stored before the home screen reads
		// them.
		prefs.edit().putString("USERNAME", "13800000001").putString("USERPWD", "123456").putString("USERSTATUS", "1").commit();
		ActHome home = start(ActHome.class);
		MUSoftApplication app = (MUSoftApplication) home.getApplication();
		// start() already settled, so the automatic login's reply has filled the application's
		// fields.
		assertEquals(1, app.getUserStatus());
		assertEquals("张先生", app.getNickname());
		// Exactly one server session shows the home screen logged in once, not repeatedly.
		assertEquals(1, sessions().length());
		assertEquals(sessions().getJSONObject(0).getString("sessionID"), prefs.getString("USERSESSIONID", null));
		assertLoggedIn(home, true);
		click(home, R.id.act_home_fxbg);
		// Status "1" is not a developer, so the tile gives the developers-only toast and starts
		// nothing.
		assertEquals(DEVELOPERS_ONLY, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void logOutEndsTheSessionAndTheNextHomeIsLoggedOut() throws Exception {
		prefs.edit().putString("USERNAME", "13800000002").putString("USERPWD", "123456").putString("USERSTATUS", "2").commit();
		ActHome home = start(ActHome.class);
		assertEquals(1, sessions().length());
		// While logged in, the left title button is log out, and it asks for confirmation first.
		click(home, R.id.titlebar_style1_leftbtn);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认要退出当前账号吗？", shadowOf(confirm).getMessage().toString());
		// In this dialog the confirm action sits on the negative button.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppDriver.settle();
		// Logging out removes the server session and closes the home screen.
		assertEquals(0, sessions().length());
		assertTrue(home.isFinishing());

		ActHome again = start(ActHome.class);
		// A fresh home screen after logout does not log in by itself.
		assertLoggedIn(again, false);
		click(again, R.id.act_home_sjtj);
		assertEquals(DEVELOPERS_ONLY, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void registerWithTheTextedCodeThenLogIn() throws Exception {
		ActRegMain main = start(ActRegMain.class);
		// button1 takes the ordinary registration path; button2, used in a later test, takes the
		// developer path.
		click(main, R.id.button1);
		ActReg1 reg1 = AppDriver.follow(main, ActReg1.class);
		type(reg1, R.id.step1content, "13900000009");
		// Requesting a code moves on to step two, and the server records a code for the phone.
		click(reg1, R.id.getvirifycode);
		ActReg2 reg2 = AppDriver.follow(reg1, ActReg2.class);
		fill(reg2, "1234x", "secret", "王女士");
		// A code that does not match is refused with a toast, and no login screen opens.
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(reg2).getNextStartedActivity());

		// The real code is read from the server's data, as a person would read it from the
		// message.
		fill(reg2, textedCode("13900000009"), "secret", "王女士");
		ActLogin login = AppDriver.follow(reg2, ActLogin.class);
		// The login button is clicked without typing, so this passes only if registration hands
		// the new credentials to the login screen.
		click(login, R.id.act_login_btn_login);
		AppDriver.follow(login, ActHome.class);
		assertEquals("王女士", prefs.getString("USERNICKNAME", null));
		assertEquals("1", prefs.getString("USERSTATUS", null));
		// The newly registered user gets the next user id after the two stored users.
		assertEquals("1003", prefs.getString("USERID", null));
	}

	@Test
	public void aNumberAlreadyRegisteredIsRefused() throws Exception {
		ActReg1 reg1 = start(ActReg1.class);
		type(reg1, R.id.step1content, "13800000001");
		click(reg1, R.id.getvirifycode);
		ActReg2 reg2 = AppDriver.follow(reg1, ActReg2.class);
		fill(reg2, textedCode("13800000001"), "secret", "李四");
		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
		// The refused registration adds no user, so the server still holds its two original users.
		assertEquals(2, backend.server.data.getJSONArray("users").length());
	}

	@Test
	public void registerAsADeveloperWithAnInvitationCode() throws Exception {
		ActRegMain main = start(ActRegMain.class);
		click(main, R.id.button2);
		ActReg1 reg1 = AppDriver.follow(main, ActReg1.class);
		type(reg1, R.id.step1content, "13900000008");
		// The developer path also asks for an invitation code in this field.
		type(reg1, R.id.MU_EditText01, "NOPE99");
		click(reg1, R.id.getvirifycode);
		AppDriver.settle();
		// The server checks the invitation code, so the refusal only appears after settle runs the
		// request.
		assertEquals("邀请码无效或已被使用", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(reg1).getNextStartedActivity());

		type(reg1, R.id.MU_EditText01, "KF2026");
		click(reg1, R.id.getvirifycode);
		ActReg2 reg2 = AppDriver.follow(reg1, ActReg2.class);
		fill(reg2, textedCode("13900000008"), "secret", "海景地产");
		ActLogin login = AppDriver.follow(reg2, ActLogin.class);
		click(login, R.id.act_login_btn_login);
		AppDriver.follow(login, ActHome.class);
		// Registering with a valid invitation code gives developer status "2".
		assertEquals("2", prefs.getString("USERSTATUS", null));

		// A second developer registration that reuses the same invitation code must be refused, so
		// each code works only once.
		Intent vip = new Intent(RuntimeEnvironment.getApplication(), ActReg1.class).putExtra("vip", true);
		ActReg1 second = Robolectric.buildActivity(ActReg1.class, vip).setup().get();
		type(second, R.id.step1content, "13900000007");
		type(second, R.id.MU_EditText01, "KF2026");
		click(second, R.id.getvirifycode);
		AppDriver.settle();
		assertEquals("邀请码无效或已被使用", ShadowToast.getTextOfLatestToast());
	}

	private <T extends Activity> T start(Class<T> cls) {
		// setup() runs create, start and resume; settle then runs any service started during them.
		T act = Robolectric.buildActivity(cls).setup().get();
		AppDriver.settle();
		return act;
	}

	private JSONArray sessions() throws Exception {
		return backend.server.data.getJSONArray("sessions");
	}

	/** The code the server logged for the phone, as a person reads it off the server log. */
	private String textedCode(String phone) throws Exception {
		// verifyCodes maps each phone number to the code the server issued for it.
		return backend.server.data.getJSONObject("verifyCodes").getString(phone);
	}

	private static void fill(ActReg2 reg2, String code, String password, String nickname) {
		type(reg2, R.id.step1content2, code);
		type(reg2, R.id.step2content1, password);
		// The password is typed into both fields so that the confirmation matches.
		type(reg2, R.id.step2content2, password);
		type(reg2, R.id.qunimadenicheng, nickname);
		// This button submits step two; settle runs the resulting registration request.
		click(reg2, R.id.sendvirifycode);
		AppDriver.settle();
	}

	private static void assertLoggedIn(ActHome home, boolean in) {
		assertEquals(in, home.findViewById(R.id.titlebar_style1_leftbtn).getVisibility() == View.VISIBLE);
		// The right button must be visible exactly when the user is logged out, the opposite of
		// the left button.
		assertFalse(in == (home.findViewById(R.id.titlebar_style1_rightbtn).getVisibility() == View.VISIBLE));
	}

	private static void click(Activity act, int id) {
		act.findViewById(id).performClick();
	}

	/**
	 * setText only fills the field and triggers no click, so each test submits explicitly.
	 */
	private static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}
}
