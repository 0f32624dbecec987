// Stand-in for the push client's entry (an androidpn-style XMPP client, ServiceManager); not the
// real client. There is no push server, so it only keeps what it is given and starts nothing.
package com.tortemex.firstboard.notification;

import android.content.Context;

public class ServiceManager {
	private Context context;

	public ServiceManager(Context context) {
		this.context = context;
	}

	public void stopService() {
	}
}
