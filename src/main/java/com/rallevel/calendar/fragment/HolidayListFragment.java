/*
 * Fetches holiday descriptions for a year from a remote endpoint, caches the JSON array text per
 * year, and shows the parsed entries in a RecyclerView. The list, adapter and preferences are
 * static, so the static fetch and parse methods can fill the list a visible fragment shows.
 * onCreateView builds the adapter, creates the preferences, shows the cached year at once and then
 * calls loadHolidayData. loadHolidayData compares the stored year with today's to decide which
 * years to request. Each request is asynchronous. A reply is kept only when its year is not older
 * than the stored one.
 */
package com.rallevel.calendar.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.adapter.HolidayListAdapter;
import com.rallevel.calendar.alarm2.Holiday;
import com.rallevel.calendar.alarm2.HolidayUtils;
import com.rallevel.calendar.config.EncryptedRequestTask;
import com.rallevel.calendar.config.UrlConfig;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.weather.util.StringUtils;
import com.rallevel.calendar.weather.view.BaseFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HolidayListFragment extends BaseFragment {
    View rootView;

    /**
     * Handed to the adapter when it is built; parseHolidays clears and refills this same list
     * object instead of replacing it.
     */
    static List<Holiday> holidays = new ArrayList<Holiday>();
    RecyclerView recyclerView;
    /**
     * parseHolidays changes the list only while this is non-null, and onDestroy may set it back to
     * null.
     */
    static HolidayListAdapter holidayAdapter;
    /**
     * Created on demand by the static methods, so they work before any view of this fragment
     * exists.
     */
    static CalendarPreferences prefs;

    /**
     * Three cases on the stored year: 0 fetches the current year; equal to the current year
     * fetches nothing new; older fetches the current year. In the first two cases, during October
     * to December, year Y+1 is also fetched unless the cache already has a "Y+1" key. A stored
     * year newer than the current one starts no fetch.
     */
    public static void loadHolidayData(Context context) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12, and the checks below mean
        // October, November and December.
        int curMonth = c.get(Calendar.MONTH) + 1;

        if(prefs == null) {
            prefs = new CalendarPreferences(context);
        }

        int holidayYear = prefs.getHolDescYear();
        if(holidayYear == 0) {
            fetchHolidays(context, year, true);

            if(curMonth == 10 || curMonth == 11 || curMonth == 12) {
                c = Calendar.getInstance();
                c.add(Calendar.YEAR, 1);
                year = c.get(Calendar.YEAR);
                String sYear = String.valueOf(year);

                // Cached descriptions are keyed by the year as a decimal string; a null result
                // counts as an empty cache.
                Map<String, String> descs = HolidayUtils.loadHolidayNames(context, "holiday_desc_key");
                if(descs == null) {
                    descs = new HashMap<>();
                }

                if(!descs.containsKey(sYear)) {
                    fetchHolidays(context, year, true);
                }
            }
        }
        else if(holidayYear == year) {

            if(curMonth == 10 || curMonth == 11 || curMonth == 12) {
                c = Calendar.getInstance();
                c.add(Calendar.YEAR, 1);
                year = c.get(Calendar.YEAR);
                String sYear = String.valueOf(year);

                Map<String, String> descs = HolidayUtils.loadHolidayNames(context, "holiday_desc_key");
                if(descs == null) {
                    descs = new HashMap<>();
                }

                if(!descs.containsKey(sYear)) {
                    fetchHolidays(context, year, true);
                }
            }
        } else if(holidayYear < year) {
            fetchHolidays(context, year, true);
        }
    }

    /**
     * Rebuilds the shared list from a JSON array of holiday objects and tells the adapter which
     * year it shows. Missing keys become "" through optString, and a missing "days" becomes "0"
     * through optInt. A malformed array is only logged, and the current list stays unchanged.
     */
    private static void parseHolidays(String year, String json) {
        try {
            JSONArray jsonArray = new JSONArray(json);
            int len = jsonArray.length();
            // An empty array or an absent adapter leaves the old entries in place, so the screen
            // never goes blank because of an empty reply.
            if(len > 0 && holidays != null && holidayAdapter != null) {
                holidays.clear();
                for(int i = 0; i < len; i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    Holiday holiday = new Holiday();
                    holiday.setName(obj.optString("name"));
                    holiday.setRange(obj.optString("range"));
                    holiday.setExchange(obj.optString("exchange"));
                    // The object's "id" value is what fills the holiday's date.
                    holiday.setDate(obj.optString("id"));
                    holiday.setDays(String.valueOf(obj.optInt("days")));
                    holidays.add(holiday);
                }

                holidayAdapter.setYear(year);
                holidayAdapter.notifyDataSetChanged();
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts "year=Y" to the holiday URL and checks the reply envelope before saving anything. The
     * reply is dropped when "status" is present and not 200, when "code" is missing or not 0, or
     * when "data" is missing. The reply is also dropped when the data is empty or an empty array.
     * parseToList decides whether a saved reply also refills the visible list.
     */
    public static void fetchHolidays(Context context, int year, boolean parseToList) {

        String sYear = String.valueOf(year);
        String body = "year=" + sYear;
        if(prefs == null) {
            prefs = new CalendarPreferences(context);
        }

        new EncryptedRequestTask(context, false, new EncryptedRequestTask.Callback() {

            @Override
            public void onSuccess(String string) {

                if(!StringUtils.isEmpty(string)) {
                    try {
                        JSONObject jsonObject = new JSONObject(string);
                        if(jsonObject.has("status") && jsonObject.optInt("status") != 200) {
                            return;
                        }
                        // getInt throws a JSONException for a non-numeric code, and the catch
                        // below handles it like any other bad reply.
                        if(!jsonObject.has("code") || jsonObject.getInt("code") != 0 ||
                                !jsonObject.has("data")) {
                            return;
                        }

                        String holidaysStr = jsonObject.optString("data");
                        if(!StringUtils.isEmpty(holidaysStr)) {
                            JSONArray jsonArray = new JSONArray(holidaysStr);
                            int len = jsonArray.length();
                            if (len > 0) {
                                Map<String, String> descList = new HashMap<>();
                                descList.put(sYear, holidaysStr);

                                int holidayYear = prefs.getHolDescYear();
                                // With year Y stored, a reply for Y+1 raises the stored year and
                                // replaces the list, while a reply for Y-1 is discarded.
                                if(year >= holidayYear) {
                                    prefs.setHolDescYear(year);
                                    HolidayUtils.saveHolidayNames(context, "holiday_desc_key", descList);

                                    if (parseToList) {
                                        parseHolidays(sYear, holidaysStr);
                                    }
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            // Failures are ignored, so the cached data and the shown list stay as they were.
            @Override
            public void onFailure() {
            }
        }).execute(UrlConfig.HOLIDAY_DESC_URL, body);

    }

    /**
     * Shows the cached JSON for the stored year before any network reply. It reads prefs without a
     * null check, so onCreateView sets prefs first. Nothing is shown when no year is stored or the
     * cache is empty.
     */
    private void restoreCachedHolidays() {
        int year = prefs.getHolDescYear();

        Map<String, String> descs = HolidayUtils.loadHolidayNames(getContext(), "holiday_desc_key");
        if(year == 0 || descs == null || descs.size() <= 0) {
            return;
        }

        String sCurYear = String.valueOf(year);
        for(String key : descs.keySet()) {
            String json = descs.get(key);
            if(key.equals(sCurYear) && !StringUtils.isEmpty(json)) {
                parseHolidays(String.valueOf(year), json);
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across calls. It must be detached from its old parent before
        // being returned, because a view attached to a parent cannot be added to another one.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }

        rootView = inflater.inflate(R.layout.holiday_fragment_layout, container, false);
        // Every fresh inflation replaces the static adapter, so later parses notify the newest
        // one.
        holidayAdapter = new HolidayListAdapter(getContext(), holidays);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(holidayAdapter);

        prefs  = new CalendarPreferences(getContext());

        // Cached data goes in first, so the list has content while the network requests run.
        restoreCachedHolidays();
        loadHolidayData(getContext());

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static adapter is cleared only if this fragment's own RecyclerView still uses it, so
        // a newer instance's adapter is not dropped.
        if (recyclerView != null && recyclerView.getAdapter() == holidayAdapter) {
            holidayAdapter = null;
        }
    }


}
