/*
 * Checks how the all-category row's new-count badge is rounded, by rendering row 0 of a
 * CategoryAdapter over a made-up list and reading the text of its badge.
 */
package ir.ellarix.ghasedak.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import ir.ellarix.ghasedak.model.entity.Category;
import ir.ellarix.ghasedakfree.R;
import ir.ellarix.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryAdapterTest {

    @Before
    public void setUp() throws Exception {
        Host.install();
    }

    private static Category category(boolean all, int price, int newCount) {
        Category c = new Category();
        c.setIsAllCategory(all);
        c.setPrices(price);
        c.setNewCount(newCount);
        return c;
    }

    /** The all-category row's new count badge, for other categories' new counts (the paid one is not summed). */
    private static String allCount(int... newCounts) {
        List<Category> list = new ArrayList<Category>();
        list.add(category(true, 0, 1));
        list.add(category(false, 1000, 900));
        for (int n : newCounts)
            list.add(category(false, 0, n));
        // Only row 0, the all-category row, is rendered, with no recycled view or parent, and a
        // badge that is not visible is reported as "hidden".
        View row = new CategoryAdapter(Host.app(), list).getView(0, null, null);
        TextView count = (TextView) row.findViewById(R.id.layout_category_row_tv_msg_number);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "hidden";
    }

    @Test
    public void allCategoryCountIsRoundedDownToItsLeadingDigit() {
        // Worked cases: 300 + 47 = 347 shows +300, 99 shows +90, 6 + 4 = 10 shows +10, 2500 shows
        // +2000, and 0 hides the badge. Because 99 stays +90, neither the all row's own count of 1
        // nor the paid row's 900 is added.
        assertEquals("+300", allCount(300, 47));
        assertEquals("+90", allCount(99));
        assertEquals("+10", allCount(6, 4));
        assertEquals("+2000", allCount(2500));
        assertEquals("hidden", allCount(0, 0));
    }
}
