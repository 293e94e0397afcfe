/*
 * Shows the events hub screen. On first creation it searches forward from today for the next day
 * with a festival or lunar label, and displays that name with its month and day. It also wires
 * each entry row to a click handler that opens the matching list or editor screen. onCreateView
 * inflates the layout once and reuses it afterwards, so initViews and its festival search run only
 * for the first view. The holidayName and calendar fields filled there are later read by onClick
 * when the festival image is tapped.
 */
package com.rallevel.calendar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.rallevel.calendar.AllEdit;
import com.rallevel.calendar.CountBackwardsList;
import com.rallevel.calendar.HolidayActivity;
import com.rallevel.calendar.HolidayDetailActivity;
import com.rallevel.calendar.R;
import com.rallevel.calendar.alarm2.HolidayUtils;
import com.rallevel.calendar.birthday.activity.BirthdayActivity;
import com.rallevel.calendar.schedule.ScheduleList;
import com.rallevel.calendar.weather.entities.LunarDate;
import com.rallevel.calendar.alarm2.TimeFormatter;
import com.rallevel.calendar.weather.util.StringUtils;
import com.rallevel.calendar.weather.view.BaseFragment;

import java.util.Calendar;

public class EventsFragment extends BaseFragment implements View.OnClickListener {


    View rootView;
    TextView addScheduleText;
    RelativeLayout scheduleLayout;
    RelativeLayout holidayLayout;
    RelativeLayout allScheduleBirthdayLayout;
    RelativeLayout birthdayLayout;
    RelativeLayout memorialLayout;
    RelativeLayout holidaySolarTermLayout;

    TextView holidayNameText;
    TextView holidayDateText;
    ImageView holidayImage;
    /**
     * Stays empty if no day in the search window has a label, and onClick then passes it on
     * unchanged.
     */
    String holidayName = "";
    /**
     * After initViews this holds the festival day that was found. If none was found it holds the
     * day 300 days after today, because the loop advances it once for every miss.
     */
    Calendar calendar;

    private void initViews() {
        calendar = Calendar.getInstance();
        // Look ahead up to 300 days for the next day that has a festival name
        for (int i =0; i<300; i++){
            // The calendar is only advanced after a miss, so on a hit it still points at the
            // matching day. For example, if today has no label but tomorrow does, the loop adds
            // one day, hits on i = 1 and breaks with calendar on tomorrow.
            String tempName = new HolidayUtils().getFestivalOrLunarText(getContext(), calendar);
            if (!StringUtils.isEmpty(tempName)) {
                holidayName = tempName;
                break;
            }
            calendar.add(Calendar.DATE, 1);
        }

        allScheduleBirthdayLayout = (RelativeLayout) rootView.findViewById(R.id.all_schedule_birthday_layout);
        addScheduleText = (TextView) rootView.findViewById(R.id.add_schedule);
        scheduleLayout = (RelativeLayout) rootView.findViewById(R.id.schedule_layout);
        birthdayLayout = (RelativeLayout) rootView.findViewById(R.id.birthday_layout);
        holidaySolarTermLayout = (RelativeLayout) rootView.findViewById(R.id.holiday_solarterm_layout);
        holidayLayout = (RelativeLayout) rootView.findViewById(R.id.holiday_layout);
        memorialLayout = (RelativeLayout) rootView.findViewById(R.id.memorial_layout);

        holidayNameText = (TextView) rootView.findViewById(R.id.hol_name);
        holidayDateText = (TextView) rootView.findViewById(R.id.hol_date);
        holidayImage = (ImageView) rootView.findViewById(R.id.hol_img);

        holidayNameText.setText(holidayName);
        // Calendar.MONTH is zero-based, so one is added before formatting: a March date yields 2
        // and is shown as 3.
        holidayDateText.setText("(" + TimeFormatter.formatTwoDigits(calendar.get(Calendar.MONTH) + 1) + "月"
                +TimeFormatter.formatTwoDigits(calendar.get(Calendar.DATE))+"日"+")");

        // Every click goes through this fragment's onClick, which branches on the view id. The
        // countdown row is not kept in a field because only its listener is needed.
        allScheduleBirthdayLayout.setOnClickListener(this);
        addScheduleText.setOnClickListener(this);
        scheduleLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        holidaySolarTermLayout.setOnClickListener(this);
        holidayLayout.setOnClickListener(this);
        holidayImage.setOnClickListener(this);
        memorialLayout.setOnClickListener(this);
        rootView.findViewById(R.id.count_down_layout).setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        // Each branch except the default starts a screen and then calls overridePendingTransition
        // on the host activity, which relies on the fragment still being attached when the click
        // arrives.
        switch (view.getId()){
            case R.id.all_schedule_birthday_layout://全部日程
                StatService.onEvent(getContext(), "点击全部列表", "点击全部列表");
                Intent scheduleList = new Intent(getContext(), ScheduleList.class);
                // The target activities read these boolean extras, so each key must match the
                // spelling those screens use.
                scheduleList.putExtra("birthdayList",true);
                startActivity(scheduleList);
                getActivity().overridePendingTransition(R.anim.out_anim,R.anim.enter_anim);
                break;
            case R.id.add_schedule:
                Intent intent = new Intent(getContext(),AllEdit.class);
                // This local shadows the calendar field, so the editor starts at the current
                // moment rather than at the festival date found in initViews.
                Calendar calendar = Calendar.getInstance();
                intent.putExtra("starttime",calendar.getTimeInMillis());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.out_anim,R.anim.enter_anim);
                break;
            case R.id.schedule_layout://日程列表
                StatService.onEvent(getContext(), "点击日程列表", "点击日程列表");
                startActivity(new Intent(getContext(),ScheduleList.class));
                getActivity().overridePendingTransition(R.anim.out_anim,R.anim.enter_anim);
                break;
            case R.id.birthday_layout:
                StatService.onEvent(getContext(), "点击生日列表", "点击生日列表");
                Intent intentBirthday = new Intent(getContext(),BirthdayActivity.class);
                intentBirthday.putExtra("isBirthday",true);
                startActivity(intentBirthday);
                getActivity().overridePendingTransition(R.anim.out_anim,R.anim.enter_anim);
                break;
            case R.id.holiday_layout:
                StatService.onEvent(getContext(), "点击法定节假日", "点击法定节假日");
                Intent holidayIntent = new Intent(getContext(),HolidayActivity.class);
                holidayIntent.putExtra("public_holidays",true);
                startActivity(holidayIntent);
                getActivity().overridePendingTransition(R.anim.out_anim,R.anim.enter_anim);
                break;
            case R.id.memorial_layout:
                StatService.onEvent(getContext(), "点击纪念日列表", "点击纪念日列表");
                Intent intentMemorial = new Intent(getContext(),BirthdayActivity.class);
                intentMemorial.putExtra("isBirthday",false);
                startActivity(intentMemorial);
                getActivity().overridePendingTransition(R.anim.out_anim,R.anim.enter_anim);
                break;
            case R.id.holiday_solarterm_layout:
                StatService.onEvent(getContext(), "点击节日节气列表", "点击节日节气列表");
                startActivity(new Intent(getContext(),HolidayActivity.class));
                getActivity().overridePendingTransition(R.anim.out_anim,R.anim.enter_anim);
                break;
            case R.id.hol_img:
                StatService.onEvent(getContext(), "点击节日", "点击节日");
                // Reads the holidayName and calendar fields set in initViews, so the detail screen
                // shows the festival found when the view was created, with its date rendered as
                // lunar text.
                Intent detailsIntent = new Intent(getContext(), HolidayDetailActivity.class);
                detailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                detailsIntent.putExtra("name", holidayName);
                detailsIntent.putExtra("is_from_mian",true);
                detailsIntent.putExtra("date",new LunarDate(this.calendar).getLunarText());
                startActivity(detailsIntent);
                getActivity().overridePendingTransition(R.anim.out_anim,R.anim.enter_anim);
                break;
            case R.id.count_down_layout:
                startActivity(new Intent(getContext(), CountBackwardsList.class));
                getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                break;
            default:break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, and adding a view that is still attached throws, so the
        // cached view is detached from its old parent before it is returned for reuse.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();

            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        // attachToRoot is false because the framework adds the returned view to container itself.
        rootView = inflater.inflate(R.layout.alarm_frament_layout, container, false);
        initViews();
        return rootView;
    }
}
