// Stand-in for Google Analytics v3's GoogleAnalytics: holds the dry-run / opt-out flags and the Logger.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private final Logger mLogger = new Logger();
    private boolean mDryRun;
    private boolean mAppOptOut;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /**
     * The flag is stored but read nowhere here; in the real library, dry run stops hits from being
     * sent.
     */
    public void setDryRun(boolean dryRun) {
        mDryRun = dryRun;
    }

    public void setAppOptOut(boolean optOut) {
        mAppOptOut = optOut;
    }

    boolean isAppOptOut() {
        return mAppOptOut;
    }

    public Logger getLogger() {
        return mLogger;
    }
}
