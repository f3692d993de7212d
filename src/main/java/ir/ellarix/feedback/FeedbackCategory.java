/*
 * Fetches feedback categories from the server through Conversation.getList and keeps them in a
 * local SQLite table. get sends only the application id and parses id, name and sequence from each
 * JSON object. load reads the stored rows sorted by sequence, insert writes a list in one
 * transaction, and removeAll empties the table. The static load, insert and removeAll are
 * synchronized on the class, so they do not interleave with each other.
 */
package ir.ellarix.feedback;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ir.ellarix.feedback.db.Entry.CategoryTable;
import ir.ellarix.feedback.db.FeedbackDataBaseHandler;
import ir.ellarix.feedback.listener.ListCategoryFeedbackGotListener;
import ir.ellarix.ghasedak.util.AppSetting;
import ir.ellarix.ghasedak.util.Setting;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * a subject a feedback is sent about (id 999 is kept for the SMS choice of the app)
 */
public class FeedbackCategory {

    private static final String CATEGORY_URL_UP = "https://feedback.service.example/api/v1/feedback_category";
    private static final String CATEGORY_URL_LOCAL = "https://feedback-dev.example/api/v1/feedback_category";

    private int mId;
    private String mName;
    /**
     * Display order key. load sorts rows by this column ascending, so categories stored with
     * sequence 1, 3, 2 come back as 1, 2, 3. It has no accessor and is only copied between JSON,
     * rows and insert.
     */
    private int mSequence;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * gets all feedback categories from the server; the listener is called once
     */
    public static void get(Context context, ListCategoryFeedbackGotListener listener) {
        String url = AppSetting.LOAD_FROM_LOCAL ? CATEGORY_URL_LOCAL : CATEGORY_URL_UP;
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // This is the only request parameter; no device parameters are added.
        params.add(new BasicNameValuePair("application_id", Setting.getMessageServicePackageId()));
        Conversation.getList(context, url, params, new Conversation.JsonParser<FeedbackCategory>() {
            @Override
            public FeedbackCategory parse(JSONObject jsCategory) throws JSONException {
                FeedbackCategory category = new FeedbackCategory();
                // All three fields are required: a missing id, name or sequence makes getInt or
                // getString throw JSONException.
                category.setId(jsCategory.getInt("id"));
                category.setName(jsCategory.getString("name"));
                category.mSequence = jsCategory.getInt("sequence");
                return category;
            }
        }, listener);
    }

    public static synchronized ArrayList<FeedbackCategory> load(Context context) throws IOException {
        ArrayList<FeedbackCategory> categories = new ArrayList<FeedbackCategory>();
        SQLiteDatabase db = FeedbackDataBaseHandler.openDataBase(context);
        Cursor c = db.query(CategoryTable.TABLE_NAME, null, null, null, null, null,
                CategoryTable.COLUMN_NAME_SEQUENCE);
        // An empty table leaves moveToFirst false and returns an empty list.
        if (c.moveToFirst()) {
            do {
                FeedbackCategory category = new FeedbackCategory();
                category.setId(c.getInt(c.getColumnIndex(CategoryTable.COLUMN_NAME_CATEGORY_ID)));
                category.setName(c.getString(c.getColumnIndex(CategoryTable.COLUMN_NAME_NAME)));
                category.mSequence = c.getInt(c.getColumnIndex(CategoryTable.COLUMN_NAME_SEQUENCE));
                categories.add(category);
            } while (c.moveToNext());
        }
        c.close();
        return categories;
    }

    public static synchronized void insert(Context context, ArrayList<FeedbackCategory> categories) throws IOException {
        SQLiteDatabase db = FeedbackDataBaseHandler.openDataBase(context);
        db.beginTransaction();
        try {
            for (FeedbackCategory category : categories) {
                // Each category becomes a new row; no stored row is deleted first.
                ContentValues values = new ContentValues();
                values.put(CategoryTable.COLUMN_NAME_CATEGORY_ID, category.getId());
                values.put(CategoryTable.COLUMN_NAME_NAME, category.getName());
                values.put(CategoryTable.COLUMN_NAME_SEQUENCE, category.mSequence);
                db.insert(CategoryTable.TABLE_NAME, null, values);
            }
            // Reached only when every insert returned without throwing; otherwise endTransaction
            // undoes the whole batch.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static synchronized void removeAll(Context context) throws IOException {
        SQLiteDatabase db = FeedbackDataBaseHandler.openDataBase(context);
        db.delete(CategoryTable.TABLE_NAME, null, null);
    }
}
