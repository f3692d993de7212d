/*
 * Tests downloading a category's messages and how category counters settle afterwards. Setup
 * resets the stub server and reopens the bundled database. It also stores a device id and syncs
 * the category list until five categories are stored. One test drives a download from the category
 * row's status view, first with no network and then with one. Another runs the downloader service
 * directly for category 1 and then re-syncs an altered category list. The last makes the database
 * impossible to reopen mid-download and checks the loading dialog is dismissed exactly once, as
 * failed. The row helpers find a category row by its shown title.
 */
package ir.ellarix.ghasedak.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.ellarix.ghasedak.activity.MessageListFragmentActivity;
import ir.ellarix.ghasedak.dialog.BaseDialog;
import ir.ellarix.ghasedak.dialog.LoadingDialog;
import ir.ellarix.ghasedak.model.DataBaseHandler;
import ir.ellarix.ghasedak.model.entity.Category;
import ir.ellarix.ghasedak.model.entity.Message;
import ir.ellarix.ghasedak.service.sync.objects.CategorySync;
import ir.ellarix.ghasedakfree.R;
import ir.ellarix.host.Host;
import ir.ellarix.host.StubServer;
import ir.ellarix.shenasa.ShenasaPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageDownloaderServiceTest {

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        Host.install();
        StubServer.reset();
        ShadowView.setUseRealViewAnimations(true); // Robolectric's stepped view animations never let the loading dialog's endless fade idle
        mApp = Host.app();
        // Closing here lets the next open start from the bundled file instead of state left by an
        // earlier test.
        DataBaseHandler.openDataBase(mApp).close(); // the app keeps one open database across tests: start from the bundled one
        new ShenasaPreference(mApp).setDeviceId("device-8");
        new CategorySync(mApp).sendRequest();
        // Waiting for five categories ensures the rows and counters the tests read come from the
        // stub's category answer.
        assertTrue(Host.runUntil(() -> Category.load(mApp).size() == 5));
    }

    @Test
    public void updateBadgeDownloadsCategoryWithProgressAndToast() throws Exception {
        Activity main = Robolectric.buildActivity(MessageListFragmentActivity.class).setup().get();
        Host.run(100);
        assertEquals("25", badge(main, "عاشقانه").getText().toString());
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, a tap on the status area must end in the failed toast rather
        // than a dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        statusOf(main, "عاشقانه").performClick();
        assertTrue(Host.runUntil(() -> mApp.getString(R.string.toast_msg_download_failed).equals(Host.toast())));

        shadowOf(cm).setActiveNetworkInfo(network);
        statusOf(main, "عاشقانه").performClick();
        // Captured now because the dialog is dismissed once the download ends, and its last
        // progress text is checked afterwards.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(Host.runUntil(() -> mApp.getString(R.string.toast_msg_download_successfull).equals(Host.toast())));
        assertEquals("100 %", ((TextView) loading.findViewById(R.id.loading_dialog_hex_tvProgress)).getText().toString());
        assertFalse(loading.isShowing());
        Host.run(100);
        // After a full download the row's count badge is hidden, while other categories keep
        // theirs.
        assertEquals(View.GONE, badge(main, "عاشقانه").getVisibility());
        assertEquals("14", badge(main, "تبریک").getText().toString());
        Category love = Category.findCategory(mApp, 3);
        assertEquals(25, love.getTotalCountDown());
        // A last page of 2 after 25 messages is consistent with pages of 20, as loaded in the
        // message tests.
        assertEquals(2, love.getLastPage());
        assertTrue(Message.doesExist(mApp, message(33)));
    }

    @Test
    public void lastPageSettlesCountsAndLaterSyncCountsOnlyNew() throws Exception {
        // Starting with category_id 1 drives a download that the test waits on through the
        // all-messages category reaching last page 3.
        Robolectric.buildService(MessageDownloaderService.class, new Intent().putExtra("category_id", 1)).create().startCommand(0, 1);
        assertTrue(Host.runUntil(() -> Category.findAllCategory(mApp).getLastPage() == 3));
        for (Category c : Category.load(mApp)) {
            // Free categories (price 0) end fully downloaded with no new count; paid ones keep 6
            // new and nothing counted down.
            boolean free = c.getPrices() == 0;
            assertEquals(c.getName(), free ? 0 : 6, c.getNewCount());
            assertEquals(c.getName(), free ? c.getTotalCountUp() : 0, c.getTotalCountDown());
        }
        assertEquals(2, Category.findCategory(mApp, 3).getLastPage());
        // Category 5 keeps -1, the value also seen for a category never downloaded.
        assertEquals(-1, Category.findCategory(mApp, 5).getLastPage());

        ArrayList<Category> fromServer = Category.load(mApp);
        // Index 2 in load order is category 4, so the server now reports 3 more messages for it.
        fromServer.get(2).setTotalCountUp(fromServer.get(2).getTotalCountUp() + 3);
        Category added = new Category(9);
        added.setTotalCountUp(7);
        fromServer.add(added);
        Category.sync(mApp, fromServer);
        Category greeting = Category.findCategory(mApp, 4);
        // Only the 3 added messages count as new, and the stored last page 1 shows it is now set
        // back to page 1.
        assertEquals(3, greeting.getNewCount());
        assertEquals(1, greeting.getLastPage());
        assertEquals(7, Category.findCategory(mApp, 9).getNewCount());
        // A category first seen in this sync counts all 7 of its messages as new and has no
        // downloaded page.
        assertEquals(-1, Category.findCategory(mApp, 9).getLastPage());
    }

    @Test
    public void storeFailureEndsDownloadOnceAsFailed() throws Exception {
        Activity main = Robolectric.buildActivity(MessageListFragmentActivity.class).setup().get();
        LoadingDialog loading = new LoadingDialog(main);
        loading.show();
        List<Object> results = new ArrayList<>();
        // Collects every dismissal result so a second dismissal would show up as a second entry.
        loading.setOnDismissListener((BaseDialog.OnDismissListener) results::add);
        Robolectric.buildService(MessageDownloaderService.class, new Intent().putExtra("category_id", 3)).create().startCommand(0, 1);
        // the database file can't be opened again: a folder stands in its place
        DataBaseHandler.openDataBase(mApp).close();
        File db = new File(mApp.getExternalFilesDir(null), "db/sqlite_default_11.db");
        // Deleting the file and putting an empty folder in its place makes the reopen fail.
        assertTrue(db.delete() && db.mkdir());
        Host.run(3000);
        // The folder is empty, so delete succeeds and the next test can create the file again.
        assertTrue(db.delete());
        assertEquals(List.of(LoadingDialog.DownloadResult.FAILED), results);
    }

    private static View row(Activity main, String name) {
        ViewGroup list = main.findViewById(R.id.activity_category_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.layout_category_row_tv_title);
            if (title != null && name.equals(title.getText().toString()))
                return list.getChildAt(i);
        }
        // Only rows currently laid out are searched; a row scrolled out of view also ends here.
        throw new AssertionError("no row " + name);
    }

    private static TextView badge(Activity main, String name) {
        return row(main, name).findViewById(R.id.layout_category_row_tv_msg_number);
    }

    private static View statusOf(Activity main, String name) {
        return row(main, name).findViewById(R.id.layout_category_row_rl_status_holder);
    }

    /**
     * Builds a message carrying only an id, enough for the existence checks.
     */
    private static Message message(int id) {
        Message m = new Message();
        m.setId(id);
        return m;
    }
}
