package ir.ellarix.bazzar.inapppurchase.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private String mSku;
    private String mToken;
    private String mDeveloperPayload;
    private String mOriginalJson;

    public Purchase(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mOriginalJson = json;
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
        mDeveloperPayload = o.optString("developerPayload");
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

}
