/*
 * Keeps in-app purchase state in the private "iap" SharedPreferences file: the set of purchased
 * SKUs and whether ads are on, each written synchronously with commit.
 */
package ir.ellarix.ghasedak.util.preference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class IAPPreference {

    private SharedPreferences pref;

    public IAPPreference(Context context) {
        pref = context.getSharedPreferences("iap", Context.MODE_PRIVATE);
    }

    public void setPurchasedSKUs(Set<String> skus) {
        pref.edit().putStringSet("purchased_skus", skus).commit();
    }

    public void addPurchasedSKU(String sku) {
        // The set is copied before adding because a set returned by getStringSet must not be
        // modified; adding an SKU that is already present leaves the stored set unchanged.
        Set<String> skus = new HashSet<String>(pref.getStringSet("purchased_skus", new HashSet<String>()));
        skus.add(sku);
        setPurchasedSKUs(skus);
    }

    public boolean isPurchased(String sku) {
        return pref.getStringSet("purchased_skus", new HashSet<String>()).contains(sku);
    }

    public void setAdEnable(boolean enable) {
        pref.edit().putBoolean("ad_enable", enable).commit();
    }

    public boolean isAdEnable() {
        // Ads count as enabled until setAdEnable(false) has been stored.
        return pref.getBoolean("ad_enable", true);
    }

}
