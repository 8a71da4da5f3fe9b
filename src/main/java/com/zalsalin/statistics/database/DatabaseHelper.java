/*
 * Opens or creates a SQLite file at schema version 3 with eight tables for launch, terminate,
 * activity, event, ekv, error, location and feedback records. Callers share one helper through
 * getInstance. onCreate runs every create statement on a new file, while onUpgrade brings older
 * files up to version 3 by adding the missing column and table.
 */
package com.zalsalin.statistics.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "cmlog.db";
	private static DatabaseHelper singleton = null;
	/**
	 * SQLiteOpenHelper compares this number with the file's stored version and calls onUpgrade
	 * when it is higher, so any increase needs a matching branch there.
	 */
	private static final int DATABASE_VERSION = 3;
	/**
	 * Apart from _id and isover, every column is text, so dates, times and durations are stored as
	 * strings.
	 */
	final static String CREATE_LAUNCH_TABLE_SQL = "create table if not exists launch(_id integer primary key autoincrement,"
			+ "session_id varchar(40),"
			+ "date varchar(15)," + "time varchar(10));";
	final static String CREATE_TERMINATE_TABLE_SQL = "create table if not exists terminate(_id integer primary key autoincrement,"
			+ "session_id varchar(40),"
			+ "duration varchar(13),"
			+ "date varchar(15),"
			+ "time varchar(10),"
			+ "dntr varchar(10),"
			+ "uptr varchar(10),"
			+ "isover integer);";

	final static String CREATE_ACTIVITIES_TABLE_SQL = "create table if not exists activities(_id integer primary key autoincrement,"
			+ "actv_name varchar(100),"
			+ "session_id varchar(40),"
			+ "duration varchar(13));";

	final static String CREATE_EVENT_TABLE_SQL = "create table if not exists event(_id integer primary key autoincrement,"
			+ "session_id varchar(40),"
			+ "tag varchar(20),"
			+ "date varchar(15),"
			+ "time varchar(10),"
			+ "acc varchar(10),"
			+ "label varchar(20),"
			+ "du varchar(13));";
	final static String CREATE_EKV_TABLE_SQL = "create table if not exists ekv(_id integer primary key autoincrement,"
			+ "session_id varchar(40),"
			+ "id varchar(20),"
			+ "du varchar(13),"
			+ "date varchar(15),"
			+ "time varchar(10),"
			+ "map_kv text);";
	final static String CREATE_ERROR_TABLE_SQL = "create table if not exists error(_id integer primary key autoincrement,"
			+ "context text," + "date varchar(15)," + "time varchar(10));";
	final static String CREATE_LOACTION_TABLE_SQL = "create table if not exists location(_id integer primary key autoincrement,"
			+ "lon varchar(10),"
			+ "lat varchar(10),"
			+ "gps_time varchar(20));";
	final static String CREATE_FEEDBACK_TABLE_SQL = "create table if not exists feedback(_id integer primary key autoincrement," + 
		 	"user_id varchar(100)," + 
		 	"user_name varchar(100)," + 
		 	"type varchar(20),"+
		 	"content varchar," + 
		 	"qq varchar(20)," + 
		 	"email varchar(100)," +
		 	"phone varchar(20)," + 
		 	"other varchar," + 
		 	"time varchar(20)," + 
		 	"date varchar(20));";

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}


	/**
	 * Runs only when the file does not exist yet; "if not exists" in each statement keeps a
	 * repeated call from failing.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_LAUNCH_TABLE_SQL);
		db.execSQL(CREATE_TERMINATE_TABLE_SQL);
		db.execSQL(CREATE_ACTIVITIES_TABLE_SQL);
		db.execSQL(CREATE_EVENT_TABLE_SQL);
		db.execSQL(CREATE_EKV_TABLE_SQL);
		db.execSQL(CREATE_ERROR_TABLE_SQL);
		db.execSQL(CREATE_LOACTION_TABLE_SQL);
		db.execSQL(CREATE_FEEDBACK_TABLE_SQL);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The exact match means only version-1 files, which lack isover, get the column; version-2
		// files already have it.
		if (oldVersion == 1) {
			String update = "alter table terminate add isover integer;";
			db.execSQL(update);
		}
		// the feedback table exists only from version 3 on
		if (oldVersion <= 2) {
			// An upgrade from 1 to 3 passes both checks: it first adds isover, then creates
			// feedback.
			db.execSQL(CREATE_FEEDBACK_TABLE_SQL);
		}

	}

	/**
	 * Later calls return the first helper and ignore the context they pass.
	 */
	public static DatabaseHelper getInstance(Context context) {
		if (singleton == null) {
			singleton = new DatabaseHelper(context);
		}
		return singleton;
	}
}
