/*
 * Sends affair requests to ServiceAffair. Each method builds an explicit intent with an action
 * string and extras, then starts the service through the stored Context.
 */
package com.tortemex.firstboard.action;

import android.content.Context;
import android.content.Intent;

import com.tortemex.firstboard.intentservice.ServiceAffair;

public class ActionAffair {
	private Context c;

	public ActionAffair(Context context) {
		this.c = context;
	}

	/**
	 * The array needs at least four entries. Indexes 0 to 3 map to name, contract name, identifier
	 * and user id, and a shorter array throws before the service starts.
	 */
	public void getData(String[] strings) {
		Intent intent = new Intent(c, ServiceAffair.class);
		intent.setAction("loadAffairDataP");
		intent.putExtra("queryArgName", strings[0]);
		intent.putExtra("queryArgContractName", strings[1]);
		intent.putExtra("queryArgIdentifier", strings[2]);
		intent.putExtra("queryArgUserId", strings[3]);
		c.startService(intent);
	}

	public void getItemProcess(String id) {
		Intent intent = new Intent(c, ServiceAffair.class);
		intent.setAction("getItemProcess");
		intent.putExtra("id", id);
		c.startService(intent);
	}

	public void setItemFav(String[] args) {
		Intent intent = new Intent(c, ServiceAffair.class);
		intent.setAction("setItemFav");
		// The whole array goes in as one String[] extra, so the service must read it with
		// getStringArrayExtra.
		intent.putExtra("args", args);
		c.startService(intent);
	}

	public void setItemUnFav(String id) {
		Intent intent = new Intent(c, ServiceAffair.class);
		intent.setAction("setItemUnFav");
		intent.putExtra("id", id);
		c.startService(intent);
	}

	public void getItemQueryAddress() {
		Intent intent = new Intent(c, ServiceAffair.class);
		intent.setAction("getItemQueryAddress");
		c.startService(intent);
	}

}
