/*
 * Drives the statistics screens the way a user would. A developer's home tile leads to
 * ActDataStatistics, one of its three entries leads to ActDataSearch, and conditions are set there
 * through list rows, a choice dialog, the option screen, date pickers and the grouping spinner. A
 * search button then opens ActDataDetail, and its rows are read back as text and compared with
 * figures the stub server derives from its records. Every helper calls AppDriver.settle after each
 * action, before screen state is read.
 */
package com.tortemex.firstboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tortemex.firstboard.activity.ActHome;
import com.tortemex.firstboard.activity.datastatistics.ActDataDetail;
import com.tortemex.firstboard.activity.datastatistics.ActDataSearch;
import com.tortemex.firstboard.activity.datastatistics.ActDataSearchOption;
import com.tortemex.firstboard.activity.datastatistics.ActDataStatistics;
import com.tortemex.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DataStatisticsTest {

	/**
	 * Each test gets its own stub server, so changes to its records or a stopped server do not
	 * carry over to other tests.
	 */
	@Rule
	public final AppDriver.Backend backend = new AppDriver.Backend();

	@Test
	public void statisticsTileOpensOnlyForDevelopers() {
		// User 1001 is refused with the developers-only toast, while 1002 below is let through to
		// ActDataStatistics.
		ActHome home = home("1001", "1");
		home.findViewById(R.id.act_home_sjtj).performClick();
		AppDriver.settle();
		assertEquals("此功能仅对开发商开放~", ShadowToast.getTextOfLatestToast());
		// getNextStartedActivity consumes the recorded start, so a null here proves the tap
		// started nothing.
		assertEquals(null, shadowOf(home).getNextStartedActivity());

		home = home("1002", "2");
		home.findViewById(R.id.act_home_sjtj).performClick();
		AppDriver.follow(home, ActDataStatistics.class);
	}

	@Test
	public void conditionsSetOnTheSearchScreenFilterTheDistrictMarket() {
		ActDataSearch search = openSearch(R.id.act_data_statisics_market);
		// Row 0 opens an alert dialog rather than the option screen; choosing its item 1 makes the
		// row read 成交.
		clickRow(search, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		pick(search, 1, "商品房");
		// DatePickerDialog months count from 0, so (2024, 0, 1) shows as 2024-1-1 and (2024, 1,
		// 29) as 2024-2-29, with no zero padding.
		date(search, 2, 2024, 0, 1);
		date(search, 3, 2024, 1, 29);
		pick(search, 4, "普通住宅");
		pick(search, 5, "商业");
		// Two ticked districts come back as one row text joined by a comma and a space.
		pick(search, 6, "和平区", "南开区");
		assertEquals(Arrays.asList("成交", "商品房", "2024-1-1", "2024-2-29", "普通住宅", "商业", "和平区, 南开区"),
				options(search));
		Spinner spn = (Spinner) search.findViewById(R.id.act_data_search_spinner);
		assertEquals(7, spn.getAdapter().getCount());

		ActDataDetail detail = open(search, R.id.act_data_search_btn_common);
		// The average is amount over area: 23220000 / 1080 = 21500, and 64550000 / 2270 ≈
		// 28436.12, shown as 28436.
		assertEquals(Arrays.asList("南开区 套数：12 面积：1080 金额：23220000 均价：21500",
				"和平区 套数：23 面积：2270 金额：64550000 均价：28436"), rows(detail));
	}

	@Test
	public void districtMarketGroupedByTheSpinnerChoice() {
		ActDataSearch search = openSearch(R.id.act_data_statisics_market);
		// Choosing 月 in the spinner makes the type button group by month, so each row title is a
		// year and month.
		select(search, "月");
		ActDataDetail detail = open(search, R.id.act_data_search_btn_type);
		List<String> rows = rows(detail);
		assertEquals(rows.toString(), 10, rows.size());
		// 259200000 / 10800 = 24000, the average shown on the first month row.
		assertEquals("2023年3月 套数：120 面积：10800 金额：259200000 均价：24000", rows.get(0));
	}

	@Test
	public void projectDataByTypedName() {
		ActDataSearch search = openSearch(R.id.act_data_statisics_data);
		ListView lv = (ListView) search.findViewById(R.id.act_data_search_listview);
		// populateItems creates the child views so that row 6, the name field, exists to type
		// into.
		shadowOf(lv).populateItems();
		((EditText) lv.getChildAt(6).findViewById(R.id.item_data_search_et)).setText("海河");
		ActDataDetail detail = open(search, R.id.act_data_search_btn_common);
		// The typed 海河 matches both 海河湾 and 海河花园, so names are matched by part and not only in
		// full.
		assertEquals(Arrays.asList("海河湾 套数：70 面积：9100 金额：254800000 均价：28000",
				"海河花园 套数：120 面积：10800 金额：259200000 均价：24000"), rows(detail));
		detail = open(search, R.id.act_data_search_btn_type);
		// With no spinner choice made, the type button groups this search by year.
		assertEquals(Arrays.asList("2023年 套数：120 面积：10800 金额：259200000 均价：24000",
				"2024年 套数：70 面积：9100 金额：254800000 均价：28000"), rows(detail));
	}

	@Test
	public void projectRankingSortsAndPages() {
		ActDataSearch search = openSearch(R.id.act_data_statisics_rank);
		// The first page holds 10 rows; the top one has 162000000 / 9000 = 18000 as its average.
		ActDataDetail detail = open(search, R.id.act_data_search_btn_common);
		List<String> rows = rows(detail);
		assertEquals(10, rows.size());
		assertEquals("项目：天塔湖畔 区域：南开区 套数：200 总面积：9000 销售额：162000000 均价：18000", rows.get(0));
		// Tapping the footer loads the next page, which adds 3 rows for 13 in all.
		detail.findViewById(R.id.xlistview_footer_content).performClick();
		AppDriver.settle();
		rows = rows(detail);
		assertEquals(13, rows.size());
		assertTrue(rows.get(12), rows.get(12).startsWith("项目：五大道雅苑"));
		// A further load finds nothing more: the toast says so and the 13 rows stay.
		detail.findViewById(R.id.xlistview_footer_content).performClick();
		AppDriver.settle();
		assertEquals("无更多加载~", ShadowToast.getTextOfLatestToast());
		assertEquals(13, rows(detail).size());

		// Sorting on btn4 reloads from the first page, so the 13 rows shrink back to 10 and 五大道雅苑
		// moves to the top.
		detail.findViewById(R.id.act_data_search_detail_btn4).performClick();
		AppDriver.settle();
		rows = rows(detail);
		assertEquals(10, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith("项目：五大道雅苑"));
		// A second tap on the same column reverses the order, bringing 津滨雅居 to the top.
		detail.findViewById(R.id.act_data_search_detail_btn4).performClick();
		AppDriver.settle();
		assertTrue(rows(detail).get(0), rows(detail).get(0).startsWith("项目：津滨雅居"));
	}

	@Test
	public void projectRankingByType() {
		ActDataSearch search = openSearch(R.id.act_data_statisics_rank);
		select(search, "户型");
		ActDataDetail detail = open(search, R.id.act_data_search_btn_type);
		List<String> rows = rows(detail);
		assertEquals(6, rows.size());
		// 783000000 / 42300 ≈ 18510.64, shown as 18511, so averages are rounded rather than cut
		// off.
		assertEquals("2室1厅 套数：470 面积：42300 金额：783000000 均价：18511", rows.get(1));
	}

	@Test
	public void sortingAShortRankingReordersItsRows() {
		ActDataSearch search = openSearch(R.id.act_data_statisics_rank);
		// Limiting the ranking to one district leaves 3 rows, fewer than a page, so the sort below
		// must reorder them without paging.
		pick(search, 6, "和平区");
		ActDataDetail detail = open(search, R.id.act_data_search_btn_common);
		assertEquals(3, rows(detail).size());
		detail.findViewById(R.id.act_data_search_detail_btn4).performClick();
		AppDriver.settle();
		List<String> rows = rows(detail);
		assertEquals(rows.toString(), 3, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith("项目：五大道雅苑"));
	}

	@Test
	public void aFailedSortKeepsTheRowsAndTheLastAcceptedOrder() {
		ActDataSearch search = openSearch(R.id.act_data_statisics_rank);
		ActDataDetail detail = open(search, R.id.act_data_search_btn_common);
		// With the server stopped, the sort request fails with the timeout toast and the rows keep
		// their unsorted order.
		backend.server.stop();
		detail.findViewById(R.id.act_data_search_detail_btn4).performClick();
		AppDriver.settle();
		assertEquals("服务器连接超时，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertTrue(rows(detail).get(0).startsWith("项目：天塔湖畔"));
		// The new server goes back into the rule's field so that the rest of the test and the rule
		// refer to the running one.
		backend.server = StubServer.start();
		// the failed tap is forgotten: the column's first tap again sorts it downwards
		detail.findViewById(R.id.act_data_search_detail_btn4).performClick();
		AppDriver.settle();
		assertTrue(rows(detail).get(0), rows(detail).get(0).startsWith("项目：五大道雅苑"));
	}

	@Test
	public void projectDataByATypedNameWithASpace() throws Exception {
		// org.json accepts single quotes and unquoted keys here; the added project's average is
		// 218400000 / 7800 = 28000.
		backend.server.data.getJSONObject("statistics").getJSONArray("records").put(new JSONObject("{date:'2024-11-05', "
				+ "kind:'新增供应', planType:'1', district:'河东区', project:'海河湾 二期', usage:'普通住宅', houseType:'3室2厅', "
				+ "units:60, area:7800, amount:218400000}"));
		ActDataSearch search = openSearch(R.id.act_data_statisics_data);
		ListView lv = (ListView) search.findViewById(R.id.act_data_search_listview);
		shadowOf(lv).populateItems();
		((EditText) lv.getChildAt(6).findViewById(R.id.item_data_search_et)).setText("海河湾 二期");
		ActDataDetail detail = open(search, R.id.act_data_search_btn_common);
		// Only the new record matches, so the space is kept as part of the name and not taken as a
		// separator.
		assertEquals(Arrays.asList("海河湾 二期 套数：60 面积：7800 金额：218400000 均价：28000"), rows(detail));
	}

	@Test
	public void rankingThatArrivesWhileTheDetailIsStoppedShowsAndSortsWhenItIsBack() {
		ActDataSearch search = openSearch(R.id.act_data_statisics_rank);
		// The tap only records the start intent; the detail is built from it by hand so it can be
		// paused and stopped before its ranking reply is handled.
		search.findViewById(R.id.act_data_search_btn_common).performClick();
		ActivityController<ActDataDetail> c = Robolectric.buildActivity(ActDataDetail.class,
				shadowOf(search).getNextStartedActivity()).setup();
		c.pause().stop();
		AppDriver.settle();
		// After resuming, the reply that arrived while stopped must be on screen and the sort must
		// still work.
		c.start().resume();
		ActDataDetail detail = c.get();
		assertEquals(10, rows(detail).size());
		detail.findViewById(R.id.act_data_search_detail_btn4).performClick();
		AppDriver.settle();
		assertTrue(rows(detail).get(0), rows(detail).get(0).startsWith("项目：五大道雅苑"));
	}

	@Test
	public void projectDataSearchesBeforeTheNameRowIsShown() {
		ActDataSearch search = openSearch(R.id.act_data_statisics_data);
		// No populateItems call here, so the name row's EditText was never created and the search
		// still has to return rows.
		ActDataDetail detail = open(search, R.id.act_data_search_btn_common);
		assertTrue(rows(detail).size() > 0);
	}

	// --- helpers ---

	private ActHome home(String userId, String status) {
		// The login comes first so that the home screen built next starts as that user.
		AppDriver.logIn(userId);
		ActHome home = Robolectric.buildActivity(ActHome.class).setup().get();
		AppDriver.settle();
		return home;
	}

	private ActDataSearch openSearch(int entry) {
		// Always enters as developer 1002, since only developers get past the statistics tile.
		ActHome home = home("1002", "2");
		home.findViewById(R.id.act_home_sjtj).performClick();
		ActDataStatistics stats = AppDriver.follow(home, ActDataStatistics.class);
		stats.findViewById(entry).performClick();
		return AppDriver.follow(stats, ActDataSearch.class);
	}

	private static void clickRow(ActDataSearch search, int row) {
		ListView lv = (ListView) search.findViewById(R.id.act_data_search_listview);
		// The item view is made fresh from the adapter instead of taken from the list's children,
		// so any row can be clicked without layout.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, 0);
		AppDriver.settle();
	}

	/** Opens the row's option list, ticks the named entries and goes back with them. */
	private static void pick(ActDataSearch search, int row, String... names) {
		// The row tap starts ActDataSearchOption, which follow picks up from the search screen's
		// recorded start.
		clickRow(search, row);
		ActDataSearchOption option = AppDriver.follow(search, ActDataSearchOption.class);
		ListView lv = (ListView) option.findViewById(R.id.act_data_search_option_listview);
		shadowOf(lv).populateItems();
		// Only the populated children are visited, so every name passed must be among the option
		// rows that populateItems lays out.
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i);
			String title = ((TextView) v.findViewById(R.id.item_data_search_option_title)).getText().toString();
			if (Arrays.asList(names).contains(title)) {
				v.findViewById(R.id.item_data_search_option_checkBox).performClick();
			}
		}
		option.findViewById(R.id.titlebar_style1_leftbtn).performClick();
		// Robolectric does not pass an activity's result back by itself, so the option screen's
		// result code and intent are handed to the search screen here.
		shadowOf(search).receiveResult(option.getIntent(), shadowOf(option).getResultCode(),
				shadowOf(option).getResultIntent());
		AppDriver.settle();
	}

	private static void date(ActDataSearch search, int row, int year, int month, int day) {
		clickRow(search, row);
		DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, as the callers' arguments assume.
		dlg.updateDate(year, month, day);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
	}

	private static void select(ActDataSearch search, String label) {
		Spinner spn = (Spinner) search.findViewById(R.id.act_data_search_spinner);
		for (int i = 0; i < spn.getAdapter().getCount(); i++) {
			// Without a matching label the selection is left as it was; if several match, the last
			// one wins.
			if (spn.getAdapter().getItem(i).toString().equals(label)) {
				spn.setSelection(i);
			}
		}
		AppDriver.settle();
	}

	private static List<String> options(ActDataSearch search) {
		ListView lv = (ListView) search.findViewById(R.id.act_data_search_listview);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// A fresh view per position reads every option row, not only those on screen.
			View v = lv.getAdapter().getView(i, null, lv);
			out.add(((TextView) v.findViewById(R.id.item_data_search_option)).getText().toString());
		}
		return out;
	}

	private static ActDataDetail open(ActDataSearch search, int button) {
		search.findViewById(button).performClick();
		return AppDriver.follow(search, ActDataDetail.class);
	}

	/** Each result row as shown: its visible texts joined by spaces. */
	private static List<String> rows(ActDataDetail detail) {
		ListView lv = (ListView) detail.findViewById(R.id.act_data_search_detail_listview);
		// The detail list wraps its adapter with header and footer views; unwrapping makes index 0
		// the first data row and leaves the footer out of the count.
		android.widget.ListAdapter a = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		List<String> out = new ArrayList<String>();
		int[] ids = { R.id.item_data_detail_title, R.id.item_data_detail_zone, R.id.item_data_detail_count,
				R.id.item_data_detail_area, R.id.item_data_detail_cost, R.id.item_data_detail_avgproce };
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, lv);
			StringBuilder sb = new StringBuilder();
			for (int id : ids) {
				TextView t = (TextView) v.findViewById(id);
				// Hidden fields are skipped, so the same item layout gives different strings per
				// screen: ranking rows include the zone, district market rows do not.
				if (t.getVisibility() == View.VISIBLE) {
					sb.append(sb.length() == 0 ? "" : " ").append(t.getText());
				}
			}
			out.add(sb.toString());
		}
		return out;
	}

}
