/*
 * Sends push broadcasts into the app and checks what each one leaves behind. That means a stored
 * feedback or announce entry, a notification with id 1, and a delivery report to the stub server.
 * It also checks that tapping the notification opens the main screen with both texts shown. The
 * push helper builds the receive intent the messaging library delivers, with the payload as JSON
 * in the text extra. The stored helper flattens both stores into "kind id text" strings for easy
 * comparison.
 */
package ir.ellarix.ghasedak.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import ir.ellarix.feedback.Announce;
import ir.ellarix.feedback.Conversation;
import ir.ellarix.feedback.Feedback;
import ir.ellarix.ghasedak.activity.MessageListFragmentActivity;
import ir.ellarix.ghasedakfree.R;
import ir.ellarix.host.Host;
import ir.ellarix.host.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

    @Before
    public void setUp() throws Exception {
        Host.install();
    }

    private static void push(String id, String text, String type) {
        // The category must be the app's package name for the app's receiver to match the
        // broadcast.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(Host.app().getPackageName())
                .putExtra("text", "{\"id\":\"" + id + "\",\"text\":\"" + text + "\",\"create_time\":1395390600,\"type\":\"" + type + "\"}");
        Host.app().sendBroadcast(intent);
    }

    private static List<String> stored() {
        List<String> texts = new ArrayList<String>();
        try {
            for (Conversation c : Feedback.load(Host.app()))
                texts.add("feedback " + c.getId() + " " + c.getText());
            for (Conversation c : Announce.load(Host.app()))
                texts.add("announce " + c.getId() + " " + c.getText());
        } catch (Exception e) {
            // Rethrown unchecked so the helper can be called inside the runUntil lambdas.
            throw new RuntimeException(e);
        }
        return texts;
    }

    @Test
    public void pushIsNotifiedStoredAndReported() throws Exception {
        String reply = "پاسخ ما: پیشنهادتان را به کار بستیم";
        push("501", reply, "message");
        assertTrue(Host.runUntil(() -> stored().contains("feedback 501 " + reply)));
        NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Both pushes post under notification id 1, so the second replaces the first.
        Notification notification = shadowOf(nm).getNotification(1);
        assertEquals(reply, shadowOf(notification).getContentText().toString());
        // Each push adds one push_delivery record, in arrival order.
        assertEquals("501", StubServer.recorded("push_delivery").get(0).get("push_id"));

        String news = "دسته تازه نوروزی اضافه شد";
        push("502", news, "announce");
        assertTrue(Host.runUntil(() -> stored().contains("announce 502 " + news)));
        assertEquals("502", StubServer.recorded("push_delivery").get(1).get("push_id"));
        assertEquals(news, shadowOf(shadowOf(nm).getNotification(1)).getContentText().toString());

        // The intent saved inside the notification's pending intent is replayed to build the
        // activity the tap would open.
        Intent tapped = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
        MessageListFragmentActivity main = Robolectric.buildActivity(MessageListFragmentActivity.class, tapped).setup().get();
        Host.run(100);
        // Opening from the notification must show the secondary menu at once.
        assertTrue(main.getActionbarView().getMenu().isSecondaryMenuShowing());
        assertTrue(Host.screen(main).containsAll(List.of(reply, news)));
        // Only the "message" push counts as unread feedback, so the count is 1 even after two
        // pushes.
        assertEquals("1", ((TextView) main.findViewById(R.id.view_actionbar_tv_unread_feedback_count)).getText().toString());
    }
}
