package ir.ellarix.adservice;

import android.content.Context;
import android.graphics.Color;

import com.loopj.android.http.AsyncHttpResponseHandler;

import ir.ellarix.adservice.listener.AdListGotListener;
import ir.ellarix.ghasedak.GlobalApplication;
import ir.ellarix.ghasedak.util.AppSetting;
import ir.ellarix.ghasedak.util.CacheUtil;
import ir.ellarix.ghasedak.util.Logg;
import ir.ellarix.ghasedak.util.NetUtil;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One advertisement as parsed from the server list. Until parse sets them, weight is 1, the
 * background is white and deadTime is 0.
 */
public class Ad {

    private static final String AD_URL_UP = "http://ads.service.example/api/v2/advertisement";
    private static final String AD_URL_LOCAL = "http://ads-dev.example/api/v2/advertisement";
    


	private int id;
    private String pid;
    private String title;
    private String text;
    private String mediaUrl;
    private int weight = 1;
    private ArrayList<AdUri> adUris = new ArrayList<AdUri>();
    private ArrayList<AdMedia> adMedias = new ArrayList<AdMedia>();
    private AdUri defaultUri = null;
    private AdMedia defaultMedia = null;
    private int backcolor = Color.WHITE;
    private String backImage = null;
    /**
     * Milliseconds since the epoch. showAd skips any ad whose deadTime is before the current time,
     * so the default 0 would never be shown.
     */
    private long deadTime = 0;
    
    public Ad() {
    }

    /**
     * Fetches the ads for one place key through the app cache. The listener always gets exactly
     * one call: onSuccess with the parsed list, or onError on a network failure, a false "success"
     * flag, or any parse exception.
     */
    public static void load(Context context, String key, final AdListGotListener listener) {
        ArrayList<BasicNameValuePair> urlParams = new ArrayList<BasicNameValuePair>();
        urlParams.add(new BasicNameValuePair("key", key));
        CacheUtil cacheUtil = ((GlobalApplication) context.getApplicationContext()).getCacheUtil();


        // cache for 20 minutes when online, two weeks when offline
        long maxAge = NetUtil.isConnected(context) ? CacheUtil.CACHE_A_MINUTE * 20 : CacheUtil.CACHE_A_WEEK * 2;

        cacheUtil.GET(context, getAdUrl(), urlParams, maxAge, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Logg.i("Ad faild  " + content);
                listener.onError(error);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                Logg.i("Ad success  " + content);
                try {
                    // The body is parsed here only to read "success", and parsed again in parse().
                    // A missing "success" throws JSONException, which is caught below and passed
                    // to onError.
                    JSONObject jsResp = new JSONObject(content);
                    if (jsResp.getBoolean("success")) {
                        ArrayList<Ad> ads = parse(content);
                        listener.onSuccess(ads);
                    } else {
                        listener.onError(new Exception("server status not success"));
                    }
                } catch (Exception e) {
                    Logg.printStackTrace(e);
                    listener.onError(e);

                }
            }
        });
    }

    /**
     * Throws if any required field is missing: id, pid, title, text, end_time, or a URI's
     * id/uri/type, or a media's id/url. One bad entry drops the whole list. The weight, style, URI
     * and media sections are optional.
     */
    private static ArrayList<Ad> parse(String content) throws JSONException {
        JSONObject objResp = new JSONObject(content);
        ArrayList<Ad> ads = new ArrayList<Ad>();

        JSONObject jsAdComp = objResp.getJSONObject("data");
        JSONArray jsArrAds = jsAdComp.getJSONArray("advertisement");
        for (int i = 0; i < jsArrAds.length(); i++) {
            JSONObject jsAd = jsArrAds.getJSONObject(i);

            Ad ad = new Ad();
            ad.setId(jsAd.getInt("id"));
            ad.setPid(jsAd.getString("pid"));
            ad.setTitle(jsAd.getString("title"));
            ad.setText(jsAd.getString("text"));
            // The server sends seconds; multiplying gives milliseconds, e.g. 1500 becomes 1500000.
            ad.setDeadTime(jsAd.getLong("end_time") * 1000L);
            
            // A weight below 1 becomes 1, e.g. 0 or -3 becomes 1, so every ad takes at least one
            // slot in the AdView timeline.
            if (!jsAd.isNull("weight")) {
            	ad.setWeight(jsAd.getInt("weight"));
            	if (ad.getWeight() < 1)
            	    ad.setWeight(1);
			}
            
            if(!jsAd.isNull("style")){
                // style comes as text holding a JSON object, so it is parsed a second time.
                JSONObject jsStyle = new JSONObject(jsAd.getString("style"));
                if(!jsStyle.isNull("bg_color")){
                    // An unrecognized color string makes parseColor throw
                    // IllegalArgumentException, not JSONException. It reaches the catch
                    // (Exception) in load.
                    ad.setBackcolor(Color.parseColor(jsStyle.getString("bg_color")));
                }
                if(!jsStyle.isNull("bg_image")){
                    ad.setBackImage(jsStyle.getString("bg_image"));
                }
            }
            
            if (!jsAd.isNull("advertisementUris")) {
                ArrayList<AdUri> adUris = new ArrayList<AdUri>();
                JSONArray jsUris = jsAd.getJSONArray("advertisementUris");
                for (int j = 0; j < jsUris.length(); j++) {
                     AdUri uri = new AdUri();
                    uri.setId(jsUris.getJSONObject(j).getString("id"));
                    uri.setUri(jsUris.getJSONObject(j).getString("uri"));
                    uri.setType(jsUris.getJSONObject(j).getInt("type"));
                    adUris.add(uri);
                }
                ad.setAdUris(adUris);

                // Looked up only after the URI list is set. With no match, findUri returns null,
                // defaultUri stays null and a click does nothing.
                if (!jsAd.isNull("default_uri_id")) {
                    String defaultUriId = jsAd.getString("default_uri_id");
                    ad.setDefaultUri(AdUri.findUri(ad.getAdUris(), defaultUriId));
                }
            }
            
            if (!jsAd.isNull("advertisementMedias")) {
                ArrayList<AdMedia> adMedias = new ArrayList<AdMedia>();
                JSONArray jsMedias = jsAd.getJSONArray("advertisementMedias");
                for (int j = 0; j < jsMedias.length(); j++) {
                    AdMedia media = new AdMedia();
                    media.setId(jsMedias.getJSONObject(j).getString("id"));
                    media.setUrl(jsMedias.getJSONObject(j).getString("url"));
                    adMedias.add(media);
                }
                ad.setAdMedias(adMedias);

                // This value is compared with media ids, not URLs. With no match, defaultMedia
                // stays null and AdView loads no image.
                if (!jsAd.isNull("default_media_url")) {
                    String defaultMediaId = jsAd.getString("default_media_url");
                    ad.setDefaultMedia(AdMedia.findMedia(ad.getAdMedias(), defaultMediaId));
                }
            }
            ads.add(ad);
        }
        return ads;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public ArrayList<AdUri> getAdUris() {
        return adUris;
    }

    public void setAdUris(ArrayList<AdUri> adUris) {
        this.adUris = adUris;
    }

    public ArrayList<AdMedia> getAdMedias() {
        return adMedias;
    }

    public void setAdMedias(ArrayList<AdMedia> adMedias) {
        this.adMedias = adMedias;
    }

    public AdUri getDefaultUri() {
        return defaultUri;
    }

    public void setDefaultUri(AdUri defaultUri) {
        this.defaultUri = defaultUri;
    }

    public AdMedia getDefaultMedia() {
        return defaultMedia;
    }

    public void setDefaultMedia(AdMedia defaultMedia) {
        this.defaultMedia = defaultMedia;
    }

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

    public int getBackcolor() {
        return backcolor;
    }

    public void setBackcolor(int backcolor) {
        this.backcolor = backcolor;
    }

    public String getBackImage() {
        return backImage;
    }

    public void setBackImage(String backImage) {
        this.backImage = backImage;
    }

    public long getDeadTime() {
        return deadTime;
    }

    public void setDeadTime(long deadTime) {
        this.deadTime = deadTime;
    }

    /**
     * AppSetting.LOAD_FROM_LOCAL selects the endpoint for every request.
     */
    public static String getAdUrl() {
        return AppSetting.LOAD_FROM_LOCAL ? AD_URL_LOCAL : AD_URL_UP;
    }

}
