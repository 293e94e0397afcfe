/*
 * Activity that lists missed alarms. onCreate builds the views and the adapter, then creates the
 * presenter and starts loading. The presenter either fills the adapter through showSchedules or
 * calls finishToMain. finishToMain opens MainTab, clears the missed-alarm record and closes this
 * screen.
 */
package com.rallevel.calendar.mvp.calendaralarm.missedalarm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.MainTab;
import com.rallevel.calendar.R;
import com.rallevel.calendar.config.DayEvents;
import com.rallevel.calendar.schedule.ScheduleAdapter;

import java.util.List;

public class ScheduleMissedAlarm extends AppCompatActivity implements MissedAlarmView, View.OnClickListener {

    private ImageView closeButton;
    private RecyclerView recyclerView;
    private ScheduleAdapter adapter;
    private TextView helpButton;
    private MissedAlarmPresenter presenter;

    private void initViews() {
        helpButton = (TextView) findViewById(R.id.help_bt);
        closeButton = (ImageView) findViewById(R.id.close_bt);
        helpButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Starts with no data; showSchedules replaces it once the asynchronous load returns.
        adapter = new ScheduleAdapter(this, null);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showSchedules(List<DayEvents> daysEvents) {
        adapter.updateData(daysEvents);
    }

    @Override
    public void finishToMain() {
        // Clears the record through the presenter, so clearing happens both after the close button
        // and after an empty load.
        Intent intent = new Intent(this, MainTab.class);
        startActivity(intent);
        presenter.dismiss();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_bt:
                finishToMain();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_missed_alarm_layout);
        // initViews runs before the presenter is built and started, so the adapter and the
        // presenter field exist by the time a result or finishToMain arrives.
        initViews();
        presenter = new MissedAlarmPresenterImpl(this, this);
        presenter.start();
    }

}
