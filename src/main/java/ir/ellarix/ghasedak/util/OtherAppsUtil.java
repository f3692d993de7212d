/*
 * Fetches a JSON list of promoted apps and passes the parsed items to a listener, falling back to
 * a Base64 string resource bundled with the app. Construction starts the work: readFromServer
 * requests the list through the application's CacheUtil, and a 3-second timer loads the bundled
 * copy if nothing has been parsed yet. Both paths end in parseResponse, so the listener can be
 * called more than once. For example, it may fire once from the timer and again when a slow
 * response arrives.
 */
package ir.ellarix.ghasedak.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Base64;

import com.loopj.android.http.AsyncHttpResponseHandler;

import ir.ellarix.ghasedak.GlobalApplication;
import ir.ellarix.ghasedak.model.OtherAppsItem;
import ir.ellarix.ghasedakfree.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherAppsUtil {

    private static String URL_OTHER_APPS = "http://promo.catalog.example/api/products";

    private OtherAppsDownloadListener otherAppsDownloadListener;
    private List<OtherAppsItem> listOtherApps = new ArrayList<>();
    private Context mContext;

    private CacheUtil cachUtil;

    private OtherAppsUtil(Context context, OtherAppsDownloadListener otherAppsDownloadListener) {
    	
    	mContext = context;
        this.otherAppsDownloadListener = otherAppsDownloadListener;

        readFromServer();
    }

    /**
     * The instance is not returned; it stays reachable only through the callbacks it registered.
     */
    public static void getOtherAppsList(Context context, OtherAppsDownloadListener otherAppsDownloadListener) {
        new OtherAppsUtil(context, otherAppsDownloadListener);
    }

    private void readFromServer() {
        cachUtil = ((GlobalApplication) mContext.getApplicationContext()).getCacheUtil();
        long deadline = CacheUtil.CACHE_A_WEEK;
        cachUtil.GET(mContext, URL_OTHER_APPS, null, deadline, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                parseResponse(content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                loadOffline();
            }
        });

        // Parsed items in listOtherApps stop this fallback. An empty server list or a malformed
        // response leaves the size at zero, so the bundled data is loaded after 3 seconds.
        new CountDownTimer(3000,3000) {
            public void onTick(long millisUntilFinished) {}

            public void onFinish() {
                if(listOtherApps.size() == 0){
                    loadOffline();
                }
            }
        }.start();
    }

    public void loadOffline(){
        String base64Data = mContext.getResources().getString(R.string.other_apps_raw_data);
        parseResponse(new String(Base64.decode(base64Data, Base64.DEFAULT)));
    }

    private void parseResponse(String content) {
        JSONArray jsonArray;
        try {
            // Content that is not a JSON array ends parsing silently, leaving the list unchanged
            // and the listener uncalled.
            jsonArray = new JSONArray(content);
        } catch (JSONException e) {
            return;
        }

        this.listOtherApps.clear();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject object = jsonArray.getJSONObject(i);

                // Each element needs all four string fields; a missing one throws, and only that
                // element is skipped.
                OtherAppsItem tmpApp = new OtherAppsItem(
                        object.getString("title"),
                        object.getString("text"),
                        object.getString("image"),
                        object.getString("url")
                );

                if(!tmpApp.getUrl().contains("ghasedak")) {
                    listOtherApps.add(tmpApp);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The listener receives the live list, which a later parse clears and refills.
        if (otherAppsDownloadListener != null) {
            otherAppsDownloadListener.onFinish(listOtherApps);
        }
    }

    public void setOnDownloadOtherApps(OtherAppsDownloadListener onDownloadOtherApps) {
        this.otherAppsDownloadListener = onDownloadOtherApps;
    }

    public interface OtherAppsDownloadListener {
        public void onFinish(List<OtherAppsItem> app);

        public void onFailed();
    }
}
