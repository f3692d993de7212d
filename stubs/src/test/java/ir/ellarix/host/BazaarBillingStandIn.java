/*
 * Stand-in for Cafe Bazaar's in-app billing service (package com.farsitel.bazaar, bound with action
 * ir.cafebazaar.pardakht.InAppBillingService.BIND, AIDL com.android.vending.billing.IInAppBillingService)
 * and for its purchase screen, as a device with Bazaar would offer them to the app's IabHelper.
 * It owns nothing and every purchase ends unpaid (RESULT_CANCELED, response 1 "user canceled").
 * Only a test's own call setPaid(true) makes the purchase screen answer paid; the paid item is then owned
 * (listed by getPurchases) until consumed. No signature is made: there is no key.
 *
 * Host's part: install(Application), called by HostApplication before the app's onCreate, registers it with
 * Robolectric so that bindService(intent with that action and package) connects to it. The purchase screen is
 * the PendingIntent from getBuyIntent (action PURCHASE_ACTION, package com.farsitel.bazaar);
 * deliverPendingResult(Activity) finishes it and hands its result to the activity that started it. A stand-in
 * serves only the application it was installed in: under a later test's application it acts as a dead service
 * (DeadObjectException), so no test inherits another's purchases.
 */
package ir.ellarix.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BazaarBillingStandIn extends IInAppBillingService.Stub {

    public static final String BIND_ACTION = "ir.cafebazaar.pardakht.InAppBillingService.BIND";
    public static final String BAZAAR_PACKAGE = "com.farsitel.bazaar";
    public static final String PURCHASE_ACTION = "ir.cafebazaar.pardakht.PURCHASE";

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private static BazaarBillingStandIn sInstalled;

    private final Context mContext;
    private final Map<String, JSONObject> mOwned = new LinkedHashMap<String, JSONObject>();
    private boolean mPaid = false;
    private int mNextPurchase = 1;
    private int mPendingPurchase = 0;

    private BazaarBillingStandIn(Context context) {
        mContext = context;
    }

    /** Does the host's part: bindService(action BIND_ACTION, package com.farsitel.bazaar) connects to a new stand-in. */
    public static BazaarBillingStandIn install(Application application) {
        BazaarBillingStandIn standIn = new BazaarBillingStandIn(application);
        Intent bindIntent = new Intent(BIND_ACTION).setPackage(BAZAAR_PACKAGE);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bindIntent,
                new ComponentName(BAZAAR_PACKAGE, BAZAAR_PACKAGE + ".InAppBillingService"), standIn);
        sInstalled = standIn;
        return standIn;
    }

    /** The stand-in installed last, for the running application. */
    public static BazaarBillingStandIn installed() {
        return sInstalled;
    }

    /** Finishes the purchase screen the activity started last; false when there is none waiting for an answer. */
    public static boolean deliverPendingResult(Activity activity) {
        ShadowActivity shadowActivity = shadowOf(activity);
        ShadowActivity.IntentSenderRequest request = shadowActivity.getLastIntentSenderRequest();
        if (request == null || sInstalled == null || RuntimeEnvironment.getApplication() != sInstalled.mContext) {
            return false;
        }
        PendingIntent pendingIntent = ((RoboIntentSender) request.intentSender).getPendingIntent();
        Intent purchase = shadowOf(pendingIntent).getSavedIntent();
        Intent data = new Intent();
        Integer resultCode = sInstalled.finishPurchase(purchase, data);
        if (resultCode == null) {
            return false;
        }
        shadowActivity.callOnActivityResult(request.requestCode, resultCode, data);
        return true;
    }

    /** A test's own call: from now on the purchase screen answers paid (true) or unpaid (false). */
    public void setPaid(boolean paid) {
        mPaid = paid;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
        checkAlive();
        return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException {
        checkAlive();
        mPendingPurchase = mNextPurchase++;
        Intent purchase = new Intent(PURCHASE_ACTION).setPackage(BAZAAR_PACKAGE)
                .putExtra("purchase", mPendingPurchase)
                .putExtra("packageName", packageName)
                .putExtra("sku", sku)
                .putExtra("developerPayload", developerPayload);
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, purchase,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException {
        checkAlive();
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        for (Map.Entry<String, JSONObject> owned : mOwned.entrySet()) {
            if (packageName.equals(owned.getValue().optString("packageName"))) {
                skus.add(owned.getKey());
                data.add(owned.getValue().toString());
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken)
            throws RemoteException {
        checkAlive();
        for (Map.Entry<String, JSONObject> owned : mOwned.entrySet()) {
            if (owned.getValue().optString("purchaseToken").equals(purchaseToken)) {
                mOwned.remove(owned.getKey());
                return RESULT_OK;
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }

    // A stand-in serves the host (application) it was installed in; a later test's app finds it gone.
    private void checkAlive() throws RemoteException {
        if (RuntimeEnvironment.getApplication() != mContext) {
            throw new DeadObjectException();
        }
    }

    // The purchase screen ends: fills its result data and returns its result code (null when already answered).
    private synchronized Integer finishPurchase(Intent purchase, Intent data) {
        int number = purchase.getIntExtra("purchase", 0);
        if (number == 0 || number != mPendingPurchase) {
            return null;
        }
        mPendingPurchase = 0;
        if (!mPaid) {
            data.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
            return Activity.RESULT_CANCELED;
        }
        String sku = purchase.getStringExtra("sku");
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", "standin-order-" + number);
            json.put("packageName", purchase.getStringExtra("packageName"));
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("developerPayload", purchase.getStringExtra("developerPayload"));
            json.put("purchaseToken", "standin-token-" + number);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mOwned.put(sku, json);
        data.putExtra("RESPONSE_CODE", RESULT_OK);
        data.putExtra("INAPP_PURCHASE_DATA", json.toString());
        return Activity.RESULT_OK;
    }

}
