/*
 * Converts dp to pixels and reports screen dimensions and the size class. Each call reads the
 * display metrics or configuration afresh from the context's resources.
 */
package ir.ellarix.ghasedak.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class SizeUtil {

    private Context mContext;

    public SizeUtil(Context context) {
        mContext = context;
    }

    private DisplayMetrics getMetrics() {
        return mContext.getResources().getDisplayMetrics();
    }

    /**
     * dp to px, rounded
     */
    public int getRootPxFromDp(float dp) {
        // Rounds to the nearest pixel; for example, 4dp at density 1.5 gives 6px, and 1dp at 0.75
        // gives 1px.
        return Math.round(dp * getMetrics().density);
    }

    public float getPxFromDp(int dp) {
        return dp * getMetrics().density;
    }

    public int getScreenWidth() {
        return getMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getMetrics().heightPixels;
    }

    /**
     * @return one of Configuration.SCREENLAYOUT_SIZE_*
     */
    public int getScreenSize() {
        // The mask clears every other screenLayout bit, leaving only the size class.
        return mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }
}
