/*
 * Robolectric tests that drive the new-house project screens through AppDriver against the stub
 * server that the Backend rule provides. They cover developer-only access, the paged supply
 * batches and each batch's rows, the sales and stock charts, and the tables that a tap on a chart
 * point opens. Each test logs in, opens a project page, taps a button and follows the activity it
 * started. Lists are read through AppDriver.rows and column and polled with await. Charts are read
 * by reflection on GraphicalView's renderer and dataset fields, and a computed pixel tap lets the
 * chart's own click handling pick a point.
 */
package com.tortemex.firstboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortemex.firstboard.activity.newhouseproject.ActNewHouseInfo;
import com.tortemex.firstboard.activity.newhouseproject.ActNewHouseSalesStatistics;
import com.tortemex.firstboard.activity.newhouseproject.ActNewHouseSaveStatistics;
import com.tortemex.firstboard.activity.newhouseproject.ActNewHouseSupplyDetail;
import com.tortemex.firstboard.activity.newhouseproject.ActNewHouseSupplyInfo;
import com.tortemex.firstboard.activity.newhouseproject.ActNewHouseTable;
import com.tortemex.stubserver.StubServer;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Issue 6: a project's supply, sales and stock statistics for developer users (server-api.md §5.8-5.14). */
@RunWith(RobolectricTestRunner.class)
public class ProjectStatisticsTest {

	/**
	 * Tests reach the running stub through this rule: some edit server.data in place and one
	 * replaces server, so the app's next request sees the change.
	 */
	@Rule
	public final AppDriver.Backend backend = new AppDriver.Backend();

	@Test
	public void aNormalUserIsToldTheStatisticsAreForDevelopersOnly() {
		// User 1001 is expected to get only a toast from each statistics button and no new screen.
		AppDriver.logIn("1001");
		ActNewHouseInfo info = AppDriver.openProject("1");
		for (int id : new int[] {R.id.btn_supplyinfo, R.id.btn_salesstatistics, R.id.btn_surplusstatistics}) {
			info.findViewById(id).performClick();
			assertEquals("此功能仅对开发商开放~", ShadowToast.getTextOfLatestToast());
			// A null next activity proves the tap started nothing, so the toast alone answered it.
			assertNull(shadowOf(info).getNextStartedActivity());
		}
	}

	@Test
	public void supplyBatchesPageNewestFirstAndABatchPagesItsRows() {
		ActNewHouseSupplyInfo supply = developerOpens(R.id.btn_supplyinfo, ActNewHouseSupplyInfo.class);
		AdapterView<?> lv = supply.findViewById(R.id.lv_list);
		// The first page holds 10 batches; one load-more adds the remaining 2, which the toast
		// reports.
		await(() -> AppDriver.rows(lv).size() == 10);
		loadMore(lv);
		await(() -> AppDriver.rows(lv).size() == 12);
		assertEquals("成功加载2条~", ShadowToast.getTextOfLatestToast());
		// Ids run 6112 down to 6101 across both pages, so the second page continues the
		// newest-first order without repeats.
		assertEquals(Arrays.asList("6112", "6111", "6110", "6109", "6108", "6107", "6106", "6105", "6104", "6103", "6102",
				"6101"), AppDriver.column(lv, "idMsg"));
		// the batch's units summed from its rows
		assertEquals(Arrays.asList("127套", "2025-11-03", "津预售许可2025-084"),
				Arrays.asList(AppDriver.rows(lv).get(0).get("amount"), AppDriver.rows(lv).get(0).get("time"), AppDriver.rows(lv).get(0).get("licenseNum")));

		// Position 1 opens the first batch shown, whose date 2025-11-03 the detail title repeats,
		// so the list counts one item before its data rows.
		lv.performItemClick(null, 1, 1);
		ActNewHouseSupplyDetail detail = AppDriver.follow(supply, ActNewHouseSupplyDetail.class);
		assertEquals("海河华庭12号楼预售 2025-11-03", text(detail, R.id.tv_name) + " " + text(detail, R.id.tv_date));
		AdapterView<?> rows = detail.findViewById(R.id.lv_list);
		await(() -> AppDriver.rows(rows).size() == 10);
		loadMore(rows);
		await(() -> AppDriver.rows(rows).size() == 12);
		// avgArea is area over count: 312 / 6 = 52 for the first row and 984 / 6 = 164 for the
		// twelfth.
		assertEquals(Arrays.asList("普通住宅", "一室一厅", "6", "312", "52"), Arrays.asList(AppDriver.column(rows, "usage").get(0),
				AppDriver.column(rows, "houseType").get(0), AppDriver.column(rows, "count").get(0), AppDriver.column(rows, "area").get(0),
				AppDriver.column(rows, "avgArea").get(0)));
		assertEquals(Arrays.asList("公寓", "五室两厅", "6", "984", "164"), Arrays.asList(AppDriver.column(rows, "usage").get(11),
				AppDriver.column(rows, "houseType").get(11), AppDriver.column(rows, "count").get(11), AppDriver.column(rows, "area").get(11),
				AppDriver.column(rows, "avgArea").get(11)));
	}

	@Test
	public void tappingEitherEmptySupplyTipAsksAgain() throws Exception {
		AppDriver.logIn("1002");
		ActNewHouseInfo info = AppDriver.openProject("2");
		info.findViewById(R.id.btn_supplyinfo).performClick();
		ActNewHouseSupplyInfo supply = AppDriver.follow(info, ActNewHouseSupplyInfo.class);
		AdapterView<?> lv = supply.findViewById(R.id.lv_list);
		// Project 2 starts with no batches, so the list is empty and its tip is shown instead.
		assertEquals(0, AppDriver.rows(lv).size());
		assertEquals(View.VISIBLE, supply.findViewById(R.id.tip).getVisibility());
		// a batch published since, its rows not yet stored: the tip's retry brings it
		JSONObject batch = new JSONObject("{idMsg:'6201', intro:'津湾广场苑1号楼预售', time:'2025-12-01', scope:'1号楼',"
				+ " licenseNum:'津预售许可2025-201', rows:[]}");
		// The stub's data object is changed in place, so the next request answers with the new
		// batch without restarting the server.
		backend.server.data.getJSONObject("projectStatistics").getJSONObject("2").put("supply", new JSONArray().put(batch));
		supply.findViewById(R.id.tip).performClick();
		// Tapping the tip reloads the list, and the toast counts the one new batch.
		await(() -> AppDriver.rows(lv).size() == 1);
		assertEquals("成功刷新1条", ShadowToast.getTextOfLatestToast());

		lv.performItemClick(null, 1, 1);
		ActNewHouseSupplyDetail detail = AppDriver.follow(supply, ActNewHouseSupplyDetail.class);
		AdapterView<?> rows = detail.findViewById(R.id.lv_list);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tip).getVisibility());
		// The rows array is the same object stored in the stub's data, so adding to it changes
		// what the detail's retry receives.
		batch.getJSONArray("rows").put(new JSONObject("{usage:'普通住宅', houseType:'两室两厅', count:30, area:2670}"));
		detail.findViewById(R.id.tip).performClick();
		await(() -> AppDriver.rows(rows).size() == 1);
		// 2670 / 30 = 89, the average area derived on the client.
		assertEquals("89", AppDriver.column(rows, "avgArea").get(0));
	}

	@Test
	public void salesChartByMonthOpensThatMonthsSalesByHouseTypeAndUsage() {
		ActNewHouseSalesStatistics sales = developerOpens(R.id.btn_salesstatistics, ActNewHouseSalesStatistics.class);
		// chart waits until the view is laid out, since tap needs its width and height.
		GraphicalView chart = chart(sales, R.id.act_newhouse_salesstatistics_chart);
		// the title the service sends under "tite"
		assertEquals("海河华庭近6个月成交套数", renderer(chart).chartTitle);
		assertEquals(Arrays.asList("2025-07", "2025-08", "2025-09", "2025-10", "2025-11", "2025-12"), labels(chart));
		assertEquals(Arrays.asList(3.0, 5.0, 4.0, 6.0, 4.0, 5.0), counts(chart));

		// Index 3 is the 2025-10 point; its count 6 equals the table's 3 + 2 + 1 units.
		tap(chart, 3);
		ActNewHouseTable table = AppDriver.follow(sales, ActNewHouseTable.class);
		// The sales chart opens the table with category "0".
		assertEquals("0", table.getIntent().getStringExtra("category"));
		assertEquals("2025-10销售统计", text(table, R.id.act_newhouse_table_chart_title));
		// Average unit price is total amount over area, as a whole number: 8579600 / 267 ≈ 32133
		// and 8230400 / 256 = 32150.
		assertEquals(Arrays.asList(
				Arrays.asList("房型", "用途", "套数", "总面积", "总金额", "平均单价"),
				Arrays.asList("两室两厅", "普通住宅", "3", "267", "8579600", "32133"),
				Arrays.asList("三室两厅", "普通住宅", "2", "256", "8230400", "32150"),
				Arrays.asList("一室一厅", "公寓", "1", "52", "1674400", "32200")), table(table));
	}

	@Test
	public void zoneSalesByWeekSumItsProjectsInTheChartAndTheTable() {
		ActNewHouseSalesStatistics sales = developerOpens(R.id.btn_salesstatistics, ActNewHouseSalesStatistics.class);
		chart(sales, R.id.act_newhouse_salesstatistics_chart);
		// This button switches to the zone, so each month adds the other two projects' units to
		// the project's: 5 becomes 7 and 6 becomes 10.
		sales.findViewById(R.id.act_newhouse_salesstatistics_3).performClick();
		AppDriver.settle();
		// 小白楼: 海河华庭, 津湾广场苑 and 小白楼壹号
		assertEquals(Arrays.asList(3.0, 7.0, 5.0, 10.0, 7.0, 9.0), counts(chart(sales, R.id.act_newhouse_salesstatistics_chart)));
		sales.findViewById(R.id.act_newhouse_salesstatistics_2).performClick();
		AppDriver.settle();
		sales.findViewById(R.id.titlebar_style2_righttxt).performClick();
		AppDriver.settle();
		// After the toggle, the right-hand text offers the month view, which means the chart now
		// shows weeks.
		assertEquals("按月查看", text(sales, R.id.titlebar_style2_righttxt));
		GraphicalView chart = chart(sales, R.id.act_newhouse_salesstatistics_chart);
		assertEquals("和平区近6周成交套数", renderer(chart).chartTitle);
		assertEquals(Arrays.asList("2025-11-10", "2025-11-17", "2025-11-24", "2025-12-01", "2025-12-08", "2025-12-15"),
				labels(chart));
		assertEquals(Arrays.asList(2.0, 3.0, 2.0, 3.0, 3.0, 4.0), counts(chart));

		// Index 5 is the week of 2025-12-15; its count 4 equals the table's 1 + 2 + 1 units.
		tap(chart, 5);
		ActNewHouseTable table = AppDriver.follow(sales, ActNewHouseTable.class);
		// the zone's sales of that week, not the project's alone
		assertEquals(Arrays.asList(
				Arrays.asList("房型", "用途", "套数", "总面积", "总金额", "平均单价"),
				Arrays.asList("一室一厅", "公寓", "1", "52", "1679600", "32300"),
				Arrays.asList("三室两厅", "普通住宅", "2", "256", "8832000", "34500"),
				Arrays.asList("四室两厅", "普通住宅", "1", "168", "5930400", "35300")), table(table));
	}

	@Test
	public void stockChartOpensThatMonthsStockByHouseTypeAndUsage() {
		ActNewHouseSaveStatistics stock = developerOpens(R.id.btn_surplusstatistics, ActNewHouseSaveStatistics.class);
		GraphicalView chart = chart(stock, R.id.act_newhouse_surplusstatistics_chart);
		assertEquals("海河华庭月末未售套数", renderer(chart).chartTitle);
		assertEquals(Arrays.asList("2025-07", "2025-08", "2025-09", "2025-10", "2025-11", "2025-12"), labels(chart));
		// Unsold units at each month's end fall from 130 to 103.
		assertEquals(Arrays.asList(130.0, 123.0, 119.0, 113.0, 109.0, 103.0), counts(chart));

		// Index 5 is 2025-12; its 103 units equal 47 + 32 + 24 in the table.
		tap(chart, 5);
		ActNewHouseTable table = AppDriver.follow(stock, ActNewHouseTable.class);
		assertEquals("2025年12月 存量统计", text(table, R.id.act_newhouse_table_chart_title));
		// Average area is area over units: 4183 / 47 = 89, 4096 / 32 = 128 and 1248 / 24 = 52.
		assertEquals(Arrays.asList(
				Arrays.asList("房型", "用途", "套数", "总面积", "平均面积"),
				Arrays.asList("两室两厅", "普通住宅", "47", "4183", "89"),
				Arrays.asList("三室两厅", "普通住宅", "32", "4096", "128"),
				Arrays.asList("一室一厅", "公寓", "24", "1248", "52")), table(table));
	}

	// ---- helpers

	/** The developer user on project 1's page taps the button and gets the screen it starts. */
	private static <T extends Activity> T developerOpens(int button, Class<T> cls) {
		AppDriver.logIn("1002");
		ActNewHouseInfo info = AppDriver.openProject("1");
		info.findViewById(button).performClick();
		return AppDriver.follow(info, cls);
	}

	private static void await(BooleanSupplier cond) {
		// await gives up after 6000 ms; assertTrue then fails the test instead of letting it read
		// half-loaded views.
		assertTrue(AppDriver.await(cond, 6000));
	}

	/** The chart the screen shows, once laid out. */
	private static GraphicalView chart(Activity a, int layout) {
		ViewGroup holder = a.findViewById(layout);
		await(() -> {
			// Each poll advances the main looper by 50 ms, so posted chart creation and layout can
			// run; a width above 0 means the chart has been measured.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return holder.getChildCount() == 1 && holder.getChildAt(0).getWidth() > 0;
		});
		return (GraphicalView) holder.getChildAt(0);
	}

	private static XYMultipleSeriesRenderer renderer(GraphicalView chart) {
		// The renderer is read from the view by field name, so the test depends on that field in
		// GraphicalView.
		return ReflectionHelpers.getField(chart, "renderer");
	}

	private static XYSeries series(GraphicalView chart) {
		// Only the first series is read; each chart here plots one.
		return ((XYMultipleSeriesDataset) ReflectionHelpers.getField(chart, "dataset")).getSeriesAt(0);
	}

	private static List<String> labels(GraphicalView chart) {
		// Labels come out in the map's iteration order, which the assertions expect to be
		// ascending x.
		return new ArrayList<String>(renderer(chart).xTextLabels.values());
	}

	private static List<Double> counts(GraphicalView chart) {
		List<Double> out = new ArrayList<Double>();
		for (int i = 0; i < series(chart).getItemCount(); i++) {
			out.add(series(chart).getY(i));
		}
		return out;
	}

	/** A finger down and up on the point, at the pixel where the chart draws it (40 px margins). */
	private static void tap(GraphicalView chart, int index) {
		XYMultipleSeriesRenderer r = renderer(chart);
		// x maps the value linearly between 40 px margins: with axis 0 to 5 and width 480, x = 3
		// lands at 40 + 3 / 5 × 400 = 280. y is measured up from the bottom margin because screen
		// y grows downward.
		float x = (float) (40 + (series(chart).getX(index) - r.xAxisMin) / (r.xAxisMax - r.xAxisMin) * (chart.getWidth() - 80));
		float y = (float) (chart.getHeight() - 40
				- (series(chart).getY(index) - r.yAxisMin) / (r.yAxisMax - r.yAxisMin) * (chart.getHeight() - 80));
		long t = SystemClock.uptimeMillis();
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// A down and an up at the same point, 50 ms apart, count as a click on that point.
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Idling runs the click handler, so the started activity is there for follow.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The cells of the table the screen draws, header first. */
	private static List<List<String>> table(ActNewHouseTable a) {
		// The table view is added to the holder once its data arrives; its String[][] data field
		// holds the header row first.
		await(() -> ((ViewGroup) a.findViewById(R.id.act_newhouse_table_chart)).getChildCount() == 1);
		String[][] cells = ReflectionHelpers.getField(((ViewGroup) a.findViewById(R.id.act_newhouse_table_chart)).getChildAt(0), "data");
		List<List<String>> out = new ArrayList<List<String>>();
		for (String[] row : cells) {
			out.add(Arrays.asList(row));
		}
		return out;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void loadMore(AdapterView<?> lv) {
		// Clicking the list footer's content is what triggers a load-more.
		lv.findViewById(R.id.xlistview_footer_content).performClick();
	}

	@Test
	public void aFailedReplyLeavesEitherSupplyListAskingAgain() {
		ActNewHouseSupplyInfo supply = developerOpens(R.id.btn_supplyinfo, ActNewHouseSupplyInfo.class);
		AdapterView<?> lv = supply.findViewById(R.id.lv_list);
		await(() -> AppDriver.rows(lv).size() == 10);
		lv.performItemClick(null, 1, 1);
		AdapterView<?> rows = AppDriver.follow(supply, ActNewHouseSupplyDetail.class).findViewById(R.id.lv_list);
		await(() -> AppDriver.rows(rows).size() == 10);
		// the server is away for a pull and a load-more on each list
		backend.server.stop();
		for (AdapterView<?> v : Arrays.asList(lv, rows)) {
			AppDriver.pull(v);
			loadMore(v);
		}
		AppDriver.settle();
		// A fresh server serves the same data, so load-more still fetches the 2 missing rows: the
		// failed attempt did not advance the page.
		backend.server = StubServer.start();
		for (AdapterView<?> v : Arrays.asList(lv, rows)) {
			loadMore(v);
			await(() -> AppDriver.rows(v).size() == 12);
			AppDriver.pull(v);
			// A pull after the full load finds nothing new, and the toast says so.
			assertEquals("没有更多刷新~", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void aLoadMoreAnsweredWhileASupplyListIsStoppedIsKept() {
		ActNewHouseSupplyInfo supply = developerOpens(R.id.btn_supplyinfo, ActNewHouseSupplyInfo.class);
		AdapterView<?> lv = supply.findViewById(R.id.lv_list);
		await(() -> AppDriver.rows(lv).size() == 10);
		lv.performItemClick(null, 1, 1);
		ActNewHouseSupplyDetail detail = AppDriver.follow(supply, ActNewHouseSupplyDetail.class);
		AdapterView<?> rows = detail.findViewById(R.id.lv_list);
		await(() -> AppDriver.rows(rows).size() == 10);
		// each list asks for more, and another screen comes in front before the reply
		for (Activity a : Arrays.asList(supply, detail)) {
			loadMore(a.findViewById(R.id.lv_list));
			// Stopping the activity before the reply arrives simulates another screen coming in
			// front.
			ShadowInstrumentation.getInstrumentation().callActivityOnStop(a);
		}
		AppDriver.settle();
		// Both lists still reach 12, so a reply that arrives while a list is stopped is applied,
		// not dropped.
		assertEquals(Arrays.asList(12, 12), Arrays.asList(AppDriver.rows(lv).size(), AppDriver.rows(rows).size()));
	}
}
