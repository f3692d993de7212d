/*
 * Counts the sent-status broadcasts for the parts of one SMS. When the count reaches the part
 * total carried in the intent, it posts one SmsSentListener event to the application's EventBus
 * with the combined result and the original text. The count and the success flag are static so
 * they persist across receiver instances, and both are reset after each event is posted.
 */
package ir.ellarix.ghasedak.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.greenrobot.event.EventBus;

import ir.ellarix.ghasedak.GlobalApplication;
import ir.ellarix.ghasedak.util.Logg;

public class SmsSentReceiver extends BroadcastReceiver {

    // Android makes a new receiver for each part's broadcast, so the parts are counted across instances
    int numberOfTotalParts = 0;
    static int numberOfSentParts = 0;
    String orginalText = "";
    static boolean successful = true;
    EventBus eventbus;

    @Override
    public void onReceive(Context context, Intent intent) {

        eventbus = ((GlobalApplication) context.getApplicationContext()).getEventBus();

        Logg.i("SmsSentReceiver");

        if (intent.getExtras() != null) {
            // Without extras the total stays 0, so it never matches the count, which is at least 1
            // after the increment below.
            numberOfTotalParts = intent.getExtras().getInt("msg_total_part");
            orginalText = intent.getExtras().getString("text_orginal");
        }

        numberOfSentParts++;

        // A single part with any result other than RESULT_OK makes the whole message count as
        // failed.
        if (getResultCode() != Activity.RESULT_OK)
            successful = false;

        if (numberOfTotalParts == numberOfSentParts) {
            SmsSentListener ssl = new SmsSentListener(successful);
            ssl.text = orginalText;
            numberOfSentParts = 0;
            successful = true;
            eventbus.post(ssl);
        }
    }

    public class SmsSentListener {
        public boolean done = false;
        public String text;

        public SmsSentListener(boolean done) {
            this.done = done;
        }
    }
}
