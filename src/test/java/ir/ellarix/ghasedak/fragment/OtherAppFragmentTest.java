/*
 * Checks the other-apps page reached from the left menu. Offline, with the stub server down, it
 * shows the bundled list; online it shows the entries from the promo server, and both cases have
 * two pager pages. The basket button opens the app's store link through a chooser.
 */
package ir.ellarix.ghasedak.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import ir.ellarix.ghasedak.activity.MessageListFragmentActivity;
import ir.ellarix.ghasedak.model.entity.LeftMenuItem;
import ir.ellarix.ghasedakfree.R;
import ir.ellarix.host.Host;
import ir.ellarix.host.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OtherAppFragmentTest {

    @Before
    public void setUp() throws Exception {
        Host.install();
        StubServer.reset();
    }

    @Test
    public void otherAppsComeFromPromoServerOrBundledListAndOpenTheirLink() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network info is kept so that it can be restored for the online half of the
        // test.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        StubServer.setDown(true);
        Activity offline = openOtherApps();
        // A bundled entry appearing on screen shows that the offline list was used.
        assertTrue(Host.runUntil(() -> Host.screen(offline).contains("تقویم پارسی")));
        assertEquals(2, pages(offline));

        shadowOf(cm).setActiveNetworkInfo(network);
        StubServer.setDown(false);
        Activity main = openOtherApps();
        assertTrue(Host.runUntil(() -> Host.screen(main).contains("فرهنگ لغت الاریکس")));
        assertTrue(Host.screen(main).contains("ترجمه سریع واژه‌ها بدون اینترنت"));
        assertEquals(2, pages(main));
        shown(main, R.id.fragment_otherapss_tv_basket).performClick();
        Intent chooser = shadowOf(Host.app()).getNextStartedActivity();
        // The started intent is a chooser, and the ACTION_VIEW intent it offers is carried in its
        // EXTRA_INTENT.
        Intent link = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://cafebazaar.ir/app/ir.ellarix.dictionary", link.getDataString());
    }

    private Activity openOtherApps() throws Exception {
        Activity main = Robolectric.buildActivity(MessageListFragmentActivity.class).setup().get();
        // The action-bar icon opens the left slide bar before its list is searched.
        main.findViewById(R.id.view_actionbar_img_open_left_slide_bar).performClick();
        Host.run(100);
        ListView menu = main.findViewById(R.id.layout_left_menu_list);
        // Clicks the item whose text resource is other_apps, passing the child at the same index.
        // That child matches the item only while all items are laid out.
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (((LeftMenuItem) menu.getAdapter().getItem(i)).getTextResId() == R.string.other_apps)
                menu.performItemClick(menu.getChildAt(i), i, i);
        Host.run(100);
        return main;
    }

    private static int pages(Activity activity) {
        return ((ViewPager) activity.findViewById(R.id.fragment_activity_message_list_view_pager)).getAdapter().getCount();
    }

    private static View shown(Activity activity, int id) {
        ViewGroup pager = activity.findViewById(R.id.fragment_activity_message_list_view_pager);
        // The shown page is the child whose left edge equals the pager's scroll offset, and the
        // test fails if no child matches.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX())
                return pager.getChildAt(i).findViewById(id);
        throw new AssertionError("no page shown");
    }
}
