// Stand-in for Google Analytics v3's Logger: writes to android.util.Log at or above the set level.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Logger {

    public enum LogLevel { VERBOSE, INFO, WARNING, ERROR }

    private static final String TAG = "GAv3";

    private LogLevel mLevel = LogLevel.WARNING;

    public void setLogLevel(LogLevel level) {
        mLevel = level;
    }

    void info(String text) {
        if (mLevel.compareTo(LogLevel.INFO) <= 0) {
            Log.i(TAG, text);
        }
    }
}
