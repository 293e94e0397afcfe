/*
 * Reads and writes birthday rows through an Android ContentResolver against one provider table,
 * mapping rows to Birthday objects and back. Every query hands its Cursor to readBirthdays (for
 * lists) or readFirstBirthday (for one row). These copy each column into a Birthday, turn the
 * stored 1-based month into the model's 0-based month, and parse the alarms column as a JSON
 * integer array. Writes go the other way: they add 1 to the month and serialize alarms with Gson.
 * Most read methods skip rows whose syncstate is 'd' in any case, and insertBirthdayAndNotify and
 * updateBirthday broadcast an update action after a successful write.
 */
package com.rallevel.calendar.birthday.dao;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.rallevel.calendar.birthday.model.Birthday;
import com.rallevel.calendar.weather.entities.LunarDate;
import com.rallevel.calendar.weather.util.StringUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BirthdayDao {
	
	/**
	 * Set in the constructor; most methods fetch it again from context when it is null, and the
	 * insert and some update methods call context.getContentResolver() directly instead.
	 */
	ContentResolver resolver;
	/**
	 * Supplies the resolver, sends the update broadcasts, and serves as the package for the widget
	 * receiver's ComponentName.
	 */
	private Context context;

	public BirthdayDao(Context context) {
		this.context = context;
		resolver = context.getContentResolver();
	}

	/**
	 * Appends one Birthday per row to the caller's list and leaves the cursor open, so every
	 * caller closes it afterwards. getColumnIndexOrThrow throws IllegalArgumentException if the
	 * provider's projection lacks any named column.
	 */
	private void readBirthdays(Cursor cursor, List<Birthday> birthdays){
		// Column indexes are looked up once, before the loop, and reused for every row.
		int idIndex = cursor.getColumnIndexOrThrow("_id");
        int uuidIndex = cursor.getColumnIndexOrThrow("uuid");
        int nameIndex = cursor.getColumnIndexOrThrow("name");
        int birthdayTimeIndex = cursor.getColumnIndexOrThrow("birthdaytime");
        int lunarIndex = cursor.getColumnIndexOrThrow("islunar");
        int noteIndex = cursor.getColumnIndexOrThrow("note");
        int syncStateIndex = cursor.getColumnIndexOrThrow("syncstate");
        int createdIndex = cursor.getColumnIndexOrThrow("created");
        int modifiedIndex = cursor.getColumnIndexOrThrow("modified");
        int ignoreYearIndex = cursor.getColumnIndexOrThrow("isignoreyear");
        int ownerIdIndex = cursor.getColumnIndexOrThrow("ownerid");
        int mobileIndex = cursor.getColumnIndexOrThrow("mobile");
        int sexIndex = cursor.getColumnIndexOrThrow("sex");
        
        int yearIndex = cursor.getColumnIndexOrThrow("year");
        int monthIndex = cursor.getColumnIndexOrThrow("month");
        int dayIndex = cursor.getColumnIndexOrThrow("day");
        int memorialIndex = cursor.getColumnIndexOrThrow("is_memorial");
        
         int alarmsIndex = cursor.getColumnIndexOrThrow("alarms");
        // Iterate over the cursor
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

            // Get the details from this row in the Cursor
            long id = cursor.getLong(idIndex);
            String uuid = cursor.getString(uuidIndex);
            String name = cursor.getString(nameIndex);
            long birthdayTime = cursor.getLong(birthdayTimeIndex);
            // islunar is a text flag; the queries below compare it uppercased with 'S' for solar
            // and 'L' for lunar.
            String lunar = cursor.getString(lunarIndex);
            String memo = cursor.getString(noteIndex);
            String syncState = cursor.getString(syncStateIndex);
            long created = cursor.getLong(createdIndex);
            long modified = cursor.getLong(modifiedIndex);
            int isIgnoreYear = cursor.getInt(ignoreYearIndex);
            int ownerId = cursor.getInt(ownerIdIndex);
            String mobile = cursor.getString(mobileIndex);
            int sex = cursor.getInt(sexIndex);
            
            int year = cursor.getInt(yearIndex);
            int month = cursor.getInt(monthIndex);
            int day = cursor.getInt(dayIndex);
            int isMemorial = cursor.getInt(memorialIndex);
            
            String json = cursor.getString(alarmsIndex);
            // Build the entry and add it to the list
            Birthday contact = new Birthday();
            contact.setId(id);
            contact.setUuid(uuid);
            contact.setName(name);
            contact.setBirthdayTime(birthdayTime);
            contact.setLunar(lunar);
            contact.setNote(memo);
            contact.setSyncState(syncState);
            contact.setCreatedTime(created);
            contact.setModifiedTime(modified);
            contact.setIgnoreYear(isIgnoreYear);
            contact.setOwnerId(ownerId);
            contact.setMobile(mobile);
            contact.setSex(sex);
            
            contact.setYear(year);
            // The table stores months 1 to 12 and the model uses 0 to 11, so a stored 3 becomes
            // setMonth(2). Every write method adds the 1 back.
            contact.setMonth(month-1);
            contact.setDay(day);
            contact.setMemorial(isMemorial);
            
            // A null or empty alarms column leaves the Birthday's alarm list at whatever its
            // constructor set.
            if(!StringUtils.isEmpty(json)) {
				try {
					JSONArray ja = new JSONArray(json);
					List<Integer> alarms = new ArrayList<Integer>();
					for (int i = 0; i < ja.length(); i++) {
						// Each element is cast to Integer, so a stored value such as [5,10] works,
						// while a non-integer element throws ClassCastException.
						alarms.add((Integer) ja.get(i));
					}
					contact.setAlarmList(alarms);
				} catch (JSONException e) {
					// Bad JSON stops the whole read with an unchecked exception; rows already
					// appended stay in the caller's list.
					throw new RuntimeException(e);
				}
			}
            birthdays.add(contact);
        }
	
	}
	
	
	/**
	 * Returns null for a null or empty cursor; otherwise it builds a Birthday from the first row
	 * only, ignoring any further matches, and closes the cursor before returning.
	 */
	private Birthday readFirstBirthday(Cursor cursor){
		
		if(cursor==null) return null;
		
		// The cursor is closed here as well, because the caller gets only null back and cannot
		// close it.
		if(cursor.getCount()==0) { cursor.close(); return null;}
	
		// A new cursor sits before its first row, so this move is needed before any get call.
		cursor.moveToFirst();
		
        int idIndex = cursor.getColumnIndexOrThrow("_id");
        int uuidIndex = cursor.getColumnIndexOrThrow("uuid");
        int nameIndex = cursor.getColumnIndexOrThrow("name");
        int birthdayTimeIndex = cursor.getColumnIndexOrThrow("birthdaytime");
        int lunarIndex = cursor.getColumnIndexOrThrow("islunar");
        int noteIndex = cursor.getColumnIndexOrThrow("note");
        int syncStateIndex = cursor.getColumnIndexOrThrow("syncstate");
        int createdIndex = cursor.getColumnIndexOrThrow("created");
        int modifiedIndex = cursor.getColumnIndexOrThrow("modified");
        int ignoreYearIndex = cursor.getColumnIndexOrThrow("isignoreyear");
        int ownerIdIndex = cursor.getColumnIndexOrThrow("ownerid");
        int mobileIndex = cursor.getColumnIndexOrThrow("mobile");
        int sexIndex = cursor.getColumnIndexOrThrow("sex");
        
        int yearIndex = cursor.getColumnIndexOrThrow("year");
        int monthIndex = cursor.getColumnIndexOrThrow("month");
        int dayIndex = cursor.getColumnIndexOrThrow("day");
        int memorialIndex = cursor.getColumnIndexOrThrow("is_memorial");
        
        int alarmsIndex = cursor.getColumnIndexOrThrow("alarms");
		
        
		  // Get the details from this row in the Cursor
        long id = cursor.getLong(idIndex);
        String uuid = cursor.getString(uuidIndex);
        String name = cursor.getString(nameIndex);
        long birthdayTime = cursor.getLong(birthdayTimeIndex);
        String lunar = cursor.getString(lunarIndex);
        String memo = cursor.getString(noteIndex);
        String syncState = cursor.getString(syncStateIndex);
        long created = cursor.getLong(createdIndex);
        long modified = cursor.getLong(modifiedIndex);
        int isIgnoreYear = cursor.getInt(ignoreYearIndex);
        int ownerId = cursor.getInt(ownerIdIndex);
        String mobile = cursor.getString(mobileIndex);
        int sex = cursor.getInt(sexIndex);
        
        int year = cursor.getInt(yearIndex);
        int month = cursor.getInt(monthIndex);
        int day = cursor.getInt(dayIndex);
        int isMemorial = cursor.getInt(memorialIndex);
        
        String json = cursor.getString(alarmsIndex);
        // Build the entry
        Birthday contact = new Birthday();
        contact.setId(id);
        contact.setUuid(uuid);
        contact.setName(name);
        contact.setBirthdayTime(birthdayTime);
        contact.setLunar(lunar);
        contact.setNote(memo);
        contact.setSyncState(syncState);
        contact.setCreatedTime(created);
        contact.setModifiedTime(modified);
        contact.setIgnoreYear(isIgnoreYear);
        contact.setOwnerId(ownerId);
        contact.setMobile(mobile);
        contact.setSex(sex);
        
        contact.setYear(year);
        // Same 1-based to 0-based month conversion as in readBirthdays.
        contact.setMonth(month-1);
        contact.setDay(day);
        contact.setMemorial(isMemorial);
        
        if(!StringUtils.isEmpty(json)) {
			try {
				JSONArray ja = new JSONArray(json);
				List<Integer> alarms = new ArrayList<Integer>();
				for (int i = 0; i < ja.length(); i++) {
					alarms.add((Integer) ja.get(i));
				}
				contact.setAlarmList(alarms);
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}
        cursor.close();
        return contact;
	}
	

    /**
     * Counts rows that are not marked deleted and that match the exact name, year, month, day,
     * memorial flag and lunar flag. month is 0-based here, so month 0 is matched against stored
     * month 1. A null name or lunar throws NullPointerException before any query.
     */
    public int countBirthdays(String name, int year, int month, int day, 
    		String lunar, int memorial) {
    	// Uppercasing here matches the UPPER(islunar) comparison in the query, so 's' and 'S'
    	// count alike.
    	lunar = lunar.toUpperCase();
    	if(resolver == null)
    		resolver = context.getContentResolver();
        // Single quotes are removed from the name before it is placed inside the quoted SQL
        // literal, so O'Neil is searched as ONeil. Only lunar goes in as a bound argument.
        Uri uri = Uri.parse("content://com.rallevel.calendar.birthday.provider.database/name/birthday");
        Cursor cursor = resolver.query(uri,null,
        		"name = '"+name.replaceAll("'", "")+"' and "+
        		"year="+year+" and "+
        		"month="+(month+1)+" and "+
        		"is_memorial="+memorial+" and "+
        		"day="+day+" and "+
        		"LOWER(syncstate) <> 'd' and "+
        		"UPPER(islunar) = ?", 
        		new String[]{lunar}, null);
        
        // Stays 0 when the provider returns a null cursor.
        int count = 0;
        if(cursor != null){
        	count = cursor.getCount();
        	cursor.close();
        }
        return count;
    }
    
    /**
     * Writes a new row from c and returns the new row id. No broadcast is sent; see
     * insertBirthdayAndNotify for that.
     */
    public long insertBirthday(Birthday c) {
        ContentValues values = new ContentValues();
        values.put("uuid", c.getUuid());
        values.put("name", c.getName());
        values.put("birthdaytime", c.getBirthdayTime());
        values.put("islunar", c.getLunar());
        values.put("note", c.getNote());
        values.put("syncstate", c.getSyncState());
        // A created time of 0 means unset, and is replaced by the current time in milliseconds.
        // modified is stored exactly as given, even if it is 0.
        if(c.getCreatedTime() == 0l) 
        	values.put("created", new Date().getTime());
        else
        	values.put("created", c.getCreatedTime());
        values.put("modified", c.getModifiedTime());
        values.put("isignoreyear", c.getIgnoreYear());
        values.put("ownerid", Long.valueOf(c.getOwnerId()));
        values.put("mobile", c.getMobile());
        values.put("sex", c.getSex());
        
        values.put("year", c.getYear());
        // Converts the model's 0-based month to the stored 1-based month, so model month 11 is
        // stored as 12.
        values.put("month", c.getMonth()+1);
        values.put("day", c.getDay());
        values.put("is_memorial", c.getMemorial());
        
        // The alarm list is stored as a JSON array text, such as [5,10], which readBirthdays
        // parses back with JSONArray.
        values.put("alarms", new Gson().toJson(c.getAlarmList()));
        Uri uri = Uri.parse("content://com.rallevel.calendar.birthday.provider.database/name/birthday");
        // The path of the URI returned by the provider is parsed as a long, so it must hold only
        // the digits of the id. A null URI or a non-numeric path throws.
        return Long.parseLong(context.getContentResolver().insert(uri, values).getPath());
    }

    /**
     * Removes every row with this uuid outright, rather than marking it with syncstate 'd'.
     * String.valueOf turns a null uuid into the text "null".
     */
    public void deleteByUuid(String uuid) {
    	if(resolver == null)
    		resolver = context.getContentResolver();
        Uri uri = Uri.parse("content://com.rallevel.calendar.birthday.provider.database/name/birthday");
        resolver.delete(uri, "uuid = ?", new String[]{String.valueOf(uuid)});
    }
    
    /**
     * No syncstate filter is applied, so a row marked 'd' is still returned. Returns null when no
     * row matches.
     */
    public Birthday getByUuid(String uuid){
    	if(resolver == null)
    		resolver = context.getContentResolver();
        Uri uri = Uri.parse("content://com.rallevel.calendar.birthday.provider.database/name/birthday");
        Cursor cursor = resolver.query(uri, null, "uuid = ?", new String[]{String.valueOf(uuid)}, null);
        return readFirstBirthday(cursor);
    }

    public Birthday getById(long id){
    	if(resolver == null)
    		resolver = context.getContentResolver();
        Uri uri = Uri.parse("content://com.rallevel.calendar.birthday.provider.database/name/birthday");
        // The numeric id is written straight into the selection; as in getByUuid, deleted-marked
        // rows are not excluded.
        Cursor cursor = resolver.query(uri, null, "_id = "+id, null, null);
        return readFirstBirthday(cursor);
    }
    
    /**
     * Substring match: the name is wrapped in % wildcards and bound as an argument, so any % or _
     * inside name also act as LIKE wildcards. Rows marked 'd' are left out.
     */
    public List<Birthday> searchByName(String name){
    	List<Birthday> birthdays = new ArrayList<Birthday>();
    	if(resolver == null)
    		resolver = context.getContentResolver();
        Uri uri = Uri.parse("content://com.rallevel.calendar.birthday.provider.database/name/birthday");
        String selection = "name like ? and LOWER(syncstate)" +
        		" <> 'd' ";
        String[] selectionArgs = {"%"+name+"%"};
        Cursor cursor = resolver.query(uri, null, selection, selectionArgs, null, null);
        if(cursor != null){
        	readBirthdays(cursor,birthdays);
            cursor.close();
        }
        return birthdays;
    }
    
    /**
     * 返回给定年月日为阳历生日的所有生日
     * @param year
     * @param month
     * @param day
     * @return
     */
    public List<Birthday> getSolarBirthdays(int year, int month, int day) {
    	// month is compared directly with the stored 1-based column here, unlike countBirthdays.
    	// The year test keeps rows with no year (0) and rows born in or before the given year, so
    	// a person born in year Y is not listed for an earlier year.
    	List<Birthday> birthdays = new ArrayList<Birthday>();
    	if(resolver == null)
    		resolver = context.getContentResolver();
        Uri uri = Uri.parse("content://com.rallevel.calendar.birthday.provider.database/name/birthday");
        
        String sql = "( (year = 0 or year <= "+year+")  and month = "+month+" and day = "+day+" and "+
        		"UPPER(islunar) = 'S') ";
        String selection = " ( "+ sql + " )  and LOWER(syncstate)" +
        		" <> 'd' ";
        
        Cursor cursor = resolver.query(uri, null, selection, null, null);
        if(cursor == null) return birthdays;
        readBirthdays(cursor,birthdays);
        cursor.close();
        return birthdays;
    }
    
    /**
     * 返回给定年月日为农历生日的所有生日
     * @param year
     * @param month
     * @param day
     * @return
     */
    public List<Birthday> getLunarBirthdays(int year, int month, int day) {
    	// Same filter as getSolarBirthdays but for rows flagged 'L'; year, month and day are taken
    	// as lunar values and month is 1-based.
    	List<Birthday> birthdays = new ArrayList<Birthday>();
    	if(resolver == null)
    		resolver = context.getContentResolver();
        Uri uri = Uri.parse("content://com.rallevel.calendar.birthday.provider.database/name/birthday");
        
        String sql = "( (year = 0 or year <= "+year+")  and month = "+month+" and day = "+day+" and "+
        		"UPPER(islunar) = 'L') ";
        String selection = " ( "+ sql + " )  and LOWER(syncstate)" +
        		" <> 'd' ";
        
        Cursor cursor = resolver.query(uri, null, selection, null, null);
        if(cursor == null) return birthdays;
        readBirthdays(cursor,birthdays);
        cursor.close();
        return birthdays;
    }
    
    /**
     * Returns every row whose syncstate is set, including rows marked 'd', which the other list
     * queries leave out.
     */
    public List<Birthday> getBirthdaysWithSyncState() {
    	List<Birthday> birthdays = new ArrayList<Birthday>();
    	if(resolver == null)
    		resolver = context.getContentResolver();
        Uri uri = Uri.parse("content://com.rallevel.calendar.birthday.provider.database/name/birthday");
        // SQLite accepts NOT NULL as a postfix test, the same as IS NOT NULL; together with != ''
        // this drops both null and empty states.
        String selection =  "syncstate != '' AND syncstate NOT NULL";
        Cursor cursor = resolver.query(uri, null, selection, null, null);
        if(cursor != null){
        	readBirthdays(cursor,birthdays);
            cursor.close();
            
        }
        return birthdays;
    }

    /**
     * Inserts a row exactly as insertBirthday does, then broadcasts the update action when the
     * parsed id is positive.
     */
    public long insertBirthdayAndNotify(Birthday c) {
        ContentValues values = new ContentValues();
        values.put("uuid", c.getUuid());
        values.put("name", c.getName());
        values.put("birthdaytime", c.getBirthdayTime());
        values.put("islunar", c.getLunar());
        values.put("note", c.getNote());
        values.put("syncstate", c.getSyncState());
        if(c.getCreatedTime() == 0l) 
        	values.put("created", new Date().getTime());
        else
        	values.put("created", c.getCreatedTime());
        values.put("modified", c.getModifiedTime());
        values.put("isignoreyear", c.getIgnoreYear());
        values.put("ownerid", Long.valueOf(c.getOwnerId()));
        values.put("mobile", c.getMobile());
        values.put("sex", c.getSex());
        
        values.put("year", c.getYear());
        values.put("month", c.getMonth()+1);
        values.put("day", c.getDay());
        values.put("is_memorial", c.getMemorial());
        
        values.put("alarms", new Gson().toJson(c.getAlarmList()));
        Uri uri = Uri.parse("content://com.rallevel.calendar.birthday.provider.database/name/birthday");
        long id = Long.parseLong(context.getContentResolver().insert(uri, values).getPath());
        // The action is sent twice: once to any registered receiver, and once with an explicit
        // component. On Android 8 and later, manifest-declared receivers get most broadcasts only
        // when they are addressed explicitly, which the second send does for the widget receiver
        // class.
        if (id > 0){
        	context.sendBroadcast(new Intent("com.rallevel.calendar.action.birthday.update"));
        	Intent intent = new Intent("com.rallevel.calendar.action.birthday.update");
        	intent.setComponent(new ComponentName(context, "com.rallevel.calendar.receiver.WidgetReceiver"));
        	context.sendBroadcast(intent);
        }
        return id;
    }
    
    /**
     * Returns all rows not marked deleted, in whatever order the provider uses by default.
     */
    public List<Birthday> getAllBirthdays() {
    	List<Birthday> birthdays = new ArrayList<Birthday>();
    	if(resolver == null)
    		resolver = context.getContentResolver();
        Uri uri = Uri.parse("content://com.rallevel.calendar.birthday.provider.database/name/birthday");
        // A row whose syncstate is NULL also fails this test, because any comparison with NULL is
        // not true in SQL, so such rows are not returned.
        String selection =  "LOWER(syncstate)" +
        		" <> 'd' ";
        Cursor cursor = resolver.query(uri, null, selection, null, null);
        if(cursor==null) return birthdays;
        readBirthdays(cursor,birthdays);
        cursor.close();
        return birthdays;
    }
     
    /** 
     * 获得给定阴历或者阳历日期的生日列表， 只要对应月日能命中查询
     * @param solarStartDate 阳历开始日期
     * @param solarEndDate 阳历结束日期
     * @return
     */
    public List<Birthday> getBirthdaysBetween(Calendar solarStartDate, Calendar solarEndDate) {
        // Selects solar and lunar birthdays whose month and day fall in the range by month and day
        // alone. It then drops rows whose stored birth date comes after the end date, so people
        // not yet born by then are not listed.
        List<Birthday> birthdays = new ArrayList<Birthday>();
    	
        // Calendar.MONTH is 0-based, so +1 matches the stored 1-based column: December gives 12.
        int solarStartMonth = solarStartDate.get(Calendar.MONTH)+ 1;
        int solarStartDay = solarStartDate.get(Calendar.DAY_OF_MONTH);
        
        //假定比较的时候把年份去掉,只根据月日来进行比较. 年份比较麻烦一些：月日的范围有可能很长。
        int solarEndYear = solarEndDate.get(Calendar.YEAR);
        int solarEndMonth = solarEndDate.get(Calendar.MONTH) + 1;
        int solarEndDay = solarEndDate.get(Calendar.DAY_OF_MONTH);
        
        // LunarDate.getMonth is taken as 0-based here, with +1 applied the same way as for the
        // solar month.
        LunarDate lunarStartDate = new LunarDate(solarStartDate);
        int lunarStartMonth = lunarStartDate.getMonth() + 1;
        int lunarStartDay = lunarStartDate.getDay();
        LunarDate lunarEndDate = new LunarDate(solarEndDate);
        int lunarEndYear = lunarEndDate.getYear();
        int lunarEndMonth = lunarEndDate.getMonth() + 1;
        int lunarEndDay = lunarEndDate.getDay();
        // The leap month is looked up for the end date's lunar year; this code treats a result of
        // 0 or less as no leap month.
        int leapMonth = LunarDate.getLeapMonth(lunarEndDate.getYear());
        
        // When the end date falls in a leap month, or its month number equals that year's leap
        // month, the lunar day bounds widen to 1 and 30. With equal start and end months the whole
        // month then matches. For example, start 4/10 and end 4/5 would otherwise be read as a
        // wrap around the whole year.
        if((lunarEndMonth == leapMonth && leapMonth > 0) || lunarEndDate.isLeapMonth()) {
        	lunarStartDay = 1;
        	lunarEndDay = 30;
        }
        
        if(resolver==null) resolver = context.getContentResolver();
        Uri uri = Uri.parse("content://com.rallevel.calendar.birthday.provider.database/name/birthday");
        
        //只按月日比较，不考虑年份
        String solar;
        // When the start month and day come after the end's, the range crosses the year end and
        // the two halves are joined with OR. For example, Dec 20 to Jan 10 gives (month 12, day 20
        // or later) OR (month 1, day 10 or earlier); otherwise AND keeps only dates between the
        // two bounds.
        if(solarStartMonth > solarEndMonth || (solarStartMonth == solarEndMonth && solarStartDay > solarEndDay) )//月日逆序
        	solar = "( (((month = "+solarStartMonth+" and day >= "+solarStartDay+") or (month > "+solarStartMonth+")) or" +
    				"  ((month = "+solarEndMonth+" and day <= "+solarEndDay+") or (month < "+solarEndMonth+")))" +
    						" and UPPER(islunar) = 'S' ) ";
        else//月日顺序（包括月日相同或者月份相差1的情况）
        	solar = "( ((month = "+solarStartMonth+" and day >= "+solarStartDay+") or (month > "+solarStartMonth+")) and " +
        			"  ((month = "+solarEndMonth+" and day <= "+solarEndDay+") or (month < "+solarEndMonth+"))" +
        			" and UPPER(islunar) = 'S' ) ";
        
        //同上, 没考虑年份。
        String lunar;
        // Same choice between wrapping and plain ranges as for solar, applied to the lunar month
        // and day, which may have been widened above.
        if(lunarStartMonth > lunarEndMonth || (lunarStartMonth == lunarEndMonth && lunarStartDay > lunarEndDay)) //月日逆序
        	lunar = "( (((month = " + lunarStartMonth + " and day >= " + lunarStartDay + ") or (month>" + lunarStartMonth + ")) or " +
    				"  ((month = " + lunarEndMonth + " and day <= " + lunarEndDay + ") or (month < " + lunarEndMonth + "))) and UPPER(islunar) = 'L') ";
    	else//月日顺序
    		lunar = "( ((month = " + lunarStartMonth + " and day >= " + lunarStartDay + ") or (month>" + lunarStartMonth + ")) and " +
    				"  ((month = " + lunarEndMonth + " and day <= " + lunarEndDay + ") or (month < " + lunarEndMonth + ")) and UPPER(islunar) = 'L') ";
            
        // The lunar and solar clauses each carry their own islunar test, so a row matches only the
        // range for its own calendar.
        String selection =  "(" + solar + " or " + lunar + ") and LOWER(syncstate) <> 'd' ";

        Cursor cursor = resolver.query(uri, null, selection, null, null);
        if(cursor==null) return birthdays;
        
        // The list is walked from the end so that remove(i) does not shift entries that are still
        // to be checked.
        readBirthdays(cursor,birthdays);
        //排除年份晚于结束日期的生日（year 为 0 的除外）
        for(int i=birthdays.size()-1; i>= 0; i--) {
        	Birthday birthday = birthdays.get(i);
        	// Rows with year 0 have no birth year and are always kept.
        	if (birthday.getYear() == 0) // year为０表示没有填写年份，跳过该条
        		continue;
        	// Lunar rows are compared with the lunar end date and the rest with the solar end
        	// date; getMonth()+1 restores the stored month. With a lunar end of year Y, month 3,
        	// day 15, a row born in year Y with model month 3 (stored 4) is removed.
        	if (birthday.getLunar().equalsIgnoreCase("L")) {
        		//lunar
        		if(birthday.getYear() > lunarEndYear 
        				|| (birthday.getYear() == lunarEndYear && birthday.getMonth() + 1 > lunarEndMonth) 
        				|| (birthday.getYear() == lunarEndYear && birthday.getMonth() + 1 == lunarEndMonth && birthday.getDay() > lunarEndDay)) {
        			birthdays.remove(i);
        		}
        	} else {
        		//solar
        		if (birthday.getYear() > solarEndYear 
        				|| (birthday.getYear() == solarEndYear && birthday.getMonth() + 1 > solarEndMonth) 
        				|| (birthday.getYear() == solarEndYear && birthday.getMonth() + 1 == solarEndMonth && birthday.getDay() > solarEndDay)) {
        			birthdays.remove(i);
        		}
        	}
        }
        // The cursor closes only after filtering; readBirthdays has already copied every row, so
        // the order has no effect on the result.
        cursor.close();
        return birthdays;
    }
    /**
     * 阴历加阳历的生日
     * @return
     */
    public List<Birthday> getBirthdaysOn(Calendar solarStartDate) {
        // Birthdays on one day: solar rows match the solar month and day, and lunar rows match the
        // lunar month and day of the same date. Each uses its own calendar's year for the born-by
        // test. The lunar month number is used as is, so a leap-month date matches rows stored
        // with that month number.
        List<Birthday> birthdays = new ArrayList<Birthday>();
        
        int solarStartYear = solarStartDate.get(Calendar.YEAR);
        int solarStartMonth = solarStartDate.get(Calendar.MONTH)+ 1;
        int solarStartDay = solarStartDate.get(Calendar.DAY_OF_MONTH);
        
        LunarDate lunarStartDate = new LunarDate(solarStartDate);
        int lunarStartYear = lunarStartDate.getYear();
        int lunarStartMonth = lunarStartDate.getMonth() + 1;
        int lunarStartDay = lunarStartDate.getDay();
        
        if(resolver==null) resolver = context.getContentResolver();
        Uri uri = Uri.parse("content://com.rallevel.calendar.birthday.provider.database/name/birthday");
        String solar = "( (year = 0 or year <= "+solarStartYear+")  and month = "+solarStartMonth+" and day = "+solarStartDay+" and "+
        		"UPPER(islunar) = 'S') ";
        String lunar = "( (year = 0 or year <= "+lunarStartYear+")  and month = "+lunarStartMonth+" and day = "+lunarStartDay+" and "+
        		"UPPER(islunar) = 'L') ";
        String selection =  " ( "+ solar + " or "+lunar+" )  and LOWER(syncstate)" +
        		" <> 'd' ";
        Cursor cursor = resolver.query(uri, null, selection, null, null);
        if(cursor==null) return birthdays;
        readBirthdays(cursor,birthdays);
        cursor.close();
        return birthdays;
    }
    
    /**
     * Overwrites every mapped column except created for the row with c's _id, and sends the update
     * broadcasts when at least one row changed.
     */
    public void updateBirthday(Birthday c){
    	ContentValues values = new ContentValues();
        values.put("name",c.getName());
        values.put("birthdaytime",c.getBirthdayTime());
        values.put("islunar",c.getLunar());
        values.put("note",c.getNote());
        // Sets the modified time to now on c itself, so the caller's object matches what was
        // written.
        c.setModifiedTime(new Date().getTime());
        values.put("modified",c.getModifiedTime());
        values.put("isignoreyear",c.getIgnoreYear());
        values.put("ownerid",Long.valueOf(c.getOwnerId()));
        values.put("syncstate",c.getSyncState());
        values.put("mobile",c.getMobile());
        values.put("sex",c.getSex());
        
        values.put("year",c.getYear());
        values.put("month",c.getMonth()+1);
        values.put("day",c.getDay());
        values.put("is_memorial",c.getMemorial());
        
        values.put("uuid",c.getUuid());
        values.put("alarms", new Gson().toJson(c.getAlarmList()));
        Uri uri = Uri.parse("content://com.rallevel.calendar.birthday.provider.database/name/birthday");
        int res = context.getContentResolver().update(
        		uri,
				values,
				"_id = "+ c.getId(), 
				null);
        if(res > 0){
        	context.sendBroadcast(new Intent("com.rallevel.calendar.action.birthday.update"));
        	Intent intent = new Intent("com.rallevel.calendar.action.birthday.update");
        	intent.setComponent(new ComponentName(context, "com.rallevel.calendar.receiver.WidgetReceiver"));
        	context.sendBroadcast(intent);
        }
    }
    
    /**
     * Updates every row sharing c's uuid. Unlike updateBirthday it keeps c's own modified time and
     * sends no broadcast.
     */
    public void updateByUuid(Birthday c) {
    	ContentValues values = new ContentValues();
        values.put("name",c.getName());
        values.put("birthdaytime",c.getBirthdayTime());
        values.put("islunar",c.getLunar());
        values.put("note",c.getNote());
        values.put("modified",c.getModifiedTime());
        values.put("isignoreyear",c.getIgnoreYear());
        values.put("ownerid",Long.valueOf(c.getOwnerId()));
        values.put("syncstate",c.getSyncState());
        values.put("mobile",c.getMobile());
        values.put("sex",c.getSex());
        
        values.put("year",c.getYear());
        values.put("month",c.getMonth()+1);
        values.put("day",c.getDay());
        values.put("is_memorial",c.getMemorial());
        
        values.put("uuid",c.getUuid());
        values.put("alarms", new Gson().toJson(c.getAlarmList()));
        Uri uri = Uri.parse("content://com.rallevel.calendar.birthday.provider.database/name/birthday");
        context.getContentResolver().update(
        		uri,
				values,
				"uuid = ?", 
				new String[]{String.valueOf(c.getUuid())});
    }

    /**
     * Writes only the columns the caller put in values to every row with this uuid; a null values
     * object makes this a no-op.
     */
    public void updateFieldsByUuid(String uuid, ContentValues values) {
        
		if (values == null) {
			return;
		}

		if (resolver == null)
			resolver = context.getContentResolver();

		Uri uri = Uri
				.parse("content://com.rallevel.calendar.birthday.provider.database/name/birthday");
		resolver.update(uri, values, "uuid = ?", new String[]{String.valueOf(uuid)});
    }
    
    /**
     * Same column set and modified-time stamping as updateBirthday, matched by _id, but no
     * broadcast is sent.
     */
    public void updateById(Birthday c) {
    	ContentValues values = new ContentValues();
        values.put("name",c.getName());
        values.put("birthdaytime",c.getBirthdayTime());
        values.put("islunar",c.getLunar());
        values.put("note",c.getNote());
        c.setModifiedTime(new Date().getTime());
        values.put("modified",c.getModifiedTime());
        values.put("isignoreyear",c.getIgnoreYear());
        values.put("ownerid",Long.valueOf(c.getOwnerId()));
        values.put("syncstate",c.getSyncState());
        values.put("mobile",c.getMobile());
        values.put("sex",c.getSex());
        
        values.put("year",c.getYear());
        values.put("month",c.getMonth()+1);
        values.put("day",c.getDay());
        values.put("is_memorial",c.getMemorial());
        
        values.put("uuid",c.getUuid());
        values.put("alarms", new Gson().toJson(c.getAlarmList()));
        Uri uri = Uri.parse("content://com.rallevel.calendar.birthday.provider.database/name/birthday");
        context.getContentResolver().update(
        		uri,
				values,
				"_id = "+ c.getId(), 
				null);
    }
}
