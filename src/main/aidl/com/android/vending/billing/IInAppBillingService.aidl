package com.android.vending.billing;

import android.os.Bundle;

/**
 * Cafe Bazaar's in-app billing service (v3 API shape), as IabHelper calls it.
 * Bazaar binds it with action ir.cafebazaar.pardakht.InAppBillingService.BIND in package com.farsitel.bazaar.
 */
interface IInAppBillingService {
    int isBillingSupported(int apiVersion, String packageName, String type);

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload);

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);

    int consumePurchase(int apiVersion, String packageName, String purchaseToken);
}
