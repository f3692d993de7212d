package ir.ellarix.feedback;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.loopj.android.http.AsyncHttpResponseHandler;

import ir.ellarix.feedback.db.Entry.FeedbackTable;
import ir.ellarix.feedback.db.FeedbackDataBaseHandler;
import ir.ellarix.feedback.listener.FeedbackSendListener;
import ir.ellarix.feedback.listener.ListFeedbackGotListener;
import ir.ellarix.ghasedak.util.AppSetting;
import ir.ellarix.ghasedak.util.Logg;
import ir.ellarix.ghasedak.util.NetUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * a message of the thread between this device's user and the admins
 */
public class Feedback extends Conversation {

    private static final String FEEDBACK_URL_UP = "https://feedback.service.example/api/v1/feedback";
    private static final String FEEDBACK_URL_LOCAL = "https://feedback-dev.example/api/v1/feedback";

    /**
     * This file holds the unread count and the newest admin reply time already counted.
     */
    private static final String PREF_FILE_NAME = "feedback";
    private static final String PREF_FIELD_UNREAD_COUNT = "unread_count";
    private static final String PREF_FIELD_LAST_REPLY_TIME = "last_reply_time";

    // 1: sent by the user through the server, 999: sent by the user as SMS, others: admin replies
    private int mType;
    /**
     * Fetched feedbacks get 0 here when category_id is missing, because optInt returns that.
     */
    private int mCategoryId;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    /**
     * gets this device's whole thread from the server; the listener is called once
     */
    public static void get(Context context, ListFeedbackGotListener listener) {
        getList(context, getFeedbackUrl(), getDeviceParams(context), new JsonParser<Feedback>() {
            @Override
            public Feedback parse(JSONObject jsFeedback) throws JSONException {
                Feedback feedback = new Feedback();
                feedback.setId(jsFeedback.getInt("id"));
                feedback.setText(jsFeedback.getString("text"));
                feedback.setTimestamp(jsFeedback.getLong("timestamp"));
                feedback.setType(jsFeedback.getInt("type"));
                feedback.mCategoryId = jsFeedback.optInt("category_id");
                return feedback;
            }
        }, listener);
    }

    /**
     * posts the user's text to the server; the caller stores it on success
     */
    public static void send(Context context, String text, int convId, FeedbackCategory category,
                            final FeedbackSendListener listener) {
        // The device params come first, then the fields of this message.
        ArrayList<BasicNameValuePair> params = getDeviceParams(context);
        params.add(new BasicNameValuePair("category_id", String.valueOf(category.getId())));
        params.add(new BasicNameValuePair("conv_id", String.valueOf(convId)));
        params.add(new BasicNameValuePair("text", text));
        NetUtil.POST(context, getFeedbackUrl(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                listener.onError(error);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                // A successful HTTP answer can still report failure. A body that is not JSON or
                // lacks status goes to onError. The listener gets exactly one of onSuccess or
                // onError.
                boolean status;
                try {
                    status = new JSONObject(content).getBoolean("status");
                } catch (JSONException e) {
                    Logg.printStackTrace(e);
                    listener.onError(e);
                    return;
                }
                if (status)
                    listener.onSuccess();
                else
                    listener.onError(new Exception("server status not success"));
            }
        });
    }

    public static synchronized ArrayList<Feedback> load(Context context) throws IOException {
        ArrayList<Feedback> feedbacks = new ArrayList<Feedback>();
        SQLiteDatabase db = FeedbackDataBaseHandler.openDataBase(context);
        Cursor c = db.query(FeedbackTable.TABLE_NAME, null, null, null, null, null, null);
        if (c.moveToFirst()) {
            do {
                Feedback feedback = new Feedback();
                feedback.setId(c.getInt(c.getColumnIndex(FeedbackTable.COLUMN_NAME_FEEDBACK_ID)));
                feedback.setText(c.getString(c.getColumnIndex(FeedbackTable.COLUMN_NAME_TEXT)));
                feedback.setTimestamp(c.getLong(c.getColumnIndex(FeedbackTable.COLUMN_NAME_TIME)));
                feedback.setType(c.getInt(c.getColumnIndex(FeedbackTable.COLUMN_NAME_TYPE)));
                feedback.mCategoryId = c.getInt(c.getColumnIndex(FeedbackTable.COLUMN_NAME_CATEGORY_ID));
                feedbacks.add(feedback);
            } while (c.moveToNext());
        }
        c.close();
        return feedbacks;
    }

    public static synchronized void insert(Context context, Feedback feedback) throws IOException {
        ArrayList<Feedback> feedbacks = new ArrayList<Feedback>();
        feedbacks.add(feedback);
        insert(context, feedbacks);
    }

    /**
     * stores the feedbacks, replacing stored ones with the same id, and counts admin
     * replies newer than any counted before as unread
     */
    public static synchronized void insert(Context context, ArrayList<Feedback> feedbacks) throws IOException {
        SQLiteDatabase db = FeedbackDataBaseHandler.openDataBase(context);
        db.beginTransaction();
        try {
            for (Feedback feedback : feedbacks) {
                // Replaces a stored row with the same id. The batch is stored all or none, as in
                // Announce.insert.
                db.delete(FeedbackTable.TABLE_NAME, FeedbackTable.COLUMN_NAME_FEEDBACK_ID + " = ?",
                        new String[]{String.valueOf(feedback.getId())});
                ContentValues values = new ContentValues();
                values.put(FeedbackTable.COLUMN_NAME_FEEDBACK_ID, feedback.getId());
                values.put(FeedbackTable.COLUMN_NAME_CATEGORY_ID, feedback.mCategoryId);
                values.put(FeedbackTable.COLUMN_NAME_TIME, feedback.getTimestamp());
                values.put(FeedbackTable.COLUMN_NAME_TEXT, feedback.getText());
                values.put(FeedbackTable.COLUMN_NAME_TYPE, feedback.getType());
                db.insert(FeedbackTable.TABLE_NAME, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Runs only after the rows are committed, because a throw from the transaction leaves the
        // method before this point. On a throw the counter is untouched.
        SharedPreferences pref = getPref(context);
        long lastReplyTime = pref.getLong(PREF_FIELD_LAST_REPLY_TIME, 0);
        long newestReplyTime = lastReplyTime;
        int newReplies = 0;
        for (Feedback feedback : feedbacks) {
            // Only admin replies newer than the mark count. Example: mark 100 and replies at 90,
            // 120 and 150 give 2 new, and the mark becomes 150. Re-inserting the same rows adds
            // nothing, and a reply whose timestamp equals the mark is not counted.
            if (feedback.getType() != 1 && feedback.getType() != 999 && feedback.getTimestamp() > lastReplyTime) {
                newReplies++;
                newestReplyTime = Math.max(newestReplyTime, feedback.getTimestamp());
            }
        }
        // commit writes synchronously. The count and the mark change together, and only when
        // something new was found.
        if (newReplies > 0)
            pref.edit().putInt(PREF_FIELD_UNREAD_COUNT, getUnreadFeedbackCount(context) + newReplies)
                    .putLong(PREF_FIELD_LAST_REPLY_TIME, newestReplyTime).commit();
    }

    /**
     * Leaves the unread count and the mark in prefs. Re-fetching the same thread afterwards counts
     * no old reply again.
     */
    public static synchronized void removeAll(Context context) throws IOException {
        SQLiteDatabase db = FeedbackDataBaseHandler.openDataBase(context);
        db.delete(FeedbackTable.TABLE_NAME, null, null);
    }

    public static int getUnreadFeedbackCount(Context context) {
        return getPref(context).getInt(PREF_FIELD_UNREAD_COUNT, 0);
    }

    /**
     * Keeps the mark, so replies already counted stay read.
     */
    public static synchronized void resetUnreadFeedbackCount(Context context) {
        getPref(context).edit().putInt(PREF_FIELD_UNREAD_COUNT, 0).commit();
    }

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    private static String getFeedbackUrl() {
        return AppSetting.LOAD_FROM_LOCAL ? FEEDBACK_URL_LOCAL : FEEDBACK_URL_UP;
    }
}
