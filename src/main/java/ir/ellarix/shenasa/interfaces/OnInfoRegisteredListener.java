/*
 * Reports a registration outcome: success gives device id, store code and settings, while failure
 * gives a description.
 */
package ir.ellarix.shenasa.interfaces;

import ir.ellarix.shenasa.AppSetting;

public interface OnInfoRegisteredListener {
    void onInfoRegisteredListener(String deviceId, String storeCode, AppSetting appSetting);
    void onError(String description);
}
