/*
 * Reads dated events from the Android contacts provider and pairs them with contact names. Three
 * queries each build a map from raw contact id to date string: one for birthday events, one for
 * "other" events and one for a vendor lunar-birthday type. loadBirthdayList then walks every name
 * row, ordered by raw contact id, and emits {name, date, flag} for each map holding that id.
 * Birthdays get "S" and the other two kinds get "L", so one contact can yield several rows. The
 * single instance keeps the ContentResolver of the first Context passed in.
 */
package com.rallevel.calendar.birthday;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactBirthdayReader {

    private ContentResolver resolver;

    private static ContactBirthdayReader instance;

    private Map<Integer, String> queryBirthdays() {
        // Keyed by raw contact id, so when a contact has several rows of this event type only the
        // last one read is kept; the other two maps behave the same way.
        Map<Integer, String> rawIdBirthDayMap = new HashMap<Integer, String>();
        Uri uri = ContactsContract.Data.CONTENT_URI;
        // A null projection returns all columns, and each column is then located by name.
        String[] projection = null;
        String selection = "mimetype='vnd.android.cursor.item/contact_event' and data2='3'";// TYPE_BIRTHDAY
        Cursor cursor = resolver.query(uri, projection, selection, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int raw_contact_id = cursor.getInt(cursor.getColumnIndex("raw_contact_id"));
                String birthday = cursor.getString(cursor.getColumnIndex("data1"));
                // Null or empty dates are dropped so they never reach the parser.
                if (birthday != null && !birthday.equals("")) {
                    rawIdBirthDayMap.put(raw_contact_id, birthday);
                }
            }
            cursor.close();
        }
        return rawIdBirthDayMap;
    }

    private Map<Integer, String> queryOtherEvents() {
        Map<Integer, String> rawIdBirthDayMap = new HashMap<Integer, String>();
        Uri uri = ContactsContract.Data.CONTENT_URI;
        String[] projection = null;
        // Events of this type are passed on as lunar ("L") by loadBirthdayList.
        String selection = "mimetype='vnd.android.cursor.item/contact_event' and data2='2'";// TYPE_OTHER
        Cursor cursor = resolver.query(uri, projection, selection, null, null);
        if (cursor != null) {

            while (cursor.moveToNext()) {
                int raw_contact_id = cursor.getInt(cursor.getColumnIndex("raw_contact_id"));
                String birthday = cursor.getString(cursor.getColumnIndex("data1"));
                if (birthday != null && !birthday.equals("")) {
                    rawIdBirthDayMap.put(raw_contact_id, birthday);
                }
            }
            cursor.close();
        }
        return rawIdBirthDayMap;
    }

    private Map<Integer, String> queryLunarBirthdays() {
        Map<Integer, String> rawIdBirthDayMap = new HashMap<Integer, String>();
        Uri uri = ContactsContract.Data.CONTENT_URI;
        String[] projection = null;
        // MIUI lunar birthday field
        String selection = "mimetype='vnd.com.miui.cursor.item/lunarBirthday' and data2='0'";
        Cursor cursor = resolver.query(uri, projection, selection, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int raw_contact_id = cursor.getInt(cursor.getColumnIndex("raw_contact_id"));
                String birthday = cursor.getString(cursor.getColumnIndex("data1"));
                if (birthday == null || birthday.equals("")) {
                    continue;
                }
                rawIdBirthDayMap.put(raw_contact_id, birthday);
            }
            cursor.close();
        }
        return rawIdBirthDayMap;
    }


    private ContactBirthdayReader(Context context) {
        resolver = context.getContentResolver();
    }

    /**
     * Created on the first call; contexts passed to later calls are ignored.
     */
    public static ContactBirthdayReader getInstance(Context context) {
        if (instance == null) {
            instance = new ContactBirthdayReader(context);
        }
        return instance;
    }

    private String truncateName(String name) {
        // Caps names at 50 characters; a null name passes through unchanged.
        if(name != null && name.length() >= 50) {
            name = name.substring(0, 50);
        }
        return name;
    }

    public List<String[]> loadBirthdayList() {
        List<String[]> datas = new ArrayList<String[]>();
        Map<Integer, String> rawIdBirthDayMap = queryBirthdays();
        Set<Integer> keySet = rawIdBirthDayMap.keySet();

        Map<Integer, String> rawIdOtherEventMap = queryOtherEvents();
        Set<Integer> otherKeySet = rawIdOtherEventMap.keySet();

        Map<Integer, String> rawIdLunarBirthdayMap = queryLunarBirthdays();
        Set<Integer> lunarKeySet = rawIdLunarBirthdayMap.keySet();

        Uri uri = ContactsContract.Data.CONTENT_URI;
        String[] projection = null;
        String selection = "mimetype='vnd.android.cursor.item/name'";
        // Sorted by raw contact id; a contact with more than one name row produces one output row
        // per name.
        Cursor cursor = resolver.query(uri, projection, selection, null, "raw_contact_id");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    int raw_contact_id = cursor.getInt(cursor.getColumnIndex("raw_contact_id"));

                    // All three key sets are scanned for every name row; raw_contact_id is an int,
                    // so == unboxes each Integer key and compares values.
                    for (Integer id : keySet) {
                        if (raw_contact_id == id) {
                            datas.add(new String[]{truncateName(cursor.getString(cursor.getColumnIndex("data1"))),
                                    rawIdBirthDayMap.get(id), "S"});
                        }
                    }
                    for (Integer id : otherKeySet) {
                        if (raw_contact_id == id) {
                            datas.add(new String[]{truncateName(cursor.getString(cursor.getColumnIndex("data1"))),
                                    rawIdOtherEventMap.get(id), "L"});
                        }
                    }
                    for (Integer id : lunarKeySet) {
                        if (raw_contact_id == id) {
                            datas.add(new String[]{truncateName(cursor.getString(cursor.getColumnIndex("data1"))),
                                    rawIdLunarBirthdayMap.get(id), "L"});
                        }
                    }
                }
            } catch (Exception e) {
                // An exception stops the walk but keeps the rows gathered so far, and the finally
                // block closes the cursor either way.
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }

        return datas;
    }
}
