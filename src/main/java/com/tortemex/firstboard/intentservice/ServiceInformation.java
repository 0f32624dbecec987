/*
 * Fetches paged news, policy and weekly-ranking lists from the news server and reports each result
 * as a local broadcast. onHandleIntent picks one of three loaders by action. Each loader builds a
 * GET URL from the timeStamp and pageType extras, reads state, status and msg from the response's
 * json object, parses its data list and broadcasts all of these with the matching result action.
 * Only the news loader also serves and refreshes the database cache and queues thumbnail
 * downloads.
 */
package com.tortemex.firstboard.intentservice;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.tortemex.firstboard.constant.ConstantCommon;
import com.tortemex.firstboard.constant.ConstantInformation;
import com.tortemex.firstboard.constant.ConstantUrl;
import com.tortemex.firstboard.dao.DaoInformation;
import com.tortemex.firstboard.model.Information;
import com.tortemex.firstboard.model.Ranking;
import com.tortemex.mu.util.MUFileTransferSetting;
import com.tortemex.mu.util.MUHttpUtil;
import com.tortemex.mu.util.MULog;
import com.tortemex.mu.util.Task;
import com.tortemex.mu.util.ThreadPool;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService runs onHandleIntent for one queued intent at a time on a single worker thread, so
 * the blocking network and database calls below stay off the main thread.
 */
public class ServiceInformation extends IntentService {
	public ServiceInformation() {
		super("ServiceInformation");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		MULog.v("ServiceInformation", "onHandleIntent");
		// Any action other than these three is ignored and produces no broadcast.
		if (intent.getAction().equals(ConstantInformation.GET_NEWSLIST_TO)) {
			getNewList(intent);
		} else if (intent.getAction().equals(ConstantInformation.GET_POLICYLIST_TO)) {
			getPolicyList(intent);
		} else if (intent.getAction().equals(ConstantInformation.GET_RANKLIST_TO)) {
			getRankList(intent);
		}
	}

	private void getNewList(Intent intent) {
		ArrayList<Information> data = null;
		// A pre page with no timeStamp counts as the first load. The cached list is broadcast at
		// once, so receivers can get two GET_NEWSLIST_RESULT broadcasts for one request, and the
		// first has no state, status or msg extras.
		if (intent.getStringExtra("pageType").equals("pre") && intent.getStringExtra("timeStamp") == null) {
			// 首次请求时先发送数据库中缓存的资讯列表
			DaoInformation db = new DaoInformation(this);
			data = db.getNewsList();
			Intent in = new Intent(ConstantInformation.GET_NEWSLIST_RESULT);
			in.putParcelableArrayListExtra("data", data);
			LocalBroadcastManager.getInstance(this).sendBroadcast(in);
		}

		// These defaults are what gets broadcast when the response lacks the expected keys. A
		// JSONException stops reading at the first missing key, so later fields keep their
		// defaults.
		String state = "0";
		String status = "0";
		String msg = "";
		// When no usable timeStamp is given, the literal text null is sent, so the server receives
		// timeStamp=null.
		String timeStamp = "null";
		if (intent.getStringExtra("timeStamp") != null
				&& !intent.getStringExtra("timeStamp").equals("null")) {
			// Passing the value through Long normalizes it, so 0012 becomes 12. A non-numeric
			// value throws NumberFormatException here.
			timeStamp = String.valueOf(Long.valueOf(intent
					.getStringExtra("timeStamp")));
		}
		String pageType = intent.getStringExtra("pageType");
		String url = ConstantUrl.URL_NEWSSERVICE + ConstantUrl.NEWS_LIST_URL
				+ "timeStamp=" + timeStamp + "&pageType=" + pageType
				+ "&pageSize=" + ConstantCommon.PAGESIZE;
		JSONObject jsonObj = MUHttpUtil.getNetRequest(
				this.getApplicationContext(), url, ConstantCommon.NET_GET, null, false);
		MULog.v("JSONObject", jsonObj.toString());
		try {
			state = jsonObj.getJSONObject("json").getString("state");
			status = jsonObj.getJSONObject("json").getString("status");
			msg = jsonObj.getJSONObject("json").getString("msg");
			// Only state 1 replaces data. Otherwise data keeps the cached list from the first-load
			// branch, or null, and that is what gets broadcast.
			if (state.equals("1")) {
				data = Information.getDataFromJSON(jsonObj.getJSONObject(
						"json").getJSONObject("data"), "list");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent i = new Intent(ConstantInformation.GET_NEWSLIST_RESULT);
		i.putExtra("status", status);
		i.putExtra("state", state);
		i.putExtra("msg", msg);
		i.putExtra("pageType", pageType);
		i.putParcelableArrayListExtra("data", data);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
		
		// 保存最新的资讯信息到数据库
		if (data != null && state.equals("1")) {
			DaoInformation db = new DaoInformation(this);
			db.insertNewsList(data);
		}
		
		// 缓存图片，统一加入到下载线程中
		if (data != null) {
			for (int j = 0; j < data.size(); j++) {
				if (data.get(j).getThumUrl() != null
						&& !data.get(j).getThumUrl().equals("")
						&& !data.get(j).getThumUrl().equals("img_no")) {
					MUFileTransferSetting setting = new MUFileTransferSetting(
							data.get(j).getThumUrl(), data.get(j).getNewsId(),
							ConstantCommon.MODULE_INFORMATION, ConstantCommon.FUNCTION_NEWS_PICSET);
					Task t = new Task(setting, this.getApplicationContext());
					ThreadPool.instance.addTask(t);
				}
			}
		}
	}

	private void getPolicyList(Intent intent) {
		ArrayList<Information> data = null;
		
		String state = "0";
		String status = "0";
		String msg = "";
		String timeStamp = "null";
		if (intent.getStringExtra("timeStamp") != null
				&& !intent.getStringExtra("timeStamp").equals("null")) {
			timeStamp = String.valueOf(Long.valueOf(intent.getStringExtra("timeStamp")));
		}
		String pageType = intent.getStringExtra("pageType");
		String url = ConstantUrl.URL_NEWSSERVICE
				+ ConstantUrl.NEWS_POLICY_LIST_URL + "timeStamp=" + timeStamp
				+ "&pageType=" + pageType + "&pageSize=" + ConstantCommon.PAGESIZE;
		JSONObject jsonObj = MUHttpUtil.getNetRequest(
				this.getApplicationContext(), url, ConstantCommon.NET_GET, null, false);
		try {
			state = jsonObj.getJSONObject("json").getString("state");
			status = jsonObj.getJSONObject("json").getString("status");
			msg = jsonObj.getJSONObject("json").getString("msg");
			// Unlike the news loader, data is parsed whatever the state, so a failure response
			// that still carries a data list is broadcast with it. No cache or images are involved
			// here.
			data = Information.getDataFromJSON(jsonObj.getJSONObject("json")
					.getJSONObject("data"), "list");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent i = new Intent(ConstantInformation.GET_POLICYLIST_RESULT);
		i.putExtra("status", status);
		i.putExtra("state", state);
		i.putExtra("msg", msg);
		i.putExtra("pageType", pageType);
		i.putParcelableArrayListExtra("data", data);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}

	private void getRankList(Intent intent) {
		ArrayList<Ranking> data = null;
		
		String state = "0";
		// status defaults to an empty string here, not 0 as in the other two loaders.
		String status = "";
		String msg = "";
		String timeStamp = "null";
		if (intent.getStringExtra("timeStamp") != null
				&& !intent.getStringExtra("timeStamp").equals("null")) {
			timeStamp = String.valueOf(Long.valueOf(intent.getStringExtra("timeStamp")));
		}
		String pageType = intent.getStringExtra("pageType");
		String url = ConstantUrl.URL_NEWSSERVICE
				+ ConstantUrl.NEWS_RANKWEEK_URL + "timeStamp=" + timeStamp
				+ "&pageType=" + pageType + "&pageSize=" + ConstantCommon.PAGESIZE;
		JSONObject jsonObj = MUHttpUtil.getNetRequest(
				this.getApplicationContext(), url, ConstantCommon.NET_GET, null, false);
		MULog.v("JSONObject", jsonObj.toString());
		try {
			state = jsonObj.getJSONObject("json").getString("state");
			status = jsonObj.getJSONObject("json").getString("status");
			msg = jsonObj.getJSONObject("json").getString("msg");
			// Ranking entries use Ranking's own parser but are broadcast under the same data key
			// as the information lists.
			data = Ranking.getDataFromJSON(
					jsonObj.getJSONObject("json").getJSONObject("data"), "list");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent i = new Intent(ConstantInformation.GET_RANKLIST_RESULT);
		i.putExtra("status", status);
		i.putExtra("state", state);
		i.putExtra("msg", msg);
		i.putExtra("pageType", pageType);
		i.putParcelableArrayListExtra("data", data);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}
}
