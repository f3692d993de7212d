/*
 * Downloads the category list for this application, keeps the ones the user may see, replaces the
 * stored categories with them and then starts icon caching. On a successful GET the body goes
 * through parseResult, then updateDataBase; if either fails it has already reported the error and
 * the handler returns. Icon fetching is posted to the main looper and onSyncFinish is called right
 * after posting, without waiting for the icons.
 */
package ir.ellarix.ghasedak.service.sync.objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.loopj.android.http.AsyncHttpResponseHandler;

import ir.ellarix.ghasedak.GlobalApplication;
import ir.ellarix.ghasedak.model.entity.Category;
import ir.ellarix.ghasedak.model.listeners.BitmapGotListener;
import ir.ellarix.ghasedak.service.sync.SyncableObject;
import ir.ellarix.ghasedak.util.CacheUtil;
import ir.ellarix.ghasedak.util.IAPUtil;
import ir.ellarix.ghasedak.util.Logg;
import ir.ellarix.ghasedak.util.NetUtil;
import ir.ellarix.ghasedak.util.UrlUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class CategorySync extends SyncableObject {

    public CategorySync(Context context) {
        super(context);
    }

    @Override
    protected void sync() {
        sendRequest();
    }

    public void sendRequest() {

        String url = UrlUtil.getCategoryUrl();

        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("application_id", getPackageId()));

        NetUtil.GET(mContext, url, params, new AsyncHttpResponseHandler() {
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Logg.i("failed " + content);
                onSyncError(error);

            }

            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                Logg.i("ok " + content);

                final ArrayList<Category> categories = parseResult(content);

                if (categories == null || !updateDataBase(categories))
                    return;

                new Handler(mContext.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        updateCategoryIcons(categories);
                    }
                });

                onSyncFinish();

            };

        });

    }

    /**
     * Expects a JSON array of category objects; a missing or mistyped key in any element raises
     * JSONException, which reports an error and returns null, so one bad entry discards the whole
     * list.
     */
    public ArrayList<Category> parseResult(String result) {

        ArrayList<Category> categories = new ArrayList<Category>();
        try {
            JSONArray jsonCategories = new JSONArray(result);
            for (int i = 0; i < jsonCategories.length(); i++) {

                Category category = new Category();

                category.setId(jsonCategories.getJSONObject(i).getInt("id"));
                category.setOrder(jsonCategories.getJSONObject(i).getInt("order"));
                category.setName(jsonCategories.getJSONObject(i).getString("name"));
                category.setAdKey(jsonCategories.getJSONObject(i).getString("ad_key"));
                category.setPrices(jsonCategories.getJSONObject(i).getInt("price"));
                category.setSKU(jsonCategories.getJSONObject(i).getString("sku"));
                category.setDrawableInternetPath(jsonCategories.getJSONObject(i).getString("icon"));
                category.setIsAllCategory(jsonCategories.getJSONObject(i).getBoolean("all"));
                category.setTotalCountUp(jsonCategories.getJSONObject(i).getInt("cnt_all"));

                // An absent or JSON-null status stays empty, which the filter treats as not
                // published.
                String stat = "";
                if (!jsonCategories.getJSONObject(i).isNull("status"))
                    stat = jsonCategories.getJSONObject(i).getString("status");

                if (checkCategoryForIAPStatus(category, stat)) {

                    categories.add(category);
                }
            }

        } catch (JSONException e) {
            Logg.printStackTrace(e);
            onSyncError(e);
            return null;
        }

        return categories;
    }

    /**
     * A published category is always kept. Any other category is kept only when it has a positive
     * price and IAPUtil.getPurchasedSKUsFromPref returns true for its SKU; for example, an
     * unpublished one priced 0 is dropped without the lookup, while one priced 1000 is kept if the
     * lookup returns true.
     */
    private boolean checkCategoryForIAPStatus(Category category, String status) {

        boolean isPublished = status.equals("Published") ? true : false;
        boolean result = isPublished;

        if (!isPublished) {
            result = category.getPrices() > 0 ? IAPUtil.getPurchasedSKUsFromPref(mContext, category.getSKU()) : false;
        }

        return result;
    }

    /**
     * Hands the filtered list to Category.sync; an IOException is reported here and false stops
     * the success path before icons or finish.
     */
    public boolean updateDataBase(ArrayList<Category> categories) {

        try {
            Category.sync(mContext, categories);
        } catch (IOException e) {
            onSyncError(e);
            return false;
        }
        return true;
    }

    /**
     * Requests each category icon URL from the application's shared CacheUtil, so the application
     * context must be a GlobalApplication or the cast throws; the callback only logs when no
     * bitmap could be built, so a missing icon does not affect the sync result.
     */
    public void updateCategoryIcons(final ArrayList<Category> categories) {

        CacheUtil cacheUtil = ((GlobalApplication) mContext.getApplicationContext()).getCacheUtil();

        for (Category category : categories) {
            String url = category.getDrawableInternetPath();

            cacheUtil.GET_BITMAP(url, new BitmapGotListener() {

                @Override
                public void onSuccess(Bitmap bitmap, String url) {

                    if (bitmap == null)
                        Logg.i("Bitmap could not be made");                

                }

            });
        }

    }

}
