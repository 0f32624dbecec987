/*
 * Serves favorite requests on the IntentService worker thread and reports each outcome as a local
 * broadcast with its own result action. onHandleIntent first reloads the stored user id into a
 * field, then dispatches by action to one of seven handlers. Those handlers read the field when
 * building their GET URLs. Each handler starts from defaults (state and status "0", empty msg) and
 * overwrites them from the response's "json" object. It broadcasts even if parsing fails, adding
 * parsed data or a URL where it has one. The project-list handler also queues thumbnail downloads
 * after its broadcast.
 */
package com.tortemex.firstboard.intentservice;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.tortemex.firstboard.action.ActionCommon;
import com.tortemex.firstboard.connect.FbHttpUtil;
import com.tortemex.firstboard.constant.ConstantCommon;
import com.tortemex.firstboard.constant.ConstantFavorite;
import com.tortemex.firstboard.constant.ConstantUrl;
import com.tortemex.firstboard.model.Affair;
import com.tortemex.firstboard.model.NewHouse;
import com.tortemex.firstboard.model.SalesRecord;
import com.tortemex.mu.util.MUFileTransferSetting;
import com.tortemex.mu.util.MUHttpUtil;
import com.tortemex.mu.util.MULog;
import com.tortemex.mu.util.Task;
import com.tortemex.mu.util.ThreadPool;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求服务器收藏数据的服务
 */
public class ServiceFavorite extends IntentService {
	/**
	 * Shared by all handlers; it is set at the start of every onHandleIntent, so a handler must
	 * not run before that assignment.
	 */
	String userId;

	public ServiceFavorite() {
		super("ServiceFavorite");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		ActionCommon action = new ActionCommon();
		// Read on each intent from the "USERID" preference with an empty default, so a change to
		// the stored user applies to the next request.
		userId = action.readPreference(this, "USERID", "");

		// An action matching none of these branches produces no broadcast.
		if (intent.getAction().equals(
				ConstantFavorite.GET_FAVORITE_AFFAIRLIST_TO)) {
			getFavoriteAffairList(intent);
		} else if (intent.getAction().equals(
				ConstantFavorite.GET_FAVORITE_SALERECORDLIST_TO)) {
			getFavoriteSalesRecordList(intent);
		} else if (intent.getAction().equals(
				ConstantFavorite.GET_FAVORITE_PROJECTLIST_TO)) {
			getFavoriteProjectList(intent);
		} else if (intent.getAction().equals(
				ConstantFavorite.GET_FAVORITE_CANCELFAVORITEBYID_TO)) {
			cancelFavoriteById(intent);
		} else if (intent.getAction().equals(
				ConstantFavorite.GET_FAVORITE_CANCELFAVORITELIST_TO)) {
			cancelFavoriteList(intent);
		} else if (intent.getAction().equals(
				ConstantFavorite.GET_FAVORITE_ISFAVORITE_TO)) {
			// Only the projectId extra is passed on; the rest of the intent is not used.
			isFavoriteDataByID(intent.getStringExtra("projectId"));
		} else if (intent.getAction().equals(
				ConstantFavorite.GET_FAVORITE_GETSUMMARY_TO)) {
			getDataSummaryAddress();
		}

	}

	/**
	 * 获取资料汇总的url
	 */
	private void getDataSummaryAddress() {
		// These defaults are broadcast unchanged if the response cannot be parsed.
		String state = "0";
		String status = "0";
		String msg = "";
		String url = ConstantUrl.URL_FAVORITESERVICE
				+ ConstantUrl.FAVORITE_GETSUMMARY_URL + "userId=" + userId;
		JSONObject obj = MUHttpUtil.getNetRequest(getApplicationContext(), url,
				ConstantCommon.NET_GET, null, false);
		MULog.v("JSONObject", obj.toString());
		String geturl = null;
		try {
			state = obj.getJSONObject("json").getString("state");
			status = obj.getJSONObject("json").getString("status");
			msg = obj.getJSONObject("json").getString("msg");
			// The URL is read last, so if any earlier field is missing it stays null in the
			// broadcast.
			geturl = obj.getJSONObject("json").getJSONObject("data")
					.getString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent i = new Intent(ConstantFavorite.GET_FAVORITE_GETSUMMARY_RESULT);
		i.putExtra("status", status);
		i.putExtra("state", state);
		i.putExtra("msg", msg);
		i.putExtra("url", geturl);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}

	/**
	 * 判断楼盘是否被收藏的方法
	 * 
	 * @param projectId
	 */
	private void isFavoriteDataByID(String projectId) {
		String state = "0";
		String status = "0";
		String msg = "";
		// This path has no URL_FAVORITESERVICE prefix; the server prefix is passed separately to
		// FbHttpUtil below.
		String url = ConstantUrl.FAVORITE_ISFAVORITE_URL + "projectID="
				+ projectId + "&userID=" + userId;
		JSONObject obj = FbHttpUtil.getNetRequest(getApplicationContext(),
				ConstantUrl.FAVORITE_ServerPrefix, url, ConstantCommon.NET_GET, null, false);
		// Only state and msg are read here, so the broadcast's status is always the default "0".
		try {
			state = obj.getJSONObject("json").getString("state");
			msg = obj.getJSONObject("json").getString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Intent i = new Intent(ConstantFavorite.GET_FAVORITE_ISFAVORITE_RESULT);
		i.putExtra("status", status);
		i.putExtra("state", state);
		i.putExtra("msg", msg);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}

	/**
	 * 取消收藏的列表
	 * 
	 * @param intent
	 */
	private void cancelFavoriteList(Intent intent) {
		String state = "0";
		String status = "0";
		String msg = "";
		String cancelList = intent.getStringExtra("cancelList");
		// idList and userId are both URL-encoded; the format of the id list is whatever the caller
		// put in the "cancelList" extra.
		String url = ConstantUrl.URL_FAVORITESERVICE
				+ ConstantUrl.FAVORITE_CANCELFAVORITELIST_URL + "idList="
				+ URLEncoder.encode(cancelList) + "&userId="
				+ URLEncoder.encode(userId);
		JSONObject obj = MUHttpUtil.getNetRequest(getApplicationContext(), url,
				ConstantCommon.NET_GET, null, false);
		MULog.v("JSONObject", obj.toString());
		try {
			state = obj.getJSONObject("json").getString("state");
			status = obj.getJSONObject("json").getString("status");
			msg = obj.getJSONObject("json").getString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent i = new Intent(
				ConstantFavorite.GET_FAVORITE_CANCELFAVORITELIST_RESULT);
		i.putExtra("status", status);
		i.putExtra("state", state);
		i.putExtra("msg", msg);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}

	/**
	 * 根据id取消收藏
	 * 
	 * @param intent
	 */
	private void cancelFavoriteById(Intent intent) {
		String state = "0";
		String status = "0";
		String msg = "";
		String projectId = intent.getStringExtra("projectId");
		// Here projectId and userId are appended as given, without encoding.
		String url = ConstantUrl.URL_FAVORITESERVICE
				+ ConstantUrl.FAVORITE_CANCELFAVORITEBYID_URL + "projectID="
				+ projectId + "&userID=" + userId;
		Log.v("TYDDD", url);
		JSONObject obj = MUHttpUtil.getNetRequest(getApplicationContext(), url,
				ConstantCommon.NET_GET, null, false);
		MULog.v("JSONObject", obj.toString());
		try {
			state = obj.getJSONObject("json").getString("state");
			status = obj.getJSONObject("json").getString("status");
			msg = obj.getJSONObject("json").getString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent i = new Intent(
				ConstantFavorite.GET_FAVORITE_CANCELFAVORITEBYID_RESULT);
		i.putExtra("status", status);
		i.putExtra("state", state);
		i.putExtra("msg", msg);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}

	/**
	 * 获取楼盘页面收藏的事情列表
	 * 
	 * @param intent
	 */
	private void getFavoriteAffairList(Intent intent) {
		MULog.d("AFFAIRLIST", "AFFAIRLISTAAQQQQQQQQ");
		ArrayList<Affair> data = null;
		String state = "0";
		String status = "0";
		String msg = "";
		String timeStamp;
		// A timestamp that is present and not the text "null" is parsed as a Long and printed
		// back, so "00123" is sent as "123". The extra must therefore hold a decimal number. A
		// missing value or "null" is sent as the literal "null".
		if (intent.getStringExtra("timeStamp") != null
				&& !intent.getStringExtra("timeStamp").equals("null")) {
			timeStamp = String.valueOf(Long.valueOf(intent.getStringExtra("timeStamp")));
		} else {
			timeStamp = "null";
		}
		String pageType = intent.getStringExtra("pageType");

		String url = ConstantUrl.URL_FAVORITESERVICE
				+ ConstantUrl.FAVORITE_AFFAIRLIST_URL + "timeStamp="
				+ timeStamp + "&pageType=" + pageType + "&pageSize="
				+ ConstantCommon.PAGESIZE + "&userId=" + userId;
		JSONObject obj = MUHttpUtil.getNetRequest(getApplicationContext(), url,
				ConstantCommon.NET_GET, null, false);
		MULog.v("JSONObject", obj.toString());
		try {
			state = obj.getJSONObject("json").getString("state");
			status = obj.getJSONObject("json").getString("status");
			msg = obj.getJSONObject("json").getString("msg");

			// The list is parsed whatever the state value; if the "data" object is missing, data
			// stays null.
			data = Affair.getDataFromJSON(obj.getJSONObject("json")
					.getJSONObject("data"), "list");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent i = new Intent(ConstantFavorite.GET_FAVORITE_AFFAIRLIST_RESULT);
		i.putExtra("status", status);
		i.putExtra("state", state);
		i.putExtra("msg", msg);
		i.putExtra("pageType", pageType);
		// data is null when parsing failed before or during the list read.
		i.putParcelableArrayListExtra("data", data);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}

	
	/**
	 * 获取楼盘页面收藏楼盘的销售记录
	 * 
	 * @param intent
	 */
	private void getFavoriteSalesRecordList(Intent intent) {
		ArrayList<SalesRecord> data = null;
		String state = "0";
		String status = "0";
		String msg = "";
		String timeStamp;
		// Same timestamp normalization as the affair list: numeric strings are reparsed, and
		// missing or "null" values become "null".
		if (intent.getStringExtra("timeStamp") != null
				&& !intent.getStringExtra("timeStamp").equals("null")) {
			timeStamp = String.valueOf(Long.valueOf(intent.getStringExtra("timeStamp")));
		} else {
			timeStamp = "null";
		}
		String pageType = intent.getStringExtra("pageType");
		String url = ConstantUrl.URL_FAVORITESERVICE
				+ ConstantUrl.FAVORITE_SALESRECORDLIST_URL + "timeStamp="
				+ timeStamp + "&pageType=" + pageType + "&pageSize="
				+ ConstantCommon.PAGESIZE + "&userId=" + userId;
		JSONObject obj = MUHttpUtil.getNetRequest(getApplicationContext(), url,
				ConstantCommon.NET_GET, null, false);
		MULog.v("JSONObject", obj.toString());
		try {
			state = obj.getJSONObject("json").getString("state");
			status = obj.getJSONObject("json").getString("status");
			msg = obj.getJSONObject("json").getString("msg");
			// Parsed regardless of state, as in the affair list.
			data = SalesRecord.getDataFromJSON(obj.getJSONObject("json")
					.getJSONObject("data"), "list");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent i = new Intent(
				ConstantFavorite.GET_FAVORITE_SALERECORDLIST_RESULT);
		i.putExtra("status", status);
		i.putExtra("state", state);
		i.putExtra("msg", msg);
		i.putExtra("pageType", pageType);
		i.putParcelableArrayListExtra("data", data);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}

	/**
	 * 获取楼盘页面收藏的楼盘列表
	 * 
	 * @param intent
	 */
	private void getFavoriteProjectList(Intent intent) {
		ArrayList<NewHouse> data = null;
		String state = "0";
		String status = "0";
		String msg = "";
		String timeStamp;
		if (intent.getStringExtra("timeStamp") != null
				&& !intent.getStringExtra("timeStamp").equals("null")) {
			timeStamp = String.valueOf(Long.valueOf(intent.getStringExtra("timeStamp")));
		} else {
			timeStamp = "null";
		}
		String pageType = intent.getStringExtra("pageType");

		// This URL has no URL_FAVORITESERVICE prefix; FAVORITE_ServerPrefix is supplied to
		// FbHttpUtil instead.
		String url = ConstantUrl.FAVORITE_PROJECTLIST_URL + "timeStamp="
				+ timeStamp + "&pageType=" + pageType + "&pageSize="
				+ ConstantCommon.PAGESIZE + "&userId=" + userId;
		JSONObject obj = FbHttpUtil.getNetRequest(getApplicationContext(),
				ConstantUrl.FAVORITE_ServerPrefix, url, ConstantCommon.NET_GET, null, false);

		try {
			state = obj.getJSONObject("json").getString("state");
			status = obj.getJSONObject("json").getString("status");
			msg = obj.getJSONObject("json").getString("msg");

			data = NewHouse.getDataFromJSON(obj.getJSONObject("json")
					.getJSONObject("data"), "list");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent i = new Intent(ConstantFavorite.GET_FAVORITE_PROJECTLIST_RESULT);
		i.putExtra("status", status);
		i.putExtra("state", state);
		i.putExtra("msg", msg);
		i.putExtra("pageType", pageType);
		i.putParcelableArrayListExtra("data", data);
		// The broadcast is sent before any thumbnail work is queued, so the receiver gets the list
		// without waiting on downloads.
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);

		// 下载楼盘缩略图
		if (data != null) {
			for (int j = 0; j < data.size(); j++) {
				if (data.get(j).getThumUrl() != null
						&& !data.get(j).getThumUrl().equals("")
						&& !data.get(j).getThumUrl().equals("img_no")) {
					MUFileTransferSetting setting = new MUFileTransferSetting(
							data.get(j).getThumUrl(),
							data.get(j).getProjectId(),
							ConstantCommon.MODULE_FAVORITE, 0);
					Task t = new Task(setting, getApplicationContext());
					ThreadPool.instance.addTask(t);
				}
			}
		}
	}
}
