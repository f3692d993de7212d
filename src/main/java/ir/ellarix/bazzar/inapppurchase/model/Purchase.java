/*
 * Parses one purchase record from JSON, keeping only productId as the sku and purchaseToken as the
 * token; a missing field becomes an empty string.
 */
package ir.ellarix.bazzar.inapppurchase.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private String mSku;
    private String mToken;

    public Purchase(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }

}
