/*
 * Checks that PersianUtil.convertTimestamp2PersianDate turns Unix seconds into the local hour and
 * minute, without zero padding, followed by the Persian weekday and Solar Hijri date. The cases
 * cover midnight on both sides of a new year and the Esfand 30 of 1395.
 */
package ir.ellarix.ghasedak.util;

import static org.junit.Assert.assertEquals;

import ir.ellarix.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PersianUtilTest {

    @Before
    public void setUp() throws Exception {
        Host.install();
    }

    @Test
    public void showsLocalTimeAndPersianDate() {
        // A fixed +03:30 zone keeps the results independent of the machine. For example,
        // 1395390600 is 08:30 UTC, which is 12:00 local and printed as "12:0".
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:30"));
        assertEquals("12:0  جمعه ۱ فروردین ۱۳۹۳", PersianUtil.convertTimestamp2PersianDate(1395390600L)); // 2014-03-21 08:30 UTC
        assertEquals("0:15  جمعه ۱ فروردین ۱۳۹۳", PersianUtil.convertTimestamp2PersianDate(1395348300L));
        // 1800 seconds before the previous case, so 23:45 on the last day of 1392.
        assertEquals("23:45  پنجشنبه ۲۹ اسفند ۱۳۹۲", PersianUtil.convertTimestamp2PersianDate(1395346500L));
        assertEquals("15:30  چهارشنبه ۳۱ شهریور ۱۳۹۵", PersianUtil.convertTimestamp2PersianDate(1474459200L));
        assertEquals("15:30  پنجشنبه ۱ مهر ۱۳۹۵", PersianUtil.convertTimestamp2PersianDate(1474545600L));
        assertEquals("15:30  دوشنبه ۳۰ اسفند ۱۳۹۵", PersianUtil.convertTimestamp2PersianDate(1490011200L));
        assertEquals("15:30  سه‌شنبه ۱ فروردین ۱۳۹۶", PersianUtil.convertTimestamp2PersianDate(1490097600L));
    }
}
