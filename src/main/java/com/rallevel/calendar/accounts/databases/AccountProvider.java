/*
 * Serves the account table through Android's ContentProvider interface, using one writable
 * database opened in onCreate and shared by all calls. Each query, insert, update and delete first
 * maps the URI to the table name and returns an empty default (null cursor, id 0, zero rows) for
 * any other URI. A SQLiteException is printed and followed by rerunning AccountDbHelper.onCreate
 * on the same database, so a missing table is recreated for later calls. applyBatch runs the
 * framework's per-operation dispatch inside one transaction.
 */
package com.rallevel.calendar.accounts.databases;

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

    private static final String ACCOUNT_TABLE = "account";

    /**
     * Opened in onCreate and used by every method; stays null if opening threw.
     */
    SQLiteDatabase database;

    /**
     * Accepts only a URI whose last path segment is exactly "account"; one ending in /account/5
     * yields "5" and maps to null.
     */
    private static String tableName(Uri uri) {
        String name = uri.getLastPathSegment();
        return ACCOUNT_TABLE.equals(name) ? ACCOUNT_TABLE : null;
    }

    @Override
    public boolean onCreate() {
        try {
            AccountDbHelper accountDbHelper = new AccountDbHelper(getContext());
            database = accountDbHelper.getWritableDatabase();
            if (database != null) {
                // Takes the connection off write-ahead logging; onCreate reports success only when
                // a database was obtained.
                database.disableWriteAheadLogging();
                return true;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] columns, String conditions, String[] args, String orderBy) {
        String accountName = tableName(uri);
        Cursor cursor = null;
        if (accountName == null) {
            return cursor;
        }
        try {
            cursor = database.query(accountName, columns, conditions, args, null, null, orderBy);
        } catch (SQLiteException e) {
            e.printStackTrace();
            AccountDbHelper tempDbHelper = new AccountDbHelper(getContext());
            // Rebuilds the table if it is missing; this call still returns a null cursor, so the
            // caller has to query again.
            tempDbHelper.onCreate(database);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        String accountName = tableName(uri);
        long id = 0;
        if (accountName == null) {
            // The returned URI is just the row id as text: "0" for a rejected URI, "-1" when
            // SQLiteDatabase.insert fails without throwing, or "7" for new row 7.
            return Uri.parse(id + "");
        }

        try {
            id = database.insert(accountName, null, contentValues);
        } catch (SQLiteException e) {
            e.printStackTrace();
            AccountDbHelper tempDbHelper = new AccountDbHelper(getContext());
            tempDbHelper.onCreate(database);
        }
        return Uri.parse(id + "");
    }

    @Override
    public int delete(Uri uri, String conditions, String[] args) {
        String accountName = tableName(uri);
        int affectedRows = 0;
        if (accountName == null) {
            return affectedRows;
        }
        try {
            // Null conditions delete every row in the table.
            affectedRows = database.delete(accountName, conditions, args);
        } catch (SQLiteException e) {
            e.printStackTrace();
            AccountDbHelper tempDbHelper = new AccountDbHelper(getContext());
            tempDbHelper.onCreate(database);
        }
        return affectedRows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String accountName = tableName(uri);
        int affectedRows = 0;
        if (accountName == null) {
            return affectedRows;
        }
        try {
            affectedRows = database.update(accountName, values, selection, selectionArgs);
        } catch (SQLiteException e) {
            e.printStackTrace();
            AccountDbHelper tempDbHelper = new AccountDbHelper(getContext());
            tempDbHelper.onCreate(database);
        }
        return affectedRows;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // super.applyBatch calls this provider's insert, update and delete in turn on the same
        // connection, so they share this transaction; a SQLiteException inside one of them is
        // caught there and does not stop the batch, while an exception escaping super.applyBatch
        // skips setTransactionSuccessful and endTransaction rolls back.
        database.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            database.setTransactionSuccessful();
            return results;
        } finally {
            database.endTransaction();
        }
    }
}
