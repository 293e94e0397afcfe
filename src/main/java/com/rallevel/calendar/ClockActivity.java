package com.rallevel.calendar;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.view.clocktimer.ClockTimerView;

/**
 * Full-screen flip clock with the date line. In landscape the hours, minutes and seconds stand
 * side by side. The clock ticks only while the screen is in front.
 */
public class ClockActivity extends BaseSkinActivity {

    ClockTimerView clockView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        boolean horizontal = getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        clockView = new ClockTimerView(this, horizontal, 0);
        setContentView(clockView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        clockView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        clockView.pause();
    }
}
