/*
 * Sends a content string and uuid to the weather service as a form POST on a background AsyncTask.
 * Nothing is sent unless NetworkUtils reports a network.
 */
package com.rallevel.calendar.weather.entities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.rallevel.calendar.weather.util.HttpRequester;
import com.rallevel.calendar.weather.util.NetworkUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

public class WeatherPusher {

    @SuppressLint("StaticFieldLeak")
    public static void saveAndPush(final Context context, final String content, final String uuid) {
        // Without a network, nothing is sent and nothing is kept for a later retry.
        if (NetworkUtils.isNetworkAvailable(context)) {

            AsyncTask<Void ,
                    Void ,
                    String > task = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    try {
                        // Waits 300 ms before the request; an interruption only shortens the wait.
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    try {
                        Map<String, String> data = new HashMap<>();
                        data.put("content", content);
                        data.put("uuid", uuid);
                        String result = HttpRequester.postForm("https://weather.service.example/maya/weather/saveAndPush?", data);
                        return result;
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Returned when the request fails. onPostExecute ignores the result either
                    // way, so callers get no success or failure signal.
                    return "";
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);

                }
            };
            task.execute();
        }

    }
}
