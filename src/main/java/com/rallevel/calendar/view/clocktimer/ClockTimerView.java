/*
 * Flip-clock view that shows hours, minutes and seconds as six TabDigit flip digits under a date
 * line made of the solar date, lunar text and weekday. The constructors store the orientation and
 * call initLayout, which inflates the horizontal or vertical layout and styles each digit.
 * resume() reads the current time, sets every digit directly, seeds elapsedSeconds and posts run()
 * once a second. run() adds one second and starts a flip on each digit whose place rolls over.
 * pause() ends the loop and jumps any running flips to their end.
 */
package com.rallevel.calendar.view.clocktimer;

import android.content.Context;
import android.graphics.Color;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.rallevel.calendar.R;
import com.rallevel.calendar.utils.DisplayHelper;
import com.rallevel.calendar.weather.entities.LunarDate;
import com.rallevel.calendar.weather.util.DateUtils;
import com.rallevel.calendar.weather.util.StringUtils;

import java.util.Calendar;

public class ClockTimerView extends LinearLayout implements Runnable {
    /**
     * The minutes and seconds tens digits cycle through these six characters, so the flip after
     * '5' wraps to '0', as when 59 turns to 00; the hours tens digit keeps TabDigit's default 0 to
     * 9 set.
     */
    private static final char[] tensDigits = new char[] {'0', '1', '2', '3', '4', '5'};

    private View view;
    Context context;

    private TabDigit hoursTens;
    private TabDigit hoursOnes;
    private TabDigit minutesTens;
    private TabDigit minutesOnes;
    private TabDigit secondsTens;
    private TabDigit secondsOnes;

    /**
     * Starts true so run() does nothing until resume() has set the digits.
     */
    private boolean paused = true;
    /**
     * Seconds since midnight of the shown time; run() tests it with modulo to decide which digits
     * flip.
     */
    private long elapsedSeconds = 0;
    /**
     * Set in resume() when the device uses the 12-hour display.
     */
    private boolean twelveHour = false;

    //layout
    RelativeLayout hourLayout;
    RelativeLayout minLayout;
    RelativeLayout secondLayout;
    TextView hourText;
    TextView minText;
    TextView secondText;
    boolean horizontal = false;

    /**
     * Hex colour strings parsed by Color.parseColor; the text and divider colours go to the
     * digits, and backgroundColor goes to the digit flaps.
     */
    String textColor = "#ffffff";
    String backgroundColor = "#2D2F38";
    String dividerColor = "#212226";

    public ClockTimerView(Context context, boolean horizontal, int index) {
        this(context, null, horizontal, index);
    }

    public void initLayout() {
        //layout

        if (horizontal) {
            LinearLayout.inflate(context, R.layout.clock_timer_horizontal_layout, this);
        } else {
            LinearLayout.inflate(context, R.layout.clock_timer_layout, this);
        }

        //set date

        TextView dateText = (TextView) findViewById(R.id.date_text);

        // The date line is built once here and run() does not refresh it, so it stays on the day
        // the view was laid out.
        Calendar calendar = Calendar.getInstance();
        LunarDate lunarDate = new LunarDate(calendar);
        String dateInfo = DateUtils.getDateText() + "     "
            + (lunarDate.getLunarText() + "     "
                + DateUtils.getWeekText());
        dateText.setText(dateInfo);
        dateText.setTextColor(Color.parseColor(textColor));

        secondsTens = (TabDigit) findViewById(R.id.charHighSecond);
        secondsOnes = (TabDigit) findViewById(R.id.charLowSecond);
        minutesTens = (TabDigit) findViewById(R.id.charHighMinute);
        minutesOnes = (TabDigit) findViewById(R.id.charLowMinute);
        hoursTens = (TabDigit) findViewById(R.id.charHighHour);
        hoursOnes = (TabDigit) findViewById(R.id.charLowHour);

        //get layout
        secondLayout = (RelativeLayout) findViewById(R.id.second_layout);
        hourLayout = (RelativeLayout) findViewById(R.id.hour_item);
        hourText = (TextView) findViewById(R.id.hour_text);
        minLayout = (RelativeLayout) findViewById(R.id.min_item);
        minText = (TextView) findViewById(R.id.min_text);
        secondText = (TextView) findViewById(R.id.second_text);

        if (horizontal) {
            // dpToPx turns the size into pixels because TabDigit.setTextSize passes the value
            // straight to its paint.
            secondsTens.setTextSize(DisplayHelper.dpToPx(getContext(), 110.0F));
        } else {
            secondsTens.setTextSize(DisplayHelper.dpToPx(getContext(), 120.0F));
        }
        secondsTens.setTextColor(Color.parseColor(textColor));
        secondsTens.setBackgroundColor(Color.parseColor(backgroundColor));
        secondsTens.setDividerColor(Color.parseColor(dividerColor));
        secondsTens.setChars(tensDigits);

        secondsOnes.setTextColor(Color.parseColor(textColor));
        secondsOnes.setBackgroundColor(Color.parseColor(backgroundColor));
        secondsOnes.setDividerColor(Color.parseColor(dividerColor));
        if (horizontal) {
            secondsOnes.setTextSize(DisplayHelper.dpToPx(getContext(), 110.0F));
        } else {
            secondsOnes.setTextSize(DisplayHelper.dpToPx(getContext(), 120.0F));
        }

        if (horizontal) {
            minutesTens.setTextSize(DisplayHelper.dpToPx(getContext(), 110.0F));
        } else {
            minutesTens.setTextSize(DisplayHelper.dpToPx(getContext(), 120.0F));

        }
        minutesTens.setTextColor(Color.parseColor(textColor));
        minutesTens.setBackgroundColor(Color.parseColor(backgroundColor));
        minutesTens.setDividerColor(Color.parseColor(dividerColor));
        minutesTens.setChars(tensDigits);

        minutesOnes.setTextColor(Color.parseColor(textColor));
        minutesOnes.setBackgroundColor(Color.parseColor(backgroundColor));
        minutesOnes.setDividerColor(Color.parseColor(dividerColor));
        if (horizontal) {
            minutesOnes.setTextSize(DisplayHelper.dpToPx(getContext(), 110.0F));
        } else {
            minutesOnes.setTextSize(DisplayHelper.dpToPx(getContext(), 120.0F));
        }

        if (horizontal) {
            hoursTens.setTextSize(DisplayHelper.dpToPx(getContext(), 110.0F));
        } else {
            hoursTens.setTextSize(DisplayHelper.dpToPx(getContext(), 120.0F));
        }
        hoursTens.setTextColor(Color.parseColor(textColor));
        hoursTens.setBackgroundColor(Color.parseColor(backgroundColor));
        hoursTens.setDividerColor(Color.parseColor(dividerColor));

        hoursOnes.setTextColor(Color.parseColor(textColor));
        hoursOnes.setBackgroundColor(Color.parseColor(backgroundColor));
        hoursOnes.setDividerColor(Color.parseColor(dividerColor));
        if (horizontal) {
            hoursOnes.setTextSize(DisplayHelper.dpToPx(getContext(), 110.0F));
        } else {
            hoursOnes.setTextSize(DisplayHelper.dpToPx(getContext(), 120.0F));
        }


        //apply colors
        applyColors();
    }

    /**
     * The labels take the text colour, while the three layout backgrounds come from a drawable
     * resource rather than the backgroundColor string.
     */
    public void applyColors() {
        hourText.setTextColor(Color.parseColor(textColor));
        minText.setTextColor(Color.parseColor(textColor));
        secondText.setTextColor(Color.parseColor(textColor));
        hourLayout.setBackgroundResource(R.drawable.time_bg);
        minLayout.setBackgroundResource(R.drawable.time_bg);
        secondLayout.setBackgroundResource(R.drawable.time_bg);
    }

    public ClockTimerView(Context context, AttributeSet attrs, boolean horizontal, int index) {
        this(context, attrs, 0, horizontal, index);
    }

    public ClockTimerView(Context context, AttributeSet attrs, int defStyle, boolean horizontal, int index) {
        super(context, attrs, defStyle);
        // view is this view itself; resume and run post and remove their callbacks on it.
        this.view = this;
        this.context = context;
        this.horizontal = horizontal;

        initLayout();
    }

    public void pause() {
        // With paused set, the already posted run() returns without reposting, which ends the
        // per-second loop.
        paused = true;
        //finish flip

        secondsTens.finishFlip();
        secondsOnes.finishFlip();
        minutesTens.finishFlip();
        minutesOnes.finishFlip();
        hoursTens.finishFlip();
        hoursOnes.finishFlip();
    }

    public void resume() {
        paused = false;
        Calendar c = Calendar.getInstance();
        int highHour = c.get(Calendar.HOUR_OF_DAY);
        String hourFormat = Settings.System.getString(context.getContentResolver(), "time_12_24");
        // Twelve-hour mode is used only when the system time_12_24 setting reads exactly "12".
        twelveHour = !StringUtils.isEmpty(hourFormat) && hourFormat.equals("12");
        if (twelveHour) {
            int hour = c.get(Calendar.HOUR);
            // Noon keeps 12 and other hours take Calendar.HOUR, so 15:00 shows as 3.
            highHour = highHour == 12 ? 12 : hour;
        }

        // Hours, minutes and seconds are each split into tens and ones, e.g. 17 gives 1 and 7, and
        // each digit is set without animation.
        int hourHigh = highHour / 10;
        hoursTens.setChar(hourHigh);
        int hourLow = highHour - hourHigh * 10;
        hoursOnes.setChar(hourLow);

        int minute = c.get(Calendar.MINUTE);
        int minuteHigh = minute / 10;
        minutesTens.setChar(minuteHigh);
        int minuteLow = minute - minuteHigh * 10;
        minutesOnes.setChar(minuteLow);

        int second = c.get(Calendar.SECOND);
        int secondHigh = second / 10;
        secondsTens.setChar(secondHigh);
        int secondLow = second - secondHigh * 10;
        secondsOnes.setChar(secondLow);

        // Seconds since midnight, rebuilt from the digits: 17:42:09 gives 9 + 0 + 2*60 + 4*600 +
        // 7*3600 + 1*36000 = 63729.
        elapsedSeconds = secondLow + secondHigh * 10 + minuteLow * 60 + minuteHigh * 600 + hourLow * 3600 + hourHigh * 36000;

        // Removing any pending run() first stops a second resume() from starting a parallel loop
        // that would advance the clock twice per second.
        view.removeCallbacks(this);
        long desiredDelay = 1000;
        ViewCompat.postOnAnimationDelayed(view, this, desiredDelay);
    }

    public void run() {

        if (paused) return;

        // The counter advances by ticks rather than rereading the clock, so the display follows
        // the number of runs.
        elapsedSeconds += 1;

        // A place flips when the counter hits its period: after 63729 the next tick gives 63730,
        // so the seconds ones flip from 9 to 0 and, because 63730 is a multiple of 10, the seconds
        // tens flip from 0 to 1.
        secondsOnes.startFlip();
        if (elapsedSeconds % 10 == 0) secondsTens.startFlip();
        if (elapsedSeconds % 60 == 0) minutesOnes.startFlip();
        if (elapsedSeconds % 600 == 0) minutesTens.startFlip();
        if (elapsedSeconds % 86400 == 0) {
            // Midnight: the hours wrap from 23 back to 00.
            elapsedSeconds = 0;
            hoursTens.setChar(0);
            hoursOnes.setChar(0);
        } else if (twelveHour && elapsedSeconds % 86400 == 46800) {
            // 12-hour display: 12:59:59 wraps to 01:00:00.
            elapsedSeconds = 3600;
            hoursTens.setChar(0);
            hoursOnes.setChar(1);
        } else {
        // Hour ones flip every 3600 s and hour tens every 36000 s, so at 10:00:00 (36000) the ones
        // go from 9 to 0 and the tens from 0 to 1.
        if (elapsedSeconds % 3600 == 0) hoursOnes.startFlip();
        if (elapsedSeconds % 36000 == 0) hoursTens.startFlip();
        }

        long desiredDelay = 1000;
        // Reposting here keeps the loop going about once a second until pause() sets paused.
        ViewCompat.postOnAnimationDelayed(view, this, desiredDelay);
    }

}
