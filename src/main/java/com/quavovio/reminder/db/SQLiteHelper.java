/*
 * Defines the reminder database: the names of its two tables and their columns, shared as
 * constants with ReminderDataSource, and the SQL that builds both tables. SQLiteOpenHelper opens
 * reminder.db at version 1 and calls onCreate only when that file does not yet exist, so both
 * tables are created together once.
 */
package com.quavovio.reminder.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {
		
	public static final String TABLE_REMINDERS = "reminder";
	public static final String TABLE_REMINDERS_SENT = "reminder_sent";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_COLOR = "color";
	public static final String COLUMN_ALARM = "alarm";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_PHONE_NUM = "phone_number";
	public static final String COLUMN_PHONE_NAME = "phone_name";
	public static final String COLUMN_RECURRING = "recurring";
	
	private static final String DATABASE_NAME = "reminder.db";
	/**
	 * onUpgrade is called only when this number is higher than the version stored in an existing
	 * database file.
	 */
	private static final int DATABASE_VERSION = 1;
	
	// Die SQL-Befehle, um Tabellen zu erstellen
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_REMINDERS + "(" 
			+ COLUMN_ID + " integer primary key autoincrement, "
			+ COLUMN_TITLE + " text not null, " 
			+ COLUMN_TYPE + " integer not null, "
			+ COLUMN_DESCRIPTION + " text, " 
			+ COLUMN_COLOR + " integer, " 
			+ COLUMN_ALARM + " long not null, " 
			+ COLUMN_PHONE_NUM + " text, "
			+ COLUMN_PHONE_NAME + " text, "
			+ COLUMN_RECURRING + " boolean);"; 
	
	/**
	 * Same columns in the same order as the active table, which lets addToSentTable copy fields
	 * across and lets both tables share one projection and one row reader.
	 */
	private static final String DATABASE_CREATE_SENT = "create table "
			+ TABLE_REMINDERS_SENT + "(" 
			+ COLUMN_ID + " integer primary key autoincrement, "
			+ COLUMN_TITLE + " text not null, " 
			+ COLUMN_TYPE + " integer not null, "
			+ COLUMN_DESCRIPTION + " text, " 
			+ COLUMN_COLOR + " integer, " 
			+ COLUMN_ALARM + " long not null, " 
			+ COLUMN_PHONE_NUM + " text, "
			+ COLUMN_PHONE_NAME + " text, "
			+ COLUMN_RECURRING + " boolean);"; 
	
	// Der Konstruktor: Legt zum Datenbank mit dem Namen und der Version fest.
	public SQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Both statements run inside the transaction the helper opens for onCreate, so a failure in
	 * either leaves neither table created.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
		database.execSQL(DATABASE_CREATE_SENT);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { 
	}
}
