/*
 * Calls the app's weather code against StubServer, which the class rule starts once for all tests
 * in the class. WeatherStore.fetchWeather fetches forecasts, HttpRequester.getText reads the
 * city-id and hot-city endpoints, and WeatherPusher.saveAndPush sends a message that the server
 * records in its barrages list.
 */
package com.rallevel.calendar.weather.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.rallevel.calendar.stub.StubServer;
import com.rallevel.calendar.weather.util.HttpRequester;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The weather services of the stand-in server, as the app's weather classes call them. */
@RunWith(RobolectricTestRunner.class)
public class WeatherServiceTest {
    @ClassRule public static final StubServer server = new StubServer();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void forecastOfEachRequestedCity() {
        // The result keeps the order of the requested ids, so index 0 is city "2". Index 1 of its
        // forecast, not index 0, carries today's date, formatted in the default time zone.
        List<WeatherData> cities = WeatherStore.fetchWeather(context, Arrays.asList("2", "39"));
        assertEquals(2, cities.size());
        WeatherData beijing = cities.get(0);
        assertEquals("北京", beijing.getCityName());
        assertEquals(15, beijing.getForecastConditions().size());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), beijing.getForecastConditions().get(1).getDate());
        assertEquals(24, beijing.getHourly().size());
        assertEquals(7, beijing.getLimits().size());
        // The same city and day give the same forecast.
        assertEquals(beijing.getForecastConditions().get(1).getTempDay(),
                WeatherStore.fetchWeather(context, Arrays.asList("2")).get(0).getForecastConditions().get(1).getTempDay());
    }

    @Test
    public void cityIdHotCitiesAndBarrage() throws Exception {
        // getText returns the response body, which is parsed here as JSON. The city id "2" it
        // yields is the one the forecast test asks for.
        JSONObject found = new JSONObject(HttpRequester.getText(
                "https://weather.service.example/maya_https/weather/getMoJiCityId?district=海淀区&city=北京&province=北京"));
        assertEquals("2", found.getJSONObject("data").getString("cityId"));
        JSONArray hot = new JSONArray(HttpRequester.getText("https://weather.example/maya_https/weather/MoJiHotCitys"));
        assertTrue(hot.toString().contains("{\"cityid\":\"39\",\"city\":\"上海\"}"));

        WeatherPusher.saveAndPush(context, "下雨了", "0123456789abcdef0123456789abcdef");
        // saveAndPush sends in the background. The loop polls at most 50 times at 100 ms, about 5
        // s, and idles the main looper on each pass so posted callbacks run. It stops as soon as
        // the server holds a barrage.
        for (int i = 0; i < 50 && server.barrages.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("下雨了", server.barrages.get(0).get("content"));
    }
}
