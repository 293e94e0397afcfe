/*
 * Shows the weather alerts stored for one city as a vertical list. The city id comes from the
 * launching intent and is looked up through WeatherStore. If the city has no data or no alerts,
 * the screen shows a short toast and closes. Otherwise the alerts are handed to AlertAdapter
 * inside a RecyclerView. onResume and onPause bracket the page for the StatService analytics
 * calls.
 */
package com.rallevel.calendar.weather;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mobstat.StatService;
import com.rallevel.calendar.R;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.weather.adapter.AlertAdapter;
import com.rallevel.calendar.weather.entities.WeatherData;
import com.rallevel.calendar.weather.entities.WeatherStore;

public class AlertActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    AlertAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_layout);
        AppUtils.setStatusBarColor(this, 0);
        String cityId = getIntent().getStringExtra("cityid");
        String iconName = getIntent().getStringExtra("icon_name");
        String sunSet = getIntent().getStringExtra("sunset");
        String sunRise = getIntent().getStringExtra("sunrise");
        WeatherData weatherData = WeatherStore.getCity(this, cityId);
        // A missing city, a null alert list or an empty one all end here, and the return skips
        // every step below that would call getAlerts() on missing data.
        if(weatherData == null || weatherData.getAlerts() == null || weatherData.getAlerts().size() == 0){
            Toast.makeText(this, "暂无预警信息", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }


        RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout);


        adapter = new AlertAdapter(this, weatherData.getAlerts());
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // LinearLayoutManager with only a context lays the alert rows out vertically.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        ((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "预警");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name matches the one passed to onPageEnd in onPause, so the two calls pair up.
        StatService.onPageStart(this, "预警");
    }
}
