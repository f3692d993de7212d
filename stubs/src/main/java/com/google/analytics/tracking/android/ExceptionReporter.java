// Stand-in for Google Analytics v3's ExceptionReporter: records an uncaught exception as a hit, then hands it on.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private final EasyTracker mTracker;
    private final Thread.UncaughtExceptionHandler mOriginal;
    private ExceptionParser mParser;

    public ExceptionReporter(EasyTracker tracker, Thread.UncaughtExceptionHandler original) {
        mTracker = tracker;
        mOriginal = original;
    }

    public void setExceptionParser(ExceptionParser parser) {
        mParser = parser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable t) {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("&t", "exception");
        hit.put("&exd", mParser != null ? mParser.getDescription(thread.getName(), t) : t.toString());
        hit.put("&exf", "1");
        // The hit goes only to the stub tracker's list; the real reporter dispatches it before
        // passing the exception on.
        mTracker.send(hit);
        if (mOriginal != null) {
            mOriginal.uncaughtException(thread, t);
        }
    }
}
