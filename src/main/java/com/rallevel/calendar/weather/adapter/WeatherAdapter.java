/*
 * Renders a weather screen as a four-row RecyclerView: current conditions with alerts and the next
 * two days, an hourly strip, a daily strip with a detail panel, and a life-index grid. A single
 * WeatherData object feeds every row. onCreateViewHolder inflates one layout per view type, and
 * the holder finds only the views of that layout. onBindViewHolder then sends each fixed position
 * to its bind method, which fills those views and builds child adapters. Tapping a day in the
 * daily strip updates the selection state, scrolls the strip with an animation and redraws the
 * detail panel from that day's forecast.
 */
package com.rallevel.calendar.weather.adapter;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mobstat.StatService;
import com.rallevel.calendar.R;
import com.rallevel.calendar.view.RoundTextView;
import com.rallevel.calendar.weather.AlertActivity;
import com.rallevel.calendar.weather.WeatherAqiActivity;
import com.rallevel.calendar.weather.WeatherDetailActivity;
import com.rallevel.calendar.weather.entities.CurrentConditions;
import com.rallevel.calendar.weather.entities.ForecastCondition;
import com.rallevel.calendar.weather.entities.WeatherIconMapper;
import com.rallevel.calendar.weather.entities.WeatherData;
import com.rallevel.calendar.weather.util.DateUtils;
import com.rallevel.calendar.weather.util.ScreenUtils;
import com.rallevel.calendar.weather.util.StringUtils;
import com.rallevel.calendar.weather.util.TimeRangeUtils;
import com.rallevel.calendar.weather.view.SunriseAndSunsetView;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Has exactly four rows whose position equals their view type, so each bind method assumes the
 * holder was built for its own section. The context must be an Activity, and in the header an
 * AppCompatActivity, because it is cast for screen transitions and status-bar height.
 */
public class WeatherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Single source for every row; replaced by setWeatherData, which rebinds all rows.
     */
    WeatherData data;
    /**
     * Adapter of the daily strip, recreated on each daily bind and read back by the item-click
     * runnable to move the selection.
     */
    DailyForecastAdapter dailyAdapter;
    /**
     * Last tapped day index, compared with the next tap to pick the scroll direction in
     * animateScroll.
     */
    int selectedPosition = 1;
    /**
     * True when the newest tap was at or after the previous selection; selects the start offset of
     * the scroll animation.
     */
    boolean scrollForward = false;
    private final Context context;

    /**
     * Layout manager of the daily strip, assigned in bindDailyForecast; animateScroll scrolls
     * through it, so it must be set before any day tap.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Screen density used to turn the 85dp margin in the header height into pixels.
     */
    float density;
    /**
     * Today's daytime high and nighttime low as strings, filled by bindCurrentHeader when it finds
     * today's forecast; they keep their last value if a later bind finds none.
     */
    String dayTemp = "";
    String nightTemp = "";

    /**
     * Callback for taps on a whole row; it receives the row position stored in the item view's
     * tag.
     */
    public interface OnCardClickListener {
        void onCardClick(int pos);
    }

    /**
     * Optional; when null, row taps do nothing.
     */
    private OnCardClickListener listener;

    /**
     * Density is read once here, so a density change later would not be picked up.
     */
    public WeatherAdapter(Context context,WeatherData data) {
        this.context = context;
        this.data = data;
        density = ScreenUtils.getDensity(context);
    }

    /**
     * Fills the life-index grid with the current conditions' indexes and adds one extra entry
     * built from the limit list when that list is non-empty. The grid shows three columns.
     */
    private void bindLivingIndex(WeatherViewHolder holder, int pos) {

        if (data == null || data.getCurrentConditions() == null) {
            return;
        }

        // A fresh list per bind, so entries from an earlier bind never carry over into the new
        // grid adapter.
        final ArrayList<CurrentConditions.LifeIndex> indexs = new ArrayList<>();
        indexs.clear();

        CurrentConditions cc = data.getCurrentConditions();
        if (cc != null) {
            indexs.addAll(cc.getIndexes());
        }

        // The limit entry's status is the prompt of the first dated entry that falls on today. For
        // example, with dates yesterday and today, the first pass sets unknown and the second sets
        // the prompt and stops.
        final ArrayList<WeatherData.LifeLimit> limits = data.getLimits();
        if (limits != null && limits.size() > 0) {
            CurrentConditions.LifeIndex index = new CurrentConditions.LifeIndex();
            index.setName(context.getResources().getString(R.string.limit_text));
            // Dates must be in the form 2024-05-01; any other form fails to parse and counts as
            // not today.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            for (int i = 0; i < limits.size(); i++) {

                // A missing entry or blank date marks the status unknown but still lets later
                // entries match today.
                if (limits.get(i) == null || StringUtils.isEmpty(limits.get(i).getDate())) {
                    index.setStatus(context.getResources().getString(R.string.unknown));
                    continue;
                }

                Date d = null;
                try {
                    d = sdf.parse(limits.get(i).getDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The break keeps today's prompt from being overwritten by the unknown status set
                // at the end of each later pass.
                if (d != null && DateUtils.isToday(d)) {
                    index.setStatus(limits.get(i).getPrompt());
                    break;
                }

                index.setStatus(context.getResources().getString(R.string.unknown));
            }
            // The whole limit list, not only today's entry, travels as JSON in the description so
            // the index item can show every day.
            index.setDesc(new Gson().toJson(limits));
            indexs.add(index);
        }

        // A new grid adapter and layout manager are made on each bind, replacing any from an
        // earlier bind.
        LivingIndexAdapter livingIndexAdapter = new LivingIndexAdapter(context, indexs);
        holder.livingRecycler.setLayoutManager(new GridLayoutManager(context, 3));
        holder.livingRecycler.setHasFixedSize(true);
        holder.livingRecycler.setAdapter(livingIndexAdapter);
        holder.title.setText(context.getResources().getString(R.string.living_index_text));
    }

    /**
     * 显示日出日落、空气质量、风信息
     */
    private void bindDayDetail(WeatherViewHolder holder, ForecastCondition ft) {
        // Fills the detail panel under the daily strip for one forecast day: air quality, wind and
        // the sunrise and sunset arc. It is called at bind time for today and again on every day
        // tap.
        if (data == null || data.getForecastConditions() == null) {
            return;
        }

        if (ft == null) {
            return;
        }
        if (data.getForecastConditions().size() <= 0) {
            return;
        }

        // 1000 marks that no AQI was found, so an actual value of 1000 also shows as unknown.
        int aqi = 1000;
        String aqiLabel = "";
        String date = ft.getDate();


        if (!StringUtils.isEmpty(date)) {
            // The date is split on dashes into year, month and day; the month goes to Calendar
            // zero-based, so "2024-05-01" sets month index 4.
            if (date.contains("-")) {
                String[] temp = date.split("-");
                if (temp != null && temp.length > 2) {
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.YEAR, Integer.parseInt(temp[0]));
                    c.set(Calendar.MONTH, Integer.parseInt(temp[1]) - 1);
                    c.set(Calendar.DATE, Integer.parseInt(temp[2]));
                    // For today the live AQI of the current conditions is shown; any other day
                    // uses that day's forecast value. A non-numeric value throws
                    // NumberFormatException, which is not caught here.
                    int dd = DateUtils.daysBetween(c, Calendar.getInstance());
                    if (dd == 0) {
                        //查看当前的AQI
                        if (data.getCurrentConditions() != null && !StringUtils.isEmpty(data.getCurrentConditions().getValue())) {
                            aqi = Integer.parseInt(data.getCurrentConditions().getValue());
                        }
                    } else {
                        //每天空气质量
                        if (!StringUtils.isEmpty(ft.getValue())) {
                            aqi = Integer.parseInt(ft.getValue());
                        }
                    }
                }
            }

            // Same bands as the header: up to 50, 100, 150, 200, 300 and 500 each get their own
            // label. Everything above 150 shares the fourth icon, so 120 shows the slightly
            // polluted label with the third icon.
            if (aqi != 1000) {
                if (aqi <= 50) {
                    aqiLabel = context.getResources().getString(R.string.excellent_text);
                    holder.qualityIcon.setBackgroundResource(R.drawable.quality_icon1);
                } else if (50 < aqi && aqi <= 100) {
                    aqiLabel = context.getResources().getString(R.string.good_text);
                    holder.qualityIcon.setBackgroundResource(R.drawable.quality_icon2);
                } else if (100 < aqi && aqi <= 150) {
                    aqiLabel = context.getResources().getString(R.string.slightly_polluted);
                    holder.qualityIcon.setBackgroundResource(R.drawable.quality_icon3);
                } else if (150 < aqi && aqi <= 200) {
                    aqiLabel = context.getResources().getString(R.string.middle_level_pollution);
                    holder.qualityIcon.setBackgroundResource(R.drawable.quality_icon4);
                } else if (200 < aqi && aqi <= 300) {
                    aqiLabel = context.getResources().getString(R.string.heavy_pollution);
                    holder.qualityIcon.setBackgroundResource(R.drawable.quality_icon4);
                } else if (300 < aqi && aqi <= 500) {
                    aqiLabel = context.getResources().getString(R.string.severe_contamination);
                    holder.qualityIcon.setBackgroundResource(R.drawable.quality_icon4);
                } else {
                    // Values above 500, and negative values only by the first branch, so a
                    // negative AQI falls into the lowest band instead.
                    aqiLabel = context.getResources().getString(R.string.burst_table);
                    holder.qualityIcon.setBackgroundResource(R.drawable.quality_icon4);
                }

                holder.sunQualityText.setText(aqi + " " + aqiLabel);
            } else {
                holder.sunQualityText.setText(context.getResources().getString(R.string.unknown));
            }
        } else {
            holder.sunQualityText.setText(context.getResources().getString(R.string.unknown));
        }

        // The speed always comes from the daytime figure, while direction and power below depend
        // on the time of day.
        holder.windPowerText.setText(ft.getWindSpeedDay() + "m/s");
        String wind;
        // Outside the sunrise-to-sunset range of this forecast day, the night wind direction and
        // power are shown.
        if (!TimeRangeUtils.isNowInRange(ft.getSunrise(), ft.getSunset())) {
            wind = ft.getWindDirectNight() + ft.getWindPowerNight();
        } else {
            wind = ft.getWindDirectDay() + ft.getWindPowerDay();
        }
        holder.windText.setText(wind);

        String sunrise = ft.getSunrise();
        String sunset = ft.getSunset();

        // The raw times are formatted for the labels and the arc, but the today check below parses
        // the raw sunrise string.
        sunset = DateUtils.formatTime(sunset);
        sunrise = DateUtils.formatTime(sunrise);
        holder.sunsetText.setText(context.getResources().getString(R.string.sunset_text) + " " + sunset);
        holder.sunriseText.setText(context.getResources().getString(R.string.sunrise_text) + " " + sunrise);
        // The arc is told whether the day is today, which the view can use to decide whether to
        // place the current time on it.
        Date d = DateUtils.parseDate(ft.getSunrise());
        boolean today = DateUtils.isToday(d);
        holder.sunriseView.setTimes(sunrise, sunset, today);
    }

    /**
     * Fills the header row: current temperature, feels-like, wind, humidity, pressure, AQI,
     * today's range, tomorrow and the day after, and the first alert. It also wires the taps that
     * open the AQI, alert and detail screens.
     */
    private void bindCurrentHeader(WeatherViewHolder holder, int pos) {
        if (data == null) {
            return;
        }
        final CurrentConditions currCond = data.getCurrentConditions();
        if (currCond == null) {
            return;
        }
        // The header fills the screen except an 85dp strip and the status bar. For example, with a
        // 2340px screen, density 3 and a 72px status bar, the height is 2340 − 255 − 72 = 2013.
        ViewGroup.LayoutParams layoutParams = holder.headerLayout.getLayoutParams();
        int height = ScreenUtils.getScreenHeight(context);
        int tempHeight = (int) (85 * density);
        int statusHeight = ScreenUtils.getStatusBarHeight((androidx.appcompat.app.AppCompatActivity) context);
        layoutParams.height = height - tempHeight - statusHeight;
        holder.headerLayout.setLayoutParams(layoutParams);

        // The font is loaded from assets on each header bind and applies only to the large
        // temperature text.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/weather.ttf");//TemperatureValue
        holder.currentTemp.setTypeface(typeface);
        holder.currentTemp.setText(currCond.getTemp());
        holder.currKinect.setText(context.getResources().getString(R.string.kinect_text) + "  " + currCond.getRealFeel() + context.getResources().getString(R.string.weather_du));
        holder.currentWind.setText(currCond.getWindDirect() + currCond.getWindPower() + context.getResources().getString(R.string.level));
        holder.humidityText.setText("湿度:" + currCond.getHumidity() + "%");
        holder.pressureText.setText("气压:" + currCond.getPressure() + "hPa");

        String qualityText = "";

        // aqi stays 0 when there is no value; that 0 is what the AQI screen receives on tap.
        int aqi = 0;
        // With no AQI the quality block is hidden entirely, so its unknown text and first icon
        // only matter if it is shown again later.
        if (StringUtils.isEmpty(currCond.getValue())) {
            holder.qualityText.setText(context.getResources().getString(R.string.unknown));
            holder.qualityIcon.setBackgroundResource(R.drawable.quality_icon1);
            holder.qualityLayout.setVisibility(View.GONE);
        } else {
            holder.qualityLayout.setVisibility(View.VISIBLE);
            // Parsed without a catch, so a non-numeric AQI string throws here.
            aqi = Integer.parseInt(currCond.getValue());
            if (aqi <= 50) {
                qualityText = context.getResources().getString(R.string.excellent_text);
                holder.qualityIcon.setBackgroundResource(R.drawable.quality_icon1);
            } else if (50 < aqi && aqi <= 100) {
                qualityText = context.getResources().getString(R.string.good_text);
                holder.qualityIcon.setBackgroundResource(R.drawable.quality_icon2);
            } else if (100 < aqi && aqi <= 150) {
                qualityText = context.getResources().getString(R.string.slightly_polluted);
                holder.qualityIcon.setBackgroundResource(R.drawable.quality_icon3);
            } else if (150 < aqi && aqi <= 200) {
                qualityText = context.getResources().getString(R.string.middle_level_pollution);
                holder.qualityIcon.setBackgroundResource(R.drawable.quality_icon4);
            } else if (200 < aqi && aqi <= 300) {
                qualityText = context.getResources().getString(R.string.heavy_pollution);
                holder.qualityIcon.setBackgroundResource(R.drawable.quality_icon4);
            } else if (300 < aqi && aqi <= 500) {
                qualityText = context.getResources().getString(R.string.severe_contamination);
                holder.qualityIcon.setBackgroundResource(R.drawable.quality_icon4);
            } else {
                qualityText = context.getResources().getString(R.string.burst_table);
                holder.qualityIcon.setBackgroundResource(R.drawable.quality_icon4);
            }
            holder.qualityText.setText(currCond.getValue() + "  " + qualityText);
        }

        // One pass over the forecasts fills today's range, tomorrow and the day after from each
        // day's offset to now. It stops after the day-after entry, so later days are not looked
        // at.
        List<ForecastCondition> ftList = data.getForecastConditions();

        String tempRange = "";
        if (ftList != null && ftList.size() > 0) {
            ForecastCondition fc = null;
            // Entries that are null or have a missing or malformed date are skipped, not treated
            // as an error.
            for (int i = 0; i < ftList.size(); i++) {
                fc = ftList.get(i);
                if (fc == null) {
                    continue;
                }

                String date = fc.getDate();
                if (StringUtils.isEmpty(date) || !date.contains("-")) {
                    continue;
                }
                String[] temp = date.split("-");
                if (temp == null || temp.length <= 2) {
                    continue;
                }
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, Integer.parseInt(temp[0]));
                c.set(Calendar.MONTH, Integer.parseInt(temp[1]) - 1);
                c.set(Calendar.DATE, Integer.parseInt(temp[2]));
                // The arguments are in the reverse order of the other two daysBetween calls in
                // this class, and the offsets below depend on this order.
                int dd = DateUtils.daysBetween(Calendar.getInstance(), c);
                //0代表是今天,1代表是明天,2代表的是后天.

                if (dd == 0) {
                    // Today's range is shown as low/high, e.g. "18/27°C", and the two parts are
                    // also kept in the fields for later use.
                    dayTemp = fc.getTempDay();
                    nightTemp = fc.getTempNight();
                    tempRange = nightTemp + "/" + dayTemp + "°C";
                } else if (dd == 1) {
                    TimeRangeUtils.isNowInRange(fc.getSunrise(), fc.getSunset());
                    // The icon always uses the daytime image code, which must be numeric or
                    // Integer.valueOf throws.
                    int img = Integer.valueOf(fc.getImgDay());
                    String strWind = fc.getWindDirectDay() + fc.getWindPowerDay();

                    String strDay = fc.getConditionDay();
                    String strNight = fc.getConditionNight();

                    String strCd;
                    // When day and night conditions differ and the day condition is not blank,
                    // both are joined with the transition character; otherwise the day condition
                    // alone is shown.
                    if (!StringUtils.isEmpty(strDay) && !strDay.equals(strNight)) {
                        strCd = strDay + "转" + strNight;
                    } else {
                        strCd = fc.getConditionDay();
                    }

                    holder.tmrIcon.setBackgroundResource(WeatherIconMapper.getWeatherIcon(img));
                    holder.tmrCondition.setText(strCd);

                    // Shown low first, e.g. "18° ~ 27°".
                    holder.tmrTemp.setText(fc.getTempNight() + "°" + " ~ " + fc.getTempDay() + "°");
                    holder.tmrWind.setText(strWind);

                    // With no AQI for tomorrow, the text and background are left as they were,
                    // which after a rebind may be an older value.
                    if (!StringUtils.isEmpty(fc.getValue())) {
                        holder.tmrQualityText.setText(getQualityText(Integer.parseInt(fc.getValue())));
                    }

                    if (!StringUtils.isEmpty(fc.getValue())) {
                        holder.tmrQualityText.setRoundBackground(Color.parseColor(getQualityColor(Integer.parseInt(fc.getValue()))), 10);
                    }


                } else if (dd == 2) {
                    //后天的情况
                    TimeRangeUtils.isNowInRange(fc.getSunrise(), fc.getSunset());
                    int img = Integer.valueOf(fc.getImgDay());
                    String strWind;
                    strWind = fc.getWindDirectDay() + fc.getWindPowerDay();

                    String strDay = fc.getConditionDay();
                    String strNight = fc.getConditionNight();

                    String strCd;
                    if (!StringUtils.isEmpty(strDay) && !strDay.equals(strNight)) {
                        strCd = strDay + "转" + strNight;
                    } else {
                        strCd = fc.getConditionDay();
                    }

                    holder.dayAfterTmrIcon.setBackgroundResource(WeatherIconMapper.getWeatherIcon(img));
                    holder.dayAfterTmrCondition.setText(strCd);

                    holder.dayAfterTmrTemp.setText(fc.getTempNight() + " °" + " ~ " + fc.getTempDay() + "°");
                    holder.dayAfterTmrWind.setText(strWind);

                    if (!StringUtils.isEmpty(fc.getValue())) {
                        holder.dayAfterTmrQualityText.setText(getQualityText(Integer.parseInt(fc.getValue())));
                    }

                    if (!StringUtils.isEmpty(fc.getValue())) {
                        holder.dayAfterTmrQualityText.setRoundBackground(Color.parseColor(getQualityColor(Integer.parseInt(fc.getValue()))), 10);
                    }

                    // Leaving after the day-after entry means a later entry with the same offset
                    // never overwrites these views.
                    break;
                }
            }
        }

        // tempRange stays empty when today's forecast is missing, so only the weather text shows.
        holder.currCondition.setText(currCond.getWeather() + "  " + tempRange);


        // Only the first alert is shown; tapping it opens the alert screen for the city, with the
        // current icon name for its styling.
        if (data.getAlerts() != null && data.getAlerts().size() > 0) {
            holder.alertLayout.setVisibility(View.VISIBLE);
            WeatherData.WeatherAlert alert = data.getAlerts().get(0);
            holder.alertName.setText(alert.getName());
            // The cold-wave icon is the fallback for alert names that match none of the checks
            // below.
            holder.alertIcon.setBackgroundResource(R.drawable.alert_cold_wave_small_icon);
            holder.alertLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AlertActivity.class);
                    intent.putExtra("cityid", data.getCityId());
                    intent.putExtra("icon_name", currCond.getIcon());
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                }
            });


            // The level text picks the badge background by substring; any level that matches none
            // of the three checked colours gets the orange badge.
            if (alert.getLevel().contains("黄")) {
                holder.alertIconBg.setBackgroundResource(R.drawable.small_yellow_bg);
            } else if (alert.getLevel().contains("蓝")) {
                holder.alertIconBg.setBackgroundResource(R.drawable.small_blue_bg);
            } else if (alert.getLevel().contains("红")) {
                holder.alertIconBg.setBackgroundResource(R.drawable.small_red);
            } else {
                holder.alertIconBg.setBackgroundResource(R.drawable.small_orange);
            }

            // Checks run in order and the first matching substring wins, so the placing of each
            // check decides the icon for names with several keywords.
            if (alert.getName().contains("台风")) {
                holder.alertIcon.setBackgroundResource(R.drawable.alert_small_typhoon_icon);
            } else if (alert.getName().contains("暴雨")) {
                holder.alertIcon.setBackgroundResource(R.drawable.alert_rain_small_icon);
            } else if (alert.getName().contains("寒潮") || alert.getName().equals("持续低温")) {
                holder.alertIcon.setBackgroundResource(R.drawable.alert_cold_wave_small_icon);
            } else if (alert.getName().contains("大风") && !alert.getName().contains("雷雨大风")) {
                holder.alertIcon.setBackgroundResource(R.drawable.alert_wind_small_icon);
            } else if (alert.getName().contains("沙尘")) {
                holder.alertIcon.setBackgroundResource(R.drawable.alert_sand_storm_small_icn);
            } else if (alert.getName().contains("高温")) {
                holder.alertIcon.setBackgroundResource(R.drawable.alert_high_temp_small_icon);
            } else if (alert.getName().contains("干旱")) {
                holder.alertIcon.setBackgroundResource(R.drawable.alert_aridity_small_icon);
            } else if (alert.getName().contains("雷电")) {
                holder.alertIcon.setBackgroundResource(R.drawable.alert_thunder_small_icon);
            } else if (alert.getName().contains("冰雹")) {
                holder.alertIcon.setBackgroundResource(R.drawable.alert_hail_small_icon);
            } else if (alert.getName().contains("霜冻")) {
                holder.alertIcon.setBackgroundResource(R.drawable.alert_frost_small_icon);
            } else if (alert.getName().contains("大雾")) {
                holder.alertIcon.setBackgroundResource(R.drawable.alert_fog_small_icon);
            } else if (alert.getName().contains("霾")) {
                holder.alertIcon.setBackgroundResource(R.drawable.alert_haze_small_icon);
            } else if (alert.getName().contains("道路结冰")) {
                holder.alertIcon.setBackgroundResource(R.drawable.alert_lcy_road_small_icon);
            } else if (alert.getName().contains("雷雨大风")) {
                holder.alertIcon.setBackgroundResource(R.drawable.alert_thunderstorms_small_icon);
            } else if (alert.getName().contains("森林火险")) {
                holder.alertIcon.setBackgroundResource(R.drawable.alert_fire_small_icon);
            } else if (alert.getName().contains("暴雪")) {
                holder.alertIcon.setBackgroundResource(R.drawable.alert_blizzard_small_icon);
            }

        } else {
            holder.alertLayout.setVisibility(View.GONE);
        }

        // Final copy so the anonymous listener can capture it.
        final int finalAqi = aqi;

        holder.currentTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Opens the AQI screen with the city id and the parsed value, then applies the custom
        // transition, which needs the context to be an Activity.
        holder.qualityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WeatherAqiActivity.class);
                intent.putExtra("cityId", data.getCityId());
                intent.putExtra("aqi", finalAqi);
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.out_anim,R.anim.enter_anim);
            }
        });

        holder.currentWind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        holder.currCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        holder.infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Tomorrow opens the detail screen at page 2 and the day after at page 3; those indexes
        // are what the detail screen receives as pos.
        holder.tomorrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WeatherDetailActivity.class);
                intent.putExtra("cityId", data.getCityId());
                intent.putExtra("pos", 2);
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.out_anim,R.anim.enter_anim);
            }
        });

        holder.dayAfterTmrDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WeatherDetailActivity.class);
                intent.putExtra("cityId", data.getCityId());
                intent.putExtra("pos", 3);
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.out_anim,R.anim.enter_anim);
            }
        });

        holder.currKinect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Records an analytics event before opening the mini program through ScreenUtils.
        holder.wxMini.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(context,"进微信小程序","进微信小程序");
                ScreenUtils.openMiniProgram(context);
            }
        });

    }

    /**
     * 绑定每日的时加报
     */
    private void bindHourlyForecast(WeatherViewHolder holder) {
        // The hourly strip gets the whole WeatherData and picks its own hours; a new adapter is
        // made on each bind.
        if (data == null) {
            return;
        }

        WeatherData modifiedData = data;
        HourlyForecastAdapter hourlyForecastAdapter = new HourlyForecastAdapter(context, modifiedData);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.hourlyRecycler.setLayoutManager(layoutManager);
        holder.hourlyRecycler.setHasFixedSize(true);
        holder.hourlyRecycler.setAdapter(hourlyForecastAdapter);
        holder.title.setText(context.getResources().getString(R.string.prediction_text));
    }

    /**
     * 绑定每日预报
     */
    private void bindDailyForecast(final WeatherViewHolder holder, int pos) {

        // Builds the daily strip, scaled by the week's highest day and lowest night temperatures,
        // and shows today's details in the panel below.
        if (data == null) {
            return;
        }

        holder.title.setText(context.getResources().getString(R.string.future_text));

        // The layout manager is kept in the field so animateScroll can scroll the strip later.
        final List<ForecastCondition> forecasts = data.getForecastConditions();
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.dailyRecycler.setLayoutManager(layoutManager);
        holder.dailyRecycler.setHasFixedSize(true);
        // An empty or missing list leaves the strip without an adapter and the detail panel
        // unfilled.
        int len = forecasts == null ? 0 : forecasts.size();
        if (len == 0) {
            return;
        }
        // Every entry must be non-null with numeric temperatures, or this loop throws. For
        // example, day temperatures 30, 28 and 33 with night temperatures 20, 18 and 22 give a
        // range of 18 to 33 for the strip.
        int maxTmp[] = new int[len];
        int minTmp[] = new int[len];
        for (int i = 0; i < len; i++) {
            maxTmp[i] = Integer.valueOf((forecasts.get(i).getTempDay()));
            minTmp[i] = Integer.valueOf(forecasts.get(i).getTempNight());
        }
        int maxTemp = maxOf(maxTmp);
        int minimum = minOf(minTmp);
        dailyAdapter = new DailyForecastAdapter(context, data, minimum, maxTemp);
        holder.dailyRecycler.setAdapter(dailyAdapter);

        // A tap updates the selection fields at once but defers the adapter refresh and scroll to
        // a post on the strip, so they run after the current click handling. The panel redraws at
        // once.
        dailyAdapter.setOnItemClickListener(new DailyForecastAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int pos) {
                // Tapping a day before the current selection scrolls one way; the same or a later
                // day scrolls the other way.
                if (selectedPosition > pos) {
                    scrollForward = false;//向后滚动
                } else {
                    scrollForward = true;//向前滚动
                }
                selectedPosition = pos;
                holder.dailyRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        dailyAdapter.selectPosition(pos);
                        dailyAdapter.notifyDataSetChanged();
                        animateScroll(pos, scrollForward);
                    }
                });

                // pos indexes the same list the adapter was built from, so the tapped day's
                // forecast is taken directly.
                ForecastCondition f = forecasts.get(pos);
                bindDayDetail(holder, f);
            }

        });

        // Looks for today's entry to show first; if none matches, fc is left at the last entry,
        // whose details are then shown.
        ForecastCondition fc = null;
        for (int i = 0; i < forecasts.size(); i++) {
            fc = forecasts.get(i);
            String date = fc.getDate();
            if (StringUtils.isEmpty(date) || !date.contains("-")) {
                continue;
            }
            String[] temp = date.split("-");
            if (temp == null || temp.length <= 2) {
                continue;
            }
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, Integer.parseInt(temp[0]));
            c.set(Calendar.MONTH, Integer.parseInt(temp[1]) - 1);
            c.set(Calendar.DATE, Integer.parseInt(temp[2]));
            int dd = DateUtils.daysBetween(c, Calendar.getInstance());

            // The offset is computed as in bindDayDetail, so zero here means the same day that
            // panel treats as today.
            if (dd == 0) {
                break;
            }
        }

        bindDayDetail(holder, fc);
    }

    /**
     * Needs a non-empty array, since it seeds with the first element; the daily bind only calls it
     * when the length is at least 1.
     */
    private int maxOf(int[] arr) {
        int max = arr[0];
        for (int n : arr) {
            if (max < n) {
                max = n;
            }
        }
        return max;
    }

    /**
     * Same seeding as maxOf, so an empty array throws rather than returning a default.
     */
    private int minOf(int[] arr) {
        int min = arr[0];
        for (int n : arr) {
            if (min > n) {
                min = n;
            }
        }
        return min;
    }

    /**
     * Slides the tapped day into place by changing its pixel offset over 500 ms: forward goes from
     * 500 to 300, backward from 100 to 300. For example, halfway through a forward scroll the
     * offset is 400.
     */
    private void animateScroll(final int position, boolean scrollForward) {
        ValueAnimator anim;
        if (scrollForward) {
            anim = ValueAnimator.ofFloat(500, 300);
        } else {
            anim = ValueAnimator.ofFloat(100, 300);
        }
        anim.setDuration(500);
        anim.setInterpolator(new LinearInterpolator());
        // Each frame rounds the value and re-anchors the item, so the motion is a series of jumps
        // to exact offsets rather than a smooth scroll.
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                int delta = Math.round(val);
                layoutManager.scrollToPositionWithOffset(position, delta);
            }
        });
        anim.start();
    }

    /**
     * Positions map one-to-one to sections, each bound by its own method, and the fixed item count
     * keeps the default branch unreached.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        WeatherViewHolder hd = (WeatherViewHolder) holder;

        // Replaces the view-type tag set at creation; the row click handler reads this position,
        // which is the same number here.
        holder.itemView.setTag(position);

        // Every row, including the hourly, daily and life-index rows, is hidden whenever there are
        // no current conditions.
        if (data != null && data.getCurrentConditions() != null) {
            holder.itemView.setVisibility(View.VISIBLE);
        } else {
            holder.itemView.setVisibility(View.GONE);
        }

        switch (position) {

            case 0:
                bindCurrentHeader(hd, position);
                break;
            case 1:
                bindHourlyForecast(hd);
                break;
            case 2:
                bindDailyForecast(hd, position);
                break;
            case 3:
                bindLivingIndex(hd, position);
                break;
            default:
                break;
        }
    }

    /**
     * Inflates the layout of each section; the tag must be set before the holder is built, because
     * its constructor reads the tag to pick which views to find.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;

        switch (viewType) {
            case 0:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.weather_curr_header, parent, false);
                break;
            case 1:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.weather_hour_layout, parent, false);
                break;
            case 2:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.weather_future_layout, parent, false);
                break;
            case 3:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.weather_living_layout, parent, false);
                break;
            default:
                break;
        }

        // An unknown view type leaves itemView null, and building the holder then fails when the
        // constructor reads its tag.
        if (itemView != null) {
            itemView.setTag(viewType);
        }
        return new WeatherViewHolder(itemView);
    }

    /**
     * Replaces any previous listener; pass null to stop row callbacks.
     */
    public void setOnCardClickListener(OnCardClickListener l) {
        listener = l;
    }

    /**
     * Rebinds all four rows, so child adapters and the detail panel are rebuilt from the new data.
     */
    public void setWeatherData(WeatherData l) {
        data = l;
        notifyDataSetChanged();
    }

    /**
     * Fixed at the four sections, even when there is no data; empty rows are hidden in
     * onBindViewHolder instead.
     */
    @Override
    public int getItemCount() {
        return 4;
    }

    /**
     * Maps position straight to view type; positions beyond 3 would get 4, which
     * onCreateViewHolder does not inflate.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;//当前天气
        } else if (position == 1) {
            return 1;//时间预报
        } else if (position == 2) {
            return 2;//未来天气
        } else if (position == 3) {
            return 3;//生活指数
        }
        return 4;
    }

    /**
     * 根据当前空气质量返回相应的颜色
     */
    private String getQualityColor(int aqi) {
        // The default colour covers values above 300, so the top two text bands share one colour.
        String color = "#62001e";
        if (aqi <= 50) {
            color = "#40c057";
        } else if (50 < aqi && aqi <= 100) {
            color = "#fbd029";
        } else if (100 < aqi && aqi <= 150) {
            color = "#fe8800";
        } else if (150 < aqi && aqi <= 200) {
            color = "#f33232";
        } else if (200 < aqi && aqi <= 300) {
            color = "#970454";
        }
        return color;
    }

    /**
     * Same bands as the header and detail panel; values above 500 get the off-scale label.
     */
    private String getQualityText(int aqi) {
        String aqiLabel = "";
        if (aqi <= 50) {
            aqiLabel = context.getResources().getString(R.string.excellent_text);
        } else if (50 < aqi && aqi <= 100) {
            aqiLabel = context.getResources().getString(R.string.good_text);
        } else if (100 < aqi && aqi <= 150) {
            aqiLabel = context.getResources().getString(R.string.slightly_polluted);
        } else if (150 < aqi && aqi <= 200) {
            aqiLabel = context.getResources().getString(R.string.middle_level_pollution);
        } else if (200 < aqi && aqi <= 300) {
            aqiLabel = context.getResources().getString(R.string.heavy_pollution);
        } else if (300 < aqi && aqi <= 500) {
            aqiLabel = context.getResources().getString(R.string.severe_contamination);
        } else {
            aqiLabel = context.getResources().getString(R.string.burst_table);
        }
        return aqiLabel;
    }

    /**
     * Holds views for every section in one class; only the fields of its own view type are set and
     * the others stay null, so each bind method must touch only its section's fields.
     */
    class WeatherViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        /**
         * Layout and view fields; which ones are set depends on the view type.
         */
        RelativeLayout alertLayout,
                alertIconBg, infoLayout, tomorrowLayout, dayAfterTmrDateLayout,headerLayout;
        RecyclerView livingRecycler, dailyRecycler, hourlyRecycler;
        TextView title, currCondition, currentTemp,
                currentWind, sunsetText, windText,
                windPowerText, sunriseText, sunQualityText,
                alertName, qualityText, humidityText,pressureText,
                tmrTemp, tmrCondition, tmrWind, currKinect,dayAfterTmrCondition,dayAfterTmrTemp,dayAfterTmrWind;
        /**
         * qualityIcon is set in both the header and the daily layouts, each pointing to its own
         * view.
         */
        ImageView qualityIcon, alertIcon, tmrIcon, dayAfterTmrIcon;
        SunriseAndSunsetView sunriseView;
        RoundTextView tmrQualityText,dayAfterTmrQualityText;
        RelativeLayout wxMini,qualityLayout;

        public WeatherViewHolder(View itemView) {
            super(itemView);
            // Relies on onCreateViewHolder having tagged the view with its type; a missing tag
            // makes the unboxing cast throw.
            int viewType = (int) itemView.getTag();
            if (viewType == 0) {
                final TextView updateTime = (TextView) itemView.findViewById(R.id.update_time);
                TextView voiceTxt = (TextView) itemView.findViewById(R.id.voice_bt);
                headerLayout = (RelativeLayout) itemView.findViewById(R.id.header_layout);
                alertLayout = (RelativeLayout) itemView.findViewById(R.id.alert_layout);
                alertName = (TextView) itemView.findViewById(R.id.alert_name);
                alertIconBg = (RelativeLayout) itemView.findViewById(R.id.alert_icon_bg);
                alertIcon = (ImageView) itemView.findViewById(R.id.alert_icon);
                currKinect = (TextView) itemView.findViewById(R.id.curr_kinect);
                currentTemp = (TextView) itemView.findViewById(R.id.current_temp);
                currCondition = (TextView) itemView.findViewById(R.id.curr_condition);
                qualityLayout = (RelativeLayout) itemView.findViewById(R.id.quality_layout);
                qualityText = (TextView) itemView.findViewById(R.id.quality_text);
                currentWind = (TextView) itemView.findViewById(R.id.current_wind);
                humidityText = (TextView) itemView.findViewById(R.id.humidity_text);
                pressureText = (TextView) itemView.findViewById(R.id.pressure_text);
                qualityIcon = (ImageView) itemView.findViewById(R.id.quality_icon);
                tmrTemp = (TextView) itemView.findViewById(R.id.tmr_temp);
                tmrIcon = (ImageView) itemView.findViewById(R.id.tmr_icon);
                tmrCondition = (TextView) itemView.findViewById(R.id.tmr_condition);
                tmrWind = (TextView) itemView.findViewById(R.id.tmr_wind);

                dayAfterTmrTemp = (TextView) itemView.findViewById(R.id.day_after_tmr_temp);
                dayAfterTmrCondition = (TextView) itemView.findViewById(R.id.day_after_tmr_con);
                dayAfterTmrIcon = (ImageView) itemView.findViewById(R.id.day_after_tmr_icon);
                dayAfterTmrWind = (TextView) itemView.findViewById(R.id.day_after_tmr_wind);

                infoLayout = (RelativeLayout) itemView.findViewById(R.id.info_layout);
                tomorrowLayout = (RelativeLayout) itemView.findViewById(R.id.tomorrow_layout);
                dayAfterTmrDateLayout = (RelativeLayout) itemView.findViewById(R.id.day_after_tmr_date_layout);
                tmrQualityText = (RoundTextView) itemView.findViewById(R.id.tmr_quality_text);
                dayAfterTmrQualityText = (RoundTextView) itemView.findViewById(R.id.day_after_tmr_quality_text);
                wxMini = (RelativeLayout) itemView.findViewById(R.id.wx_mini);

            } else if (viewType == 1) {
                title = (TextView) itemView.findViewById(R.id.title);
                hourlyRecycler = (RecyclerView) itemView.findViewById(R.id.recyclerview);
            } else if (viewType == 2) {
                title = (TextView) itemView.findViewById(R.id.title);
                dailyRecycler = (RecyclerView) itemView.findViewById(R.id.recyclerview);
                sunriseView = (SunriseAndSunsetView) itemView.findViewById(R.id.sunrise_and_sunset_view);

                // The daily layout reuses the quality text id of the header but is stored in
                // sunQualityText so the two sections never share a field.
                sunQualityText = (TextView) itemView.findViewById(R.id.quality_text);
                qualityIcon = (ImageView) itemView.findViewById(R.id.quality_icon);
                windText = (TextView) itemView.findViewById(R.id.wind_text);
                windPowerText = (TextView) itemView.findViewById(R.id.windp_text);
                sunriseText = (TextView) itemView.findViewById(R.id.sunrise);
                sunsetText = (TextView) itemView.findViewById(R.id.sunset);
            } else if (viewType == 3) {
                title = (TextView) itemView.findViewById(R.id.title);
                livingRecycler = (RecyclerView) itemView.findViewById(R.id.recyclerview);
            }


            // The holder handles taps on the whole row and forwards them to the adapter's
            // listener.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /**
         * The tag read here is the row position written in onBindViewHolder.
         */
        @Override
        public void onClick(View v) {

            if (listener != null) {
                listener.onCardClick((int) v.getTag());
            }
        }

        /**
         * Returning false leaves the long press unconsumed, so the system may treat it as a normal
         * press.
         */
        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }
}
