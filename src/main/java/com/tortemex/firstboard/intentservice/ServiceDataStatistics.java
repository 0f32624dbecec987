/*
 * Runs data-statistics requests on the IntentService worker thread and reports each result back as
 * a local broadcast. onHandleIntent chooses a path by action: "datastatisticsto" fetches a list
 * chosen by pageType, and "datastatisticsdetailto" builds a query string from the intent's extras
 * and fetches detail rows. Both paths start from failure defaults (state "0", a default message, a
 * null list) and overwrite them from the response's "json" object. They broadcast whatever they
 * hold even when parsing fails. Receivers get state, status, msg and list, and the detail result
 * also carries pageType.
 */
package com.tortemex.firstboard.intentservice;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.tortemex.firstboard.connect.FbHttpUtil;
import com.tortemex.firstboard.constant.ConstantCommon;
import com.tortemex.firstboard.constant.ConstantUrl;
import com.tortemex.firstboard.model.DataStatistics;
import com.tortemex.mu.util.MUHttpUtil;
import com.tortemex.mu.util.MULog;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据统计服务
 */
public class ServiceDataStatistics extends IntentService {

	private static final String TAG = "ServiceDataStatistics";

	/**
	 * The name given to super names the worker thread that runs onHandleIntent.
	 */
	public ServiceDataStatistics() {
		super("ServiceDataStatistics");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		MULog.d(TAG, "ServiceDataStatistics");
		// Any other action is ignored and nothing is broadcast, so a listener waiting on a result
		// would get nothing.
		if (intent.getAction().equals("datastatisticsto")) {
			// A missing extra gives -1, which hits the default case and requests the bare base
			// URL.
			int pageType = intent.getIntExtra("pageType", -1);
			getData(pageType);
		} else if (intent.getAction().equals(
				"datastatisticsdetailto")) {
			getDetail(intent);
		}

	}

	/**
	 * The URL is the statistics base plus a suffix picked by pageType; for example, pageType 5
	 * appends DATA_NOT_RESIDENTIAL_URL, and any value other than 4, 5 or 6 leaves the base
	 * unchanged.
	 */
	private void getData(int pageType) {
		String statusCode = "";
		// These defaults are what receivers see if the response cannot be parsed.
		String state = "0";
		String msg = "\u672a\u77e5\u9519\u8bef\uff0c\u8bf7\u91cd\u8bd5~";
		ArrayList<DataStatistics> list = null;

		String url = ConstantUrl.URL_DATASTATIC;
		switch (pageType) {
		case 4:
			url += ConstantUrl.DATA_RESIDENTIAL_URL;
			break;
		case 5:
			url += ConstantUrl.DATA_NOT_RESIDENTIAL_URL;
			break;
		case 6:
			url += ConstantUrl.DATA_DISTRICTLIST_URL;
			break;
		default:
			break;
		}

		JSONObject obj = MUHttpUtil.getNetRequest(getApplicationContext(), url,
				ConstantCommon.NET_GET, null, false);

		try {
			// Fields are read in the order state, msg, status; if a later read throws, the values
			// already assigned are still broadcast.
			state = obj.getJSONObject("json").getString("state");
			msg = obj.getJSONObject("json").getString("msg");
			// The status is read as an int and sent as a string, so 200 becomes "200".
			statusCode = obj.getJSONObject("json").getInt("status") + "";

			// The list is parsed only on state "1"; otherwise the broadcast carries a null list.
			if (state.equals("1")) {
				list = DataStatistics.getOption(obj.getJSONObject("json")
						.getJSONObject("data"), "list");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		Intent intent = new Intent("datastatisticsresult");
		intent.putExtra("state", state);
		intent.putExtra("status", statusCode);
		intent.putExtra("msg", msg);
		intent.putParcelableArrayListExtra("list", list);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void getDetail(Intent i) {
		String statusCode = "";
		String state = "0";
		String msg = "\u672a\u77e5\u9519\u8bef\uff0c\u8bf7\u91cd\u8bd5~";
		ArrayList<DataStatistics> list = null;
		
		// type selects the endpoint in the switch below; the sort extras default to -1 when
		// absent.
		int type = i.getIntExtra("type", -1);
		int pageSize = ConstantCommon.PAGESIZE;
		int sortType = i.getIntExtra("sortType", -1); // 排序方式
		int isUp = i.getIntExtra("isUp", -1); // 排序规则
		String timeStamp = i.getStringExtra("timeStamp");
		String pageType = i.getStringExtra("pageType");
		String statisticType = i
				.getStringExtra("statisticType");
		String startTime = i.getStringExtra("startTime");
		String endTime = i.getStringExtra("endTime");
		String proName = i.getStringExtra("proName"); // 项目名称
		String search = i.getStringExtra("searchType"); // 搜索类型
		String planType = i.getStringExtra("planType"); // 信息类型
		String resUsage = i.getStringExtra("resUsage"); // 用途
		String nonResUsage = i.getStringExtra("nonResUsage"); // 用途
		String zone = i.getStringExtra("zone"); // 区域
		
		String url = ConstantUrl.URL_DATASTATIC;
		// String concatenation turns any missing extra into the literal text "null" in the query.
		String suffix = "timeStamp=" + timeStamp + "&" + "pageType=" + pageType
				+ "&" + "pageSize=" + pageSize;

		// 按区域查询的参数
		String areaParams = suffix + "&" + "statisticType=" + statisticType + "&"
				+ "planType=" + planType + "&" + "startTime=" + startTime + "&"
				+ "endTime=" + endTime + "&"
				+ "resUsage=" + resUsage + "&"
				+ "nonResUsage=" + nonResUsage + "&"
				+"zone=" + zone + "&"
				+ "searchType=" + search;
		
		// 按项目查询的参数
		String projectParams = suffix + "&" + "statisticType=" + statisticType + "&"
				+ "planType=" + planType + "&" + "startTime=" + startTime + "&"
				+ "endTime=" + endTime + "&"
				+ "resUsage=" + resUsage + "&"
				+ "nonResUsage=" + nonResUsage + "&"
				+ "proName=" + URLEncoder.encode(String.valueOf(proName)) + "&"
				+ "searchType=" + search;

		// 排行查询的参数
		String rankingParams = suffix + "&" + "statisticType=" + statisticType + "&"
				+ "planType=" + planType + "&" + "startTime=" + startTime + "&"
				+ "endTime=" + endTime + "&"
				+ "resUsage=" + resUsage + "&"
				+ "nonResUsage=" + nonResUsage + "&"
				+"zone=" + zone + "&"
				+ "searchType=" + search +"&"
				+ "sortType=" + sortType + "&"
				+ "isUp=" + isUp;
		
		// 11 uses the area parameters, 12 the project parameters (proName instead of zone), and 13
		// the area parameters plus sortType and isUp. 14 reuses the area parameters on a different
		// endpoint. Any other type keeps the statistics base URL.
		switch (type) {
		case 11:
			url = ConstantUrl.DATA_SEARCH_MARKET_BY_AREA_URL + areaParams;
			break;
		case 12:
			url = ConstantUrl.DATA_SEARCH_MARKET_BY_PROJECT_URL + projectParams;
			break;
		case 13:
			url = ConstantUrl.DATA_SEARCH_RANKING_URL + rankingParams;
			break;
		case 14:
			url = ConstantUrl.DATA_SEARCH_RANKING_BY_TYPE_URL + areaParams;
			break;
		default:
			break;
		}

		// Unlike getData, this request goes through FbHttpUtil with DATA_ServerPrefix passed
		// separately from the path.
		JSONObject obj = FbHttpUtil.getNetRequest(getApplicationContext(), ConstantUrl.DATA_ServerPrefix, url,
				ConstantCommon.NET_GET, null, false);
		try {
			state = obj.getJSONObject("json").getString("state");
			msg = obj.getJSONObject("json").getString("msg");
			statusCode = obj.getJSONObject("json").getInt("status") + "";

			if (state.equals("1")) {
				// type is handed to DataStatistics.getDetail along with the list key.
				list = DataStatistics.getDetail(obj.getJSONObject("json")
						.getJSONObject("data"), "list", type);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		Intent intent = new Intent(
				"datastatisticsdetailresult");
		intent.putExtra("state", state);
		intent.putExtra("status", statusCode);
		intent.putExtra("msg", msg);
		// The request's pageType is echoed back unchanged in the result.
		intent.putExtra("pageType", pageType);
		intent.putParcelableArrayListExtra("list", list);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
}
