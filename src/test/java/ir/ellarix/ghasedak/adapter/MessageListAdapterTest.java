/*
 * Exercises the message rows of the all-category list on the main screen: liking with the heart,
 * unliking with a double tap, and sharing through the share dialog, the clipboard and the SMS
 * icon. Every test starts from setUp, which opens the main screen and its first category. Each
 * action is checked in three places: on the row itself, in the activity log read by log, and in
 * storage read by stored after the list has been left with back.
 */
package ir.ellarix.ghasedak.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import ir.ellarix.ghasedak.fragment.MessageListFragmentTest;
import ir.ellarix.ghasedak.model.entity.ActivityLog;
import ir.ellarix.ghasedak.model.entity.Category;
import ir.ellarix.ghasedak.model.entity.Message;
import ir.ellarix.ghasedakfree.R;
import ir.ellarix.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class MessageListAdapterTest {
    private Activity mActivity;

    @Before
    public void setUp() throws Exception {
        Host.install();
        mActivity = MessageListFragmentTest.mainScreen();
        openAll();
    }

    private void openAll() throws Exception {
        // Position 0 of the category list is the all-category row, and it is clicked again after
        // each back to reopen the list.
        shadowOf((ListView) mActivity.findViewById(R.id.activity_category_list)).performItemClick(0);
        Host.run(300);
    }

    private View row(int position) {
        // Children are the rows that are laid out, so the index matches the adapter position only
        // while the list sits at the top.
        return MessageListFragmentTest.list(mActivity).getChildAt(position);
    }

    private static void touch(View view, long... times) {
        // Even indexes become ACTION_DOWN and odd ones ACTION_UP, all at (5, 5), and i & ~1 gives
        // each event the time of the down that opened its pair. For t, t+50, t+150, t+200 this
        // gives a down at t, an up at t+50 with down time t, a down at t+150, and an up at t+200
        // with down time t+150.
        for (int i = 0; i < times.length; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(times[i & ~1], times[i], i % 2 == 0 ? MotionEvent.ACTION_DOWN
                    : MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** A bundled message (category 1) as stored; the list writes its changes when it is left. */
    private static Message stored(int id) {
        try {
            for (Message m : Message.load(Host.app(), Category.findAllCategory(Host.app()), 0, Message.MessageType.ALL, null))
                if (m.getId() == id)
                    return m;
        } catch (IOException e) {
            // Wrapping the IOException lets callers use this helper inside lambdas, and an id that
            // is not among the loaded messages gives null.
            throw new AssertionError(e);
        }
        return null;
    }

    /** What the activity log (uploaded by the next sync) holds for a message. */
    private static String log(int id, ActivityLog.LogType action) throws Exception {
        // Only the destination of the first matching entry is returned, and null when no entry
        // matches.
        for (ActivityLog log : ActivityLog.loadAll(Host.app()))
            if (log.getMessageId() == id && log.getEnumAction() == action)
                return log.getDestination();
        return null;
    }

    @Test
    public void heartLikesAndDoubleTapUnlikes() throws Exception {
        TextView heart = (TextView) row(0).findViewById(R.id.fragment_message_list_row_tv_like);
        assertEquals("15", heart.getText().toString());
        heart.performClick();
        assertEquals("16", heart.getText().toString());
        // Liking moves the count from 15 to 16 and tints the third compound drawable, the
        // right-hand one, red with MULTIPLY.
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY), heart.getCompoundDrawables()[2].getColorFilter());
        assertEquals("like", log(106, ActivityLog.LogType.LIKED));
        mActivity.onBackPressed();
        assertTrue(Host.runUntil(() -> stored(106).isLiked() && stored(106).getLikeCount() == 16));

        openAll();
        heart = (TextView) row(0).findViewById(R.id.fragment_message_list_row_tv_like);
        assertEquals("16", heart.getText().toString());
        long t = SystemClock.uptimeMillis();
        // Two down–up pairs whose downs are 150 ms apart form the double tap that takes the like
        // back, from 16 to 15.
        touch(row(0), t, t + 50, t + 150, t + 200); // double tap
        assertEquals("15", heart.getText().toString());
        assertEquals("unlike", log(106, ActivityLog.LogType.LIKED));
        mActivity.onBackPressed();
        assertTrue(Host.runUntil(() -> !stored(106).isLiked() && stored(106).getLikeCount() == 15));
    }

    /** A tap whose press animation (which opens the share targets) is let run. */
    private static ViewGroup tap(View view) throws Exception {
        long t = SystemClock.uptimeMillis();
        touch(view, t, t + 50);
        // The one-second run lets the press animation end and its share dialog appear, and the
        // dialog's decor view is returned.
        Host.run(1000);
        return (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void sharesThroughDialogAppsClipboardAndSms() throws Exception {
        ComponentName telegram = new ComponentName("org.telegram.messenger", "org.telegram.ui.LaunchActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        // One component is registered with a default-category text/plain ACTION_SEND filter, so
        // the dialog's apps holder lists exactly one entry.
        shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(telegram);
        shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(telegram, filter);
        String text = stored(105).getText();
        TextView count = (TextView) row(1).findViewById(R.id.fragment_message_list_row_tv_share_count);
        // Message 105 sits in row 1 with a share count of 4, and each share below adds one to it.
        assertEquals("4", count.getText().toString());

        // the dialog offers copying (first) and the installed apps
        ViewGroup dialog = tap(count);
        ViewGroup copy = (ViewGroup) dialog.findViewById(R.id.dialog_share_menu_ll_holder_center);
        ViewGroup apps = (ViewGroup) dialog.findViewById(R.id.dialog_share_menu_ll_holder_right);
        assertEquals(1, copy.getChildCount());
        assertEquals(1, apps.getChildCount());
        apps.getChildAt(0).performClick();
        Host.run(300);
        Intent sent = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(telegram, sent.getComponent());
        assertEquals(text, sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("5", count.getText().toString());

        dialog = tap(count);
        ((ViewGroup) dialog.findViewById(R.id.dialog_share_menu_ll_holder_center)).getChildAt(0).performClick();
        Host.run(300);
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("متن پیامک کپی شد.", Host.toast());
        assertEquals("6", count.getText().toString());
        assertEquals("ClipBoard", log(105, ActivityLog.LogType.SHARED));

        // the share icon goes straight to the SMS app
        tap(row(1).findViewById(R.id.fragment_message_list_row_img_share));
        // The started intent has smsto: as its data and the message text in sms_body, and the log
        // records SMS as the destination.
        sent = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals("smsto:", sent.getDataString());
        assertEquals(text, sent.getStringExtra("sms_body"));
        assertEquals("SMS", log(105, ActivityLog.LogType.SHARED));
        mActivity.onBackPressed();
        // 4 plus the app share, the clipboard copy and the SMS share gives 7, the count that is
        // stored once the list is left.
        assertTrue(Host.runUntil(() -> stored(105).getShareCount() == 7));
    }
}
