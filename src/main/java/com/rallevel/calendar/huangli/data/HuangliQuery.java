/*
 * Looks up almanac text in the database that HuangliDbHelper prepares. Each public query creates a
 * new helper, which may copy and unzip the database, then opens the database and runs one or two
 * lookups. It closes the database and returns the text found. The result is an empty string when
 * the database cannot be opened or no row matches, and only the first matching row is used.
 */
package com.rallevel.calendar.huangli.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rallevel.calendar.weather.util.StringUtils;

public class HuangliQuery {
    /**
     * Holds only the handle for the query in progress; each method reassigns it and closes it
     * before returning.
     */
    private SQLiteDatabase database;

    /**
     * queryYiJi reads jx and gz by positions 1 and 2, so this column order must stay as it is.
     */
    private static final String[] indexColumns = {"_Date", "jx", "gz"};
    private static final String[] yjColumns = {"jx", "gz", "ji", "yi"};
    private static final String[] advicesColumns = {"AutoCode", "Code", "dayGz", "fetus"};
    private static final String[] kvColumns = {"key", "value"};

    /**
     * 从 huanglibaihua 表按 key 查询 value
     *
     * @param key 查询的键
     */
    public String queryBaihua(String key, Context context) {
        String baihua = "";

        HuangliDbHelper dbHelper = new HuangliDbHelper(context);
        this.database = dbHelper.openDatabase();

        if (this.database == null) {
            return baihua;
        }

        // An empty key skips the lookup and returns an empty string.
        if (!StringUtils.isEmpty(key)) {
            Cursor cursor = this.database.query("huanglibaihua", kvColumns, "key = ?", new String[]{key}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    baihua = cursor.getString(cursor.getColumnIndex("value"));
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        // The same handle is closed directly and then again through the helper.
        this.database.close();
        dbHelper.close();

        return baihua;
    }

    /**
     * 查询宜忌内容，格式为 "宜|忌"
     *
     * @param date 日期
     */
    public String queryYiJi(String date, Context context) {
        String yiji = "";

        HuangliDbHelper dbHelper = new HuangliDbHelper(context);

        this.database = dbHelper.openDatabase();

        if (this.database == null) {
            return yiji;
        }

        // Only the first row for the date is used, even if several match.
        Cursor cursor = this.database.query("IndexTable", indexColumns, "_Date = ?", new String[]{String.valueOf(date)}, null, null, null);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            this.database.close();
            dbHelper.close();
            return yiji;
        }

        String jx = "";
        String gz = "";
        if (cursor.moveToFirst()) {
            jx = cursor.getString(1);
            gz = cursor.getString(2);
        }
        cursor.close();

        // A second lookup finds the YJData row with the same jx and gz. If either value is empty,
        // the lookup is skipped and an empty string is returned.
        if (!StringUtils.isEmpty(jx) && !StringUtils.isEmpty(gz)) {
            Cursor cursorYj = this.database.query(
                    "YJData", yjColumns, "jx = ? AND gz = ?", new String[]{jx, gz}, null, null, null);

            if (cursorYj != null && cursorYj.getCount() > 0) {
                if (cursorYj.moveToFirst()) {
                    // Joins yi and ji with "|", so "A" and "B" give "A|B".
                    yiji = cursorYj.getString(cursorYj.getColumnIndex("yi")) + "|" + cursorYj.getString(cursorYj.getColumnIndex("ji"));
                }
            }
            if (cursorYj != null) {
                cursorYj.close();
            }
        }

        this.database.close();
        dbHelper.close();

        return yiji;
    }


    /**
     * 查询 advices 表中的 fetus 内容
     *
     * @param code  Code 列的值
     * @param dayGz 日干支
     */
    public String queryFetusAdvice(int code, String dayGz, Context context) {
        String advice = "";

        HuangliDbHelper dbHelper = new HuangliDbHelper(context);

        this.database = dbHelper.openDatabase();

        if (this.database == null) {
            return advice;
        }

        if (!StringUtils.isEmpty(dayGz)) {
            // Code is bound as text, so code 3 matches the value "3".
            Cursor cursor = this.database.query("advices", advicesColumns
                    , "Code = ? AND dayGz = ?", new String[]{String.valueOf(code), dayGz}, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    advice = cursor.getString(cursor.getColumnIndex("fetus"));
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        this.database.close();
        dbHelper.close();

        return advice;
    }

}
