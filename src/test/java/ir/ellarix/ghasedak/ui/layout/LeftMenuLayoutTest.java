/*
 * Checks two left-menu actions: sharing the app by text message and sending the installed package
 * through a chosen app. tap opens the side bar, finds the row whose title matches a string
 * resource and clicks it by adapter position. The activity each action launches is read from the
 * shadow application. The share test registers a single fake handler for package sends so the
 * chooser dialog has exactly one entry.
 */
package ir.ellarix.ghasedak.ui.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import ir.ellarix.ghasedak.activity.MessageListFragmentActivity;
import ir.ellarix.ghasedakfree.R;
import ir.ellarix.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LeftMenuLayoutTest {

    private Activity mActivity;

    @Before
    public void setUp() throws Exception {
        Host.install();
        mActivity = Robolectric.buildActivity(MessageListFragmentActivity.class).setup().get();
    }

    private void tap(int textResId) throws Exception {
        mActivity.findViewById(R.id.view_actionbar_img_open_left_slide_bar).performClick();
        Host.run(100);
        ListView list = (ListView) mActivity.findViewById(R.id.layout_left_menu_list);
        String text = mActivity.getString(textResId);
        // Only laid-out rows are scanned; if no title matches, nothing is clicked.
        for (int i = 0; i < list.getChildCount(); i++)
            if (text.equals(((TextView) list.getChildAt(i).findViewById(R.id.layout_left_menu_row_tv_title)).getText().toString()))
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
        Host.run(100);
    }

    @Test
    public void sendToFriendOpensSmsWithShareText() throws Exception {
        tap(R.string.send_to_friend);
        Intent sms = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        assertEquals(mActivity.getString(R.string.share_with_friend), sms.getStringExtra("sms_body"));
        // Picking the item must also close the side menu.
        assertFalse(((MessageListFragmentActivity) mActivity).getActionbarView().getMenu().isMenuShowing());
    }

    @Test
    public void sendAppOffersAppsAndSendsTheApk() throws Exception {
        ComponentName bluetooth = new ComponentName("com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppLauncherActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("application/vnd.android.package-archive");
        shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(bluetooth);
        // The filter matches send intents for the package mime type, so this activity becomes a
        // share target.
        shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(bluetooth, filter);
        tap(R.string.send_app);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup apps = (ViewGroup) dialog.findViewById(R.id.dialog_share_menu_ll_holder_center);
        // Only the registered handler appears, so the dialog offers exactly one app.
        assertEquals(1, apps.getChildCount());
        apps.getChildAt(0).performClick();
        Intent send = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(bluetooth, send.getComponent());
        assertEquals("application/vnd.android.package-archive", send.getType());
        // The stream must point at the installed package file.
        assertEquals(Uri.fromFile(new File(Host.app().getApplicationInfo().sourceDir)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(dialog.isShowing());
    }
}
