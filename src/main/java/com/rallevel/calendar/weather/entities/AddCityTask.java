package com.rallevel.calendar.weather.entities;

import android.content.Context;

import com.rallevel.calendar.weather.util.LoadingTask;
import com.rallevel.calendar.weather.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a city to the store and fetches its weather off the main thread.
 * execute(city, province, cityId, isLocation); onSuccess(isChange) tells whether the weather was
 * fetched, onError(status) is called with 0 when there is no network (the city is still added).
 */
public class AddCityTask extends LoadingTask<Object, Void, Integer> {

    private Context context;
    private LoadCallback callback;

    public AddCityTask(Context context, boolean dialogEnabled, LoadCallback callback) {
        super(context);
        this.context = context;
        this.callback = callback;
        setIndeterminate(true);
        setCancelable(false);
        setDialogEnabled(dialogEnabled);
    }

    @Override
    protected Integer doInBackground(Object... params) {
        String city = (String) params[0];
        String cityId = (String) params[2];
        boolean isLocation = params.length > 3 && Boolean.TRUE.equals(params[3]);
        WeatherData data = new WeatherData();
        data.setCityName(city);
        data.setCityId(cityId);
        data.setChecked(isLocation);
        new WeatherStore(context).addCity(data);
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return 0;
        }
        List<String> cityIds = new ArrayList<String>();
        cityIds.add(cityId);
        return WeatherStore.updateWeather(context, cityIds, System.currentTimeMillis()) != null ? 2 : 1;
    }

    @Override
    protected void onPostExecute(Integer status) {
        super.onPostExecute(status);
        if (callback == null) {
            return;
        }
        if (status == 0) {
            callback.onError(status);
        } else {
            callback.onSuccess(status == 2);
        }
    }

    public interface LoadCallback {
        void onSuccess(Boolean isChange);

        void onError(Integer status);
    }
}
