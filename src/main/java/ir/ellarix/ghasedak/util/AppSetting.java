/*
 * Stores user settings in the private shared-preferences file named "setting" and reads them back
 * with defaults: font 2, font size 50, server logging off. Every setter calls commit, which writes
 * synchronously. The last-visit pair works together: clearLastApplicationVisit stores the current
 * time and getTimeFromLastApplicationVisit turns the gap since then into whole days.
 */
package ir.ellarix.ghasedak.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSetting {
    private static String PREF_FILE_NAME = "setting";
    private static String PREF_FIELD_NAME_FONT = "font";
    private static String PREF_FIELD_NAME_FONTSIZE = "fontsize";
    private static String PREF_FIELD_NAME_AUTOUPDATE = "auto_update";
    private static String PREF_FIELD_NAME_LAST_VISIT = "last_visit";
    private static String PREF_FIELD_NAME_SEVER_LOG = "s_log";
    public static boolean IS_IN_DEBUG_MODE = true;
    public static boolean LOAD_FROM_LOCAL = true;

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static int getFont(Context context) {
        // The default 2 is the ordinal of Font.FontType.ADOBE_ARABIC, because Font indexes
        // FontType.values() with this number.
        return getPref(context).getInt(PREF_FIELD_NAME_FONT, 2);
    }

    public static void setFont(Context context, int font) {
        getPref(context).edit().putInt(PREF_FIELD_NAME_FONT, font)
                .commit();
    }

    public static void setFont(Context context, Font.FontType fontType) {
        // Stores the ordinal, the same number Font later uses as an index into values().
        setFont(context, fontType.ordinal());
    }

    public static int getFontSize(Context context) {
        return getPref(context).getInt(PREF_FIELD_NAME_FONTSIZE, 50);
    }

    public static void setFontSize(Context context, int fontSize) {
        getPref(context).edit().putInt(PREF_FIELD_NAME_FONTSIZE, fontSize)
                .commit();

    }

    public static void setServerLogMode(Context context, boolean inServerLogMode) {
        Logg.i("APPSSS    inServerLogMode  " + inServerLogMode);
        getPref(context).edit().putBoolean(PREF_FIELD_NAME_SEVER_LOG, inServerLogMode)
                .commit();

    }

    public static boolean isServerLogModeOn(Context context) {
        // The preference is read twice, once for the log line and once for the result.
        Logg.i("APPSSS    isServerLogModeOn  " + getPref(context).getBoolean(PREF_FIELD_NAME_SEVER_LOG, false));
        return getPref(context).getBoolean(PREF_FIELD_NAME_SEVER_LOG, false);
    }

    public static long getTimeFromLastApplicationVisit(Context context) {
        // whole days since the last recorded visit (0 if none recorded)
        long now = System.currentTimeMillis();
        SharedPreferences pref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        // Example: a visit stored 3 days and 5 hours ago gives 277,200,000 ms, divided by
        // 86,400,000 and truncated to 3; a missing key defaults to now, so the gap is 0.
        return (now - (pref.getLong(PREF_FIELD_NAME_LAST_VISIT, now)))
                / (1000 * 60 * 60 * 24);
    }

    public static void clearLastApplicationVisit(Context context) {
        long now = System.currentTimeMillis();
        SharedPreferences pref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        // Overwrites the stored time with now, so the day count restarts from 0.
        pref.edit().putLong(PREF_FIELD_NAME_LAST_VISIT, now).commit();
    }






}
