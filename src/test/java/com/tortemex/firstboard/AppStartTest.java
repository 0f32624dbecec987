/*
 * Checks the launch path: the logo screen hands over to the home screen, whose upgrade dialog
 * offers the first entry in the stub server's releases list with its version and intro. Two tests
 * change that version before opening home and check the dialog's first line.
 */
package com.tortemex.firstboard;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.tortemex.firstboard.activity.ActHome;
import com.tortemex.firstboard.activity.ActLogo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/**
	 * Gives each test its own stub server, whose data the tests read or edit through
	 * backend.server.
	 */
	@Rule
	public final AppDriver.Backend backend = new AppDriver.Backend();

	@Test
	public void logoHandsOverToHomeWhichOffersTheNewerRelease() throws Exception {
		ActLogo logo = Robolectric.buildActivity(ActLogo.class).setup().get();
		assertTrue(AppDriver.await(() -> shadowOf(logo).peekNextStartedActivity() != null, 6000));
		ActHome home = AppDriver.follow(logo, ActHome.class);
		assertNotNull(home);
		assertTrue(AppDriver.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 3000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String text = shadowOf(dialog).getMessage().toString();
		assertTrue(text, text.contains("1.0.4"));
		// The intro is read from the same server data, so the check follows whatever text the
		// first release holds.
		assertTrue(text, text.contains(backend.server.data.getJSONArray("releases").getJSONObject(0).getString("intro")));
	}

	@Test
	public void homeOffersAReleaseWhoseSecondNumberRose() throws Exception {
		// Edited before the home screen is built, so the release the new screen is offered already
		// carries the new version.
		backend.server.data.getJSONArray("releases").getJSONObject(0).put("version", "1.1.0");
		String text = upgradeMessage();
		// The trailing line break pins where the version ends, so a longer version such as 1.1.05
		// would not match.
		assertTrue(text, text.startsWith("发现新版本：1.1.0\n"));
	}

	@Test
	public void homeOffersAReleaseOfThreePartsWithANewFirstNumber() throws Exception {
		backend.server.data.getJSONArray("releases").getJSONObject(0).put("version", "2.0.0");
		String text = upgradeMessage();
		assertTrue(text, text.startsWith("发现新版本：2.0.0\n"));
	}

	/** The upgrade dialog's text on a fresh home screen (the app is at 1.0.3). */
	private static String upgradeMessage() {
		Robolectric.buildActivity(ActHome.class).setup();
		assertTrue(AppDriver.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 3000));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
