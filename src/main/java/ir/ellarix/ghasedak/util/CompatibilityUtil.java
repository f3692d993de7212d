/*
 * Static helpers that read the build and the current configuration; the private constructor stops
 * instances.
 */
package ir.ellarix.ghasedak.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

public class CompatibilityUtil {

    private CompatibilityUtil() {
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isTablet(Context context) {
        // Both large and xlarge size classes count, since the masked size bits are compared with
        // >=.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isInLandscapeMode(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }


    public static boolean isApiIsGreaterThan14() {
        // Returns false on any device whose manufacturer contains "sony" in any letter case, even
        // at API 14 or above.
        return !(Build.MANUFACTURER.toLowerCase().contains("sony")) && Build.VERSION.SDK_INT >= 14;
    }

}
