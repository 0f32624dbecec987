/*
 * Wraps Android info logging behind a global switch and builds tags by prefixing a class's simple
 * name with a fixed string.
 */
package com.tortemex.firstboard.notification;

import android.util.Log;

public class LogUtil {

	public static boolean LOGMESSAGE = true;
	public static boolean UM_LOG_IS_OPEN = true;

	public static String makeLogTag(Class<?> cls) {
		return "Androidpn_" + cls.getSimpleName();
	}

	public static void i(String tag, String key) {
		// Nothing is logged while LOGMESSAGE is false, and each message gets a leading space.
		if (LOGMESSAGE)
			Log.i(tag, " " + key);
	}
}
