/*
 * Checks the category list after category 7 has been downloaded. It covers the all-category badge,
 * the new counts of each category, the lock on the paid row, and that opening a category shows its
 * messages.
 */
package ir.ellarix.ghasedak.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import ir.ellarix.ghasedakfree.R;
import ir.ellarix.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryFragmentTest {

    @Before
    public void setUp() throws Exception {
        Host.install();
    }

    @Test
    public void listsCategoriesWithNewCountsAndLockAndOpensOne() throws Exception {
        MessageListFragmentTest.download(7);
        Activity activity = MessageListFragmentTest.mainScreen();
        // The screen texts come in order. The sublist starts at the badge, and each later row adds
        // its name and, only when it has new messages, a count, so the downloaded row and the paid
        // row add only their names.
        List<String> screen = Host.screen(activity);
        // all-category: 25 + 16 new rounded down to +40; the downloaded category shows none, the paid one a lock
        assertEquals(Arrays.asList("+40", "همه پیامک‌ها", "25", "عاشقانه", "16", "تبریک", "دوستانه", "طنز ویژه", "منو", "نظرات"),
                screen.subList(screen.indexOf("+40"), screen.size()));
        ListView list = (ListView) activity.findViewById(R.id.activity_category_list);
        // Child 4 is the paid row, whose status image is visible and created from ic_lock.
        ImageView status = (ImageView) list.getChildAt(4).findViewById(R.id.layout_category_row_img_status);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(R.drawable.ic_lock, shadowOf(status.getDrawable()).getCreatedFromResId());

        // Position 3 is the downloaded category. Its page reports 5 messages, and the list count
        // minus its single footer is also 5.
        shadowOf(list).performItemClick(3);
        Host.run(300);
        assertTrue(Host.screen(activity).containsAll(Arrays.asList("دوستانه", "تعداد پیامک‌ها:       5")));
        assertEquals(5, MessageListFragmentTest.list(activity).getCount() - 1);
        assertEquals("باران که می‌بارد یاد دوستان قدیمی تازه می‌شود. دلم برایت تنگ شده.",
                MessageListFragmentTest.rows(activity).get(0));
    }
}
