/*
 * Runs the full background sync and its side jobs against the stub server. It covers a legacy
 * database whose likes are carried over, pending activity logs sent and cleared, and deleted or
 * changed messages applied. It also covers push registration, the away-too-long reminder
 * notification, a malformed category answer, and a push id refreshed after an app update. The
 * tests share prefs and the stub server through Host. awayFor moves the stored last visit back to
 * control which reminder text, if any, is posted.
 */
package ir.ellarix.ghasedak.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import ir.ellarix.feedback.Announce;
import ir.ellarix.feedback.Feedback;
import ir.ellarix.feedback.FeedbackCategory;
import ir.ellarix.ghasedak.model.entity.ActivityLog;
import ir.ellarix.ghasedak.model.entity.Category;
import ir.ellarix.ghasedak.model.entity.Message;
import ir.ellarix.ghasedak.service.sync.SyncListener;
import ir.ellarix.ghasedak.service.sync.SyncableObject;
import ir.ellarix.ghasedak.service.sync.objects.CategorySync;
import ir.ellarix.ghasedak.util.CommonUtil;
import ir.ellarix.ghasedak.util.Setting;
import ir.ellarix.ghasedak.util.gcm.GCMUtil;
import ir.ellarix.ghasedakfree.R;
import ir.ellarix.host.Host;
import ir.ellarix.host.StubServer;
import ir.ellarix.shenasa.ShenasaPreference;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// SyncManager refuses a second sync within 60 s (wall clock): the sync test runs first
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SyncManagerTest {

    /**
     * One day in milliseconds.
     */
    private static final long DAY = 86400000L;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        Host.install();
        StubServer.reset();
        mApp = Host.app();
    }

    @Test
    public void a_backgroundSyncStoresAndSendsEverything() throws Exception {
        // A database under the older version number, which the sync is expected to import and then
        // remove.
        File legacy = new File(mApp.getExternalFilesDir(null), "db/sqlite_default_10.db");
        legacy.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(legacy, null);
        old.execSQL("CREATE TABLE tbl_message (id INTEGER, is_liked INTEGER)");
        // Only 101 is marked liked, so it alone should come through in the liked list.
        old.execSQL("INSERT INTO tbl_message VALUES (101, 1), (102, 0)");
        old.close();
        ActivityLog like = new ActivityLog();
        like.setMessageId(103);
        like.setAction(ActivityLog.LogType.LIKED);
        like.setDestination("like");
        // A pending like for 103 that the sync must send and then clear from the log.
        like.addLog(mApp);
        StubServer.deleteMessage(106);
        StubServer.changeMessage(104, "متن تازه");
        // 31 days away should pick the 30-day reminder text.
        awayFor(31);

        mApp.startService(new Intent(mApp, SyncDatabaseService.class).putExtra("download_content", true));
        // Each condition marks a separate job finishing, so the test polls until all have landed
        // before asserting.
        assertTrue(Host.runUntil(() -> !StubServer.recorded("push_register").isEmpty() && logs().isEmpty()
                && count(() -> FeedbackCategory.load(mApp)) == 3 && count(() -> Announce.load(mApp)) == 2
                && count(() -> Feedback.load(mApp)) == 1 && Category.findAllCategory(mApp).getLastPage() == 3));

        String device = Setting.getDeviceId(mApp);
        assertEquals("sh-1", device);
        assertEquals(device, StubServer.recorded("push_register").get(0).get("device_id"));
        assertEquals(reminder(R.string.notif_text_30), lastNotification());
        // The legacy file is gone once its likes have been imported.
        assertFalse(legacy.exists());
        List<Integer> liked = new ArrayList<>();
        for (Message m : Message.load(mApp, Category.findAllCategory(mApp), 0, Message.MessageType.LIKED, null))
            liked.add(m.getId());
        assertEquals(List.of(101), liked);
        List<Category> categories = Category.load(mApp);
        assertEquals(List.of(1, 3, 4, 7, 5), ids(categories));
        assertEquals(0, Category.findCategory(mApp, 3).getNewCount());
        assertEquals(2, Setting.getCurrentThemeId(mApp));
        assertFalse(Message.doesExist(mApp, message(106)));
        assertTrue(Message.doesExist(mApp, message(1)));
        // Searching category 7 for the new text returns message 104's replaced wording.
        assertEquals("متن تازه", Message.load(mApp, Category.findCategory(mApp, 7), 0, Message.MessageType.ALL, "تازه").get(0).getText());
        // The server now holds exactly the like sent from the activity log.
        assertEquals(java.util.Set.of(103), StubServer.likedBy(device));
    }

    @Test
    public void b_reminderFollowsDaysAway() throws Exception {
        // Pairs of days away and expected reminder text, with 0 meaning no notification; the 5-day
        // case runs first so that no earlier notification is present yet.
        int[][] cases = {{5, 0}, {11, R.string.notif_text_10}, {61, R.string.notif_text_60}};
        for (int[] c : cases) {
            awayFor(c[0]);
            SyncDatabaseService service = Robolectric.buildService(SyncDatabaseService.class, new Intent()).create().startCommand(0, 1).get();
            assertEquals(c[1] == 0 ? null : reminder(c[1]), lastNotification());
            // Waits for the service to stop itself before the next case starts a fresh one.
            assertTrue(Host.runUntil(() -> shadowOf(service).isStoppedBySelf()));
        }
    }

    @Test
    public void c_brokenCategoryAnswerKeepsStoredCategoriesAndIsNotFinished() throws Exception {
        new CategorySync(mApp).sendRequest();
        assertTrue(Host.runUntil(() -> Category.load(mApp).size() == 5));
        // A reply missing the other category fields, which the sync must reject without touching
        // stored categories.
        StubServer.setRawAnswer("/api/v2.1/category", "[{\"id\": 3, \"order\": 1}]");
        List<String> outcome = new ArrayList<>();
        CategorySync sync = new CategorySync(mApp);
        sync.setSyncListener(new SyncListener() {
            public void onFinish(SyncableObject o) {
                outcome.add("finish");
            }

            public void onError(Throwable t, SyncableObject o) {
                outcome.add("error");
            }
        });
        sync.sendRequest();
        assertTrue(Host.runUntil(() -> !outcome.isEmpty()));
        // Runs a little longer after the first callback so a late second callback would still be
        // caught.
        Host.run(200);
        assertEquals(List.of("error"), outcome);
        assertEquals(List.of(1, 3, 4, 7, 5), ids(Category.load(mApp)));
    }

    @Test
    public void d_newPushIdAfterAppUpdateIsStoredAndSent() throws Exception {
        new ShenasaPreference(mApp).setDeviceId("device-d");
        // Stale registration saved for the previous app version and marked as submitted, which
        // must not stop a new registration.
        mApp.getSharedPreferences(GCMUtil.GCM_PREF_FILE_NAME, Context.MODE_PRIVATE).edit().putString("reg_id", "old-id")
                .putInt("reg_id_app_version", CommonUtil.getAppVersionCode(mApp) - 1).putBoolean("submited", true).commit();
        new GCMUtil(mApp).registerOnGCM();
        assertTrue(Host.runUntil(() -> !StubServer.recorded("push_register").isEmpty()));
        String sent = StubServer.recorded("push_register").get(0).get("reg_id");
        // The id sent must be a freshly obtained one, not the stale one.
        assertFalse(sent.isEmpty() || sent.equals("old-id"));
        assertEquals(sent, mApp.getSharedPreferences(GCMUtil.GCM_PREF_FILE_NAME, Context.MODE_PRIVATE).getString("reg_id", ""));
    }

    private void awayFor(int days) {
        // The extra 1000 ms places last visit just past the whole number of days, e.g. 31 days
        // gives 2,678,400,000 + 1000 ms ago.
        mApp.getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
                .putLong("last_visit", System.currentTimeMillis() - days * DAY - 1000).commit();
    }

    private String reminder(int resId) {
        return mApp.getString(resId);
    }

    private String lastNotification() {
        List<Notification> all = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Reads the text of the most recently posted notification; with none posted it returns
        // null.
        return all.isEmpty() ? null : String.valueOf(all.get(all.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private List<ActivityLog> logs() {
        try {
            return ActivityLog.loadAll(mApp);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private interface Loader {
        List<?> load() throws Exception;
    }

    private static int count(Loader loader) {
        try {
            return loader.load().size();
        } catch (Exception e) {
            // Returns -1 on failure so a polling condition just stays false instead of throwing.
            return -1;
        }
    }

    private static Message message(int id) {
        Message m = new Message();
        m.setId(id);
        return m;
    }

    private static List<Integer> ids(List<Category> categories) {
        List<Integer> ids = new ArrayList<>();
        for (Category c : categories)
            ids.add(c.getId());
        return ids;
    }
}
