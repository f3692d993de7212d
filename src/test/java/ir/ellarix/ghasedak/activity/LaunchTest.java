/*
 * Robolectric tests of what SplashActivity does on launch. They cover first start with the
 * tutorial, shared text passed on to the feedback box, a splash left before it ends, and recovery
 * from a broken or unopenable database file. Each test starts from Host.install with the record of
 * started services cleared, and steps time with Host.run and Host.runUntil.
 */
package ir.ellarix.ghasedak.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import ir.ellarix.ghasedak.model.DataBaseHandler;
import ir.ellarix.ghasedak.model.entity.Category;
import ir.ellarix.ghasedak.service.SyncDatabaseService;
import ir.ellarix.ghasedak.util.preference.HintPreference;
import ir.ellarix.ghasedakfree.R;
import ir.ellarix.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        Host.install();
        shadowOf(Host.app()).clearStartedServices(); // the app's own billing binding at its start
    }

    private Activity launch(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    @Test
    public void firstLaunchShowsSplashStartsSyncAndOpensTutorial() throws Exception {
        Activity splash = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // The default category must already be stored when setup returns, before any waiting.
        assertEquals("همه پیامک‌ها", Category.load(Host.app()).get(0).getName());
        // The sync service is started during launch. peek leaves the record in place rather than
        // removing it.
        assertEquals(SyncDatabaseService.class.getName(),
                shadowOf(Host.app()).peekNextStartedService().getComponent().getClassName());
        String moto = splash.getString(R.string.moto);
        assertTrue(Host.runUntil(() -> Host.screen(splash).contains(moto)));
        assertTrue(Host.screen(splash).contains(splash.getString(R.string.app_name_fa)));
        assertTrue(Host.runUntil(splash::isFinishing));
        assertTrue(Host.nextActivity() instanceof HintFragmentActivity);
    }

    @Test
    public void sharedTextReachesFeedbackBox() throws Exception {
        // Turning the help flag off skips the tutorial, so the splash goes straight to the main
        // screen.
        new HintPreference(Host.app()).setHelpShowState(false);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "متن فرستاده");
        Activity splash = launch(send);
        assertTrue(Host.runUntil(splash::isFinishing));
        MessageListFragmentActivity main = (MessageListFragmentActivity) Host.nextActivity();
        assertTrue(main.getActionbarView().getMenu().isSecondaryMenuShowing());
        assertTrue(Host.screen(main).contains("متن فرستاده"));
    }

    @Test
    public void splashLeftBeforeItEndsMovesOnOnlyWhenReturnedTo() throws Exception {
        new HintPreference(Host.app()).setHelpShowState(false);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.pause().stop();
        // While the splash is stopped, 6000 ms of running time must not start the next screen. It
        // follows only after restart and resume.
        Host.run(6000);
        assertNull(shadowOf(Host.app()).peekNextStartedActivity());
        splash.restart().start().resume();
        assertTrue(Host.nextActivity() instanceof MessageListFragmentActivity);
    }

    @Test
    public void brokenDatabaseFileIsReplacedAndUnwritableOneFailsLaunch() throws Exception {
        File db = new File(Host.app().getExternalFilesDir(null), "db/sqlite_default_11.db");
        DataBaseHandler.openDataBase(Host.app()).close();
        db.getParentFile().mkdirs();
        // Overwrites the database file with plain text. The launch must recover, keep the splash
        // running and restore the default category.
        Files.write(db.toPath(), "not a database".getBytes());
        Activity splash = launch(new Intent(Intent.ACTION_MAIN));
        assertFalse(splash.isFinishing());
        assertEquals("همه پیامک‌ها", Category.load(Host.app()).get(0).getName());

        DataBaseHandler.openDataBase(Host.app()).close();
        // Replacing the file with a directory of the same name leaves a path that cannot be opened
        // as a database.
        assertTrue(db.delete() && db.mkdir());
        // Cleared so the final check sees only services started by this second launch, which must
        // start none.
        shadowOf(Host.app()).clearStartedServices();
        splash = launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(splash.isFinishing());
        assertEquals(splash.getString(R.string.toast_cant_open_database), Host.toast());
        assertNull(shadowOf(Host.app()).peekNextStartedService());
    }
}
