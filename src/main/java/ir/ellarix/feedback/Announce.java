/*
 * Fetches announcements from the server and keeps them in a local SQLite table. get passes the
 * announce URL, the device parameters and a parser to Conversation.getList, which delivers the
 * parsed list to the listener. reportPushDelivery posts a push id back to the server. The static
 * load, insert and removeAll are synchronized on the class, so they never interleave with each
 * other. insert replaces stored rows that have the same id.
 */
package ir.ellarix.feedback;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import ir.ellarix.feedback.db.Entry.AnnounceTable;
import ir.ellarix.feedback.db.FeedbackDataBaseHandler;
import ir.ellarix.feedback.listener.ListAnnonceGotListener;
import ir.ellarix.ghasedak.util.AppSetting;
import ir.ellarix.ghasedak.util.Logg;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * an announce of the developers to every user
 */
public class Announce extends Conversation {

    /**
     * Each pair of endpoints is chosen by AppSetting.LOAD_FROM_LOCAL: the _LOCAL URL is used when
     * the flag is true.
     */
    private static final String ANNOUNCE_URL_UP = "https://feedback.service.example/api/v1/announce";
    private static final String ANNOUNCE_URL_LOCAL = "https://feedback-dev.example/api/v1/announce";
    private static final String PUSH_DELIVERY_URL_UP = "https://feedback.service.example/api/v1/push_delivery";
    private static final String PUSH_DELIVERY_URL_LOCAL = "https://feedback-dev.example/api/v1/push_delivery";

    /**
     * Optional origin fields. They are filled from the JSON source and via keys or from the stored
     * FROM and VIA columns, and insert writes them back.
     */
    private String mSource;
    private String mVia;

    /**
     * gets all announces from the server; the listener is called once
     */
    public static void get(Context context, ListAnnonceGotListener listener) {
        String url = AppSetting.LOAD_FROM_LOCAL ? ANNOUNCE_URL_LOCAL : ANNOUNCE_URL_UP;
        getList(context, url, getDeviceParams(context), new JsonParser<Announce>() {
            @Override
            public Announce parse(JSONObject jsAnnounce) throws JSONException {
                Announce announce = new Announce();
                announce.setId(jsAnnounce.getInt("id"));
                announce.setText(jsAnnounce.getString("text"));
                announce.setTimestamp(jsAnnounce.getLong("timestamp"));
                announce.mSource = jsAnnounce.optString("source");
                announce.mVia = jsAnnounce.optString("via");
                return announce;
            }
        }, listener);
    }

    /**
     * tells the server that the push with this id arrived; synchronous, as it runs on
     * the push service's worker thread which ends right after
     */
    public static void reportPushDelivery(Context context, String pushId) {
        try {
            // Each device parameter is copied into RequestParams before push_id is added, so the
            // server gets the same device fields that get sends.
            RequestParams params = new RequestParams();
            for (BasicNameValuePair param : getDeviceParams(context)) {
                params.put(param.getName(), param.getValue());
            }
            params.put("push_id", pushId);
            String url = AppSetting.LOAD_FROM_LOCAL ? PUSH_DELIVERY_URL_LOCAL : PUSH_DELIVERY_URL_UP;
            // SyncHttpClient runs the request on the calling thread, so onFailure or onSuccess has
            // already run by the time post returns. In either case the result is only logged.
            new SyncHttpClient().post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    Logg.printStackTrace(error);
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    Logg.i("push delivery reported " + content);
                }
            });
        } catch (Exception e) {
            // Any exception is logged and swallowed, so the caller gets no sign that the report
            // failed.
            Logg.printStackTrace(e);
        }
    }

    /**
     * Reads every stored row with no ORDER BY, so the list comes in whatever order SQLite returns.
     * An empty table leaves moveToFirst false and gives an empty list.
     */
    public static synchronized ArrayList<Announce> load(Context context) throws IOException {
        ArrayList<Announce> announces = new ArrayList<Announce>();
        SQLiteDatabase db = FeedbackDataBaseHandler.openDataBase(context);
        Cursor c = db.query(AnnounceTable.TABLE_NAME, null, null, null, null, null, null);
        if (c.moveToFirst()) {
            do {
                Announce announce = new Announce();
                announce.setId(c.getInt(c.getColumnIndex(AnnounceTable.COLUMN_NAME_ANNOUNCE_ID)));
                announce.setText(c.getString(c.getColumnIndex(AnnounceTable.COLUMN_NAME_TEXT)));
                announce.setTimestamp(c.getLong(c.getColumnIndex(AnnounceTable.COLUMN_NAME_TIME)));
                announce.mSource = c.getString(c.getColumnIndex(AnnounceTable.COLUMN_NAME_FROM));
                announce.mVia = c.getString(c.getColumnIndex(AnnounceTable.COLUMN_NAME_VIA));
                announces.add(announce);
            } while (c.moveToNext());
        }
        c.close();
        return announces;
    }

    /**
     * Wraps the one announce in a list so it goes through the same transactional replace as a
     * batch.
     */
    public static synchronized void insert(Context context, Announce announce) throws IOException {
        ArrayList<Announce> announces = new ArrayList<Announce>();
        announces.add(announce);
        insert(context, announces);
    }

    /**
     * stores the announces, replacing stored ones with the same id
     */
    public static synchronized void insert(Context context, ArrayList<Announce> announces) throws IOException {
        SQLiteDatabase db = FeedbackDataBaseHandler.openDataBase(context);
        db.beginTransaction();
        try {
            for (Announce announce : announces) {
                // Deleting by id before inserting gives replace semantics. Storing id 5 twice
                // leaves one row holding the later text, and this also holds for duplicates within
                // a single list.
                db.delete(AnnounceTable.TABLE_NAME, AnnounceTable.COLUMN_NAME_ANNOUNCE_ID + " = ?",
                        new String[]{String.valueOf(announce.getId())});
                ContentValues values = new ContentValues();
                values.put(AnnounceTable.COLUMN_NAME_ANNOUNCE_ID, announce.getId());
                values.put(AnnounceTable.COLUMN_NAME_TEXT, announce.getText());
                values.put(AnnounceTable.COLUMN_NAME_FROM, announce.mSource);
                values.put(AnnounceTable.COLUMN_NAME_VIA, announce.mVia);
                values.put(AnnounceTable.COLUMN_NAME_TIME, announce.getTimestamp());
                db.insert(AnnounceTable.TABLE_NAME, null, values);
            }
            // Reached only when every row has been written. If anything throws first,
            // endTransaction in the finally block rolls the whole batch back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static synchronized void removeAll(Context context) throws IOException {
        SQLiteDatabase db = FeedbackDataBaseHandler.openDataBase(context);
        // A null where clause deletes every stored announce.
        db.delete(AnnounceTable.TABLE_NAME, null, null);
    }
}
