/*
 * Formats a Unix time given in seconds as "H:M  <Persian long date>", without zero padding; any
 * exception yields an empty string.
 */
package ir.ellarix.ghasedak.util;

import ir.ellarix.persiandate.PersianCalendar;

public class PersianUtil {
    public static String convertTimestamp2PersianDate(long timestamp){
        String s = "";
        try {
            PersianCalendar p = new PersianCalendar();
            p.setTimeInMillis(timestamp * 1000);
            s = p.getTime().getHours() + ":" + p.getTime().getMinutes() + "  " + p.getPersianLongDate() ;
        } catch (Exception e) { }
        return s;
    }
}
