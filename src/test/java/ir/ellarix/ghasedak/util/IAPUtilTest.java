package ir.ellarix.ghasedak.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import ir.ellarix.ghasedak.activity.MessageListFragmentActivity;
import ir.ellarix.ghasedak.model.entity.Category;
import ir.ellarix.ghasedak.model.entity.LeftMenuItem;
import ir.ellarix.ghasedak.service.MessageDownloaderService;
import ir.ellarix.ghasedak.service.sync.objects.CategorySync;
import ir.ellarix.ghasedak.service.sync.objects.ShenasaSync;
import ir.ellarix.ghasedak.util.preference.IAPPreference;
import ir.ellarix.ghasedakfree.R;
import ir.ellarix.host.BazaarBillingStandIn;
import ir.ellarix.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class IAPUtilTest {

    private BazaarBillingStandIn mBazaar;
    private Application mApp;
    private Activity mActivity;

    @Before
    public void setUp() throws Exception {
        mBazaar = Host.install();
        ShadowChoreographer.setPaused(true); // frames follow Host.run's clock (LoadingDialog animates without end)
        mApp = Host.app();
        // Lets the work queued during the application's start run before any test step.
        Host.run(300);
    }

    @Test
    public void paidCategoryUnlocksOnlyWhenBazaarAnswersPaid() throws Exception {
        start(false);
        ListView list = mActivity.findViewById(R.id.activity_category_list);
        int row = categoryRow(5);
        assertTrue(locked(list, row));
        tapRow(list, row);
        // Unpaid: the purchase screen did open, but it answers canceled, so no toast appears, the
        // row stays locked and the SKU "ghasedak_category_5" is not saved.
        assertTrue(pay());
        assertNull(Host.toast());
        assertTrue(locked(list, row));
        assertFalse(IAPUtil.getPurchasedSKUsFromPref(mApp, "ghasedak_category_5"));

        mBazaar.setPaid(true);
        tapRow(list, row);
        assertTrue(pay());
        assertEquals(mApp.getString(R.string.toast_package_have_baught), Host.toast());
        assertFalse(locked(list, row));
        assertTrue(Category.findCategory(mApp, 5).isPurchesed());

        // a new install gets the purchase back from Bazaar when billing is set up
        new IAPPreference(mApp).setPurchasedSKUs(new HashSet<String>());
        IAPUtil.setUpIAP(mApp);
        assertTrue(Host.runUntil(() -> Category.findCategory(mApp, 5).isPurchesed()));
    }

    @Test
    public void premiumPageBuysCategoryAndDownloadsItsMessages() throws Exception {
        start(true);
        tapRow(mActivity.findViewById(R.id.activity_category_list), categoryRow(7));
        ViewPager pager = mActivity.findViewById(R.id.fragment_activity_message_list_view_pager);
        int page = 0;
        // Tapping category 7 opens the message pager. This loop finds the page whose fragment
        // argument category_id is 5, the premium category.
        while (((Fragment) pager.getAdapter().instantiateItem(pager, page)).getArguments().getInt("category_id") != 5)
            page++;
        pager.setCurrentItem(page, false);
        Host.run(300);
        View empty = ((Fragment) pager.getAdapter().instantiateItem(pager, page)).getView()
                .findViewById(R.id.fragment_message_list_tv_emty_list_view);
        // Category 5 is not bought yet, so its empty page shows the premium text; tapping that
        // view starts the purchase.
        assertTrue(Host.screen(mActivity).contains(mApp.getString(R.string.empty_list_its_premium)));

        mBazaar.setPaid(true);
        empty.performClick();
        Host.run(200);
        assertTrue(pay());
        assertEquals(mApp.getString(R.string.toast_package_have_baught), Host.toast());
        String downloaded = mApp.getString(R.string.toast_msg_download_successfull);
        // After the purchase toast, the category's messages are downloaded. The test waits until
        // the download toast replaces the purchase toast, then until one of category 5's messages
        // is on screen.
        assertTrue(Host.runUntil(() -> downloaded.equals(Host.toast())));
        assertTrue(Host.runUntil(() -> Host.screen(mActivity).contains("ساعت زنگ‌دار تنها دشمن قسم‌خورده من است.")));
    }

    @Test
    public void removeAdsFromLeftMenuOnlyWhenBazaarAnswersPaid() throws Exception {
        start(true);
        // category 4 (with an ad key) gets its messages, as its update badge would download them
        mApp.startService(new Intent(mApp, MessageDownloaderService.class).putExtra("category_id", 4));
        assertTrue(Host.runUntil(() -> Category.findCategory(mApp, 4).getTotalCountDown() == 16));
        ListView categories = mActivity.findViewById(R.id.activity_category_list);
        tapRow(categories, categoryRow(4));
        assertTrue(adRows() > 0);

        // Unpaid: no toast, the "remove ads" row stays in the menu and ads stay enabled.
        assertTrue(removeAds());
        assertNull(Host.toast());
        assertTrue(menuRow(R.string.remove_ads) >= 0);
        assertTrue(IAPUtil.getIsAdEnableFromPref(mApp));

        mBazaar.setPaid(true);
        assertTrue(removeAds());
        assertEquals(mApp.getString(R.string.toast_adremove_successful), Host.toast());
        assertEquals(-1, menuRow(R.string.remove_ads));
        // Goes back to the category list and reopens category 4, so its message list is drawn
        // again, now without ad rows.
        mActivity.onBackPressed();
        Host.run(300);
        tapRow(categories, categoryRow(4));
        assertEquals(0, adRows());
    }

    @Test
    public void donateFromLeftMenuThanksOnlyWhenBazaarAnswersPaid() throws Exception {
        // A donation needs no synced categories, so the activity is built without start().
        mActivity = Robolectric.buildActivity(MessageListFragmentActivity.class).setup().get();
        assertTrue(donate());
        assertNull(Host.toast());
        mBazaar.setPaid(true);
        assertTrue(donate());
        assertEquals(mApp.getString(R.string.toast_donation_successful), Host.toast());
        // consumed, so it can be given again, and never kept as a purchase
        assertTrue(Host.runUntil(() -> !owned("donation_2000")));
        assertFalse(IAPUtil.getPurchasedSKUsFromPref(mApp, "donation_2000"));
    }

    @Test
    public void withoutBazaarEveryPurchaseSaysNotAvailable() throws Exception {
        // bindService for Bazaar's action now fails. setUpIAP runs again so that billing setup
        // meets the failed bind.
        shadowOf(mApp).declareActionUnbindable(BazaarBillingStandIn.BIND_ACTION);
        IAPUtil.setUpIAP(mApp);
        start(false);
        String notAvailable = mApp.getString(R.string.toast_bazaar_not_available);
        tapRow(mActivity.findViewById(R.id.activity_category_list), categoryRow(5));
        // No purchase screen opens, so deliver() returns false, and the app opens Bazaar's web
        // page instead.
        assertFalse(pay());
        assertEquals(notAvailable, Host.toast());
        assertEquals("http://getbazaar.com/fa/", shadowOf(mApp).getNextStartedActivity().getDataString());
        assertFalse(removeAds());
        assertEquals(notAvailable, Host.toast());
        assertFalse(donate());
        assertEquals(notAvailable, Host.toast());
        assertTrue(IAPUtil.getIsAdEnableFromPref(mApp));
        assertFalse(Category.findCategory(mApp, 5).isPurchesed());
    }

    // a sync puts the server's categories into the DB (and registers the device), retried as SyncManager does
    private void start(boolean register) throws Exception {
        // When register is false, registration counts as done at once.
        BooleanSupplier registered = () -> !register || Setting.getDeviceId(mApp) != null;
        BooleanSupplier synced = () -> registered.getAsBoolean() && Category.findCategory(mApp, 5).getId() == 5;
        // Up to three rounds. ShenasaSync runs only while no device id is stored, and CategorySync
        // runs every round. Each runUntil result is ignored; only the assert after the loop
        // decides.
        for (int i = 0; i < 3 && !synced.getAsBoolean(); i++) {
            if (!registered.getAsBoolean())
                new ShenasaSync(mApp).run();
            new CategorySync(mApp).run();
            Host.runUntil(synced);
        }
        assertTrue(synced.getAsBoolean());
        mActivity = Robolectric.buildActivity(MessageListFragmentActivity.class).setup().get();
        Host.run(300);
    }

    /**
     * Returns the list position of the Category row with this id, skipping rows that are not
     * Category items.
     */
    private int categoryRow(int id) {
        ListView list = mActivity.findViewById(R.id.activity_category_list);
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i) instanceof Category && ((Category) list.getItemAtPosition(i)).getId() == id)
                return i;
        throw new AssertionError("no category " + id);
    }

    /**
     * Returns -1 when no menu row has this text, which is how a removed menu item is detected.
     */
    private int menuRow(int textResId) {
        ListView list = mActivity.findViewById(R.id.layout_left_menu_list);
        for (int i = 0; i < list.getCount(); i++)
            if (((LeftMenuItem) list.getItemAtPosition(i)).getTextResId() == textResId)
                return i;
        return -1;
    }

    private boolean locked(ListView list, int row) {
        // getChildAt counts only the rows on screen, hence the offset by the first visible
        // position. The row must therefore be visible.
        ImageView status = list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.layout_category_row_img_status);
        // A row counts as locked when its status image is visible and was drawn from ic_lock.
        return status.getVisibility() == View.VISIBLE && shadowOf(status.getDrawable()).getCreatedFromResId() == R.drawable.ic_lock;
    }

    /**
     * Counts the on-screen rows of the current pager page whose ad holder has at least one child.
     * Host.run comes first so the page is laid out.
     */
    private int adRows() throws InterruptedException {
        Host.run(300);
        ViewPager pager = mActivity.findViewById(R.id.fragment_activity_message_list_view_pager);
        ListView list = ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView()
                .findViewById(R.id.fragment_message_list_list);
        int ads = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup holder = list.getChildAt(i).findViewById(R.id.fragment_message_list_row_rl_ads_holder);
            ads += holder != null && holder.getChildCount() > 0 ? 1 : 0;
        }
        return ads;
    }

    private void tapRow(ListView list, int row) throws InterruptedException {
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
        Host.run(300);
    }

    private void tapMenu(int textResId) throws InterruptedException {
        // Opens the left slide bar from the action bar and then taps the menu row with the given
        // text.
        mActivity.findViewById(R.id.view_actionbar_img_open_left_slide_bar).performClick();
        Host.run(300);
        tapRow(mActivity.findViewById(R.id.layout_left_menu_list), menuRow(textResId));
    }

    private boolean removeAds() throws InterruptedException {
        tapMenu(R.string.remove_ads);
        return pay();
    }

    private boolean donate() throws InterruptedException {
        tapMenu(R.string.support_us);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.dialog_feedback_list);
        // Picks the second visible row of the feedback dialog before pressing send.
        list.getChildAt(1).findViewById(R.id.dialog_feedback_row_tv_title).performClick();
        dialog.findViewById(R.id.dialog_feedback_btn_send).performClick();
        return deliver();
    }

    private boolean pay() throws InterruptedException {
        // Presses send on the most recent dialog, the purchase confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_btn_send).performClick();
        return deliver();
    }

    // Bazaar's purchase screen answers; false when it never opened
    private boolean deliver() throws InterruptedException {
        // Gives the app time to start the buy intent. The 300 ms afterwards lets it handle the
        // result that deliverPendingResult passes to onActivityResult.
        Host.run(200);
        boolean shown = BazaarBillingStandIn.deliverPendingResult(mActivity);
        Host.run(300);
        return shown;
    }

    private boolean owned(String sku) {
        try {
            // Errors are rethrown as AssertionError so the lambda given to runUntil can call this
            // without a checked exception.
            return IAPUtil.getIabHelper().queryInventory().hasPurchase(sku);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
