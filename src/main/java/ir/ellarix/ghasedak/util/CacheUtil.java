/*
 * Caches string responses on disk, each entry keyed by the SHA1 text of its URL and holding the
 * content plus the time it was saved. GET expands the query into the URL, answers from the cache
 * while the entry is younger than the deadline, and otherwise fetches through NetUtil, relays each
 * callback to the caller's handler and saves successful bodies. The directory name and the
 * DiskLruCache version both use the app version code, so a new version code opens a separate,
 * empty cache. GET_BITMAP hands image loading to Universal Image Loader.
 */
package ir.ellarix.ghasedak.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.jakewharton.disklrucache.DiskLruCache;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import ir.ellarix.ghasedak.model.listeners.BitmapGotListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class CacheUtil {
    public static final long CACHE_ALWAYS = 0;
    /**
     * Freshness windows in milliseconds, passed as the deadline to getString and GET.
     */
    public static final long CACHE_A_SECOND = 1000;
    public static final long CACHE_A_MINUTE = 1000 * 60;
    public static final long CACHE_A_HOUR = CACHE_A_MINUTE * 60;
    public static final long CACHE_A_DAY = CACHE_A_HOUR * 24;
    public static final long CACHE_A_WEEK = CACHE_A_DAY * 7;
    public static final long CACHE_A_MONTH = CACHE_A_DAY * 30;
    /**
     * Maximum cache size: 1024 × 1024 × 20 = 20,971,520 bytes.
     */
    public static final long CACHE_SIZE = 1024 * 1024 * 20;
    /**
     * Slot indexes inside one entry; both must stay below the value count of 2 given to
     * DiskLruCache.open.
     */
    public static final int INDEX_VALUE = 0;
    public static final int INDEX_DATE = 1;
    private Context mContext = null;
    private DiskLruCache diskLruCache;

    public CacheUtil(Context context) {
        mContext = context;
        setUpCaches();
    }

    private void setUpCaches() {
        try {
            String diskLruCacheAddress = mContext.getCacheDir() + "/disk_lru_cache_" + CommonUtil.getAppVersionCode(mContext) + "/";
            File diskLruCacheDirectory = new File(diskLruCacheAddress);
            diskLruCacheDirectory.mkdirs();
            // If opening fails the exception is only logged and diskLruCache stays null; getString
            // then returns null, and save fails inside its try block and logs.
            diskLruCache = DiskLruCache.open(diskLruCacheDirectory, CommonUtil.getAppVersionCode(mContext), 2, CACHE_SIZE);
        } catch (IOException e) {
            Logg.printStackTrace(e);
        }
    }

    public String getString(String key, long deadline) {
        String result = null;
        DiskLruCache.Snapshot snapshot = null;
        if (diskLruCache == null)
            return result;
        try {
            // Hashes the key the same way save does, so a URL maps to the same entry on both
            // sides.
            snapshot = diskLruCache.get(StringUtil.SHA1(key));
            if (snapshot == null) {
                return result;
            }
            long snapshotDate = Long.parseLong(snapshot.getString(INDEX_DATE));
            // Example: saved at 1,000,000 with deadline CACHE_A_HOUR (3,600,000), the value is
            // returned while now is below 4,600,000; a stale entry is not removed, only ignored.
            if (snapshotDate + deadline > System.currentTimeMillis()) {
                result = snapshot.getString(INDEX_VALUE);
            }
        } catch (IOException e) {
            Logg.printStackTrace(e);
        }
        // Closing the snapshot releases its open streams; the early return above happens only when
        // there is none to close.
        if (snapshot != null) {
            snapshot.close();
        }


        return result;
    }

    public void save(String url, String value) {
        DiskLruCache.Editor entry = null;
        try {
            // If edit returns null, set throws, the catch logs it and the value is not stored; an
            // uncommitted entry is aborted so the old value stays.
            entry = diskLruCache.edit(StringUtil.SHA1(url));
            entry.set(INDEX_VALUE, value);
            // The save time is written as decimal text because entry values are strings; getString
            // parses it back with Long.parseLong.
            entry.set(INDEX_DATE, String.valueOf(System.currentTimeMillis()));
            entry.commit();
        } catch (Exception e) {
            Logg.printStackTrace(e);
            if (entry != null)
                entry.abortUnlessCommitted();
        }
    }

    public void GET(Context activityContext, String url, ArrayList<BasicNameValuePair> inputParams, long deadline, final AsyncHttpResponseHandler handler) {
        final String finalUrl;
        // A null list is treated like an empty one, leaving the URL unchanged.
        if (inputParams == null) {
            inputParams = new ArrayList<BasicNameValuePair>();
        }
        if (inputParams.size() > 0) {
            // Example: url "list" with params page=2 and q="a b" becomes "list?page=2&q=a+b".
            finalUrl = url + "?" + URLEncodedUtils.format(inputParams, "utf-8");
        } else {
            finalUrl = url;
        }

        // The full URL including the query is the cache key, so different parameters are cached
        // separately.
        final String cached = getString(finalUrl, deadline);
        if (cached == null) {
            Logg.i("cache missed " + finalUrl);
            NetUtil.GET(activityContext, finalUrl, null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    // The caller's onSuccess runs before the body is saved, so the caller gets the
                    // content even when saving fails.
                    handler.onSuccess(statusCode, content);
                    Logg.i("cache saving  " + finalUrl);
                    save(finalUrl, content);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    handler.onFailure(error, content);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    handler.onFinish();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    handler.onStart();
                }
            });
        } else {
            Logg.i("cache hit " + finalUrl);
            // A hit reports status 200 through onSuccess only, on the calling thread; onStart and
            // onFinish are not called on this path.
            handler.onSuccess(200, cached);
        }

    }

    public void GET_BITMAP(final String url, final BitmapGotListener listener) {

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        ImageLoader.getInstance().loadImage(url, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // Failure is reported through onSuccess with a null bitmap, so listeners must
                // check for null; start and cancel report nothing.
                listener.onSuccess(null, url);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                listener.onSuccess(bitmap, url);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

}
