package com.tortemex.firstboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.tortemex.firstboard.database.MU_SQLiteHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * Drives the app inside Robolectric as the device would: Robolectric only records started services and
 * activities, so this runs each IntentService the app starts and delivers what the main looper holds.
 */
public final class AppDriver {

	private AppDriver() {
	}

	/**
	 * Forgets what the app keeps in static fields, which outlive a test's application: support-v4's
	 * LocalBroadcastManager (with the receivers of activities left by earlier tests) and the database helper.
	 * Puts the screen in touch mode, as a phone's is (the pull to refresh needs it).
	 */
	public static void reset() {
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		ReflectionHelpers.setStaticField(MU_SQLiteHelper.class, "instance", null);
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	/** Runs every started IntentService and idles the main looper until nothing more is started. */
	@SuppressWarnings("unchecked")
	public static void settle() {
		Application app = RuntimeEnvironment.getApplication();
		for (int round = 0; round < 100; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent i = shadowOf(app).getNextStartedService();
			if (i == null) {
				return;
			}
			try {
				Class<? extends IntentService> c = (Class<? extends IntentService>) Class
						.forName(i.getComponent().getClassName());
				Robolectric.buildIntentService(c, i).create().handleIntent().destroy();
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Settles repeatedly, letting background threads work, until the condition holds or the time is up. */
	public static boolean await(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			settle();
			if (condition.getAsBoolean()) {
				return true;
			}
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
		settle();
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !cls.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + next);
		}
		T act = Robolectric.buildActivity(cls, next).setup().get();
		settle();
		return act;
	}
}
