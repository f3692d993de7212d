/*
 * Owned purchases keyed by sku. A second purchase with the same sku replaces the earlier one in
 * its original position, and getAllPurchases returns a new list each call.
 */
package ir.ellarix.bazzar.inapppurchase.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory {

    private Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

    public void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchaseMap.values());
    }

}
