/*
 * Holds weather settings in the "weatherPre" preferences. These are the default weather city id,
 * the other city ids kept as one string, cached weather data, a search city version, and the
 * app-list and first-run flags. Every setter except setSearchCityVersion commits synchronously.
 */
package com.rallevel.calendar.weather.location;

import android.content.Context;
import android.content.SharedPreferences;

public class WeatherPrefs {
    private SharedPreferences prefs;

    public WeatherPrefs(Context context) {
        prefs = context.getSharedPreferences("weatherPre", Context.MODE_MULTI_PROCESS);
    }

    public String getAllCityIdExceptLocation() {
        return prefs.getString("all_cityid_except_location", null);
    }

    /**
     * Holds a city id, empty by default. LocationHelper moves it to the new location id when it
     * equals the previous one.
     */
    public String getDefaultWeather() {
        return prefs.getString("default_weather", "");
    }

    public boolean isInitAllowAppList() {
        return prefs.getBoolean("init_allow_app_list", true);
    }

    public String getLocalWeatherData() {
        return prefs.getString("local_weather_data", "");
    }

    public int getSearchCityVersion() {
        return prefs.getInt("search_city_version", 0);
    }


    public boolean isAllowAppList() {
        return prefs.getBoolean("allow_app_list", false);
    }

    /**
     * Reads the key isFirthInWeather, which is true until something writes it. No method here
     * writes this key, and setFirstLocation writes a different key, is_first_location, which
     * nothing here reads.
     */
    public boolean isFirstInWeather() {
        return prefs.getBoolean("isFirthInWeather", true);
    }


    public void setAllCityIdExceptLocation(String allCityIdExceptLocation) {
        prefs.edit().putString("all_cityid_except_location", allCityIdExceptLocation).commit();
    }

    public void setAllowAppList(boolean allowAppList) {
        prefs.edit().putBoolean("allow_app_list", allowAppList).commit();
    }

    public void setDefaultWeather(String defaultWeather) {
        prefs.edit().putString("default_weather", defaultWeather).commit();
    }

    public void setFirstLocation(boolean firstLocation) {
        prefs.edit().putBoolean("is_first_location", firstLocation).commit();
    }

    public void setInitAllowAppList(boolean initAllowAppList) {
        prefs.edit().putBoolean("init_allow_app_list", initAllowAppList).commit();
    }


    public void setLocalWeatherData(String localWeatherData) {
        prefs.edit().putString("local_weather_data", localWeatherData).commit();
    }
    public void setSearchCityVersion(int searchCityVersion) {
        prefs.edit().putInt("search_city_version", searchCityVersion).apply();
    }

}
