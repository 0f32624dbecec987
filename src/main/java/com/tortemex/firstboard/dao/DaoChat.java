/*
 * Stores and reads chat notification messages in the chatNotifyMsg table of the firstboard
 * database, grouped by the type2 column. insertMsg derives type2 from the message type and returns
 * the new rowid. readMsg and the delMsg overloads match rows on the msgId column, while getSize,
 * getMsg and delAllMsg work on one type2 group. Each method gets its own database from
 * MU_SQLiteHelper and closes it before returning. Failures are only printed, and the method then
 * returns a default.
 */
package com.tortemex.firstboard.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tortemex.firstboard.database.MU_SQLiteHelper;
import com.tortemex.firstboard.model.ChatMsg;
import com.tortemex.mu.util.MULog;

import java.util.ArrayList;
import java.util.List;

public class DaoChat {
	private Context c;
	
	public DaoChat(Context mc) {
		c = mc;
	}
	
	/**
	 * Counts one type2 group by running the query and taking the cursor's row count; an empty
	 * group or any failure yields 0.
	 */
	public int getSize(String type2) {
		int size = 0;
		try {
			SQLiteDatabase db = MU_SQLiteHelper.getInstance(c, "firstboard").getReadableDatabase();
			Cursor cursor = db.query("chatNotifyMsg", null, "type2 = ?", new String[]{type2}, null, null, null);
			size = cursor.getCount();
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}
	
	/**
	 * Returns the rowid SQLite gave the new row, or -1 when any step throws, including a null
	 * type, which fails at the equals check before anything is written.
	 */
	public int insertMsg(String id, String msg, String type, String target, String time) {
		int msgId = -1; 
		SQLiteDatabase db = null;
		try {
			db = MU_SQLiteHelper.getInstance(c, "firstboard").getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("id", id);
			cv.put("type", type);
			cv.put("msg", msg);
			cv.put("target", target);
			cv.put("isRead", 0);
			cv.put("date", time);
			MULog.d("",time);
			// A type of "1" files the message under TiXing; any other value, for example "2", goes
			// under XiTong, which is the group getMsg and delAllMsg then see.
			if (type.equals("1")) {
				cv.put("type2", "TiXing");
			} else {
				cv.put("type2", "XiTong");
			}
	        db.beginTransaction();
	        try {
	            db.insert("chatNotifyMsg", null, cv);
	            db.setTransactionSuccessful();
	            // This runs on the same connection before endTransaction, so last_insert_rowid()
	            // still reflects this insert; the query yields one identical value per table row,
	            // and the new row guarantees at least one.
	            Cursor cursor = db.rawQuery("select last_insert_rowid() from chatNotifyMsg",null);
	            if (cursor.moveToFirst()) {   
	                msgId = cursor.getInt(0);   
	            } 
	            cursor.close();
	            MULog.i("testAuto", msgId + "");
	        } finally {
	            db.endTransaction();
	        }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return msgId;
	}
	
	/**
	 * Sets isRead to 1 on the row whose msgId equals the argument; an id that matches no row
	 * changes nothing and raises no error.
	 */
	public void readMsg(String msgId){
		SQLiteDatabase db = null;
		try {
			db = MU_SQLiteHelper.getInstance(c, "firstboard").getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("isRead", 1);
	        db.beginTransaction();
	        try {
	            db.update("chatNotifyMsg", cv, "msgId = ?", new String[]{msgId});
	            db.setTransactionSuccessful();
	        } finally {
	            db.endTransaction();
	        }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * Returns the type2 group ordered by date descending, or an empty list when the group has no
	 * rows. It returns null when opening or querying throws before the list exists.
	 */
	public List<ChatMsg> getMsg(String type2) {
		List<ChatMsg> list = null;
		SQLiteDatabase db = null;
		try {
			db = MU_SQLiteHelper.getInstance(c, "firstboard").getReadableDatabase();
			Cursor cursor = db.query("chatNotifyMsg", null, "type2 = ?", new String[]{type2}, null, null, "date desc");
			list = new ArrayList<ChatMsg>();
			while (cursor.moveToNext()) {
				ChatMsg temp = new ChatMsg();
				// Columns are read by position, so the table must list them as chat message id,
				// id, msg, type, target, isRead, type2, date; reordering the schema would shift
				// every field.
				temp.setChatMsgId(cursor.getString(0));
				temp.setId(cursor.getString(1));
				temp.setMsg(cursor.getString(2));
				temp.setType(cursor.getString(3));
				temp.setTarget(cursor.getString(4));
				if (cursor.getInt(5) == 0) {
					temp.setRead(false);
				} else {
					temp.setRead(true);
				}
				temp.setType2(cursor.getString(6));
				temp.setDate(cursor.getString(7));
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
	
	/**
	 * Deletes every row of one type2 group inside a transaction, so a failure leaves the group
	 * untouched.
	 */
	public void delAllMsg(String type2) {
		SQLiteDatabase db = null;
		try {
			db = MU_SQLiteHelper.getInstance(c, "firstboard").getWritableDatabase();
	        db.beginTransaction();
	        try {
	            db.delete("chatNotifyMsg", "type2 = ?", new String[]{type2});
	            db.setTransactionSuccessful();
	        } finally {
	            db.endTransaction();
	        }
	        db.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * The array is bound to the single msgId placeholder, so it must hold exactly one id.
	 */
	private void delMsg(String[] id) {
		SQLiteDatabase db = null;
		try {
			db = MU_SQLiteHelper.getInstance(c, "firstboard").getWritableDatabase();
	        db.beginTransaction();
	        try {
	            db.delete("chatNotifyMsg", "msgId = ?", id);
	            db.setTransactionSuccessful();
	        } finally {
	            db.endTransaction();
	        }
	        db.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * Only entries with isCheck() set are deleted, all in this method's one transaction. Always
	 * returns false.
	 */
	public boolean delMsg(List<ChatMsg> msgs) {
		SQLiteDatabase db = null;
		try {
			db = MU_SQLiteHelper.getInstance(c, "firstboard").getWritableDatabase();
	        db.beginTransaction();
	        try {
	        	for (ChatMsg msg : msgs) {
	        		if (msg.isCheck()) {
	        			db.delete("chatNotifyMsg", "msgId = ?", new String[]{"" + msg.getChatMsgId()});
	        		}
	        	}
	            // This is reached only when every delete succeeded; an exception in the loop skips
	            // it, and endTransaction then rolls back all deletes made so far.
	            db.setTransactionSuccessful();
	        } finally {
	            db.endTransaction();
	        }
	        db.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (db != null) {
				db.close();
			}
		}
		return false;
	}
}
