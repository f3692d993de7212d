/*
 * Stores details of an available app update (version code and name, change log, download link,
 * system-message flag) in the "update" preferences file, each setter committing its one key at
 * once. Getters fall back to 0, an empty string or false when a key is absent, and clear removes
 * every key so all getters return those defaults.
 */
package ir.ellarix.ghasedak.util.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class UpdatePreference {
    private SharedPreferences pref;

    public UpdatePreference(Context context) {
        pref = context.getSharedPreferences("update", Context.MODE_PRIVATE);
    }

    public void clear() {
        pref.edit().clear().commit();
    }

    public void setVersionCode(int versionCode) {
        pref.edit().putInt("ver_code", versionCode).commit();
    }

    public void setVersionName(String versionName) {
        pref.edit().putString("ver_name", versionName).commit();
    }

    public void setChangeLog(String changeLog) {
        pref.edit().putString("change_log", changeLog).commit();
    }

    public void setDownloadLink(String link) {
        pref.edit().putString("link", link).commit();
    }

    public void setSystemMessage(boolean isSystemMessage) {
        pref.edit().putBoolean("isSystemMessage", isSystemMessage).commit();
    }

    /**
     * A result of 0 means no update details are stored, or clear has run.
     */
    public int getVersionCode() {
        return pref.getInt("ver_code", 0);
    }

    public String getVersionName() {
        return pref.getString("ver_name", "");
    }

    public String getChangeLog() {
        return pref.getString("change_log", "");
    }

    public String getDownloadLink() {
        return pref.getString("link", "");
    }

    public boolean isSystemMessage() {
        return pref.getBoolean("isSystemMessage", false);
    }
}
