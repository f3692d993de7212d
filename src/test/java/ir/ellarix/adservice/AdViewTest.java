/*
 * Robolectric test that ad rows appear in a category's message list and open their link when
 * tapped. setUp resets the stub server, stores a device id and runs a category sync until five
 * categories are stored. It then starts the message downloader for category 4 and waits until that
 * category reports last page 1. The test opens a category by its title, finds ad views by walking
 * the view tree, and checks the intent the first shown ad starts.
 */
package ir.ellarix.adservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import ir.ellarix.ghasedak.activity.MessageListFragmentActivity;
import ir.ellarix.ghasedak.model.entity.Category;
import ir.ellarix.ghasedak.service.MessageDownloaderService;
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

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        Host.install();
        StubServer.reset();
        mApp = Host.app();
        new ShenasaPreference(mApp).setDeviceId("device-10");
        new CategorySync(mApp).sendRequest();
        assertTrue(Host.runUntil(() -> Category.load(mApp).size() == 5));
        // Starts the service directly with category_id 4 in its intent, flags 0 and start id 1.
        Robolectric.buildService(MessageDownloaderService.class, new Intent().putExtra("category_id", 4)).create().startCommand(0, 1);
        assertTrue(Host.runUntil(() -> Category.findCategory(mApp, 4).getLastPage() == 1));
    }

    @Test
    public void greetingListShowsAdRowsThatOpenTheirLink() throws Exception {
        Activity main = openCategory("تبریک");
        // the first ad weighs 2 of the 3 slots: every row, the first included, shows an ad
        assertTrue(Host.runUntil(() -> !shownAds(main).isEmpty()
                && shownAds(main).size() == adViews(main.getWindow().getDecorView(), new ArrayList<>()).size()));
        // Clicks the ad_ellarix view inside the first shown ad. The next activity Robolectric
        // recorded must be a view intent for the stub's click link.
        shownAds(main).get(0).findViewById(R.id.ad_ellarix).performClick();
        Intent link = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://ads.service.example/click?pid=p101", link.getDataString());
    }

    private Activity openCategory(String name) throws Exception {
        Activity main = Robolectric.buildActivity(MessageListFragmentActivity.class).setup().get();
        Host.run(100);
        ListView list = main.findViewById(R.id.activity_category_list);
        // Only attached children are searched, so the category must be on screen. If no title
        // matches, nothing is clicked and the later waits fail.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.layout_category_row_tv_title);
            if (title != null && name.equals(title.getText().toString()))
                list.performItemClick(list.getChildAt(i), i, i);
        }
        Host.run(100);
        return main;
    }

    private static List<AdView> shownAds(Activity activity) {
        List<AdView> shown = new ArrayList<>();
        // isShown needs the view and all its ancestors to be visible, so ads in hidden rows or
        // pages are left out.
        for (AdView ad : adViews(activity.getWindow().getDecorView(), new ArrayList<>()))
            if (ad.isShown())
                shown.add(ad);
        return shown;
    }

    private static List<AdView> adViews(View view, List<AdView> found) {
        // Walks the tree depth first. An AdView is added without looking inside it, so ads nested
        // in ads are not counted.
        if (view instanceof AdView)
            found.add((AdView) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                adViews(((ViewGroup) view).getChildAt(i), found);
        return found;
    }
}
