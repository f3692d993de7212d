// Stand-in for Google Play services' GoogleCloudMessaging: register() hands back a registration id made once per
// install (kept in SharedPreferences "gcm_stub"); nothing is sent to Google.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static final String PREF_NAME = "gcm_stub";
    private static final String KEY_REG_ID = "registration_id";

    private static GoogleCloudMessaging sInstance;

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * This never contacts Google and never throws, and the id ignores senderIds, unlike the real
     * register, which blocks on the network and throws IOException on failure.
     */
    public synchronized String register(String... senderIds) throws IOException {
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String regId = pref.getString(KEY_REG_ID, null);
        if (regId == null) {
            regId = "stub-" + UUID.randomUUID().toString();
            pref.edit().putString(KEY_REG_ID, regId).commit();
        }
        Log.i("GCM", "register " + Arrays.toString(senderIds) + " -> " + regId);
        return regId;
    }
}
