/*
 * Handles an incoming push intent by parsing the JSON in its "text" extra and showing a
 * notification with the text and the hour and minute of its create_time. It then reports delivery
 * of the id and stores the item locally, as a Feedback when the type is "message" and as an
 * Announce for any other type. An exception at any of these steps is logged and skips the steps
 * after it, and the wakeful intent is then released whether or not the payload was handled.
 */
package ir.ellarix.ghasedak.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import ir.ellarix.feedback.Announce;
import ir.ellarix.feedback.Feedback;
import ir.ellarix.ghasedak.ui.view.CustomNotification;
import ir.ellarix.ghasedak.util.Logg;
import ir.ellarix.ghasedak.util.gcm.GcmBroadcastReceiver;

import java.util.Date;

import org.json.JSONObject;

public class GCMIntentService extends IntentService {

    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();
        if (!extras.isEmpty()) {
            Logg.i("gcm push recieved  " + extras.getString("text"));
            try {

                JSONObject pushMsg = new JSONObject(extras.getString("text"));

                String id = pushMsg.getString("id");
                String text = pushMsg.getString("text");
                long timestamp = pushMsg.getLong("create_time");
                String type = pushMsg.getString("type");

                // create_time is in seconds, and Date expects milliseconds, so the value is
                // multiplied by 1000: 1500000000 becomes 1500000000000.
                Date date = new Date(timestamp * 1000);
                // Minutes are not zero-padded, so five past nine comes out as "9:5".
                String time = date.getHours() + ":" + date.getMinutes();

                showNotif(text, time);

                // Delivery is reported for every type before the local insert, so a failing insert
                // still leaves the item reported as delivered.
                reportDelivery(id);

                if (type.equals("message")) {
                    Feedback pushedFeedback = new Feedback();
                    // Integer.valueOf throws NumberFormatException for a non-numeric id; the catch
                    // below logs it, after the notification and delivery report have already
                    // happened.
                    pushedFeedback.setId(Integer.valueOf(id));
                    pushedFeedback.setText(text);
                    pushedFeedback.setTimestamp(timestamp);
                    Feedback.insert(this, pushedFeedback);
                } else {
                    Announce pushedAnnounce = new Announce();
                    pushedAnnounce.setId(Integer.valueOf(id));
                    pushedAnnounce.setText(text);
                    pushedAnnounce.setTimestamp(timestamp);
                    Announce.insert(this, pushedAnnounce);
                }

            } catch (Exception e) {
                Logg.printStackTrace(e);
            }

        }

        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void reportDelivery(String announceId) {
        Announce.reportPushDelivery(this, announceId);

    }

    private void showNotif(String text, String time) {

        CustomNotification notification = new CustomNotification(this);
        notification.show(text, time);
    }


}
