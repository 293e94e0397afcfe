/*
 * Gson-mapped, Serializable record of one forecast entry, split into day and night halves. Each
 * half has a condition, an image, a temperature, a wind direction and a wind power, and the entry
 * also holds a date, sunrise, sunset, a value and the day wind speed. Every field is a string that
 * starts null, so any key missing from the JSON leaves its getter returning null, unlike the
 * empty-string defaults in CurrentConditions. The getters and setters read and write the fields
 * directly, with no conversion.
 */
package com.rallevel.calendar.weather.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Forecast Condition
 */
public class ForecastCondition implements Serializable {

  /**
   * Fixed version id for Java serialization; changing it breaks reading instances serialized under
   * the old id.
   */
  private static final long serialVersionUID = 728279195801433743L;

  /**
   * The explicit null matches Java's default. It marks that a missing JSON key yields null here,
   * not an empty string.
   */
  @SerializedName("conditionDay")
  private String conditionDay = null;
  @SerializedName("imgDay")
  private String imgDay = null;
  @SerializedName("tempDay")
  private String tempDay = null;
  /**
   * The JSON keys are "winddirectDay" and "windpowerDay", with lowercase "direct" and "power",
   * while the fields are camel-cased. Only the annotation string decides the key.
   */
  @SerializedName("winddirectDay")
  private String windDirectDay = null;
  @SerializedName("windpowerDay")
  private String windPowerDay = null;
  @SerializedName("conditionNight")
  private String conditionNight = null;
  @SerializedName("imgNight")
  private String imgNight = null;
  @SerializedName("tempNight")
  private String tempNight = null;
  @SerializedName("winddirectNight")
  private String windDirectNight = null;
  @SerializedName("windpowerNight")
  private String windPowerNight = null;
  @SerializedName("date")
  private String date = null;
  @SerializedName("sunrise")
  private String sunrise = null;
  @SerializedName("sunset")
  private String sunset = null;
  @SerializedName("value")
  private String value = null;
  /**
   * Only a day wind speed is stored. Its JSON key is "windspeedDay".
   */
  @SerializedName("windspeedDay")
  private String windSpeedDay = null;

  public String getConditionDay() {
    return conditionDay;
  }

  public String getConditionNight() {
    return conditionNight;
  }

  /**
   * The date is returned as the raw JSON string, and no date parsing happens in this class.
   */
  public String getDate() {
    return date;
  }

  public String getImgDay() {
    return imgDay;
  }

  public String getImgNight() {
    return imgNight;
  }

  public String getSunrise() {
    return sunrise;
  }

  public String getSunset() {
    return sunset;
  }

  public String getTempDay() {
    return tempDay;
  }

  public String getTempNight() {
    return tempNight;
  }

  public String getValue() {
    return value;
  }

  public String getWindDirectDay() {
    return windDirectDay;
  }

  public String getWindDirectNight() {
    return windDirectNight;
  }

  public String getWindPowerDay() {
    return windPowerDay;
  }

  public String getWindPowerNight() {
    return windPowerNight;
  }

  public String getWindSpeedDay() {
    return windSpeedDay;
  }

  public void setConditionDay(String conditionDay) {
    this.conditionDay = conditionDay;
  }

  public void setUpdateTime(String updateTime) {
  }

  public void setMoonPhase(String moonPhase) {
  }

  public void setConditionNight(String conditionNight) {
    this.conditionNight = conditionNight;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public void setImgDay(String imgDay) {
    this.imgDay = imgDay;
  }

  public void setImgNight(String imgNight) {
    this.imgNight = imgNight;
  }

  public void setMoonrise(String moonrise) {
  }

  public void setMoonset(String moonset) {
  }

  public void setWindSpeedNight(String windSpeedNight) {
  }

  public void setSunrise(String sunrise) {
    this.sunrise = sunrise;
  }

  public void setSunset(String sunset) {
    this.sunset = sunset;
  }

  public void setTempDay(String tempDay) {
    this.tempDay = tempDay;
  }

  public void setTempNight(String tempNight) {
    this.tempNight = tempNight;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public void setWindDirectDay(String windDirectDay) {
    this.windDirectDay = windDirectDay;
  }

  public void setWindDirectNight(String windDirectNight) {
    this.windDirectNight = windDirectNight;
  }

  public void setWindPowerDay(String windPowerDay) {
    this.windPowerDay = windPowerDay;
  }

  public void setWindPowerNight(String windPowerNight) {
    this.windPowerNight = windPowerNight;
  }

  public void setWindSpeedDay(String windSpeedDay) {
    this.windSpeedDay = windSpeedDay;
  }

}
