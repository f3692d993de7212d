/*
 * Wraps logcat output so it is written only when AppSetting.IS_IN_DEBUG_MODE is set, keeps a
 * stopwatch for timing, and posts events to a log server through NetUtil.POST when server log mode
 * is on. The stopwatch start is one static field shared by every caller. A second
 * startChornometter before stopChornometter therefore restarts the count.
 */
package ir.ellarix.ghasedak.util;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Logg {
    private static final String TAG = "Ghasedak";
    private static final String LOG_URL_UP = "https://log.service.example/api/v1/log";
    private static final String LOG_URL_LOCAL = "https://log-dev.example/api/v1/log";

    /**
     * Zero until startChornometter runs, so stopping before any start returns the whole time since
     * the epoch.
     */
    private static long mChronometerStart = 0;

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (AppSetting.IS_IN_DEBUG_MODE)
            Log.i(tag, "" + msg);
    }

    public static void printStackTrace(Throwable t) {
        // "" + t.getMessage() turns a null message into the text null.
        if (AppSetting.IS_IN_DEBUG_MODE)
            Log.e(TAG, "" + t.getMessage(), t);
    }

    public static void startChornometter() {
        mChronometerStart = System.currentTimeMillis();
    }

    /**
     * @return milliseconds since the last startChornometter()
     */
    public static long stopChornometter() {
        long elapsed = System.currentTimeMillis() - mChronometerStart;
        i("chronometer " + elapsed + " ms");
        return elapsed;
    }

    private static String getLogUrl() {
        return AppSetting.LOAD_FROM_LOCAL ? LOG_URL_LOCAL : LOG_URL_UP;
    }

    /**
     * send an event to the server log, only when server log mode is on
     */
    public static void ServerLog(Context context, String type, JSONObject data) {
        if (!AppSetting.isServerLogModeOn(context))
            return;

        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("type", type));
        // data must not be null, because toString is called on it before sending.
        params.add(new BasicNameValuePair("data", data.toString()));
        params.add(new BasicNameValuePair("serial", Setting.getImei(context)));
        params.add(new BasicNameValuePair("device_id", Setting.getDeviceId(context)));
        params.add(new BasicNameValuePair("application_id", Setting.getMessageServicePackageId()));
        // The answer is only logged; a failure is not retried or reported to the caller.
        NetUtil.POST(context, getLogUrl(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                i("server log failed " + content);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                i("server log " + content);
            }
        });
    }
}
