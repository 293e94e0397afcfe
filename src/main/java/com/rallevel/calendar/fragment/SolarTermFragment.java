/*
 * Builds the 24 solar-term rows for a 3-column grid. The rows run from entries 2 to 23 of one
 * year's term dates, then entries 0 and 1 of the next year. Each row's done flag is true on the
 * term falling today or on the first upcoming one. Tapping a row opens the detail screen with the
 * term name and a month/day text. Rows are appended once, on the first inflation of the view.
 */
package com.rallevel.calendar.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.HolidayDetailActivity;
import com.rallevel.calendar.R;
import com.rallevel.calendar.adapter.SolarTermAdapter;
import com.rallevel.calendar.alarm2.TimeFormatter;
import com.rallevel.calendar.config.Schedule2;
import com.rallevel.calendar.huangli.LunarCalendar;
import com.rallevel.calendar.utils.DateUtils;
import com.rallevel.calendar.view.GridSpaceDecoration;
import com.rallevel.calendar.weather.view.BaseFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SolarTermFragment extends BaseFragment implements SolarTermAdapter.OnTermClickListener {
    View rootView;
    List<Schedule2> terms = new ArrayList<>();
    SolarTermAdapter adapter;
    RecyclerView recyclerView;

    static private String[] termNames;
    Calendar[] dates = new Calendar[24];

    private void loadTerms() {
        termNames = getActivity().getResources().getStringArray(R.array.solar_term);

        LunarCalendar lunarCalendar = new LunarCalendar(getContext());
        Calendar c = Calendar.getInstance();
        int m = c.get(Calendar.MONTH) + 1;
        int d = c.get(Calendar.DAY_OF_MONTH);

        // Only in January before the 21st does the base year go back one. For example, January 10
        // gives m=1 and d=10, so the list starts in the previous year.
        if(m < 2 && d < 21) {
            c.add(Calendar.YEAR, -1);
        }

        dates = lunarCalendar.getSolarTermDates(c.get(Calendar.YEAR));

        boolean found = false;
        // done is true when daysBetween gives 0, and for the first term with a positive value when
        // none was marked before; every other term gets false. For example, the values -5, 0, 12,
        // 40 give false, true, false, false.
        for(int i = 2; i < 24; i++) {
            Schedule2 term = new Schedule2();
            term.setTitle(termNames[i]);

            int days = DateUtils.daysBetween(Calendar.getInstance(), dates[i]);
            if(days == 0) {
                term.setDone(true);
                found = true;
            } else {
                if(found) {
                    term.setDone(false);
                } else if(days < 0) {
                    term.setDone(false);
                } else {
                    term.setDone(true);
                    found = true;
                }
            }

            term.setTime(dates[i]);
            terms.add(term);
        }

        // found carries over from the loop above, so a term in the next year is marked only if no
        // earlier term was.
        dates = lunarCalendar.getSolarTermDates(c.get(Calendar.YEAR) + 1);
        for(int i = 0; i < 2; i++) {
            Schedule2 term = new Schedule2();
            term.setTitle(termNames[i]);

            int days = DateUtils.daysBetween(Calendar.getInstance(), dates[i]);
            if(days == 0) {
                term.setDone(true);
                found = true;
            } else {
                if(found) {
                    term.setDone(false);
                } else if(days < 0) {
                    term.setDone(false);
                } else {
                    term.setDone(true);
                    found = true;
                }
            }

            term.setTime(dates[i]);
            terms.add(term);
        }

        // terms is appended to and never cleared; loadTerms runs once because later onCreateView
        // calls return the kept view early.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTermClick(String solarTermName, Calendar date) {
        // Builds the date text from month (Calendar.MONTH plus 1) and day of month, each passed
        // through formatTwoDigits, with "月" and "日" after them.
        String datePrefix = TimeFormatter.formatTwoDigits(date.get(Calendar.MONTH) + 1) + "月"
                + TimeFormatter.formatTwoDigits(date.get(Calendar.DAY_OF_MONTH)) + "日";
        Intent intent = new Intent(getContext(), HolidayDetailActivity.class);
        intent.putExtra("name", solarTermName);
        intent.putExtra("date", datePrefix);
        intent.putExtra("is_solar_term", true);
        startActivity(intent);

        getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }

        rootView = inflater.inflate(R.layout.solar_term_fragment_layout, container, false);

        adapter = new SolarTermAdapter(getContext(), terms);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // Three terms per row, so the 24 terms fill 8 rows.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setListener(this);

        GridSpaceDecoration spaceDecoration = new GridSpaceDecoration(1, Color.parseColor("#30383838"));
        recyclerView.addItemDecoration(spaceDecoration);

        loadTerms();
        return rootView;
    }

}
