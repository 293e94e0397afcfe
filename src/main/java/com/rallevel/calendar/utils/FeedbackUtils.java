package com.rallevel.calendar.utils;

import android.content.Context;

/**
 * Settings of the feedback screen, fetched when MainTab starts with a network. The feedback
 * screen (FeedBackActivity) and the address of its settings are not in this build, so
 * fetchFeedbackConfig has nothing to fetch.
 */
public class FeedbackUtils {

    public static void fetchFeedbackConfig(Context context) {
    }
}
