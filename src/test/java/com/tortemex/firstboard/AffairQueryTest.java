/*
 * Robolectric tests of the affair screens. They cover the query page opened from the home screen,
 * how it recovers when the request fails, a detail reply that arrives while the screen is stopped,
 * and a failed subscription. Robolectric's WebView does not render pages, so the tests read the
 * URL it was last asked to load and fetch that URL directly.
 */
package com.tortemex.firstboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.tortemex.firstboard.activity.ActHome;
import com.tortemex.firstboard.activity.affair.ActAffairWeb;
import com.tortemex.stubserver.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.TextView;
import com.tortemex.firstboard.activity.affair.ActAffairDetail;
import com.tortemex.firstboard.activity.affair.ActAffairSubscribe;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Issue 8: the affair query page, opened from ActHome's affair tile. */
@RunWith(RobolectricTestRunner.class)
public class AffairQueryTest {

	@Rule
	public final AppDriver.Backend backend = new AppDriver.Backend();

	@Test
	public void queryPageLooksUpTheStoredAffairsByTheWordsGiven() throws Exception {
		ActAffairWeb web = openFromHome();
		WebView page = (WebView) web.findViewById(R.id.wv_detail);
		// The URL is only set after a background request finishes, so the test polls for up to
		// five seconds.
		assertTrue(AppDriver.await(() -> shadowOf(page).getLastLoadedUrl() != null, 5000));
		// Once a page has loaded, the retry tip is hidden.
		assertEquals(View.GONE, web.findViewById(R.id.wv_tip).getVisibility());
		String url = shadowOf(page).getLastLoadedUrl();
		String form = AppDriver.fetch(url);
		assertTrue(form, form.contains("<form method=\"get\">") && form.contains("name=\"words\""));
		// both words must be found: the seller alone would also give the other of its affairs
		String found = AppDriver.fetch(url + "?words=" + URLEncoder.encode("滨海置业 预售", "UTF-8"));
		assertTrue(found, found.contains("商品房预售合同备案") && found.contains("HT2026-0512") && found.contains("赵先生"));
		assertTrue(found, found.contains("2026-05-14 审核"));
		// This affair shares the seller with the matched one but lacks the second word, so its
		// absence shows that all words must match.
		assertFalse(found, found.contains("商品房买卖合同备案"));
	}

	@Test
	public void failedRequestShowsTheTipWhichAsksAgainWhenTapped() throws Exception {
		// Stopping the server before the screen opens makes its first request fail.
		backend.server.stop();
		ActAffairWeb web = openFromHome();
		WebView page = (WebView) web.findViewById(R.id.wv_detail);
		View tip = web.findViewById(R.id.wv_tip);
		assertTrue(AppDriver.await(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("服务器连接超时"));
		// After a failure no page is loaded and the tip is shown in its place.
		assertNull(shadowOf(page).getLastLoadedUrl());
		assertEquals(View.VISIBLE, tip.getVisibility());

		// A restarted server is installed in the rule, so tapping the tip retries against it and
		// the rule still stops it afterwards.
		backend.server = StubServer.start();
		tip.performClick();
		assertTrue(AppDriver.await(() -> shadowOf(page).getLastLoadedUrl() != null, 5000));
		assertTrue(AppDriver.fetch(shadowOf(page).getLastLoadedUrl()).contains("办件查询"));
		assertEquals(View.GONE, tip.getVisibility());
	}

	private ActAffairWeb openFromHome() {
		ActHome home = Robolectric.buildActivity(ActHome.class).setup().get();
		AppDriver.settle();
		// The bjcx tile on the home screen opens the query page.
		home.findViewById(R.id.act_home_bjcx).performClick();
		return AppDriver.follow(home, ActAffairWeb.class);
	}

	@Test
	public void detailThatArrivesWhileTheScreenIsStoppedShowsWhenItIsBack() {
		ActivityController<ActAffairDetail> c = Robolectric.buildActivity(ActAffairDetail.class,
				new Intent().putExtra("id", "7001")).setup();
		// The screen is stopped before settle runs the request, so the reply arrives while the
		// screen is not visible.
		c.pause().stop();
		AppDriver.settle();
		c.start().resume();
		assertEquals("商品房买卖合同备案", ((TextView) c.get().findViewById(R.id.TextView02)).getText().toString());
		// The detail list's adapter reports three rows once the screen is back.
		assertEquals(3, ((ListView) c.get().findViewById(R.id.listView1)).getAdapter().getCount());
		// The waiting dialog must be closed once the data is shown.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void failedDetailLoadIsShownAndClosesTheWaitingDialog() {
		backend.server.stop();
		// With the server stopped, the detail request fails as soon as settle runs it.
		Robolectric.buildActivity(ActAffairDetail.class, new Intent().putExtra("id", "7001")).setup();
		AppDriver.settle();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("服务器连接超时"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void failedSubscriptionIsShownAndKeepsTheScreenOpen() {
		ActAffairSubscribe sub = Robolectric.buildActivity(ActAffairSubscribe.class,
				new Intent().putExtra("id", "7001")).setup().get();
		// the failure state ServiceAffair broadcasts for a reply it can't read
		LocalBroadcastManager.getInstance(sub).sendBroadcast(
				new Intent("setItemFav").putExtra("state", "0").putExtra("msg", "服务器返回的数据有误，请重试"));
		AppDriver.settle();
		// The toast joins a fixed failure line with the broadcast message.
		assertEquals("设置失败\n服务器返回的数据有误，请重试", ShadowToast.getTextOfLatestToast());
		assertFalse(sub.isFinishing());
		// On failure the screen stays open and sets no result.
		assertNull(shadowOf(sub).getResultIntent());
	}

}
