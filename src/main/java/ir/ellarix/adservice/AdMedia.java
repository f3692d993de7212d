/*
 * Holds an id and a base image URL, derives a size-specific URL from them, and fetches that image
 * through the application's CacheUtil. It reports the resulting bitmap to an ImageGotListener as
 * success or error.
 */
package ir.ellarix.adservice;

import android.content.Context;
import android.graphics.Bitmap;

import ir.ellarix.adservice.listener.ImageGotListener;
import ir.ellarix.ghasedak.GlobalApplication;
import ir.ellarix.ghasedak.model.listeners.BitmapGotListener;
import ir.ellarix.ghasedak.util.CacheUtil;
import ir.ellarix.ghasedak.util.Logg;
import ir.ellarix.ghasedak.util.StringUtil;

import java.util.ArrayList;

public class AdMedia {
    private String mId;
    private String mUrl;
    private String tmpUrl;

    public AdMedia() {
    }
    
	/**
	 * The context's application must be a GlobalApplication or the cast fails. A null bitmap
	 * reaches the listener as an error.
	 */
	public void download(Context context, final int sizeX, final int sizeY,
			final ImageGotListener listener) {
		CacheUtil cacheUtil = ((GlobalApplication) context
				.getApplicationContext()).getCacheUtil();

		tmpUrl = getUrl(sizeX, sizeY);
		Logg.i("AdMedia.download url =>" + tmpUrl);
		cacheUtil.GET_BITMAP(tmpUrl,
				new BitmapGotListener() {

					@Override
					public void onSuccess(Bitmap bitmap, String url) {
						if (bitmap != null)
							listener.onSuccess(bitmap);
						else
							listener.onError(new Exception(
									"Bitmap could not be made"));

					}

				});
	}

    /**
     * Linear scan returning the first entry with an equal id, or null; id itself must not be null.
     */
    public static AdMedia findMedia(ArrayList<AdMedia> medias,String id){
        for (AdMedia adMedia : medias) {
            if(id.equals(adMedia.getId()))
                return adMedia;
        }
        return null;
    }
    
    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getUrl() {
        return this.mUrl;
    }

    /**
     * With w=300, h=250 and a base URL ending in pic this gives pic_300x250.jpg; only when both
     * are 0 is the base returned, so w=0, h=50 gives pic_0x50.jpg.
     */
    public String getUrl(int w, int h) {
    	String imageStr = "";
    	if(w == 0 && h == 0)
    		imageStr = mUrl;
    	else
    		imageStr = StringUtil.format(mUrl +"_%sx%s.jpg", String.valueOf(w), String.valueOf(h));
        return imageStr;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }
}
