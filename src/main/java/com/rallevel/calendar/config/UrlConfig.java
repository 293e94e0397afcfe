/*
 * Central service URLs. BASE_URL is taken from getMemberUrl when the class initializes and
 * prefixes both holiday query endpoints. Several getters return addresses ending in '?', so
 * callers append query parameters directly.
 */
package com.rallevel.calendar.config;

public class UrlConfig {

    /**
     * Declared before the endpoints that concatenate it, so it is already set when they are built.
     */
    public final static String BASE_URL = getMemberUrl();

    public final static String HOLIDAYS_URL = BASE_URL + "/auth/api/queryHolidays";
    public final static String HOLIDAY_DESC_URL = BASE_URL + "/auth/api/queryHolidayDesc";

    public static String getPrivacyUrl() {
        return "https://www.service.example/appchanneldata/app_privacy?";
    }

    public static String getPersonalInfoCollectUrl() {
        return "https://www.service.example/appchanneldata/Personalinfo-collect?";
    }

    public static String getPartnersInfoUrl() {
        return "https://www.service.example/appchanneldata/partners_info_noAD?";
    }

    public static String getMemberUrl() {
        return "https://member.service.example";
    }

    public static String getXingzuoUrl() {
        return "https://weather.service.example/calendar/xingzuo/getXzData?";
    }

}
