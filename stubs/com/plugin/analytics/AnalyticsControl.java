/*
 * Stand-in for the maker's analytics plugin (com.plugin.analytics, not served here): each call
 * logs its event under the tag "AnalyticsControl" instead of sending it.
 */
package com.plugin.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

public class AnalyticsControl {

    private static final String TAG = "AnalyticsControl";

    public static void init(Context context, String thinkingKey, String channel) {
        Log.i(TAG, "init " + thinkingKey + " " + channel);
    }

    public static void sendEvent(String name, String value) {
        Log.i(TAG, name + " " + value);
    }

    public static void sendThinkingDataEvent(String name, Bundle bundle) {
        Log.i(TAG, name + " " + bundle);
    }

    public static void setUserProperties(Context context, JSONObject properties) {
        Log.i(TAG, "user_properties " + properties);
    }

    public static void sendAdRevenueEvent(String name, String adType, String value) {
        Log.i(TAG, name + " " + value);
    }
}
