/*
 * Turns each incoming request intent into one HTTP GET against the new-house project endpoints,
 * parses the JSON reply and hands the result back to the app as a local broadcast. onHandleIntent
 * picks a handler by the intent's action string. Every handler follows the same path: read extras,
 * append them to a URL built from ConstantUrl pieces, call MUHttpUtil.getNetRequest, copy fields
 * out of the top-level "json" object, then broadcast a matching result action. Several list
 * handlers then queue one picture download per item on the shared ThreadPool.instance. No state is
 * kept between requests.
 */
package com.tortemex.firstboard.intentservice;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.tortemex.firstboard.action.ActionCommon;
import com.tortemex.firstboard.constant.ConstantCommon;
import com.tortemex.firstboard.constant.ConstantUrl;
import com.tortemex.firstboard.model.DataStatistics;
import com.tortemex.firstboard.model.LandInfo;
import com.tortemex.firstboard.model.NewHouse;
import com.tortemex.firstboard.model.NewHousePosition;
import com.tortemex.firstboard.model.Report;
import com.tortemex.firstboard.model.SaleData;
import com.tortemex.firstboard.model.SceneryPic;
import com.tortemex.firstboard.model.SupplyInfo;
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
 * As an IntentService, requests are handled on one worker thread, one intent at a time in arrival
 * order. Each blocking network call therefore delays the requests queued behind it, and none of
 * them runs on the main thread.
 */
public class ServiceNewHouse extends IntentService {
	public ServiceNewHouse() {
		// The name passed to the IntentService constructor is used to name its worker thread.
		super("ServiceNewHouse");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The action must be set, because getAction() is dereferenced directly. An action that
		// matches none of these branches falls through, so no request is made and no result is
		// broadcast.
		if (intent.getAction().equals("getnewhouselistto")) {
			getNewHouseList(intent);
		} else if (intent.getAction().equals("getdistrictlistbyzoneto")) {
			getDistrictListByZone(intent);
		} else if (intent.getAction().equals("getaroundprojectto")) {
			getAroundProject(intent);
		} else if (intent.getAction().equals("getsamepriceprojectto")) {
			getSamePriceProject(intent);
		} else if (intent.getAction().equals("getstockreportto")) {
			getStockReportProject(intent);
		} else if (intent.getAction().equals("getsupplyinfoto")) {
			getSupplyInfoProject(intent);
		} else if (intent.getAction().equals("getsupplydetailto")) {
			getSupplyDetailProject(intent);
		} else if (intent.getAction().equals("getsceneryto")) {
			getSceneryList(intent);
		} else if (intent.getAction().equals("getprojectsaleto")) {
			getProjectSaleDataByMonth(intent);
		} else if (intent.getAction().equals("getprojectsaveto")) {
			getProjectSaveData(intent);
		} else if (intent.getAction().equals("getnewhoousepositionto")) {
			getNewHousePosition(intent);
		} else if (intent.getAction().equals("getprojectsavebymonthto")) {
			getProjectSaveDataTable(intent);
		} else if (intent.getAction().equals("getprojectsalebydateto")) {
			getNewProjectSaleDataTable(intent);
		} else if (intent.getAction().equals("getlandinfoto")) {
			getLandInfoList(intent);
		} else if (intent.getAction().equals("getbasicinfoto")) {
			getBasicInfo(intent);
		} else if (intent.getAction().equals("setfavoritebyidto")) {
			// Only this branch reads its extra here. It passes the id alone, and every other
			// branch passes the whole intent to its handler.
			String projectId = intent.getStringExtra("projectId");
			setFavoriteByID(projectId);
		}
	}

	/**
	 * 根据项目id收藏项目
	 * 
	 * @param projectId
	 */
	private void setFavoriteByID(String projectId) {
		// The "0" default is what receivers get for state if the reply cannot be parsed, because
		// the broadcast below is sent either way.
		String state = "0";
		String msg = "";
		ActionCommon ac = new ActionCommon();
		// Reads the stored user id, falling back to "" when none is saved. That value is then sent
		// as the userID query parameter.
		String userId = ac.readPreference(ServiceNewHouse.this, "USERID", "");

		// Both values are concatenated into the query string as they are, with no URL encoding. A
		// null projectId appears as the text "null".
		String url = ConstantUrl.URL_NEWSPROJECT + ConstantUrl.NEWHOUSE_GETFAVORITEBYID_URL + "idProject=" + projectId + "&userID=" + userId;
		JSONObject jb = MUHttpUtil.getNetRequest(getApplicationContext(), url, ConstantCommon.NET_GET, null, false);
		try {
			// If "json" or "state" is missing, the JSONException skips msg as well, so both keep
			// their defaults.
			state = jb.getJSONObject("json").getString("state");
			msg = jb.getJSONObject("json").getString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MULog.d("String", state+"\t"+msg);
		Intent intent1 = new Intent("setfavoritebyidresult");
		intent1.putExtra("state", state);
		// The user id read above is returned under the "status" extra, not a server status.
		intent1.putExtra("status", userId);
		intent1.putExtra("msg", msg);
		// LocalBroadcastManager delivers only to receivers registered in this app's process.
		LocalBroadcastManager.getInstance(ServiceNewHouse.this).sendBroadcast(intent1);
	}

	/**
	 * 项目基本信息
	 * 
	 * @param intent
	 */
	private void getBasicInfo(Intent intent) {
		String status = "";
		String state = "";
		String msg = "";
		String proName = "";
		String basicInfoUrl = "";
		String longitude = "";
		String latitude = "";
		String price = "";
		// Every other field in this method comes from the server reply. The project id is the only
		// input.
		String projectId = intent.getStringExtra("projectId");
		String url = ConstantUrl.URL_NEWSPROJECT + ConstantUrl.NEWHOUSE_BASICINFO_URL + "idProject=" + projectId;
		JSONObject jb = MUHttpUtil.getNetRequest(getApplicationContext(), url, ConstantCommon.NET_GET, null, false);
		// The fields are read in this order, and the first missing key throws. For example, if
		// "data" is absent, status, state and msg are filled, while proName, basicInfoUrl,
		// longitude, latitude and price all stay "".
		try {
			status = jb.getJSONObject("json").getString("status");
			state = jb.getJSONObject("json").getString("state");
			msg = jb.getJSONObject("json").getString("msg");
			proName = jb.getJSONObject("json").getJSONObject("data").getString("proName");
			basicInfoUrl = jb.getJSONObject("json").getJSONObject("data").getString("basicInfoUrl");
			longitude = jb.getJSONObject("json").getJSONObject("data").getString("longitude");
			latitude = jb.getJSONObject("json").getJSONObject("data").getString("latitude");
			price = jb.getJSONObject("json").getJSONObject("data").getString("price");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent1 = new Intent("getbasicinforesult");
		intent1.putExtra("status", status);
		intent1.putExtra("msg", msg);
		intent1.putExtra("state", state);
		intent1.putExtra("proName", proName);
		intent1.putExtra("basicInfoUrl", basicInfoUrl);
		intent1.putExtra("longitude", longitude);
		intent1.putExtra("latitude", latitude);
		intent1.putExtra("price", price);
		LocalBroadcastManager.getInstance(ServiceNewHouse.this).sendBroadcast(intent1);

	}

	/**
	 * 土地信息
	 * 
	 * @param intent
	 */
	private void getLandInfoList(Intent intent) {
		// The list stays null unless the server reply parses through "data". In that case the
		// broadcast carries a null "data" extra.
		ArrayList<LandInfo> list = null;
		String status = "";
		String state = "";
		String msg = "";
		String projectId = intent.getStringExtra("projectId");
		String url = ConstantUrl.URL_NEWSPROJECT + ConstantUrl.NEWHOUSE_LANDINFO_URL + "idProject=" + projectId;
		JSONObject jb = MUHttpUtil.getNetRequest(getApplicationContext(), url, ConstantCommon.NET_GET, null, false);
		try {
			status = jb.getJSONObject("json").getString("status");
			state = jb.getJSONObject("json").getString("state");
			msg = jb.getJSONObject("json").getString("msg");
			// LandInfo.getDataFromJSON receives the "data" object and the key "list" under which
			// the array sits.
			list = LandInfo.getDataFromJSON(jb.getJSONObject("json").getJSONObject("data"), "list");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent1 = new Intent("getlandinforesult");
		intent1.putExtra("status", status);
		intent1.putExtra("msg", msg);
		intent1.putExtra("state", state);
		intent1.putParcelableArrayListExtra("data", list);
		LocalBroadcastManager.getInstance(ServiceNewHouse.this).sendBroadcast(intent1);
	}

	/**
	 * 按日期的成交数据表
	 * 
	 * @param intent
	 */
	private void getNewProjectSaleDataTable(Intent intent) {
		String state = "";
		// Unlike state, status defaults to "0" here, so a failed parse reports state "" with
		// status "0".
		String status = "0";
		String msg = "";
		ArrayList<SaleData> list = null;
		int totalCount = 0;
		String idProject = intent.getStringExtra("idProject");
		String date = intent.getStringExtra("date");
		String category = intent.getStringExtra("category");
		// A missing "type" extra becomes -1 and is sent as "&type=-1". A missing "category" string
		// is sent as "null".
		int type = intent.getIntExtra("type", -1);
		String url = ConstantUrl.URL_NEWSPROJECT + ConstantUrl.NEWHOUSE_SALEDATABYDATE_URL + "idProject=" + idProject + "&date=" + date + "&type=" + type
				+ "&category=" + category;
		JSONObject jb = MUHttpUtil.getNetRequest(getApplicationContext(), url, ConstantCommon.NET_GET, null, false);
		try {
			state = jb.getJSONObject("json").getString("state");
			status = jb.getJSONObject("json").getString("status");
			msg = jb.getJSONObject("json").getString("msg");
			// The list and totalCount are only read when the server's state is exactly the string
			// "1". Any other state leaves the list null and totalCount 0, while msg is still
			// returned.
			if (state.equals("1")) {
				list = SaleData.getDetail(jb.getJSONObject("json").getJSONObject("data"), "list");
				totalCount = jb.getJSONObject("json").getJSONObject("data").getInt("totalCount");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent1 = new Intent("getprojectsalebydateresult");
		intent1.putExtra("state", state);
		intent1.putExtra("status", status);
		intent1.putExtra("msg", msg);
		intent1.putExtra("totalCount", totalCount);
		// The result uses the key "list", not "data" as in the other list handlers. Receivers must
		// read the matching key.
		intent1.putParcelableArrayListExtra("list", list);
		LocalBroadcastManager.getInstance(ServiceNewHouse.this).sendBroadcast(intent1);

	}

	/**
	 * 价格表
	 * 
	 * @param intent
	 */
	private void getProjectSaveDataTable(Intent intent) {
		String state = "";
		String status = "0";
		String msg = "";
		ArrayList<SaleData> list = null;
		int totalCount = 0;
		String idProject = intent.getStringExtra("idProject");
		String year = intent.getStringExtra("year");
		String month = intent.getStringExtra("month");
		// The year and month string extras are appended as they are. For example, year "2020" and
		// month "3" give "&year=2020&month=3".
		String url = ConstantUrl.URL_NEWSPROJECT + ConstantUrl.NEWHOUSE_SAVEDATABYMONTH_URL + "idProject=" + idProject + "&year=" + year + "&month=" + month;
		JSONObject jb = MUHttpUtil.getNetRequest(getApplicationContext(), url, ConstantCommon.NET_GET, null, false);

		try {
			state = jb.getJSONObject("json").getString("state");
			status = jb.getJSONObject("json").getString("status");
			msg = jb.getJSONObject("json").getString("msg");
			// The same state "1" gate applies here. A JSONException thrown inside the block can
			// leave the list filled while totalCount stays 0, because totalCount is read second.
			if (state.equals("1")) {
				list = SaleData.getDetail(jb.getJSONObject("json").getJSONObject("data"), "list");
				totalCount = jb.getJSONObject("json").getJSONObject("data").getInt("totalCount");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent1 = new Intent("getprojectsavebymonthresult");
		intent1.putExtra("state", state);
		intent1.putExtra("status", status);
		intent1.putExtra("msg", msg);
		intent1.putParcelableArrayListExtra("list", list);
		intent1.putExtra("totalCount", totalCount);
		LocalBroadcastManager.getInstance(ServiceNewHouse.this).sendBroadcast(intent1);

	}

	/**
	 * 现售价格走势
	 * 
	 * @param intent
	 */
	private void getProjectSaveData(Intent intent) {
		String state = "";
		String status = "0";
		String msg = "";
		// The chart fields start as null rather than "". When state is not "1", receivers get null
		// title, ymin, ymax and yrange extras.
		String title = null;
		String ymin = null;
		String ymax = null;
		String yrange = null;
		ArrayList<SaleData> list = null;
		int totalCount = 0;
		String idProject = intent.getStringExtra("idProject");
		String url = ConstantUrl.URL_NEWSPROJECT + ConstantUrl.NEWHOUSE_SAVEDATA_URL + "idProject=" + idProject;
		JSONObject jb = MUHttpUtil.getNetRequest(getApplicationContext(), url, ConstantCommon.NET_GET, null, false);

		try {
			state = jb.getJSONObject("json").getString("state");
			status = jb.getJSONObject("json").getString("status");
			msg = jb.getJSONObject("json").getString("msg");
			if (state.equals("1")) {

				title = jb.getJSONObject("json").getJSONObject("data").getString("title");
				ymin = jb.getJSONObject("json").getJSONObject("data").getString("ymin");
				ymax = jb.getJSONObject("json").getJSONObject("data").getString("ymax");
				yrange = jb.getJSONObject("json").getJSONObject("data").getString("yrange");
				// SaleData.getBrief is used for these chart series, while the two table handlers
				// use SaleData.getDetail on the same "list" key.
				list = SaleData.getBrief(jb.getJSONObject("json").getJSONObject("data"), "list");
				totalCount = jb.getJSONObject("json").getJSONObject("data").getInt("totalCount");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent1 = new Intent("getprojectsaveresult");
		intent1.putExtra("state", state);
		intent1.putExtra("status", status);
		intent1.putExtra("msg", msg);
		intent1.putExtra("title", title);
		intent1.putExtra("ymin", ymin);
		intent1.putExtra("ymax", ymax);
		intent1.putExtra("yrange", yrange);
		intent1.putParcelableArrayListExtra("list", list);
		intent1.putExtra("totalCount", totalCount);
		LocalBroadcastManager.getInstance(ServiceNewHouse.this).sendBroadcast(intent1);

	}

	/**
	 * 成交走势图
	 * 
	 * @param intent
	 */
	private void getProjectSaleDataByMonth(Intent intent) {
		String state = "";
		String status = "0";
		String msg = "";
		String title = null;
		String ymin = null;
		String ymax = null;
		String yrange = null;
		ArrayList<SaleData> list = null;
		int totalCount = 0;
		String idProject = intent.getStringExtra("idProject");
		int type = intent.getIntExtra("type", -1);
		// Both type and category are read as ints here and default to -1.
		// getNewProjectSaleDataTable instead reads category as a string.
		int category = intent.getIntExtra("category", -1);
		String url = ConstantUrl.URL_NEWSPROJECT + ConstantUrl.NEWHOUSE_SALEDATABYMONTH_URL + "idProject=" + idProject + "&type=" + type + "&category="
				+ category;
		JSONObject jb = MUHttpUtil.getNetRequest(getApplicationContext(), url, ConstantCommon.NET_GET, null, false);
		try {
			state = jb.getJSONObject("json").getString("state");
			status = jb.getJSONObject("json").getString("status");
			msg = jb.getJSONObject("json").getString("msg");
			if (state.equals("1")) {
				title = jb.getJSONObject("json").getJSONObject("data").getString("title");
				ymin = jb.getJSONObject("json").getJSONObject("data").getString("ymin");
				ymax = jb.getJSONObject("json").getJSONObject("data").getString("ymax");
				yrange = jb.getJSONObject("json").getJSONObject("data").getString("yrange");
				list = SaleData.getBrief(jb.getJSONObject("json").getJSONObject("data"), "list");
				totalCount = jb.getJSONObject("json").getJSONObject("data").getInt("totalCount");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent1 = new Intent("getprojectsaleresult");
		intent1.putExtra("state", state);
		intent1.putExtra("status", status);
		intent1.putExtra("msg", msg);
		// The title is sent under the key "tite", while getProjectSaveData uses "title". Each
		// receiver must use the key that its own handler writes.
		intent1.putExtra("tite", title);
		intent1.putExtra("ymin", ymin);
		intent1.putExtra("ymax", ymax);
		intent1.putExtra("yrange", yrange);
		intent1.putParcelableArrayListExtra("list", list);
		intent1.putExtra("totalCount", totalCount);
		LocalBroadcastManager.getInstance(ServiceNewHouse.this).sendBroadcast(intent1);

	}

	/**
	 * 新盘经纬度、价格和名称
	 * 
	 * @param intent
	 */
	private void getNewHousePosition(Intent intent) {
		// The position object is created before the request, so the "data" extra is never null. On
		// a parse failure it carries whatever setters ran before the exception.
		NewHousePosition newHousePosition = new NewHousePosition();
		String state = "";
		String status = "";
		String msg = "";
		String projectId = intent.getStringExtra("projectId");
		String url = ConstantUrl.URL_NEWSPROJECT + ConstantUrl.NEWHOUSE_LATLON_URL + "idProject=" + projectId;
		JSONObject jb = MUHttpUtil.getNetRequest(getApplicationContext(), url, ConstantCommon.NET_GET, null, false);
		try {
			state = jb.getJSONObject("json").getString("state");
			status = jb.getJSONObject("json").getString("status");
			msg = jb.getJSONObject("json").getString("msg");
			JSONObject jb2 = jb.getJSONObject("json").getJSONObject("data");
			// isNull is true both for an absent key and for a JSON null. Either case stores ""
			// instead of throwing, so one missing coordinate does not stop the remaining fields
			// from being read.
			String latitude = jb2.isNull("latitude") ? "" : jb2.getString("latitude");
			newHousePosition.setLatitude(latitude);
			String longitude = jb2.isNull("longitude") ? "" : jb2.getString("longitude");
			newHousePosition.setLongitude(longitude);
			String price = jb2.isNull("price") ? "" : jb2.getString("price");
			newHousePosition.setPrice(price);
			String proName = jb2.isNull("proName") ? "" : jb2.getString("proName");
			newHousePosition.setProName(proName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This broadcast uses the same action string as getNewHouseList. A receiver registered for
		// it gets both kinds of result and has to tell them apart by their extras.
		Intent intent1 = new Intent("getnewhouselistresult");
		intent1.putExtra("state", state);
		intent1.putExtra("status", status);
		intent1.putExtra("msg", msg);
		intent1.putExtra("data", newHousePosition);
		LocalBroadcastManager.getInstance(ServiceNewHouse.this).sendBroadcast(intent1);

	}

	/**
	 * 楼盘图片（效果图、户型图等）
	 * 
	 * @param intent
	 */
	private void getSceneryList(Intent intent) {
		// The list starts empty rather than null. It is replaced by the parsed list, or stays
		// empty if parsing fails before that call.
		ArrayList<SceneryPic> list = new ArrayList<SceneryPic>();
		String state = "";
		String status = "";
		String msg = "";
		String projectId = intent.getStringExtra("projectId");
		// picType is compared with equals() below without a null check, so callers must always
		// supply this extra.
		String picType = intent.getStringExtra("picType");
		String url = ConstantUrl.URL_NEWSPROJECT + ConstantUrl.NEWHOUSE_PIC_URL + "idProject=" + projectId + "&picType=" + picType;
		JSONObject jb = MUHttpUtil.getNetRequest(getApplicationContext(), url, ConstantCommon.NET_GET, null, false);
		try {
			state = jb.getJSONObject("json").getString("state");
			status = jb.getJSONObject("json").getString("status");
			msg = jb.getJSONObject("json").getString("msg");
			list = SceneryPic.getDataFromJSON(jb.getJSONObject("json").getJSONObject("data"), "list");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent1 = new Intent();
		// Chooses one of three result actions from the picture type. The first literal maps to
		// "getsceneryresult", the second to "getsceneryresult2", and any other value to
		// "getsceneryresult3". This lets separate screens receive each picture category.
		if (picType.equals("效果图")) {
			intent1.setAction("getsceneryresult");
		} else if (picType.equals("户型图")) {
			intent1.setAction("getsceneryresult2");
		} else {
			intent1.setAction("getsceneryresult3");
		}
		intent1.putExtra("state", state);
		intent1.putExtra("status", status);
		intent1.putExtra("msg", msg);
		intent1.putParcelableArrayListExtra("data", list);
		LocalBroadcastManager.getInstance(ServiceNewHouse.this).sendBroadcast(intent1);
		// Downloads are queued only after the broadcast, so the list reaches receivers without
		// waiting on this loop.
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				// Items whose picture URL is null, empty or the literal "img_no" are skipped. For
				// example, a list with URLs "a.jpg", "" and "img_no" queues exactly one download.
				if (list.get(i).getPicUrl() != null && !list.get(i).getPicUrl().equals("") && !list.get(i).getPicUrl().equals("img_no")) {
					MUFileTransferSetting setting = null;
					if (picType.equals("效果图")) {
						// The picture URL is passed as both of the first two arguments here. The
						// other handlers pass an item id as the second one.
						setting = new MUFileTransferSetting(list.get(i).getPicUrl(), list.get(i).getPicUrl(), ConstantCommon.MODULE_SCENERYPIC, ConstantCommon.FUNCTION_NEWHOUSE_PICSET);
					} else if (picType.equals("户型图")) {
						setting = new MUFileTransferSetting(list.get(i).getPicUrl(), list.get(i).getPicUrl(), ConstantCommon.MODULE_SCENERYPIC_2, ConstantCommon.FUNCTION_NEWHOUSE_PICSET_2);
					} else {
						setting = new MUFileTransferSetting(list.get(i).getPicUrl(), list.get(i).getPicUrl(), ConstantCommon.MODULE_SCENERYPIC_3, ConstantCommon.FUNCTION_NEWHOUSE_PICSET_3);
					}
					// Each task is handed to the shared ThreadPool.instance, which runs it
					// independently of this intent. The service may finish handling the request
					// before the picture arrives.
					Task t = new Task(setting, getApplicationContext());
					ThreadPool.instance.addTask(t);
				}
			}
		}
	}

	/**
	 * 供应信息详情
	 * 
	 * @param intent
	 */
	private void getSupplyDetailProject(Intent intent) {
		ArrayList<DataStatistics> list = null;
		String state = "";
		String status = "";
		String msg = "";
		String idMsg = intent.getStringExtra("idMsg");
		// This handler reads the extra key "timestamp" in lower case and sends it as the
		// "timeStamp" query parameter.
		String timeStamp = intent.getStringExtra("timestamp");
		String pageType = intent.getStringExtra("pageType");
		// The page size always comes from ConstantCommon.PAGESIZE. Callers control only timeStamp
		// and pageType.
		String url = ConstantUrl.URL_NEWSPROJECT + ConstantUrl.NEWHOUSE_SUPPLYDETAIL_URL + "idMsg=" + idMsg + "&timeStamp=" + timeStamp + "&pageType=" + pageType + "&pageSize="
				+ ConstantCommon.PAGESIZE;
		JSONObject jb = MUHttpUtil.getNetRequest(getApplicationContext(), url, ConstantCommon.NET_GET, null, false);
		try {
			state = jb.getJSONObject("json").getString("state");
			status = jb.getJSONObject("json").getString("status");
			msg = jb.getJSONObject("json").getString("msg");
			list = DataStatistics.getSupplyDetail(jb.getJSONObject("json").getJSONObject("data"), "list");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent1 = new Intent("getsupplydetailresult");
		intent1.putExtra("status", status);
		intent1.putExtra("state", state);
		intent1.putExtra("msg", msg);
		// pageType is echoed back unchanged so the receiver can match this page of results to the
		// request that asked for it.
		intent1.putExtra("pageType", pageType);
		intent1.putParcelableArrayListExtra("data", list);
		LocalBroadcastManager.getInstance(ServiceNewHouse.this).sendBroadcast(intent1);

	}

	/**
	 * 供应信息历史列表
	 * 
	 * @param intent
	 */
	private void getSupplyInfoProject(Intent intent) {
		ArrayList<SupplyInfo> list = null;
		String state = "";
		String status = "";
		String msg = "";
		String projectId = intent.getStringExtra("projectId");
		String timeStamp = intent.getStringExtra("timestamp");
		String pageType = intent.getStringExtra("pageType");
		String url = ConstantUrl.URL_NEWSPROJECT + ConstantUrl.NEWHOUSE_SUPPLYHISTORYLIST_URL + "idProject=" + projectId + "&timeStamp=" + timeStamp + "&pageType=" + pageType
				+ "&pageSize=" + ConstantCommon.PAGESIZE;
		JSONObject jb = MUHttpUtil.getNetRequest(getApplicationContext(), url, ConstantCommon.NET_GET, null, false);
		try {
			state = jb.getJSONObject("json").getString("state");
			status = jb.getJSONObject("json").getString("status");
			msg = jb.getJSONObject("json").getString("msg");
			// SupplyInfo.getDataFromJSON parses the "list" array inside "data". Any JSONException
			// leaves the list null in the broadcast.
			list = SupplyInfo.getDataFromJSON(jb.getJSONObject("json").getJSONObject("data"), "list");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent1 = new Intent("getsupplyinforesult");
		intent1.putExtra("status", status);
		intent1.putExtra("state", state);
		intent1.putExtra("msg", msg);
		intent1.putExtra("pageType", pageType);
		intent1.putParcelableArrayListExtra("data", list);
		LocalBroadcastManager.getInstance(ServiceNewHouse.this).sendBroadcast(intent1);

	}

	/**
	 * 开盘报告
	 * 
	 * @param intent
	 */
	private void getStockReportProject(Intent intent) {
		ArrayList<Report> list = null;
		String state = "";
		String status = "";
		String msg = "";
		String projectId = intent.getStringExtra("projectId");
		String url = ConstantUrl.URL_NEWSPROJECT + ConstantUrl.NEWHOUSE_OPENREPORT_URL + "idProject=" + projectId;
		JSONObject jb = MUHttpUtil.getNetRequest(getApplicationContext(), url, ConstantCommon.NET_GET, null, false);
		try {
			state = jb.getJSONObject("json").getString("state");
			status = jb.getJSONObject("json").getString("status");
			msg = jb.getJSONObject("json").getString("msg");
			list = Report.getNewOpenFromJSON(jb.getJSONObject("json").getJSONObject("data"), "list");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent1 = new Intent("getstockreportresult");
		intent1.putExtra("status", status);
		intent1.putExtra("state", state);
		intent1.putExtra("msg", msg);
		intent1.putParcelableArrayListExtra("data", list);
		LocalBroadcastManager.getInstance(ServiceNewHouse.this).sendBroadcast(intent1);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getThumbUrl() != null && !list.get(i).getThumbUrl().equals("") && !list.get(i).getThumbUrl().equals("img_no")) {
					// For reports, the download is keyed by the report's id as the second
					// argument, with report-specific module and function constants.
					MUFileTransferSetting setting = new MUFileTransferSetting(list.get(i).getThumbUrl(), list.get(i).getId(), ConstantCommon.MODULE_NEWREPORT, ConstantCommon.FUNCTION_NEW_REPORT_PICSET);
					Task t = new Task(setting, getApplicationContext());
					ThreadPool.instance.addTask(t);
				}
			}
		}
	}

	/**
	 * 同价位楼盘
	 * 
	 * @param intent
	 */
	private void getSamePriceProject(Intent intent) {
		ArrayList<NewHouse> list = null;
		String state = "";
		String status = "";
		String msg = "";
		String projectId = intent.getStringExtra("projectId");
		// The "price" extra is sent to the server as the "difference" parameter.
		String price = intent.getStringExtra("price");
		String timeStamp = intent.getStringExtra("timestamp");
		String pageType = intent.getStringExtra("pageType");
		String zone = intent.getStringExtra("zone");
		String url = ConstantUrl.URL_NEWSPROJECT + ConstantUrl.NEWHOUSE_SAMEPRICELIST_URL + "idProject=" + projectId + "&difference=" + price + "&timeStamp=" + timeStamp
				+ "&pageType=" + pageType + "&pageSize=" + ConstantCommon.PAGESIZE + "&zone=" + zone;
		JSONObject jb = MUHttpUtil.getNetRequest(getApplicationContext(), url, ConstantCommon.NET_GET, null, false);
		try {
			state = jb.getJSONObject("json").getString("state");
			status = jb.getJSONObject("json").getString("status");
			msg = jb.getJSONObject("json").getString("msg");
			list = NewHouse.getDataFromJSON(jb.getJSONObject("json").getJSONObject("data"), "list");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent1 = new Intent("getsamepriceprojectresult");
		intent1.putExtra("status", status);
		intent1.putExtra("state", state);
		intent1.putExtra("msg", msg);
		intent1.putExtra("pageType", pageType);
		intent1.putParcelableArrayListExtra("data", list);
		LocalBroadcastManager.getInstance(ServiceNewHouse.this).sendBroadcast(intent1);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getThumUrl() != null && !list.get(i).getThumUrl().equals("") && !list.get(i).getThumUrl().equals("img_no")) {
					// As in the list handlers, each qualifying item's thumbnail is queued with its
					// project id, using the same-price module and function constants.
					MUFileTransferSetting setting = new MUFileTransferSetting(list.get(i).getThumUrl(), list.get(i).getProjectId(), ConstantCommon.MODULE_SAMEPRICE, ConstantCommon.FUNCTION_NEWHOUSE_SAMEPRICE_PICSET);
					Task t = new Task(setting, getApplicationContext());
					ThreadPool.instance.addTask(t);
				}
			}
		}
	}

	/**
	 * 周边楼盘
	 * 
	 * @param intent
	 */
	private void getAroundProject(Intent intent) {
		ArrayList<NewHousePosition> list = null;
		String state = "";
		String status = "";
		String msg = "";
		String projectId = intent.getStringExtra("projectId");
		// The "distance" extra becomes the "range" parameter. The timestamp extra key here is
		// "timeStamp" in camel case, unlike the supply handlers.
		String range = intent.getStringExtra("distance");
		String timeStamp = intent.getStringExtra("timeStamp");
		String pageType = intent.getStringExtra("pageType");
		String url = ConstantUrl.URL_NEWSPROJECT + ConstantUrl.NEWHOUSE_AROUNDLIST_URL + "idProject=" + projectId + "&range=" + range + "&timeStamp=" + timeStamp + "&pageType="
				+ pageType + "&pageSize=" + ConstantCommon.PAGESIZE;
		JSONObject jb = MUHttpUtil.getNetRequest(getApplicationContext(), url, ConstantCommon.NET_GET, null, false);
		try {
			status = jb.getJSONObject("json").getString("status");
			state = jb.getJSONObject("json").getString("state");
			msg = jb.getJSONObject("json").getString("msg");
			// NewHousePosition.getDataFromJSON is used for the around list, so its items expose
			// getThumUrl and getProjectId for the download loop below.
			list = NewHousePosition.getDataFromJSON(jb.getJSONObject("json").getJSONObject("data"), "list");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent1 = new Intent("getaroundprojectresult");
		intent1.putExtra("status", status);
		intent1.putExtra("msg", msg);
		intent1.putExtra("state", state);
		intent1.putExtra("pageType", pageType);
		intent1.putParcelableArrayListExtra("data", list);
		LocalBroadcastManager.getInstance(ServiceNewHouse.this).sendBroadcast(intent1);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getThumUrl() != null && !list.get(i).getThumUrl().equals("") && !list.get(i).getThumUrl().equals("img_no")) {
					MUFileTransferSetting setting = new MUFileTransferSetting(list.get(i).getThumUrl(), list.get(i).getProjectId(), ConstantCommon.MODULE_AROUND, ConstantCommon.FUNCTION_NEWHOUSE_AROUND_PICSET);
					Task t = new Task(setting, getApplicationContext());
					ThreadPool.instance.addTask(t);
				}
			}
		}
	}

	/**
	 * 根据行政区查询商圈
	 * 
	 * @param intent
	 */
	private void getDistrictListByZone(Intent intent) {
		ArrayList<DataStatistics> list = null;
		// Both state and status default to "0" here, so a failed request reports "0" for each.
		String state = "0";
		String status = "0";
		String msg = "";
		String zone = intent.getStringExtra("zone");
		String url = ConstantUrl.URL_NEWSPROJECT + ConstantUrl.NEWHOUSE_DISTRICTLIST_URL + "zone=" + zone;
		JSONObject jb = MUHttpUtil.getNetRequest(getApplicationContext(), url, ConstantCommon.NET_GET, null, false);
		try {

			state = jb.getJSONObject("json").getString("state");
			// status is read with getInt and turned into a string. For example, a reply status of
			// 1 becomes "1". A value that cannot be read as an int throws, which skips msg and the
			// list.
			status = jb.getJSONObject("json").getInt("status") + "";
			msg = jb.getJSONObject("json").getString("msg");
			list = DataStatistics.getZone(jb.getJSONObject("json").getJSONObject("data"), "list");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Logs the final state and msg, whether they were parsed or left at their defaults.
		MULog.d("String", state+"\t"+msg);
		Intent intent1 = new Intent("getdistrictlistbyzoneresult");
		intent1.putExtra("state", state);
		intent1.putExtra("status", status);
		intent1.putExtra("msg", msg);
		intent1.putParcelableArrayListExtra("data", list);
		LocalBroadcastManager.getInstance(ServiceNewHouse.this).sendBroadcast(intent1);

	}

	/**
	 * 新楼盘列表
	 * 
	 * @param intent
	 */
	private void getNewHouseList(Intent intent) {
		ArrayList<NewHouse> list = null;
		String state = "0";
		String status = "";
		String msg = "";
		// The filter extras other than proName are appended raw. Any of them that is missing shows
		// up in the URL as "null".
		String type = intent.getStringExtra("type");
		String zone = intent.getStringExtra("zone");
		String childZone = intent.getStringExtra("childZone");
		String proName = intent.getStringExtra("proName");
		String timeStamp = intent.getStringExtra("timeStamp");
		String pageType = intent.getStringExtra("pageType");

		// Only proName is URL-encoded, using the platform default charset of the one-argument
		// encode. For example, "a b" becomes "a+b". String.valueOf turns a missing proName into
		// the text "null" before encoding.
		String url = ConstantUrl.URL_NEWSPROJECT + ConstantUrl.NEWHOUSE_LIST_URL + "zone=" + zone + "&type=" + type + "&childZone=" + childZone + "&proName=" + URLEncoder.encode(String.valueOf(proName)) + "&timeStamp="
				+ timeStamp + "&pageType=" + pageType + "&pageSize=" + ConstantCommon.PAGESIZE;
		JSONObject jb = MUHttpUtil.getNetRequest(getApplicationContext(), url, ConstantCommon.NET_GET, null, false);
		try {

			// state defaults to "0" but status to "", so a failed parse reports those two values.
			state = jb.getJSONObject("json").getString("state");
			status = jb.getJSONObject("json").getString("status");
			msg = jb.getJSONObject("json").getString("msg");
			list = NewHouse.getDataFromJSON(jb.getJSONObject("json").getJSONObject("data"), "list");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Intent intent1 = new Intent("getnewhouselistresult");
		intent1.putExtra("status", status);
		intent1.putExtra("state", state);
		intent1.putExtra("msg", msg);
		intent1.putExtra("pageType", pageType);
		intent1.putParcelableArrayListExtra("data", list);
		LocalBroadcastManager.getInstance(ServiceNewHouse.this).sendBroadcast(intent1);
		// Queues a thumbnail download for every item with a usable thumbnail URL, keyed by project
		// id. This is the same filtering rule as the other list handlers.
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getThumUrl() != null && !list.get(i).getThumUrl().equals("") && !list.get(i).getThumUrl().equals("img_no")) {
					MUFileTransferSetting setting = new MUFileTransferSetting(list.get(i).getThumUrl(), list.get(i).getProjectId(), ConstantCommon.MODULE_NEWHOUSE, ConstantCommon.FUNCTION_NEWHOUSE_LIST);
					Task t = new Task(setting, getApplicationContext());
					ThreadPool.instance.addTask(t);
				}
			}
		}
	}

}
