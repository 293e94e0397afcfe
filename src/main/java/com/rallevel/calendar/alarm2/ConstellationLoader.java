package com.rallevel.calendar.alarm2;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rallevel.calendar.config.UrlConfig;
import com.rallevel.calendar.config.ZodiacData;
import com.rallevel.calendar.settings.XingZuoPreferences;
import com.rallevel.calendar.weather.util.HttpRequester;
import com.rallevel.calendar.weather.util.StringUtils;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Horoscope data of a sign. download fetches one page from the horoscope server
 * (UrlConfig.getXingzuoUrl) and keeps it for the day in XingZuoPreferences; load reads it back.
 * Signs are the keys of XingZuoActivity.zodiacKeys ("aries" .. "pisces").
 */
public class ConstellationLoader {

    private static final Type CACHE_TYPE = new TypeToken<HashMap<String, ZodiacData>>() {
    }.getType();

    /**
     * Today's data of the sign and page, or null when it has not been downloaded today.
     */
    public static ZodiacData load(Context context, String signKey, int page) {
        return readCache(context).get(cacheKey(signKey, page));
    }

    /**
     * GET getXzData?xz=<sign>&page=<page>&date=<yyyy-MM-dd>; the reply is one ZodiacData object.
     * Returns true when it was read and stored.
     */
    public static boolean download(Context context, String signKey, int page) {
        try {
            String url = UrlConfig.getXingzuoUrl() + "xz=" + signKey + "&page=" + page
                    + "&date=" + today();
            ZodiacData data = new Gson().fromJson(HttpRequester.getText(url), ZodiacData.class);
            if (data == null) {
                return false;
            }
            Map<String, ZodiacData> cache = readCache(context);
            // Only today's entries are kept.
            for (Iterator<String> it = cache.keySet().iterator(); it.hasNext(); ) {
                if (!it.next().startsWith(today())) {
                    it.remove();
                }
            }
            cache.put(cacheKey(signKey, page), data);
            new XingZuoPreferences(context).setLocalXingzuoData(new Gson().toJson(cache, CACHE_TYPE));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sign of the date, Aries first (the order of XingZuoActivity's arrays): Aries starts on 3.21,
     * Capricorn (9) on 12.22.
     */
    public static int getConstellationIndex(Calendar calendar) {
        int[] startDays = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int index = (month + 10) % 12;
        if (day < startDays[month]) {
            index = (index + 11) % 12;
        }
        return index;
    }

    private static Map<String, ZodiacData> readCache(Context context) {
        String json = new XingZuoPreferences(context).getLocalXingzuoData();
        Map<String, ZodiacData> cache = null;
        if (!StringUtils.isEmpty(json)) {
            try {
                cache = new Gson().fromJson(json, CACHE_TYPE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cache != null ? cache : new HashMap<String, ZodiacData>();
    }

    private static String cacheKey(String signKey, int page) {
        return today() + "_" + signKey + "_" + page;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
    }
}
