/*
 * Exposes the alarm table through ContentProvider calls; the URI argument is ignored and every
 * operation runs on one database opened in onCreate. Selections and values pass straight to
 * SQLiteDatabase. On SQLiteException each operation logs it, hands the database to
 * ScheduleDatabaseHelper.onCreate, and returns an empty result: 0 rows, a null cursor or a URI of
 * 0.
 */
package com.rallevel.calendar.alarm;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.rallevel.calendar.scheduledata.database.ScheduleDatabaseHelper;

public class MixedAlarmContentProvider extends ContentProvider
{
	String tableName = "alarm";
	SQLiteDatabase db;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		try
		{
			return db.delete(tableName, selection, selectionArgs);
		}
		catch (SQLiteException e)
		{
			e.printStackTrace();
			new ScheduleDatabaseHelper(getContext()).onCreate(db);
		}
		return 0;
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		try
		{
			long id = db.insert(tableName, null, values);
			// The returned URI is just the row id as text, -1 when SQLite reports a failed insert.
			return Uri.parse(id + "");
		}
		catch (SQLiteException e)
		{
			e.printStackTrace();
			new ScheduleDatabaseHelper(getContext()).onCreate(db);
		}
		return Uri.parse(0 + "");
	}

	@Override
	public boolean onCreate()
	{
		try
		{
			// If the database cannot be opened, false is returned to report that the provider
			// failed to start.
			db = new AlarmDbHelper(getContext()).getWritableDatabase();
			if (db != null)
			{
				db.disableWriteAheadLogging();
				return true;
			}
		}
		catch (android.database.sqlite.SQLiteException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder)
	{
		try
		{
			return db.query(tableName, projection, selection, selectionArgs,
					null, null, sortOrder);
		}
		catch (SQLiteException e)
		{
			e.printStackTrace();
			new ScheduleDatabaseHelper(getContext()).onCreate(db);
		}
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs)
	{
		try
		{
			return db.update(tableName, values, selection, selectionArgs);
		}
		catch (SQLiteException e)
		{
			e.printStackTrace();
			new ScheduleDatabaseHelper(getContext()).onCreate(db);
		}
		return 0;
	}

}
