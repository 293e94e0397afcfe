/*
 * Keeps the saved cities and their weather as one Gson-serialised map from city id to WeatherData
 * in WeatherPrefs, and fetches fresh weather for them from a remote service. fetchWeather posts
 * the city ids, checks the reply and parses each city's block into a WeatherData. updateWeather
 * merges those results into the stored map, gives new cities a sort position through OrderStore,
 * extends a comma-ended id list in WeatherPrefs and broadcasts an update. The listing methods read
 * the map back and sort it with OrderStore, putting the checked location city first. refreshAll
 * and refreshCityAt drive updates and then set or cancel the update alarm.
 */
package com.rallevel.calendar.weather.entities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.rallevel.calendar.account.crypto.AesUtils;
import com.rallevel.calendar.account.crypto.RandomUtils;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.weather.location.LocationPrefs;
import com.rallevel.calendar.weather.location.WeatherPrefs;
import com.rallevel.calendar.weather.util.HttpRequester;
import com.rallevel.calendar.weather.util.NetworkUtils;
import com.rallevel.calendar.weather.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherStore {

    /**
     * Shared by every call to fetchWeather, which overwrites both before each request. The URL
     * gains its query string during that call.
     */
    static String requestUrl = null;
    static JSONArray requestJson = null;
    /**
     * Only addCity reads this field; every other method takes a context argument.
     */
    private Context context;

    public WeatherStore(Context context) {
        this.context = context;
    }

    /**
     * Returns false and changes nothing when the id is not stored. Otherwise it removes the id
     * from the comma-ended id list by deleting the id followed by a comma, so "101,202," with id
     * 101 becomes "202,". When that list is empty or the stored entry is null, it clears the
     * LocationPrefs data instead. It then drops the sort order, removes the map entry and writes
     * the map back.
     */
    public static boolean removeCity(Context context, String id, boolean removeLocationWhenNotExist) {
        boolean result = false;
        Map<String, WeatherData> cities = loadCityMap(context);
        if (cities != null && cities.containsKey(id)) {
            WeatherPrefs weatherPrefs = new WeatherPrefs(context);
            String cityList = weatherPrefs.getAllCityIdExceptLocation();
            WeatherData city = cities.get(id);
            if(city != null && !StringUtils.isEmpty(cityList)){
                cityList = cityList.replace(id + ",", "");
                weatherPrefs.setAllCityIdExceptLocation(cityList);
            }else{
                new LocationPrefs(context).clear();
            }
            OrderStore.removeOrder(context, id);
            cities.remove(id);
            saveCityMap(context, cities);
            result = true;
        }
        return result;
    }

    /**
     * Returns an empty list when nothing is stored. Otherwise it returns all stored cities sorted
     * by OrderStore, with a checked city first.
     */
    public static List<WeatherData> getAllCities(Context context) {
        Map<String, WeatherData> cityMap = loadCityMap(context);
        List<WeatherData> cities = new ArrayList<WeatherData>();
        if (cityMap != null && cityMap.size() > 0) {
            cities = new ArrayList<WeatherData>(cityMap.values());
            OrderStore.sortByOrder(context, cities);
        }
        return cities;
    }

    /**
     * Reads the time written at the end of refreshAll. A missing value reads as 0, which makes the
     * check due.
     */
    public static boolean isUpdateDue(Context context) {
        long mainUpdateTime = context.getSharedPreferences("localWeatherSetting", Context.MODE_PRIVATE).getLong("mainLastUpdateTime", 0);
        // refresh after 30 minutes
        if (System.currentTimeMillis() - mainUpdateTime > 1800000L) {
            return true;
        }
        return false;
    }

    /**
     * Returns null for a null or empty id list, a failure while building the request, an empty
     * reply, a reply whose msg is not OK, or any parse error. One missing required field in any
     * city discards the whole batch. On success it returns one WeatherData per non-empty id, in
     * request order.
     */
    public static List<WeatherData> fetchWeather(Context context, List<String> cityIds) {
        List<WeatherData> result = null;
        if (cityIds == null || cityIds.size() <= 0) return result;
        int citySize = cityIds.size();
        LocationPrefs locationPrefs = new LocationPrefs(context);
        String locationId = new LocationPrefs(context).getCityId();
        try {
            requestJson = new JSONArray();
            for (int i = 0; i < citySize; i++) {
                String cityId = cityIds.get(i);
                if (StringUtils.isEmpty(cityId)) {
                    continue;
                }
                // The current-location city is sent as a JSON object string holding its id and a
                // "longitude,latitude" string; every other city is sent as its bare id. Each entry
                // goes at the same index its id has in cityIds.
                if (!StringUtils.isEmpty(locationId) && cityId.equals(locationId)) {
                    String latLong = locationPrefs.getLongitude() + "," + locationPrefs.getLatitude();
                    JSONObject json = new JSONObject();
                    json.put("cityid", cityIds.get(i));
                    json.put("location", latLong);
                    requestJson.put(i, json.toString());
                } else {
                    requestJson.put(i, cityIds.get(i));
                }

            }
            requestUrl = "https://api.weather.example/weather/getMoJiWeather";
        } catch (Exception exception) {
            exception.printStackTrace();
            return result;
        }
        try {
            result = new ArrayList<WeatherData>();
            // The query carries a fixed v value, the channel value from AppUtils and a fixed aidx
            // value.
            String channel = AppUtils.getBaiduChannel(context);
            requestUrl = requestUrl + "?v=100&channel=" + channel+ "&aidx=43_";
            String data = "";
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("idType", "androidId");
                jsonObject.put("uuid", AppUtils.getCachedAndroidId(context));
                data = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The device id JSON is AES-encrypted with a key made of a fresh 16-character random
            // alphanumeric string plus a fixed suffix. Only the random part is sent, as enckey. If
            // building the JSON failed, data stays empty and neither parameter is added.
            if (!StringUtils.isEmpty(data)) {
                String randomKey = RandomUtils.randomAlphanumeric(16);
                data = AesUtils.encrypt(data, randomKey+"ENC_KEY_SUFFIX");
                requestUrl += "&encdata=" + data+"&enckey="+randomKey;
            }
            String response = HttpRequester.postJson(requestUrl, requestJson.toString());
            if (StringUtils.isEmpty(response)) {
                return null;
            }
            // The reply must carry msg equal to OK. A missing msg throws and ends in the catch
            // that returns null.
            JSONObject src = new JSONObject(response);
            String status = src.getString("msg");
            if (StringUtils.isEmpty(status) || !status.equals("OK")) {
                return null;
            }
            JSONObject jsonWeather = null;
            for (int i = 0; i < citySize; i++) {
                WeatherData weatherData = new WeatherData();
                String cityId = cityIds.get(i);
                if (StringUtils.isEmpty(cityId)) {
                    continue;
                }
                // Each city's data sits in the reply under its own id as key. getJSONObject throws
                // when that key is absent, which fails the whole call.
                jsonWeather = src.getJSONObject(cityId);
                JSONObject jsonCurrent = jsonWeather.getJSONObject("current_conditions");
                CurrentConditions currentConditions = new CurrentConditions();
                if (jsonCurrent != null) {
                    currentConditions.setWeather(jsonCurrent.getString("weather"));
                    currentConditions.setTemp(jsonCurrent.getString("temp"));
                    currentConditions.setIcon(jsonCurrent.getString("icon"));
                    currentConditions.setHumidity(jsonCurrent.getString("humidity"));
                    currentConditions.setPressure(jsonCurrent.getString("pressure"));
                    currentConditions.setWindSpeed(jsonCurrent.getString("windspeed"));
                    currentConditions.setWindDirect(jsonCurrent.getString("winddirect"));
                    currentConditions.setWindPower(jsonCurrent.getString("windpower"));
                    currentConditions.setConditionId(jsonCurrent.getString("conditionId"));
                    currentConditions.setRealFeel(jsonCurrent.getString("realFeel"));
                    currentConditions.setTips(jsonCurrent.getString("tips"));
                    currentConditions.setUvi(jsonCurrent.getString("uvi"));
                    currentConditions.setUpdateTime("" + System.currentTimeMillis());
                    // Air data is optional. When present, cityName and pubtime are required, and
                    // each pollutant, value and rank field is copied only if present.
                    if(jsonCurrent.has("air")) {
                        currentConditions.setHasAir(true);
                        JSONObject jsonAir = jsonCurrent.getJSONObject("air");
                        currentConditions.setAirCityName(jsonAir.getString("cityName"));
                        currentConditions.setPubTime(jsonAir.getString("pubtime"));
                        if(jsonAir.has("pm10")){
                            currentConditions.setPm10(jsonAir.getString("pm10"));
                        }
                        if(jsonAir.has("pm25")){
                            currentConditions.setPm25(jsonAir.getString("pm25"));
                        }if(jsonAir.has("so2")){
                            currentConditions.setSo2(jsonAir.getString("so2"));
                        }if(jsonAir.has("no2")){
                            currentConditions.setNo2(jsonAir.getString("no2"));
                        }if(jsonAir.has("co")){
                            currentConditions.setCo(jsonAir.getString("co"));
                        }if(jsonAir.has("o3")){
                            currentConditions.setO3(jsonAir.getString("o3"));
                        }if(jsonAir.has("value")){
                            currentConditions.setValue(jsonAir.getString("value"));
                        }
                        if(jsonAir.has("rank")){
                            currentConditions.setRank(jsonAir.getString("rank"));
                        }
                    }else{
                        currentConditions.setHasAir(false);
                    }
                    // The indexs field is read as text and parsed again as a JSON array. An empty
                    // string adds no indexes.
                    if(jsonCurrent.has("indexs")){
                        String jsonIndexes = jsonCurrent.getString("indexs");
                        if (!StringUtils.isEmpty(jsonIndexes)) {
                            JSONArray jsonArr3 = new JSONArray(jsonIndexes);
                            int jsonArr3Length = jsonArr3.length();
                            CurrentConditions.LifeIndex[] lifeIndexes = new CurrentConditions.LifeIndex[jsonArr3Length];
                            for (int k = 0; k < jsonArr3Length; k++) {
                                JSONObject json = jsonArr3.getJSONObject(k);
                                lifeIndexes[k] = new CurrentConditions.LifeIndex();
                                lifeIndexes[k].setDay(json.getString("day"));
                                lifeIndexes[k].setName(json.getString("name"));
                                lifeIndexes[k].setStatus(json.getString("status"));
                                lifeIndexes[k].setDesc(json.getString("desc"));
                                currentConditions.getIndexes().add(lifeIndexes[k]);
                            }
                        }
                    }
                    weatherData.setCurrentConditions(currentConditions);
                } else {
                    weatherData.setCurrentConditions(null);
                }
                // The id and name from forecast_information are set here, but the id is
                // overwritten with the requested id near the end of the loop.
                if (jsonWeather != null && jsonWeather.has("forecast_information")) {
                    JSONObject jsonForecastInfo = jsonWeather.getJSONObject("forecast_information");
                    weatherData.setCityId(jsonForecastInfo.getString("cityId"));
                    weatherData.setCityName(jsonForecastInfo.getString("city_name"));
                }
                // Hourly, limit and alert sections are read only inside this block, so a city
                // without forecast_conditions gets none of them.
                if (jsonWeather != null && jsonWeather.has("forecast_conditions")) {
                    String jsonForecastConditions = jsonWeather.getString("forecast_conditions");
                    JSONArray jsonArr = new JSONArray(jsonForecastConditions);
                    int jsonArrLength = jsonArr.length();
                    ForecastCondition[] forecastConditions = new ForecastCondition[jsonArrLength];
                    for (int j = 0; j < jsonArrLength; j++) {
                        JSONObject json = jsonArr.getJSONObject(j);
                        forecastConditions[j] = new ForecastCondition();
                        forecastConditions[j].setDate(json.getString("date"));
                        forecastConditions[j].setUpdateTime(json.getString("updatetime"));
                        forecastConditions[j].setSunrise(json.getString("sunrise"));
                        forecastConditions[j].setSunset(json.getString("sunset"));
                        forecastConditions[j].setConditionDay(json.getString("conditionDay"));
                        forecastConditions[j].setImgDay(json.getString("imgDay"));
                        forecastConditions[j].setTempDay(json.getString("tempDay"));
                        forecastConditions[j].setWindDirectDay(json.getString("winddirectDay"));
                        forecastConditions[j].setWindPowerDay(json.getString("windpowerDay"));
                        forecastConditions[j].setWindSpeedDay(json.getString("windspeedDay"));
                        forecastConditions[j].setConditionNight(json.getString("conditionNight"));
                        forecastConditions[j].setImgNight(json.getString("imgNight"));
                        forecastConditions[j].setMoonPhase(json.getString("moonphase"));
                        forecastConditions[j].setMoonrise(json.getString("moonrise"));
                        forecastConditions[j].setMoonset(json.getString("moonset"));
                        forecastConditions[j].setTempNight(json.getString("tempNight"));
                        forecastConditions[j].setWindDirectNight(json.getString("winddirectNight"));
                        forecastConditions[j].setWindPowerNight(json.getString("windpowerNight"));
                        forecastConditions[j].setWindSpeedNight(json.getString("windspeedNight"));
                        // The daily air value falls back to an empty string when aqiForecast or
                        // its value is missing or empty.
                        if(json.has("aqiForecast")) {
                            JSONObject jsonAqi = json.getJSONObject("aqiForecast");
                            if(jsonAqi.has("value") && !StringUtils.isEmpty(jsonAqi.getString("value"))){
                                forecastConditions[j].setValue(jsonAqi.getString("value"));
                            }else{
                                forecastConditions[j].setValue("");
                            }
                        }else{
                            forecastConditions[j].setValue("");
                        }
                    }
                    for (int j = 0; j < jsonArrLength; j++) {
                        weatherData.getForecastConditions().add(forecastConditions[j]);
                    }
                    if (jsonWeather != null && jsonWeather.has("hourly")) {
                        String jsonHourlyForecasts = jsonWeather.getString("hourly");
                        JSONArray jsonArr2 = new JSONArray(jsonHourlyForecasts);
                        int jsonArr2Length = jsonArr2.length();
                        WeatherData.HourlyForecast[] hourlyForecasts = new WeatherData.HourlyForecast[jsonArr2Length];
                        for (int n = 0; n < jsonArr2Length; n++) {
                            JSONObject json = jsonArr2.getJSONObject(n);
                            hourlyForecasts[n] = new WeatherData.HourlyForecast();
                            hourlyForecasts[n].setCondition(json.getString("condition"));
                            hourlyForecasts[n].setHour(json.getString("hour"));
                            hourlyForecasts[n].setHumidity(json.getString("humidity"));
                            hourlyForecasts[n].setIconDay(json.getString("iconDay"));
                            hourlyForecasts[n].setIconNight(json.getString("iconNight"));
                            hourlyForecasts[n].setPressure(json.getString("pressure"));
                            hourlyForecasts[n].setRealFeel(json.getString("realFeel"));
                            hourlyForecasts[n].setTemp(json.getString("temp"));
                            hourlyForecasts[n].setUvi(json.getString("uvi"));
                            hourlyForecasts[n].setWindDir(json.getString("windDir"));
                            hourlyForecasts[n].setWindSpeed(json.getString("windSpeed"));
                        }
                        for (int n = 0; n < jsonArr2Length; n++) {
                            weatherData.getHourly().add(hourlyForecasts[n]);
                        }
                    }
                    if (jsonWeather != null && jsonWeather.has("limit")) {
                        String jsonLimits = jsonWeather.getString("limit");
                        if (!StringUtils.isEmpty(jsonLimits)) {
                            JSONArray jsonArr3 = new JSONArray(jsonLimits);
                            int jsonArr3Length = jsonArr3.length();
                            WeatherData.LifeLimit[] lifeLimits = new WeatherData.LifeLimit[jsonArr3Length];
                            for (int k = 0; k < jsonArr3Length; k++) {
                                JSONObject json = jsonArr3.getJSONObject(k);
                                lifeLimits[k] = new WeatherData.LifeLimit();
                                lifeLimits[k].setDate(json.getString("date"));
                                lifeLimits[k].setPrompt(json.getString("prompt"));
                            }
                            for (int k = 0; k < jsonArr3Length; k++) {
                                weatherData.getLimits().add(lifeLimits[k]);
                            }
                        }
                    }
                    if (jsonWeather != null && jsonWeather.has("alert")) {
                        String jsonAlerts = jsonWeather.getString("alert");
                        if (!StringUtils.isEmpty(jsonAlerts)) {
                            JSONArray jsonArr3 = new JSONArray(jsonAlerts);
                            int jsonArr3Length = jsonArr3.length();
                            WeatherData.WeatherAlert[] weatherAlerts = new WeatherData.WeatherAlert[jsonArr3Length];
                            for (int k = 0; k < jsonArr3Length; k++) {
                                JSONObject json = jsonArr3.getJSONObject(k);
                                weatherAlerts[k] = new WeatherData.WeatherAlert();
                                weatherAlerts[k].setContent(json.getString("content"));
                                weatherAlerts[k].setInfoId(json.getString("infoid"));
                                weatherAlerts[k].setTitle(json.getString("title"));
                                weatherAlerts[k].setInfoId(json.getString("infoid"));
                                weatherAlerts[k].setPubTime(json.getString("pub_time"));
                                weatherAlerts[k].setLevel(json.getString("level"));
                                weatherAlerts[k].setName(json.getString("name"));
                                weatherAlerts[k].setType(json.getString("type"));

                            }
                            for (int k = 0; k < jsonArr3Length; k++) {
                                weatherData.getAlerts().add(weatherAlerts[k]);
                            }
                        }
                    }
                }
                // Stores the fetch time through setReservedA.
                weatherData.setReservedA(System.currentTimeMillis());
                // The entry is marked checked only when its id equals the city id stored in
                // LocationPrefs. With no stored location id, every entry is unchecked. This flag
                // is what puts the location city first in sorted lists.
                String existLocationId = new LocationPrefs(context).getCityId();
                if (!StringUtils.isEmpty(existLocationId)) {
                    for (int j = 0; j < citySize; j++) {
                        if (cityId != null && cityId.equals(existLocationId)) {
                            weatherData.setChecked(Boolean.TRUE);
                        } else {
                            weatherData.setChecked(Boolean.FALSE);
                        }
                    }
                } else {
                    weatherData.setChecked(Boolean.FALSE);
                }
                // Keys the result by the requested id, whatever forecast_information said.
                weatherData.setCityId(cityId);
                result.add(weatherData);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * Picks the WeatherPrefs default city if one is set. Otherwise it picks the location city,
     * unless that id is empty or "0". If the lookup finds nothing, it falls back to the first city
     * in sorted order, or null when none is stored. For a checked result, the name is replaced by
     * the LocationPrefs getCityCn value when that value is not empty.
     */
    public static WeatherData getCurrentCity(Context context) {
        WeatherData result = null;
        String id = new WeatherPrefs(context).getDefaultWeather();
        LocationPrefs locationPrefs = new LocationPrefs(context);
        String locationId = locationPrefs.getCityId();
        if (StringUtils.isEmpty(id)) {
            if (!StringUtils.isEmpty(locationId) && !locationId.equals("0")) {
                result = getCity(context, locationId);
            }
        } else {
            result = getCity(context, id);
        }
        if (result == null) {
            List<WeatherData> cities = WeatherStore.getAllCities(context);
            if (cities != null && cities.size() > 0) {
                result = cities.get(0);
            }
        } else {
            if (result.isChecked()) {
                String locationCityCn = locationPrefs.getCityCn();
                if (!StringUtils.isEmpty(locationCityCn)) {
                    result.setCityName(locationCityCn);
                }
            }
        }
        return result;
    }

    /**
     * Returns the stored city or null. A checked city's name is replaced by the LocationPrefs
     * getCityCn value even when that value is empty. The change is made on the loaded object, and
     * this method does not save it.
     */
    public static WeatherData getCity(Context context, String id) {
        WeatherData result = null;
        Map<String, WeatherData> cityMap = loadCityMap(context);
        if (cityMap != null && cityMap.containsKey(id)) {
            result = cityMap.get(id);
            if (result != null) {
                if (result.isChecked()) {
                    String locationCityCn = new LocationPrefs(context).getCityCn();
                    result.setCityName(locationCityCn);
                }
            }
        }
        return result;
    }

    /**
     * Loads and sorts the cities as getAllCities does, then returns the entry at index, or null
     * when index is not below the count. With three cities, index 3 gives null.
     */
    public static WeatherData getCityAt(Context context, int index) {
        WeatherData result = null;
        Map<String, WeatherData> cityMap = loadCityMap(context);
        List<WeatherData> cities = new ArrayList<WeatherData>();
        if (cityMap != null && cityMap.size() > 0) {
            cities = new ArrayList<WeatherData>(cityMap.values());
            OrderStore.sortByOrder(context, cities);
        }
        if (cities.size() > index) {
            result = cities.get(index);
        }
        return result;
    }

    /**
     * True only when the id is a key with a non-null value.
     */
    public static boolean hasCity(Context context, String id) {
        boolean result = false;
        Map<String, WeatherData> cityMap = loadCityMap(context);
        if (cityMap != null && cityMap.containsKey(id)) {
            WeatherData source = cityMap.get(id);
            if (source != null) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Nine or more stored cities count as full.
     */
    public static boolean isFull(Context context) {
        return loadCityMap(context).size() >= 9;
    }

    /**
     * Never returns null: a missing or empty stored string, or one that parses to null, yields a
     * new empty HashMap. Each call parses the stored JSON afresh, so each caller gets its own
     * objects.
     */
    public static Map<String, WeatherData> loadCityMap(Context context) {
        Map<String, WeatherData> result = null;
        WeatherPrefs weatherPrefs = new WeatherPrefs(context);
        String json = weatherPrefs.getLocalWeatherData();
        if (!StringUtils.isEmpty(json)) {
            Gson gson = new GsonBuilder()
                    .enableComplexMapKeySerialization()
                    .disableHtmlEscaping().create();
            // The TypeToken keeps the generic key and value types so that Gson rebuilds
            // WeatherData values.
            result = gson.fromJson(json, new TypeToken<Map<String, WeatherData>>() {
            }.getType());
        }
        if (result == null) {
            result = new HashMap<String, WeatherData>();
        }
        return result;
    }

    /**
     * Replaces the whole stored JSON with this map, using the same Gson settings that loadCityMap
     * reads with.
     */
    private static void saveCityMap(Context context, Map<String, WeatherData> cities) {
        Gson gson = new GsonBuilder().enableComplexMapKeySerialization()
                .disableHtmlEscaping().create();
        String json = gson.toJson(cities);
        WeatherPrefs weatherPrefs = new WeatherPrefs(context);
        weatherPrefs.setLocalWeatherData(json);
    }

    /**
     * Refreshes every stored city in one request. When there was at least one city, it records the
     * current time and schedules the update alarm; when there were none, it saves 0 and cancels
     * the alarm. The time is recorded even when the fetch returned null. The closing write of
     * mainLastUpdateTime is the value isUpdateDue compares against.
     */
    public static void refreshAll(Context context) {
        List<String> refreshedCityIds = new ArrayList<String>();
        List<String> refreshedCityNames = new ArrayList<String>();
        Map<String, WeatherData> cityMap = loadCityMap(context);
        List<WeatherData> cities = new ArrayList<WeatherData>(cityMap.values());
        if (cities.size() > 0) {
            Iterator<WeatherData> iterator = cities.iterator();
            while (iterator.hasNext()) {
                WeatherData city = iterator.next();
                String cityName = city.getCityName();
                refreshedCityIds.add(city.getCityId());
                refreshedCityNames.add(cityName);
            }
            if (refreshedCityIds.size() > 0) {
                updateWeather(context, refreshedCityIds, System.currentTimeMillis());
            }
        }
        if (refreshedCityIds.size() > 0) {
            WeatherUpdateAlarm.saveUpdateTime(context, System.currentTimeMillis());
            WeatherUpdateAlarm.scheduleUpdateAlarm(context);
        } else {
            WeatherUpdateAlarm.saveUpdateTime(context, 0L);
            WeatherUpdateAlarm.cancelUpdateAlarm(context);
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("localWeatherSetting", Context.MODE_PRIVATE).edit();
        editor.putLong("mainLastUpdateTime", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Returns null when there is no network. It also returns null for an empty list, after
     * clearing every key in localWeatherSetting including mainLastUpdateTime. It returns null as
     * well when the first id is null or empty, or when the fetch or merge fails. Otherwise it
     * returns the last city fetched.
     */
    public static WeatherData updateWeather(Context context, List<String> cityIds, Long updateTimeMillis) {
        if (!NetworkUtils.isNetworkAvailable(context)) return null;
        if (cityIds == null || cityIds.size() <= 0) {
            SharedPreferences preference = context.getSharedPreferences("localWeatherSetting", Context.MODE_PRIVATE);
            preference.edit().clear().apply();
            return null;
        }
        if (cityIds.get(0) == null || cityIds.get(0).equals("")) return null;
        List<WeatherData> list = fetchWeather(context, cityIds);
        if (list == null) {
            return null;
        }
        WeatherUpdateAlarm.isNeverUpdated(context);
        WeatherData result = null;
        if (list != null) {
            try {
                Map<String, WeatherData> cities = loadCityMap(context);
                for (int i = 0; i < list.size(); i++) {
                    WeatherData city = list.get(i);
                    result = city;
                    if (city != null && !StringUtils.isEmpty(city.getCityId())) {
                        if (cities == null) {
                            cities = new HashMap<String, WeatherData>();
                        }
                        // A city already stored keeps its stored id, name and timestamp, so the
                        // fetched name does not replace the one kept locally. A new city gets the
                        // given timestamp, when one is passed, and the next sort order, so it
                        // lists after all existing cities.
                        if (cities.containsKey(city.getCityId())) {
                            WeatherData existingCity = cities.get(city.getCityId());
                            city.setCityId(existingCity.getCityId());
                            city.setCityName(existingCity.getCityName());
                            city.setTimestamp(existingCity.getTimestamp());
                        } else {
                            if (updateTimeMillis != null) {
                                city.setTimestamp(updateTimeMillis);
                            }
                            if (!cities.containsKey(city.getCityId())) {
                                long order = OrderStore.nextOrder(context);
                                OrderStore.setOrder(context, city.getCityId(), order);
                            }
                        }
                        cities.put(city.getCityId(), city);
                        if (city != null) {
                            // Appends the id and a comma to the id list when the list is empty or
                            // its text does not contain the id, so adding 303 to "101," gives
                            // "101,303,".
                            WeatherPrefs weatherPrefs = new WeatherPrefs(context);
                            String cityList = weatherPrefs.getAllCityIdExceptLocation();
                            if (StringUtils.isEmpty(cityList) || !cityList.contains(city.getCityId())) {
                                cityList = (cityList == null ? "" : cityList) + city.getCityId();
                                cityList += ",";
                                weatherPrefs.setAllCityIdExceptLocation(cityList);
                            }
                        }
                    }
                }
                // The map is saved once, after all cities are merged, so it is stored before any
                // receiver is notified.
                saveCityMap(context, cities);
                Intent intent = new Intent("com.rallevel.calendar.weather.action.weather.update");
                if (cityIds != null && cityIds.size() > 0) {
                    intent.putExtra("cityid", cityIds.get(0));
                }
                // The first broadcast is implicit. The second sends the same intent, carrying the
                // first requested id as cityid, explicitly to the widget receiver component.
                context.sendBroadcast(intent);
                intent.setComponent(new ComponentName(context, "com.rallevel.calendar.receiver.WidgetReceiver"));
                context.sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return result;
    }


    /**
     * Works like refreshAll but for the city at the sorted index. An index with no city saves 0 as
     * the update time and cancels the alarm. Unlike refreshAll, it leaves mainLastUpdateTime
     * unchanged.
     */
    public static void refreshCityAt(Context context, int index) {
        List<String> refreshedCityIds = new ArrayList<String>();
        List<String> refreshedCityNames = new ArrayList<String>();
        WeatherData city = getCityAt(context, index);
        if (city != null) {
            refreshedCityIds.add(city.getCityId());
            refreshedCityNames.add(city.getCityName());
            if (refreshedCityIds.size() > 0) {
                updateWeather(context, refreshedCityIds, System.currentTimeMillis());
            }
        }
        if (refreshedCityIds.size() > 0) {
            WeatherUpdateAlarm.saveUpdateTime(context, System.currentTimeMillis());
            WeatherUpdateAlarm.scheduleUpdateAlarm(context);
        } else {
            WeatherUpdateAlarm.saveUpdateTime(context, 0L);
            WeatherUpdateAlarm.cancelUpdateAlarm(context);
        }
    }

    /**
     * Returns false only for a null city. A new city gets the current time and the next sort
     * order. An existing one keeps its stored id, name and timestamp while its other fields come
     * from the passed object. The map is saved before the id list is extended, using the same rule
     * as updateWeather.
     */
    public boolean addCity(WeatherData city) {
        boolean result = false;
        if (city != null) {
            Map<String, WeatherData> cities = loadCityMap(context);
            if (cities == null) {
                cities = new HashMap<String, WeatherData>();
            }
            if (cities.containsKey(city.getCityId())) {
                WeatherData existingCity = cities.get(city.getCityId());
                city.setCityId(existingCity.getCityId());
                city.setCityName(existingCity.getCityName());
                city.setTimestamp(existingCity.getTimestamp());
            } else {
                city.setTimestamp(System.currentTimeMillis());
                long order = OrderStore.nextOrder(context);
                OrderStore.setOrder(context, city.getCityId(), order);
            }
            cities.put(city.getCityId(), city);
            saveCityMap(context, cities);
            WeatherPrefs weatherPrefs = new WeatherPrefs(context);
            String cityList = weatherPrefs.getAllCityIdExceptLocation();
            if (StringUtils.isEmpty(cityList) || !cityList.contains(city.getCityId())) {
                cityList = (cityList == null ? "" : cityList) + city.getCityId();
                cityList += ",";
                weatherPrefs.setAllCityIdExceptLocation(cityList);
            }
            result = true;
        }
        return result;
    }
}
