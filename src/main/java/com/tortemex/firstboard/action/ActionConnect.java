/*
 * Starts ServiceConnect with the action "fbversionto" and no extras, using the Context given at
 * construction.
 */
package com.tortemex.firstboard.action;

import android.content.Context;
import android.content.Intent;

import com.tortemex.firstboard.intentservice.ServiceConnect;

public class ActionConnect {

	private Context c;

	public ActionConnect(Context c) {
		this.c = c;
	}

	public void loadVersion() {
		Intent intent=new Intent(c,ServiceConnect.class);
		intent.setAction("fbversionto");
		c.startService(intent);
	}
}
