/*
 * Exposes one SQLite database through ContentProvider calls, using the URI's last path segment as
 * the table name. onCreate opens the writable database, and insert, update, delete and query run
 * directly against it. On SQLiteException each of them reruns DatabaseHelper.onCreate on the open
 * database and returns a zero or null result instead of throwing. applyBatch wraps all operations
 * in one transaction and uses a per-thread flag, set by the write methods, to roll the whole batch
 * back when any of them failed.
 */
package com.teltenex.accounts.databases;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import java.util.ArrayList;

public class AccountProvider extends ContentProvider {

    SQLiteDatabase database;

    /**
     * Kept per thread so batches running on different binder threads do not see each other's
     * failure flag.
     */
    private final ThreadLocal<Boolean> batchFailed = new ThreadLocal<>();

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        database.beginTransaction();
        batchFailed.set(false);
        try {
            ContentProviderResult[] result = super.applyBatch(operations);
            // The write methods swallow their exceptions, so super.applyBatch returns normally and
            // this flag is the only sign of failure. Throwing skips setTransactionSuccessful, so
            // endTransaction rolls back every operation in the batch.
            if (Boolean.TRUE.equals(batchFailed.get())) {
                throw new OperationApplicationException("Batch operation failed");
            }
            database.setTransactionSuccessful();
            return result;
        } finally {
            batchFailed.remove();
            database.endTransaction();
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        int rows = 0;
        // A URI ending in /accounts, for example, targets the table accounts.
        final String table = uri.getLastPathSegment();
        try {
            rows = database.delete(table, where, selectionArgs);
        } catch (SQLiteException e) {
            e.printStackTrace();
            batchFailed.set(true);
            // After a failure the helper's schema creation runs on the same database, and 0 rows
            // is reported.
            new DatabaseHelper(getContext()).onCreate(database);
        }
        return rows;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = 0;
        String table = uri.getLastPathSegment();
        try {
            id = database.insert(table, null, values);
        } catch (SQLiteException e) {
            e.printStackTrace();
            batchFailed.set(true);
            new DatabaseHelper(getContext()).onCreate(database);
        }
        // The returned Uri holds only the row id as text: -1 when SQLiteDatabase.insert fails
        // quietly, 0 after a caught exception.
        return Uri.parse("" + id);
    }

    @Override
    public boolean onCreate() {
        try {
            database = new DatabaseHelper(getContext()).getWritableDatabase();
            if (database != null) {
                database.disableWriteAheadLogging();
                return true;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        // Returning false tells Android the provider could not start.
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = uri.getLastPathSegment();
        // 这里需要处理异常不能crash
        Cursor cursor = null;
        try {
            cursor = database.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        } catch (SQLiteException e) {
            e.printStackTrace();
            // Query failures do not set the batch flag; the caller gets a null cursor.
            new DatabaseHelper(getContext()).onCreate(database);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int cnt = 0;
        String table = uri.getLastPathSegment();
        try {
            cnt = database.update(table, values, selection, selectionArgs);
        } catch (SQLiteException e) {
            e.printStackTrace();
            batchFailed.set(true);
            new DatabaseHelper(getContext()).onCreate(database);
        }
        return cnt;
    }

}
