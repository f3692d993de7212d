/*
 * Registers this device with a server by posting app id, IMEI, model, SDK level and package name.
 * It then parses the answer and hands the device id, store code and settings to listeners. The
 * debug and local-server flags are static and shared by every instance. Calls must come in order:
 * set the info listener first, then the notify listener. Setting the notify listener starts
 * registration, and the asynchronous answer uses both listeners. A successful answer is saved with
 * ShenasaPreference before any listener runs.
 */
package ir.ellarix.shenasa;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import ir.ellarix.shenasa.interfaces.OnInfoRegisteredListener;
import ir.ellarix.shenasa.interfaces.OnNewManagerNotifyAvailableListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * registers this device with the Shenasa server, which gives it a device id
 */
public class Shenasa {

    private static final String REGISTER_URL_UP = "https://shenasa.service.example/api/v1/register";
    private static final String REGISTER_URL_LOCAL = "https://shenasa-dev.example/api/v1/register";

    /**
     * sDebugMode gates Logg output and sLoadFromLocal picks the register URL; both are
     * process-wide.
     */
    private static boolean sDebugMode = false;
    private static boolean sLoadFromLocal = false;

    private Context mContext;
    private String mAppId;
    private OnInfoRegisteredListener mOnInfoRegisteredListener;
    private OnNewManagerNotifyAvailableListener mNewManagerNotifyListener;

    public Shenasa(Context context, String appId) {
        mContext = context;
        mAppId = appId;
    }

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    static boolean isInDebugMode() {
        return sDebugMode;
    }

    public static void setLoadFromLocal(boolean loadFromLocal) {
        sLoadFromLocal = loadFromLocal;
    }

    public void setOnInfoRegisteredListener(OnInfoRegisteredListener listener) {
        mOnInfoRegisteredListener = listener;
    }

    /**
     * the listener set last: registration starts here, so its answer finds both listeners
     */
    public void setNewManagerNotifyListener(OnNewManagerNotifyAvailableListener listener) {
        mNewManagerNotifyListener = listener;
        register();
    }

    private void register() {
        RequestParams params = new RequestParams();
        params.put("app_id", mAppId);
        params.put("imei", getImei());
        params.put("model", Build.MODEL);
        params.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
        params.put("package", mContext.getPackageName());
        String url = sLoadFromLocal ? REGISTER_URL_LOCAL : REGISTER_URL_UP;
        Logg.i("register " + url + " " + params);

        // AsyncHttpClient returns at once and onFailure or onSuccess runs later, so both listeners
        // must already be set by then.
        new AsyncHttpClient().post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Logg.i("register failed " + content);
                // String.valueOf turns a null error into the text null instead of throwing.
                mOnInfoRegisteredListener.onError(String.valueOf(error));
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                Logg.i("register answer " + content);
                onRegisterAnswer(content);
            }
        });
    }

    private void onRegisterAnswer(String content) {
        String deviceId;
        String storeCode;
        AppSetting appSetting;
        ManagerNotifyItem notify = null;
        try {
            JSONObject jsResp = new JSONObject(content);
            // A false status reports an error and stores nothing.
            if (!jsResp.getBoolean("status")) {
                mOnInfoRegisteredListener.onError("server status not success");
                return;
            }
            deviceId = jsResp.getString("device_id");
            storeCode = jsResp.getString("store_code");
            // setting.debug_mode is required: a missing setting object or key throws, and the
            // catch turns that into onError.
            appSetting = new AppSetting(jsResp.getJSONObject("setting").getBoolean("debug_mode"));
            // isNull is true for an absent key or a JSON null, so notify is optional. Once it is
            // present, all five of its fields are required.
            if (!jsResp.isNull("notify")) {
                JSONObject jsNotify = jsResp.getJSONObject("notify");
                notify = new ManagerNotifyItem();
                notify.setVersionCode(jsNotify.getInt("version_code"));
                notify.setVersionName(jsNotify.getString("version_name"));
                notify.setChangelogs(jsNotify.getString("changelogs"));
                notify.setDownloadLink(jsNotify.getString("download_link"));
                notify.setSystemMessage(jsNotify.getBoolean("system_message"));
            }
        } catch (JSONException e) {
            mOnInfoRegisteredListener.onError(e.toString());
            return;
        }

        // Saved before the listeners run, so a listener reading ShenasaPreference already sees the
        // new id and registration time.
        new ShenasaPreference(mContext).setDeviceId(deviceId);
        // Any update notice is delivered before the registration result.
        if (notify != null)
            mNewManagerNotifyListener.onNewManagerNotifyAvailable(notify);
        mOnInfoRegisteredListener.onInfoRegisteredListener(deviceId, storeCode, appSetting);
    }

    private String getImei() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        // getDeviceId gives null when no IMEI is available. The generated serial, stored once, is
        // used instead, so the same value is sent on every registration.
        if (imei == null)
            imei = new ShenasaPreference(mContext).getFakeImei();
        return imei;
    }
}
