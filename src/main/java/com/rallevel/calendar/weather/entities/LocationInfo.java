package com.rallevel.calendar.weather.entities;

/**
 * One row of the city manager grid. The fields carry the row's texts as the adapter fills them:
 * cityName holds the city id, orderIndex the weather icon drawable (-1 hides it), rank the AQI
 * (negative hides the badge), enabled marks the located city.
 */
public class LocationInfo {
    private String province;
    private String city;
    private String district;
    private String street;
    private String cityName;
    private String poiName;
    private long timestamp;
    private int orderIndex = -1;
    private int rank = -1;
    private boolean enabled;

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
