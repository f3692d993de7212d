/*
 * Robolectric tests of moving around the app: the tutorial pager and its handover to the main
 * screen, the about pages in the left menu, and the order of back presses. Back first closes the
 * menu, then leaves a category, then exits. Helpers open the left menu through its action bar
 * button and click a menu row found by its title. Each test starts from Host.install.
 */
package ir.ellarix.ghasedak.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ir.ellarix.ghasedak.util.preference.HintPreference;
import ir.ellarix.ghasedakfree.R;
import ir.ellarix.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Before
    public void setUp() throws Exception {
        Host.install();
    }

    /** Clicks the row of the menu list that shows the given text. */
    static void clickRow(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are built from the adapter rather than read from attached children, so rows
            // below the visible area are found too.
            View row = list.getAdapter().getView(i, null, list);
            if (text.equals(((TextView) row.findViewById(R.id.layout_left_menu_row_tv_title)).getText().toString())) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        // Reached only when no row title matched; the failure names the text.
        throw new AssertionError("no row " + text);
    }

    private static ListView openLeftMenu(MessageListFragmentActivity main) throws Exception {
        main.findViewById(R.id.view_actionbar_img_open_left_slide_bar).performClick();
        Host.run(100);
        assertTrue(main.getActionbarView().getMenu().isMenuShowing());
        return (ListView) main.findViewById(R.id.layout_left_menu_list);
    }

    private static MessageListFragmentActivity main() {
        return Robolectric.buildActivity(MessageListFragmentActivity.class).setup().get();
    }

    @Test
    public void tutorialLeadsToMainScreenOnceAndHelpShowsItAgain() throws Exception {
        HintFragmentActivity hint = Robolectric.buildActivity(HintFragmentActivity.class).setup().get();
        ViewPager pager = (ViewPager) hint.findViewById(R.id.fragment_activity_hint_view_pager);
        // There are eight tutorial pages. Index 7 is the last, and reaching it makes the activity
        // finish by itself.
        assertEquals(8, pager.getAdapter().getCount());
        assertTrue(hint.findViewById(R.id.fragment_activity_hint_slidingTabStrip).isShown());
        assertTrue(Host.screen(hint).contains(hint.getString(R.string.hint_0)));
        pager.setCurrentItem(7, false);
        Host.run(100);
        assertTrue(Host.screen(hint).contains(hint.getString(R.string.hint_7)));
        assertTrue(Host.runUntil(hint::isFinishing));
        assertTrue(Host.nextActivity() instanceof MessageListFragmentActivity);
        // Finishing the tutorial clears the help flag. The next splash therefore goes straight to
        // the main screen, and only the help row reopens the tutorial.
        assertFalse(new HintPreference(hint).needToShowHelp());

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(Host.runUntil(splash::isFinishing));
        MessageListFragmentActivity main = (MessageListFragmentActivity) Host.nextActivity();
        clickRow(openLeftMenu(main), main.getString(R.string.setting_show_help));
        assertTrue(Host.nextActivity() instanceof HintFragmentActivity);
    }

    @Test
    public void aboutPagesFromLeftMenu() throws Exception {
        MessageListFragmentActivity main = main();
        clickRow(openLeftMenu(main), main.getString(R.string.about_ghasedak));
        Host.run(100);
        // Choosing a row closes the menu before the page is shown.
        assertFalse(main.getActionbarView().getMenu().isMenuShowing());
        assertTrue(Host.screen(main).contains(main.getString(R.string.version) + " 2.1"));
        clickRow(openLeftMenu(main), main.getString(R.string.about_ellarix));
        Host.run(100);
        assertTrue(Host.screen(main).contains(main.getString(R.string.ellarix_desc)));
    }

    @Test
    public void backClosesMenuThenLeavesListThenAsksTwiceToExit() throws Exception {
        MessageListFragmentActivity main = main();
        openLeftMenu(main);
        main.onBackPressed();
        assertFalse(main.getActionbarView().getMenu().isMenuShowing());
        ListView categories = (ListView) main.findViewById(R.id.activity_category_list);
        // Opens the first category, which shows all messages. The category list leaves the view
        // hierarchy, so findViewById returns null.
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        Host.run(100);
        assertTrue(Host.screen(main).contains(main.getString(R.string.messages_all)));
        assertNull(main.findViewById(R.id.activity_category_list));
        // Back from the message list restores the category list instead of exiting.
        main.onBackPressed();
        Host.run(100);
        assertTrue(main.findViewById(R.id.activity_category_list).isShown());

        String again = main.getString(R.string.toast_please_press_back_again);
        main.onBackPressed();
        assertEquals(again, Host.toast());
        long pressed = System.currentTimeMillis();
        // Waits until more than 1.6 s have passed since the first press, so the next press counts
        // as a first press again and only shows the toast.
        assertTrue(Host.runUntil(() -> System.currentTimeMillis() > pressed + 1600));
        // Reset so the assertion below sees the toast from the next press, not the earlier one.
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals(again, Host.toast());
        assertFalse(main.isFinishing());
        // A press right after the previous one falls within the window and finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
