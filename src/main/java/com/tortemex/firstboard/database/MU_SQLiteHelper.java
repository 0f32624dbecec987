/*
 * Opens one shared SQLite database for the app through a lazily created singleton helper. On first
 * creation, onCreate builds the message, information, report and download-record tables. When the
 * stored schema version is older than VERSION, onUpgrade drops every user table and rebuilds the
 * schema through onCreate, so an upgrade discards all stored rows.
 */
package com.tortemex.firstboard.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MU_SQLiteHelper extends SQLiteOpenHelper {

	/**
	 * Schema version handed to SQLiteOpenHelper. Raising it makes the framework call onUpgrade on
	 * the next open, which wipes and recreates every table.
	 */
	private static int VERSION = 1;

	private static MU_SQLiteHelper instance;

	private MU_SQLiteHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	private MU_SQLiteHelper(Context context, String name){
		super(context, name, null, VERSION);
	}

	/**
	 * Synchronized so two threads cannot both see a null instance and build two helpers. Only the
	 * first call's context and name take effect; later calls return the same helper whatever
	 * arguments they pass.
	 */
	public static synchronized MU_SQLiteHelper getInstance(Context context,String name){
		if(instance == null){
			instance = new MU_SQLiteHelper(context, name);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The five tables are created in order. If one statement throws, the rest are skipped and
		// the exception is only printed, so opening still succeeds.
		try {
			String sql_chat = "create table chatNotifyMsg(msgId integer primary key autoincrement, id varchar(50), msg varchar(140), type varchar(10), target varchar(50), isRead integer, type2 varchar(10), date varchar(25) )";
			String sql_infor = "create table information(id integer primary key autoincrement,newsId varchar(50), newsTitle varchar(100), newsFrom varchar(100),timeRelease varchar(20), thumUrl varchar(100), briefInfo varchar(100),newsDetailUrl varchar(100),picNum integer, timeStamp long)";
			String sql_report_open="create table reportOpen(id varchar(20) primary key ,title varchar(100), brief varchar(100),thumbUrl varchar(300), detailUrl varchar(300), attachUrl varchar(300),attachName varchar(100), timeStamp varchar(20))";
			String sql_report_market="create table reportMarket(id varchar(20) primary key,title varchar(100),detailUrl varchar(300), attachUrl varchar(300),attachName varchar(100), timeStamp varchar(20))";
			db.execSQL(sql_chat);
			db.execSQL(sql_infor);
			db.execSQL(sql_report_open);
			db.execSQL(sql_report_market);
			db.execSQL("create table downloadFile(id integer primary key autoincrement, name varchar(200), uri varchar(300), date varchar(25))");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// drop every table except the ones managed by Android/SQLite
			Cursor c = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
			// Table names are read from sqlite_master itself, so each drop names a table that
			// existed when the query ran.
			while(c.moveToNext()){
				if(!c.getString(0).equals("android_metadata") && !c.getString(0).equals("sqlite_sequence")){
					db.execSQL("drop table if exists " + c.getString(0)); 
				}
			}
			c.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Runs even when listing or dropping threw, so table creation is still attempted on
		// whatever schema remains.
		onCreate(db);
	}

}
