/*
 * Drives the tablet variant of the main screen under Robolectric's large landscape configuration.
 * The first test goes from the splash screen to the tablet list activity. It opens the left menu,
 * swaps it for the right one, closes that, opens the about page from the left menu and then
 * presses back twice, and the second back finishes the activity. The second test starts the tablet
 * activity with shared text and expects the right-hand panel to be open already and showing that
 * text.
 */
package ir.ellarix.ghasedak.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import ir.ellarix.ghasedak.ui.layout.LeftMenuLayout;
import ir.ellarix.ghasedak.ui.layout.RightMenuLayout;
import ir.ellarix.ghasedak.util.preference.HintPreference;
import ir.ellarix.ghasedakfree.R;
import ir.ellarix.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The large-land qualifier selects large landscape resources for every test here, and the cast
 * after the splash relies on the splash starting the tablet activity under them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large-land")
public class TabletTest {

    @Before
    public void setUp() throws Exception {
        Host.install();
    }

    @Test
    public void tabletShowsCategoryPagerTogglesMenuPanelsAndBackReturnsToList() throws Exception {
        new HintPreference(Host.app()).setHelpShowState(false);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash finishes itself, and only after that is the activity it started taken from
        // Host.nextActivity.
        assertTrue(Host.runUntil(splash::isFinishing));
        MessageListFragmentActivityTablet tablet = (MessageListFragmentActivityTablet) Host.nextActivity();
        assertNotNull(tablet.findViewById(R.id.fragment_message_list_list));
        assertTrue(Host.screen(tablet).contains(tablet.getString(R.string.messages_all)));

        ViewGroup panel = (ViewGroup) tablet.findViewById(R.id.fragment_activity_message_list_ll_menu_holder);
        tablet.findViewById(R.id.fragment_activity_message_list_img_left_menu).performClick();
        // The left panel is checked straight after the click, while the swap to the right panel is
        // awaited. The child count of 1 then shows that the holder keeps a single panel and
        // replaces it rather than stacking a second one.
        assertTrue(panel.getChildAt(0) instanceof LeftMenuLayout);
        tablet.findViewById(R.id.fragment_activity_message_list_img_right_menu).performClick();
        assertTrue(Host.runUntil(() -> panel.getChildAt(0) instanceof RightMenuLayout));
        assertEquals(1, panel.getChildCount());
        tablet.findViewById(R.id.fragment_activity_message_list_img_right_menu).performClick();
        // A second click on the same right-menu icon closes its panel and leaves the holder empty.
        assertTrue(Host.runUntil(() -> panel.getChildCount() == 0));

        tablet.findViewById(R.id.fragment_activity_message_list_img_left_menu).performClick();
        NavigationTest.clickRow((ListView) panel.findViewById(R.id.layout_left_menu_list),
                tablet.getString(R.string.about_ghasedak));
        Host.run(100);
        assertTrue(Host.screen(tablet).contains(tablet.getString(R.string.version) + " 2.1"));
        // The first back only leaves the about page: its version view is gone, the list is back
        // and the activity is not finishing. The second back then finishes it.
        tablet.onBackPressed();
        Host.run(100);
        assertNull(tablet.findViewById(R.id.fragment_about_ghasedak_tv_app_version));
        assertNotNull(tablet.findViewById(R.id.fragment_message_list_list));
        assertFalse(tablet.isFinishing());
        tablet.onBackPressed();
        assertTrue(tablet.isFinishing());
    }

    @Test
    public void sharedTextOpensFeedbackPanelWithIt() throws Exception {
        Intent send = new Intent(Host.app(), MessageListFragmentActivityTablet.class).putExtra(Intent.EXTRA_TEXT, "متن فرستاده");
        Activity tablet = Robolectric.buildActivity(MessageListFragmentActivityTablet.class, send).setup().get();
        ViewGroup panel = (ViewGroup) tablet.findViewById(R.id.fragment_activity_message_list_ll_menu_holder);
        // Setup alone puts the right-hand panel into the holder, with the extra text shown on
        // screen.
        assertTrue(panel.getChildAt(0) instanceof RightMenuLayout);
        assertTrue(Host.screen(tablet).contains("متن فرستاده"));
    }
}
