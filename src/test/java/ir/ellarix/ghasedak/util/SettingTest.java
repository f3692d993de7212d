/*
 * Checks Setting.getCurrentThemeId: it gives 1 when no theme is stored, when the stored expiry has
 * passed, or when the id is outside 2 to 4.
 */
package ir.ellarix.ghasedak.util;

import static org.junit.Assert.assertEquals;

import ir.ellarix.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Before
    public void setUp() throws Exception {
        Host.install();
    }

    private static int theme(int id, long expiresIn) {
        // The expiry is the current Unix-second time plus expiresIn, so 0 expires now and still
        // keeps theme 4, while -1 has already expired.
        Setting.setCurrentTheme(Host.app(), id, CommonUtil.getPhpTimeStamp() + expiresIn);
        return Setting.getCurrentThemeId(Host.app());
    }

    @Test
    public void themeIsOneWhenExpiredOrOutOfTwoToFour() {
        assertEquals(1, Setting.getCurrentThemeId(Host.app()));
        assertEquals(2, theme(2, 60));
        assertEquals(4, theme(4, 0));
        assertEquals(1, theme(3, -1));
        assertEquals(1, theme(5, 60));
        assertEquals(1, theme(0, 60));
    }
}
