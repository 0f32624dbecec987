/*
 * Caches news items in the information table and returns them newest first. insertNewsList clears
 * the table when a batch of ten or more arrives, then inserts the items that pass its timestamp
 * check against the stored rows. getNewsList reads back at most eleven rows. Errors are printed
 * and swallowed.
 */
package com.tortemex.firstboard.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tortemex.firstboard.database.MU_SQLiteHelper;
import com.tortemex.firstboard.model.Information;

import java.util.ArrayList;

public class DaoInformation {
	private Context c;
	
	public DaoInformation(Context mc) {
		c = mc;
	}
	
	/**
	 * The cursor lists stored rows by timeStamp descending and moves one or two rows per item.
	 * Example with stored 50 and 40: item 45 moves to 50 then 40, and 45 > 40, so it is inserted;
	 * the next item finds the cursor exhausted and is inserted too.
	 */
	public void insertNewsList(ArrayList<Information> list) {
		try {
			SQLiteDatabase db = MU_SQLiteHelper.getInstance(c, "firstboard").getWritableDatabase();
			Cursor cursor = db.query("information", null, null, null, null, null, "timeStamp desc");
			if (list.size() >= 10) {
				db.delete("information", null, null);
			}
			for (Information item : list) {
				// Insert when the cursor is exhausted, or when the item is newer than the row two steps
				// further on (the last row, when only one is left)
				if (cursor.moveToNext()
						&& (cursor.moveToNext() || cursor.moveToPrevious()) && item.getTimeStamp() <= cursor.getLong(cursor.getColumnIndex("timeStamp"))) {
					continue;
				}
				ContentValues cv = new ContentValues();
				cv.put("newsId", item.getNewsId());
				cv.put("newsTitle", item.getNewsTitle());
				cv.put("briefInfo", item.getBriefInfo());
				cv.put("thumUrl", item.getThumUrl());
				cv.put("newsDetailUrl", item.getNewsDetailUrl());
				cv.put("picNum", item.getPicNum());
				cv.put("timeStamp", item.getTimeStamp());
		        // Each item commits in its own transaction, so items already inserted stay stored
		        // if a later item fails.
		        db.beginTransaction();
		        db.insert("information", null, cv);
		        db.setTransactionSuccessful();
		        db.endTransaction();
			}
			cursor.close();
			if (db != null) {
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public ArrayList<Information> getNewsList() {
		ArrayList<Information> list = null;
		SQLiteDatabase db = null;
		try {
			db = MU_SQLiteHelper.getInstance(c, "firstboard").getReadableDatabase();
			Cursor cursor = db.query("information", null, null, null, null, null, "timeStamp desc");
			list = new ArrayList<Information>();
			int i = 0;
			// i is compared before it is incremented, so values 0 through 10 pass and up to eleven
			// rows are returned; a failure before the list is created returns null.
			while (cursor.moveToNext() && (i++ <= 10)) {
				Information temp = new Information();
				temp.setNewsId(cursor.getString(cursor.getColumnIndex("newsId")));
				temp.setNewsTitle(cursor.getString(cursor.getColumnIndex("newsTitle")));
				temp.setBriefInfo(cursor.getString(cursor.getColumnIndex("briefInfo")));
				temp.setThumUrl(cursor.getString(cursor.getColumnIndex("thumUrl")));
				temp.setNewsDetailUrl(cursor.getString(cursor.getColumnIndex("newsDetailUrl")));
				temp.setPicNum(cursor.getInt(cursor.getColumnIndex("picNum")));
				temp.setTimeStamp(cursor.getLong(cursor.getColumnIndex("timeStamp")));
				list.add(temp);
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return list;
	}
}
