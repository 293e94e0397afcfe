/*
 * Result screen of the retirement-age calculator. It reads the gender, birth date and age setting
 * from the launching intent and passes them to CycleCalendarUtils.buildInfo. The returned DayInfo
 * supplies the retirement date, the time left and the retired and delayed flags. refreshResult
 * then fills every label and the progress bar from that DayInfo. The share of the span from birth
 * to retirement that has already passed sets the progress. An IllegalArgumentException from the
 * calculation is caught and printed, leaving any label not yet set at its layout value.
 */
package com.rallevel.calendar;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.config.DatePeriod;
import com.rallevel.calendar.config.DayInfo;
import com.rallevel.calendar.config.Gender;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.utils.CycleCalendarUtils;
import com.rallevel.calendar.utils.DateUtils;
import com.rallevel.calendar.weather.util.DateTextUtils;

import java.text.DecimalFormat;
import java.util.Calendar;

public class RetireAgeResultActivity extends BaseSkinActivity {

    Calendar birthCalendar = Calendar.getInstance();
    /**
     * Overwritten in onCreate, where a missing extra gives 50 rather than this 55.
     */
    int retireAge = 55;
    /**
     * 0 maps to Gender.MALE and any other value to Gender.FEMALE.
     */
    int choseType = 0;

    @BindView(R.id.retire_age_text)
    TextView retireAgeText;
    @BindView(R.id.retire_age_text1)
    TextView retireAgeText1;
    @BindView(R.id.retire_age_count_text)
    TextView retireAgeCountText;
    @BindView(R.id.retire_day_layout)
    RelativeLayout retireDayLayout;
    @BindView(R.id.retire_date_text)
    TextView retireDateText;
    @BindView(R.id.date_text)
    TextView dateText;
    @BindView(R.id.day_text)
    TextView dayText;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.progress_text)
    TextView progressText;
    @BindView(R.id.retire_tip)
    TextView retireTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalendarPreferences themeManager = new CalendarPreferences(this);
        if (themeManager.getThemeType() == 0) {
            // The status bar is styled before the content view is set: theme type 0 passes true,
            // every other theme passes false.
            AppUtils.setStatusBarColorWithIcons(this, 0, true);
        } else {
            AppUtils.setStatusBarColorWithIcons(this, 0, false);
        }
        setContentView(R.layout.retire_age_result_layout);
        ButterKnife.bind(this);

        retireAge = getIntent().getIntExtra("retireAge", 50);
        choseType = getIntent().getIntExtra("choseType", 0);
        birthCalendar.setTimeInMillis(getIntent().getLongExtra("mDate",
                Calendar.getInstance().getTimeInMillis()));

        refreshResult();
    }

    private void refreshResult() {
        Gender gender = choseType == 0 ? Gender.MALE : Gender.FEMALE;
        try {
            // Both calculations receive the same flag, true only when the chosen age is exactly
            // 50.
            DayInfo dayInfo = CycleCalendarUtils.buildInfo(birthCalendar, gender, retireAge == 50);

            Calendar retireDay = dayInfo.getRetireDate();

            dayText.setText(dayInfo.getDaysLeft() + "");

            int delayMonthCount = CycleCalendarUtils.computeMonthsOffset(birthCalendar, gender,
                    retireAge == 50);

            // The shown retirement age is the whole-year span from birth to the computed
            // retirement date.
            DatePeriod datePeriod = DateUtils.periodBetween(birthCalendar, retireDay);

            if (dayInfo.isDelayed()) {
                // Splits the delay in months into years and months, e.g. 15 gives 1 year 3 months
                // and the text "岁(延迟退休+1年3个月)". A delay that comes to 0 shows only "岁".
                int delayYear = delayMonthCount / 12;
                int delayMonth = delayMonthCount % 12;
                String delay = "";

                if (delayYear == 0 && delayMonth == 0) {
                    delay = "岁";
                } else if (delayYear == 0) {
                    delay = "岁(延迟退休+" + delayMonth + "个月)";
                } else if (delayMonth == 0) {
                    delay = "岁(延迟退休+" + delayYear + "年)";
                } else {
                    delay = "岁(延迟退休+" + delayYear + "年" + delayMonth + "个月)";
                }

                retireAgeText.setText("" + datePeriod.getYears() );
                retireAgeText1.setText(delay);
            } else {
                retireAgeText.setText("" + datePeriod.getYears());
                retireAgeText1.setText("岁");
            }

            retireAgeCountText.setText(datePeriod.getYears() + "岁");


            int retireYear = dayInfo.getYearsLeft();
            int retireMonth = dayInfo.getMonthsLeft();
            // Once retired, the countdown row is hidden and the tip is shown instead.
            if (dayInfo.isRetired()) {
                retireDayLayout.setVisibility(View.GONE);
                retireTip.setVisibility(View.VISIBLE);
                dateText.setText("");
            } else {
                retireTip.setVisibility(View.GONE);
                retireDayLayout.setVisibility(View.VISIBLE);

                // Zero years shows months only, zero months shows years only, e.g. 2 years 0
                // months gives "约2年".
                if (retireYear == 0) {
                    dateText.setText("约" + retireMonth + "月");
                } else if (retireMonth == 0) {
                    dateText.setText("约" + retireYear + "年");
                } else {
                    dateText.setText("约" + retireYear + "年" + retireMonth + "月");
                }
            }
            retireDateText.setText(DateTextUtils.dateFormat.format(retireDay.getTime()) + "    " + DateTextUtils
                    .getDayText(retireDay));
            int allDayCount = DateUtils.daysBetween(birthCalendar, retireDay);

            progressBar.setProgressDrawable(SkinManager.getInstance().getSkinDrawable("progressbar", R
                    .drawable.progressbar));
            // Elapsed days are the total days minus the days left, e.g. 3000 of 12000 gives 25.0.
            // The value is capped at 100 below.
            double progress = calculatePercent(allDayCount - dayInfo.getDaysLeft(), allDayCount);

            if (progress > 100) {
                progress = 100;
            }
            progressBar.setProgress((int) progress);

            // "#.#" keeps at most one decimal and drops a trailing zero, so 33.33 becomes "33.3"
            // and 25.0 becomes "25".
            DecimalFormat decimalFormat = new DecimalFormat("#.#"); // 格式化设置
            String result = decimalFormat.format(progress);

            progressText.setText(result + "%");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a percentage in double precision. A zero denominator or a negative numerator yields
     * 0 instead of dividing.
     */
    public double calculatePercent(double numerator, double denominator) {
        if (denominator == 0 || numerator < 0) {
            return 0;
        }
        return (numerator / denominator) * 100;
    }

    @OnClick({R.id.back_bt, R.id.restart_calculator})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_bt:
            // Both buttons just close this screen and return to the input screen, which still
            // holds the earlier choices.
            case R.id.restart_calculator: {
                finish();
                overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                break;
            }
            default:
                break;
        }
    }
}
