package ir.ellarix.ghasedak.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.loopj.android.http.AsyncHttpResponseHandler;

import ir.ellarix.ghasedak.GlobalApplication;
import ir.ellarix.host.Host;
import ir.ellarix.host.StubServer;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CacheUtilTest {

    @Test
    public void cachedAnswerUsedWithinItsAgeRefetchedAfter() throws Exception {
        Host.install();
        StubServer.reset();
        GlobalApplication app = (GlobalApplication) Host.app();
        CacheUtil cache = app.getCacheUtil();
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("category_id", "4"));
        params.add(new BasicNameValuePair("page", "1"));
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
        cache.GET(app, UrlUtil.getContentUrl(), params, CacheUtil.CACHE_A_MINUTE, handler);
        assertEquals(2, answers.size());
        assertEquals(answers.get(0), answers.get(1));

        Thread.sleep(Math.max(0, saved + CacheUtil.CACHE_A_SECOND - System.currentTimeMillis()) + 50); // the cache ages by the wall clock
        cache.GET(app, UrlUtil.getContentUrl(), params, CacheUtil.CACHE_A_SECOND, handler);
        assertTrue(Host.runUntil(() -> answers.size() == 3));
        assertFalse(answers.get(0).contains("متن عوض شد"));
        assertTrue(answers.get(2).contains("متن عوض شد"));
    }
}
