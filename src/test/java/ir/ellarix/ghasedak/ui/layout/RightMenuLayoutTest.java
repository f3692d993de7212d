package ir.ellarix.ghasedak.ui.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.ISms;

import ir.ellarix.feedback.Announce;
import ir.ellarix.feedback.Conversation;
import ir.ellarix.feedback.Feedback;
import ir.ellarix.feedback.FeedbackCategory;
import ir.ellarix.ghasedak.activity.MessageListFragmentActivity;
import ir.ellarix.ghasedak.dialog.FeedbackDialog;
import ir.ellarix.ghasedak.service.SyncDatabaseService;
import ir.ellarix.ghasedak.util.Setting;
import ir.ellarix.ghasedakfree.R;
import ir.ellarix.host.Host;
import ir.ellarix.host.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RightMenuLayoutTest {

    private MessageListFragmentActivity mActivity;
    private RightMenuLayout mMenu;

    @Before
    public void setUp() throws Exception {
        Host.install();
    }

    /**
     * Builds a new activity on every call, so the returned unread badge reflects the stored
     * feedback at that moment.
     */
    private TextView openMainScreen() {
        mActivity = Robolectric.buildActivity(MessageListFragmentActivity.class).setup().get();
        mMenu = mActivity.getActionbarView().getRightMenu();
        return (TextView) mActivity.findViewById(R.id.view_actionbar_tv_unread_feedback_count);
    }

    private void openRightMenu() throws Exception {
        mActivity.findViewById(R.id.view_actionbar_img_open_right_slide_bar).performClick();
        Host.run(100);
    }

    /**
     * The reset makes a null return mean this submit opened no dialog, which is how rejected text
     * shows up.
     */
    private Dialog submit(String text) throws Exception {
        ShadowDialog.reset();
        ((EditText) mMenu.findViewById(R.id.layout_edit_text_et_text)).setText(text);
        mMenu.findViewById(R.id.layout_edit_text_tv_submit).performClick();
        Host.run(100);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Selects the category row whose title matches, then presses Send. If no title matches,
     * nothing is selected.
     */
    private void send(String text, String category) throws Exception {
        Dialog dialog = submit(text);
        ListView list = (ListView) dialog.findViewById(R.id.dialog_feedback_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.dialog_feedback_row_tv_title);
            if (category.equals(title.getText().toString()))
                title.performClick();
        }
        dialog.findViewById(R.id.dialog_feedback_btn_send).performClick();
        Host.run(100);
    }

    private String shown(int position) {
        // The tests expect the most recently sent text at position 0.
        return ((Conversation) ((ListView) mMenu.findViewById(R.id.layout_right_menu_list_comments)).getItemAtPosition(position)).getText();
    }

    /**
     * Returns -1 when no stored feedback has this text. Checked exceptions are wrapped so the
     * method can be used inside wait conditions.
     */
    private static int storedType(String text) {
        try {
            for (Feedback f : Feedback.load(Host.app()))
                if (f.getText().equals(text))
                    return f.getType();
            return -1;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * True once the sync has stored 3 categories, 2 announcements and the welcome text with type
     * 0. A load failure counts as not synced yet.
     */
    private static boolean synced() {
        try {
            return FeedbackCategory.load(Host.app()).size() == 3 && Announce.load(Host.app()).size() == 2
                    && storedType("سلام! نظرها و پیشنهادهای خود را برای ما بفرستید.") == 0;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void sendsFeedbackOnlineAndListsIt() throws Exception {
        Host.app().startService(new Intent(Host.app(), SyncDatabaseService.class));
        assertTrue(Host.runUntil(RightMenuLayoutTest::synced));
        TextView badge = openMainScreen();
        // The synced welcome text has type 0, which is the only type counted as unread.
        assertEquals("1", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        openRightMenu();
        // Opening the right menu hides the badge.
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals("دسته تبریک با پیامک‌های جدید به‌روز شد.", shown(0));

        String text = "برنامه خوبی است، ممنون!";
        send(text, "پیشنهاد");
        assertTrue(Host.runUntil(() -> mActivity.getString(R.string.toast_send_text_successfull).equals(Host.toast())));
        Map<String, String> sent = StubServer.recorded("feedback").get(0);
        // The category chosen above reaches the server as category_id "1" and is stored with type
        // 1.
        assertEquals(Arrays.asList(text, "1"), Arrays.asList(sent.get("text"), sent.get("category_id")));
        assertEquals(text, shown(0));
        assertTrue(Host.screen(mActivity).contains(text));
        assertEquals(1, storedType(text));

        String sms = "پیامک پیشنهادی من برای دسته دوستانه";
        send(sms, mActivity.getString(R.string.sms));
        // Even when online, an SMS-category text reaches the server; the wait covers both the
        // upload and the list update.
        assertTrue(Host.runUntil(() -> StubServer.sentTexts().contains(sms) && sms.equals(shown(0))));
        // Texts sent in the SMS category are stored with type 999.
        assertEquals(999, storedType(sms));
        assertEquals("", ((EditText) mMenu.findViewById(R.id.layout_edit_text_et_text)).getText().toString());
    }

    @Test
    public void sendsBySmsWhenOffline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // the phone's SMS service, which SmsManager.divideMessage asks and Robolectric lacks
        ISms radio = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[]{ISms.class}, (proxy, method, args) ->
                method.getReturnType() == IBinder.class ? new Binder() : method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? false : null);
        // Registered under "isms" so that SmsManager finds this proxy.
        ShadowServiceManager.addBinderService("isms", ISms.class, radio);
        openMainScreen();
        openRightMenu();
        // two texts in a row: each one's sent receipt completes it
        for (String text : new String[]{"سلام قاصدک", "پیامک دوم من"}) {
            send(text, mActivity.getString(R.string.sms));
            Dialog ask = ShadowDialog.getLatestDialog();
            assertTrue(Host.screen(mActivity).contains(mActivity.getString(R.string.dialog_send_sms_via_sms)));
            ask.findViewById(R.id.dialog_alert_btn_send).performClick();
            ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
            assertEquals("+9800000000001", sms.getDestinationAddress());
            // The message body is the IMEI, a comma and the text. Joining the parts must rebuild
            // it exactly.
            assertEquals(Setting.getImei(Host.app()) + "," + text, String.join("", sms.getParts()));
            // Firing every part's sent receipt with RESULT_OK is what finishes the send.
            for (PendingIntent sentReceipt : sms.getSentIntents())
                sentReceipt.send(Activity.RESULT_OK);
            Host.run(100);
            assertEquals(mActivity.getString(R.string.toast_send_text_successfull), Host.toast());
            assertEquals(text, shown(0));
            assertEquals(999, storedType(text));
        }
    }

    @Test
    public void refusesEmptyAndTooLongTexts() throws Exception {
        openMainScreen();
        openRightMenu();
        // Whitespace-only text counts as empty, so no dialog opens.
        assertNull(submit("   "));
        assertEquals(mActivity.getString(R.string.toast_send_text_is_empty), Host.toast());
        // 351 characters is refused. The 350 used below is accepted, so the limit lies between the
        // two.
        String tooLong = new String(new char[351]).replace('\0', 'س');
        assertNull(submit(tooLong));
        assertEquals(mActivity.getString(R.string.toast_send_text_too_long), Host.toast());
        // With the 351-character text in the field, "-1" appears on screen.
        assertTrue(Host.screen(mActivity).contains("-1"));

        Dialog dialog = submit(tooLong.substring(1));
        assertTrue(dialog instanceof FeedbackDialog && dialog.isShowing());
        dialog.findViewById(R.id.dialog_feedback_btn_send).performClick();
        // Sending without choosing a category only shows a toast and leaves the dialog open.
        assertEquals(mActivity.getString(R.string.toast_no_item_selected), Host.toast());
        assertTrue(dialog.isShowing());
    }

    private static Feedback feedback(int id, long timestamp, int type) {
        Feedback f = new Feedback();
        f.setId(id);
        f.setText("پیام " + id);
        f.setTimestamp(timestamp);
        f.setType(type);
        return f;
    }

    @Test
    public void unreadCountsAdminRepliesOnlyAndResetsOnClose() throws Exception {
        // Types 0, 1 and 999: only the type-0 entry counts, giving 1.
        Feedback.insert(Host.app(), new ArrayList<Feedback>(Arrays.asList(feedback(11, 1600000100, 0),
                feedback(12, 1600000200, 1), feedback(13, 1600000300, 999))));
        assertEquals(1, Feedback.getUnreadFeedbackCount(Host.app()));
        Feedback.removeAll(Host.app());
        // Two type-0 entries, so the badge should read "2".
        Feedback.insert(Host.app(), new ArrayList<Feedback>(Arrays.asList(feedback(11, 1600000100, 0), feedback(14, 1600000400, 0))));
        assertEquals("2", openMainScreen().getText().toString());
        openRightMenu();
        // Back closes the open menu. The unread count is reset then, so a fresh main screen hides
        // the badge.
        mActivity.onBackPressed();
        assertFalse(mActivity.getActionbarView().getMenu().isMenuShowing());
        assertEquals(View.GONE, openMainScreen().getVisibility());
    }
}
