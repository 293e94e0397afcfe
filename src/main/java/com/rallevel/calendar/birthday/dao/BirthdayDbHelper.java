/*
 * Opens and versions one SQLite database, "birthdaydb", which holds a birthday table and a
 * birthday_alarm table. getDatabase builds the helper at schema version 3 on its first call and
 * keeps the writable handle in a static field, so every later caller shares that one connection.
 * On a fresh install onCreate creates both tables at their current shape. On an older install
 * onUpgrade adds the columns that later versions introduced.
 */
package com.rallevel.calendar.birthday.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;

public class BirthdayDbHelper extends SQLiteOpenHelper {
	/**
	 * Shared handle, set on the first getDatabase call and reused after that for the life of the
	 * process.
	 */
	private static SQLiteDatabase db;

	/**
	 * Private, so instances are made only inside getDatabase.
	 */
	private BirthdayDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		new SimpleDateFormat(">>>yyyy-MM-dd/HH:mm<<<");
	}
	/*
	 * 将已有记录的纪念日标记置为 0
	 */
	private void resetMemorialFlags(SQLiteDatabase sqLiteDatabase){
		// Selects every birthday row but reads only _id, then issues one single-row update per id
		// that sets is_memorial to 0. For example, three rows give three updates.
		Cursor rawCursor = sqLiteDatabase.query("birthday",
				new String[]{"_id",
						"birthdaytime",
						"islunar",
						"isignoreyear"},
				null, null, null, null, null);
		if (rawCursor != null) {
			int idIdx = rawCursor.getColumnIndex("_id");
			// On an empty table moveToFirst finds no row and isAfterLast is already true, so the
			// loop body never runs.
			rawCursor.moveToFirst();
			while (!rawCursor.isAfterLast()) {
				long id = rawCursor.getLong(idIdx);
				ContentValues values = new ContentValues();
				values.put("is_memorial", 0);
				sqLiteDatabase.update("birthday", values, "_id" + " = " + id, null);
				rawCursor.moveToNext();
			}
			rawCursor.close();
		}
	}
	public static SQLiteDatabase getDatabase(Context context) {
		// Only the first call opens the database; the context passed on later calls is not used.
		if (db == null) {
			db = new BirthdayDbHelper(context, "birthdaydb", null,
					3).getWritableDatabase();
			// Keeps the connection in rollback-journal mode rather than write-ahead logging.
			db.disableWriteAheadLogging();
		}
		return db;
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		// Both CREATE statements run in one transaction, so both tables are committed together.
		sqLiteDatabase.beginTransaction();
		sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + "birthday"
				+ " (" + "_id" + " INTEGER PRIMARY KEY,"
				+ "uuid" + " VARCHAR(60),"
				+ "name" + " VARCHAR(60),"
				+ "birthdaytime" + " INTEGER,"
				+ "islunar" + " VARCHAR(5),"
				+ "note" + " VARCHAR(200),"
				+ "syncstate" + " VARCHAR(5),"
				+ "created" + " INTEGER,"
				+ "modified" + " INTEGER,"
				+ "isignoreyear" + " INTEGER,"
				+ "ownerid" + " INTEGER,"
				+ "mobile" + " VARCHAR(20),"
				+ "sex" + " INTEGER,"
				+ "year" + " INTEGER,"
				+ "month" + " INTEGER,"
				+ "day" + " INTEGER,"
				+ "alarms" + " VARCHAR(60),"
				+ "is_memorial" + " INTEGER" + ")");
		// 定义闹铃表
		sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + "birthday_alarm"
				+ " (" + "_id" + " INTEGER PRIMARY KEY,"
				+ "birthday_id" + " INTEGER,"
				+ "alarm_id" + " INTEGER,"
				+ "before_minutes" + " INTEGER,"
				+ "birthday_uuid" + " VARCHAR(60),"
				+ "next_alarm" + " INTEGER"
				+ ")");
		sqLiteDatabase.setTransactionSuccessful();
		sqLiteDatabase.endTransaction();
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		// upgrading from version 1
		if (oldVersion == 1) {
			sqLiteDatabase.execSQL("ALTER TABLE " + "birthday"
					+ " ADD " + "is_memorial" + " INTEGER default 0 ");
			resetMemorialFlags(sqLiteDatabase);
		}
		// Versions 1 and 2 both lack alarms and birthday_uuid. Upgrading from 1 runs this block
		// after the one above; upgrading from 2 runs only this block.
		if (oldVersion < 3) {
			sqLiteDatabase.execSQL("ALTER TABLE " + "birthday"
					+ " ADD " + "alarms" + " VARCHAR(60)" + " ");
			sqLiteDatabase.execSQL("ALTER TABLE " + "birthday_alarm"
					+ " ADD " + "birthday_uuid" + " VARCHAR(60)" + " ");
		}
	}
}
