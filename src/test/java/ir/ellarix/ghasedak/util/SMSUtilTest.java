/*
 * Checks SMSUtil.getSMSs, which reads the inbox from a content provider registered under the
 * authority "sms". From the rows below, the test expects only three texts, trimmed, each once, and
 * newest first.
 */
package ir.ellarix.ghasedak.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import ir.ellarix.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SMSUtilTest {

    /** The phone's SMS inbox (content://sms/): _id, address, date, body. */
    public static class Inbox extends ContentProvider {
        /**
         * Static because Robolectric builds the provider itself, so the test sets the rows before
         * registering it.
         */
        static Object[][] sRows;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Each row holds four values in the order _id, address, date, body. addRow fails
            // unless the projection names four columns. Selection and sortOrder are ignored, so
            // any filtering or ordering comes from SMSUtil.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : sRows)
                cursor.addRow(row);
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        Host.install();
    }

    @Test
    public void keepsPersianTextsFromPeopleOnceNewestFirst() throws Exception {
        String text = "دوستی مثل گل است، باید به آن آب داد";
        String older = "شب یلدا بر شما و خانواده‌تان مبارک باد";
        String longest = new String(new char[250]).replace('\0', 'م');
        // Only rows 1, 2 and 3 are expected, in date order 50, 40, 30, with row 2's padding
        // trimmed. Row 6 repeats row 1's text and row 4 is one character past row 3's 250. Row 5,
        // the English row 7, the short sender, the sender one digit short, the null sender and the
        // null body are all dropped as well.
        Inbox.sRows = new Object[][]{
                {1, "+989121234567", 50L, text},
                {2, "0989351234567", 40L, "  " + older + "  "},
                {3, "+989121234567", 30L, longest},
                {4, "+989121234567", 60L, longest + "م"},
                {5, "+989121234567", 70L, "سلام خوبی"},
                {6, "+989121234567", 45L, text},
                {7, "+989121234567", 80L, "Happy new year to you and your family!"},
                {8, "30001234", 90L, "تخفیف ویژه فروشگاه ما فقط تا پایان هفته"},
                {9, "+98912123456", 90L, "تخفیف ویژه فروشگاه ما فقط تا پایان هفته"},
                {10, null, 90L, "تخفیف ویژه فروشگاه ما فقط تا پایان هفته"},
                {11, "+989121234567", 95L, null}};
        Robolectric.setupContentProvider(Inbox.class, "sms");
        List<List<String>> got = new ArrayList<List<String>>();
        new SMSUtil(Host.app()).getSMSs(got::add);
        // Results come back asynchronously; the test checks only the first list handed to the
        // callback.
        assertTrue(Host.runUntil(() -> !got.isEmpty()));
        assertEquals(Arrays.asList(text, older, longest), got.get(0));
    }
}
