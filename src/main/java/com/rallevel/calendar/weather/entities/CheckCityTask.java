package com.rallevel.calendar.weather.entities;

import android.content.Context;

import com.rallevel.calendar.weather.util.LoadingTask;
import com.rallevel.calendar.weather.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the weather of one city off the main thread (WeatherStore.updateWeather), arms the
 * 30-minute refresh once it is stored (as WeatherStore.refreshCityAt), and reports back on the
 * thread that built the task: onSuccess(true) when the store was updated,
 * onSuccess(false) when the fetch failed, onError() when there is no network.
 */
public class CheckCityTask extends LoadingTask<Object, Void, Boolean> {

    private Context context;
    private CheckCallback callback;

    public CheckCityTask(Context context, boolean dialogEnabled, CheckCallback callback) {
        super(context);
        this.context = context;
        this.callback = callback;
        setIndeterminate(true);
        setCancelable(false);
        setDialogEnabled(dialogEnabled);
    }

    public void checkCity(String city, String province, String cityId) {
        execute(city, province, cityId);
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return null;
        }
        List<String> cityIds = new ArrayList<String>();
        cityIds.add((String) params[2]);
        if (WeatherStore.updateWeather(context, cityIds, System.currentTimeMillis()) == null) {
            return false;
        }
        WeatherUpdateAlarm.saveUpdateTime(context, System.currentTimeMillis());
        WeatherUpdateAlarm.scheduleUpdateAlarm(context);
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback == null) {
            return;
        }
        if (result == null) {
            callback.onError();
        } else {
            callback.onSuccess(result);
        }
    }

    public interface CheckCallback {
        void onSuccess(Boolean success);

        void onError();
    }
}
