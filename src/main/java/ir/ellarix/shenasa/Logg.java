package ir.ellarix.shenasa;

import android.util.Log;

/**
 * Shenasa's own debug log, written only in Shenasa's debug mode
 */
public class Logg {

    private static final String TAG = "Shenasa";

    public static void i(String msg) {
        if (Shenasa.isInDebugMode())
            Log.i(TAG, msg);
    }
}
