/*
 * Persists in the "hint" preferences file whether the help hint should be shown; it reads as shown
 * until setHelpShowState(false) is stored.
 */
package ir.ellarix.ghasedak.util.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class HintPreference {

    private SharedPreferences pref;

    public HintPreference(Context context) {
        pref = context.getSharedPreferences("hint", Context.MODE_PRIVATE);
    }

    public void setHelpShowState(boolean needToShow) {
        pref.edit().putBoolean("show_hint", needToShow).commit();
    }

    public boolean needToShowHelp() {
        return pref.getBoolean("show_hint", true);
    }

}
