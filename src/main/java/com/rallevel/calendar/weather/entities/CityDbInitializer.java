/*
 * Creates the city search database by running an SQL script from the assets, one statement per
 * non-blank line, inside a single transaction. Nothing is done when the file exists and the stored
 * version is already at least CITY_DB_VERSION. The version is saved only after the transaction is
 * marked successful, so a failed build leaves the old version and the next call builds again.
 */
package com.rallevel.calendar.weather.entities;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.rallevel.calendar.weather.location.WeatherPrefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Builds the city search database databases/weathercity_tmp from the asset weathercity.sql (one
 * statement a line), once per CITY_DB_VERSION.
 */
public class CityDbInitializer {
    public static final String DB_NAME = "weathercity_tmp";
    /**
     * Raising this makes the next initCityDatabase call rebuild the file.
     */
    private static final int CITY_DB_VERSION = 1;

    /**
     * Synchronized on the class so two callers cannot delete and rebuild the file at the same
     * time.
     */
    public static synchronized void initCityDatabase(Context context) {
        WeatherPrefs prefs = new WeatherPrefs(context);
        File dbFile = context.getDatabasePath(DB_NAME);
        if (dbFile.isFile() && prefs.getSearchCityVersion() >= CITY_DB_VERSION) {
            return;
        }
        // Any older or partial file is removed first, so the script's statements run against an
        // empty database.
        SQLiteDatabase.deleteDatabase(dbFile);
        dbFile.getParentFile().mkdirs();
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open("weathercity.sql"), "UTF-8"));
            db.beginTransaction();
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() > 0) {
                    db.execSQL(line);
                }
            }
            reader.close();
            db.setTransactionSuccessful();
            db.endTransaction();
            prefs.setSearchCityVersion(CITY_DB_VERSION);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
}
