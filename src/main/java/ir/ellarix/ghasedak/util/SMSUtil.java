/*
 * Reads messages from the SMS content provider on a background thread, filters them, and delivers
 * their bodies newest first to an OnSmsGot listener on the main thread. It can also send text to
 * one of two fixed numbers. getSMSs starts the fetcher, which runs loadAll and then each filter in
 * turn. Every step replaces the shared mMessages list, so loadAll must run first. The steps are
 * synchronized on the instance, and sendSMS does not touch that list.
 */
package ir.ellarix.ghasedak.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.telephony.SmsManager;

import ir.ellarix.ghasedak.model.listeners.OnSmsGot;
import ir.ellarix.ghasedak.service.SmsSentReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SMSUtil {
    public enum SmsDestination{MESSAGE_SERVICE, FEEDBACK};
    private static final String SMS_NUMBER_FEEDBACK = "+9800000000002";
    private static final String SMS_NUMBER_MESSAGESERVICE = "+9800000000001";

    private static final boolean REMOVE_AD_MESSAGES = true;
    private static final boolean REMOVE_SHORT_AND_LONG_MESSAGES = true;
    private static final boolean REMOVE_DUPLICATE_MESSAGES = true;
    private static final boolean REMOVE_ENGLISH_MESSAGES = true;
    Context mContext;
    ArrayList<MiniSms> mMessages = null;
    OnSmsGot mListener;

    public SMSUtil(Context context) {
        mContext = context;
    }

    public void getSMSs(OnSmsGot listener) {
        this.mListener = listener;
        // Each call starts a new thread. Because mListener is overwritten, any pending run
        // notifies whichever listener was set last.
        Thread thread = new Thread(fetcher);
        thread.start();
    }

    Runnable fetcher = new Runnable() {
        @Override
        public void run() {
            loadAll();

            if (REMOVE_AD_MESSAGES)
                removeAds();

            if (REMOVE_SHORT_AND_LONG_MESSAGES)
                removeShortAndLongMessages();

            if (REMOVE_DUPLICATE_MESSAGES)
                removeDuplicates();

            if (REMOVE_ENGLISH_MESSAGES)
                removeEnglishMessages();

            // Duplicate removal leaves the list ordered by body text, so the date sort must come
            // after all the filters.
            sortByDate();

            final ArrayList<String> msgs = exportToString();

            // Posting to the main looper makes the listener callback run on the UI thread.
            new Handler(mContext.getMainLooper())
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null)
                                mListener.Onload(msgs);
                        }
                    });
        }
    };

    // load all messages into ArrayList mMessages
    private synchronized void loadAll() {
        ArrayList<MiniSms> messages = new ArrayList<MiniSms>();
        Cursor cursor = mContext.getContentResolver().query(Uri
                        .parse("content://sms/"),
                new String[]{"_id", "address", "date", "body"}, null, null,
                null);

        try {
            if (cursor.moveToFirst()) { // must check the result to prevent
                // exception
                do {
                    MiniSms sms = new MiniSms();
                    sms.id = cursor.getLong(0);
                    sms.from = cursor.getString(1);
                    sms.date = cursor.getLong(2);
                    // A null body becomes an empty string and others are trimmed. Later filters
                    // can then call body methods without null checks, and length checks ignore
                    // surrounding spaces.
                    sms.body = cursor.isNull(3) ? "" : cursor.getString(3).trim();

                    messages.add(sms);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        mMessages = messages;

    }

    // remove short and long messages. we assumed that advertisements are short and lager then 250
    private synchronized void removeShortAndLongMessages() {
        ArrayList<MiniSms> tmpMsgs = new ArrayList<MiniSms>();
        for (MiniSms sms : mMessages) {
            // Bounds are inclusive: a 10-character body is kept, while a 9- or 251-character one
            // is dropped.
            if (sms.body.length() >= 10 && sms.body.length() <= 250)
                tmpMsgs.add(sms);
        }
        mMessages = tmpMsgs;

    }

    // we assumed that adverts have its sender number
    private synchronized void removeAds() {
        ArrayList<MiniSms> tmpMsgs = new ArrayList<MiniSms>();
        for (MiniSms sms : mMessages) {
            // Keeps only addresses starting "+989" or "0989" that are exactly 13 characters long.
            // A 13-character "+989..." address passes, a 12-character one fails, and null
            // addresses are dropped.
            if (sms.from != null && (sms.from.startsWith("+989") || sms.from.startsWith("0989")) && sms.from.length() == 13)
                tmpMsgs.add(sms);
        }
        mMessages = tmpMsgs;
    }

    // remove messages whose body repeats another message's body
    private synchronized void removeDuplicates() {
        if (mMessages.size() > 1) {
            // Sorting by body puts equal bodies next to each other, so comparing each message with
            // its successor finds every repeat. For example, bodies [b, a, b] sort to [a, b, b]
            // and keep [a, b].
            Collections.sort(mMessages, new stringComparator());

            ArrayList<MiniSms> tmpMsgs = new ArrayList<MiniSms>();
            tmpMsgs.add(mMessages.get(0));

            for (int i = 0; i < mMessages.size() - 1; i++) {
                String currentMsg = mMessages.get(i).body;
                if (!mMessages.get(i + 1).body.equals(currentMsg)) {
                    tmpMsgs.add(mMessages.get(i + 1));
                }
            }
            mMessages = tmpMsgs;
        }
    }

    private synchronized void removeEnglishMessages() {
        ArrayList<MiniSms> tmpMsgs = new ArrayList<MiniSms>();
        for (int i = 0; i < mMessages.size(); i++) {
            String msg = mMessages.get(i).body;
            char[] cha = msg.toCharArray();
            int sum = 0;
            for (char ch : cha) {
                byte directionality = Character.getDirectionality(ch);
                // Only strong letters count here. Left-to-right letters add 0 and right-to-left or
                // Arabic letters add 1, while digits, spaces and punctuation are ignored.
                if (directionality == Character.DIRECTIONALITY_LEFT_TO_RIGHT
                        || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                    sum += directionality == Character.DIRECTIONALITY_LEFT_TO_RIGHT ? 0 : 1;
                }
            }
            // A message needs more than 10 right-to-left letters to stay. Eleven Persian letters
            // pass alongside any amount of Latin text; ten do not.
            if (sum > 10)
                tmpMsgs.add(mMessages.get(i));
        }
        mMessages = tmpMsgs;
    }

    private synchronized void sortByDate() {
        Collections.sort(mMessages, new dateComparator());

    }

    private synchronized ArrayList<String> exportToString() {
        ArrayList<String> msgs = new ArrayList<String>();
        for (MiniSms sms : mMessages) {
            msgs.add(sms.body);
        }
        return msgs;
    }

    public void sendSMS(final String orginalText, String textWithHeaders, final SmsDestination dest) {
        SmsManager smsManager = SmsManager.getDefault();

        // divideMessage splits the text, headers included, into parts that each fit one SMS.
        ArrayList<String> msgParts = smsManager.divideMessage(textWithHeaders);
        ArrayList<PendingIntent> sentStatuses = new ArrayList<>();

        Intent intent = new Intent(mContext, SmsSentReceiver.class);
        intent.putExtra("msg_total_part", msgParts.size());
        intent.putExtra("text_orginal", orginalText);

        for (String s : msgParts) {
            // Every part uses request code 0 and the same intent. With FLAG_UPDATE_CURRENT, all
            // parts therefore share one PendingIntent to SmsSentReceiver carrying the part count
            // and the original text.
            sentStatuses.add(PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // No delivery intents are passed, so only the sent status is reported.
        smsManager.sendMultipartTextMessage(dest==SmsDestination.FEEDBACK ? SMS_NUMBER_FEEDBACK : SMS_NUMBER_MESSAGESERVICE, null, msgParts, sentStatuses, null);
    }

    class MiniSms {
        public long id;
        public String from;
        public long date;
        public String body;
    }

    public class stringComparator implements Comparator<MiniSms> {
        public int compare(MiniSms s1, MiniSms s2) {
            return s1.body.compareTo(s2.body);
        }
    }

    public class dateComparator implements Comparator<MiniSms> {
        // newest first
        public int compare(MiniSms s1, MiniSms s2) {

            // Explicit comparisons return -1 when s1 is later, putting larger dates first without
            // subtracting the long values.
            return (s1.date == s2.date) ? 0 : (s1.date > s2.date) ? -1 : 1;
        }
    }
}
