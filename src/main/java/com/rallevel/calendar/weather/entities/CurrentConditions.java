/*
 * Gson-mapped, Serializable holder for one set of current weather readings, air-quality values and
 * a list of life indexes. Each field is bound to a JSON key by its @SerializedName, and every
 * reading is kept as a string with no parsing or unit handling. Gson fills the fields when
 * parsing, or callers fill them through the setters, and consumers read them back through the
 * getters. When built through the default constructor, the basic text readings start as empty
 * strings, updateTime starts as "0", and the air-quality fields and icon start as null.
 */
package com.rallevel.calendar.weather.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Current Conditions
 */
public class CurrentConditions implements Serializable {
  /**
   * Fixed version id for Java serialization; changing it makes instances serialized under the old
   * id fail to deserialize with InvalidClassException.
   */
  private static final long serialVersionUID = -3442929324710897346L;

  /**
   * The annotation string, not the field name, decides which JSON key is read: "winddirect" fills
   * windDirect. Renaming a field leaves parsing unchanged, but editing the annotation changes the
   * key.
   */
  @SerializedName("weather")
  private String weather = "";
  @SerializedName("temp")
  private String temp = "";
  @SerializedName("humidity")
  private String humidity = "";
  @SerializedName("pressure")
  private String pressure = "";
  @SerializedName("winddirect")
  private String windDirect = "";
  @SerializedName("windpower")
  private String windPower = "";
  @SerializedName("update_time")
  private String updateTime = "0";
  @SerializedName("realFeel")
  private String realFeel = "";

  /**
   * The 4 is only an initial capacity, not a limit. When the JSON carries an "index" array, the
   * parsed list is stored in this field in place of this one.
   */
  @SerializedName("index")
  private ArrayList<LifeIndex> indexes = new ArrayList<LifeIndex>(4);

  /**
   * These fields have no initializer, so they stay null until a setter runs or the JSON supplies
   * the key; callers must allow for null here, unlike the empty-string fields above.
   */
  @SerializedName("value")
  private String value;
  @SerializedName("pm10")
  private String pm10;
  /**
   * The JSON key "pm2_5" feeds the field pm25.
   */
  @SerializedName("pm2_5")
  private String pm25;
  @SerializedName("so2")
  private String so2;
  @SerializedName("no2")
  private String no2;
  @SerializedName("co")
  private String co;
  @SerializedName("o3")
  private String o3;
  @SerializedName("pubtime")
  private String pubTime;

  @SerializedName("icon")
  private String icon;

  public String getCo() {
    return co;
  }

  public String getWeather() {
    return weather;
  }

  public String getHumidity() {
    return humidity;
  }

  public String getIcon() {
    return icon;
  }

  public String getNo2() {
    return no2;
  }

  public String getO3() {
    return o3;
  }

  public String getPm10() {
    return pm10;
  }

  public String getPm25() {
    return pm25;
  }

  public String getPressure() {
    return pressure;
  }

  public String getPubTime() {
    return pubTime;
  }

  public String getRealFeel() {
    return realFeel;
  }

  public String getSo2() {
    return so2;
  }

  public String getTemp() {
    return temp;
  }

  /**
   * Returns the stored list itself, so changes made by the caller alter this object's list.
   */
  public ArrayList<LifeIndex> getIndexes() {
    return this.indexes;
  }

  public String getUpdateTime() {
    return updateTime;
  }

  public String getValue() {
    return value;
  }

  public String getWindDirect() {
    return windDirect;
  }

  public String getWindPower() {
    return windPower;
  }

  public void setO3(String o3) {
    this.o3 = o3;
  }

  public void setPm10(String pm10) {
    this.pm10 = pm10;
  }

  public void setPm25(String pm25) {
    this.pm25 = pm25;
  }

  public void setPressure(String pressure) {
    this.pressure = pressure;
  }

  public void setPubTime(String pubTime) {
    this.pubTime = pubTime;
  }

  public void setRealFeel(String realFeel) {
    this.realFeel = realFeel;
  }

  public void setSo2(String so2) {
    this.so2 = so2;
  }

  public void setTemp(String temp) {
    this.temp = temp;
  }

  public void setUpdateTime(String updateTime) {
    this.updateTime = updateTime;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public void setWindDirect(String windDirect) {
    this.windDirect = windDirect;
  }

  public void setWindPower(String windPower) {
    this.windPower = windPower;
  }

  public void setWindSpeed(String windSpeed) {
  }

  public void setConditionId(String conditionId) {
  }

  public void setTips(String tips) {
  }

  public void setCo(String co) {
    this.co = co;
  }

  public void setWeather(String weather) {
    this.weather = weather;
  }

  public void setUvi(String uvi) {
  }

  public void setAirCityName(String airCityName) {
  }

  public void setRank(String rank) {
  }

  public void setHasAir(boolean hasAir) {
  }

  public void setHumidity(String humidity) {
    this.humidity = humidity;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }

  public void setNo2(String no2) {
    this.no2 = no2;
  }

  /**
   * One entry of the "index" array, carrying a name, a status and a description as strings, each
   * null until parsed or set.
   */
  public static class LifeIndex implements Serializable {
    @SerializedName("desc")
    private String desc;
    @SerializedName("status")
    private String status;
    @SerializedName("name")
    private String name;

    public String getDesc() {
      return desc;
    }

    public String getName() {
      return name;
    }

    public String getStatus() {
      return status;
    }

    public void setDay(String day) {
    }

    public void setDesc(String desc) {
      this.desc = desc;
    }

    public void setName(String name) {
      this.name = name;
    }

    public void setStatus(String status) {
      this.status = status;
    }
  }
}
