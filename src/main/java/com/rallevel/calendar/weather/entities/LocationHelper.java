/*
 * Requests one position fix, resolves it to a weather city id, saves the result in LocationPrefs
 * and reports to the caller's Handler. startLocation configures and starts a LocationClient. Its
 * callback stops the client, rejects unusable fixes and fills the address fields, then moves to a
 * worker thread that looks the id up in the local CityLookup first and in a remote service second.
 * The outcome arrives as a Message: what 1 when a new city id was stored, 3 when it equals the
 * stored one, and 2 for failures after a fix arrives. The fields are written on the callback
 * thread and then read and changed on the worker thread, so overlapping calls would share them.
 */
package com.rallevel.calendar.weather.entities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.rallevel.calendar.weather.db.CityLookup;
import com.rallevel.calendar.weather.location.LocationPrefs;
import com.rallevel.calendar.weather.location.WeatherPrefs;
import com.rallevel.calendar.weather.util.HttpRequester;
import com.rallevel.calendar.weather.util.StringUtils;

import java.util.List;

import org.json.JSONObject;

public class LocationHelper {
    /**
     * Replaced on every startLocation call. The callback reads this field when it fires, so it
     * stops the most recently created client.
     */
    public LocationClient locationClient = null;
    private String city;
    String district;
    private String province;
    private String cityId;
    private String cityLabel;
    private float latitude;
    private float longitude;
    /**
     * Keeps the city name as the location service returned it, because city loses its suffix on
     * the worker thread. This unstripped name is what the local lookup receives and what is saved
     * as city.
     */
    private String cityBackup;
    private String poiName;
    private String street;

    @SuppressWarnings("unused")
    private boolean located;
    /**
     * Receives every result message. Messages are sent from both the location callback and the
     * worker thread, and delivery happens on the looper this handler belongs to.
     */
    private final Handler handler;

    public LocationHelper(Context context, Handler handler) {
        this.handler = handler;
    }

    public void startLocation(Context context) {
        try {
            locationClient = new LocationClient(context.getApplicationContext());
            locationClient.registerLocationListener(new BDAbstractLocationListener() {

                @Override
                public void onReceiveLocation(BDLocation location) {
                    // Stopping after the first callback makes each startLocation call produce a
                    // single result, even though GPS notifications are enabled below.
                    LocationClient client = locationClient;
                    if (client != null) {
                        client.stop();
                    }

                    if (location != null) {
                        latitude = (float) location.getLatitude();
                        longitude = (float) location.getLongitude();

                        String lon = String.valueOf(latitude);
                        // Sends message 2 and returns if both coordinates are 0 or the latitude
                        // prints with an exponent.
                        if (!StringUtils.isEmpty(lon) && lon.contains("E") || latitude == 0 && longitude == 0) {
                            Message msg = new Message();
                            msg.what = 2;
                            handler.sendMessage(msg);
                            return;
                        }
                        located = true;

                        district = location.getDistrict();
                        city = cityBackup = location.getCity();
                        province = location.getProvince();
                        street = location.getStreet();
                        // The POI region name is preferred. The first entry of the POI list is
                        // used only when no region name was found.
                        if (location.getPoiRegion() != null) {
                            poiName = location.getPoiRegion().getName();
                        }
                        List<Poi> poiList = location.getPoiList();

                        if (StringUtils.isEmpty(poiName) && (poiList != null && poiList.size() > 0)) {
                            poiName = poiList.get(0).getName();
                        }

                        // 如果获取不到城市，设置成区域
                        if (StringUtils.isEmpty(city) && !StringUtils.isEmpty(district)) {
                            city = district;
                            cityBackup = district;
                        }
                        // Without both a city and a province message 2 is sent.
                        if (StringUtils.isEmpty(city) || StringUtils.isEmpty(province)) {
                            Message msg = new Message();
                            msg.what = 2;
                            handler.sendMessage(msg);
                            return;
                        }
                        // The database lookup and the network request run off the callback thread.
                        // Any exception inside ends in message 2.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                try {

                                    // Strips the province and city suffix characters. The stripped
                                    // province and city go to the remote request, and the stripped
                                    // province is the one saved; cityBackup stays unstripped for
                                    // the local lookup.
                                    if (province != null && province.contains("省")) {
                                        province = province.replace("省", "");
                                    }
                                    if (province != null && province.contains("市")) {
                                        province = province.replace("市", "");
                                    }
                                    if (city != null && city.contains("市")) {
                                        city = city.replace("市", "");
                                    }

                                    // 本地查找cityId
                                    CityLookup cityLookup = new CityLookup();
                                    // Only the key of the first matching record is used. An empty
                                    // or null list leaves cityId as it was, and an empty id then
                                    // falls through to the remote lookup.
                                    List<TextRecord> textRecord = cityLookup.queryCity(context, province, cityBackup, district);
                                    if (textRecord != null && textRecord.size() > 0) {
                                        cityId = textRecord.get(0).getKey();
                                    }

                                    if (StringUtils.isEmpty(cityId)) {

                                        // Reached only when the local lookup gave no id. A
                                        // response whose msg is not OK leaves cityId empty, which
                                        // leads to message 2.
                                        String result = HttpRequester.getText("https://weather.service.example/maya_https/weather/getMoJiCityId?district=" + district + "&city=" + city + "&province=" + province);
                                        if (result != null) {
                                            JSONObject subjsonObject = new JSONObject(result.toString());
                                            String msg = subjsonObject.optString("msg");
                                            if ("OK".equals(msg)) {
                                                JSONObject data = subjsonObject.getJSONObject("data");
                                                // A missing cityId yields "", so the emptiness check
                                                // below sends message 2. The name read here is
                                                // replaced by the label built below whenever an id
                                                // was found.
                                                cityId = data.optString("cityId", "");
                                                cityLabel = data.optString("name", null);
                                            }
                                        }
                                    }
                                    // The label is the district, or the city when there is no
                                    // district, followed by the POI name, or by the street when no
                                    // POI name is known. For district "A" and POI "B" the label is
                                    // "AB".
                                    if (!StringUtils.isEmpty(cityId)) {
                                        if (!StringUtils.isEmpty(district)) {
                                            cityLabel = district;
                                        } else {
                                            cityLabel = city;
                                        }
                                        if (!StringUtils.isEmpty(poiName)) {
                                            cityLabel = cityLabel + poiName;
                                        } else if (!StringUtils.isEmpty(street)) {
                                            cityLabel = cityLabel + street;
                                        }

                                        // 按当前定位城市显示天气
                                        LocationPrefs lPrefs = new LocationPrefs(context);
                                        // When the id matches the saved one, the stored fields are
                                        // refreshed and message 3 is sent. That message has no
                                        // hasLocation or oldCity keys, and the default weather
                                        // city is not changed. Because getCityId returns "0" when
                                        // nothing is stored, the first successful fix normally
                                        // takes the other path.
                                        if (lPrefs.getCityId().equals(cityId)) {
                                            // 显示首页当前定位
                                            lPrefs.setCityId(cityId);
                                            lPrefs.setCityCn(cityLabel);
                                            lPrefs.setCity(cityBackup);
                                            lPrefs.setDistrict(district);
                                            lPrefs.setProvince(province);
                                            lPrefs.setLatitude(latitude);
                                            lPrefs.setLongitude(longitude);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("cityid", cityId);
                                            bundle.putString("city", cityLabel);
                                            bundle.putBoolean("isLocation", true);
                                            Message msg = new Message();
                                            msg.setData(bundle);
                                            msg.what = 3;
                                            handler.sendMessage(msg);
                                            return;
                                        }

                                        // Read before setCityId below overwrites it, so the
                                        // message can report the previous id.
                                        String oldCityId = lPrefs.getCityId();

                                        Bundle bundle = new Bundle();
                                        // 本地没有城市
                                        if (!lPrefs.getCityId().equals("0")) {
                                            bundle.putBoolean("hasLocation", true);
                                        } else {
                                            bundle.putBoolean("hasLocation", false);
                                        }

                                        // 默认城市是上次的定位城市
                                        WeatherPrefs wPrefs = new WeatherPrefs(context);

                                        String defaultCity = wPrefs.getDefaultWeather();

                                        // When the default weather city was the previous location
                                        // city, it moves to the new id. A default chosen any other
                                        // way is left alone.
                                        if (!StringUtils.isEmpty(defaultCity) && defaultCity.equals(oldCityId)) {
                                            wPrefs.setDefaultWeather(cityId);
                                        }

                                        lPrefs.setCityId(cityId);
                                        lPrefs.setCityCn(cityLabel);
                                        lPrefs.setLatitude(latitude);
                                        lPrefs.setLongitude(longitude);
                                        lPrefs.setCity(cityBackup);
                                        lPrefs.setDistrict(district);
                                        lPrefs.setProvince(province);
                                        Message msg = Message.obtain();
                                        bundle.putString("cityid", cityId);
                                        bundle.putString("oldCity", oldCityId);
                                        bundle.putString("city", cityLabel);
                                        bundle.putBoolean("isLocation", true);
                                        msg.setData(bundle);
                                        // Message 1 carries cityid, oldCity, city, hasLocation and
                                        // isLocation.
                                        msg.what = 1;
                                        handler.sendMessage(msg);
                                    } else {
                                        Message msg = new Message();
                                        msg.what = 2;
                                        handler.sendMessage(msg);
                                    }
                                } catch (Exception e) {
                                    Message msg = new Message();
                                    msg.what = 2;
                                    handler.sendMessage(msg);
                                }
                            }
                        }).start();

                    } else {
                        // A null fix also reports message 2, and located is set even though no
                        // position was obtained.
                        Message msg = new Message();
                        msg.what = 2;
                        handler.sendMessage(msg);
                        located = true;
                    }

                }
            });
            LocationClientOption option = new LocationClientOption();
            // 设置定位模式
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setCoorType("bd09mc");
            // 设置是否需要地址信息
            option.setIsNeedAddress(true);
            // 设置是否需要返回方向
            option.setNeedDeviceDirect(true);
            // 设置是否打开Gps
            option.setOpenGps(true);
            // 设置是否当GPS有效时按照1S1次频率输出GPS结果
            option.setLocationNotify(true);
            // The POI list and location description are requested so that the callback can fill
            // poiName from getPoiList.
            option.setIsNeedLocationPoiList(true);
            option.setIsNeedLocationDescribe(true);
            locationClient.setLocOption(option);
            // Starts the request. Results arrive only through the listener registered above.
            locationClient.start();

        } catch (Exception e) {
            // A failure during setup is only printed, so the handler then receives no message at
            // all.
            e.printStackTrace();
        }

    }

}
