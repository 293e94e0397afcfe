/*
 * Shows a full-screen landscape clock that ticks every second and estimates the earnings for
 * today, this month and this year from saved salary and working-hours settings. onCreate binds the
 * views and calls initData, which reads the masking flags and, when settings exist, runs
 * loadSettings and then startClock. loadSettings builds today's work and break calendars, the day
 * count and the total working seconds, then calls refreshIncome to fill every field. clockTicker
 * reposts itself on uiHandler every 1000 ms, updates the clock text, reloads settings when the day
 * changes and calls refreshIncome on workdays. Eye-icon clicks mask or unmask a figure and save
 * the choice, and returning from settings with request code 12 restarts the ticker with fresh
 * values.
 */
package com.rallevel.calendar.income;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallevel.calendar.R;
import com.rallevel.calendar.weather.util.StringUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 收入时钟，横屏显示
 */
public class IncomeClockHorizontalActivity extends AppCompatActivity {

    /**
     * Fields marked with BindView are filled by ButterKnife.bind in onCreate, so they are null
     * before that call.
     */
    @BindView(R.id.back_bt)
    ImageView backBt;
    @BindView(R.id.time_text)
    TextView timeText;
    @BindView(R.id.today_time_text)
    TextView workTimeText;
    @BindView(R.id.finish_work_time_text)
    TextView endWorkTimeText;
    @BindView(R.id.today_income_text)
    TextView todayIncomeText;
    @BindView(R.id.month_income_text)
    TextView monthIncomeText;
    @BindView(R.id.year_income_text)
    TextView yearIncomeText;
    @BindView(R.id.income_eye_icon0)
    ImageView incomeEyeIcon0;
    @BindView(R.id.income_eye_icon1)
    ImageView incomeEyeIcon1;
    @BindView(R.id.income_eye_icon2)
    ImageView incomeEyeIcon2;

    /**
     * Created in initData; every settings read and every masking-flag write goes through this
     * object.
     */
    IncomePrefs incomePrefs;
    /**
     * Created in initData during onCreate, so the ticker runs on the UI thread and may write to
     * the views directly.
     */
    Handler uiHandler;
    /**
     * Gives two decimals with no grouping, e.g. 1234.5 becomes "1234.50" and 0.5 becomes "0.50".
     */
    DecimalFormat decimalFormat = new DecimalFormat("##0.00");
    // 上班时间那个日历对象
    Calendar workStartCalendar = Calendar.getInstance();
    // 下班时间那个日历对象
    Calendar workEndCalendar = Calendar.getInstance();
    // 休息时间开始那个日历对象
    Calendar breakStartCalendar = Calendar.getInstance();
    // 休息时间结束那个日历对象
    Calendar breakEndCalendar = Calendar.getInstance();
    // 午休时间段是否有效
    boolean hasLunchBreak;
    // 是否存在设置数据
    boolean hasIncomeData = false;
    // 是否显示收入等数据
    boolean isTodayIncomeVisible = true;
    /**
     * Month and year masking flags mirror the saved preferences; onClick flips them and writes
     * them back.
     */
    boolean isMonthIncomeVisible = true;
    boolean isYearIncomeVisible = true;
    // 今天累计的收入金额
    float todayIncome = 0.0f;
    // 月收入累计额
    float monthIncome = 0.0f;
    // 年收入累计额
    float yearIncome = 0.0f;
    // 一个月的工作日天数
    int dayCount = 30;
    /**
     * Currency name from the prefs, passed through WorkdayUtils.currencySymbol before it is shown;
     * stays empty until loadSettings runs.
     */
    String currencySymbol = "";
    // 工作总时长，秒数。
    long totalWorkSeconds = 0;
    // 月薪金额
    float monthlySalary = 0.0f;
    // 中午休息时间总时长，秒数。只在 hasLunchBreak = true 时，才有意义。
    int breakSeconds = 0;

    /**
     * The rule type and custom-day string are passed unchanged to WorkdayUtils to decide today's
     * status and to count days.
     */
    int salaryType = 0;
    String salaryUnit = "";
    /**
     * Set only by loadSettings; it keeps its old value when loadSettings returns early because the
     * salary is empty or zero.
     */
    boolean isWorkDay = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 界面全屏显示
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // setStatusBarColor exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            // 清除透明状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 内容显示在顶部
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // 需要设置这个flag才能调用setStatusBarColor
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 设置状态栏颜色
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        // bind must come after setContentView and before initData, because initData writes to the
        // bound TextViews.
        setContentView(R.layout.income_clock_landscape_layout);
        ButterKnife.bind(this);
        initData();
    }

    /**
     * Removing with a null token drops every pending post, so clockTicker stops reposting itself
     * after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);// 所有的消息
        }
    }

    /**
     * Without saved settings the ticker is never started, so the clock text keeps its layout value
     * until settings are saved.
     */
    private void initData() {
        uiHandler = new Handler();
        incomePrefs = new IncomePrefs(this);
        isTodayIncomeVisible = incomePrefs.isShowTodayIncome();
        isMonthIncomeVisible = incomePrefs.isShowMonthIncome();
        isYearIncomeVisible = incomePrefs.isShowYearIncome();
        hasIncomeData = incomePrefs.hasSettingData();
        if (hasIncomeData) {
            loadSettings();
            startClock();
        } else {
            todayIncomeText.setText("¥00.00");
            workTimeText.setText("00小时00分钟");
            endWorkTimeText.setText("00小时00分钟");
            monthIncomeText.setText("00.00");
            yearIncomeText.setText("00.00");
        }
    }

    /**
     * post runs the first tick on the next loop pass; each tick schedules the next, so calling
     * this twice without removing the callback would run two chains.
     */
    private void startClock() {
        uiHandler.post(clockTicker);
    }

    private Runnable clockTicker = new Runnable() {
        @Override
        public void run() {
            long sysTime = System.currentTimeMillis();
            String time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(sysTime));
            showTime(time);
            // On non-workdays only the clock text changes per tick. The income fields keep
            // whatever loadSettings' refreshIncome call wrote. After midnight the settings are
            // loaded again for the new date.
            if (workStartCalendar.get(Calendar.DAY_OF_YEAR) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
                // Fresh instances carry today's date; loadSettings only sets hour, minute, second
                // and millisecond, so the old calendars would keep yesterday's date.
                workStartCalendar = Calendar.getInstance();
                workEndCalendar = Calendar.getInstance();
                breakStartCalendar = Calendar.getInstance();
                breakEndCalendar = Calendar.getInstance();
                loadSettings();
            }
            // refreshIncome is skipped on non-workdays, so only the clock text changes per tick.
            if (isWorkDay) {
                refreshIncome();
            }
            // The next tick is scheduled 1000 ms after this run ends.
            uiHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Nothing changes when salary or working seconds are zero. Rate example: salary 6000 and
     * dayCount 20 give 300 per day, and over 28800 working seconds that is about 0.0104 per
     * second.
     */
    private void refreshIncome() {
        if (totalWorkSeconds == 0 || monthlySalary == 0) {
            return;
        }
        float avgDayIncome = monthlySalary / dayCount;
        float avgSecondsIncome = avgDayIncome / totalWorkSeconds;
        long systemTime = System.currentTimeMillis();
        // loadSettings calls this on every day, so the non-workday branch below is reached from
        // there and not from the ticker.
        if (isWorkDay) {
            if (systemTime > workStartCalendar.getTimeInMillis()) {
                if (systemTime < workEndCalendar.getTimeInMillis()) {
                    // Break example: start 09:00, break 12:00–13:00, now 14:30 gives 3 h before
                    // the break plus 1.5 h after, 16200 s; during the break the count stays at the
                    // 3 h before it.
                    long workedSeconds;
                    // 现在还没有下班
                    if (hasLunchBreak) {
                        // 有休息时间，那么要判断系统时间是不是在休息时间段
                        if (systemTime < breakStartCalendar.getTimeInMillis()) {
                            // 现在还没开始休息
                            workedSeconds = (systemTime - workStartCalendar.getTimeInMillis()) / 1000;
                        } else {
                            if (systemTime < breakEndCalendar.getTimeInMillis()) {
                                // 现在正在休息
                                workedSeconds = (breakStartCalendar.getTimeInMillis() - workStartCalendar.getTimeInMillis()) / 1000;
                            } else {
                                // 现在已经结束休息了
                                workedSeconds = (breakStartCalendar.getTimeInMillis() - workStartCalendar.getTimeInMillis()) / 1000
                                        + (systemTime - breakEndCalendar.getTimeInMillis()) / 1000;
                            }
                        }
                    } else {
                        workedSeconds = (systemTime - workStartCalendar.getTimeInMillis()) / 1000;
                    }
                    // 16200 s shows as "4小时30分钟", 3600 s as "1小时"; under one minute it shows
                    // "0分钟".
                    int workHour = (int) (workedSeconds / 3600);
                    int workMinutes = (int) (workedSeconds % 3600 / 60);
                    if (workHour > 0) {
                        if (workMinutes > 0) {
                            workTimeText.setText(workHour + "小时" + workMinutes + "分钟");
                        } else {
                            workTimeText.setText(workHour + "小时");
                        }
                    } else {
                        workTimeText.setText(workMinutes + "分钟");
                    }
                    // Remaining time is rounded up to a whole minute: 3599 s is 0 h 59 min 59 s,
                    // which rounds to 60 minutes and then to "1小时".
                    long leftWorkSeconds = (workEndCalendar.getTimeInMillis() - systemTime) / 1000;
                    int leftHours = (int) (leftWorkSeconds / 3600);
                    int leftMinutes = (int) (leftWorkSeconds % 3600 / 60);
                    int leftSeconds = (int) (leftWorkSeconds % 60);
                    if (leftSeconds > 0) {
                        leftMinutes = leftMinutes + 1;
                    }
                    if (leftMinutes == 60) {
                        leftHours = leftHours + 1;
                        leftMinutes = 0;
                    }
                    if (leftHours > 0) {
                        if (leftMinutes > 0) {
                            endWorkTimeText.setText(leftHours + "小时" + leftMinutes + "分钟");
                        } else {
                            endWorkTimeText.setText(leftHours + "小时");
                        }
                    } else {
                        endWorkTimeText.setText(leftMinutes + "分钟");
                    }
                    todayIncome = workedSeconds * avgSecondsIncome;
                } else {
                    // 已经过了下班时间了
                    endWorkTimeText.setText("已下班");

                    // Once work has ended, today's income is the full daily average whatever the
                    // clock says.
                    todayIncome = avgDayIncome;

                    // Worked time after hours is the whole span minus the break, e.g. 09:00–18:00
                    // with a one-hour break gives 28800 s, "8小时".
                    long workedSeconds = (workEndCalendar.getTimeInMillis() - workStartCalendar.getTimeInMillis()) / 1000;
                    // 如果有设置休息时间, 需要减去休息的时间
                    if (hasLunchBreak) {
                        workedSeconds -= breakSeconds;
                    }

                    int workHour = (int) (workedSeconds / 3600);
                    int workMinutes = (int) (workedSeconds % 3600 / 60);
                    if (workHour > 0) {
                        if (workMinutes > 0) {
                            workTimeText.setText(workHour + "小时" + workMinutes + "分钟");
                        } else {
                            workTimeText.setText(workHour + "小时");
                        }
                    } else {
                        workTimeText.setText(workMinutes + "分钟");
                    }
                }
            } else {
                // 还没到上班时间
                todayIncome = 0.0f;
                // Before work starts, the remaining text counts down to the end of work, not to
                // its start: at 08:00 with an 18:00 end it shows "10小时".
                workTimeText.setText("00小时00分钟");
                long leftWorkSeconds = (workEndCalendar.getTimeInMillis() - systemTime) / 1000;
                int leftHours = (int) (leftWorkSeconds / 3600);
                int leftMinutes = (int) (leftWorkSeconds % 3600 / 60);
                int leftSeconds = (int) (leftWorkSeconds % 60);
                if (leftSeconds > 0) {
                    leftMinutes = leftMinutes + 1;
                }
                if (leftMinutes == 60) {
                    leftHours = leftHours + 1;
                    leftMinutes = 0;
                }
                if (leftHours > 0) {
                    if (leftMinutes > 0) {
                        endWorkTimeText.setText(leftHours + "小时" + leftMinutes + "分钟");
                    } else {
                        endWorkTimeText.setText(leftHours + "小时");
                    }
                } else {
                    endWorkTimeText.setText(leftMinutes + "分钟");
                }
            }
        } else {
            // 不是工作日
            todayIncome = 0.0f;
            workTimeText.setText("00小时00分钟");
            endWorkTimeText.setText("00小时00分钟");
        }
        // A zero figure is written as "00.00"; a masked figure shows asterisks, and the eye
        // drawable matches the state.
        if (isTodayIncomeVisible) {
            if (todayIncome == 0) {
                todayIncomeText.setText(WorkdayUtils.currencySymbol(currencySymbol) + "00.00");
            } else {
                todayIncomeText.setText(WorkdayUtils.currencySymbol(currencySymbol) + decimalFormat.format((double) todayIncome));
            }
            incomeEyeIcon0.setBackgroundResource(R.drawable.income_eye_icon);
        } else {
            todayIncomeText.setText("******");
            incomeEyeIcon0.setBackgroundResource(R.drawable.income_eye_icon1);
        }
        // Month figure is the daily average times WorkdayUtils.countPastMatches, plus today: 300 ×
        // 10 + 150 = 3150.
        monthIncome = avgDayIncome * WorkdayUtils.countPastMatches(salaryType, salaryUnit) + todayIncome;
        if (isMonthIncomeVisible) {
            if (monthIncome == 0) {
                monthIncomeText.setText("00.00");
            } else {
                monthIncomeText.setText(decimalFormat.format((double) monthIncome));
            }
            incomeEyeIcon1.setBackgroundResource(R.drawable.income_eye_icon);
        } else {
            monthIncomeText.setText("******");
            incomeEyeIcon1.setBackgroundResource(R.drawable.income_eye_icon1);
        }
        // The month comes from workStartCalendar, which holds today's date, and each earlier month
        // counts as a full salary: in April, 6000 × 3 + 3150 = 21150.
        int month = workStartCalendar.get(Calendar.MONTH) + 1;
        if (month > 1) {
            yearIncome = monthlySalary * (month - 1) + monthIncome;
        } else {
            yearIncome = monthIncome;
        }
        if (isYearIncomeVisible) {
            if (yearIncome == 0) {
                yearIncomeText.setText("00.00");
            } else {
                yearIncomeText.setText(decimalFormat.format((double) yearIncome));
            }
            incomeEyeIcon2.setBackgroundResource(R.drawable.income_eye_icon);
        } else {
            yearIncomeText.setText("******");
            incomeEyeIcon2.setBackgroundResource(R.drawable.income_eye_icon1);
        }
    }

    private void showTime(String time) {
        timeText.setText(time);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 12 matches the one used when the settings screen is opened in onClick.
        if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            hasIncomeData = true;
            // 移除Runnable，重新设置消息
            uiHandler.removeCallbacks(clockTicker);
            loadSettings();
            startClock();
        }
    }

    /**
     * An eye toggle redraws only its own field from the last computed value and saves the flag;
     * the next tick recomputes the values.
     */
    @OnClick({R.id.setting_bt, R.id.back_bt, R.id.orientation_icon, R.id.month_income_icon, R.id.today_income_icon,
            R.id.year_income_icon})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_bt:
                // Back, orientation and the system back key all finish with RESULT_OK.
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case R.id.setting_bt:
                Intent intent = new Intent(IncomeClockHorizontalActivity.this, IncomeSettingActivity.class);
                startActivityForResult(intent, 12);
                // Called right after the start call so these animations apply to this transition.
                overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                break;
            case R.id.orientation_icon:
                onBackPressed();
                break;
            case R.id.today_income_icon:
                isTodayIncomeVisible = !isTodayIncomeVisible;
                if (isTodayIncomeVisible) {
                    if (todayIncome == 0) {
                        todayIncomeText.setText(WorkdayUtils.currencySymbol(currencySymbol) + "00.00");
                    } else {
                        todayIncomeText.setText(WorkdayUtils.currencySymbol(currencySymbol) + decimalFormat.format((double) todayIncome));
                    }
                    incomeEyeIcon0.setBackgroundResource(R.drawable.income_eye_icon);
                } else {
                    todayIncomeText.setText("******");
                    incomeEyeIcon0.setBackgroundResource(R.drawable.income_eye_icon1);
                }
                incomePrefs.setShowTodayIncome(isTodayIncomeVisible);
                break;
            case R.id.month_income_icon:
                isMonthIncomeVisible = !isMonthIncomeVisible;
                if (isMonthIncomeVisible) {
                    if (monthIncome == 0) {
                        monthIncomeText.setText("00.00");
                    } else {
                        monthIncomeText.setText(decimalFormat.format((double) monthIncome));
                    }
                    incomeEyeIcon1.setBackgroundResource(R.drawable.income_eye_icon);
                } else {
                    monthIncomeText.setText("******");
                    incomeEyeIcon1.setBackgroundResource(R.drawable.income_eye_icon1);
                }
                incomePrefs.setShowMonthIncome(isMonthIncomeVisible);
                break;
            case R.id.year_income_icon:
                isYearIncomeVisible = !isYearIncomeVisible;
                if (isYearIncomeVisible) {
                    if (yearIncome == 0) {
                        yearIncomeText.setText("00.00");
                    } else {
                        yearIncomeText.setText(decimalFormat.format((double) yearIncome));
                    }
                    incomeEyeIcon2.setBackgroundResource(R.drawable.income_eye_icon);
                } else {
                    yearIncomeText.setText("******");
                    incomeEyeIcon2.setBackgroundResource(R.drawable.income_eye_icon1);
                }
                incomePrefs.setShowYearIncome(isYearIncomeVisible);
                break;
        }
    }

    /**
     * Reports RESULT_OK to the caller instead of the default cancelled result.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Times in the prefs are seconds since midnight. An empty or zero salary returns early and
     * leaves the salary rule, workday flag, day count, calendars and totals as they were, with no
     * refresh.
     */
    public void loadSettings() {
        int workStartSeconds = incomePrefs.getWorkStartTime();
        int workEndSeconds = incomePrefs.getWorkEndTime();
        hasLunchBreak = incomePrefs.isNooningEnabled();
        int breakStartSeconds = incomePrefs.getNooningStartTime();
        int breakEndSeconds = incomePrefs.getNooningEndTime();
        currencySymbol = incomePrefs.getCurrencyName();

        // 拿取月薪
        String monthlyPay = incomePrefs.getMonthlyPay();
        if (StringUtils.isEmpty(monthlyPay)) {
            return;
        }
        // Float.valueOf throws NumberFormatException when the saved text is not a number.
        monthlySalary = Float.valueOf(monthlyPay);
        if (monthlySalary == 0) {
            return;
        }

        //周末上班设置
        salaryType = incomePrefs.getWorkingType();
        salaryUnit = incomePrefs.getWorkingCustomDay();

        // Workday status is judged for the current date; dayCount from
        // WorkdayUtils.countMatchingDays then divides the salary into a daily average.
        isWorkDay = WorkdayUtils.matchesRestRule(salaryType, salaryUnit, Calendar.getInstance());

        // 一个月总多少天工作日
        dayCount = WorkdayUtils.countMatchingDays(salaryType, salaryUnit);

        //上班开始时间
        workStartCalendar.set(Calendar.HOUR_OF_DAY, workStartSeconds / 3600);
        // Seconds of day are split into hour and minute: 45000 gives hour 12 and minute 30.
        // Leftover seconds are dropped and SECOND and MILLISECOND zeroed, while the date stays
        // whatever the calendar holds.
        workStartCalendar.set(Calendar.MINUTE, workStartSeconds % 3600 / 60);
        workStartCalendar.set(Calendar.MILLISECOND, 0);
        workStartCalendar.set(Calendar.SECOND, 0);

        //上班结束时间
        workEndCalendar.set(Calendar.HOUR_OF_DAY, workEndSeconds / 3600);
        workEndCalendar.set(Calendar.MINUTE, workEndSeconds % 3600 / 60);
        workEndCalendar.set(Calendar.MILLISECOND, 0);
        workEndCalendar.set(Calendar.SECOND, 0);

        //休息时间开始
        breakStartCalendar.set(Calendar.HOUR_OF_DAY, breakStartSeconds / 3600);
        breakStartCalendar.set(Calendar.MINUTE, breakStartSeconds % 3600 / 60);
        breakStartCalendar.set(Calendar.MILLISECOND, 0);
        breakStartCalendar.set(Calendar.SECOND, 0);

        //休息时间结束时间
        breakEndCalendar.set(Calendar.HOUR_OF_DAY, breakEndSeconds / 3600);
        breakEndCalendar.set(Calendar.MINUTE, breakEndSeconds % 3600 / 60);
        breakEndCalendar.set(Calendar.MILLISECOND, 0);
        breakEndCalendar.set(Calendar.SECOND, 0);


        // Break length comes from the raw seconds, not from the minute-rounded calendars.
        breakSeconds = breakEndSeconds - breakStartSeconds;
        // 1. 计算出工作时长，秒数。
        // 用员工结束工作的时间，减去员工打卡上班的时间。
        totalWorkSeconds = (workEndCalendar.getTimeInMillis() - workStartCalendar.getTimeInMillis()) / 1000;
        // 2. 看工作时长有没有包含休息时间
        if (hasLunchBreak) {
            // 减去休息时长。
            totalWorkSeconds = totalWorkSeconds - breakSeconds;
        }

        // Refreshing here fills every field at once, without waiting for the next tick, and also
        // on non-workdays.
        refreshIncome();
    }

}
