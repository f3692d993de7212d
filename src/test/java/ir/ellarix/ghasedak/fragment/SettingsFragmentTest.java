/*
 * Checks that a font and size picked on the settings screen are saved and then used by the message
 * list. The test opens settings from the first left-menu item, picks the second font row and sets
 * the size bar to 100. It then asserts the radio checks and the stored values. Finally it submits,
 * opens the first category and inspects the first message row's typeface and text size.
 */
package ir.ellarix.ghasedak.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import ir.ellarix.ghasedak.util.AppSetting;
import ir.ellarix.ghasedak.util.Font;
import ir.ellarix.ghasedakfree.R;
import ir.ellarix.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Before
    public void setUp() throws Exception {
        Host.install();
    }

    /**
     * Reads the radio button inside the row at this child position, so it only sees rows that are
     * currently laid out.
     */
    private static boolean checked(ListView fonts, int position) {
        return ((RadioButton) fonts.getChildAt(position).findViewById(R.id.fragment_settings_row_radio_font)).isChecked();
    }

    @Test
    public void chosenFontAndSizeAreKeptAndUsedByMessageRows() throws Exception {
        Activity activity = MessageListFragmentTest.mainScreen();
        activity.findViewById(R.id.view_actionbar_img_open_left_slide_bar).performClick();
        // Item 0 of the left menu opens the settings screen; the run that follows lets its views
        // settle before the font list is read.
        shadowOf((ListView) activity.findViewById(R.id.layout_left_menu_list)).performItemClick(0);
        Host.run(300);
        // rows after the header: adobe arabic (the default), droid naskh, ...
        ListView fonts = (ListView) activity.findViewById(R.id.fragment_settings_list_fonts);
        // Position 0 is the list header, so the default font sits at position 1.
        assertTrue(checked(fonts, 1));
        // The click goes to the row's title view rather than through the list, and must move the
        // check from position 1 to position 2.
        fonts.getChildAt(2).findViewById(R.id.fragment_settings_row_tv_font).performClick();
        ((SeekBar) activity.findViewById(R.id.fragment_settings_header_seekbar_font_size)).setProgress(100);
        Host.run(300);
        assertTrue(checked(fonts, 2) && !checked(fonts, 1));
        // The font is stored as the ordinal of the chosen type, not as a name.
        assertEquals(Font.FontType.DROID_NASKH.ordinal(), AppSetting.getFont(activity));
        assertEquals(100, AppSetting.getFontSize(activity));

        // Submitting, then picking the first category, rebuilds the message rows so they pick up
        // the saved font and size.
        activity.findViewById(R.id.fragment_settings_btn_submit).performClick();
        Host.run(300);
        shadowOf((ListView) activity.findViewById(R.id.activity_category_list)).performItemClick(0);
        Host.run(300);
        TextView text = (TextView) MessageListFragmentTest.list(activity).getChildAt(0).findViewById(R.id.fragment_message_list_row_tv_text);
        assertSame(Font.getFont(activity, Font.FontType.DROID_NASKH), text.getTypeface());
        assertEquals(16f, text.getTextSize(), 0.01f); // droid naskh's 17sp, 1 smaller at size 100 (mdpi)
    }
}
