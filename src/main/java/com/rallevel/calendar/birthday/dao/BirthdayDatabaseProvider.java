/*
 * Exposes the app's SQLite database through one content provider URI pattern, where the last path
 * segment names the table. Insert, query, update and delete each check the URI, then pass the
 * caller's selection, arguments and sort order straight to the matching SQLiteDatabase call. The
 * database handle is obtained once in onCreate and shared by all calls. Batches of operations run
 * inside a single transaction.
 */
package com.rallevel.calendar.birthday.dao;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;

public class BirthdayDatabaseProvider extends ContentProvider {

    /**
     * Maps authority/name/<segment> to code 1; any other URI gets NO_MATCH and is rejected by each
     * data method.
     */
    private static UriMatcher uriMatcher;
    private static java.util.HashMap<String, String> projectionMap;
    /**
     * Set in onCreate; every data method uses this handle.
     */
    SQLiteDatabase database;

    static {

        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The * wildcard matches any single segment, so one code covers every table name.
        uriMatcher.addURI("com.rallevel.calendar.birthday.provider.database", "name/*", 1);

        projectionMap = new HashMap<String, String>();
        projectionMap.put("_id", "_id");
    }

    @Override
    public ContentProviderResult[] applyBatch(
            ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        ContentProviderResult[] result = null;
        // super.applyBatch applies each operation, which calls back into this provider's insert,
        // update or delete on the same database. If any operation throws, setTransactionSuccessful
        // is skipped and endTransaction rolls back the whole batch.
        database.beginTransaction();

        try {
            result = super.applyBatch(operations);

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int match = uriMatcher.match(uri);
        if (match != 1) {
            throw new java.lang.IllegalArgumentException("Unknown URI " + uri);
        }

        // For .../name/birthday_alarm this yields "birthday_alarm", which is used directly as the
        // SQLite table name.
        String tableName = uri.getLastPathSegment();

        int delete = database.delete(tableName, selection, selectionArgs);

        return delete;

    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = uriMatcher.match(uri);
        if (match != 1)
            throw new java.lang.IllegalArgumentException("Unknown URI " + uri);

        String tableName = uri.getLastPathSegment();

        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, and that
        // number becomes the returned Uri text.
        long longResult = database.insert(tableName, null, values);

        // The returned Uri only carries the row id (or -1 on failure)
        Uri newUri = Uri.parse("" + longResult);
        return newUri;
    }

    @Override
    public boolean onCreate() {

        // Returning false tells the Android platform that the provider could not start.
        database = BirthdayDbHelper.getDatabase(getContext());
        if (database == null) {
            return false;
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        int match = uriMatcher.match(uri);
        if (match != 1)
            throw new java.lang.IllegalArgumentException("Unknown URI " + uri);

        String tableName = uri.getLastPathSegment();
        Cursor cursor = null;

        // groupBy and having are null. sortOrder is used as the ORDER BY clause, which is why a
        // trailing LIMIT in it takes effect.
        cursor = database.query(tableName, projection, selection,
                selectionArgs, null, null, sortOrder);

        return cursor;

    }

    @Override
    public int update(Uri uri, ContentValues contentvalues, String s,
                      String[] selctionArg) {
        int match = uriMatcher.match(uri);
        if (match != 1)
            throw new java.lang.IllegalArgumentException("Unknown URI " + uri);

        String tableName = uri.getLastPathSegment();

        return database.update(tableName, contentvalues, s, selctionArg);

    }

}
