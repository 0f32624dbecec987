/*
 * Runs affair requests on the IntentService worker thread, one intent at a time, and answers each
 * with a local broadcast. onHandleIntent picks a handler by the intent action. Each handler turns
 * extras into a parameter map and calls FbHttpUtil.getNetRequest against AFFAIR_ServerPrefix. It
 * then passes the JSON reply to AffairParser, which builds the reply Intent. The address query
 * alone parses its reply here.
 */
package com.tortemex.firstboard.intentservice;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.tortemex.firstboard.R;
import com.tortemex.firstboard.action.ActionCommon;
import com.tortemex.firstboard.connect.FbHttpUtil;
import com.tortemex.firstboard.constant.ConstantCommon;
import com.tortemex.firstboard.constant.ConstantUrl;
import com.tortemex.firstboard.jsonparser.AffairParser;
import com.tortemex.firstboard.model.Affair;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceAffair extends IntentService{
	private static final String TAG = "ServiceConnect";

	public ServiceAffair() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Actions must match these strings exactly; any other action does nothing and no reply is
		// broadcast.
		if(intent.getAction().equals("loadAffairDataP")){
			loadData(intent);
		}
		else if(intent.getAction().equals("getItemProcess")){
			getItemProcess(intent);
		}
		else if(intent.getAction().equals("setItemFav")){
			setItemFav(intent);
		}
		else if(intent.getAction().equals("setItemUnFav")){
			setItemUnFav(intent);
		}
		else if(intent.getAction().equals("getItemQueryAddress")){
			getItemQueryAddress();
		}
	}
	
	/**
	 * State "0" and the server-error msg stay unless parsing gets past them. Fields are read in
	 * order, so a reply lacking "data" sends state "0" with the server's msg and a null url.
	 */
	private void getItemQueryAddress(){
		// A plain GET with no parameters.
		JSONObject jo = FbHttpUtil.getNetRequest(this, ConstantUrl.AFFAIR_ServerPrefix, ConstantUrl.AFFAIR_GET_ADD,
				ConstantCommon.NET_GET, null, true);
		
		String url = null;
		String state = "0";
		String msg = "服务器异常，请稍后重试~";
		try {
			state = jo.getJSONObject("json").getString("state");
			msg = jo.getJSONObject("json").getString("msg");
			url = jo.getJSONObject("json").getJSONObject("data").getString("url");
		} catch (JSONException e) {
			// Only state is reset on failure, so msg keeps the server's text if it was read before
			// the error.
			state = "0";
			e.printStackTrace();
		}
		
		// The reply is broadcast whether or not parsing succeeded, so receivers always get an
		// answer.
		Intent i = new Intent("getItemQueryAddressR");
		i.putExtra("url",url);
		i.putExtra("state",state);
		i.putExtra("msg",msg);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}	
	
	/**
	 * Removes a favorite. The item id comes from the "id" extra and the user id from the stored
	 * "USERID" preference, which is "" when unset.
	 */
	private void setItemUnFav(Intent intent){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("idItem", intent.getStringExtra("id"));
		String id = new ActionCommon().readPreference(this, "USERID", "");
		map.put("userID",id);
		
		JSONObject jo = FbHttpUtil.getNetRequest(this, ConstantUrl.AFFAIR_ServerPrefix,ConstantUrl.AFFAIR_SET_UNFAV,
				ConstantCommon.NET_POST,map,true);
		
		Intent i = AffairParser.setItemUnFav(jo);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}
	
	/**
	 * Adds a favorite from the "args" extra, read by position: item id, name, contract number,
	 * identifier, user id. The array needs at least five entries or indexing throws.
	 */
	private void setItemFav(Intent intent) {
		HashMap<String, String> map = new HashMap<String, String>();
		String[] queryArgs = intent.getStringArrayExtra("args");
		map.put("idItem",queryArgs[0]);
		map.put("name",queryArgs[1]);
		map.put("contractNum",queryArgs[2]);
		map.put("identifier",queryArgs[3]);
		map.put("userID",queryArgs[4]);
		
		JSONObject jo = FbHttpUtil.getNetRequest(this, ConstantUrl.AFFAIR_ServerPrefix,ConstantUrl.AFFAIR_SET_FAV,
				ConstantCommon.NET_POST,map,true);
		
		Intent i = AffairParser.setItemFav(jo);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}
	
	@SuppressWarnings("unused")
	private void testBroadcastSetfavSuccess(String action){
		Intent intent = new Intent(action);
		intent.putExtra("state", 0);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	/**
	 * Fetches the process detail for the item in the "id" extra; AffairParser turns the reply into
	 * the broadcast.
	 */
	private void getItemProcess(Intent intent) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("idItem", intent.getStringExtra("id"));
		
		JSONObject jo = FbHttpUtil.getNetRequest(this, ConstantUrl.AFFAIR_ServerPrefix,ConstantUrl.AFFAIR_GET_DETAIL,
				ConstantCommon.NET_POST,map,true);
		
		Intent i = AffairParser.getItemProcess(jo);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}

	/**
	 * Loads the affair list with four query fields copied from extras; an absent extra puts a null
	 * value into the map.
	 */
	private void loadData(Intent intent) {
		HashMap<String, String> map = new HashMap<String, String> ();
		map.put("name", intent.getStringExtra("queryArgName"));
		map.put("contractNum", intent.getStringExtra("queryArgContractName"));
		map.put("identifier", intent.getStringExtra("queryArgIdentifier"));
		map.put("userId", intent.getStringExtra("queryArgUserId"));
		
		JSONObject jo = FbHttpUtil.getNetRequest(this, ConstantUrl.AFFAIR_ServerPrefix,ConstantUrl.AFFAIR_GET_LIST,
				ConstantCommon.NET_POST,map,true);
		
		Intent i = AffairParser.loadData(jo);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}
	
	@SuppressWarnings("unused")
	private void testBroadcastGetitemprocessSuccess(String action){
		Intent intent = new Intent(action);
		intent.putExtra("Id", "123456");
		intent.putExtra("Title", "testTitle");
		intent.putExtra("Buy", "amy");
		intent.putExtra("Sail", "bob");
		ArrayList<String> listTime = new ArrayList<String>();
		listTime.add("10:34");
		listTime.add("10:35");
		listTime.add("11:34");
		ArrayList<String> listTitle = new ArrayList<String>();
		listTitle.add("title1");listTitle.add("title2");listTitle.add("title3");
		ArrayList<String> listDate = new ArrayList<String>();
		listDate.add("2013-1-1");
		listDate.add("2013-1-2");
		listDate.add("2013-1-3");
		intent.putExtra("ListTime", listTime);
		intent.putExtra("ListTitle", listTitle);
		intent.putExtra("ListDate", listDate);
		
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	@SuppressWarnings("unused")
	private void testBroadcastLoaddataSuccess(String action){
		Intent intent = new Intent(action);
		intent.putExtra("state", "1");
		intent.putExtra("msg", "");
		ArrayList<Affair> infoList = new ArrayList<Affair>();
		long time =System.currentTimeMillis();
		for(int i=0;i<10;i++){
			Affair temp = new Affair();
			temp.setId(""+time+i);
			temp.setTimeLong(time);
			temp.setTimeStr(""+time);
			temp.setTitle("title");
			temp.setSubscribe(false);
			infoList.add(temp);
		}
		intent.putExtra("infoList", infoList);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	private Intent createJsonIntent(String action,JSONObject jsonObj){
		Intent i = new Intent(action);
		try {
			JSONObject jsonObject = jsonObj.getJSONObject("json");
			if ("1".equals(jsonObject.getString("state"))) {
				i.putExtra("state", "1");
				i.putExtra("msg", "success");
			} else {
				i.putExtra("state", "0");
				i.putExtra("msg", "fail");
				i.putExtra("error", jsonObject.getString("msg"));
			}
		} catch (JSONException e) {
			i.putExtra("state","0");
			i.putExtra("msg", "fail");
			i.putExtra("error", R.string.fail);
			e.printStackTrace();
		}
		return i;
	}
}
