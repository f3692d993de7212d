/*
 * Uploads locally stored like, unlike and share logs to the activity endpoint. sync() goes through
 * sendRequest, which builds POST parameters from the stored logs; when there is nothing to send it
 * finishes at once without a request. A server reply of status true with message "ok" clears the
 * stored logs, and any reply that parses as JSON then ends in onSyncFinish. Transport failures or
 * unparsable replies end in onSyncError.
 */
package ir.ellarix.ghasedak.service.sync.objects;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import ir.ellarix.ghasedak.model.entity.ActivityLog;
import ir.ellarix.ghasedak.model.entity.Category;
import ir.ellarix.ghasedak.model.entity.Message;
import ir.ellarix.ghasedak.service.sync.SyncableObject;
import ir.ellarix.ghasedak.util.Logg;
import ir.ellarix.ghasedak.util.NetUtil;
import ir.ellarix.ghasedak.util.Setting;
import ir.ellarix.ghasedak.util.UrlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySync extends SyncableObject {

    public ActivitySync(Context context) {
        super(context);
    }

    @Override
    protected void sync() {
        sendRequest();
    }

    public void sendRequest() {

        String url = UrlUtil.getActivityUrl();
        ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
        // Any exception from buildParams, including the no-log case, counts as a finished sync, so
        // an empty log store never reaches the network.
        try {
            postParams = buildParams();
        } catch (Exception e1) {
            onSyncFinish();
            return;
        }

        NetUtil.POST(mContext, url, postParams, new AsyncHttpResponseHandler() {
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Logg.i("failed " + content);
                onSyncError(error);

            };

            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                Logg.i("ok " + content);

                try {
                    JSONObject jsResponce = new JSONObject(content);
                    // Logs are removed only after this confirmation; a parsed reply with another
                    // status or message still finishes the sync but keeps the logs for the next
                    // run.
                    if (jsResponce.getBoolean("status") && jsResponce.getString("message").equals("ok")) {
                        // on success response from server we will remove logs
                        ActivityLog.removeAll(mContext);
                    }
                    onSyncFinish();

                } catch (Exception e) {
                    // A non-JSON body or a missing status or message key lands here and reports an
                    // error.
                    Logg.printStackTrace(e);
                    onSyncError(e);
                }
            };

        });

    }

    /**
     * Turns the stored logs into the request fields: liked and unliked are JSON arrays of message
     * ids, shared is a JSON object from message id to destination. For example, a SHARED log for
     * message 5, a LIKED log for 7 with destination like and a LIKED log for 9 with any other
     * destination give liked [7], unliked [9], shared {"5": its destination} and a count of 3.
     */
    private ArrayList<BasicNameValuePair> buildParams() throws Exception {

        ArrayList<ActivityLog> logs = new ArrayList<ActivityLog>();
        // A read failure is only logged, leaving the list empty so the count stays 0 and the
        // method throws.
        try {
            logs = ActivityLog.loadAll(mContext);

        } catch (IOException e) {
            Logg.printStackTrace(e);
        }

        JSONArray likeItems = new JSONArray();
        JSONArray unlikeItems = new JSONArray();
        JSONObject shareItems = new JSONObject();
        int totalLog = 0;

        for (ActivityLog log : logs) {

            // Actions other than SHARED and LIKED fall through the switch and are neither sent nor
            // counted.
            switch (log.getEnumAction()) {

                case SHARED:
                    // JSONObject.put replaces an existing key, so several shares of one message
                    // keep only the last destination.
                    shareItems.put(String.valueOf(log.getMessageId()), log.getDestination());
                    totalLog++;

                    break;
                case LIKED:
                    if (log.getDestination().equals("like")) {
                        likeItems.put(log.getMessageId());
                        totalLog++;
                    } else {
                        unlikeItems.put(log.getMessageId());
                        totalLog++;
                    }
                    break;
            }
        }

        if (totalLog == 0) {
            throw new Exception("no log to send");
        }

        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("serial", Setting.getImei(mContext)));
        params.add(new BasicNameValuePair("device_id", getDeviceId()));
        params.add(new BasicNameValuePair("application_id", getPackageId()));
        params.add(new BasicNameValuePair("liked", likeItems.toString()));
        params.add(new BasicNameValuePair("unliked", unlikeItems.toString()));
        params.add(new BasicNameValuePair("shared", shareItems.toString()));

        return params;
    }

    @SuppressWarnings("unused")
    private void MakeDataBaseBusy() {

        Logg.startChornometter();
        Log.w("z", "Start record adding the Database  ");

        ArrayList<Message> msgs = new ArrayList<Message>();
        Random r = new Random();

        for (int i = 0; i < 10000; i++) {
            Message tmp = new Message();
            tmp.setId(r.nextInt());
            tmp.setLikeCount(r.nextInt(1000));
            tmp.setShareCount(r.nextInt(1000));
            tmp.setText(String.valueOf(r.nextDouble()));
            int categoryCount = r.nextInt(4);
            ArrayList<Category> cats = new ArrayList<Category>();
            for (int j = 0; j < categoryCount; j++) {
                Category c = new Category(r.nextInt(100));
                c.setPage(r.nextInt(20));
                c.setAttachTime(System.currentTimeMillis() / 1000);
                cats.add(c);
            }
            tmp.setCategory(cats);

            msgs.add(tmp);
        }

        try {
            Message.insert(mContext, msgs);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.w("z", "record adding the Database is finished  " + Logg.stopChornometter());

    }
}
