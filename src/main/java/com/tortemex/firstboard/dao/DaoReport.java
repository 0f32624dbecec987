/*
 * Keeps two capped lists of reports, reportOpen and reportMarket, plus a downloadFile record, in
 * the firstboard database. The insert methods first delete the oldest stored rows so that stored
 * plus incoming rows come to ten where possible, then add the whole batch in one transaction. The
 * get methods return every row, newest first. savePicToDB later rewrites the thumbUrl of a
 * reportOpen row. Every method opens and closes its own handle through MU_SQLiteHelper.
 */
package com.tortemex.firstboard.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tortemex.firstboard.database.MU_SQLiteHelper;
import com.tortemex.firstboard.model.DownloadFile;
import com.tortemex.firstboard.model.Report;
import com.tortemex.mu.util.MULog;

import java.util.ArrayList;

public class DaoReport {

	private String DBName = "firstboard";
	private Context c;

	public DaoReport(Context mc) {
		c = mc;
	}

	public void insertOpen(ArrayList<Report> list) {
		try {
			SQLiteDatabase db = MU_SQLiteHelper.getInstance(c, DBName).getWritableDatabase();
			Cursor cursor = db.query("reportOpen", new String[] { "id" }, null, null, null, null, "timeStamp asc");
			// This is the number of rows to drop so the table ends at ten. Example: 8 stored and 5
			// incoming gives 3, so the three oldest go before the 5 are added; 4 stored and 12
			// incoming gives 6, but only 4 exist, so the table ends with 12.
			int total = cursor.getCount() + list.size() - 10;
			for (int i = total; i > 0; i--) {
				if (cursor.moveToNext()) {
					// Rows are removed one at a time by id, outside the insert transaction, so
					// they stay deleted even if the inserts later fail.
					db.delete("reportOpen", "id=?", new String[] { cursor.getString(cursor.getColumnIndex("id")) });
				}
			}
			cursor.close();
			// All inserts share one transaction and commit together at setTransactionSuccessful.
			db.beginTransaction();
			for (Report item : list) {
				ContentValues cv = new ContentValues();
				cv.put("id", item.getId());
				cv.put("title", item.getTitle());
				cv.put("brief", item.getBrief());
				cv.put("thumbUrl", item.getThumbUrl());
				cv.put("detailUrl", item.getDetailUrl());
				cv.put("attachUrl", item.getAttachUrl());
				cv.put("attachName", item.getAttachName());
				cv.put("timeStamp", item.getTimeStamp());
				MULog.d("reportOpen", "insert");
				db.insert("reportOpen", null, cv);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			if (db != null) {
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns all rows newest first. On failure it returns whatever was gathered so far, possibly
	 * empty, and logs nothing. timeStamp is read back as a string.
	 */
	public ArrayList<Report> getOpen() {
		ArrayList<Report> list = new ArrayList<Report>();
		SQLiteDatabase db = null;
		try {
			db = MU_SQLiteHelper.getInstance(c, DBName).getReadableDatabase();
			Cursor cursor = db.query("reportOpen", null, null, null, null, null, "timeStamp desc");
			while (cursor.moveToNext()) {
				Report temp = new Report();
				temp.setId(cursor.getString(cursor.getColumnIndex("id")));
				temp.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				temp.setBrief(cursor.getString(cursor.getColumnIndex("brief")));
				temp.setThumbUrl(cursor.getString(cursor.getColumnIndex("thumbUrl")));
				temp.setDetailUrl(cursor.getString(cursor.getColumnIndex("detailUrl")));
				temp.setAttachUrl(cursor.getString(cursor.getColumnIndex("attachUrl")));
				temp.setAttachName(cursor.getString(cursor.getColumnIndex("attachName")));
				temp.setTimeStamp(cursor.getString(cursor.getColumnIndex("timeStamp")));
				list.add(temp);
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			if (db != null) {
				db.close();
			}
		}
		return list;
	}

	/**
	 * Applies the same trimming to ten rows as insertOpen, but to reportMarket; brief and thumbUrl
	 * are not stored for market reports.
	 */
	public void insertMarket(ArrayList<Report> list) {
		try {
			SQLiteDatabase db = MU_SQLiteHelper.getInstance(c, DBName).getWritableDatabase();
			Cursor cursor = db.query("reportMarket", new String[] { "id" }, null, null, null, null, "timeStamp asc");
			int total = cursor.getCount() + list.size() - 10;
			for (int i = total; i > 0; i--) {
				if (cursor.moveToNext()) {
					db.delete("reportMarket", "id=?", new String[] { cursor.getString(cursor.getColumnIndex("id")) });
				}
			}
			cursor.close();
			db.beginTransaction();
			for (Report item : list) {
				ContentValues cv = new ContentValues();
				cv.put("id", item.getId());
				cv.put("title", item.getTitle());
				cv.put("detailUrl", item.getDetailUrl());
				cv.put("attachUrl", item.getAttachUrl());
				cv.put("attachName", item.getAttachName());
				cv.put("timeStamp", item.getTimeStamp());
				db.insert("reportMarket", null, cv);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			if (db != null) {
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirrors getOpen for reportMarket, filling only the columns insertMarket stores.
	 */
	public ArrayList<Report> getMarket() {
		ArrayList<Report> list = new ArrayList<Report>();
		SQLiteDatabase db = null;
		try {
			db = MU_SQLiteHelper.getInstance(c, DBName).getReadableDatabase();
			Cursor cursor = db.query("reportMarket", null, null, null, null, null, "timeStamp desc");
			while (cursor.moveToNext()) {
				Report temp = new Report();
				temp.setId(cursor.getString(cursor.getColumnIndex("id")));
				temp.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				temp.setDetailUrl(cursor.getString(cursor.getColumnIndex("detailUrl")));
				temp.setAttachUrl(cursor.getString(cursor.getColumnIndex("attachUrl")));
				temp.setAttachName(cursor.getString(cursor.getColumnIndex("attachName")));
				temp.setTimeStamp(cursor.getString(cursor.getColumnIndex("timeStamp")));
				list.add(temp);
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			if (db != null) {
				db.close();
			}
		}
		return list;
	}

	/**
	 * Adds one name, uri and date row to downloadFile; the result is false on every path, whether
	 * or not the insert worked.
	 */
	public boolean insertFile(DownloadFile file) {
		SQLiteDatabase db = null;
		try {
			db = MU_SQLiteHelper.getInstance(c, DBName).getReadableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("name", file.getName());
			cv.put("uri", file.getUri());
			cv.put("date", file.getDate());
			db.insert("downloadFile", null, cv);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (db != null) {
				db.close();
			}
		}
		return false;
	}

	/**
	 * Sets thumbUrl on the reportOpen row whose id is itemId; id is written back unchanged, and
	 * nothing changes when no row matches. reportMarket rows are not touched.
	 */
	public void savePicToDB(String itemId, String path) {
		ContentValues cv = new ContentValues();
		cv.put("id", itemId);
		cv.put("thumbUrl", path);
		SQLiteDatabase db = null;
		try {
			db = MU_SQLiteHelper.getInstance(c, DBName).getReadableDatabase();
			db.update("reportOpen", cv, "id=? ", new String[] { itemId });
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (db != null) {
				db.close();
			}
		}
	}

}
