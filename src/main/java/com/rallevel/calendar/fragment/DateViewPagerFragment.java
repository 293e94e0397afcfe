/*
 * Provides four date tools on one fragment: an interval between two dates, a solar-to-lunar
 * conversion, a date offset calculator and a world clock, with mode picking which one is shown.
 * setDateType must be called before the view is created, because onCreateView calls
 * updateLayoutForType, which turns dateType into mode and shows or hides the layout sections;
 * onActivityCreated then runs initDates to seed the calendars and labels. Clicks lead to date
 * pickers, the unit popup or the city search, and their results are written back into the shared
 * calendar fields. In world-clock mode, background loops post a message about once a second to
 * timeHandler, which formats the times on the handler's thread, and they all stop once
 * onDestroyView sets stopped.
 */
package com.rallevel.calendar.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.rallevel.calendar.R;
import com.rallevel.calendar.UniversalSearchActivity;
import com.rallevel.calendar.account.crypto.ToastUtils;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.config.ZodiacInfo;
import com.rallevel.calendar.view.picker.DatePicker;
import com.rallevel.calendar.view.picker.LunarDatePickerDialog;
import com.rallevel.calendar.weather.entities.LunarDate;
import com.rallevel.calendar.weather.util.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The lint suppression covers the constructor that takes a Context, which the fragment keeps for
 * dialogs, toasts and resources.
 */
@SuppressLint("ValidFragment")
public class DateViewPagerFragment extends Fragment {
    @BindView(R.id.img_choose_type)
    ImageView imgChooseType;
    @BindView(R.id.date_tv_choose_type)
    TextView dateTvChooseType;
    @BindView(R.id.date_tv_img)
    ImageView dateTvImg;
    @BindView(R.id.tv_label1)
    TextView tvLabel1;
    @BindView(R.id.tv_day1)
    TextView tvDay1;
    @BindView(R.id.tv_week)
    TextView tvWeek;
    @BindView(R.id.tv_month)
    TextView tvMonth;
    @BindView(R.id.tv_year)
    TextView tvYear;
    @BindView(R.id.tv_hour)
    TextView tvHour;
    @BindView(R.id.tv_minute)
    TextView tvMinute;
    @BindView(R.id.tv_begin)
    TextView tvBegin;
    @BindView(R.id.linearLayout_beginTime)
    LinearLayout linearLayoutBeginTime;
    @BindView(R.id.tv_end)
    TextView tvEnd;
    @BindView(R.id.linear_end_time)
    LinearLayout linearEndTime;
    @BindView(R.id.date_tv_currentTime)
    TextView dateTvCurrentTime;
    @BindView(R.id.date_tv_beginTime)
    TextView dateTvBeginTime;
    @BindView(R.id.date_tv_endTime)
    TextView dateTvEndTime;
    @BindView(R.id.date_et_input)
    EditText dateEtInput;
    @BindView(R.id.btn_calculation_result)
    Button btnCalculationResult;
    @BindView(R.id.tv_show_calculation_result)
    TextView tvShowCalculationResult;
    @BindView(R.id.tv_calculation)
    TextView tvCalculation;
    @BindView(R.id.linear_date_calculation)
    LinearLayout linearDateCalculation;
    @BindView(R.id.tv_result)
    TextView tvResult;
    @BindView(R.id.tv_day)
    TextView tvDay;
    @BindView(R.id.linear_result)
    LinearLayout linearResult;
    @BindView(R.id.date_tv_day)
    TextView dateTvDay;
    @BindView(R.id.date_tv_day1)
    TextView dateTvDay1;
    @BindView(R.id.date_tv_week)
    TextView dateTvWeek;
    @BindView(R.id.date_tv_month)
    TextView dateTvMonth;
    @BindView(R.id.date_tv_year)
    TextView dateTvYear;
    @BindView(R.id.date_tv_hour)
    TextView dateTvHour;
    @BindView(R.id.date_tv_minute)
    TextView dateTvMinute;
    @BindView(R.id.date)
    LinearLayout date;
    @BindView(R.id.date_interval)
    LinearLayout dateInterval;
    /**
     * 世界时钟
     */
    @BindView(R.id.date_world_time)
    LinearLayout dateWorldTime;
    @BindView(R.id.linearLayout_country)
    LinearLayout linearLayoutCountry;
    @BindView(R.id.contain_switch)
    ImageView containSwitch;
    @BindView(R.id.linear_contain_end_time)
    LinearLayout linearContainEndTime;
    @BindView(R.id.tv_contain_endDate)
    TextView tvContainEndDate;
    @BindView(R.id.tv_current_country)
    TextView tvCurrentCountry;
    @BindView(R.id.tv_other_country)
    TextView tvOtherCountry;
    @BindView(R.id.tv_standardTime)
    TextView tvStandardTime;
    @BindView(R.id.date_tv_standardTime)
    TextView dateTvStandardTime;
    @BindView(R.id.img1)
    ImageView img1;
    @BindView(R.id.date_tv_dst)
    TextView dateTvDst;
    @BindView(R.id.tv_dst)
    TextView tvDst;
    @BindView(R.id.img2)
    ImageView img2;
    @BindView(R.id.linear_dst)
    LinearLayout linearDst;
    @BindView(R.id.linear_interval_days)
    LinearLayout linearIntervalDays;
    /**
     * Written on the UI thread in onCreateView and onDestroyView and read by the clock loops on
     * their own threads; volatile lets each loop see the change on its next pass.
     */
    volatile boolean stopped = false;

    /**
     * 时间日期格式化到年月日时分秒.
     */
    private SimpleDateFormat fullDateFormat = new SimpleDateFormat(
            "yyyy年MM月dd日 HH:mm:ss");
    /**
     * 时间日期格式化到年月日.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    /**
     * 时间日期格式化到时分.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * 0 is the interval between two dates, 1 the solar and lunar dates, 2 the offset calculator
     * and 3 the world clock; every branch in the fragment switches on this value.
     */
    private int mode = 0;

    /**
     * 用户点击开始时间后选择的时间.
     */
    private Calendar beginCalendar, endCalendar, pickedCalendar,baseCalendar;

    /**
     * Zone ID returned by the city search in onActivityResult and sent by timeRunnable in each
     * what=2 message.
     */
    private String otherTimeZoneId;

    /**
     * True when the chosen zone has a nonzero DST saving; the handler then shows separate standard
     * and DST times.
     */
    private boolean dstEnabled;

    private Context context;

    /**
     * The interval is recomputed only when both flags are true; initDates sets both in mode 0
     * because both calendars start at now.
     */
    private boolean beginSet, endSet;

    /**
     * Passed to DateUtils.getDateInterval and flipped by the contain_switch button.
     */
    private boolean containEndTime;

    private Unbinder unbinder;

    /**
     * Compared in updateLayoutForType against four string resources; it must be set before
     * onCreateView, since equals is called on it.
     */
    private String  dateType;
    /**
     * Static, so they hold the strings from the last initDates call across instances; they serve
     * as prefixes for the begin and end labels and as the marker onViewClicked() looks for.
     */
    private static String nowLabel, beginPrefix, endPrefix;

    private PopupWindow popupWindow;
    /**
     * Rebuilt on each what=1 message in the default zone's current time.
     */
    private Calendar worldCalendar;
    /**
     * 0 adds days, 1 adds hours and 2 adds minutes in onViewClicked(); popupClickListener sets it,
     * and it starts at 0 (days).
     */
    private int calcUnit;

    /**
     * Starts true and afterwards holds whatever isSolar() returned on the last confirmed lunar
     * dialog; it seeds the next lunar dialog and decides which label gets which text.
     */
    private boolean useLunar = true;

    public DateViewPagerFragment(Context context) {
        this.context = context;
    }

    /**
     * Opens the picker that fits the mode and writes the result into the right calendar and the
     * given text view; begin tells whether the begin or the end field is being edited.
     */
    private void showDatePicker(final boolean begin, final TextView text) {
        // Mode 1 uses the lunar-aware dialog seeded from pickedCalendar; every other mode uses the
        // plain DatePicker.
        if (mode == 1) {
            int year = pickedCalendar.get(Calendar.YEAR);
            int month = pickedCalendar.get(Calendar.MONTH);
            int day = pickedCalendar.get(Calendar.DAY_OF_MONTH);
            // 显示日期选择框
            LunarDatePickerDialog lunarDatePickerDialog = new LunarDatePickerDialog(
                    context, true, useLunar, year, month, day, false);
            lunarDatePickerDialog
                    .setListener(new LunarDatePickerDialog.OnDateConfirmListener() {
                        @Override
                        public void onDateConfirm(LunarDatePickerDialog lunarDatePickerDialog) {
                            // The confirmed date replaces pickedCalendar, so reopening the dialog
                            // starts from the last choice.
                            pickedCalendar = lunarDatePickerDialog.getCalendar();
                            // When this is true the solar date goes in the given view with
                            // beginPrefix and the lunar text goes in the end view with endPrefix;
                            // when false the two swap.
                            useLunar = lunarDatePickerDialog.isSolar();
                            String chineseDate = new LunarDate(pickedCalendar).getFullDate();
                            if (useLunar) { // 阳历
                                text.setText(beginPrefix + dateFormat.format(pickedCalendar.getTime()));
                                dateTvEndTime.setText(endPrefix + chineseDate);
                            } else {
                                text.setText(endPrefix + chineseDate);
                                dateTvEndTime.setText(beginPrefix + dateFormat.format(pickedCalendar.getTime()));
                            }
                        }
                    });
            lunarDatePickerDialog.show();
        } else {
            // Defaults to now; only modes 0 and 2 swap in a stored calendar, so in mode 3 the
            // picker opens on the current date.
            Calendar initialCalendar = Calendar.getInstance();
            switch (mode) {
                case 0:
                    initialCalendar = begin ? beginCalendar : endCalendar;
                    break;
                case 2:
                    initialCalendar = baseCalendar;
                    break;
            }

            // In mode 0 the picker starts from the begin or end calendar being edited, in mode 2
            // from the base calendar.
            DatePicker dialog = new DatePicker(context,
                    true, false, initialCalendar,
                    begin, true);
            dialog.setOnDateSetListener(new DatePicker.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker p) {
                    Calendar calendar = p.getCalendar();
                    // In mode 0 the chosen calendar replaces begin or end and the interval is
                    // recomputed; the text shows the date, the picker's weekday text and HH:mm.
                    if (mode == 0) {
                        if (begin) {
                            beginSet = true;
                            beginCalendar = calendar;
                        } else {
                            endSet = true;
                            endCalendar = calendar;
                        }

                        text.setText(dateFormat.format(calendar.getTime()) + " "
                                + p.getWeekText() + " "
                                + timeFormat.format(calendar.getTime()));

                        // Both flags are already set by initDates in mode 0, so each confirmed
                        // pick refreshes the interval right away.
                        refreshDateResult();
                    }else if (mode == 2) {
                        // Mode 2 only stores the base for the offset calculation; nothing is
                        // computed until the calculate button is pressed.
                        baseCalendar = calendar;
                        text.setText(dateFormat.format(calendar.getTime()) + " "
                                + p.getWeekText() + " "
                                + timeFormat.format(calendar.getTime()));
                    }

                }
            });
            dialog.show();
        }
    }


    /**
     * Needs the bound views and the mode from updateLayoutForType, which is why it runs from
     * onActivityCreated after onCreateView.
     */
    private void initDates() {
        // The three labels are read here, so anything that uses them, such as onViewClicked(),
        // depends on this having run.
        nowLabel = getString(R.string.unit_date_title_1_7);
        beginPrefix = getString(R.string.unit_date_title_4_6) + " ";
        endPrefix = getString(R.string.unit_date_title_4_7) + " ";


        // All four calendars start at the same moment, so in mode 0 the first interval shown is
        // between now and now.
        beginCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        baseCalendar = Calendar.getInstance();
        pickedCalendar = Calendar.getInstance();

        dateTvBeginTime.setText(dateFormat.format((this.beginCalendar.getTime())) + " "
                + getString(R.string.unit_date_title_1_14) + " "
                + this.timeFormat.format(beginCalendar.getTime()));

        // The end label is filled only in mode 0, where both flags are set so refreshDateResult
        // fills the result fields at once.
        if (mode == 0) {
            dateTvEndTime.setText(dateFormat.format((this.endCalendar.getTime())) + " "
                    + getString(R.string.unit_date_title_1_14) + " "
                    + timeFormat.format(endCalendar.getTime()));
            beginSet = true;
            endSet = true;
            refreshDateResult();
        }
        // Mode 1 replaces the begin text with today's solar date and puts today's full lunar date
        // in the end view.
        if (mode == 1) {
            String chineseDate = new LunarDate(beginCalendar).getFullDate();
            dateTvBeginTime.setText(beginPrefix + dateFormat.format(this.beginCalendar.getTime()));
            dateTvEndTime.setText(endPrefix + chineseDate);
        }
    }


    /**
     * 用于刷新世界时钟
     */
    Handler timeHandler = new Handler() {
        // Runs on the handler's looper thread; the worker loops only send zone IDs here, and every
        // view update happens in this method.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Messages that arrive in any other mode are dropped.
            if (mode == 3) {
                String content;
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    // what=0 only shows a long toast; no sender in this fragment posts it.
                    case 0:
                        Toast.makeText(context, "请求资源不成功", Toast.LENGTH_LONG).show();
                        break;
                    // what=1 comes from startCurrentTimeUpdates each second with the default
                    // zone's ID, which is formatted as the local time and shown beside the zone's
                    // display name.
                    case 1:
                        String currentCountryName = bundle.getString("currentCountryName");
                        worldCalendar = Calendar.getInstance(TimeZone.getTimeZone(currentCountryName));
                        content = fullDateFormat.format(worldCalendar.getTimeInMillis());
                        if (tvCurrentCountry != null)
                            tvCurrentCountry.setText(UniversalSearchActivity.getChineseName(currentCountryName));
                        if (dateTvCurrentTime != null) {
                            dateTvCurrentTime.setText(content);
                        }
                        break;
                    // what=2 comes from timeRunnable with the zone picked in the city search and
                    // shows that zone's standard time and, when it has one, its DST time.
                    case 2:
                        String otherCountryName = bundle.getString("otherCountryName");
                        TimeZone timeZone = TimeZone.getTimeZone(otherCountryName);
                        Calendar otherCalendar = Calendar.getInstance();
                        otherCalendar.setTimeZone(timeZone);
                        int dstSavings = timeZone.getDSTSavings();
                        int rawOffset = timeZone.getRawOffset();
                        // getUtcNow returns a Calendar whose fields are the UTC wall-clock time;
                        // adding offsets to it gives the wall-clock fields of the other zone.
                        Calendar calendar = (Calendar) getUtcNow().clone();

                        Calendar standardCalendar = (Calendar) calendar.clone();
                        // Example: at 12:00 UTC a zone with a raw offset of -18000000 ms (-5 h)
                        // gives 07:00 standard time.
                        standardCalendar.add(Calendar.MILLISECOND, rawOffset);

                        Calendar dstCalendar = (Calendar) calendar.clone();
                        // Adding the DST saving as well, for example 3600000 ms, gives 08:00 for
                        // the same zone.
                        dstCalendar.add(Calendar.MILLISECOND, dstSavings);
                        dstCalendar.add(Calendar.MILLISECOND, rawOffset);
                        String standardText = fullDateFormat.format(standardCalendar.getTime());
                        String dstText = fullDateFormat.format(dstCalendar.getTime());

                        // The current hour in the real zone is compared with the computed standard
                        // hour: if they match, standard time is in force and its text gets the
                        // marker string; otherwise the DST text gets it.
                        if (dstEnabled) {
                            if (otherCalendar.get(Calendar.HOUR_OF_DAY) == standardCalendar.get(Calendar.HOUR_OF_DAY)) {
                                standardText = context.getResources().getString(R.string.unit_date_title_4_8) + standardText;
                            } else {
                                dstText = context.getResources().getString(R.string.unit_date_title_4_8) + dstText;

                            }
                            if (dateTvDst != null)
                                dateTvDst.setText(dstText);

                            if (dateTvStandardTime != null)
                                dateTvStandardTime.setText(standardText);
                        } else {
                            // Without DST the saving is 0, so dstText is the same as the standard
                            // time and only the standard field is filled.
                            if (dateTvStandardTime != null)
                                dateTvStandardTime.setText(dstText);
                        }

                        break;
                }
            }
        }
    };

    /**
     * Handles the unit popup: each choice sets calcUnit, updates the unit label and the input
     * hint, and closes the popup created by showTypePopup.
     */
    View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {

                case R.id.tv_day:
                    calcUnit = 0;
                    dateTvChooseType.setText(getString(R.string.unit_date_title_1_3));
                    dateEtInput.setHint(getString(R.string.unit_date_title_3_7));
                    popupWindow.dismiss();
                    break;
                case R.id.tv_hour:
                    calcUnit = 1;
                    dateTvChooseType.setText(getString(R.string.unit_date_title_1_8));
                    dateEtInput.setHint(getString(R.string.unit_date_title_3_8));
                    popupWindow.dismiss();
                    break;
                case R.id.tv_min:
                    calcUnit = 2;
                    dateTvChooseType.setText(getString(R.string.unit_date_title_1_9));
                    dateEtInput.setHint(getString(R.string.unit_date_title_3_9));
                    popupWindow.dismiss();
                    break;

            }
        }
    };

    /**
     * Loop for the other-zone clock: each second it posts what=2 with the current otherTimeZoneId,
     * so a new city search takes effect on the next tick.
     */
    private final Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop ends only when stopped becomes true; an interrupt is caught and printed,
            // and the loop goes on.
            while (!stopped) {
                try {

                    Message message = new Message();
                    Bundle data = new Bundle();
                    data.putString("otherCountryName", otherTimeZoneId);
                    message.setData(data);
                    message.what = 2;
                    timeHandler.sendMessage(message);

                    // Each message is sent before the pause, so the first update appears as soon
                    // as the loop starts.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Created with the fragment but started only from onActivityResult after a city is chosen.
     */
    Thread timeThread = new Thread(timeRunnable);

    /**
     * 开启世界时钟线程
     */
    private void startCurrentTimeUpdates() {
        // Starts a new loop each time it is called, which happens each time the view is created in
        // mode 3; each loop posts what=1 with the default zone's ID once a second until stopped is
        // set.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!stopped) {
                    try {

                        TimeZone timeZone = TimeZone.getDefault();
                        Message message = new Message();
                        Bundle data = new Bundle();
                        data.putString("currentCountryName", timeZone.getID());
                        message.setData(data);
                        message.what = 1;
                        timeHandler.sendMessage(message);
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Maps dateType to mode and shows only the sections that mode uses; if no string matches, mode
     * keeps its earlier value, which starts at 0.
     */
    private void updateLayoutForType() {
        // The checks run in this order and do not stop at the first match, so if two resources had
        // the same text the later one would win.
        if (dateType.equals(getString(R.string.unit_date_title_2)))
            mode = 1;
        if (dateType.equals(getString(R.string.unit_date_title_3)))// 计算日期
            mode = 2;
        if (dateType.equals(getString(R.string.unit_date_title_4)))// 世界时钟
            mode = 3;
        if (dateType.equals(getString(R.string.unit_date_title_1)))// 时间比较
            mode = 0;
        // The null checks on the section views skip the layout changes if the views are not bound.
        if (mode == 1) {
            if (dateWorldTime != null) {
                dateWorldTime.setVisibility(View.GONE);
            }
            if (date != null) {
                linearContainEndTime.setVisibility(View.GONE);
                date.setVisibility(View.VISIBLE);
                dateInterval.setVisibility(View.GONE);
                linearEndTime.setVisibility(View.VISIBLE);
                tvBegin.setText(getString(R.string.unit_date_title_2_1));
                tvEnd.setText(getString(R.string.unit_date_title_2_2));
                dateTvImg.setVisibility(View.INVISIBLE);
                linearEndTime.setClickable(false);
                tvLabel1.setVisibility(View.GONE);

            }
        } else if(mode == 2){
            if (dateWorldTime != null) {
                dateWorldTime.setVisibility(View.GONE);
            }
            if (date != null){

                tvLabel1.setVisibility(View.GONE);
                linearContainEndTime.setVisibility(View.GONE);
                dateInterval.setVisibility(View.GONE);
                linearEndTime.setVisibility(View.GONE);
                if(linearDateCalculation!=null){
                    linearDateCalculation.setVisibility(View.VISIBLE);
                }
            }
        }else if (mode == 3) {
            if (date != null) {
                date.setVisibility(View.GONE);
            }
            if (dateWorldTime != null) {
                dateWorldTime.setVisibility(View.VISIBLE);
            }
            // Only mode 3 starts the current-time loop; the other-zone loop waits for a city
            // search.
            startCurrentTimeUpdates();
        }else if(mode ==0){
            if (dateWorldTime != null) {
                dateWorldTime.setVisibility(View.GONE);
            }
            if (date != null) {
                date.setVisibility(View.VISIBLE);
                dateInterval.setVisibility(View.VISIBLE);
                linearEndTime.setVisibility(View.VISIBLE);
                linearContainEndTime.setVisibility(View.VISIBLE);
                tvLabel1.setVisibility(View.VISIBLE);
            }
        }
    }



    /**
     * 年月日某时（世界时钟）
     *
     * @return 时间
     */
    public static Calendar getUtcNow() {
        // Formats the current instant as UTC wall time, then parses that text back in the default
        // zone, so the returned Calendar's fields read as UTC time; for example, 20:00 in UTC+8
        // comes back as 12:00.
        SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.UK);
        SimpleDateFormat otherDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Only the formatter gets the GMT zone; the parser keeps the default zone, and that
        // mismatch shifts the fields to UTC.
        sdfDateTime.setTimeZone(new SimpleTimeZone(0, "GMT"));
        Date date = null;
        try {
            date = otherDateFormat.parse(sdfDateTime.format(new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * 计算两个日期的详细差距
     */
    private void refreshDateResult() {
        // Does nothing until both begin and end have been set.
        if (endSet && beginSet) {
            // Seconds and milliseconds are cleared on both calendars so the interval is counted in
            // whole minutes, even when the two were picked at different seconds.
            beginCalendar.set(Calendar.SECOND, 0);
            beginCalendar.set(Calendar.MILLISECOND, 0);
            endCalendar.set(Calendar.SECOND, 0);
            endCalendar.set(Calendar.MILLISECOND, 0);

            // containEndTime is passed on with the two instants, and the fields of the returned
            // info object fill the seven result views.
            ZodiacInfo info = DateUtils.getDateInterval(beginCalendar.getTime(),
                    endCalendar.getTime(), containEndTime);
            dateTvDay.setText(info.getSign());
            dateTvDay1.setText(info.getDateRange());
            dateTvWeek.setText(info.getElement());
            dateTvMonth.setText(info.getRuler());
            dateTvYear.setText(info.getColor());
            dateTvHour.setText(info.getLuckyNumber());
            dateTvMinute.setText(info.getCompatibility());
        }
    }


    /**
     * Binds the views and resets stopped so a recreated view can run its clock loops again, then
     * applies the mode layout before the view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_date, container, false);
        unbinder = ButterKnife.bind(this, view);
        stopped = false;
        // Needs dateType set and the views bound, so it must come after ButterKnife.bind.
        updateLayoutForType();
        return view;
    }

    public String getDateType() {
        return dateType;
    }

    /**
     * Builds a new focusable popup each time it is called, with its three items wired to
     * popupClickListener; the caller shows it, and popupClickListener dismisses it through the
     * popupWindow field.
     */
    public void showTypePopup(){
        View popView = View.inflate(context, R.layout.pop, null);

        popupWindow = new PopupWindow(popView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置PopupWindow外部可触摸
        popupWindow.setOutsideTouchable(true);

        // 设置PopupWindow的背景
        Drawable drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(
                getResources(), 100));
        popupWindow.setBackgroundDrawable(drawable);

        TextView tv_day = (TextView) popView.findViewById(R.id.tv_day);
        TextView tv_hour = (TextView) popView.findViewById(R.id.tv_hour);
        TextView tv_min = (TextView) popView.findViewById(R.id.tv_min);

        tv_day .setOnClickListener(popupClickListener);
        tv_hour .setOnClickListener(popupClickListener);
        tv_min .setOnClickListener(popupClickListener);

    }

    /**
     * Returns this so the type can be set in a chain while the fragment is built, before it is
     * added.
     */
    public DateViewPagerFragment setDateType(String dateType) {
        this.dateType = dateType;
        return this;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mode and the bound views are ready for initDates.
        initDates();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9901 matches the request sent from onViewClicked for the city search, and 9909 is the
        // result code expected from that screen.
        if (requestCode == 9901 && resultCode == 9909) {
            String strCityName = data.getStringExtra("address");
            otherTimeZoneId = data.getStringExtra("timezone");

            tvOtherCountry.setText(strCityName);
            TimeZone timeZone = TimeZone.getTimeZone(otherTimeZoneId);

            // A zone with a nonzero DST saving shows the DST row and makes the handler show both
            // times.
            if (timeZone.getDSTSavings() != 0) {// 实行夏令时
                dstEnabled = true;
                linearDst.setVisibility(View.VISIBLE);
            } else {
                dstEnabled = false;
                linearDst.setVisibility(View.GONE);
            }
            // A thread can only be started once, so a finished timeThread is replaced by a new one
            // on the same runnable before start; if it is still running, the new zone ID is picked
            // up on its next tick.
            if (!timeThread.isAlive()) {
                if (timeThread.getState() == Thread.State.TERMINATED) {
                    timeThread = new Thread(timeRunnable);
                }
                timeThread.start();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields, so a message that reaches the handler after this point
        // finds nulls and skips those views.
        unbinder.unbind();
        // Ends the world-clock threads.
        stopped = true;
    }

    /**
     * One handler for the toggle, both date rows, the city row and both controls that open the
     * unit popup.
     */
    @OnClick({R.id.contain_switch, R.id.linear_end_time, R.id.linearLayout_beginTime, R.id.linearLayout_country,
            R.id.date_tv_choose_type,R.id.img_choose_type
    })
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.contain_switch:
                // The switch drawable is looked up through SkinManager with a bundled resource
                // fallback, and the interval is recomputed so the toggle shows at once.
                containEndTime = !containEndTime;
                if (containEndTime) {
                    containSwitch.setBackground(SkinManager.getInstance().getSkinDrawable("switch_open_icon", R.drawable.switch_open_icon));
                    refreshDateResult();
                } else {
                    containSwitch.setBackground(SkinManager.getInstance().getSkinDrawable("switch_close_icon", R.drawable.switch_close_icon));
                    refreshDateResult();
                }
                break;

            case R.id.linear_end_time:
                showDatePicker(false, dateTvEndTime);
                break;
            case R.id.linearLayout_beginTime:
                showDatePicker(true, dateTvBeginTime);
                break;

            case R.id.linearLayout_country:
                // The result comes back in onActivityResult under request code 9901.
                startActivityForResult(new Intent(getActivity(), UniversalSearchActivity.class), 9901);
                break;
            case R.id.img_choose_type:
            case R.id.date_tv_choose_type:
                // showTypePopup must run first, since it creates the popupWindow shown here.
                showTypePopup();
                popupWindow.showAsDropDown(dateTvChooseType);

                break;
        }
    }

    /**
     * Computes the offset date in mode 2: after the checks, it adds the entered number of days,
     * hours or minutes to a copy of baseCalendar and shows the result.
     */
    @OnClick(R.id.btn_calculation_result)
    public void onViewClicked() {
        // Goes on only if the begin label contains nowLabel; otherwise the same toast as for bad
        // input is shown.
        if (!dateTvBeginTime.getText().toString().contains(nowLabel)) {
            ToastUtils.show3(context, getString(R.string.unit_date_title_4_5));
        } else if (dateEtInput.getText().length() == 0 || dateEtInput.getText().toString().equals("+")
                || dateEtInput.getText().toString().equals("-")) {
            ToastUtils.show3(context, getString(R.string.unit_date_title_4_5));
        } else {// 得到要偏移的 天数
            String strNum = dateEtInput.getText().toString();
            // Empty input, "+" and "-" are rejected above because parseInt throws on them.
            // parseInt accepts a leading sign, so negative offsets move backward. Text outside int
            // range shows the same toast.
            int toOffsetNum;
            try {
                toOffsetNum = Integer.parseInt(strNum);
            } catch (NumberFormatException e) {
                ToastUtils.show3(context, getString(R.string.unit_date_title_4_5));
                return;
            }
            // A clone is used so baseCalendar stays the same and repeated presses start from one
            // base.
            Calendar calendar = (Calendar) baseCalendar.clone();
            // Example: base 15 January 10:00 with input 30 in days gives 14 February 10:00; input
            // -3 in hours gives 15 January 07:00, since add moves the date across midnight when
            // needed.
            if (calcUnit==0) {// 天
                calendar.add(Calendar.DATE, toOffsetNum);
            } else if (calcUnit == 1) {// 小时
                calendar.add(Calendar.HOUR, toOffsetNum);
            } else if (calcUnit == 2) {// 分钟
                calendar.add(Calendar.MINUTE, toOffsetNum);
            }

            Date time = calendar.getTime();

            // Same layout as the picker labels, date, weekday and HH:mm, but with two spaces
            // between the parts and the weekday from DateUtils.
            String currentTime = dateFormat.format(time) + "  "
                    + DateUtils.getWeekText(calendar)
                    + "  " + timeFormat.format(time);
            tvShowCalculationResult.setText(currentTime);
        }

    }
}
