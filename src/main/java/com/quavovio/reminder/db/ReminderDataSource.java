/*
 * Wraps the app's SQLite database for reminders, turning rows of the active table and the sent
 * table into Reminder objects and back. A SQLiteHelper built in the constructor supplies the
 * database, and open must fetch it before any other method runs, because every query, insert,
 * update and delete goes through the database field. All reads select the allColumns projection
 * and pass each row to cursorToReminder, so the order of that array and the cursor indexes there
 * must match. Updates each target one row of the active table by its _id.
 */
package com.quavovio.reminder.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quavovio.reminder.Reminder;

import java.util.ArrayList;
import java.util.List;

public class ReminderDataSource {
	
	// Datenbank & dbHelper
	private SQLiteDatabase database;
	private SQLiteHelper dbHelper;
	/**
	 * Projection used by every query; cursorToReminder reads by position, so index 0 is _id, 5 is
	 * alarm and 8 is recurring, and the two must be reordered together.
	 */
	private String[] allColumns = { SQLiteHelper.COLUMN_ID,
									SQLiteHelper.COLUMN_TITLE,
									SQLiteHelper.COLUMN_TYPE,
									SQLiteHelper.COLUMN_DESCRIPTION,
									SQLiteHelper.COLUMN_COLOR,
									SQLiteHelper.COLUMN_ALARM,
									SQLiteHelper.COLUMN_PHONE_NUM,
									SQLiteHelper.COLUMN_PHONE_NAME,
									SQLiteHelper.COLUMN_RECURRING,
									};
	
	public ReminderDataSource(Context context) {
	    dbHelper = new SQLiteHelper(context);
	}
	
	/**
	 * Must run before any other data method; until then database is null and each call on it
	 * throws a NullPointerException.
	 */
	public void open() throws SQLException {
	    database = dbHelper.getWritableDatabase();
	}
	
	/**
	 * Closes the database the helper opened; the database field still refers to it, so open has to
	 * run again before further use.
	 */
	public void close() {
	    dbHelper.close();
	}
	
	/**
	 * Inserts one row into the active table and reads it back by the new _id, so the returned
	 * Reminder carries the id SQLite assigned. The Boolean recurring is bound as 1 or 0, which
	 * cursorToReminder turns back into a boolean.
	 */
	public Reminder createReminder(String title, int type, String description, int color, long alarm, String phoneNum, String phoneName, Boolean recurring) {
	    ContentValues values = new ContentValues();
	    values.put(SQLiteHelper.COLUMN_TITLE, title);
	    values.put(SQLiteHelper.COLUMN_TYPE, type);
	    values.put(SQLiteHelper.COLUMN_DESCRIPTION, description);
	    values.put(SQLiteHelper.COLUMN_COLOR, color);
	    values.put(SQLiteHelper.COLUMN_ALARM, alarm);
	    values.put(SQLiteHelper.COLUMN_PHONE_NUM, phoneNum);
	    values.put(SQLiteHelper.COLUMN_PHONE_NAME, phoneName);
	    values.put(SQLiteHelper.COLUMN_RECURRING, recurring);
	    Log.d("CursorDebug", title+" / "+alarm);
	    // insert returns -1 when the row cannot be written, for example when a null title breaks
	    // the not-null constraint, and the query below then finds no row.
	    long insertId = database.insert(SQLiteHelper.TABLE_REMINDERS, null,
	        values);
	    Cursor cursor = database.query(SQLiteHelper.TABLE_REMINDERS,
	        allColumns, SQLiteHelper.COLUMN_ID + " = " + insertId, null,
	        null, null, null);
	    cursor.moveToFirst();
	    Reminder newReminder = cursorToReminder(cursor);
	    cursor.close();
	    return newReminder;
	 }
	
	 /**
	  * No ORDER BY is passed, so rows come in whatever order SQLite returns them. On an empty
	  * table moveToFirst leaves the cursor after the last row, the loop never runs and an empty
	  * list is returned.
	  */
	 public List<Reminder> getAllRemindersSortedBySubmitted() {
		 List<Reminder> reminders = new ArrayList<Reminder>();
		 Cursor cursor = database.query(SQLiteHelper.TABLE_REMINDERS,
				 allColumns, null, null, null, null, null);
		 cursor.moveToFirst();
		 
		 while (!cursor.isAfterLast()) {
			 Reminder reminder = cursorToReminder(cursor);
			 reminders.add(reminder);
			 cursor.moveToNext();
		 }
		 cursor.close();
		 return reminders;
	 }
	
	 /**
	  * Same walk as above, but ordered by alarm ascending, so the earliest alarm time comes first.
	  */
	 public List<Reminder> getAllRemindersSortedByTime() {
		 List<Reminder> reminders = new ArrayList<Reminder>();
		 Cursor cursor = database.query(SQLiteHelper.TABLE_REMINDERS,
				 allColumns, null, null, null, null, SQLiteHelper.COLUMN_ALARM + " ASC");
		 cursor.moveToFirst();
		 
		 while (!cursor.isAfterLast()) {
			 Reminder reminder = cursorToReminder(cursor);
			 reminders.add(reminder);
			 cursor.moveToNext();
		 }
		 cursor.close();
		 return reminders;
	 }
	 
	 /**
	  * Only the id of the passed object is used; an id with no matching row deletes nothing.
	  */
	 public void deleteReminder(Reminder reminder) {
		 long id = reminder.getId();
		 System.out.println("Reminder deleted with id: " + id);
		 database.delete(SQLiteHelper.TABLE_REMINDERS, SQLiteHelper.COLUMN_ID + " = " + id, null);
	 }
	 
	 /**
	  * Reads the sent table, latest alarm first; the shared projection works because both tables
	  * are created with identical columns.
	  */
	 public List<Reminder> getAllSentReminders() {
		 List<Reminder> reminders = new ArrayList<Reminder>();
		 Cursor cursor = database.query(SQLiteHelper.TABLE_REMINDERS_SENT,
				 allColumns, null, null, null, null, SQLiteHelper.COLUMN_ALARM + " DESC");
		 cursor.moveToFirst();
		 
		 while (!cursor.isAfterLast()) {
			 Reminder reminder = cursorToReminder(cursor);
			 reminders.add(reminder);
			 cursor.moveToNext();
		 }
		 cursor.close();
		 return reminders;
	 }
	 
	 /**
	  * Same as deleteReminder, but for the sent table.
	  */
	 public void deleteSentReminder(Reminder reminder) {
		 long id = reminder.getId();
		 System.out.println("Reminder deleted with id: " + id);
		 database.delete(SQLiteHelper.TABLE_REMINDERS_SENT, SQLiteHelper.COLUMN_ID + " = " + id, null);
	 }
	 
	 /**
	  * Loads every active reminder and scans for the id, returning null when none matches; since
	  * _id is the primary key, at most one row can match.
	  */
	 public Reminder getReminder(long id) {
		 Reminder returnReminder = null;
		 List<Reminder> reminders = getAllRemindersSortedBySubmitted();
		 for (int x = 0; x < reminders.size(); x++) {
			 if (reminders.get(x).getId() == id) returnReminder = reminders.get(x); 
		 }
		 return returnReminder;
	 }
	 
	 /**
	  * Copies the reminder's fields into the sent table as a new row; the _id is not copied, so
	  * the sent row gets its own id from that table's autoincrement sequence.
	  */
	 public void addToSentTable(Reminder reminder) {
	 	ContentValues values = new ContentValues();
	 	values.put(SQLiteHelper.COLUMN_TITLE, reminder.getTitle());
	    values.put(SQLiteHelper.COLUMN_TYPE, reminder.getType());
	    values.put(SQLiteHelper.COLUMN_DESCRIPTION, reminder.getDescription());
	    values.put(SQLiteHelper.COLUMN_COLOR, reminder.getColor());
	    values.put(SQLiteHelper.COLUMN_ALARM, reminder.getAlarm());
	    values.put(SQLiteHelper.COLUMN_PHONE_NUM, reminder.getPhoneNumber());
	    values.put(SQLiteHelper.COLUMN_PHONE_NAME, reminder.getPhoneName());
	    values.put(SQLiteHelper.COLUMN_RECURRING, reminder.getRecurring());
	    long insertId = database.insert(SQLiteHelper.TABLE_REMINDERS_SENT, null, values);
	    Cursor cursor = database.query(SQLiteHelper.TABLE_REMINDERS_SENT,
		   allColumns, SQLiteHelper.COLUMN_ID + " = " + insertId, null,
		   null, null, null);
	    cursor.moveToFirst();
		cursorToReminder(cursor);
	    cursor.close();
	}
	 
	 
	 /**
	  * Each update method below builds a where clause on _id and rewrites one column of the active
	  * table; an id that matches no row changes nothing.
	  */
	 public void updateAlarm(long id, long time) {
		 String strFilter = SQLiteHelper.COLUMN_ID + " = " +  id;
		 ContentValues args = new ContentValues();
		 args.put(SQLiteHelper.COLUMN_ALARM, time);
		 database.update(SQLiteHelper.TABLE_REMINDERS, args, strFilter, null);
	 }
	 
	 
	 public void updateTitle(long id, String title) {
		 String strFilter = SQLiteHelper.COLUMN_ID + " = " +  id;
		 ContentValues args = new ContentValues();
		 args.put(SQLiteHelper.COLUMN_TITLE, title);
		 database.update(SQLiteHelper.TABLE_REMINDERS, args, strFilter, null);
	 }
	 
	 public void updateDescription(long id, String description) {
		 String strFilter = SQLiteHelper.COLUMN_ID + " = " +  id;
		 ContentValues args = new ContentValues();
		 args.put(SQLiteHelper.COLUMN_DESCRIPTION, description);
		 database.update(SQLiteHelper.TABLE_REMINDERS, args, strFilter, null);
	 }
	 
	 public void updateRecurring(long id, boolean recurring) {
		 String strFilter = SQLiteHelper.COLUMN_ID + " = " +  id;
		 ContentValues args = new ContentValues();
		 args.put(SQLiteHelper.COLUMN_RECURRING, recurring);
		 database.update(SQLiteHelper.TABLE_REMINDERS, args, strFilter, null);
	 }
	 
	 public void updatePhoneNumber(long id, String phone_number) {
		 String strFilter = SQLiteHelper.COLUMN_ID + " = " +  id;
		 ContentValues args = new ContentValues();
		 args.put(SQLiteHelper.COLUMN_PHONE_NUM, phone_number);
		 database.update(SQLiteHelper.TABLE_REMINDERS, args, strFilter, null);
	 }
	 
	 /**
	  * Writes the fixed type value 2 to the row; changeToSelfReminder below writes 1.
	  */
	 public void changeToSMSReminder(long id) {
		 String strFilter = SQLiteHelper.COLUMN_ID + " = " +  id;
		 ContentValues args = new ContentValues();
		 args.put(SQLiteHelper.COLUMN_TYPE, 2);
		 database.update(SQLiteHelper.TABLE_REMINDERS, args, strFilter, null);
	 }
	 
	 public void changeToSelfReminder(long id) {
		 String strFilter = SQLiteHelper.COLUMN_ID + " = " +  id;
		 ContentValues args = new ContentValues();
		 args.put(SQLiteHelper.COLUMN_TYPE, 1);
		 database.update(SQLiteHelper.TABLE_REMINDERS, args, strFilter, null);
	 }
	 
	 /**
	  * Clears the contact name by storing an empty string rather than null.
	  */
	 public void removePhoneName(long id) {
		 String strFilter = SQLiteHelper.COLUMN_ID + " = " +  id;
		 ContentValues args = new ContentValues();
		 args.put(SQLiteHelper.COLUMN_PHONE_NAME, "");
		 database.update(SQLiteHelper.TABLE_REMINDERS, args, strFilter, null);
	 }
	 
	 /**
	  * Reads columns by position, which relies on the allColumns order; recurring comes back true
	  * for any stored value above zero, so the 1 written for true maps back to true and 0 to
	  * false.
	  */
	 private Reminder cursorToReminder(Cursor cursor) {
		 Reminder reminder = new Reminder();
		 reminder.setId(cursor.getLong(0));
		 reminder.setTitle(cursor.getString(1));
		 reminder.setType(cursor.getInt(2));
		 reminder.setDescription(cursor.getString(3));
		 reminder.setColor(cursor.getInt(4));
		 reminder.setAlarm(cursor.getLong(5));
		 reminder.setPhoneNumber(cursor.getString(6));
		 reminder.setPhoneName(cursor.getString(7));
		 reminder.setRecurring(cursor.getInt(8) > 0);
		 return reminder;
	 }
}
