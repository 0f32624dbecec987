/*
 * Drives the new-house project screens through Robolectric against the backend rule's StubServer,
 * checking what reaches each screen against the JSON the server stores. Expected values come from
 * `backend.server.data` or `backend.project(id)` through `ids`, so edits to that data shift the
 * expected rows without touching the assertions. Lists are checked through `awaitRows`, which
 * polls until both the row keys and each row's downloaded picture file match. Map output is read
 * from `MapRecorder`'s static lists, which `@Before` clears so each test sees only its own
 * drawings. Several tests stop a screen before its reply is handled, then resume it, to check that
 * late replies still reach the list.
 */
package com.tortemex.firstboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.baidu.location.LocationClient;
import com.tortemex.firstboard.activity.ActHome;
import com.tortemex.firstboard.activity.newhouseproject.ActNewHouseAroundCheck;
import com.tortemex.firstboard.activity.newhouseproject.ActNewHouseAroundContrast;
import com.tortemex.firstboard.activity.newhouseproject.ActNewHouseBasicInfo;
import com.tortemex.firstboard.activity.newhouseproject.ActNewHouseCheck;
import com.tortemex.firstboard.activity.newhouseproject.ActNewHouseInfo;
import com.tortemex.firstboard.activity.newhouseproject.ActNewHouseLandInfo;
import com.tortemex.firstboard.activity.newhouseproject.ActNewHouseList;
import com.tortemex.firstboard.activity.newhouseproject.ActNewHouseMap;
import com.tortemex.firstboard.activity.newhouseproject.ActNewHouseSamePriceCheck;
import com.tortemex.firstboard.activity.newhouseproject.ActNewHouseSamePriceContrast;
import com.tortemex.firstboard.activity.newhouseproject.ActNewHouseScenery;
import com.tortemex.firstboard.activity.newhouseproject.ActNewHouseStocksReport;
import com.tortemex.firstboard.activity.report.ActReportDetail;
import com.tortemex.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/** Issue 5: new-house projects against the stand-in server (server-api.md §5, §6.4, §6.6). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.amap.api.maps", shadows = NewHouseTest.MapRecorder.class)
public class NewHouseTest {

	/**
	 * A fresh backend rule per test; tests that stop the server assign a new `StubServer` to
	 * `backend.server`, so later reads must go through the field.
	 */
	@Rule
	public final AppDriver.Backend backend = new AppDriver.Backend();

	@Before
	public void forgetMapDrawings() {
		// `MapRecorder` keeps static lists that outlive a test, so without this the marker and
		// circle counts would include earlier tests' drawings.
		MapRecorder.circles.clear();
		MapRecorder.markers.clear();
	}

	@Test
	public void homeTileListsProjectsNewestFirstPagedWithThumbnailsAndDistance() throws Exception {
		// The last known GPS location must be set before `ActHome` is built so that the list can
		// compute distances on its first page.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.1175);
		fix.setLongitude(117.1990);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		ActHome home = Robolectric.buildActivity(ActHome.class).setup().get();
		home.findViewById(R.id.act_home_xfxm).performClick();
		ActNewHouseList act = AppDriver.follow(home, ActNewHouseList.class);
		AdapterView<?> lv = act.findViewById(R.id.lv_list);
		// Every stored project passes, so this is the full expected order; its size is 14 here, as
		// the pull later shows, so the first page holds the 10 newest and the load-more brings the
		// other 4.
		List<String> newestFirst = ids(p -> true);
		awaitRows(lv, newestFirst.subList(0, 10), "projectId", "thumUrl", NewHouseTest::thumb);
		// the device stands at 海河华庭; 南市新居 (newest) lies 0.0125° north and 0.014° west of it
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("南市新居", text(row, R.id.tv_name));
		assertEquals("2.1km", text(row, R.id.tv_distance));
		// the 24 px wide thumbnail, decoded at half size
		assertEquals(12, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.iv_pic)).getDrawable()).getBitmap().getWidth());

		// The footer click asks for the next page; `awaitRows` then waits for all 14 rows, in
		// order, each with its own thumbnail.
		loadMore(lv);
		awaitRows(lv, newestFirst, "projectId", "thumUrl", NewHouseTest::thumb);
		// a project published since: a pull brings it to the top, the rest stay
		JSONObject fresh = new JSONObject(backend.project("5").toString()).put("idProject", "15").put("proName", "新港湾")
				.put("timeStamp", "1766000000000");
		// The copy gets a higher `timeStamp` than every stored project, so `ids` and the app both
		// put "15" first.
		backend.server.data.getJSONArray("projects").put(fresh);
		AppDriver.pull(lv);
		AppDriver.settle();
		// The toast counts only the new row, here 1.
		assertEquals("成功刷新1条", ShadowToast.getTextOfLatestToast());
		assertEquals("15", AppDriver.column(lv, "projectId").get(0));
		// Worked positions: 14 old rows plus the new one give 15; `subList(1, 15)` checks that the
		// older rows keep their order under the new one.
		assertEquals(newestFirst, AppDriver.column(lv, "projectId").subList(1, 15));

		// Position 0 is the pull header and position 1 is the new "15", so position 2 is the
		// former newest, `newestFirst.get(0)`.
		lv.performItemClick(null, 2, 2);
		Intent open = shadowOf(act).getNextStartedActivity();
		assertEquals(ActNewHouseInfo.class.getName(), open.getComponent().getClassName());
		assertEquals(newestFirst.get(0), open.getStringExtra("projectId"));
	}

	@Test
	public void searchFiltersByZoneChildZoneAndNameOnEveryPage() throws Exception {
		ActNewHouseList act = Robolectric.buildActivity(ActNewHouseList.class,
				new Intent().putExtra("pageFrom", "ActHome")).setup().get();
		AdapterView<?> lv = act.findViewById(R.id.lv_list);
		// The first page must be in before the search opens, or the filtered reply could be mixed
		// with the unfiltered one.
		await(() -> AppDriver.rows(lv).size() == 10);
		act.findViewById(R.id.titlebar_style2_righttxt).performClick();
		ActNewHouseCheck check = AppDriver.follow(act, ActNewHouseCheck.class);
		Spinner zone = check.findViewById(R.id.sp_zone), child = check.findViewById(R.id.sp_childzone);
		select(zone, "和平区");
		// The child spinner fills only after the zone selection is handled, hence the wait for its
		// three entries.
		await(() -> child.getCount() == 3);
		assertEquals(Arrays.asList("不限", "小白楼", "南市"), items(child));
		select(child, "小白楼");
		((EditText) check.findViewById(R.id.et_proName)).setText("壹号");
		check.findViewById(R.id.newhouse_btn_check).performClick();
		assertTrue(check.isFinishing());
		// `ActNewHouseCheck` returns its filter as an activity result; Robolectric does not
		// deliver it by itself, so the test hands the result and intent back to the list.
		shadowOf(act).receiveResult(new Intent(act, ActNewHouseCheck.class), shadowOf(check).getResultCode(),
				shadowOf(check).getResultIntent());
		await(() -> AppDriver.column(lv, "proName").equals(Arrays.asList("小白楼壹号")));
		// later pages keep the filter: nothing older matches
		loadMore(lv);
		AppDriver.settle();
		// The filter is still applied on the next page, so the load-more returns nothing and the
		// list shows its no-more toast.
		assertEquals("没有更多加载~", ShadowToast.getTextOfLatestToast());
		AppDriver.pull(lv);
		AppDriver.settle();
		// A pull with the same filter finds nothing newer and leaves the one row in place.
		assertEquals("没有更多刷新~", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("小白楼壹号"), AppDriver.column(lv, "proName"));
	}

	@Test
	public void projectPageShowsItsBasicInfoSheetAndOneLandPagePerParcel() throws Exception {
		ActNewHouseInfo info = AppDriver.openProject("3");
		info.findViewById(R.id.btn_basicinfo).performClick();
		ActNewHouseBasicInfo basic = AppDriver.follow(info, ActNewHouseBasicInfo.class);
		String sheet = AppDriver.fetch(shadowOf((WebView) basic.findViewById(R.id.wv_detail)).getLastLoadedUrl());
		assertTrue(sheet, sheet.contains("南市新居") && sheet.contains("南市建设") && sheet.contains("30500元/㎡"));

		info.findViewById(R.id.btn_landinfo).performClick();
		ActNewHouseLandInfo land = AppDriver.follow(info, ActNewHouseLandInfo.class);
		ViewPager pager = land.findViewById(R.id.vPager);
		// The project's stored parcels: the pager must hold one page per entry, here 2.
		JSONArray parcels = backend.project("3").getJSONArray("land");
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("第1条土地信息", text(land.getWindow().getDecorView(), R.id.tv_landinfo_title));
		pager.setCurrentItem(1);
		// Gives the page change time to run on the main looper before the title is read.
		idle();
		assertEquals("第2条土地信息", text(land.getWindow().getDecorView(), R.id.tv_landinfo_title));
		// `instantiateItem` returns the fragment already created for position 1, so its view is
		// the page the user would see.
		View page = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
		assertEquals(parcels.getJSONObject(1).getString("serialNum"), text(page, R.id.tv_serialNum));
		assertEquals(parcels.getJSONObject(1).getString("totalPrice"), text(page, R.id.tv_totalPrice));
	}

	@Test
	public void photosOfEachTypeAreDownloadedShownAndOpenLarge() throws Exception {
		ActNewHouseInfo info = AppDriver.openProject("1");
		info.findViewById(R.id.btn_scenery).performClick();
		ActNewHouseScenery scenery = AppDriver.follow(info, ActNewHouseScenery.class);
		// Grids, tab buttons and `types` share an index: tab t shows the pictures whose `picType`
		// is `types[t]` in `grids[t]`.
		int[] grids = {R.id.g_list, R.id.g_list2, R.id.g_list3};
		String[] types = {"效果图", "户型图", "实景图"};
		for (int t = 0; t < 3; t++) {
			scenery.findViewById(new int[] {R.id.text1, R.id.text2, R.id.text3}[t]).performClick();
			idle();
			AdapterView<?> grid = scenery.findViewById(grids[t]);
			JSONArray pics = backend.project("1").getJSONArray("pictures");
			List<String> names = new ArrayList<String>(), files = new ArrayList<String>();
			// Builds the expected names and file names in stored order; the grid's rows must
			// follow that same order.
			for (int i = 0; i < pics.length(); i++) {
				if (pics.getJSONObject(i).getString("picType").equals(types[t])) {
					names.add(pics.getJSONObject(i).getString("picName"));
					files.add(new File(pics.getJSONObject(i).getString("picUrl")).getName());
				}
			}
			// The row key is the picture name, so the expected file is looked up by the name's
			// index; `bigimg1` must be a local file named after the end of `picUrl`.
			awaitRows(grid, names, "title1", "bigimg1", i -> files.get(names.indexOf(i)));
			grid.performItemClick(null, 0, 0);
			// Clicking a grid item opens a dialog holding the large picture; the assertion reads
			// the bitmap's width as shown.
			ImageView large = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.large_image);
			assertEquals(40, ((BitmapDrawable) large.getDrawable()).getBitmap().getWidth());
		}
	}

	@Test
	public void locationMapMarksTheProject() throws Exception {
		ActNewHouseInfo info = AppDriver.openProject("6");
		info.findViewById(R.id.btn_locationmap).performClick();
		AppDriver.follow(info, ActNewHouseMap.class);
		// Exactly one marker: the project itself and nothing else.
		assertEquals(1, MapRecorder.markers.size());
		MarkerOptions marker = MapRecorder.markers.get(0);
		assertEquals(39.14, marker.getPosition().latitude, 1e-9);
		assertEquals(117.175, marker.getPosition().longitude, 1e-9);
		assertEquals("鼓楼雅苑", marker.getTitle());
		// A non-empty icon bitmap shows the marker was given a real picture.
		assertTrue(marker.getIcon().getBitmap().getWidth() > 0);
	}

	@Test
	public void openingReportsListWithOwnThumbnailsAndOpenTheirPage() throws Exception {
		ActNewHouseInfo info = AppDriver.openProject("1");
		info.findViewById(R.id.btn_openreport).performClick();
		ActNewHouseStocksReport reports = AppDriver.follow(info, ActNewHouseStocksReport.class);
		AdapterView<?> lv = reports.findViewById(R.id.lv_list);
		JSONArray stored = backend.project("1").getJSONArray("reports");
		awaitRows(lv, Arrays.asList("5011", "5012"), "itemId", "itemThumbUrl",
				id -> new File(stored.getJSONObject(id.equals("5011") ? 0 : 1).getString("thumbUrl")).getName());
		lv.performItemClick(null, 1, 1);
		ActReportDetail detail = AppDriver.follow(reports, ActReportDetail.class);
		String page = AppDriver.fetch(detail.getIntent().getStringExtra("detailUrl"));
		assertTrue(page, page.contains(stored.getJSONObject(1).getString("content")));
	}

	@Test
	public void developerFavouritesAProjectAndTakesItBack() throws Exception {
		// Favourites are kept per user, so a logged-in user is needed before the button works.
		AppDriver.logIn("1002");
		// An empty favourites table makes the first favourite row index 0.
		backend.server.data.put("favorites", new JSONArray());

		ActNewHouseInfo info = AppDriver.openProject("2");
		TextView button = info.findViewById(R.id.titlebar_style2_righttxt);
		assertEquals("收藏", button.getText().toString());
		button.performClick();
		AppDriver.settle();
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
		JSONObject row = backend.server.data.getJSONArray("favorites").getJSONObject(0);
		assertEquals("1002/project/2", row.getString("userID") + "/" + row.getString("kind") + "/" + row.getString("targetId"));

		// A second open of the same project must read the favourite back from the server, so the
		// button starts in its remove state.
		ActNewHouseInfo again = AppDriver.openProject("2");
		TextView button2 = again.findViewById(R.id.titlebar_style2_righttxt);
		assertEquals("取消收藏", button2.getText().toString());
		button2.performClick();
		AppDriver.settle();
		assertEquals("取消成功！", ShadowToast.getTextOfLatestToast());
		// The label switches back only after the server's reply, which is why `settle` runs first.
		assertEquals("收藏", button2.getText().toString());
		assertEquals(0, backend.server.data.getJSONArray("favorites").length());
	}

	@Test
	public void nearbyProjectsPageWithOwnThumbnailsAndMapACircleAroundTheProject() throws Exception {
		ActNewHouseInfo info = AppDriver.openProject("1");
		info.findViewById(R.id.btn_aroundcontrast).performClick();
		ActNewHouseAroundCheck check = AppDriver.follow(info, ActNewHouseAroundCheck.class);
		// The check form shows the name of the project it started from.
		assertEquals("海河华庭", text(check.getWindow().getDecorView(), R.id.tv_name));
		// The distance spinner holds kilometres: "5" becomes the 5000 m radius checked below.
		select(check.findViewById(R.id.sp_distance), "5");
		check.findViewById(R.id.btn_check).performClick();
		ActNewHouseAroundContrast around = AppDriver.follow(check, ActNewHouseAroundContrast.class);
		AdapterView<?> lv = around.findViewById(R.id.lv_list);
		// 红桥区's two projects lie 7 and 8 km away
		List<String> within = ids(p -> !p.optString("zone").equals("红桥区") && !p.optString("idProject").equals("1"));
		// Besides the distance rule, the list leaves out the project itself (`idProject` "1").
		awaitRows(lv, within.subList(0, 10), "projectId", "thumUrl", NewHouseTest::thumb);

		around.findViewById(R.id.titlebar_style2_righttxt).performClick();
		AppDriver.follow(around, ActNewHouseMap.class);
		// The circle centre is project 1's own position, the one the list measured from.
		CircleOptions circle = MapRecorder.circles.get(0);
		assertEquals(39.1175, circle.getCenter().latitude, 1e-9);
		assertEquals(117.199, circle.getCenter().longitude, 1e-9);
		assertEquals(5000, circle.getRadius(), 1e-9);
		// One marker per listed row: 10 markers while only the first page is loaded.
		assertEquals(10, MapRecorder.markers.size());

		loadMore(lv);
		awaitRows(lv, within, "projectId", "thumUrl", NewHouseTest::thumb);
	}

	@Test
	public void samePriceProjectsPageWithOwnThumbnailsAndFilterByZone() throws Exception {
		ActNewHouseInfo info = AppDriver.openProject("1");
		info.findViewById(R.id.btn_samepricecontrast).performClick();
		ActNewHouseSamePriceCheck check = AppDriver.follow(info, ActNewHouseSamePriceCheck.class);
		assertEquals("32000元/㎡", text(check.getWindow().getDecorView(), R.id.tv_price));
		Spinner zone = check.findViewById(R.id.sp_zone);
		assertEquals(Arrays.asList("不限", "和平区", "河西区", "南开区", "河东区", "河北区", "红桥区"), items(zone));
		select(check.findViewById(R.id.sp_price), "5000");
		check.findViewById(R.id.btn_check).performClick();
		ActNewHouseSamePriceContrast list = AppDriver.follow(check, ActNewHouseSamePriceContrast.class);
		AdapterView<?> lv = list.findViewById(R.id.lv_list);
		// Worked range: `avgPrice` within 5000 of project 1's 32000, so 27000 to 37000 inclusive,
		// without project 1 itself.
		List<String> within = ids(p -> Math.abs(p.optInt("avgPrice") - 32000) <= 5000 && !p.optString("idProject").equals("1"));
		// 11 matches give a 10-row page and one more row on load-more.
		assertEquals(11, within.size());
		awaitRows(lv, within.subList(0, 10), "projectId", "thumUrl", NewHouseTest::thumb);
		loadMore(lv);
		awaitRows(lv, within, "projectId", "thumUrl", NewHouseTest::thumb);

		// back to the form: the list screen stops
		ShadowInstrumentation.getInstrumentation().callActivityOnStop(list);
		// The form screen is still open and its zone spinner is reused for the second search.
		select(zone, "和平区");
		check.findViewById(R.id.btn_check).performClick();
		AdapterView<?> inZone = AppDriver.follow(check, ActNewHouseSamePriceContrast.class).findViewById(R.id.lv_list);
		awaitRows(inZone, ids(p -> within.contains(p.optString("idProject")) && p.optString("zone").equals("和平区")),
				"projectId", "thumUrl", NewHouseTest::thumb);
		// Of the 11 matches, 3 are in that zone, so one page holds them all.
		assertEquals(3, AppDriver.rows(inZone).size());
	}

	/** Records what the app hands the map (the real SDK keeps circles in native code). */
	@Implements(AMap.class)
	public static class MapRecorder {
		/**
		 * Static because Robolectric creates a shadow per `AMap` instance while the tests read one
		 * shared list.
		 */
		static final List<CircleOptions> circles = new ArrayList<CircleOptions>();
		static final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
		/**
		 * The `AMap` instance this shadow stands for, needed to call its real method.
		 */
		@RealObject
		private AMap real;

		/**
		 * Records the options first, then runs the real `addCircle` so the app still gets its
		 * `Circle` back.
		 */
		@Implementation
		protected Circle addCircle(CircleOptions options) {
			circles.add(options);
			// `@Direct` calls the real implementation rather than this shadow again, which would
			// otherwise recurse.
			return reflector(Real.class, real).addCircle(options);
		}

		@Implementation
		protected Marker addMarker(MarkerOptions options) {
			markers.add(options);
			return reflector(Real.class, real).addMarker(options);
		}

		/**
		 * A reflector interface: Robolectric implements it to reach `AMap`'s own methods.
		 */
		@ForType(AMap.class)
		interface Real {
			@Direct
			Circle addCircle(CircleOptions options);

			@Direct
			Marker addMarker(MarkerOptions options);
		}
	}

	// ---- helpers

	private static void await(BooleanSupplier cond) {
		// Fails the test when the condition is not met within 6000 ms.
		assertTrue(AppDriver.await(cond, 6000));
	}

	private static void idle() {
		// Runs main-looper tasks due within 100 ms, such as spinner selection callbacks and page
		// changes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Ids of the stored projects that pass, newest first. */
	private List<String> ids(Predicate<JSONObject> keep) throws Exception {
		// Reads the live server data, so projects added in a test count too.
		JSONArray projects = backend.server.data.getJSONArray("projects");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < projects.length(); i++) {
			if (keep.test(projects.getJSONObject(i))) {
				list.add(projects.getJSONObject(i));
			}
		}
		// Descending string compare of `timeStamp`; this orders by time only while every stamp has
		// the same number of digits.
		list.sort((a, b) -> b.optString("timeStamp").compareTo(a.optString("timeStamp")));
		List<String> ids = new ArrayList<String>();
		for (JSONObject p : list) {
			ids.add(p.getString("idProject"));
		}
		return ids;
	}

	private static String thumb(String projectId) {
		return "np-thumb-" + projectId + ".png";
	}

	/**
	 * Lets the expected-file lambdas throw checked `JSONException`s, which a plain `Function`
	 * cannot.
	 */
	interface Expected {
		String file(String key) throws Exception;
	}

	/**
	 * Waits until the rows are the given ones (by key) and each shows its own downloaded picture: the
	 * picture column holds a local file named as expected for that row.
	 */
	private static void awaitRows(AdapterView<?> v, List<String> keys, String key, String picture, Expected expected) {
		// The wait's result is ignored on purpose: the two asserts below repeat the checks so that
		// a failure reports the actual column.
		AppDriver.await(() -> AppDriver.column(v, key).equals(keys) && pictures(v, key, picture, expected), 6000);
		assertEquals(keys, AppDriver.column(v, key));
		assertTrue(AppDriver.column(v, picture).toString(), pictures(v, key, picture, expected));
	}

	private static boolean pictures(AdapterView<?> v, String key, String picture, Expected expected) {
		for (HashMap<String, Object> row : AppDriver.rows(v)) {
			// `String.valueOf` turns a missing picture into "null", which is not a file, so such a
			// row fails the check.
			File f = new File(String.valueOf(row.get(picture)));
			try {
				// The file must exist and carry the name expected for that row's key, so a picture
				// landing on the wrong row fails.
				if (!f.isFile() || !f.getName().equals(expected.file(String.valueOf(row.get(key))))) {
					return false;
				}
			} catch (Exception e) {
				// A lookup that throws, such as a key with no expected file, fails the test rather
				// than counting as not-yet.
				throw new AssertionError(e);
			}
		}
		return true;
	}

	private static List<String> items(Spinner sp) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < sp.getCount(); i++) {
			out.add(sp.getItemAtPosition(i).toString());
		}
		return out;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void select(Spinner sp, String item) {
		// `indexOf` gives the first entry with that text; the idle lets the selection listener run
		// before the next step.
		sp.setSelection(items(sp).indexOf(item));
		idle();
	}

	private static void loadMore(AdapterView<?> lv) {
		// The footer is a child of the list, so `findViewById` on the list finds it while it is
		// attached.
		lv.findViewById(R.id.xlistview_footer_content).performClick();
	}

	@Test
	public void aLocationFixAfterTheRowsGivesTheirDistanceFromIt() throws Exception {
		ActNewHouseList act = Robolectric.buildActivity(ActNewHouseList.class,
				new Intent().putExtra("pageFrom", "ActHome")).setup().get();
		AdapterView<?> lv = act.findViewById(R.id.lv_list);
		await(() -> AppDriver.rows(lv).size() == 10);
		// the device's first fix, at 海河华庭, comes with its next scan
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.1175);
		fix.setLongitude(117.1990);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		((LocationClient) ReflectionHelpers.getField(act, "mLocClient")).requestLocation();
		// Lets the location callback run, which redraws the rows with their distances.
		idle();
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("南市新居", text(row, R.id.tv_name));
		assertEquals("2.1km", text(row, R.id.tv_distance));
	}

	@Test
	public void aLoadMoreAnsweredWhileTheListIsStoppedIsShownOnReturn() throws Exception {
		ActivityController<ActNewHouseList> c = Robolectric.buildActivity(ActNewHouseList.class,
				new Intent().putExtra("pageFrom", "ActHome")).setup();
		AdapterView<?> lv = c.get().findViewById(R.id.lv_list);
		await(() -> AppDriver.rows(lv).size() == 10);
		// The reply to this load-more is still pending when the screen is stopped on the next
		// line.
		loadMore(lv);
		// another screen comes in front before the reply
		c.pause().stop();
		// The reply is handled while the list is stopped.
		AppDriver.settle();
		c.restart().resume();
		// All 14 stored projects must be listed on return, so the page that came while stopped was
		// kept.
		assertEquals(ids(p -> true), AppDriver.column(lv, "projectId"));
	}

	@Test
	public void theNearbyMapShowsEveryListedPage() {
		// Started straight with the extras the check form would pass: project, distance in km and
		// the centre as strings.
		ActNewHouseAroundContrast around = Robolectric.buildActivity(ActNewHouseAroundContrast.class, new Intent()
				.putExtra("projectId", "1").putExtra("distance", "5").putExtra("lat", "39.1175").putExtra("lng", "117.199"))
				.setup().get();
		AdapterView<?> lv = around.findViewById(R.id.lv_list);
		await(() -> AppDriver.rows(lv).size() == 10);
		loadMore(lv);
		// Waits for the second page so that the map has to show rows from both pages.
		await(() -> AppDriver.rows(lv).size() > 10);
		around.findViewById(R.id.titlebar_style2_righttxt).performClick();
		AppDriver.follow(around, ActNewHouseMap.class);
		// One marker per listed row, not only the first page's 10.
		assertEquals(AppDriver.rows(lv).size(), MapRecorder.markers.size());
	}

	@Test
	public void withNoDistrictsTheSamePriceSearchTakesEveryZone() throws Exception {
		// No zones at all: the form must still search, taking every zone.
		backend.server.data.put("zones", new JSONArray());
		ActNewHouseSamePriceCheck check = Robolectric.buildActivity(ActNewHouseSamePriceCheck.class,
				new Intent().putExtra("projectId", "1")).setup().get();
		AppDriver.settle();
		select(check.findViewById(R.id.sp_price), "5000");
		check.findViewById(R.id.btn_check).performClick();
		AdapterView<?> lv = AppDriver.follow(check, ActNewHouseSamePriceContrast.class).findViewById(R.id.lv_list);
		// A page of 10 shows the search ran with no zone filter.
		await(() -> AppDriver.rows(lv).size() == 10);
	}

	@Test
	public void aFailedSamePriceReplyLeavesTheListAskingAgain() {
		ActNewHouseSamePriceContrast list = Robolectric.buildActivity(ActNewHouseSamePriceContrast.class,
				new Intent().putExtra("projectId", "1").putExtra("price", "5000").putExtra("zone", "")).setup().get();
		AdapterView<?> lv = list.findViewById(R.id.lv_list);
		await(() -> AppDriver.rows(lv).size() == 10);
		// the server is away for a pull and a load-more
		backend.server.stop();
		// Both requests fail while the server is stopped.
		AppDriver.pull(lv);
		loadMore(lv);
		AppDriver.settle();
		// A new server on a new object: `backend.server` is updated so later reads and stops use
		// it.
		backend.server = StubServer.start();
		loadMore(lv);
		// The earlier failure must not block paging: the retried load-more brings the 11th match.
		await(() -> AppDriver.rows(lv).size() == 11);
		AppDriver.pull(lv);
		// Nothing newer exists, so the pull ends with the no-more toast.
		assertEquals("没有更多刷新~", ShadowToast.getTextOfLatestToast());
	}

	/** Issue 21: a large downloaded photo of each type opens sampled down to the screen's size. */
	@Test
	public void largePhotosOpenNoLargerThanTheScreen() throws Exception {
		ActNewHouseInfo info = AppDriver.openProject("1");
		info.findViewById(R.id.btn_scenery).performClick();
		ActNewHouseScenery scenery = AppDriver.follow(info, ActNewHouseScenery.class);
		// Screen width in pixels, the upper bound for the large picture's width.
		int width = scenery.getResources().getDisplayMetrics().widthPixels;
		int[] grids = {R.id.g_list, R.id.g_list2, R.id.g_list3};
		for (int t = 0; t < 3; t++) {
			scenery.findViewById(new int[] {R.id.text1, R.id.text2, R.id.text3}[t]).performClick();
			idle();
			AdapterView<?> grid = scenery.findViewById(grids[t]);
			// Waits until the first row's large picture has been downloaded to a local file.
			await(() -> !AppDriver.rows(grid).isEmpty() && new File(String.valueOf(AppDriver.rows(grid).get(0).get("bigimg1"))).isFile());
			File photo = new File(String.valueOf(AppDriver.rows(grid).get(0).get("bigimg1")));
			// the downloads folder outlives the test: the small picture goes back afterwards
			byte[] small = Files.readAllBytes(photo.toPath());
			try {
				// Replaces the downloaded file with a picture 8 screens wide and 6 high, so the
				// app has to sample it down.
				ImageIO.write(new BufferedImage(8 * width, 6 * width, BufferedImage.TYPE_INT_RGB), "png", photo);
				grid.performItemClick(null, 0, 0);
				ImageView large = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.large_image);
				int shown = ((BitmapDrawable) large.getDrawable()).getBitmap().getWidth();
				// The message shows both widths when the picture is too wide.
				assertTrue(shown + " > " + width, shown <= width);
			} finally {
				// Runs even when the assertion fails, so later tests find the original picture.
				Files.write(photo.toPath(), small);
			}
		}
	}

	/** Issue 21: the photos whose list comes while the photo screen is stopped show when it is back. */
	@Test
	public void photosThatCameWhileTheScreenWasStoppedShow() throws Exception {
		ActNewHouseInfo info = AppDriver.openProject("1");
		info.findViewById(R.id.btn_scenery).performClick();
		ActivityController<ActNewHouseScenery> screen = Robolectric
				.buildActivity(ActNewHouseScenery.class, shadowOf(info).getNextStartedActivity()).setup();
		// Stopped before the picture list's reply is handled.
		screen.pause().stop();
		AppDriver.settle();
		// Back in front; the rows that came while stopped must now show.
		screen.start().resume();
		JSONArray pics = backend.project("1").getJSONArray("pictures");
		List<String> names = new ArrayList<String>(), files = new ArrayList<String>();
		for (int i = 0; i < pics.length(); i++) {
			if (pics.getJSONObject(i).getString("picType").equals("效果图")) {
				names.add(pics.getJSONObject(i).getString("picName"));
				files.add(new File(pics.getJSONObject(i).getString("picUrl")).getName());
			}
		}
		// Only the first tab's type ("效果图") is checked, because that is the grid shown on return.
		awaitRows(screen.get().findViewById(R.id.g_list), names, "title1", "bigimg1", i -> files.get(names.indexOf(i)));
	}

}
