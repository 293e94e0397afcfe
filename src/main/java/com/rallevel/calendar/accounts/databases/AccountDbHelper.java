/*
 * Creates and upgrades the SQLite database behind the account content provider, which holds one
 * account table with a column for each stored Account field. Android's SQLiteOpenHelper calls
 * onCreate when the file is first made and onUpgrade when the version on disk is lower than the
 * one given to the constructor.
 */
package com.rallevel.calendar.accounts.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class AccountDbHelper extends SQLiteOpenHelper {
    public AccountDbHelper(Context context) {
        // Version 2; raising this number makes the framework call onUpgrade with the old number on
        // databases that already exist.
        super(context, "ddnAccount", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The if-not-exists clause lets this run again on an existing database without error,
        // which AccountProvider does after a failed statement; column defaults apply whenever an
        // insert leaves a column out.
        String sql = "create table if not exists " + "account" + " ( _id integer primary key autoincrement, memberId text default null, memberName text default null"
                + ", nickname text default null, password text default null" + ", email text default null, mobile text default null, loginType text default null" +
                ", iconUrl text default null, removeAdDay text default null" +
                ", qqOpenId text default null, qqName text default null, qqbind text default null" +
                ", wxOpenId text default null, wxName text default null, wxbind text default null" +
                ", accessToken text default null, tokenType text default null" +
                ", expiresIn integer default 0, loginTime integer default 0" +
                ", scope text default null, sex integer default 2" +
                ", modifiedAccount integer default 0" +
                ", emptyPwd integer default 1" +
                ", newCreated integer default 0" +
                ", themeIds text default null" +
                ", extension text default null" +
                " );";
        sqLiteDatabase.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Only a version-1 database is altered, by adding the extension column that a fresh
        // version-2 table already has; a failed ALTER is printed and the upgrade still completes.
        if (oldVersion == 1) {
            try {
                String sql = "ALTER TABLE " + "account" + " ADD extension text default null; ";
                sqLiteDatabase.execSQL(sql);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }
}
