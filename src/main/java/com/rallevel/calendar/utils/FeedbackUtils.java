package com.rallevel.calendar.utils;

import android.content.Context;

import com.rallevel.calendar.weather.util.HttpRequester;
import com.rallevel.calendar.weather.util.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feedback server calls: the feedback screen's tip text, fetched when MainTab starts with a
 * network and kept in the "feedback_preference" file for FeedBackActivity, and the submission.
 */
public class FeedbackUtils {

    static final String CONFIG_URL = "https://www.service.example/ddn_app/feedbackConfig";
    static final String SUBMIT_URL = "https://www.service.example/ddn_app/feedback";

    private static Map<String, String> baseParams(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("aidx", "43_");
        params.put("source", String.valueOf(AppUtils.getBaiduChannel(context)));
        params.put("apkname", context.getPackageName());
        params.put("currentversion", String.valueOf(AppUtils.getVersionCode(context)));
        return params;
    }

    /**
     * POSTs the form aidx, source, apkname, currentversion and stores the reply's "tip"; a failed
     * request keeps the tip stored before.
     */
    public static void fetchFeedbackConfig(Context context) {
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = HttpRequester.postForm(CONFIG_URL, baseParams(app));
                    if (!StringUtils.isEmpty(response)) {
                        String tip = new JSONObject(response).optString("tip");
                        app.getSharedPreferences("feedback_preference", Context.MODE_PRIVATE)
                                .edit().putString("tip", tip).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static String getTip(Context context) {
        return context.getSharedPreferences("feedback_preference", Context.MODE_PRIVATE).getString("tip", "");
    }

    /**
     * POSTs the base form plus content and contact; true when the reply has "status": 1.
     */
    public static boolean submitFeedback(Context context, String content, String contact) throws IOException, JSONException {
        Map<String, String> params = baseParams(context);
        params.put("content", content);
        params.put("contact", contact);
        String response = HttpRequester.postForm(SUBMIT_URL, params);
        return !StringUtils.isEmpty(response) && new JSONObject(response).optInt("status") == 1;
    }
}
