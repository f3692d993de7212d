// Stand-in for Google Analytics v3's EasyTracker: keeps hits in memory and the log, sends nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EasyTracker {

    private static EasyTracker sInstance;

    private final Map<String, String> mParams = new HashMap<String, String>();
    private final List<Map<String, String>> mHits = new ArrayList<Map<String, String>>();
    private final GoogleAnalytics mGa;

    private EasyTracker(Context context) {
        mGa = GoogleAnalytics.getInstance(context);
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EasyTracker(context.getApplicationContext());
        }
        return sInstance;
    }

    public void activityStart(Activity activity) {
        set("&cd", activity.getClass().getName());
        send(MapBuilder.createAppView().build());
    }

    public void activityStop(Activity activity) {
        mGa.getLogger().info("activityStop " + activity.getClass().getName());
    }

    public synchronized void set(String key, String value) {
        if (value == null) {
            mParams.remove(key);
        } else {
            mParams.put(key, value);
        }
    }

    public synchronized void send(Map<String, String> hit) {
        if (mGa.isAppOptOut()) {
            return;
        }
        Map<String, String> all = new HashMap<String, String>(mParams);
        all.putAll(hit);
        // Hits only pile up in this in-memory list and the log; the real EasyTracker dispatches
        // them to Google Analytics.
        mHits.add(all);
        mGa.getLogger().info("hit " + all);
    }

}
