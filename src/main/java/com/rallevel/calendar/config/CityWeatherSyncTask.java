/*
 * Refreshes the weather for one city id in the background through WeatherStore.updateWeather and
 * announces success with an in-app broadcast. The fetched WeatherData is kept in a field, so
 * onPostExecute can pass it to Callback.onResult together with the success flag.
 */
package com.rallevel.calendar.config;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.rallevel.calendar.weather.entities.WeatherData;
import com.rallevel.calendar.weather.entities.WeatherStore;
import com.rallevel.calendar.weather.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CityWeatherSyncTask extends AsyncTask<Object, Void, Boolean> {

    private Callback callback;
    private Context context;
    private WeatherData weather;

    public interface Callback {
        void onResult(Boolean result, WeatherData weather);
        void onFailure();
    }

    public CityWeatherSyncTask(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected final Boolean doInBackground(Object... params) {
        // Without a context neither the store nor the broadcast can run, so it reports false at
        // once.
        if (context == null) {
            return false;
        }
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            // params[0] is the city id and params[1] a Boolean; a wrong type throws and yields
            // false.
            String cityId = (String) params[0];
            Boolean isManual = (Boolean) params[1];
            List<String> newIds = new ArrayList<String>();
            // An empty id skips the update and leaves weather null, so the method returns false.
            if (!StringUtils.isEmpty(cityId)) {
                newIds.add(cityId);
                try {
                    weather = WeatherStore.updateWeather(context, newIds, System.currentTimeMillis());
                    if (weather != null) {
                        Intent i = new Intent("com.rallevel.calendar.weather.action.weather.update");
                        i.putExtra("cityid", weather.getCityId());
                        // setPackage limits delivery to receivers inside this app.
                        i.setPackage(context.getPackageName());
                        context.sendBroadcast(i);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return weather != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        // doInBackground returns a Boolean on every path, so onResult receives both true and
        // false; onFailure runs only for a null result.
        if (result != null) {
            if (callback != null) {
                callback.onResult(result, weather);
            }
        } else  {
            if (callback != null) {
                callback.onFailure();
            }
        }
        super.onPostExecute(result);
    }
}
