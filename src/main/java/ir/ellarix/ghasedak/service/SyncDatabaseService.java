/*
 * Runs a sync pass each time the service is started. It first shows a reminder notification based
 * on the days since the last app visit. It then builds a SyncManager from the download_content and
 * from_background extras and runs it directly inside onStartCommand, on the thread that delivers
 * that call. A sync refused because one ran too recently is only logged, and onHandleIntent does
 * nothing.
 */
package ir.ellarix.ghasedak.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import ir.ellarix.ghasedak.exception.RecentlySyncDoneException;
import ir.ellarix.ghasedak.ui.view.CustomNotification;
import ir.ellarix.ghasedak.util.AppSetting;
import ir.ellarix.ghasedak.util.Logg;
import ir.ellarix.ghasedakfree.R;

public class SyncDatabaseService extends IntentService {
    public SyncDatabaseService() {
        super("SyncDatabaseService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Logg.i("visit onStartCommand ");
        showReminderNotif();

        Bundle b = intent.getExtras();

        boolean autoContentDownload = false;
        boolean fromBackground = false;

        if (b != null) {
            autoContentDownload = b.getBoolean("download_content", false);
            fromBackground = b.getBoolean("from_background", false);
        }

        SyncManager syncManager = new SyncManager(this, autoContentDownload, fromBackground);

        try {
            syncManager.run();
        } catch (RecentlySyncDoneException e) {
            Logg.printStackTrace(e);
        }

        // the intent service stops itself once its worker has taken the intent
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }

    private void showReminderNotif() {
        CustomNotification notification = new CustomNotification(this);

        long daysFromLastVisit = AppSetting.getTimeFromLastApplicationVisit(this);

        Logg.i("last visit upto now is   " + daysFromLastVisit + "   days");

        // Only the highest threshold passed is shown: 45 days gives the 30-day text, and 10 days
        // or fewer shows nothing.
        if (daysFromLastVisit > 60)
            notification.show(getResources().getString(R.string.notif_text_60));
        else if (daysFromLastVisit > 30)
            notification.show(getResources().getString(R.string.notif_text_30));
        else if (daysFromLastVisit > 10)
            notification.show(getResources().getString(R.string.notif_text_10));
    }
}
