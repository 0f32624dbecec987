/*
 * Test helpers that run the app inside Robolectric as a device would. settle repeatedly idles the
 * main looper and runs each IntentService the app has started until none is left; await, follow
 * and openProject all build on it. Backend is a JUnit rule that clears the app's static state and
 * owns a server for one test. The remaining helpers log in directly through preferences, simulate
 * a pull gesture, read list rows and fetch URLs.
 */
package com.tortemex.firstboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.tortemex.firstboard.activity.MUSoftApplication;
import com.tortemex.firstboard.activity.newhouseproject.ActNewHouseInfo;
import com.tortemex.stubserver.StubServer;

import com.tortemex.firstboard.database.MU_SQLiteHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app inside Robolectric as the device would: Robolectric only records started services and
 * activities, so this runs each IntentService the app starts and delivers what the main looper holds.
 */
public final class AppDriver {

	/**
	 * Holds static helpers only and is never instantiated.
	 */
	private AppDriver() {
	}

	/** A test's stand-in server, started from its stored data once the app's static state is forgotten. */
	public static class Backend extends ExternalResource {
		/**
		 * The server field is public and mutable so a test can stop it and install a new one;
		 * after() stops whichever server is current.
		 */
		public StubServer server;

		@Override
		protected void before() {
			// Static state is cleared before the server starts, so no receiver or database helper
			// from an earlier test sees the new run.
			reset();
			server = StubServer.start();
		}

		@Override
		protected void after() {
			server.stop();
		}

		/** The stand-in server's stored project with this id. */
		public JSONObject project(String id) throws JSONException {
			JSONArray projects = server.data.getJSONArray("projects");
			// The search is linear; an unknown id fails the test with an AssertionError carrying
			// that id.
			for (int i = 0; i < projects.length(); i++) {
				if (projects.getJSONObject(i).getString("idProject").equals(id)) {
					return projects.getJSONObject(i);
				}
			}
			throw new AssertionError(id);
		}
	}

	/** The project page of the project with this id, as a list row opens it. */
	public static ActNewHouseInfo openProject(String id) {
		// The project id travels as the projectId extra, the same way a list row passes it.
		ActNewHouseInfo info = Robolectric.buildActivity(ActNewHouseInfo.class,
				new Intent().putExtra("projectId", id)).setup().get();
		settle();
		return info;
	}

	/**
	 * Forgets what the app keeps in static fields, which outlive a test's application: support-v4's
	 * LocalBroadcastManager (with the receivers of activities left by earlier tests) and the database helper.
	 * Puts the screen in touch mode, as a phone's is (the pull to refresh needs it).
	 */
	public static void reset() {
		// With the singleton cleared, the next getInstance builds a new manager that has no
		// receivers.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		// Clearing this field makes the next use build a new database helper for the current
		// application.
		ReflectionHelpers.setStaticField(MU_SQLiteHelper.class, "instance", null);
		// Touch mode is needed because MU_XListView's pull only works when touch events reach it
		// as they do on a phone.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	/** Runs every started IntentService and idles the main looper until nothing more is started. */
	@SuppressWarnings("unchecked")
	public static void settle() {
		Application app = RuntimeEnvironment.getApplication();
		// The round limit keeps services that start more services from looping forever. After 100
		// rounds the method returns quietly, even if services are still queued.
		for (int round = 0; round < 100; round++) {
			// Idling first delivers messages posted by the previous service, and these may start
			// further services.
			shadowOf(Looper.getMainLooper()).idle();
			// getNextStartedService takes the intent off Robolectric's queue, so each intent is
			// handled once.
			Intent i = shadowOf(app).getNextStartedService();
			if (i == null) {
				return;
			}
			try {
				Class<? extends IntentService> c = (Class<? extends IntentService>) Class
						.forName(i.getComponent().getClassName());
				// The service runs synchronously on the test thread: it is created, its intent is
				// handled, and it is destroyed.
				Robolectric.buildIntentService(c, i).create().handleIntent().destroy();
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Settles repeatedly, letting background threads work, until the condition holds or the time is up. */
	public static boolean await(BooleanSupplier condition, long millis) {
		// The condition is checked after each settle, with a 50ms sleep between tries so
		// background threads can progress. A 5000ms limit allows roughly a hundred tries.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			settle();
			if (condition.getAsBoolean()) {
				return true;
			}
			// Time is checked after the condition, so at least one check always happens even when
			// millis is 0.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Follows the next activity that {@code from} started, which must be of class {@code cls}. */
	public static <T extends Activity> T follow(Activity from, Class<T> cls) {
		// Settling first lets a service reply finish starting the next activity.
		settle();
		Intent next = shadowOf(from).getNextStartedActivity();
		// Taking the next started activity removes it from the queue. A missing activity or one of
		// the wrong class fails with a message naming both.
		if (next == null || !cls.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + next);
		}
		// The new activity is built from the recorded intent, so its extras reach it exactly as
		// they were sent.
		T act = Robolectric.buildActivity(cls, next).setup().get();
		settle();
		return act;
	}

	/** Logs in the stored user 1001 (normal) or 1002 (developer) the way ServiceLogin leaves a login. */
	public static void logIn(String userId) {
		// Any id other than "1002" is treated as an ordinary user with status "1".
		String status = userId.equals("1002") ? "2" : "1";
		String nickname = userId.equals("1002") ? "滨海置业" : "张先生";
		MUSoftApplication app = (MUSoftApplication) RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("USERNAME", "1380000000" + status)
				.putString("USERPWD", "123456").putString("USERSTATUS", status).putString("USERSESSIONID", "s" + userId)
				.putString("USERNICKNAME", nickname).putString("USERID", userId).commit();
		// The application fields are set as well, so activities that read them see a login without
		// any server round trip.
		app.setUserStatus(Integer.parseInt(status));
		app.setSessionId("s" + userId);
		app.setUserId(userId);
		app.setNickname(nickname);
	}

	/** A downward drag on a pull-to-refresh list, past its header's height, then settles. */
	public static void pull(AdapterView<?> lv) {
		// The finger moves 490px in total; MU_XListView divides that by 1.8, giving about 272px,
		// well beyond a 60dp header at ordinary densities.
		long t = SystemClock.uptimeMillis();
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 500, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 500, 0));
		settle();
	}

	/** The rows (SimpleAdapter maps) a list shows, without its header and footer. */
	@SuppressWarnings("unchecked")
	public static List<HashMap<String, Object>> rows(AdapterView<?> v) {
		Object a = v.getAdapter();
		// Lists with a header or footer wrap their adapter, and the wrapped adapter holds only the
		// data rows.
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		List<HashMap<String, Object>> out = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < ((ListAdapter) a).getCount(); i++) {
			// Every row is cast to a map, so this suits only SimpleAdapter-style lists; any other
			// item type throws ClassCastException.
			out.add((HashMap<String, Object>) ((ListAdapter) a).getItem(i));
		}
		return out;
	}

	/** One value of each row a list shows. */
	public static List<String> column(AdapterView<?> v, String key) {
		List<String> out = new ArrayList<String>();
		for (HashMap<String, Object> row : rows(v)) {
			// String.valueOf turns a missing key into "null", so such a row still shows up in the
			// column.
			out.add(String.valueOf(row.get(key)));
		}
		return out;
	}

	/** What a GET of the address answers, as text. */
	public static String fetch(String url) throws Exception {
		// try-with-resources closes the stream, and the whole body is decoded as UTF-8.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
