package ir.ellarix.ghasedak.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import ir.ellarix.shenasa.ShenasaPreference;

public class Setting {
    /**
     * Get app key for software
     *
     * @return Messageservice packet id
     */
    public static String getMessageServicePackageId() {
        return "2";
    }

    /**
     * Get Current shenasa app id
     *
     * @return Shenasa app id
     */
    public static String getShenasaAppId() {
        if (AppSetting.LOAD_FROM_LOCAL) {
            return "YOUR_LOCAL_SHENASA_APP_ID";
        } else {
            return "YOUR_SHENASA_APP_ID";
        }
    }

    /**
     * Get device id from shenasa service
     *
     * @param context App context
     * @return Device id
     */
    public static String getDeviceId(Context context) {
        ShenasaPreference pref = new ShenasaPreference(context);
        return pref.getDeviceId();
    }

    /**
     * Save current theme id and current theme expire
     *
     * @param context    App context
     * @param themeId    New theme id
     * @param themeExpDt New expire date of current theme
     */
    public static void setCurrentTheme(Context context, int themeId, long themeExpDt) {
        SharedPreferences pref = context.getSharedPreferences("theme", Context.MODE_PRIVATE);
        // Both values go in one edit so they are stored together. commit() writes synchronously on
        // the calling thread.
        pref.edit().putInt("current_theme_id", themeId).putLong("current_theme_exp", themeExpDt).commit();
    }

    /**
     * Get custom theme id. This method try to protect from invalid theme id.
     *
     * @param context Current context
     * @return Theme id
     */
    public static int getCurrentThemeId(Context context) {
        SharedPreferences pref = context.getSharedPreferences("theme", Context.MODE_PRIVATE);
        int currentTheme = pref.getInt("current_theme_id", 0);
        long currnetThemeExpireDate = pref.getLong("current_theme_exp", 0);

        // themeExpDt must be in the same unit as CommonUtil.getPhpTimeStamp(). An unset expiry of
        // 0 falls back to theme 1.
        if (CommonUtil.getPhpTimeStamp() > currnetThemeExpireDate) {
            currentTheme = 1;
        } else {
            // Only ids 2 to 4 survive, e.g. an unexpired 3 stays 3, while 0 or 5 becomes 1.
            if (currentTheme < 2 || currentTheme > 4) {
                currentTheme = 1;
            }
        }

        return currentTheme;
    }

    public static String getImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei;
        // When telephony reports no device id, the value from ShenasaPreference.getFakeImei() is
        // used.
        if (tm.getDeviceId() == null) {
            ShenasaPreference pref = new ShenasaPreference(context);
            imei = pref.getFakeImei();
        } else {
            imei = tm.getDeviceId();
        }
        return imei;
    }

}
