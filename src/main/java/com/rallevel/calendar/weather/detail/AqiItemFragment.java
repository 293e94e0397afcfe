/*
 * Shows one city's air quality: an AQI dial, pollutant readings, the publish time and a short
 * advice sentence. newInstance puts the city id and AQI value into the argument bundle.
 * onCreateView inflates the layout, or reuses it, and looks up the views. onActivityCreated reads
 * the arguments, loads the city's WeatherData from WeatherStore and fills the views through
 * bindWeather. If the city id is empty or nothing is stored for it, the views keep their layout
 * defaults.
 */
package com.rallevel.calendar.weather.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.weather.circleprogress.DialProgress;
import com.rallevel.calendar.weather.entities.WeatherDateUtil;
import com.rallevel.calendar.weather.entities.WeatherStore;
import com.rallevel.calendar.weather.entities.CurrentConditions;
import com.rallevel.calendar.weather.entities.WeatherData;
import com.rallevel.calendar.weather.util.StringUtils;
import com.rallevel.calendar.weather.view.BaseFragment;

public class AqiItemFragment extends BaseFragment {


    /**
     * Kept across onCreateView calls so a recreated fragment view reuses the same inflated tree
     * and the view fields found for it.
     */
    View rootView;


    TextView tipText;
    TextView pushTimeText;

    TextView so2Text;
    TextView no2Text;
    TextView pmText;
    TextView o3Text;
    TextView coText;
    TextView pm10Text;

    private DialProgress dialProgress;

    WeatherData weather;

    public static AqiItemFragment newInstance(String cityId, int aqi) {
        AqiItemFragment fragmentFirst = new AqiItemFragment();
        Bundle args = new Bundle();
        args.putString("cityId", cityId);
        args.putInt("aqi", aqi);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    String cityId = "";
    /**
     * -1 marks "no AQI": getAqiAdvice then returns an empty string instead of advice.
     */
    int aqi = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A View can have only one parent, so the cached tree is detached from its old container
        // before it is returned. initViews is skipped here because the fields already point into
        // this tree.
        if (rootView != null) {
            //解决使用缓存view需要先remove掉原有的view
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        } else {
            rootView = inflater.inflate(R.layout.weather_aqi_item_layout, container, false);
        }
        initViews();
        return rootView;
    }

    private void initViews() {
        dialProgress = rootView.findViewById(R.id.dial_progress_bar);
        pushTimeText = rootView.findViewById(R.id.push_time);
        tipText = rootView.findViewById(R.id.tip);

        so2Text = rootView.findViewById(R.id.so2);
        no2Text = rootView.findViewById(R.id.no2);
        pmText = rootView.findViewById(R.id.pm);
        o3Text = rootView.findViewById(R.id.o3);
        coText = rootView.findViewById(R.id.co);
        pm10Text = rootView.findViewById(R.id.pm10);

    }

    /**
     * Every value other than -1 falls into exactly one band. Upper bounds are inclusive: 100 gets
     * the second sentence and 101 the third. For example, aqi 120 matches 100 < aqi <= 150.
     */
    private String getAqiAdvice() {
        String aqiAdvice = "明显感觉到刺鼻气味，普通人也会有显著症状，尽量不要出门，准备Pm2.5防护口罩。";
        if (aqi != -1) {

            //空气质量优质
            if (aqi <= 50) {
                aqiAdvice = "空气质量优质，空气很好，适合各类户外运动，多呼吸一下新鲜空气。";
            } else if (50 < aqi && aqi <= 100) {
                aqiAdvice = "空气相对好，除极少数对某种污染物特别敏感的人群以外，对公众健康没有危害。";
            } else if (100 < aqi && aqi <= 150) {
                aqiAdvice = "敏感人群症状进一步加剧，可能对健康人群的心脏，呼吸系统有影响。";
            } else if (150 < aqi && aqi <= 200) {
                aqiAdvice = "心脏病和肺病症状加剧运动耐受力降低，减少或停止户外活动。";
            } else if (200 < aqi && aqi <= 300) {
                aqiAdvice = "健康人群耐受力降低，有明显强烈症状，可能导致疾病，减少或停止户外活动。";
            } else if (300 < aqi) {
                aqiAdvice = "明显感觉到刺鼻气味，普通人也会有显著症状，尽量不要出门，准备Pm2.5防护口罩。";
            }
        } else {
            getResources().getString(R.string.unknown);
            aqiAdvice = "";
        }
        return aqiAdvice;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null) {
            cityId = getArguments().getString("cityId");
            aqi = getArguments().getInt("aqi");
        }
        if (StringUtils.isEmpty(cityId)) {
            return;
        }
        // May return null, in which case nothing is bound.
        weather = WeatherStore.getCity(getContext(), cityId);
        if (weather != null) {

            bindWeather(weather);
        }
    }


    private void bindWeather(WeatherData weather) {

        // Values above 500 are capped, so the dial never shows more than 500.
        if (aqi > 500) {
            aqi = 500;
        }

        // The dial's maximum grows with the band. For example, aqi 180 is drawn out of 300, aqi
        // 250 out of 600, and aqi 450 out of 1200.
        if (aqi <= 200) {
            dialProgress.setMaxValue(300);
        } else if (aqi > 200 && aqi <= 300) {
            dialProgress.setMaxValue(600);
        } else if (aqi > 300) {
            dialProgress.setMaxValue(1200);
        }

        // The dial is set before the current-conditions check, so it shows the AQI even when no
        // pollutant data exists.
        dialProgress.setValue(aqi);

        if (weather != null) {

            CurrentConditions currentConditions = weather.getCurrentConditions();
            if (currentConditions == null) {
                return;
            }

            so2Text.setText(currentConditions.getSo2());
            no2Text.setText(currentConditions.getNo2());
            pmText.setText(currentConditions.getPm25());
            o3Text.setText(currentConditions.getO3());
            coText.setText(currentConditions.getCo());
            // Shown when the PM10 reading is missing or empty.
            String pm10 = "- -";
            if (!StringUtils.isEmpty(currentConditions.getPm10())) {
                pm10 = currentConditions.getPm10();
            }
            pm10Text.setText(pm10);
            // The publish time must be a numeric timestamp string, since Long.valueOf throws
            // NumberFormatException otherwise. It is shown as month-day hour:minute followed by
            // the publish suffix.
            String time = WeatherDateUtil.formatTimestamp(Long.valueOf(currentConditions.getPubTime()), "MM-dd HH:mm");
            pushTimeText.setText(time + "发布");
            tipText.setText(getAqiAdvice());
        }
    }

}
