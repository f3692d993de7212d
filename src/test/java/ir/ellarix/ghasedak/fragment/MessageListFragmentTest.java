/*
 * Holds the main-screen helpers that the other list tests reuse, and tests the message pager
 * itself. download runs registration, category sync and one category's download in order, waiting
 * for each result before the next step. mainScreen builds the activity in touch mode, and page,
 * list, rows and emptyText read the page the pager currently shows. The tests cover paging of 20
 * messages per load, per-page header colours, the floating menu's list switches including offline
 * trends, the retry of a failed hot-list page, and the PolyMenu's slice count and drawing.
 */
package ir.ellarix.ghasedak.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ir.ellarix.ghasedak.activity.MessageListFragmentActivity;
import ir.ellarix.ghasedak.model.entity.Category;
import ir.ellarix.ghasedak.model.entity.Theme;
import ir.ellarix.ghasedak.service.MessageDownloaderService;
import ir.ellarix.ghasedak.service.sync.objects.CategorySync;
import ir.ellarix.ghasedak.service.sync.objects.ShenasaSync;
import ir.ellarix.ghasedak.util.Setting;
import ir.ellarix.ghasedakfree.R;
import ir.ellarix.host.Host;
import ir.ellarix.host.StubServer;
import ir.ellarix.polymenu.PolyMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MessageListFragmentTest {
    private Activity mActivity;

    /** Registers, syncs the categories and downloads one category's messages as the app's services do. */
    public static void download(int categoryId) throws Exception {
        Context app = Host.app();
        Category.load(app);
        // ShenasaSync is run directly as a Runnable, and the device id appearing marks
        // registration as done.
        await(new ShenasaSync(app), () -> Setting.getDeviceId(app) != null);
        // Category sync counts as done once five categories are stored.
        await(() -> new CategorySync(app).sendRequest(), () -> Category.load(app).size() == 5);
        Intent intent = new Intent(app, MessageDownloaderService.class).putExtra("category_id", categoryId);
        // The downloader service receives the id as the category_id extra, and a new count of 0
        // for that category marks the download as done.
        await(() -> app.startService(intent), () -> Category.findCategory(app, categoryId).getNewCount() == 0);
    }

    private static void await(Runnable request, BooleanSupplier done) throws Exception {
        request.run();
        // Each step fails the test if its condition never comes true, so later steps do not run on
        // data that was never loaded.
        assertTrue(Host.runUntil(done));
    }

    /** The main screen as a touch device shows it. */
    public static Activity mainScreen() throws Exception {
        // Touch mode is set before the activity is built, so its views are created in touch mode.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        Activity activity = Robolectric.buildActivity(MessageListFragmentActivity.class).setup().get();
        Host.run(300);
        return activity;
    }

    /** The page the pager shows (Robolectric does not draw, so its smooth scroll to the page never ends). */
    public static View page(Activity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.fragment_activity_message_list_view_pager);
        // The fragment that getItem returns for the current index is taken as the shown page, and
        // its view is read directly.
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    public static ListView list(Activity activity) {
        return (ListView) page(activity).findViewById(R.id.fragment_message_list_list);
    }

    /** Texts of the message rows on screen. */
    public static List<String> rows(Activity activity) {
        List<String> texts = new ArrayList<String>();
        ListView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.fragment_message_list_row_tv_text);
            // Children without the row text view, such as the footer, are skipped.
            if (text != null)
                texts.add(text.getText().toString());
        }
        return texts;
    }

    public static String emptyText(Activity activity) {
        return ((TextView) page(activity).findViewById(R.id.fragment_message_list_tv_emty_list_view)).getText().toString();
    }

    @Before
    public void setUp() throws Exception {
        Host.install();
        download(1);
        mActivity = mainScreen();
        // Position 0 opens the all-category list, which is where every test starts.
        shadowOf((ListView) mActivity.findViewById(R.id.activity_category_list)).performItemClick(0);
        Host.run(300);
    }

    /** Opens the floating menu and touches a slice (1 all, 2 trends, 3 liked, 4 hot, 5 new); again if nothing shows. */
    private List<String> menu(int slice) throws Exception {
        // The first pass always runs, and a second runs only if no row appeared after the first,
        // so a slice is touched at most twice.
        for (int i = 0; i < 2 && (i == 0 || rows(mActivity).isEmpty()); i++) {
            mActivity.findViewById(R.id.view_floating_menu_img_expend_menu).performClick();
            Host.run(300);
            View poly = mActivity.findViewById(R.id.view_floating_menu_poly_menu);
            // The touch point lies halfway from the menu's centre to its edge, at an angle of 60 ×
            // slice degrees, with x from the sine and y from the cosine. Slice 3 gives 180°, so x
            // = w/2 and y = h/2 × 0.5 = h/4. Slice 1 gives 60°, so x ≈ 0.717w and y = 0.625h.
            float x = poly.getWidth() / 2f * (1 + 0.5f * (float) Math.sin(Math.toRadians(60 * slice)));
            float y = poly.getHeight() / 2f * (1 + 0.5f * (float) Math.cos(Math.toRadians(60 * slice)));
            poly.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            poly.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
            // Waiting ends when rows show or when the empty text no longer reads as the loading
            // message. The result is not asserted here, because the second pass handles an empty
            // list.
            Host.runUntil(() -> !rows(mActivity).isEmpty() || !emptyText(mActivity).equals("در حال بارگذاری…"));
        }
        return rows(mActivity);
    }

    @Test
    public void pagedListsClearNewMarksAndFloatingMenuSwitchesThem() throws Exception {
        assertTrue(Host.screen(mActivity).contains("تعداد پیامک‌ها:       44"));
        ListView list = list(mActivity);
        // There are 44 messages in all, but one load brings 20 rows. Selecting the 20th row brings
        // the next 20, for 40 in all.
        assertEquals(20, list.getCount() - list.getFooterViewsCount());
        List<String> seen = rows(mActivity);
        assertEquals("دوستت دارم، بی هیچ دلیل و بی هیچ شرط.", seen.get(0));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.fragment_message_list_row_ll_header).getVisibility());
        list.setSelection(19);
        assertTrue(Host.runUntil(() -> list.getCount() - list.getFooterViewsCount() == 40));
        // each page's message headers keep that page's own colour
        ViewPager pager = (ViewPager) mActivity.findViewById(R.id.fragment_activity_message_list_view_pager);
        Set<Integer> checked = new HashSet<Integer>();
        // Only pages whose fragment has a view are checked. Each header's tint must be that page's
        // theme colour with MULTIPLY, and more than one page must be checked so that colours are
        // compared across pages.
        for (int p = 0; p < pager.getAdapter().getCount(); p++) {
            Fragment page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(p);
            ListView rowsOfPage = page.getView() == null ? null : (ListView) page.getView().findViewById(R.id.fragment_message_list_list);
            for (int i = 0; rowsOfPage != null && i < rowsOfPage.getChildCount(); i++) {
                View header = rowsOfPage.getChildAt(i).findViewById(R.id.fragment_message_list_row_ll_header);
                if (header == null)
                    continue;
                int position = page.getArguments().getInt("position");
                checked.add(position);
                assertEquals(new PorterDuffColorFilter(Theme.getColorInList(mActivity, position), PorterDuff.Mode.MULTIPLY),
                        header.getBackground().getColorFilter());
            }
        }
        assertTrue(checked.size() > 1);

        List<String> unread = menu(5);
        assertTrue(Host.screen(mActivity).contains("پیامک‌های خوانده‌نشده"));
        // The new-messages slice leaves out the first two rows seen on the all list, which had
        // already been viewed.
        assertFalse(unread.contains(seen.get(0)) || unread.contains(seen.get(1)));
        assertTrue(menu(3).isEmpty());
        assertEquals("هنوز پیامکی را نپسندیده‌اید.", emptyText(mActivity));
        assertEquals("عشق تو گرمای زمستان من است.", menu(2).get(0));
        assertTrue(Host.screen(mActivity).contains("پیامک‌های داغ"));
        assertEquals("باران که می‌بارد یاد دوستان قدیمی تازه می‌شود. دلم برایت تنگ شده.", menu(4).get(0));
        assertTrue(Host.screen(mActivity).contains("محبوب‌ترین پیامک‌ها"));
        // seen holds the rows that were on screen at the start, and equality with a three-item
        // sublist means there were exactly three of them, back in the same order.
        assertEquals(seen, menu(1).subList(0, 3));
        // offline, trends come from the stored messages
        shadowOf((ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("باران که می‌بارد یاد دوستان قدیمی تازه می‌شود. دلم برایت تنگ شده.", menu(2).get(0));
        assertEquals("اینترنت در دسترس نیست؛ پیامک‌های ذخیره‌شده نمایش داده می‌شود.", Host.toast());
    }

    @Test
    public void hotListAsksAgainForAFailedPageAndReloadKeepsOneFooter() throws Exception {
        menu(4);
        ListView list = list(mActivity);
        assertEquals(20, list.getCount() - list.getFooterViewsCount());
        StubServer.setDown(true);
        // With the stub server down, reaching the end of the hot list fails to load the next page.
        // Scrolling up and then down again with the server back up must request that page again
        // and reach 40 rows.
        list.setSelection(19);
        Host.run(300);
        StubServer.setDown(false);
        list.setSelection(0);
        Host.run(100);
        list.setSelection(19);
        assertTrue(Host.runUntil(() -> list.getCount() - list.getFooterViewsCount() == 40));

        // Calling loadMessages on the shown fragment reloads its list, which must still carry only
        // one footer.
        ViewPager pager = (ViewPager) mActivity.findViewById(R.id.fragment_activity_message_list_view_pager);
        ((MessageListFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem())).loadMessages();
        assertEquals(1, list(mActivity).getFooterViewsCount());
    }

    @Test
    public void floatingMenuTakesAnotherSliceCountAndRedrawsOnlyItsTriangles() throws Exception {
        PolyMenu poly = (PolyMenu) mActivity.findViewById(R.id.view_floating_menu_poly_menu);
        // The slice count is set to 8, and the slice list must follow it.
        poly.setSliceNumber(8);
        assertEquals(8, poly.getSlicesList().size());
        Canvas canvas = new Canvas(Bitmap.createBitmap(poly.getWidth(), poly.getHeight(), Bitmap.Config.ARGB_8888));
        poly.draw(canvas);
        poly.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // The last path drawn in the second pass has three points, which makes it a triangle.
        assertEquals(3, shadowOf(drawn.getDrawnPath(drawn.getPathPaintHistoryCount() - 1)).getPoints().size());
    }
}
