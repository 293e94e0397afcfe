package com.rallevel.calendar.utils;

import android.content.Context;

import com.rallevel.calendar.weather.util.StringUtils;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reports a recommended app's event ("dis" shown, "cli" clicked, "down" downloaded) to the
 * event URL the server gave, in the background; the answer is not read.
 */
public class AdRequestHelper {

    /** retry: the times this report was tried before (callers pass 0). */
    public static void reportEventAsync(Context context, final String event, final String eventUrl, final long time, int retry) {
        if (StringUtils.isEmpty(eventUrl)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = eventUrl + (eventUrl.contains("?") ? "&" : "?") + "event=" + event + "&time=" + time;
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
