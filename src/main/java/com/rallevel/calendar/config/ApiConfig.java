/*
 * Process-wide API settings: a shared form-encoded media type, static session values that start as
 * null, and the endpoint UpdateChecker posts to.
 */
package com.rallevel.calendar.config;

public class ApiConfig {

    public final static okhttp3.MediaType FORM_MEDIA_TYPE = okhttp3.MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    public static String accessToken = null;
    public static String userId = null;
    public static String deviceId = null;

    public static String getDoWhatUrl() {
        return "https://www.service.example/ddn_app/doWhat";
    }
}
