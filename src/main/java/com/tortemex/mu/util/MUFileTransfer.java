/*
 * Fetches pictures for the app's modules into per-module folders on external storage and tells the
 * requesting module, by local broadcast, where the file is. doGet honours "receivePic", derives a
 * file name from the URL and picks a folder by module. It reuses a file longer than 1 byte, or
 * else downloads it on the caller's thread. On success, sendMsg maps the module to its broadcast
 * action and sendPic sends the setting's id and local path; a failed download deletes what was
 * written. While a download is running, progress goes out through sentPbToBig.
 */
package com.tortemex.mu.util;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.tortemex.firstboard.constant.ConstantCommon;
import com.tortemex.firstboard.constant.ConstantFavorite;
import com.tortemex.firstboard.constant.ConstantInformation;
import com.tortemex.firstboard.constant.ConstantNewHouse;
import com.tortemex.firstboard.constant.ConstantReport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 图片下载工具类
 * 
 *
 */
public class MUFileTransfer {

	public static String LocalDirInformation = Environment
			.getExternalStorageDirectory().getPath() + "/firstboard/pic/information/";
	public static String LocalDirScenery = Environment
			.getExternalStorageDirectory().getPath() + "/firstboard/pic/scenery/";

	/**
	 * 此处为降低消耗，进行判断，先检查本地该文件的下载情况
	 * 如果存在且不为空，直接发送广播执行后续操作
	 * 否则进行下载
	 */
	public static synchronized void doGet(final MUFileTransferSetting setting,
			final Context context) {
		Boolean isReceivePic = PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("receivePic", true);
		if (isReceivePic) {
			MULog.e("FILE ", setting.getFileName());
			//远程图片文件名
			String fName = "";
			if (setting.getFileName().indexOf('&') == -1) {
				fName = setting.getFileName().substring(setting.getFileName().lastIndexOf('/') + 1);
			}else {
				fName = setting.getFileName().substring(setting.getFileName().lastIndexOf('/') + 1,
						setting.getFileName().indexOf('&'));
			}
					
			MULog.e("FILE ", fName);
			final String landingDir;
			//不同项目下预存本地路径
			switch (setting.getModule()) {
			case ConstantCommon.MODULE_INFORMATION:
				//预置“信息”图片，资讯使用
				landingDir = LocalDirInformation + fName;
				break;
			case ConstantCommon.MODULE_SCENERYPIC:
				landingDir = LocalDirScenery + fName;
				break;
			case ConstantCommon.MODULE_NEWHOUSE:
				landingDir = LocalDirScenery + fName;
				break;
			default:
				landingDir = LocalDirScenery + fName;
				break;
			}


			final File local = new File(landingDir);
			// A file of 0 or 1 byte counts as missing and is fetched again.
			if (local.exists() && local.length() > 1) {
				System.out.println(landingDir + "文件已经存在！！不再请求！！");
				sendMsg(setting, landingDir, context);
			} else {
				String remoteFile = setting.getFileName();
				MULog.v("landingDir ", landingDir);
				MULog.v("remoteFile ", remoteFile);
				boolean result;
				try {
					// Exceptions that escape download end the call without deleting the file and
					// without any broadcast.
					result = download(remoteFile, landingDir, context);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				if (!result) {
					MUFileUtil.delete(landingDir);
				} else {
					sendMsg(setting, landingDir, context);
				}
			}
		}
	}

	/**
	 * 根据需要发送广播通知相应模块
	 * 
	 * @param setting
	 * @param landingDir
	 * @param context
	 */
	private static void sendMsg(MUFileTransferSetting setting,
			String landingDir, Context context) {

		// Modules without a case here get no broadcast, so their download finishes without notice.
		// MODULE_SCENERYPIC_2 and _3 have their own actions here, but doGet stores their files in
		// the scenery folder through its default branch.
		switch (setting.getModule()) {
		case ConstantCommon.MODULE_INFORMATION:
			sendPic(ConstantInformation.GET_NEWSPIC_RESULT, setting.getId(),
					landingDir, context);
			break;
		case ConstantCommon.MODULE_SCENERYPIC:
			sendPic(ConstantNewHouse.GET_SCENERYPIC_RESULT, setting.getId(),
					landingDir, context);
			break;
		case ConstantCommon.MODULE_SCENERYPIC_2:
			sendPic(ConstantNewHouse.GET_SCENERYPIC_RESULT2, setting.getId(),
					landingDir, context);
			break;
		case ConstantCommon.MODULE_SCENERYPIC_3:
			sendPic(ConstantNewHouse.GET_SCENERYPIC_RESULT3, setting.getId(),
					landingDir, context);
			break;
		case ConstantCommon.MODULE_NEWHOUSE:
			sendPic(ConstantNewHouse.GET_NEWHOUSEPIC_RESULT, setting.getId(),
					landingDir, context);
			break;
		case ConstantCommon.MODULE_FAVORITE:
			sendPic(ConstantFavorite.GET_FAVORITEPIC_RESULT, setting.getId(),
					landingDir, context);
			break;
		case ConstantCommon.MODULE_REPORT:
			sendPic(ConstantReport.GET_REPORTPIC_RESULT, setting.getId(),
					landingDir, context);
			break;
		case ConstantCommon.MODULE_NEWREPORT:
			sendPic(ConstantNewHouse.GET_NEWREPORTPIC_RESULT, setting.getId(),
					landingDir, context);
			break;
		case ConstantCommon.MODULE_AROUND:
			sendPic(ConstantNewHouse.GET_AROUNDPIC_RESULT, setting.getId(),
					landingDir, context);
			break;
		case ConstantCommon.MODULE_SAMEPRICE:
			sendPic(ConstantNewHouse.GET_SAMEPRICEPIC_RESULT, setting.getId(),
					landingDir, context);
			break;
		default:
			break;
		}
	}

	/**
	 * 下载成功后，发送消息到相应的broadcast receiver
	 * 
	 * @param id
	 * @param pic
	 * @param context
	 */
	private static void sendPic(String action, String id, String pic,
			Context context) {
		// Receivers read the extras "id" and "path", where "path" is the local file location.
		Intent i = new Intent();
		i.setAction(action);
		i.putExtra("id", id);
		i.putExtra("path", pic);
		LocalBroadcastManager.getInstance(context).sendBroadcast(i);
	}

	/**
	 * 列表图片下载完成后发往大图界面
	 * 
	 * @param action
	 * @param id
	 * @param pic
	 * @param context
	 */
	private static void sendPicToBig(String action, String id, String pic,
			String img, Context context) {
		// Carries the same extras as sendPic plus the img argument under "serverImg".
		Intent i = new Intent();
		i.setAction(action);
		i.putExtra("id", id);
		i.putExtra("path", pic);
		i.putExtra("serverImg", img);
		LocalBroadcastManager.getInstance(context).sendBroadcast(i);
	}

	/**
	 * 下载过程中百分比传递到大图界面
	 * 
	 * @param context
	 * @param img
	 * @param pb
	 */
	private static void sentPbToBig(Context context, String img, int pb) {
		// download passes the remote URL as img, so "imgPath" identifies the picture by its URL,
		// and "imgPb" is a percentage from 0 to 100.
		Intent i = new Intent();
		i.putExtra("imgPath", img);
		i.putExtra("imgPb", pb);
		LocalBroadcastManager.getInstance(context).sendBroadcast(i);
	}

	/**
	 * 下载文件
	 * 
	 * @param remote
	 * @param local
	 * @param context
	 * @return
	 * @throws IOException
	 */
	public static boolean download(String remote, String local, Context context)
			throws IOException {
		try {

			HttpURLConnection conn = (HttpURLConnection) new URL(remote)
					.openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);

			File file = new File(local);
			InputStream input = conn.getInputStream();
			int contentLength = conn.getContentLength();

			// The same size rule as doGet applies; a 1-byte file is overwritten because
			// FileOutputStream truncates it.
			if (!file.exists() || file.length() <= 1) {
				MULog.v("file", file.getAbsolutePath());

				File f = new File(file.getParentFile().getAbsolutePath());
				if (!f.exists()) {
					f.mkdirs();
				}
				file.createNewFile();			
				OutputStream output = new FileOutputStream(file);
				// The whole body is held in memory and written to disk only after the stream ends,
				// so memory grows with file size. If reading fails midway, the created file is
				// left empty, this method returns false, and doGet then deletes it.
				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				int progress;
				byte[] buffer = new byte[1024 * 1];
				int len = 0;
				int total = 0;
				long startTime = System.currentTimeMillis();
				while ((len = input.read(buffer)) != -1) {
					outstream.write(buffer, 0, len);
					total += len;
					long currentTime = System.currentTimeMillis();

					// Same arithmetic as the other downloader: 100L avoids int overflow, and an
					// unknown length (-1) reports 0.
					progress = contentLength > 0 ? (int) (total * 100L / contentLength) : 0;
					if (currentTime > startTime + 500) {
						sentPbToBig(context, remote, progress);

						startTime = System.currentTimeMillis();
					}
				}
				outstream.close();
				input.close();
				output.write(outstream.toByteArray());
				output.close();
			} else {
				System.out.println("exits");
			}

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
