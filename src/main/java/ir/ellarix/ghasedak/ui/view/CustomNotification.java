/*
 * Builds and posts a notification whose custom layout shows a text and an optional date. Tapping
 * it opens the tablet or phone message list activity with a "from_feedback" extra. Every call uses
 * the same id, so a new notification replaces the one before.
 */
package ir.ellarix.ghasedak.ui.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import ir.ellarix.ghasedak.activity.MessageListFragmentActivity;
import ir.ellarix.ghasedak.activity.MessageListFragmentActivityTablet;
import ir.ellarix.ghasedak.util.CompatibilityUtil;
import ir.ellarix.ghasedakfree.R;

public class CustomNotification
{

	private int defaultNotifConfig;
	private String defaultTitle;
	private int defaultIconResId;

	private Context mContext;

	private NotificationManager mNotificationManager;

	private String mNotifText;
	private String mDate = null;

	private NotificationCompat.Builder mBuilder;

	/**
	 * A fixed id means notify replaces any earlier notification from this class instead of
	 * stacking them.
	 */
	public static final int NOTIFICATION_ID = 1;

	public CustomNotification(Context context)
	{
		this.mContext = context;

		defaultNotifConfig = Notification.DEFAULT_ALL;
		defaultTitle = mContext.getResources().getString(R.string.app_name_fa);
		defaultIconResId = R.drawable.ic_launcher;
	}

	public void show(String notifText)
	{
		show(notifText, null);
	}

	public void show(String notifText, String date)
	{
		mNotifText = notifText;
		// A null date becomes an empty string, so the date field in the layout is blank.
		mDate = (date == null) ? "" : date;
		showNotification();
	}

	public void showUpdateFaildNotification()
	{
		// no sound, vibration or lights
		defaultNotifConfig = 0;
		// Shown with the defaults set to 0, so there is no sound, vibration or lights. The next
		// line restores DEFAULT_ALL so later calls get them again.
		show(mContext.getResources().getString(R.string.toast_update_failed));
		defaultNotifConfig = Notification.DEFAULT_ALL;
	}

	private void showNotification()
	{
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent activityIntent;
		// Tablets open the tablet activity and other devices the phone one.
		if (CompatibilityUtil.isTablet(mContext))
			activityIntent = new Intent(mContext, MessageListFragmentActivityTablet.class);
		else
			activityIntent = new Intent(mContext, MessageListFragmentActivity.class);

		RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.notification_layout);
		contentView.setTextViewText(R.id.notif_text, mNotifText);
		contentView.setTextViewText(R.id.notif_tv_date, mDate);

		activityIntent.putExtra("from_feedback", true);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses any existing matching PendingIntent and
		// updates its extras.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		contentView.setImageViewResource(R.id.notif_icon, defaultIconResId);

		// Auto-cancel removes the notification when it is tapped. The custom RemoteViews sets the
		// layout, while the title and content text are still set on the builder.
		mBuilder = new NotificationCompat.Builder(mContext)
				.setSmallIcon(defaultIconResId)
				.setContentTitle(defaultTitle)
				.setDefaults(defaultNotifConfig)
				.setAutoCancel(true)
				.setContent(contentView)
				.setContentText(mNotifText);

		mBuilder.setContentIntent(contentIntent);

		// Posting under NOTIFICATION_ID replaces any notification already shown with that id.
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

}
