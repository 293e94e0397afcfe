/*
 * Shows air-quality detail for one city already kept in WeatherStore. onCreate reads the cityId
 * and aqi extras and closes at once when the id is empty or no stored city matches it. Otherwise
 * it shows the city name and fills a ViewPager with AqiItemFragment pages. Only one page is built,
 * from the aqi extra. The back arrow and the back key both close the screen with the out_anim and
 * enter_anim transition.
 */
package com.rallevel.calendar.weather;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.rallevel.calendar.R;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.view.magicindicator.MagicIndicator;
import com.rallevel.calendar.weather.adapter.PagerFragmentAdapter;
import com.rallevel.calendar.weather.detail.AqiItemFragment;
import com.rallevel.calendar.weather.entities.AqiItem;
import com.rallevel.calendar.weather.entities.WeatherData;
import com.rallevel.calendar.weather.entities.WeatherStore;
import com.rallevel.calendar.weather.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class WeatherAqiActivity extends AppCompatActivity {
    int aqi = 0;
    String cityId;
    /**
     * Selected only when the pager has more pages than this index. With the single page built
     * here, the pager stays on page 0.
     */
    int currentPage = 1;
    List<AqiItem> aqiList;
    List<Fragment> fragmentList;
    ViewPager viewPager;
    WeatherData cityInfo;

    private void initPager() {
        aqiList = new ArrayList<>();
        fragmentList = new ArrayList<>();

        // The single item wraps the aqi from the intent. It is stored as a string and parsed back
        // to an int for the fragment, so an aqi of 57 becomes "57" and then 57 again.
        AqiItem aqiItem = new AqiItem();
        aqiItem.setAqi(String.valueOf(aqi));
        aqiList.add(aqiItem);

        int pageCount = aqiList.size();
        for (int i = 0; i < pageCount; ++i) {
            // Null items and items without a value are skipped, so there can be fewer fragments
            // than items in aqiList.
            if (aqiList.get(i) != null && aqiList.get(i).getAqi() != null) {
                fragmentList.add(
                        AqiItemFragment.newInstance(cityId, Integer.parseInt(aqiList.get(i).getAqi())));
            }
        }
        viewPager.setAdapter(new PagerFragmentAdapter(getSupportFragmentManager(),fragmentList));

        // With one fragment and currentPage 1, the test 1 > 1 is false and the first page stays
        // selected.
        if (fragmentList.size() > currentPage) {
            viewPager.setCurrentItem(currentPage);
        }
    }

    private void initViews() {
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            }
        });
        // cityInfo is non-null here because onCreate finishes before initViews when the lookup
        // fails.
        TextView cityNameTextView = (TextView) findViewById(R.id.city_name);
        cityNameTextView.setText(cityInfo.getCityName());
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weather_aqi_layout);
        AppUtils.setStatusBarColor(this,0);
        Intent intent = getIntent();
        cityId = intent.getStringExtra("cityId");
        // Defaults to 0 when the extra is missing, and that value is then shown as the page's aqi.
        aqi = intent.getIntExtra("aqi", 0);
        // Both checks return right after finish, so neither initViews nor initPager runs without a
        // stored city.
        if (StringUtils.isEmpty(cityId)) {
            finish();
            return;
        }
        cityInfo = WeatherStore.getCity(this, cityId);
        if (cityInfo == null) {
            finish();
            return;
        }
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        initViews();
        initPager();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The screen closes with the same reverse transition as the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            // Returns false after asking the activity to finish; keys other than back go to the
            // default handling.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
