/*
 * Wraps the "location" shared preferences that hold the last located city: its id, display name,
 * city, district, province and coordinates. Getters return null, or 0 for coordinates, when a key
 * is absent. The exception is getCityId, whose default "0" callers treat as no location stored.
 * Province is written here but has no getter.
 */
package com.rallevel.calendar.weather.location;

import android.content.Context;
import android.content.SharedPreferences;

public class LocationPrefs {
    private SharedPreferences prefs;

    public LocationPrefs(Context context) {
        // MODE_MULTI_PROCESS makes reads in another process of the app reload the values written
        // here.
        prefs = context.getSharedPreferences("location", Context.MODE_MULTI_PROCESS);
    }

    public void clear() {
        prefs.edit().clear().commit();
    }

    public String getCityCn() {
        return prefs.getString("cityCN", null);
    }

    public String getDistrict() {
        return prefs.getString("district", null);
    }

    public String getCityId() {
        return prefs.getString("cityId", "0");
    }

    public String getCity() {
        return prefs.getString("city", null);
    }

    public float getLatitude() {
        return prefs.getFloat("latitude", 0f);
    }

    public float getLongitude() {
        return prefs.getFloat("longitude", 0f);
    }

    public void setCityCn(String cityCn) {
        prefs.edit().putString("cityCN", cityCn).commit();
    }

    public void setDistrict(String district) {
        // apply returns before the write reaches disk. commit, used for the id, name and
        // coordinates, waits for it.
        prefs.edit().putString("district", district).apply();
    }

    public void setCityId(String cityId) {
        prefs.edit().putString("cityId", cityId).commit();
    }

    public void setCity(String city) {
        prefs.edit().putString("city", city).apply();
    }

    public void setLatitude(float latitude) {
        prefs.edit().putFloat("latitude", latitude).commit();
    }

    public void setLongitude(float longitude) {
        prefs.edit().putFloat("longitude", longitude).commit();
    }

    public void setProvince(String province) {
        prefs.edit().putString("province", province).apply();
    }

}
