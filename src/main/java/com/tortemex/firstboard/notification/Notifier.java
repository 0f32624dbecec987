/*
 * Posts a status-bar notification for a pushed message. notify logs its arguments, parses the uri
 * argument as JSON, stores the message through DaoChat, broadcasts its type locally, and for types
 * 0 and 1 points the tap intent at a detail screen. The context, preferences and notification
 * manager are obtained once in the constructor. Any exception while parsing or posting is caught
 * and printed, and no notification appears in that case.
 */
package com.tortemex.firstboard.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.tortemex.firstboard.R;
import com.tortemex.firstboard.activity.chat.ActChatSysDetail;
import com.tortemex.firstboard.activity.newhouseproject.ActNewHouseInfo;
import com.tortemex.firstboard.dao.DaoChat;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is to notify the user of messages with NotificationManager.
 * 
 */
public class Notifier {

	private Context context;
	private SharedPreferences sharedPrefs;
	private NotificationManager notificationManager;

	public static int USEFORNEW_RESPOSE = 1;

	/**
	 * Constructor.
	 * 
	 * @param context
	 */
	public Notifier(Context context) {
		this.context = context;
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

	}

	/**
	 * Notifies the user about a new broadcast message.
	 */
	public void notify(String notificationId, String notificationApiKey,
			String notificationTitle, String notificationMessage,
			String notificationUri) {
		LogUtil.i("Notifier", "notify()...");
		LogUtil.i("Notifier", "notificationId=" + notificationId);
		// The API key itself is not written to the log
		LogUtil.i("Notifier", "notificationApiKey="
				+ (notificationApiKey != null ? "<hidden>" : null));
		LogUtil.i("Notifier", "notificationTitle=" + notificationTitle);
		LogUtil.i("Notifier", "notificationMessage=" + notificationMessage);
		LogUtil.i("Notifier", "notificationUri=" + notificationUri);
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;

		// Only lights are used by default, with no sound or vibration; FLAG_AUTO_CANCEL removes
		// the entry once it is tapped.
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.when = System.currentTimeMillis();

		// Set the ticker in the status bar
		notification.tickerText = notificationMessage;
		Intent intent = new Intent();
		try {
			// notificationUri must be a JSON object holding a nested "json" object; if the text is
			// not valid JSON or the nested object is missing, a JSONException is thrown and the
			// notification is skipped.
			JSONObject json = new JSONObject(notificationUri);
			JSONObject js = json.getJSONObject("json");
			// optString yields "" for missing keys, so a payload without "type" skips the database
			// insert and leaves the intent with no target class.
			String id = js.optString("id");
			String type = js.optString("type");
			String contentUrl = js.optString("url");
			String timeStr = js.optString("time");
			
			if (type != null && type.length() > 0) {
				// The value returned by insertMsg is turned into a string so it can travel as the
				// "msgId" extra.
				String insertId = new DaoChat(context).insertMsg(id, notificationMessage, type, contentUrl, timeStr) + "";
				// A non-numeric type throws NumberFormatException, which the generic catch
				// handles; by then the message has already been stored.
				int msgtype = Integer.parseInt(type);
				Intent umsgtype = new Intent();
				// Types other than 0 and 1 are still stored, but they send no broadcast and leave
				// the intent empty.
				switch (msgtype) {
				case 0:
					//系统消息
					umsgtype.setAction("0");
					// The local broadcast's action is the type string itself, so receivers listen
					// for "0" or "1".
					LocalBroadcastManager.getInstance(context).sendBroadcast(umsgtype);
					intent.setClass(context, ActChatSysDetail.class);
					intent.putExtra("msgId", insertId);
					intent.putExtra("detailUrl", contentUrl);
					break;
				case 1://新楼盘通知
					umsgtype.setAction("1");
					LocalBroadcastManager.getInstance(context).sendBroadcast(umsgtype);
					intent.setClass(context, ActNewHouseInfo.class);
					intent.putExtra("msgId", insertId);
					intent.putExtra("projectId", id);
					break;
				default:
					break;
				}
				
			}
			// The same random value is also the notification id passed at the notify call, so each
			// message adds a separate entry rather than replacing the previous one.
			Random random = new Random(System.currentTimeMillis());
			int notificationRef = random.nextInt();

			// Each notification's own request code keeps its own intent and extras
			PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationRef,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, notificationTitle,
					notificationMessage, pendingIntent);

			notificationManager.notify(notificationRef, notification);
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the notification icon stored in the default preferences.
	 */
	private int getNotificationIcon() {
		// Returns 0 when the key has never been stored.
		return sharedPrefs.getInt("NOTIFICATION_ICON", 0);
	}
}
