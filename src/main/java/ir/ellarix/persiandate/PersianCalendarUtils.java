/*
 * Converts between Persian calendar dates and Julian day numbers with 2820-year cycle arithmetic,
 * counting months from zero.
 */
package ir.ellarix.persiandate;

public class PersianCalendarUtils {

    public static long persianToJulian(long year, int month, int day) {
        // The month term counts the days before a zero-based month: month 0 adds 0, month 6 adds
        // 186, and month 7 adds 7*30+6 = 216, since the first six months have 31 days.
        return 365 * (ceil(year - 474, 2820) + 474 - 1) + (long) (Math.floor((682 * (ceil(year - 474, 2820) + 474) - 110) / 2816.0)) + 1948320 + 1029983 * (long) Math.floor((year - 474) / 2820.0) + ((month < 7) ? (month * 31) : (month * 30 + 6)) + day;
    }

    public static boolean isPersianLeapYear(int persianYear) {
        return ceil((38 + (ceil(persianYear - 474, 2820) + 474)) * 682, 2816) < 682;
    }

    /**
     * Returns the date packed as year in the bits from 16 up, month (zero-based) in bits 8 to 15
     * and day in the low 8 bits.
     */
    public static long julianToPersian(long julianDate) {
        long Yb = 475;
        int Mb = 0; // 0 = Farvardin
        int Db = 1;

        long persianEpochInJulian = julianDate - persianToJulian(Yb, Mb, Db);

        long cyear = ceil(persianEpochInJulian, 1029983); //position inside the 2820 year cycle

        long ycycle;
        if (cyear != 1029982)
            ycycle = (long) (Math.floor((2816 * cyear + 1031337) / 1028522.0));
        else
            ycycle = 2820;

        long year = 474 + 2820 * (long) (Math.floor(persianEpochInJulian / 1029983.0)) + ycycle;

        long Aux = 1 + julianDate - persianToJulian(year, Mb, Db);
        // Aux is the 1-based day of the year. Aux = 1 gives month 0; Aux = 187 gives ceil(181/30)
        // - 1 = 6, the first day past the six 31-day months.
        int month = (int) ((Aux > 186) ? Math.ceil((Aux - 6) / 30.) - 1 : Math.ceil(Aux / 31.) - 1);
        int day = (int) (julianDate - (persianToJulian(year, month, 1) - 1));

        return (year << 16) | (month << 8) | day;
    }

    // floored remainder of double1 / double2
    public static long ceil(double double1, double double2) {
        // Example: ceil(-1, 2820) = -1 - (-1)*2820 = 2819, so the result for a positive divisor is
        // never negative.
        return (long) (double1 - Math.floor(double1 / double2) * double2);
    }
}
