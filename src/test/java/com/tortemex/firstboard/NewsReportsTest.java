/*
 * Drives the news centre and report screens through Robolectric against the backend rule's
 * StubServer: paging lists, opening details, caching rows and thumbnails for offline use, and
 * downloading attachments. Screens are reached from the home tiles by `tile`, and each
 * `MU_XListView` is read through helpers that skip the pull header. Tests stop the server and
 * start the same screen again to check that rows stored by the last refresh come back with no
 * network. Others stop a screen before its reply is handled, or stall a download, to check that
 * paging and thumbnails recover. `recorded` reads the app's database directly to see which local
 * path a download was stored under.
 */
package com.tortemex.firstboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortemex.firstboard.activity.ActHome;
import com.tortemex.firstboard.activity.information.ActInformation;
import com.tortemex.firstboard.activity.information.ActNewsDetail;
import com.tortemex.firstboard.activity.report.ActReport;
import com.tortemex.firstboard.activity.report.ActReportAttach;
import com.tortemex.firstboard.activity.report.ActReportDetail;
import com.tortemex.mu.util.MUFileTransfer;
import com.tortemex.mu.widget.MU_XListView;
import com.tortemex.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** Issue 4: the news centre's news, policy and ranking tabs, the analysis reports, report details and attachments. */
@RunWith(RobolectricTestRunner.class)
public class NewsReportsTest {

	/**
	 * The host the news, policy and ranking detail links are built on; the report screen's links
	 * use a different host.
	 */
	private static final String NEWS_HOST = "http://appservice.example:8084";

	@Rule
	public final AppDriver.Backend backend = new AppDriver.Backend();

	@Test
	public void newsTabPagesOpensArticlesShowsCachedRowsFirstAndRefreshes() throws Exception {
		ActivityController<ActInformation> first = newsCentre();
		ActInformation info = first.get();
		MU_XListView lv = (MU_XListView) info.findViewById(R.id.lv_newslist);
		// A first page holds 10 rows.
		assertEquals(10, rows(lv));
		assertEquals("一季度房地产开发投资数据", text(lv, 0, R.id.tv_title));
		// Thumbnails load on their own, so the test polls for row 3's downloaded picture.
		assertTrue(AppDriver.await(() -> shown(lv, 3, R.id.iv_pic).endsWith("/news-110.png"), 5000));
		loadMore(lv);
		// The second page brings the 3 oldest articles, 13 in all.
		assertEquals(13, rows(lv));
		assertEquals("滨海新区一月土地出让情况", text(lv, 12, R.id.tv_title));
		assertTrue(AppDriver.await(() -> shown(lv, 12, R.id.iv_pic).endsWith("/news-101.png")
				&& shown(lv, 4, R.id.iv_pic).endsWith("/news-109.png"), 5000));

		// Row 3 is the article whose picture is news-110, and its detail link carries id 110.
		ActNewsDetail detail = open(info, lv, 3, ActNewsDetail.class);
		String url = loaded(detail, R.id.wv_detail);
		assertEquals(NEWS_HOST + "/AppService/Pages.asmx/news?id=110", url);
		assertTrue(AppDriver.fetch(url).contains("<h1>住宅品质提升指引发布</h1>"));

		// back on the home screen and in again, with the server out of reach: the rows the last refresh stored
		first.pause().stop().destroy();
		// With the server down, the next centre can only show what was stored.
		backend.server.stop();
		MU_XListView again = (MU_XListView) newsCentre().get().findViewById(R.id.lv_newslist);
		// The stored rows are the first page's 10, in the same order.
		assertEquals(10, rows(again));
		assertEquals("一季度房地产开发投资数据", text(again, 0, R.id.tv_title));
		assertEquals("住宅品质提升指引发布", text(again, 3, R.id.tv_title));
		// back online, a pull puts the newer article above them, with its own picture
		backend.server = StubServer.start();
		// A newer `timeStamp` than every stored article puts 114 at the top.
		backend.server.data.getJSONArray("news").put(new JSONObject().put("newsId", "114").put("newsTitle", "四月土地推介会举行")
				.put("briefInfo", "").put("thumbUrl", "/files/pic-green.png").put("picNum", 1).put("timeStamp", "1773000000000"));
		AppDriver.pull(again);
		// The pull adds one row above the 10 stored ones: 11.
		assertEquals(11, rows(again));
		assertEquals("四月土地推介会举行", text(again, 0, R.id.tv_title));
		assertTrue(AppDriver.await(() -> shown(again, 0, R.id.iv_pic).endsWith("/pic-green.png"), 5000));
	}

	@Test
	public void policyAndRankingTabsPageAndOpenTheirDetails() throws Exception {
		ActInformation info = newsCentre().get();
		// Opens the policy tab; `settle` lets its first page arrive.
		info.findViewById(R.id.text3).performClick();
		AppDriver.settle();
		MU_XListView policies = (MU_XListView) info.findViewById(R.id.lv_policylist);
		// Policies page like news: 10 first, then 2 more for 12.
		assertEquals(10, rows(policies));
		assertEquals("住宅专项维修资金管理办法", text(policies, 0, R.id.tv_title));
		loadMore(policies);
		// 12 rows, so row 11 is the oldest policy, with id 201.
		assertEquals(12, rows(policies));
		ActNewsDetail policy = open(info, policies, 11, ActNewsDetail.class);
		assertEquals(NEWS_HOST + "/AppService/Pages.asmx/policies?id=201", loaded(policy, R.id.wv_detail));

		info.findViewById(R.id.text2).performClick();
		AppDriver.settle();
		MU_XListView ranks = (MU_XListView) info.findViewById(R.id.lv_ranklist);
		assertEquals(10, rows(ranks));
		loadMore(ranks);
		assertEquals(12, rows(ranks));
		assertEquals("2026年第1周房企销售排行", text(ranks, 11, R.id.item_report_analysis_title));
		// Row 1 of the rankings opens the detail with id 311.
		ActReportDetail detail = open(info, ranks, 1, ActReportDetail.class);
		String url = loaded(detail, R.id.act_report_detail_web);
		assertEquals(NEWS_HOST + "/AppService/Pages.asmx/rankings?id=311", url);
		assertTrue(AppDriver.fetch(url).contains("<h1>2026年第11周房企销售排行</h1>"));
	}

	@Test
	public void developerReportsShowCachedRowsFirstPageAndOpenTheirDetails() throws Exception {
		ActivityController<ActReport> first = reports();
		ActReport report = first.get();
		MU_XListView open = list(report, 0);
		assertEquals(10, rows(open));
		assertEquals("滨海新港项目开盘报告", text(open, 0, R.id.item_report_open_title));
		loadMore(open);
		assertEquals(12, rows(open));
		// Worked rule: row i shows report-(412 - i), so row 0 is report-412 and row 11 is
		// report-401; every row has to show its own picture.
		assertTrue(AppDriver.await(() -> {
			for (int i = 0; i < 12; i++) {
				// A row that still shows nothing gives "", which fails `endsWith`.
				if (!shown(open, i, R.id.item_report_open_pic).endsWith("/report-" + (412 - i) + ".png")) {
					return false;
				}
			}
			return true;
		}, 5000));
		// Row 2 is report 410, by the same rule.
		ActReportDetail detail = open(report, open, 2, ActReportDetail.class);
		assertEquals("http://api.host.example:8084/AppService/Pages.asmx/openReports?id=410",
				loaded(detail, R.id.act_report_detail_web));

		report.findViewById(R.id.act_report_btn_analysis).performClick();
		AppDriver.settle();
		MU_XListView market = list(report, 1);
		assertEquals(10, rows(market));
		assertEquals("2026年3月市场分析", text(market, 0, R.id.item_report_analysis_title));
		loadMore(market);
		assertEquals(12, rows(market));
		assertEquals("2025年4月市场分析", text(market, 11, R.id.item_report_analysis_title));

		// back on the home screen and in again, with the server out of reach: the stored rows, thumbnails too
		first.pause().stop().destroy();
		backend.server.stop();
		ActReport again = reports().get();
		MU_XListView cachedOpen = list(again, 0);
		assertEquals(10, rows(cachedOpen));
		// Row 9 is report-403 (412 - 9), read from the stored file with the server down.
		assertTrue(shown(cachedOpen, 9, R.id.item_report_open_pic).endsWith("/report-403.png"));
		assertEquals(10, rows(list(again, 1)));
	}

	@Test
	public void reportDetailDownloadsRecordsAndOpensItsAttachment() throws Exception {
		ActInformation info = newsCentre().get();
		info.findViewById(R.id.text2).performClick();
		AppDriver.settle();
		ActReportDetail detail = open(info, (MU_XListView) info.findViewById(R.id.lv_ranklist), 0, ActReportDetail.class);
		detail.findViewById(R.id.titlebar_style2_righttxt).performClick();
		ActReportAttach attach = AppDriver.follow(detail, ActReportAttach.class);
		ListView listView = (ListView) attach.findViewById(R.id.act_report_attach_listview);
		View row = listView.getAdapter().getView(0, null, listView);
		// Row 0 is the only attachment the detail lists.
		assertEquals("2026年第12周房企销售排行.pdf", text(row, R.id.item_report_attach_list_title));

		row.findViewById(R.id.item_report_attach_list_btn_down).performClick();
		// The progress bar shows as soon as the download is asked for, starting at 0%.
		assertEquals(View.VISIBLE, row.findViewById(R.id.xml_report_attach_list_layout_pb).getVisibility());
		assertEquals("0%", text(row, R.id.item_report_attach_list_txt_pb));
		View openBtn = row.findViewById(R.id.item_report_attach_list_btn_open);
		assertTrue(AppDriver.await(() -> openBtn.getVisibility() == View.VISIBLE, 5000));
		String path = text(row, R.id.item_report_attach_list_path);
		// The path label starts with text before the path, so the path is taken from its first
		// '/'.
		File file = new File(path.substring(path.indexOf('/')));
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/files/ranking-2026w12.pdf").toPath()),
				Files.readAllBytes(file.toPath()));
		// The database row is written after the file, so the test polls for it.
		assertTrue(AppDriver.await(() -> file.getPath().equals(recorded("ranking-2026w12.pdf")), 3000));

		openBtn.performClick();
		Intent view = shadowOf(attach).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Opening hands the stored file to another app through `ACTION_VIEW`.
		assertEquals(Uri.fromFile(file), view.getData());
	}

	@Test
	public void newsAndPolicyLoadMoreSendAgainAfterAFailedReply() throws Exception {
		ActInformation info = newsCentre().get();
		info.findViewById(R.id.text3).performClick();
		AppDriver.settle();
		MU_XListView news = (MU_XListView) info.findViewById(R.id.lv_newslist);
		MU_XListView policies = (MU_XListView) info.findViewById(R.id.lv_policylist);
		backend.server.stop();
		loadMore(news);
		loadMore(policies);
		// With both requests failing, the latest toast is the timeout message.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("服务器连接超时"));
		backend.server = StubServer.start();
		loadMore(news);
		loadMore(policies);
		// The same totals as a first successful load-more: news 13, policies 12.
		assertEquals(13, rows(news));
		assertEquals(12, rows(policies));
	}

	@Test
	public void openReportThumbnailsLandOnTheirOwnRowsAfterARefresh() throws Exception {
		MU_XListView open = list(reports().get(), 0);
		// Waits for the last row's picture so that the refresh starts with every thumbnail in
		// place.
		assertTrue(AppDriver.await(() -> shown(open, 9, R.id.item_report_open_pic).endsWith("/report-403.png"), 5000));
		newOpenReport("/files/pic-red.png");
		AppDriver.pull(open);
		// One new report on top of 10: 11 rows.
		assertEquals(11, rows(open));
		assertEquals("津门华庭项目开盘报告", text(open, 0, R.id.item_report_open_title));
		assertTrue(AppDriver.await(() -> shown(open, 0, R.id.item_report_open_pic).endsWith("/pic-red.png"), 5000));
		// The former row 9 is now row 10 and still shows its own picture.
		assertTrue(shown(open, 10, R.id.item_report_open_pic).endsWith("/report-403.png"));
	}

	@Test
	public void anArticlePulledAboveTheOneCachedArticleIsCachedToo() throws Exception {
		// Leaves the server a single article, so the cache holds one row.
		backend.server.data.put("news", new JSONArray().put(backend.server.data.getJSONArray("news").getJSONObject(0)));
		ActivityController<ActInformation> first = newsCentre();
		MU_XListView lv = (MU_XListView) first.get().findViewById(R.id.lv_newslist);
		assertEquals(1, rows(lv));
		backend.server.data.getJSONArray("news").put(new JSONObject().put("newsId", "114").put("newsTitle", "四月土地推介会举行")
				.put("briefInfo", "").put("thumbUrl", "").put("picNum", 0).put("timeStamp", "1773000000000"));
		AppDriver.pull(lv);
		// The pulled article is added above the one: 2 rows.
		assertEquals(2, rows(lv));

		first.pause().stop().destroy();
		backend.server.stop();
		MU_XListView again = (MU_XListView) newsCentre().get().findViewById(R.id.lv_newslist);
		// Both rows are stored, not only the first page's.
		assertEquals(2, rows(again));
		assertEquals("四月土地推介会举行", text(again, 0, R.id.tv_title));
	}

	/** The screen a home screen tile starts, with its controller, so that a test can leave it. */
	private static <T extends Activity> ActivityController<T> tile(int tile, Class<T> cls) {
		// A fresh home screen each time, so only this click's started activity is read.
		ActHome home = Robolectric.buildActivity(ActHome.class).setup().get();
		home.findViewById(tile).performClick();
		AppDriver.settle();
		// The tile starts its screen by intent; it is built from that intent so its extras match.
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// `setup` runs create, start and resume; `settle` lets the first page arrive.
		ActivityController<T> screen = Robolectric.buildActivity(cls, next).setup();
		AppDriver.settle();
		return screen;
	}

	private static ActivityController<ActInformation> newsCentre() {
		return tile(R.id.act_home_lszx, ActInformation.class);
	}

	/** Logged in as the stored developer the way ServiceLogin leaves it, then the home screen's report tile. */
	private static ActivityController<ActReport> reports() {
		AppDriver.logIn("1002");
		return tile(R.id.act_home_fxbg, ActReport.class);
	}

	/** The list of the report screen's tab (0 opening reports, 1 market analysis). */
	private static MU_XListView list(ActReport a, int tab) {
		// The tab's fragment comes from the adapter, and its list is read from the fragment's
		// view.
		ViewPager pager = (ViewPager) a.findViewById(R.id.act_report_vp);
		Fragment f = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab);
		return (MU_XListView) f.getView().findViewById(R.id.fragment_report_lv);
	}

	private static int rows(MU_XListView lv) {
		// The wrapped adapter counts only data rows, leaving out the pull header and the footer.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Row i as the list draws it (position 0 is the pull header). */
	private static View row(MU_XListView lv, int i) {
		return lv.getAdapter().getView(i + 1, null, lv);
	}

	private static String text(MU_XListView lv, int i, int id) {
		return text(row(lv, i), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The file whose picture the row's image shows, or "". */
	private static String shown(MU_XListView lv, int i, int id) {
		Drawable d = ((ImageView) row(lv, i).findViewById(id)).getDrawable();
		// The path the row's bitmap was decoded from; "" when no bitmap is shown yet.
		return d instanceof BitmapDrawable ? String.valueOf(shadowOf(((BitmapDrawable) d).getBitmap()).getCreatedFromPath()) : "";
	}

	private static void loadMore(MU_XListView lv) {
		// The footer is the adapter's last position; the click asks for the next page and `settle`
		// lets the reply in.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).findViewById(R.id.xlistview_footer_content)
				.performClick();
		AppDriver.settle();
	}

	private static <T extends Activity> T open(Activity from, MU_XListView lv, int i, Class<T> cls) {
		// Passes the drawn row and its adapter position, i + 1 because of the header.
		lv.performItemClick(row(lv, i), i + 1, i + 1);
		return AppDriver.follow(from, cls);
	}

	private static String loaded(Activity a, int webView) {
		return shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
	}

	/** The local path DaoReport.insertFile recorded for the remote file name, or null. */
	/** Puts report 413, newer than every stored open report, on the server. */
	private void newOpenReport(String thumbUrl) throws Exception {
		// `attachUrl` and `detailUrl` are left empty; only the title, thumbnail and `timeStamp`
		// matter to the tests.
		backend.server.data.getJSONArray("openReports").put(new JSONObject().put("idReport", "413").put("title", "津门华庭项目开盘报告")
				.put("brief", "").put("thumbUrl", thumbUrl).put("detailUrl", "").put("attachUrl", "")
				.put("attachName", "").put("timeStamp", "1777000000000"));
	}

	/**
	 * Returns the `uri` of the first `downloadFile` row with that name, or null when there is
	 * none.
	 */
	private static String recorded(String name) {
		// a connection of its own: the app closes the helper's shared one after each write
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("firstboard").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery("select uri from downloadFile where name = ?", new String[] { name })) {
			return c.moveToNext() ? c.getString(0) : null;
		} finally {
			db.close();
		}
	}

	@Test
	public void reusedOpenReportRowShowsNoPictureForAReportWithoutOne() throws Exception {
		MU_XListView open = list(reports().get(), 0);
		// Row 0 starts with a picture, so its view has the image showing.
		assertTrue(AppDriver.await(() -> shown(open, 0, R.id.item_report_open_pic).endsWith("/report-412.png"), 5000));
		newOpenReport("");
		AppDriver.pull(open);
		assertEquals("津门华庭项目开盘报告", text(open, 0, R.id.item_report_open_title));
		// the list hands the new top row the view that showed a picture
		View reused = open.getAdapter().getView(1, row(open, 1), open);
		// The reused view must hide the image rather than keep the old report's picture.
		assertEquals(View.GONE, reused.findViewById(R.id.item_report_open_pic).getVisibility());
	}

	@Test
	public void openReportsThatArriveWhileTheScreenIsStoppedShowAndRefreshWhenItIsBack() throws Exception {
		AppDriver.logIn("1002");
		ActivityController<ActReport> c = Robolectric.buildActivity(ActReport.class).setup();
		// Stopped before the first page's reply is handled.
		c.pause().stop();
		AppDriver.settle();
		// Back in front, the page that came while stopped must show and refreshing must still
		// work.
		c.start().resume();
		MU_XListView open = list(c.get(), 0);
		assertEquals(10, rows(open));
		newOpenReport("");
		AppDriver.pull(open);
		assertEquals("津门华庭项目开盘报告", text(open, 0, R.id.item_report_open_title));
	}

	@Test
	public void anEmptyThumbnailLeftOnTheDeviceIsFetchedAgain() throws Exception {
		// a download killed after the file was made, before its bytes were written
		File left = new File(MUFileTransfer.LocalDirScenery + "report-411.png");
		left.getParentFile().mkdirs();
		// A zero-length file where the thumbnail is stored must not count as downloaded.
		Files.write(left.toPath(), new byte[0]);
		byte[] served = Files.readAllBytes(new File("stubs/data/files/report-411.png").toPath());
		reports();
		// Polls until the file has the served length, then compares the bytes.
		assertTrue(AppDriver.await(() -> left.length() == served.length, 5000));
		assertArrayEquals(served, Files.readAllBytes(left.toPath()));
	}

	@Test
	public void aThumbnailWhoseServerStallsMidTransferHoldsUpNoOther() throws Exception {
		// Port 0 gets any free port; the socket closes when the block ends.
		try (ServerSocket stall = new ServerSocket(0)) {
			// headers and the first bytes of a picture, then nothing more
			Thread stalling = new Thread(() -> {
				try (Socket s = stall.accept()) {
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: 1000\r\n\r\n12345"
							.getBytes(StandardCharsets.US_ASCII));
					// The 5 bytes sent are far short of the 1000 promised, so the download neither
					// ends nor fails.
					Thread.sleep(Long.MAX_VALUE);
				} catch (Exception e) {
					// the test is over
				}
			});
			// Its only request is the thumbnail pointed at it below; other thumbnails still come
			// from the backend.
			stalling.start();
			// report 412, the newest: row 0, whose thumbnail is queued first
			backend.server.data.getJSONArray("openReports").getJSONObject(11).put("thumbUrl",
					"http://127.0.0.1:" + stall.getLocalPort() + "/files/stalled.png");
			try {
				// Report 412 sits at index 11 of the stored reports, so the stalled picture is row
				// 0's.
				MU_XListView open = list(reports().get(), 0);
				// a row shows its remote address until its downloaded file's path arrives
				String landed = MUFileTransfer.LocalDirScenery + "report-403.png";
				// Row 9's picture must land even though row 0's never does; the 30000 ms wait
				// leaves room for slow downloads.
				assertTrue(AppDriver.await(() -> shown(open, 9, R.id.item_report_open_pic).equals(landed), 30000));
			} finally {
				// Ends the sleep so the thread does not keep running after the test.
				stalling.interrupt();
			}
		}
	}

	/** Issue 21: a load-more whose reply comes while the news centre is stopped leaves each tab able to load again. */
	@Test
	public void tabsLoadAgainAfterAReplyWhileTheCentreWasStopped() throws Exception {
		ActivityController<ActInformation> centre = newsCentre();
		ActInformation info = centre.get();
		info.findViewById(R.id.text3).performClick();
		AppDriver.settle();
		MU_XListView[] lists = {(MU_XListView) info.findViewById(R.id.lv_newslist),
				(MU_XListView) info.findViewById(R.id.lv_policylist), (MU_XListView) info.findViewById(R.id.lv_ranklist)};
		for (MU_XListView lv : lists) {
			// Clicks the footers without `settle`, so the replies are still pending when the
			// centre stops.
			lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).findViewById(R.id.xlistview_footer_content)
					.performClick();
		}
		// The three replies are handled while the centre is stopped.
		centre.pause().stop();
		AppDriver.settle();
		centre.start().resume();
		for (MU_XListView lv : lists) {
			loadMore(lv);
		}
		// A second load-more on each tab brings the same totals as one successful load-more: 13,
		// 12 and 12.
		assertEquals(Arrays.asList(13, 12, 12), Arrays.asList(rows(lists[0]), rows(lists[1]), rows(lists[2])));
	}

}
