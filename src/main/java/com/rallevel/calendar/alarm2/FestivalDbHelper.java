/*
 * Opens festival.db through SQLiteOpenHelper, which calls onCreate the first time to run the asset
 * script line by line, and onUpgrade on a version change to drop festivalDetail and rebuild it.
 * openDatabase keeps the opened database in a field that getDatabase returns afterwards.
 */
package com.rallevel.calendar.alarm2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 节日库：表 festivalDetail(festival_name, festival_desc, festival_date, is_lunar)，
 * 首次打开时由 assets/festival.sql（每行一条语句）建成。
 */
public class FestivalDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "festival.db";
    private static final int DB_VERSION = 1;

    private final Context context;
    private SQLiteDatabase database;

    public FestivalDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each non-blank line is run as one statement, so a statement in the script cannot span
        // lines.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open("festival.sql"), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() > 0) {
                    db.execSQL(line);
                }
            }
        } catch (IOException e) {
            // An unreadable asset becomes a SQLiteException, which openDatabase catches and turns
            // into null.
            throw new SQLiteException("festival.sql: " + e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS festivalDetail");
        onCreate(db);
    }

    /** 打开节日库，打不开时返回 null */
    public SQLiteDatabase openDatabase() {
        try {
            database = getReadableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            database = null;
        }
        return database;
    }

    /**
     * Null until openDatabase succeeds, and null again after a failed open.
     */
    public SQLiteDatabase getDatabase() {
        return database;
    }
}
