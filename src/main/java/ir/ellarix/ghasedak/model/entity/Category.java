/*
 * Category holds one category's metadata, purchase state and paging and count state, and keeps
 * lists of categories in the SQLite table tbl_category. sync takes a freshly received list and
 * copies the stored last page and down count into items with a matching id. It then empties the
 * table and writes the whole list back. load reads the rows back in ordr order and works out
 * purchase state from saved SKUs, and the two find methods reload the table on every call.
 * getDrawable fetches the avatar through the app cache or a bundled drawable, and showBuyDialog
 * confirms and starts an in-app purchase.
 */
package ir.ellarix.ghasedak.model.entity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ir.ellarix.bazzar.inapppurchase.IabHelper;
import ir.ellarix.ghasedak.GlobalApplication;
import ir.ellarix.ghasedak.dialog.AlertDialog;
import ir.ellarix.ghasedak.dialog.BaseDialog;
import ir.ellarix.ghasedak.model.DataBaseHandler;
import ir.ellarix.ghasedak.model.listeners.BitmapGotListener;
import ir.ellarix.ghasedak.util.CacheUtil;
import ir.ellarix.ghasedak.util.IAPUtil;
import ir.ellarix.ghasedak.util.Logg;
import ir.ellarix.ghasedak.util.StringUtil;
import ir.ellarix.ghasedakfree.R;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public class Category implements Serializable {

    private static final long serialVersionUID = 1L;
    private int id;
    private String name, adKey, sku;
    /**
     * prices is compared with 0 in load: a value of 0 or less marks the category as free and
     * therefore purchased.
     */
    private int prices, order;
    private long attachTime;
    private boolean mIsPurchesed = false, mIsAllCategory = false;
    private int newCount;
    /**
     * Stays -1 until a stored row supplies a value, so an item with no row in the table keeps -1
     * through sync.
     */
    private int lastPage = -1;
    /**
     * totalCountDown is taken from the cnt_all_down column and totalCountUp is the incoming count,
     * and sync sets newCount to up minus down.
     */
    private int totalCountDown, totalCountUp;
    private int totalPage, page;
    /**
     * Starts empty rather than null, but load can still set it to null from a NULL avatar_url
     * column.
     */
    private String avatarUrl = "";

    public Category() {
    }

    public Category(int id) {
        this.id = id;
    }

    /**
     * Every row not matched by id is lost, because the table is cleared and refilled from the list
     * alone. For example, an item with totalCountUp 50 and a stored cnt_all_down of 42 ends with
     * newCount 8, while an item with no stored row keeps newCount 50.
     */
    public synchronized static void sync(Context context, ArrayList<Category> categoryItems) throws IOException {
        // This default makes a category seen for the first time count every item as new.
        for (Category categoryItem : categoryItems){
            categoryItem.setNewCount(categoryItem.getTotalCountUp());
        }
        SQLiteDatabase db = DataBaseHandler.openDataBase(context);
        Cursor c = db.query("tbl_category", null, null, null,
                null, null, null);
        if (c.moveToFirst()) {
            do {
                int catId = c.getInt(c.getColumnIndex("id"));
                int lastPage = c.getInt(c.getColumnIndex("last_page"));
                int lastTotalCountDown = c.getInt(c.getColumnIndex("cnt_all_down"));
                boolean found = false;
                int location=-1;
                int count = categoryItems.size();
                // The scan runs from the end, so when ids repeat only the last matching item takes
                // the stored state.
                for (int i = count - 1; i >= 0; i--) {
                    if (categoryItems.get(i).getId() == catId) {
                        found = true;
                        location = i;
                        break;
                    }
                }
                // keep the stored state and count only the items added since the last sync as new
                if (found) {
                    categoryItems.get(location).setLastPage(lastPage);
                    categoryItems.get(location).setTotalCountDown(lastTotalCountDown);
                    // Nothing clamps the difference, so an up count below the stored down count
                    // gives a negative newCount.
                    int newCount = categoryItems.get(location).getTotalCountUp() - lastTotalCountDown;
                    categoryItems.get(location).setNewCount(newCount);
                }
            } while (c.moveToNext());
        }
        c.close();
        // The delete runs outside the transaction that insert opens, so the table is already empty
        // before the new rows are written.
        removeAll(context);
        insert(context, categoryItems);
    }

    /**
     * Any exception is logged and swallowed, and the method returns the rows built so far, so a
     * failure gives a partial or empty list instead of an error.
     */
    public synchronized static ArrayList<Category> load(Context context) {
        ArrayList<Category> categoryItems = new ArrayList<>();
        try {
            SQLiteDatabase db = DataBaseHandler.openDataBase(context);
            Cursor c = db.query("tbl_category", null,
                    null, null,
                    null, null, "ordr");
            if (c.moveToFirst()) {
                do {
                    Category tmpCategory = new Category();
                    tmpCategory.setId(c.getInt(c.getColumnIndex("id")));
                    tmpCategory.setOrder(c.getInt(c.getColumnIndex("ordr")));
                    tmpCategory.setName(c.getString(c.getColumnIndex("name")));
                    tmpCategory.setAdKey(c.getString(c.getColumnIndex("ad_place")));
                    tmpCategory.setPrices(c.getInt(c.getColumnIndex("price")));
                    tmpCategory.setSKU(c.getString(c.getColumnIndex("sku")));
                    // The text value "null" in ad_place or sku is read as absent, so callers only
                    // need to test for a real null.
                    if ((tmpCategory.getAdKey() != null) && (tmpCategory.getAdKey().equals("null")))
                        tmpCategory.setAdKey(null);
                    if ((tmpCategory.getSKU() != null) && (tmpCategory.getSKU().equals("null")))
                        tmpCategory.setSKU(null);
                    // Paid categories check the SKU against the purchases saved in preferences,
                    // and free ones are always marked as purchased.
                    if (tmpCategory.getPrices() > 0) {
                        boolean isBelonged = IAPUtil.getPurchasedSKUsFromPref(context, tmpCategory.getSKU());
                        tmpCategory.setIsPurchesed(isBelonged);
                    } else
                        tmpCategory.setIsPurchesed(true);

                    tmpCategory.setDrawableInternetPath(c.getString(c.getColumnIndex("avatar_url")));
                    tmpCategory.setOrder(c.getInt(c.getColumnIndex("ordr")));
                    tmpCategory.setTotalCountDown(c.getInt(c.getColumnIndex("cnt_all_down")));
                    tmpCategory.setTotalCountUp(c.getInt(c.getColumnIndex("cnt_all_up")));
                    // Only 1 marks the all-category; insert writes a true boolean as 1.
                    tmpCategory.setIsAllCategory((1 == c.getInt(c.getColumnIndex("is_all"))));
                    tmpCategory.setLastPage(c.getInt(c.getColumnIndex("last_page")));
                    // This reads back the newCount that sync last stored, rather than working it
                    // out again.
                    tmpCategory.setNewCount(c.getInt(c.getColumnIndex("cnt_new")));
                    categoryItems.add(tmpCategory);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception ex) {
            Logg.printStackTrace(ex);
        }
        return categoryItems;
    }

    /**
     * Each item becomes a new row, and all inserts commit together at setTransactionSuccessful. No
     * rows are deleted here, so sync calls removeAll first.
     */
    public synchronized static void insert(Context context, ArrayList<Category> categoryItems) throws IOException {
        SQLiteDatabase db = DataBaseHandler.openDataBase(context);
        db.beginTransaction();
        for (Category categoryItem : categoryItems) {
            ContentValues values = new ContentValues();
            values.put("cnt_new", categoryItem.getNewCount());

            values.put("id", categoryItem.getId());
            values.put("ordr", categoryItem.getOrder());
            values.put("name", categoryItem.getName());
            values.put("ad_place", categoryItem.getAdKey());
            values.put("price", categoryItem.getPrices());
            values.put("sku", categoryItem.getSKU());
            values.put("avatar_url", categoryItem.getDrawableInternetPath());
            values.put("last_page", categoryItem.getLastPage());
            values.put("cnt_all_down", categoryItem.getTotalCountDown());
            values.put("cnt_all_up", categoryItem.getTotalCountUp());
            values.put("is_all", categoryItem.isAllCategory());
            // SQLiteDatabase.insert returns -1 instead of throwing when a row fails, so the loop
            // goes on and the rest still commit.
            db.insert("tbl_category", null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Deletes every row with one statement and no transaction.
     */
    public synchronized static void removeAll(Context context) throws IOException {
        SQLiteDatabase db = DataBaseHandler.openDataBase(context);

        String queryString = StringUtil.format("DELETE FROM %s", "tbl_category");
        db.execSQL(queryString);
    }

    /**
     * Reloads and scans the whole table on every call. When no id matches it returns a new default
     * Category (id 0, lastPage -1) rather than null.
     */
    public synchronized static Category findCategory(Context context, int id) {
        ArrayList<Category> result = new ArrayList<Category>();
        result = load(context);
        for (Category item : result)
            if (item.getId() == id)
                return item;
        return new Category();
    }

    /**
     * Returns the first category in ordr order with is_all set, or a new default Category when
     * none has it.
     */
    public synchronized static Category findAllCategory(Context context) {
        ArrayList<Category> result = new ArrayList<Category>();
        result = load(context);
        for (Category item : result)
            if (item.isAllCategory())
                return item;
        return new Category();
    }

    /**
     * The application context must be the GlobalApplication, because the cast fetches the shared
     * CacheUtil from it. The listener always receives the avatar URL, never the URL the cache
     * passes back, and a NotFoundException while decoding the bundled drawable is reported as a
     * null bitmap and a null URL.
     */
    public void getDrawable(final Context context, final BitmapGotListener listener) {
        Logg.i("loaded " + getDrawableInternetPath());
        CacheUtil cacheUtil = ((GlobalApplication) context.getApplicationContext()).getCacheUtil();
        cacheUtil.GET_BITMAP(getDrawableInternetPath(), new BitmapGotListener() {
            @Override
            public void onSuccess(Bitmap response, String url) {
                if (response != null)
                    listener.onSuccess(response, getDrawableInternetPath());

                else {
                    // fall back to the bundled drawable for this category
                    int id = context.getResources().getIdentifier(getDrawableResourcePath(), null, context.getPackageName());
                    try {
                        listener.onSuccess(BitmapFactory.decodeResource(context.getResources(), id), getDrawableInternetPath());
                    } catch (Resources.NotFoundException ex) {
                        listener.onSuccess(null, null);
                    }
                }
            }
        });
    }

    public void showBuyDialog(final Activity activity, final IabHelper.OnIabPurchaseFinishedListener listener) {
        AlertDialog dialog = new AlertDialog(activity);
        // The string resource escapes its placeholders as "%%s". Replacing them with "%s" lets
        // StringUtil.format fill in the price and then the new count.
        String msg = activity.getResources().getString(R.string.dialog_buy_package).replace("%%s", "%s");
        msg = StringUtil.format(msg, String.valueOf(getPrices()), String.valueOf(getNewCount()));
        dialog.setStringText(msg);
        dialog.setSubmitText(R.string.dialog_buy_package_pay);
        dialog.setCancelText(R.string.dialog_buy_package_cancel);
        dialog.show();
        // The value passed to dismiss is cast to Boolean. Only true sends this category to
        // IAPUtil.buyPackageRequest.
        dialog.setOnDismissListener(new BaseDialog.OnDismissListener() {
            @Override
            public void onDismiss(Object object) {
                if ((Boolean) object)
                    IAPUtil.buyPackageRequest(activity, Category.this, listener);
            }
        });
    }

    /**
     * For id 7 this gives "drawable/ic_category_7". The type is part of the name, so getIdentifier
     * is called with a null default type.
     */
    private String getDrawableResourcePath() {
        return "drawable/ic_category_"+ getId();
    }

    public String getDrawableInternetPath() {
        return avatarUrl;
    }

    public void setDrawableInternetPath(String drawableInternetPath) {
        this.avatarUrl = drawableInternetPath;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getNewCount() {
        return newCount;
    }

    public void setNewCount(int newCount) {
        this.newCount = newCount;
    }

    public long getAttachTime() {
        return attachTime;
    }

    public void setAttachTime(long attachTime) {
        this.attachTime = attachTime;
    }

    public void setAdKey(String adKey) {
        this.adKey = adKey;
    }

    public String getAdKey() {
        return adKey;
    }

    public String getSKU() {
        return sku;
    }

    public void setSKU(String sku) {
        this.sku = sku;
    }

    public int getPrices() {
        return prices;
    }

    public void setPrices(int prices) {
        this.prices = prices;
    }

    public boolean isPurchesed() {
        return mIsPurchesed;
    }

    public void setIsPurchesed(boolean mIsPurchesed) {
        this.mIsPurchesed = mIsPurchesed;
    }

    public boolean isAllCategory() {
        return mIsAllCategory;
    }

    public void setIsAllCategory(boolean mIsAllCategory) {
        this.mIsAllCategory = mIsAllCategory;
    }

    public int getLastPage() {
        return lastPage;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public int getTotalCountDown() {
        return totalCountDown;
    }

    public void setTotalCountDown(int totalCountDown) {
        this.totalCountDown = totalCountDown;
    }

    public int getTotalCountUp() {
        return totalCountUp;
    }

    public void setTotalCountUp(int totalCountUp) {
        this.totalCountUp = totalCountUp;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
