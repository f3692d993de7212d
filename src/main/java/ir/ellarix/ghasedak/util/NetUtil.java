/*
 * Wraps the loopj asynchronous HTTP client for the app's requests and reports network state from
 * ConnectivityManager. Every GET, POST, DELETE and PUT builds a fresh client through getNetClient,
 * so each request carries the app/OS user agent and the two device headers. Each method then logs
 * its URL and hands the response to the caller's handler. Name/value lists may be null and are
 * treated as empty.
 */
package ir.ellarix.ghasedak.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class NetUtil {
    public enum NetworkType {NO_CONNECTION, WIFI, MOBILE, OTHER}

    /**
     * A new client is made per call, so no headers or settings carry over between requests. The
     * user agent reads like "Ghasedak/<versionName>/<versionCode> Android/<release>/<sdk> ",
     * ending in a space.
     */
    private static AsyncHttpClient getNetClient(Context context) {

        AsyncHttpClient client = new AsyncHttpClient();
        // adding client information
        String userAgent = "Ghasedak/";
        userAgent += CommonUtil.getAppVersionName(context) + "/" + CommonUtil.getAppVersionCode(context) + " ";
        userAgent += "Android/" + Build.VERSION.RELEASE + "/" + Build.VERSION.SDK_INT + " ";
        client.setUserAgent(userAgent);
        // adding headers
        client.addHeader("X-Sh-device-serial", Setting.getImei(context));
        client.addHeader("X-Sh-device-id", Setting.getDeviceId(context));
        return client;
    }

    public static NetworkType getConnectionType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // The checks run in order. No active network, or one that is not connected, gives
        // NO_CONNECTION; otherwise the transport type picks WIFI, MOBILE, or OTHER for any other
        // type.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI ?
                NetworkType.WIFI :
                info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE ?
                        NetworkType.MOBILE :
                        info != null && info.isConnected() ?
                                NetworkType.OTHER :
                                NetworkType.NO_CONNECTION;
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Unlike getConnectionType, this also counts a network that is still connecting as
        // connected.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Null input yields empty params; otherwise each pair is copied by name and value into the
     * loopj container.
     */
    private static RequestParams convertParams(ArrayList<BasicNameValuePair> inputParams) {
        RequestParams convertedParams = new RequestParams();
        if (inputParams != null) {
            for (BasicNameValuePair param : inputParams) {
                convertedParams.put(param.getName(), param.getValue());
            }
        }
        return convertedParams;
    }

    public static void GET(Context context, String url, AsyncHttpResponseHandler handler) {
        GET(context, url, null, handler);
    }

    public static void GET(Context context, String url, ArrayList<BasicNameValuePair> inputParams, AsyncHttpResponseHandler handler) {
        if (inputParams == null)
            inputParams = new ArrayList<>();


        // The encoded query here is built only for the log line. The request itself receives the
        // params separately, and the client adds them to the URL.
        if (inputParams.size() > 0) {
            String tmpUrl = url + "?" + URLEncodedUtils.format(inputParams, "utf-8");
            Logg.i(" get url " + tmpUrl);
        } else {
            Logg.i(" get url " + url);
        }
        getNetClient(context).get(url, convertParams(inputParams), handler);
    }

    public static void POST(Context context, String url, AsyncHttpResponseHandler handler) {
        POST(context, url, null, null, handler);
    }

    public static void POST(Context context, String url, ArrayList<BasicNameValuePair> postParams, AsyncHttpResponseHandler handler) {
        POST(context, url, postParams, null, handler);
    }

    public static void POST(Context context, String url, ArrayList<BasicNameValuePair> postParams, ArrayList<BasicNameValuePair> urlParams, AsyncHttpResponseHandler handler) {
        if (postParams == null)
            postParams = new ArrayList<>();

        if (urlParams == null)
            urlParams = new ArrayList<>();

        // Post params are logged one per line and then sent as the request body, while urlParams
        // go into the query string.
        for (BasicNameValuePair basicNameValuePair : postParams) {
            Logg.i(" post params " + basicNameValuePair.getName() + "   " + basicNameValuePair.getValue());
        }
        if (urlParams.size() > 0) {
            // The query is joined with a plain "?", so "a" with [k=v] becomes "a?k=v". The logged
            // URL is the exact one requested.
            url += "?" + URLEncodedUtils.format(urlParams, "utf-8");
        }
        Logg.i(" post url " + url);
        getNetClient(context).post(url, convertParams(postParams), handler);
    }

    public static void DELETE(Context context, String url, ArrayList<BasicNameValuePair> urlParams, AsyncHttpResponseHandler handler) {
        if (urlParams == null)
            urlParams = new ArrayList<>();

        for (BasicNameValuePair basicNameValuePair : urlParams) {
            Logg.i(" delete params " + basicNameValuePair.getName() + "   " + basicNameValuePair.getValue());
        }

        String finalUrl = url;
        if (urlParams.size() > 0) {
            // Picks "&" when url already holds a query and "?" otherwise. For example, "a?x=1"
            // with [y=2] gives "a?x=1&y=2", while "a" gives "a?y=2".
            finalUrl += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(urlParams, "utf-8");
        }
        getNetClient(context).delete(finalUrl, handler);
    }

    public static void PUT(Context context, String url, ArrayList<BasicNameValuePair> params, AsyncHttpResponseHandler handler) {
        if (params == null)
            params = new ArrayList<>();

        String finalUrl = url;
        if (params.size() > 0) {
            // PUT sends its params only in the query string and passes null as the body params.
            finalUrl += "?" + URLEncodedUtils.format(params, "utf-8");
        }
        Logg.i(" put url " + finalUrl);
        getNetClient(context).put(finalUrl, null, handler);
    }
}
