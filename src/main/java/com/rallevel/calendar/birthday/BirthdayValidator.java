/*
 * Static form checks for birthday and memorial entries. Each check either shows a short Toast
 * explaining the failure and returns false, or returns true with no message. They hold no state,
 * so callers can run them in any order and stop at the first false.
 */
package com.rallevel.calendar.birthday;

import android.content.Context;
import android.widget.Toast;

import com.rallevel.calendar.R;
import com.rallevel.calendar.birthday.model.Birthday;
import com.rallevel.calendar.config.LunarConverter;

import java.util.Calendar;

public class BirthdayValidator {

    public static boolean checkNotDuplicate(Context context, Birthday entry) {
        boolean pass;

        // Pass or fail rests on the boolean from updateBirthdayRecord: true counts as a duplicate.
        boolean duplicated = BirthdayAlarmManager.getInstance(context).updateBirthdayRecord(entry);
        if (duplicated) {
            Toast.makeText(context, R.string.birthday_duplicated_birthday, Toast.LENGTH_SHORT).show();
            pass = false;
        } else {
            pass = true;
        }
        return pass;
    }

    public static boolean checkDayPicked(Context context, int year, int month, int day) {
        boolean pass;
        // Only the day is examined; any day above 0 passes.
        if (day <= 0) {
            Toast.makeText(context, R.string.birthday_select_birthday3, Toast.LENGTH_SHORT).show();
            pass = false;
        } else {
            pass = true;
        }
        return pass;
    }

    public static boolean checkNotFuture(Context context, int year, int month, int day, boolean isLunar, boolean ignoreYear) {
        boolean pass = true;

        Calendar now = Calendar.getInstance();
        // Setting now to 23:59:59 today lets a birthday dated today pass, since its midnight is
        // earlier.
        now.set(Calendar.HOUR_OF_DAY, 23);
        now.set(Calendar.MINUTE, 59);
        now.set(Calendar.SECOND, 59);

        if (day > 0) {
            if (!isLunar) {
                if (!ignoreYear) {
                    // 阳历忽略年份的直接通过
                    Calendar calendar = Calendar.getInstance();
                    // The month is 0-based here, as Calendar.set expects.
                    calendar.set(year, month, day, 0, 0, 0);
                    pass = calendar.before(now);

                }
            } else {
                if (!ignoreYear) {
                    // 阴历忽略年份的直接通过
                    int[] finalDate = LunarConverter.lunarToSolar(year, month + 1, day);
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(finalDate[0], finalDate[1] - 1, finalDate[2], 0, 0, 0);

                    pass = calendar.before(now);

                }
            }
        } else {
            // A missing day fails with the future-date toast rather than the pick-a-day one.
            pass = false;
        }
        if (!pass) {
            Toast.makeText(context, R.string.birthday_future_birthday_not_allowed, Toast.LENGTH_SHORT).show();
        }
        return pass;
    }

    public static boolean checkMemorialName(Context context, String name) {
        boolean pass = false;
        // Whitespace-only names fail, but the length limits count the untrimmed name, so spaces
        // count toward 100 here and toward 20 in checkBirthdayName.
        if (name == null || name.trim().equals("")) {
            Toast.makeText(context, R.string.memorial_name_hint, Toast.LENGTH_SHORT).show();
        } else if (name.length() > 100) {
            Toast.makeText(context, R.string.memorial_max_name_lengh, Toast.LENGTH_SHORT).show();
        } else {
            pass = true;
        }
        return pass;
    }

    public static boolean checkBirthdayName(Context context, String name) {
        boolean pass = false;
        if (name == null || name.trim().equals("")) {
            Toast.makeText(context, R.string.birthday_input_name, Toast.LENGTH_SHORT).show();
        } else if (name.length() > 20) {
            Toast.makeText(context, R.string.birthday_max_name_lengh, Toast.LENGTH_SHORT).show();
        } else {
            pass = true;
        }
        return pass;
    }
}
