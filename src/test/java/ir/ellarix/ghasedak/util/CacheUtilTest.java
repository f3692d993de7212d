/*
 * Checks CacheUtil.GET against StubServer: an answer is served from the cache while it is younger
 * than the age a call allows, and is fetched again once it is older. Answers to overlapping
 * requests are kept under their own full query URLs. When the disk cache's folder path is taken by
 * a plain file, a new CacheUtil still gets answers from the server. setUp installs the host,
 * resets the stub server and takes the application's shared CacheUtil, so both tests use the same
 * cache.
 */
package ir.ellarix.ghasedak.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.loopj.android.http.AsyncHttpResponseHandler;

import ir.ellarix.ghasedak.GlobalApplication;
import ir.ellarix.host.Host;
import ir.ellarix.host.StubServer;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CacheUtilTest {

    private GlobalApplication app;
    private CacheUtil cache;

    @Before
    public void setUp() throws Exception {
        Host.install();
        StubServer.reset();
        app = (GlobalApplication) Host.app();
        cache = app.getCacheUtil();
    }

    @Test
    public void cachedAnswerUsedWithinItsAgeRefetchedAfter() throws Exception {
        ArrayList<BasicNameValuePair> params = params("4");
        List<String> answers = new ArrayList<>();
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                answers.add(content);
            }
        };

        cache.GET(app, UrlUtil.getContentUrl(), params, CacheUtil.CACHE_A_MINUTE, handler);
        assertTrue(Host.runUntil(() -> answers.size() == 1));
        long saved = System.currentTimeMillis();
        StubServer.changeMessage(105, "متن عوض شد");
        // No Host.run follows this call, so the assert below needs a cache hit to call onSuccess
        // inside GET itself. It must also give the text from before the server's message 105
        // changed.
        cache.GET(app, UrlUtil.getContentUrl(), params, CacheUtil.CACHE_A_MINUTE, handler);
        assertEquals(2, answers.size());
        assertEquals(answers.get(0), answers.get(1));

        // Sleeps until one second after the first answer was saved, plus a 50 ms margin. If 20 ms
        // have passed, it sleeps 980 + 50 = 1030 ms. Math.max keeps the wait at zero when more
        // than a second has already passed.
        Thread.sleep(Math.max(0, saved + CacheUtil.CACHE_A_SECOND - System.currentTimeMillis()) + 50); // the cache ages by the wall clock
        // Same URL and params, but this call allows an age of only one second. The entry is now
        // older than that, so it is fetched again and carries the changed text.
        cache.GET(app, UrlUtil.getContentUrl(), params, CacheUtil.CACHE_A_SECOND, handler);
        assertTrue(Host.runUntil(() -> answers.size() == 3));
        assertFalse(answers.get(0).contains("متن عوض شد"));
        assertTrue(answers.get(2).contains("متن عوض شد"));
    }

    @Test
    public void overlappingGetsAreCachedUnderTheirOwnUrlsAndNoDiskCacheStillFetches() throws Exception {
        String url = UrlUtil.getContentUrl();
        Map<String, String> answers = new HashMap<>();
        // Both GETs start before either answer arrives, so the two requests overlap.
        for (String category : new String[]{"3", "4"})
            cache.GET(app, url, params(category), CacheUtil.CACHE_A_MINUTE, keep(answers, category));
        assertTrue(Host.runUntil(() -> answers.size() == 2));
        for (String category : answers.keySet())
            assertEquals(answers.get(category), cache.getString(url + "?category_id=" + category + "&page=1", CacheUtil.CACHE_A_MINUTE));

        // a plain file where the disk cache's folder goes: the cache can't open, answers come from the server
        File folder = new File(app.getCacheDir() + "/disk_lru_cache_" + CommonUtil.getAppVersionCode(app) + "/");
        for (File f : folder.listFiles())
            f.delete();
        // File.delete removes only an empty folder, which is why the loop above empties it first.
        // createNewFile then puts a plain file at the same path.
        assertTrue(folder.delete() && folder.createNewFile());
        answers.clear();
        // A fresh CacheUtil rather than the app's shared one, so the cache is opened again and
        // meets the plain file.
        new CacheUtil(app).GET(app, url, params("7"), CacheUtil.CACHE_A_MINUTE, keep(answers, "7"));
        assertTrue(Host.runUntil(() -> answers.containsKey("7")));
    }

    /** Keeps each answer under its category. */
    private static AsyncHttpResponseHandler keep(Map<String, String> answers, String category) {
        return new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                answers.put(category, content);
            }
        };
    }

    /**
     * The order matters: the key built in the first test's lookup expects category_id before page.
     */
    private static ArrayList<BasicNameValuePair> params(String category) {
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("category_id", category));
        params.add(new BasicNameValuePair("page", "1"));
        return params;
    }
}
