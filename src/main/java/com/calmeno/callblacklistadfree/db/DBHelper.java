/*
 * Wraps one SQLite database holding a table of blocked callers and a table of blocked-event log
 * entries, and offers insert, update, delete and lookup methods over them. The constructor opens
 * the database, creates both tables if they are absent, records the database file path in a static
 * field, and then closes the database. Every later method reopens the shared handle if it is
 * closed, runs one statement or query, and closes it again before returning, so no connection
 * stays open between calls. Caller rows become CallerInfo objects and log rows become BlockLogInfo
 * objects, with the log date stored as epoch milliseconds.
 */
package com.calmeno.callblacklistadfree.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calmeno.callblacklistadfree.pojo.BlockLogInfo;
import com.calmeno.callblacklistadfree.pojo.CallerInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBHelper {
	/**
	 * Every constructor call sets this to the database file location; because the field is static,
	 * it holds the value from the most recent DBHelper.
	 */
	public static File databasePath = null;
	private SQLiteDatabase db = null;
	private Context context = null;

	public DBHelper(Context context) {
		super();
		open(context);
		// Kept because every data method reopens the database through this context after the
		// constructor has closed it.
		this.context = context;
		databasePath = context.getDatabasePath(IDBConstants.DATABASE_NAME);
		
		//TABLES FOR APP
		db.execSQL(IDBConstants.CREATE_CALLERS_TABLE);
		db.execSQL(IDBConstants.CREATE_LOGS_TABLE);
		db.close();		
	}

	private void open(Context context) {
		db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,SQLiteDatabase.OPEN_READWRITE, null);

	}

	// insert caller
	public int insert(String title, String number) {
		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					SQLiteDatabase.OPEN_READWRITE, null);
		}
		ContentValues initialValues = new ContentValues();

		// A null in the INTEGER PRIMARY KEY column lets SQLite assign the next rowid itself.
		initialValues.putNull(IDBConstants.ID);
		initialValues.put(IDBConstants.TITLE, title);
		initialValues.put(IDBConstants.NUMBER, number);

		// SQLiteDatabase.insert returns the new rowid as a long, or -1 on failure; the cast keeps
		// -1 as -1.
		int rowid_int = (int) db.insert(IDBConstants.CALLERS_TABLE, null,
				initialValues);
		db.close();
		return rowid_int;
	}

	// update caller
	public void update(int id, String title, String number) {
		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					SQLiteDatabase.OPEN_READWRITE, null);
		}
		ContentValues initialValues = new ContentValues();
		initialValues.put(IDBConstants.TITLE, title);
		initialValues.put(IDBConstants.NUMBER, number);
		// Rows are matched by the id written into the where clause; an unknown id changes nothing
		// and raises no error.
		db.update(IDBConstants.CALLERS_TABLE, initialValues, "id=" + id, null);
		db.close();
	}

	// delete caller
	public void delete(int id) {
		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					SQLiteDatabase.OPEN_READWRITE, null);
		}

		db.delete(IDBConstants.CALLERS_TABLE, "id=" + id, null);

		db.close();
	}

	// get single caller
	public CallerInfo get(int id) {
		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					SQLiteDatabase.OPEN_READWRITE, null);
		}
		CallerInfo caller = null;

		String rawQuery = "SELECT * FROM " + IDBConstants.CALLERS_TABLE
				+ " WHERE " + IDBConstants.ID + "=" + id;
		Cursor cursor = db.rawQuery(rawQuery, null);

		// Because id is the primary key, at most one row matches; if none matches, caller stays
		// null and null is returned.
		while (cursor.moveToNext()) {
			int id_index = cursor.getColumnIndex(IDBConstants.ID);
			int callerId = cursor.getInt(id_index);
			int title_index = cursor.getColumnIndex(IDBConstants.TITLE);
			String title = cursor.getString(title_index);
			int number_index = cursor.getColumnIndex(IDBConstants.NUMBER);
			String number = cursor.getString(number_index);

			caller = new CallerInfo(callerId, title, number);
		}

		cursor.close();

		db.close();
		return caller;
	}

	// get single caller by (partial) number
	public CallerInfo getByNumber(String callingNumber) {
		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					SQLiteDatabase.OPEN_READWRITE, null);
		}
		CallerInfo caller = null;

		String rawQuery = "SELECT * FROM " + IDBConstants.CALLERS_TABLE
				+ " WHERE " + IDBConstants.NUMBER + " LIKE ?";
		// The number is bound as a parameter and wrapped in % wildcards, so any stored number
		// containing it matches; for example, 5551234 finds +15551234. If several rows match, each
		// one overwrites caller, so the last row returned wins.
		Cursor cursor = db.rawQuery(rawQuery, new String[] { "%" + callingNumber + "%" });

		while (cursor.moveToNext()) {
			int id_index = cursor.getColumnIndex(IDBConstants.ID);
			int callerId = cursor.getInt(id_index);
			int title_index = cursor.getColumnIndex(IDBConstants.TITLE);
			String title = cursor.getString(title_index);
			int number_index = cursor.getColumnIndex(IDBConstants.NUMBER);
			String number = cursor.getString(number_index);

			caller = new CallerInfo(callerId, title, number);
		}

		cursor.close();

		db.close();
		return caller;
	}

	// get all callers
	public List<CallerInfo> getAll() {
		List<CallerInfo> callers = new ArrayList<CallerInfo>();

		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					SQLiteDatabase.OPEN_READWRITE, null);
		}

		String rawQuery = "SELECT * FROM " + IDBConstants.CALLERS_TABLE;
		Cursor cursor = db.rawQuery(rawQuery, null);
		// If the table is empty, the loop does not run and an empty list is returned rather than
		// null.
		while (cursor.moveToNext()) {
			int id_index = cursor.getColumnIndex(IDBConstants.ID);
			int id = cursor.getInt(id_index);

			int title_index = cursor.getColumnIndex(IDBConstants.TITLE);
			String title = cursor.getString(title_index);

			int number_index = cursor.getColumnIndex(IDBConstants.NUMBER);
			String number = cursor.getString(number_index);

			callers.add(new CallerInfo(id, title, number));
		}

		cursor.close();

		db.close();
		return callers;
	}

	// insert log entry
	public int insertLog(String title, String number) {
		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					SQLiteDatabase.OPEN_READWRITE, null);
		}
		ContentValues initialValues = new ContentValues();

		initialValues.putNull(IDBConstants.ID);
		initialValues.put(IDBConstants.TITLE, title);
		initialValues.put(IDBConstants.NUMBER, number);
		
		Date date = new Date();
		// The date is stored as milliseconds since the epoch; getAllLogs turns it back into a
		// Date.
		initialValues.put(IDBConstants.DATE, date.getTime());
		
		int rowid_int = (int) db.insert(IDBConstants.LOGS_TABLE, null,initialValues);
		db.close();
		return rowid_int;
	}

	// delete log entry
	public void deleteLog(int id) {
		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					SQLiteDatabase.OPEN_READWRITE, null);
		}

		db.delete(IDBConstants.LOGS_TABLE, "id=" + id, null);

		db.close();
	}

	// get all log entries, newest first
	public List<BlockLogInfo> getAllLogs() {
		List<BlockLogInfo> logs = new ArrayList<BlockLogInfo>();

		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					SQLiteDatabase.OPEN_READWRITE, null);
		}

		// Sorting by DATE descending puts the most recently inserted entries first.
		String rawQuery = "SELECT * FROM " + IDBConstants.LOGS_TABLE+ " ORDER BY "+IDBConstants.DATE+" DESC";
		Cursor cursor = db.rawQuery(rawQuery, null);
		while (cursor.moveToNext()) {
			int id_index = cursor.getColumnIndex(IDBConstants.ID);
			int id = cursor.getInt(id_index);

			int title_index = cursor.getColumnIndex(IDBConstants.TITLE);
			String title = cursor.getString(title_index);

			int number_index = cursor.getColumnIndex(IDBConstants.NUMBER);
			String number = cursor.getString(number_index);

			int date_index = cursor.getColumnIndex(IDBConstants.DATE);
			long date = cursor.getLong(date_index);
			
			logs.add(new BlockLogInfo(id, title, number,new Date(date)));
		}

		cursor.close();

		db.close();
		return logs;
	}
}
