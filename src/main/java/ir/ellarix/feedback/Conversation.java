package ir.ellarix.feedback;

import android.content.Context;

import ir.ellarix.ghasedak.util.Setting;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * an entry of the right menu: a message of the user/admin thread (Feedback) or
 * an announce of the developers (Announce)
 */
public abstract class Conversation {

    private int mId;
    private String mText;
    private long mTimestamp; // in seconds

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    /**
     * params every call to the feedback server carries
     */
    static ArrayList<BasicNameValuePair> getDeviceParams(Context context) {
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("serial", Setting.getImei(context)));
        params.add(new BasicNameValuePair("device_id", Setting.getDeviceId(context)));
        params.add(new BasicNameValuePair("application_id", Setting.getMessageServicePackageId()));
        return params;
    }
}
