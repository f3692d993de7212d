/*
 * Base for entries exchanged with the feedback server, holding an id, text and timestamp, together
 * with package-private helpers for server calls. getDeviceParams builds the identifying query
 * parameters. getList issues a GET through NetUtil and turns the reply's JSON array into typed
 * items using a JsonParser supplied by the caller.
 */
package ir.ellarix.feedback;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import ir.ellarix.feedback.listener.ListGotListener;
import ir.ellarix.ghasedak.util.Logg;
import ir.ellarix.ghasedak.util.NetUtil;
import ir.ellarix.ghasedak.util.Setting;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
        // Parameters are added in the order serial, device_id, application_id, with each value
        // read from Setting.
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("serial", Setting.getImei(context)));
        params.add(new BasicNameValuePair("device_id", Setting.getDeviceId(context)));
        params.add(new BasicNameValuePair("application_id", Setting.getMessageServicePackageId()));
        return params;
    }

    /**
     * Converts one element of the reply array into an item; throwing JSONException abandons the
     * whole list.
     */
    interface JsonParser<T> {
        T parse(JSONObject js) throws JSONException;
    }

    /**
     * gets a JSON array from the feedback server; the listener is called once
     */
    static <T> void getList(Context context, String url, ArrayList<BasicNameValuePair> params,
                            final JsonParser<T> parser, final ListGotListener<T> listener) {
        NetUtil.GET(context, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                // The superclass handler runs first, then the error is passed on unchanged; the
                // response content is not reported.
                super.onFailure(error, content);
                listener.onError(error);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                ArrayList<T> list = new ArrayList<T>();
                try {
                    // The reply must be a top-level JSON array whose elements are all objects,
                    // otherwise a JSONException ends parsing. An empty array gives an empty list
                    // to onSuccess.
                    JSONArray jsList = new JSONArray(content);
                    for (int i = 0; i < jsList.length(); i++)
                        list.add(parser.parse(jsList.getJSONObject(i)));
                } catch (JSONException e) {
                    Logg.printStackTrace(e);
                    // Items parsed before the failure are discarded and only onError runs, so the
                    // listener never receives a partial list.
                    listener.onError(e);
                    return;
                }
                listener.onSuccess(list);
            }
        });
    }
}
