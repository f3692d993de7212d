/*
 * Registers the device with Google Cloud Messaging and reports the registration id to a backend
 * once, tracking progress in the "gcm" preferences file. registerOnGCM checks Play services, then
 * reuses the stored id unless it is missing or was saved under another app version code; otherwise
 * it registers again. While the submitted flag is false and an id exists, it stores the id with
 * the current version code and POSTs it, and the flag turns true only when the async reply carries
 * status "OK". Each outcome is reported through Logg.ServerLog events built from JSON objects.
 */
package ir.ellarix.ghasedak.util.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.AsyncHttpResponseHandler;

import ir.ellarix.ghasedak.util.AppSetting;
import ir.ellarix.ghasedak.util.CommonUtil;
import ir.ellarix.ghasedak.util.Logg;
import ir.ellarix.ghasedak.util.NetUtil;
import ir.ellarix.ghasedak.util.Setting;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GCMUtil {
    /**
     * getRegisterUrl picks between this and the next endpoint from AppSetting.LOAD_FROM_LOCAL.
     */
    public static final String GCM_REGISTER_ADDRESS_LOCAL = "https://push-local.example/api/register";
    public static final String GCM_REGISTER_ADDRESS_UP = "https://push.example/api/register";

    /**
     * Preferences file holding the keys "reg_id", "reg_id_app_version" and "submited", shared by
     * every method below.
     */
    public static final String GCM_PREF_FILE_NAME = "gcm";

    private Context mContext;
    private GoogleCloudMessaging gcm;
    /**
     * An empty string stands for "no id"; the code tests length, never null.
     */
    private String mRegId = "";
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    public GCMUtil(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * gcm.register is a blocking network call, so callers should run this off the main thread; its
     * IOException propagates unchanged.
     */
    public void registerOnGCM() throws IOException {

        if (checkPlayServices()) {

            gcm = GoogleCloudMessaging.getInstance(mContext);
            mRegId = getRegistrationId();

            if (mRegId.length() == 0) {
                // A fresh id resets the submitted flag on the next line so the check below sends
                // it, even if an older id had been submitted.
                mRegId = gcm.register(GCM_SENDER_ID);
                // a new id is not on the server yet
                mContext.getSharedPreferences(GCM_PREF_FILE_NAME, Context.MODE_PRIVATE).edit().putBoolean("submited", false).commit();
                sendServerLogError("gcm_register", "can not find RegId");
            }

            // The length check skips storing and sending when register produced an empty id.
            if (!isGcmSubmited() && mRegId.length() != 0) {
                // The id is saved before the request, so a later call reuses it even if the POST
                // fails; the flag stays false and the id is sent again.
                storeRegistrationId();
                sendSubmitRequest();

                //Log To ServerLog
                JSONObject json = new JSONObject();
                try {
                    json.put("status", "ok");
                    json.put("regid", mRegId);
                } catch (JSONException e) {
                    //no implementation!
                }
                // Logged as "ok" once the request is started, before the server has answered.
                Logg.ServerLog(mContext, "gcm_register", json);
                //End ServerLog
            }
        } else {
            Logg.i("no valid google play services");
            sendServerLogError("gcm_register", "no valid google play services");
        }
    }

    /**
     * True only for ConnectionResult.SUCCESS; every other result code gives false.
     */
    public boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        } else {
            return false;
        }
    }

    private String getRegisterUrl() {
        return AppSetting.LOAD_FROM_LOCAL ? GCM_REGISTER_ADDRESS_LOCAL : GCM_REGISTER_ADDRESS_UP;
    }

    private void sendSubmitRequest() {

        ArrayList<BasicNameValuePair> postParams = new ArrayList<>();
        postParams.add(new BasicNameValuePair("app_id", Setting.getShenasaAppId()));
        postParams.add(new BasicNameValuePair("reg_id", mRegId));
        postParams.add(new BasicNameValuePair("imei", Setting.getImei(mContext)));
        postParams.add(new BasicNameValuePair("device_id", Setting.getDeviceId(mContext)));

        // The callbacks run after registerOnGCM has returned, so the submitted flag changes later.
        NetUtil.POST(mContext, getRegisterUrl(), postParams, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Logg.i("GCM REGISTER responce " + content);
                sendServerLogError("imbot_responce", content);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                Logg.i("GCM REGISTER responce " + content);
                try {
                    JSONObject json = new JSONObject(content);
                    // Only an exact "OK" marks the id submitted; a reply without "status" throws
                    // JSONException, which is caught below and leaves the flag false.
                    if (json.getString("status").equals("OK")) {
                        setGcmSubmited();
                    }
                } catch (JSONException e) {
                    Logg.printStackTrace(e);
                }

                //Log To ServerLog
                JSONObject json = new JSONObject();
                try {
                    json.put("status", "ok");
                    json.put("responce", content);
                } catch (JSONException e) {
                    //no implementation!
                }
                Logg.ServerLog(mContext, "imbot_responce", json);
                //End ServerLog
            }

        });

    }

    /**
     * Returns "" when no id is stored or the stored version code differs from the current one,
     * which forces a new registration. For example, stored 12 and current 13 give "".
     */
    private String getRegistrationId() {
        final SharedPreferences prefs = mContext.getSharedPreferences(GCM_PREF_FILE_NAME, Context.MODE_PRIVATE);
        String registrationId = prefs.getString("reg_id", "");
        if (registrationId.length() == 0)
            return "";

        // A missing version reads as 0.
        int registeredVersion = prefs.getInt("reg_id_app_version", 0);
        int currentVersion = CommonUtil.getAppVersionCode(mContext);
        if (registeredVersion != currentVersion) {
            Logg.i("App version changed.");
            return "";
        }
        return registrationId;
    }

    private boolean isGcmSubmited() {
        SharedPreferences prefs = mContext.getSharedPreferences(GCM_PREF_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean("submited", false);
    }

    private void setGcmSubmited() {
        final SharedPreferences prefs = mContext.getSharedPreferences(GCM_PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("submited", true);
        editor.commit();
    }

    /**
     * Pairs the id with the current version code so getRegistrationId can detect an app upgrade.
     */
    private void storeRegistrationId() {
        final SharedPreferences prefs = mContext.getSharedPreferences(GCM_PREF_FILE_NAME, Context.MODE_PRIVATE);
        int appVersion = CommonUtil.getAppVersionCode(mContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("reg_id", mRegId);
        editor.putInt("reg_id_app_version", appVersion);
        editor.commit();
    }

    /**
     * Sends {"status":"fail","exception":desc} under the given event type.
     */
    private void sendServerLogError(String type, String desc) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", "fail");
            json.put("exception", desc);
        } catch (JSONException e) {
            //no implementation!
        }
        Logg.ServerLog(mContext, type, json);
    }
}
