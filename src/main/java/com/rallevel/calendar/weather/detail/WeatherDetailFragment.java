/*
 * Shows one forecast day for a city: the weather icon, the condition text, the temperature range,
 * an AQI level badge, the wind, and the sunrise/sunset arc. newInstance stores the city id and the
 * forecast index pos. onActivityCreated loads the city's WeatherData and takes the forecast entry
 * at pos. It calls bindDaily for the AQI, wind and sun times, then sets the icon, condition and
 * temperature. Day or night fields are used depending on whether the current time lies between the
 * entry's sunrise and sunset. The AQI comes from current conditions when the entry is dated today,
 * and from the entry itself for any other day.
 */
package com.rallevel.calendar.weather.detail;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.view.RoundTextView;
import com.rallevel.calendar.weather.entities.WeatherStore;
import com.rallevel.calendar.weather.entities.ForecastCondition;
import com.rallevel.calendar.weather.entities.WeatherIconMapper;
import com.rallevel.calendar.weather.entities.WeatherData;
import com.rallevel.calendar.weather.util.StringUtils;
import com.rallevel.calendar.weather.util.DateUtils;
import com.rallevel.calendar.weather.util.TimeRangeUtils;
import com.rallevel.calendar.weather.view.SunriseAndSunsetView;
import com.rallevel.calendar.weather.view.BaseFragment;

import java.util.Calendar;

public class WeatherDetailFragment extends BaseFragment {

    /**
     * Cached so a recreated fragment view reuses the same inflated tree and the view fields
     * already found in it.
     */
    View rootView;
    ImageView icon;
    TextView tempText;
    TextView conditionText;
    SunriseAndSunsetView sunriseAndSunsetView;
    RoundTextView qualityText;
    TextView aqiText;
    TextView windPowerText;
    TextView windText;
    TextView sunriseText;
    TextView sunsetText;

    WeatherData weather;
    String conditionDesc;
    /**
     * Parsed with Integer.valueOf from the entry's icon code string, so a non-numeric code throws
     * NumberFormatException.
     */
    int conditionCode;

    public static WeatherDetailFragment newInstance(String cityId, int pos) {
        WeatherDetailFragment fragmentFirst = new WeatherDetailFragment();
        Bundle args = new Bundle();
        args.putString("cityId", cityId);
        args.putInt("pos", pos);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    String cityId = "";
    /**
     * Index into the forecast list. Bundle.getInt yields 0 when the key is absent.
     */
    int pos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A View can have only one parent, so the cached tree is detached before reuse. initViews
        // is not repeated because the fields still point into it.
        if (rootView != null) {
            //解决使用缓存view需要先remove掉原有的view
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        } else {
            rootView = inflater.inflate(R.layout.weather_detail_item_layout, container, false);
        }
        initViews();
        return rootView;
    }

    private void initViews() {
        icon = rootView.findViewById(R.id.icon);
        tempText = rootView.findViewById(R.id.temp_text);
        conditionText = rootView.findViewById(R.id.condition);
        sunriseAndSunsetView = rootView.findViewById(R.id.sunrise_and_sunset_view);

        aqiText = rootView.findViewById(R.id.aqi_text);
        windText = rootView.findViewById(R.id.wind_text);
        windPowerText = rootView.findViewById(R.id.windp_text);
        sunriseText = rootView.findViewById(R.id.sunrise);
        sunsetText = rootView.findViewById(R.id.sunset);
        qualityText = rootView.findViewById(R.id.quality_text);

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null) {
            cityId = getArguments().getString("cityId");
            pos = getArguments().getInt("pos");
        }
        if (StringUtils.isEmpty(cityId)) {
            return;
        }
        weather = WeatherStore.getCity(getContext(), cityId);
        // Requiring size() > pos keeps get(pos) inside the list.
        if (weather != null && weather.getForecastConditions() != null && weather.getForecastConditions().size() > pos) {

            ForecastCondition condition = weather.getForecastConditions().get(pos);
            if (condition != null) {
                bindDaily(condition);
                // When the current time is outside the entry's sunrise-to-sunset range, the night
                // icon and night condition are used. Otherwise the day ones are used.
                if (!Boolean.valueOf(TimeRangeUtils.isNowInRange(condition.getSunrise(), condition.getSunset()))) {
                    conditionCode = Integer.valueOf(condition.getImgNight());
                    conditionDesc = condition.getConditionNight();
                    String windDegree = condition.getWindDirectNight() + condition.getWindPowerNight();
                } else {
                    conditionCode = Integer.valueOf(condition.getImgDay());
                    conditionDesc = condition.getConditionDay();
                    String windDegree = condition.getWindDirectDay() + condition.getWindPowerDay();
                }
                icon.setBackgroundResource(WeatherIconMapper.getWeatherIcon(conditionCode));
                conditionText.setText(conditionDesc);
                // The night temperature is shown as the low and the day temperature as the high,
                // for example "12°C ~ 20°C".
                tempText.setText(condition.getTempNight() + "°C" + " ~ " + condition.getTempDay() + "°C");
            }
        }
    }

    /**
     * Fills the AQI badge, the wind texts and the sun times for one entry. It reads the weather
     * field for today's live AQI, so onActivityCreated must assign weather before calling it.
     */
    private void bindDaily(ForecastCondition
                                   dailyCondition) {

        if (dailyCondition != null) {
            String time = dailyCondition.getDate();
            // 1000 is the "unknown" sentinel. It stays when the date is missing or lacks three
            // dash-separated parts, or when the chosen source has no value.
            int aqi = 1000;
            // The date is expected as year-month-day. Calendar.MONTH is zero-based, so the month
            // part is decremented: "05" becomes 4.
            if (!StringUtils.isEmpty(time) && time.contains("-")) {
                String[] timeDate = time.split("-");
                if (timeDate.length > 2) {

                    Calendar dueCalendar = Calendar.getInstance();
                    dueCalendar.set(Calendar.YEAR, Integer.parseInt(timeDate[0]));
                    dueCalendar.set(Calendar.MONTH, Integer.parseInt(timeDate[1]) - 1);
                    dueCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(timeDate[2]));
                    // A difference of zero means the entry is today. In that case the live value
                    // from current conditions is preferred over the forecast value.
                    int dayDue = DateUtils.daysBetween(dueCalendar, Calendar.getInstance());
                    if (dayDue == 0) {
                        if (weather.getCurrentConditions() != null && !StringUtils.isEmpty(weather.getCurrentConditions().getValue())) {


                            aqi = Integer.parseInt(weather.getCurrentConditions().getValue());
                        }
                    } else {
                        if (!StringUtils.isEmpty(dailyCondition.getValue())) {

                            aqi = Integer.parseInt(dailyCondition.getValue());
                        }
                    }

                }
            }


            String aqiValue = "" + aqi;

            String levelColor;
            String levelValue;

            if (aqi != 1000) {

                // Each band picks a label string and a badge colour. For example, aqi 130
                // satisfies 100 < aqi <= 150 and gets the slightly-polluted label in orange.
                // Anything above 500 falls through to the last label.
                if (aqi <= 50) {

                    levelValue = getActivity().getResources().getString(R.string.excellent_text);
                    levelColor = "#40c057";

                } else if (50 < aqi && aqi <= 100) {

                    levelValue = getActivity().getResources().getString(R.string.good_text);
                    levelColor = "#fbd029";
                } else if (100 < aqi && aqi <= 150) {


                    levelValue = getActivity().getResources().getString(R.string.slightly_polluted);
                    levelColor = "#fe8800";
                } else if (150 < aqi && aqi <= 200) {

                    levelValue = getActivity().getResources().getString(R.string.middle_level_pollution);
                    levelColor = "#f33232";

                } else if (200 < aqi && aqi <= 300) {

                    levelValue = getActivity().getResources().getString(R.string.heavy_pollution);
                    levelColor = "#970454";
                } else if (300 < aqi && aqi <= 500) {

                    levelValue = getActivity().getResources().getString(R.string.severe_contamination);
                    levelColor = "#62001e";
                } else {
                    levelValue = getActivity().getResources().getString(R.string.burst_table);
                    levelColor = "#62001e";
                }
                qualityText.setText(levelValue);
                // The colour is parsed from its hex string and drawn as a rounded background with
                // radius 10.
                qualityText.setRoundBackground(Color.parseColor(levelColor), 10);
            } else {
                // The badge text and colour are left unchanged. Only the number field shows the
                // unknown string.
                aqiValue = getResources().getString(R.string.unknown);
            }
            aqiText.setText(aqiValue);
        }
        if (dailyCondition != null) {


            // The day wind speed is shown at any hour. Direction and power below switch between
            // day and night using the same sunrise-to-sunset check.
            windPowerText.setText(dailyCondition.getWindSpeedDay() + "m/s");
            String windSpeed = "";

            Boolean isDay = TimeRangeUtils.isNowInRange(dailyCondition.getSunrise(), dailyCondition.getSunset());
            if (!isDay) {
                windSpeed = dailyCondition.getWindDirectNight() + dailyCondition.getWindPowerNight();
            } else {
                windSpeed = dailyCondition.getWindDirectDay() + dailyCondition.getWindPowerDay();
            }
            windText.setText(windSpeed);
            // The raw sunrise string is kept for parseDate. Only the display copies go through
            // formatTime.
            String sunrise = dailyCondition.getSunrise();

            String sunset = DateUtils.formatTime(dailyCondition.getSunset());
            String sunrise2 = DateUtils.formatTime(sunrise);

            sunsetText.setText(getResources().getString(R.string.sunset_text) + " " + sunset);
            sunriseText.setText(getResources().getString(R.string.sunrise_text) + " " + sunrise2);

            // The flag from DateUtils.isBeforeNow on the parsed raw sunrise is passed to the arc
            // view together with the two formatted times.
            Boolean isMorning = DateUtils.isBeforeNow(DateUtils.parseDate(sunrise));

            sunriseAndSunsetView.setTimes(sunrise2, sunset, isMorning);


        }
    }
}
