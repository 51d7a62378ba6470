/*
 * Holds the database file name, the table and column names, and the CREATE TABLE statements that
 * DBHelper runs on construction. Both tables share the id, title and number columns; the logs
 * table adds a date column that holds epoch milliseconds.
 */
package com.calmeno.callblacklistadfree.db;

public class IDBConstants {
	public static final String DATABASE_NAME = "CALLBLOCKLIST_DATABASE";
	public static final String CALLERS_TABLE = "CALLERS_TABLE";
	public static final String LOGS_TABLE = "LOGS_TABLE";
	public static final String ID = "id";
	public static final String TITLE = "title";
	public static final String NUMBER = "number";
	public static final String DATE = "date";
	
	
	
	public static String CREATE_CALLERS_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ CALLERS_TABLE + "( " + ID + " INTEGER PRIMARY KEY," + TITLE + " TEXT," + NUMBER + " TEXT)";
	
	public static String CREATE_LOGS_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ LOGS_TABLE + "( " + ID + " INTEGER PRIMARY KEY," + TITLE + " TEXT," + NUMBER + " TEXT,"+DATE+" LONG)";
	
}
