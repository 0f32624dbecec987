/*
 * Tests the favourites screen for developer 1002 against the stub server's favorites data. The
 * twelve stored favourites load newest first, ten per page, and a row counts as shown only once
 * its thumbnail file has been downloaded under its own name. Tapping a row or its around button
 * opens the project. Pull, the empty tip and the footer ask the server again, and edit mode
 * deletes the checked rows both on screen and in the server's store. Other tests cover the summary
 * web page, non-developers and replies that arrive while the screen is stopped.
 */
package com.tortemex.firstboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortemex.firstboard.activity.ActHome;
import com.tortemex.firstboard.activity.favorite.ActFavorite;
import com.tortemex.firstboard.activity.information.ActNewsDetail;
import com.tortemex.firstboard.activity.newhouseproject.ActNewHouseAroundCheck;
import com.tortemex.firstboard.activity.newhouseproject.ActNewHouseInfo;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Issue 10: developer users' favourite projects against the stand-in server (server-api.md §6.3, §6.5, §6.7). */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
	/** Developer 1002's stored favourites, newest favourite first. */
	private static final List<String> STORED = Arrays.asList("7", "12", "3", "9", "1", "14", "5", "10", "8", "4", "11", "6");

	/**
	 * Each test gets its own stub server, so favourites added or removed here do not leak into
	 * other tests.
	 */
	@Rule
	public final AppDriver.Backend backend = new AppDriver.Backend();

	@Test
	public void listsFavouritesNewestFirstPagedWithOwnThumbnailsOpensThemAndRefreshes() throws Exception {
		ActFavorite fav = favourites("2");
		AdapterView<?> lv = fav.findViewById(R.id.lv_list);
		// The first load shows the first ten of STORED; the footer tap brings in the last two.
		awaitRows(lv, STORED.subList(0, 10));
		fav.findViewById(R.id.xlistview_footer_content).performClick();
		awaitRows(lv, STORED);

		// List position 2 opens 12, which is STORED's second entry, so positions here run one
		// ahead of the data rows.
		lv.performItemClick(null, 2, 2);
		Intent open = shadowOf(fav).getNextStartedActivity();
		assertEquals(ActNewHouseInfo.class.getName(), open.getComponent().getClassName());
		assertEquals("12", open.getStringExtra("projectId"));
		// For the same reason adapter position 1 is the first row, project 7, whose around button
		// opens ActNewHouseAroundCheck with that project.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.ll_around).performClick();
		ActNewHouseAroundCheck around = AppDriver.follow(fav, ActNewHouseAroundCheck.class);
		assertEquals("天塔公馆", ((TextView) around.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("7", around.getIntent().getStringExtra("projectId"));

		// favourited on its project page since: a pull brings it to the top, the rest stay once
		favouriteOnProjectPage("2");
		// The refreshed list holds all 13 projects, beyond one page of ten, with 2 added only once
		// at the top.
		AppDriver.pull(lv);
		AppDriver.settle();
		assertEquals("成功刷新1条", ShadowToast.getTextOfLatestToast());
		List<String> all = new ArrayList<String>(STORED);
		all.add(0, "2");
		awaitRows(lv, all);
	}

	@Test
	public void emptyListTipAsksTheServerAgain() throws Exception {
		JSONArray stored = backend.server.data.getJSONArray("favorites");
		// Removing from the end keeps the indices of the entries not yet checked valid.
		for (int i = stored.length() - 1; i >= 0; i--) {
			if (stored.getJSONObject(i).getString("userID").equals("1002")) {
				stored.remove(i);
			}
		}
		ActFavorite fav = favourites("2");
		AdapterView<?> lv = fav.findViewById(R.id.lv_list);
		// With nothing stored for 1002 the list is empty and the tip shows instead.
		assertEquals(0, AppDriver.column(lv, "projectId").size());
		assertEquals(View.VISIBLE, fav.findViewById(R.id.tip).getVisibility());
		favouriteOnProjectPage("5");
		// Tapping the tip asks the server again, which now returns the one project favourited
		// since.
		fav.findViewById(R.id.tip).performClick();
		awaitRows(lv, Arrays.asList("5"));
	}

	@Test
	public void removesTheCheckedProjectsAndShowsWhatRemains() throws Exception {
		ActFavorite fav = favourites("2");
		AdapterView<?> lv = fav.findViewById(R.id.lv_list);
		awaitRows(lv, STORED.subList(0, 10));
		// The bar holding the confirm button stays hidden until the title bar's edit text is
		// tapped.
		View bar = (View) fav.findViewById(R.id.btn_ok).getParent();
		assertEquals(View.GONE, bar.getVisibility());
		fav.findViewById(R.id.titlebar_style2_righttxt).performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(View.VISIBLE, lv.getAdapter().getView(1, null, lv).findViewById(R.id.cb_edit).getVisibility());
		// all ten, then 12 and 1 unchecked again
		fav.findViewById(R.id.btn_checkall).performClick();
		lv.getAdapter().getView(2, null, lv).findViewById(R.id.cb_edit).performClick();
		lv.getAdapter().getView(5, null, lv).findViewById(R.id.cb_edit).performClick();
		fav.findViewById(R.id.btn_ok).performClick();
		AppDriver.settle();
		assertEquals("取消关注成功~", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("12", "1"), AppDriver.column(lv, "projectId"));
		assertEquals(View.GONE, bar.getVisibility());
		List<String> left = new ArrayList<String>();
		JSONArray stored = backend.server.data.getJSONArray("favorites");
		for (int i = 0; i < stored.length(); i++) {
			if (stored.getJSONObject(i).getString("userID").equals("1002")) {
				left.add(stored.getJSONObject(i).getString("targetId"));
			}
		}
		// The server keeps 1002's remaining favourites oldest first, the reverse of the list: 6
		// and 11 from page two, then 1 and 12.
		assertEquals(Arrays.asList("6", "11", "1", "12"), left);
		fav.findViewById(R.id.xlistview_footer_content).performClick();
		// The footer load appends the two favourites that were never on page one, after the two
		// rows left on screen.
		awaitRows(lv, Arrays.asList("12", "1", "11", "6"));
	}

	@Test
	public void summaryPageListsTheUsersFavourites() throws Exception {
		ActFavorite fav = favourites("2");
		fav.findViewById(R.id.titlebar_style2_right2txt).performClick();
		ActNewsDetail detail = AppDriver.follow(fav, ActNewsDetail.class);
		// The summary page's address is fetched directly so its HTML can be checked.
		String page = AppDriver.fetch(shadowOf((WebView) detail.findViewById(R.id.wv_detail)).getLastLoadedUrl());
		assertTrue(page, page.contains("共收藏12个项目"));
		// Each project's name must appear after the previous one's, so the table follows STORED's
		// newest-first order; a missing name gives -1 and fails.
		int last = -1;
		for (String id : STORED) {
			int at = page.indexOf(backend.project(id).getString("proName") + "</td>");
			assertTrue(id, at > last);
			last = at;
		}
		assertTrue(page.contains(backend.project("7").getInt("avgPrice") + "元/㎡"));
		// 津湾广场苑 is another user's favourite
		assertFalse(page.contains("津湾广场苑"));
	}

	@Test
	public void otherUsersGetTheDevelopersOnlyToast() {
		ActHome home = home("1");
		home.findViewById(R.id.act_home_zsscj).performClick();
		assertEquals("此功能仅对开发商开放~", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	// ---- helpers

	/** Home as the stored user 1001 (status 1) or developer 1002 (status 2) leaves it after logging in. */
	private static ActHome home(String status) {
		AppDriver.logIn(status.equals("2") ? "1002" : "1001");
		return Robolectric.buildActivity(ActHome.class).setup().get();
	}

	private static ActFavorite favourites(String status) {
		ActHome home = home(status);
		home.findViewById(R.id.act_home_zsscj).performClick();
		return AppDriver.follow(home, ActFavorite.class);
	}

	private static void favouriteOnProjectPage(String id) {
		ActNewHouseInfo info = AppDriver.openProject(id);
		info.findViewById(R.id.titlebar_style2_righttxt).performClick();
		AppDriver.settle();
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
	}

	/** Waits until the rows are these projects, each with its own downloaded thumbnail. */
	private static void awaitRows(AdapterView<?> lv, List<String> ids) {
		// The wait's result is not used; the asserts after it report the actual list if the 6000
		// limit ran out.
		AppDriver.await(() -> AppDriver.column(lv, "projectId").equals(ids) && thumbnails(lv), 6000);
		assertEquals(ids, AppDriver.column(lv, "projectId"));
		assertTrue(thumbnails(lv));
	}

	private static boolean thumbnails(AdapterView<?> lv) {
		for (HashMap<String, Object> row : AppDriver.rows(lv)) {
			// thumUrl must be a path to a local file; String.valueOf turns a missing value into
			// the text null, which is not a file.
			File f = new File(String.valueOf(row.get("thumUrl")));
			// The name check ties each picture to its own row, so a thumbnail shown on the wrong
			// project fails.
			if (!f.isFile() || !f.getName().equals("np-thumb-" + row.get("projectId") + ".png")) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void summaryAddressThatArrivesWhileTheScreenIsStoppedOpensWhenItIsBack() {
		AppDriver.logIn("1002");
		// Built straight from its class, then paused and stopped before the summary address reply
		// is handled.
		ActivityController<ActFavorite> c = Robolectric.buildActivity(ActFavorite.class).setup();
		c.pause().stop();
		AppDriver.settle();
		c.start().resume();
		// After resuming, the address that arrived while stopped must still open ActNewsDetail.
		c.get().findViewById(R.id.titlebar_style2_right2txt).performClick();
		AppDriver.follow(c.get(), ActNewsDetail.class);
	}

	/** Issue 21: select-all checks every row, the ones checked before it too. */
	@Test
	public void selectAllChecksRowsThatWereCheckedAlready() throws Exception {
		ActFavorite fav = favourites("2");
		AdapterView<?> lv = fav.findViewById(R.id.lv_list);
		awaitRows(lv, STORED.subList(0, 10));
		fav.findViewById(R.id.titlebar_style2_righttxt).performClick();
		// Row 2 is checked by hand first; check-all must still tick it, so confirming removes all
		// ten rows.
		lv.getAdapter().getView(2, null, lv).findViewById(R.id.cb_edit).performClick();
		fav.findViewById(R.id.btn_checkall).performClick();
		fav.findViewById(R.id.btn_ok).performClick();
		AppDriver.settle();
		assertEquals(Arrays.asList(), AppDriver.column(lv, "projectId"));
	}

	/** Issue 21: a checked row's view, scrolled onto another row, leaves the first row checked. */
	@Test
	public void aRecycledRowViewLeavesTheCheckOfItsFormerRow() throws Exception {
		ActFavorite fav = favourites("2");
		AdapterView<?> lv = fav.findViewById(R.id.lv_list);
		awaitRows(lv, STORED.subList(0, 10));
		fav.findViewById(R.id.titlebar_style2_righttxt).performClick();
		View row = lv.getAdapter().getView(1, null, lv);
		row.findViewById(R.id.cb_edit).performClick();
		// The checked view is reused for position 2; only project 7 at position 1 must be removed,
		// leaving STORED's second to tenth entries.
		lv.getAdapter().getView(2, row, lv);
		fav.findViewById(R.id.btn_ok).performClick();
		AppDriver.settle();
		assertEquals(STORED.subList(1, 10), AppDriver.column(lv, "projectId"));
	}

	/** Issue 21: a load-more whose reply comes while the favourites are stopped leaves the list able to load again. */
	@Test
	public void loadsAgainAfterAReplyWhileTheScreenWasStopped() throws Exception {
		ActHome home = home("2");
		home.findViewById(R.id.act_home_zsscj).performClick();
		ActivityController<ActFavorite> screen = Robolectric
				.buildActivity(ActFavorite.class, shadowOf(home).getNextStartedActivity()).setup();
		AdapterView<?> lv = screen.get().findViewById(R.id.lv_list);
		awaitRows(lv, STORED.subList(0, 10));
		// The footer reply is handled while the screen is stopped; after resuming, a second footer
		// tap must still load the remaining two.
		screen.get().findViewById(R.id.xlistview_footer_content).performClick();
		screen.pause().stop();
		AppDriver.settle();
		screen.start().resume();
		screen.get().findViewById(R.id.xlistview_footer_content).performClick();
		awaitRows(lv, STORED);
	}

}
