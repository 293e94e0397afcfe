/*
 * Shows one chosen day in a schedule panel: its month and day, weekday, lunar date with year
 * stem-branch and zodiac, and either that day's reminders or an empty-state layout. The day lives
 * in the shared `calendar` field. `newInstance` seeds it through fragment arguments,
 * `onActivityCreated` reads it back, and `setDateAndRefresh` replaces it. Each of these paths ends
 * in `updateViews`, which needs the bound views from `onCreateView` to exist first. Tapping the
 * add icon opens the editor with the day's time.
 */
package com.rallevel.calendar.schedule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallevel.calendar.AllEdit;
import com.rallevel.calendar.R;
import com.rallevel.calendar.adapter.ScheduleDialogAdapter;
import com.rallevel.calendar.cards.BaseInfo;
import com.rallevel.calendar.cards.CardDataBuilder;
import com.rallevel.calendar.cards.EventInfo;
import com.rallevel.calendar.huangli.LunarCalendar;
import com.rallevel.calendar.weather.entities.ActivityLocator;
import com.rallevel.calendar.weather.entities.LunarDate;
import com.rallevel.calendar.weather.entities.WeatherDateUtil;
import com.rallevel.calendar.weather.view.BaseFragment;

import java.util.ArrayList;
import java.util.Calendar;

public class ScheduleDialogFragment extends BaseFragment {

    @BindView(R.id.date_text)
    TextView dateText;
    @BindView(R.id.week_after_day_text)
    TextView weekAfterDayText;
    @BindView(R.id.lunar_text)
    TextView lunarText;
    @BindView(R.id.year_week_text)
    TextView yearWeekText;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.no_schedule)
    RelativeLayout noScheduleLayout;

    View rootView;

    /**
     * Defaults to the current time; it is replaced only by a non-zero argument time or by
     * `setDateAndRefresh`.
     */
    Calendar calendar = Calendar.getInstance();

    /**
     * Does nothing when the context is null, such as before the fragment is attached.
     */
    private void updateViews(Context context) {
        if (context == null) {
            return;
        }
        int year = calendar.get(Calendar.YEAR);
        // `Calendar.MONTH` counts from zero, so January reads 0 and displays as 1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        new LunarCalendar(context.getApplicationContext());
        String ganZhi = LunarCalendar.getYearGanZhi(year, month, day);
        String su = LunarCalendar.getZodiac(year, month, day);
        String week = WeatherDateUtil.getWeekdayName(context.getApplicationContext(), calendar.get(Calendar.DAY_OF_WEEK));
        LunarDate lunarDate = new LunarDate(calendar);
        // Month and day numbers are joined with fixed Unicode suffix characters, for example 3 and
        // 15 followed by each suffix.
        dateText.setText(month + "\u6708" + day + "\u65e5");
        weekAfterDayText.setText(week);
        lunarText.setText("\u519c\u5386" + lunarDate.getLunarText() + "  " + ganZhi + su + context.getResources().getString(R.string.nian));
        // Resets to the empty state on every call, so a day with no reminders never keeps a
        // previous day's list.
        noScheduleLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        ArrayList<BaseInfo> infos = CardDataBuilder.buildScheduleCard(context.getApplicationContext(), calendar);
        if (infos != null && infos.size() > 0) {
            // Only the first card from the builder is examined, and the list is shown only when it
            // is an `EventInfo` with at least one reminder.
            BaseInfo baseIfo = infos.get(0);
            if (baseIfo != null && baseIfo instanceof EventInfo) {
                EventInfo eventInfo = (EventInfo) baseIfo;
                if (eventInfo.getReminders() != null && eventInfo.getReminders().size() > 0) {
                    noScheduleLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // A new adapter and layout manager are built on each refresh with the current
                    // day's reminders.
                    ScheduleDialogAdapter scheduleAdapter = new ScheduleDialogAdapter(context.getApplicationContext(), calendar, eventInfo.getReminders());
                    LinearLayoutManager llm = new LinearLayoutManager(context.getApplicationContext()) {
                        @Override
                        public boolean canScrollVertically() {
                            return true;
                        }
                    };
                    recyclerView.setLayoutManager(llm);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setAdapter(scheduleAdapter);
                }
            }
        }
    }

    public static ScheduleDialogFragment newInstance(Calendar c) {
        ScheduleDialogFragment fragment = new ScheduleDialogFragment();
        Bundle args = new Bundle();
        // The day travels as epoch milliseconds under the "time" key, which `onActivityCreated`
        // reads back.
        args.putLong("time", c.getTimeInMillis());
        fragment.setArguments(args);
        return fragment;
    }

    public void refresh(Context context) {
        updateViews(context);
    }


    public void setDateAndRefresh(Context context, Calendar c) {
        // Cloned so that later changes to the caller's `Calendar` do not move this fragment's day.
        this.calendar = (Calendar) c.clone();
        updateViews(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        long l = 0L;
        if (getArguments() != null) {
            l = getArguments().getLong("time");
        }
        // A stored time of exactly 0, or missing arguments, counts as absent, so the field keeps
        // the current time.
        if (l != 0) {
            calendar.setTimeInMillis(l);
        }
        updateViews(getContext());
    }

    @OnClick
    public void onClick(View v) {
        // Only the add icon acts; its start time is the displayed day's epoch milliseconds.
        if (v.getId() == R.id.schedule_add_icon) {
            Intent intent = new Intent(getContext(), AllEdit.class);
            intent.putExtra("starttime", calendar.getTimeInMillis());
            ActivityLocator.fromView(v).startActivityForResult(intent, 123);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the inflated view across recreations, so binding runs only on the first
        // inflation. The view is detached from its old parent first because Android refuses to add
        // a view that already has a parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(R.layout.schedule_dialog_fragment_layout, container, false);
        ButterKnife.bind(this, rootView);

        return rootView;
    }
}
