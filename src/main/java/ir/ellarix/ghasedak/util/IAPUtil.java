/*
 * Keeps one process-wide IabHelper and mirrors purchase state into IAPPreference, so the rest of
 * the app can read it without a live billing connection. setUpIAP replaces any earlier helper and,
 * after a successful setup, reads the owned items to record the purchased skus and whether ads
 * stay on. The request methods start purchases through that helper: non-consumed skus are recorded
 * locally on success, and donation skus are consumed straight away. The activity that starts a
 * purchase must route onActivityResult to getIabHelper().handleActivityResult for the flow to
 * finish.
 */
package ir.ellarix.ghasedak.util;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import ir.ellarix.bazzar.inapppurchase.IabHelper;
import ir.ellarix.bazzar.inapppurchase.model.IabResult;
import ir.ellarix.bazzar.inapppurchase.model.Inventory;
import ir.ellarix.bazzar.inapppurchase.model.Purchase;
import ir.ellarix.ghasedak.model.entity.Category;
import ir.ellarix.ghasedak.ui.CustomToast;
import ir.ellarix.ghasedak.util.preference.IAPPreference;
import ir.ellarix.ghasedakfree.R;

public class IAPUtil {

    public enum SKUType {
        DONATION_1, DONATION_2, DONATION_3
    }

    /**
     * Product ids; remove_ads and category skus are recorded as owned, while donation skus are
     * consumed after purchase.
     */
    private static final String SKU_REMOVE_ADS = "remove_ads";
    private static final String SKU_DONATION_1 = "donation_2000";
    private static final String SKU_DONATION_2 = "donation_5000";
    private static final String SKU_DONATION_3 = "donation_10000";
    /**
     * Passed to launchPurchaseFlow, then matched by IabHelper.handleActivityResult.
     */
    private static final int RC_REQUEST = 10001;

    /**
     * Null until setUpIAP first runs, and replaced on each later call.
     */
    private static IabHelper mHelper;

    public static void setUpIAP(Context context) {
        final Context appContext = context.getApplicationContext();
        // The previous helper is disposed, which unbinds it, before the new one binds, so repeated
        // setup leaves only one binding.
        if (mHelper != null)
            mHelper.dispose();
        final IabHelper helper = new IabHelper(appContext);
        mHelper = helper;
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Logg.i("IAB setup finished: " + result);
                if (!result.isSuccess())
                    return;
                helper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                        Logg.i("IAB inventory: " + result);
                        if (!result.isSuccess())
                            return;
                        Set<String> skus = new HashSet<String>();
                        for (Purchase purchase : inv.getAllPurchases())
                            skus.add(purchase.getSku());
                        IAPPreference pref = new IAPPreference(appContext);
                        pref.setPurchasedSKUs(skus);
                        // The stored sku set is replaced by the store's list rather than merged
                        // with it, and ads are turned off only when remove_ads is owned.
                        pref.setAdEnable(!inv.hasPurchase(SKU_REMOVE_ADS));
                    }
                });
            }
        });
    }

    public static IabHelper getIabHelper() {
        return mHelper;
    }

    /**
     * Reads cached state only, so the answer reflects the last successful inventory query or
     * purchase recorded here.
     */
    public static boolean getPurchasedSKUsFromPref(Context context, String sku) {
        return new IAPPreference(context).isPurchased(sku);
    }

    public static boolean getIsAdEnableFromPref(Context context) {
        return new IAPPreference(context).isAdEnable();
    }

    /**
     * Any exception while starting the purchase, including a helper that is null or not set up,
     * opens a web page through ActivityUtil and shows a toast instead of propagating.
     */
    public static void buyPackageRequest(Activity activity, Category category,
                                         IabHelper.OnIabPurchaseFinishedListener listener) {
        try {
            purchase(activity, category.getSKU(), false, listener);
        } catch (Exception e) {
            ActivityUtil.startBazaarWebPage(activity);
            new CustomToast(activity).showText(R.string.toast_bazaar_not_available);
        }
    }

    /**
     * Unlike buyPackageRequest, nothing is caught here, so a helper that is not set up throws to
     * the caller.
     */
    public static void removeAdRequest(Activity activity, IabHelper.OnIabPurchaseFinishedListener listener) {
        purchase(activity, SKU_REMOVE_ADS, false, listener);
    }

    public static void donationRequest(Activity activity, SKUType type,
                                       IabHelper.OnIabPurchaseFinishedListener listener) {
        // Maps each enum value to its sku; any value other than the first two becomes
        // SKU_DONATION_3.
        String sku = type == SKUType.DONATION_1 ? SKU_DONATION_1
                : type == SKUType.DONATION_2 ? SKU_DONATION_2 : SKU_DONATION_3;
        purchase(activity, sku, true, listener);
    }

    // throws IllegalStateException when Bazaar's billing service is not set up
    private static void purchase(Activity activity, final String sku, final boolean consume,
                                 final IabHelper.OnIabPurchaseFinishedListener listener) {
        final Context context = activity.getApplicationContext();
        // Captured so the callback consumes through the same instance even if setUpIAP replaces
        // mHelper in the meantime.
        final IabHelper helper = mHelper;
        helper.launchPurchaseFlow(activity, sku, RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                Logg.i("IAB purchase of " + sku + " finished: " + result);
                if (!result.isSuccess())
                    return;
                // Consumed skus are not recorded in preferences. The consume result is only
                // logged, and the caller's listener below is notified before the consume finishes.
                if (consume) {
                    helper.consumeAsync(info, new IabHelper.OnConsumeFinishedListener() {
                        @Override
                        public void onConsumeFinished(Purchase purchase, IabResult result) {
                            Logg.i("IAB consume of " + purchase.getSku() + ": " + result);
                        }
                    });
                } else {
                    IAPPreference pref = new IAPPreference(context);
                    pref.addPurchasedSKU(info.getSku());
                    if (SKU_REMOVE_ADS.equals(info.getSku()))
                        pref.setAdEnable(false);
                }
                // Reached only on success, so the caller's listener never hears of failed or
                // cancelled purchases.
                listener.onIabPurchaseFinished(result, info);
            }
        }, "");
    }

}
