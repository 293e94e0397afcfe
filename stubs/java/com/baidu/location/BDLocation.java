/* Stand-in for the Baidu location SDK's com.baidu.location.BDLocation: one reported location, built from
 * the location.* system properties (see LocationClient). */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

public class BDLocation {
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    private int locType = TypeCriteriaException;
    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private String province;
    private String city;
    private String district;
    private String street;
    private PoiRegion poiRegion;
    private final List<Poi> poiList = new ArrayList<>();

    static BDLocation fromSettings() {
        BDLocation l = new BDLocation();
        String lat = System.getProperty("location.latitude");
        String lon = System.getProperty("location.longitude");
        if (lat == null || lon == null) {
            return l;
        }
        // Every fix taken from the properties is reported as a network location (161); the SDK
        // also reports other types, such as a GPS fix (61).
        l.locType = TypeNetWorkLocation;
        l.latitude = Double.parseDouble(lat);
        l.longitude = Double.parseDouble(lon);
        l.province = System.getProperty("location.province");
        l.city = System.getProperty("location.city");
        l.district = System.getProperty("location.district");
        l.street = System.getProperty("location.street");
        String poi = System.getProperty("location.poi");
        if (poi != null) {
            l.poiRegion = new PoiRegion(poi);
            l.poiList.add(new Poi(poi));
        }
        return l;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public PoiRegion getPoiRegion() {
        return poiRegion;
    }

    public List<Poi> getPoiList() {
        return poiList;
    }
}
