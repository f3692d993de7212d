/*
 * Binds to an in-app billing service over AIDL and wraps its version 3 calls for setup, buying,
 * listing owned items and consuming. startSetup must succeed before any other operation, because
 * each operation checks mSetupDone. Only the service connection sets that flag, after
 * isBillingSupported returns OK, and dispose or a disconnect clears it. A purchase runs in two
 * halves: launchPurchaseFlow stores the request code and listener, and the hosting activity must
 * pass its onActivityResult into handleActivityResult, which matches that code and reports the
 * parsed Purchase. Inventory queries and consumes run the blocking service call on a new thread
 * and post the listener call back to the main looper.
 */
package ir.ellarix.bazzar.inapppurchase;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

import ir.ellarix.bazzar.inapppurchase.model.IabResult;
import ir.ellarix.bazzar.inapppurchase.model.Inventory;
import ir.ellarix.bazzar.inapppurchase.model.Purchase;
import ir.ellarix.ghasedak.util.Logg;

/**
 * Client of Cafe Bazaar's in-app billing service (API version 3).
 */
public class IabHelper {

    /**
     * Response codes carried by IabResult. The negative values are produced by this helper itself
     * rather than returned by the service, and IabResult.isSuccess compares only against
     * RESULT_OK.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;

    /**
     * Version passed on every service call; setup fails when the service reports it unsupported
     * for in-app items.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Action and package of the bind intent; setting the package makes the intent explicit, so no
     * other app declaring the same action can receive the bind.
     */
    private static final String BIND_ACTION = "ir.cafebazaar.pardakht.InAppBillingService.BIND";
    private static final String BAZAAR_PACKAGE = "com.farsitel.bazaar";

    /**
     * Keys of the Bundle and Intent extras in which the service returns its replies.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    private Context mContext;
    /**
     * Assigned when the service connects and cleared on disconnect or dispose; every operation
     * after setup calls it directly.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    private boolean mSetupDone = false;
    /**
     * Request code of the purchase in flight, or -1 when none. handleActivityResult ignores
     * results with any other code and resets this to -1 once it claims a result.
     */
    private int mRequestCode = -1;
    /**
     * Listener of the purchase in flight, kept so the later activity result reaches the caller
     * that launched it.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Only the application context is kept, so the bind and the unbind use the same long-lived
     * context even when an activity is passed in.
     */
    public IabHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Binds asynchronously. The listener hears the setup result from onServiceConnected when the
     * bind starts, or directly below when bindService returns false or throws.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect, checked operations throw until onServiceConnected runs again
                // and the support check passes.
                mSetupDone = false;
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A null proxy is reported as billing unavailable and leaves mSetupDone false.
                mService = IInAppBillingService.Stub.asInterface(service);
                if (mService == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service not available."));
                    return;
                }
                try {
                    // Any non-zero code is passed through unchanged as the result's response; for
                    // example, 3 arrives as BILLING_UNAVAILABLE.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Billing v3 not supported."));
                        return;
                    }
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                    return;
                }
                // Set before the listener runs, so the listener may call queryInventoryAsync
                // straight away, as IAPUtil.setUpIAP does.
                mSetupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        };

        Intent serviceIntent = new Intent(BIND_ACTION);
        serviceIntent.setPackage(BAZAAR_PACKAGE);
        boolean bound;
        try {
            // A SecurityException from bindService is treated the same as a false return.
            bound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Unbinds the connection made by startSetup and clears all service state; afterwards every
     * checked operation throws IllegalStateException until startSetup succeeds again.
     */
    public void dispose() {
        mSetupDone = false;
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
    }

    /**
     * Asks the service for a buy intent for sku and starts it for result on act, with extraData
     * passed through to getBuyIntent. The final outcome reaches listener later through
     * handleActivityResult. Failures before the intent is sent are reported to listener at once
     * with a null Purchase.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
                    ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // Stored only after a successful buy-intent response, so an earlier failure leaves the
            // request code and listener as they were.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The three zeros are the flags mask, flag values and extra flags of
            // startIntentSenderForResult; the empty Intent adds no fill-in data.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Logg.printStackTrace(e);
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            Logg.printStackTrace(e);
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow."), null);
        }
    }

    /**
     * Must be called from the activity's onActivityResult. Returns false for results this helper
     * did not start, so the caller can handle them, and returns true once this purchase has been
     * reported to the stored listener.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode) {
            return false;
        }
        checkSetupDone("handleActivityResult");
        // Cleared before reporting, so a second result carrying the same code is refused by the
        // check above.
        mRequestCode = -1;

        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Missing extras default to OK and null, so the result code and the purchase data decide
        // the branch. For example, RESULT_OK with response 0 and no purchase data gives
        // IABHELPER_BAD_RESPONSE, while RESULT_CANCELED is reported as USER_CANCELED whatever the
        // response.
        int response = data == null ? BILLING_RESPONSE_RESULT_OK : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
        } else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        } else if (purchaseData == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "No purchase data in result."), null);
        } else {
            try {
                // Malformed purchase JSON is reported as a bad response instead of being thrown.
                Purchase purchase = new Purchase(purchaseData);
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        }
        return true;
    }

    /**
     * Blocks on the caller's thread and makes one getPurchases call per page. Returns null if any
     * page has a non-OK response, dropping the pages already read. Entries whose JSON does not
     * parse are logged and skipped.
     */
    public Inventory queryInventory() throws RemoteException {
        checkSetupDone("queryInventory");
        Inventory inventory = new Inventory();
        String continueToken = null;
        do {
            Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP,
                    continueToken);
            int response = ownedItems.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return null;
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            if (purchaseDataList != null) {
                for (String purchaseData : purchaseDataList) {
                    try {
                        inventory.addPurchase(new Purchase(purchaseData));
                    } catch (JSONException e) {
                        Logg.printStackTrace(e);
                    }
                }
            }
            // A null or empty continuation token ends paging; any other token is sent back to
            // fetch the next page.
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (continueToken != null && continueToken.length() > 0);
        return inventory;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // Setup is checked on the calling thread, so a helper that is not set up throws here and
        // not on the worker.
        checkSetupDone("queryInventory");
        // Built on the main looper, so the listener runs on the main thread whichever thread
        // called this method.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                Inventory inventory = null;
                try {
                    inventory = queryInventory();
                    // A null inventory means some page returned a non-OK code; it is reported as
                    // IABHELPER_BAD_RESPONSE, and the listener receives a null inventory.
                    result = inventory == null
                            ? new IabResult(IABHELPER_BAD_RESPONSE, "Error refreshing inventory.")
                            : new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                }
                // Copied into final locals so the posted Runnable can capture them.
                final IabResult finalResult = result;
                final Inventory finalInventory = inventory;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Consumes purchase by its token on a worker thread and posts the outcome to the main thread.
     * The service's response code is passed through unchanged, with a message naming the sku.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Successful consume of sku " + purchase.getSku()
                            : "Error consuming sku " + purchase.getSku());
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
                }
                final IabResult finalResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    /**
     * Throws instead of returning an error result, so callers must be ready for
     * IllegalStateException; IAPUtil.buyPackageRequest catches it.
     */
    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

}
