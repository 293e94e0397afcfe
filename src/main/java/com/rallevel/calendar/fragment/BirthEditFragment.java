/*
 * Creates or edits one birthday record and writes it back to the local store. loadArguments reads
 * the launching intent and either builds a default originalBirthday or loads one by id or uuid,
 * then clones it into editingBirthday. The setup methods run after that, and every name, sex, date
 * and reminder control writes into the clone. Each edit calls onRelease, which sets hasChanged and
 * reports a title to the hosting activity, cast to ResultCallback. onLoad saves and finishes;
 * onPrepare compares the clone with originalBirthday to decide whether to ask before discarding.
 */
package com.rallevel.calendar.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.baidu.mobstat.StatService;
import com.rallevel.calendar.MainTab;
import com.rallevel.calendar.R;
import com.rallevel.calendar.accounts.entities.AccountRepository;
import com.rallevel.calendar.birthday.activity.BirthdayActivity;
import com.rallevel.calendar.birthday.alarm.BirthdayAlarmHandler;
import com.rallevel.calendar.birthday.model.Birthday;
import com.rallevel.calendar.birthday.model.Reminder;
import com.rallevel.calendar.birthday.BirthdayAgeCalculator;
import com.rallevel.calendar.birthday.BirthdayAlarmManager;
import com.rallevel.calendar.birthday.BirthdayValidator;
import com.rallevel.calendar.cache.BirthdayUtils;
import com.rallevel.calendar.cache.ZodiacUtils;
import com.rallevel.calendar.config.LunarConverter;
import com.rallevel.calendar.settings.AlarmPrefs;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.alarm2.SyncManager;
import com.rallevel.calendar.view.CustomDialog.AlertDialogBuilder;
import com.rallevel.calendar.view.picker.DatePickerDialog;
import com.rallevel.calendar.weather.entities.LunarDate;
import com.rallevel.calendar.weather.util.DateUtils;
import com.rallevel.calendar.weather.util.NetworkUtils;
import com.rallevel.calendar.weather.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class BirthEditFragment extends KeyboardFragment {
    ////////////////////////////////////////////////////////////////
    // Members
    private BirthdayAlarmManager birthdayDao;
    /**
     * Snapshot taken when the screen opens, built in loadArguments for a new record or loaded from
     * birthdayDao for an existing one. onPrepare compares editingBirthday against it to detect
     * unsaved edits.
     */
    private Birthday originalBirthday;
    /**
     * Working copy cloned from originalBirthday; all controls write into it. It stays null when
     * the intent's "type" extra is something other than "birthday", and initViews then sets
     * nothing up.
     */
    private Birthday editingBirthday;
    private EditText nameInput;
    private ImageView sexSwitcher;
    /**
     * True when the intent has neither an "id" nor a "uuid" extra. It decides between a default
     * record and a loaded one, insert versus update in save, the duplicate check, and whether the
     * delete button is hidden.
     */
    private boolean isNew;
    private TextView headerDate;
    private RelativeLayout headerLayout;
    private LinearLayout birthLayout;
    private LinearLayout footerLayout;
    private LinearLayout dateLayout;
    private TextView dateLabel;
    private TextView dateContent;
    private LinearLayout horoscopeLayout;
    private TextView horoscopeContent;
    private LinearLayout chineseHoroscopeLayout;
    private TextView chineseHoroscopeContent;
    private TextView leftDayContent;
    private LinearLayout alarmFooter;
    private RelativeLayout sexLayout;
    private TextWatcher nameTextWatcher;
    /**
     * Supplies the device id that save copies onto a record whose own id is negative.
     */
    CalendarPreferences reminderSettings;
    private boolean fromScheduleDetail = false;
    private boolean fromBirthdayList = false;
    /**
     * Defaults to true; only when fromScheduleDetail is also true does leaving the screen start
     * MainTab.
     */
    private boolean openMainActivity = true;
    private boolean fromGuideIn = false; // 是否从引导页进入


    ////////////////////////////////////////////////////////////////
    // Methods
    //按名字的长度限制字数
    public class MaxLengthFilter implements InputFilter {
        /**
         * Limit in UTF-16 chars of the whole field after the edit, not in bytes.
         */
        private int maxLength;

        /**
         * The name field uses 10 as the limit.
         */
        public MaxLengthFilter(int max) {
            maxLength = max;
        }

        /**
         * Computes how many chars may still fit once the replaced span dest[dstart, dend) is
         * removed. Example with max 10: dest has 8 chars, nothing selected, 5 chars pasted, so
         * keep = 10 - 8 = 2 and addSize = 5. A toast is shown and only the first 2 pasted chars
         * are kept. With dest at 10 chars, keep is 0 and the input is dropped. Returning null
         * accepts the source unchanged.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // 获取字符串不含新输入字符的剩余长度
            final int keep = maxLength - (dest.length() - (dend - dstart));
            // 新输入字符串的长度
            final int addSize = (end - start);

            // The toast fires whenever input is cut short or dropped entirely, so typing into a
            // full field shows it on every key.
            if (keep < addSize)
                Toast.makeText(getContext(), "不能超过" + maxLength + "个字", Toast.LENGTH_LONG).show();
            // A keep of 0 or below rejects the whole insertion by returning an empty replacement.
            if (keep <= 0)
                return "";
            else if (keep >= addSize)
                return null;
            else
                return source.subSequence(start, start + keep);
        }
    }
    /**
     * Every setup step looks up views through getView(), so this must run after the view exists
     * and after loadArguments has filled editingBirthday.
     */
    private void initViews() {
        // Attach to model
        if (editingBirthday == null)
            return;

        // setupNameInput fills the field before attaching its watcher, so the initial text does
        // not count as an edit.
        setupNameInput();

		setupSexSwitcher();
        setupHeader();

		setupAlarmOptions();

		setupDeleteButton();
    }

    /**
     * Returns false and leaves the screen open when any check fails; onLoad only finishes on true.
     * The new-record fields are assigned before validation, so each retry after a failed check
     * gets a fresh UUID and creation time.
     */
    private boolean save() {
        if (isNew) {
            editingBirthday.setUuid(UUID.randomUUID().toString());
            editingBirthday.setSyncState("n");
            Date create_time = new Date();  //记录创建时间
            editingBirthday.setCreatedTime(create_time.getTime());
            editingBirthday.setModifiedTime(create_time.getTime());
        } else if (!editingBirthday.getSyncState().equals("n")) {
            editingBirthday.setSyncState("u");
        }
        //check name
        String birthdyName = nameInput.getText().toString();
        if (!BirthdayValidator.checkBirthdayName(getActivity(), birthdyName)) {
            return false;
        }
        editingBirthday.setName(birthdyName);
        //check day
        if (!BirthdayValidator.checkDayPicked(getActivity(), editingBirthday.getYear(), editingBirthday.getMonth(), editingBirthday.getDay())) {
            return false;
        }

        // Without storage permission the save stops and a permission request with code 12 is sent.
        // Nothing in this method retries the save afterwards, so the user must tap save again.
        if(ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getActivity(), "请手动打开存储权限，避免该功能无法正常使用", Toast.LENGTH_LONG).show();
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 12);
            return false;
        }
        // The birthday instant is recomputed on every save from year, month and day. "S" records
        // go through the solar helper and all others through the lunar one.
        editingBirthday.setMemorial(0);
        if (editingBirthday.getLunar().equalsIgnoreCase("S")) {
            Date birthdayMoment = new Date(
                    BirthdayUtils.getBirthdayMillis(getContext(), editingBirthday.getYear(), editingBirthday.getMonth(), editingBirthday.getDay()));
            editingBirthday.setBirthdayTime(birthdayMoment.getTime());
        } else {
            Date birthdayMoment = new Date(
                    BirthdayUtils.getLunarBirthdayMillis(getContext(), editingBirthday.getYear(), editingBirthday.getMonth(), editingBirthday.getDay()));
            editingBirthday.setBirthdayTime(birthdayMoment.getTime());
        }

        // The device id is only filled in when the record has none (negative) and the preferences
        // hold a non-negative one; an existing id is never overwritten.
        if (editingBirthday.getDevId() < 0 && reminderSettings.getDeviceId() >= 0) {
            editingBirthday.setDevId(reminderSettings.getDeviceId());
        }
        // Only new records are checked for duplicates and inserted together with their schedule;
        // existing ones are updated in place.
        if (isNew) {
            if (!BirthdayValidator.checkNotDuplicate(getActivity(),
                    editingBirthday)) {
                return false;
            }
            birthdayDao.insertBirthdayAndSchedule(editingBirthday);
        } else {
            birthdayDao.updateBirthday(editingBirthday);
        }
        // The push only happens when the network is up and an account is logged in. Otherwise the
        // record stays local, carrying the sync state set above.
        if (NetworkUtils.isNetworkAvailable(getContext()) && AccountRepository.isLoggedIn(getContext())) {
            List<Birthday> list = new ArrayList<>();
            list.add(editingBirthday);
            SyncManager<Birthday> syncManager = new SyncManager<>(getContext());
            syncManager.pushItems(list, "calbirth", "createdTime");
        }
        // 调整闹钟
        new BirthdayAlarmHandler().refreshNextAlarm(getActivity());
        Toast.makeText(getActivity(), R.string.birthday_saved, Toast.LENGTH_LONG).show();
        return true;
    }

    /**
     * Turns the reminder with this lead time, in minutes, on or off for editingBirthday. If a
     * matching reminder exists, the first match is removed. Otherwise a new one is added with
     * alarm id 2 and the record's id. Example: 1440 toggles the one-day-before reminder. A second
     * tap with the same value undoes the first.
     */
    private void toggleAlarmForEditing(long beforeMinutes) {
        List<Reminder> reminders = editingBirthday.getReminders();
        Reminder rmd = null;
        for (Reminder r : reminders) {
            if (r.getBeforeMinutes() == beforeMinutes) {
                rmd = r;
                break;
            }
        }

        if (rmd != null) {
            reminders.remove(rmd);
        } else {
            rmd = new Reminder();
            rmd.setBirthdayId(editingBirthday.getId());
            rmd.setAlarmId(2L);
            rmd.setBeforeMinutes(beforeMinutes);
            reminders.add(rmd);
        }
    }

    /**
     * Same toggle applied to any record. loadArguments uses it on originalBirthday, before the
     * clone exists, to give new records an on-the-day reminder.
     */
    private void toggleAlarm(Birthday birthday, long beforeMinutes) {
        List<Reminder> reminders = birthday.getReminders();
        Reminder rmd = null;
        for (Reminder r : reminders) {
            if (r.getBeforeMinutes() == beforeMinutes) {
                rmd = r;
                break;
            }
        }

        if (rmd != null) {
            reminders.remove(rmd);
        } else {
            rmd = new Reminder();
            rmd.setBirthdayId(birthday.getId());
            rmd.setAlarmId(2L);
            rmd.setBeforeMinutes(beforeMinutes);
            reminders.add(rmd);
        }
    }

    /**
     * Handles a confirmed date picker. When dialog.isLunar() is false, the picked date is
     * converted to a lunar date and the record is stored as "L". When it is true, the date is
     * stored unchanged as "S". This mirrors showDatePicker, which opens lunar records with that
     * flag false and solar values.
     */
    DatePickerDialog.OnDateConfirmListener dateSetListener = new DatePickerDialog.OnDateConfirmListener() {
        @Override
        public void onDateConfirmed(DatePickerDialog dialog) {
            int year = dialog.getYear();
            int month = dialog.getMonth();
            int day = dialog.getDay();

            if (!dialog.isLunar()) {
                // The default alarm time is seconds since midnight; for example 30600 gives 30600
                // / 3600 = 8 hours and 30600 % 3600 / 60 = 30 minutes. That time of day is set
                // before the lunar conversion.
                int defaultTime = new AlarmPrefs(getContext()).getDefaultTime();
                int hours = defaultTime / 3600;
                int minutes = defaultTime % 3600 / 60;
                Calendar calendar = Calendar.getInstance();
                calendar.set(year
                        , month
                        , day
                        , hours
                        , minutes
                        , 0);
                calendar.set(Calendar.MILLISECOND, 0);
                LunarDate lunarBirthday = new LunarDate(calendar);
                year = lunarBirthday.getYear();
                month = lunarBirthday.getMonth();
                day = lunarBirthday.getDay();
            }
            // Validation sees the real year even when the year is hidden; on failure the record is
            // left untouched.
            if (!BirthdayValidator.checkNotFuture(getActivity(), year, month, day, !dialog.isLunar(), dialog.isYearHidden())) {
                return;
            }
            // Year 0 is the marker for an unknown year. updateDateDisplay's year > 0 checks and
            // showDatePicker's year != 0 check rely on it.
            if (dialog.isYearHidden()) {
                year = 0;
            }
            editingBirthday.setYear(year);
            editingBirthday.setMonth(month);
            editingBirthday.setDay(day);
            editingBirthday.setIgnoreYear(dialog.isYearHidden() ? 1 : 0);
            editingBirthday.setLunar(dialog.isLunar() ? "S" : "L");
            showDateInfo();
            // A date change counts as an edit, so the title switches.
            onRelease();
        }
    };

    /**
     * Repaints all four reminder buttons as unselected, then highlights each one whose lead time
     * is present. The lead times are 0 (the day itself), 1440 (one day), 4320 (three days) and
     * 10080 (one week). Reminders with any other lead have no button and change nothing.
     * Highlighting is skipped entirely unless BirthdayUtils.hasDayReminder returns true.
     */
    private void updateAlarmButtons() {
        TextView todayText = (TextView) getView().findViewById(R.id.birthday_before_today_text);
        todayText.setTextColor(SkinManager.getInstance().getSkinColor("des_color", R.color.des_color));
        TextView oneDayText = (TextView) getView().findViewById(R.id.birthday_before_one_day_text);
        oneDayText.setTextColor(SkinManager.getInstance().getSkinColor("des_color", R.color.des_color));

        TextView threeDaysText = (TextView) getView().findViewById(R.id.birthday_before_three_days_text);
        threeDaysText.setTextColor(SkinManager.getInstance().getSkinColor("des_color", R.color.des_color));

        TextView oneWeekText = (TextView) getView().findViewById(R.id.birthday_before_one_week_text);
        oneWeekText.setTextColor(SkinManager.getInstance().getSkinColor("des_color", R.color.des_color));

        todayText.setBackground(SkinManager.getInstance().getSkinDrawable("birth_shape_corner_alarml", R.drawable.birth_shape_corner_alarml));
        oneDayText.setBackground(SkinManager.getInstance().getSkinDrawable("birth_shape_corner_alarml", R.drawable.birth_shape_corner_alarml));
        threeDaysText.setBackground(SkinManager.getInstance().getSkinDrawable("birth_shape_corner_alarml", R.drawable.birth_shape_corner_alarml));
        oneWeekText.setBackground(SkinManager.getInstance().getSkinDrawable("birth_shape_corner_alarml", R.drawable.birth_shape_corner_alarml));

        if (BirthdayUtils.hasDayReminder(editingBirthday)) {
            List<Reminder> reminders = editingBirthday.getReminders();
            for (Reminder r : reminders) {
                long beforeMinutes = r.getBeforeMinutes();
                if (beforeMinutes == 24 * 60) {
                    oneDayText.setBackground(SkinManager.getInstance().getSkinDrawable("birth_shape_corner_alarm_sel", R.drawable.birth_shape_corner_alarm_sel));
                    oneDayText.setTextColor(SkinManager.getInstance().getSkinColor("bt_text_color", R.color.bt_text_color));
                } else if (beforeMinutes == 3 * 24 * 60) {
                    threeDaysText.setBackground(SkinManager.getInstance().getSkinDrawable("birth_shape_corner_alarm_sel", R.drawable.birth_shape_corner_alarm_sel));
                    threeDaysText.setTextColor(SkinManager.getInstance().getSkinColor("bt_text_color", R.color.bt_text_color));
                } else if (beforeMinutes == 7 * 24 * 60) {
                    oneWeekText.setBackground(SkinManager.getInstance().getSkinDrawable("birth_shape_corner_alarm_sel", R.drawable.birth_shape_corner_alarm_sel));
                    oneWeekText.setTextColor(SkinManager.getInstance().getSkinColor("bt_text_color", R.color.bt_text_color));
                } else if (beforeMinutes == 0) {
                    todayText.setBackground(SkinManager.getInstance().getSkinDrawable("birth_shape_corner_alarm_sel", R.drawable.birth_shape_corner_alarm_sel));
                    todayText.setTextColor(SkinManager.getInstance().getSkinColor("bt_text_color", R.color.bt_text_color));
                }
            }
        }
    }

    /**
     * Fills the footer (alternate-calendar date, constellation, Chinese zodiac, days-left text)
     * and the header date. Nothing happens when day is 0 or below. There are four cases: lunar or
     * solar, with or without a known year. Each case decides which rows can be computed and which
     * are hidden.
     */
    private void updateDateDisplay() {
        boolean lunar = editingBirthday.getLunar().equalsIgnoreCase("L");
        int year = editingBirthday.getYear();
        int month = editingBirthday.getMonth();
        int day = editingBirthday.getDay();

        // hours and minutes are only used in the solar-with-year branch, as the time of day for
        // the lunar conversion.
        int defaultTime = new AlarmPrefs(getContext()).getDefaultTime();
        int hours = defaultTime / 3600;
        int minutes = defaultTime % 3600 / 60;

        if (day > 0) {
            Calendar now = Calendar.getInstance();
            // diffDay is the value returned by getAge. A value of 0 selects the birthday-today
            // text, and any other value is passed on as the day count of the anniversary text.
            int diffDay = new BirthdayAgeCalculator(getContext(), now, editingBirthday).getAge();

            if (lunar) {
                // 阴历
                if (year > 0) {
                    // 显示阳历，反过来算
                    int[] solarCalendar = LunarConverter.lunarToSolar(year, month + 1, day);
                    int solarYear = solarCalendar[0];
                    int solarMonth = solarCalendar[1] - 1;
                    int solarDay = solarCalendar[2];
                    dateLayout.setVisibility(View.VISIBLE);
                    dateLabel.setText(R.string.birthday_solar_birth);
                    String solarBirth = BirthdayUtils.getBirthdayDateText(getActivity(), solarYear, solarMonth, solarDay, !lunar);
                    dateContent.setText(solarBirth);
                    horoscopeLayout.setVisibility(View.VISIBLE);
                    int constellationRes = ZodiacUtils.getConstellationNameRes(solarMonth + 1, solarDay);
                    horoscopeContent.setText(constellationRes);

                    chineseHoroscopeLayout.setVisibility(View.VISIBLE);
                    int chineseZodiacRes = ZodiacUtils.getChineseZodiacNameRes(getActivity(), solarYear, solarMonth + 1, solarDay);
                    chineseHoroscopeContent.setText(chineseZodiacRes);

                    SpannableStringBuilder leftDisplay;
                    if (diffDay == 0) {
                        int age = BirthdayUtils.getAge(getActivity(), year, month, day, lunar);
                        leftDisplay = BirthdayUtils.getBirthdayTodayText(getActivity(), age);
                    } else {
                        int age = BirthdayUtils.getLunarAge(getActivity(), year, month, day, lunar);
                        leftDisplay = BirthdayUtils.getAnniversaryText(getActivity(), age, diffDay);
                    }
                    leftDayContent.setText(leftDisplay);
                } else {
                    // Without a year a lunar date cannot be mapped to a solar one, so all three
                    // derived rows are hidden and age 0 is passed.
                    dateLayout.setVisibility(View.GONE);
                    horoscopeLayout.setVisibility(View.GONE);

                    chineseHoroscopeLayout.setVisibility(View.GONE);

                    SpannableStringBuilder leftDisplay;
                    if (diffDay == 0) {
                        int age = BirthdayUtils.getAge(getActivity(), year, month, day, lunar);
                        leftDisplay = BirthdayUtils.getBirthdayTodayText(getActivity(), age);
                    } else {
                        leftDisplay = BirthdayUtils.getAnniversaryText(getActivity(), 0, diffDay);
                    }
                    leftDayContent.setText(leftDisplay);
                }
            } else {
                // 阳历
                if (year > 0) {
                    // 显示阴历
                    Calendar solarCalendar = Calendar.getInstance();
                    // The lunar conversion uses the default alarm time of day, the same way
                    // dateSetListener does.
                    solarCalendar.set(year, month, day, hours, minutes, 0);
                    solarCalendar.set(Calendar.MILLISECOND, 0);
                    LunarDate lunarBirthday = new LunarDate(solarCalendar);

                    int lunarYear = lunarBirthday.getYear();
                    int lunarMonth = lunarBirthday.getMonth();
                    int lunarDay = lunarBirthday.getDay();
                    dateLayout.setVisibility(View.VISIBLE);
                    dateLabel.setText(R.string.birthday_lunar_birth);
                    String lunarBirth = BirthdayUtils.getBirthdayDateText(getActivity(), lunarYear, lunarMonth, lunarDay, !lunar);
                    dateContent.setText(lunarBirth);

                    horoscopeLayout.setVisibility(View.VISIBLE);
                    // The constellation needs only the solar month and day, so it is shown
                    // straight from the record.
                    int constellationRes = ZodiacUtils.getConstellationNameRes(month + 1, day);
                    horoscopeContent.setText(constellationRes);

                    chineseHoroscopeLayout.setVisibility(View.VISIBLE);
                    int chineseZodiacRes = ZodiacUtils.getChineseZodiacNameRes(getActivity(), year, month + 1, day);
                    chineseHoroscopeContent.setText(chineseZodiacRes);

                    SpannableStringBuilder leftDisplay;
                    if (diffDay == 0) {
                        int age = BirthdayUtils.getAge(getActivity(), year, month, day, lunar);
                        leftDisplay = BirthdayUtils.getBirthdayTodayText(getActivity(), age);
                    } else {
                        int age = BirthdayUtils.getLunarAge(getActivity(), year, month, day, lunar);
                        leftDisplay = BirthdayUtils.getAnniversaryText(getActivity(), age, diffDay);
                    }
                    leftDayContent.setText(leftDisplay);
                } else {
                    // A solar date without a year still gives a constellation, but the Chinese
                    // zodiac needs a year, so only that row is hidden.
                    dateLayout.setVisibility(View.GONE);
                    horoscopeLayout.setVisibility(View.VISIBLE);
                    int constellationRes = ZodiacUtils.getConstellationNameRes(month + 1, day);
                    horoscopeContent.setText(constellationRes);

                    chineseHoroscopeLayout.setVisibility(View.GONE);

                    SpannableStringBuilder leftDisplay;
                    if (diffDay == 0) {
                        int age = BirthdayUtils.getAge(getActivity(), year, month, day, lunar);
                        leftDisplay = BirthdayUtils.getBirthdayTodayText(getActivity(), age);
                    } else {
                        leftDisplay = BirthdayUtils.getAnniversaryText(getActivity(), 0, diffDay);
                    }
                    leftDayContent.setText(leftDisplay);
                }
            }
            // The header shows the date in the record's own calendar, while the footer shows the
            // other one.
            String dateText = BirthdayUtils.getBirthdayDateText(getActivity(), year, month, day, lunar);
            headerDate.setText(dateText);
        }
    }

    /**
     * Puts the cursor at the end of the existing name so typing appends.
     */
    private void fillNameField() {
        nameInput.setText(editingBirthday.getName());
        nameInput.requestFocus();
        nameInput.setSelection(nameInput.getText().length());
    }

    /**
     * Sex 0 and 1 get their own icons; any other value, such as 2, shows the unknown icon.
     */
    private void updateSexIcon() {
        int sex = editingBirthday.getSex();
        if (sex == 0) {
            sexSwitcher.setBackgroundResource(R.drawable.birthday_sex_switcher_male);
        } else if (sex == 1) {
            sexSwitcher.setBackgroundResource(R.drawable.birthday_sex_switcher_female);
        } else {
            sexSwitcher.setBackgroundResource(R.drawable.birthday_sex_switcher_unknown);
        }
    }

    /**
     * Opens the picker at today unless the record has a day. A lunar record is converted to solar
     * first. A hidden year (0) is replaced by the current year, so the conversion and the picker
     * get a real year.
     */
    private void showDatePicker() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);

        boolean lunar = editingBirthday.getLunar().equalsIgnoreCase("L");
        if (lunar) {
            if (editingBirthday.getDay() > 0) {
                if (editingBirthday.getYear() != 0)
                    year = editingBirthday.getYear();
                int[] solarCalendar = LunarConverter.lunarToSolar(year, editingBirthday.getMonth() + 1, editingBirthday.getDay());
                year = solarCalendar[0];
                month = solarCalendar[1] - 1;
                day = solarCalendar[2];
            }
        } else {
            if (editingBirthday.getDay() > 0) {
                if (editingBirthday.getYear() != 0)
                    year = editingBirthday.getYear();
                month = editingBirthday.getMonth();
                day = editingBirthday.getDay();
            }
        }

        // The second argument shows the year column only when ignoreYear is 0. The third is false
        // for lunar records, whose values here are already solar.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                editingBirthday.getIgnoreYear() == 0,
                !lunar,
                year,
                month,
                day,
                false);
        dialog.setDateListener(dateSetListener);
        dialog.show();
    }

    /**
     * Day 0 means no date yet, so the footer keeps its current visibility.
     */
    private void showDateInfo() {
        if (editingBirthday.getDay() != 0) {
            footerLayout.setVisibility(View.VISIBLE);
            updateDateDisplay();
        }
    }

	/*************************************************************************************
	 * 控件初始化。
     *************************************************************************************/
    /**
     * 初始化闹钟栏。
     * 包括：对应的点击事件处理。
     */
    private void setupAlarmOptions() {
        // All four reminder buttons follow the same pattern: log the tap, toggle the lead time in
        // minutes, repaint the buttons and mark the screen changed.
        LinearLayout reminderGroupLayout = (LinearLayout) getView().findViewById(R.id.alarm_layout);
        this.alarmFooter = (LinearLayout) reminderGroupLayout.findViewById(R.id.birthday_alarm_footer);
        alarmFooter.setVisibility(View.VISIBLE);
        LinearLayout beforeToday = (LinearLayout) reminderGroupLayout.findViewById(R.id.birthday_before_today);
        beforeToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatService.onEvent(getActivity(), "BirthEditFragment", "选择生日当天提醒");
                toggleAlarmForEditing(0);
                updateAlarmButtons();
                onRelease();
            }
        });

        LinearLayout beforeOneDay = (LinearLayout) reminderGroupLayout.findViewById(R.id.birthday_before_one_day);
        beforeOneDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatService.onEvent(getActivity(), "BirthEditFragment", "选择提前一天提醒");
                toggleAlarmForEditing(24 * 60);
                updateAlarmButtons();
                onRelease();
            }
        });

        LinearLayout beforeThreeDays = (LinearLayout) reminderGroupLayout.findViewById(R.id.birthday_before_three_days);
        beforeThreeDays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatService.onEvent(getActivity(), "BirthEditFragment", "选择提前三天提醒");
                toggleAlarmForEditing(3 * 24 * 60);
                updateAlarmButtons();
                onRelease();
            }
        });

        LinearLayout beforeOneWeek = (LinearLayout) reminderGroupLayout.findViewById(R.id.birthday_before_one_week);
        beforeOneWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatService.onEvent(getActivity(), "BirthEditFragment", "选择提前一周提醒");
                toggleAlarmForEditing(7 * 24 * 60);
                updateAlarmButtons();
                onRelease();
            }
        });

        // Initial paint from the reminders the record arrived with.
        updateAlarmButtons();
    }

    /**
     * 初始化生日界面样式。
     * 包括：顶部一栏、中间日期信息。
     */
    private void setupHeader() {
        // Header
        LinearLayout birthDateLayout = (LinearLayout) getView().findViewById(R.id.birth_layout);
        // The header row expands the footer, and its right part opens the date picker.
        this.birthLayout = birthDateLayout;
        this.headerLayout = (RelativeLayout) birthDateLayout.findViewById(R.id.birthday_header);
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatService.onEvent(getActivity(), "BirthEditFragment", "展开生日");
                showDateInfo();
            }
        });
        this.headerDate = (TextView) headerLayout.findViewById(R.id.birthday_header_date);
        LinearLayout headerRightLayout = (LinearLayout) headerLayout.findViewById(R.id.birthday_header_right);
        headerRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatService.onEvent(getActivity(), "BirthEditFragment", "打开日期picker");
                showDatePicker();
            }
        });

        // Footer
        this.footerLayout = (LinearLayout) birthDateLayout.findViewById(R.id.birthday_footer);

        // Footer Type
        this.dateLayout = (LinearLayout) birthDateLayout.findViewById(R.id.birthday_date_layout);
        this.dateLabel = (TextView) dateLayout.findViewById(R.id.birthday_date_text);
        this.dateContent = (TextView) dateLayout.findViewById(R.id.birthday_date_content);

        // Footer Horoscope
        this.horoscopeLayout = (LinearLayout) birthDateLayout.findViewById(R.id.birthday_horoscope_layout);
        this.horoscopeContent = (TextView) horoscopeLayout.findViewById(R.id.birthday_horoscope_content);

        // Footer Chinese Horoscope
        this.chineseHoroscopeLayout = (LinearLayout) birthDateLayout.findViewById(R.id.birthday_chinese_horoscope_layout);
        this.chineseHoroscopeContent = (TextView) chineseHoroscopeLayout.findViewById(R.id.birthday_chinese_horoscope_content);

        // Footer Left Day
        this.leftDayContent = (TextView) birthDateLayout.findViewById(R.id.birthday_left_day_content);

        // The footer starts hidden and is shown at once if the record already has a day. New
        // records always do, since their day comes from a Calendar.
        footerLayout.setVisibility(View.GONE);
        showDateInfo();
    }

    private void loadArguments() {
        reminderSettings = new CalendarPreferences(getContext());
        birthdayDao = BirthdayAlarmManager.getInstance(getActivity());
        // Cancelled is the default result. In this class only the delete path replaces it, with 3.
        getActivity().setResult(Activity.RESULT_CANCELED);
        Intent i = getActivity().getIntent();
        // An intent typed as anything other than "birthday" returns here, leaving both records
        // null.
        if (i.hasExtra("type") && !i.getStringExtra("type").equals("birthday")) {
            return; // Not from birthday tab
        }

        isNew = !i.hasExtra("id") && !i.hasExtra("uuid");

        // Check if open main activity when finish
        if (i.hasExtra("openMainActivity")) {
            openMainActivity = i.getBooleanExtra("openMainActivity", true);
        }
        // Check if from schedule detail
        if (i.hasExtra("isFromScheduleDetail")) {
            fromScheduleDetail = i.getBooleanExtra("isFromScheduleDetail", false);
        }
        // Check if from birthday list
        if (i.hasExtra("isFromBirthdayList")) {
            fromBirthdayList = i.getBooleanExtra("isFromBirthdayList", false);
        }
        // isFrom guide in
        if (i.hasExtra("form_guide_in")) {
            fromGuideIn = i.getBooleanExtra("form_guide_in", false);
        }
        if (isNew) {
            originalBirthday = new Birthday();

            // Long.MIN_VALUE marks "not given". The extras are tried in the order "time",
            // "startTime", then "starttime", and the first one present wins. If none is present,
            // today is used.
            long newTime = i.getLongExtra("time", Long.MIN_VALUE);

            if (newTime == Long.MIN_VALUE) {
                newTime = i.getLongExtra("startTime", Long.MIN_VALUE);
            }

            if (newTime == Long.MIN_VALUE && i.hasExtra("starttime")) {
                newTime = i.getLongExtra("starttime", Long.MIN_VALUE);
            }
            Calendar calendar = Calendar.getInstance();
            if (newTime != Long.MIN_VALUE) {
                calendar.setTimeInMillis(newTime);
                // When daysBetweenDates to now is negative, today is used instead of the given
                // day.
                if ((DateUtils.daysBetweenDates(calendar.getTime(), new Date())) < 0) {
                    calendar = Calendar.getInstance();
                }
            }
            // New records default to a shown year, sex 0, and a single reminder on the day itself
            // (lead 0).
            originalBirthday.setIgnoreYear(0);
            originalBirthday.setYear(calendar.get(Calendar.YEAR));
            originalBirthday.setMonth(calendar.get(Calendar.MONTH));
            originalBirthday.setDay(calendar.get(Calendar.DAY_OF_MONTH));
            originalBirthday.setSex(0);
            // 提醒，默认当天
            toggleAlarm(originalBirthday, 0);
        } else {
            // "id" takes precedence over "uuid". An empty uuid, or an id or uuid not in the store,
            // leaves originalBirthday null, shows the not-found toast and closes the activity.
            if (i.hasExtra("id")) {
                long bdId = i.getLongExtra("id", 0);
                originalBirthday = birthdayDao.getBirthday(bdId);
            } else if (i.hasExtra("uuid")) {
                String uuid = i.getStringExtra("uuid");
                if (!StringUtils.isEmpty(uuid)) {
                    originalBirthday = birthdayDao.findBirthday(uuid);
                }
            }
            if (originalBirthday == null) {
                Toast.makeText(getActivity(), R.string.birthday_birthday_not_found, Toast.LENGTH_LONG).show();
                getActivity().finish();
                return;
            }
        }
        //克隆生日对象一份
        if (originalBirthday != null) {
            // Edits go to the clone so onPrepare can tell whether anything changed and discard it.
            editingBirthday = (Birthday) originalBirthday.clone();
        }
    }

    private void setupDeleteButton() {
        Button deleteButton = (Button) getView().findViewById(R.id.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
                builder.setMessage(R.string.birthday_delete_confirm2);
                builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StatService.onEvent(getActivity(), "BirthEditFragment", "删除生日-确认");
                        hideKeyboard(nameInput);

                        editingBirthday.getId();
                        
                        // The local delete happens first and regardless of network. The record is
                        // only marked "d" and pushed when online and logged in.
                        birthdayDao.deleteBirthday(editingBirthday.getUuid());
                        if (NetworkUtils.isNetworkAvailable(getContext()) && AccountRepository.isLoggedIn(getContext())) {
                            editingBirthday.setSyncState("d");
                            List<Birthday> list = new ArrayList<>();
                            list.add(editingBirthday);
                            SyncManager<Birthday> syncManager = new SyncManager<>(getContext());
                            syncManager.pushItems(list, "calbirth", "createdTime");
                        }

                        // Result code 3 is how a delete is reported back to the caller.
                        getActivity().setResult(3);
                        getActivity().finish();
                    }
                });
                builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelled. Not deleted.
                        StatService.onEvent(getActivity(), "BirthEditFragment", "删除生日-取消");
                    }
                });
                builder.create().show();
            }
        });

        // A record that has not been stored yet has nothing to delete.
        if (isNew) {
            deleteButton.setVisibility(View.GONE);
        }
    }

    /*********************************************************************************
     * 控件初始化。
     *********************************************************************************/

    private void setupNameInput() {
        RelativeLayout nameLayout = (RelativeLayout) getView().findViewById(R.id.name_layout);
        this.nameInput = (EditText) nameLayout.findViewById(R.id.name);
        // Removes a watcher left by an earlier setup so repeated calls do not stack listeners.
        if (nameTextWatcher != null)
            nameInput.removeTextChangedListener(nameTextWatcher);
        fillNameField();
        nameTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only non-empty text marks the screen changed; clearing the field does not call
                // onRelease.
                if (s != null && s.length() > 0)
                    onRelease();
            }
        };
        nameInput.addTextChangedListener(nameTextWatcher);
        //按名字的长度限制字数
        nameInput.setFilters(new InputFilter[]{new MaxLengthFilter(10)});
    }

    private void setupSexSwitcher() {
        this.sexLayout = (RelativeLayout) getView().findViewById(R.id.sex_layout);
        this.sexSwitcher = (ImageView) sexLayout.findViewById(R.id.sex_switcher);
        updateSexIcon();
        sexSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatService.onEvent(getActivity(), "BirthEditFragment", "选择性别");
                int sex = editingBirthday.getSex();
                if (sex == 2)
                    sex = 0;
                else
                    sex = sex == 0 ? 1 : 0;
                editingBirthday.setSex(sex);
                updateSexIcon();
                onRelease();
            }
        });
    }

    /**
     * Sends a title to the hosting activity: code 2 with the create title, or code 3 with a title
     * built from the name. When opened from schedule detail or the birthday list, isNew picks the
     * title; otherwise hasChanged does.
     */
    @SuppressLint("StringFormatMatches")
    public void updateTitle() {
        //判断是否是要新建日程
        if (fromScheduleDetail || fromBirthdayList) {
            if (isNew) {
                ((ResultCallback) getActivity()).onResult(1, 2, getString(R.string.birthday_create_birthday));
            } else {
                String title = getString(R.string.birthday_some_boday_birthday, editingBirthday.getName());
                ((ResultCallback) getActivity()).onResult(1, 3, title);
            }
        } else {
            if (hasChanged) {
                ((ResultCallback) getActivity()).onResult(1, 2, getString(R.string.birthday_create_birthday));
            } else {
                String title = getString(R.string.birthday_some_boday_birthday, editingBirthday.getName());
                ((ResultCallback) getActivity()).onResult(1, 3, title);
            }
        }


    }

    /**
     * Handles leaving without saving. The field's current name is copied in first so that a
     * name-only edit is caught by the equals comparison. An unchanged record finishes at once; a
     * changed one asks for confirmation.
     */
    @Override
    public void onPrepare() {
        if (nameInput != null)
            editingBirthday.setName(nameInput.getText().toString());
        if (editingBirthday.equals(originalBirthday)) {
            if (fromScheduleDetail && openMainActivity) {
                Intent oitent = new Intent(getActivity(), MainTab.class);
                startActivity(oitent);
            }
            hideKeyboard(nameInput);
            getActivity().finish();
        } else {
            AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
            builder.setMessage(R.string.birthday_discard_confirm);
            builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StatService.onEvent(getActivity(), "BirthEditFragment", "生日修改放弃");
                    if (fromScheduleDetail && openMainActivity) {
                        Intent oitent = new Intent(getActivity(), MainTab.class);
                        startActivity(oitent);
                    }
                    hideKeyboard(nameInput);
                    getActivity().finish();
                }
            });
            builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StatService.onEvent(getActivity(), "BirthEditFragment", "生日修改不放弃");
                    // Cancel. Do nothing.
                }
            });
            builder.create().show();
        }
    }

    /**
     * Navigation and finish only happen when save returns true; a failed check keeps the editor
     * open with its edits.
     */
    @Override
    public void onLoad() {
        if (save()) {
            hideKeyboard(nameInput);
            if (fromScheduleDetail && openMainActivity) {
                Intent oitent = new Intent(getActivity(), MainTab.class);
                startActivity(oitent);
            }
            // 判断是否是从引导页进入生日
            if (fromGuideIn) {
                Intent birthIntent = new Intent(getActivity(), BirthdayActivity.class);
                birthIntent.putExtra("rate", true);
                startActivity(birthIntent);
            }
            getActivity().finish();
        }
    }

    @Override
    public void onRelease() {
        hasChanged = true;
        updateTitle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false. The parent check detaches it if it arrives
        // already attached.
        View holder = inflater.inflate(R.layout.birth_edit_fragment, container, false);
        ViewGroup vg = (ViewGroup) holder.getParent();
        if (vg != null)
            vg.removeView(holder);
        return holder;
    }

    /**
     * Runs once per created view, not on every start, so edits not yet saved survive a return to
     * the fragment. loadArguments must run before initViews, because the views read from
     * editingBirthday.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadArguments();
        initViews();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public int getPendingIndex() {
        return 1;
    }
}
