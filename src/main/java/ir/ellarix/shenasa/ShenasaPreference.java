package ir.ellarix.shenasa;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

public class ShenasaPreference {

    // a registration younger than this is not repeated
    private static final long CACHE_AGE = 24 * 60 * 60 * 1000L;

    private SharedPreferences mPref;

    public ShenasaPreference(Context context) {
        mPref = context.getSharedPreferences("shenasa", Context.MODE_PRIVATE);
    }

    /**
     * stores the device id given by registration, and the time of registration
     */
    public void setDeviceId(String deviceId) {
        mPref.edit().putString("device_id", deviceId).putLong("register_time", System.currentTimeMillis()).commit();
    }

    /**
     * @return device id, null until registered
     */
    public String getDeviceId() {
        return mPref.getString("device_id", null);
    }

    public boolean isShenasaCacheNew() {
        return System.currentTimeMillis() - mPref.getLong("register_time", 0) < CACHE_AGE;
    }

    /**
     * @return a 15 digit serial for devices without IMEI, made once and kept
     */
    public String getFakeImei() {
        synchronized (ShenasaPreference.class) {
            String fakeImei = mPref.getString("fake_imei", null);
            if (fakeImei == null) {
                Random rnd = new Random();
                StringBuilder imei = new StringBuilder();
                for (int i = 0; i < 15; i++)
                    imei.append(rnd.nextInt(10));
                fakeImei = imei.toString();
                mPref.edit().putString("fake_imei", fakeImei).commit();
            }
            return fakeImei;
        }
    }
}
