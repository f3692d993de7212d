/*
 * Starts Ghasedak in its host, Robolectric: `mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`.
 * Does only the host's part (Host.install), launches SplashActivity as the launcher does, runs its timers, follows
 * the activities and services it starts, and prints each screen the user would see. On the tutorial it swipes to
 * the next page, as a user would, until the app moves on.
 */
package ir.ellarix.host;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import ir.ellarix.ghasedak.activity.HintFragmentActivity;
import ir.ellarix.ghasedak.activity.SplashActivity;
import ir.ellarix.ghasedakfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private String mLastScreen = "";

    @Test
    public void start() throws Exception {
        Host.install();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        for (int step = 0; step < 60; step++) {
            print(activity);
            Host.run(500);
            Activity next = Host.nextActivity();
            if (next != null) {
                activity = next;
            } else if (activity instanceof HintFragmentActivity) {
                ViewPager pager = (ViewPager) activity.findViewById(R.id.fragment_activity_hint_view_pager);
                // Jumps without a drag or animation, unlike a real swipe, so page listeners see no
                // dragging or settling scroll state.
                pager.setCurrentItem(Math.min(pager.getCurrentItem() + 1, 7), false);
            }
        }
        print(activity);
    }

    private void print(Activity activity) {
        List<String> texts = Host.screen(activity);
        String screen = "== " + activity.getClass().getSimpleName() + " ==\n  " + String.join("\n  ", texts);
        String toast = Host.toast();
        if (toast != null) {
            screen += "\n  [toast] " + toast;
        }
        if (!screen.equals(mLastScreen)) {
            System.out.println(screen);
            mLastScreen = screen;
        }
    }
}
