package com.rallevel.calendar.config;

/** The splash / recommended-app entry the doWhat service returns. */
public class AppConfig {

    /** 0 open redirectUrl, 1 download apkUrl, 3 open apkName in the market. */
    public int operationType;
    /** Chance in 1000 that the splash starts the download by itself. */
    public int autoRate;
    public String apkName;
    public String title;
    public String imgUrl;
    public String apkUrl;
    /** Events to report ("dis", "cli", "down"). */
    public String events = "";
    public String eventUrl;
    public String redirectUrl;
}
