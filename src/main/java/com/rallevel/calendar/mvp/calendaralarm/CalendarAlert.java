/*
 * Full-screen alarm activity that shows one schedule reminder at a time, either over the lock
 * screen or as a dialog. It builds its presenter and lets it choose the theme before the framework
 * creates the window. It then inflates the layout and asks the presenter to load reminders from
 * the launching intent; later intents append more reminders. Clicks on the note, snooze and ignore
 * areas go to the presenter, which calls back through the AlertView methods to fill and close the
 * screen.
 */
package com.rallevel.calendar.mvp.calendaralarm;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.rallevel.calendar.R;

public class CalendarAlert extends AppCompatActivity implements View.OnClickListener, AlertView {

    TextView summaryView;

    RelativeLayout delayLayout;
    RelativeLayout ignoreLayout;

    TextView ignoreView;
    TextView delayView;
    RelativeLayout dialogLayout;
    TextView noteView;
    ImageView blurBackground;

    RelativeLayout secondClockLayout;

    ImageView firstClockIcon;
    ImageView secondClockIcon;
    TextView numView;
    TextView startDateView;
    AlertPresenter presenter;
    private Toast toast;

    /**
     * Binds views and click listeners. This must run after setContentView and before the presenter
     * loads reminders, because loading calls back into these views immediately.
     */
    private void initViews() {
        blurBackground = (ImageView) findViewById(R.id.blurBg);

        secondClockLayout = (RelativeLayout) findViewById(R.id.second_clock_layout);
        secondClockLayout.setVisibility(View.VISIBLE);

        firstClockIcon = (ImageView) findViewById(R.id.first_clock_icon);
        secondClockIcon = (ImageView) findViewById(R.id.second_clock_icon);
        firstClockIcon.setOnClickListener(this);
        secondClockIcon.setOnClickListener(this);

        numView = (TextView) findViewById(R.id.num);
        noteView = (TextView) findViewById(R.id.note);
        noteView.setOnClickListener(this);
        startDateView = (TextView) findViewById(R.id.start_date);
        summaryView = (TextView) findViewById(R.id.summary);
        dialogLayout = (RelativeLayout) findViewById(R.id.dialog_layout);
        delayLayout = (RelativeLayout) findViewById(R.id.delay_layout);
        delayLayout.setOnClickListener(this);
        ignoreLayout = (RelativeLayout) findViewById(R.id.ignore_layout);
        ignoreLayout.setOnClickListener(this);

        delayView = (TextView) findViewById(R.id.delay);
        delayView.setText(R.string.tuichiwufenzhong);
        ignoreView = (TextView) findViewById(R.id.ignore);
    }

    /**
     * With the keyguard shown, the dialog becomes a fixed-size card over the wallpaper: 350 dp
     * tall with 33 dp side margins, converted by screen density. At density 2.0 that is 700 px
     * tall with 66 px margins. The snooze area appears only when showDelay is true.
     */
    @Override
    public void showDialog(boolean showDelay,boolean needWallpaper) {
        if(needWallpaper){
            final float scale = getResources().getDisplayMetrics().density;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (350 * scale));
            params.leftMargin = params.rightMargin = (int) (33*scale);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            dialogLayout.setLayoutParams(params);
            blurBackground.setVisibility(View.VISIBLE);
        } else {
            blurBackground.setVisibility(View.GONE);
        }
        delayLayout.setVisibility(showDelay ? View.VISIBLE : View.GONE);

    }


    @Override
    public void showScheduleInfo(String note, String startDate, String summary) {
        noteView.setText(note);
        startDateView.setText(startDate);
        summaryView.setText(summary);

    }

    @Override
    public void setWallpaper(Drawable wallpaper) {
        this.getWindow().setBackgroundDrawable(wallpaper);
    }

    /**
     * The text is a fixed prefix, then the count, then the item_alarm resource.
     */
    @Override
    public void showItemCount(int count) {
        numView.setText("您有"+count+getString(R.string.item_alarm)) ;
    }

    @Override
    public void setIgnoreText(String text) {
        ignoreView.setText(text);
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void refreshAlarms() {

    }

    /**
     * One Toast is kept and its text replaced, so rapid messages update the same toast instead of
     * queuing new ones.
     */
    @Override
    public void showToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    @Override
    public void logEvent(String code, String msg) {

    }

    @Override
    public void setFirstClockIcon() {
        firstClockIcon.setBackgroundResource(R.drawable.weather0);
    }

    @Override
    public void resetFirstClockIcon() {
        firstClockIcon.setBackgroundResource(R.drawable.weather0);
    }

    /**
     * Routes clicks to the presenter: the note unlocks the keyguard, the delay area snoozes, and
     * the ignore area dismisses the current reminder.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.note: {
                presenter.disableKeyguard();
                break;
            }
            case R.id.delay_layout: {
                presenter.snooze();
                break;
            }
            case R.id.ignore_layout: {
                presenter.ignoreAlarm();


                break;
            }
        }
    }

    /**
     * Order matters here. The presenter is built and setupWindow applies its theme before
     * super.onCreate so the window uses that theme. requestWindowFeature must precede
     * setContentView. The added flags turn the screen on and let the activity show above the lock
     * screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        presenter = new CalendarAlertPresenter(this,this);
        presenter.setupWindow();
        requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON//点亮屏幕
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);//锁屏时显示
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_calendar_alert_layout);
        initViews();
        // Loading runs synchronously through the schedule loader, filling the views and starting
        // the ring before onCreate returns.
        presenter.loadAlarms(getIntent());
    }


    /**
     * The presenter releases the wake lock, re-enables any keyguard it disabled, and stops
     * playback.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, whose reminders are appended to those
        // already shown.
        setIntent(intent);
        presenter.addAlarms(getIntent());
    }

}
