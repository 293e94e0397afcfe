/*
 * Gives content-resolver access to the schedule SQLite database, using each uri's last path
 * segment as the table name and passing the other arguments straight to the matching
 * SQLiteDatabase call. onCreate opens one writable connection with write-ahead logging off, and
 * every later call shares it. When a single call throws SQLiteException, the helper's onCreate
 * runs on the open database and the call returns its default instead of the error.
 */
package com.rallevel.calendar.scheduledata.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.rallevel.calendar.scheduledata.database.ScheduleDatabaseHelper;

import java.util.ArrayList;

/**
 * Exposes the schedule database; the table is taken from the last path segment of the uri.
 */
public class DatabaseProvider extends ContentProvider {

    /**
     * Opened once in onCreate and shared by every call. It stays null if opening failed, and
     * every call then returns its default.
     */
    SQLiteDatabase database;

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        ContentProviderResult[] results;
        if (database == null) {
            return super.applyBatch(operations);
        }
        // The base class runs each operation through this provider's own insert, update and
        // delete, so they all land in this one transaction. An OperationApplicationException skips
        // setTransactionSuccessful, and endTransaction then rolls the whole batch back.
        // SQLiteExceptions that those methods catch themselves do not end the batch.
        database.beginTransaction();
        try {
            results = super.applyBatch(operations);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return results;
    }

    @Override
    public int delete(Uri uri, String arg1, String[] arg2) {
        int t = 0;
        String tableName = uri.getLastPathSegment();
        if (database == null) {
            return t;
        }
        try {
            // Returns the number of rows removed; a null arg1 removes every row of the table.
            t = database.delete(tableName, arg1, arg2);
        } catch (SQLiteException e) {
            e.printStackTrace();
            // The helper's onCreate runs on the already open connection; the failed delete is not
            // retried, so 0 is still returned.
            ScheduleDatabaseHelper dbHelper = new ScheduleDatabaseHelper(getContext());
            dbHelper.onCreate(database);
        }
        return t;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }


    @Override
    public Uri insert(Uri uri, ContentValues arg1) {
        String tableName = uri.getLastPathSegment();
        long id = 0;
        if (database != null) {
            try {
                // SQLiteDatabase.insert reports its own failures as -1 rather than throwing, so
                // the id stays 0 only when an exception reaches this catch.
                id = database.insert(tableName, null, arg1);
            } catch (SQLiteException e) {
                e.printStackTrace();
                ScheduleDatabaseHelper dbHelper = new ScheduleDatabaseHelper(getContext());
                dbHelper.onCreate(database);
            }
        }
        // The row id becomes a bare relative uri: id 42 gives "42", not a uri under the provider's
        // path.
        return Uri.parse("" + id);
    }


    @Override
    public boolean onCreate() {
        try {
            database = new ScheduleDatabaseHelper(getContext())
                    .getWritableDatabase();
            if (database != null) {
                database.disableWriteAheadLogging();
                return true;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selection_array, String sort_condition) {
        if (database != null) {
            String tableName = uri.getLastPathSegment();
            Cursor cursor = null;
            try {
                // No grouping or having clause is applied; on an exception the cursor stays null.
                cursor = database.query(tableName, projection, selection,
                        selection_array, null, null, sort_condition);
            } catch (SQLiteException e) {
                e.printStackTrace();
                ScheduleDatabaseHelper dbHelper = new ScheduleDatabaseHelper(getContext());
                dbHelper.onCreate(database);
            }

            return cursor;
        } else {
            return null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selection_array) {
        String tableName = uri.getLastPathSegment();
        int t = 0;
        if (database == null) {
            return t;
        }
        try {
            t = database.update(tableName, values, selection, selection_array);
        } catch (SQLiteException e) {
            e.printStackTrace();
            ScheduleDatabaseHelper dbHelper = new ScheduleDatabaseHelper(getContext());
            dbHelper.onCreate(database);
        }
        return t;
    }
}
