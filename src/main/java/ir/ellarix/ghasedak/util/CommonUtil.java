/*
 * Static helpers for the app's version info, the current time in seconds, and SMS, text or apk
 * share intents; getShareableApps lists the activities that can handle such an intent.
 */
package ir.ellarix.ghasedak.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CommonUtil {

    /**
     * @return current unix time in seconds
     */
    public static long getPhpTimeStamp() {
        // Integer division truncates; for example, 1234567 ms gives 1234 s.
        return System.currentTimeMillis() / 1000;
    }

    public static int getAppVersionCode(Context context) {
        try {
            // On NameNotFoundException the error is logged and 0 is returned.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logg.printStackTrace(e);
            return 0;
        }
    }

    public static String getAppVersionName(Context context) {
        try {
            // On lookup failure the error is logged and an empty string is returned instead of
            // null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logg.printStackTrace(e);
            return "";
        }
    }

    /**
     * intent opening the default sms app with the given text
     */
    public static Intent getDefaultSmsIntent(String body) {
        // An smsto: URI without a number leaves the recipient for the user to choose, and sms_body
        // pre-fills the message text.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", body);
        return intent;
    }

    public static Intent getTextShareIntent(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * intent sending this app's apk file
     */
    public static Intent getAppShareIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/vnd.android.package-archive");
        // Shares the installed apk as a file URI built from its sourceDir path.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(context.getApplicationInfo().sourceDir)));
        return intent;
    }

    public static List<ResolveInfo> getShareableApps(Context context, Intent intent) {
        // Copies the list returned by queryIntentActivities into a new ArrayList; flags 0 applies
        // no extra match filtering.
        return new ArrayList<ResolveInfo>(context.getPackageManager().queryIntentActivities(intent, 0));
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }
}
