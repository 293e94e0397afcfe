/*
 * Searches the city table of the local SQLite file built by CityDbInitializer and returns matches
 * as TextRecord objects. Each public search only builds a WHERE clause and its arguments. query
 * opens the file read-only, reads at most 50 rows and closes it again, so no connection outlives a
 * call. queryCity tries the names from most to least specific and stops at the first that matches.
 */
package com.rallevel.calendar.weather.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rallevel.calendar.weather.entities.CityDbInitializer;
import com.rallevel.calendar.weather.entities.TextRecord;
import com.rallevel.calendar.weather.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the city database (see CityDbInitializer). Each record: key = city id, value = city name,
 * extra = province. A missing database gives empty lists.
 */
public class CityLookup {

    public List<TextRecord> findByName(Context context, String name) {
        // Substring match, so a name matches wherever the text occurs in it; % or _ in the input
        // act as wildcards.
        return query(context, "name LIKE ?", new String[]{"%" + name + "%"});
    }

    public List<TextRecord> findByLetters(Context context, String letters) {
        // Lower-cased prefix match, tried against both the pinyin and py columns.
        String q = letters.toLowerCase() + "%";
        return query(context, "pinyin LIKE ? OR py LIKE ?", new String[]{q, q});
    }

    /**
     * The city of a located place: the district by its name (with or without its 区/县/市
     * suffix) first, then the city, within the province when one is given.
     */
    public List<TextRecord> queryCity(Context context, String province, String city, String district) {
        String prov = province == null ? "" : province;
        // Order of preference: the district, the district without its suffix, the city, then the
        // city without its suffix; null or empty entries are skipped.
        String[] names = {district, strip(district), city, strip(city)};
        for (String name : names) {
            if (StringUtils.isEmpty(name)) {
                continue;
            }
            // Matches when the given province text starts with the stored province, so a shorter
            // stored province name still matches a longer located one.
            List<TextRecord> result = query(context, "name = ? AND ? LIKE province || '%'", new String[]{name, prov});
            if (result.isEmpty()) {
                // Runs only after the first query fails and matches only when no province was
                // given, then accepting the name in any province.
                result = query(context, "name = ? AND ? = ''", new String[]{name, prov});
            }
            if (!result.isEmpty()) {
                return result;
            }
        }
        return new ArrayList<TextRecord>();
    }

    private static String strip(String name) {
        // The length check keeps two-character names whole, so stripping never leaves a single
        // character; e.g. 朝阳区 becomes 朝阳 but 城区 stays.
        if (name != null && name.length() > 2 && (name.endsWith("市") || name.endsWith("区") || name.endsWith("县"))) {
            return name.substring(0, name.length() - 1);
        }
        return name;
    }

    private List<TextRecord> query(Context context, String where, String[] args) {
        List<TextRecord> result = new ArrayList<TextRecord>();
        File dbFile = context.getDatabasePath(CityDbInitializer.DB_NAME);
        // A missing file returns the empty list before openDatabase is tried.
        if (!dbFile.isFile()) {
            return result;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            // The columns are read back by index in this order (id, name, province), and the "50"
            // argument limits the rows.
            cursor = db.query("city", new String[]{"id", "name", "province"}, where, args, null, null, null, "50");
            while (cursor.moveToNext()) {
                TextRecord record = new TextRecord();
                record.setKey(cursor.getString(0));
                record.setValue(cursor.getString(1));
                record.setExtra(cursor.getString(2));
                result.add(record);
            }
        } catch (Exception e) {
            // Errors are only logged; the rows read so far are still returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return result;
    }
}
