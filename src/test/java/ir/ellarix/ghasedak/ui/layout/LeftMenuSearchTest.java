/*
 * Searches messages from the left menu and checks the result list. A hit should show the searched
 * word, the matching rows, and the word colored in each row text. A miss should show the word and
 * a no-match line. leftMenu walks the window's view tree depth first to find the menu layout.
 * search types the word, submits and waits until the list's empty text stops showing its loading
 * text.
 */
package ir.ellarix.ghasedak.ui.layout;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ir.ellarix.ghasedak.fragment.MessageListFragmentTest;
import ir.ellarix.ghasedakfree.R;
import ir.ellarix.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LeftMenuSearchTest {
    private Activity mActivity;

    @Before
    public void setUp() throws Exception {
        Host.install();
        mActivity = MessageListFragmentTest.mainScreen();
    }

    /**
     * Returns the first menu layout found in child order, or null when the tree has none.
     */
    private static LeftMenuLayout leftMenu(View view) {
        if (view instanceof LeftMenuLayout)
            return (LeftMenuLayout) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            LeftMenuLayout found = leftMenu(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    private void search(String word) throws Exception {
        mActivity.findViewById(R.id.view_actionbar_img_open_left_slide_bar).performClick();
        LeftMenuLayout menu = leftMenu(mActivity.getWindow().getDecorView());
        ((EditText) menu.findViewById(R.id.layout_edit_text_et_text)).setText(word);
        menu.findViewById(R.id.layout_edit_text_tv_submit).performClick();
        Host.runUntil(() -> !MessageListFragmentTest.emptyText(mActivity).equals("در حال بارگذاری…"));
    }

    @Test
    public void searchShowsMatchesWithTheWordHighlightedOrSaysNoMatch() throws Exception {
        search("که");
        // The first text on screen is the searched word itself.
        assertEquals("که", Host.screen(mActivity).get(0));
        assertEquals(Arrays.asList("باران که می‌بارد یاد دوستان قدیمی تازه می‌شود. دلم برایت تنگ شده.",
                "هر جا که هستی دلت شاد و لبت خندان باد. شب خوش!", "زندگی کوتاه‌تر از آن است که با دلخوری بگذرد؛ لبخند بزن و ببخش."),
                MessageListFragmentTest.rows(mActivity));
        TextView text = (TextView) MessageListFragmentTest.list(mActivity).getChildAt(0).findViewById(R.id.fragment_message_list_row_tv_text);
        Spanned spanned = (Spanned) text.getText();
        // Takes the first color span in the first row's text; the word must be covered by it.
        ForegroundColorSpan span = spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class)[0];
        assertEquals(0xFFBB0000, span.getForegroundColor());
        assertEquals("که", spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString());

        search("ناموجود");
        // With no match, the screen shows just the word, the no-match line and the two labels that
        // follow it.
        assertEquals(Arrays.asList("ناموجود", "پیامکی با این عبارت پیدا نشد.", "منو", "نظرات"), Host.screen(mActivity));
    }
}
