/*
 * Downloads a file from a URL into a folder on external storage on a background thread, and
 * reports progress and outcome through local broadcasts. doGet honours the "receivePic"
 * preference, which defaults to true, and names the local file after the URL's last path segment.
 * It skips the download when a file over 1 byte already exists and broadcasts state "0". Otherwise
 * download streams the body to disk; on success doGet broadcasts state "1" and records the file
 * through DaoReport, and on failure it deletes the partial file.
 */
package com.tortemex.mu.util;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;

import com.tortemex.firstboard.constant.ConstantConnect;
import com.tortemex.firstboard.dao.DaoReport;
import com.tortemex.firstboard.model.DownloadFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HTTPDownload {
	private static final String TAG = "";
	public static String LocalDir = Environment.getExternalStorageDirectory()
			.getPath() + "/iatc/";

	private static void sentPbToBig(Context context, String img, int pb) {
		Intent i = new Intent(ConstantConnect.FB_ATTACH_PB_TO);
		i.putExtra("imgPath", img);
		i.putExtra("imgPb", pb);
		LocalBroadcastManager.getInstance(context).sendBroadcast(i);
	}

	private static void sendMsg(String isUseExist, String remoteFile,
			String landingDir, Context context) {
		Intent i = new Intent(ConstantConnect.FB_ATTACH_PB_RESULT);
		i.putExtra("state", isUseExist);
		i.putExtra("httpUrl", remoteFile);
		i.putExtra("landingDir", landingDir);
		LocalBroadcastManager.getInstance(context).sendBroadcast(i);
	}

	/**
	 * The lock covers only the existence check and the thread start; the transfer itself runs
	 * after this method has returned.
	 */
	public static synchronized void doGet(final String HttpUrl,
			final Context context) {
		Boolean isReceivePic = PreferenceManager
				.getDefaultSharedPreferences(context).getBoolean("receivePic",
						true);
		if (isReceivePic) {
			MULog.e("url", HttpUrl);
			final String fName = HttpUrl.substring(HttpUrl.lastIndexOf('/') + 1);
			MULog.e("FILE ", fName);
			final String landingDir = LocalDir + fName;

			final File local = new File(landingDir);
			// Files of 0 or 1 byte are treated as absent and downloaded again.
			if (local.exists() && local.length() > 1) {
				System.out.println(landingDir + "");
				sendMsg("0", HttpUrl, landingDir, context);
			} else {
				Thread th = new Thread(new Runnable() {
					public void run() {
						try {
							boolean result = download(HttpUrl, landingDir,
									context);
							if (!result) {
								MUFileUtil.delete(landingDir);
							} else {
								sendMsg("1", HttpUrl, landingDir, context);
								if (result) {
									DaoReport dao = new DaoReport(context);
									DownloadFile file = new DownloadFile();
									file.setName(fName);
									file.setUri(landingDir);
									// In Android's DateFormat, "hh" is a 12-hour field with no
									// AM/PM marker, so 15:30 is stored as "03:30".
									String date = DateFormat.format(
											"yyyy-MM-dd hh:mm",
											System.currentTimeMillis())
											.toString();

									file.setDate(date);
									dao.insertFile(file);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				th.start();
			}
		}
	}

	/**
	 * Returns false when the URL is malformed or any I/O step fails, since both exceptions are
	 * caught here, and true once the whole body has been written. Connect and read timeouts are 15
	 * seconds each.
	 */
	public static boolean download(String remote, String local, Context context)
			throws IOException {
		HttpURLConnection conn;
		try {
			conn = (HttpURLConnection) new URL(remote).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			File file = new File(local);
			file.getParentFile().mkdirs();
			InputStream input = conn.getInputStream();
			int contentLength = conn.getContentLength();

			// Any existing file is removed first, so every download starts from an empty file.
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();

			RandomAccessFile randFile = new RandomAccessFile(file, "rw");
			int progress;
			byte[] buffer = new byte[1024 * 1];
			int len = 0;
			int total = 0;
			long startTime = System.currentTimeMillis();
			while ((len = input.read(buffer)) != -1) {
				randFile.write(buffer, 0, len);
				total += len;
				long currentTime = System.currentTimeMillis();

				// For example, 51200 of 102400 bytes gives 50. The 100L keeps total*100 from
				// overflowing int for bodies above about 21 MB. When the server sends no length
				// (-1), progress is reported as 0.
				progress = contentLength > 0 ? (int) (total * 100L / contentLength) : 0;
				// Progress is broadcast at most about once per 500 ms, so the final percentage may
				// never be sent.
				if (currentTime > startTime + 500) {
					sentPbToBig(context, remote, progress);

					startTime = System.currentTimeMillis();
				}
			}
			input.close();
			randFile.close();

		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
}
