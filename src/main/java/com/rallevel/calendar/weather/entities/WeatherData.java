/*
 * Top-level Gson-mapped, Serializable record of one city's weather. It combines current
 * conditions, daily forecasts, hourly forecasts, "limit" entries and alerts with the city's name
 * and id. The nested WeatherAlert, HourlyForecast and LifeLimit classes model the items of their
 * JSON arrays. The lists start empty, so a missing key yields an empty list, while
 * currentConditions starts null. The getters hand out the stored objects themselves, so callers
 * share and can change this object's state.
 */
package com.rallevel.calendar.weather.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class WeatherData implements Serializable {
  /**
   * Fixed version id for Java serialization; changing it breaks reading instances serialized under
   * the old id.
   */
  private static final long serialVersionUID = -2806664543770279559L;

  @SerializedName("current_conditions")
  private CurrentConditions currentConditions = null;

  @SerializedName("forecast_conditions")
  private ArrayList<ForecastCondition> forecastConditions = new ArrayList<ForecastCondition>(4);

  @SerializedName("city_name")
  private String cityName = "";

  @SerializedName("hourly")
  private ArrayList<HourlyForecast> hourly = new ArrayList<HourlyForecast>();

  @SerializedName("cityid")
  private String cityId;

  @SerializedName("limit")
  private ArrayList<LifeLimit> limits = new ArrayList<>();

  @SerializedName("alert")
  private ArrayList<WeatherAlert> alerts = new ArrayList<WeatherAlert>();

  private long timestamp;
  /**
   * checked is a boxed Boolean that starts false. After setChecked(null), isChecked returns null,
   * and unboxing that result throws NullPointerException.
   */
  private Boolean checked = false;


  public long getTimestamp() {
    return timestamp;
  }

  /**
   * The stored lists are returned directly, not copied.
   */
  public ArrayList<WeatherAlert> getAlerts() {
    return alerts;
  }

  public String getCityName() {
    return cityName;
  }

  public String getCityId() {
    return cityId;
  }

  public ArrayList<HourlyForecast> getHourly()
  {
    return this.hourly;
  }

  public ArrayList<LifeLimit> getLimits() {
    return limits;
  }

  public CurrentConditions getCurrentConditions()
  {
    return this.currentConditions;
  }

  public ArrayList<ForecastCondition> getForecastConditions()
  {
    return this.forecastConditions;
  }

  public Boolean isChecked() { return this.checked; }

  public void setChecked(Boolean isChecked) { this.checked = isChecked; }

  public void setReservedA(long reservedA){}

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public void setCityName(String cityName) {
    this.cityName = cityName;
  }

  public void setCityId(String cityId) {
    this.cityId = cityId;
  }

  public void setCurrentConditions(CurrentConditions condition)
  {
    this.currentConditions = condition;
  }

  /**
   * One item of the "alert" array. All five strings are null until parsed or set, and pubTime
   * comes from the JSON key "pub_time".
   */
  public static class WeatherAlert implements Serializable
  {
    @SerializedName("level")
    private String level;

    @SerializedName("content")
    private String content;

    @SerializedName("name")
    private String name;

    @SerializedName("pub_time")
    private String pubTime;

    @SerializedName("type")
    private String type;

    public void setInfoId(String infoId){}

    public void setTitle(String title){}

    public String getContent()
    {
      return this.content;
    }

    public String getLevel()
    {
      return this.level;
    }

    public String getName()
    {
      return this.name;
    }

    public String getPubTime()
    {
      return this.pubTime;
    }

    public String getType()
    {
      return this.type;
    }

    public void setContent(String content)
    {
      this.content = content;
    }

    public void setLevel(String level)
    {
      this.level = level;
    }

    public void setName(String name)
    {
      this.name = name;
    }

    public void setPubTime(String pubTime)
    {
      this.pubTime = pubTime;
    }

    public void setType(String type)
    {
      this.type = type;
    }
  }

  /**
   * 逐小时预报
   */
  public static class HourlyForecast implements Serializable
  {
    /**
     * The day and night icons are stored separately, and nothing here chooses between them.
     */
    @SerializedName("hour")
    private String hour = null;

    @SerializedName("iconDay")
    private String iconDay = null;

    @SerializedName("iconNight")
    private String iconNight = null;

    @SerializedName("temp")
    private String temp = null;

    public HourlyForecast() {}

    public void setCondition(String condition){}

    public void setHumidity(String humidity){}

    public void setPressure(String pressure){}

    public void setRealFeel(String realFeel){}

    public void setUvi(String uvi){}

    public void setWindDir(String windDir){}

    public void setWindSpeed(String windSpeed){}

    public String getHour()
    {
      return this.hour;
    }

    public String getIconDay()
    {
      return this.iconDay;
    }

    public String getIconNight()
    {
      return this.iconNight;
    }

    public String getTemp()
    {
      return this.temp;
    }

    public void setHour(String hour)
    {
      this.hour = hour;
    }

    public void setIconDay(String iconDay)
    {
      this.iconDay = iconDay;
    }

    public void setIconNight(String iconNight)
    {
      this.iconNight = iconNight;
    }

    public void setTemp(String temp)
    {
      this.temp = temp;
    }
  }


  /**
   * One item of the "limit" array, holding a date and a prompt as strings that start null.
   */
  public static class LifeLimit implements Serializable
  {
    @SerializedName("date")
    private String date = null;

    @SerializedName("prompt")
    private String prompt = null;

    public LifeLimit() {
    }

    public String getDate() {
      return this.date;
    }

    public String getPrompt() {
      return this.prompt;
    }

    public void setDate(String date) {
      this.date = date;
    }

    public void setPrompt(String prompt) {
      this.prompt = prompt;
    }
  }
}
