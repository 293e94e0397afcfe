/*
 * Searches schedules and birthdays by a typed keyword and lists the hits grouped by day. Each text
 * change stores the keyword and calls refreshResults, which runs searchAll. There, birthday hits
 * from BirthdayAlarmManager are built into day groups, schedule hits from ScheduleRepository and
 * ScheduleDao are sorted and grouped, and mergeResults joins both into one date-ordered list for
 * ScheduleSearchAdapter. Tapping a row opens a detail or edit screen, the search button clears a
 * non-empty keyword, and schedule or birthday update broadcasts rerun the current search.
 */
package com.rallevel.calendar.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallevel.calendar.CountDownDetailActivity;
import com.rallevel.calendar.R;
import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.birthday.activity.EditBirthdayActivity;
import com.rallevel.calendar.birthday.activity.EditMemorialActivity;
import com.rallevel.calendar.cards.AlarmInfo;
import com.rallevel.calendar.cards.EventInfo;
import com.rallevel.calendar.config.DayEvents;
import com.rallevel.calendar.birthday.BirthdayAlarmManager;
import com.rallevel.calendar.scheduledata.ScheduleDao;
import com.rallevel.calendar.scheduledata.ScheduleRepository;
import com.rallevel.calendar.scheduledata.entities.Schedule;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.utils.DateUtils;
import com.rallevel.calendar.weather.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ScheduleSearchActivity extends BaseSkinActivity {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.edit_text)
    EditText mEditText;
    @BindView(R.id.search_bt)
    ImageView searchBt;
    @BindView(R.id.no_schedule_layout)
    RelativeLayout noScheduleLayout;

    /**
     * Passed to the adapter; refreshResults clears and refills this same list instead of replacing
     * it.
     */
    List<DayEvents> items = new ArrayList<>();
    ScheduleSearchAdapter adapter;
    /**
     * Starts empty, so no search runs until the user types; both the text watcher and the clear
     * button write it.
     */
    String keyword = "";

    ScheduleRepository scheduleDao;

    ScheduleDao birthdayDao;
    BirthdayAlarmManager searchHelper;

    /**
     * True while a non-empty keyword is shown, which turns the search button into a clear button.
     */
    boolean searching = false;

    private List<DayEvents> searchItems(String str) {
        // Birthday matches come back already grouped into DayEvents by ScheduleUtils; mergeResults
        // later joins these groups with the schedule groups.
        return ScheduleUtils.buildDayGroups(this, searchHelper.findBirthdays(str));
    }

    private void setupResults() {
        adapter = new ScheduleSearchAdapter(this, items);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter.setListener(new ScheduleSearchAdapter.OnSearchItemListener() {
            @Override
            public void onItemClick(int pos) {
                // Positions that yield no item are ignored.
                Object o = adapter.getItem(pos);
                if(o == null){
                    return ;
                }
                if(o instanceof EventInfo){
                    EventInfo e = (EventInfo) o;
                    // Type 15 events open CountDownDetailActivity with just the id; every other
                    // EventInfo goes through openItem.
                    if(e.getType() == 15){
                        Intent unintent = new Intent(ScheduleSearchActivity.this, CountDownDetailActivity.class);
                        unintent.putExtra("id", e.getId());
                        startActivity(unintent);
                    }else {
                        openItem(e);
                    }
                }else if(o instanceof AlarmInfo){
                    AlarmInfo i = (AlarmInfo)o;
                    Intent intent;
                    // Enabled alarms open the memorial editor and disabled ones the birthday
                    // editor; both get the id and isFromBirthdayList set to true.
                    if(i.isEnabled()){
                        intent = new Intent(ScheduleSearchActivity.this, EditMemorialActivity.class);
                    }else{
                        intent = new Intent(ScheduleSearchActivity.this, EditBirthdayActivity.class);
                    }
                    intent.putExtra("id",i.getId());
                    intent.putExtra("isFromBirthdayList", true);
                    startActivity(intent);
                }
            }

            @Override
            public boolean onItemLongClick(int pos) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });

        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        // Focus goes to the search box at once, so typing can start without a tap.
        mEditText.requestFocus();
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires after every edit, including the setText("") from the clear button, so
                // clearing also empties the results.
                keyword = mEditText.getText().toString ();
                refreshResults();
            }
        });
    }

    private List<DayEvents> searchAll(String keyword) {
        List<DayEvents> dayEvents = searchItems(keyword);

        List<Schedule> scheduleList = new ArrayList<Schedule>();
        // Repository matches come first in scheduleList and ScheduleDao matches after them; null
        // or empty lists add nothing.
        List<Schedule> calendarInfoList = scheduleDao.searchByTitle(keyword);
        if(calendarInfoList != null && calendarInfoList.size() > 0){
            scheduleList.addAll(calendarInfoList);
        }
        List<Schedule> birthdayList = birthdayDao.searchByTitle(keyword);
        if(birthdayList != null && birthdayList.size() > 0){
            scheduleList.addAll(birthdayList);
        }

        return mergeResults(scheduleList,dayEvents);
    }

    private void openItem(EventInfo o) {
        // An id of -1 opens nothing.
        if (o.getId() == -1) {
            return;
        }

        // The location goes in as the title that openScheduleById falls back on when the id finds
        // nothing.
        ScheduleNavigator.openScheduleById(
            ScheduleSearchActivity.this,
            o.getId(),
            o.getLocation(),
            o.getEndTime(),
            o.getStartTime());
    }

    private List<DayEvents> mergeResults(List<Schedule> calendarInfoList, List<DayEvents> dayEvents) {
        List<DayEvents> scheduleGroups = new ArrayList<>();
        if (calendarInfoList != null) {
            List<Schedule> sortList = new ArrayList<>();
            sortList.addAll(calendarInfoList);
            // Orders by start time, earliest first; Collections.sort is stable, so schedules with
            // equal start times keep their order, repository matches before ScheduleDao ones.
            Collections.sort(sortList, new Comparator<Schedule>() {
                @Override
                public int compare(Schedule o1, Schedule o2) {
                    if (o1!=null && o2!=null &&  o1.getStartTime().getTime() > o2.getStartTime().getTime())
                        return 1;
                    if (o1!=null && o2!=null && o1.getStartTime().getTime()< o2.getStartTime().getTime())
                        return -1;
                    return 0;
                }
            });

            scheduleGroups = ScheduleUtils.groupScheduleList(this, sortList);
        }

        List<DayEvents> finalItems = new ArrayList<>();
        if (dayEvents != null) {
            // Events of a day that already has a schedule group join that group
            for (int i = 0; i < dayEvents.size(); i++) {
                DayEvents todayItem = dayEvents.get(i);
                boolean found = false;
                for (int j = 0; j < scheduleGroups.size(); j++) {
                    DayEvents de1 = scheduleGroups.get(j);
                    // Example: with birthday groups for days D1 and D2 and a schedule group only
                    // for D1, the D1 birthday events are appended to the schedule group, and the
                    // D2 group is copied to finalItems unchanged.
                    if (DateUtils.isSameDay(todayItem.date, de1.date)) {
                        // Appends into the group object held by scheduleGroups, so the merged
                        // group reaches finalItems through the addAll below.
                        de1.events.addAll(todayItem.events);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    finalItems.add(todayItem);
                }
            }
        }

        if (scheduleGroups != null && scheduleGroups.size() > 0) {
            finalItems.addAll(scheduleGroups);
        }

        // A final sort by day is needed because unmatched birthday groups were added before all
        // schedule groups; groups on the same day keep that order.
        Collections.sort(finalItems, new Comparator<DayEvents>() {
            @Override
            public int compare(DayEvents o1, DayEvents o2) {
                if (o1!=null && o2!=null && o1.date.getTimeInMillis() > o2.date.getTimeInMillis())
                    return 1;
                if (o1!=null && o2!=null &&  o1.date.getTimeInMillis()< o2.date.getTimeInMillis())
                    return -1;
                return 0;
            }
        });

        return finalItems;
    }

    private void refreshResults() {
        // The empty-state view is hidden first and shown again only when a non-empty keyword finds
        // nothing; an empty keyword shows a blank list without it.
        noScheduleLayout.setVisibility(View.GONE);
        items.clear();
        if (!StringUtils.isEmpty(keyword)) {
            List<DayEvents> tempItems = searchAll(keyword);
            items.addAll(tempItems);

            searching =true;
            searchBt.setBackgroundResource(R.drawable.schedule_search_del_bt);

            if (tempItems == null || tempItems.size() == 0) {
                noScheduleLayout.setVisibility(View.VISIBLE);
            }
        } else {
            searching =false;
            searchBt.setBackgroundResource(R.drawable.schedule_search_bt);
        }
        // Runs in both branches, so clearing the keyword also pushes the emptied list to the
        // adapter.
        adapter.setSearchData(items, keyword);
    }

    @OnClick({R.id.search_bt, R.id.cancel_bt })
    public void OnClick(View v) {
        switch (v.getId()) {
            case  R.id.cancel_bt:
                finish();
                break;
            case  R.id.search_bt:
                // Click event of search
                if (searching && !StringUtils.isEmpty(keyword)) {
                    // Clears the keyword; the setText below triggers afterTextChanged, which
                    // refreshes the now empty results. A tap with no keyword does nothing.
                    keyword = "";
                    mEditText.setText("");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_search_layout);

        int theme = new CalendarPreferences(this).getThemeType();
        // Theme type 0 passes true for the status bar icon flag and any other type passes false;
        // the color is the skin's title_bg_color either way.
        if (theme == 0) {
            AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), true);
        } else {
            AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), false);
        }

        // Binding must come before setupResults, which uses the bound RecyclerView and EditText.
        ButterKnife.bind(this);

        // The data sources are created before setupResults attaches the text watcher, since any
        // later edit searches them.
        scheduleDao = new ScheduleRepository(this);
        birthdayDao = new ScheduleDao(this);
        searchHelper = BirthdayAlarmManager.getInstance(this);

        setupResults();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.rallevel.calendar.action.schedule.update");
        intentFilter.addAction("com.rallevel.calendar.action.birthday.update");
        AppUtils.registerAppReceiver(this, updateReceiver, intentFilter);
        // The flag lets onDestroy unregister the receiver only after it was registered, and only
        // once.
        receiverRegistered = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(receiverRegistered && updateReceiver != null){
            receiverRegistered = false;
            unregisterReceiver(updateReceiver);
        }
    }

    /**
     * Created along with the activity instance, so it exists before onCreate registers it.
     */
    UpdateReceiver updateReceiver = new UpdateReceiver();
    boolean receiverRegistered = false;
    class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored while the keyword is empty, since nothing is listed to
            // refresh.
            if(!StringUtils.isEmpty(keyword)) {
                refreshResults();
            }
        }
    }
}
