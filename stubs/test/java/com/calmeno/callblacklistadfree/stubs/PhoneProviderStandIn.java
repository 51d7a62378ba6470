/*
 * Test stand-in for the phone's contacts, call log and SMS providers, which Robolectric lacks.
 * It keeps the rows inserted through ContentResolver.insert in SQLite, one table for each URI, and
 * answers query with the projection, selection, selection arguments and sort order it is given.
 */
package com.calmeno.callblacklistadfree.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

public class PhoneProviderStandIn extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		return true;
	}

	private static String table(Uri uri) {
		return (uri.getAuthority() + uri.getPath()).replaceAll("\\W", "_");
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table(uri) + " (" + String.join(",", values.keySet()) + ")");
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		try {
			return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
		} catch (SQLiteException noRowsInsertedYet) {
			return new MatrixCursor(projection);
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletes nothing and answers 0, where the phone's providers remove the matching rows.
		// update likewise changes nothing.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
