/*
 * Renders the home screen as a normal launch leaves it. The logo activity starts against a fresh
 * stub server, and the activity it starts is followed through to ActHome. The home window is then
 * laid out and drawn into a PNG.
 */
package com.tortemex.firstboard;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tortemex.firstboard.activity.ActHome;
import com.tortemex.firstboard.activity.ActLogo;
import com.tortemex.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (README): the launcher activity in Robolectric against the stand-in server, following the
 * activities it starts until ActHome shows, which is then saved as target/acthome.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Started before the logo activity is built, and stopped in the finally block so that a
		// failed wait or follow still shuts it down.
		StubServer server = StubServer.start();
		try {
			ActLogo logo = Robolectric.buildActivity(ActLogo.class).setup().get();
			// The result of this wait is not checked, so once the 6000 limit passes the run goes
			// on to follow anyway.
			AppDriver.await(() -> shadowOf(logo).peekNextStartedActivity() != null, 6000);
			ActHome home = AppDriver.follow(logo, ActHome.class);
			View root = home.getWindow().getDecorView();
			// Measuring and laying out at exactly 480 by 800 fixes the view's size to match the
			// bitmap below, so the drawing fills the picture.
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(shot));
			File png = new File("target/acthome.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("ActHome shows; saved " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}
}
