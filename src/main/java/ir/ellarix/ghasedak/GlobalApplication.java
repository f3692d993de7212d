/*
 * Application subclass that, at process start, turns off the debug and local-load flags for the
 * app and the Shenasa library. It then sets up Google Analytics, an event bus, a cache helper, the
 * image loader, in-app billing and a crash-report exception parser. Analytics objects are kept in
 * static fields so activities can reach the tracker through static getters. The event bus and
 * cache helper are instance fields read through the Application object. checkIAP skips billing
 * setup when it is called again within thirty seconds of the last run.
 */
package ir.ellarix.ghasedak;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.greenrobot.event.EventBus;

import ir.ellarix.ghasedak.exception.AnalyticsExceptionParser;
import ir.ellarix.ghasedak.util.AppSetting;
import ir.ellarix.ghasedak.util.CacheUtil;
import ir.ellarix.ghasedak.util.CommonUtil;
import ir.ellarix.ghasedak.util.IAPUtil;
import ir.ellarix.shenasa.Shenasa;

import java.io.File;

public class GlobalApplication extends Application {

    private static EasyTracker mEasyTracker = null;
    private static GoogleAnalytics mGa;
    private static final String TRACKING_PREF_KEY = "trackingPreference";
    private static final Logger.LogLevel GA_LOG_VERBOSITY = Logger.LogLevel.INFO;
    /**
     * Seconds between local dispatches of queued hits, passed to GAServiceManager.
     */
    private static final int GA_DISPATCH_PERIOD = 30;
    /**
     * False, so hits are actually sent rather than only processed locally.
     */
    private static final boolean GA_IS_DRY_RUN = false;

    private EventBus eventBus = null;
    private CacheUtil cacheUtil = null;
    // the preferences hold their listeners weakly
    private SharedPreferences.OnSharedPreferenceChangeListener mTrackingPrefListener;

    /**
     * Wall-clock time in milliseconds of the last IAP setup; zero means none yet, so the first
     * checkIAP call always runs it.
     */
    private static long lastBazzarLoad = 0;
    /**
     * Thirty seconds expressed in milliseconds: 1000 * 30 = 30000.
     */
    private static long gapBetweenBazzarLoads = 1000 * 30;

    @Override
    public void onCreate() {
        // The flags are set first because the next two lines pass them to Shenasa.
        AppSetting.IS_IN_DEBUG_MODE = false;
        AppSetting.LOAD_FROM_LOCAL = false;

        Shenasa.setDebugMode(AppSetting.IS_IN_DEBUG_MODE);
        Shenasa.setLoadFromLocal(AppSetting.LOAD_FROM_LOCAL);

        initializeGa();
        eventBus = new EventBus();
        cacheUtil = new CacheUtil(this);

        setUpUniversalImageLoader();

        checkIAP(this);
        // Runs last and only has an effect if the default uncaught-exception handler is already an
        // ExceptionReporter; otherwise nothing changes.
        setUpAnalytics();
    }

    /**
     * Starts up Google Analytics instances and sets appropriate parameters for
     * them, including dispatch period and logging verbosity.
     */
    private void initializeGa() {
        // Stored statically so getGaInstance and getEasyTracker can return them; both return null
        // until onCreate has run.
        mGa = GoogleAnalytics.getInstance(this);
        mEasyTracker = EasyTracker.getInstance(this);

        // Set dispatch period.
        GAServiceManager.getInstance().setLocalDispatchPeriod(
                GA_DISPATCH_PERIOD);

        // Set dryRun flag.
        mGa.setDryRun(GA_IS_DRY_RUN);

        // Set Logger verbosity.
        mGa.getLogger().setLogLevel(GA_LOG_VERBOSITY);

        // Set the opt out flag when user updates a tracking preference.
        SharedPreferences userPrefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        // Assigning the listener to mTrackingPrefListener keeps it reachable for as long as the
        // application object lives.
        userPrefs
                .registerOnSharedPreferenceChangeListener(mTrackingPrefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                    @Override
                    public void onSharedPreferenceChanged(
                            SharedPreferences sharedPreferences, String key) {
                        // Only the trackingPreference key matters; its boolean, which defaults to
                        // false when absent, becomes the app-wide opt-out flag, so true stops
                        // tracking.
                        if (key.equals(TRACKING_PREF_KEY)) {
                            GoogleAnalytics
                                    .getInstance(getApplicationContext())
                                    .setAppOptOut(
                                            sharedPreferences.getBoolean(key,
                                                    false));
                        }
                    }
                });
    }

    /**
     * Returns the top-level Google Analytics Tracking object.
     *
     * @return the GoogleAnalytics instance.
     */
    public static GoogleAnalytics getGaInstance() {
        return mGa;
    }

    /**
     * Returns a EasyTracker instance for interacting with Google Anayltics in
     * the Google Analytics Tracking api.
     *
     * @return the EasyTracker instance.
     */
    public static EasyTracker getEasyTracker() {
        return mEasyTracker;
    }

    private void setUpAnalytics() {
        Thread.UncaughtExceptionHandler myHandler = Thread
                .getDefaultUncaughtExceptionHandler();
        if (myHandler instanceof ExceptionReporter) {
            ExceptionReporter exceptionReporter = (ExceptionReporter) myHandler;
            exceptionReporter
                    .setExceptionParser(new AnalyticsExceptionParser(this));
        }
    }

    private void setUpUniversalImageLoader() {
        // Putting the version code in the directory name gives each app version its own cache; for
        // example, version 12 uses bitmap_lru_cache_12 under the cache dir.
        String catchDirectory = getCacheDir() + "/bitmap_lru_cache_"
                + CommonUtil.getAppVersionCode(this) + "/";
        File cacheLocation = new File(catchDirectory);
        cacheLocation.mkdirs();

        // 86400 * 14 = 1209600 seconds, so cached images older than fourteen days are treated as
        // expired.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .discCache(
                        new LimitedAgeDiscCache(cacheLocation, 86400 * 14))
                .build();
        // ImageLoader is a singleton, so this init configures image loading for the whole app.
        ImageLoader.getInstance().init(config);
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public CacheUtil getCacheUtil() {
        return cacheUtil;
    }

    public static void checkIAP(Context context) {

        // Setup runs only when more than 30000 ms have passed since the last run; for example, a
        // run at t=100000 blocks calls until t=130001.
        if (gapBetweenBazzarLoads + lastBazzarLoad < System.currentTimeMillis()) {
            // The timestamp is recorded before setup, so a call that arrives while setUpIAP is
            // running is also throttled.
            lastBazzarLoad = System.currentTimeMillis();
            IAPUtil.setUpIAP(context);
        }
    }

}
