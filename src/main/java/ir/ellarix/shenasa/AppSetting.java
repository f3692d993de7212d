package ir.ellarix.shenasa;

/**
 * settings the Shenasa server gives the app on registration
 */
public class AppSetting {

    private boolean mInDebugMode;

    public AppSetting(boolean inDebugMode) {
        mInDebugMode = inDebugMode;
    }

    public boolean isInDebugMode() {
        return mInDebugMode;
    }
}
