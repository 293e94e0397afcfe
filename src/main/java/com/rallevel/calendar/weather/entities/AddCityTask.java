package com.rallevel.calendar.weather.entities;

import android.content.Context;

/**
 * Adds a city to the store and fetches its weather off the main thread (as CheckCityTask).
 * execute(city, province, cityId, isLocation); onSuccess(isChange) tells whether the weather was
 * fetched, onError(status) is called with 0 when there is no network (the city is still added).
 */
public class AddCityTask extends CheckCityTask {

    private Context context;

    public AddCityTask(Context context, boolean dialogEnabled, final LoadCallback callback) {
        super(context, dialogEnabled, callback == null ? null : new CheckCallback() {
            @Override
            public void onSuccess(Boolean isChange) {
                callback.onSuccess(isChange);
            }

            @Override
            public void onError() {
                callback.onError(0);
            }
        });
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        WeatherData data = new WeatherData();
        data.setCityName((String) params[0]);
        data.setCityId((String) params[2]);
        data.setChecked(params.length > 3 && Boolean.TRUE.equals(params[3]));
        new WeatherStore(context).addCity(data);
        return super.doInBackground(params);
    }

    public interface LoadCallback {
        void onSuccess(Boolean isChange);

        void onError(Integer status);
    }
}
