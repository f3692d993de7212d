/*
 * Checks the new-version notice. A sync against the stub server with its notify flag on stores
 * version code 12 in the update preferences. The next main screen shows a dialog with the version
 * name and notes, and the stored code is then reset to 0, so the notice is not shown a second
 * time.
 */
package ir.ellarix.ghasedak.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import ir.ellarix.ghasedak.service.SyncDatabaseService;
import ir.ellarix.ghasedak.util.preference.UpdatePreference;
import ir.ellarix.host.Host;
import ir.ellarix.host.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateNoticeTest {

    @Before
    public void setUp() throws Exception {
        Host.install();
        StubServer.reset();
    }

    @Test
    public void newVersionNoticeShownOnceOnNextMainScreen() throws Exception {
        Application app = Host.app();
        StubServer.setNotify(true);
        app.startService(new Intent(app, SyncDatabaseService.class));
        assertTrue(Host.runUntil(() -> new UpdatePreference(app).getVersionCode() == 12));

        Activity main = Robolectric.buildActivity(MessageListFragmentActivity.class).setup().get();
        // The screen texts are joined with newlines so that a failed assertion prints the whole
        // screen.
        String dialog = String.join("\n", Host.screen(main));
        assertTrue(dialog, dialog.contains("(1.2.0)") && dialog.contains("دسته‌های تازه و رفع اشکال‌ها"));
        assertEquals(0, new UpdatePreference(app).getVersionCode());
    }
}
