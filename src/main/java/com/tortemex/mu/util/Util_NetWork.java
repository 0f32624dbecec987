/*
 * Reports whether an active network is connected. It gives false when there is no connectivity
 * service, no active network, or a SecurityException from the permission check.
 */
package com.tortemex.mu.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态检查
 */
public class Util_NetWork {

	public static boolean checkNetwork(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null)
				return false;
			NetworkInfo info = cm.getActiveNetworkInfo();
			// getActiveNetworkInfo returns null when no network is active, and that case counts as
			// not connected.
			return info != null && info.isConnected();
		} catch (SecurityException e) {
			e.printStackTrace();
			return false;
		}
	}
}
