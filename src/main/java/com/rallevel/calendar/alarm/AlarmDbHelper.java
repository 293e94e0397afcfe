/*
 * Opens the alarm SQLite database at version 1 and creates its only table.
 */
package com.rallevel.calendar.alarm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AlarmDbHelper extends SQLiteOpenHelper
{

	public AlarmDbHelper(Context context)
	{
		super(context, "Alarm.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// AlarmStore uses the columns as: created holds the due time, modified the callback class
		// name, content the extra string.
		db.execSQL("CREATE TABLE alarm (_id TEXT PRIMARY KEY,created TEXT,modified TEXT,content TEXT )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{}

}
