/*
 * Maps the row beans under table to SQLite tables through one shared instance built on
 * DatabaseHelper. Add methods insert a bean's fields as text through insert. Get methods read a
 * whole table back into beans through query and str. deleteTableItem removes the rows whose _ids a
 * caller passes back. The terminate table keeps one running session: addTerminate closes every
 * earlier row and adds the new one, updataTerminate refreshes a row in place, and getTerminate
 * returns only finished rows.
 */
package com.zalsalin.statistics.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zalsalin.statistics.database.table.ActivitiesTable;
import com.zalsalin.statistics.database.table.EkvTable;
import com.zalsalin.statistics.database.table.ErrorTable;
import com.zalsalin.statistics.database.table.EventTable;
import com.zalsalin.statistics.database.table.FeedbackTable;
import com.zalsalin.statistics.database.table.LaunchTable;
import com.zalsalin.statistics.database.table.LocationTable;
import com.zalsalin.statistics.database.table.TerminateTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Reads and writes the rows of cmlog.db. Every method is synchronized, as EventBuffer,
 * RecordLogThread and the uploads call it from their own threads.
 */
public class DatabaseManager {

	/**
	 * Built by the first getInstance call, so only that call's context reaches DatabaseHelper;
	 * later contexts are ignored.
	 */
	private static DatabaseManager instance;
	private DatabaseHelper helper;

	private DatabaseManager(Context context) {
		helper = DatabaseHelper.getInstance(context);
	}

	/**
	 * Static and synchronized, so threads racing on first use still share one manager.
	 */
	public static synchronized DatabaseManager getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseManager(context);
		}
		return instance;
	}

	public synchronized void addLaunch(LaunchTable t) {
		insert("launch", "session_id", t.getSession_id(), "date", t.getDate(), "time", t.getTime());
	}

	/**
	 * The new row is the running session's (isover 0); every earlier session is over from now on,
	 * so getTerminate hands those out and never the running one.
	 */
	public synchronized void addTerminate(TerminateTable t) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// If a step throws before setTransactionSuccessful, endTransaction rolls the transaction
		// back instead of committing it.
		db.beginTransaction();
		try {
			ContentValues over = new ContentValues();
			over.put("isover", 1);
			// With no where clause, every row gets isover 1, whether it was running or already
			// over. With rows A (0) and B (1), adding C leaves A at 1, B at 1 and C at 0.
			db.update("terminate", over, null, null);
			insert("terminate", "session_id", t.getSession_id(), "duration", t.getDuration(), "date", t.getDate(),
					"time", t.getTime(), "dntr", t.getDntr(), "uptr", t.getUptr(), "isover", "0");
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Finds the row by session_id, not _id, and rewrites only duration, date and time; dntr and
	 * uptr keep the values from addTerminate. With no matching row, nothing changes.
	 */
	public synchronized void updataTerminate(TerminateTable t) {
		ContentValues values = new ContentValues();
		values.put("duration", t.getDuration());
		values.put("date", t.getDate());
		values.put("time", t.getTime());
		helper.getWritableDatabase().update("terminate", values, "session_id=?", new String[] { t.getSession_id() });
	}

	public synchronized void addActivities(ActivitiesTable t) {
		insert("activities", "actv_name", t.getActv_name(), "session_id", t.getSession_id(), "duration", t.getDuration());
	}

	public synchronized void addEvent(EventTable t) {
		insert("event", "session_id", t.getSession_id(), "tag", t.getTag(), "date", t.getDate(), "time", t.getTime(),
				"acc", t.getAcc(), "label", t.getLabel(), "du", t.getDu());
	}

	public synchronized void addEkv(EkvTable t) {
		insert("ekv", "session_id", t.getSession_id(), "id", t.getId(), "du", t.getDu(), "date", t.getDate(),
				"time", t.getTime(), "map_kv", t.getMap_kv());
	}

	public synchronized void addError(ErrorTable t) {
		insert("error", "context", t.getContext(), "date", t.getDate(), "time", t.getTime());
	}

	public synchronized void addLocation(LocationTable t) {
		insert("location", "lon", t.getLon(), "lat", t.getLat(), "gps_time", t.getGps_time());
	}

	/**
	 * Every feedback column is written, and whatever the bean leaves unset goes in as null.
	 */
	public synchronized void addFeedback(FeedbackTable t) {
		insert("feedback", "user_id", t.getUser_id(), "user_name", t.getUser_name(), "type", t.getType(),
				"content", t.getContent(), "qq", t.getQq(), "email", t.getEmail(), "phone", t.getPhone(),
				"other", t.getOther(), "time", t.getTime(), "date", t.getDate());
	}

	/**
	 * Like the other get methods, returns every row in _id order as beans with _id filled in, so a
	 * caller can pass those ids to deleteTableItem.
	 */
	public synchronized ArrayList<LaunchTable> getLaunch() {
		ArrayList<LaunchTable> list = new ArrayList<LaunchTable>();
		Cursor c = query("launch", null);
		// The cursor starts before the first row, so an empty table yields an empty list.
		while (c.moveToNext()) {
			LaunchTable t = new LaunchTable();
			t.set_id(str(c, "_id"));
			t.setSession_id(str(c, "session_id"));
			t.setDate(str(c, "date"));
			t.setTime(str(c, "time"));
			list.add(t);
		}
		c.close();
		return list;
	}

	/**
	 * Only the sessions that are over: the running session's row is still being updated.
	 */
	public synchronized ArrayList<TerminateTable> getTerminate() {
		ArrayList<TerminateTable> list = new ArrayList<TerminateTable>();
		Cursor c = query("terminate", "isover=1");
		while (c.moveToNext()) {
			TerminateTable t = new TerminateTable();
			t.set_id(str(c, "_id"));
			t.setSession_id(str(c, "session_id"));
			t.setDuration(str(c, "duration"));
			t.setDate(str(c, "date"));
			t.setTime(str(c, "time"));
			t.setDntr(str(c, "dntr"));
			t.setUptr(str(c, "uptr"));
			list.add(t);
		}
		c.close();
		return list;
	}

	/**
	 * Every stored activity, grouped by session_id.
	 */
	public synchronized HashMap<String, ArrayList<ActivitiesTable>> getActivities() {
		HashMap<String, ArrayList<ActivitiesTable>> map = new HashMap<String, ArrayList<ActivitiesTable>>();
		Cursor c = query("activities", null);
		while (c.moveToNext()) {
			ActivitiesTable t = new ActivitiesTable();
			t.set_id(str(c, "_id"));
			t.setActv_name(str(c, "actv_name"));
			t.setSession_id(str(c, "session_id"));
			t.setDuration(str(c, "duration"));
			// Rows (s1, A), (s2, B), (s1, C) in _id order give {s1=[A, C], s2=[B]}; a null
			// session_id is a key like any other.
			ArrayList<ActivitiesTable> list = map.get(t.getSession_id());
			if (list == null) {
				list = new ArrayList<ActivitiesTable>();
				map.put(t.getSession_id(), list);
			}
			list.add(t);
		}
		c.close();
		return map;
	}

	public synchronized ArrayList<EventTable> getEvent() {
		ArrayList<EventTable> list = new ArrayList<EventTable>();
		Cursor c = query("event", null);
		while (c.moveToNext()) {
			EventTable t = new EventTable();
			t.set_id(str(c, "_id"));
			t.setSession_id(str(c, "session_id"));
			t.setTag(str(c, "tag"));
			t.setDate(str(c, "date"));
			t.setTime(str(c, "time"));
			t.setAcc(str(c, "acc"));
			t.setLabel(str(c, "label"));
			t.setDu(str(c, "du"));
			list.add(t);
		}
		c.close();
		return list;
	}

	public synchronized ArrayList<EkvTable> getEkv() {
		ArrayList<EkvTable> list = new ArrayList<EkvTable>();
		Cursor c = query("ekv", null);
		while (c.moveToNext()) {
			EkvTable t = new EkvTable();
			t.set_id(str(c, "_id"));
			t.setSession_id(str(c, "session_id"));
			t.setId(str(c, "id"));
			t.setDu(str(c, "du"));
			t.setDate(str(c, "date"));
			t.setTime(str(c, "time"));
			t.setMap_kv(str(c, "map_kv"));
			list.add(t);
		}
		c.close();
		return list;
	}

	public synchronized ArrayList<ErrorTable> getError() {
		ArrayList<ErrorTable> list = new ArrayList<ErrorTable>();
		Cursor c = query("error", null);
		while (c.moveToNext()) {
			ErrorTable t = new ErrorTable();
			t.set_id(str(c, "_id"));
			t.setContext(str(c, "context"));
			t.setDate(str(c, "date"));
			t.setTime(str(c, "time"));
			list.add(t);
		}
		c.close();
		return list;
	}

	public synchronized ArrayList<LocationTable> getLoaction() {
		ArrayList<LocationTable> list = new ArrayList<LocationTable>();
		Cursor c = query("location", null);
		while (c.moveToNext()) {
			LocationTable t = new LocationTable();
			t.set_id(str(c, "_id"));
			t.setLon(str(c, "lon"));
			t.setLat(str(c, "lat"));
			t.setGps_time(str(c, "gps_time"));
			list.add(t);
		}
		c.close();
		return list;
	}

	public synchronized ArrayList<FeedbackTable> getFeedback() {
		ArrayList<FeedbackTable> list = new ArrayList<FeedbackTable>();
		Cursor c = query("feedback", null);
		while (c.moveToNext()) {
			FeedbackTable t = new FeedbackTable();
			t.set_id(str(c, "_id"));
			t.setUser_id(str(c, "user_id"));
			t.setUser_name(str(c, "user_name"));
			t.setType(str(c, "type"));
			t.setContent(str(c, "content"));
			t.setQq(str(c, "qq"));
			t.setEmail(str(c, "email"));
			t.setPhone(str(c, "phone"));
			t.setOther(str(c, "other"));
			t.setTime(str(c, "time"));
			t.setDate(str(c, "date"));
			list.add(t);
		}
		c.close();
		return list;
	}

	/**
	 * Deletes the rows of that table whose _id is in ids.
	 */
	public synchronized void deleteTableItem(String table, ArrayList<String> ids) {
		// With nothing to delete, returns without opening the database.
		if (ids == null || ids.isEmpty()) return;
		String[] marks = new String[ids.size()];
		// One placeholder per id: ids [3, 7] give "_id in (?,?)", with 3 and 7 bound as arguments
		// rather than pasted into the SQL.
		Arrays.fill(marks, "?");
		helper.getWritableDatabase().delete(table, "_id in (" + TextUtils.join(",", marks) + ")",
				ids.toArray(new String[ids.size()]));
	}

	/**
	 * columnsAndValues alternates a column name and its value.
	 */
	private void insert(String table, String... columnsAndValues) {
		ContentValues values = new ContentValues();
		// Pairs are read two at a time: ("launch", "session_id", s, "date", d) stores session_id=s
		// and date=d. An odd count throws ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			// A null value is stored as SQL NULL, which str later reads back as null.
			values.put(columnsAndValues[i], columnsAndValues[i + 1]);
		}
		helper.getWritableDatabase().insert(table, null, values);
	}

	private Cursor query(String table, String selection) {
		// Returns all columns in ascending _id order. Every caller passes either null or the fixed
		// string isover=1 as the selection, with no arguments.
		return helper.getReadableDatabase().query(table, null, selection, null, null, null, "_id");
	}

	private static String str(Cursor c, String column) {
		// Throws IllegalArgumentException if the table lacks the column; a NULL cell comes back as
		// null.
		return c.getString(c.getColumnIndexOrThrow(column));
	}
}
