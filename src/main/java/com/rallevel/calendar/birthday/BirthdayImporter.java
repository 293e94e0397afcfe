/*
 * Loads candidate birthdays from device contacts or from calendar schedules on a background
 * LoadingTask. It parses their date strings into BirthdayEntry rows sorted by name, with same-name
 * rows flagged, and hands them to the listener's onLoaded. The caller then passes the chosen rows
 * to importSelected, whose ImportTask writes each selected row to the birthday store and reports
 * the insert count through onImported. The entry methods set mode and the include flags before
 * execute, and the background task reads them later. onImported is called unconditionally, so a
 * listener must be set before importSelected.
 */
package com.rallevel.calendar.birthday;

import android.content.Context;
import android.widget.Toast;

import com.rallevel.calendar.R;
import com.rallevel.calendar.cache.BirthdayUtils;
import com.rallevel.calendar.birthday.model.Birthday;
import com.rallevel.calendar.birthday.model.BirthdayEntry;
import com.rallevel.calendar.utils.DebugLog;
import com.rallevel.calendar.weather.util.LoadingTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class BirthdayImporter {

    private ImportListener listener;

    /**
     * Holds the last loaded list; it is cleared and refilled on each load, and this same list
     * object is passed to onLoaded.
     */
    private List<BirthdayEntry> birthdays = new ArrayList<BirthdayEntry>();

    private Context context;
    private BirthdayAlarmManager birthdayStore;


    public BirthdayImporter(Context context) {
        this.context = context;
        birthdayStore = BirthdayAlarmManager.getInstance(context);
    }

    public void importFromContacts() {
        // Mode 1 reads contacts and mode 2 reads schedules; doInBackground branches on this value.
        this.mode = 1;
        new LoadTask(context).execute();
    }

    public void importFromSchedules(boolean fillMemorial, boolean fillLunar, boolean fillBirthdayKeywork) {
        this.mode = 2;
        this.includeAnniversary = fillMemorial;
        this.includeLunarEvents = fillLunar;
        this.includeBirthdayKeyword = fillBirthdayKeywork;
        new LoadTask(context).execute();
    }

    /**
     * Shared between nameOrder, which sets it, and LoadTask, which clears it just before sorting
     * and reports it afterwards.
     */
    private boolean hasDuplicates;
    private boolean includeAnniversary;
    private boolean includeLunarEvents;
    private boolean includeBirthdayKeyword;
    private int mode;


    /**
     * Orders entries by name and, as a side effect, flags both entries and hasDuplicates whenever
     * the sort finds two equal names. String.compareTo is case-sensitive, so "Ann" and "ann" are
     * not duplicates.
     */
    Comparator<BirthdayEntry> nameOrder = new Comparator<BirthdayEntry>() {
        @Override
        public int compare(BirthdayEntry lhs, BirthdayEntry rhs) {
            int diff = lhs.name.compareTo(rhs.name);
            if (diff == 0) {
                lhs.duplicated = true;
                rhs.duplicated = true;
                hasDuplicates = true;
            }
            return diff;
        }
    };

    class LoadTask extends LoadingTask<Integer, Integer, Integer> {

        boolean hasParseError = false;
        /**
         * Built on the background thread and copied into birthdays only in onPostExecute.
         */
        List<BirthdayEntry> results = new ArrayList<BirthdayEntry>();

        public LoadTask(Context context) {
            super(context);
            setMessage(R.string.birthday_loading);
        }

        // Parses year-month-day, --month-day or month-day (also with "/") into {year, month, day}.
        private int[] parseDate(String dateStr) {
            DebugLog.log(">>>>>getYearMonthDay.birthStr = " + dateStr);
            // Zero fields mean "not found". A null string, or one with neither '-' nor '/',
            // returns {0,0,0}, which the caller skips because the month is 0.
            int[] date = {0, 0, 0};
            if (null == dateStr) {
                return date;
            }
            if (dateStr.contains("-")) { // 1995-06-20 || 1995--06-20  || 06-20
                // A doubled separator is collapsed: "--06-20" loses its leading pair and becomes
                // "06-20", while "1995--06-20" becomes "1995-06-20".
                if (dateStr.contains("--")) {
                    dateStr = dateStr.startsWith("--") ? dateStr.substring(2) : dateStr.replace("--", "-");
                }

                String[] single = dateStr.split("-");
                // Other part counts leave the zeros in place.
                if (single.length == 3) {
                    // Non-numeric parts make Integer.valueOf throw NumberFormatException, which
                    // the caller catches and reports.
                    date[0] = Integer.valueOf(single[0]);
                    date[1] = Integer.valueOf(single[1]);
                    // Keeps only the first two characters of the day, so "1995-06-20T08:00:00"
                    // still parses: its third part "20T08:00:00" is read as 20.
                    if (single[2].length() > 2) {
                        single[2] = single[2].substring(0, 2);
                    }
                    date[2] = Integer.valueOf(single[2]);
                } else if (single.length == 2) {
                    date[0] = 0;
                    date[1] = Integer.valueOf(single[0]);
                    if (single[1].length() > 2) {
                        single[1] = single[1].substring(0, 2);
                    }
                    date[2] = Integer.valueOf(single[1]);
                }
            } else if (dateStr.contains("/")) {// 1995/06/20//  || 1995//06/20 || 06/20
                // Same rules as the dash branch, with "/" as the separator.
                if (dateStr.contains("//")) {
                    dateStr = dateStr.startsWith("//") ? dateStr.substring(2) : dateStr.replace("//", "/");
                }
                String[] single = dateStr.split("/");
                if (single.length == 3) {
                    date[0] = Integer.valueOf(single[0]);
                    date[1] = Integer.valueOf(single[1]);
                    if (single[2].length() > 2) {
                        single[2] = single[2].substring(0, 2);
                    }
                    date[2] = Integer.valueOf(single[2]);
                } else if (single.length == 2) {
                    date[0] = 0;
                    date[1] = Integer.valueOf(single[0]);
                    if (single[1].length() > 2) {
                        single[1] = single[1].substring(0, 2);
                    }
                    date[2] = Integer.valueOf(single[1]);
                }
            }
            return date;
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            results.clear();
            // Each source row is {name, date string, calendar flag}, where "S" means solar and
            // anything else is treated as lunar.
            List<String[]> datas = new ArrayList<String[]>();
            if (mode == 1) {
                ContactBirthdayReader reader = ContactBirthdayReader.getInstance(BirthdayImporter.this.context);
                datas.addAll(reader.loadBirthdayList());

            } else if (mode == 2) {
                ScheduleBirthdayCollector collector = new ScheduleBirthdayCollector(BirthdayImporter.this.context);
                datas.addAll(collector.collectBirthdays(includeAnniversary, includeLunarEvents, includeBirthdayKeyword));
            }

            for (String[] entry : datas) {
                int[] ymd = {0, 0, 0};
                try {
                    ymd = parseDate(entry[1]);
                } catch (Exception e) {
                    // When parsing fails, ymd keeps its zero initial value, so the month check
                    // below drops the row while the toast flag is raised.
                    hasParseError = true;
                    e.printStackTrace();
                }
                if (ymd[1] == 0) {
                    continue;
                }
                BirthdayEntry bday = new BirthdayEntry();
                bday.name = entry[0];
                bday.sex = 2;
                bday.year = ymd[0];
                // Parsed months are 1-based; BirthdayEntry stores them 0-based, as Birthday does.
                bday.month = ymd[1] - 1;
                bday.day = ymd[2];
                bday.lunar = !(entry[2].equalsIgnoreCase("S"));
                // Every parsed entry starts selected and unflagged; the sort below may flag it.
                bday.selected = true;
                bday.duplicated = false;
                results.add(bday);
            }

            hasDuplicates = false;
            Collections.sort(results, nameOrder);

            // The return value is unused; results are delivered through fields.
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // Replaces the outer list's contents, so a new load does not append to the previous
            // one.
            birthdays.clear();
            birthdays.addAll(results);

            if (listener != null) {
                listener.onLoaded(mode, birthdays, hasDuplicates);
            }

            // Shown after onLoaded, and only once per load however many rows failed.
            if (hasParseError) {
                Toast.makeText(BirthdayImporter.this.context, R.string.birthday_unknown_format, Toast.LENGTH_LONG).show();
            }
        }
    }


    class ImportTask extends LoadingTask<Integer, Integer, Integer> {

        public ImportTask(Context context) {
            super(context);
            setMessage(R.string.birthday_importing);
        }

        List<BirthdayEntry> pending;

        /**
         * Counts only rows inserted as new; rows for which updateBirthdayRecord returns true are
         * not counted.
         */
        int importedCount = 0;
        boolean hasOverflow;

        /**
         * Requires setBirthdays first; with no list it does nothing and the count stays 0.
         */
        private void importAll() {
            if (pending == null) {
                return;
            }

            hasOverflow = false;
            importedCount = 0;
            for (BirthdayEntry entry : pending) {
                if (!entry.selected) {
                    continue;
                }

                // Years outside 1901 to 2048 are cleared to 0, so the birthday is stored without a
                // year (ignoreYear 1) and a warning toast follows; year 0 already means no year.
                if (entry.year != 0 && (entry.year < 1901 || entry.year > 2048)) {
                    entry.year = 0;
                    hasOverflow = true;
                }

                String name = entry.name;
                // 去掉名字末尾的"的生日"、"得生日"、"地生日"、"生日"
                name = stripSuffix(name, "\u7684\u751f\u65e5");
                name = stripSuffix(name, "\u5f97\u751f\u65e5");
                name = stripSuffix(name, "\u5730\u751f\u65e5");
                name = stripSuffix(name, "\u751f\u65e5");

                // The trimmed name is written back to the entry as well as to the stored Birthday.
                entry.name = name;

                Birthday birthdayToUpdate = new Birthday();
                // Each imported row gets a fresh UUID and identical created and modified times.
                birthdayToUpdate.setUuid(UUID.randomUUID().toString());
                birthdayToUpdate.setName(entry.name);
                birthdayToUpdate.setSex(entry.sex);
                birthdayToUpdate.setSyncState("n");
                Date d = new Date();
                birthdayToUpdate.setCreatedTime(d.getTime());
                birthdayToUpdate.setModifiedTime(d.getTime());
                birthdayToUpdate.setYear(entry.year);
                birthdayToUpdate.setMonth(entry.month);
                birthdayToUpdate.setDay(entry.day);
                // 0 when a year is known, 1 when it is not.
                birthdayToUpdate.setIgnoreYear(entry.year != 0 ? 0 : 1);

                if (entry.lunar) {
                    birthdayToUpdate.setLunar("L");
                    Date date = new Date(BirthdayUtils.getLunarBirthdayMillis(getContext2(), entry.year, entry.month, entry.day));
                    birthdayToUpdate.setBirthdayTime(date.getTime());
                } else {
                    birthdayToUpdate.setLunar("S");
                    Date date = new Date(BirthdayUtils.getBirthdayMillis(BirthdayImporter.this.context, entry.year, entry.month, entry.day));
                    birthdayToUpdate.setBirthdayTime(date.getTime());
                }

                // A false result from updateBirthdayRecord leads to an insert with scheduling and
                // counts as imported; a true result adds nothing here.
                boolean updated = birthdayStore.updateBirthdayRecord(birthdayToUpdate);

                if (!updated) {
                    importedCount++;
                    birthdayStore.insertBirthdayAndSchedule(birthdayToUpdate);
                }
            }
        }

        private String stripSuffix(String val, String suffix) {
            // Removes the suffix at most once, so "A生日生日" becomes "A生日".
            if (val.endsWith(suffix)) {
                val = val.substring(0, val.length() - suffix.length());
            }
            return val;
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            importAll();
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Reports the number of inserts.
            listener.onImported(importedCount);

            if (hasOverflow) {
                Toast.makeText(BirthdayImporter.this.context, R.string.birthday_import_year_oversteped, Toast.LENGTH_SHORT).show();
            }

        }

        public void setBirthdays(List<BirthdayEntry> results) {
            // Keeps a reference to the caller's list, whose entries' name and year fields are
            // changed during import.
            this.pending = results;
        }
    }

    public interface ImportListener {

        void onLoaded(int mode, List<BirthdayEntry> birthdays, boolean hasDuplicates);

        void onImported(int importCount);
    }

    public void importSelected(List<BirthdayEntry> results) {
        ImportTask importTask = new ImportTask(BirthdayImporter.this.context);
        importTask.setBirthdays(results);
        importTask.execute();
    }

    public void setListener(ImportListener listener) {
        this.listener = listener;
    }
}
