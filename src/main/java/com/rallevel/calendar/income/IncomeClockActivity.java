/*
 * Shows a ticking clock together with a running estimate of today's, this month's and this year's
 * pay. loadSettings reads IncomePrefs, turns stored seconds-of-day into today's work and break
 * times and works out the daily work length and whether today counts as a workday. clockTicker
 * reposts itself every second on the handler, reloads settings when the day changes and calls
 * refreshIncomeDisplay, which derives the three amounts from the monthly pay. The eye buttons hide
 * or show each amount and store the choice. When the settings or horizontal screens return OK, the
 * ticker chain is stopped, settings are reloaded and ticking restarts.
 */
package com.rallevel.calendar.income;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallevel.calendar.R;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.weather.util.StringUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class IncomeClockActivity extends AppCompatActivity {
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
     * Always two decimals and at least one integer digit: 5.5 formats as 5.50.
     */
    DecimalFormat moneyFormat = new DecimalFormat("##0.00");
    Handler handler;
    IncomePrefs settings;
    /**
     * Each Calendar keeps the date it was created with; loadSettings only overwrites hour, minute,
     * second and millisecond.
     */
    Calendar workStartTime = Calendar.getInstance();
    Calendar workEndTime = Calendar.getInstance();
    Calendar breakStartTime = Calendar.getInstance();
    Calendar breakEndTime = Calendar.getInstance();
    boolean hasSettings = false;
    boolean todayVisible = true;
    boolean monthVisible = true;
    boolean yearVisible = true;
    float todayIncome = 0;
    float monthIncome = 0;
    float yearIncome = 0;
    /**
     * Replaced in loadSettings by the count WorkdayUtils.countMatchingDays returns, and divides
     * the monthly pay into a daily rate.
     */
    int daysPerMonth = 30;
    String currencySymbol = "";
    /**
     * Work length in seconds, minus the break when one is enabled; zero makes refreshIncomeDisplay
     * do nothing.
     */
    long totalWorkSeconds = 0;
    float monthlySalary = 0;
    boolean hasBreak;

    int breakSeconds = 0;
    int payType = 0;
    String payUnit = "";
    //当前是否在工作日
    boolean isWorkDay = false;

    // -----------------------------------------------------------------------------------
    private void initSettings() {
        // A Handler created here on the main thread runs clockTicker on the UI thread, so it may
        // touch views.
        handler = new Handler();
        settings = new IncomePrefs(IncomeClockActivity.this);
        todayVisible = settings.isShowTodayIncome();
        monthVisible = settings.isShowMonthIncome();
        yearVisible = settings.isShowYearIncome();

        hasSettings = settings.hasSettingData();
        // Without stored settings only placeholders are shown and the ticker is not started, so
        // the clock stays still until a settings result arrives.
        if (hasSettings) {
            loadSettings();
            startTicking();
        } else {
            todayIncomeText.setText("¥00.00");
            workTimeText.setText("00小时00分钟");
            endWorkTimeText.setText("00小时00分钟");
            monthIncomeText.setText("00.00");
            yearIncomeText.setText("00.00");
        }
    }

    private void startTicking() {
        // Starts the chain; each run reposts itself, so callers remove clockTicker first to keep a
        // single chain.
        handler.post(clockTicker);
    }

    /**
     * 更新当前的时间和收入数据
     */
    private Runnable clockTicker = new Runnable() {
        @Override
        public void run() {
            long sysTime = System.currentTimeMillis();  //获取手机上当前的时间。
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());   //实例化一个时间格式化。
            String nowTime = sdf.format(new Date(sysTime));  //对时间格式化。
            showTime(nowTime);      //显示当前的时间。

            // isWorkDay is set only in loadSettings; after midnight the settings are loaded again
            // for the new date.
            if (workStartTime.get(Calendar.DAY_OF_YEAR) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
                // Fresh instances carry today's date, which loadSettings then completes with the
                // configured times.
                workStartTime = Calendar.getInstance();
                workEndTime = Calendar.getInstance();
                breakStartTime = Calendar.getInstance();
                breakEndTime = Calendar.getInstance();
                loadSettings();
            }
            if (isWorkDay) {
                refreshIncomeDisplay();
            }
            // Queues the next tick one second later, keeping the loop alive until callbacks are
            // removed.
            handler.postDelayed(this, 1000);  //循环运行此Runnable
        }
    };

    //更新收入显示
    private void refreshIncomeDisplay() {
        // Avoids dividing by a zero work length and shows nothing new while no pay is set.
        if (totalWorkSeconds == 0 || monthlySalary == 0) {
            return;
        }

        // A monthly pay of 6000 over 30 days gives 200 a day; over an 8 hour day of 28800 seconds
        // that is about 0.0069 a second.
        float dayIncome = monthlySalary / daysPerMonth;
        float incomePerSecond = dayIncome / totalWorkSeconds;
        long now = System.currentTimeMillis();

        if (isWorkDay) {
            //日薪收入=日薪/工作秒数，根据当前时刻算出来。
            if (now > workStartTime.getTimeInMillis()) {

                if (now < workEndTime.getTimeInMillis()) {
                    long workedSeconds = 0;
                    // Break time is never counted: with work from 9:00, a break from 12:00 to
                    // 13:00 and now 14:30, worked seconds are 10800 plus 5400, that is 4 hours 30
                    // minutes.
                    if (hasBreak) {
                        if (now < breakStartTime.getTimeInMillis()) {
                            //休息前
                            workedSeconds = (now - workStartTime.getTimeInMillis()) / 1000;
                        } else if (now < breakEndTime.getTimeInMillis()) {
                            //休息中
                            workedSeconds = (breakStartTime.getTimeInMillis() - workStartTime.getTimeInMillis()) / 1000;
                        } else {
                            //休息后
                            workedSeconds = (breakStartTime.getTimeInMillis() - workStartTime.getTimeInMillis()) / 1000
                                    + (now - breakEndTime.getTimeInMillis()) / 1000;
                        }

                    } else {

                        workedSeconds = (now - workStartTime.getTimeInMillis()) / 1000;

                    }

                    //今天已工作几个小时，几分钟
                    int workedHours = (int) (workedSeconds / 3600);
                    // Minutes are truncated, so 59 seconds of work still shows as 0 minutes.
                    int workedMinutes = (int) (workedSeconds % 3600 / 60);
                    if (workedHours > 0) {
                        if (workedMinutes > 0)
                            workTimeText.setText(workedHours + "小时" + workedMinutes + "分钟");
                        else
                            workTimeText.setText(workedHours + "小时");
                    } else {
                        workTimeText.setText(workedMinutes + "分钟");
                    }

                    //距离下班时间
                    long secondsToFinish = (workEndTime.getTimeInMillis() - now) / 1000;
                    int hoursToFinish = (int) (secondsToFinish / 3600);
                    int minutesToFinish = (int) (secondsToFinish % 3600 / 60);
                    // Remaining minutes are rounded up: 3601 seconds shows 1 hour 1 minute, while
                    // 3599 seconds reaches 60 minutes and is carried to 1 hour.
                    int secondsMTF = (int) (secondsToFinish % 3600 % 60);
                    if (secondsMTF > 0) {
                        minutesToFinish++;
                    }
                    if (minutesToFinish == 60) {
                        hoursToFinish++;
                        minutesToFinish = 0;
                    }
                    if (hoursToFinish > 0) {
                        if (minutesToFinish > 0)
                            endWorkTimeText.setText(hoursToFinish + "小时" +
                                    minutesToFinish + "分钟");
                        else
                            endWorkTimeText.setText(hoursToFinish + "小时");
                    } else {
                        endWorkTimeText.setText(minutesToFinish + "分钟");
                    }

                    //今日收入
                    todayIncome = workedSeconds * incomePerSecond;
                } else {
                    // After the end time the whole daily rate is earned and worked time is the
                    // full day less the break.
                    endWorkTimeText.setText("已下班");
                    todayIncome = dayIncome;
                    //今天已工作几个小时，几分钟
                    long workedSeconds = (workEndTime.getTimeInMillis() - workStartTime.getTimeInMillis()) / 1000;
                    if (hasBreak) {
                        workedSeconds = workedSeconds - breakSeconds;
                    }
                    int workedHours = (int) (workedSeconds / 3600);
                    int workedMinutes = (int) (workedSeconds % 3600 / 60);
                    if (workedHours > 0) {
                        if (workedMinutes > 0)
                            workTimeText.setText(workedHours + "小时" + workedMinutes + "分钟");
                        else
                            workTimeText.setText(workedHours + "小时");
                    } else {
                        workTimeText.setText(workedMinutes + "分钟");
                    }
                }
            } else {
                // Before the start time income is zero, and the countdown still runs to the end
                // time, not the start.
                todayIncome = 0;
                workTimeText.setText("00小时00分钟");
                //距离下班时间
                long secondsToFinish = (workEndTime.getTimeInMillis() - now) / 1000;
                int hoursToFinish = (int) (secondsToFinish / 3600);
                int minutesToFinish = (int) (secondsToFinish % 3600 / 60);
                int secondsMTF = (int) (secondsToFinish % 3600 % 60);
                if (secondsMTF > 0) {
                    minutesToFinish++;
                }
                if (minutesToFinish == 60) {
                    hoursToFinish++;
                    minutesToFinish = 0;
                }
                if (hoursToFinish > 0) {
                    if (minutesToFinish > 0)
                        endWorkTimeText.setText(hoursToFinish + "小时" +
                                minutesToFinish + "分钟");
                    else
                        endWorkTimeText.setText(hoursToFinish + "小时");
                } else {
                    endWorkTimeText.setText(minutesToFinish + "分钟");
                }
            }
        } else {
            todayIncome = 0;
            workTimeText.setText("00小时00分钟");
            endWorkTimeText.setText("00小时00分钟");
        }

        if (todayVisible) {
            if (todayIncome == 0) {
                // A zero amount shows a fixed 00.00 rather than the formatter's 0.00.
                todayIncomeText.setText(WorkdayUtils.currencySymbol(currencySymbol) + "00.00");
            } else {
                todayIncomeText.setText(WorkdayUtils.currencySymbol(currencySymbol) + moneyFormat.format(todayIncome));
            }
            incomeEyeIcon0.setBackgroundResource(R.drawable.income_eye_icon);
        } else {
            todayIncomeText.setText("******");
            incomeEyeIcon0.setBackgroundResource(R.drawable.income_eye_icon1);
        }

        // Daily rate times the count WorkdayUtils.countPastMatches returns, plus today's running
        // amount: 200 times 10 plus 100 gives 2100.
        monthIncome = dayIncome * WorkdayUtils.countPastMatches(payType, payUnit)
                + todayIncome;
        if (monthVisible) {
            if (monthIncome == 0) {
                monthIncomeText.setText("00.00");
            } else {
                monthIncomeText.setText(moneyFormat.format(monthIncome));
            }
            incomeEyeIcon1.setBackgroundResource(R.drawable.income_eye_icon);
        } else {
            monthIncomeText.setText("******");
            incomeEyeIcon1.setBackgroundResource(R.drawable.income_eye_icon1);
        }

        // Every earlier month of the year counts as a full monthly pay: in April, month is 4, so 3
        // times 6000 plus this month's amount.
        int month = workStartTime.get(Calendar.MONTH) + 1;
        if (month > 1) {
            yearIncome = monthlySalary * (month - 1) + monthIncome;
        } else {
            yearIncome = monthIncome;
        }
        if (yearVisible) {
            if (yearIncome == 0) {
                yearIncomeText.setText("00.00");
            } else {
                yearIncomeText.setText(moneyFormat.format(yearIncome));
            }
            incomeEyeIcon2.setBackgroundResource(R.drawable.income_eye_icon);
        } else {
            yearIncomeText.setText("******");
            incomeEyeIcon2.setBackgroundResource(R.drawable.income_eye_icon1);
        }

    }

    // -----------------------------------------------------------------------------------

    private void showTime(String time) {
        timeText.setText(time);
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 12 is the settings screen and request 1 the horizontal clock; both restart the
        // ticker only on RESULT_OK.
        if (requestCode == 12) {
            if (resultCode == RESULT_OK) {
                hasSettings = true;
                handler.removeCallbacks(clockTicker);
                loadSettings();
                startTicking();
            }
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (settings != null) {
                    // Visibility flags are read from the preferences again before the reload.
                    todayVisible = settings.isShowTodayIncome();
                    monthVisible = settings.isShowMonthIncome();
                    yearVisible = settings.isShowYearIncome();
                }

                hasSettings = true;
                handler.removeCallbacks(clockTicker);
                loadSettings();
                startTicking();
            }
        }
    }

    @OnClick({R.id.back_bt, R.id.orientation_icon, R.id.setting_bt,
            R.id.today_income_icon, R.id.month_income_icon, R.id.year_income_icon})
	public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_bt:
                finish();
                break;
            case R.id.orientation_icon:
                startActivityForResult(
                        new Intent(IncomeClockActivity.this, IncomeClockHorizontalActivity.class), 1);
                break;
            case R.id.setting_bt:
                startActivityForResult(
                        new Intent(IncomeClockActivity.this, IncomeSettingActivity.class), 12);
                overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                break;
            case R.id.today_income_icon:
                // Each eye button flips its flag, redraws from the cached amount without
                // recomputing, and stores the new flag.
                todayVisible = !todayVisible;
                if (todayVisible) {
                    if (todayIncome == 0) {
                        todayIncomeText.setText(WorkdayUtils.currencySymbol(currencySymbol) + "00.00");
                    } else {
                        todayIncomeText.setText(WorkdayUtils.currencySymbol(currencySymbol) + moneyFormat.format(todayIncome));
                    }
                    incomeEyeIcon0.setBackgroundResource(R.drawable.income_eye_icon);
                } else {
                    todayIncomeText.setText("******");
                    incomeEyeIcon0.setBackgroundResource(R.drawable.income_eye_icon1);
                }
                settings.setShowTodayIncome(todayVisible);
                break;
            case R.id.month_income_icon:
                monthVisible = !monthVisible;
                if (monthVisible) {
                    if (monthIncome == 0) {
                        monthIncomeText.setText("00.00");
                    } else {
                        monthIncomeText.setText(moneyFormat.format(monthIncome));
                    }
                    incomeEyeIcon1.setBackgroundResource(R.drawable.income_eye_icon);
                } else {
                    monthIncomeText.setText("******");
                    incomeEyeIcon1.setBackgroundResource(R.drawable.income_eye_icon1);
                }
                settings.setShowMonthIncome(monthVisible);
                break;
            case R.id.year_income_icon:
                yearVisible = !yearVisible;
                if (yearVisible) {
                    if (yearIncome == 0) {
                        yearIncomeText.setText("00.00");
                    } else {
                        yearIncomeText.setText(moneyFormat.format(yearIncome));
                    }
                    incomeEyeIcon2.setBackgroundResource(R.drawable.income_eye_icon);
                } else {
                    yearIncomeText.setText("******");
                    incomeEyeIcon2.setBackgroundResource(R.drawable.income_eye_icon1);
                }
                settings.setShowYearIncome(yearVisible);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.setStatusBarColorWithIcons(this, 0, false);
        // Kept on while the clock is shown and cleared in onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  //保持屏幕常亮

        setContentView(R.layout.income_clock_layout);
        ButterKnife.bind(this);

        initSettings();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  //取消屏幕常亮
        if(handler != null) {
            // Stops the ticker chain so no tick runs after the activity is gone.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void loadSettings() {
        int workStartSeconds = settings.getWorkStartTime();
        int workEndSeconds = settings.getWorkEndTime();

        hasBreak = settings.isNooningEnabled();
        int breakStartSeconds = settings.getNooningStartTime();
        int breakEndSeconds = settings.getNooningEndTime();

        currencySymbol = settings.getCurrencyName();

        String temp = settings.getMonthlyPay();
        // Returning early on an empty or zero pay leaves isWorkDay, the times and totalWorkSeconds
        // as they were, and skips the immediate refresh.
        if (StringUtils.isEmpty(temp)) {
            return;
        }

        // Float.valueOf throws NumberFormatException for text that is not a number.
        monthlySalary = Float.valueOf(temp);
        if (monthlySalary == 0) {
            return;
        }
        payType = settings.getWorkingType();
        payUnit = settings.getWorkingCustomDay();

        //当前是否在工作日
        isWorkDay = WorkdayUtils.matchesRestRule(payType,
                payUnit, Calendar.getInstance());

        daysPerMonth = WorkdayUtils.countMatchingDays(payType,
                payUnit);
        // Stored values are seconds since midnight: 30600 becomes hour 8, minute 30; leftover
        // seconds are dropped because SECOND is set to 0.
        workStartTime.set(Calendar.HOUR_OF_DAY, workStartSeconds / 3600);
        workStartTime.set(Calendar.MINUTE, workStartSeconds % 3600 / 60);
        workStartTime.set(Calendar.MILLISECOND, 0);
        workStartTime.set(Calendar.SECOND, 0);

        workEndTime.set(Calendar.HOUR_OF_DAY, workEndSeconds / 3600);
        workEndTime.set(Calendar.MINUTE, workEndSeconds % 3600 / 60);
        workEndTime.set(Calendar.MILLISECOND, 0);
        workEndTime.set(Calendar.SECOND, 0);

        breakStartTime.set(Calendar.HOUR_OF_DAY, breakStartSeconds / 3600);
        breakStartTime.set(Calendar.MINUTE, breakStartSeconds % 3600 / 60);
        breakStartTime.set(Calendar.MILLISECOND, 0);
        breakStartTime.set(Calendar.SECOND, 0);

        breakEndTime.set(Calendar.HOUR_OF_DAY, breakEndSeconds / 3600);
        breakEndTime.set(Calendar.MINUTE, breakEndSeconds % 3600 / 60);
        breakEndTime.set(Calendar.MILLISECOND, 0);
        breakEndTime.set(Calendar.SECOND, 0);

        // Kept in raw seconds, unlike the Calendar times, which are cut to whole minutes.
        breakSeconds = breakEndSeconds - breakStartSeconds;

        // From 9:00 to 18:00 this gives 32400, and a one hour break reduces it to 28800.
        totalWorkSeconds = (workEndTime.getTimeInMillis() - workStartTime.getTimeInMillis()) / 1000;

        if (hasBreak) {
            totalWorkSeconds = totalWorkSeconds - breakSeconds;
        }
        // Refreshes at once so amounts appear without waiting for the next tick.
        refreshIncomeDisplay();
    }
}
