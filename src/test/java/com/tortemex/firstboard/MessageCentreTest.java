/*
 * Feeds pushes to the message centre through Notifier.notify with a JSON payload. Type 1 is a
 * project message carrying an id, and type 0 is a system message carrying a page address. The
 * centre is opened from the home screen, and its two pager pages are read through their fragments'
 * lists. The tests check newest-first order, unread markers, read and delete state as DaoChat
 * stores it, the intent in each notification and survival of a rebuild.
 */
package com.tortemex.firstboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.tortemex.firstboard.activity.ActHome;
import com.tortemex.firstboard.activity.chat.ActChatMsgCenter;
import com.tortemex.firstboard.activity.chat.ActChatSysDetail;
import com.tortemex.firstboard.activity.newhouseproject.ActNewHouseInfo;
import com.tortemex.firstboard.dao.DaoChat;
import com.tortemex.firstboard.notification.Notifier;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/** Issue 9: the message centre, fed by pushes delivered through Notifier.notify as the push client would. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

	/**
	 * The test reads this address over the network and expects 系统维护 in it, so the backend must
	 * serve this page.
	 */
	private static final String PAGE = "http://appservice.example:8084/files/notice-0303.html";

	@Rule
	public final AppDriver.Backend backend = new AppDriver.Backend();

	@Test
	public void readTabsShowNewestFirstAndOpenTheMessage() throws Exception {
		push("1", "p101", "", "新楼盘甲开盘", "2026-03-01 09:00");
		push("1", "p102", "", "新楼盘乙开盘", "2026-03-05 09:00");
		push("0", "", PAGE, "系统维护通知", "2026-03-03 10:00");
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Each push posts its own notification, three in all.
		assertEquals(3, shadowOf(nm).getAllNotifications().size());

		ActHome home = Robolectric.buildActivity(ActHome.class).setup().get();
		ActChatMsgCenter centre = open(home);
		ListView projects = list(centre, 0);
		// Project messages are ordered by their time, 03-05 above 03-01, not by the order they
		// were pushed.
		assertEquals("新楼盘乙开盘", text(projects, 0));
		assertEquals("新楼盘甲开盘", text(projects, 1));
		// The default image marks an unread row; it is gone once the row is opened.
		assertEquals(View.VISIBLE, row(projects, 0).findViewById(R.id.chat_default_img).getVisibility());

		// A push that comes while the centre is open joins the list after settling, and the newest
		// goes on top.
		push("1", "p103", "", "新楼盘丙开盘", "2026-03-08 09:00");
		AppDriver.settle();
		projects = list(centre, 0);
		assertEquals(3, projects.getCount());
		assertEquals("新楼盘丙开盘", text(projects, 0));

		projects.performItemClick(row(projects, 0), 0, 0);
		Intent info = shadowOf(centre).getNextStartedActivity();
		assertEquals(ActNewHouseInfo.class.getName(), info.getComponent().getClassName());
		assertEquals("p103", info.getStringExtra("projectId"));
		assertEquals(View.GONE, row(projects, 0).findViewById(R.id.chat_default_img).getVisibility());
		// TiXing holds the project messages and XiTong the system ones; index 0 is the message
		// just opened.
		assertTrue(new DaoChat(app).getMsg("TiXing").get(0).isRead());

		// text3 switches the pager to page 1, the system messages.
		centre.findViewById(R.id.text3).performClick();
		ListView system = list(centre, 1);
		assertEquals("系统维护通知", text(system, 0));
		system.performItemClick(row(system, 0), 0, 0);
		ActChatSysDetail detail = AppDriver.follow(centre, ActChatSysDetail.class);
		String url = shadowOf((WebView) detail.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertEquals(PAGE, url);
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("系统维护"));
		}
		assertTrue(new DaoChat(app).getMsg("XiTong").get(0).isRead());
	}

	@Test
	public void editSelectAllDeleteRemovesTheCheckedMessagesForGood() throws Exception {
		push("1", "p101", "", "新楼盘甲开盘", "2026-03-01 09:00");
		push("1", "p102", "", "新楼盘乙开盘", "2026-03-05 09:00");
		push("0", "", PAGE, "系统维护通知", "2026-03-03 10:00");
		ActHome home = Robolectric.buildActivity(ActHome.class).setup().get();
		ActChatMsgCenter centre = open(home);
		ListView projects = list(centre, 0);
		View page = (View) projects.getParent();

		// The right title button turns on edit mode, which shows the bottom bar and a checkbox on
		// each row.
		centre.findViewById(R.id.titlebar_style2_rightbtn).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.bottomBar).getVisibility());
		assertEquals(View.VISIBLE, row(projects, 1).findViewById(R.id.item_checkBox).getVisibility());
		// button1 checks every row and button2 deletes the checked ones, emptying the page and
		// showing its empty tip.
		page.findViewById(R.id.button1).performClick();
		assertTrue(((CheckBox) row(projects, 1).findViewById(R.id.item_checkBox)).isChecked());
		page.findViewById(R.id.button2).performClick();
		AppDriver.settle();
		assertEquals(0, projects.getCount());
		assertEquals(View.VISIBLE, page.findViewById(R.id.chat_default_tip_layout).getVisibility());

		Application app = RuntimeEnvironment.getApplication();
		// The deletion reaches DaoChat, so a newly opened centre shows no project messages while
		// the system message stays.
		assertEquals(0, new DaoChat(app).getMsg("TiXing").size());
		centre.finish();
		// The first centre is finished so that open follows the start made by this new tap on
		// home.
		ActChatMsgCenter again = open(home);
		assertEquals(0, list(again, 0).getCount());
		assertEquals("系统维护通知", text(list(again, 1), 0));
	}

	/** Issue 13: each notification opens its own project and marks its own message read. */
	@Test
	public void eachNotificationKeepsItsOwnTarget() throws Exception {
		push("1", "3", "", "南市新居三号楼加推", "2026-03-01 09:00");
		push("1", "5", "", "梅江湾夜景样板间开放", "2026-03-02 09:00");
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Map<String, String> opened = new HashMap<String, String>();
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			Intent i = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(ActNewHouseInfo.class.getName(), i.getComponent().getClassName());
			// Each notification is keyed by its ticker and records the projectId and msgId its
			// intent carries.
			opened.put(n.tickerText.toString(), i.getStringExtra("projectId") + "/" + i.getStringExtra("msgId"));
		}
		// The first push gets message 1 and the second message 2, so each notification keeps its
		// own pair and not the latest one.
		assertEquals("3/1", opened.get("南市新居三号楼加推"));
		assertEquals("5/2", opened.get("梅江湾夜景样板间开放"));
	}

	/** Issue 21: turning the phone rebuilds the centre with its pages, which still show and edit the messages. */
	@Test
	public void centreSurvivesARotation() throws Exception {
		push("1", "p101", "", "新楼盘甲开盘", "2026-03-01 09:00");
		ActHome home = Robolectric.buildActivity(ActHome.class).setup().get();
		AppDriver.settle();
		home.findViewById(R.id.act_home_xx).performClick();
		ActivityController<ActChatMsgCenter> turned = Robolectric
				.buildActivity(ActChatMsgCenter.class, shadowOf(home).getNextStartedActivity()).setup().recreate();
		AppDriver.settle();
		ActChatMsgCenter centre = turned.get();
		ListView projects = list(centre, 0);
		assertEquals("新楼盘甲开盘", text(projects, 0));
		centre.findViewById(R.id.titlebar_style2_rightbtn).performClick();
		assertEquals(View.VISIBLE, ((View) projects.getParent()).findViewById(R.id.bottomBar).getVisibility());
	}

	/** Delivers a push as the push client does: notify(id, apiKey, title, message, uri). */
	private static void push(String type, String id, String url, String msg, String time) throws Exception {
		// The payload is sent as the notify call's last argument, wrapped under the key json as a
		// JSON string.
		JSONObject payload = new JSONObject().put("id", id).put("type", type).put("url", url).put("time", time);
		// A hex form of System.nanoTime serves as the notification id, so each push gets a
		// different one.
		new Notifier(RuntimeEnvironment.getApplication()).notify(Long.toHexString(System.nanoTime()), "1234567890",
				"第一房产", msg, new JSONObject().put("json", payload).toString());
	}

	private static ActChatMsgCenter open(ActHome home) {
		AppDriver.settle();
		home.findViewById(R.id.act_home_xx).performClick();
		return AppDriver.follow(home, ActChatMsgCenter.class);
	}

	private static ListView list(ActChatMsgCenter centre, int page) {
		// FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, which is
		// how each page's fragment is found.
		Fragment f = centre.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page);
		ListView lv = (ListView) f.getView().findViewById(R.id.listView1);
		// populateItems creates the child rows so getChildAt can return them.
		shadowOf(lv).populateItems();
		return lv;
	}

	private static View row(ListView lv, int i) {
		// Populated again before each read, so rows added since the last call are there.
		shadowOf(lv).populateItems();
		return lv.getChildAt(i);
	}

	private static String text(ListView lv, int i) {
		return ((TextView) row(lv, i).findViewById(R.id.chat_msg)).getText().toString();
	}
}
