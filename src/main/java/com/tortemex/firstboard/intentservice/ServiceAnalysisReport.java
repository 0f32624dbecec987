/*
 * Serves report data on the IntentService worker thread and answers each request with a local
 * broadcast. Two actions fetch a page of open or market reports from the server using pageType,
 * timestamp and PAGESIZE. A successful "pre" page is then stored through DaoReport. Two more
 * actions read those stored lists back without a network call, and the last stores a picture path
 * for a report. After an open-report page is broadcast, its thumbnails are queued on ThreadPool.
 */
package com.tortemex.firstboard.intentservice;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.tortemex.firstboard.connect.FbHttpUtil;
import com.tortemex.firstboard.constant.ConstantCommon;
import com.tortemex.firstboard.constant.ConstantUrl;
import com.tortemex.firstboard.dao.DaoReport;
import com.tortemex.firstboard.model.Report;
import com.tortemex.mu.util.MUFileTransferSetting;
import com.tortemex.mu.util.MULog;
import com.tortemex.mu.util.Task;
import com.tortemex.mu.util.ThreadPool;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceAnalysisReport extends IntentService {
	private static final String TAG = "ServiceAnalysisReport";

	public ServiceAnalysisReport() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		MULog.d(TAG, "ServiceAnalysisReport");
		// Dispatches on the exact action string; unmatched actions send nothing.
		if (intent.getAction().equals("reportopento")) {
			getOpenReport(intent);
		} else if (intent.getAction().equals(
				"reportopendbto")) {
			getDBOpenReport();
		} else if (intent.getAction().equals("reportanalysisto")) {
			getMarketReport(intent);
		} else if (intent.getAction().equals("reportanalysisdbto")) {
			getDBMarketReport();
		} else if (intent.getAction().equals("reportsavepicto")) {
			savePicToDB(intent);
		}
	}

	/**
	 * Records a picture path against the report id in the "id" extra.
	 */
	private void savePicToDB(Intent intent) {
		String itemId=intent.getStringExtra("id");
		String path=intent.getStringExtra("path");

		DaoReport dr=new DaoReport(this);
		dr.savePicToDB(itemId, path);
	}
	
	/**
	 * Replies with the market reports stored by earlier "pre" pages.
	 */
	private void getDBMarketReport() {
		MULog.d(TAG, "ServiceAnalysisReport" + "getAnalysisReport");
		DaoReport dr = new DaoReport(this);
		ArrayList<Report> list = dr.getMarket();

		Intent i = new Intent("reportanalysisdbresult");
		i.putParcelableArrayListExtra("list", list);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}

	/**
	 * The defaults describe a failure, so a null or unparsable reply still yields a broadcast with
	 * state "0", the generic message and a null list.
	 */
	private void getMarketReport(Intent intent) {
		MULog.d(TAG, "ServiceAnalysisReport" + "getAnalysisReport");
		String state = "0";
		String status = "";
		String msg = "未知错误，请重试~";
		ArrayList<Report> list = null;

		String pageType = intent.getStringExtra("pageType");
		String timestamp = intent.getStringExtra("timestamp");

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("pageType", pageType);
		map.put("timeStamp", timestamp);
		// The page size is fixed by ConstantCommon.PAGESIZE, the same value FragmentRank uses to
		// decide whether a refresh page is full.
		map.put("pageSize", String.valueOf(ConstantCommon.PAGESIZE));

		JSONObject jsonObject = FbHttpUtil.getNetRequest(
				getApplicationContext(), ConstantUrl.REPORT_ServerPrefix,
				ConstantUrl.REPORT_ANALYSIS_URL, ConstantCommon.NET_POST, map, false);
		try {
			state = jsonObject.getJSONObject("json").getString(
					"state");
			msg = jsonObject.getJSONObject("json").getString(
					"msg");
			// A missing "status" throws here, so the list is skipped and the reply is a failure even
			// when state is "1".
			status = String.valueOf(jsonObject.getJSONObject("json").getInt(
					"status"));
			if (state.equals("1")) {
				list = Report.getListFromJSON(
						jsonObject.getJSONObject("json").getJSONObject("data"),
						"list");
				// Only "pre" pages reach the database; "more" pages are broadcast and not stored.
				if (pageType.equals("pre")) {
					DaoReport dr = new DaoReport(this);
					dr.insertMarket(list);
				}
			}
		} catch (JSONException e) {
			// Only state is reset, so msg and status keep whatever was read before the failure.
			state = "0";
			e.printStackTrace();
		}

		Intent i = new Intent("reportanalysisresult");
		i.putExtra("state", state);
		i.putExtra("status", status);
		i.putExtra("msg", msg);
		// pageType is echoed back so the receiver can tell a refresh reply from a load-more reply.
		i.putExtra("pageType", pageType);
		i.putParcelableArrayListExtra("list", list);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}

	private void getDBOpenReport() {
		MULog.d(TAG, "ServiceAnalysisReport" + "getDBOpenReport");
		DaoReport dr = new DaoReport(this);
		ArrayList<Report> list = dr.getOpen();

		Intent i = new Intent("reportopendbresult");
		i.putParcelableArrayListExtra("list", list);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}

	/**
	 * Same flow as getMarketReport, against REPORT_OPEN_URL and storing through insertOpen,
	 * followed by thumbnail queueing.
	 */
	private void getOpenReport(Intent intent) {
		MULog.d(TAG, "ServiceAnalysisReport" + "22222");
		String state = "0";
		String status = "";
		String msg = "未知错误，请重试~";
		ArrayList<Report> list = null;

		String pageType = intent.getStringExtra("pageType");
		String timeStamp = intent.getStringExtra("timestamp");

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("pageType", pageType);
		map.put("timeStamp", timeStamp);
		map.put("pageSize", String.valueOf(ConstantCommon.PAGESIZE));

		JSONObject jsonObject = FbHttpUtil.getNetRequest(
				getApplicationContext(), ConstantUrl.REPORT_ServerPrefix,
				ConstantUrl.REPORT_OPEN_URL, ConstantCommon.NET_POST, map, false);
		try {
			state = jsonObject.getJSONObject("json").getString(
					"state");
			msg = jsonObject.getJSONObject("json").getString(
					"msg");
			status = String.valueOf(jsonObject.getJSONObject("json").getInt(
					"status"));
			if (state.equals("1")) {
				list = Report.getListFromJSON(
						jsonObject.getJSONObject("json").getJSONObject("data"),
						"list");
				if (pageType.equals("pre")) {
					DaoReport dr = new DaoReport(this);
					dr.insertOpen(list);
				}
			}
		} catch (JSONException e) {
			state = "0";
			e.printStackTrace();
		}

		// The reply is broadcast before any thumbnail task is queued.
		Intent i = new Intent("reportopenresult");
		i.putExtra("state", state);
		i.putExtra("status", status);
		i.putExtra("msg", msg);
		i.putExtra("pageType", pageType);
		i.putParcelableArrayListExtra("list", list);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
		
		// queue thumbnail downloads for reports that have a picture
		if (list != null) {
			for (int j = 0; j < list.size(); j++) {
				// A thumbnail is skipped when its url is null, empty or "img_no"; each other one
				// becomes a Task keyed by the report id under the report picture module and
				// function.
				if(list.get(j).getThumbUrl() != null && !list.get(j).getThumbUrl().equals("") && !list.get(j).getThumbUrl().equals("img_no")){
					MUFileTransferSetting setting = new MUFileTransferSetting(list.get(j).getThumbUrl(), list.get(j).getId(), ConstantCommon.MODULE_REPORT, ConstantCommon.FUNCTION_REPORT_PICSET);
					Task t = new Task(setting, getApplicationContext());
					ThreadPool.instance.addTask(t);
				}
			}
		}
	}
}
